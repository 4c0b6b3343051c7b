/*
 * Contract for loading images from a list of files into an order.
 */
package jaldevel.logic.imaging;

import java.io.File;
import java.util.List;

import jaldevel.logic.Order;

public interface OrderImageLoader {
    
    public void loadImages(Order anOrder, List<File> fileList);
    
    }
