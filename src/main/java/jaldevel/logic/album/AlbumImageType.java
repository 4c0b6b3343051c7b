/*
 * Kinds of album image elements stored on an OrderImage; createElement builds Image, Background,
 * Frame and Mask elements and returns null for AlbumPage and Template.
 */
package jaldevel.logic.album;

import jaldevel.logic.imaging.OrderImage;

public enum AlbumImageType {

    AlbumPage, Image, Frame, Background, Mask, Template;

    public AlbumImageBase createElement(OrderImage img) {
        switch (this) {
            case Image:
                return new AlbumImage(img);
            case Background:
                return new AlbumBackground(img);
            case Frame:
                return new AlbumFrame(img);
            case Mask:
                return new AlbumMask(img);
        }
        return null;
    }
}
