/*
 * Frame overlay element for album pages that follows its group's main element and hit-tests
 * through the image's alpha channel. While not detached, groupInvalidated copies position, size,
 * angle and z-order from the main element; a user change sets detached so the frame keeps its own
 * geometry until restoreDefaultSize clears it. containsPixel first checks the base bounds, then
 * samples the alpha value at the point, so transparent regions of the frame do not count as hits.
 */
package jaldevel.logic.album;

import java.awt.Image;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.ImageUtils;

public class AlbumFrame extends AlbumImageBase {

    /**
     * Hash of the image the raster was taken from; a different image forces the raster to be
     * rebuilt.
     */
    private transient int imageHashCode;
    private transient Raster raster;
    private transient double scaleX, scaleY;
    private transient int pixels[];
    /**
     * Persisted and copied by copyFrom, so a user-detached frame stays detached in copies and
     * saved albums.
     */
    private boolean detached = false;

    public AlbumFrame(OrderImage maskImage) {
        super(maskImage);
    }

    @Override
    protected AlbumImageType getImageType() {
        return AlbumImageType.Frame;
    }

    @Override
    protected void copyFrom(AlbumElement e) {
        super.copyFrom(e);
        detached = ((AlbumFrame) e).detached;
    }

    @Override
    public void freeResources() {
        super.freeResources();
        raster = null;
    }

    /**
     * When the target parent is itself contained, the frame attaches to that element's parent and
     * is grouped with it, placing the frame beside the element instead of inside it.
     */
    @Override
    public void setParent(AlbumElement parent) {
        if (parent.isContained()) {
            super.setParent(parent.getParent());
            groupWith(parent);
        } else {
            super.setParent(parent);
        }
    }

    /**
     * Takes over the container's bounds and rotation so the frame initially covers it exactly.
     */
    @Override
    public void addedTo(AlbumElement container) {
        super.addedTo(container);
        setLocation(container.getX(), container.getY());
        setSize(container.getWidth(), container.getHeight());
        setAngle(container.getAngle());
    }

    @Override
    public void restoreDefaultSize() {
        // Clearing the flag before invalidating groups lets groupInvalidated copy the main
        // element's geometry again.
        detached = false;
        getTopmostContainer().invalidateGroups();
        detached = false;
    }

    @Override
    protected void groupInvalidated(AlbumElement main) {
        if (!detached) {
            setLocation(main.getX(), main.getY());
            setSize(main.getWidth(), main.getHeight());
            setAngle(main.getAngle());
            zOrder = main.zOrder;
        }
    }

    @Override
    public void changedByUser() {
        super.changedByUser();
        detached = true;
    }

    /**
     * The displayed image may be replaced, so the cached alpha raster is discarded with it.
     */
    @Override
    protected void needRepaint() {
        super.needRepaint();
        raster = null;
    }

    @Override
    protected boolean containsPixel(float dpi, java.awt.Point p) {
        try {
            if (!super.containsPixel(dpi, p)) {
                return false;
            }
            Image image = createImage(dpi);
            if (image == null) {
                return false;
            }
            // createImage can hand out a new, larger image once a background load finishes;
            // comparing hash codes notices that switch.
            if (raster == null || imageHashCode != image.hashCode()) {
                imageHashCode = image.hashCode();
                image = ImageUtils.getBufferedImage(image);
                // getAlphaRaster returns null for images without an alpha channel, which the next
                // check treats as no hit.
                raster = ((BufferedImage) image).getAlphaRaster();
            }
            if (raster == null) {
                return false;
            }
            // Maps render coordinates to raster coordinates, e.g. an 800-pixel raster rendered 400
            // wide gives scaleX 2, so p.x 100 samples column 200.
            scaleX = (float) raster.getWidth() / getRenderWidth(dpi);
            scaleY = (float) raster.getHeight() / getRenderHeight(dpi);
            if (pixels == null) {
                pixels = new int[1];
            }
            try {
                // Points outside the raster throw, and that is reported as a miss.
                raster.getPixel((int) (p.x * scaleX), (int) (p.y * scaleY), pixels);
            } catch (Exception ex) {
                return false;
            }
            // Any non-zero alpha counts as part of the frame.
            if (pixels[0] != 0) {
                return true;
            }
            return false;
        } catch (IOException ex) {
            Logger.getLogger(AlbumFrame.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }
}
