package jaldevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/**
 * Test helper: finds components (by type, name or any test) below a container, and the message
 * boxes the program shows. Public, as tests of other packages use it too.
 */
public final class SwingLookup {

    private SwingLookup() {
    }

    /**
     * The first component below root, depth first, of that type that passes the test; the items of
     * a menu are searched too. Null if none.
     */
    public static <T extends Component> T matching(Container root, Class<T> type, Predicate<? super T> test) {
        List<T> found = new ArrayList<>();
        collect(root, type, test, found, 1);
        return found.isEmpty() ? null : found.get(0);
    }

    /** All components of that type below root, depth first, menu items included. */
    public static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, child -> true, found, Integer.MAX_VALUE);
        return found;
    }

    /**
     * Adds the components below root of that type that pass the test to found, depth first, until
     * found holds max of them.
     */
    private static <T extends Component> void collect(Container root, Class<T> type, Predicate<? super T> test,
            List<T> found, int max) {
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component child : children) {
            if (found.size() >= max) {
                return;
            }
            if (type.isInstance(child) && test.test(type.cast(child))) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, type, test, found, max);
            }
        }
    }

    /** The component of that name and type below root, menu items included; null if none. */
    public static <T extends Component> T byName(Container root, String name, Class<T> type) {
        return matching(root, type, child -> name.equals(child.getName()));
    }

    /** The first component of that type below root; null if none. */
    public static <T extends Component> T byType(Container root, Class<T> type) {
        return matching(root, type, child -> true);
    }

    /** The component of that type below root, of that name unless name is null; null if none. */
    public static <T extends Component> T find(Container root, Class<T> type, String name) {
        return name == null ? byType(root, type) : byName(root, name, type);
    }

    /**
     * Waits up to twenty seconds for a component of that type in a showing dialog, such as a file
     * chooser, and returns it.
     */
    public static <T extends Component> T waitForInDialog(Class<T> type) throws Exception {
        for (int i = 0; i < 200; i++) {
            T component = AppFixture.onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    T found = w instanceof JDialog && w.isShowing() ? byType(w, type) : null;
                    if (found != null) {
                        return found;
                    }
                }
                return null;
            });
            if (component != null) {
                return component;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }

    /** Waits for a showing message box or prompt (a JOptionPane in a dialog) and returns its pane. */
    public static JOptionPane waitForMessage() throws Exception {
        return waitForInDialog(JOptionPane.class);
    }

    /** Closes a message box with its first button and waits until it is gone. */
    public static void close(JOptionPane pane) throws Exception {
        AppFixture.onEdt(() -> {
            byType(pane, JButton.class).doClick();
            return null;
        });
        for (int i = 0; i < 50 && AppFixture.onEdt(() -> pane.isShowing()); i++) {
            Thread.sleep(100);
        }
    }
}
