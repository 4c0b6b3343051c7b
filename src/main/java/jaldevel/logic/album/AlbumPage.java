/*
 * Represents one album page as the root of an element tree: it sizes itself from a page format,
 * fills itself from another page or a template, and renders itself as an image source for an
 * order. Edits are committed through applyEdit, which validates and z-sorts children, stores an
 * XML snapshot in the undo list, draws a new keyId and saves the order. Undo and redo deserialize
 * a snapshot and restore it into this page. Rendering sets isProduction or hideOverlay around
 * render calls, so paintOverlay leaves out the red margin, fold and spine guides in final output
 * and previews.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.XStream;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

import jaldevel.logic.DimensionF;
import jaldevel.logic.Order;
import jaldevel.logic.Product;
import jaldevel.logic.imaging.ImageSource;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.ExifUtils;
import jaldevel.utils.ImageUtils;

public class AlbumPage extends AlbumElement implements ImageSource
{
    /**
     * Shared by all pages; a fresh random keyId is drawn on construction and after each committed
     * edit, undo or redo.
     */
    private static transient Random idGenerator = new Random();

    /**
     * True only while writeFinalImage runs; it suppresses the overlay and is what isProduction()
     * reports.
     */
    private transient boolean isProduction;

    /**
     * True only while a loadImage call renders, so those images come out without guide lines.
     */
    private transient boolean hideOverlay;

    /**
     * Set by changedByUser so that applyEdit(false) can skip the commit when nothing was changed.
     */
    private transient boolean isModified;

    /**
     * Returned by getImageSourceKey; replaced with a new random value whenever page content is
     * committed or restored, so each committed state carries a different key.
     */
    protected long keyId;

    protected Color background = Color.WHITE;
    protected AlbumFormat.PageSize pageFormat;
    private Order order;
    /**
     * Resolution the stored coordinates use; new pages start at 254 and readResolve converts older
     * data to it.
     */
    private Float internalResolution;

    /**
     * Created lazily by getUserDefinedMagnets; readResolve rescales magnet positions together with
     * the page.
     */
    private ArrayList<Magnet> userDefinedMagnets;
    /**
     * Both strokes are built on first use in paintOverlay and then reused.
     */
    private transient BasicStroke marginStroke;
    private transient BasicStroke bendingStroke;

    /**
     * XML snapshots of the page, with undoPointer indexing the current one; null means no history
     * yet, and initialize or the next saveUndoState then starts one.
     */
    private transient ArrayList<String> undoStates;
    private transient int undoPointer;
    /**
     * Configured once on first use; snapshots leave out the order, the page format and each image
     * element's orderImage.
     */
    private transient XStream undoSerializer;

    /**
     * Told to refresh after each committed edit.
     */
    private transient OrderImage orderImage;

    /**
     * The page starts at 254 units resolution with a random key, and its size comes from the
     * format.
     */
    public AlbumPage(Order order, AlbumFormat.PageSize format)
    {
        keyId = idGenerator.nextLong();
        internalResolution = 254.0f;
        pageFormat = format;
        this.order = order;
        setSizeByFormat();
    }

    /**
     * Called by the deserializer after a page is loaded. Data saved without internalResolution is
     * treated as 200. Any value other than 254 is converted: for 200 the multiplier is 254 / 200 =
     * 1.27, so a magnet at 100 moves to 127. Setting the field to 254 afterwards keeps a later
     * load from scaling the page again.
     */
    private Object readResolve()
    {
        if(internalResolution == null) internalResolution = 200.0f;
        if(!internalResolution.equals(254.0f))
        {
            float multiplier =  254.0f / internalResolution;
            adjustResolution(multiplier);
            if(userDefinedMagnets != null)
            {
                for (Magnet m : userDefinedMagnets)
                {
                    m.setPosition(m.getPosition() * multiplier);
                }
            }

            internalResolution = 254.0f;
        }

        return this;
    }

    @Override
    protected ArrayList<Magnet> getUserDefinedMagnets()
    {
        if(userDefinedMagnets == null) userDefinedMagnets = new ArrayList<Magnet>();
        return userDefinedMagnets;
    }

    public Product getProduct()
    {
        return Product.Album;
    }

    /**
     * Pages are not copied through the generic element copy; setTemplateFrom copies a page's
     * content instead.
     */
    @Override
    public AlbumElement createCopy()
    {
        throw new UnsupportedOperationException("Method createCopy is not supported for AlbumPage.");
    }

    @Override
    public void refreshImage()
    {
        repaintTree();
    }

    /**
     * An order can be attached to a page that has none; any later attempt to replace it throws.
     */
    public void setOrder(Order order)
    {
        if(this.order != null) throw new RuntimeException("Cannot change Order for AlbumPage that already has one.");

        this.order = order;
    }

    public Order getOrder()
    {
        return order;
    }

    public AlbumFormat.PageSize getPageFormat()
    {
        return pageFormat;
    }

    @Override
    public void setOrderImage(OrderImage image)
    {
        orderImage = image;
    }

    public void setTemplateFrom(AlbumPage sourcePage)
    {
        setTemplateFrom(sourcePage, null, false);
    }

    /**
     * Replaces this page's content with template copies of the source page's active children. A
     * null filter accepts every class, and with isLockedOnly only locked elements are copied.
     * Elements whose createCopyAsTemplate returns null are skipped. Each copy keeps the source
     * element's uniqueId and is attached to this order and page by restoreFor.
     */
    public void setTemplateFrom(AlbumPage sourcePage, Set<Class<? extends  AlbumElement>> filter, boolean isLockedOnly)
    {
        clearPage();

        for(AlbumElement e : sourcePage.getActiveChildren())
        {
            if( (filter != null && !filter.contains(e.getClass()))
             || (isLockedOnly && !e.isLocked()) )
            {
                continue;
            }

            AlbumElement item = e.createCopyAsTemplate();

            if(item != null)
            {
                item.uniqueId = e.uniqueId;
                item.restoreFor(order, this);
            }
        }

        // Dropping the history makes the following forced applyEdit start a new list whose first
        // entry is the templated page, so undo cannot return to the old content. Without an order
        // no edit is committed here.
        clearUndoHistory();


        if(order != null) applyEdit(true);
    }

    /**
     * Adds one container per template item, placed for this page's current size and orientation.
     * With deleteOld false the containers are added on top of the existing content.
     */
    public void setTemplate(AlbumTemplate albumTemplate, boolean deleteOld)
    {
        if(deleteOld) clearPage();

        List<AlbumTemplate.Item>  list = albumTemplate.getItems(this);
        for(AlbumTemplate.Item item : list)
        {
            AlbumContainer c = new AlbumContainer(item);
            addChild(c);
        }

        clearUndoHistory();

        applyEdit(true);
    }

    /**
     * Each pass deletes only the first child and then starts a new iteration, so no loop continues
     * over a list that deleteSelf may have changed. The loop ends when a pass finds no children.
     */
    private void clearPage()
    {
        boolean repeat;
        do
        {
            repeat = false;
            for(AlbumElement e : getChildren())
            {
                e.deleteSelf();
                repeat = true;
                break;
            }
        }
        while(repeat);
    }

    /**
     * Masks are the only children this page rejects as image holders.
     */
    @Override
    public boolean canContainImage(AlbumElement child)
    {
        return !(child instanceof AlbumMask);
    }

    /**
     * Uses the format's full size and swaps the sides for vertical formats; for example, 300 by
     * 200 becomes 200 wide and 300 high.
     */
    public void setSizeByFormat()
    {
        float width = pageFormat.full.width;
        float height = pageFormat.full.height;

        if(pageFormat.isVertical())
        {
            float tmp = width;
            width = height;
            height = tmp;
        }

        setMetricSize(width, height);
    }

    /**
     * Only formats with a back section grow. The long side becomes full.width plus back.step for
     * each optional page, converted from millimetres: full.width 600, step 0.5 and 20 optional
     * pages give 610. The cast runs before the back check, so the order's properties must be
     * AlbumOrderProperties for every format.
     */
    public void adjustSizeForPageCount()
    {
        AlbumOrderProperties orderProps = (AlbumOrderProperties)order.getOrderProperties();

        if(pageFormat.back != null)
        {
            float adjusted = mmToUnits( pageFormat.full.width + pageFormat.back.step * orderProps.getOptionalPageCount());

            if(pageFormat.isVertical())
                setHeight(adjusted);
            else
                setWidth(adjusted);

            needRepaint();
        }
    }

    /**
     * Returns a duplicate of the image that has been selected into the order and has its
     * transition completed; callers place the duplicate, not the argument.
     */
    public static OrderImage prepareImage(OrderImage orderImage)
    {
        OrderImage copy = orderImage.getOrder().duplicateImage(orderImage, false);
        copy.selectIntoOrder();
        copy.completeTransition();
        return copy;
    }

    /**
     * The new element is scaled to fit, and the placement is committed as one undoable edit.
     */
    public void putImage(OrderImage orderImage)
    {
        orderImage = prepareImage(orderImage);

        AlbumElement item = AlbumHelper.createElement(orderImage);
        addChild(item);
        item.scaleToFit(true);

        applyEdit(true);
    }


    /**
     * Locks or unlocks every active descendant; this override does not change a lock flag on the
     * page itself.
     */
    @Override
    public void setLocked(boolean isLocked)
    {
        for(AlbumElement e : getActiveChildren())
        {
            setLockRecursive(e, isLocked);
        }
    }

    private static void setLockRecursive(AlbumElement e, boolean isLocked)
    {
        e.setLocked(isLocked);

        for(AlbumElement child : e.getActiveChildren())
            setLockRecursive(child, isLocked);
    }

    @Override
    protected void paintOverlay(float dpi, Graphics2D gr)
    {
        // Don't paint overlay in production or when it is hidden
        if(isProduction() || hideOverlay()) return;

        // ppm is pixels per metric unit; for example, a render width of 508 pixels across a page
        // 200 wide gives 2.54.
        gr.setComposite(AlphaComposite.SrcOver);

        DimensionF dim = getMetricSize();
        int renderWidth = getRenderWidth(dpi);
        int renderHeight = getRenderHeight(dpi);
        float ppm = renderWidth / dim.getWidth();
        gr.setColor(Color.RED );
        boolean isVertical = pageFormat.isVertical();

        // paint margin
        if(pageFormat.margin != null)
        {
            // The margin is swapped for vertical pages and swapped back after drawing, so the
            // format's margin values are left as they were.
            if(isVertical) pageFormat.margin.swap();

            gr.drawRect(
                (int)(pageFormat.margin.width * ppm),
                (int)(pageFormat.margin.height * ppm),
                (int)(renderWidth - pageFormat.margin.width * ppm * 2),
                (int)(renderHeight - pageFormat.margin.height * ppm * 2)
            );

            if(isVertical) pageFormat.margin.swap();
        }

        // The fold and spine lines below follow the page orientation, running across the height
        // on vertical pages.
        isVertical = pageFormat.isVertical();
        // paint middle
        if(pageFormat.isDoppelSeite())
        {
            // A 1-pixel dashed stroke, 4 on and 2 off.
            if(marginStroke == null) marginStroke = new BasicStroke(
                    1.0f,
                    BasicStroke.CAP_BUTT,
                    BasicStroke.JOIN_BEVEL,
                    1.0f,
                    new float[] { 4.0f, 2.0f },
                    0.0f);

            int center = (isVertical ? renderHeight : renderWidth) / 2;
            Stroke oldStroke = gr.getStroke();
            gr.setStroke(marginStroke);
            // Without a back section, a single fold line is drawn at the centre across the short
            // axis.
            if(pageFormat.back == null)
            {
                if(isVertical)
                    gr.drawLine(0, center, renderWidth,  center);
                else
                    gr.drawLine(center, 0, center, renderHeight);
            }
            else
            {
                // Falls back to one optional page when the order properties are not album
                // properties.
                int optionalPageCount = 1;
                if(order.getOrderProperties() instanceof AlbumOrderProperties)
                {
                    optionalPageCount = ((AlbumOrderProperties)order.getOrderProperties()).getOptionalPageCount();
                }

                // The two spine lines sit half of base plus step per page on each side of the
                // centre; for example, base 10, step 0.5, 20 pages and ppm 2 give off = 20, so the
                // lines are drawn at center - 20 and center + 20.
                float off = (pageFormat.back.base + pageFormat.back.step * optionalPageCount) * ppm / 2;

                if(isVertical)
                {
                    gr.drawLine(0, (int)(center - off), renderWidth,  (int)(center - off));
                    gr.drawLine(0, (int)(center + off), renderWidth,  (int)(center + off));
                }
                else
                {
                    gr.drawLine((int)(center - off), 0, (int)(center - off), renderHeight);
                    gr.drawLine((int)(center + off), 0, (int)(center + off), renderHeight);
                }

                // A defined bend adds solid orange lines bend units further out than the spine
                // lines.
                if(pageFormat.back.bend != null)
                {
                    if(bendingStroke == null) bendingStroke = new BasicStroke(1f);
                    gr.setStroke(bendingStroke);
                    gr.setColor(Color.ORANGE);

                    off += pageFormat.back.bend * ppm;

                    if(isVertical)
                    {
                        gr.drawLine(0, (int)(center - off), renderWidth,  (int)(center - off));
                        gr.drawLine(0, (int)(center + off), renderWidth,  (int)(center + off));
                    }
                    else
                    {
                        gr.drawLine((int)(center - off), 0, (int)(center - off), renderHeight);
                        gr.drawLine((int)(center + off), 0, (int)(center + off), renderHeight);
                    }

                }
            }

            // Only the stroke is restored; the colour set here stays on the Graphics2D.
            gr.setStroke(oldStroke);
        }
    }

    /**
     * Only a page without history removes deleted elements and records a starting snapshot here;
     * later calls leave the history alone.
     */
    @Override
    public void initialize()
    {
        if(undoStates == null)
        {
            removeDeleted();
            saveUndoState();
        }

        super.initialize();
    }

    public String getCurrentStateSerialized()
    {
        if(undoSerializer == null)
        {
            undoSerializer = new XStream();
            undoSerializer.omitField(AlbumPage.class, "order");
            undoSerializer.omitField(AlbumPage.class, "pageFormat");
            undoSerializer.omitField(AlbumImageBase.class, "orderImage");
        }

        return undoSerializer.toXML(this);
    }

    public void clearUndoHistory()
    {
        removeDeleted();
        undoStates = null;
    }

    /**
     * Appends a snapshot after the current position, first dropping any redo states beyond it.
     * With [A, B, C] and the pointer at 0, saving D leaves [A, D] with the pointer at 1.
     */
    public void saveUndoState()
    {
        if(undoStates == null)
        {
            undoStates = new ArrayList<String>();
            // Starting at -1 makes the first increment point at index 0.
            undoPointer = -1;
        }

        undoPointer++;

        while(undoPointer < undoStates.size()) undoStates.remove(undoPointer);

        undoStates.add(getCurrentStateSerialized());
    }

    /**
     * The first snapshot is the baseline, so undo needs the pointer above 0.
     */
    public boolean isUndoPossible()
    {
        return undoStates != null && undoPointer > 0;
    }

    /**
     * Moves back one snapshot and copies its state into this page through restore. The list stays
     * intact, so redo can move forward again.
     */
    public void performUndo()
    {
        if(!isUndoPossible())return;

        undoPointer--;

        XStream serializer = new XStream();
        AlbumPage savedPage = (AlbumPage)serializer.fromXML(undoStates.get(undoPointer));
        restore(savedPage);
        keyId = idGenerator.nextLong();
    }

    public boolean isRedoPossible()
    {
        return undoStates != null && undoPointer + 1 < undoStates.size();
    }

    public void performRedo()
    {
        if(!isRedoPossible())return;

        undoPointer++;

        XStream serializer = new XStream();
        AlbumPage savedPage = (AlbumPage)serializer.fromXML(undoStates.get(undoPointer));
        restore(savedPage);
        keyId = idGenerator.nextLong();
    }

    @Override
    public void changedByUser()
    {
        super.changedByUser();
        isModified = true;
    }

    /**
     * Commits pending changes; forced commits even when nothing was flagged. Children are
     * validated and z-sorted before the snapshot, so the snapshot holds the sorted state. After
     * that the key changes, the order image is refreshed and the order is saved, each once per
     * commit.
     */
    public void applyEdit(boolean forced)
    {
        if(isModified || forced)
        {
            validateChildren();
            doZSort();
            saveUndoState();
            keyId = idGenerator.nextLong();
            isModified = false;

            if(orderImage != null) orderImage.forceRefresh();
            if(order != null) order.saveState();
        }
    }

    @Override
    public void paint(float dpi, Graphics2D gr)
    {
        // A null background leaves the render area unfilled.
        if(background != null)
        {
            gr.setColor(background);
            gr.fillRect(0, 0, getRenderWidth(dpi), getRenderHeight(dpi));
        }
    }

    public Color getBackground()
    {
        return background;
    }

    public void setBackground(Color background)
    {
        this.background = background;
        needRepaint();
    }

    /**
     * Src replaces destination pixels rather than blending, which matches hasTransparency
     * returning false.
     */
    @Override
    protected Composite getComposite()
    {
        return AlphaComposite.Src;
    }

    @Override
    protected boolean hasTransparency()
    {
        return false;
    }

    /**
     * The page's reference point is its centre, half the width and half the height.
     */
    @Override
    public float getX()
    {
        return getWidth() / 2;
    }

    @Override
    public float getY()
    {
        return getHeight() / 2;
    }

    @Override
    public long getImageSourceKey()
    {
        return keyId;
    }

    @Override
    public ImageUtils.ImageFileStatus isSupported()
    {
        return ImageUtils.ImageFileStatus.OK;
    }

    @Override
    public Dimension getImageSize() throws IOException
    {
        return getRenderDimension(254.0f);
    }

    @Override
    public Integer getOrientation()
    {
        return 0;
    }

    /**
     * Returns "N/A" when there is no order or the order has no colour space.
     */
    @Override
    public String getProfileName() throws IOException
    {
        return order != null && order.getColorSpaceInstance() != null
              ? ImageUtils.getICCDescription(order.getColorSpaceInstance().getProfile())
              : "N/A";
    }

    @Override
    public boolean isProduction()
    {
        return isProduction;
    }

    @Override
    protected boolean hideOverlay()
    {
        return hideOverlay;
    }

    /**
     * Produces the print image at 254 dpi. The undo history is dropped, resources are freed, and
     * each direct image child prepares its production image. The result is tagged with the order's
     * colour space and written with the final quality and dpi, so an order with a colour space is
     * required. The finally block frees resources again and clears isProduction even when
     * rendering fails.
     */
    @Override
    public void writeFinalImage(OutputStream stream, int width, int height) throws IOException
    {
        clearUndoHistory();

        isProduction = true;

        try
        {
            freeResources();

            List<AlbumElement> list = getActiveChildren();
            for(AlbumElement e : list)
            {
                // Only direct children of the page are prepared
                if(e instanceof AlbumImageBase)
                {
                    ((AlbumImageBase)e).prepareProductionImage();
                }
            }

            // Forces a repaint after the children have swapped in their production images.
            needRepaint();

            RenderedImage result = ImageUtils.assignColorSpace(render(254.0f), order.getColorSpaceInstance());
            ExifUtils.writeImage(stream, result, ImageUtils.FINAL_QUALITY, order.getColorSpaceInstance().getProfile(), ImageUtils.FINAL_DPI);
        }
        finally
        {
            freeResources();
            isProduction = false;
        }
    }

    @Override
    public String getFinishedImageName()
    {
        return null;
    }

    @Override
    public void deleteFromOrder()
    {
        // Iterates over an array copy, so children can delete themselves during the loop.
        for(AlbumElement e : getChildren().toArray(new AlbumElement[0]))
        {
            e.deleteSelf();
        }
    }

    @Override
    public void generatePreview() throws IOException
    {
    }

    @Override
    public void selectIntoOrder() throws IOException
    {
    }

    @Override
    public BufferedImage getFastThumbnail()
    {
        return null;
    }

    // Renders the page without the overlay
    @Override
    public synchronized BufferedImage loadImage() throws IOException
    {
        // The method is synchronized because hideOverlay is an instance flag set around render;
        // the page renders at 72 dpi, and finally resets the flag even when rendering throws.
        try
        {
            hideOverlay = true;
            return render(72.0f, null);
        }
        finally
        {
            hideOverlay = false;
        }
    }

    @Override
    public synchronized BufferedImage loadImage(int preferredSize) throws IOException
    {
        try
        {
            hideOverlay = true;
            // The dpi that calculateDPI picks for the preferred size is rounded up to a whole
            // number.
            return render((float)Math.ceil(calculateDPI(preferredSize)),null);
        }
        finally
        {
            hideOverlay = false;
        }
    }
}
