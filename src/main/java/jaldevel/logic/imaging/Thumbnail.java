/*
 * Holds the picture painted for one OrderImage on a Swing component and the size it should be
 * shown at. It starts with a reused image, the manager's no-image picture when the OrderImage
 * belongs to an order, or a direct load at the preferred size otherwise. Background threads of
 * ThumbnailManager call loadFast and loadThumbnail while holding this object's monitor, and pass
 * results to setUnderlyingImage. That method swaps the picture on the Swing event thread and
 * repaints the owner. Changing the preferred size puts the thumbnail back on the manager's queue.
 */
package jaldevel.logic.imaging;

import java.awt.Component;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import jaldevel.utils.ImageUtils;

public class Thumbnail {

    private OrderImage image;
    private ThumbnailManager manager;
    protected Component owner;
    /**
     * Zero means loadThumbnail produces nothing.
     */
    protected volatile int preferredSize = 0;
    protected volatile BufferedImage underlyingImage;
    /**
     * False while a placeholder is shown; fastThumbnailLoader skips thumbnails where this is
     * already true.
     */
    protected volatile boolean isActualImage;

    protected Thumbnail() {
    }

    public boolean isActualImage() {
        return isActualImage;
    }

    public BufferedImage getUnderlyingImage() {
        return underlyingImage;
    }

    Thumbnail(ThumbnailManager manager, OrderImage source, Component owner, int preferredSize) {
        this(manager, source, owner, null, preferredSize);
    }

    Thumbnail(ThumbnailManager manager, OrderImage image, Component owner, BufferedImage oldImage, int preferredSize) {
        this.manager = manager;
        this.image = image;
        this.owner = owner;
        this.preferredSize = preferredSize;
        // With no image to reuse, an order image gets the placeholder and waits for the manager's
        // threads; any other image is loaded now, on the calling thread.
        if (oldImage == null) {
            try {
                if (image.getOrder() != null) {
                    underlyingImage = manager.loadImage(null);
                    isActualImage = false;
                } else {
                    underlyingImage = image.getImageSource().loadImage(preferredSize);
                    isActualImage = true;
                }
            } catch (Throwable ex) {
                // On failure the image is marked Bad, and underlyingImage stays null with
                // isActualImage false.
                image.notifyUnsupported(ImageUtils.ImageFileStatus.Bad);
                Logger.getLogger(Thumbnail.class.getName()).log(Level.WARNING, null, ex);
            }
        } else {
            underlyingImage = oldImage;
            isActualImage = true;
        }
    }

    /**
     * Runs on a manager thread under this object's monitor. A null result leaves the current
     * picture in place. Supported images go through manager.getImage (disk cache plus final
     * resize). Unsupported ones fall back to the source's fast thumbnail, but only while no real
     * image is shown yet.
     */
    BufferedImage loadThumbnail() {
        if (preferredSize == 0) {
            return null;
        } else {
            try {
                if (image.isSupported()) {
                    return manager.getImage(image, preferredSize);
                } else {
                    if (isActualImage()) {
                        return null;
                    } else {
                        return image.getImageSource().getFastThumbnail();
                    }
                }
            } catch (Throwable ex) {
                image.notifyUnsupported(ImageUtils.ImageFileStatus.Bad);
                Logger.getLogger(Thumbnail.class.getName()).log(Level.WARNING, null, ex);
            }
            return null;
        }
    }

    /**
     * Also refreshes the image's size data; a null result makes fastThumbnailLoader push this
     * thumbnail onto the processing stack.
     */
    BufferedImage loadFast() {
        BufferedImage img = image.getImageSource().getFastThumbnail();
        image.updateImageSize();
        return img;
    }

    public Component getOwner() {
        return owner;
    }

    public void setPreferredSize(int size) {
        // Requeues only on a real change; addToQueue puts this thumbnail on top of the stack, so
        // it is regenerated next.
        if (size != this.preferredSize) {
            this.preferredSize = size;
            manager.addToQueue(this);
        }
    }

    public void setUnderlyingImage(final BufferedImage bufferedImage) {
        // The swap and repaint run on the event thread, so painting never sees a half-updated pair
        // of image and flag.
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                if (bufferedImage != null) {
                    underlyingImage = ImageUtils.adjustOrientation(bufferedImage, image.getOrientation());
                } else {
                    underlyingImage = ImageUtils.getBufferedImage(bufferedImage, true);
                }
                // Once set, the fast loader will not overwrite this picture with a lower-quality
                // one.
                isActualImage = true;
                owner.repaint();
            }
        });

    }

    public int getPreferredSize() {
        return preferredSize;
    }
}
