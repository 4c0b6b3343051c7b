/*
 * Stand-in for JAI's javax.media.jai.operator.BandMergeDescriptor (Java Advanced Imaging is not on
 * Maven Central). Appends the bands of the second source to those of the first; the result is
 * shown with the first source's colour space and the appended band as alpha.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import javax.media.jai.RenderedOp;

public class BandMergeDescriptor {

    private BandMergeDescriptor() {
    }

    /** hints are not used. */
    public static RenderedOp create(RenderedImage source0, RenderedImage source1, RenderingHints hints) {
        Raster first = SourceImages.raster(source0);
        Raster second = SourceImages.raster(source1);
        ColorModel cm = new ComponentColorModel(source0.getColorModel().getColorSpace(), true, false,
                Transparency.TRANSLUCENT, first.getSampleModel().getDataType());
        int width = first.getWidth();
        int height = first.getHeight();
        WritableRaster raster = cm.createCompatibleWritableRaster(width, height);
        int[] row = new int[width];
        int firstBands = first.getNumBands();
        for (int b = 0; b < raster.getNumBands(); b++) {
            Raster src = b < firstBands ? first : second;
            int srcBand = b < firstBands ? b : b - firstBands;
            for (int y = 0; y < height; y++) {
                src.getSamples(0, y, width, 1, srcBand, row);
                raster.setSamples(0, y, width, 1, b, row);
            }
        }
        return new RenderedOp(new BufferedImage(cm, raster, false, null));
    }
}
