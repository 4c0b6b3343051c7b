/*
 * An OrderImage is linked through setOrderImage, and selectIntoOrder then places the file into
 * order storage, after which generatePreview and deleteFromOrder work on the order's copies. In
 * FileBasedImage, JPEG and PNG files are copied as they are, other formats are re-encoded as JPEG,
 * and freeResources only clears cached EXIF and colour-profile data.
 */
package jaldevel.logic.imaging;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import jaldevel.logic.DimensionF;
import jaldevel.utils.ImageUtils;

/*
 * Sorgente dei dati di un'immagine, esterna o copiata all'interno di un ordine.
 */
public interface ImageSource {

    void deleteFromOrder();

    void generatePreview() throws IOException;
    
    DimensionF getMetricSize() throws IOException;
    
    String getDisplayName();

    void setDisplayName(String displayName);

    Dimension getImageSize() throws IOException;

    Integer getOrientation();

    String getProfileName() throws IOException;

    ImageUtils.ImageFileStatus isSupported();

    long getImageSourceKey();

    BufferedImage loadImage() throws IOException;
    
    BufferedImage loadImage(int preferredSize) throws IOException;

    void selectIntoOrder() throws IOException;

    String getFinishedImageName();

    BufferedImage getFastThumbnail();

    void writeFinalImage(OutputStream stream, int width, int height) throws IOException;

    void freeResources();

    void setOrderImage(OrderImage image);

    void refreshImage();
}
