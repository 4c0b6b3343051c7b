/*
 * Plain photo element; a template copy wraps it in a new AlbumContainer, and setParent climbs past
 * contained parents that reject the image.
 */
package jaldevel.logic.album;

import jaldevel.logic.imaging.OrderImage;

public class AlbumImage extends AlbumImageBase {

    public AlbumImage(OrderImage orderImage) {
        super(orderImage);
    }

    @Override
    public AlbumElement createCopyAsTemplate() {
        return new AlbumContainer(this);
    }

    @Override
    protected AlbumImageType getImageType() {
        return AlbumImageType.Image;
    }

    @Override
    public void setParent(AlbumElement parent) {
        if (parent.canContainImage(this) || !parent.isContained()) {
            super.setParent(parent);
        } else {
            // Adds the rejecting parent's offset from its origin so the image keeps its visual
            // position, then retries one level up.
            setLocation(getX() + parent.getX() - parent.getOriginX(), getY() + parent.getY() - parent.getOriginY());
            setParent(parent.getParent());
        }
    }
}
