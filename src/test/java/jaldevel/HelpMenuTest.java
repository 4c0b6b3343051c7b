/*
 * Checks the error log window and the About box against one program started once in a temporary
 * home. A SEVERE record logged through java.util.logging must bring up the ErrorLog window, while
 * a WARNING alone must not. The log text must list entries newest first, under a header with the
 * app version. Copy and Clear act on that text, and Help > Errors shows the hidden window again.
 * The About box must show the app version, the Java version and the OS name.
 */
package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jaldevel.ui.dialogs.AboutDialog;
import jaldevel.ui.dialogs.ErrorLog;
import jaldevel.utils.Storage;

/** The error log (Help > Errors, pops up on SEVERE, Clear, Copy) and the About box. */
public class HelpMenuTest {

    /**
     * Shared by both tests and set once by start.
     */
    static Program app;

    @BeforeAll
    static void start() throws Exception {
        app = AppFixture.startInTempHomeWithUser();
    }

    /**
     * Runs doClick on the event thread and waits, so its effects can be checked as soon as this
     * returns.
     */
    static void click(JButton button) throws Exception {
        AppFixture.onEdt(() -> {
            button.doClick();
            return null;
        });
    }

    @Test
    void errorLogPopsUpOnSevereAndClearsAndCopies() throws Exception {
        ErrorLog log = ErrorLog.getInstance();
        JTextArea text = SwingLookup.byName(log, "textArea", JTextArea.class);
        Logger logger = Logger.getLogger("jaldevel.test");

        logger.warning("only a warning");
        // An empty round trip on the event thread lets anything queued by the warning run first,
        // so the visibility check is not made too early.
        AppFixture.onEdt(() -> null);
        assertFalse(AppFixture.onEdt(log::isVisible));

        logger.severe("send failed");
        // The window found must be the same instance, so the log is a single shared window.
        assertSame(log, AppFixture.waitForWindow(ErrorLog.class));
        String shown = AppFixture.onEdt(text::getText);
        assertTrue(shown.startsWith("App: " + Storage.versionString()), shown);
        // The SEVERE line must come before the WARNING line logged earlier, so newer entries sit
        // at the top.
        assertTrue(shown.indexOf("SEVERE: send failed") < shown.indexOf("WARNING: only a warning"), "newest first");

        click(SwingLookup.byName(log, "btnCopy", JButton.class));
        // Copy must put exactly the shown text on the system clipboard, which the test reads back
        // as a string.
        assertEquals(shown, Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));

        click(SwingLookup.byName(log, "btnClear", JButton.class));
        assertFalse(AppFixture.onEdt(text::getText).contains("send failed"));

        // Hidden, then shown again from Help > Errors.
        AppFixture.onEdt(() -> {
            // Hiding the log and clicking the menu item happen in one event-thread call, so the
            // window is shown again only by the menu.
            log.setVisible(false);
            SwingLookup.byName(app.mainForm.getJMenuBar(), "mnuErrors", JMenuItem.class).doClick();
            return null;
        });
        assertTrue(AppFixture.onEdt(log::isShowing));
        AppFixture.onEdt(() -> {
            log.setVisible(false);
            return null;
        });
    }

    @Test
    void aboutBoxShowsVersionJavaAndOs() throws Exception {
        // Queued with invokeLater so the About dialog opening cannot block this thread.
        SwingUtilities.invokeLater(() -> SwingLookup.byName(app.mainForm.getJMenuBar(), "mnuAbout", JMenuItem.class).doClick());
        AboutDialog about = AppFixture.waitForWindow(AboutDialog.class);
        assertEquals(Storage.versionString(), AppFixture.onEdt(() -> SwingLookup.byName(about, "lblVersion", JLabel.class).getText()));
        // Also pins the version prefix the build must report.
        assertTrue(Storage.versionString().startsWith("1.012."));
        String java = AppFixture.onEdt(() -> SwingLookup.byName(about, "lblJava", JLabel.class).getText());
        assertTrue(java.contains("Java " + System.getProperty("java.version")), java);
        assertTrue(java.contains(System.getProperty("os.name")), java);

        // OK must close the box.
        click(SwingLookup.byName(about, "btnOK", JButton.class));
        assertFalse(AppFixture.onEdt(about::isShowing));
    }
}
