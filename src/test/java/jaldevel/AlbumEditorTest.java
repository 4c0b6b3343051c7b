/*
 * Exercises the album page editor end to end: a Robot moves and clicks the real pointer and types
 * keys, and the assertions read the element model behind each page. One program, one album order
 * holding two generated photos, and the editor opened on the order's first page are set up once
 * and shared by all tests. The tests run in @Order sequence and each edits a different page, so no
 * test starts on a page another one has changed. Swing state is read and changed through
 * AppFixture.onEdt, while calls that can open a modal dialog are queued with later so the test
 * thread stays free to answer the dialog.
 */
package jaldevel;

import static jaldevel.AlbumFixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestInstance;
import org.junit.jupiter.api.TestMethodOrder;

import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumBackground;
import jaldevel.logic.album.AlbumContainer;
import jaldevel.logic.album.AlbumDrawing;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumFrame;
import jaldevel.logic.album.AlbumImage;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumLabel;
import jaldevel.logic.album.AlbumMask;
import jaldevel.logic.album.Magnet;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.album.AlbumEditor;
import jaldevel.ui.album.AlbumEditorForm;
import jaldevel.ui.album.LineEditor;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.ZoomScroller;
import jaldevel.ui.dialogs.TemplateActionDialog;

/** The album page editor (navigation, elements, text, drawing, context menu). */
@TestInstance(TestInstance.Lifecycle.PER_CLASS)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
public class AlbumEditorTest {

    Program app;
    jaldevel.logic.Order order;
    AlbumEditorForm form;
    AlbumEditor editor;

    /**
     * The PER_CLASS lifecycle lets this non-static method run once and fill the instance fields
     * every test reads. The two photos go into the order, and page 0 is double-clicked to open the
     * editor. The half-second sleep gives the form time to appear before it is looked up, and the
     * final check fails early if the editor is not on screen.
     */
    @BeforeAll
    void openEditor() throws Exception {
        app = startProgram();
        order = OrderUi.newOrder(Product.Album);
        File dir = new File(System.getProperty("user.home"), "pics");
        List<File> photos = Arrays.asList(AppFixture.photo(dir, "a.jpg", 600, 400, Color.RED),
                AppFixture.photo(dir, "b.jpg", 600, 400, Color.BLUE));
        AppFixture.onEdt(() -> {
            order.getController().loadImages(order, photos);
            order.getController().imageDoubleClick(pages(order).get(0));
            return null;
        });
        Thread.sleep(500);
        form = AppFixture.onEdt(() -> find(app.mainForm, AlbumEditorForm.class));
        editor = find(form, AlbumEditor.class);
        assertTrue(AppFixture.onEdt(() -> editor.isShowing()));
    }

    /** Shows the page through its thumbnail in the page strip below the editor. */
    AlbumPage showPage(int index) throws Exception {
        // Clicking the page's thumbnail makes it the form's current image, which the assertion
        // confirms before the page model is handed back for the test's checks.
        OrderImage page = pages(order).get(index);
        leftClick(thumbnail(app.mainForm, page));
        assertSame(page, form.getCurrentImage());
        return (AlbumPage) page.getImageSource();
    }

    AlbumElement selected() throws Exception {
        return AppFixture.onEdt(() -> {
            // The editor keeps its selection in a private field named selected, so it is read by
            // reflection, on the event thread.
            java.lang.reflect.Field f = AlbumEditor.class.getDeclaredField("selected");
            f.setAccessible(true);
            return (AlbumElement) f.get(editor);
        });
    }

    /** Drops a library or photo item at the pointer; a filled target asks, and gets Overlay. */
    void drop(OrderImage img, Point at, boolean filled) throws Exception {
        // The dropped item is placed where the pointer stands, so the pointer moves first. The
        // drop is queued with later because on a filled target it opens a TemplateActionDialog,
        // which would block a synchronous event-thread call before Overlay could be clicked.
        pointAt(at);
        later(() -> editor.receiveImagesByRef(Arrays.asList(order.getReference(img))));
        if (filled) {
            TemplateActionDialog dlg = AppFixture.waitForWindow(TemplateActionDialog.class);
            click("btnOverlay", dlg);
        }
        // The sleep and the empty event-thread task let the events the drop queued finish before
        // the next drop or check.
        Thread.sleep(300);
        AppFixture.onEdt(() -> null);
    }

    void type(String spinner, String text) throws Exception {
        typeKeys(spinner, text, "");
    }

    /** Sets the spinner's field to the text, then types the keys into it one by one as a user does. */
    void typeKeys(String spinner, String text, String keys) throws Exception {
        AppFixture.onEdt(() -> {
            JTextField field = find((BigSpinner) named(form, spinner), JTextField.class);
            field.setText(text);
            // Each key is appended through the document, so the field's listeners see every
            // partial text, for example "5", then "5c", then "5cm". applyEdit then commits the
            // field's final value to the selected element.
            for (char key : keys.toCharArray()) {
                field.getDocument().insertString(field.getDocument().getLength(), String.valueOf(key), null);
            }
            form.applyEdit();
            return null;
        });
    }

    void selectTab(java.awt.Component tab) throws Exception {
        AppFixture.onEdt(() -> {
            ((JTabbedPane) named(form, "tabElements")).setSelectedComponent(tab);
            return null;
        });
    }

    @Test
    @Order(1)
    void navigateZoomUndoRedoLockAll() throws Exception {
        AlbumPage page = showPage(1);
        JSlider zoom = find(form, ZoomScroller.class).getScaleSlider();
        // best is the slider value the page opened with. Doubling it must widen the editor, and
        // the default button must bring the slider back to within 2 of best.
        int best = zoom.getValue();
        int width = editor.getPreferredSize().width;
        AppFixture.onEdt(() -> {
            zoom.setValue(best * 2);
            return null;
        });
        assertTrue(editor.getPreferredSize().width > width);
        AppFixture.onEdt(() -> {
            find(form, ZoomScroller.class).getBtnDefault().doClick();
            return null;
        });
        assertEquals(best, zoom.getValue(), 2, "back to the best zoom");

        // A point 100 pixels left of the visible centre lands on the page's first element, which
        // must be a container. Dragging it 80 pixels right must raise its X by more than 10 model
        // units.
        Point at = centre(editor, -100, 0);
        leftClick(at);
        AlbumElement box = selected();
        assertTrue(box instanceof AlbumContainer);
        float x = box.getX();
        drag(at, new Point(at.x + 80, at.y));
        float moved = box.getX();
        assertTrue(moved > x + 10);
        // Undo and redo are checked on the page's first child, read again after each button: undo
        // must give back the X from before the drag, and redo the dragged X.
        click("btnUndo", form);
        AlbumElement restored = page.getChildren().get(0);
        assertEquals(x, restored.getX(), 0.01);
        click("btnRedo", form);
        assertEquals(moved, page.getChildren().get(0).getX(), 0.01);

        // After btnLock the first child must report itself locked, and a further drag of 80 by 40
        // pixels must leave its X at the moved value.
        click("btnLock", form);
        AlbumElement locked = page.getChildren().get(0);
        assertTrue(locked.isLocked());
        drag(at, new Point(at.x + 80, at.y + 40));
        assertEquals(moved, locked.getX(), 0.01);
    }

    @Test
    @Order(2)
    void placeAndArrangeElements() throws Exception {
        AlbumPage page = showPage(2);
        Point at = centre(editor, -100, 0);
        // The photo and the mask drop onto the point without a question. The background and the
        // frame then meet a filled target, so they go through the Overlay answer.
        drop(external(order, "b.jpg"), at, false);
        drop(ofType(order, AlbumImageType.Mask).get(0), at, false);
        drop(ofType(order, AlbumImageType.Background).get(0), at, true);
        drop(ofType(order, AlbumImageType.Frame).get(0), at, true);
        AlbumElement box = page.getChildren().get(0);
        // The classes of the box's children are collected so that one containsAll check covers the
        // image, mask and background. The frame must lie among the page's own children instead.
        List<Class<?>> inBox = Arrays.asList(box.getChildren().stream().map(Object::getClass).toArray(Class<?>[]::new));
        assertTrue(inBox.containsAll(Arrays.asList(AlbumImage.class, AlbumMask.class, AlbumBackground.class)), inBox.toString());
        assertTrue(page.getChildren().stream().anyMatch(e -> e instanceof AlbumFrame), page.getChildren().toString() + box.getChildren());

        // The toolbar fields take millimetres, other units by suffix; arrows move by 0.1 mm.
        leftClick(at);
        // A click at the same point selects the topmost element, which must be the frame just
        // dropped.
        AlbumElement el = selected();
        assertTrue(el instanceof AlbumFrame, "the frame lies on top");
        // The fields take plain millimetres, a cm suffix and a percent. The test expects a width
        // of 5 cm to read back as 50 mm, and 50% opacity as 127, within 1.
        type("spX", "10");
        // Typed key by key: "5c" is the number 5 until the unit is complete.
        typeKeys("spW", "", "5cm");
        type("spRotation", "45");
        type("spOpacity", "50%");
        assertEquals(10f, mm(el.getX()), 0.01);
        assertEquals(50f, mm(el.getWidth()), 0.01);
        assertEquals(45.0, el.getDegrees(), 0.01);
        assertEquals(127, el.getOpacity(), 1);
        // The editor takes keyboard focus so the ten Left presses reach it. From X = 10 mm they
        // must end at 9 mm, which is 0.1 mm per press.
        AppFixture.onEdt(() -> editor.requestFocusInWindow());
        Thread.sleep(200);
        Robot robot = new Robot();
        for (int i = 0; i < 10; i++) {
            robot.keyPress(KeyEvent.VK_LEFT);
            robot.keyRelease(KeyEvent.VK_LEFT);
            Thread.sleep(20);
        }
        Thread.sleep(300);
        assertEquals(9f, mm(el.getX()), 0.01);
    }

    /** The geometry rule: fields and mouse moves give element positions and sizes in mm. */
    @Test
    @Order(3)
    void geometryInMillimetres() throws Exception {
        AlbumPage page = showPage(3);
        // A guide dragged from the top ruler lies on a whole millimetre.
        Point ruler = AppFixture.onEdt(() -> {
            // The point sits in the horizontal middle of the visible area, 4 pixels below its top
            // edge, on the top ruler. Dragging 150 pixels down from there must leave exactly one
            // user guide, on the TopBottom axis.
            Point p = editor.getLocationOnScreen();
            java.awt.Rectangle v = editor.getVisibleRect();
            p.translate(v.x + v.width / 2, v.y + 4);
            return p;
        });
        drag(ruler, new Point(ruler.x, ruler.y + 150));
        List<Magnet> guides = new java.util.ArrayList<>();
        page.getMagnets().getUserDefined().forEach(guides::add);
        assertEquals(1, guides.size());
        assertEquals(Magnet.TopBottom, guides.get(0).getAxis());
        // The guide must lie more than 5 mm below the page top and round to itself within 0.01 mm.
        float guide = mm(guides.get(0).getPosition());
        assertTrue(guide > 5, "below the page top: " + guide);
        assertEquals(Math.round(guide), guide, 0.01);

        Point at = centre(editor, 0, 0);
        leftClick(at);
        AlbumElement el = selected();
        // Each field takes its own unit: 1 inch reads back as 25.4 mm and 2.5 cm as 25 mm. The
        // width field then shows 25, the value in millimetres without a unit.
        type("spX", "100");
        type("spY", "1in");
        type("spW", "2.5cm");
        type("spH", "40mm");
        assertEquals(100f, mm(el.getX()), 0.01);
        assertEquals(25.4f, mm(el.getY()), 0.01);
        assertEquals(25f, mm(el.getWidth()), 0.01);
        assertEquals(40f, mm(el.getHeight()), 0.01);
        assertEquals("25", find((BigSpinner) named(form, "spW"), JTextField.class).getText());

        // A mouse move of n screen pixels moves the element by n / dpi inches (magnets may snap
        // it by up to a millimetre).
        float dpi = zoomDpi();
        // Worked number: with the slider at 50, the 100-pixel drag adds 100 / 50 * 25.4 = 50.8 mm,
        // so X should be 150.8 mm within the 1.01 mm the magnets allow. The width and the page's
        // first child must stay the same.
        Point from = elementCentre(el);
        drag(from, new Point(from.x + 100, from.y));
        assertEquals(100f + 100f / dpi * 25.4f, mm(el.getX()), 1.01f);
        assertEquals(25f, mm(el.getWidth()), 0.01);
        assertSame(el, page.getChildren().get(0));
    }

    /**
     * The zoom slider's value is taken as the screen dots per inch at which the page is drawn.
     */
    float zoomDpi() throws Exception {
        return AppFixture.onEdt(() -> (float) find(form, ZoomScroller.class).getScaleSlider().getValue());
    }

    /**
     * The element's bounds at that dpi are shifted by the editor's private offsX and offsY fields
     * and by the editor's screen position, giving the element's centre on screen.
     */
    Point elementCentre(AlbumElement el) throws Exception {
        float dpi = zoomDpi();
        return AppFixture.onEdt(() -> {
            java.awt.Rectangle r = el.getScreenBounds(dpi);
            java.lang.reflect.Field fx = AlbumEditor.class.getDeclaredField("offsX");
            java.lang.reflect.Field fy = AlbumEditor.class.getDeclaredField("offsY");
            fx.setAccessible(true);
            fy.setAccessible(true);
            Point p = editor.getLocationOnScreen();
            p.translate(r.x + r.width / 2 + fx.getInt(editor), r.y + r.height / 2 + fy.getInt(editor));
            return p;
        });
    }

    @Test
    @Order(4)
    void textLabel() throws Exception {
        AlbumPage page = showPage(4);
        selectTab(named(form, "pnlText"));
        leftClick(centre(editor, -250, -150));
        Robot robot = new Robot();
        for (int key : new int[] {KeyEvent.VK_H, KeyEvent.VK_I}) {
            robot.keyPress(key);
            robot.keyRelease(key);
            Thread.sleep(40);
        }
        Thread.sleep(300);
        AlbumElement el = selected();
        assertTrue(el instanceof AlbumLabel);
        AlbumLabel label = (AlbumLabel) el;
        assertEquals("hi", label.getText());
        click("chkBold", form);
        click("align00", form);
        // The colour button is queued with later because it opens the modal colour chooser. The
        // chooser's colour is set to red before OK is answered, and bold, size 24 and red must
        // then all read back from the label.
        AppFixture.onEdt(() -> {
            ((javax.swing.JComboBox<?>) named(form, "cbSize")).setSelectedItem(24f);
            return null;
        });
        jaldevel.ui.album.LabelEditor texts = find(form, jaldevel.ui.album.LabelEditor.class);
        later(() -> ((AbstractButton) named(texts, "btnChooseColor")).doClick());
        JDialog chooser = AppFixture.waitForWindow(JDialog.class);
        AppFixture.onEdt(() -> {
            find(chooser, javax.swing.JColorChooser.class).setColor(Color.RED);
            return null;
        });
        answer(chooser, "OK");
        assertTrue(label.isBold());
        assertEquals(24f, label.getFontSize(), 0.01);
        assertEquals(Color.RED, label.getColor());
        assertTrue(page.getChildren().contains(label));
    }

    @Test
    @Order(5)
    void drawing() throws Exception {
        AlbumPage page = showPage(5);
        LineEditor lines = find(form, LineEditor.class);
        selectTab(lines);
        // With the line editor's oval tool chosen, one click must create an AlbumDrawing in Oval
        // mode that is 15 mm wide and belongs to the page.
        click("btnOval", lines);
        leftClick(centre(editor, 200, 100));
        AlbumElement el = selected();
        assertTrue(el instanceof AlbumDrawing);
        assertEquals(AlbumDrawing.DrawingType.Oval, ((AlbumDrawing) el).getMode());
        assertEquals(15f, mm(el.getWidth()), 0.01);
        assertTrue(page.getChildren().contains(el));
    }

    @Test
    @Order(6)
    void contextMenuAndClipboard() throws Exception {
        AlbumPage first = showPage(6);
        // With the text tab open, a click and the X key make a label "x". After switching back to
        // tab 0, the next click, 4 pixels right of and below that spot, must select the label.
        selectTab(named(form, "pnlText"));
        Point at = centre(editor, -250, -150);
        leftClick(at);
        new Robot().keyPress(KeyEvent.VK_X);
        new Robot().keyRelease(KeyEvent.VK_X);
        selectTab(find(form, JTabbedPane.class).getComponentAt(0));
        Point onLabel = new Point(at.x + 4, at.y + 4);
        leftClick(onLabel);
        assertTrue(selected() instanceof AlbumLabel);
        // A right click opens the context menu. Its Copy item is clicked on the event thread, and
        // the popup is hidden by hand so it does not stay open over the next page.
        mouse(onLabel, InputEvent.BUTTON3_DOWN_MASK);
        JMenuItem copy = popupItem("Copy");
        assertNotNull(copy);
        AppFixture.onEdt(() -> {
            copy.doClick();
            ((javax.swing.JPopupMenu) copy.getParent()).setVisible(false);
            return null;
        });

        // Paste on page 7 must add a label "x" there and select it, while page 6 keeps its own
        // label, so Copy left the source in place.
        AlbumPage second = showPage(7);
        Point target = centre(editor, -100, 80);
        mouse(target, InputEvent.BUTTON3_DOWN_MASK);
        JMenuItem paste = popupItem("Paste");
        AppFixture.onEdt(() -> {
            paste.doClick();
            ((javax.swing.JPopupMenu) paste.getParent()).setVisible(false);
            return null;
        });
        AlbumElement pasted = selected();
        assertTrue(pasted instanceof AlbumLabel);
        assertEquals("x", ((AlbumLabel) pasted).getText());
        assertTrue(second.getChildren().contains(pasted));
        assertTrue(first.getChildren().stream().anyMatch(e -> e instanceof AlbumLabel));

        // Locking through the menu is checked on the model. The next menu opened at the same spot
        // must offer Unlock, and that menu is only closed.
        Point onPasted = elementCentre(pasted);
        mouse(onPasted, InputEvent.BUTTON3_DOWN_MASK);
        JMenuItem lock = popupItem("Lock");
        AppFixture.onEdt(() -> {
            lock.doClick();
            ((javax.swing.JPopupMenu) lock.getParent()).setVisible(false);
            return null;
        });
        assertTrue(pasted.isLocked());
        mouse(onPasted, InputEvent.BUTTON3_DOWN_MASK);
        JMenuItem unlock = popupItem("Unlock");
        assertNotNull(unlock);
        AppFixture.onEdt(() -> {
            ((javax.swing.JPopupMenu) unlock.getParent()).setVisible(false);
            return null;
        });
    }

    /** Undo and redo step through the saved edits; a new edit after an undo drops the redo. */
    @Test
    @Order(7)
    void undoAndRedoRule() throws Exception {
        // Page 0 took no edits in the earlier tests, so two undos bring it back to its start,
        // leave nothing to undo and disable btnUndo.
        AlbumPage page = showPage(0);
        leftClick(centre(editor, 0, 0));
        type("spX", "50");
        type("spX", "60");
        click("btnUndo", form);
        assertEquals(50f, mm(page.getChildren().get(0).getX()), 0.01);
        click("btnUndo", form);
        float start = page.getChildren().get(0).getX();
        assertNotEquals(50f, mm(start), 0.01);
        assertFalse(page.isUndoPossible());
        assertFalse(((AbstractButton) named(form, "btnUndo")).isEnabled());
        // Two redos restore 60 mm and use up the redo steps. An undo followed by a new edit of X
        // must then drop redo while undo stays possible.
        click("btnRedo", form);
        click("btnRedo", form);
        assertEquals(60f, mm(page.getChildren().get(0).getX()), 0.01);
        assertFalse(page.isRedoPossible());
        click("btnUndo", form);
        leftClick(centre(editor, 0, 0));
        type("spX", "70");
        assertFalse(page.isRedoPossible());
        assertTrue(page.isUndoPossible());
    }
}
