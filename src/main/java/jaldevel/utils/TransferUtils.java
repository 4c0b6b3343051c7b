/*
 * Uploads one local file to the FTP server described by the stored connection settings, optionally
 * followed by a small marker file of extra bytes, and lets another thread cancel the upload. The
 * constructor builds one binary client from Storage's ConnectionInfo without connecting;
 * sendFileToFTP connects, relays progress to a ProgressListener and, when no passive/active
 * preference is stored, retries once in active mode after a failed passive upload.
 * cancelFileTransfer sets a shared flag under lock and, if an upload is under way, starts a daemon
 * thread that aborts transfers, reconnects and deletes the remote file and marker. serverFileName
 * and markerFileName are shared with that thread so it knows what to delete.
 */
package jaldevel.utils;

import com.enterprisedt.net.ftp.EventAdapter;
import com.enterprisedt.net.ftp.FTPClient;
import com.enterprisedt.net.ftp.FTPConnectMode;
import com.enterprisedt.net.ftp.FTPException;
import com.enterprisedt.net.ftp.FTPTransferCancelledException;
import com.enterprisedt.net.ftp.FTPTransferType;
import com.enterprisedt.net.ftp.FileTransferClient;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jdesktop.swingx.event.ProgressEvent;
import org.jdesktop.swingx.event.ProgressListener;

import jaldevel.logic.ConnectionInfo;
import jaldevel.utils.file.FileUtils;

public class TransferUtils {
    
    /**
     * One client is created in the constructor and reused by every upload and by the cancel
     * thread.
     */
    private FileTransferClient ftp;
    
    /**
     * Remote name of the current upload, taken from the source path; read by the progress listener
     * and by the cancel thread.
     */
    private String serverFileName;
    /**
     * Set only when a marker is uploaded, and reset at the start of each send so a cancel does not
     * delete a marker left from an earlier upload.
     */
    private String markerFileName;
    
    /**
     * While set, sendFileToFTP returns without connecting and later cancel calls do nothing.
     */
    private volatile boolean isCancelled = false;
    /**
     * True from just before the upload loop until the marker is written and the client
     * disconnected; tells cancelFileTransfer whether remote cleanup is needed.
     */
    private volatile boolean isActiveTransfer = false;
    /**
     * Guards the two flags so cancelFileTransfer can set the cancel flag and read the active state
     * as one step.
     */
    private final Object lock = new Object();

    public boolean isCancelled() {
        synchronized(lock) {
            return isCancelled;
        }
    }
    
    /**
     * Throws a RuntimeException wrapping an FTPException when no connection settings are stored;
     * otherwise only configures the client.
     */
    public TransferUtils() {
        ConnectionInfo connection = Storage.getInstance().getConnectionInfo();
        try {
            if(connection == null)
                throw new FTPException(Strings.get("FTP_Not_Setup"));
            // SOCKS settings are static on FTPClient, so they are cleared before this connection's
            // proxy choice is applied.
            FTPClient.clearSOCKS();
            System.setProperty("java.net.useSystemProxies", Boolean.toString(connection.isAutoProxy()));
            // A manual SOCKS proxy is used only when automatic proxy detection is off and the
            // proxy option is on.
            if (!connection.isAutoProxy() && connection.isUseProxy()) {
               FTPClient.initSOCKS(connection.getProxyPort().toString(), connection.getProxyHost());
            }
            this.ftp = new FileTransferClient();
            ftp.setContentType(FTPTransferType.BINARY);
            ftp.setRemoteHost(connection.getFtpHost());
            // With no stored port the client keeps its own default.
            if(connection.getFtpPort() != null)
                ftp.setRemotePort(connection.getFtpPort());
            ftp.setUserName(connection.getFtpLogin());
            ftp.setPassword(connection.getFtpPassword());
        } catch (IOException ex) {
            Logger.getLogger(TransferUtils.class.getName()).log(Level.WARNING, null, ex);
            throw new RuntimeException(ex);
        } catch (FTPException ex) {
            Logger.getLogger(TransferUtils.class.getName()).log(Level.WARNING, null, ex);
            throw new RuntimeException(ex);
        }        
    }    
    
    public void sendFileToFTP(
            final String sourceFileName,
            final byte[] additionalData,
            final ProgressListener progressListener) 
            throws FTPException, IOException {
        
        if(isCancelled())
                return;
        
        markerFileName = null;
        // The local file size is the maximum passed to the listener when the upload starts and in
        // the final progress event.
        final int fileLength = (int)(new File(sourceFileName).length());
        ftp.setEventListener(new EventAdapter() {

            @Override
            public void uploadStarted(String connId, String remoteFilename) {
                progressListener.progressStarted(new ProgressEvent(serverFileName, 0, fileLength));
            }

            @Override
            public void bytesTransferred(String connId, String remoteFilename, long count) {
                progressListener.progressIncremented(new ProgressEvent(serverFileName, (int)count));
            }            
        });
        
        if (ftp.getRemoteHost() == null || ftp.getRemoteHost().length() == 0) {
            throw new FTPException(Strings.get("FTP_Not_Setup"));
        }

        // This first event carries only the host name, before any connect is attempted.
        progressListener.progressStarted(new ProgressEvent(ftp.getRemoteHost()));

        // With no stored preference the upload starts in passive mode and tryAgain allows one
        // retry in active mode.
        boolean tryAgain = false;
        ConnectionInfo connection = Storage.getInstance().getConnectionInfo();
        if(connection.isFtpPassive() != null) {
            ftp.getAdvancedFTPSettings().setConnectMode(
                    connection.isFtpPassive() ? FTPConnectMode.PASV : FTPConnectMode.ACTIVE);
        } else {
            ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.PASV);            
            tryAgain = true;
        }
        try {
            if(!isCancelled())
                ftp.connect();
        } catch (Exception ex) {
            // Positional arguments put the library message first, then user@host, e.g. "Connection
            // error. <message>" followed by "user@host" on the next line.
            throw new RuntimeException(String.format("Connection error. %3$s\r\n%1$s@%2$s", ftp.getUserName(), ftp.getRemoteHost(), ex.getMessage()), ex);
        }
        try {
            if(!isCancelled()) {
                synchronized(lock) {
                    isActiveTransfer = true;
                }

                // Runs at most twice: a failed passive attempt with tryAgain set reconnects in
                // active mode and clears tryAgain, so a second failure is rethrown.
                while (true) {
                    try {
                        serverFileName = FileUtils.getFileName(sourceFileName);
                        Logger.getLogger(TransferUtils.class.getName()).log(Level.INFO, "Uploading file {0}", serverFileName);
                        ftp.uploadFile(sourceFileName, this.serverFileName);
                        Logger.getLogger(TransferUtils.class.getName()).log(Level.INFO, "Uploaded file {0}", serverFileName);
                        break;
                    } catch (IOException ex) {
                        if (!tryAgain) {
                            throw ex;
                        } else {
                            Logger.getLogger(TransferUtils.class.getName()).log(
                                    Level.WARNING, "Upload error. Repeat using mode="+ftp.getAdvancedFTPSettings().getConnectMode(), ex);
                            ftp.disconnect();
                            // short pause before reconnecting in active mode
                            try {Thread.sleep(PAUSE_INTERVAL);} catch (InterruptedException ex2) {}
                            ftp.getAdvancedFTPSettings().setConnectMode(FTPConnectMode.ACTIVE);
                            ftp.connect();
                            tryAgain = false;
                        }
                    }
                }
                // Reported before the marker upload and the pause, so the UI sees the main file as
                // finished first.
                progressListener.progressEnded(new ProgressEvent(serverFileName));
                // short pause after the upload before disconnecting
                try {Thread.sleep(PAUSE_INTERVAL);} catch (InterruptedException ex) {}

                if(!isCancelled()) {
                    Logger.getLogger(TransferUtils.class.getName()).log(Level.INFO, "Completing {0}", serverFileName);
                    // The listener is removed so the marker upload does not send progress events
                    // under the main file's name.
                    ftp.setEventListener(null);
                    if (additionalData != null) {
                        // The order XML goes beside the finished zip; cancel deletes it too.
                        markerFileName = FileUtils.getFileNameWithoutExtension(serverFileName) + MARKER_EXT;
                        // The marker bytes go through a local temp file because the upload call
                        // takes a file path; the temp copy is removed when the JVM exits.
                        File marker = File.createTempFile("order", MARKER_EXT);
                        marker.deleteOnExit();
                        Files.write(marker.toPath(), additionalData);
                        ftp.uploadFile(marker.getPath(), markerFileName);
                    }
                    ftp.disconnect();
                    // Cleared here only on the normal path; when cancelled, cancelFileTransfer has
                    // already cleared it.
                    synchronized(lock) {
                        isActiveTransfer = false;
                    }
                }
            } else if(ftp.isConnected()) {
                ftp.disconnect();
            }
            progressListener.progressEnded(new ProgressEvent(serverFileName, fileLength));
        } catch (FTPTransferCancelledException ex) {
            isCancelled = false;
        } catch(FTPException ex) {
            // Failures go through the cancel path so a partial remote file is deleted when an
            // upload was active, then the error is rethrown.
            cancelFileTransfer();
            throw ex;
        } catch (IOException ex) {
            if(tryAgain) {
                tryAgain = false;
            }            
            cancelFileTransfer();
            throw ex;
        } finally {
            // Ensures no listener keeps reporting to this call's ProgressListener after it
            // returns.
            ftp.setEventListener(null);
        }
    }

    /**
     * Can be called from any thread; a second call while the flag is still set returns at once.
     */
    public void cancelFileTransfer() {
        if(isCancelled())
            return;
        final boolean needCancel;
        synchronized(lock) {
            isCancelled = true;
            needCancel = isActiveTransfer;
        }
        // Remote cleanup runs only if an upload was under way; it runs on a daemon thread so the
        // caller does not wait on the network and the JVM can still exit.
        if(needCancel) {
            isActiveTransfer = false;
            Thread ftpCancelThread = new Thread(new Runnable() {
                public void run() {
                    Logger.getLogger(TransferUtils.class.getName()).log(Level.INFO, "Cancelling upload.");
                    // Aborts the running upload, after which the upload thread sees
                    // FTPTransferCancelledException.
                    ftp.cancelAllTransfers();
                    if(ftp.isConnected()) {
                        try {
                            ftp.disconnect();
                            // short pause between disconnect and reconnect
                            try {Thread.sleep(PAUSE_INTERVAL);} catch (InterruptedException ex) {}
                            // A fresh connection is opened after aborting so the partial file and
                            // the marker can be deleted.
                            ftp.connect();
                            if(serverFileName != null)
                                ftp.deleteFile(serverFileName);
                            if(markerFileName != null)
                                ftp.deleteFile(markerFileName);
                            ftp.disconnect();
                        } catch(Exception ex) {
                        }
                    }
                    Logger.getLogger(TransferUtils.class.getName()).log(Level.INFO, "Cancelled upload.");
                }
            }, "cancelThread");
            ftpCancelThread.setDaemon(true);
            ftpCancelThread.setPriority(Thread.MAX_PRIORITY);
            ftpCancelThread.start();
        }
    }

    private static final String MARKER_EXT = ".xml";
    /**
     * Milliseconds slept between disconnect and reconnect and after an upload.
     */
    private static final int PAUSE_INTERVAL = 500;
}
