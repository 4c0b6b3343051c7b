/*
 * Stand-in for edtFTPj 2.x's com.enterprisedt.net.ftp.AdvancedFTPSettings: the connect mode a
 * FileTransferClient uses from its next connect() on.
 */
package com.enterprisedt.net.ftp;

public class AdvancedFTPSettings {

    private FTPConnectMode connectMode = FTPConnectMode.PASV;

    AdvancedFTPSettings() {
    }

    public FTPConnectMode getConnectMode() {
        return connectMode;
    }

    public void setConnectMode(FTPConnectMode connectMode) {
        this.connectMode = connectMode;
    }
}
