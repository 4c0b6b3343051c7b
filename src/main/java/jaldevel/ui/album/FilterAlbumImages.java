package jaldevel.ui.album;

import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageFilter;

/**
 * Filter accepting album images of a given image type
 * that do not belong to the order.
 */
public class FilterAlbumImages implements OrderImageFilter {
    private AlbumImageType type;

    public FilterAlbumImages(AlbumImageType elementType) {
        this.type = elementType;
    }

    @Override
    public boolean acceptImage(OrderImage img) {
        // Rejects images already in the order, then requires an exact match of the image type.
        return !img.belongsToOrder() &&
               AlbumHelper.getImageType(img) == type;
    }
}
