/*
 * Writes entry-less jars whose manifests name Recorder as Main-Class and carry a Build attribute,
 * places them in a bin folder, the runtime folder and the update folder under a temporary
 * user.home, and then calls Startup.main. The tests check which build ends up in the runtime
 * folder, that a .deleted marker in the update folder removes the runtime file it names, and that
 * the update folder's jar is gone. They also check which arguments Recorder received. Both tests
 * share the runtime and update folders under the home set once in setUp.
 */
package jaldevel.loader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.jar.Attributes;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jaldevel.utils.file.FileUtils;

/** The loader puts newer builds in place and starts the runtime jar's Main-Class. */
public class StartupTest {

    /**
     * Arguments of the last Recorder.main call; after an update has been applied they are the
     * single word "updated" rather than the caller's arguments.
     */
    static String[] startedWith;
    static ClassLoader eventThreadLoader;
    static File home;

    /** Stands for the application's Main-Class. */
    public static class Recorder {
        public static void main(String[] args) throws Exception {
            startedWith = args;
            // invokeAndWait blocks until the lambda has run on the event thread, so
            // eventThreadLoader is set before Startup.main returns to the test.
            java.awt.EventQueue.invokeAndWait(() -> eventThreadLoader = Thread.currentThread().getContextClassLoader());
        }
    }

    @BeforeAll
    static void setUp() throws Exception {
        home = Files.createTempDirectory("loader").toFile();
        System.setProperty("user.home", home.getPath());
    }

    /**
     * Creates the parent folders and writes a jar that holds only a manifest; Build is stored as a
     * string attribute, and Class-Path names lib/none.jar, which no test creates.
     */
    static void jar(File f, int build) throws Exception {
        f.getParentFile().mkdirs();
        Manifest m = new Manifest();
        Attributes a = m.getMainAttributes();
        a.put(Attributes.Name.MANIFEST_VERSION, "1.0");
        a.put(Attributes.Name.MAIN_CLASS, Recorder.class.getName());
        a.put(Attributes.Name.CLASS_PATH, "lib/none.jar");
        a.putValue("Build", String.valueOf(build));
        // Closing the stream writes the manifest entry and the zip directory; an unclosed stream
        // would leave a jar that cannot be read.
        new JarOutputStream(new FileOutputStream(f), m).close();
    }

    /**
     * Replaces Startup's private static binFolder by reflection (the receiver is null because the
     * field is static), so the loader reads its bin jar from the test's folder.
     */
    static void setBinFolder(String path) throws Exception {
        Field f = Startup.class.getDeclaredField("binFolder");
        f.setAccessible(true);
        f.set(null, path);
    }

    @Test
    void newerBinThenUpdateAreAppliedAndAppStartsUpdated() throws Exception {
        // Build 5 in bin beats runtime build 3, and update build 7 beats that in turn; the marker
        // old.jar.deleted in the update folder asks for runtime's old.jar to go.
        File bin = new File(home, "bin");
        jar(new File(bin, "Application.jar"), 5);
        jar(new File(FileUtils.getRuntimeFolder(), "Application.jar"), 3);
        File old = new File(FileUtils.getRuntimeFolder(), "old.jar");
        old.createNewFile();
        jar(new File(FileUtils.getUpdateFolder(), "Application.jar"), 7);
        new File(FileUtils.getUpdateFolder(), "old.jar.deleted").createNewFile();
        setBinFolder(bin.getPath());

        Startup.main(new String[] {"x"});

        assertEquals(7, Startup.getBuildNumber(FileUtils.combine(FileUtils.getRuntimeFolder(), "Application.jar")));
        assertFalse(old.exists());
        assertFalse(new File(FileUtils.getRuntimeFolder(), "old.jar.deleted").exists());
        assertFalse(new File(FileUtils.getUpdateFolder(), "Application.jar").exists());
        assertArrayEquals(new String[] {"updated"}, startedWith);
        // The event thread finds the program's libraries (beansbinding's Swing adapters) too.
        assertTrue(eventThreadLoader instanceof java.net.URLClassLoader);
    }

    @Test
    void olderUpdateIsDroppedAndArgsPassOn() throws Exception {
        // Build 1 in bin and update build 8 are both older than runtime build 9, so the runtime
        // jar stays at 9, the update jar is removed, and the caller's arguments reach the
        // application unchanged.
        File bin = new File(home, "bin2");
        jar(new File(bin, "Application.jar"), 1);
        File runtimeJar = new File(FileUtils.getRuntimeFolder(), "Application.jar");
        jar(runtimeJar, 9);
        jar(new File(FileUtils.getUpdateFolder(), "Application.jar"), 8);
        setBinFolder(bin.getPath());

        Startup.main(new String[] {"a", "b"});

        assertEquals(9, Startup.getBuildNumber(runtimeJar.getPath()));
        assertFalse(new File(FileUtils.getUpdateFolder(), "Application.jar").exists());
        assertArrayEquals(new String[] {"a", "b"}, startedWith);
    }

    @Test
    void buildNumberOfMissingJarIsZero() {
        // A jar that does not exist reads as build 0.
        assertEquals(0, Startup.getBuildNumber(new File(home, "none.jar").getPath()));
    }
}
