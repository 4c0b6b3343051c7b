/*
 * Checks the album library of frames and backgrounds and the album templates, reading both the
 * order's image lists and the files under the test user's data folder. One program and one album
 * order, with the editor on its first page, are set up once. The tests run in method-name order,
 * so loadAndRemoveFrame runs before saveApplyAndRemoveTemplates. Steps that open a confirmation
 * dialog are queued with later, and answer then clicks Yes and waits for the dialog to close.
 */
package jaldevel;

import static jaldevel.AlbumFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import jaldevel.logic.Order;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumContainer;
import jaldevel.logic.album.AlbumDrawing;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumLabel;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.AlbumTemplate;
import jaldevel.logic.album.TemplatePreview;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.album.AlbumEditor;
import jaldevel.ui.album.AlbumEditorForm;
import jaldevel.ui.album.LineEditor;
import jaldevel.ui.album.TemplateBrowser;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.dialogs.TemplateSaveDialog;

/** The frame/background/mask library and the album templates. */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.MethodName.class)
public class AlbumLibraryTemplatesTest {

    Program app;
    Order order;
    AlbumEditorForm form;
    AlbumEditor editor;
    /**
     * The folder under the user's home where the file checks below expect library images and saved
     * templates to be stored.
     */
    File data;

    /**
     * PER_CLASS makes this run once for the instance. Double-clicking page 0 opens the editor, and
     * the sleep lets it appear before the form and editor are looked up.
     */
    @BeforeAll
    void openEditor() throws Exception {
        app = startProgram();
        data = new File(System.getProperty("user.home"), ".JaldevelOrderTest/data");
        order = OrderUi.newOrder(Product.Album);
        AppFixture.onEdt(() -> {
            order.getController().imageDoubleClick(pages(order).get(0));
            return null;
        });
        Thread.sleep(500);
        form = AppFixture.onEdt(() -> find(app.mainForm, AlbumEditorForm.class));
        editor = find(form, AlbumEditor.class);
    }

    /**
     * Lists the names of the order's external images of one type, in the order the order returns
     * them, so comparing with a list also checks order and count.
     */
    List<String> names(Order o, AlbumImageType type) {
        List<String> result = new ArrayList<>();
        for (OrderImage img : ofType(o, type)) {
            result.add(img.getImageName());
        }
        return result;
    }

    @Test
    void loadAndRemoveFrame() throws Exception {
        // The new album holds each library image once.
        assertEquals(Arrays.asList("grey.png"), names(order, AlbumImageType.Background));
        // A fresh album lists one background and one frame, both grey.png. A yellow image is then
        // given to the frames list on the event thread, and it must be copied into Album/Frame and
        // listed.
        assertEquals(Arrays.asList("grey.png"), names(order, AlbumImageType.Frame));
        File star = AppFixture.photo(new File(System.getProperty("user.home"), "pics"), "star.png", 600, 400, Color.YELLOW);
        ImageBrowser frames = (ImageBrowser) named(form, "listFrames");
        AppFixture.onEdt(() -> {
            ((JTabbedPane) named(form, "tabElements")).setSelectedComponent(frames);
            return frames.receiveImagesByFile(Arrays.asList(star));
        });
        File stored = new File(data, "Album/Frame/star.png");
        assertTrue(stored.isFile());
        assertTrue(names(order, AlbumImageType.Frame).contains("star.png"));

        // Removal asks for confirmation, so the button is queued with later and answered Yes. The
        // stored copy and the list entry must both be gone afterwards.
        OrderImage img = external(order, "star.png");
        AppFixture.onEdt(() -> frames.setSelected(img));
        later(() -> ((javax.swing.AbstractButton) AlbumFixture.named(frames, "btnRemoveItems")).doClick());
        answer(AppFixture.waitForWindow(JDialog.class), "Yes");
        assertFalse(stored.exists());
        assertFalse(names(order, AlbumImageType.Frame).contains("star.png"));
    }

    /** Puts a text and an oval on the editor's current page. */
    void fillPage() throws Exception {
        // Tab switches run on the event thread. With the text tab open, a click and the T key add
        // a label, and one click with the oval tool adds a drawing.
        AppFixture.onEdt(() -> {
            ((JTabbedPane) named(form, "tabElements")).setSelectedComponent(named(form, "pnlText"));
            return null;
        });
        leftClick(centre(editor, -250, -150));
        Robot robot = new Robot();
        robot.keyPress(KeyEvent.VK_T);
        robot.keyRelease(KeyEvent.VK_T);
        Thread.sleep(200);
        LineEditor lines = find(form, LineEditor.class);
        AppFixture.onEdt(() -> {
            ((JTabbedPane) named(form, "tabElements")).setSelectedComponent(lines);
            return null;
        });
        click("btnOval", lines);
        leftClick(centre(editor, 200, 100));
    }

    /**
     * Builds a text of each live element's class, X, Y, width, height in millimetres and rotation,
     * one decimal each, plus a label's text. Two pages therefore compare equal when their elements
     * match in order. Elements marked deleted are skipped.
     */
    static String describe(AlbumPage page) {
        StringBuilder b = new StringBuilder();
        for (AlbumElement e : page.getChildren()) {
            if (e.isDeleted()) {
                continue;
            }
            b.append(e.getClass().getSimpleName())
                    .append(String.format("(%.1f,%.1f,%.1f,%.1f,%.1f)", mm(e.getX()), mm(e.getY()),
                            mm(e.getWidth()), mm(e.getHeight()), e.getDegrees()));
            if (e instanceof AlbumLabel) {
                b.append('"').append(((AlbumLabel) e).getText()).append('"');
            }
            b.append(' ');
        }
        return b.toString();
    }

    @Test
    void saveApplyAndRemoveTemplates() throws Exception {
        // source is the first page, which fillPage fills while the editor shows it. The dialog's
        // display name is set to T1 before Save.
        AlbumPage source = (AlbumPage) pages(order).get(0).getImageSource();
        fillPage();
        TemplateBrowser templates = find(form, TemplateBrowser.class);
        AppFixture.onEdt(() -> {
            ((JTabbedPane) named(form, "tabElements")).setSelectedComponent(templates);
            return null;
        });
        later(() -> ((javax.swing.AbstractButton) named(templates, "btnSaveTemplate")).doClick());
        TemplateSaveDialog dlg = AppFixture.waitForWindow(TemplateSaveDialog.class);
        AppFixture.onEdt(() -> {
            ((JTextField) named(dlg, "tbDisplayName")).setText("T1");
            return null;
        });
        click("btnSave", dlg);
        // The test waits until the template folder appears. Its first entry is itself a folder,
        // which must hold exactly one file, and the order must list T1.
        File folder = new File(data, "Album/Template");
        AppFixture.waitFor("the template folder", () -> folder.isDirectory());
        File[] saved = new File(data, "Album/Template").listFiles()[0].listFiles();
        assertEquals(1, saved.length);
        assertTrue(names(order, AlbumImageType.Template).contains("T1"));

        // The saved template gives the same elements on another page (rule).
        OrderImage t1 = ofType(order, AlbumImageType.Template).stream()
                .filter(i -> "T1".equals(i.getImageName())).findFirst().get();
        // Page 1's thumbnail is selected before the template is double-clicked and confirmed with
        // Yes. The two pages must then describe alike, the oval included.
        leftClick(thumbnail(app.mainForm, pages(order).get(1)));
        AlbumPage target = (AlbumPage) pages(order).get(1).getImageSource();
        later(() -> order.getController().imageDoubleClick(t1));
        answer(AppFixture.waitForWindow(JDialog.class), "Yes");
        assertEquals(describe(source), describe(target));
        assertTrue(target.getChildren().stream().anyMatch(e -> e instanceof AlbumDrawing));

        // A built-in template dragged onto the page replaces its elements by its boxes.
        OrderImage builtIn = ofType(order, AlbumImageType.Template).stream()
                .filter(i -> ((TemplatePreview) i.getImageSource()).getDataFileName() == null)
                .filter(i -> i.getImageName().equals(AlbumTemplate.getTemplates()[2].toString())).findFirst().get();
        // Built-in templates have no data file name, and the chosen one matches the third entry of
        // getTemplates. It is dropped at the editor centre, and after Yes the page must describe
        // like the template's preview page and hold only containers.
        pointAt(centre(editor, 0, 0));
        later(() -> editor.receiveImagesByRef(Arrays.asList(order.getReference(builtIn))));
        answer(AppFixture.waitForWindow(JDialog.class), "Yes");
        assertEquals(describe((AlbumPage) builtIn.getImageSource()), describe(target));
        assertTrue(target.getChildren().stream().allMatch(e -> e instanceof AlbumContainer));

        // Another album of the same format lists the saved template.
        Order other = OrderUi.newOrder(Product.Album);
        assertTrue(names(other, AlbumImageType.Template).contains("T1"));

        // Removing the saved template deletes its file.
        OrderImage otherT1 = ofType(other, AlbumImageType.Template).stream()
                .filter(i -> "T1".equals(i.getImageName())).findFirst().get();
        later(() -> ((javax.swing.JMenuItem) other.getController().createImagePopup(otherT1, null).getComponent(0)).doClick());
        answer(AppFixture.waitForWindow(JDialog.class), "Yes");
        AppFixture.waitFor("the template file to go", () -> !saved[0].exists());
        assertFalse(saved[0].exists());
        assertFalse(names(other, AlbumImageType.Template).contains("T1"));
    }
}
