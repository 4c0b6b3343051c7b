/*
 * Finds, sets up and caches the per-user application folder, and adds static helpers for paths,
 * text files and copies. getBasePath picks the platform location on first use, moves older layouts
 * into place and caches the string. The data, runtime and update getters build subfolders under
 * it, create them on first request and cache their own paths. copy and the file deletions in
 * removeDirectory go through the SafeFile lock classes, so they wait on the same per-path locks as
 * other code using those classes.
 */
package jaldevel.utils.file;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.utils.file.sync.SafeFile;
import jaldevel.utils.file.sync.SafeFileInputStream;
import jaldevel.utils.file.sync.SafeFileOutputStream;

public class FileUtils {

    public static final String AppFolder = "JaldevelOrderTest";

    private static final String Data = "data";
    private static final String Runtime = "runtime";
    private static final String Update = "update";

    private static final int HASH_OFFSET = 32;

    private static String basePath;
    private static String dataPath;
    private static String runtimePath;
    private static String updatePath;

    /**
     * Tri-state caches: null until the matching check first runs, then its answer for the rest of
     * the run.
     */
    private static Boolean isMacOS = null;
    private static Boolean isWindows = null;
    private static Boolean isVista = null;

    /**
     * Builds a key that changes with the file's path, size or modification time. Null gives 0, and
     * "res:" names use only the string hash without touching the disk. Otherwise the File hash
     * goes into the high half and length plus lastModified is ORed in: hash 1, length 10 and
     * lastModified 0 give (1 << 32) | 10 = 4294967306. A missing file reports 0 for both, which
     * leaves only the shifted hash.
     */
    public static long calculateFileKey(String fileName) {
        if (fileName == null) {
            return 0;
        }

        if (fileName.startsWith("res:")) {
            return fileName.hashCode();
        }

        File file = new File(fileName);
        return ((long)file.hashCode() << HASH_OFFSET) | (file.length() + file.lastModified());
    }

    public static boolean isMacOS() {
        if (isMacOS == null) {
            isMacOS = System.getProperty("os.name").toLowerCase().contains("mac os");
        }
        return isMacOS;
    }

    /**
     * Any Windows whose os.version parses to 6.0 or more counts, so "6.1" and "10.0" both do. A
     * string Float cannot parse, such as one with two dots, caches false.
     */
    public static boolean isVista() {
        if (isVista == null) {
            String osVersion = System.getProperty("os.version");
            try {
                isVista = isWindows() && Float.parseFloat(osVersion) >= 6.0;
            } catch (NumberFormatException ex) {
                isVista = false;
            }
        }

        return isVista;
    }

    public static boolean isWindows() {
        if (isWindows == null) {
            isWindows = System.getProperty("os.name").toLowerCase().contains("windows");
        }
        return isWindows;
    }

    public static String getDataSubFolder(String name) {
        String path = combine(getDataFolder(), name);
        File dir = new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    private static String getBaseSubFolder(String name) {
        String path = combine(getBasePath(), name);
        File dir = new File(path);

        if (!dir.exists()) {
            dir.mkdirs();
        }

        return path;
    }

    /**
     * Clearing the cached path makes the next getDataFolder call recreate an empty data folder.
     */
    public static void removeDataDirectory() {
        removeDirectory(getDataFolder());

        dataPath = null;
    }

    /**
     * Deletes depth-first: each subfolder is emptied before its parent is deleted, because a
     * non-empty directory cannot be removed. Files are deleted through SafeFile, which waits for
     * the path's write lock. A path that is not a directory is left alone.
     */
    public static void removeDirectory(String path) {
        File dir = new File(path);
        if (dir.isDirectory()) {
            File[] contents = dir.listFiles();
            for(File file : contents) {
                if (file.isDirectory()) {
                    removeDirectory(file.getPath());
                } else {
                    SafeFile safeFile = new SafeFile(file);
                    safeFile.delete();
                }
            }
            dir.delete();
        }
    }

    /**
     * Resolves the per-user root on the first call only; later calls return the cached string
     * without touching the disk. The folder is created at the end if it is still missing.
     */
    public static String getBasePath() {
        if (basePath == null) {
            if (!isWindows()) {
                // For Mac use ~/Library/<AppFolder>, for Linux use ~/.<AppFolder>
                basePath = System.getProperty("user.home");
                String macOS = combine(basePath, "Library", AppFolder);
                String linux = combine(basePath, "." + AppFolder);

                basePath = isMacOS() ? macOS : linux;

                // Check if base path was located in Linux folder and reallocate to MacOS X
                if (isMacOS() && new File(linux).exists()) {
                    // The rename runs before the layout check below, so a moved folder is migrated
                    // in the same call.
                    new File(linux).renameTo(new File(macOS));
                }

                File baseDir = new File(basePath);

                // Check if it's an old layout of the base folder with data files stored directly in it
                if (baseDir.exists()) {
                    File userFile = new File(combine(basePath, "User.xml"));
                    File dataFolder = new File(combine(basePath, Data));
                    // User.xml at the top with no data subfolder marks the old layout. Once data
                    // exists this check fails, so the move is not repeated.
                    if (userFile.exists() && !dataFolder.exists()) {
                        // in this case we need to migrate all files and folders to separate 'data' subfolder
                        File[] files = baseDir.listFiles();

                        // The listing was taken before this mkdir, so the new folder is not in the
                        // array and is never copied into itself.
                        dataFolder.mkdir();
                        String target = dataFolder.getAbsolutePath();
                        for (File file : files) {
                            // Each entry is removed only after its copy returns. An IOException
                            // skips that removal, logs a warning and moves on to the next entry.
                            try {
                                if (file.isDirectory()) {
                                    copyFolder(file.getAbsolutePath(), FileUtils.combine(target, file.getName()));
                                    removeDirectory(file.getAbsolutePath());
                                    continue;
                                }
                                copy(file.getAbsolutePath(), FileUtils.combine(target, file.getName()));
                                file.delete();
                            } catch (IOException ex) {
                                Logger.getLogger(FileUtils.class.getName()).log(Level.WARNING, null, ex);
                            }
                        }
                    }
                }
            } else {
                basePath = System.getenv("AppData");
                if ((basePath == null) || (basePath.length() == 0)) {
                    basePath = System.getProperty("user.home");
                }
                basePath = combine(basePath, AppFolder);

                // On Vista and later, a roaming folder that already exists is kept. Otherwise the
                // root goes under LocalAppData, again falling back to the home directory.
                if (isVista() && !new File(basePath).exists()) {
                    basePath = System.getenv("LocalAppData");
                    if ((basePath == null) || (basePath.length() == 0)) {
                        basePath = System.getProperty("user.home");
                    }
                    basePath = combine(basePath, AppFolder);
                }
            }

            File baseFolder = new File(basePath);
            if (!baseFolder.exists()) {
                baseFolder.mkdirs();
            }
        }

        return basePath;
    }

    public static String getDataFolder() {
        if (dataPath == null) {
            dataPath = getBaseSubFolder(Data);
        }

        return dataPath;
    }

    public static String getRuntimeFolder() {
        if (runtimePath == null) {
            runtimePath = getBaseSubFolder(Runtime);
        }

        return runtimePath;
    }

    public static String getUpdateFolder() {

        if (updatePath == null) {
            updatePath = getBaseSubFolder(Update);
        }
        return updatePath;
    }

    /**
     * Returns the text after the last dot: "a.tar.gz" gives "gz". With no dot, lastIndexOf gives
     * -1, so "README" comes back whole.
     */
    public static String getExtension(String fileName) {
        return fileName.substring(fileName.lastIndexOf('.') + 1);
    }

    public static String getFileNameWithoutExtension(String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index == -1) {
            return fileName;
        }

        return fileName.substring(0, index);
    }

    public static String getFileName(String fullPath) {
        return fullPath.substring(fullPath.lastIndexOf(File.separator) + 1);
    }

    /**
     * Adds a separator only if path1 lacks a trailing one, so "/a/" and "/a" both join "b" as
     * "/a/b". Calls with exactly two arguments bind to this overload, not the varargs one.
     */
    public static String combine(String path1, String path2) {
        if (!path1.endsWith(File.separator)) {
            path1 += File.separator;
        }

        return path1 + path2;
    }

    /**
     * Always puts one separator between parts, without checking for ones already present:
     * ("/home/u", "Library", "App") gives "/home/u/Library/App". Leading empty parts add nothing,
     * because a separator is added only once the buffer is non-empty.
     */
    public static String combine(String... paths) {
        StringBuilder buf = new StringBuilder();

        for (int i = 0; i < paths.length; i++) {
            if (buf.length() > 0) {
                buf.append(File.separator);
            }

            buf.append(paths[i]);
        }

        return buf.toString();
    }

    /**
     * dst is made with mkdir, so its parent must already exist; files go through the locked copy
     * below.
     */
    public static void copyFolder(String src, String dst) throws IOException
    {
        File source = new File(src);

        new File(dst).mkdir();

        File[] files = source.listFiles();
        for (File f: files) {

            if (f.isDirectory())
            {
                String target = FileUtils.combine(dst, f.getName());
                new File(target).mkdir();

                copyFolder(f.getAbsolutePath(), target);
            }
            else
            {
                FileUtils.copy(f, new File(FileUtils.combine(dst, f.getName())));
            }
        }
    }

    public static void copy(String source, String dest) throws IOException {
        copy(new File(source), new File(dest));
    }

    /**
     * The source stays under its path's read lock and the destination under its write lock,
     * truncated on open. Both locks are held until the finally block closes the streams and so
     * releases them. force(true) writes content and metadata to storage before that release.
     */
    public static void copy(File source, File dest) throws IOException {
        FileChannel in = null, out = null;

        FileInputStream fsIn = null;
        FileOutputStream fsOut = null;

        try {
            fsIn = new SafeFileInputStream(source);
            in = fsIn.getChannel();

            fsOut = new SafeFileOutputStream(dest);
            out = fsOut.getChannel();

            out.transferFrom(in, 0, in.size());

            out.force(true);
        } finally {
            if (fsIn != null) {
                fsIn.close();
            }

            if (fsOut != null) {
                fsOut.close();
            }

            if (in != null) {
                in.close();
            }

            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Neither stream is flushed or closed here; the caller owns both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[0x20000]; // 128K

        int len;
        while ((len = in.read(buf)) != -1) {
            out.write(buf, 0, len);
        }
    }

    public static String readFile(File file) throws IOException {
        return readFile(file.getPath());
    }

    /**
     * Reads lines in the default charset and joins them with the platform separator, placed only
     * between lines. So a trailing line break is dropped, an empty file gives "", and both \n and
     * \r\n endings come back as the platform separator.
     */
    public static String readFile(String fileName) throws IOException {

        FileReader fileReader = null;
        BufferedReader reader = null;

        try {
            fileReader = new FileReader(fileName);
            reader = new BufferedReader(fileReader);

            StringBuilder sb = new StringBuilder();
            String str;
            String separator = System.getProperty("line.separator");
            boolean first = true;

            while ((str = reader.readLine()) != null) {
                if (!first) {
                    sb.append(separator);
                }
                first = false;
                sb.append(str);
            }

            return sb.toString();
        } finally {
            if (reader != null) {
                reader.close();
            }

            if (fileReader != null) {
                fileReader.close();
            }
        }
    }

    public static void writeFile(String fileName, String content) throws IOException {
        FileWriter wr = null;
        try {
            wr = new FileWriter(fileName);
            wr.write(content);
            wr.close();
        } finally {
            if (wr != null) {
                wr.close();
            }
        }
    }

    /**
     * Each of \ / : * ? " < > | becomes a dash: "a:b?.txt" gives "a-b-.txt".
     */
    public static String getValidFileName(String str) {
        return str.replaceAll("[\\\\/:*?\"<>|]", "-");
    }

    /**
     * Matches case-insensitively on getExtension, so "txt" accepts "A.TXT" and also a dotless file
     * named "txt".
     */
    public static FilenameFilter getExtensionFilter(final String extension) {
        return new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return getExtension(name).equalsIgnoreCase(extension);
            }
        };
    }
}
