package jaldevel.utils;

import java.awt.color.ICC_Profile;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class ExifUtils {    
    private final static double thumbnailSize = 160;
    
    private final static int defaultResolution = 72;
    
    private final static byte[] dataAPP0 = new byte[] {
        (byte)0xFF,(byte)0xE0,0x00,0x10,                        //00 segment 1
        0x4A,0x46,0x49,0x46,0x00,0x01,0x02,                     //04 format JFIF
        0x01,0x00,0x48,0x00,0x48,0x00, 0x00};                   //11 units, resolution x, y

    private final static byte[] dataExif = new byte[] {
        0x45,0x78,0x69,0x66,0x00,0x00};                         // exif identifier

    private final static byte[] dataIFDMain = new byte[] {    
        0x4D,0x4D,0x00,0x2A,                                    // TIFF byte order
        0x00,0x00,0x00,0x08,                                    // TIFF offset, 0x08
        0x00,0x05,                                              // 5 entries
        0x01,0x12,                                              // 0x0112 - standard tag
        0x00,0x03,                                              // int16
        0x00,0x00,0x00,0x01,                                    // one value
        0x00,0x01,0x00,0x00,
        0x01,0x1A,                                              // 0x011A = XResolution
        0x00,0x05,                                              // rational
        0x00,0x00,0x00,0x01,                                    // one value  
        0x00,0x00,0x00,0x4A,                                    // 74 = data offset
        0x01,0x1B,                                              // 0x011B = YResolution
        0x00,0x05,                                              // rational
        0x00,0x00,0x00,0x01,                                    // one value
        0x00,0x00,0x00,0x52,                                    // 82 = data offset
        0x01,0x28,                                              // 0x0128 - standard tag
        0x00,0x03,                                              // int16
        0x00,0x00,0x00,0x01,                                    // one value
        0x00,0x02,0x00,0x00,
        0x02,0x13,                                              // 0x0213 - standard tag
        0x00,0x03,                                              // int16
        0x00,0x00,0x00,0x01,                                    // one value
        0x00,0x01,0x00,0x00,
        0x00,0x00,0x00,0x00,                                    // offset of next IFD (set when a thumbnail follows)
        (byte)0x00,0x00, 0x00,0x48,                             // 72.0 (x res)
        0x00,0x00, 0x00,0x01,
        0x00,0x00, 0x00,0x48,                                   // 72.0 (y res)
        0x00,0x00, 0x00,0x01};

    private final static byte[] dataIFDThumbnail = new byte[] {
        0x00,0x06,                  // 6 entries
        0x01, 0x03,                 // 0x0103 - standard tag
        0x00, 0x03,                 // int16
        0x00, 0x00, 0x00, 0x01,     // one value
        0x00, 0x06, 0x00, 0x00,
        0x01, 0x1A,                 // 0x011A - XResolution
        0x00, 0x05,                 // rational
        0x00, 0x00, 0x00, 0x01,     // one value
        0x00, 0x00, 0x00, (byte)0xA8, // data offset
        0x01, 0x1B,                 // 0x011B - YResolution
        0x00, 0x05,                 // rational
        0x00, 0x00, 0x00, 0x01,     // one value
        0x00, 0x00, 0x00, (byte)0xB0, // data offset
        0x01, 0x28,                 // 0x0128 - standard tag
        0x00, 0x03,                 // int16
        0x00, 0x00, 0x00, 0x01,     // one value
        0x00, 0x02, 0x00, 0x00,
        0x02, 0x01,                 // 0x0201 - JPEG offset
        0x00, 0x04,                 // int32
        0x00, 0x00, 0x00, 0x01,     // one value
        
        0x00, 0x00, 0x00, (byte)0xB8, // thumbnail offset

        0x02, 0x02,                 // 0x0202 - JPEG byte count
        0x00, 0x04,                 // int32
        0x00, 0x00, 0x00, 0x01,     // one value
        
        0x00, 0x00, 0x00, 0x00,     // thumbnail byte count (to be set) 
        0x00, 0x00, 0x00, 0x00,     // no next IFD
        0x00, 0x00,0x00, 0x48,      // 72.0 (x res)
        0x00, 0x00,0x00, 0x01,
        0x00, 0x00,0x00, 0x48,      // 72.0 (y res)
        0x00, 0x00,0x00, 0x01};
        
    private final static byte[] dataICC_PROFILE = new byte[] {
        'I', 'C', 'C', '_', 'P', 'R', 'O', 'F', 'I', 'L', 'E', '\u0000'};

    public static void writeRaster(OutputStream output, Raster image, float quality) throws IOException {
        writeRaster(output, image, quality, null, false, defaultResolution);
    }

    public static void writeRaster(OutputStream output, Raster image, float quality, 
                                 ICC_Profile iccProfile, boolean includeThumbnail) throws IOException {
        writeRaster(output, image, quality, iccProfile, includeThumbnail, defaultResolution);
    }
    
    public static void writeRaster(OutputStream output, Raster image, float quality, 
                                 ICC_Profile iccProfile, boolean includeThumbnail, 
                                 int imageResolution) throws IOException 
    {    
        byte[] jpeg = encodeJpeg(new IIOImage(image, null, null), quality);
        
        // header
        output.write(jpeg, 0, 2); // FF D8 JPEG start of image
                              
        // JFIF
        byte[] app0 = dataAPP0.clone();
        replaceBytes(app0, 12, shortToBytes(imageResolution));
        replaceBytes(app0, 14, shortToBytes(imageResolution));                    
        output.write(app0);
        
        ByteArrayOutputStream thStream = new ByteArrayOutputStream();
        if (includeThumbnail) {
            // thumbnail
            double imgWidth = image.getWidth();
            double imgHeight = image.getHeight();
            double aspect = imgWidth/imgHeight;
            double scale = thumbnailSize/(aspect >= 1 ? imgWidth: imgHeight);
            AffineTransform xform = AffineTransform.getScaleInstance(scale, scale);
            AffineTransformOp op = new AffineTransformOp(xform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);
            int thWidth = (int)Math.round(aspect >= 1? thumbnailSize: thumbnailSize*aspect);
            int thHeight = (int)Math.round(aspect >= 1? thumbnailSize/aspect: thumbnailSize);
            WritableRaster thumbnail = image.createCompatibleWritableRaster(thWidth, thHeight);                
            op.filter(image, thumbnail);
            writeRaster(thStream, thumbnail, 0.5f, null, false);     
        }
        
        output.write((byte)0xFF); // FF E1 EXIF header
        output.write((byte)0xE1);

        // segment length
        int totalLength = 0xC0 + (includeThumbnail? thStream.size(): -dataIFDThumbnail.length);
        output.write((totalLength & 0xFF00) >> 8);
        output.write(totalLength & 0xFF);
                                                       
        output.write(dataExif);

        // Main IFD        
        byte[] ifdMain = dataIFDMain.clone();
        replaceBytes(ifdMain, 70, intToBytes(includeThumbnail? 0x5A: 0));
        
        // parameters:        
        replaceBytes(ifdMain, 74, intToBytes(imageResolution));
        replaceBytes(ifdMain, 82, intToBytes(imageResolution));   
        
        output.write(ifdMain);

        if (includeThumbnail) {
            // thumbnail data
            byte[] ifdThumbnail = dataIFDThumbnail.clone();
            replaceBytes(ifdThumbnail, 0xA0 - dataIFDMain.length, intToBytes(thStream.size()));
            output.write(ifdThumbnail);
            thStream.writeTo(output);
        }
        
        // ICC Profile        
        if (iccProfile != null) {
            byte[] profileData = iccProfile.getData();
            int nTotal = (profileData.length + 31999)/32000;
            
            int written = 0;
            for (int n=0; n<nTotal; n++) {
                output.write(0xFF); // FF E2 markers
                output.write(0xE2); 
                int toWrite = Math.min(32000, profileData.length - written);
                int segLength = 2 + dataICC_PROFILE.length + 2 + toWrite;  // 2 for seq fields
                output.write(segLength >> 8);
                output.write(segLength & 0xFF);
                output.write(dataICC_PROFILE);                
                output.write(n + 1); // sequence
                output.write(nTotal); // number of markers
                output.write(profileData, written, toWrite);
                written += toWrite;
            }            
        }
        
        // image data
        output.write(jpeg, 2, jpeg.length - 2);
    }
    
    /**
     * Encodes the image as a plain JPEG of the given quality; the callers write their own headers
     * in front of its data.
     */
    private static byte[] encodeJpeg(IIOImage image, float quality) throws IOException {
        ByteArrayOutputStream tmp = new ByteArrayOutputStream();
    
        ImageOutputStream ios = ImageIO.createImageOutputStream(tmp);
        ImageWriter wr = ImageIO.getImageWritersBySuffix("jpg").next();        
        ImageWriteParam params = wr.getDefaultWriteParam();
        params.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        params.setCompressionQuality(quality);
        wr.setOutput(ios);
        try {
            wr.write(null, image,  params);
            ios.flush();
        } finally {
            ios.close();
            wr.dispose();    
        }
        return tmp.toByteArray();
    }

    public static void writeImage(OutputStream output, RenderedImage image, 
                                  float quality, ICC_Profile iccProfile, int imageResolution) 
    throws IOException 
    {    
        byte[] jpeg = encodeJpeg(new IIOImage(image, null, null), quality);
                        
        output.write(jpeg, 0, 2); // FF D8 JPEG start of image
                              
        // JFIF
        byte[] app0 = dataAPP0.clone();
        replaceBytes(app0, 12, shortToBytes(imageResolution));
        replaceBytes(app0, 14, shortToBytes(imageResolution));                    
        output.write(app0);
                
        output.write((byte)0xFF); // FF E1 EXIF header
        output.write((byte)0xE1);
       
        // segment length
        int totalLength = 0xC0 - dataIFDThumbnail.length;
        output.write((totalLength & 0xFF00) >> 8);
        output.write(totalLength & 0xFF);

        output.write(dataExif);

        // Main IFD        
        byte[] ifdMain = dataIFDMain.clone();
        replaceBytes(ifdMain, 70, intToBytes(0));
        replaceBytes(ifdMain, 74, intToBytes(imageResolution));
        replaceBytes(ifdMain, 82, intToBytes(imageResolution));   
        
        output.write(ifdMain);

        // ICC Profile        
        if (iccProfile != null) {
            byte[] profileData = iccProfile.getData();
            int nTotal = (profileData.length + 31999)/32000;
            
            int written = 0;
            for (int n=0; n<nTotal; n++) {
                output.write(0xFF); // FF E2 markers
                output.write(0xE2); 
                int toWrite = Math.min(32000, profileData.length - written);
                int segLength = 2 + dataICC_PROFILE.length + 2 + toWrite;  // 2 for seq fields
                output.write(segLength >> 8);
                output.write(segLength & 0xFF);
                output.write(dataICC_PROFILE);                
                output.write(n + 1); // sequence
                output.write(nTotal); // number of markers
                output.write(profileData, written, toWrite);
                written += toWrite;
            }            
        }

        // image data
        output.write(jpeg, 2, jpeg.length - 2);
    }
    
    private static byte[] shortToBytes(int val) {
        byte[] buf = new byte[2];
        // big endian order
        buf[0] = (byte)((val >> 8) & 0xFF);
        buf[1] = (byte)(val & 0xFF);
        return buf;
    }    

    private static byte[] intToBytes(int val) {
        byte[] buf = new byte[4];
        // big endian order
        buf[0] = (byte)((val >> 24) & 0xFF);
        buf[1] = (byte)((val >> 16) & 0xFF);
        buf[2] = (byte)((val >> 8) & 0xFF);
        buf[3] = (byte)(val & 0xFF);
        return buf;
    }    
    
    private static void replaceBytes(byte[] array, int offset, byte[] data) {
        for (int i=0; i<data.length; i++) {
            array[offset + i] = data[i];
        }
    }
}
