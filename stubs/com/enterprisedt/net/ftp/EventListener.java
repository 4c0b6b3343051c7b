/*
 * Stand-in for edtFTPj 2.x's com.enterprisedt.net.ftp.EventListener (the 2.x API the code was
 * written for; the served edtFTPj is 1.5.3). Only the events jaldevel.utils.TransferUtils handles.
 */
package com.enterprisedt.net.ftp;

public interface EventListener {

    void uploadStarted(String connId, String remoteFilename);

    /** count is the number of bytes of the current transfer so far. */
    void bytesTransferred(String connId, String remoteFilename, long count);
}
