/*
 * Loads, inspects, converts and writes images, combining ImageIO readers and writers, JAI
 * operations, Sanselan header parsing and metadata-extractor EXIF reading. Most file access goes
 * through the SafeFile wrappers. Every reader taken from openImageReader is handed back to
 * closeImageReader in a finally block. Raster work reads a possibly subsampled raster with
 * loadRaster, then maps it through an ImageTransform whose transforms are in full-size
 * coordinates, so transformImage rescales them by the subsampling ratio. TIFF EXIF data is read by
 * presenting the file as a JPEG through FakeJpegStream, with the TIFF reader as fallback. The only
 * shared state is the lazily cached default sRGB profile.
 */
package jaldevel.utils;

import com.drew.imaging.ImageProcessingException;
import com.drew.imaging.jpeg.JpegMetadataReader;
import com.drew.imaging.jpeg.JpegProcessingException;
import com.drew.imaging.tiff.TiffMetadataReader;
import com.drew.metadata.Metadata;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifThumbnailDirectory;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BandCombineOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.event.IIOReadProgressListener;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;
import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RasterFactory;
import javax.media.jai.RenderedOp;
import javax.media.jai.operator.BandMergeDescriptor;
import javax.media.jai.operator.BandSelectDescriptor;
import javax.media.jai.operator.ColorConvertDescriptor;
import javax.media.jai.operator.FileLoadDescriptor;
import javax.media.jai.operator.FormatDescriptor;

import org.apache.sanselan.ImageInfo;
import org.apache.sanselan.ImageReadException;
import org.apache.sanselan.Sanselan;

import jaldevel.logic.DimensionF;
import jaldevel.logic.imaging.ImageTransform;
import jaldevel.utils.file.FileUtils;
import jaldevel.utils.file.sync.SafeFile;
import jaldevel.utils.file.sync.SafeFileInputStream;
import jaldevel.utils.file.sync.SafeImageInputStream;

public class ImageUtils {

  public static final int INTERPOLATION_TYPE = 3;
  public static final Object INTERPOLATION_RENDERING_HINT = RenderingHints.VALUE_INTERPOLATION_BICUBIC;

  public static final int FINAL_DPI = 254;
  /**
   * 254 / 25.4 gives 10.0 dots per millimetre; getMetricSize's fallback uses the same 10 pixels
   * per mm.
   */
  public static final double FINAL_DOTS_PER_MM = FINAL_DPI / 25.4;
  /**
   * The quality values are JPEG compression qualities on ImageWriteParam's 0 to 1 scale;
   * writeImage applies them only when the chosen suffix is "jpg".
   */
  public static final float FINAL_QUALITY = 0.98f;
  public static final float THUMBNAIL_QUALITY = 0.7f;
  public static final float PREVIEW_QUALITY = 0.8f;
  public static final float COPY_QUALITY = 1.00f;
  /**
   * Filled on first use by getDefaultICCProfile and kept for the rest of the run.
   */
  private static ICC_Profile default_sRGB_Profile;
  /** JFIF's RGB to YCbCr; the offsets round to the nearest level and stay within a byte. */
  private static final float[][] RGB_TO_YCBCR = {
    {0.299f, 0.587f, 0.114f, 0.5f},
    {-0.168736f, -0.331264f, 0.5f, 128.49f},
    {0.5f, -0.418688f, -0.081312f, 128.49f}};

  /**
   * The stream is opened before any reader is chosen, so it is closed on the RuntimeException
   * path. This keeps a failed lookup from leaving the file open.
   */
  public static ImageReader openImageReader(String fileName) throws IOException {
    String ext = FileUtils.getExtension(fileName);
    ImageInputStream input = new SafeImageInputStream(fileName);
    // A reader that knows the content comes first: a PNG photo's preview and final image are JPEGs
    // under its name. Otherwise takes the first reader registered for the file extension; with
    // none, next() throws NoSuchElementException. The caller owns the reader and must release it
    // through closeImageReader.
    Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
    try {
      ImageReader reader = readers.hasNext() ? readers.next() : ImageIO.getImageReadersBySuffix(ext).next();
      reader.setInput(input);
      return reader;
    } catch (RuntimeException ex) {
      input.close();
      throw ex;
    }
  }

  /**
   * Closes the reader's input stream as well as disposing the reader, since openImageReader gives
   * the reader sole ownership of the stream; a null reader is ignored so finally blocks can call
   * this unconditionally.
   */
  public static void closeImageReader(ImageReader reader) throws IOException {
    if (reader != null) {
      Object obj = reader.getInput();
      if (obj instanceof ImageInputStream) {
        ((ImageInputStream)obj).close();
      }
      reader.dispose();
      reader = null;
    }
  }

  /**
   * JPEG files are read directly. TIFF files are first wrapped in FakeJpegStream so the JPEG
   * metadata reader parses them; if that reader rejects the stream, the TIFF reader is used
   * instead. Any other format returns null, as does an IOException inside the TIFF branch, which
   * is only logged. Other IOExceptions become ImageProcessingException, and the SafeFile is
   * released on every path.
   */
  public static Metadata getMetadata(String fileName) throws ImageProcessingException {
    SafeFile safeFile = null;
    try {
      safeFile = new SafeFile(fileName);
      File tmp = safeFile.getFile(true);
      Metadata metadata = null;
      ImageType type = getImageFormat(fileName);
      if (type == ImageType.JPEG) {
        metadata = JpegMetadataReader.readMetadata(tmp);
      } else if (type == ImageType.TIFF) {
        try {
          FakeJpegStream fakeStream = new FakeJpegStream(tmp);
          try {
            metadata = JpegMetadataReader.readMetadata(fakeStream);
          } finally {
            fakeStream.close();
          }
        } catch (IOException ex) {
          Logger.getLogger(ImageUtils.class.getName()).log(Level.SEVERE, null, ex);
        } catch (JpegProcessingException ex) {
          metadata = TiffMetadataReader.readMetadata(tmp);
        }
      }
      if (metadata == null) return null;
      return metadata;
    } catch (IOException ex) {
      throw new ImageProcessingException(ex);
    } finally {
      if (safeFile != null)
        safeFile.release();
    }
  }

  public static Dimension getImageSize(String fileName) throws IOException {
    SafeFileInputStream inputStream = new SafeFileInputStream(fileName);
    try {
      // Sanselan parse errors surface as plain IOException carrying only the message.
      return Sanselan.getImageSize(inputStream, null);
    } catch (ImageReadException ex) {
      throw new IOException(ex.getMessage());
    } finally {
      inputStream.close();
    }
  }

  public static BufferedImage loadFullImage(String fileName) throws IOException {
    // FileLoad yields a JAI RenderedOp, so the RenderedImage overload copies it into a
    // BufferedImage through PlanarImage.
    RenderedImage img = FileLoadDescriptor.create(fileName, null, false, null);
    return getBufferedImage(img);
  }

  public static Raster loadRaster(String fileName) throws IOException {
    return loadRaster(fileName, 0);
  }

  /**
   * The preferredSize subsampling keeps every n-th pixel so the longer side lands near
   * preferredSize. For a 4000x3000 image and preferredSize 1000, subsample is 4 and the raster is
   * 1000x750. When preferredSize exceeds the longer side, integer division gives 0, which is
   * raised to 1. Zero means full size. The progress handler lets an interrupted thread abort the
   * read.
   */
  public static Raster loadRaster(String fileName, int preferredSize) throws IOException {
    ImageReader reader = null;
    try {
      reader = openImageReader(fileName);
      reader.addIIOReadProgressListener(new IIOReadProgressHandler());
      ImageReadParam param = reader.getDefaultReadParam();
      if (preferredSize != 0) {
        int subsample = Math.max(Math.max(reader.getWidth(0), reader.getHeight(0)) / preferredSize, 1);
        param.setSourceSubsampling(subsample, subsample, 0, 0);
      }
      if (!reader.canReadRaster()) {
        // The PNG reader reads no raster: its image is handed on as the JPEG reader's raster
        // comes, three YCbCr bytes a pixel and no alpha.
        BufferedImage image = getBufferedImage(reader.read(0, param), true);
        WritableRaster raster = Raster.createInterleavedRaster(DataBuffer.TYPE_BYTE, image.getWidth(), image.getHeight(), 3, null);
        return new BandCombineOp(RGB_TO_YCBCR, null).filter(image.getRaster(), raster);
      }
      return reader.readRaster(0, param);
    } finally {
      closeImageReader(reader);
    }
  }

  /**
   * The profile is looked up in the ICC data folder, trying the .icc name before the .icm name.
   * When neither file exists, a RuntimeException with the localized "Color_Profile_Not_Found"
   * message is thrown rather than an IOException.
   */
  public static ICC_ColorSpace getColorSpace(String colorSpace) throws IOException {
    String subFolder = FileUtils.getDataSubFolder("ICC");
    String fileName;
    String tryICC = FileUtils.combine(subFolder, colorSpace + ".icc");
    String tryICM = FileUtils.combine(subFolder, colorSpace + ".icm");
    File fICC = new File(tryICC);
    if (fICC.exists()) {
      fileName = tryICC;
    } else {
      File fICM = new File(tryICM);
      if (fICM.exists()) {
        fileName = tryICM;
      } else {
        throw new RuntimeException(Strings.format("Color_Profile_Not_Found", colorSpace));
      }
    }
    return new ICC_ColorSpace(ICC_Profile.getInstance(fileName));
  }

  public static RenderedImage loadFullImageWithProfile(String fileName) throws IOException {
    RenderedImage img = FileLoadDescriptor.create(fileName, null, false, null);
    ICC_Profile profile = getICCProfile(fileName);
    // A color space is assigned when the file carries an ICC profile, or when the color model's
    // component count disagrees with the sample model's band count. Without a profile, one color
    // component means gray and anything else means sRGB.
    if ((profile != null) || (img.getColorModel().getNumComponents() != img.getSampleModel().getNumBands())) {
      ColorSpace colorSpace;
      if (profile != null) {
        colorSpace = new ICC_ColorSpace(profile);
      } else {
        colorSpace = ColorSpace.getInstance(img.getColorModel().getNumColorComponents() == 1 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
      }
      img = assignColorSpace(img, colorSpace);
    }
    return img;
  }

  /**
   * Relabels the pixels rather than converting them. The Format operation re-lays the data as
   * banded bytes with the original band count and attaches a color model for the given space,
   * keeping the original alpha, premultiplication and transparency settings.
   */
  public static RenderedImage assignColorSpace(RenderedImage sourceImage, ColorSpace colorSpace) {
    ColorModel cmOriginal = sourceImage.getColorModel();
    SampleModel smOriginal = sourceImage.getSampleModel();
    ColorModel colorModel = RasterFactory.createComponentColorModel(DataBuffer.TYPE_BYTE, colorSpace, cmOriginal.hasAlpha(), cmOriginal.isAlphaPremultiplied(), cmOriginal.getTransparency());
    SampleModel sampleModel = RasterFactory.createBandedSampleModel(DataBuffer.TYPE_BYTE, smOriginal.getWidth(), smOriginal.getHeight(), cmOriginal.getNumComponents());
    ImageLayout imageLayout = new ImageLayout();
    imageLayout.setColorModel(colorModel);
    imageLayout.setSampleModel(sampleModel);
    RenderingHints hints = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
    return FormatDescriptor.create(sourceImage, DataBuffer.TYPE_BYTE, hints);
  }

  /**
   * The pixel values are first treated as sRGB, then drawn into a plain INT RGB or ARGB image. The
   * result carries the source numbers without its original profile.
   */
  public static RenderedImage discardColorSpace(RenderedImage sourceImage) {
    BufferedImage imgPlain = new BufferedImage(sourceImage.getWidth(),
            sourceImage.getHeight(), sourceImage.getColorModel().hasAlpha() ?
            BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    Graphics2D gr = imgPlain.createGraphics();
    gr.drawRenderedImage(assignColorSpace(sourceImage, ColorSpace.getInstance(ColorSpace.CS_sRGB)), new AffineTransform());
    gr.dispose();
    return imgPlain;
  }

  /**
   * Assumes alpha, when present, is band 3 after three color bands. Alpha is split off because the
   * destination color model is built opaque, converted without it, then merged back as the last
   * band.
   */
  public static RenderedImage convertColorSpace(RenderedImage sourceImage, ColorSpace dstColorSpace) throws IOException {
    RenderedImage alphaChannel = null;
    if (sourceImage.getColorModel().hasAlpha()) {
      alphaChannel = BandSelectDescriptor.create(sourceImage, new int[]{3}, null);
      sourceImage = BandSelectDescriptor.create(sourceImage, new int[]{0, 1, 2}, null);
    }
    ColorModel dstColorModel = RasterFactory.createComponentColorModel(
            sourceImage.getSampleModel().getDataType(),
            dstColorSpace, false, false, Transparency.OPAQUE);
    ImageLayout imageLayout = new ImageLayout();
    imageLayout.setSampleModel(dstColorModel.createCompatibleSampleModel(sourceImage.getWidth(), sourceImage.getHeight()));
    RenderingHints rhOutput = new RenderingHints(JAI.KEY_IMAGE_LAYOUT, imageLayout);
    RenderedOp op = ColorConvertDescriptor.create(sourceImage, dstColorModel, rhOutput);
    if (alphaChannel != null) {
      op = BandMergeDescriptor.create(op, alphaChannel, null);
    }
    return op;
  }

  /**
   * getFinalSize is the output size at scale 1, so xscale and yscale stretch it to the requested
   * width and height. sx and sy measure how far the source raster was subsampled from the full
   * image. For example, full width 4000 over a 1000-pixel source gives sx 4.
   */
  public static Raster transformImage(Raster source, ImageTransform transform, int width, int height) {
    Dimension size = transform.getFinalSize();
    double xscale = (double) width / size.width;
    double yscale = (double) height / size.height;
    WritableRaster target = source.createCompatibleWritableRaster(width, height);
    Dimension full = transform.getFullSize();
    double sx = full.width / (double) source.getWidth();
    double sy = full.height / (double) source.getHeight();
    AffineTransform tmp = transform.getFinalXForm();
    tmp.preConcatenate(AffineTransform.getScaleInstance(xscale * sx, yscale * sy));
    // adjust translations to match the image size
    AffineTransform xform = new AffineTransform(tmp.getScaleX(), tmp.getShearY(), tmp.getShearX(), tmp.getScaleY(), tmp.getTranslateX() / sx, tmp.getTranslateY() / sy);
    AffineTransformOp op = new AffineTransformOp(xform, AffineTransformOp.TYPE_BICUBIC);
    op.filter(source, target);
    return target;
  }

  /**
   * maxSize 0 keeps the final size. Otherwise the larger side is fitted to maxSize with the aspect
   * ratio kept. For example, a 3000x2000 final size with maxSize 1500 gives aspect 1.5, scale 0.5
   * and a 1500x1000 target. A square image takes the height branch, with the same result. Casting
   * truncates the shorter side.
   */
  public static Raster transformImage(Raster source, ImageTransform transform, int maxSize) {
    Dimension size = transform.getFinalSize();
    double scale = 1;
    if ((maxSize != 0) && ((size.width > maxSize) || (size.height > maxSize))) {
      double aspect = (double) size.width / size.height;
      if (aspect > 1) {
        scale = maxSize / (double) size.width;
        size.width = maxSize;
        size.height = (int) ((double) maxSize / aspect);
      } else {
        scale = maxSize / (double) size.height;
        size.width = (int) ((double) maxSize * aspect);
        size.height = maxSize;
      }
    }
    WritableRaster target = source.createCompatibleWritableRaster(size.width, size.height);
    Dimension full = transform.getFullSize();
    double sx = full.width / (double) source.getWidth();
    double sy = full.height / (double) source.getHeight();
    AffineTransform tmp = transform.getFinalXForm();
    tmp.preConcatenate(AffineTransform.getScaleInstance(scale * sx, scale * sy));
    // adjust translations to match the image size
    AffineTransform xform = new AffineTransform(tmp.getScaleX(), tmp.getShearY(), tmp.getShearX(), tmp.getScaleY(), tmp.getTranslateX() / sx, tmp.getTranslateY() / sy);
    AffineTransformOp op = new AffineTransformOp(xform, AffineTransformOp.TYPE_BICUBIC);
    op.filter(source, target);
    return target;
  }

  /**
   * A null transform returns the source object itself rather than a copy. Otherwise the result has
   * the source's image type, the given size, and bilinear sampling.
   */
  public static BufferedImage doTransform(BufferedImage source, AffineTransform xform, int width, int height) {
    if (xform == null)
      return source;
    BufferedImage result = new BufferedImage(width, height, source.getType());
    AffineTransformOp op = new AffineTransformOp(xform, AffineTransformOp.TYPE_BILINEAR);
    op.filter(source, result);
    return result;
  }

  /**
   * orientation counts clockwise quarter turns, as produced by getOrientation with convert set; 1
   * and 3 swap width and height. The translation centres the source in the target before rotating
   * about the target's centre. For a 400x300 source with orientation 1, the target is 300x400 and
   * the shift is (-50, 50), which moves the source centre (200, 150) onto the target centre (150,
   * 200).
   */
  public static BufferedImage adjustOrientation(BufferedImage source, int orientation) {
    if (orientation == 0)
      return source;
    BufferedImage tmp;
    if ((orientation == 1) || (orientation == 3))
      tmp = new BufferedImage(source.getHeight(), source.getWidth(), source.getType());
    else
      tmp = new BufferedImage(source.getWidth(), source.getHeight(), source.getType());
    AffineTransform tr = new AffineTransform();
    tr.rotate(orientation * Math.PI / 2, tmp.getWidth() / 2d, tmp.getHeight() / 2d);
    tr.translate((tmp.getWidth() - source.getWidth()) / 2d, (tmp.getHeight() - source.getHeight()) / 2d);
    Graphics2D gr = tmp.createGraphics();
    gr.drawImage(source, tr, null);
    gr.dispose();
    return tmp;
  }

  public enum ImageFileStatus {
    /**
     * In the shown code checkImage returns only OK, Unsupported or Bad; InvalidProfile still
     * counts as supported.
     */
    OK, Unsupported, Bad, InvalidProfile;

    public boolean isSupported() {
      return (this == OK) || (this == InvalidProfile);
    }
  }

  /**
   * Any failure while opening the file, including no reader for its extension, reports Bad. A
   * reader offering no image types for the first image reports Unsupported. Errors while closing
   * are ignored so they cannot change the status.
   */
  public static ImageFileStatus checkImage(String fileName) {
    ImageReader reader = null;
    try {
      reader = openImageReader(fileName);
      if (!reader.getImageTypes(0).hasNext()) // check if the image type is supported
        return ImageFileStatus.Unsupported;
      return ImageFileStatus.OK;
    } catch (Exception ex) {
      return ImageFileStatus.Bad;
    } finally {
      try {
        closeImageReader(reader);
      } catch (IOException e) {
      }
    }
  }

  public static BufferedImage loadSubsampled(String fileName, int preferredSize) throws IOException {
    try {
      ImageReader reader = null;
      try {
        reader = openImageReader(fileName);
        ImageReadParam param = reader.getDefaultReadParam();
        // The first offered destination type in sRGB or gray wins. If none matches, the reader
        // keeps its default type.
        for (Iterator i = reader.getImageTypes(0); i.hasNext();) {
          ImageTypeSpecifier type = (ImageTypeSpecifier) i.next();
          ColorSpace cs = type.getColorModel().getColorSpace();
          if (cs.isCS_sRGB() || (cs.getType() == ColorSpace.TYPE_GRAY)) {
            param.setDestinationType(type);
            break;
          }
        }
        if (preferredSize != 0) {
          int subsample = Math.max(Math.max(reader.getWidth(0), reader.getHeight(0)) / preferredSize, 1);
          param.setSourceSubsampling(subsample, subsample, 0, 0);
        }
        return reader.read(0, param);
      } finally {
        closeImageReader(reader);
      }
    } catch (Throwable ex) {
      Logger.getLogger(ImageUtils.class.getName()).log(Level.WARNING, "loadSubsampled: " + fileName + " @ " + preferredSize, ex);
      if (ex instanceof IOException)
        throw (IOException) ex;
      else
        throw new RuntimeException(ex);
    }
  }

  public static BufferedImage getBufferedImage(Image img) {
    return getBufferedImage(img, false);
  }

  /**
   * Without forced, an existing BufferedImage is returned as is. Otherwise the image is redrawn at
   * its own size into INT ARGB, or into INT RGB when forced, which discards alpha.
   */
  public static BufferedImage getBufferedImage(Image img, boolean forced) {
    if (!forced && (img instanceof BufferedImage))
      return (BufferedImage) img;
    BufferedImage result = new BufferedImage(img.getWidth(null), img.getHeight(null), forced ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
    Graphics2D gr = (Graphics2D) result.getGraphics();
    gr.drawImage(img, 0, 0, null);
    return result;
  }

  /**
   * Unlike the Image overload, a BufferedImage is never copied here.
   */
  public static BufferedImage getBufferedImage(RenderedImage img) {
    if (img instanceof BufferedImage)
      return (BufferedImage) img;
    return PlanarImage.wrapRenderedImage(img).getAsBufferedImage();
  }

  /**
   * With higherQuality, each pass halves each side that is still above its target, never going
   * below it. 1600x1200 to 300x200 runs 800x600, then 400x300, then 300x200. If the source is
   * smaller than the target on either side, both sides jump straight to the target in one pass.
   * The do-while runs at least once, so the result is always a new image of the target size.
   */
  public static BufferedImage getScaledInstance(BufferedImage img, int targetWidth, int targetHeight, Object hint, boolean higherQuality) {
    int type = (img.getTransparency() == Transparency.OPAQUE) ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB;
    BufferedImage ret = img;
    int w, h;
    if (higherQuality) {
      // Use multi-step technique: start with original size, then scale down in multiple passes with drawImage() until the target size is reached
      w = img.getWidth(null);
      h = img.getHeight(null);
      if ((w < targetWidth) || (h < targetHeight)) {
        w = targetWidth;
        h = targetHeight;
      }
    } else {
      // Use one-step technique: scale directly from original size to target size with a single drawImage() call
      w = targetWidth;
      h = targetHeight;
    }

    do {
      if (higherQuality && (w > targetWidth)) {
        w /= 2;
        if (w < targetWidth) {
          w = targetWidth;
        }
      }

      if (higherQuality && (h > targetHeight)) {
        h /= 2;
        if (h < targetHeight) {
          h = targetHeight;
        }
      }

      BufferedImage tmp = new BufferedImage(w, h, type);
      Graphics2D g2 = tmp.createGraphics();
      g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);

      g2.drawImage(ret, 0, 0, w, h, null);
      g2.dispose();

      ret = tmp;
    } while ((w != targetWidth) || (h != targetHeight));

    return ret;
  }

  public static void writeImage(RenderedImage image, String fileName) throws IOException {
    // A String name resolves to the String overload below, so the write goes through SafeFile at
    // preview quality with the format taken from the extension.
    writeImage(image, fileName, PREVIEW_QUALITY, ImageType.Unknown);
  }

  public static void writeImage(RenderedImage image, String fileName, float quality) throws IOException {
    writeImage(image, fileName, quality, ImageType.Unknown);
  }

  public static void writeImage(RenderedImage image, Object fileOrStream, float quality) throws IOException {
    writeImage(image, fileOrStream, quality, ImageType.Unknown);
  }

  /**
   * With ImageType.Unknown, the suffix comes from a String or File name; for any other target it
   * is "png" when the image has alpha and "jpg" otherwise. If no writer matches the suffix,
   * NoSuchElementException is thrown after the stream is closed. The stream is closed and the
   * writer disposed on every later path.
   */
  public static void writeImage(RenderedImage image, Object fileOrStream, float quality, ImageType imageType) throws IOException {
    ImageOutputStream ios = ImageIO.createImageOutputStream(fileOrStream);
    String ext;
    if (imageType == ImageType.Unknown) {
      if (fileOrStream instanceof String) {
        ext = FileUtils.getExtension((String)fileOrStream);
      } else if (fileOrStream instanceof File) {
        ext = FileUtils.getExtension(((File)fileOrStream).getName());
      } else {
        ext = image.getColorModel().hasAlpha() ? "png" : "jpg";
      }
    } else {
      ext = imageType.getSuffix();
    }
    ImageWriter wr;
    try {
      wr = ImageIO.getImageWritersBySuffix(ext).next();
    } catch (RuntimeException ex) {
      ios.close();
      throw ex;
    }
    try {

      ImageWriteParam params = wr.getDefaultWriteParam();
      if (ext.equalsIgnoreCase("jpg")) {
        params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        params.setCompressionQuality(quality);
      }
      wr.setOutput(ios);
      wr.write(null, new IIOImage(image, null, null), params);
      ios.flush();
    } finally {
      ios.close();
      wr.dispose();
    }
  }

  public static void writeImage(RenderedImage image, String fileName, float quality, ImageType imageType) throws IOException {
    // Any existing file is deleted before the new one is written.
    SafeFile safeFile = new SafeFile(fileName);
    safeFile.delete();
    try {
      writeImage(image, safeFile.getFile(false), quality, imageType);
    } finally {
      safeFile.release();
    }
  }

  /**
   * Any failure, including a missing thumbnail directory or unreadable thumbnail bytes, yields
   * null instead of an exception.
   */
  public static BufferedImage getEmbeddedThumbnail(ExifContainer source) {
    try {
      ExifThumbnailDirectory exif = source.getMetadata().getFirstDirectoryOfType(ExifThumbnailDirectory.class);
      if (exif == null)
        return null;
      ByteArrayInputStream stream = new ByteArrayInputStream(exif.getThumbnailData());
      try {
        return ImageIO.read(stream);
      } finally {
        stream.close();
      }
    } catch (Exception e) {
      return null;
    }
  }


  /**
   * Size in millimetres is pixels times 25.4 over DPI. A missing horizontal DPI (-1) becomes 72,
   * and a missing vertical DPI copies the horizontal one. For 3000x2000 pixels at 300 DPI that is
   * 254 x 169.33 mm. If Sanselan cannot parse the file, the image is decoded with ImageIO at 10
   * pixels per mm, so 3000 pixels gives 300 mm.
   */
  public static DimensionF getMetricSize(String fileName) throws IOException {
    SafeFileInputStream inputStream = new SafeFileInputStream(fileName);
    try {
      ImageInfo info = Sanselan.getImageInfo(inputStream, null);
      int xres = info.getPhysicalWidthDpi();
      int yres = info.getPhysicalHeightDpi();
      if (xres == -1) xres = 72;
      if (yres == -1) yres = xres;
      return new DimensionF(info.getWidth() * 25.4 / xres, info.getHeight() * 25.4 / yres);
    } catch (ImageReadException ex) {
      BufferedImage image = ImageIO.read(new File(fileName));
      return new DimensionF(image.getWidth() / 10.0, image.getHeight() / 10.0);
    } finally {
      inputStream.close();
    }
  }

  /**
   * Without convert, the raw EXIF value is returned, defaulting to 1 when the tag is absent. With
   * convert, EXIF 1, 6, 3 and 8 become 0 to 3 clockwise quarter turns for adjustOrientation. Every
   * other value, including the mirrored ones, becomes 0. Any exception yields the neutral value in
   * the requested form.
   */
  public static int getOrientation(ExifContainer source, boolean convert) {
    try {
      int exifOrientation = 1;
      ExifIFD0Directory exif = source.getMetadata().getFirstDirectoryOfType(ExifIFD0Directory.class);
      if ((exif != null) && (exif.containsTag(ExifIFD0Directory.TAG_ORIENTATION))) {
        exifOrientation = exif.getInt(ExifIFD0Directory.TAG_ORIENTATION);
      }
      if (!convert)
        return exifOrientation;
      switch (exifOrientation) {
        case 1:
          return 0;
        case 6:
          return 1;
        case 3:
          return 2;
        case 8:
          return 3;
      }
      return 0;
    } catch (Exception e) {
      return convert ? 0 : 1;
    }
  }

  /**
   * Parse errors are logged and turned into null, which loadFullImageWithProfile reads as no
   * embedded profile.
   */
  public static ICC_Profile getICCProfile(String fileName) throws IOException {
    SafeFileInputStream inputStream = new SafeFileInputStream(fileName);
    try {
      return Sanselan.getICCProfile(inputStream, null);
    } catch (ImageReadException ex) {
      Logger.getLogger(ImageUtils.class.getName()).log(Level.WARNING, null, ex);
      return null;
    } finally {
      inputStream.close();
    }
  }

  /**
   * Loads sRGB.icm from the ICC data folder once. If that file cannot be read, the JVM's built-in
   * sRGB profile is cached instead.
   */
  public static ICC_Profile getDefaultICCProfile() {
    if (default_sRGB_Profile == null) {
      try {
        default_sRGB_Profile = ICC_Profile.getInstance(FileUtils.combine(FileUtils.getDataSubFolder("ICC"), "sRGB.icm"));
      } catch (IOException ex) {
        Logger.getLogger(ImageUtils.class.getName()).log(Level.WARNING, "Unable to load sRGB.icm, using built-in profile.", ex);
        default_sRGB_Profile = ICC_Profile.getInstance(ICC_ColorSpace.CS_sRGB);
      }
    }
    return default_sRGB_Profile;
  }

  public static String getICCDescription(ICC_Profile profile) {
    if (profile == null)
      return Strings.get("Color_Profile_Missing");
    byte[] data = profile.getData(ICC_Profile.icSigProfileDescriptionTag);
    // In the ICC textDescription layout, bytes 8 to 11 hold a big-endian ASCII count that includes
    // the terminating zero, and the text starts at byte 12. A count of 5 therefore decodes 4
    // characters from bytes 12 to 15. The conversion uses the platform default charset.
    int numChars = (data[11] & 0xFF) + ((data[10] & 0xFF) << 8) + ((data[9] & 0xFF) << 16) + ((data[8] & 0xFF) << 24) - 1;
    return new String(data, 12, numChars);
  }

  /**
   * Matching is case-insensitive, so "JPEG" and "Tif" are recognized; any other extension gives
   * Unknown.
   */
  public static ImageType getImageFormat(String fileName) {
    String ext = FileUtils.getExtension(fileName).toLowerCase();
    if (ext.equals("jpg") || ext.equals("jpeg"))
      return ImageType.JPEG;
    if (ext.equals("tif") || ext.equals("tiff"))
      return ImageType.TIFF;
    if (ext.equals("bmp"))
      return ImageType.BMP;
    if (ext.equals("png"))
      return ImageType.PNG;
    return ImageType.Unknown;
  }

  public static enum ImageType {
    /**
     * The suffix picks the ImageIO writer in writeImage; Unknown has none, and writeImage then
     * derives the suffix itself.
     */
    JPEG("jpg"), TIFF("tif"), BMP("bmp"), PNG("png"), Unknown(null);
    private String suffix;

    ImageType(String suffix) {
      this.suffix = suffix;
    }

    public String getSuffix() {
      return suffix;
    }
  }

  public static interface ExifContainer {

    Metadata getMetadata() throws IOException;
  }

  /**
   * Serves jpegHeader followed by the file's own bytes. At stream position startOffset, six bytes
   * are overwritten so metadata-extractor's JPEG reader takes the TIFF bytes as the payload of the
   * header's segment and finds an end marker right after it. startOffset always ends up as 22 plus
   * the segment length held in header bytes 22 and 23.
   */
  private static class FakeJpegStream extends FileInputStream {

    private int[] jpegHeader = new int[]{
      0xFF, 0xD8, 0xFF, 0xE0, 0x00, 0x10, 0x4A, 0x46,                 // ff d8 ff e0 00 10 4a 46
      0x49, 0x46, 0x00, 0x01, 0x02, 0x01, 0x00, 0x48,                 // 49 46 00 01 02 01 00 48
      0x00, 0x48, 0x00, 0x00, 0xFF, 0xE1, 0xFF, 0xF0,                 // 00 48 00 00 ff e1 ff f0
      0x45, 0x78, 0x69, 0x66, 0x00, 0x00                              // 45 78 69 66 00 00
    };
    private int startOffset = 0xFFF0 + 22;
    private int fileOffset = 0;
    private int readBytes = 0;

    public FakeJpegStream(File file) throws IOException {
      super(file);

      // Only files shorter than the default segment length are measured. The payload is cut where
      // the first image strip begins. A strip offset of 1000 gives a length of 1008, written as
      // 0x03 0xF0, and startOffset 1030, which is the 30 header bytes plus 1000.
      if (file.length() < 0xFFF0) {
        // scan the IFD entries for the StripOffsets tag to find where the image data starts
        byte[] bytes = new byte[512];
        SafeFileInputStream stream = new SafeFileInputStream(file);
        try {
          stream.read(bytes);
          boolean isLittleEndian = (bytes[0] == 'I') && (bytes[1] == 'I');
          // The scan assumes the first IFD follows the 8-byte TIFF header. Its 12-byte entries
          // then start at byte 10, after the 2-byte entry count, and each entry's value field sits
          // 8 bytes in.
          for (int i = 10; i < bytes.length; i += 12) {
            if ((isLittleEndian && (bytes[i] == 0x11) && (bytes[i + 1] == 0x01))
                    || (!isLittleEndian && (bytes[i] == 0x01) && (bytes[i + 1] == 0x11))) {
              int result = 0;
              for (int j = 0; j < 4; j++) {
                result += (((int) bytes[i + 8 + (isLittleEndian ? j : 3 - j)]) & 0xFF) << 8 * j;
              }
              startOffset = result + jpegHeader.length - 22; // APP1 segment length up to the first image strip
              break;
            }
          }
        } finally {
          stream.close();
        }
        jpegHeader[22] = (startOffset >> 8) & 0xFF;
        jpegHeader[23] = startOffset & 0xFF;
        startOffset += 22;
      }
    }

    @Override
    public int read() throws IOException {
      // metadata-extractor reads markers and lengths one byte at a time, so single bytes are
      // counted and patched too: the DQT and end-of-image markers replace the file's bytes there.
      int c = fileOffset < jpegHeader.length ? jpegHeader[fileOffset++] : super.read();
      // readBytes counts every byte delivered, header included, so patch is the position relative
      // to startOffset.
      int patch = readBytes++ - startOffset;
      return (c >= 0 && patch >= 0 && patch < 6) ? new int[]{0xFF, 0xDB, 0, 2, 0xFF, 0xD9}[patch] : c;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      int n;
      if (fileOffset < jpegHeader.length) {
        int readCount = 0;
        int i = off;
        while ((fileOffset < jpegHeader.length) && (readCount < len)) {
          b[i++] = (byte)jpegHeader[fileOffset++];
          readCount++;
        }
        n = readCount + super.read(b, i, len - readCount);
      } else {
        n = super.read(b, off, len);
      }
      // Fires only for the chunk with readBytes <= startOffset < readBytes + n. For example, with
      // readBytes 0, n 8192 and startOffset 1030, the bytes from off + 1030 are replaced.
      if ((readBytes + n) > startOffset && (readBytes <= startOffset)) { // this chunk contains the end of the APP1 segment
        int addr = off + startOffset - readBytes;
        b[addr++] = (byte) 0xFF;
        b[addr++] = (byte) 0xDB;  // empty DQT segment
        b[addr++] = 0;
        b[addr++] = 2;
        b[addr++] = (byte) 0xFF;
        b[addr++] = (byte) 0xD9;  // end of image
        b[addr++] = 0;
        b[addr++] = 2;
        b[addr++] = 0;
        b[addr++] = 2;
        b[addr++] = 0;
        b[addr++] = 2;
        b[addr++] = 0;
        b[addr++] = 2;
        b[addr++] = 0;
        b[addr] = 2;
      }
      readBytes += n;
      return n;
    }

    @Override
    public int available() throws IOException {
      // Adds the header bytes not yet served so callers see them as readable before any file
      // bytes.
      return super.available() + (jpegHeader.length - fileOffset);
    }
  }

  /**
   * Wraps a file name as an ExifContainer, reading through ImageUtils.getMetadata and releasing
   * the SafeFile after each read.
   */
  public static class FileExifContainer implements ExifContainer {

    private final SafeFile file;
    private long fileKey;
    private Metadata metadata;

    public FileExifContainer(String fileName) {
      this.file = new SafeFile(fileName);
    }

    public Metadata getMetadata() throws IOException {
      // Metadata is read again whenever none is held or fileKey differs from the key FileUtils
      // computes for the file's path. Processing errors surface as IOException with only the
      // message kept.
      if (this.metadata == null || this.fileKey != FileUtils.calculateFileKey(this.file.getAbsolutePath())) {
        try {
          metadata = ImageUtils.getMetadata(this.file.getFile(true).getAbsolutePath());
        } catch (ImageProcessingException ex) {
          throw new IOException(ex.getMessage());
        } finally {
          this.file.release();
        }
      }
      return metadata;
    }
  }

  /**
   * Attached by loadRaster so a thread interrupt stops a long decode. isInterrupted leaves the
   * interrupt flag set for the caller to see, and only the two progress callbacks act.
   */
  private static class IIOReadProgressHandler implements IIOReadProgressListener {

    @Override
    public void sequenceStarted(ImageReader source, int minIndex) {
    }

    @Override
    public void sequenceComplete(ImageReader source) {
    }

    @Override
    public void imageStarted(ImageReader source, int imageIndex) {
    }

    @Override
    public void imageProgress(ImageReader source, float percentageDone) {
      if (Thread.currentThread().isInterrupted()) {
        source.abort();
      }
    }

    @Override
    public void imageComplete(ImageReader source) {
    }

    @Override
    public void thumbnailStarted(ImageReader source, int imageIndex, int thumbnailIndex) {
    }

    @Override
    public void thumbnailProgress(ImageReader source, float percentageDone) {
      if (Thread.currentThread().isInterrupted()) {
        source.abort();
      }
    }

    @Override
    public void thumbnailComplete(ImageReader source) {
    }

    @Override
    public void readAborted(ImageReader source) {
    }
  }
}
