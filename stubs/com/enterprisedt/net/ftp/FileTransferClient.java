/*
 * Stand-in for edtFTPj 2.x's com.enterprisedt.net.ftp.FileTransferClient (the 2.x API the code was
 * written for; the served edtFTPj is 1.5.3). It holds the settings and hands each call to a 1.5.3
 * FTPClient made at connect(). Only the members jaldevel.utils.TransferUtils and UpdateManager use.
 */
package com.enterprisedt.net.ftp;

import java.io.IOException;

public class FileTransferClient {

    private final AdvancedFTPSettings advancedSettings = new AdvancedFTPSettings();
    private final String connId = Integer.toHexString(System.identityHashCode(this));

    private FTPTransferType contentType = FTPTransferType.BINARY;
    private String remoteHost;
    private int remotePort = 21;
    private String userName;
    private String password;

    private FTPClient client;
    private volatile EventListener eventListener;
    private volatile String currentFile;
    private volatile boolean cancelled;

    public FileTransferClient() {
    }

    public void setContentType(FTPTransferType contentType) throws IOException, FTPException {
        this.contentType = contentType;
        if (isConnected())
            client.setType(contentType);
    }

    public String getRemoteHost() {
        return remoteHost;
    }

    public void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    public void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /** Events of later transfers go to listener; null stops them. */
    public void setEventListener(EventListener listener) {
        this.eventListener = listener;
    }

    public AdvancedFTPSettings getAdvancedFTPSettings() {
        return advancedSettings;
    }

    /** Opens the control connection, logs in and applies the content type and connect mode. */
    public void connect() throws FTPException, IOException {
        FTPClient ftp = new FTPClient();
        ftp.setRemoteHost(remoteHost);
        ftp.setRemotePort(remotePort);
        ftp.setProgressMonitor(new FTPProgressMonitor() {
            public void bytesTransferred(long count) {
                EventListener listener = eventListener;
                if (listener != null)
                    listener.bytesTransferred(connId, currentFile, count);
            }
        });
        ftp.connect();
        client = ftp;
        ftp.login(userName, password);
        ftp.setType(contentType);
        ftp.setConnectMode(advancedSettings.getConnectMode());
    }

    public boolean isConnected() {
        return client != null && client.connected();
    }

    public void disconnect() throws FTPException, IOException {
        client.quit();
    }

    /**
     * Uploads a local file; throws FTPTransferCancelledException when cancelAllTransfers() was
     * called during the upload.
     */
    public String uploadFile(String localFileName, String remoteFileName) throws FTPException, IOException {
        cancelled = false;
        currentFile = remoteFileName;
        EventListener listener = eventListener;
        if (listener != null)
            listener.uploadStarted(connId, remoteFileName);
        try {
            client.put(localFileName, remoteFileName);
        } catch (FTPException ex) {
            if (cancelled)
                throw new FTPTransferCancelledException();
            throw ex;
        } catch (IOException ex) {
            if (cancelled)
                throw new FTPTransferCancelledException();
            throw ex;
        }
        if (cancelled)
            throw new FTPTransferCancelledException();
        return remoteFileName;
    }

    public FileTransferInputStream downloadStream(String remoteFileName) throws FTPException, IOException {
        currentFile = remoteFileName;
        return new FileTransferInputStream(client, remoteFileName);
    }

    public long getSize(String remoteFileName) throws FTPException, IOException {
        return client.size(remoteFileName);
    }

    public void deleteFile(String remoteFileName) throws FTPException, IOException {
        client.delete(remoteFileName);
    }

    /** Stops the running transfer; may be called from another thread. */
    public void cancelAllTransfers() {
        cancelled = true;
        FTPClient ftp = client;
        if (ftp != null)
            ftp.cancelTransfer();
    }
}
