/*
 * Starts the program in a temporary home with a data folder marked version 11 and holding a stray
 * file. It then checks the main window, the rebuilt data folder at version 12 with its profile and
 * album folders, and the files written on shutdown.
 */
package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;

import org.junit.jupiter.api.Test;

import jaldevel.ui.ProductList;
import jaldevel.utils.file.FileUtils;

/** The program starts, prepares its data folder, and saves its state on quit. */
public class ProgramStartTest {

    @Test
    void startsWithProductListAndSavesStateOnQuit() throws Exception {
        File home = AppFixture.useTempHome();
        File base = new File(home, ".JaldevelOrderTest");
        // An old data folder version is wiped at the start.
        new File(base, "data").mkdirs();
        // Version 11 is below the 12 the program writes, so the folder counts as old and its
        // contents are wiped.
        FileUtils.writeFile(new File(base, "data/version").getPath(), "11");
        new File(base, "data/dummy").createNewFile();
        AppFixture.saveUser("0001234567", "21");

        Program app = AppFixture.start();

        assertTrue(AppFixture.onEdt(() -> app.mainForm.isShowing()));
        assertTrue(AppFixture.onEdt(() -> SwingLookup.byType(app.mainForm, ProductList.class) != null));
        assertEquals("12", FileUtils.readFile(new File(base, "data/version")).trim());
        assertFalse(new File(base, "data/dummy").exists());
        assertTrue(new File(base, "data/ICC/sRGB.icm").isFile());
        for (String folder : new String[] {"Background", "Frame", "Mask"}) {
            assertTrue(new File(base, "data/Album/" + folder).isDirectory(), folder);
        }

        AppFixture.onEdt(() -> {
            // Sets window bounds, then shuts down on the event thread; afterwards the window state
            // file named after MainForm and OrderManager.xml must exist.
            app.mainForm.setBounds(10, 20, 900, 700);
            app.shutdown();
            return null;
        });
        assertTrue(new File(base, "data/jaldevel.ui.MainForm").isFile());
        assertTrue(new File(base, "data/OrderManager.xml").isFile());
    }
}
