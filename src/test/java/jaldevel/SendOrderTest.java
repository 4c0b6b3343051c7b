/*
 * Drives the running program end to end to send orders. One loopback FTP server is started, and
 * its host, port, login and password go into system properties that the program reads. Each test
 * builds an order, opens the send window from the order list and clicks Send. It then waits for
 * the order state to become Sent and inspects the uploaded zip and XML. A root-logger handler
 * copies every log record into a shared list, so tests can assert on warnings and severe errors.
 * withServer swaps the port property to another server and restores it afterwards, and
 * closeWindows disposes leftover send forms and dialogs after each test.
 */
package jaldevel;

import static jaldevel.AppFixture.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import jaldevel.logic.ConnectionInfo;
import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumFormat;
import jaldevel.logic.album.AlbumOrderProperties;
import jaldevel.logic.canvas.Fields;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.dialogs.ErrorLog;
import jaldevel.ui.dialogs.SendOrderForm;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

/**
 * Orders sent online to a loopback FTP server (Apache FtpServer, started here) and
 * to a folder, through the order list and SendOrderForm as a user sends them.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class SendOrderTest {

    /**
     * The account the servers accept. The same pair goes into the program's order-server
     * properties, and failedLoginLeavesOrderActive changes the password property to break the
     * login.
     */
    static final String LOGIN = "lab-user";
    static final String PASSWORD = "lab-secret";

    /**
     * Temporary home from AppFixture.useTempHome; photos, server folders and the folder output all
     * live under it.
     */
    static File home;
    /**
     * Home folder of the main FTP account, where the uploaded zips and XMLs of most tests are
     * looked up.
     */
    static File ftpRoot;
    /**
     * The main server. It is created with port 0 so a free port is picked, and the port is read
     * back with getPort.
     */
    static LoopbackFtpServer ftp;
    static Program app;
    /**
     * Every record published to the root logger, from any thread. Both the handler and the readers
     * synchronize on the list itself.
     */
    static final List<LogRecord> log = new ArrayList<>();

    @BeforeAll
    static void startProgramAndServer() throws Exception {
        // The server must start before the properties are set, because its port is only known once
        // it is created.
        home = AppFixture.useTempHome();
        ftpRoot = new File(home, "ftp");
        ftpRoot.mkdirs();
        // Port 0 takes a free port. The last two arguments sit where withServer passes its upload
        // rate and its passive-refusal flag, and here they are 0 and false.
        ftp = new LoopbackFtpServer(0, ftpRoot, LOGIN, PASSWORD, 0, false);
        System.setProperty("jaldevel.orderServer.host", "127.0.0.1");
        System.setProperty("jaldevel.orderServer.port", Integer.toString(ftp.getPort()));
        System.setProperty("jaldevel.orderServer.login", LOGIN);
        System.setProperty("jaldevel.orderServer.password", PASSWORD);
        // The saved user's number 0001234567 prefixes every order file name the tests expect.
        AppFixture.saveUser("0001234567", "21");
        // Installed before the program starts, so records logged during start-up land in the list
        // too.
        Logger.getLogger("").addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                synchronized (log) {
                    log.add(record);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        // The program starts last, so it sees the server properties and the saved user set above.
        app = OrderUi.use(AppFixture.start());
    }

    @AfterAll
    static void stopServer() {
        // Only the main server is stopped here; withServer stops each of its own servers in its
        // finally block.
        ftp.stop();
    }

    /**
     * Looks the button up and clicks it on the event thread, failing with the button's name if it
     * is absent. Where a click opens a window the test must then wait for, the helpers below post
     * the click with invokeLater instead.
     */
    static void click(Container root, String name) throws Exception {
        AbstractButton button = AppFixture.onEdt(() -> SwingLookup.byName(root, name, AbstractButton.class));
        assertNotNull(button, name);
        AppFixture.onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    /** A photo of noise: its JPEG stays large, so its upload takes a while. */
    static File noise(String name, int w, int h) throws IOException {
        // Every pixel gets an independent random colour. Noise compresses poorly, so a 2600 x 1800
        // image gives a JPEG large enough for the throttled servers to be caught mid-upload.
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // The fixed seed makes every call of the same size write the same pixels.
        java.util.Random random = new java.util.Random(1);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, random.nextInt());
            }
        }
        File file = new File(home, name);
        ImageIO.write(img, "jpg", file);
        return file;
    }

    /**
     * A new photo order (product list, "New order") holding the given photos, added as the
     * AddMultipleImages dialog adds them.
     */
    static Order newPhotoOrder(File... photos) throws Exception {
        Order order = OrderUi.newOrder(Product.ProfiPrint);
        // Runs as one bulk update on the event thread. Each added image is selected into the order
        // and its transition completed at once, then the image lists are refreshed and the state
        // saved before the order is sent.
        AppFixture.onEdt(() -> {
            order.beginBulkUpdate();
            for (OrderImage img : order.addFiles(photos)) {
                img.selectIntoOrder();
                img.completeTransition();
            }
            order.endBulkUpdate();
            order.refreshImageLists();
            order.saveState();
            return null;
        });
        return order;
    }

    /** Order list > Send with the order selected; returns the send window, or null if refused. */
    static SendOrderForm openSendForm(Order order) throws Exception {
        // The order list opens first, because the Send button used here belongs to its viewer.
        click(app.mainForm, "btnOrderList");
        AppFixture.onEdt(() -> {
            EditingController.getOrderListViewer().selectOrder(order.getOrderNumber());
            AbstractButton send = SwingLookup.byName(EditingController.getOrderListViewer(), "btnSend", AbstractButton.class);
            // Posting the click lets this block return before the click runs, so the test thread
            // can wait for the send window.
            javax.swing.SwingUtilities.invokeLater(send::doClick);
            return null;
        });
        return AppFixture.waitForWindow(SendOrderForm.class);
    }

    static void sendOnline(SendOrderForm form) throws Exception {
        AppFixture.onEdt(() -> {
            // Posted for the same reason as in openSendForm: the test thread returns at once and
            // waits on the order state instead.
            javax.swing.SwingUtilities.invokeLater(SwingLookup.byName(form, "btnSend", AbstractButton.class)::doClick);
            return null;
        });
    }

    /**
     * Runs after every test, failing ones included, so no send form or message dialog of one test
     * is still open in the next.
     */
    @AfterEach
    void closeWindows() throws Exception {
        AppFixture.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                // Only these window types are disposed; the main form stays up for the remaining
                // tests.
                if (w instanceof SendOrderForm || w instanceof JDialog || w instanceof ErrorLog) {
                    w.dispose();
                }
            }
            return null;
        });
    }

    /**
     * Decodes the entry as UTF-8, and gives null when the zip holds no entry of that name.
     */
    static String entry(File zip, String name) throws IOException {
        byte[] data = bytes(zip, name);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    static byte[] bytes(File zip, String name) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            // Scans entries in order and reads the first with exactly that name; the try closes
            // the stream on every path, the early return included.
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                if (e.getName().equals(name)) {
                    return in.readAllBytes();
                }
            }
        }
        return null;
    }

    static List<String> entries(File zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip.toPath()))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;) {
                names.add(e.getName());
            }
        }
        return names;
    }

    /**
     * Expected base name of a photo order's files: the user's number, then the order as
     * Order.toString gives it, then a fixed suffix.
     */
    static String name(Order order) {
        return "0001234567_" + order + "_KP_G_30";
    }

    @Test
    void sendsPhotoOrderOnline() throws Exception {
        // One landscape and one portrait photo, both 650 by 450 pixels.
        Order order = newPhotoOrder(AppFixture.photo(home, "a.jpg", 650, 450, Color.GRAY),
                AppFixture.photo(home, "b.jpg", 450, 650, Color.GRAY));
        SendOrderForm form = openSendForm(order);
        sendOnline(form);
        // The Sent state is the signal that the send finished, and it is polled because the send
        // runs away from the test thread.
        waitFor("the order to be sent", () -> order.getOrderState() == Order.OrderState.Sent);

        File zip = new File(ftpRoot, name(order) + ".zip");
        assertTrue(zip.isFile(), "uploaded " + zip);
        String xml = entry(zip, name(order) + ".xml");
        assertNotNull(xml);
        assertTrue(xml.contains("<Product>ProfiPrint</Product>"), xml);
        assertTrue(xml.contains("<Images>2</Images>"), xml);
        assertTrue(xml.contains("<Format>9x13</Format>"), xml);
        assertTrue(xml.contains("<Artickel>P0913G</Artickel>"), xml);
        assertTrue(xml.contains("<Copies>1</Copies>"), xml);
        // Three entries in all: the XML and, by that count, one more per photo.
        assertEquals(3, entries(zip).size(), entries(zip).toString());
        // The same XML lies beside the zip once the zip is complete.
        assertEquals(xml, new String(Files.readAllBytes(new File(ftpRoot, name(order) + ".xml").toPath()), StandardCharsets.UTF_8));
        // No zip of the send is left behind in the local order folder.
        assertFalse(new File(order.getOrderFolder(), name(order) + ".zip").exists());
        AppFixture.onEdt(() -> {
            form.dispose();
            return null;
        });
    }

    /** PNG photos, one with an alpha channel, are sent as JPEGs of their colours. */
    @Test
    void sendsPngPhotosOnline() throws Exception {
        // An ARGB image filled with opaque green, so the PNG written from it keeps an alpha
        // channel.
        BufferedImage withAlpha = new BufferedImage(650, 450, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = withAlpha.createGraphics();
        g.setColor(Color.GREEN);
        g.fillRect(0, 0, 650, 450);
        g.dispose();
        File alpha = new File(home, "alpha.png");
        ImageIO.write(withAlpha, "png", alpha);
        Order order = newPhotoOrder(AppFixture.photo(home, "red.png", 650, 450, Color.RED), alpha);
        sendOnline(openSendForm(order));
        waitFor("the order to be sent", () -> order.getOrderState() == Order.OrderState.Sent);

        File zip = new File(ftpRoot, name(order) + ".zip");
        List<Color> centres = new ArrayList<>();
        // The sorted JPEG names are paired below with red first and green second, the order in
        // which the photos were added.
        for (String image : entries(zip).stream().filter(e -> e.endsWith(".jpg")).sorted().toArray(String[]::new)) {
            BufferedImage sent = ImageIO.read(new ByteArrayInputStream(bytes(zip, image)));
            centres.add(new Color(sent.getRGB(sent.getWidth() / 2, sent.getHeight() / 2)));
        }
        assertEquals(2, centres.size());
        for (Color[] pair : new Color[][] {{Color.RED, centres.get(0)}, {Color.GREEN, centres.get(1)}}) {
            // The summed channel difference must stay under 30, which allows for JPEG rounding. A
            // red centre read as (250, 3, 2) is off by 5 + 3 + 2 = 10 and passes, while black in
            // place of green is off by 255 and fails.
            int off = Math.abs(pair[0].getRed() - pair[1].getRed()) + Math.abs(pair[0].getGreen() - pair[1].getGreen())
                    + Math.abs(pair[0].getBlue() - pair[1].getBlue());
            assertTrue(off < 30, pair[0] + " sent as " + pair[1]);
        }
    }

    /**
     * The SOCKS proxy of the Internet settings reaches the upload as host and port. (The JDK sends
     * loopback connections past SOCKS, so the upload to the loopback server goes direct.)
     */
    @Test
    void socksProxyOfTheSettingsIsHandedToTheUpload() throws Exception {
        // Clones the stored settings so the finally block can restore them for the tests that
        // follow.
        ConnectionInfo before = Storage.getInstance().getConnectionInfo();
        ConnectionInfo proxy = before.clone();
        proxy.setAutoProxy(false);
        proxy.setUseProxy(true);
        proxy.setProxyHost("127.0.0.1");
        proxy.setProxyPort(1080);
        Storage.getInstance().saveConnectionInfo(proxy);
        try {
            Order order = newPhotoOrder(AppFixture.photo(home, "socks.jpg", 390, 270, Color.GRAY));
            sendOnline(openSendForm(order));
            waitFor("the order to be sent", () -> order.getOrderState() == Order.OrderState.Sent);
            // The upload itself goes direct, so these two JVM-wide properties are the only
            // evidence that the proxy was handed on.
            assertEquals("127.0.0.1", System.getProperty("socksProxyHost"));
            assertEquals("1080", System.getProperty("socksProxyPort"));
        } finally {
            Storage.getInstance().saveConnectionInfo(before);
        }
    }

    /**
     * A page product: an album as created, ten double pages and a cover rendered into the zip. Its
     * cover lists the Metallic article first, and the glossy album still gets its own article.
     */
    @Test
    void sendsAlbumOrderOnline() throws Exception {
        // An album is sent just as created, with no photos added.
        Order order = OrderUi.newOrder(Product.Album);
        AlbumOrderProperties album = (AlbumOrderProperties) order.getOrderProperties();
        // Finds the cover among the format's covers by the album's cover code and takes its
        // article list.
        List<AlbumFormat.AlbumArticle> articles = Arrays.stream(album.getAlbumFormat().covers)
                .filter(c -> c.getCode().equals(album.getAlbumCover().getCode())).findFirst().get().getArtikels();
        // Reverses the returned list in place to change which article the cover lists first. The
        // finally block reverses it back so later orders see the usual order.
        Collections.reverse(articles);
        try {
            sendOnline(openSendForm(order));
            waitFor("the order to be sent", () -> order.getOrderState() == Order.OrderState.Sent);
        } finally {
            Collections.reverse(articles);
        }

        // Album files carry the _AL suffix instead of the photo order's suffix.
        String name = "0001234567_" + order + "_AL";
        File zip = new File(ftpRoot, name + ".zip");
        assertTrue(entries(zip).contains("Einband.jpg"), entries(zip).toString());
        assertTrue(entries(zip).contains("Doppelseite010.jpg"), entries(zip).toString());
        String xml = entry(zip, name + ".xml");
        assertTrue(xml.contains("<Product>Album</Product>"), xml);
        // Eleven images: the ten double pages and the cover.
        assertTrue(xml.contains("<Images>11</Images>"), xml);
        assertTrue(xml.contains("<Artikle>AQ30-F-FI-FI</Artikle>"), xml);
        assertTrue(xml.contains("<Format>60 x 30</Format>"), xml);
        assertTrue(xml.contains("<Artickel>AQ30-F-FI-FI</Artickel>"), xml);
    }

    /** A canvas photo of an old order that kept only the legacy thick-frame flag goes with the 4 cm frame. */
    @Test
    void sendsCanvasPhotoWithTheLegacyFrameFlag() throws Exception {
        Order order = OrderUi.newOrder(Product.Canvas);
        // 30 x 20 cm with the 2 cm frame wrapped round: 38 x 28 cm.
        File photo = AppFixture.photo(home, "canvas.jpg", 760, 560, Color.GRAY);
        AppFixture.onEdt(() -> {
            // Loads the photo into the editor; the Add to order click below then puts it into the
            // order.
            order.getController().loadImages(order, Arrays.asList(photo));
            return null;
        });
        AbstractButton add = AppFixture.onEdt(() -> SwingLookup.byName(app.mainForm, "btnAddToOrder", AbstractButton.class));
        // Posted so the test thread can poll until the order holds the one image.
        javax.swing.SwingUtilities.invokeLater(add::doClick);
        waitFor("the photo in the order", () -> order.getAssignedImages().size() == 1);
        AppFixture.onEdt(() -> {
            OrderImage img = order.getAssignedImages().get(0);
            // Clears the frame type and sets only the old thick-frame flag, as an old order stored
            // it. saveState writes this before the send reads it.
            img.setExtended(Fields.FrameType, null);
            img.setExtended(Fields.ThickFrame, true);
            order.saveState();
            return null;
        });
        sendOnline(openSendForm(order));
        waitFor("the order to be sent", () -> order.getOrderState() == Order.OrderState.Sent);

        // The canvas file suffix is not fixed here, so this order's XML is found by prefix and
        // extension, and exactly one must match.
        File[] xml = ftpRoot.listFiles((dir, name) -> name.startsWith("0001234567_" + order + "_") && name.endsWith(".xml"));
        assertEquals(1, xml.length);
        String text = new String(Files.readAllBytes(xml[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("<Frame>4 cm</Frame>"), text);
    }

    @Test
    void sendsToFolderAndRemembersIt() throws Exception {
        Order order = newPhotoOrder(AppFixture.photo(home, "c.jpg", 390, 270, Color.GRAY));
        File folder = new File(home, "out");
        SendOrderForm form = openSendForm(order);
        AppFixture.onEdt(() -> {
            // Switches the form to file output, so Send opens a file chooser instead of uploading.
            SwingLookup.byName(form, "rbFile", JRadioButton.class).doClick();
            javax.swing.SwingUtilities.invokeLater(SwingLookup.byName(form, "btnSend", AbstractButton.class)::doClick);
            return null;
        });
        JDialog chooser = AppFixture.waitForWindow(JDialog.class);
        AppFixture.onEdt(() -> {
            JFileChooser fc = SwingLookup.byType(chooser, JFileChooser.class);
            // Setting the file and approving it in the chooser stands for the user's OK.
            fc.setSelectedFile(folder);
            fc.approveSelection();
            return null;
        });
        waitFor("the order to be sent", () -> order.getOrderState() == Order.OrderState.Sent);

        File zip = new File(folder, name(order) + ".zip");
        assertTrue(zip.isFile(), zip.toString());
        assertTrue(entry(zip, name(order) + ".xml").contains("<Images>1</Images>"));
        // The chosen folder is stored as the session's order directory for the next send.
        assertEquals(folder.getAbsolutePath(), Storage.getInstance().getSessionInfo().orderDirectory);
        AppFixture.onEdt(() -> {
            form.dispose();
            return null;
        });
    }

    /** Order_No_Photos for an empty order, Order_Bad_Photos for a photo without an article. */
    @Test
    void refusesOrdersWithoutPhotosOrArticle() throws Exception {
        // newPhotoOrder with no files gives an order with no photos.
        Order empty = newPhotoOrder();
        assertRefused(empty, String.format(Strings.get("Order_No_Photos"), empty.toString()));

        Order bad = newPhotoOrder(AppFixture.photo(home, "d.jpg", 390, 270, Color.GRAY));
        AppFixture.onEdt(() -> {
            // A bare Normal format takes the article away from the photo.
            bad.getAssignedImages().get(0).setFormat(new PrintFormat(PrintFormat.FormatType.Normal));
            return null;
        });
        assertRefused(bad, String.format(Strings.get("Order_Bad_Photos"), bad.toString()));
    }

    /**
     * Clicks Send in the order list as openSendForm does, but expects a message dialog instead of
     * the send window, and reads the message from the dialog's first content component. After it
     * is dismissed, no sender may be active and the order must still be Active.
     */
    static void assertRefused(Order order, String warning) throws Exception {
        click(app.mainForm, "btnOrderList");
        AppFixture.onEdt(() -> {
            EditingController.getOrderListViewer().selectOrder(order.getOrderNumber());
            javax.swing.SwingUtilities.invokeLater(
                    SwingLookup.byName(EditingController.getOrderListViewer(), "btnSend", AbstractButton.class)::doClick);
            return null;
        });
        JDialog dialog = AppFixture.waitForWindow(JDialog.class);
        // The JOptionPane is taken from the dialog's first content component.
        JOptionPane pane = AppFixture.onEdt(() -> (JOptionPane) dialog.getContentPane().getComponent(0));
        assertEquals(warning, pane.getMessage());
        AppFixture.onEdt(() -> {
            dialog.dispose();
            return null;
        });
        assertFalse(AppFixture.onEdt(() -> SendOrderForm.hasActiveSenders(false)));
        assertEquals(Order.OrderState.Active, order.getOrderState());
    }

    /** A wrong login: SEVERE in the log and the error log window, and the order stays Active. */
    @Test
    void failedLoginLeavesOrderActive() throws Exception {
        Order order = newPhotoOrder(AppFixture.photo(home, "e.jpg", 390, 270, Color.GRAY));
        // The program reads this property when it sends, so the new value makes only this login
        // fail.
        System.setProperty("jaldevel.orderServer.password", "wrong");
        try {
            SendOrderForm form = openSendForm(order);
            sendOnline(form);
            // A failed send closes the window. The finally block restores the password so later
            // tests can log in.
            waitFor("the send window to close", () -> !form.isDisplayable());
        } finally {
            System.setProperty("jaldevel.orderServer.password", PASSWORD);
        }
        waitFor("a SEVERE record", () -> {
            synchronized (log) {
                // The record for this failure starts with "Order: " and the order's text;
                // getMessage is used raw.
                return log.stream().anyMatch(r -> r.getLevel() == Level.SEVERE
                        && r.getMessage().startsWith("Order: " + order));
            }
        });
        AppFixture.waitForWindow(ErrorLog.class);
        // Back to Active means the failed send released its lock on the order.
        waitFor("the lock to be released", () -> order.getOrderState() == Order.OrderState.Active);
        assertFalse(new File(ftpRoot, name(order) + ".zip").exists());
    }

    /** What a test does with another server; it gets the server's folder. */
    interface ServerUse {
        void run(File root) throws Exception;
    }

    /**
     * Runs the use against another server of the same account, with a folder of its own and
     * pointed at by the port setting, then returns to the first server.
     */
    static void withServer(String folder, int uploadRate, boolean refusePasv, ServerUse use) throws Exception {
        File root = new File(home, folder);
        root.mkdirs();
        // Same account as the main server, so only the port property has to change for the program
        // to use it.
        LoopbackFtpServer server = new LoopbackFtpServer(0, root, LOGIN, PASSWORD, uploadRate, refusePasv);
        try {
            System.setProperty("jaldevel.orderServer.port", Integer.toString(server.getPort()));
            use.run(root);
        } finally {
            // The main port is restored before this server stops, even when the use throws.
            System.setProperty("jaldevel.orderServer.port", Integer.toString(ftp.getPort()));
            server.stop();
        }
    }

    /** Cancel during the upload: the send stops, the partial remote zip is deleted. */
    @Test
    void cancelRemovesPartialRemoteFile() throws Exception {
        // A rate of 1,000,000 bytes a second, in the unit the rate test gives, keeps the upload
        // slow enough to stop.
        withServer("slow", 1000000, false, slowRoot -> {
            Order order = newPhotoOrder(noise("f.jpg", 2600, 1800));
            SendOrderForm form = openSendForm(order);
            sendOnline(form);
            File partial = new File(slowRoot, name(order) + ".zip");
            // Waits for bytes to arrive at the server, so Stop lands during the upload and not
            // before it.
            waitFor("the upload to start", () -> partial.length() > 0);
            click(form, "btnStop");
            // No XML may appear either, since it is only placed beside a complete zip.
            waitFor("the partial file to be deleted", () -> !partial.exists());
            waitFor("the lock to be released", () -> order.getOrderState() == Order.OrderState.Active);
            assertFalse(new File(slowRoot, name(order) + ".xml").exists());
        });
    }

    /** The send window shows the upload rate, also above 2 MB/s (here 4,000,000 bytes a second). */
    @Test
    void uploadRateAboveTwoMegabytesIsShown() throws Exception {
        withServer("limited", 4000000, false, limitedRoot -> {
            // Four noise photos keep the upload running long enough for the rate label to update.
            Order order = newPhotoOrder(noise("r1.jpg", 2600, 1800), noise("r2.jpg", 2600, 1800), noise("r3.jpg", 2600, 1800),
                    noise("r4.jpg", 2600, 1800));
            SendOrderForm form = openSendForm(order);
            sendOnline(form);
            JLabel speed = AppFixture.onEdt(() -> SwingLookup.byName(form, "lblSpeed", JLabel.class));
            // Matches 2 to 9, or any number of two or more digits, followed by " MB/s". "4 MB/s"
            // and "12 MB/s" pass; "1 MB/s" and "3.8 MB/s" do not.
            waitFor("a rate of 2 MB/s or more", () -> speed.getText().matches("([2-9]|\\d{2,}) MB/s"));
            waitFor("the order to be sent", () -> order.getOrderState() == Order.OrderState.Sent);
        });
    }

    /** Auto mode (the default): a failing passive upload is repeated in active mode. */
    @Test
    void autoModeFallsBackToActive() throws Exception {
        // The true argument makes this server refuse passive transfers, so only the active retry
        // can succeed.
        withServer("nopasv", 0, true, root -> {
            // A null passive setting is the auto mode this test relies on.
            assertNull(Storage.getInstance().getConnectionInfo().isFtpPassive());
            Order order = newPhotoOrder(AppFixture.photo(home, "h.jpg", 390, 270, Color.GRAY));
            sendOnline(openSendForm(order));
            waitFor("the order to be sent", () -> order.getOrderState() == Order.OrderState.Sent);
            assertTrue(new File(root, name(order) + ".zip").isFile());
            synchronized (log) {
                // The WARNING record proves that a retry happened, and the zip in this server's
                // folder proves that it succeeded.
                assertTrue(log.stream().anyMatch(r -> r.getLevel() == Level.WARNING
                        && String.valueOf(r.getMessage()).startsWith("Upload error. Repeat using mode=")));
            }
        });
    }
}
