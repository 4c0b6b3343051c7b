/*
 * Provides a mask element whose image turns red intensity into inverted alpha and is drawn with
 * DstIn, so content already drawn stays only where the mask is dark. When added, it fills and
 * centres on its container and keeps refitting whenever the parent is invalidated. Once the user
 * changes the mask, it is detached: refitting stops, and the parent width and height events it
 * listens to (registered in initialize) scale it proportionally instead.
 */
package jaldevel.logic.album;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.ImageProducer;
import java.awt.image.RGBImageFilter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import jaldevel.logic.imaging.OrderImage;

public class AlbumMask extends AlbumImageBase implements PropertyChangeListener {
    /**
     * Set once the user changes the mask. From then on the mask no longer refits to the parent but
     * scales with it.
     */
    private boolean detached = false;
    private transient boolean eventAttached = false;

    public AlbumMask(OrderImage maskImage) {
        super(maskImage);
    }

    @Override
    protected void copyFrom(final AlbumElement e) {
        super.copyFrom(e);
        detached = ((AlbumMask) e).detached;
    }

    @Override
    protected AlbumImageType getImageType() {
        return AlbumImageType.Mask;
    }

    @Override
    public void setParent(final AlbumElement parent) {
        // The parent is accepted only if it is not a mask and sits at top level or directly on a
        // page; otherwise the call is ignored.
        if ((! (parent instanceof AlbumMask)) && (parent.getParent() == null || parent.getParent() instanceof AlbumPage)) {
            super.setParent(parent);
        }
    }

    @Override
    public void addedTo(AlbumElement container) {
        super.addedTo(container);
        // A new mask covers the whole container, centred and unrotated.
        setSize(container.getWidth(), container.getHeight());
        setLocation(container.getWidth() / 2, container.getHeight() / 2);
        setAngle(0);
    }

    @Override
    public void restoreDefaultSize() {
        AlbumElement parent = getParent();
        if (parent != null) {
            setSize(parent.getWidth(), parent.getHeight());
            setLocation(parent.getWidth() / 2, parent.getHeight() / 2);
            setAngle(0);
        } else {
            super.restoreDefaultSize();
        }
    }

    @Override
    protected void parentInvalidated() {
        if (!detached) {
            AlbumElement parent = getParent();
            setSize(parent.getWidth(), parent.getHeight());
            setLocation(parent.getWidth() / 2, parent.getHeight() / 2);
            setAngle(0);
        }
    }

    @Override
    protected Image processImage(Image source) {
        return grayToTransparency(source);
    }

    @Override
    protected Composite getComposite() {
        // DstIn keeps what is already drawn scaled by the mask's alpha, so dark mask areas keep
        // content and white areas remove it.
        return AlphaComposite.DstIn;
    }

    private Image grayToTransparency(final Image image) {
        ImageFilter filter = new RGBImageFilter() {
            // Moves the red byte into the alpha position and subtracts it from 0xFF, leaving RGB
            // zero: red 0x00 gives opaque 0xFF000000, and red 0xFF gives fully transparent 0.
            public final int filterRGB(int x, int y, int rgb) {
                // Use red section as transparency alpha...
                return (0xFF000000 - ((rgb << 8) & 0xFF000000));
            }
        };

        ImageProducer ip = new FilteredImageSource(image.getSource(), filter);
        return Toolkit.getDefaultToolkit().createImage(ip);
    }

    @Override
    public void initialize() {
        // The listener is attached at most once per instance and only once a parent exists. The
        // flag is transient, so the listener is attached again after loading.
        if (! eventAttached && getParent() != null) {
            getParent().addPropertyChangeListener(this);
            eventAttached = true;
        }
        super.initialize();
    }

    @Override
    public boolean isSelectable() {
        // A mask can be picked only while already selected or while the parent's selectChild flag
        // is set.
        return (isSelected || getParent().selectChild) && super.isSelectable();
    }

    @Override
    public void changedByUser() {
        super.changedByUser();
        detached = true;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        if (detached) {
            if (evt.getPropertyName().equals("width")) {
                // Scales the x position and width by the parent's width ratio; for example, width
                // 100 to 150 moves x from 20 to 30 and the width from 80 to 120. Height changes
                // follow the same rule.
                float s = (Float) evt.getNewValue() / (Float) evt.getOldValue();
                setLocation(getX() * s, getY());
                setSize(getWidth() * s, getHeight());
            } else if (evt.getPropertyName().equals("height")) {
                float s = (Float) evt.getNewValue() / (Float) evt.getOldValue();
                setLocation(getX(), getY() * s);
                setSize(getWidth(), getHeight() * s);
            }
        }
    }
}
