/*
 * Adds the given files to an order as predefined album images of the type fixed at construction,
 * through the order's AlbumController; any other controller type fails the cast. An IOException is
 * logged at SEVERE and not passed to the caller.
 */
package jaldevel.ui.album;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumController;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.imaging.OrderImageLoader;

public class LoadPredefinedImages implements OrderImageLoader {

    private AlbumImageType type;

    public LoadPredefinedImages(AlbumImageType elementType) {
        this.type = elementType;
    }

    @Override
    public void loadImages(Order order, List<File> files) {
        try {
            ((AlbumController)order.getController()).addPredefinedImages(files, type);
        } catch (IOException ex) {
            Logger.getLogger(LoadPredefinedImages.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
}
