/*
 * Base for album elements that show one OrderImage. Display images come from ThumbnailManager:
 * createImage returns a cached image sized to the render resolution, loads a missing one
 * synchronously and queues a larger one on TaskQueue. imageDisplaySync guards displayImage and
 * cachedSize against that background task. restoreFor and deleteSelf keep the Order's image list
 * in step with the element, and setParent resizes the element to fit its new parent.
 */
package jaldevel.logic.album;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.logic.DimensionF;
import jaldevel.logic.Order;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.ThumbnailManager;
import jaldevel.utils.ResMan;
import jaldevel.utils.TaskQueue;

/**
 * Basisklasse der Albumelemente für Einzelbilder.
 */
public abstract class AlbumImageBase extends AlbumElement {

    /**
     * Bounds in pixels for the longer side of the cached display image.
     */
    private static final transient int MIN_IMAGE_SIZE = 160;
    private static final transient int MAX_IMAGE_SIZE = 1600;
    protected OrderImage orderImage;
    private transient Image displayImage;
    /**
     * Transient, so readResolve recreates this lock through init after deserialization.
     */
    private transient Object imageDisplaySync;
    /**
     * Size last requested from the background loader; 0 means no cache and tells pending tasks to
     * drop their result.
     */
    private transient volatile int cachedSize;

    public AlbumImageBase(OrderImage orderImage) {
        this.orderImage = orderImage;
        init();
    }

    protected final Object readResolve() {
        init();
        return this;
    }

    @Override
    public AlbumElement createCopy() {
        // The copy gets a fresh OrderImage over the same source and is built by the same
        // AlbumImageType before copyFrom transfers the element state; without a type the result is
        // null.
        OrderImage dummy = new OrderImage(getOrderImage().getImageSource());
        AlbumImageType imageType = getImageType();
        if (imageType != null) {
            AlbumImageBase item = imageType.createElement(dummy);
            item.copyFrom(this);
            return item;
        }
        return null;
    }

    @Override
    public void restoreFor(Order order, AlbumElement parent) {
        // Re-registers the image with the order and restores its type before the base class
        // reattaches the element.
        if (order != null) {
            order.addImage(orderImage, false);
            AlbumHelper.assignImageType(orderImage, getImageType());
        }
        super.restoreFor(order, parent);
    }

    abstract protected AlbumImageType getImageType();

    private void init() {
        imageDisplaySync = new Object();
    }

    public OrderImage getOrderImage() {
        return orderImage;
    }

    @Override
    public void deleteSelf() {
        Order order = orderImage.getOrder();
        if (order != null) {
            order.removeImage(orderImage);
        }
        super.deleteSelf();
    }

    @Override
    public boolean canRestoreDefaultSize() {
        // Elements inside an AlbumContainer are sized by the container, so only other parents
        // allow resetting.
        return getParent() != null && !(getParent() instanceof AlbumContainer);
    }

    /**
     * Size comes from the print size and the angle from orientation in quarter turns; the element
     * is shrunk to fit the parent's width, then its height. x and y are treated as the centre and
     * clamped so the element lies inside the parent. Example: parent 100 wide, image 200 wide
     * gives scale 0.5, so width 100 and x becomes the parent's origin.
     */
    @Override
    public void restoreDefaultSize() {
        DimensionF printSize = orderImage.getPrintSize();

        setAngle(orderImage.getOrientation() * Math.PI / 2);
        float width = mmToUnits(printSize.getWidth());
        float height = mmToUnits(printSize.getHeight());
        float x = getX();
        float y = getY();
        double scale = getParent().getWidth() / width;
        if (scale < 1) {
            width *= scale;
            height *= scale;
            // Mittwert der Ergebnisbildgröße = Mitte des Containers
            x = getParent().getOriginX();
        }
        scale = getParent().getHeight() / height;
        if (scale < 1) {
            width *= scale;
            height *= scale;
            // Mittwert der Ergebnisbildgröße = Mitte des Containers
            y = getParent().getOriginY();
        }
        setSize(width, height);

        // Shifts left when the right edge passes the parent width, then later right when the left
        // edge is below zero; the same is done vertically.
        float d = x + getWidth() / 2 - getParent().getWidth();
        if (d > 0) {
            x -= d;
        }
        d = y + getHeight() / 2 - getParent().getHeight();
        if (d > 0) {
            y -= d;
        }
        d = x - getWidth() / 2;
        if (d < 0) {
            x -= d;
        }
        d = y - getHeight() / 2;
        if (d < 0) {
            y -= d;
        }
        setLocation(x, y);
    }

    @Override
    public void setParent(AlbumElement parent) {
        // Every reparenting resets size and position to the default fit.
        super.setParent(parent);
        restoreDefaultSize();
    }

    @Override
    public void freeResources() {
        super.freeResources();
        synchronized (imageDisplaySync) {
            displayImage = null;
            cachedSize = 0;
        }
    }

    /**
     * Production uses the full image (size 0) without caching. Otherwise sz is the larger render
     * side clamped to 160..1600, and nextSize is 1.5 times that, capped. Example: render 300x200
     * gives sz 300 and nextSize 450: the 300-pixel image is loaded at once and a 450-pixel one is
     * queued. Because cachedSize becomes 450 immediately, later calls needing at most 450 reuse
     * the current image without queuing more work.
     */
    protected final Image createImage(float dpi) throws IOException {
        if (isProduction()) {
            return ThumbnailManager.getInstance().getImage(orderImage, 0);
        } else {
            // Für kleine Bildschirmauflösung nicht zuviel Speicher
            // verschwenden - Bildgröße begrenzen
            final int sz = Math.min(Math.max(MIN_IMAGE_SIZE, Math.max(getRenderWidth(dpi), getRenderHeight(dpi))), MAX_IMAGE_SIZE);
            final int nextSize = Math.min(MAX_IMAGE_SIZE, (int) (sz * 1.5));

            synchronized (imageDisplaySync) {
                if (displayImage != null && sz <= cachedSize) {
                    return displayImage;
                }

                if (nextSize > cachedSize) {
                    cachedSize = nextSize;
                    TaskQueue.addTask(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads the latest requested size when the task runs; 0 means the
                                // cache was cleared and nothing should load.
                                final int size = cachedSize;
                                if (size == 0) {
                                    return;
                                }
                                Image tmpImage = processImage(ThumbnailManager.getInstance().getImage(orderImage, size));
                                synchronized (imageDisplaySync) {
                                    // The cache may have been cleared during the load, in which
                                    // case the loaded image is discarded.
                                    if (cachedSize == 0) {
                                        return;
                                    }
                                    displayImage = tmpImage;
                                    needRepaint();
                                }
                            } catch (IOException ex) {
                                // On a failed load the placeholder icon is shown, unless the cache
                                // was cleared meanwhile.
                                synchronized (imageDisplaySync) {
                                    if (cachedSize == 0) {
                                        return;
                                    }
                                    displayImage = ResMan.loadIcon("noimage.png").getImage();
                                    needRepaint();
                                }
                            }
                        }
                    });
                }

                // Synchronous load at the needed size, so the first paint has an image even before
                // the background task finishes.
                if (displayImage == null) {
                    try {
                        displayImage = processImage(ThumbnailManager.getInstance().getImage(orderImage, sz));
                    } catch (IOException ex) {
                        displayImage = ResMan.loadIcon("noimage.png").getImage();
                    }
                }
                return displayImage;
            }
        }
    }

    /**
     * Derived classes can provide additional image processing - a filter. This
     * method can be called in some background thread - do not make calls to
     * repaint() or update() here.
     */
    protected Image processImage(Image image) {
        return image;
    }

    /**
     * Marks the image finished and resets the cache, which also makes pending background loads
     * discard their results.
     */
    protected void prepareProductionImage() throws IOException {
        orderImage.markFinishedAndSave();
        synchronized (imageDisplaySync) {
            displayImage = null;
            cachedSize = 0;
        }
        needRepaint();
    }

    @Override
    public void paint(float dpi, Graphics2D gr) {
        try {
            // Scales the image into the render size; on an IOException nothing is drawn and the
            // error is logged.
            gr.drawImage(createImage(dpi), 0, 0, getRenderWidth(dpi), getRenderHeight(dpi), null);
        } catch (IOException ex) {
            Logger.getLogger(AlbumImageBase.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public AlbumImageBase getAlbumImage() {
        return this;
    }

    @Override
    public BufferedImage renderAsImage(int preferredSize) {
        try {
            // Bypasses the display cache and requests the thumbnail at the given size; null on
            // failure.
            return ThumbnailManager.getInstance().getImage(getOrderImage(), preferredSize);
        } catch (IOException ex) {
            Logger.getLogger(AlbumImageBase.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
    }

    @Override
    public String getDisplayName() {
        String result = super.getDisplayName();
        if (result == null) {
            return orderImage.getImageName();
        } else {
            return result;
        }
    }
}
