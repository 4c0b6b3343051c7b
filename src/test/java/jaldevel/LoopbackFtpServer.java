package jaldevel;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.TransferRatePermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * A loopback FTP server (Apache FtpServer) on 127.0.0.1 with one writable account, for the tests
 * and for a manual run (see README).
 */
public final class LoopbackFtpServer {

    private final FtpServer server;
    private final int port;

    /**
     * Starts a server on a free port (port 0) or the given one. A positive uploadRate limits
     * uploads to that many bytes per second; refusePasv answers PASV with a port nobody listens
     * on, so passive transfers fail.
     */
    public LoopbackFtpServer(int port, File root, String login, String password, int uploadRate,
            boolean refusePasv) throws FtpException, IOException {
        // Port 0 means pick a free port: a ServerSocket on port 0 gets one from the system and is
        // closed before the FTP listener binds it.
        if (port == 0) {
            try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
                port = s.getLocalPort();
            }
        }
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
        factory.addListener("default", listener.createListener());
        // A properties-based user manager with no file behind it; the single user is added below.
        factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());

        BaseUser user = new BaseUser();
        user.setName(login);
        user.setPassword(password);
        user.setHomeDirectory(root.getAbsolutePath());
        List<Authority> rights = new ArrayList<>();
        rights.add(new WritePermission());
        // Arguments are the download and upload limits; in Apache FtpServer 0 means no limit, so
        // downloads are never throttled, and uploadRate 0 leaves uploads free as well.
        rights.add(new TransferRatePermission(0, uploadRate));
        user.setAuthorities(rights);
        factory.getUserManager().save(user);

        if (refusePasv) {
            factory.getFtplets().put("refusePasv", new DefaultFtplet() {
                @Override
                public FtpletResult beforeCommand(FtpSession session, FtpRequest request) throws FtpException, IOException {
                    // Runs before the server handles each command; only PASV is intercepted.
                    if ("PASV".equalsIgnoreCase(request.getCommand())) {
                        session.write(new DefaultFtpReply(227, "Entering Passive Mode (127,0,0,1,0,1)"));
                        // SKIP keeps the server's own PASV handling from running, so only this
                        // reply is sent.
                        return FtpletResult.SKIP;
                    }
                    return FtpletResult.DEFAULT;
                }
            });
        }
        server = factory.createServer();
        server.start();
        // Set after start, and holding the port actually bound, including the one chosen for 0.
        this.port = port;
    }

    public int getPort() {
        return port;
    }

    public void stop() {
        server.stop();
    }

    /**
     * Arguments: port, root folder, then optionally login and password (default: the program's
     * default order-server account, from jaldevel.orderServer.login/.password).
     */
    public static void main(String[] args) throws Exception {
        // Without arguments the root is a folder named ftp-root in the working directory, created
        // if missing.
        File root = new File(args.length > 1 ? args[1] : "ftp-root");
        root.mkdirs();
        // A fresh ConnectionInfo supplies the default account; login and password each come from
        // their own instance.
        String login = args.length > 2 ? args[2] : new jaldevel.logic.ConnectionInfo().getFtpLogin();
        String password = args.length > 3 ? args[3] : new jaldevel.logic.ConnectionInfo().getFtpPassword();
        // The default port is 2121, with no upload limit and working passive mode.
        LoopbackFtpServer ftp = new LoopbackFtpServer(args.length > 0 ? Integer.parseInt(args[0]) : 2121,
                root, login, password, 0, false);
        System.out.println("FTP server on 127.0.0.1:" + ftp.getPort() + ", user " + login + ", root " + root.getAbsolutePath());
    }
}
