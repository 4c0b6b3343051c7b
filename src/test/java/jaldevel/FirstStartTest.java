package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jaldevel.ui.ProductList;
import jaldevel.ui.dialogs.SettingsForm;
import jaldevel.utils.file.FileUtils;

/**
 * At the first start the settings dialog comes before the product list, cannot be
 * cancelled, refuses invalid user data and saves valid data into User.xml. Stored user data the
 * order code can't use counts as a first start again.
 */
public class FirstStartTest {

    static void enter(SettingsForm form, String field, String text) throws Exception {
        AppFixture.onEdt(() -> {
            SwingLookup.byName(form, field, JTextField.class).setText(text);
            return null;
        });
    }

    /** Presses Save and expects the warning about invalid user data; the dialog stays open. */
    static void saveRefused(SettingsForm form, JButton save, File userXml) throws Exception {
        SwingUtilities.invokeLater(save::doClick);
        SwingLookup.close(SwingLookup.waitForMessage());
        assertTrue(AppFixture.onEdt(form::isShowing));
        assertFalse(userXml.exists());
    }

    /**
     * Stores the user data as given, opens the settings from the main window and tells whether
     * its Cancel is enabled (it is not at a first start).
     */
    static boolean settingsCanBeCancelled(Program app, String number, String workplace) throws Exception {
        AppFixture.saveUser(number, workplace);
        SwingUtilities.invokeLater(app.mainForm::showSettingsForm);
        SettingsForm form = AppFixture.waitForWindow(SettingsForm.class);
        boolean enabled = AppFixture.onEdt(() -> SwingLookup.byName(form, "btnCancel", JButton.class).isEnabled());
        AppFixture.onEdt(() -> {
            form.dispose();
            return null;
        });
        return enabled;
    }

    @Test
    void settingsDialogRefusesInvalidUserDataAndSavesValidData() throws Exception {
        File home = AppFixture.useTempHome();
        Locale.setDefault(Locale.ENGLISH);
        File userXml = new File(home, ".JaldevelOrderTest/data/User.xml");

        Program.main(new String[0]);
        SettingsForm form = AppFixture.waitForWindow(SettingsForm.class);
        JButton save = SwingLookup.byName(form, "btnOK", JButton.class);
        assertFalse(AppFixture.onEdt(() -> SwingLookup.byName(form, "btnCancel", JButton.class).isEnabled()));
        assertFalse(AppFixture.onEdt(() -> Program.getApplication().startupCompleted));

        // A customer number shorter than 6 characters.
        enter(form, "tbNumber", "12345");
        enter(form, "tbWorkplace", "21");
        saveRefused(form, save, userXml);
        // A workplace that is not a number.
        enter(form, "tbNumber", "0001234567");
        enter(form, "tbWorkplace", "ab");
        saveRefused(form, save, userXml);

        enter(form, "tbWorkplace", "21");
        enter(form, "tbName", "Test Lab");
        enter(form, "tbCity", "Bonn");
        enter(form, "tbEmail", "lab@test.example");
        AppFixture.onEdt(() -> {
            save.doClick();
            return null;
        });

        for (int i = 0; i < 100 && !AppFixture.onEdt(() -> Program.getApplication().startupCompleted); i++) {
            Thread.sleep(100);
        }
        Program app = AppFixture.onEdt(Program::getApplication);
        assertTrue(app.startupCompleted);
        assertFalse(AppFixture.onEdt(form::isShowing));
        assertTrue(AppFixture.onEdt(() -> SwingLookup.byType(app.mainForm, ProductList.class) != null));
        String xml = FileUtils.readFile(userXml);
        for (String value : new String[] {"<number>0001234567</number>", "<workplace>21</workplace>",
                "<name>Test Lab</name>", "<city>Bonn</city>", "<email>lab@test.example</email>"}) {
            assertTrue(xml.contains(value), value);
        }

        // Stored data that is not valid counts as a first start; six characters make a number.
        assertFalse(settingsCanBeCancelled(app, "12345", "21"), "number too short");
        assertFalse(settingsCanBeCancelled(app, "123456", "2a"), "workplace not numeric");
        assertTrue(settingsCanBeCancelled(app, "123456", "21"));
    }
}
