package jaldevel.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;

/** The rules photo loading rests on: EXIF orientation and the metadata of JPEG and TIFF files. */
public class ImageUtilsTest {

    /** A small JPEG; with an orientation, an APP1 Exif segment holding only that tag follows SOI. */
    static File jpeg(File dir, String name, int orientation) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpeg", out);
        byte[] jpg = out.toByteArray();
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        file.write(jpg, 0, 2);
        if (orientation > 0) {
            byte[] exif = {'E', 'x', 'i', 'f', 0, 0, 'M', 'M', 0, 42, 0, 0, 0, 8, 0, 1,
                0x01, 0x12, 0, 3, 0, 0, 0, 1, 0, (byte) orientation, 0, 0, 0, 0, 0, 0};
            file.write(new byte[] {(byte) 0xFF, (byte) 0xE1, 0, (byte) (exif.length + 2)});
            file.write(exif);
        }
        file.write(jpg, 2, jpg.length - 2);
        File f = new File(dir, name);
        Files.write(f.toPath(), file.toByteArray());
        return f;
    }

    @Test
    void exifOrientationBecomesQuarterTurns() throws Exception {
        File dir = Files.createTempDirectory("exif").toFile();
        int[][] cases = {{0, 1, 0}, {1, 1, 0}, {6, 6, 1}, {3, 3, 2}, {8, 8, 3}, {2, 2, 0}};
        for (int[] c : cases) {
            File f = jpeg(dir, "o" + c[0] + ".jpg", c[0]);
            assertEquals(c[1], ImageUtils.getOrientation(new ImageUtils.FileExifContainer(f.getPath()), false), f.getName());
            assertEquals(c[2], ImageUtils.getOrientation(new ImageUtils.FileExifContainer(f.getPath()), true), f.getName());
        }
        // A file that is no image gives the neutral value.
        File bad = new File(dir, "bad.jpg");
        Files.write(bad.toPath(), new byte[] {1, 2, 3});
        assertEquals(0, ImageUtils.getOrientation(new ImageUtils.FileExifContainer(bad.getPath()), true));
    }

    @Test
    void tiffMetadataIsReadThroughTheJpegParser() throws Exception {
        File dir = Files.createTempDirectory("tiff").toFile();
        // Below 64 KB the stream ends at the first strip; above it, after the first 64 KB.
        for (int side : new int[] {40, 400}) {
            File tif = new File(dir, side + ".tif");
            assertTrue(ImageIO.write(new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB), "tiff", tif));
            Metadata metadata = ImageUtils.getMetadata(tif.getPath());
            assertNotNull(metadata, tif.getName());
            ExifIFD0Directory ifd0 = metadata.getFirstDirectoryOfType(ExifIFD0Directory.class);
            assertNotNull(ifd0, tif.getName());
            assertEquals(side, ifd0.getInt(ExifIFD0Directory.TAG_IMAGE_WIDTH), tif.getName());
        }
    }

    /** A photo that fails to load fails again when asked for again, instead of being waited for. */
    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void rasterThatFailedToLoadFailsAgain() throws Exception {
        File broken = new File(Files.createTempDirectory("raster").toFile(), "broken.jpg");
        Files.write(broken.toPath(), "not an image".getBytes());
        assertThrows(IOException.class, () -> RasterLoader.getInstance().getRaster(broken.getPath()));
        assertThrows(IOException.class, () -> RasterLoader.getInstance().getRaster(broken.getPath()));
    }
}
