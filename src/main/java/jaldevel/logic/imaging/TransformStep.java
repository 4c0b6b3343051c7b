/*
 * Pairs an AffineTransform with the relative width and height it goes with. clone is shallow, so a
 * copy shares the same xform object, and changing one changes both.
 */
package jaldevel.logic.imaging;

import java.awt.geom.AffineTransform;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransformStep implements Cloneable {

    public AffineTransform xform;
    public double relWidth;
    public double relHeight;

    public TransformStep(AffineTransform xform, double relWidth, double relHeight) {
        this.xform = xform;
        this.relWidth = relWidth;
        this.relHeight = relHeight;
    }

    @Override
    public TransformStep clone() {
        try {
            return (TransformStep) super.clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(TransformStep.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
}
