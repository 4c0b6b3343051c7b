/*
 * Stand-in for JAI's javax.media.jai.operator.FormatDescriptor (Java Advanced Imaging is not on
 * Maven Central). Copies the samples into a raster of the hinted ImageLayout's SampleModel and
 * wraps it in the layout's ColorModel. Colour values are not converted: each component is only
 * rescaled from its bit depth to the target's (8 to 8 bits is a plain copy); an indexed source
 * is expanded to its palette components first.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.RenderedOp;

public class FormatDescriptor {

    private FormatDescriptor() {
    }

    /** The data type is the one of the layout's SampleModel. */
    public static RenderedOp create(RenderedImage source, Integer dataType, RenderingHints hints) {
        ImageLayout layout = (ImageLayout) hints.get(JAI.KEY_IMAGE_LAYOUT);
        ColorModel cm = layout.getColorModel();
        WritableRaster dst = Raster.createWritableRaster(layout.getSampleModel(), null);
        Raster src = SourceImages.raster(source);
        ColorModel srcCm = source.getColorModel();
        int width = dst.getWidth();
        int height = dst.getHeight();
        int bands = dst.getNumBands();
        if (srcCm.getNumComponents() == src.getNumBands()) {
            int[] row = new int[width];
            for (int b = 0; b < bands; b++) {
                int srcBits = srcCm.getComponentSize(b);
                int dstBits = cm.getComponentSize(b);
                for (int y = 0; y < height; y++) {
                    src.getSamples(0, y, width, 1, b, row);
                    if (srcBits != dstBits) {
                        for (int x = 0; x < width; x++)
                            row[x] = rescale(row[x], srcBits, dstBits);
                    }
                    dst.setSamples(0, y, width, 1, b, row);
                }
            }
        } else {
            Object pixel = null;
            int[] components = new int[srcCm.getNumComponents()];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    pixel = src.getDataElements(x, y, pixel);
                    srcCm.getComponents(pixel, components, 0);
                    for (int b = 0; b < bands; b++)
                        dst.setSample(x, y, b, rescale(components[b], srcCm.getComponentSize(b), cm.getComponentSize(b)));
                }
            }
        }
        return new RenderedOp(new BufferedImage(cm, dst, cm.isAlphaPremultiplied(), null));
    }

    private static int rescale(int value, int srcBits, int dstBits) {
        if (srcBits == dstBits)
            return value;
        long srcMax = (1L << srcBits) - 1;
        long dstMax = (1L << dstBits) - 1;
        return (int) ((value * dstMax + srcMax / 2) / srcMax);
    }
}
