package jaldevel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.swing.SwingUtilities;

import jaldevel.logic.UserInfo;
import jaldevel.utils.Storage;

/**
 * Test helper: runs the program as a user starts it, in a temporary home folder. Each test class
 * runs in a JVM of its own (surefire reuseForks=false), so the program's singletons start fresh.
 */
public final class AppFixture {

    private AppFixture() {
    }

    /** A new empty home folder; the data folder is created below it on first use. */
    public static File useTempHome() throws Exception {
        File home = Files.createTempDirectory("jaldevel-home").toFile();
        System.setProperty("user.home", home.getPath());
        // No update server in tests: the background check at start fails at once.
        System.setProperty("jaldevel.updateServer.host", "127.0.0.1");
        System.setProperty("jaldevel.updateServer.port", "1");
        return home;
    }

    /** Stores valid user data, as the settings dialog does at the first start. */
    public static UserInfo saveUser(String number, String workplace) {
        UserInfo user = new UserInfo();
        user.setNumber(number);
        user.setWorkplace(workplace);
        user.setName("Test Lab");
        Storage.getInstance().saveUserInfo(user);
        return user;
    }

    /**
     * Writes a photo of that pixel size in the colour, with a white band at its top edge (so a turn
     * shows), into the folder (made if missing); JPEG, PNG, TIFF or BMP by the name's ending.
     */
    public static File photo(File dir, String name, int width, int height, Color color) throws Exception {
        BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, width, height);
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, width, height / 10);
        g.dispose();
        dir.mkdirs();
        File file = new File(dir, name);
        String type = name.substring(name.lastIndexOf('.') + 1);
        if (!ImageIO.write(img, type.equals("jpg") ? "jpeg" : type, file)) {
            throw new AssertionError("no image writer for " + name);
        }
        return file;
    }

    /** Starts the program through its main method and waits until its start has finished. */
    public static Program start() throws Exception {
        Program.main(new String[0]);
        for (int i = 0; i < 600; i++) {
            Program app = onEdt(() -> Program.getApplication());
            if (app.startupCompleted) {
                onEdt(() -> null);
                return app;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the program did not start");
    }

    /** Starts the program in a new temporary home with a valid user (number 0001234567, workplace 21). */
    public static Program startInTempHomeWithUser() throws Exception {
        useTempHome();
        saveUser("0001234567", "21");
        return start();
    }

    /** Runs code on the event thread and returns its result. */
    public static <T> T onEdt(Callable<T> code) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(code.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Checks the condition on the event thread until it holds, for up to thirty seconds; fails
     * with "timed out waiting for" what if it never does.
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 300; i++) {
            if (onEdt(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** Waits for a visible window of the given type, e.g. a dialog the program opened. */
    public static <T extends Window> T waitForWindow(Class<T> type) throws Exception {
        for (int i = 0; i < 100; i++) {
            T found = onEdt(() -> {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing()) {
                        return type.cast(w);
                    }
                }
                return null;
            });
            if (found != null) {
                return found;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + type.getSimpleName() + " showed");
    }
}
