/*
 * Stand-in for JAI's javax.media.jai.PlanarImage (Java Advanced Imaging is not on Maven Central).
 * A RenderedImage around a BufferedImage that holds the computed pixels; only wrapRenderedImage and
 * getAsBufferedImage are used by jaldevel.utils.ImageUtils, the rest is the RenderedImage contract.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Vector;

public class PlanarImage implements RenderedImage {

    private final BufferedImage image;

    protected PlanarImage(BufferedImage image) {
        this.image = image;
    }

    public static PlanarImage wrapRenderedImage(RenderedImage source) {
        if (source instanceof PlanarImage)
            return (PlanarImage) source;
        if (source instanceof BufferedImage)
            return new PlanarImage((BufferedImage) source);
        // Copies a foreign source's pixels at once and moves their origin to 0,0, so later changes
        // to the source go unseen; JAI instead wraps such a source and forwards each call to it.
        ColorModel cm = source.getColorModel();
        WritableRaster raster = source.copyData(null).createWritableTranslatedChild(0, 0);
        return new PlanarImage(new BufferedImage(cm, raster, cm.isAlphaPremultiplied(), null));
    }

    /** A copy of the pixels as a BufferedImage. */
    public BufferedImage getAsBufferedImage() {
        ColorModel cm = image.getColorModel();
        return new BufferedImage(cm, image.copyData(null), cm.isAlphaPremultiplied(), null);
    }

    /**
     * Always null here, even for a RenderedOp, unlike JAI, where an operation's result lists its
     * source images.
     */
    public Vector<RenderedImage> getSources() {
        return null;
    }

    public Object getProperty(String name) {
        return image.getProperty(name);
    }

    public String[] getPropertyNames() {
        return image.getPropertyNames();
    }

    public ColorModel getColorModel() {
        return image.getColorModel();
    }

    public SampleModel getSampleModel() {
        return image.getSampleModel();
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public int getMinX() {
        return image.getMinX();
    }

    public int getMinY() {
        return image.getMinY();
    }

    public int getNumXTiles() {
        return image.getNumXTiles();
    }

    public int getNumYTiles() {
        return image.getNumYTiles();
    }

    public int getMinTileX() {
        return image.getMinTileX();
    }

    public int getMinTileY() {
        return image.getMinTileY();
    }

    public int getTileWidth() {
        return image.getTileWidth();
    }

    public int getTileHeight() {
        return image.getTileHeight();
    }

    public int getTileGridXOffset() {
        return image.getTileGridXOffset();
    }

    public int getTileGridYOffset() {
        return image.getTileGridYOffset();
    }

    public Raster getTile(int tileX, int tileY) {
        return image.getTile(tileX, tileY);
    }

    public Raster getData() {
        return image.getData();
    }

    public Raster getData(Rectangle rect) {
        return image.getData(rect);
    }

    public WritableRaster copyData(WritableRaster raster) {
        return image.copyData(raster);
    }
}
