/*
 * A FileOutputStream that holds its path's SafeFile write lock from construction until close,
 * keeping out readers and writers that use the lock classes.
 */
package jaldevel.utils.file.sync;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SafeFileOutputStream extends FileOutputStream {

    private SafeFile safeFile;

    public SafeFileOutputStream(String fileName) throws FileNotFoundException {
        this(new SafeFile(fileName));
    }

    public SafeFileOutputStream(File file) throws FileNotFoundException {
        this(new SafeFile(file));
    }

    public SafeFileOutputStream(SafeFile safeFile) throws FileNotFoundException {
        super(openLocked(safeFile));
        this.safeFile = safeFile;
    }

    /**
     * Takes the write lock, opens the file (truncating it) and hands the descriptor to the
     * superclass. Any failure releases the lock first. An IOException from getFD is rethrown as
     * FileNotFoundException to fit the constructor's throws clause.
     */
    private static FileDescriptor openLocked(SafeFile safeFile) throws FileNotFoundException {
        File file = safeFile.getFile(false);
        try {
            return new FileOutputStream(file).getFD();
        } catch (FileNotFoundException | RuntimeException e) {
            safeFile.release();
            throw e;
        } catch (IOException e) {
            safeFile.release();
            throw new FileNotFoundException(e.getMessage());
        }
    }

    @Override
    public void close() throws IOException {
        super.close();
        if (safeFile != null) {
            safeFile.release();
            safeFile = null;
        }
    }
}
