/*
 * Keeps the application's persistent state in a per-user data folder: a lazily created singleton
 * loads and caches XML settings objects through one shared XStream serializer, and static helpers
 * handle the data-folder version stamp, bundled zip extraction, window geometry, a single-instance
 * file lock, the build version string and password hashing. Creating the singleton runs
 * initStorage, which wipes the data directory when its stored version differs from VERSION, tries
 * to make the PYCC color space loadable on Windows, and unpacks bundled data. Each get*Info method
 * reads its file once and then returns the cached object until the matching save method replaces
 * it and rewrites the file. checkSingleInstance stores the lock in a static field that shutdown
 * releases.
 */
package jaldevel.utils;

import com.thoughtworks.xstream.XStream;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.color.ColorSpace;
import java.awt.color.ICC_Profile;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.jar.Manifest;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.JFrame;

import jaldevel.logic.ConnectionInfo;
import jaldevel.logic.OrderSettingsInfo;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.SessionInfo;
import jaldevel.logic.UserInfo;
import jaldevel.utils.file.FileUtils;

public class Storage {

    /**
     * Data-folder format version: a stored value that differs in either direction makes
     * initStorage delete the data directory, and it also forms the three-digit middle part of
     * versionString.
     */
    final static int VERSION = 12;

    /**
     * Created on the first getInstance call, whose constructor does file I/O and may clear the
     * data folder.
     */
    private static Storage instance;


    /**
     * Shared by getFormats, getSettings and saveSettings, and only touched from synchronized
     * instance methods; the constructor registers the PrintFormat setup on it before any format
     * XML is parsed.
     */
    private XStream xmlSerializer = new XStream();
    private UserInfo userInfo;
    private ConnectionInfo connectionInfo;
    private SessionInfo sessionInfo;
    private OrderSettingsInfo orderSettingsInfo;
    /**
     * Static so that shutdown can release the lock taken by checkSingleInstance; it stays null
     * until a lock is obtained.
     */
    private static FileLock fileLock;

    /**
     * Cache of parsed print formats keyed by base name; entries are added only after a successful
     * parse, so a failed load is retried on the next call.
     */
    private Map<String, PrintFormat[]> formats;

    /**
     * Evaluated once at class load from the java.version prefix.
     */
    private static final boolean isJava15 = System.getProperty("java.version").startsWith("1.5.");

    private static final String email = "info@shop.example";


    /**
     * Reached only through getInstance; initStorage may delete and refill the data folder before
     * any settings file is read.
     */
    private Storage() {
        PrintFormat.setupSerializer(xmlSerializer);
        formats = new HashMap<String, PrintFormat[]>();

        initStorage();
    }


    /**
     * Synchronized so that two threads calling this first cannot each construct an instance and
     * run initStorage twice.
     */
    public static synchronized Storage getInstance() {
        if (instance == null) {
            instance = new Storage();
        }
        return instance;
    }


    public static boolean isJava15() {
        return isJava15;
    }


    public static String getEmail() {
        return email;
    }


    /**
     * Hands the command to the operating system's opener and returns without waiting for the
     * started process; every system that FileUtils.isMacOS does not report as macOS gets the
     * cmd.exe start form.
     */
    public static void run(String command) throws IOException {

        String cmd[];
        if (!FileUtils.isMacOS())
            cmd = new String[]{"cmd.exe", "/C", "start", command};
        else
            cmd = new String[]{"open", command};
        Runtime.getRuntime().exec(cmd);
    }


    /**
     * Locates the code source of this class; a location already in jar: form is used as is,
     * otherwise it is wrapped as jar:<location>!/ before the manifest path is appended. Any
     * failure keeps the default build string.
     */
    public static String versionString() {
        String build = "00000000";
        Class cls = Storage.class;

        //this reads the "Build" attribute from the jar's manifest file
        String src = cls.getProtectionDomain().getCodeSource().getLocation().toString();
        InputStream in = null;
        try {
            //read manifest data
            URL url = new URL((src.startsWith("jar:") ? src : "jar:" + src + "!/") + "META-INF/MANIFEST.MF");
            URLConnection uc = url.openConnection();
            uc.setDefaultUseCaches(false);
            in = uc.getInputStream();
            Manifest m = new Manifest(in);
            build = m.getMainAttributes().getValue("Build");

        } catch (Exception e) {
            //not running from a jar or no manifest available: keep the default build
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
            }
        }
        // For example VERSION 12 and a manifest Build value of 4711 give "1.012.4711"; without a
        // readable manifest the result is "1.012.00000000".
        return String.format("1.%1$03d.%2$s", VERSION, build);
    }


    /**
     * Releases the lock and then closes the channel opened in checkSingleInstance, freeing the
     * lock file; does nothing when no lock was taken.
     */
    public static void shutdown() {
        try {
            if (fileLock != null) {
                fileLock.release();
                fileLock.channel().close();
            }
        } catch (IOException ex) {
            Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    private void initStorage() {

        // readVersion returns 0 for a missing or unparseable file, so a first run or a damaged
        // version file also leads to removal, after which writeVersion stamps the current VERSION.
        int oldVersion = readVersion();
        if (oldVersion != Storage.VERSION) {
            FileUtils.removeDataDirectory();
            writeVersion();
        }

        // Each workaround runs only when the previous load attempt failed: copy the bundled
        // PYCC.pf into the JRE's lib/cmm, then point java.iccprofile.path at the bundled folder,
        // then temporarily point java.home at the application folder. Only the last attempt logs
        // its error.
        if (FileUtils.isWindows() && !tryToLoadPYCC(false)) {
            try {
                //Windows version uses launch4j and sets this system property:
                String appPath = System.getProperty("launch4j.exedir");
                if (appPath == null) {
                    //use current directory:
                    appPath = System.getProperty("user.dir");
                }
                if (appPath != null) {
                    String bundledPFPath = FileUtils.combine(appPath, "lib", "cmm");
                    //workaround:
                    //copy PYCC.pf to java_home/lib/cmm/PYCC.pf
                    String javaHome = System.getProperty("java.home");
                    try {
                        // Any failure here, such as a JRE folder that cannot be written, is
                        // ignored and the next fallback is tried.
                        FileUtils.copy(FileUtils.combine(bundledPFPath, "PYCC.pf"), FileUtils.combine(javaHome, "lib", "cmm", "PYCC.pf"));
                    } catch (Throwable ex) {
                    }
                    //try it again:
                    if (!tryToLoadPYCC(false)) {
                        //workaround:
                        //set java.iccprofile.path property to the bundled profiles
                        System.setProperty("java.iccprofile.path", bundledPFPath);
                        if (!tryToLoadPYCC(false)) {
                            //workaround:
                            //temporarily point java.home to the application path
                            System.setProperty("java.home", appPath);
                            try {
                                tryToLoadPYCC(true);
                            } finally {
                                // Restores the real java.home even if the final load attempt
                                // throws.
                                System.setProperty("java.home", javaHome);
                            }
                        }
                    }
                }
            } catch (Throwable ex) {
                Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        // The bundled images and color profiles are extracted only when the Album or Calendar
        // product is supported.
        if (Product.Album.isSupported() || Product.Calendar.isSupported()) {
            Storage.extractDataFiles("Album/default_images", "Album");
            Storage.extractDataFiles("Album/color_spaces", "ICC");
        }
    }


    /**
     * Loading both the ICC profile and the color space for CS_PYCC counts as success; any
     * Throwable, including errors, counts as failure.
     */
    private static boolean tryToLoadPYCC(boolean logError) {
        try {
            int id = ColorSpace.CS_PYCC;
            ICC_Profile.getInstance(id);
            ColorSpace.getInstance(id);
            return true;
        } catch (Throwable ex) {
            if (logError) {
                Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
            return false;
        }
    }


    /**
     * tryLock returns null when another process holds the lock, in which case the channel is
     * closed and false is returned; on success the channel stays open through fileLock. If the
     * lock file cannot be opened, the method logs and returns true, so startup proceeds.
     */
    public static boolean checkSingleInstance() {
        try {
            String fileName = FileUtils.combine(FileUtils.getBasePath(), "singleInstanceLock");
            FileChannel channel = new RandomAccessFile(fileName, "rw").getChannel();
            try {
                fileLock = channel.tryLock();
            } catch (IOException ex) {
                Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
            }
            if (fileLock == null) {
                try {
                    channel.close();
                } catch (IOException ex) {
                    Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
                }
                return false;
            }
            return true;
        } catch (FileNotFoundException ex) {
            Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return true;
    }


    /**
     * Extracts the given zip resource into the given data subfolder
     * unless the version stored there is already up to date.
     *
     * @param resourceName contains zip resource name
     * @param targetFolder contains target folder name
     */
    private static void extractDataFiles(String resourceName, String targetFolder) {
        try {
            // The bundled .version resource is compared with the version file in the target
            // folder; stored >= bundled counts as up to date and any read or parse error forces
            // re-extraction. For example bundled 3 and stored 2 extract the zip and then write
            // "3".
            String dataPath = FileUtils.combine(FileUtils.getDataSubFolder(targetFolder));
            int currentVersion = Integer.parseInt(ResMan.readString(resourceName + ".version"));
            String versionFile = FileUtils.combine(dataPath, "version");
            boolean isUpToDate;
            try {
                isUpToDate = new File(versionFile).exists() && Integer.parseInt(FileUtils.readFile(versionFile)) >= currentVersion;
            } catch (Exception ex) {
                isUpToDate = false;
            }

            // The version file is written only after every entry has been extracted, so an
            // extraction that throws part way is repeated on the next start; errors are logged,
            // not thrown.
            if (!isUpToDate) {

                ZipInputStream zipStream = new ZipInputStream(ResMan.loadStream(resourceName + ".zip"));
                try {

                    byte[] buffer = new byte[128 * 1024];

                    ZipEntry entry;
                    while ((entry = zipStream.getNextEntry()) != null) {

                        File file = new File(FileUtils.combine(dataPath, entry.getName()));
                        if (entry.isDirectory()) {
                            file.mkdirs();
                        } else {
                            if (file.exists()) {
                                // Existing files are deleted first so that each extracted file is
                                // replaced by the bundled one.
                                file.delete();
                            }
                            FileOutputStream fileStream = new FileOutputStream(file);
                            try {
                                int len;
                                // read returns -1 at the end of the current entry, so this loop
                                // copies exactly one entry.
                                while ((len = zipStream.read(buffer)) > 0) {
                                    fileStream.write(buffer, 0, len);
                                }
                            } finally {
                                fileStream.close();
                            }
                        }
                        zipStream.closeEntry();
                    }
                } finally {
                    zipStream.close();
                }
                FileUtils.writeFile(versionFile, Integer.toString(currentVersion));
            }
        } catch (Throwable ex) {
            Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * Reads the version number stored in the data folder.
     *
     * @return current version int
     */
    public static int readVersion() {

        // Returns 0 for a missing, unreadable or non-numeric file; since 0 never equals VERSION,
        // initStorage then treats the folder as outdated.
        try {
            String fileName = FileUtils.combine(FileUtils.getDataFolder(), "version");
            return Integer.parseInt(FileUtils.readFile(fileName));
        } catch (IOException ex) {
            return 0;
        } catch (NumberFormatException ex) {
            return 0;
        }
    }


    /**
     * Writes the current version number to the data folder.
     */
    public static void writeVersion() {
        try {
            // Failure is only logged, so the next start reads 0 again and repeats the reset.
            FileUtils.writeFile(FileUtils.combine(FileUtils.getDataFolder(), "version"), Integer.toString(Storage.VERSION));
        } catch (IOException ex) {
            Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
        }
    }


    /**
     * Stores the frame's state in a data-folder file named after the frame's fully qualified class
     * name, so each frame class keeps one saved geometry. I/O errors are logged, not thrown.
     */
    public static void saveWindowState(JFrame frame) {

        FileWriter writer = null;
        try {
            writer = new FileWriter(FileUtils.combine(FileUtils.getDataFolder(), frame.getClass().getName()));
            XStream xs = new XStream();
            xs.toXML(new WindowState(frame), writer);
            writer.close();

        } catch (IOException ex) {
            Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);

        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


    /**
     * Returns false when no saved file exists or reading fails, true after the state has been
     * applied. Exceptions other than IOException, such as parse errors raised by XStream, are not
     * caught here and reach the caller.
     */
    public static boolean restoreWindowState(JFrame frame) {

        FileReader reader = null;
        try {
            File file = new File(FileUtils.combine(FileUtils.getDataFolder(), frame.getClass().getName()));
            if (!file.exists()) {
                return false;
            }

            reader = new FileReader(file);
            XStream xs = new XStream();
            WindowState windowState = (WindowState) xs.fromXML(reader);
            windowState.apply(frame);

            reader.close();
            return true;

        } catch (IOException ex) {
            Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
            return false;

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(FileUtils.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


    /**
     * Serves from the cache first; otherwise loads Formats/Print/<baseName>.xml, or _Default.xml
     * when that resource is absent, and caches the result under baseName either way. On failure it
     * logs the file name and returns null.
     */
    public synchronized PrintFormat[] getFormats(String baseName) {
        PrintFormat[] result = formats.get(baseName);
        if (result == null) {

            String fileName = "Formats/Print/" + baseName + ".xml";
            try {

                // fall back to the default formats if there is no specific file
                InputStream stream = ResMan.loadStream(fileName);
                if (stream == null) {
                    fileName = "Formats/Print/_Default.xml";
                    stream = ResMan.loadStream(fileName);
                }

                InputStreamReader reader = new InputStreamReader(stream, Charset.forName("UTF-8"));
                result = (PrintFormat[]) xmlSerializer.fromXML(reader);
                formats.put(baseName, result);
                reader.close();

            } catch (Exception ex) {
                Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, fileName, ex);
            }
        }
        return result;
    }


    /**
     * Convenience form that logs any error and returns null instead of throwing.
     */
    private synchronized Object getSettings(String fileName) {
        try {
            return getSettings(fileName, false);
        } catch (Exception ex) {
            Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }


    /**
     * Returns null when the file does not exist. On a read or parse error, throwOnError true
     * rethrows the exception, otherwise it is logged and null is returned; the reader is closed in
     * every case.
     */
    private synchronized Object getSettings(String fileName, boolean throwOnError) throws Exception {

        InputStreamReader reader = null;
        try {
            File file = new File(FileUtils.combine(FileUtils.getDataFolder(), fileName));
            if (!file.exists()) {
                return null;
            }

            reader = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
            return xmlSerializer.fromXML(reader);

        } catch (Exception ex) {
            if (throwOnError) {
                throw ex;
            } else {
                Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
            }
            return null;

        } finally {

            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


    /**
     * Overwrites the whole file in UTF-8, the encoding getSettings reads back; only IOException is
     * caught and logged.
     */
    public synchronized void saveSettings(String fileName, Object settings) {

        OutputStreamWriter writer = null;
        try {
            File file = new File(FileUtils.combine(FileUtils.getDataFolder(), fileName));
            writer = new OutputStreamWriter(new FileOutputStream(file), Charset.forName("UTF-8"));
            xmlSerializer.toXML(settings, writer);

        } catch (IOException ex) {
            Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);

        } finally {
            try {
                if (writer != null) {
                    writer.close();
                }
            } catch (IOException ex) {
                Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
    }


    /**
     * Never returns null: without a readable file a new default object is cached, and it is not
     * written until saveOrderSettingsInfo is called.
     */
    public synchronized OrderSettingsInfo getOrderSettingsInfo() {

        if (orderSettingsInfo == null) {
            orderSettingsInfo = (OrderSettingsInfo) getSettings("OrderSettings.xml");
            if (orderSettingsInfo == null) {
                orderSettingsInfo = new OrderSettingsInfo();
            }
        }
        return orderSettingsInfo;
    }


    /**
     * The cache is updated before writing, so later reads return this object even if the write
     * fails.
     */
    public synchronized void saveOrderSettingsInfo(OrderSettingsInfo orderSettingsInfo) {

        this.orderSettingsInfo = orderSettingsInfo;
        saveSettings("OrderSettings.xml", orderSettingsInfo);
    }


    /**
     * May return null when User.xml is absent or unreadable; a null result is not cached, so the
     * next call reads the file again.
     */
    public synchronized UserInfo getUserInfo() {

        if (userInfo == null) {
            userInfo = (UserInfo) getSettings("User.xml");
        }
        return userInfo;
    }


    public synchronized void saveUserInfo(UserInfo userInfo) {

        this.userInfo = userInfo;
        saveSettings("User.xml", userInfo);
    }


    /**
     * Any Throwable, such as a ClassCastException when the file holds a different type, makes this
     * return null without logging.
     */
    public synchronized SessionInfo getSessionInfo() {

        try {
            if (sessionInfo == null) {
                sessionInfo = (SessionInfo) getSettings("Session.xml");
            }
        } catch (Throwable ex) {
            return null;
        }
        return sessionInfo;
    }


    public synchronized void saveSessionInfo(SessionInfo sessionInfo) {

        this.sessionInfo = sessionInfo;
        saveSettings("Session.xml", sessionInfo);
    }


    public synchronized ConnectionInfo getConnectionInfo() {

        if (connectionInfo == null) {
            try {
                // throwOnError is true so that a damaged file is replaced by default settings
                // without a log entry.
                connectionInfo = (ConnectionInfo) getSettings("Connection.xml", true);
                if (connectionInfo == null) {
                    connectionInfo = new ConnectionInfo();
                }
            } catch (Exception ex) {
                connectionInfo = new ConnectionInfo();
            }
        }
        return connectionInfo;
    }


    public synchronized void saveConnectionInfo(ConnectionInfo connectionInfo) {

        this.connectionInfo = connectionInfo;
        saveSettings("Connection.xml", connectionInfo);
    }


    /**
     * Hashes the string's bytes in the platform default charset with MD5 and writes each byte as
     * two lowercase hex digits; negative bytes are shifted by 256 into 128..255. For example byte
     * -1 becomes 255, "ff", and byte 10 becomes "0a".
     */
    public static String hashPassword(String s) {

        try {

            MessageDigest md5 = MessageDigest.getInstance("MD5");

            StringBuilder sb = new StringBuilder();
            for (byte b : md5.digest(s.getBytes())) {

                int i = b > 0 ? (int) b : b + 256;
                if (i < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(i));
            }

            return sb.toString();

        } catch (NoSuchAlgorithmException ex) {
            Logger.getLogger(Storage.class.getName()).log(Level.SEVERE, null, ex);
            // Wrapped as unchecked so callers need no checked-exception handling.
            throw new RuntimeException(ex);
        }
    }


    /**
     * Serialized by XStream field by field; the frame's extended state, location and size
     * round-trip through saveWindowState and restoreWindowState.
     */
    private static class WindowState {

        private int extendedState;
        private Point location;
        private Dimension size;


        public WindowState(JFrame frame) {
            extendedState = frame.getExtendedState();
            location = frame.getLocation();
            size = frame.getSize();

            // don't store the iconified state
            if (extendedState == JFrame.ICONIFIED) {
                extendedState = JFrame.NORMAL;
            }
        }


        public void apply(JFrame frame) {
            // The extended state is applied before location and size.
            frame.setExtendedState(extendedState);
            frame.setLocation(location);
            frame.setSize(size);
        }
    }
}
