/*
 * Tests the update path against a loopback Apache FtpServer whose home holds version.txt and
 * update.upd. The program compares the served version with its own, and Setup > Update offers and
 * downloads a newer one into the update folder. Startup.main then applies it and runs the main
 * class of the downloaded jar. The server, the served folder and the program are set up once for
 * all tests, and serveVersion rewrites version.txt so each test chooses what is offered.
 */
package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jaldevel.loader.Startup;
import jaldevel.ui.dialogs.UpdateCheck;
import jaldevel.utils.Storage;
import jaldevel.utils.TaskQueue;
import jaldevel.utils.UpdateManager;
import jaldevel.utils.file.FileUtils;

/**
 * The program asks the update server for its version, downloads update.upd into the
 * update folder, and the loader applies it at the next start.
 */
public class UpdateTest {

    /**
     * Served as the version in the download test, where the program must offer it as newer.
     */
    static final String NEWER = "1.012.00000002";
    static FtpServer server;
    static File served;
    static Program app;
    /**
     * Arguments the loader passed to Recorder.main; null until an update has been applied.
     */
    static String[] startedWith;

    /** Stands for the Main-Class of the downloaded Application.jar. */
    public static class Recorder {
        /**
         * Stores the arguments in a static field so the test can read them after Startup.main
         * returns.
         */
        public static void main(String[] args) {
            startedWith = args;
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        AppFixture.useTempHome();
        served = new File(System.getProperty("user.home"), "served");
        served.mkdirs();
        // Build 2 is what the download test later reads back from Application.jar.
        writeUpdate(served, 2);
        // Serves the program's own version at first, so the check at start has nothing to offer.
        serveVersion(Storage.versionString());

        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 takes a free port, which is read back from the listener after creation.
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("update-user");
        user.setPassword("PASSWORD_PLACEHOLDER");
        user.setHomeDirectory(served.getPath());
        factory.getUserManager().save(user);
        server = factory.createServer();
        server.start();
        // Handed to the program before it starts, so the check at start already uses this server.
        System.setProperty("jaldevel.updateServer.port", String.valueOf(factory.getListener("default").getPort()));

        AppFixture.saveUser("0001234567", "21");
        app = AppFixture.start();
        // The check at start runs on the TaskQueue; a task added after it runs when it is done.
        CountDownLatch checked = new CountDownLatch(1);
        TaskQueue.addTask(checked::countDown);
        assertTrue(checked.await(20, TimeUnit.SECONDS));
        // An empty round trip through the event thread, so work that the check queued there has
        // run before the tests begin.
        AppFixture.onEdt(() -> null);
    }

    @AfterAll
    static void tearDown() {
        server.stop();
    }

    static void serveVersion(String version) throws Exception {
        FileUtils.writeFile(new File(served, "version.txt").getPath(), version + "\n");
    }

    /** update.upd: a zip of Application.jar with the given Build and a larger library file. */
    static void writeUpdate(File dir, int build) throws Exception {
        // The manifest names Recorder as main class and the library file on its class path. Build
        // is written as eight digits, so 2 becomes 00000002.
        Manifest m = new Manifest();
        Attributes a = m.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.put(Attributes.Name.MAIN_CLASS, Recorder.class.getName());
        a.put(Attributes.Name.CLASS_PATH, "lib/filler.jar");
        a.putValue("Build", String.format("%08d", build));
        ByteArrayOutputStream jar = new ByteArrayOutputStream();
        new JarOutputStream(jar, m).close();
        // One MiB (1 << 20 = 1,048,576 bytes) of seeded random bytes; the download test checks
        // this exact length.
        byte[] filler = new byte[1 << 20];
        new Random(1).nextBytes(filler);
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "update.upd")))) {
            zip.putNextEntry(new ZipEntry("Application.jar"));
            zip.write(jar.toByteArray());
            zip.putNextEntry(new ZipEntry("lib/filler.jar"));
            zip.write(filler);
        }
    }

    /** Opens Setup > Update and waits until the dialog's message shows the given text. */
    static UpdateCheck openUpdateFromMenu(String shown) throws Exception {
        // Walks every menu's popup and clicks the item named mnuUpdate. It is posted so the test
        // thread can go on to wait for the dialog.
        SwingUtilities.invokeLater(() -> {
            JMenuBar bar = app.mainForm.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenuItem item = SwingLookup.byName(bar.getMenu(i).getPopupMenu(), "mnuUpdate", JMenuItem.class);
                if (item != null) {
                    item.doClick();
                }
            }
        });
        UpdateCheck dialog = AppFixture.waitForWindow(UpdateCheck.class);
        // Polls up to 100 times at 100 ms, about ten seconds, then asserts so that a timeout fails
        // visibly.
        for (int i = 0; i < 100 && !AppFixture.onEdt(() -> SwingLookup.byName(dialog, "lblMessage", JLabel.class).getText()).contains(shown); i++) {
            Thread.sleep(100);
        }
        assertTrue(AppFixture.onEdt(() -> SwingLookup.byName(dialog, "lblMessage", JLabel.class).getText()).contains(shown));
        return dialog;
    }

    @Test
    void newerVersionIsDownloadedFromSetupUpdateAndAppliedByTheLoader() throws Exception {
        serveVersion(NEWER);
        UpdateCheck dialog = openUpdateFromMenu(NEWER);
        assertTrue(AppFixture.onEdt(() -> SwingLookup.byName(dialog, "btnDownload", JButton.class).isEnabled()));

        AppFixture.onEdt(() -> {
            SwingLookup.byName(dialog, "btnDownload", JButton.class).doClick();
            return null;
        });
        // The restart question shows once the download is done, and by then the progress bar must
        // be at its maximum.
        JOptionPane restart = SwingLookup.waitForMessage();
        JProgressBar progress = SwingLookup.byName(dialog, "progressBar", JProgressBar.class);
        assertEquals(progress.getMaximum(), (int) AppFixture.onEdt(() -> progress.getValue()));
        // No: restart later (Yes would exit the test JVM).
        AppFixture.onEdt(() -> {
            // Looks up the No text for the pane's locale, so the button matches whatever the
            // language.
            String no = UIManager.getString("OptionPane.noButtonText", restart.getLocale());
            SwingLookup.matching(restart, JButton.class, b -> no.equals(b.getText())).doClick();
            return null;
        });
        File update = new File(FileUtils.getUpdateFolder());
        // The jar waiting in the update folder carries build 2 from writeUpdate.
        assertEquals(2, Startup.getBuildNumber(new File(update, "Application.jar").getPath()));
        assertEquals(1 << 20, new File(update, "lib/filler.jar").length());

        // Runs the loader in this JVM; it must move the update into the runtime folder and start
        // Recorder with "updated".
        Startup.main(new String[0]);

        assertArrayEquals(new String[] {"updated"}, startedWith);
        assertEquals(2, Startup.getBuildNumber(FileUtils.combine(FileUtils.getRuntimeFolder(), "Application.jar")));
        // The update folder is removed once the update is applied.
        assertFalse(update.exists());
    }

    @Test
    void sameOrOlderVersionIsNotReported() throws Exception {
        serveVersion(Storage.versionString());
        // The check at start found nothing to offer.
        assertFalse(AppFixture.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof UpdateCheck && w.isShowing()) {
                    return true;
                }
            }
            return false;
        }));
        UpdateCheck dialog = openUpdateFromMenu(Storage.versionString());
        assertFalse(AppFixture.onEdt(() -> SwingLookup.byName(dialog, "btnDownload", JButton.class).isEnabled()));
        AppFixture.onEdt(() -> {
            SwingLookup.byName(dialog, "btnCancel", JButton.class).doClick();
            return null;
        });

        // A lower version than the program's own gives null from the check.
        serveVersion("1.011.99999999");
        assertNull(UpdateManager.checkForUpates());
    }

    @Test
    void cancelStopsTheDownloadAndLeavesNothingToApply() throws Exception {
        // Starts with no update folder, so any jar found later could only come from these
        // downloads.
        FileUtils.removeDirectory(FileUtils.getUpdateFolder());
        File jar = new File(FileUtils.getUpdateFolder(), "Application.jar");
        // Cancel before the data comes: the download says false.
        Thread.currentThread().interrupt();
        try {
            assertFalse(UpdateManager.downloadUpdate(null));
        } finally {
            Thread.interrupted();
        }
        assertFalse(jar.exists());

        // Cancel while the data comes: the download stops at once. The stand-in's stream
        // (stubs/com/enterprisedt) reports a read interrupted while it waits for data as an
        // InterruptedIOException rather than returning, which UpdateCheck ignores after Cancel.
        int[] reports = new int[1];
        try {
            // The progress callback interrupts on its first report; exactly one report proves the
            // download stopped at once.
            assertFalse(UpdateManager.downloadUpdate((current, max) -> {
                reports[0]++;
                Thread.currentThread().interrupt();
            }));
        } catch (InterruptedIOException ex) {
            // see above
        } finally {
            Thread.interrupted();
        }
        assertEquals(1, reports[0]);
        assertFalse(jar.exists());
    }
}
