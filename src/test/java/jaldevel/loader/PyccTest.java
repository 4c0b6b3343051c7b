/*
 * Runs Startup.main with the single argument PYCC after pointing user.dir, java.home and user.home
 * at folders in a temporary tree, so that the loader sees a working folder that holds
 * lib/cmm/PYCC.pf and an empty lib/cmm under java.home. The first run must copy the profile
 * across, and the second run must leave an existing copy untouched.
 */
package jaldevel.loader;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import jaldevel.utils.file.FileUtils;

/**
 * "Startup PYCC" copies lib/cmm/PYCC.pf from the working folder into the running Java's
 * lib/cmm when it is absent there, and starts nothing.
 */
public class PyccTest {

    @Test
    void pyccModeCopiesTheProfileAndStartsNothing() throws Exception {
        File tmp = Files.createTempDirectory("pycc").toFile();
        File work = new File(tmp, "work");
        File javaHome = new File(tmp, "jdk");
        File home = new File(tmp, "home");
        new File(work, "lib/cmm").mkdirs();
        new File(javaHome, "lib/cmm").mkdirs();
        FileUtils.writeFile(new File(work, "lib/cmm/PYCC.pf").getPath(), "profile");
        String[] keys = {"user.dir", "java.home", "user.home"};
        // Holds the JVM's own values of the three properties so that the finally block can put
        // them back for later tests in the same JVM.
        String[] saved = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            saved[i] = System.getProperty(keys[i]);
        }
        System.setProperty("user.dir", work.getPath());
        System.setProperty("java.home", javaHome.getPath());
        System.setProperty("user.home", home.getPath());
        try {
            Startup.main(new String[] {"PYCC"});
            File copied = new File(javaHome, "lib/cmm/PYCC.pf");
            assertEquals("profile", FileUtils.readFile(copied));

            // Present already: left as it is.
            FileUtils.writeFile(copied.getPath(), "own");
            Startup.main(new String[] {"PYCC"});
            assertEquals("own", FileUtils.readFile(copied));
        } finally {
            for (int i = 0; i < keys.length; i++) {
                System.setProperty(keys[i], saved[i]);
            }
        }
        // No update, no runtime folder, no application.
        assertFalse(home.exists());
    }
}
