package jaldevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.imaging.ThumbnailPanel;

/**
 * Test helper for the album and digital-print jobs (their orders are made with OrderUi.newOrder):
 * starts the program, finds components, and drives the mouse with a Robot where the program reads
 * the pointer position (drops on page thumbnails and on the page editor).
 */
final class AlbumFixture {

    private AlbumFixture() {
    }

    /** Starts the program in a new home with a valid user, its window at 1400 x 900 pixels. */
    static Program startProgram() throws Exception {
        Program app = OrderUi.start();
        AppFixture.onEdt(() -> {
            app.mainForm.setBounds(0, 0, 1400, 900);
            app.mainForm.validate();
            return null;
        });
        return app;
    }

    static Component named(Container c, String name) {
        return SwingLookup.byName(c, name, Component.class);
    }

    static <T extends Component> T find(Container c, Class<T> type) {
        return SwingLookup.byType(c, type);
    }

    static void click(String name, Container c) throws Exception {
        AppFixture.onEdt(() -> {
            ((AbstractButton) named(c, name)).doClick();
            return null;
        });
    }

    /** Pages (covers included) in the order's page sequence. */
    static List<OrderImage> pages(Order order) {
        List<OrderImage> result = new ArrayList<>();
        for (OrderImage img : order.getAssignedImages()) {
            if (AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage) {
                result.add(img);
            }
        }
        return result;
    }

    static OrderImage external(Order order, String name) {
        for (OrderImage img : order.getExternalImages()) {
            if (name.equals(img.getImageName())) {
                return img;
            }
        }
        throw new AssertionError("no image " + name);
    }

    static List<OrderImage> ofType(Order order, AlbumImageType type) {
        List<OrderImage> result = new ArrayList<>();
        for (OrderImage img : order.getExternalImages()) {
            if (AlbumHelper.getImageType(img) == type) {
                result.add(img);
            }
        }
        return result;
    }

    /** Screen centre of the showing thumbnail of the image below the given container. */
    static Point thumbnail(Container c, OrderImage img) throws Exception {
        return AppFixture.onEdt(() -> {
            for (ThumbnailPanel t : SwingLookup.all(c, ThumbnailPanel.class)) {
                if (t.isShowing() && t.getOrderImage() == img) {
                    Point p = t.getLocationOnScreen();
                    p.translate(t.getWidth() / 2, t.getHeight() / 2);
                    return p;
                }
            }
            throw new AssertionError("no thumbnail of " + img.getImageName());
        });
    }

    /** Screen point at the given offset from a component's visible centre. */
    static Point centre(Component c, int dx, int dy) throws Exception {
        return AppFixture.onEdt(() -> {
            Point p = c.getLocationOnScreen();
            java.awt.Rectangle v = ((javax.swing.JComponent) c).getVisibleRect();
            p.translate(v.x + v.width / 2 + dx, v.y + v.height / 2 + dy);
            return p;
        });
    }

    static void pointAt(Point p) throws Exception {
        new Robot().mouseMove(p.x, p.y);
        Thread.sleep(200);
    }

    static void mouse(Point p, int button) throws Exception {
        Robot r = new Robot();
        r.mouseMove(p.x, p.y);
        Thread.sleep(150);
        r.mousePress(button);
        r.mouseRelease(button);
        Thread.sleep(500);
        AppFixture.onEdt(() -> null);
    }

    static void leftClick(Point p) throws Exception {
        mouse(p, InputEvent.BUTTON1_DOWN_MASK);
    }

    static void drag(Point from, Point to) throws Exception {
        Robot r = new Robot();
        r.mouseMove(from.x, from.y);
        Thread.sleep(150);
        r.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // A hand starts a drag with a small step (past the few pixels a click may wander).
        r.mouseMove(from.x + 6 * Integer.signum(to.x - from.x), from.y + 6 * Integer.signum(to.y - from.y));
        Thread.sleep(300);
        AppFixture.onEdt(() -> null);
        for (int i = 1; i <= 10; i++) {
            r.mouseMove(from.x + (to.x - from.x) * i / 10, from.y + (to.y - from.y) * i / 10);
            Thread.sleep(30);
        }
        r.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(500);
        AppFixture.onEdt(() -> null);
    }

    /** Runs a drop (or any call that may open a modal dialog) later on the event thread. */
    static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Clicks the button with the given text in a dialog (JOptionPane answers). */
    static void answer(JDialog d, String text) throws Exception {
        AppFixture.onEdt(() -> {
            for (AbstractButton b : SwingLookup.all(d, AbstractButton.class)) {
                if (text.equals(b.getText())) {
                    b.doClick();
                    return null;
                }
            }
            throw new AssertionError("no button " + text);
        });
        AppFixture.waitFor("the dialog to close", () -> !d.isShowing());
        Thread.sleep(200);
    }

    /** The showing popup menu's item with the given text. */
    static JMenuItem popupItem(String text) throws Exception {
        return AppFixture.onEdt(() -> {
            for (Window w : Window.getWindows()) {
                for (JPopupMenu m : SwingLookup.all(w, JPopupMenu.class)) {
                    if (m.isShowing()) {
                        for (Component c : m.getComponents()) {
                            if (c instanceof JMenuItem && text.equals(((JMenuItem) c).getText())) {
                                return (JMenuItem) c;
                            }
                        }
                    }
                }
            }
            return null;
        });
    }

    static float mm(float units) {
        return AlbumElement.unitsToMm(units);
    }
}
