/*
 * Swing panel that shows a bound OrderImage as a screen-sized preview and lets the user move,
 * rotate and resize a fixed-aspect crop rectangle over it, then turns that crop into an edit on
 * the full-size image. The crop is kept as a centre, size and angle in preview-image pixels.
 * createTransform turns these into a display transform that puts the crop centre at the panel
 * centre, so the image moves and turns under a crop that stays centred on screen. Each mouse,
 * wheel or rotation request goes through performMovement, which accepts a state only when all four
 * crop corners stay inside the image; otherwise fixMovement searches nearby origins and sizes.
 * applyEditing rescales the state to the source image size and passes a transform to
 * OrderImage.applyEdit. Property events from the image reload or re-fit the preview, and imageSync
 * guards the preview image and the hit-test shapes.
 */
package jaldevel.ui.imaging;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import jaldevel.logic.DimensionF;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.design.SolidColorPanel;
import jaldevel.utils.ImageUtils;
import jaldevel.utils.RasterLoader;

public class ImageEditor extends SolidColorPanel {

    /**
     * Half the extent of a corner grip in pixels; each grip is drawn as two gripSize-thick bars
     * and hit-tested as a gripSize2 square centred on the crop corner.
     */
    private final static int gripSize = 5;
    private final static int gripSize2 = gripSize * 2;
    /**
     * Pixel box of the quality indicator in the bottom-right corner; the pulse timer repaints a
     * square twice this size (54 by 54) there.
     */
    private final static int qualityIndicator = 27;

    private PropertyChangeListener imagePropertyListener;
    private ImageEditorForm parentForm;

    // Displayed image
    private OrderImage orderImage;
    /**
     * Preview already rotated to the image orientation and scaled to fit the panel; origin and
     * size are measured in its pixels.
     */
    private BufferedImage image;    // image used for display (smaller)

    // Drawing style
    private Composite alphaComposite;
    private Composite marginComposite;

    // Movement and size data used to generate an AffineTransform:
    private AffineTransform display; // conversion from virtual to screen coordinates
    /**
     * Inverse of display, created with it; used to turn mouse points into image coordinates and to
     * undo display while painting.
     */
    private AffineTransform invert;  // conversion from screen to virtual coordinates

    private BasicStroke doubleLine;
    private BasicStroke singleLine;

    /**
     * Crop centre; createTransform places this point at the panel centre.
     */
    private Point2D origin;  // origin in virtual coordinates.
    /**
     * Crop width and height; aspect is set by setOrientation and kept by resizeCrop and
     * fixMovement.
     */
    private DimensionF size; // edit size in virtual coordinates.
    private double angle;    // angle in radians.
    /**
     * Ratio of displayed preview width to the width of the subsampled image it was scaled from;
     * resizeView divides by it to recover that width, and paint uses it to estimate crop size in
     * source pixels.
     */
    private double xScale;   // scaling from full-size image to preview-size image.
    private double yScale;   // scaling from full-size image to preview-size image.

    // Values used to determine whether transform must be (re-)created.
    private Point2D oldOrigin;
    private DimensionF oldSize;
    private double oldAngle;

    /**
     * Debounce for panel resizes and scale changes: while events keep arriving it is restarted,
     * and 150 ms after the last one it reloads the preview at full quality.
     */
    private Timer resizeTimer;

    // Screen coordinates used to recognize mouse click
    private double resizeScale = 0.95; // circumscribing bounding size
    private MouseMode mouseMode = MouseMode.None;
    /**
     * Last pointer position; mouseDragged replaces it on each event, so every drag step is
     * measured from the previous event, not from the press.
     */
    private Point startPoint;
    /**
     * Rotated image outline minus the crop rectangle, in screen coordinates; painted as the dimmed
     * area and hit-tested as the Rotate zone.
     */
    private Area imageArea;
    private Rectangle cropRectangle;
    /**
     * Corner grip hit areas in screen coordinates; like cropRectangle and imageArea they are
     * rebuilt on each paint and stay null until the first paint with an image.
     */
    private Rectangle northWest;
    private Rectangle northEast;
    private Rectangle southWest;
    private Rectangle southEast;

    private Color cropColor = new Color(240, 100, 100);
    private Color marginColor = Color.RED;

    private GradientPaint qualityPaint;
    private Timer pulseTimer;
    /**
     * Counts down from 10, one tick per 100 ms, after the quality colour changes; paint uses
     * pulsePhase % 5 to grow and shrink the indicator.
     */
    private int pulsePhase;

    /**
     * Set when loadImage runs while the panel is hidden or zero-sized; paint sees it and retries
     * the load.
     */
    private volatile boolean needReload = false; // used to schedule image reload when panel becomes visible.
    /**
     * True while a resize is in progress; paint then uses nearest-neighbour interpolation for
     * speed.
     */
    private boolean scaleIsAdjusting = false;

    private RasterLoader rasterLoader;
    private Dimension previewSize;
    private PrintFormat printFormat;

    /**
     * Lock for image and the hit-test shapes, which are read both on the Swing thread and from
     * getMouseMode, verifyPoint and applyEditing.
     */
    private final Object imageSync = new Object();

    public ImageEditor() {
        this.doubleLine = new BasicStroke(2.0f);
        this.singleLine = new BasicStroke(1.0f);
        this.alphaComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        this.marginComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.4f);
        this.rasterLoader = RasterLoader.getInstance();

        // Each tick repaints only the indicator corner and stops the timer once pulsePhase reaches
        // 0, giving 10 ticks of about one second.
        this.pulseTimer = new Timer(100, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pulsePhase--;
                repaint(getWidth() - qualityIndicator * 2,
                        getHeight() - qualityIndicator * 2, qualityIndicator * 2, qualityIndicator * 2);
                if (pulsePhase <= 0) {
                    pulseTimer.stop();
                }
            }
        });

        // Fires once per restart: it stops itself and reloads the preview at the new size with
        // isAdjusting false.
        this.resizeTimer = new Timer(150, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                resizeTimer.stop();
                resizeView(false);
            }
        });

        addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(MouseWheelEvent e) {
                // One wheel notch turns the image by one degree, e.g. a rotation of 3 adds 3 * PI
                // / 180 radians; performMovement may shift or shrink the crop to make the new
                // angle fit.
                double newAngle = angle + (Math.PI * e.getWheelRotation() / 180.0);
                performMovement(origin, newAngle, size, true);
                updateMovement();
            }
        });

        addMouseListener(new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                ImageEditor.this.mousePressed(e);
            }

            public void mouseReleased(MouseEvent e) {
                ImageEditor.this.mouseReleased(e);
            }
        });

        addMouseMotionListener(new MouseMotionListener() {

            public void mouseDragged(MouseEvent e) {
                ImageEditor.this.mouseDragged(e);
            }

            public void mouseMoved(MouseEvent e) {
                ImageEditor.this.mouseMoved(e);
            }
        });

        addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                // A cheap rescale of the current preview keeps the view responsive during the
                // resize; the restarted timer later reloads it at proper resolution.
                resizeView(true);
                resizeTimer.restart();
            }
        });

        // Kept in a field so bind can remove this same listener from the previously bound image.
        imagePropertyListener = new PropertyChangeListener() {

            public void propertyChange(PropertyChangeEvent evt) {
                imagePropertyChanged(evt);
            }
        };
    }

    void setParentForm(ImageEditorForm form) {
        parentForm = form;
    }

    /**
     * Before any crop exists the editor reports landscape; a square crop counts as portrait
     * because the test is strict.
     */
    public boolean isLandscape() {
        if (size == null) {
            return true;
        }
        return size.width > size.height;
    }

    public void setLandscape(boolean isLandscape) {
        if (isLandscape == isLandscape()) {
            return;
        }
        // setOrientation also resets origin and angle to zero, so switching orientation discards
        // any move or rotation.
        setOrientation(isLandscape);
        repaint();
    }

    /**
     * Get rotation angle in deg. Round to prevent infinitesimal rotations.
     *
     * @return rotation angle in deg
     */
    public double getRotation() {
        // Rounds to tenths of a degree, e.g. 0.5236 rad is 30.0002 degrees, times 10 rounds to
        // 300, giving 30.0.
        return Math.round(Math.toDegrees(angle) * 10) / 10d;
    }

    /**
     * Rotate image to given orientation. If needed, reduce size.
     *
     * @param deg orientation in deg
     */
    public void setRotation(double deg) {
        double newAngle = Math.toRadians(deg);

        // A direct jump to the new angle can fail where the crop corners leave the image; stepping
        // there lets fixMovement nudge origin and size a little at each step.
        if (!performMovement(origin, newAngle, size, true)) {
            // If it fails, simulate rotation to find position from which it's possible...
            double currentAngle = angle;
            // The step is taken from the angle at the start; each performMovement with tryToFix
            // may commit a moved or shrunken crop, which the next step builds on.
            double angleStep = (newAngle - angle) / 100.0;
            for (int i = 0; i < 100; i++) {
                performMovement(origin, currentAngle, size, true);
                currentAngle += angleStep;
            }

            // ... and then animate it:
            performMovement(origin, newAngle, size, true);
        }
        updateMovement();
    }

    /**
     * Grips are tested before the crop interior because each grip overlaps the crop edge;
     * imageArea excludes the crop, so only the image outside it starts a rotation.
     */
    private MouseMode getMouseMode(Point p) {
        synchronized (imageSync) {
            // Shapes are set only by paint, so until the first painted frame with an image every
            // point yields None.
            if (image == null || cropRectangle == null || imageArea == null || northWest == null) {
                return MouseMode.None;
            }

            if (northWest.contains(p)) {
                return MouseMode.ResizeNW;
            }
            if (northEast.contains(p)) {
                return MouseMode.ResizeNE;
            }
            if (southWest.contains(p)) {
                return MouseMode.ResizeSW;
            }
            if (southEast.contains(p)) {
                return MouseMode.ResizeSE;
            }
            if (cropRectangle.contains(p)) {
                return MouseMode.Drag;
            }
            if (imageArea.contains(p)) {
                return MouseMode.Rotate;
            }
            return MouseMode.None;
        }
    }

    private void mousePressed(MouseEvent e) {
        startPoint = e.getPoint();
        // The mode is chosen once at press and kept for the whole drag, even if the pointer leaves
        // that region.
        this.mouseMode = getMouseMode(startPoint);
        repaint();
    }

    private void mouseReleased(MouseEvent e) {
        this.mouseMode = MouseMode.None;
        repaint();
    }

    private void mouseDragged(MouseEvent e) {
        Point p = e.getPoint();
        switch (mouseMode) {
            case Drag:
                // Both points go through invert into image coordinates, so the step already
                // accounts for the current rotation.
                Point2D cp = convertToImage(p);
                Point2D sp = convertToImage(startPoint);
                // The crop stays at the panel centre, so moving origin by start minus current
                // makes the image follow the pointer: dragging right gives a negative dx and moves
                // the origin left in the image.
                double dx = sp.getX() - cp.getX();
                double dy = sp.getY() - cp.getY();
                Point2D newOrigin = new Point2D.Double(origin.getX() + dx, origin.getY() + dy);
                performMovement(newOrigin, angle, size, true);
                break;
            case Rotate:
                // The pointer angle around the panel centre before and after the move; adding the
                // difference turns the image with the pointer. The centre uses integer halves of
                // the panel size.
                double srcAngle = Math.atan2(startPoint.y - getHeight() / 2, startPoint.x - getWidth() / 2);
                double dstAngle = Math.atan2(p.y - getHeight() / 2, p.x - getWidth() / 2);
                double newAngle = angle + (dstAngle - srcAngle);
                performMovement(origin, newAngle, size, true);
                break;
            case ResizeNW:
                // Arguments are (sy, sx) direction signs: -1 for north or west, 1 for south or
                // east.
                resizeCrop(p, -1, -1);
                break;
            case ResizeNE:
                resizeCrop(p, -1, 1);
                break;
            case ResizeSW:
                resizeCrop(p, 1, -1);
                break;
            case ResizeSE:
                resizeCrop(p, 1, 1);
                break;
        }
        startPoint = p;
        // Reports the new angle to the parent form; relies on setParentForm having been called.
        updateMovement();
    }

    private void mouseMoved(MouseEvent e) {
        setCursor(getMouseMode(e.getPoint()).getCursor());
    }

    // Apply edits and create new file
    public void applyEditing() throws IOException {
        synchronized (imageSync) {
            if (display == null || orderImage == null || image == null) {
                return;
            }
            int orientation = orderImage.getOrientation();

            // previewSize comes from ImageUtils.getImageSize on the file, while image was rotated
            // by adjustOrientation; for odd quarter-turn orientations width and height are swapped
            // so both refer to the same axes.
            int sourceWidth = previewSize.width;
            int sourceHeight = previewSize.height;
            if (orientation % 2 == 1) {
                int tmp = sourceHeight;
                sourceHeight = sourceWidth;
                sourceWidth = tmp;
            }

            // Determine scale from preview size to source size
            double sx = (double) sourceWidth / (double) image.getWidth();
            double sy = (double) sourceHeight / (double) image.getHeight();

            // Scale edit size to source image size, without rotation
            double imageWidth = Math.floor(size.width * sx);
            double imageHeight = Math.floor(size.height * sy);

            // Scale edit origin to source image size
            double ox = Math.round(origin.getX() * sx);
            double oy = Math.round(origin.getY() * sy);

            // Get source size and dest size (source size with orientation)
            double tmpWidth, tmpHeight;
            if (orientation % 2 == 1) {
                tmpWidth = imageHeight;
                tmpHeight = imageWidth;
            } else {
                tmpWidth = imageWidth;
                tmpHeight = imageHeight;
            }

            // Create transform
            AffineTransform xform = new AffineTransform();

            // Undo orientation
            if (orientation != 0) {
                // orientation counts quarter turns; this rotates the output back about its centre
                // and re-centres the swapped rectangle.
                xform.rotate(-orientation * Math.PI / 2, tmpWidth / 2, tmpHeight / 2);
                xform.translate((tmpWidth - imageWidth) / 2, (tmpHeight - imageHeight) / 2);
            }

            // Rotate source image around origin
            xform.translate(imageWidth / 2.0, imageHeight / 2.0);
            xform.rotate(angle);
            xform.translate(-ox, -oy);

            if (orientation != 0) {
                // Applies the stored orientation to the source first, about its centre and
                // re-centred, so the steps above work on the same axes as the preview.
                xform.rotate(orientation * Math.PI / 2, sourceWidth / 2.0, sourceHeight / 2.0);
                xform.translate((sourceWidth - previewSize.getWidth()) / 2, (sourceHeight - previewSize.getHeight()) / 2);
            }

            orderImage.applyEdit(xform, new Dimension((int) tmpWidth, (int) tmpHeight), previewSize);
        }
        // completeTransition and loadImage run outside the lock; loadImage takes imageSync itself
        // when it replaces the preview.
        orderImage.completeTransition();
        loadImage(); // display edited image...
    }

    /**
     * Tries the full pointer step, then 19/20 of it, down to 1/20, and keeps the first size that
     * fits inside the image; if none fits the crop stays unchanged. The fit test uses tryToFix
     * false so no search is made.
     */
    private void resizeCrop(Point p, int sy, int sx) {
        for (int i = 20; i > 0; i--) {
            // Create new size
            DimensionF newSize = new DimensionF(size.width, size.height);

            // Calculate delta (from point at beginning of resize)
            int dx = p.x - startPoint.x;
            int dy = p.y - startPoint.y;

            // Decrease delta
            dx = dx * i / 20;
            dy = dy * i / 20;

            // Use largest dimension on screen. Decrease delta depending on mode:
            double len = Math.sqrt(dx * dx + dy * dy);
            double step;
            if (Math.abs(dx) > Math.abs(dy)) {
                step = sx * Integer.signum(dx) * len;
            } else {
                step = sy * Integer.signum(dy) * len;
            }

            // Calculate new sizes
            newSize.width += step;
            // Height follows the width so the aspect ratio never changes; display has no scaling,
            // so screen pixels equal image pixels.
            newSize.height = (newSize.width / size.getAspect());

            // Calculate deltas to make corner on sides fixed
            Point2D op = convertToScreen(origin);
            // Moves the centre by half the size change toward the dragged corner, so the opposite
            // corner stays put on screen, e.g. SE widening by 10 moves the centre 5 pixels right.
            double cx = op.getX() - (size.width - newSize.width) / 2 * sx;
            double cy = op.getY() - (size.height - newSize.height) / 2 * sy;
            Point2D newOrigin = convertToImage(new Point2D.Double(cx, cy));

            if (performMovement(newOrigin, angle, newSize, false)) {
                break;
            }
        }
    }

    private void imagePropertyChanged(final PropertyChangeEvent evt) {
        // Property events may come from any thread; they are re-posted to the Swing thread before
        // touching the view.
        if (!SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    imagePropertyChanged(evt);
                }
            });
        } else {
            if (evt.getPropertyName().equals("format")) {
                PrintFormat oldFormat = (PrintFormat) evt.getOldValue();
                PrintFormat newFormat = (PrintFormat) evt.getNewValue();

                // A format change re-fits the crop only when the aspect really changes, more than
                // 0.00001 apart; setOrientation keeps the current landscape or portrait choice but
                // resets origin, angle and size.
                if (oldFormat == null || Math.abs(oldFormat.getAspect() - newFormat.getAspect()) > 0.00001) {
                    setOrientation(isLandscape());
                    repaint();
                }
            } else if (evt.getPropertyName().equals("margin")) {
                setOrientation(isLandscape());
                repaint();
            } else if (evt.getPropertyName().equals("state")) {
                if (parentForm != null) {
                    parentForm.stateChanged();
                }

                OrderImage.ImageState state = (OrderImage.ImageState) evt.getNewValue();
                // Preview means the image is ready for editing, so the preview is reloaded.
                if (state == OrderImage.ImageState.Preview) {
                    try {
                        loadImage();
                    } catch (IOException ex) {
                        Logger.getLogger(ImageEditor.class.getName()).log(Level.SEVERE, null, ex);
                    }
                } else if (state == OrderImage.ImageState.Deleted) {
                    // Clearing both references under the lock makes paint and getMouseMode stop
                    // using the image.
                    synchronized (imageSync) {
                        orderImage = null;
                        image = null;
                    }
                    repaint();
                }
            } else if (evt.getPropertyName().equals("orientation")) {
                // Orientation is applied when the preview loads, so a change needs a reload.
                try {
                    loadImage();
                } catch (IOException ex) {
                    Logger.getLogger(ImageEditor.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    /**
     * Requires a bound image. Unlike applyEditing it does not call loadImage.
     */
    public void revert() {
        getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        orderImage.revertEdit();
        orderImage.completeTransition();
        getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
    }

    /**
     * Returns false only when the same image is bound again; any other call returns true, even
     * when loading failed and was logged.
     */
    public boolean bind(OrderImage orderImage) {
        try {
            if (this.orderImage == orderImage) {
                return false; // rebind same -> do nothing.
            }
            getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Update image and listeners
            if (this.orderImage != null) {
                this.orderImage.removePropertyListener(imagePropertyListener);
            }

            orderImage.addPropertyListener(imagePropertyListener);
            this.orderImage = orderImage;

            // If the image is edited, display the preview image.
            if (orderImage.getState() != OrderImage.ImageState.Preview) {
                orderImage.beginEdit();
                orderImage.completeTransition();
                // Will trigger loadImage on callback for property change.
            } else {
                loadImage();
            }
            getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
        } catch (IOException ex) {
            Logger.getLogger(ImageEditor.class.getName()).log(Level.SEVERE, null, ex);
        }

        return true;
    }

    public OrderImage getCurrentImage() {
        return orderImage; // Null if none bound.
    }

    /**
     * Only images whose source is a FileBasedImage can be shown; loadImage and resizeView read
     * pixels through this file name.
     */
    private String getFileName() {
        return ((FileBasedImage) orderImage.getImageSource()).getFileName();
    }

    private void loadImage() throws IOException {
        // The panel is disabled for the load; only the branch that loads re-enables it in its
        // finally block.
        setEnabled(false);
        final int width = getWidth();
        final int height = getHeight();
        // A hidden or zero-sized panel cannot size the preview, so the load is deferred and paint
        // retries it.
        if (!isShowing() || width == 0 || height == 0) {
            needReload = true; // Screen not ready (probably no screen attached?)
        } else {
            needReload = false; // Reset.
            getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Display permits any rotation so reset it.
            this.display = null;

            try {
                // Load image at optimal scale for screen and display.
                this.previewSize = ImageUtils.getImageSize(getFileName());
                // Loads at least 1000 pixels on the long side, e.g. an 800 by 600 panel gives
                // prefSize 600 and a request for 1200.
                final int prefSize = Math.max(Math.min(width, height), 500);

                synchronized (imageSync) {
                    // Load image and apply orientation.
                    this.image = ImageUtils.loadSubsampled(getFileName(), prefSize * 2);
                    this.image = ImageUtils.adjustOrientation(image, orderImage.getOrientation());

                    // Calculate scale in x and y directions
                    int imgWidth = image.getWidth();
                    int imgHeight = image.getHeight();

                    // Fits the longer side into resizeScale of the shorter panel side; the preview
                    // is only shrunk, never enlarged. E.g. a 1200 by 900 load in an 800 by 600
                    // panel gives 570 / 1200 = 0.475 and a 570 by 427 preview.
                    double scale = (Math.min(width, height) * resizeScale) / (double) Math.max(imgWidth, imgHeight);
                    if (scale < 1.0) {
                        image = ImageUtils.getScaledInstance(image, (int) (image.getWidth() * scale), (int) (image.getHeight() * scale),
                                ImageUtils.INTERPOLATION_RENDERING_HINT, true);
                    }

                    // Remembers the shrink ratio (0.475 above) so resizeView can map crop values
                    // when the preview changes size.
                    this.xScale = image.getWidth() / (double) imgWidth;
                    this.yScale = image.getHeight() / (double) imgHeight;
                    // Places a fresh crop on the new preview, oriented like the image.
                    setOrientation(null);
                }
                revalidate();
                repaint(); // show image

                // Load original image in the background:
                this.rasterLoader.enqueue(orderImage.getImageSource());
            } finally {
                setEnabled(true);
                getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    /**
     * Ignores unchanged values; otherwise does a quick rescale now and a full reload after the
     * debounce delay.
     */
    public void setScale(double val, boolean isAdjusting) {
        if (resizeScale != val) {
            this.resizeScale = val;
            resizeView(isAdjusting);
            resizeTimer.restart();
        }
    }

    /**
     * Rebuilds the preview for the current panel size and scale and maps origin and size onto it
     * so the crop covers the same part of the image.
     */
    private void resizeView(boolean isAdjusting) {
        try {
            if (this.orderImage == null || this.origin == null) {
                return; // not initialized.
            }
            this.scaleIsAdjusting = isAdjusting;

            final int prefSize = Math.max(Math.min(getWidth(), getHeight()), 500);
            if (prefSize < 20) {
                return; // not initialized -> abort...
            }

            synchronized (imageSync) {
                // Recalculate new image scale:
                int imgWidth, imgHeight;
                // While adjusting, the current preview is rescaled instead of reloading; dividing
                // by xScale recovers the subsampled size it came from, e.g. 570 / 0.475 = 1200.
                if (isAdjusting && this.image != null) {
                    imgWidth = (int) (this.image.getWidth() / xScale);
                    imgHeight = (int) (this.image.getHeight() / yScale);
                } else {
                    this.image = ImageUtils.loadSubsampled(getFileName(), prefSize * 2);
                    this.image = ImageUtils.adjustOrientation(image, orderImage.getOrientation());
                    imgWidth = image.getWidth();
                    imgHeight = image.getHeight();
                }

                // Same fit rule as loadImage; when scale is 1 or more the preview is kept as it
                // is.
                double scale = (Math.min(getWidth(), getHeight()) * resizeScale) / (double) Math.max(imgWidth, imgHeight);
                if (scale < 1.0) {
                    image = ImageUtils.getScaledInstance(image, (int) (imgWidth * scale), (int) (imgHeight * scale),
                            ImageUtils.INTERPOLATION_RENDERING_HINT, true);
                }

                double ixf = image.getWidth() / (double) imgWidth;
                double iyf = image.getHeight() / (double) imgHeight;

                // Scale size and origin
                double xfactor = ixf / this.xScale;
                double yfactor = iyf / this.yScale;
                origin = new Point2D.Double(origin.getX() * xfactor, origin.getY() * yfactor);
                size = new DimensionF(size.width * xfactor, size.height * yfactor);

                // After a full reload the rounded preview size may no longer hold the crop, so it
                // is shrunk by 0.1% per try until performMovement accepts it; origin and angle
                // stay.
                if (!isAdjusting) {
                    DimensionF newSize = size;
                    while (!performMovement(origin, angle, newSize, true)) {
                        newSize = new DimensionF(newSize.width * 0.999, newSize.height * 0.999);
                    }
                }
                // The gradient depends on the indicator position, so it is rebuilt on the next
                // paint without starting a pulse.
                qualityPaint = null; // force recalculate

                this.xScale = ixf;
                this.yScale = iyf;
            }
            repaint();
        } catch (IOException ex) {
            Logger.getLogger(ImageEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Set orientation but preserve rotation. Pass null fit on original
     * orientation
     *
     * @param forcedLandscape
     */
    private void setOrientation(final Boolean forcedLandscape) {
        double oldRotation = getRotation();
        boolean oldIsLandscape = isLandscape();
        synchronized (imageSync) {
            this.qualityPaint = null; //force update

            // Calculate edit margins.
            this.origin = new Point2D.Double((double) image.getWidth() / 2, (double) image.getHeight() / 2);
            this.angle = 0;
            this.size = new DimensionF(0.0f, 0.0f);

            // Angle was reset to zero, so a rotation event is fired only if the rounded rotation
            // was not already zero.
            if (oldRotation != getRotation()) {
                this.firePropertyChange("rotation", oldRotation, getRotation());
            }
            this.printFormat = orderImage.getFormat();
            DimensionF printSize = orderImage.getPrintSize();
            double imageAspect = (double) image.getWidth() / (double) image.getHeight();

            // Reorientate crop if needed
            double aspect = printFormat.isFree() ? imageAspect : printSize.getAspect();
            if (forcedLandscape == null) {
                // Change orientation only if orientation of image and paper doesn't match
                if (Math.signum(aspect - 1) != Math.signum(imageAspect - 1)) {
                    aspect = 1 / aspect;
                }
            } else {
                if (forcedLandscape) {
                    // Forced landscape takes the aspect of at least 1, forced portrait at most 1.
                    aspect = Math.max(aspect, 1 / aspect);
                } else {
                    aspect = Math.min(aspect, 1 / aspect);
                }
            }

            // Calculate edit rectangle (un-rotated, unmoved)
            double tx, ty;
            // If the image is wider than the crop aspect the crop takes the full height, e.g. a
            // 570 by 427 preview at 4:3 gives 569.3 by 427; otherwise the full width, e.g. at 1.5
            // it gives 570 by 380.
            if (imageAspect > aspect) { // Crop left and right of image
                tx = ty = (double) image.getHeight();
                tx = ty * aspect;
            } else {
                tx = ty = (double) image.getWidth();
                ty = tx / aspect;
            }

            this.size = new DimensionF(tx, ty);
        }
        if (oldIsLandscape != isLandscape()) {
            firePropertyChange("isLandscape", oldIsLandscape, isLandscape());
        }
    }

    /**
     * Both converters rely on createTransform having run since display was last cleared.
     */
    private Point2D convertToScreen(Point2D point) {
        return display.transform(point, null);
    }

    private Point2D convertToImage(Point2D point) {
        return invert.transform(point, null);
    }

    /**
     * Check whether the current movement parameters are valid.
     *
     * @return true if valid
     */
    private boolean performMovement(Point2D newOrigin, double newAngle, DimensionF newSize, boolean tryToFix) {
        try {
            // Don't allow size smaller than 10 pixels.
            if (newSize.width < 10 || newSize.height < 10) {
                return false;
            }

            // Create matrix and apply movements.
            // a) Move origin to center
            // b) rotate
            // c) translate.
            // Transform now transforms from screen coordinates to virtual coordinates.
            // Next, calculate wherever virtual 0,0 .. 0,h .. w,h .. w,0 is contained in image.
            // If any is not, the request can be rejected.
            AffineTransform tmp = new AffineTransform();
            // This maps image points to crop-local points with the crop's top-left at 0,0; its
            // inverse maps the crop corners back into the image. The image and crop are both
            // rectangles, so four corners inside means the whole crop is inside.
            tmp.translate(newSize.width / 2, newSize.height / 2);
            tmp.rotate(newAngle);
            tmp.translate(-newOrigin.getX(), -newOrigin.getY());
            tmp = tmp.createInverse();

            // Try all 4 corners
            if (!verifyPoint(tmp, 0, 0)) {
                if (tryToFix) {
                    fixMovement(newOrigin, newAngle, newSize);
                }
                return false; // sides out of bound.
            }
            if (!verifyPoint(tmp, newSize.width, 0)) {
                if (tryToFix) {
                    fixMovement(newOrigin, newAngle, newSize);
                }
                return false; // sides out of bound.
            }
            if (!verifyPoint(tmp, newSize.width, newSize.height)) {
                if (tryToFix) {
                    fixMovement(newOrigin, newAngle, newSize);
                }
                return false; // sides out of bound.
            }
            if (!verifyPoint(tmp, 0, newSize.height)) {
                if (tryToFix) {
                    fixMovement(newOrigin, newAngle, newSize);
                }
                return false; // sides out of bound.
            }

            if (newAngle != angle) {
                // Normalises the angle to the range -PI to PI before it is stored and reported.
                while (newAngle > Math.PI) {
                    newAngle -= 2 * Math.PI;
                }
                while (newAngle < -Math.PI) {
                    newAngle += 2 * Math.PI;
                }
                firePropertyChange("rotation", getRotation(), Math.round(Math.toDegrees(newAngle) * 10) / 10d);
            }

            // Update parameters
            origin = newOrigin;
            angle = newAngle;
            size = newSize;
            createTransform();
            repaint();
            return true;
        } catch (NoninvertibleTransformException ex) {
            Logger.getLogger(ImageEditor.class.getName()).log(Level.SEVERE, null, ex);
            return false;
        }
    }

    /**
     * Bounds are inclusive, so a corner exactly on the image edge is accepted.
     */
    private boolean verifyPoint(AffineTransform tmp, double px, double py) {
        synchronized (imageSync) {
            Point2D p1 = new Point2D.Double(px, py);
            Point2D p2 = tmp.transform(p1, null);
            double x = p2.getX();
            double y = p2.getY();
            // Reads the preview under the lock, as loadImage or resizeView may replace it.
            return x >= 0 && y >= 0 && x <= image.getWidth() && y <= image.getHeight();
        }
    }

    /**
     * Searches for a nearby state that fits; each try calls performMovement with tryToFix false,
     * so the search never nests. The first success commits and stops the search.
     */
    private void fixMovement(Point2D newOrigin, double newAngle, DimensionF newSize) {
        // Try moving in specific direction
        double dx = (newOrigin.getX() - origin.getX()) / 20.0;
        double dy = (newOrigin.getY() - origin.getY()) / 20.0;
        if (dx != 0 || dy != 0) {

            // a) preserve x, reduce y
            if (Math.abs(dy) < 0.5) {
                Point2D.Double p = new Point2D.Double(newOrigin.getX(), origin.getY());
                if (performMovement(p, newAngle, newSize, false)) {
                    return;
                }
            }
            // b) preserve y, reduce x
            if (Math.abs(dx) < 0.5) {
                Point2D.Double p = new Point2D.Double(origin.getX(), newOrigin.getY());
                if (performMovement(p, newAngle, newSize, false)) {
                    return;
                }
            }
            // c) Gradually decrease speed to zero
            for (double i = 20; i > 0; i--) {
                Point2D.Double p = new Point2D.Double(origin.getX() + dx * i, origin.getY() + dy * i);
                if (performMovement(p, newAngle, newSize, false)) {
                    return;
                }
            }
            // d) Move in increments of one in direction
            double len = Math.max(Math.sqrt(dx * dx + dy * dy), 1);

            Point2D.Double p = new Point2D.Double(origin.getX() + Math.signum(dx) * len, origin.getY());
            if (performMovement(p, newAngle, newSize, false)) {
                return;
            }

            p = new Point2D.Double(origin.getX(), origin.getY() + Math.signum(dy) * len);
            if (performMovement(p, newAngle, newSize, false)) {
                return;
            }
        }
        // For a rotation, first tries origins within 3 pixels in each direction (a 7 by 7 grid),
        // then widths reduced by 1 to 10 pixels with the aspect kept.
        if (newAngle != angle) {
            // Try moving little -> shift origin but don't change size or angle

            for (double x = -3.0; x < 3.1; x++) {
                for (double y = -3.0; y < 3.1; y++) {
                    Point2D.Double p = new Point2D.Double(origin.getX() + x, origin.getY() + y);
                    if (performMovement(p, newAngle, newSize, false)) {
                        return;
                    }
                }
            }

            // Try decreasing size
            for (double i = 1; i < 10.1; i++) {
                if (performMovement(newOrigin, newAngle, new DimensionF(newSize.width - i, (newSize.width - i) / newSize.getAspect()), false)) {
                    break;
                }
            }
        }
        updateMovement();
    }

    /**
     * Create transform object. Note that the transform has no scaling!
     */
    public void createTransform() {
        try {
            if (display == null || oldAngle != angle || oldOrigin.getX() != origin.getX() || oldOrigin.getY() != origin.getY() || oldSize.width != size.width || oldSize.height != size.height) {
                // Center of image in screen coordinates always exists (on-screen)

                // Create matrix and apply movements.
                // a) translate origin to center
                // b) rotate
                // c) translate drawing by offset from center
                this.display = new AffineTransform();
                // Panel centre uses integer halves of the width and height. With no scaling one
                // preview pixel covers one screen pixel.
                display.translate(getWidth() / 2, getHeight() / 2);
                display.rotate(angle);
                display.translate(-origin.getX(), -origin.getY());

                // Create inverse (from screen to virtual!)
                this.invert = display.createInverse();

                // Save old params for re-calculate check
                oldAngle = angle;
                oldOrigin = new Point2D.Double(origin.getX(), origin.getY());
                oldSize = new DimensionF(size.width, size.height);
            }
        } catch (NoninvertibleTransformException ex) {
            Logger.getLogger(ImageEditor.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void paint(Graphics g) {
        super.paint(g);
        // A pending load is run here and this frame is left blank.
        if (needReload) {
            try {
                loadImage();
            } catch (IOException ex) {
                Logger.getLogger(ImageEditor.class.getName()).log(Level.SEVERE, null, ex);
            }
            return;
        }

        BufferedImage img;
        synchronized (imageSync) {
            if (image == null) {
                return;
            }
            // Keeps a local reference so a concurrent reload or delete cannot swap the image
            // halfway through drawing.
            img = image;
        }

        createTransform();
        Graphics2D gr = (Graphics2D) g;
        Insets ins = getInsets();

        // Set clipping
        gr.setClip(ins.left, ins.top, getWidth() - ins.right - ins.left, getHeight() - ins.bottom - ins.top);

        // Draw image
        gr.transform(display);
        // Nearest-neighbour while a mouse action or resize is in progress; the finer hint once it
        // ends.
        gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, mouseMode == MouseMode.None && !this.scaleIsAdjusting ? ImageUtils.INTERPOLATION_RENDERING_HINT : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        gr.setComposite(AlphaComposite.SrcOver);
        gr.drawImage(img, 0, 0, null);

        // Draw border around image.
        gr.setColor(Color.WHITE);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setStroke(doubleLine);
        // Drawn in image coordinates so the white border turns with the image.
        gr.drawRect(-1, -1, img.getWidth() + 2, img.getHeight() + 2);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        gr.setStroke(singleLine);
        // display followed by invert is the identity, so drawing from here is in plain screen
        // coordinates.
        gr.transform(invert);

        // On-screen converted sides used to detect mouse clicks and for skinning
        Point2D op = convertToScreen(origin);
        // Since display puts origin at the panel centre, the crop is an upright rectangle centred
        // there, padded by one pixel each side.
        cropRectangle = new Rectangle((int) (op.getX() - size.width / 2) - 1, (int) (op.getY() - size.height / 2) - 1, (int) size.width + 2, (int) size.height + 2);
        imageArea = new Area(new Rectangle(0, 0, img.getWidth(), img.getHeight()));
        imageArea.transform(display);
        imageArea.subtract(new Area(cropRectangle));

        // Draw area off-crop
        gr.setComposite(alphaComposite);
        gr.setColor(cropColor);
        gr.fill(imageArea);

        Rectangle visibleRect;
        Integer margin = orderImage.getMargin();
        // Without a margin the whole crop is the printed area.
        if (margin == null || margin == 0) {
            visibleRect = cropRectangle;
        } else {
            // Draw area outside of visible print area:
            DimensionF printSize = orderImage.getPrintSize();
            // When crop and print size differ in orientation, the crop sides are matched to the
            // swapped print sides.
            boolean swap = Math.signum(cropRectangle.width - cropRectangle.height) != Math.signum(printSize.getWidth() - printSize.getHeight());
            // Margin is converted from print units to screen pixels per axis, e.g. a 400 by 300
            // crop on a 150 by 100 print with margin 5 gives insets of 13 and 15 pixels.
            double sx = (double) (swap ? cropRectangle.height : cropRectangle.width) / printSize.width;
            double sy = (double) (swap ? cropRectangle.width : cropRectangle.height) / printSize.height;
            int cx = (int) (margin * sx);
            int cy = (int) (margin * sy);
            
            visibleRect = new Rectangle(cropRectangle.x + cx,
                    cropRectangle.y +cy,
                    cropRectangle.width - cx * 2,
                    cropRectangle.height - cy * 2);
            
            gr.setStroke(doubleLine);
            gr.setColor(marginColor);
            gr.setComposite(alphaComposite);
            gr.draw(visibleRect);
            gr.setStroke(singleLine);
            
            Area marginArea = new Area(cropRectangle);
            marginArea.subtract(new Area(visibleRect));

            gr.setComposite(marginComposite);
            gr.setColor(Color.LIGHT_GRAY);
            gr.fill(marginArea);
        }

        // Draw grid lines
        gr.setColor(Color.WHITE);
        gr.setComposite(alphaComposite);

        // Two lines per axis split the printable area into thirds.
        for (int i = 1; i < 3; i++) {
            int xp = visibleRect.x + visibleRect.width * i / 3 + 1;
            int yp = visibleRect.y + visibleRect.height * i / 3 + 1;
            gr.drawLine(xp, visibleRect.y + 1, xp, visibleRect.y + visibleRect.height - 2);
            gr.drawLine(visibleRect.x + 1, yp, visibleRect.x + visibleRect.width - 2, yp);
        }

        gr.setComposite(AlphaComposite.Src);
        gr.setColor(mouseMode != MouseMode.None ? Color.WHITE : Color.LIGHT_GRAY);
        gr.draw(cropRectangle);

        // Draw resize grip
        int xLeft = cropRectangle.x - gripSize;
        int xRight = xLeft + cropRectangle.width;
        int yTop = cropRectangle.y - gripSize;
        int yBottom = yTop + cropRectangle.height;

        gr.fillRect(xLeft, yTop, gripSize2, gripSize);
        gr.fillRect(xLeft, cropRectangle.y, gripSize, gripSize);
        this.northWest = new Rectangle(xLeft, yTop, gripSize2, gripSize2);

        gr.fillRect(xLeft, cropRectangle.y + cropRectangle.height, gripSize2, gripSize);
        gr.fillRect(xLeft, yBottom, gripSize, gripSize);
        this.southWest = new Rectangle(xLeft, yBottom, gripSize2, gripSize2);

        gr.fillRect(xRight, yTop, gripSize2, gripSize);
        gr.fillRect(cropRectangle.x + cropRectangle.width, cropRectangle.y, gripSize, gripSize);
        this.northEast = new Rectangle(xRight, yTop, gripSize2, gripSize2);

        gr.fillRect(xRight, cropRectangle.y + cropRectangle.height, gripSize2, gripSize);
        gr.fillRect(cropRectangle.x + cropRectangle.width, yBottom, gripSize, gripSize);
        this.southEast = new Rectangle(xRight, yBottom, gripSize2, gripSize2);

        // Draw quality indicator
        OrderImage.ImageQuality quality;
        // Estimates source pixels covered by the crop: crop size divided by xScale or yScale is
        // its size in the subsampled image, scaled by getPixelWidth or getPixelHeight over
        // previewSize.
        quality = orderImage.getQuality((int) (orderImage.getPixelWidth() * (size.width / xScale) / previewSize.width),
                (int) (orderImage.getPixelHeight() * (size.height / yScale) / previewSize.height));

        if (!quality.equals(OrderImage.ImageQuality.Unknown)) {
            Color qualityColor = null;
            switch (quality) {
                case Good:
                    qualityColor = Color.GREEN;
                    break;
                case Normal:
                    qualityColor = Color.BLUE;
                    break;
                case Bad:
                    qualityColor = Color.RED;
                    break;
            }
            gr.setComposite(AlphaComposite.Src);

            // Attach to the bottom right corner
            int width = getWidth();
            int height = getHeight();
            // pulsePhase % 5 grows the indicator by 2 pixels per unit and shifts it by 1, e.g.
            // phase 7 gives inc 2 and a 26-pixel circle.
            int inc = pulsePhase % 5;
            int offx = width - qualityIndicator - inc - 2;
            int offy = height - qualityIndicator - inc - 2;
            int indSize = 22 + inc * 2;

            // A new colour replaces the cached gradient; if a gradient already existed it also
            // starts a 10-tick pulse, while a gradient cleared elsewhere is rebuilt quietly.
            if (qualityPaint == null || qualityPaint.getColor2() != qualityColor) {
                if (qualityPaint != null) {
                    pulsePhase = 10;
                    pulseTimer.restart();
                }
                qualityPaint = new GradientPaint(offx, offy, Color.WHITE, offx + indSize, offy + indSize, qualityColor);
            }
            gr.setPaint(qualityPaint);
            gr.fillOval(offx, offy, indSize, indSize);
            gr.setColor(Color.WHITE);
            gr.setStroke(doubleLine);
            gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            gr.drawOval(offx, offy, indSize, indSize);
            gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
        }
    }

    private void updateMovement() {
        // Reports whole degrees, rounded down, to the parent form's listeners.
        parentForm.firePropertyChange("rotation", 0.0, Math.floor(Math.toDegrees(angle)));
    }

    /**
     * Interaction mode picked at mouse press; each mode also chooses the hover cursor.
     */
    static enum MouseMode {

        None, Drag, Rotate, ResizeNW, ResizeNE, ResizeSW, ResizeSE;

        private int getCursorType() {
            switch (this) {
                case Drag:
                    return Cursor.MOVE_CURSOR;
                case Rotate:
                    return Cursor.HAND_CURSOR;
                case ResizeNW:
                    return Cursor.NW_RESIZE_CURSOR;
                case ResizeNE:
                    return Cursor.NE_RESIZE_CURSOR;
                case ResizeSW:
                    return Cursor.SW_RESIZE_CURSOR;
                case ResizeSE:
                    return Cursor.SE_RESIZE_CURSOR;
                default:
                    return Cursor.DEFAULT_CURSOR;
            }
        }

        public Cursor getCursor() {
            return Cursor.getPredefinedCursor(getCursorType());
        }
    }

    /**
     * Disables the panel and shows a wait cursor while applyEditing runs; an IOException is
     * logged, and cursor and enabled state are restored in the finally block.
     */
    public void apply() {
        try {
            getTopLevelAncestor().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            setEnabled(false);
            applyEditing();
        } catch (IOException ex) {
            Logger.getLogger(ImageEditor.class.getName()).log(Level.SEVERE, null, ex);

        } finally {
            setEnabled(true);
            getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
        }
    }
}
