/*
 * Stand-in for edtFTPj 2.x's com.enterprisedt.net.ftp.EventAdapter: an EventListener that ignores
 * every event, to be subclassed (jaldevel.utils.TransferUtils).
 */
package com.enterprisedt.net.ftp;

public class EventAdapter implements EventListener {

    public void uploadStarted(String connId, String remoteFilename) {
    }

    public void bytesTransferred(String connId, String remoteFilename, long count) {
    }
}
