package jaldevel.logic.imaging;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jaldevel.logic.DimensionF;

/**
 * API for combining more than one transformation step.
 * 
 * All transformations are combined to a final transformation step that can be used directly as an
 * {@link AffineTransform}.
 */
public class ImageTransform implements Cloneable {
    private LinkedList<TransformStep> list = new LinkedList<TransformStep>();
    private int fullWidth;
    private int fullHeight;
    private volatile double relWidth;
    private volatile double relHeight;
    private volatile AffineTransform xform;
    private transient ChangeListener transformChanged;

    /**
     * Creates a transform API.
     * 
     * @param fullWidth
     *            original image width
     * @param fullHeight
     *            original image height
     */
    public ImageTransform(int fullWidth, int fullHeight) {
        this.fullWidth = fullWidth;
        this.fullHeight = fullHeight;
        this.relWidth = 1;
        this.relHeight = 1;
        xform = null;
    }

    /**
     * @return final AffineTransform combining all stored transformation steps.
     */
    public AffineTransform getFinalXForm() {
        if (xform == null) {
            // recalculate combined transform
            AffineTransform xform;
            if (list.size() > 0) {
                xform = null;
                for (ListIterator<TransformStep> iterator = list.listIterator(); iterator.hasNext();) {
                    TransformStep step = iterator.next();
                    // The head (newest) step is cloned so concatenating never changes a stored
                    // step; each older step is concatenated on the right, so it acts on points
                    // before the newer ones.
                    if (xform == null) {
                        xform = (AffineTransform) step.xform.clone();
                    } else {
                        xform.concatenate(step.xform);
                    }
                }
            } else {
                xform = new AffineTransform();
            }
            this.xform = xform;
        }

        // A copy is returned so callers cannot change the cached combination.
        return (AffineTransform) xform.clone();
    }

    /**
     * @return size of the transformed image
     */
    public Dimension getFinalSize() {
        // Rounds to the nearest pixel, e.g. 4000 × 0.3333 gives 1333.
        return new Dimension((int) Math.round(fullWidth * relWidth), (int) Math.round(fullHeight * relHeight));
    }

    public DimensionF getCropDimension(DimensionF original) {
        return new DimensionF(original.getWidth() * relWidth, original.getHeight() * relHeight);
    }

    /**
     * @return original size of the image before any transformation took place.
     */
    public Dimension getFullSize() {
        return new Dimension(fullWidth, fullHeight);
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public double getRelWidth() {
        return relWidth;
    }

    public double getRelHeight() {
        return relHeight;
    }

    /**
     * Adds a transformation to the stack.
     * 
     * @param transform
     *            the transformation
     */
    public void add(AffineTransform transform, Dimension newSize, Dimension originalSize) {
        // Size ratios of this step. originalSize needs non-zero width and height, or these become
        // infinite or NaN and corrupt relWidth and relHeight for every later step.
        final double rw = (double) newSize.width / originalSize.width;
        final double rh = (double) newSize.height / originalSize.height;
        // Maps originalSize to the size after all earlier steps, e.g. full width 4000 at relWidth
        // 0.5 is 2000, so an originalSize width of 1000 gives sx 2. Only the translation is
        // rescaled below.
        final double sx = fullWidth * relWidth / originalSize.width;
        final double sy = fullHeight * relHeight / originalSize.height;

        // scale offset to current image size
        AffineTransform denormXForm = new AffineTransform(//
                transform.getScaleX(), transform.getShearY(), //
                transform.getShearX(), transform.getScaleY(), //
                transform.getTranslateX() * sx, transform.getTranslateY() * sy);

        // The newest step goes to the head, so undo() removes it first and getFinalXForm() applies
        // it after all older steps.
        list.addFirst(new TransformStep(denormXForm, rw, rh));
        this.relWidth *= rw;
        this.relHeight *= rh;
        setDirty();
    }

    /**
     * Removes the last transformation from the stack.
     */
    public void undo() {
        if (!list.isEmpty()) {
            // The step is read before removal; dividing by its ratios reverses the multiplication
            // in add(), up to floating-point rounding.
            TransformStep step = list.getFirst();
            relWidth /= step.relWidth;
            relHeight /= step.relHeight;
            list.removeFirst();
            setDirty();
        }
    }

    /**
     * Clears the transformation stack.
     */
    public void reset() {
        list.clear();
        relWidth = 1.0;
        relHeight = 1.0;
        setDirty();
    }

    /**
     * The combined transformation is cached. This method will set the cache to dirty.
     */
    private void setDirty() {
        // The listener hears about every add, undo and reset.
        xform = null;
        if (transformChanged != null) {
            transformChanged.stateChanged(new ChangeEvent(this));
        }
    }

    @Override
    public ImageTransform clone() {
        // The copy starts with no cached transform and no listener; appending keeps the
        // newest-first order.
        ImageTransform clone = new ImageTransform(this.fullWidth, this.fullHeight);
        clone.relWidth = relWidth;
        clone.relHeight = relHeight;
        for (TransformStep step : list) {
            clone.list.add(step.clone());
        }
        return clone;
    }

    /**
     * @return the transformChanged
     */
    public ChangeListener getTransformChanged() {
        return transformChanged;
    }

    /**
     * @param transformChanged
     *            the transformChanged to set
     */
    public void setTransformChanged(ChangeListener transformChanged) {
        this.transformChanged = transformChanged;
    }
}
