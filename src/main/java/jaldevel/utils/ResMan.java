/*
 * Loads icons and streams from the application's resource directory through the class loader of
 * the Swing Application Framework resource map for Program; both are read once, on first use. Each
 * name resolves to that directory plus the given name. Icons can be kept in a map keyed by name,
 * and the stream helpers either read a first line or copy a resource to a file.
 */
package jaldevel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import jaldevel.Program;

/**
 * A resource manager which uses ResourceMap for initialization, but does not 
 * depend on it after that. 
 * 
 * Implements loadIcon, loadStream, readString, writeToFile methods and does simple caching.
 */
public class ResMan {
     
    private static ClassLoader classLoader;    
    private static String resourceDir;        
    private static HashMap<String, ImageIcon> resCache;
    
    /**
     * Runs at the start of each lookup; the null check on resourceDir means the framework is
     * queried only once.
     */
    private static synchronized void init() {
        if (resourceDir == null) {
            ResourceMap resourceMap = Application.getInstance(Program.class).getContext().getResourceMap();
            classLoader = resourceMap.getClassLoader();
            resourceDir = resourceMap.getResourcesDir();
        }
    }
    
    public synchronized static ImageIcon loadIcon(String imageName, boolean useCache) {
        init();
        if (resCache == null) {
            resCache = new HashMap<String, ImageIcon>();
        }
        // With useCache false, a new icon is always built and the cache is neither read nor
        // filled.
        ImageIcon result = useCache? resCache.get(imageName): null;
        if (result == null) {
            try {
              result = new ImageIcon(classLoader.getResource(resourceDir + imageName));
            } catch (RuntimeException ex) {
                Logger.getLogger(ResMan.class.getName()).log(Level.WARNING, "loadIcon failed for: {0}{1}", 
                    new Object[] {resourceDir, imageName});
                throw ex;
            }
            if (useCache) {
                resCache.put(imageName, result);
            }
        }
        return result;
    }
    
    public synchronized static ImageIcon loadIcon(String imageName) {
        return loadIcon(imageName, true);
    }
    
    public static InputStream loadStream(String resourceName) {    
        init();
        try {
            // ClassLoader returns null rather than throwing when the resource is absent, so
            // callers get null for an unknown name.
            return classLoader.getResourceAsStream(resourceDir + resourceName);
        } catch (RuntimeException ex) {
            Logger.getLogger(ResMan.class.getName()).log(Level.WARNING, "loadStream  failed for: {0}{1}", 
                new Object[] {resourceDir, resourceName});
            throw ex;
        }        
    }
    
    public static String readString(String resourceName) {        
        BufferedReader reader = new BufferedReader(new InputStreamReader(loadStream(resourceName)));
        try {
            try {
                // Only the first line is returned, decoded with the platform's default charset;
                // any failure while reading or closing is wrapped in a RuntimeException.
                return reader.readLine();
            } finally {
                reader.close();
            }
        } catch(Throwable ex) {
            throw new RuntimeException(ex);
        }        
    }
    
    public static void writeToFile(String resourceName, String fileName) throws IOException {
        byte[] buf = new byte[64*1024];
        FileOutputStream outStream = null;
        InputStream inpStream = null;
        File outFile = new File(fileName);
        if (outFile.exists()) {
            // An existing file is deleted before being rewritten.
            outFile.delete(); // clobber
        }
        try { 
            outStream = new FileOutputStream(outFile);
            inpStream = loadStream(resourceName);                
            int len;
            // Copies in 64 KB chunks until read returns no bytes; both streams are closed in the
            // finally block even if copying fails.
            while ((len = inpStream.read(buf)) > 0) {
                outStream.write(buf, 0, len);
            }                        
        } finally {
            if (inpStream != null) {
                inpStream.close();
            }
            if (outStream != null) {
                outStream.close();
            }
        } 
    }    
}
