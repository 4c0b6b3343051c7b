/*
 * Part of the JAI stand-in (javax.media.jai.operator): package-private helpers the operator
 * stand-ins share to reach the pixels of a source image. Not a JAI class.
 */
package javax.media.jai.operator;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import javax.media.jai.PlanarImage;

final class SourceImages {

    private SourceImages() {
    }

    /**
     * The live raster of a BufferedImage or of a PlanarImage (whose single tile is the raster of the
     * BufferedImage it holds), else a copy of the pixels with its origin at 0,0.
     */
    static WritableRaster raster(RenderedImage source) {
        if (source instanceof BufferedImage)
            return ((BufferedImage) source).getRaster();
        if (source instanceof PlanarImage)
            return (WritableRaster) source.getTile(0, 0);
        WritableRaster raster = source.copyData(null);
        if (raster.getMinX() != 0 || raster.getMinY() != 0)
            raster = raster.createWritableTranslatedChild(0, 0);
        return raster;
    }

    static BufferedImage bufferedImage(RenderedImage source) {
        if (source instanceof BufferedImage)
            return (BufferedImage) source;
        ColorModel cm = source.getColorModel();
        return new BufferedImage(cm, raster(source), cm.isAlphaPremultiplied(), null);
    }
}
