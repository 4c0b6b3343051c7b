package jaldevel.utils;

import java.awt.Desktop;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Connects the macOS application menu (About, Preferences, Quit) to methods of the main window,
 * through the java.awt.Desktop handlers. Each handler does nothing where the platform does not
 * support it.
 */
public final class OSXAdapter {

    private OSXAdapter() {
    }

    /**
     * handler takes no arguments.
     */
    public static void setAboutHandler(final Object target, final Method handler) {
        if (isSupported(Desktop.Action.APP_ABOUT)) {
            Desktop.getDesktop().setAboutHandler(e -> invoke(target, handler));
        }
    }

    /**
     * handler takes no arguments.
     */
    public static void setPreferencesHandler(final Object target, final Method handler) {
        if (isSupported(Desktop.Action.APP_PREFERENCES)) {
            Desktop.getDesktop().setPreferencesHandler(e -> invoke(target, handler));
        }
    }

    /**
     * handler takes no arguments and returns a boolean: true lets the quit go on, false cancels it.
     */
    public static void setQuitHandler(final Object target, final Method handler) {
        if (isSupported(Desktop.Action.APP_QUIT_HANDLER)) {
            Desktop.getDesktop().setQuitHandler((e, response) -> {
                if (Boolean.TRUE.equals(invoke(target, handler))) {
                    response.performQuit();
                } else {
                    response.cancelQuit();
                }
            });
        }
    }

    private static boolean isSupported(Desktop.Action action) {
        return Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(action);
    }

    private static Object invoke(Object target, Method handler) {
        try {
            return handler.invoke(target);
        } catch (Exception ex) {
            Logger.getLogger(OSXAdapter.class.getName()).log(Level.WARNING, null, ex);
            return null;
        }
    }
}
