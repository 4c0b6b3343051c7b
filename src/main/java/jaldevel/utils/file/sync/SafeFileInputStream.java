/*
 * A FileInputStream that holds its path's SafeFile read lock from construction until close, so
 * writers using the lock classes wait for it.
 */
package jaldevel.utils.file.sync;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class SafeFileInputStream extends FileInputStream {

    private SafeFile safeFile;

    public SafeFileInputStream(String fileName) throws FileNotFoundException {
        this(new SafeFile(fileName));
    }

    public SafeFileInputStream(File file) throws FileNotFoundException {
        this(new SafeFile(file));
    }

    public SafeFileInputStream(SafeFile safeFile) throws FileNotFoundException {
        super(lockAndCheck(safeFile));
        this.safeFile = safeFile;
    }

    /**
     * Runs before the superclass constructor: it takes the read lock and probes the file with a
     * throwaway stream. If the file cannot be found, the lock is released before the exception
     * propagates.
     */
    private static File lockAndCheck(SafeFile safeFile) throws FileNotFoundException {
        File file = safeFile.getFile(true);
        try {
            new FileInputStream(file).close();
        } catch (FileNotFoundException e) {
            safeFile.release();
            throw e;
        } catch (IOException ignored) {
        }
        return file;
    }

    @Override
    public void close() throws IOException {
        super.close();
        // Nulling the field makes a second close skip the unlock.
        if (safeFile != null) {
            safeFile.release();
            safeFile = null;
        }
    }
}
