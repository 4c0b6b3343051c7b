/*
 * Writes out digital print orders, using album page images only. It adds the print type to the
 * extended order details and builds the order name from user number, order, a product tag and the
 * surface code. Before the images are written, it stamps the order format's article id on each
 * one.
 */
package jaldevel.logic.digitalprint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.stream.Collectors;

import jaldevel.logic.Order;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.imaging.OrderImage;

public class DigitalPrintWriter extends OrderWriter {

    public DigitalPrintWriter(Order order) {
        super(order);
    }

    @Override
    protected HashMap<String, String> extendedOrderDetails() {
        HashMap<String, String> ext = super.extendedOrderDetails();
        // The print type is stored as its enum name, for example "GreetingCard2".
        ext.put("Type", ((DigitalPrintOrderProperties) order.getOrderProperties()).getType().name());
        return ext;
    }

    @Override
    protected String getNameForOrder() {
        String productName = "DDR";
        // Yields, for example, "<userNumber>_<order>_DDR_SP" for a SilkPearl surface.
        return String.format("%1$s_%2$s_%3$s_%4$s",
                userInfo.getNumber(),
                order.toString(),
                productName,
                ((DigitalPrintSurface) order.getOrderProperties().getSurface()).getCode());
    }

    @Override
    protected ArrayList<OrderImage> getImagesToWrite() {
        DigitalPrintOrderProperties properties = (DigitalPrintOrderProperties) order.getOrderProperties();
        // Only AlbumPage images are written; each page's format gets the order format's article
        // id, a change made on the image itself.
        return new ArrayList<>(order.getAssignedImages().stream()
                .filter(img -> AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage)
                .map(img -> {
                    img.getFormat().setArtikelId(properties.getFormat().getArtikelId());
                    return img;
                })
                .collect(Collectors.toList()));
    }

}
