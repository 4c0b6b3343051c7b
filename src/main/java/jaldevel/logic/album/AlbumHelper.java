/*
 * Stores album metadata on an OrderImage as extended properties under two fixed keys: the element
 * type and the page index. createElement builds the album element matching the stored type.
 * getImageType falls back to AlbumPage for images whose source is an AlbumPage and records it.
 * getOrderCoverPage finds the cover page an image was created from by identity.
 */
package jaldevel.logic.album;

import jaldevel.logic.imaging.OrderImage;

public class AlbumHelper {

    private static final String ELEMENT_KEY = "ALBUM_ELEMENT";
    private static final String INDEX_KEY = "IMAGE_INDEX";

    /**
     * Page index value reserved for the cover page.
     */
    public static final int COVER_PAGE_INDEX = -1;

    public static AlbumElement createElement(OrderImage img) {
        return ((AlbumImageType)img.getExtended(ELEMENT_KEY)).createElement(img);
    }

    public static AlbumImageType getImageType(OrderImage img) {
        AlbumImageType result = (AlbumImageType)img.getExtended(ELEMENT_KEY);
        // Untyped images coming from an AlbumPage are typed on first access, so later lookups read
        // the stored value directly.
        if (result == null && img.getImageSource() instanceof AlbumPage) {
            assignImageType(img, AlbumImageType.AlbumPage);
            result = AlbumImageType.AlbumPage;
        }
        return result;
    }

    public static void assignImageType(OrderImage img, AlbumImageType imageType) {
        img.setExtended(ELEMENT_KEY, imageType);
    }

    public static int getPageIndex(OrderImage img) {
        Object idx = img.getExtended(INDEX_KEY);
        if (idx == null) {
            // The index must be set with setPageIndex before it is read; an unassigned image fails
            // here instead of returning a default.
            throw new RuntimeException("Page index is not assigned to " + img.getImageName());
        }
        return (Integer)idx;
    }

    public static void setPageIndex(OrderImage img, int index) {
        img.setExtended(INDEX_KEY, new Integer(index));
    }

    public static AlbumPage getOrderCoverPage(AlbumPage[] coverPages, OrderImage img) {
        if (coverPages == null) {
            return null;
        }
        for (AlbumPage coverPageData : coverPages) {
            // Compares by reference, so only the very AlbumPage object that produced the image
            // matches.
            if (img.getImageSource() == coverPageData) {
                return coverPageData;
            }
        }
        return null;
    }
}
