/*
 * Stand-in for JAI's javax.media.jai.RasterFactory (Java Advanced Imaging is not on Maven Central).
 * Only the two factory methods jaldevel.utils.ImageUtils calls, built on the JDK constructors.
 */
package javax.media.jai;

import java.awt.color.ColorSpace;
import java.awt.image.BandedSampleModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.SampleModel;

public class RasterFactory {

    private RasterFactory() {
    }

    public static ComponentColorModel createComponentColorModel(int dataType, ColorSpace colorSpace,
            boolean useAlpha, boolean premultiplied, int transparency) {
        return new ComponentColorModel(colorSpace, useAlpha, premultiplied, transparency, dataType);
    }

    public static SampleModel createBandedSampleModel(int dataType, int width, int height, int numBands) {
        return new BandedSampleModel(dataType, width, height, numBands);
    }
}
