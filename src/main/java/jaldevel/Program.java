package jaldevel;

import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.EventObject;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.swingx.JXPanel;

import jaldevel.logic.OrderManager;
import jaldevel.logic.UserInfo;
import jaldevel.ui.MainForm;
import jaldevel.ui.design.Design;
import jaldevel.ui.dialogs.ErrorLog;
import jaldevel.ui.dialogs.SendOrderForm;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

/**
 * Application entry point. The loader calls main reflectively, with the original arguments or
 * with {"updated"} after an update.
 */
public class Program extends SingleFrameApplication {

    /**
     * True once the Jaldevel look and feel is installed; ImageComboBox relies on its UI delegate
     * only then.
     */
    public static boolean useLAF;
    /**
     * Also returned by getMainFrame, so dialogs can use either as their owner.
     */
    public MainForm mainForm;
    /**
     * Set after mainForm.init has returned. Hiding the error log before that exits the
     * application.
     */
    public boolean startupCompleted;

    public static Program getApplication() {
        return Application.getInstance(Program.class);
    }

    public static void main(String[] args) {
        launch(Program.class, args);
    }

    @Override
    protected void startup() {
        // Checked before Storage is created, because creating it may clean or extract the data
        // folder that the other instance is using. The message comes in the system language, as
        // the user's language is not read yet.
        if (!Storage.checkSingleInstance()) {
            JOptionPane.showMessageDialog(null, Strings.get("Already_Running"), Strings.appTitle(),
                    JOptionPane.WARNING_MESSAGE);
            // end() rather than exit(): nothing has been started that shutdown would have to save.
            end();
            return;
        }

        // Strings loads its bundle once, for the default locale of that moment, so the stored
        // language must be applied before anything asks for a text.
        UserInfo userInfo = Storage.getInstance().getUserInfo();
        if (userInfo != null) {
            Locale.setDefault(userInfo.getLocale());
        }

        // Installed before any JXPanel exists, so JXPanel.setAlpha keeps it.
        RepaintManager.setCurrentManager(new TranslucentRepaintManager());
        useLAF = true;
        try {
            Design.initializeLaF();
        } catch (Throwable ex) {
            useLAF = false;
            Logger.getLogger(Program.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Its constructor installs the log handler, so errors from here on are shown.
        ErrorLog.getInstance();

        // An order still being sent keeps the application open; its send window is brought to
        // the front instead.
        addExitListener(new ExitListener() {
            @Override
            public boolean canExit(EventObject event) {
                return !SendOrderForm.hasActiveSenders(true);
            }

            @Override
            public void willExit(EventObject event) {
            }
        });

        mainForm = new MainForm();
        setMainFrame(mainForm);
        if (!Storage.restoreWindowState(mainForm)) {
            mainForm.setSize(1024, 768);
            mainForm.setLocationRelativeTo(null);
        }
        // MainForm ignores the close button (DO_NOTHING_ON_CLOSE), so closing goes through exit
        // and its exit listeners. The frame is shown with setVisible rather than
        // SingleFrameApplication.show, which would pack the resized frame back to its preferred
        // size and restore a second, appframework-owned window state.
        mainForm.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                exit(e);
            }
        });
        mainForm.setVisible(true);
        mainForm.init();
        startupCompleted = true;
    }

    @Override
    protected void shutdown() {
        OrderManager.getInstance().shutdown();
        Storage.saveWindowState(mainForm);
        // Releases the single instance lock.
        Storage.shutdown();
        super.shutdown();
    }

    /**
     * JXPanel replaces the current RepaintManager with swingx's own unless the manager's class
     * carries this annotation; the swingx one calls Component.getPeer, which no longer exists on
     * Java 9 and later. This manager does the part JXPanel needs: a region repainted inside a
     * translucent JXPanel is handed to that panel, so it is painted again with the panel's alpha.
     */
    @org.jdesktop.swingx.TranslucentRepaintManager
    private static class TranslucentRepaintManager extends RepaintManager {

        @Override
        public void addDirtyRegion(JComponent c, int x, int y, int w, int h) {
            // The outermost translucent panel wins, because it paints everything inside it.
            JComponent target = c;
            for (Container parent = c.getParent(); parent instanceof JComponent; parent = parent.getParent()) {
                if (parent instanceof JXPanel && ((JXPanel) parent).getAlpha() < 1f) {
                    target = (JComponent) parent;
                }
            }
            if (target != c) {
                Rectangle r = SwingUtilities.convertRectangle(c, new Rectangle(x, y, w, h), target);
                super.addDirtyRegion(target, r.x, r.y, r.width, r.height);
            } else {
                super.addDirtyRegion(c, x, y, w, h);
            }
        }
    }
}
