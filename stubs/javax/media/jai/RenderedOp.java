/*
 * Stand-in for JAI's javax.media.jai.RenderedOp (Java Advanced Imaging is not on Maven Central).
 * The result type of the operator descriptors in javax.media.jai.operator; unlike JAI the operation
 * is computed at once and the result held as a BufferedImage.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;

public class RenderedOp extends PlanarImage {

    public RenderedOp(BufferedImage result) {
        super(result);
    }
}
