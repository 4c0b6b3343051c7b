/*
 * Drives the Internet page of the Settings dialog through Swing and checks what gets stored. Proxy
 * and FTP-mode choices must reach Connection.xml. A wrong password for a custom server must show
 * an error and leave the box unticked. ConnectionSettings.main must print one fixed hex string.
 * All tests share one program, started once in a temporary home with a saved user. Dialogs are
 * opened with invokeLater so the test thread stays free to wait for them.
 */
package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import jaldevel.ui.dialogs.ConnectionSettings;
import jaldevel.ui.dialogs.SettingsForm;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

/** Settings > Internet and ConnectionSettings.main. */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class ConnectionSettingsTest {

    /**
     * Shared by every test in the class and set once by start before any of them runs.
     */
    static Program app;

    @BeforeAll
    static void start() throws Exception {
        app = AppFixture.startInTempHomeWithUser();
    }

    /**
     * Queues showSettingsForm for later instead of running it inside onEdt, so onEdt returns at
     * once and waitForWindow can then poll for the open SettingsForm.
     */
    static SettingsForm openSettings() throws Exception {
        AppFixture.onEdt(() -> {
            SwingUtilities.invokeLater(app.mainForm::showSettingsForm);
            return null;
        });
        return AppFixture.waitForWindow(SettingsForm.class);
    }

    /**
     * Clicks the button that SwingLookup.byName finds under the name OptionPane.button, queued so
     * a dialog opening next cannot hold up the test thread.
     */
    static void pressFirstButton(JOptionPane pane) throws Exception {
        AppFixture.onEdt(() -> {
            SwingUtilities.invokeLater(SwingLookup.byName(pane, "OptionPane.button", JButton.class)::doClick);
            return null;
        });
    }

    @Test
    void savesProxyAndFtpModeToConnectionXml() throws Exception {
        SettingsForm form = openSettings();
        AppFixture.onEdt(() -> {
            // Each doClick toggles the box, so the saved flags are the opposite of the opening
            // state: autoProxy false and useProxy true mean auto was on and use-proxy was off when
            // the dialog opened.
            SwingLookup.byName(form, "chkAutoProxy", JCheckBox.class).doClick();
            SwingLookup.byName(form, "chkUseProxy", JCheckBox.class).doClick();
            SwingLookup.byName(form, "tbProxyHost", JTextField.class).setText("127.0.0.1");
            SwingLookup.byName(form, "tbProxyPort", JTextField.class).setText("1080");
            // Index 1 of the FTP mode list is expected to be saved as ftpPassive false.
            SwingLookup.byName(form, "cbFTPMode", JComboBox.class).setSelectedIndex(1);
            // The file is read right after onEdt returns, so this relies on OK writing
            // Connection.xml on the event thread.
            SwingLookup.byName(form, "btnOK", AbstractButton.class).doClick();
            return null;
        });
        // Plain substring checks on the XML text, so element order and indentation do not matter.
        String xml = FileUtils.readFile(new File(FileUtils.getDataFolder(), "Connection.xml"));
        assertTrue(xml.contains("<ftpPassive>false</ftpPassive>"), xml);
        assertTrue(xml.contains("<autoProxy>false</autoProxy>"), xml);
        assertTrue(xml.contains("<useProxy>true</useProxy>"), xml);
        assertTrue(xml.contains("<proxyHost>127.0.0.1</proxyHost>"), xml);
        assertTrue(xml.contains("<proxyPort>1080</proxyPort>"), xml);
        // No host of its own: the default order server stays in use.
        assertFalse(xml.contains("ftpHost"), xml);
    }

    @Test
    void customServerRefusesWrongPasswordAndUnticks() throws Exception {
        SettingsForm form = openSettings();
        JCheckBox box = AppFixture.onEdt(() -> SwingLookup.byName(form, "chkCustomServer", JCheckBox.class));
        AppFixture.onEdt(() -> {
            // Queued because ticking opens a password prompt that would otherwise keep onEdt from
            // returning.
            SwingUtilities.invokeLater(box::doClick);
            return null;
        });
        JOptionPane prompt = SwingLookup.waitForMessage();
        AppFixture.onEdt(() -> {
            SwingLookup.byName(prompt, "OptionPane.textField", JTextField.class).setText("not-the-password");
            return null;
        });
        // After pressing, waits up to 50 × 100 ms = 5 s for the prompt to close, so that
        // waitForMessage below finds the new error pane and not this prompt again.
        pressFirstButton(prompt);
        for (int i = 0; i < 50 && AppFixture.onEdt(prompt::isShowing); i++) {
            Thread.sleep(100);
        }
        JOptionPane error = SwingLookup.waitForMessage();
        assertEquals(Strings.get("FTP_Incorrect_Password"), error.getMessage());
        pressFirstButton(error);
        for (int i = 0; i < 50 && AppFixture.onEdt(error::isShowing); i++) {
            Thread.sleep(100);
        }
        // A refused password must leave the box unticked and the server address panel hidden.
        assertFalse(AppFixture.onEdt(box::isSelected));
        assertFalse(AppFixture.onEdt(() -> SwingLookup.byName(form, "pnlServerAddress", JPanel.class).isVisible()));
        // Disposed here so the form does not stay open for the other tests sharing the program.
        AppFixture.onEdt(() -> {
            form.dispose();
            return null;
        });
    }

    @Test
    void mainPrintsTheHashOfItsLiteral() {
        // Swaps System.out for a buffer; the finally block restores it even if main throws.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            ConnectionSettings.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        // trim removes surrounding whitespace such as the line ending after the printed value.
        assertEquals("34b339799d540a72bf1c408c0e68afdd", buffer.toString().trim());
    }
}
