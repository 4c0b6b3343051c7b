/*
 * Holds the settings of a digital print order: surface, print type, product and format. When an
 * order is created, it creates one album page image per image the print type needs, and it types
 * each added image. It also provides the controller and writer for such orders, and it supplies
 * the lists of surfaces, types and formats.
 */
package jaldevel.logic.digitalprint;

import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.OrderSettingsInfo;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumFormat;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.AlbumTemplate;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

public class DigitalPrintOrderProperties extends OrderProperties {
    /**
     * Defaults for a new order: Glanz surface and the one-image GreetingCard1 type.
     */
    private DigitalPrintSurface surfaceType = DigitalPrintSurface.Glanz;
    private DigitalPrintType digitalPrintType = DigitalPrintType.GreetingCard1;

    @Override
    public void onOrderCreated(Order order) {
        super.onOrderCreated(order);
        // Colour space is copied from stored settings only when settings exist; otherwise the
        // order keeps its own.
        OrderSettingsInfo orderSettings = Storage.getInstance().getOrderSettingsInfo();
        if (orderSettings != null) {
            order.setColorSpace(orderSettings.getAlbumColorSpace());
        }
        // The type is read from the order's own properties, and each page needed gets an index;
        // FoldedCard, for example, gets pages 0 and 1.
        DigitalPrintType digitalPrintType = ((DigitalPrintOrderProperties) order.getOrderProperties()).digitalPrintType;
        for (int i = 0; i < digitalPrintType.getImageCount(); i++) {
            addPage(order, i);
        }
    }

    @Override
    public void imageSurfaceUpdated(OrderImage img) {
        super.imageSurfaceUpdated(img);
        fixArtikel(img);
    }

    @Override
    public DigitalPrintSurface getSurface() {
        return surfaceType;
    }

    public void setSurface(DigitalPrintSurface surface) {
        surfaceType = surface;
    }

    @Override
    public void setSurface(Enum surface) {
        setSurface((DigitalPrintSurface) surface);
    }

    @Override
    public Product getProduct() {
        return Product.DigitalPrint;
    }

    public DigitalPrintType getType() {
        return digitalPrintType;
    }

    public void setType(DigitalPrintType digitalPrintType) {
        this.digitalPrintType = digitalPrintType;
    }

    @Override
    public EditingController createController(Order order) {
        return new DigitalPrintController(order);
    }

    @Override
    public OrderWriter createWriter(Order order) {
        return new DigitalPrintWriter(order);
    }


    @Override
    public void initImage(OrderImage orderImage) {
        // Every image first gets the order format; file-based images are then retyped as plain
        // Image with a Free format, which keeps them apart from the album pages.
        super.initImage(orderImage);
        orderImage.setFormat(getFormat());
        if (orderImage.getImageSource() instanceof FileBasedImage) {
            AlbumHelper.assignImageType(orderImage, AlbumImageType.Image);
            orderImage.setFormat(new PrintFormat(PrintFormat.FormatType.Free));
        }
    }
    @Override
    public Object[] getSurfaces() {
        return DigitalPrintSurface.values();
    }

    public PrintFormat[] getFormats(DigitalPrintType type) {
        return Storage.getInstance().getFormats(type.name());
    }

    public DigitalPrintType[] getTypes() {
        return DigitalPrintType.values();
    }

    /**
     * The print type is ignored; every type gets all surfaces.
     */
    public Object[] getSurfaces(DigitalPrintType printType) {
        return getSurfaces();
    }

    @Override
    public String getProductId() {
        return getType().name();
    }

    private void addPage(Order order, int index) {
        // Page size for a generated page, which always reports itself as not vertical.
        AlbumFormat.PageSize pageSize = new AlbumFormat.PageSize() {
            @Override
            public boolean isVertical() {
                return false;
            }
        };
        PrintFormat.PageSize formatPageSize = getFormat().pageSize;
        // When the format defines a page size, its full, margin and back sizes are copied;
        // otherwise a single full size is built from the format's width and height.
        if (formatPageSize != null) {
            pageSize.full = formatPageSize.full;
            pageSize.margin = formatPageSize.margin;
            pageSize.back = formatPageSize.back;
        } else {
            pageSize.full = new AlbumFormat.FullSize();
            pageSize.full.single = true;
            pageSize.full.height = getFormat().height;
            pageSize.full.width = getFormat().width;
        }
        AlbumPage page = new AlbumPage(order, pageSize);
        page.setTemplate(AlbumTemplate.getTemplates()[0], true);
        // Display names come from keys by index, such as "DigitalPrintPage0".
        page.setDisplayName(Strings.get("DigitalPrintPage" + index));
        OrderImage image = order.addImage(page, false);
        // The page is selected into the order and tagged as AlbumPage with its index, the tags the
        // controller and writer filter on.
        image.selectIntoOrder();
        AlbumHelper.assignImageType(image, AlbumImageType.AlbumPage);
        AlbumHelper.setPageIndex(image, index);
    }

}
