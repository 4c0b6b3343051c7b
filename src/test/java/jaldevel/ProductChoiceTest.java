/*
 * Prepares a fresh temporary home with a saved user and Session.xml set to Calendar, then starts a
 * program of its own. It checks the preselected product button, then selects a product by turning
 * the carousel and another with its button. After each choice it reads Session.xml.
 */
package jaldevel;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.io.File;

import javax.swing.JToggleButton;

import org.junit.jupiter.api.Test;

import contrib.com.blogofbug.swing.components.JCarosel;
import contrib.com.blogofbug.swing.components.RichComponent;
import jaldevel.logic.Product;
import jaldevel.logic.SessionInfo;
import jaldevel.ui.common.BaseProductDetails;
import jaldevel.utils.Storage;
import jaldevel.utils.file.FileUtils;

/**
 * The product stored in Session.xml is preselected at the start; a product chosen on the
 * carousel or with its button is shown and stored.
 */
public class ProductChoiceTest {

    /**
     * The product of the first BaseProductDetails found in the main window.
     */
    static Product shownProduct(Program app) {
        return SwingLookup.byType(app.mainForm, BaseProductDetails.class).getProduct();
    }

    @Test
    void storedProductIsPreselectedAndNewChoiceStored() throws Exception {
        File home = AppFixture.useTempHome();
        AppFixture.saveUser("0001234567", "21");
        SessionInfo session = new SessionInfo();
        session.product = Product.Calendar;
        // Saved before start, so the program reads it during startup.
        Storage.getInstance().saveSessionInfo(session);
        File sessionXml = new File(home, ".JaldevelOrderTest/data/Session.xml");

        Program app = AppFixture.start();
        // The product list loads the carousel in the background, then selects the product.
        JToggleButton calendar = SwingLookup.byName(app.mainForm, "btnProduct6", JToggleButton.class);
        // The carousel loads in the background, so the selection is polled.
        AppFixture.waitFor("the calendar to be selected", calendar::isSelected);
        assertEquals(Product.Calendar, AppFixture.onEdt(() -> shownProduct(app)));

        // Turning the carousel to the album selects it.
        JCarosel wheel = SwingLookup.byName(app.mainForm, "wheel", JCarosel.class);
        AppFixture.onEdt(() -> {
            // Brings to the front the item whose rich text equals the album's display string; each
            // carousel child is cast to RichComponent.
            for (Component item : wheel.getComponents()) {
                if (((RichComponent) item).getRichText().equals(Product.Album.toString())) {
                    wheel.bringToFront(item);
                }
            }
            return null;
        });
        AppFixture.waitFor("the album to be selected",
                () -> SwingLookup.byName(app.mainForm, "btnProduct5", JToggleButton.class).isSelected());
        assertEquals(Product.Album, AppFixture.onEdt(() -> shownProduct(app)));
        // Session.xml is read just after the button shows selected, so the choice must be stored
        // by then.
        assertTrue(FileUtils.readFile(sessionXml).contains("<product>Album</product>"));

        JToggleButton canvas = SwingLookup.byName(app.mainForm, "btnProduct4", JToggleButton.class);
        AppFixture.onEdt(() -> {
            canvas.doClick();
            return null;
        });
        assertEquals(Product.Canvas, AppFixture.onEdt(() -> shownProduct(app)));
        // A direct button click stores the choice before onEdt returns, with no polling needed.
        assertTrue(FileUtils.readFile(sessionXml).contains("<product>Canvas</product>"));
    }
}
