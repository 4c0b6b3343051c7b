/*
 * Keeps the calendar template pages for one product and album format in an order of their own,
 * stored in a folder derived from the product name and the format code. getInstance first tries to
 * load that order and, if it gets nothing, builds a new container from TemplateOrderProperties
 * that copy the calendar's album format, seeded with one template page. addTemplatePage numbers
 * each page from a per-instance counter and registers the page as an album page image. Each
 * container receives a negative ID from a shared static counter.
 */
package jaldevel.logic.calendar;

import java.io.FileNotFoundException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.logic.Order;
import jaldevel.logic.OrderManager;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.album.AlbumFormat;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

public class TemplateContainer extends Order
{
    /**
     * Counts downward so container IDs stay negative.
     */
    private static transient int NextID = - 1;

    /** counter for templates of this order */
    private int templateIndex = 0;

    private TemplateContainer(OrderProperties properties)
    {
        super(NextID--, properties);
        // Decrementing past Integer.MIN_VALUE wraps to a positive value, and this check resets the
        // counter to -1.
        if (NextID >= 0) NextID = - 1;
    }

    public OrderImage addTemplatePage()
    {
        // The post-increment gives the first page index 0, which also appears in the display name.
        int index = templateIndex++;
        CalendarOrderProperties properties = getOrderProperties();
        AlbumFormat format = properties.getAlbumFormat();

        CalendarTemplatePage page = new CalendarTemplatePage(this, format.page);
        page.setDisplayName(Strings.get("Template") + " " + index);

        // The image is selected into the order and its transition completed before its type and
        // page index are assigned.
        OrderImage image = addImage(page, false);
        image.selectIntoOrder();
        image.completeTransition();
        
        AlbumHelper.assignImageType(image, AlbumImageType.AlbumPage);
        AlbumHelper.setPageIndex(image, index);

        return image;
    }

    public void setController(CalendarController controller)
    {
        this.controller = controller;
    }

    public static TemplateContainer getInstance(CalendarOrderProperties properties)
    {
        TemplateContainer order = null;
        try
        {
            // A ClassCastException from a folder holding another order type is caught below and
            // logged, and the code then falls through to building a new container.
            order = (TemplateContainer) OrderManager.getInstance().loadOrder(getOrderFolderName(properties));
        }
        catch (FileNotFoundException ex)
        {
        }
        catch (Throwable ex)
        {
            Logger.getLogger(TemplateContainer.class.getName()).log(Level.SEVERE, null, ex);
        }

        if (order == null)
        {
            // The container takes the calendar's page format, which sets its page size and folder.
            TemplateOrderProperties templateProperties = new TemplateOrderProperties();
            templateProperties.setAlbumFormat(properties.getAlbumFormat());
            order = new TemplateContainer(templateProperties);
            order.addTemplatePage();
        }
        return order;
    }

    public CalendarTemplatePage getDefaultTemplate()
    {
        // Returns a new page sized to the album format without adding it to the order.
        return new CalendarTemplatePage(this, this.<CalendarOrderProperties>getOrderProperties().getAlbumFormat().page);
    }

    public int getTemplateCount()
    {
        int result = 0;
        for (OrderImage img : getAllImages())
        {
            // Counts only the images that CalendarController recognises as template pages.
            if (CalendarController.isTemplatePage(img)) result++;
        }
        return result;
    }

    @Override
    protected String getOrderFolderName()
    {
        return getOrderFolderName(getOrderProperties());
    }

    private static String getOrderFolderName(CalendarOrderProperties properties)
    {
        // The path is built from the product's data subfolder, then "Template", then the album
        // format code.
        return FileUtils.combine(FileUtils.getDataSubFolder(properties.getProduct().name()), "Template", properties.getAlbumFormat().getCode());
    }
}
