/*
 * Stand-in for JAI's javax.media.jai.operator.BandSelectDescriptor (Java Advanced Imaging is not
 * on Maven Central). A child raster holding the chosen bands, shown through a gray colour model for
 * one band and through the source's colour space otherwise.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import javax.media.jai.RenderedOp;

public class BandSelectDescriptor {

    private BandSelectDescriptor() {
    }

    /** hints are not used. */
    public static RenderedOp create(RenderedImage source, int[] bandIndices, RenderingHints hints) {
        WritableRaster src = SourceImages.raster(source);
        WritableRaster raster = src.createWritableChild(0, 0, src.getWidth(), src.getHeight(), 0, 0, bandIndices);
        ColorSpace colorSpace = bandIndices.length == 1
                ? ColorSpace.getInstance(ColorSpace.CS_GRAY)
                : source.getColorModel().getColorSpace();
        ColorModel cm = new ComponentColorModel(colorSpace, false, false, Transparency.OPAQUE,
                raster.getSampleModel().getDataType());
        return new RenderedOp(new BufferedImage(cm, raster, false, null));
    }
}
