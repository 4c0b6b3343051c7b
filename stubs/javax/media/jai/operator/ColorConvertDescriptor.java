/*
 * Stand-in for JAI's javax.media.jai.operator.ColorConvertDescriptor (Java Advanced Imaging is not
 * on Maven Central). Converts with Java2D's ColorConvertOp (ICC profiles of both colour spaces)
 * into a raster of the SampleModel given in the hinted ImageLayout.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public class ColorConvertDescriptor {

    private ColorConvertDescriptor() {
    }

    public static RenderedOp create(RenderedImage source, ColorModel colorModel, RenderingHints hints) {
        ImageLayout layout = (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
        WritableRaster raster = Raster.createWritableRaster(layout.getSampleModel(), null);
        BufferedImage result = new BufferedImage(colorModel, raster, colorModel.isAlphaPremultiplied(), null);
        BufferedImage src = SourceImages.bufferedImage(source);
        if (src.getSampleModel() instanceof BandedSampleModel) {
            // ColorConvertOp is about three times faster on interleaved samples than on banded ones
            ColorModel cm = src.getColorModel();
            WritableRaster interleaved = cm.createCompatibleWritableRaster(src.getWidth(), src.getHeight());
            interleaved.setRect(src.getRaster());
            src = new BufferedImage(cm, interleaved, cm.isAlphaPremultiplied(), null);
        }
        new ColorConvertOp(null).filter(src, result);
        return new RenderedOp(result);
    }
}
