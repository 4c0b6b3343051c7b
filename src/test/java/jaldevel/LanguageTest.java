/*
 * Saves a user with a German locale before the program starts, then checks that startup switched
 * the default locale to German and used German menu text. It then picks the third language in the
 * settings, saves, and expects a Russian notice and a ru locale in User.xml.
 */
package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import jaldevel.logic.UserInfo;
import jaldevel.ui.dialogs.SettingsForm;
import jaldevel.utils.Storage;
import jaldevel.utils.file.FileUtils;

/**
 * The stored language is applied by Program at the start, and a language chosen in the
 * settings is saved into User.xml for the next start.
 */
public class LanguageTest {

    /**
     * Reads a key straight from the Languages bundle for the given locale, so the expected text
     * does not depend on the program's current default.
     */
    static String text(String key, Locale locale) {
        return ResourceBundle.getBundle("jaldevel/resources/Languages", locale).getString(key);
    }

    @Test
    void storedLanguageIsAppliedAndNewChoiceSaved() throws Exception {
        File home = AppFixture.useTempHome();
        // English is the default before the start, so a later "de" shows the stored locale was
        // applied and not inherited.
        Locale.setDefault(Locale.ENGLISH);
        UserInfo user = AppFixture.saveUser("0001234567", "21");
        user.setLocale(Locale.GERMAN);
        Storage.getInstance().saveUserInfo(user);

        Program app = AppFixture.start();
        assertEquals("de", Locale.getDefault().getLanguage());
        assertEquals(text("Menu_File", Locale.GERMAN),
                AppFixture.onEdt(() -> SwingLookup.byName(app.mainForm.getJMenuBar(), "mnuFile", JMenu.class).getText()));

        SwingUtilities.invokeLater(app.mainForm::showSettingsForm);
        SettingsForm form = AppFixture.waitForWindow(SettingsForm.class);
        AppFixture.onEdt(() -> {
            // Deutsch, English, Русский
            SwingLookup.byName(form, "cbLanguage", JComboBox.class).setSelectedIndex(2);
            return null;
        });
        // Queued because OK brings up a message box that would otherwise block.
        SwingUtilities.invokeLater(SwingLookup.byName(form, "btnOK", JButton.class)::doClick);
        JOptionPane info = SwingLookup.waitForMessage();
        // The notice is already in the newly chosen language.
        assertEquals(text("Locale_Changed", new Locale("ru")), AppFixture.onEdt(() -> info.getMessage()));
        SwingLookup.close(info);

        String xml = FileUtils.readFile(new File(home, ".JaldevelOrderTest/data/User.xml"));
        assertTrue(xml.contains("<locale>ru</locale>"), xml);
    }
}
