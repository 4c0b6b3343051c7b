/*
 * Writes an album order. It adds the album settings to the order details and emits only the album
 * pages, naming, numbering and pricing each one by the page index stored on its image. Ordinary
 * pages keep their index as their number; cover pages, which carry negative indexes, are numbered
 * after all ordinary pages.
 */
package jaldevel.logic.album;

import java.awt.color.ICC_ColorSpace;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

import jaldevel.logic.Order;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.ImageUtils;

public class AlbumOrderWriter extends OrderWriter {

    /**
     * Pages with an index up to this value use the article's value id; higher pages use its plus10
     * id.
     */
    private static final int ALBUM_PAGE_LIMIT = 10;

    public AlbumOrderWriter(Order order) {
        super(order);
    }

    /**
     * Leder is written only when one is chosen and the cover has leder. ICC is empty text when
     * there is no color space, and an IOException while describing the profile is logged and
     * leaves ICC out.
     */
    @Override
    protected void addCustomOrderDetails(Element details) {
        super.addCustomOrderDetails(details);
        AlbumOrderProperties album = (AlbumOrderProperties) order.getOrderProperties();
        append(details, "Buchblock", album.getAlbumType().getCode());
        append(details, "Collection", album.getAlbumCollection().getCode());
        append(details, "Format", album.getAlbumFormat().getCode());
        append(details, "Einband", album.getAlbumCover().getCode());
        append(details, "Artikle", album.getAlbumArticle().value);
        if (album.getAlbumLeder() != null && album.getAlbumCover().hasLeder()) {
            append(details, "Leder", album.getAlbumLeder().getCode());
        }
        append(details, "Spiegel", album.getAlbumSpiegel().getCode());
        try {
            ICC_ColorSpace cs = order.getColorSpaceInstance();
            append(details, "ICC", cs != null ? ImageUtils.getICCDescription(cs.getProfile()) : "");
        } catch (IOException ex) {
            Logger.getLogger(AlbumOrderWriter.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Index -1 gives Einband, -2 gives Einband002, and page 7 gives Doppelseite007.
     */
    @Override
    protected String getNameForImage(OrderImage img) {
        int index = AlbumHelper.getPageIndex(img);
        if (index <= -1) {
            return "Einband" + (index == -1 ? "" : String.format("%1$03d", Math.abs(index)));
        } else {
            return "Doppelseite" + String.format("%1$03d", index);
        }
    }

    @Override
    protected String getNameForOrder() {
        return String.format("%1$s_%2$s_AL", userInfo.getNumber(), order.toString());
    }

    /**
     * Counting goes through getImagesToWrite, so it also sets the article ids.
     */
    @Override
    protected int getImagesCount() {
        return getImagesToWrite().size();
    }

    /**
     * Collects the album pages in assigned order and sets each one's article id. Cover indexes and
     * pages 1 to 10 get value; pages 11 and up get plus10.
     */
    @Override
    protected ArrayList<OrderImage> getImagesToWrite() {
        ArrayList<OrderImage> result = new ArrayList<>();
        AlbumOrderProperties album = (AlbumOrderProperties) order.getOrderProperties();
        for (OrderImage img : order.getAssignedImages()) {
            if (AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage) {
                img.getFormat().setArtikelId(AlbumHelper.getPageIndex(img) <= ALBUM_PAGE_LIMIT ? album.getAlbumArticle().value : album.getAlbumArticle().plus10);
                result.add(img);
            }
        }
        return result;
    }

    /**
     * With 12 ordinary pages, cover -1 becomes 13 and cover -2 becomes 14.
     */
    @Override
    protected int getImageNumber(OrderImage img) {
        int index = AlbumHelper.getPageIndex(img);
        if (index <= -1) {
            return getNonAlbumImagesCount() - index;
        } else {
            return index;
        }
    }

    /**
     * Counts the written pages with index 0 or more, which are the non-cover pages.
     */
    private int getNonAlbumImagesCount() {
        int count = 0;
        for (OrderImage img : getImagesToWrite()) {
            if (AlbumHelper.getPageIndex(img) > -1) {
                ++count;
            }
        }
        return count;
    }
}
