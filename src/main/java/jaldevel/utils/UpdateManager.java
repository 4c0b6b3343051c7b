/*
 * Checks an FTP update server for a newer application version and downloads and unpacks the update
 * archive into the local update folder. getFTPClient builds a fresh binary client on each call
 * from the stored proxy and passive settings, with host and port taken from system properties when
 * set. Each public method connects, does its work and disconnects in a finally block.
 * checkForUpates reads the first line of the version file and compares it with
 * Storage.versionString() part by part; downloadUpdate buffers the whole archive in memory while
 * reporting progress, then extractUpdate writes its entries. Both public methods are synchronized
 * on the class, so a check and a download never overlap.
 */
package jaldevel.utils;

import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;
import com.enterprisedt.net.ftp.FileTransferInputStream;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import jaldevel.logic.ConnectionInfo;
import jaldevel.utils.file.FileUtils;

public class UpdateManager {
    private static final String VERSION_SERVER_FILE = "version.txt";
    private static final String UPDATE_SERVER_FILE = "update.upd";
    
    /**
     * Returns null instead of throwing on any error; both callers turn null into an IOException.
     * With no stored settings, system proxies and passive mode are used.
     */
    private static FileTransferClient getFTPClient() {
        try {
            ConnectionInfo info = Storage.getInstance().getConnectionInfo();
            FTPClient.clearSOCKS();
            System.setProperty("java.net.useSystemProxies", Boolean.toString(info != null ? info.isAutoProxy() : true));
            if (info != null && !info.isAutoProxy() && info.isUseProxy()) {
                FTPClient.initSOCKS(info.getProxyPort().toString(), info.getProxyHost());
            }
            FileTransferClient ftp = new FileTransferClient();
            ftp.setContentType(FTPTransferType.BINARY);
            // Passive unless the stored setting is explicitly false.
            ftp.getAdvancedFTPSettings().setConnectMode(
                    info == null || info.isFtpPassive() == null || info.isFtpPassive().booleanValue()
                    ? FTPConnectMode.PASV : FTPConnectMode.ACTIVE);
            // Host comes from the jaldevel.updateServer.host system property and port from
            // jaldevel.updateServer.port, the port defaulting to 21.
            ftp.setRemoteHost(System.getProperty("jaldevel.updateServer.host", "updates.example"));
            ftp.setRemotePort(Integer.getInteger("jaldevel.updateServer.port", 21));
            ftp.setUserName("update-user");
            ftp.setPassword("PASSWORD_PLACEHOLDER");

            return ftp;
            
        } catch(Exception ex) {
            Logger.getLogger(UpdateManager.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }
    
    /**
     * Reads the server's version file; returns its version when it is newer than this build's,
     * else null.
     */
    public static synchronized String checkForUpates() throws IOException, FTPException {
        FileTransferClient ftp = getFTPClient();
        if (ftp == null)
            throw new IOException("Update client could not be created");
        ftp.connect();
        try {
            // Only the first line of the version file is read, and surrounding whitespace is
            // trimmed before comparing.
            FileTransferInputStream is = ftp.downloadStream(VERSION_SERVER_FILE);
            String version;
            try {
                version = new BufferedReader(new InputStreamReader(is, "UTF-8")).readLine();
            } finally {
                is.close();
            }
            version = version == null ? "" : version.trim();
            return compareVersions(version, Storage.versionString()) > 0 ? version : null;
        } finally {
            ftp.disconnect();
        }
    }

    /**
     * Compares dot-separated parts numerically, with missing parts counting as 0 and non-numeric
     * parts compared as strings. For example "1.10" vs "1.9" gives 10 > 9, so positive; "1.2" vs
     * "1.2.0" gives 0; "1.2a" vs "1.2b" falls back to "2a" vs "2b", so negative.
     */
    private static int compareVersions(String a, String b) {
        String[] pa = a.split("\\.");
        String[] pb = b.split("\\.");
        for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
            String x = i < pa.length ? pa[i] : "0";
            String y = i < pb.length ? pb[i] : "0";
            int c;
            try {
                c = Long.valueOf(x).compareTo(Long.valueOf(y));
            } catch (NumberFormatException e) {
                c = x.compareTo(y);
            }
            if (c != 0)
                return c;
        }
        return 0;
    }

    public static synchronized boolean downloadUpdate(ProgressHandler progressHandler) throws IOException, FTPException {
        FileTransferClient ftp = getFTPClient();
        if (ftp == null)
            throw new IOException("Update client could not be created");
        
        ftp.connect();
        FileTransferInputStream is = null;
        try {
            
            // The server size presizes the buffer and is the maximum passed to the progress
            // handler.
            int fullSize = (int)ftp.getSize(UPDATE_SERVER_FILE);
            is = ftp.downloadStream(UPDATE_SERVER_FILE);
            
            // An interrupted thread returns false before reading; the finally block still closes
            // the stream and disconnects.
            if(Thread.currentThread().isInterrupted())
                return false;
            
            ByteArrayOutputStream out = new ByteArrayOutputStream(fullSize);
            try {
                int total = 0;
                byte[] buf = new byte[16384];
                int len;
                
                while ((len = is.read(buf, 0, buf.length)) > -1) {
                    out.write(buf, 0, len);
                    // On interrupt the loop stops and the check after it returns false, so a
                    // partial archive is never extracted.
                    if(Thread.currentThread().isInterrupted())
                        break;
                    total += len;
                    // The handler is optional and gets the running byte total against the server
                    // size.
                    if(progressHandler != null)
                        progressHandler.reportProgress(total, fullSize);
                }
                
                if(Thread.currentThread().isInterrupted())
                    return false;
                
                extractUpdate(out);
            } finally {
                out.close();
            }
            
        } finally {
            if(is != null) {
                is.close();
                is = null;
            }
            ftp.disconnect();
        }
        return true;
    }
    
    /**
     * Unpacks the buffered archive into the update folder, creating directories and replacing
     * existing files entry by entry.
     */
    private static void extractUpdate(ByteArrayOutputStream out) throws IOException {
        byte[] buf = new byte[64 * 1024];
        String targetDir = FileUtils.getUpdateFolder();
        // entries resolving outside the update folder are skipped
        String targetPath = new File(targetDir).getCanonicalPath() + File.separator;
        
        ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        ZipEntry entry = zin.getNextEntry();
        while(entry != null) {
            // Canonical paths resolve ".." segments and links, so the prefix check compares real
            // locations.
            File f = new File(FileUtils.combine(targetDir, entry.getName()));
            if(!f.getCanonicalPath().startsWith(targetPath)) {
                zin.closeEntry();
                entry = zin.getNextEntry();
                continue;
            }
            if(entry.isDirectory()) {
                if(!f.exists())
                    f.mkdirs();
            }
            else {
                File folder = f.getParentFile();
                if(folder != null && !folder.exists())
                    folder.mkdirs();
                // An existing file is deleted before the entry is written, so the update replaces
                // it.
                if(f.exists())
                    f.delete();
                FileOutputStream os = new FileOutputStream(f);
                try {
                    int readed;
                    while((readed = zin.read(buf, 0, buf.length)) > -1)
                        os.write(buf, 0, readed);
                } finally {
                    os.close();
                }
            }
            zin.closeEntry();
            entry = zin.getNextEntry();
        }
        zin.close();
    }
    
    /**
     * Receives bytes read so far and the size the server reported for the archive.
     */
    public static interface ProgressHandler {
        public void reportProgress(int current, int max);
    }
}
