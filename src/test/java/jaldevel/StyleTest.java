/*
 * Starts the program with a Blue colour scheme saved in the session beforehand, then checks that
 * the Blue menu item is selected and the background is bluish. It then picks Gray and checks both
 * the background and the Session.xml written to disk.
 */
package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.io.File;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

import jaldevel.logic.SessionInfo;
import jaldevel.ui.design.Design;
import jaldevel.ui.design.JaldevelLookAndFeel.ColorSchemeEnum;
import jaldevel.utils.Storage;
import jaldevel.utils.file.FileUtils;

/** The style stored in Session.xml is restored at the start, and a new choice is saved. */
public class StyleTest {

    static JMenuItem item(Program app, String name) throws Exception {
        // Searches the whole menu bar, including menu items, by name.
        return AppFixture.onEdt(() -> SwingLookup.byName(app.mainForm.getJMenuBar(), name, JMenuItem.class));
    }

    @Test
    void storedStyleIsRestoredAndNewChoiceSaved() throws Exception {
        File home = AppFixture.useTempHome();
        AppFixture.saveUser("0001234567", "21");
        SessionInfo session = new SessionInfo();
        session.colorScheme = ColorSchemeEnum.Blue;
        Storage.getInstance().saveSessionInfo(session);

        Program app = AppFixture.start();
        JMenuItem blueItem = item(app, "mnuStyleBlue");
        assertTrue(AppFixture.onEdt(blueItem::isSelected));
        Color blue = AppFixture.onEdt(Design::getBackground);
        // Bluish means the blue channel exceeds red by more than 20: (200, 210, 240) passes with
        // 40.
        assertTrue(blue.getBlue() > blue.getRed() + 20, blue.toString());

        JMenuItem grayItem = item(app, "mnuStyleGray");
        AppFixture.onEdt(() -> {
            grayItem.doClick();
            return null;
        });
        Color gray = AppFixture.onEdt(Design::getBackground);
        // Gray means all three channels are equal.
        assertTrue(gray.getRed() == gray.getGreen() && gray.getGreen() == gray.getBlue(), gray.toString());
        // Read right after the click returns, with no wait, so the choice must already be on disk.
        String xml = FileUtils.readFile(new File(home, ".JaldevelOrderTest/data/Session.xml"));
        assertTrue(xml.contains("<colorScheme>Gray</colorScheme>"), xml);
    }
}
