package jaldevel.logic.imaging;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

import jaldevel.AppFixture;
import jaldevel.logic.Order;
import jaldevel.logic.OrderManager;
import jaldevel.logic.Product;

/**
 * A thumbnail is made once into data/Thumbnails, listed in data/thumbnails.dat, and read
 * back from there by the next start's manager; without the list it is made again.
 */
public class ThumbnailCacheTest {

    static BufferedImage filled(Color color, int w, int h) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    /** What a new start does: a fresh manager that reads thumbnails.dat. */
    static ThumbnailManager restart() throws Exception {
        java.lang.reflect.Field instance = ThumbnailManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        return ThumbnailManager.getInstance();
    }

    static boolean isRed(BufferedImage img) {
        Color c = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
        return c.getRed() > 200 && c.getBlue() < 60;
    }

    @Test
    void thumbnailsAreKeptInTheDataFolderAndReadBack() throws Exception {
        File home = AppFixture.useTempHome();
        AppFixture.saveUser("0001234567", "21");
        AppFixture.start();
        File data = new File(home, ".JaldevelOrderTest/data");
        File photo = new File(Files.createTempDirectory("photos").toFile(), "blue.jpg");
        ImageIO.write(filled(Color.BLUE, 800, 600), "jpeg", photo);

        Order order = AppFixture.onEdt(() -> {
            OrderManager.getInstance().startNewOrder(Product.ProfiPrint.createOrderProperties());
            return OrderManager.getInstance().getLastUnsentOrder(Product.ProfiPrint);
        });
        AppFixture.onEdt(() -> {
            order.getController().loadImages(order, Arrays.asList(photo));
            return null;
        });
        OrderImage img = order.getExternalImages().get(0);

        BufferedImage thumb = ThumbnailManager.getInstance().getImage(img, 160);
        assertEquals(160, thumb.getWidth());
        File[] files = new File(data, "Thumbnails").listFiles(File::isDirectory);
        File cached = null;
        for (File dir : files) {
            for (File f : dir.listFiles()) {
                if (f.getName().endsWith("_160.jpg")) {
                    cached = f;
                }
            }
        }
        assertNotNull(cached, "no thumbnail file in data/Thumbnails");
        File list = new File(data, "thumbnails.dat");
        for (int i = 0; i < 50 && !list.isFile(); i++) {
            Thread.sleep(100);
        }
        assertTrue(list.isFile());
        Thread.sleep(300);

        // After a restart the file is used as it is: marked red, it comes back red.
        ImageIO.write(filled(Color.RED, 160, 120), "jpeg", cached);
        assertTrue(isRed(restart().getImage(img, 160)));

        // Without the list the thumbnail is made again from the photo.
        assertTrue(list.delete());
        assertFalse(isRed(restart().getImage(img, 160)));
    }
}
