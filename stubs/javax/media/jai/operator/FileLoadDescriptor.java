/*
 * Stand-in for JAI's javax.media.jai.operator.FileLoadDescriptor (Java Advanced Imaging is not on
 * Maven Central). Reads the first image of a file with ImageIO, keeping the file's own colour
 * model: where the reader offers an image type in a colour space of its own (the JDK's JPEG reader
 * does so for an embedded ICC profile, and otherwise converts to sRGB), that type is read, so the
 * samples stay unconverted and the profile stays with the image.
 */
package javax.media.jai.operator;

import java.awt.RenderingHints;
import java.awt.color.ColorSpace;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOException;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.stream.ImageInputStream;
import javax.media.jai.RenderedOp;

public class FileLoadDescriptor {

    private FileLoadDescriptor() {
    }

    /** decodeParam, checkFileLocking and hints are not used. */
    public static RenderedOp create(String fileName, Object decodeParam, Boolean checkFileLocking,
            RenderingHints hints) throws IOException {
        ImageInputStream input = ImageIO.createImageInputStream(new File(fileName));
        if (input == null)
            throw new IIOException("Cannot open " + fileName);
        try {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
            if (!readers.hasNext())
                throw new IIOException("No image reader for " + fileName);
            ImageReader reader = readers.next();
            try {
                reader.setInput(input, true, true);
                ImageReadParam param = reader.getDefaultReadParam();
                Iterator<ImageTypeSpecifier> types = reader.getImageTypes(0);
                while (types.hasNext()) {
                    ImageTypeSpecifier type = types.next();
                    if (!isBuiltIn(type.getColorModel().getColorSpace())) {
                        // a destination image rather than setDestinationType: the JPEG reader makes a
                        // new colour space when it reads, so the type would no longer match
                        param.setDestination(type.createBufferedImage(reader.getWidth(0), reader.getHeight(0)));
                        break;
                    }
                }
                return new RenderedOp(reader.read(0, param));
            } finally {
                reader.dispose();
            }
        } finally {
            input.close();
        }
    }

    private static boolean isBuiltIn(ColorSpace colorSpace) {
        for (int cs : BUILT_IN) {
            if (colorSpace == ColorSpace.getInstance(cs))
                return true;
        }
        return false;
    }

    private static final int[] BUILT_IN = {ColorSpace.CS_sRGB, ColorSpace.CS_LINEAR_RGB, ColorSpace.CS_GRAY,
            ColorSpace.CS_PYCC, ColorSpace.CS_CIEXYZ};
}
