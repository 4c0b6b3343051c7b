/*
 * A Swing panel that shows one album page at a chosen dpi and turns mouse and key input into edits
 * of the page's elements. Mouse and key listeners pass events to private handlers. These handlers
 * classify the pointer with getMouseMode, which stores its result in the shared MouseMode
 * constants and may pick a user magnet. Drags move, rotate or resize the selected element or a
 * magnet, and releases commit through applyEdit, which notifies the container. paint centres the
 * page image using offsX/offsY and draws overlays, the selection frame and anchors, rulers and
 * magnets on top; translate maps component points into that page pixel space. Hit-testing uses the
 * anchor shapes and inverse transform left by initSelectionTransform and drawSelection, and paint
 * refreshes both on every pass.
 */
package jaldevel.ui.album;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.MouseInfo;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.AttributedString;
import java.util.List;

import javax.swing.JOptionPane;

import org.jvnet.lafwidget.preview.DefaultPreviewPainter;

import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumContainer;
import jaldevel.logic.album.AlbumDrawing;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageBase;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumLabel;
import jaldevel.logic.album.AlbumMask;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.Magnet;
import jaldevel.logic.album.ResizeMode;
import jaldevel.logic.album.TemplatePreview;
import jaldevel.logic.calendar.CalendarPage;
import jaldevel.logic.calendar.CalendarTable;
import jaldevel.logic.imaging.ImageDisplayHost;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.design.Design;
import jaldevel.ui.design.SolidColorPanel;
import jaldevel.ui.dialogs.TemplateActionDialog;
import jaldevel.ui.imaging.ImageTransferHandler;
import jaldevel.ui.imaging.OrderImageReceiver;
import jaldevel.utils.ResMan;
import jaldevel.utils.Strings;

/**
 * This editor shows an {@link AlbumPage} and allows the user to
 * perform various actions to modify {@link AlbumElement} objects.
 */
public class AlbumEditor extends SolidColorPanel implements OrderImageReceiver, ImageDisplayHost {

    /**
     * The image being edited, its order and the AlbumPage taken from it; openAlbumPage replaces
     * all three together, and most methods assume albumPage is non-null once a page has been
     * opened.
     */
    private OrderImage orderImage;
    private Order order;
    private AlbumPage albumPage;
    private AlbumEditorContainer container;
    /**
     * The selected element, or null for none. The page itself can be stored here, and most drawing
     * code treats that case as no selection.
     */
    private AlbumElement selected;
    /**
     * The user magnet under the pointer or being dragged. getMouseMode sets and clears it on every
     * cursor update, so it only stays set while the pointer is on a magnet line or while a magnet
     * drag is in progress.
     */
    private Magnet selectedMagnet;
    private AlbumElement highlighted;
    private MouseMode mouseMode = MouseMode.None;
    private Point startPoint;
    /**
     * Zero means no scale has been chosen yet; paint then replaces it with the dpi that fits the
     * page into the component bounds.
     */
    private float dpi = 0;
    /**
     * Pixel offsets of the page's top-left corner inside the component. They are non-zero only
     * when the page is smaller than the component and is centred. paint sets them, and translate
     * subtracts them to get page pixel coordinates.
     */
    private int offsX, offsY;
    private EditorMode editorMode = EditorMode.Default;
    /**
     * Single, double and triple width strokes. Frames are drawn as a wide white line under a thin
     * dark one so they stay visible on both light and dark content.
     */
    private BasicStroke sgl = new BasicStroke(1.0f);
    private BasicStroke dbl = new BasicStroke(2.0f);
    private BasicStroke trp = new BasicStroke(3.0f);
    /**
     * rulerComposite always holds either rulerVis (alpha 0.7) or rulerTrans (alpha 0.2);
     * updateRulerTransparency and mouseExited switch between them by comparing alpha values.
     */
    private AlphaComposite rulerComposite, rulerVis, rulerTrans;
    private Font rulerFont;
    private AlphaComposite outerComposite;
    private AlphaComposite overlayComposite1;
    private AlphaComposite overlayComposite2;
    private AlphaComposite containerComposite;
    private Font magnetFont;
    private Font magnetFontSmall;
    private AlphaComposite magnetComposite;
    /**
     * An untransformed AffineTransform used to take text outlines in their own coordinates before
     * the rotated Graphics transform is applied.
     */
    private AffineTransform identity = new AffineTransform();
    private Image lockOverlay;
    private Image springImage;
    private boolean drawSpring;
    /**
     * Cached drop shadow around the page and the rectangle it was built for; paint rebuilds the
     * image only when that rectangle changes.
     */
    private BufferedImage shadowImage;
    private Rectangle shadowRect;
    /**
     * Cached horizontal and vertical ruler bitmaps, valid for the visible rectangle in rulerRect
     * and the scale in rulerDpi; drawRuler rebuilds them when either differs.
     */
    private BufferedImage rulerH;
    private BufferedImage rulerV;
    private Rectangle rulerRect;
    private float rulerDpi;
    /**
     * Shift state from the last key press or release; drawMagnets reads it to choose the longer
     * label format while a magnet is shown.
     */
    private boolean isShiftDown;
    /**
     * Extra width and height, in pixels, around the rendered page in the preferred size and in the
     * fit calculation, so the page does not touch the viewport edges.
     */
    private static final int MARGIN = 36;
    private static final int RULER_SIZE = 16;
    /**
     * Ticks run from the ruler edge at RULER_SIZE up to these coordinates, so large ticks are 10
     * px long, medium ticks 5 px and small ticks 3 px.
     */
    private static final int TICK_LARGE = RULER_SIZE - 10;
    private static final int TICK_MEDIUM = RULER_SIZE - 5;
    private static final int TICK_SMALL = RULER_SIZE - 3;
    /**
     * Candidate spacings between numbered ruler marks, in the same units as the page's metric
     * size; drawRuler picks the first one that is at least 25 px wide on screen.
     */
    private static final int[] stepArray = new int[] { 10, 20, 50, 100, 200, 500, 1000 };
    /**
     * Candidate numbers of subdivisions between numbered marks, tried in this order; the first
     * that divides the step evenly and gives sub-ticks at least 4 px apart wins.
     */
    private static final int[] divArray = new int[] { 10, 5, 4, 2, 1 };
    /**
     * Pairs of (x, y) fractions of the element size: the four corners, in the order top-left,
     * top-right, bottom-left, bottom-right. These are the resize anchors.
     */
    private static final double[] squares = new double[] { 0.0, 0.0, 1.0, 0.0, 0.0, 1.0, 1.0, 1.0 };
    /**
     * Pairs of (x, y) fractions giving the mid-points of the top, left, right and bottom edges, in
     * that order. These are the rotate anchors. paint's rotation indicator relies on this order to
     * pick the direction of each anchor.
     */
    private static final double[] circles = new double[] { 0.5, 0.0, 0.0, 0.5, 1.0, 0.5, 0.5, 1.0 };
    /**
     * Resize cursors indexed by 45-degree sector counted anticlockwise from east, so index 0 is
     * east, 2 north, 4 west and 6 south; getMouseMode computes the sector.
     */
    private static final int[] sizeCursors = new int[] { Cursor.E_RESIZE_CURSOR, Cursor.NE_RESIZE_CURSOR,
            Cursor.N_RESIZE_CURSOR, Cursor.NW_RESIZE_CURSOR, Cursor.W_RESIZE_CURSOR, Cursor.SW_RESIZE_CURSOR,
            Cursor.S_RESIZE_CURSOR, Cursor.SE_RESIZE_CURSOR };
    /**
     * Hit boxes of the anchors in the selected element's own screen coordinates (before its screen
     * transform). initSelectionTransform fills them, and drawSelection overwrites them with the
     * positions it actually drew.
     */
    private Shape[] sizeAnchors = new Shape[AlbumEditor.squares.length / 2];
    private Shape[] rotateAnchors = new Shape[AlbumEditor.circles.length / 2];
    /**
     * Screen transform of the selected element at the current dpi and its inverse; getMouseMode
     * maps the pointer through invert to test it against the anchor boxes. Both are null when
     * nothing, or the page itself, is selected.
     */
    private AffineTransform transform;
    private AffineTransform invert;

    /**
     * Create an editor ready to work.
     */
    public AlbumEditor() {
        // All listeners only forward to private methods of the editor. Key releases go through
        // keyPressed with false, so a single handler sees both edges of a key.
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                AlbumEditor.this.mouseClicked(e);
            }

            @Override
            public void mousePressed(MouseEvent e) {
                AlbumEditor.this.mousePressed(e);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                AlbumEditor.this.mouseReleased(e);
            }

            @Override
            public void mouseExited(MouseEvent e) {
                AlbumEditor.this.mouseExited(e);
            }
        });
        addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                AlbumEditor.this.mouseDragged(e);
            }

            @Override
            public void mouseMoved(MouseEvent e) {
                AlbumEditor.this.mouseMoved(e);
            }
        });
        addKeyListener(new KeyListener() {
            @Override
            public void keyTyped(KeyEvent e) {
                AlbumEditor.this.keyTyped(e);
            }

            @Override
            public void keyPressed(KeyEvent e) {
                AlbumEditor.this.keyPressed(e, true);
            }

            @Override
            public void keyReleased(KeyEvent e) {
                AlbumEditor.this.keyPressed(e, false);
            }
        });
        // The editor must own the keyboard focus for arrow keys, Escape and label typing to reach
        // it; mousePressed requests the focus on each press that is not handled as a right-button
        // cancel.
        setFocusable(true);
        // Drops are handled by ImageTransferHandler, which calls back into receiveImagesByRef or
        // receiveImagesByFile through the OrderImageReceiver interface.
        setTransferHandler(new ImageTransferHandler());
        rulerVis = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.7f);
        rulerTrans = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);
        rulerComposite = rulerVis;
        rulerFont = Design.plainFont.deriveFont(10.0f);
        outerComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        overlayComposite1 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.1f);
        overlayComposite2 = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f);
        containerComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
        magnetFont = Design.plainFont.deriveFont(14.0f);
        magnetFontSmall = Design.plainFont.deriveFont(11.0f);
        magnetComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.3f);
        lockOverlay = ResMan.loadIcon("lockoverlay.png").getImage();
    }

    /**
     * Calculates optimal scaling for visible area.
     * 
     * @return proposed optimal scaling value for setScale() method of the AlbumEditor.
     */
    public int getOptimalScale() {
        // Returns Integer.MIN_VALUE as a marker while the editor has no visible area, for example
        // before layout. Otherwise the page computes the dpi that fits the visible size minus
        // MARGIN; an 836 x 636 view is fitted into 800 x 600.
        Rectangle rect = getVisibleRect();
        if (rect.isEmpty())
            return Integer.MIN_VALUE;
        return (int) albumPage.calculateDPI(rect.width - MARGIN, rect.height - MARGIN);
    }

    /**
     * Always focusable so that key events reach the editor.
     */
    @Override
    public boolean isFocusable() {
        return true;
    }

    /**
     * Perform "redo".
     */
    public void performRedo() {
        // Undo and redo follow the same order: the page restores a state, the order image is
        // forced to refresh, the order saves its state, and the container learns of the change.
        albumPage.performRedo();
        orderImage.forceRefresh();
        order.saveState();
        firePagePropertyChanged();
    }

    /**
     * Perform "undo".
     */
    public void performUndo() {
        albumPage.performUndo();
        orderImage.forceRefresh();
        order.saveState();
        firePagePropertyChanged();
    }

    /**
     * Set new album page if orderImage differs from current.
     * 
     * @param orderImage new OrderImage page to edit.
     * @return false if orderImage is the same as current image otherwise true.
     */
    public boolean openAlbumPage(OrderImage orderImage) {
        // Compares references, so reopening the same OrderImage does nothing and returns false,
        // letting callers tell whether the page was switched.
        if (this.orderImage == orderImage)
            return false;
        // The wait cursor goes on the top-level window, if there is one; the finally block
        // restores the default cursor even when loading the page throws.
        Container c = getTopLevelAncestor();
        if (c != null)
            c.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            // The old selection is notified and the old page's resources are released before the
            // fields are pointed at the new page, because freeResources acts on whatever albumPage
            // holds at that moment.
            if (selected != null)
                selected.onSelectionChange(false);
            setHighlight(null);
            freeResources();
            this.orderImage = orderImage;
            order = orderImage.getOrder();
            // grab the image from the passed in OrderImage
            albumPage = (AlbumPage) orderImage.getImageSource();
            // The cast requires the image source to be an AlbumPage; any other source throws
            // ClassCastException here. The editor then registers itself as the page's display
            // host.
            albumPage.setImageDisplayHost(this);
            selected = null;
            repaint();
            // Calendar pages get the spring strip drawn over their top edge by paint. Other pages
            // clear the flag so the setting from a previously opened calendar does not carry over.
            if (albumPage instanceof CalendarPage) {
                drawSpring = true;
                springImage = ResMan.loadIcon("spring.png").getImage();
            } else {
                drawSpring = false;
            }
            // Allow AlbumPage to adapt itself and children.
            albumPage.initialize();
            albumPage.validateChildren();
            firePagePropertyChanged();
        } finally {
            if (c != null)
                c.setCursor(Cursor.getDefaultCursor());
        }
        return true;
    }

    /**
     * Set new template to current page.
     * 
     * @param template template index (or custom template)
     */
    void applyTemplate(TemplatePreview template) {
        // showConfirmDialog returns 0 for the Yes button. A template without a data file is
        // applied from its in-memory template with setTemplate; otherwise the page loads it
        // through setTemplateFrom.
        if (JOptionPane.showConfirmDialog(this, Strings.get("Album_Template_Set"), Strings.appTitle(),
                JOptionPane.YES_NO_OPTION) == 0)
            if (template.getDataFileName() == null)
                albumPage.setTemplate(template.getTemplate(), true);
            else
                albumPage.setTemplateFrom(template);
    }

    /**
     * Apply changed made by user to the album page.
     */
    void applyEdit() {
        // applyEdit(false) here, unlike the applyEdit(true) used after drops, deletes and pastes;
        // the container is notified after the page has applied the edit.
        albumPage.applyEdit(false);
        firePagePropertyChanged();
    }

    /**
     * Notify the container that the page properties have changed.
     */
    void firePagePropertyChanged() {
        // Safe to call before a container is set; the notification is then silently skipped.
        if (container != null)
            container.pagePropertyChanged(albumPage);
    }

    /**
     * Receive dropped image references. Templates are applied to the page,
     * other images are dropped onto the page.
     * 
     * @param refs list of image references.
     */
    @Override
    public boolean receiveImagesByRef(List<String> refs) {
        // Only the first reference of a drop is used; a null or empty list is accepted and does
        // nothing. Template images replace the page layout, and all other image types are dropped
        // at the pointer.
        if (refs == null)
            return true;
        if (refs.size() > 0) {
            String reference = refs.get(0);
            OrderImage img = order.getReferencedImage(reference);
            if (AlbumHelper.getImageType(img) == AlbumImageType.Template)
                applyTemplate((TemplatePreview) img.getImageSource());
            else
                dropImage(img);
        }
        return true;
    }

    @Override
    public boolean receiveImagesByFile(List<File> files) {
        // Dropping files directly is refused by returning false.
        return false;
    }

    /**
     * Handle OrderImage drop - add it to the AlbumElement under the mouse.
     * Drops on locked elements and masks dropped on the page are ignored.
     * 
     * @param img
     *            OrderImage being dropped
     */
    private void dropImage(OrderImage img) {
        // The target is the element under the pointer in page pixel coordinates. Drops onto locked
        // elements, and masks dropped onto the bare page, are ignored before any change is made.
        Point mouse = translate(getMousePosition());
        AlbumElement dropTarget = albumPage.getElementAt(dpi, mouse);
        if (dropTarget.isLocked())
            return;
        if (dropTarget instanceof AlbumPage && AlbumHelper.getImageType(img) == AlbumImageType.Mask)
            return;
        // A non-mask image dropped onto a container that already holds an image asks the user what
        // to do. Replace deletes the existing image first, Cancel aborts, and any other result
        // adds the new image alongside the existing one.
        if (AlbumHelper.getImageType(img) != AlbumImageType.Mask && dropTarget instanceof AlbumContainer && dropTarget.getAlbumImage() != null) {
            TemplateActionDialog dlg = new TemplateActionDialog();
            Point p = MouseInfo.getPointerInfo().getLocation();
            // The dialog is centred on the pointer in screen coordinates, which is why MouseInfo
            // is used here instead of the component-relative mouse position.
            dlg.setLocation(p.x - dlg.getWidth() / 2, p.y - dlg.getHeight() / 2);
            dlg.toFront();
            dlg.setVisible(true);
            switch (dlg.getDialogResult()) {
                case Replace:
                    // Remove existing image
                    deleteElement(dropTarget.getAlbumImage());
                    break;
                case Cancel:
                    return;
            }
        }
        // Order of setup for a new element: prepare the image, create the matching element,
        // position it in the target's local coordinates, attach it, let the parent react,
        // initialise it and report the attachment. The element is then selected and the page edit
        // is applied.
        img = AlbumPage.prepareImage(img);
        AlbumElement item = AlbumHelper.createElement(img);
        item.setLocation(dropTarget.getLocalPoint(dpi, mouse));
        dropTarget.addChild(item);
        item.getParent().onChildAdded(item);
        item.initialize();
        item.addedTo(dropTarget);
        changeSelection(item);
        albumPage.applyEdit(true);
        firePagePropertyChanged();
    }

    /**
     * Remove the given element.
     */
    void deleteElement(AlbumElement pageElement) {
        // Deletion only marks the element; the page applies the change as an edit. The selection
        // is cleared last so the container receives the page as the current item.
        pageElement.markDeleted();
        albumPage.applyEdit(true);
        firePagePropertyChanged();
        changeSelection(null);
    }

    /**
     * Preferred editor size is the rendered page size plus margin.
     */
    @Override
    public Dimension getPreferredSize() {
        if (albumPage == null)
            return super.getPreferredSize();
        // Example: a page rendered at 600 x 800 pixels gives a preferred size of 636 x 836. Before
        // any page is opened the superclass size is used.
        Dimension dim = albumPage.getRenderDimension(dpi);
        return new Dimension(dim.width + MARGIN, dim.height + MARGIN);
    }

    /**
     * Update actual image scaling.
     * 
     * @param value
     *            new DPI.
     * @param valueIsAdjusting
     *            ignored.
     */
    public void setScale(int value, boolean valueIsAdjusting) {
        // The dpi changes immediately; invalidating and validating the parent lets an enclosing
        // scroll pane pick up the new preferred size before the repaint computes offsets.
        dpi = value;
        invalidate();
        getParent().validate(); // to ensure visible area & offsets change
        repaint();
    }

    /**
     * Set the EditorMode so the editor can paint selection frames appropriately.
     */
    void setEditorMode(EditorMode editorMode) {
        this.editorMode = editorMode;
        repaint();
    }

    /**
     * Update highlighted element.
     * 
     * @param el
     *            AlbumElement to highlight or null to disable highlight
     */
    public void setHighlight(AlbumElement el) {
        // Repaints only when the highlighted element actually changes, so it is cheap to call on
        // every mouse move.
        if (highlighted != el) {
            highlighted = el;
            repaint();
        }
    }

    /**
     * Set selected AlbumElement.
     * 
     * @param el
     *            element to select or null for no selection.
     */
    public void changeSelection(AlbumElement el) {
        // Selecting an element that is not selectable is refused without changing anything, but a
        // repaint still follows. Null, meaning no selection, is always accepted.
        if (selected != el) {
            if (el == null || el.isSelectable()) {
                if (selected != null)
                    selected.onSelectionChange(false);
                selected = el;
                // The selection transform must be rebuilt before updateCursor, because cursor
                // detection tests the pointer against the anchors and inverse transform of the new
                // selection.
                initSelectionTransform();
                updateCursor();
                if (el != null) {
                    el.onSelectionChange(true);
                    el.setImageDisplayHost(this);
                }
                // Inform the container; the page itself is reported
                // when nothing is selected.
                if (container != null) {
                    container.selectedItemChanged(el != null ? el : albumPage);
                    updateCursor();
                }
                // Any hover highlight is dropped once the selection changes.
                setHighlight(null);
            }
            repaint();
        }
    }

    /**
     * Initialize anchor positions etc.
     */
    private void initSelectionTransform() {
        // Anchor boxes are 9 x 9 pixels centred on corner and edge points of the rendered element.
        // Example: a 200 x 100 element gets its top-right resize box at (196, -4) and its bottom
        // rotate box at (96, 96).
        if (selected != null && selected != albumPage) {
            transform = selected.getScreenTransform(dpi);
            try {
                // A screen transform without an inverse cannot be hit-tested, so it is turned into
                // an unchecked exception rather than ignored.
                invert = transform.createInverse();
            } catch (NoninvertibleTransformException ex) {
                // This should never happen
                throw new RuntimeException(ex);
            }
            int width = selected.getRenderWidth(dpi);
            int height = selected.getRenderHeight(dpi);
            for (int i = 0; i < squares.length; i += 2) {
                int px = (int) (width * squares[i]);
                int py = (int) (height * squares[i + 1]);
                sizeAnchors[i / 2] = new Rectangle(px - 4, py - 4, 9, 9);
            }
            for (int i = 0; i < circles.length; i += 2) {
                int px = (int) (width * circles[i]);
                int py = (int) (height * circles[i + 1]);
                rotateAnchors[i / 2] = new Rectangle(px - 4, py - 4, 9, 9);
            }
        } else {
            transform = null;
            invert = null;
        }
    }

    /**
     * Draw highlight outline around the given AlbumElement.
     * 
     * @param gr
     *            Graphics2D allowing to draw
     */
    private void drawHightlight(Graphics2D gr, AlbumElement element) {
        // Nothing is drawn for null or for the page itself. The rectangle is the element's size
        // scaled to pixels and drawn in the element's rotated screen frame, so the outline follows
        // its rotation.
        if (element == null || element == albumPage)
            return;
        Rectangle2D.Float r = new Rectangle2D.Float(0, 0, element.getWidth() * AlbumPage.dpiScale(dpi),
                element.getHeight() * AlbumPage.dpiScale(dpi));
        // The caller's transform and the antialiasing hint are restored afterwards; the composite
        // and stroke are left as set here.
        AffineTransform originalTransform = gr.getTransform();
        gr.transform(element.getScreenTransform(dpi));
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setComposite(outerComposite);
        gr.setStroke(dbl);
        gr.setColor(Color.WHITE);
        gr.draw(r);
        gr.setStroke(sgl);
        gr.setColor(Color.BLACK);
        gr.draw(r);
        gr.setTransform(originalTransform);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }

    /**
     * Draw selection rectangle around the currently selected element.
     * 
     * @param gr
     *            Graphics2D
     * @param noAnchors
     *            if true no rotate and resize anchors, only
     *            selection frame itself.
     * @param overlayImage
     *            if true image will be rendered in overlay composite.
     */
    private void drawSelection(Graphics2D gr, boolean noAnchors, boolean overlayImage) {
        // Three uses: with anchors for the live selection, frame-only with the element's rendering
        // at alpha 0.1, or frame-only with the rendering at alpha 0.5 for container overlays.
        // Coordinates are in the element's own frame through the field transform, so callers must
        // run initSelectionTransform for the element first.
        if (selected == null || selected == albumPage)
            return;
        int width = selected.getRenderWidth(dpi);
        int height = selected.getRenderHeight(dpi);
        AffineTransform originalTransform = gr.getTransform();
        gr.transform(transform);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        // Frame-only drawing starts at alpha 0.5. With anchors, the frame uses whatever composite
        // the caller has set.
        if (noAnchors)
            gr.setComposite(outerComposite);
        // Label frames use light gray in place of black.
        Color borderColor = selected instanceof AlbumLabel ? Color.LIGHT_GRAY : Color.BLACK;
        gr.setStroke(dbl);
        gr.setColor(Color.WHITE);
        gr.drawRect(0, 0, width, height);
        gr.setStroke(sgl);
        gr.setColor(borderColor);
        gr.drawRect(0, 0, width, height);
        // Locked elements show the lock overlay at the element origin in place of anchors.
        // Elements that are not resizable still get rotate anchors.
        if (!noAnchors) {
            if (!selected.isLocked()) {
                Point origin = new Point(width / 2, height / 2);
                transform.transform(origin, origin);
                gr.setComposite(AlphaComposite.SrcOver);
                // Draw selection anchors. For small elements the anchors
                // are moved outwards and linked to the frame.
                boolean extend = width < 2 * 40 || height < 2 * 40;
                if (selected.isResizable()) {
                    for (int i = 0; i < squares.length; i += 2) {
                        int ox = (int) (width * squares[i]);
                        int oy = (int) (height * squares[i + 1]);
                        // When extended, each anchor moves (int)(15 * (fraction - 0.5)) pixels
                        // outward, so a corner anchor of a 60 x 60 element moves from (60, 0) to
                        // (67, -7), and an edge anchor moves 7 pixels along one axis only.
                        int px = ox + (extend ? (int) (15 * (squares[i] - 0.5)) : 0);
                        int py = oy + (extend ? (int) (15 * (squares[i + 1] - 0.5)) : 0);
                        // The boxes drawn here replace those from initSelectionTransform, so
                        // hit-testing matches the moved anchors of small elements.
                        sizeAnchors[i / 2] = new Rectangle(px - 4, py - 4, 9, 9);
                        if (extend) {
                            // draw links
                            gr.setColor(borderColor);
                            gr.drawLine(ox, oy, px, py);
                        }
                        gr.setColor(Color.WHITE);
                        gr.fillRect(px - 4, py - 4, 9, 9);
                        gr.setColor(Color.DARK_GRAY);
                        gr.drawRect(px - 4, py - 4, 9, 9);
                    }
                }
                for (int i = 0; i < circles.length; i += 2) {
                    int ox = (int) (width * circles[i]);
                    int oy = (int) (height * circles[i + 1]);
                    int px = ox + (extend ? (int) (15 * (circles[i] - 0.5)) : 0);
                    int py = oy + (extend ? (int) (15 * (circles[i + 1] - 0.5)) : 0);
                    rotateAnchors[i / 2] = new Rectangle(px - 4, py - 4, 9, 9);
                    if (extend) {
                        // draw links
                        gr.setColor(borderColor);
                        gr.drawLine(ox, oy, px, py);
                    }
                    gr.setColor(Color.GREEN);
                    gr.fillOval(px - 4, py - 4, 9, 9);
                    gr.setColor(Color.DARK_GRAY);
                    gr.drawOval(px - 4, py - 4, 9, 9);
                }
            } else {
                gr.setComposite(overlayComposite2);
                gr.drawImage(lockOverlay, 0, 0, this);
            }
        } else {
            // overlayImage chooses alpha 0.5 for the element's own rendering, otherwise 0.1; this
            // redraw is what makes the element stand out above a dimmed page.
            if (overlayImage)
                gr.setComposite(overlayComposite2);
            else
                gr.setComposite(overlayComposite1);
            gr.drawImage(selected.render(dpi, null), 0, 0, null);
        }
        gr.setTransform(originalTransform);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_DEFAULT);
    }

    /**
     * Enabled GUI preview for {@link AlbumEditor}.
     */
    public static class AlbumEditorPreviewPainter extends DefaultPreviewPainter {
        /**
         * Actually scales down the editor image to fit the size of the preview icon
         * @param parent the parent of the {@link Component}
         * @param component the <code>Component</code> to paint
         * @param componentIndex the index of the <code>component</code> from <code>parent</code>
         * @param g the <code>Graphics</code>
         * @param x the x coordinate of the <code>component</code>
         * @param y the y coordinate of the <code>component</code>
         * @param w the width of the <code>component</code>
         * @param h the height of the <code>component</code>
         */
        public void previewComponent(Container parent, Component component,
            int componentIndex, Graphics g, int x, int y, int w, int h)
        {
            ((AlbumEditor)component).paintPreview(g, w, h);
        }
    }

    /**
     * Paint preview icon
     * @param g drawing routines
     * @param width scaled icon width.
     * @param height scaled icon height.
     */
    private void paintPreview(Graphics g, int width, int height) {
        // Draws the whole page at the dpi that fits width x height, centred on a cleared
        // background, without the rulers, shadow or selection used in normal painting.
        if (albumPage == null)
            return;
        Graphics2D gr = (Graphics2D) g;
        gr.setBackground(Design.getBackground());
        gr.clearRect(0, 0, width, height);
        BufferedImage img = albumPage.renderImmediate(albumPage.calculateDPI(width, height), null);
        gr.drawImage(img, (width - img.getWidth()) / 2, (height - img.getHeight()) / 2, null);
    }

    @Override
    public void paint(Graphics g) {
        // The panel background is painted first; everything else is drawn only once a page is
        // open.
        super.paint(g);
        if (albumPage == null)
            return;
        // Deselect the element if it is no longer selectable
        if (selected != null && !selected.isSelectable())
            changeSelection(null);
        // The pointer is converted to page pixel coordinates here, but only the rotation indicator
        // uses it.
        Point mouse = getMousePosition();
        if (mouse != null)
            mouse = translate(mouse);
        Graphics2D gr = (Graphics2D) g;
        AffineTransform initialTransform = gr.getTransform();
        Rectangle clip = gr.getClipBounds();
        // Offsets come from the component bounds, not the viewport. Example: a component 800 wide
        // with a page rendered 600 wide gives offsX = 100; a page wider than the component gives
        // 0.
        Rectangle visible = getBounds();
        if (dpi == 0)
            dpi = albumPage.calculateDPI(visible.width, visible.height);
        // Calculate page position
        Dimension dim = albumPage.getRenderDimension(dpi);
        offsX = dim.width < visible.width ? (visible.width - dim.width) / 2 : 0;
        offsY = dim.height < visible.height ? (visible.height - dim.height) / 2 : 0;

        // Draw drop shadow to emulate floating sheet
        // First of all draw shadow ouside of the rectangle area to keep it crisp
        if (clip == null)
            clip = getVisibleRect();
        // The shadow covers a 10 pixel band around the page and is redrawn only when that band
        // meets the dirty region. The image cache is kept while the band's visible part stays the
        // same rectangle.
        Rectangle tmpShadowRect = new Rectangle(offsX - 10, offsY - 10, dim.width + 20, dim.height + 20);
        Area shadowArea = new Area(tmpShadowRect);
        shadowArea.subtract(new Area(new Rectangle(offsX, offsY, dim.width, dim.height)));
        if (shadowArea.intersects(clip)) {
            tmpShadowRect = tmpShadowRect.intersection(getVisibleRect());
            if (shadowRect == null || !shadowRect.equals(tmpShadowRect)) {
                shadowRect = tmpShadowRect;
                shadowImage = new BufferedImage(shadowRect.width, shadowRect.height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D vgr = shadowImage.createGraphics();
                vgr.setColor(Color.BLACK);
                vgr.setStroke(dbl);
                vgr.translate(offsX - shadowRect.x, offsY - shadowRect.y);
                // Five rounded outlines at 1, 3, 5, 7 and 9 pixels outside the page with alpha
                // 0.18, 0.14, 0.10, 0.06 and 0.02, so the shadow fades outward.
                for (int i = 1; i < 10; i += 2) {
                    vgr.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f - i * 0.02f));
                    vgr.drawRoundRect(-i, -i, dim.width + i * 2, dim.height + i * 2, i * 2, i * 2);
                }
                vgr.dispose();
            }
            gr.drawImage(shadowImage, shadowRect.x, shadowRect.y, null);
        }

        // Now we are ready to draw the page, add some offset
        gr.translate(offsX, offsY);
        // When the selection sits inside a container and is not a mask, the whole page is drawn at
        // alpha 0.3 and the selection and its container are redrawn more strongly below.
        boolean drawOverlaySelection = selected != null && !(selected instanceof AlbumMask) && selected.getParent() != null
                && selected.getParent() instanceof AlbumContainer;
        if (drawOverlaySelection)
            gr.setComposite(containerComposite);
        // Draw entire album page
        Rectangle renderClip = new Rectangle(clip);
        // The dirty region is moved into page pixels and clamped to the page. Example: clip (50,
        // 0, 300, 300) with offsX 100 on a 600 x 800 page gives (0, 0, 250, 300), so the page
        // renders only that part.
        renderClip.translate(-offsX, -offsY);
        if (renderClip.x < 0)
            renderClip.x = 0;
        if (renderClip.y < 0)
            renderClip.y = 0;
        if (renderClip.x + renderClip.width > dim.width)
            renderClip.width = dim.width - renderClip.x;
        if (renderClip.y + renderClip.height > dim.height)
            renderClip.height = dim.height - renderClip.y;
        BufferedImage img = albumPage.render(dpi, renderClip);
        gr.drawImage(img, renderClip.x, renderClip.y, null);

        // Draw spring if needed
        if (drawSpring) {
            // All spring sizes scale linearly with dpi. The strip starts above the page top and is
            // skipped when the dirty region begins below its bottom edge.
            int springTop = Math.round(-0.26f * dpi);
            int springHeight = Math.round(0.67f * dpi);
            if (clip.getMinY() <= springTop + springHeight) {
                float springWidth = 0.4f * dpi;
                // Springs are 0.4 x dpi wide and centred as a group. Example: dpi 100 and a page
                // 610 wide give 15 springs starting at x = 5. Each spring's width is taken from
                // rounded neighbouring positions so adjacent images leave no gaps.
                int springN = (int) Math.floor(dim.width / springWidth);
                float springPos = (dim.width - springN * springWidth) / 2.0f;
                gr.setComposite(drawOverlaySelection ? containerComposite : AlphaComposite.SrcOver);
                while (springN-- > 0) {
                    float nextPos = springPos + springWidth;
                    int drawX = Math.round(springPos);
                    Rectangle rect = new Rectangle(drawX, springTop, Math.round(nextPos) - drawX, springHeight);
                    if (clip.intersects(rect))
                        gr.drawImage(springImage, rect.x, rect.y, rect.width, rect.height, null);
                    springPos = nextPos;
                }
            }
        }

        // Draw overlay for the image inside a selected container
        gr.setComposite(AlphaComposite.SrcOver);
        // A selected container's image child is shown as a faint frame-only overlay. The selection
        // is swapped temporarily because drawSelection works on the selected field and its
        // transform.
        if (selected instanceof AlbumContainer) {
            AlbumImageBase ai = selected.getAlbumImage();
            if (ai != null) {
                AlbumElement tmp = selected;
                selected = ai;
                initSelectionTransform();
                drawSelection(gr, true, false);
                selected = tmp;
            }
        }
        // Rebuilds the transform for the real selection after the swap above, and also after a dpi
        // change since the last paint.
        initSelectionTransform();
        // Draw parent container overlay
        if (drawOverlaySelection) {
            // Both the selected element and its parent container are redrawn at alpha 0.5 over the
            // dimmed page, each with its own transform. The original selection and its transform
            // are restored afterwards.
            drawSelection(gr, true, true);
            AlbumElement tmp = selected;
            selected = selected.getParent();
            initSelectionTransform();
            drawSelection(gr, true, true);
            selected = tmp;
            initSelectionTransform();
        }
        // Draw highlight for currently highlighted element
        if (highlighted != null)
            drawHightlight(gr, highlighted);
        // Draw outline for image mask itself
        if (selected instanceof AlbumMask)
            drawHightlight(gr, selected.getParent());
        // Draw outlines for masks of selected element if needed
        if (selected != null) {
            // Masks among the selection's active children get outlines, and a selected mask
            // outlines its parent, so the mask and its image are visible together.
            for (AlbumElement e : selected.getActiveChildren()) {
                if (e instanceof AlbumMask)
                    drawHightlight(gr, e);
            }
        }
        // Draw rotation indicators if needed
        if (selected != null && mouseMode == MouseMode.Rotate && mouseMode.isPressed && mouse != null) {
            // The indicator has two rays from the element centre: one at the anchor's rest
            // direction and one at its current direction, joined by an arc and a degree label. The
            // arc radius is the pointer distance minus 50, at least 50, and the rays are 100
            // longer.
            gr.setComposite(AlphaComposite.SrcOver);
            gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            Rectangle bounds = selected.getScreenBounds(dpi);
            Point origin = new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
            double len = mouse.distance(origin) - 50;
            if (len < 50)
                len = 50;
            double rayLength = len + 100;
            double adjust = 0;
            // Indexes follow the circles order: the top anchor rests at -PI/2, left at PI, right
            // at 0 and bottom at PI/2, in screen angles with y pointing down.
            switch (MouseMode.Rotate.activeIndex) {
                case 0:
                    adjust = -Math.PI / 2;
                    break;
                case 1:
                    adjust = Math.PI;
                    break;
                case 2:
                    adjust = 0;
                    break;
                case 3:
                    adjust = Math.PI / 2;
                    break;
            }
            double newAngle = normalizeAngle(selected.getAngle() + adjust);
            double oldAngle = adjust;
            // The turn is wrapped into [-180, 180) degrees; for example, a rest direction of PI
            // and a current direction of 0.1 give about -174.3 degrees, not 185.7.
            double degrees = ((newAngle - oldAngle) / Math.PI) * 180;
            while (degrees >= 180)
                degrees -= 360;
            while (degrees < -180)
                degrees += 360;
            Point p1 = new Point((int) (origin.x + rayLength * Math.cos(newAngle)),
                    (int) (origin.y + rayLength * Math.sin(newAngle)));
            Point p2 = new Point((int) (origin.x + rayLength * Math.cos(oldAngle)),
                    (int) (origin.y + rayLength * Math.sin(oldAngle)));
            // Screen angles grow clockwise because y points down, while Arc2D angles grow
            // anticlockwise, so the start angle and extent are negated.
            Arc2D arc = new Arc2D.Double(origin.x - len, origin.y - len, len * 2, len * 2, -Math.toDegrees(oldAngle), -degrees,
                    Arc2D.OPEN);
            gr.setStroke(trp);
            gr.setColor(Color.WHITE);
            gr.drawLine(origin.x, origin.y, p1.x, p1.y);
            gr.drawLine(origin.x, origin.y, p2.x, p2.y);
            gr.draw(arc);
            gr.setStroke(sgl);
            gr.setColor(Color.BLACK);
            gr.drawLine(origin.x, origin.y, p1.x, p1.y);
            gr.setColor(Color.GRAY);
            gr.drawLine(origin.x, origin.y, p2.x, p2.y);
            gr.draw(arc);
            gr.setStroke(dbl);
            String deglbl = String.format("%1$.1f°", degrees);
            AffineTransform tmp = gr.getTransform();
            TextLayout tl = new TextLayout(deglbl, gr.getFont(), gr.getFontRenderContext());
            // For directions strictly between PI/2 and 3PI/2 the text is turned by half a turn
            // more and moved back along the ray by its own width, so it reads left to right
            // instead of upside down.
            if (newAngle > Math.PI / 2 && newAngle < 3 * Math.PI / 2) {
                Rectangle2D strb = gr.getFontMetrics().getStringBounds(deglbl, gr);
                gr.rotate(newAngle - Math.PI, origin.x, origin.y);
                gr.translate(origin.x - (int) (len + strb.getWidth() + 5), origin.y - 4);
                gr.setColor(Color.WHITE);
                gr.draw(tl.getOutline(identity));
                gr.setColor(Color.BLACK);
                tl.draw(gr, 0, 0);
            } else {
                gr.rotate(newAngle, origin.x, origin.y);
                gr.translate(origin.x + (int) len + 5, origin.y - 4);
                gr.setColor(Color.WHITE);
                gr.draw(tl.getOutline(identity));
                gr.setColor(Color.BLACK);
                tl.draw(gr, 0, 0);
            }
            gr.setTransform(tmp);
        }
        // Draw selection for current selection.
        gr.setComposite(outerComposite);
        // Selection is drawn twice: first over the whole dirty area at alpha 0.5, then clipped to
        // the rendered page part at full opacity, so frame and anchors look faded where they stick
        // out past the page.
        drawSelection(gr, false, false);
        gr.setClip(renderClip);
        gr.setComposite(AlphaComposite.SrcOver);
        drawSelection(gr, false, false);

        // Rulers and magnets are drawn in component coordinates over the visible area, independent
        // of the page offset.
        gr.setTransform(initialTransform);
        gr.setClip(getVisibleRect());
        // Draw rulers and magnets
        drawRuler(gr);
        // drawRuler leaves the Graphics translated to the visible rectangle's origin, so
        // drawMagnets has to be called after it and works in visible-area coordinates.
        drawMagnets(gr);
    }

    /**
     * Draw user defined {@link Magnet}s.
     * 
     * @param gr
     *            - Graphics2D object
     */
    private void drawMagnets(Graphics2D gr) {
        Rectangle vis = getVisibleRect();
        // Each magnet is a full-length line across the visible area; the magnet under the pointer
        // is opaque, others use alpha 0.3, and out-of-range magnets are gray.
        for (Magnet magnet : albumPage.getMagnets().getUserDefined()) {
            gr.setColor(magnet.isOutOfRange() ? Color.GRAY : Color.BLUE);
            gr.setComposite(selectedMagnet == magnet ? AlphaComposite.SrcOver : magnetComposite);
            // Converts the magnet's position to page pixels, then to visible-area pixels. Example:
            // a position of 300 px with vis.x = 200 and offsX = 0 draws at x = 100.
            int pos = (int) (AlbumPage.dpiScale(dpi) * magnet.getPosition());
            if (magnet.isLeftRight()) {
                pos -= (vis.x - offsX);
                gr.drawLine(pos, 0, pos, vis.height);
            } else {
                pos -= (vis.y - offsY);
                gr.drawLine(0, pos, vis.width, pos);
            }
            // Only the current magnet gets a position label, placed next to the pointer along the
            // line with an offset away from the rulers.
            if (selectedMagnet == magnet && !magnet.isOutOfRange()) {
                Point mouse = getMousePosition();
                if (mouse != null) {
                    int px = magnet.isLeftRight() ? pos + RULER_SIZE - 4 : mouse.x - vis.x + RULER_SIZE - 4;
                    int py = magnet.isLeftRight() ? mouse.y - vis.y - RULER_SIZE + 4 : pos - RULER_SIZE + 4;
                    float mm = AlbumElement.unitsToMm(magnet.getPosition());
                    // Two decimals of a centimetre when Shift is held, or when the position in
                    // tenths of a millimetre is not a multiple of ten. For example, 125 mm
                    // shows "12.5", and "12.50" with Shift. In the longer form the last digit uses
                    // the smaller font.
                    boolean extended = isShiftDown || Math.round(mm * 10) % 10 != 0;
                    String str = String.format(extended ? "%1$.2f" : "%1$.1f", mm / 10.0f);
                    AttributedString attrStr = new AttributedString(str);
                    if (extended) {
                        // In the long form every character but the last uses the 14 point font and
                        // the last one the 11 point font.
                        attrStr.addAttribute(TextAttribute.FONT, magnetFont, 0, str.length() - 1);
                        attrStr.addAttribute(TextAttribute.FONT, magnetFontSmall, str.length() - 1, str.length());
                    } else {
                        attrStr.addAttribute(TextAttribute.FONT, magnetFont);
                    }
                    Object oldAntialias = gr.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
                    gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                    TextLayout textLayout = new TextLayout(attrStr.getIterator(), gr.getFontRenderContext());
                    // Background box around the text with a few pixels of padding. It flips to the
                    // left of the pointer when it would pass the right edge, and below when it
                    // would overlap the top ruler.
                    int rx = px - 4;
                    int ry = py - (int) textLayout.getAscent() - 3;
                    int rw = (int) textLayout.getVisibleAdvance() + 7;
                    int rh = (int) (textLayout.getAscent() + textLayout.getDescent()) + 4;
                    if (rx + rw > vis.x + vis.width) {
                        rx -= rw + RULER_SIZE;
                        px -= rw + RULER_SIZE;
                    }
                    if (ry < vis.y + RULER_SIZE) {
                        ry += rh + RULER_SIZE;
                        py += rh + RULER_SIZE;
                    }
                    gr.setComposite(magnetComposite);
                    gr.setColor(Color.LIGHT_GRAY);
                    gr.fillRoundRect(rx, ry, rw, rh, 10, 10);
                    gr.setColor(Color.BLUE);
                    gr.drawRoundRect(rx, ry, rw, rh, 10, 10);
                    gr.setComposite(AlphaComposite.SrcOver);
                    gr.setColor(Color.WHITE);
                    // Drawing the text offset by one pixel in four directions in white, then in
                    // black in place, gives a light halo that keeps the label readable on any
                    // background.
                    textLayout.draw(gr, px + 1, py);
                    textLayout.draw(gr, px - 1, py);
                    textLayout.draw(gr, px, py + 1);
                    textLayout.draw(gr, px, py - 1);
                    gr.setColor(Color.BLACK);
                    textLayout.draw(gr, px, py);
                    gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldAntialias);
                }
            }
        }
    }

    /**
     * Draw ruler bars. At this moment ruler bars are hard-coded at the top and at
     * the left of the visible area.
     * 
     * @param gr
     *            - Graphics2D object
     */
    private void drawRuler(Graphics2D gr) {
        Rectangle vis = getVisibleRect();
        Dimension dim = albumPage.getMetricSize().getIntegerDim();
        Dimension render = albumPage.getRenderDimension(dpi);
        int ht = RULER_SIZE;
        // Both ruler bitmaps are rebuilt only when the visible rectangle or dpi has changed;
        // otherwise the cached images are reused.
        if (rulerRect == null || rulerDpi != dpi || !rulerRect.equals(vis)) {
            rulerRect = vis;
            rulerDpi = dpi;
            // create new bars
            rulerH = new BufferedImage(vis.width, ht + 1, BufferedImage.TYPE_INT_ARGB);
            rulerV = new BufferedImage(ht + 1, vis.height, BufferedImage.TYPE_INT_ARGB);
            // koeff converts millimetres to pixels (25.4 mm per inch). Example: dpi 72 gives 2.835
            // px/mm, so the step is 10 because 10 x 2.835 is at least 25, and the subdivision is 5
            // because 1 mm steps would be under 4 px. That gives sub-ticks every 2 mm.
            float koeff = dpi / 25.4f;
            int n = 0;
            while (n < stepArray.length && stepArray[n] * koeff < 25.0f) {
                ++n;
            }
            int step = stepArray[n];
            n = 0;
            // Example at dpi 30: koeff is about 1.18, 10 and 20 are too narrow, so the step is 50;
            // dividing by 10 gives 5 mm sub-ticks about 5.9 px apart, and the sub-tick at 25 gets
            // the medium length.
            while (n < divArray.length && (step / divArray[n] == 0 || step % divArray[n] != 0 || step / divArray[n] * koeff < 4.0f))
                ++n;
            int subDiv = divArray[n];
            int subStep = step / subDiv;
            Graphics2D hgr = rulerH.createGraphics();
            hgr.setStroke(sgl);
            hgr.setFont(rulerFont);
            hgr.setColor(Color.WHITE);
            hgr.fillRect(0, 0, vis.width, ht);
            hgr.setColor(Color.BLACK);
            hgr.drawLine(0, ht, vis.width, ht);
            // When the whole page plus margin fits, the zero mark lines up with the centred page
            // at offsX. Otherwise it follows the scrolled page, which starts MARGIN / 2 pixels
            // into the component.
            int off = (render.width + MARGIN) < vis.width ? (offsX) : (-vis.x + MARGIN / 2);
            // Marks are only drawn within 0..page size. The label shows the millimetre value
            // divided by 10, that is centimetres, and is skipped for marks too close to the
            // corner.
            for (int i = 0; i < dim.width + step; i += step) {
                int xp = off + (int) (i * koeff);
                if (xp < -step * koeff)
                    continue;
                if (xp > vis.width)
                    break;
                if (i >= 0 && i <= dim.width) {
                    hgr.drawLine(xp, ht, xp, TICK_LARGE);
                    if (xp > ht / 2)
                        hgr.drawString(Integer.toString(i / 10), xp + 2, rulerFont.getSize());
                }
                if (i < dim.width) {
                    // A sub-tick is medium only when it falls exactly on half of the step, which
                    // can happen only with an even subdivision count.
                    for (int j = subStep; j < step; j += subStep) {
                        if (i + j >= 0 && i + j <= dim.width) {
                            xp = off + (int) ((i + j) * koeff);
                            hgr.drawLine(xp, ht, xp, j == step / 2f ? TICK_MEDIUM : TICK_SMALL);
                        }
                    }
                }
            }
            hgr.dispose();
            Graphics2D vgr = rulerV.createGraphics();
            vgr.setStroke(sgl);
            vgr.setFont(rulerFont);
            vgr.setColor(Color.WHITE);
            vgr.fillRect(0, ht + 1, ht, vis.height - ht - 1);
            vgr.setColor(Color.BLACK);
            vgr.drawLine(ht, 0, ht, vis.height);
            // The vertical bar repeats the horizontal logic with heights and offsY. Its white fill
            // starts below the horizontal bar so the corner is not painted twice.
            off = (render.height + MARGIN) < vis.height ? (offsY) : (-vis.y + MARGIN / 2);
            for (int i = 0; i < dim.height + step; i += step) {
                int yp = off + (int) (i * koeff);
                if (yp < -step * koeff)
                    continue;
                if (yp > vis.height)
                    break;
                if (i >= 0 && i <= dim.height) {
                    vgr.drawLine(ht, yp, TICK_LARGE, yp);
                    if (yp > ht / 2)
                        vgr.drawString(Integer.toString(i / 10), 1, yp + rulerFont.getSize());
                }
                if (i < dim.height) {
                    for (int j = subStep; j < step; j += subStep) {
                        if (i + j >= 0 && i + j <= dim.height) {
                            yp = off + (int) ((i + j) * koeff);
                            vgr.drawLine(ht, yp, j == step / 2f ? TICK_MEDIUM : TICK_SMALL, yp);
                        }
                    }
                }
            }
            vgr.dispose();
        }
        // The cached bars are blended with the current ruler alpha. The pointer position is marked
        // by gray lines across both bars, relative to the visible area.
        gr.setComposite(rulerComposite);
        gr.setStroke(sgl);
        gr.translate(vis.x, vis.y);
        gr.drawImage(rulerH, 0, 0, null);
        gr.drawImage(rulerV, 0, 0, null);
        Point mousePos = getMousePosition();
        if (mousePos != null) {
            gr.setColor(Color.GRAY);
            gr.drawLine(mousePos.x - vis.x, 0, mousePos.x - vis.x, RULER_SIZE);
            gr.drawLine(0, mousePos.y - vis.y, RULER_SIZE, mousePos.y - vis.y);
        }
    }

    /**
     * Bring angle into the -2PI..2PI range.
     * 
     * @param a
     *            initial angle
     * @return corrected angle
     */
    private double normalizeAngle(double a) {
        // Example: 7 radians becomes about 0.717, and -7 becomes about -0.717; values already in
        // [-2PI, 2PI) are returned unchanged.
        while (a >= 2 * Math.PI)
            a -= 2 * Math.PI;
        while (a < -2 * Math.PI)
            a += 2 * Math.PI;
        return a;
    }

    /**
     * Make ruller transparent if mouse is over some image element on the page.
     * 
     * @param mousePoint mouse position on the screen
     * @return true if transparency has been updated to enable repaint
     */
    private boolean updateRulerTransparency(Point mousePoint) {
        // Returns true only when the composite actually changed, because a full repaint is then
        // already pending; callers repaint only the ruler strips otherwise.
        Rectangle vis = getVisibleRect();
        if (mousePoint.getX() - vis.x <= RULER_SIZE || mousePoint.getY() - vis.y <= RULER_SIZE) {
            // Inside a ruler strip the bars fade to alpha 0.2 when any element of the page lies
            // under the pointer, so content under the ruler stays visible.
            if (albumPage != null && rulerComposite.getAlpha() > rulerTrans.getAlpha() && albumPage.getElementAt(dpi, translate(mousePoint)) != null) {
                rulerComposite = rulerTrans;
                repaint();
                return true;
            }
        } else if (rulerComposite.getAlpha() < rulerVis.getAlpha()) {
            rulerComposite = rulerVis;
            repaint();
            return true;
        }
        return false;
    }

    /**
     * Repaint ruler bars
     */
    private void updateRulerMarks() {
        // Repainting the two strips is enough to move the pointer marks on the rulers without
        // redrawing the page.
        Rectangle vis = getVisibleRect();
        repaint(vis.x, vis.y, vis.width, RULER_SIZE);
        repaint(vis.x, vis.y, RULER_SIZE, vis.height);
    }

    /**
     * Update cursor
     * 
     * @param forcedMode
     *            a mode to set cursor instead of default
     */
    private void updateCursor(MouseMode forcedMode) {
        // Sets the mode without hit-testing, used when a drag from the ruler has just created a
        // magnet.
        mouseMode = forcedMode;
        setCursor(mouseMode.getCursor());
    }

    /**
     * Update cursor for the current mouse position.
     */
    private void updateCursor() {
        // Nothing happens while the pointer is outside the component, since there is no position
        // to classify.
        Point mouse = getMousePosition();
        if (mouse != null) {
            mouseMode = getMouseMode(translate(mouse));
            // The hand cursor for selectable elements is suppressed over the ruler strips; None
            // still allows a drag there to create a magnet.
            if (mouseMode == MouseMode.Select) {
                Rectangle vis = getVisibleRect();
                if (mouse.x - vis.x <= RULER_SIZE || mouse.y - vis.y <= RULER_SIZE)
                    mouseMode = MouseMode.None;
            }
            setCursor(mouseMode.getCursor());
        }
    }

    /**
     * Mouse has exited... time to hide indication cursors on the ruler bars if any.
     * @param e
     */
    private void mouseExited(MouseEvent e) {
        // Repaints the ruler strips so the pointer marks disappear, and restores full ruler
        // opacity if it was faded.
        updateRulerMarks();
        if (rulerComposite.getAlpha() < rulerVis.getAlpha()) {
            rulerComposite = rulerVis;
            repaint();
        }
    }

    /**
     * Mouse dragged.
     * Moves magnets or moves, rotates and resizes the selected element.
     * @param e
     */
    private void mouseDragged(MouseEvent e) {
        // isPressed lives in the shared enum constant, so it marks whichever mode is current as
        // being dragged; paint reads it for the rotation indicator.
        if (mouseMode != null)
            mouseMode.isPressed = true;
        if (!updateRulerTransparency(e.getPoint()))
            updateRulerMarks();
        if (e.getButton() == MouseEvent.BUTTON3)
            return;
        Point currentPoint = translate(e.getPoint());
        Rectangle vis = getVisibleRect();
        // While something is being dragged, leaving the visible area scrolls the pointer position
        // into view.
        if ((selected != null || selectedMagnet != null) && !vis.contains(e.getPoint())) {
            scrollRectToVisible(new Rectangle(e.getPoint().x, e.getPoint().y, 1, 1));
        }
        // Add new magnet if user drags from the corresponding ruler bar
        if (selectedMagnet == null && mouseMode.canCreateMagnet()) {
            // A drag that starts in the left ruler creates a left-right magnet, one from the top
            // ruler a top-bottom magnet. It is possible only when no magnet is held and the mode
            // is Select or None.
            Integer axis = e.getPoint().x - vis.x <= RULER_SIZE ? new Integer(Magnet.LeftRight) : e.getPoint().y - vis.y <= RULER_SIZE ? new Integer(Magnet.TopBottom) : null;
            if (axis != null) {
                selectedMagnet = albumPage.getMagnets().addUserDefined(axis);
                updateCursor(axis.intValue() == Magnet.LeftRight ? MouseMode.MagnetX : MouseMode.MagnetY);
            }
        }
        if (selectedMagnet != null) {
            // Update magnet position if user moved mouse for existing one
            float pos = selectedMagnet.isLeftRight() ? currentPoint.x : currentPoint.y;
            // Without Shift the magnet snaps to whole millimetres. A magnet dragged back into its
            // ruler strip is marked out of range, which releasing the mouse reports to the page.
            float newPosition = AlbumPage.pxToUnits(pos, dpi);
            if (!e.isShiftDown()) {
                newPosition = AlbumPage.mmToUnits(Math.round(AlbumPage.unitsToMm(newPosition)));
            }
            selectedMagnet.setPosition(newPosition);
            selectedMagnet
                    .setOutOfRange((selectedMagnet.isLeftRight() ? e.getPoint().x - vis.x : e.getPoint().y - vis.y) <= RULER_SIZE);
            return;
        }
        if (selected == null)
            return;
        // Element drags apply only the change since the previous event, because startPoint is
        // moved to the current point after each one.
        Rectangle old = selected.getScreenBounds(dpi);
        switch (mouseMode) {
            case Move:
                selected.actionStarted();
                selected.moveByScreenPoints(dpi, startPoint, currentPoint, e.isShiftDown());
                break;
            case Rotate:
                selected.actionStarted();
                selected.rotateByScreenPoints(dpi, startPoint, currentPoint, e.isShiftDown());
                break;
            case Size:
                selected.actionStarted();
                // Alt gives free resizing, Shift without Alt gives content-aware resizing, and no
                // modifier keeps the fixed mode.
                selected.resizeByScreenPoints(dpi, startPoint, currentPoint,
                        e.isShiftDown() || e.isAltDown() ? e.isAltDown() ? ResizeMode.Free : ResizeMode.ContentAware : ResizeMode.Fixed);
                break;
        }
        startPoint = currentPoint;
        // Only the union of the old and new screen bounds is repainted, moved by the page offset
        // and grown by 10 pixels so strokes and anchors around the element are included.
        Rectangle bounds = old.union(selected.getScreenBounds(dpi));
        bounds.translate(offsX, offsY);
        bounds.grow(10, 10);
        repaint(bounds);
    }

    /**
     * Mouse just moves (no pressed button)
     * @param e
     */
    private void mouseMoved(MouseEvent e) {
        // Hover highlighting follows the pointer in Select mode, or whenever the highlight differs
        // from the selection.
        if (mouseMode != null) {
            mouseMode.isPressed = false;
            if (mouseMode == MouseMode.Select || highlighted != selected)
                setHighlight(albumPage.getElementAt(dpi, translate(e.getPoint())));
        }
        if (!updateRulerTransparency(e.getPoint()))
            updateRulerMarks();
        updateCursor();
    }

    /**
     * Like mouseDragged we do major job here to handle mouse down.
     * @param e
     */
    private void mousePressed(MouseEvent e) {
        if (mouseMode != null)
            mouseMode.isPressed = true;
        // The left button always starts an action. The right button starts one only when the
        // pointer is over a selectable element, so a right-click there selects it before the
        // context menu is considered.
        if (e.getButton() == MouseEvent.BUTTON1 || (e.getButton() == MouseEvent.BUTTON3 && mouseMode == MouseMode.Select)) {
            startPoint = translate(e.getPoint());
            switch (mouseMode) {
                case Draw:
                    startDrawing();
                    break;
                case Text:
                    startTextEdit();
                    break;
                case Calendar:
                    startCalendar();
                    break;
                case Select:
                    changeSelection(albumPage.getElementAt(dpi, startPoint));
                    break;
                case MagnetX:
                case MagnetY:
                    if (selectedMagnet != null)
                        selectedMagnet.startMove();
                    break;
                // A press on empty space clears the selection unless the event is a popup trigger,
                // so the context menu for the current selection can still appear.
                case None: // clear selection
                    if (!e.isPopupTrigger()) {
                        changeSelection(null);
                    }
                    break;
            }
        }
        // hande right mouse click, either cancel magnet selection or
        // perform action cancellation.
        if (e.getButton() == MouseEvent.BUTTON3) {
            // The right button cancels a magnet move in progress, or an element action the element
            // reports it could cancel, and then skips the popup.
            if (selectedMagnet != null) {
                selectedMagnet.cancelMove();
                updateCursor();
                repaint();
                return;
            } else if (selected != null && selected.actionCancelled()) {
                updateCursor();
                repaint();
                return;
            }
        }
        requestFocusInWindow();
        showPopupIfNeeded(e);
        repaint();
    }

    /**
     * End of lengthy actions like magnet or item moving/resizing/rotation.
     * @param e
     */
    private void mouseReleased(MouseEvent e) {
        if (mouseMode != null)
            mouseMode.isPressed = false;
        // Releasing the left button accepts the magnet position and saves the order state; the
        // right button reverts it.
        if (selectedMagnet != null) {
            if (e.getButton() == MouseEvent.BUTTON1) {
                selectedMagnet.acceptMove();
                if (selectedMagnet.isOutOfRange()) {
                    updateCursor();
                    repaint();
                }
                order.saveState();
            } else if (e.getButton() == MouseEvent.BUTTON3) {
                selectedMagnet.cancelMove();
                updateCursor();
                repaint();
                return;
            }
        } else if (selected != null) {
            // For elements, completing or failing to cancel still ends with applyEdit, so every
            // finished drag is recorded as a page edit.
            if (e.getButton() == MouseEvent.BUTTON1) {
                selected.actionCompleted();
            } else if (e.getButton() == MouseEvent.BUTTON3) {
                if (selected.actionCancelled()) {
                    updateCursor();
                    repaint();
                    return;
                }
            }
            applyEdit();
        }
        showPopupIfNeeded(e);
    }

    /**
     * We handle here different edit mode behaviour
     * @param e
     */
    private void mouseClicked(MouseEvent e) {
        // A double-click asks the container first. In a creation mode it then creates a new label,
        // drawing or calendar unless that kind of element is already selected. Otherwise the
        // selection may open its children and the press is replayed so a child can be picked.
        if (e.getButton() == MouseEvent.BUTTON1 && e.getClickCount() == 2) {
            if (container.processDoubleClick()) {
                updateCursor();
                if (!(selected instanceof AlbumLabel) && editorMode == EditorMode.Text)
                    startTextEdit();
                else if (!(selected instanceof AlbumDrawing) && editorMode == EditorMode.Drawing)
                    startDrawing();
                else if (!(selected instanceof CalendarTable) && editorMode == EditorMode.Calendar)
                    startCalendar();
            } else if (selected != null) {
                selected.allowChildSelect();
                updateCursor();
                mousePressed(e);
                updateCursor();
            }
        } else if (e.getButton() == MouseEvent.BUTTON3 && e.getClickCount() == 1) {
            // A single right-click either lets the container handle it, cancels the selection's
            // current action, or clears the selection, in that order.
            if (container.processRightClick()) {
                updateCursor();
            } else if (selected != null && selected.actionCancelled()) {
                updateCursor();
                repaint();
            } else {
                changeSelection(null);
            }
        }
    }

    /**
     * User typed characters while element is selected
     * @param e
     */
    private void keyTyped(KeyEvent e) {
        // Typed characters are passed only to a selected label.
        if (selected != null && selected instanceof AlbumLabel) {
            ((AlbumLabel) selected).keyTyped(e);
            repaint();
        }
    }

    /**
     * Handle key press
     * @param isPressed true if key is down, false if key is up
     * @param e
     */
    private void keyPressed(KeyEvent e, boolean isPressed) {
        // Shift is recorded on both press and release so the magnet label can switch format while
        // it is shown.
        isShiftDown = e.isShiftDown();
        boolean isEscape = e.getKeyCode() == KeyEvent.VK_ESCAPE;
        if (isEscape && selectedMagnet != null) {
            selectedMagnet.cancelMove();
            updateCursor();
            repaint();
            return;
        }
        if (selected != null) {
            if (isEscape && selected.actionCancelled()) {
                updateCursor();
                repaint();
            }
            // Labels receive all keys. Pressing Escape on an empty label removes it instead of
            // leaving an invisible element.
            if (selected instanceof AlbumLabel) {
                if (isEscape && ((AlbumLabel) selected).getText().length() == 0) {
                    // remove empty text if escape was pressed
                    deleteElement(selected);
                } else {
                    ((AlbumLabel) selected).keyPressed(e, isPressed);
                    repaint();
                }
            } else if (!selected.isLocked()) {
                // Arrow keys nudge an unlocked element by 0.1 mm per press and consume the event
                // so a surrounding scroll pane does not also scroll.
                float dy = 0, dx = 0;
                if (isPressed) {
                    switch (e.getKeyCode()) {
                        case KeyEvent.VK_LEFT:
                            dx = -0.1f;
                            break;
                        case KeyEvent.VK_UP:
                            dy = -0.1f;
                            break;
                        case KeyEvent.VK_RIGHT:
                            dx = 0.1f;
                            break;
                        case KeyEvent.VK_DOWN:
                            dy = 0.1f;
                            break;
                    }
                    if (dx != 0 || dy != 0) {
                        selected.moveByMillimeters(dx, dy);
                        e.consume();
                    }
                }
            }
            // Escape always ends with an empty selection, after any cancel or label deletion
            // above.
            if (isEscape) {
                changeSelection(null);
                repaint();
            }
        }
    }

    /**
     * Handle right mouse click, show context menu at the current position.
     * @param e
     */
    private void showPopupIfNeeded(MouseEvent e) {
        Point mouse = getMousePosition();
        // The menu appears only in Default mode while the pointer is inside the editor. There must
        // be either a selection among the elements under the pointer, or no selection and no
        // magnet under the pointer.
        if (e.isPopupTrigger() && editorMode == EditorMode.Default && mouse != null
                && (selected != null && albumPage.getElementListAt(albumPage.getLocalPoint(dpi, translate(mouse))).contains(selected)
                || selected == null && selectedMagnet == null)) {
            AlbumEditorPopup popup = new AlbumEditorPopup(this, albumPage, selected, albumPage.getLocalPoint(dpi, translate(mouse)));
            popup.show(this, e.getX(), e.getY());
        }
    }

    /**
     * Create new AlbumDrawing and redirect event handling to it.
     */
    private void startDrawing() {
        // The new element is placed at the press point in page coordinates and attached directly
        // to the page, not to the element under the pointer. Selecting it routes the following
        // keys and drags to it.
        changeSelection(null);
        Point2D loc = albumPage.getLocalPoint(dpi, startPoint);
        AlbumDrawing drawing = (AlbumDrawing) container.createElement(AlbumDrawing.class);
        drawing.setLocation(loc);
        // New drawings start at 150 x 150 in element units and unrotated.
        drawing.setSize(150.0f, 150.0f);
        drawing.setAngle(0.0);
        albumPage.addChild(drawing);
        drawing.initialize();
        drawing.addedTo(albumPage);
        changeSelection(drawing);
        drawing.changedByUser();
    }

    /**
     * Create new AlbumLabel and redirect event handling to it.
     */
    private void startTextEdit() {
        // Follows the same sequence as startDrawing, but keeps whatever default size the created
        // label has.
        changeSelection(null);
        Point2D loc = albumPage.getLocalPoint(dpi, startPoint);
        AlbumLabel textLabel = (AlbumLabel) container.createElement(AlbumLabel.class);
        textLabel.setLocation(loc);
        textLabel.setAngle(0.0);
        albumPage.addChild(textLabel);
        textLabel.initialize();
        textLabel.addedTo(albumPage);
        changeSelection(textLabel);
        textLabel.changedByUser();
    }

    /**
     * Create new CalendarTable and redirect event handling to it.
     */
    private void startCalendar() {
        changeSelection(null);
        Point2D loc = albumPage.getLocalPoint(dpi, startPoint);
        CalendarTable calendarItem = (CalendarTable) container.createElement(CalendarTable.class);
        calendarItem.setLocation(loc);
        calendarItem.setAngle(0.0);
        albumPage.addChild(calendarItem);
        calendarItem.initialize();
        calendarItem.addedTo(albumPage);
        // The calendar's quick setup runs after it has been attached to the page and before it is
        // selected.
        calendarItem.doQuickSetup();
        changeSelection(calendarItem);
        calendarItem.changedByUser();
    }

    /**
     * Paste the element onto the current page and select it.
     *
     * @param element element to paste
     * @param locationOnPage element location or null if no need to move after paste.
     */
    public void pasteElement(AlbumElement element, Point2D locationOnPage) {
        // The element is restored against the current order and page before it is initialised; the
        // given location, if any, is applied after attachment and overrides the restored position.
        changeSelection(null);
        element.restoreFor(order, albumPage);
        element.initialize();
        element.addedTo(albumPage);
        if (locationOnPage != null) {
            element.setLocation(locationOnPage);
        }
        changeSelection(element);
        element.changedByUser();
        albumPage.applyEdit(true);
        firePagePropertyChanged();
    }

    /**
     * Maps a component point into page pixel space by removing the centring offset; for example,
     * (150, 40) with offsets (100, 0) becomes (50, 40).
     */
    private Point translate(Point p) {
        return new Point(p.x - offsX, p.y - offsY);
    }

    /**
     * Determine the mouse mode for the given page point.
     * Also selects a user defined magnet if the point is on it.
     */
    private MouseMode getMouseMode(Point point) {
        if (albumPage == null)
            return MouseMode.None;
        // Magnets take priority: a pointer within 1 pixel of a magnet line selects that magnet.
        // The field is cleared otherwise, so this method also decides which magnet a press or drag
        // will move.
        for (Magnet magnet : albumPage.getMagnets().getUserDefined()) {
            int pos = (int) (magnet.getPosition() * AlbumElement.dpiScale(dpi));
            int delta = Math.abs(pos - (magnet.isLeftRight() ? point.x : point.y));
            if (delta < 2) {
                selectedMagnet = magnet;
                return magnet.isLeftRight() ? MouseMode.MagnetX : MouseMode.MagnetY;
            }
        }
        selectedMagnet = null;
        AlbumElement over = albumPage.getElementAt(dpi, point);
        // In a creation mode any point over the page, or an element on it, gives the creation
        // cursor before anchors are considered.
        if (over != null) {
            if (editorMode == EditorMode.Text)
                return MouseMode.Text;
            if (editorMode == EditorMode.Drawing)
                return MouseMode.Draw;
            if (editorMode == EditorMode.Calendar)
                return MouseMode.Calendar;
        }
        // Anchors are tested in the element's own frame by mapping the pointer through invert;
        // resize anchors win over rotate anchors when both contain the point.
        if (selected != null && invert != null && !selected.isLocked()) {
            if (selected.isResizable()) {
                for (int i = 0; i < sizeAnchors.length; i++) {
                    Shape s = sizeAnchors[i];
                    Point p = new Point();
                    invert.transform(point, p);
                    if (s.contains(p)) {
                        Rectangle bounds = selected.getScreenBounds(dpi);
                        Point origin = new Point((int) bounds.getCenterX(), (int) bounds.getCenterY());
                        // 45 degree sector of the anchor around the element center
                        int sector = (int) (Math.atan2(origin.y - point.y, point.x - origin.x) * 180 / Math.PI + 22.5);
                        // The angle from the element centre to the pointer, counted anticlockwise
                        // from east and shifted by 22.5 degrees, is cut into eight 45 degree
                        // sectors. Example: a pointer up and right at 45 degrees gives 67.5,
                        // sector 1, the north-east cursor.
                        if (sector < 0)
                            sector += 360;
                        sector /= 45;
                        MouseMode.Size.activeIndex = i;
                        MouseMode.Size.cursorType = sizeCursors[sector];
                        return MouseMode.Size;
                    }
                }
            }
            // activeIndex records which edge anchor was grabbed; paint uses it to choose the rest
            // direction of the rotation indicator.
            for (int i = 0; i < rotateAnchors.length; i++) {
                Point p = new Point();
                invert.transform(point, p);
                if (rotateAnchors[i].contains(p)) {
                    MouseMode.Rotate.activeIndex = i;
                    return MouseMode.Rotate;
                }
            }
            // Over another element that is not a child of the selection, moving is still allowed
            // when the selection is among the elements stacked at that point, so a selected
            // element can be dragged from under one above it.
            boolean isMoveMode;
            if (over != selected && over != null && over != albumPage && over.getParent() != selected)
                isMoveMode = albumPage.getElementListAt(albumPage.getLocalPoint(dpi, point)).contains(selected);
            else
                isMoveMode = over == selected;
            if (isMoveMode)
                return MouseMode.Move;
        }
        // Any other element under the pointer, other than the page and the selection, can be
        // selected by clicking.
        if (over != null && over != albumPage && over != selected)
            return MouseMode.Select;
        return MouseMode.None;
    }

    /**
     * Enum represents possible MouseMode values.
     */
    enum MouseMode {
        /**
         * Enum constants are single instances, so cursorType, activeIndex and isPressed are shared
         * by every editor in the JVM. getMouseMode writes them, and the drag and paint code reads
         * them back.
         */
        None, Select, Move, Size, Rotate, Text, Draw, Calendar, MagnetY, MagnetX;
        int cursorType;
        int activeIndex;
        boolean isPressed;
        /**
         * Created lazily on first use from the rotate icon with its hot spot at (8, 8), and then
         * reused.
         */
        private static Cursor rotateCursor;

        /**
         * @return Cursor which indicates current mouse mode.
         */
        public Cursor getCursor() {
            switch (this) {
                case Move:
                    return Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
                case Rotate:
                    // Size takes whichever predefined resize cursor getMouseMode last stored in
                    // cursorType.
                    if (rotateCursor == null)
                        rotateCursor = Toolkit.getDefaultToolkit().createCustomCursor(ResMan.loadIcon("rotate.png").getImage(),
                                new Point(8, 8), "rotate cursor");
                    return rotateCursor;
                case Size:
                    return Cursor.getPredefinedCursor(cursorType);
                case Draw:
                    return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
                case Text:
                    return Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
                case Calendar:
                    return Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR);
                case Select:
                    return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
                case MagnetX:
                    return Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
                case MagnetY:
                    return Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
                default:
                    return Cursor.getDefaultCursor();
            }
        }

        /**
         * A drag can create a magnet only from the Select and None modes, never while moving,
         * sizing or rotating an element.
         */
        private boolean canCreateMagnet() {
            switch (this) {
                case Select:
                case None:
                    return true;
                default:
                    return false;
            }
        }
    }

    /**
     * EditorMode represents different modes this editor can be in.
     * 
     * Default = selecting and editing elements.
     * Text = clicking on the page creates a text label.
     * Drawing = clicking on the page creates a drawing.
     * Calendar = clicking on the page creates a calendar table.
     */
    enum EditorMode {
        /**
         * Set through setEditorMode. It changes the cursor over the page, what a press creates,
         * and whether the context menu may open.
         */
        Default, Text, Drawing, Calendar
    }

    /**
     * Set the {@link AlbumEditorContainer}.
     * 
     * @param container
     *            <b>AlbumEditorContainer</b> object.
     */
    void setContainer(AlbumEditorContainer container) {
        // The container receives page and selection change notices and creates new elements;
        // mouseClicked and the start methods call it directly.
        this.container = container;
    }

    /**
     * Release resources of the current page.
     */
    void freeResources() {
        // Safe to call before any page has been opened.
        if (albumPage != null)
            albumPage.freeResources();
    }

    /**
     * Lock the current page.
     */
    void lockAll() {
        // Locks the page as a whole and repaints.
        albumPage.setLocked(true);
        repaint();
    }
}
