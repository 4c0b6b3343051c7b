package jaldevel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JOptionPane;

/** Test helper: finds named components, and the message boxes the program shows. */
final class SwingLookup {

    private SwingLookup() {
    }

    /** The component of that name and type below root, menu items included; null if none. */
    static <T extends Component> T byName(Container root, String name, Class<T> type) {
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents() : root.getComponents();
        for (Component child : children) {
            if (type.isInstance(child) && name.equals(child.getName())) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = byName((Container) child, name, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for a showing message box (a JOptionPane in a dialog) and returns its pane. */
    static JOptionPane waitForMessage() throws Exception {
        for (int i = 0; i < 100; i++) {
            JOptionPane pane = AppFixture.onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        JOptionPane p = byType(((JDialog) w).getContentPane(), JOptionPane.class);
                        if (p != null) {
                            return p;
                        }
                    }
                }
                return null;
            });
            if (pane != null) {
                return pane;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no message box showed");
    }

    /** Closes a message box with its first button and waits until it is gone. */
    static void close(JOptionPane pane) throws Exception {
        AppFixture.onEdt(() -> {
            byType(pane, JButton.class).doClick();
            return null;
        });
        for (int i = 0; i < 50 && AppFixture.onEdt(() -> pane.isShowing()); i++) {
            Thread.sleep(100);
        }
    }

    static <T extends Component> T byType(Container root, Class<T> type) {
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = byType((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
