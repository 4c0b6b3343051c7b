/*
 * Holds an order's album colour space, "sRGB" by default, and manages the ICC and ICM profile
 * files kept in the data folder's "ICC" subfolder. getAvailableColorSpaces lists them by base
 * name, and addColorSpace copies a profile file into that folder.
 */
package jaldevel.logic;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.utils.file.FileUtils;

public class OrderSettingsInfo implements Cloneable {
    private String albumColorSpace = "sRGB";

    @Override
    public OrderSettingsInfo clone() {
        try {
            return (OrderSettingsInfo) super.clone();
        } catch (CloneNotSupportedException ex) {
            Logger.getLogger(OrderSettingsInfo.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }

    public String getAlbumColorSpace() {
        return albumColorSpace;
    }

    public void setAlbumColorSpace(String albumColorSpace) {
        this.albumColorSpace = albumColorSpace;
    }
    
    /**
     * Matches extensions ignoring case and drops them, e.g. "Proof.ICM" becomes "Proof"; the order
     * is whatever listFiles returns.
     */
    public static String[] getAvailableColorSpaces() {
        String path = FileUtils.getDataSubFolder("ICC");
        File iccFolder = new File(path);
        File[] files = iccFolder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                String ext = FileUtils.getExtension(name);
                return ext.equalsIgnoreCase("icc") || ext.equalsIgnoreCase("icm");
            }
        });

        String[] colorSpaces = new String[files.length];
        for(int i=0; i<files.length; i++){
            colorSpaces[i] = FileUtils.getFileNameWithoutExtension(files[i].getName());
        }
        return colorSpaces;
    }
    
    /**
     * Returns false without copying when the name already exists and overwrite is false; otherwise
     * the existing file is deleted and the source copied under its own file name.
     */
    public static boolean addColorSpace(File externalFile, boolean overwrite) throws IOException {
        String targetPath = FileUtils.combine(FileUtils.getDataSubFolder("ICC"), externalFile.getName());
        File targetFile = new File(targetPath);
        
        if(targetFile.exists()){
            if(overwrite)
                targetFile.delete();
            else
                return false;
        }
        
        FileUtils.copy(externalFile, targetFile);
        return true;
    }
}
