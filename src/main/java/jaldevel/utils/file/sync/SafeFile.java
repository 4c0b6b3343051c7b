/*
 * Gives each absolute path, compared case-insensitively, one shared fair read/write lock, and
 * wraps a File so callers can lock around its use. getFile takes the read or write lock and must
 * be paired with release. delete, exists and length lock and unlock internally.
 */
package jaldevel.utils.file.sync;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class SafeFile {

    private ReentrantReadWriteLock sync;
    /**
     * Records the mode of the latest getFile, so release unlocks the matching lock.
     */
    private volatile boolean readOnly;

    private File file;

    public SafeFile(String fileName) {
        file = new File(fileName);
        sync = FileManager.getInstance().getSyncObject(file.getAbsolutePath());
    }

    public SafeFile(File file) {
        this.file = file;
        sync = FileManager.getInstance().getSyncObject(file.getAbsolutePath());
    }

    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    public File getFile(boolean readOnly) {
        if (readOnly) {
            sync.readLock().lock();
        } else {
            sync.writeLock().lock();
        }

        this.readOnly = readOnly;
        return file;
    }

    public void release() {
        if (readOnly) {
            sync.readLock().unlock();
        } else {
            sync.writeLock().unlock();
        }
    }

    /**
     * Waits for the write lock, so open readers and writers using this lock finish first. Returns
     * false when the file was absent or could not be removed.
     */
    public boolean delete() {
        boolean result = false;
        sync.writeLock().lock();

        try {
            if (file.exists()) {
                result = file.delete();
            }
        } finally {
            sync.writeLock().unlock();
        }

        return result;
    }

    public boolean exists() {
        sync.readLock().lock();

        try {
            return file.exists();
        } finally {
            sync.readLock().unlock();
        }
    }

    public long length() {
        sync.readLock().lock();

        try {
            return file.length();
        } finally {
            sync.readLock().unlock();
        }
    }

    /**
     * Process-wide registry whose entries are never removed, so every SafeFile for a path sees the
     * same lock.
     */
    private static class FileManager {

        private static FileManager instance;

        public synchronized static FileManager getInstance() {
            if (instance == null) {
                instance = new FileManager();
            }

            return instance;
        }

        private Map<String, ReentrantReadWriteLock> syncMap = new ConcurrentHashMap<>();

        /**
         * Synchronized so the lookup and insert act as one step and two threads cannot create
         * different locks for one path. Lowercasing makes "A.txt" and "a.txt" share a lock.
         */
        synchronized ReentrantReadWriteLock getSyncObject(String name) {
            name = name.toLowerCase();
            ReentrantReadWriteLock result = syncMap.get(name);
            if (result == null) {
                result = new ReentrantReadWriteLock(true);
                syncMap.put(name, result);
            }

            return result;
        }
    }
}
