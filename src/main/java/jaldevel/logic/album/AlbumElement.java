package jaldevel.logic.album;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.logic.DimensionF;
import jaldevel.logic.Order;
import jaldevel.logic.Product;
import jaldevel.logic.imaging.ImageDisplayHost;
import jaldevel.utils.ImageUtils;

/**
 * Base class for album pages, images,
 * texts, group nodes and other items.
 */
public abstract class AlbumElement
{
    /** Millimeters per inch. */
    protected static final float INCH = 25.4f;
    /** Units per inch (1mm = 10 units). */
    protected static final float UNITS = 254f;

    /**
     * Distance in screen pixels where magnet
     * 'kicks in' when moving elements.
     */
    protected static final float MAGNET_THRESHOLD = 6f;

    //geometry persisted between saves.
    private float x;
    private float y;
    private float width;
    private float height;
    private double angle;
    private transient boolean wasValid;
    private transient float valX;
    private transient float valY;
    private transient float valW;
    private transient float valH;
    private transient double valA;
    private transient boolean cancelStored;
    private transient float cancelX;
    private transient float cancelY;
    private transient float cancelW;
    private transient float cancelH;
    private transient double cancelA;
    private transient Float forceX;
    private transient Float forceY;
    private int opacity = 0xff;
    private String displayName;
    private AlbumElement parent;
    private List<AlbumElement> nodes;
    private List<UUID> related;
    private transient List<AlbumElement> relatedElements;
    public UUID uniqueId;
    private boolean isDeleted;
    private boolean isLocked;
    protected int zOrder = Integer.MAX_VALUE;
    protected transient boolean isSelected;
    protected transient boolean selectChild;

    {
        initFields();
    }

    /** Called by de-serialization code. */
    private Object readResolve()
    {
        initFields();
        return this;
    }

    /**
     * Explicitly initializes newly added fields.
     */
    private void initFields()
    {
        // If deserialization creates the object without running the instance initializer, these
        // fields stay null until readResolve calls this. Fields with declared initial values, such
        // as opacity and zOrder, are not set here.
        if (uniqueId == null)
        {
            uniqueId = UUID.randomUUID();
        }
        if (nodes == null)
        {
            nodes = new ArrayList<AlbumElement>();
        }
        if (related == null)
        {
            related = new ArrayList<UUID>();
        }
    }

    /**
     * Determines if this object can be included in
     * a particular order product.
     */
    public boolean isCompatible(Product product)
    {
        return product == Product.Album || product == Product.Calendar;
    }

    //lazily built magnet collection.
    private transient MagnetCollection localMagnets;

    /** Gets or builds magnet collection for this element. */
    public final MagnetCollection getMagnets()
    {
        // Built once; setSize refreshes its borders afterwards.
        if (localMagnets == null)
        {
            localMagnets = new MagnetCollection(this);
            localMagnets.setReference(getUserDefinedMagnets());
            localMagnets.updateBorders();
        }
        return localMagnets;
    }

    protected ArrayList<Magnet> getUserDefinedMagnets()
    {
        return null;
    }
    
    /**
     * Returns the list of points used for magnet snapping.
     * Default implementation returns the top-left and bottom-right corners
     * of the transformed bounds and the location point.
     * Overriden implementation could return the different set of points.
     */
    public Collection<Point2D> getMagnetPoints()
    {
        List<Point2D> magnetPoints = new ArrayList<Point2D>();
        // dpiScale(UNITS) is 1, so the points are in parent units: the box corners of the rotated
        // element plus its location, the center.
        AffineTransform tx = getDirectTransform(dpiScale(UNITS));
        Rectangle2D bounds = tx.createTransformedShape(new Rectangle2D.Float(0, 0, getWidth(), getHeight())).getBounds2D();
        magnetPoints.add(new Point2D.Double(bounds.getMinX(), bounds.getMinY()));
        magnetPoints.add(new Point2D.Double(bounds.getMaxX(), bounds.getMaxY()));
        magnetPoints.add(new Point2D.Float(getX(), getY()));
        return magnetPoints;
    }
    
    /** If <code>true</code>, this object can be copied & added to current page. */
    public boolean canBeCopied()
    {
        return getParent() instanceof AlbumPage;
    }

    /** Creates a copy of this element. */
    public abstract AlbumElement createCopy();

    /** Creates copy of an object for use as a template. */
    public AlbumElement createCopyAsTemplate()
    {
        return createCopy();
    }

    /**
     * Attaches element to the given parent and resets
     * the cached related elements.
     */
    public void restoreFor(Order order, AlbumElement parent)
    {
        setParentInternal(parent);
        relatedElements = null;
    }

    /** Restores properties of an element from another element. */
    protected void copyFrom(AlbumElement e)
    {
        setLocation(e.x, e.y);
        setSize(e.width, e.height);
        setAngle(e.angle);
        setOpacity(e.opacity);
        setDisplayName(e.displayName);
        setLocked(e.isLocked());
        if (parent != null && zOrder != e.zOrder)
        {
            // Moves one step past the saved element's even value, on the side it moves toward.
            // With current value 4 and saved value 8 it becomes 9, just after the element now
            // holding 8; with current 8 and saved 4 it becomes 3, just before it. doZSort then
            // repacks to even values.
            zOrder = e.zOrder + ((e.zOrder > zOrder) ? 1 : -1);
            parent.doZSort();
        }
    }

    /**
     * Restores this element and its children from the saved page;
     * marks the element deleted if it is not found there.
     */
    protected void restore(AlbumPage savedPage)
    {
        AlbumElement savedElement = savedPage.findById(uniqueId);
        if (savedElement != null)
        {
            copyFrom(savedElement);
            // The deleted flag comes from the saved element after copyFrom. Children are restored
            // only when this element exists in the saved page; otherwise this element is marked
            // deleted.
            isDeleted = savedElement.isDeleted;
            synchronized (nodes)
            {
                for (AlbumElement c : nodes)
                {
                    c.restore(savedPage);
                }
            }
        }
        else
        {
            markDeleted();
        }
        needRepaint();
    }

    /** Scans page tree for object with the specified unique id (including self). */
    protected AlbumElement findById(UUID id)
    {
        if (uniqueId != null && uniqueId.equals(id))
        {
            return this;
        }
        else
        {
            synchronized (nodes)
            {
                for (AlbumElement c : nodes)
                {
                    AlbumElement result = c.findById(id);
                    if (result != null)
                    {
                        return result;
                    }
                }
            }
            return null;
        }
    }

    /**
     * Releases cached images of this element and its children.
     */
    public synchronized void freeResources()
    {
        cachedImage = null;
        synchronized (nodes)
        {
            for (AlbumElement el : nodes)
            {
                el.freeResources();
            }
        }
    }

    /** Initializes the element and its children. */
    public void initialize()
    {
        synchronized (nodes)
        {
            for (AlbumElement el : nodes)
            {
                el.initialize();
            }
        }
    }

    protected List<AlbumElement> getRelated()
    {
        // Resolved lazily against the root page and cached. Ids that are not found are skipped in
        // the cache but kept in related. Without a root page, the empty result stays cached until
        // restoreFor, addRelated or removeRelated clears it.
        if (relatedElements == null)
        {
            relatedElements = new ArrayList<AlbumElement>(related.size());
            AlbumPage page = getTopmostContainer();
            if (page != null)
            {
                for (UUID id : related)
                {
                    AlbumElement e = page.findById(id);
                    if (e != null)
                    {
                        relatedElements.add(e);
                    }
                }
            }
        }
        return relatedElements;
    }

    protected void addRelated(AlbumElement e)
    {
        // Ignores duplicates; any change drops the resolved cache.
        if (!related.contains(e.uniqueId))
        {
            related.add(e.uniqueId);
            relatedElements = null;
        }
    }

    protected void removeRelated(AlbumElement e)
    {
        if (related.contains(e.uniqueId))
        {
            related.remove(e.uniqueId);
            relatedElements = null;
        }
    }

    /**
     * Scales position and size of this element and its children
     * by the given multiplier.
     */
    protected void adjustResolution(float multiplier)
    {
        // Fields are scaled directly, so no events fire and no cache is invalidated.
        x *= multiplier;
        y *= multiplier;
        width *= multiplier;
        height *= multiplier;
        for (AlbumElement el : getChildren())
        {
            el.adjustResolution(multiplier);
        }
    }

    /** Get internal children list (modifications fire no events). */
    public List<AlbumElement> getChildren()
    {
        return nodes;
    }

    /** Create new snapshot list with not-removed children. */
    public List<AlbumElement> getActiveChildren()
    {
        List<AlbumElement> result = new ArrayList<AlbumElement>(nodes.size());
        synchronized (nodes)
        {
            for (AlbumElement child : nodes)
            {
                if (!child.isDeleted())
                {
                    result.add(child);
                }
            }
        }
        return result;
    }

    /**
     * @return number of children, including those flagged for deletion.
     */
    protected int getChildrenCount()
    {
        return nodes.size();
    }

    /** Count current active children. */
    public int getActiveChildrenCount()
    {
        int n = 0;
        for (AlbumElement child : nodes)
        {
            if (!child.isDeleted())
            {
                n++;
            }
        }
        return n;
    }

    /** Appends child to the end of the children list. */
    public void addChild(AlbumElement element)
    {
        element.setParent(this);
        needRepaint();
    }

    /**
     * @return <code>true</code> if this container will host the given image.
     */
    public boolean canContainImage(AlbumElement child)
    {
        return false;
    }

    public void addedTo(AlbumElement container)
    {
    }

    public void onChildAdded(AlbumElement item)
    {
    }

    /**
     * Adjusts properties to follow the main group element
     * when the main element changes.
     */
    protected void groupInvalidated(AlbumElement main)
    {
    }

    /**
     * Handles invalidation events of parent element.
     * Default implementation does nothing.
     */
    protected void parentInvalidated()
    {
    }

    /**
     * Adds this element to a group led by the <code>main</code> element.
     * @param main - item at center of group.
     */
    public void groupWith(AlbumElement main)
    {
        if (main != null)
        {
            main.addRelated(this);
            groupInvalidated(main);
        }
    }

    public boolean useSimpleAnchors()
    {
        return false;
    }

    /**
     * Determines whenever aspect ratio is preserved
     * when this object is resized in fixed mode.
     */
    public boolean canMaintainAspect()
    {
        return true;
    }

    /**
     * True if this object is not deleted and its parent
     * allows it to be selected.
     */
    public boolean isSelectable()
    {
        return !isDeleted() && (getParent() == null || getParent().canSelectChild(this));
    }

    /**
     * Used as permission for child element selection.
     */
    protected boolean canSelectChild(AlbumElement child)
    {
        return true;
    }

    /**
     * True if this object is deleted and must be
     * excluded from all views, lists & prints.
     */
    public boolean isDeleted()
    {
        return isDeleted;
    }

    public boolean isLocked()
    {
        return isLocked;
    }

    public void setLocked(boolean isLocked)
    {
        this.isLocked = isLocked;
    }

    /** Determines if user lock status can be modified. */
    public boolean canBeLocked()
    {
        return true;
    }
    /**
     * Determines whenever Z-position of this object
     * can be modified by user.
     */
    public boolean canAdjustZOrder()
    {
        return getParent() != null && !(getParent() instanceof AlbumContainer) && !isLocked();
    }

    /**
     * Handles selection change, completes the current action
     * and validates children of the topmost page.
     */
    public void onSelectionChange(boolean isSelected)
    {
        if (!isSelected)
        {
            selectChild = false;
        }
        this.isSelected = isSelected;
        // Completing the action commits any pending snap. Then every element on the page lying
        // fully outside its parent is marked deleted. Requires a root page.
        actionCompleted();
        getTopmostContainer().validateChildren();
    }

    /** Allows selecting children of this element. */
    public void allowChildSelect()
    {
        selectChild = true;
    }

    private transient float cachedDPI = 0;
    /** Cached rendered image. */
    private transient volatile BufferedImage cachedImage = null;
    private transient Rectangle clipRectangle = null;
    
    private transient ImageDisplayHost displayHost = null;

    public void setImageDisplayHost(ImageDisplayHost displayHost)
    {
        this.displayHost = displayHost;
    }

    /** Gets display host of this element or of its nearest parent having one. */
    public ImageDisplayHost getImageDisplayHost()
    {
        for (AlbumElement t = this; t != null; t = t.parent)
        {
            if (t.displayHost != null)
            {
                return t.displayHost;
            }
        }
        return null;
    }
    
    /**
     * Indicates if user is allowed to modify width and/or height;
     * True unless the element is locked.
     */
    public boolean isResizable()
    {
        return !isLocked();
    }
    
    /**
     * Determines if element can be reset to default size.
     */
    public boolean canRestoreDefaultSize()
    {
        return false;
    }
    
    /**
     * Restores this element to default size.
     */
    public void restoreDefaultSize()
    {
        throw new RuntimeException("Setting default size is not supported for " + getClass().getName());
    }

    /**
     * Indicates whenever the element is rendered for production;
     * taken from the parent.
     */
    public boolean isProduction()
    {
        // The root decides; a root that does not override this reports false.
        if (parent != null)
        {
            return parent.isProduction();
        }
        else
        {
            return false;
        }
    }

    protected boolean hideOverlay()
    {
        if (parent != null)
        {
            return parent.hideOverlay();
        }
        return false;
    }
    
    /**
     * Computes DPI (approximate) of object rendered to a square area.
     * @param drawWidth width and height of an area (in pixels) to draw
     * @return DPI that is sufficient and required to render object
     * to the drawWidth area.
     */
    public float calculateDPI(int drawWidth)
    {
        return calculateDPI(drawWidth, drawWidth);
    }

    /**
     * Computes DPI (approximate) of object rendered to area.
     * @param drawWidth width of an area (in pixels) to draw
     * @param drawHeight height of an area (in pixels) to draw
     * @return DPI that is sufficient and required to render object
     * to the drawWidth x drawHeight area.
     */
    public float calculateDPI(int drawWidth, int drawHeight)
    {
        // Takes the smaller per-axis DPI so both sides fit. 1000 x 500 units into 400 x 400 pixels
        // gives min(101.6, 203.2) = 101.6. A zero side gives infinity through float division.
        return Math.min(drawWidth * UNITS / this.width, drawHeight * UNITS / this.height);
    }

    /**
     * Finds the element at the given point.
     * Returns <code>null</code> if the point is outside this element,
     * the last matching selectable child if any, or this element otherwise.
     *
     * @param dpi DPI to match translated x,y coordinates
     * @param screenPoint pointer position.
     */
    public AlbumElement getElementAt(float dpi, Point screenPoint)
    {
        if (isSelectable() && containsPixel(dpi, screenPoint))
        {
            AlbumElement result = this;
            Point p = new Point();
            synchronized (nodes)
            {
                for (AlbumElement child : nodes)
                {
                    if (!child.isSelectable())
                    {
                        continue;
                    }
                    AffineTransform xform = new AffineTransform();
                    child.inverseTransform(xform, dpiScale(dpi));
                    xform.transform(screenPoint, p);
                    // Children are sorted by ascending z-order, so the last child hit, the one
                    // drawn on top, wins. Each child receives the point in its own render pixels.
                    AlbumElement found = child.getElementAt(dpi, p);
                    if (found != null)
                    {
                        result = found;
                    }
                }
            }
            return result;
        }
        else
        {
            return null;
        }
    }

    /**
     * Collects all selectable elements containing the given point
     * in local units: this element (unless it is a page) followed
     * by matching children.
     */
    public List<AlbumElement> getElementListAt(Point2D localPoint)
    {
        LinkedList<AlbumElement> result = new LinkedList<AlbumElement>();
        // Works in units (scale 1). The list runs from outer to inner elements, and pages
        // themselves are excluded.
        if (isSelectable() && new Rectangle2D.Double(0, 0, getWidth(), getHeight()).contains(localPoint))
        {
            if (!(this instanceof AlbumPage))
            {
                result.add(this);
            }
            Point2D p = new Point2D.Float();
            synchronized (nodes)
            {
                for (AlbumElement child : nodes)
                {
                    if (!child.isSelectable())
                    {
                        continue;
                    }
                    AffineTransform xform = new AffineTransform();
                    child.inverseTransform(xform, 1);
                    xform.transform(localPoint, p);
                    result.addAll(child.getElementListAt(p));
                }
            }
            return result;
        }
        return result;
    }

    /** Tests if the pixel lies within the rendered element area. */
    protected boolean containsPixel(float dpi, Point p)
    {
        return p.x >= 0 && p.y >= 0 && p.x < getRenderWidth(dpi) && p.y < getRenderHeight(dpi);
    }

    /**
     * Converts a screen point to local element coordinates, in units.
     */
    public Point2D getLocalPoint(float dpi, Point screenPoint)
    {
        Point2D local = screenToLocal(dpi, screenPoint);
        // screenToLocal yields render pixels, and dividing by dpiScale gives units: at 127 DPI
        // (scale 0.5), pixel 100 is 200 units.
        local.setLocation(local.getX() / dpiScale(dpi), local.getY() / dpiScale(dpi));
        return local;
    }
    
    private Point2D screenToLocal(float dpi, Point screenPoint)
    {
        Point2D result = new Point2D.Float();
        getScreenTransform(dpi, false).transform(screenPoint, result);
        return result;
    }

    /** Transforms coordinates from element render pixels to screen pixels. */
    public AffineTransform getScreenTransform(float dpi)
    {
        return getScreenTransform(dpi, true);
    }
    
    public Rectangle getScreenBounds(float dpi)
    {
        // Axis-aligned box around the rotated render rectangle, in screen pixels.
        Area area = new Area(new Rectangle2D.Float(0, 0, getRenderWidth(dpi), getRenderHeight(dpi)));
        area.transform(getScreenTransform(dpi));
        return area.getBounds();
    }

    private AffineTransform getScreenTransform(float dpi, boolean invertForPainting)
    {
        ArrayList<AlbumElement> parents = new ArrayList<AlbumElement>();
        AlbumElement tmp = this;
        do
        {
            parents.add(tmp);
            tmp = tmp.getParent();
        }
        while (tmp != null);

        AffineTransform xform = new AffineTransform();
        // Applies the root's inverse first and this element's last, so a screen point ends in this
        // element's render pixels.
        for (int i = parents.size() - 1; i >= 0; i--)
        {
            parents.get(i).inverseTransform(xform, dpiScale(dpi));
        }
        // Painting needs the opposite direction, from this element's pixels to the screen. The
        // transform consists only of translations and rotations, which keeps it invertible for
        // finite values.
        if (invertForPainting)
        {
            try
            {
                xform = xform.createInverse();
            }
            catch (NoninvertibleTransformException ex)
            {
                throw new RuntimeException(ex);
            }
        }
        return xform;
    }

    /** Signals on any change (property & canvas) and invalidates internal state. */
    protected void needRepaint()
    {
        cachedImage = null;
        invalidate();
    }

    public void repaintTree()
    {
        for (AlbumElement child : getActiveChildren())
        {
            // Leaves drop their own cached image; a container's cache is cleared through its
            // children's invalidate, which reaches every ancestor.
            if (child.getChildrenCount() == 0)
            {
                child.needRepaint();
            }
            else
            {
                child.repaintTree();
            }
        }
    }

    public void invalidate()
    {
        synchronized (nodes)
        {
            for (AlbumElement child : nodes)
            {
                child.parentInvalidated();
            }
        }
        for (AlbumElement rel : getRelated())
        {
            rel.groupInvalidated(this);
        }
        for (AlbumElement tmp = getParent(); tmp != null; tmp = tmp.getParent())
        {
            tmp.cachedImage = null;
        }
        ImageDisplayHost imageDisplayHost = getImageDisplayHost();
        if (imageDisplayHost != null)
        {
            imageDisplayHost.repaint();
        }
    }

    protected void invalidateGroups()
    {
        for (AlbumElement rel : getRelated())
        {
            rel.groupInvalidated(this);
        }
        for (AlbumElement el : nodes)
        {
            el.invalidateGroups();
        }
    }

    /**
     * Checks if the element is rendered (at least partially) inside parent
     * rectangle. For instance, if user drags image outside page, this method is
     * used to test for validity.
     */
    protected boolean isValid()
    {
        if (parent == null)
        {
            return true;
        }
        Area parentArea = new Area(new Rectangle2D.Float(0, 0,
                                                         parent.getWidth(),
                                                         parent.getHeight()));
        Area thisArea = new Area(new Rectangle2D.Float(0, 0,
                                                       getWidth(),
                                                       getHeight()));
        // Maps this element into parent units (scale 1). Any overlap with the parent rectangle
        // counts as valid; touching only along an edge does not.
        thisArea.transform(getDirectTransform(1));
        parentArea.intersect(thisArea);
        return !parentArea.isEmpty();
    }

    /**
     * Marks for delete all items that are not valid within parent.
     */
    public void validateChildren()
    {
        List<AlbumElement> toDelete = new ArrayList<AlbumElement>();
        synchronized (nodes)
        {
            for (AlbumElement e : nodes)
            {
                // Invalid children are collected during the scan and marked afterwards, and their
                // subtrees are not validated. Marked elements stay in the tree, so restore can
                // clear the flag again.
                if (!e.isValid())
                {
                    toDelete.add(e);
                }
                else
                {
                    e.validateChildren();
                }
            }
            for (AlbumElement e : toDelete)
            {
                e.markDeleted();
            }
        }
    }

    /**
     * Renders the element so that its longest side
     * takes about preferredSize pixels.
     */
    public BufferedImage renderAsImage(int preferredSize)
    {
        // 2540 units (10 inches) with preferredSize 1000 give 100 DPI, so the long side renders to
        // 1000 pixels.
        float res = preferredSize / unitsToInch(Math.max(getWidth(), getHeight()));
        return render(res);
    }
    
    /**
     * Renders the element at full rect or specified DPI
     * @param dpi - render DPI precision
     * @return cached or renderImmediate() image.
     */
    public BufferedImage render(float dpi)
    {
        return render(dpi, null);
    }

    /**
     * Renders the element at full rect or specified DPI
     * @param dpi - render DPI precision
     * @param visibleRegion - visible region rectangle, or <code>null</code> for the whole element
     * @return cached or renderImmediate() image.
     */
    public synchronized BufferedImage render(float dpi, Rectangle visibleRegion)
    {
        // A cache hit needs exactly the same DPI (float equality) and clips that are both null or
        // equal.
        if (cachedImage != null &&
            cachedDPI == dpi &&
            (clipRectangle == visibleRegion || (clipRectangle != null && clipRectangle.equals(visibleRegion))))
        {
            return cachedImage;
        }
        // Reuses a cached image whose clip contains the requested region; getSubimage shares the
        // cached raster. With a cache clip at 100, 100 sized 800 x 600, a request at 150, 120
        // sized 200 x 100 yields the sub-image at 50, 20.
        if (cachedImage != null && cachedDPI == dpi && visibleRegion != null && clipRectangle != null && clipRectangle.contains(visibleRegion))
        {
            return cachedImage.getSubimage(visibleRegion.x - clipRectangle.x, visibleRegion.y - clipRectangle.y, visibleRegion.width, visibleRegion.height);
        }
        // Clears the cache before rendering, so if renderImmediate throws, no stale image stays
        // paired with the new clip and DPI.
        cachedImage = null;
        clipRectangle = visibleRegion;
        BufferedImage result = renderImmediate(dpi, visibleRegion);
        cachedDPI = dpi;
        cachedImage = result;
        return result;
    }

    /**
     * Renders the element with its children and masks to a BufferedImage
     * in the same manner as it is painted to a screen.
     * @param dpi - target render resolution, in 'DPI' (units of measurement - pixels/inch)
     * @param visibleRegion - Visible page part, or <code>null</code> for the whole element.
     */
    public synchronized BufferedImage renderImmediate(float dpi, Rectangle visibleRegion)
    {
        Dimension renderSize = getRenderDimension(dpi);
        // Raises non-positive region sizes to 1; BufferedImage rejects zero or negative
        // dimensions.
        if (visibleRegion != null && (!(visibleRegion.width > 0) || !(visibleRegion.height > 0)))
        {
            visibleRegion = new Rectangle(visibleRegion.x,
                                          visibleRegion.y,
                                          Math.max(1, visibleRegion.width),
                                          Math.max(1, visibleRegion.height));
        }
        // The image never exceeds the element's own render size, even for a larger visible region.
        int imgWidth = Math.min(renderSize.width, (visibleRegion != null) ? visibleRegion.width : Integer.MAX_VALUE);
        int imgHeight = Math.min(renderSize.height, (visibleRegion != null) ? visibleRegion.height : Integer.MAX_VALUE);

        int imgType;
        // Without transparency the image has no alpha channel, so areas cleared by a mask end up
        // as black pixels.
        if (hasTransparency())
        {
            imgType = BufferedImage.TYPE_INT_ARGB;
        }
        else
        {
            imgType = BufferedImage.TYPE_INT_RGB;
        }
        if (imgWidth <= 0)
        {
            imgWidth = 1;
        }
        if (imgHeight <= 0)
        {
            imgHeight = 1;
        }
        BufferedImage result = new BufferedImage(imgWidth, imgHeight, imgType);
        Graphics2D gr = result.createGraphics();
        if (isProduction())
        {
            gr.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
            gr.setRenderingHint(RenderingHints.KEY_INTERPOLATION, ImageUtils.INTERPOLATION_RENDERING_HINT);
            gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        gr.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        if (visibleRegion != null)
        {
            // Shifts drawing so the region's top-left corner lands at image pixel 0, 0.
            gr.translate(-visibleRegion.x, -visibleRegion.y);
        }

        paint(dpi, gr);
        float dpiScale = dpi / UNITS;
        //a single mask is applied as a clipping area, several masks via an overlay image
        Area outerMask = null;
        BufferedImage maskOverlay = null;
        Graphics2D maskGr = null;
        synchronized (nodes)
        {
            // Counting stops at two, since only "at most one" versus "several" matters.
            int maskCount = 0;
            for (AlbumElement child : nodes)
            {
                if (!child.isDeleted())
                {
                    if (child instanceof AlbumMask)
                    {
                        maskCount++;
                        if (maskCount > 1)
                        {
                            break;
                        }
                    }
                }
            }
            // With at most one mask, the mask is drawn straight onto the result and the area
            // outside it is cleared afterwards. Several masks are first gathered on a separate
            // ARGB overlay.
            if (maskCount <= 1)
            {
                maskGr = gr;
            }
            else
            {
                maskOverlay = new BufferedImage(imgWidth, imgHeight, BufferedImage.TYPE_INT_ARGB);
                maskGr = maskOverlay.createGraphics();
            }
            for (AlbumElement child : nodes)
            {
                if (!child.isDeleted())
                {
                    try
                    {
                        // Each child is rendered whole at the same DPI through its own cache, then
                        // placed with its direct transform.
                        BufferedImage childImg = child.render(dpi, null);
                        AffineTransform childTr = child.getDirectTransform(dpiScale);
                        Graphics2D target = gr;
                        Composite composite = child.getComposite();
                        if (child instanceof AlbumMask)
                        {
                            if (maskOverlay == null)
                            {
                                if (outerMask == null)
                                {
                                    outerMask = new Area(new Rectangle2D.Double(0, 0, imgWidth, imgHeight));
                                }
                                // The mask image's rectangle, inset by one pixel at top and left,
                                // mapped into this element's pixels. Everything outside it is
                                // cleared later.
                                Area innerMask = new Area(new Rectangle(1, 1, childImg.getWidth() - 1, childImg.getHeight() - 1));
                                innerMask.transform(childTr);
                                outerMask.subtract(innerMask);
                            }
                            else
                            {
                                target = maskGr;
                                // Masks on the overlay are drawn at full alpha, ignoring their
                                // opacity composite.
                                composite = AlphaComposite.SrcOver;
                            }
                        }
                        target.setComposite(composite);
                        target.drawImage(childImg, childTr, null);
                    }
                    catch (Throwable ex)
                    {
                        // A child that fails to render is logged and skipped; its siblings are
                        // still drawn.
                        Logger.getLogger(AlbumElement.class.getName()).log(Level.WARNING, null, ex);
                    }
                }
            }
        }
        // Clear erases the result outside a single mask. DstIn keeps result pixels only where the
        // overlay of several masks has alpha, scaled by that alpha.
        if (outerMask != null)
        {
            gr.setComposite(AlphaComposite.Clear);
            gr.fill(outerMask);
        }
        else if (maskOverlay != null)
        {
            gr.setComposite(AlphaComposite.DstIn);
            gr.drawImage(maskOverlay, 0, 0, null);
            maskOverlay.flush();
        }
        // The overlay is painted after masking, so masks never cut it off.
        gr.setComposite(AlphaComposite.SrcOver);
        paintOverlay(dpi, gr);
        gr.dispose();
        return result;
    }

    /** Renders self. */
    public abstract void paint(float dpi, Graphics2D gr);

    /** Renders overlay, like selection. */
    protected void paintOverlay(float dpi, Graphics2D gr)
    {
    }

    /**
     * Maps this element's render pixels to its parent's render pixels at the given scale.
     */
    protected AffineTransform getDirectTransform(float dpiScale)
    {
        AffineTransform tx = new AffineTransform();
        // Places the origin (the center by default) at x, y and rotates about it, so x and y give
        // the center. A 200 x 100 element at 500, 300 with angle 0 and scale 1 has its top-left
        // corner at 400, 250.
        tx.translate(getX() * dpiScale, getY() * dpiScale);
        tx.rotate(getAngle());
        tx.translate(-getOriginX() * dpiScale, -getOriginY() * dpiScale);
        return tx;
    }

    /**
     * Exact inverse of getDirectTransform at the same scale. It is prepended, so the
     * parent-to-child mapping runs after whatever xform already does.
     */
    protected void inverseTransform(AffineTransform xform, float dpiScale)
    {
        AffineTransform tx = new AffineTransform();
        tx.translate(getOriginX() * dpiScale, getOriginY() * dpiScale);
        tx.rotate(-getAngle());
        tx.translate(-getX() * dpiScale, -getY() * dpiScale);
        xform.preConcatenate(tx);
    }

    // <editor-fold defaultstate="collapsed" desc="Utility API">
    /** Gets scale of 'units related to DPI'. */
    public static float dpiScale(float dpi)
    {
        return dpi / UNITS;
    }

    /** Converts measure units to millimeters. */
    public static float unitsToMm(float units)
    {
        return units / UNITS * INCH;
    }

    /** Converts measure units to inches. */
    public static float unitsToInch(float units)
    {
        return units / UNITS;
    }

    /** Converts pixels to measure units. */
    public static float pxToUnits(float px, float dpi)
    {
        // 96 px at 96 DPI is 254 units.
        return px / dpi  * UNITS;
    }

    /** Converts millimeters to measure units. */
    public static float mmToUnits(float mm)
    {
        // 254 units per 25.4 mm is 10 units per millimeter, so 5 mm is 50 units.
        return mm * UNITS / INCH;
    }

    /** Converts inches to measure units. */
    public static float inToUnits(float inches)
    {
        return inches * UNITS;
    }

    /** Converts millimeters to pixels. */
    public static float mmToPixels(float mm, float dpi)
    {
        // 25.4 mm at 300 DPI is 300 pixels.
        return mm / INCH * dpi;
    }
    
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Hierarchy Utility API">
    /** Gets the image of this element; none by default. */
    public AlbumImageBase getAlbumImage()
    {
        return null;
    }

    /** Gets the root page of this element; <code>null</code> if it has no parent. */
    public AlbumPage getTopmostContainer()
    {
        // An element without a parent gets null, even when it is itself a page.
        if (parent == null)
        {
            return null;
        }
        else
        {
            AlbumElement tmp = this;
            while (tmp.parent != null)
            {
                tmp = tmp.parent;
            }
            // The root must be an AlbumPage, otherwise the cast throws ClassCastException.
            return (AlbumPage) tmp;
        }
    }

// </editor-fold>

    // <editor-fold defaultstate="expanded" desc="Element manipulation API">
    /** Moves element to back of parent items. */
    public void sendToBack()
    {
        if (parent != null)
        {
            changedByUser();
            // 0 sorts before every packed value, after which doZSort gives it 2.
            zOrder = 0;
            for (AlbumElement rel : getRelated())
            {
                rel.groupInvalidated(this);
            }
            parent.doZSort();
        }
    }

    /** Moves element to front of parent items. */
    public void bringToFront()
    {
        if (parent != null)
        {
            changedByUser();
            zOrder = Integer.MAX_VALUE;
            for (AlbumElement rel : getRelated())
            {
                rel.groupInvalidated(this);
            }
            parent.doZSort();
        }
    }

    /**
     * Sorts children items and 'packs' their internal
     * indices according to new order.
     */
    protected void doZSort()
    {
        synchronized (nodes)
        {
            Collections.sort(nodes, new Comparator<AlbumElement>()
            {
                @Override
                public int compare(AlbumElement o1, AlbumElement o2)
                {
                    // Compares with Integer rather than by subtraction, so Integer.MAX_VALUE
                    // against a negative value cannot overflow. Collections.sort is stable, so
                    // equal z-orders keep their list order.
                    return new Integer(o1.zOrder).compareTo(new Integer(o2.zOrder));
                }
            });
            // Packs non-negative z-orders into even numbers 2, 4, 6... An odd value set later, as
            // copyFrom does, then falls between two neighbours. 0 (sendToBack) sorts before all
            // packed values, and Integer.MAX_VALUE (bringToFront and every new element) sorts
            // after them. Negative z-orders keep their values and stay below the packed ones.
            int index = 2;
            for (AlbumElement e : nodes)
            {
                if (e.zOrder >= 0)
                {
                    e.zOrder = index;
                    index += 2;
                }
            }
        }
        needRepaint();
    }

    /**
     * Marks the element and all it's grouped elements deleted.
     * Unlike <code>deleteSelf</code>, the element stays in the tree.
     */
    public void markDeleted()
    {
        // Grouped elements are marked first, then this one, which stays in the tree.
        for (AlbumElement element : getRelated())
        {
            element.markDeleted();
        }
        changedByUser();
        this.isDeleted = true;
        needRepaint();
    }

    /**
     * Removes element and all it's children from the page tree,
     * including references to them.
     */
    public void deleteSelf()
    {
        // Removes this element from every children list and related list in its tree; its own
        // parent field stays set. Children are visited over an array copy.
        removeReferences(getTopmostContainer());
        parent.needRepaint();
        synchronized (nodes)
        {
            for (AlbumElement element : getChildren().toArray(new AlbumElement[0]))
            {
                element.deleteSelf();
            }
        }
    }

    protected void removeDeleted()
    {
        for (AlbumElement e : getChildren().toArray(new AlbumElement[0]))
        {
            // Removes only deleted elements still held in their parent's list, subtrees included;
            // other children are searched further.
            if (e.isDeleted() && e.isContained())
            {
                e.deleteSelf();
            }
            else
            {
                e.removeDeleted();
            }
        }
    }

    /**
     * Removes this element from the children and related lists
     * of the container and all of its descendants.
     */
    private void removeReferences(AlbumElement container)
    {
        // Locks each list while descending, parent before child.
        synchronized (container.nodes)
        {
            container.nodes.remove(this);
            container.removeRelated(this);
            for (AlbumElement childNode : container.nodes)
            {
                removeReferences(childNode);
            }
        }
    }

    /** Determines if this object is contained in its parent's children. */
    public boolean isContained()
    {
        // contains uses equals, so any child with the same class and uniqueId counts.
        return parent != null && parent.nodes.contains(this);
    }

    /** Notifies parents that the page model was changed by user. */
    public void changedByUser()
    {
        if (parent != null)
        {
            parent.changedByUser();
        }
    }

    /** Prepares changing an object (relocating, resizing). */
    public void actionStarted()
    {
        if (!cancelStored)
        {
            forceX = null;
            forceY = null;
            cancelX = x;
            cancelY = y;
            cancelW = width;
            cancelH = height;
            cancelA = angle;
            cancelStored = true;
        }
    }

    /** Applies magnet-forced location and finishes the current action. */
    public void actionCompleted()
    {
        // Commits a pending snap into the stored location.
        if (forceX != null)
        {
            x = forceX;
        }
        if (forceY != null)
        {
            y = forceY;
        }
        forceX = null;
        forceY = null;
        cancelStored = false;
    }


    /**
     * Cancels candidate action. Returns <code>true</code> if any action was actually cancelled.
     */
    public boolean actionCancelled()
    {
        forceX = null;
        forceY = null;
        // Restores the snapshot from actionStarted. If none is stored, only the pending snap is
        // dropped.
        if (cancelStored)
        {
            setLocation(cancelX, cancelY);
            setSize(cancelW, cancelH);
            setAngle(cancelA);
            cancelStored = false;
            invalidate();
            return true;
        }
        return false;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Actions API">
    protected void rememberLocation()
    {
        valX = x;
        valY = y;
        valW = width;
        valH = height;
        valA = angle;
        // Records whether the position before this step passed the parent's check.
        // validateLocation consults the parent only in that case, so a step that starts from a
        // rejected position is never undone.
        wasValid = validateLocation();
    }

    protected void restoreLocation()
    {
        setLocation(valX, valY);
        setSize(valW, valH);
        setAngle(valA);
    }

    protected boolean validateLocation()
    {
        if (getParent() != null && wasValid)
        {
            return getParent().validateChildLocation(this);
        }
        else
        {
            return true;
        }

    }

    protected boolean validateChildLocation(AlbumElement el)
    {
        return true;
    }

    public void moveByMillimeters(float dx, float dy)
    {
        // At 10 units per millimeter, a 1.5 mm move shifts the location by 15 units.
        setLocation(x + mmToUnits(dx), y + mmToUnits(dy));
    }

    public void moveByScreenPoints(float dpi, Point startPoint, Point currentPoint, boolean ignoreMagnet)
    {
        // Drops the previous step's snap, so getX and getY return the raw position while this step
        // is computed.
        forceX = null;
        forceY = null;
        rememberLocation();
        Point2D src = getParent().screenToLocal(dpi, startPoint);
        Point2D dst = getParent().screenToLocal(dpi, currentPoint);
        float dx = pxToUnits((float) (dst.getX() - src.getX()), dpi);
        float dy = pxToUnits((float) (dst.getY() - src.getY()), dpi);
        setLocation(getX() + dx, getY() + dy);
        // If the full move is rejected, tries the horizontal part alone and then the vertical part
        // alone, so the element slides along a boundary instead of stopping. restoreLocation runs
        // before each retry.
        if (!validateLocation())
        {
            restoreLocation();
            setLocation(getX() + dx, getY());
            if (!validateLocation())
            {
                restoreLocation();
                setLocation(getX(), getY() + dy);
                if (!validateLocation())
                {
                    restoreLocation();
                    return;
                }
            }
        }
        //compute magnets
        if (!ignoreMagnet && getParent() != null)
        {
            // Six screen pixels expressed in units at the current DPI: at 96 DPI this is 6 / 96 *
            // 254 = 15.875 units, about 1.6 mm.
            float MagnetThreshold = pxToUnits(MAGNET_THRESHOLD, dpi);
            Collection<Point2D> points = getMagnetPoints();
            for (Magnet magnet : getParent().getMagnets())
            {
                for (Point2D point : points)
                {
                    if ((magnet.isLeftRight() && Math.abs(point.getX() - magnet.getPosition()) < MagnetThreshold) ||
                        (!magnet.isLeftRight() && Math.abs(point.getY() - magnet.getPosition()) < MagnetThreshold))
                    {
                        if (forceX == null && magnet.isLeftRight())
                        {
                            // Shifts the location so the snapped point lands on the magnet while
                            // keeping the point's offset from the location. A magnet at 1000, a
                            // point at 995 and a location of 900 give 905. The first matching
                            // point per axis wins. The stored x stays unchanged until
                            // actionCompleted commits the forced value.
                            forceX = magnet.getPosition() - ((float) point.getX() - getX());
                        }
                        if (forceY == null && !magnet.isLeftRight())
                        {
                            forceY = magnet.getPosition() - ((float) point.getY() - getY());
                        }
                        break;
                    }
                }
                if (forceX != null && forceY != null)
                {
                    break;
                }
            }
        }
        if (forceX != null)
        {
            firePropertyChanged("x", x, forceX);
        }
        if (forceY != null)
        {
            firePropertyChanged("y", y, forceY);
        }
        changedByUser();
    }

    public void rotateByScreenPoints(float dpi, Point startPoint, Point currentPoint, boolean slowMode)
    {
        rememberLocation();
        Point2D src = screenToLocal(dpi, startPoint);
        Point2D dst = screenToLocal(dpi, currentPoint);

        int cx = getRenderWidth(dpi) / 2;
        int cy = getRenderHeight(dpi) / 2;

        // Angles of both points around the render center, in this element's own pixels. Their
        // difference is added to the current angle; slow mode adds a fifth of it.
        double a1 = Math.atan2(src.getY() - cy, src.getX() - cx);
        double a2 = Math.atan2(dst.getY() - cy, dst.getX() - cx);

        if (!slowMode)
        {
            setAngle(getAngle() + (a2 - a1));
        }
        else
        {
            setAngle(getAngle() + (a2 - a1) / 5);
        }

        if (!validateLocation())
        {
            restoreLocation();
        }
        else
        {
            changedByUser();
        }
    }

    protected void resizeLocal(float newWidth, float newHeight, int HAlign, int VAlign)
    {
        rememberLocation();
        float dx = newWidth - getWidth();
        float dy = newHeight - getHeight();
        // The location is the center, so the center moves by half the size change in the aligned
        // direction, rotated with the element. Growing 100 units wider with HAlign 1 moves the
        // center 50 units along the element's own x axis and keeps the opposite edge fixed. HAlign
        // 0 grows both sides equally.
        Point2D offset = new Point2D.Float(dx / 2 * HAlign,
                                           dy / 2 * VAlign);
        AffineTransform tx = new AffineTransform();
        tx.rotate(getAngle());
        tx.transform(offset, offset);
        // Moves the location only if setSize accepted the new size.
        if (setSize(newWidth, newHeight))
        {
            setLocation((float) (getX() + offset.getX()),
                        (float) (getY() + offset.getY()));
        }
        if (!validateLocation())
        {
            restoreLocation();
        }
        else
        {
            changedByUser();
        }
    }

    /**
     * Corners of the unit square as x, y pairs, ordered so that the pair at index i and the pair
     * at length - i - 2 are diagonal opposites: 0 with 6, 2 with 4.
     */
    private static final float resizePoints[] =
    {
        0.0f, 0.0f,
        1.0f, 0.0f,
        0.0f, 1.0f,
        1.0f, 1.0f,};

    /**
     * Resizes the element by dragging the corner nearest to the start point,
     * keeping the opposite corner in place.
     */
    public void resizeByScreenPoints(float dpi, Point startPoint, Point currentPoint, ResizeMode resizeMode)
    {
        rememberLocation();
        Point2D src = screenToLocal(dpi, startPoint);
        Point2D dst = screenToLocal(dpi, currentPoint);

        int renderWidth = getRenderWidth(dpi);
        int renderHeight = getRenderHeight(dpi);

        int nearest = 0;
        double min = Double.MAX_VALUE;
        for (int i = 0; i < resizePoints.length; i += 2)
        {
            float px = renderWidth * resizePoints[i];
            float py = renderHeight * resizePoints[i + 1];
            double dist = src.distance(px, py);
            if (dist < min)
            {
                min = dist;
                nearest = i;
            }
        }
        // The corner diagonal to the nearest one stays fixed.
        Point2D opposite = new Point2D.Float(renderWidth * resizePoints[resizePoints.length - nearest - 2],
                                             renderHeight * resizePoints[resizePoints.length - nearest - 1]);
        // The signs point away from the fixed corner, so dragging outward grows the element
        // whichever corner is held.
        float sgnX = (float) Math.signum(src.getX() - opposite.getX());
        float sgnY = (float) Math.signum(src.getY() - opposite.getY());
        float dx = pxToUnits((float) (dst.getX() - src.getX()), dpi) * sgnX;
        float dy = pxToUnits((float) (dst.getY() - src.getY()), dpi) * sgnY;
        float nx;
        float ny;
        float aspect = getWidth() / getHeight();
        if (resizeMode == ResizeMode.Fixed && canMaintainAspect())
        {
            // In fixed mode the larger drag component drives the resize and the other follows from
            // the aspect ratio. A 400 x 200 element dragged by dx 100 and dy 10 becomes 500 x 250.
            if (Math.abs(dx) > Math.abs(dy))
            {
                nx = getWidth() + dx;
                ny = nx / aspect;
                dy = ny - getHeight();
            }
            else
            {
                ny = getHeight() + dy;
                nx = ny * aspect;
                dx = nx - getWidth();
            }
        }
        else
        {
            nx = getWidth() + dx;
            ny = getHeight() + dy;
        }
        // Half the growth, signed toward the dragged corner and rotated with the element, moves
        // the center so the opposite corner stays in place.
        Point2D offset = new Point2D.Float(dx / 2 * sgnX,
                                           dy / 2 * sgnY);
        AffineTransform tx = new AffineTransform();
        tx.rotate(getAngle());
        tx.transform(offset, offset);
        //let the element itself compute smart groups.
        if (setSize(nx, ny, resizeMode == ResizeMode.ContentAware))
        {
            setLocation((float) (getX() + offset.getX()),
                        (float) (getY() + offset.getY()));
        }
        if (!validateLocation())
        {
            restoreLocation();
        }
        else
        {
            changedByUser();
        }
    }

    /** Sets the size of element to fit parent boundaries. */
    public void scaleToFit(boolean shortestSide)
    {
        AlbumElement container = getParent();
        // Compares the element's and the container's aspect ratios. shortestSide fits the element
        // inside the container; otherwise the element covers it. A 300 x 100 element in a 200 x
        // 200 container becomes 200 x 66.7 or 600 x 200. Requires a parent.
        float a1 = getWidth() / getHeight();
        float a2 = container.getWidth() / container.getHeight();
        if (shortestSide)
        {
            if (a1 / a2 > 1)
            {
                setSize(container.getWidth(), container.getWidth() / a1);
            }
            else
            {
                setSize(container.getHeight() * a1, container.getHeight());
            }
        }
        else
        {
            if (a1 / a2 > 1)
            {
                setSize(container.getHeight() * a1, container.getHeight());
            }
            else
            {
                setSize(container.getWidth(), container.getWidth() / a1);
            }
        }
        // By default the container's origin is its center in its own units, so this element's
        // center is placed there.
        setLocation(container.getOriginX(), container.getOriginY());
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Basic attributes">
    protected Composite getComposite()
    {
        // Opacity 255 is fully opaque; 128 gives about 0.5 alpha.
        return AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity() / 255f);
    }

    protected boolean hasTransparency()
    {
        return true;
    }
    
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * Element size as an integer pair representing render image
     * dimensions for the specified DPI.
     */
    public Dimension getRenderDimension(float dpi)
    {
        float scale = dpiScale(dpi);
        // Truncates toward zero: 1001 units at 100 DPI is 394.09, giving 394 pixels.
        return new Dimension((int) (getWidth() * scale),
                             (int) (getHeight() * scale));
    }

    /** Computes render width. */
    public int getRenderWidth(float dpi)
    {
        return (int) (getWidth() * dpiScale(dpi));
    }

    /** Computes render height. */
    public int getRenderHeight(float dpi)
    {
        return (int) (getHeight() * dpiScale(dpi));
    }

    /**
     * X origin position (center). This point must be default pivot point,
     * the 'origin' used for rotation and position transforms.
     * @return pivot point position used to transform the element
     * in parent coordinates.
     */
    public float getOriginX()
    {
        return getWidth() / 2;
    }

    /**
     * Y origin position (center). This point must be default pivot point,
     * the 'origin' used for rotation and position transforms.
     * @return pivot point position used to transform the element
     * in parent coordinates.
     */
    public float getOriginY()
    {
        return getHeight() / 2;
    }

    /**
     * size (width, height) in millimeters.
     */
    public DimensionF getMetricSize()
    {
        return new DimensionF(getWidth() / UNITS * INCH,
                              getHeight() / UNITS * INCH);
    }

    public double getAngle()
    {
        return angle;
    }

    public void setAngle(double angle)
    {
        // Normalizes to the range [0, 2π), so -π/2 becomes 3π/2.
        while (angle >= 2 * Math.PI)
        {
            angle -= 2 * Math.PI;
        }
        while (angle < 0)
        {
            angle += 2 * Math.PI;
        }
        double oldAngle = this.angle;
        double oldDegrees = getDegrees();
        this.angle = angle;
        firePropertyChanged("angle", oldAngle, this.angle);
        firePropertyChanged("degrees", oldDegrees, getDegrees());        
        invalidate();
    }

    /** Angle in degrees, in range -180 ... 180. */
    public double getDegrees()
    {
        double v = angle;
        // Angles from π upward map to negative values, so the result lies in [-180, 180): 3π/2
        // reads as -90 and π reads as -180.
        if (v >= Math.PI)
        {
            v -= 2 * Math.PI;
        }
        return Math.toDegrees(v);
    }

    public void setDegrees(double degrees)
    {
        setAngle(Math.toRadians(degrees));
    }
    
    public double getOldAngle()
    {
        // During an action, returns the angle from before the action started.
        return cancelStored ? cancelA : angle;
    }

    public float getX()
    {
        // While a magnet snap is pending, returns the forced value. The x field keeps the dragged
        // position until actionCompleted.
        return forceX != null ? forceX : x;
    }

    public final void setX(float x)
    {
        setLocation(x, y);
    }

    public float getY()
    {
        return forceY != null ? forceY : y;
    }

    public final void setY(float y)
    {
        setLocation(x, y);
    }

    public float getWidth()
    {
        return width;
    }

    public final void setWidth(float width)
    {
        setSize(width, height);
    }

    public float getHeight()
    {
        return height;
    }

    public final void setHeight(float height)
    {
        setSize(width, height);
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Advanced attributes">
    public void setLocation(float centerX, float centerY)
    {
        float oldX = x;
        float oldY = y;
        this.x = centerX;
        this.y = centerY;
        // The new value reported is getX, so while a snap is pending, listeners see the forced
        // value rather than the one just stored.
        firePropertyChanged("x", oldX, getX());
        firePropertyChanged("y", oldY, getY());        
        // Keeps this element's own cached image, because a move does not change its content, but
        // clears the cached images of all ancestors.
        invalidate();
    }

    public final void setLocation(Point2D location)
    {
        setLocation((float) location.getX(), (float) location.getY());
    }

    protected boolean setSize(float width, float height, boolean isContentAware)
    {
        return setSize(width, height);
    }
    
    public final boolean setSize(DimensionF dim)
    {
        return setSize(dim.getWidth(), dim.getHeight());
    }

    public boolean setSize(float width, float height)
    {
        // Rejects a side below 2 units (0.2 mm) with no change and no events. Callers check the
        // result before moving the location.
        if (width < 2 || height < 2)
        {
            return false;
        }
        float oldW = this.width;
        float oldH = this.height;
        this.width = width;
        this.height = height;
        firePropertyChanged("width", oldW, width);
        firePropertyChanged("height", oldH, height);
        // Magnets follow the new borders only if they have already been built.
        if (localMagnets != null)
        {
            localMagnets.updateBorders();
        }
        // A new size changes the rendered content, so this element's own cache is dropped as well.
        needRepaint();
        return true;
    }

    /**
     * Sets width and height in millimeters.
     * @return <code>true</code> if element was actually resized. <code>false</code> is returned
     * when reasonable size limits are not met.
     */
    public final boolean setMetricSize(float mmWidth, float mmHeight)
    {
        return setSize(mmToUnits(mmWidth), mmToUnits(mmHeight));
    }

    public int getOpacity()
    {
        return opacity;
    }

    public void setOpacity(int opacity)
    {
        int oldOpacity = this.opacity;
        // Wraps the value into 0..255 instead of clamping it: 256 becomes 0, 300 becomes 44 and -1
        // becomes 255. This holds for any input down to -65536.
        this.opacity = (0x10000 + opacity) % 0x100;
        firePropertyChanged("opacity", oldOpacity, this.opacity);
        changedByUser();
        invalidate();
    }

    public AlbumElement getParent()
    {
        return parent;
    }

    public void setParent(AlbumElement parent)
    {
        setParentInternal(parent);
    }

    protected final void setParentInternal(AlbumElement parent)
    {
        // The first invalidate clears the old ancestors' caches; the second clears the new ones'.
        invalidate();
        if (this.parent != null)
        {
            synchronized (this.parent.nodes)
            {
                this.parent.nodes.remove(this);
            }
        }
        this.parent = parent;
        // parent must not be null, or synchronizing on its list throws NullPointerException.
        // Re-attaching to the same parent moves the element to the end of the list without
        // changing its z-order.
        synchronized (parent.nodes)
        {
            this.parent.nodes.add(this);
        }
        invalidate();
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Property change events">
    private transient Set<PropertyChangeListener> changeListeners;

    /** Removes event listener to be notified on property change. */
    public void removePropertyChangeListener(PropertyChangeListener listener)
    {
        if (changeListeners != null)
        {
            changeListeners.remove(listener);
        }
    }

    /** Installs event listener to be notified on property change. */
    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        if (listener != null)
        {
            if (changeListeners == null)
            {
                changeListeners = new HashSet<PropertyChangeListener>();
            }
            changeListeners.add(listener);
        }
    }

    /** Fires property change event to added listener list. */
    protected void firePropertyChanged(String property, Object oldValue, Object newValue)
    {
        // Fires only when the values differ by equals; boxed floats from the setters compare by
        // value.
        if (oldValue == null && newValue != null || !oldValue.equals(newValue))
        {
            final PropertyChangeEvent evt = new PropertyChangeEvent(this, property, oldValue, newValue);
            if (changeListeners != null)
            {
                // Notifies over an array copy, so a listener may add or remove listeners during
                // its callback.
                PropertyChangeListener[] list = changeListeners.toArray(new PropertyChangeListener[0]);
                for (PropertyChangeListener listener : list)
                {
                    listener.propertyChange(evt);
                }
            }
        }
    }

    // <editor-fold desc="Object equality tests, hash codes, etc">
    @Override
    public boolean equals(Object obj)
    {
        // Equality is class plus uniqueId, so an element and its counterpart from a saved page are
        // equal. List lookups such as contains and remove depend on this.
        if (obj == null)
        {
            return false;
        }
        if (getClass() != obj.getClass())
        {
            return false;
        }
        // Assigns an id if it is missing, so equals and hashCode agree from then on.
        if (uniqueId == null)
        {
            uniqueId = UUID.randomUUID();
        }
        final AlbumElement other = (AlbumElement) obj;
        if (this.uniqueId != other.uniqueId && (this.uniqueId == null || !this.uniqueId.equals(other.uniqueId)))
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        if (uniqueId == null)
        {
            uniqueId = UUID.randomUUID();
        }
        int hash = 7;
        // The result is 97 * 7 = 679 plus the id's hash.
        hash = 97 * hash + (this.uniqueId != null ? this.uniqueId.hashCode() : 0);
        return hash;
    }
    // </editor-fold>
    // </editor-fold>
}
