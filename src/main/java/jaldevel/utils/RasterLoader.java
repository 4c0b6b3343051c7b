/*
 * Loads image rasters for files, both on demand and ahead of time, and keeps finished results in a
 * map keyed by file key. Callers pass images to enqueue. A low-priority daemon thread takes names
 * from that queue and loads them through getRaster, the same method foreground callers use. All
 * loads go through the synchronized loadAndCacheRaster, which publishes the key being loaded in
 * currentFileKey. A foreground request for a different file interrupts the background load and
 * sets nonBreakable so the thread pauses. After each load or hit, doCleanup drops strong
 * references and evicts entries once estimated memory use grows too large.
 */
package jaldevel.utils;

import java.awt.image.Raster;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ImageSource;
import jaldevel.utils.file.FileUtils;

/** 
 * This class uses a background thread to load image rasters and does MRU caching.
 */
public class RasterLoader {
    /**
     * Holds one load result: a strong raster reference kept until the next cleanup, a soft
     * reference that survives until the collector clears it, or the exception from a failed load.
     * isReady is set only after a load that was not interrupted.
     */
    private static class CacheEntry {
        public Raster raster;
        public SoftReference<Raster> cached;
        public IOException exception;
        public volatile boolean isReady;
    }
    
    private final Map<Long, CacheEntry> cache;
    /**
     * Keys in order of last request, oldest first; these keys are spared by the size-based
     * eviction in doCleanup.
     */
    private final Set<Long> mru;
    
    private final Queue<String> fileQueue;

    /**
     * Key of the file being loaded right now, or null when no load runs; getRaster polls it to
     * wait for a load of the same file.
     */
    private volatile Long currentFileKey;

    /**
     * Set by a foreground getRaster that interrupts the background thread and cleared when a
     * getRaster completes; while it is set, doPrecaching sleeps in one-second steps.
     */
    private volatile boolean nonBreakable;
    
    private Thread precacheThread;
    
    private static RasterLoader instance;

    private static final int MAX_QUEUE_SIZE = 8;
    /**
     * 300 MB expressed in KB, the unit of avgObjectSize.
     */
    private static final int MAX_CACHE_MEM = 300*1024; // KB
    private static final int MAX_MRU_SIZE = 4; 
    
    /**
     * Running average raster size in KB, measured from heap growth around each load; statCount is
     * the number of samples it weighs, capped near twice the cache size.
     */
    private int avgObjectSize = 0;
    private int statCount = 0;
    
    private static final int IMAGE_SIZE = 3000;
    
    private RasterLoader() {
        precacheThread = new Thread(new Runnable() {
            @Override
            public void run() {
                doPrecaching();
            }
        }, "RasterLoader");
        precacheThread.setDaemon(true);
        precacheThread.setPriority(Thread.MIN_PRIORITY);
        
        cache = new ConcurrentHashMap<Long, CacheEntry>();
        fileQueue = new LinkedList<String>();
        mru = new LinkedHashSet<Long>();
        // Started only after the collections are assigned, because doPrecaching reads fileQueue at
        // once.
        precacheThread.start();
    }
    
    public synchronized static RasterLoader getInstance() {
        if (instance == null) {
            instance = new RasterLoader();                    
        }
        return instance;
    }
    
    /**
     * Adds a file to preload raster for 
     */
    public void enqueue(ImageSource imageSource) {
        // Only file-based images can be preloaded; others are silently ignored.
        if (imageSource == null || !(imageSource instanceof FileBasedImage)) {
            return;
        }
        String fileName = ((FileBasedImage)imageSource).getOriginalFileName();
        synchronized(fileQueue) {            
            if (!fileQueue.contains(fileName)) {
                fileQueue.add(fileName);
                // Wakes the background thread if it is waiting on an empty queue; it resumes once
                // this block releases the lock.
                fileQueue.notify();
                if (fileQueue.size() > MAX_QUEUE_SIZE) { // discard non-fitting
                    // Drops the oldest name, so a ninth request pushes out the first.
                    fileQueue.remove();
                }
            }
        }
    }
  
    public boolean isCachedRaster(String fileName) {
        Long key = FileUtils.calculateFileKey(fileName);
        CacheEntry entry = cache.get(key);
        // True for a finished load whose raster is still reachable, or for a failure that
        // getRaster will rethrow.
        boolean result = (entry != null) && entry.isReady && 
            ((entry.raster != null) || (entry.cached.get() != null) || (entry.exception != null)); 
        return result;
    }
    
    public Raster getRaster(String fileName) throws IOException {
        Long key = FileUtils.calculateFileKey(fileName);
        
        // Does MRU handling
        synchronized(mru) {
            mru.remove(key);
            mru.add(key);        
            if (mru.size() > MAX_MRU_SIZE) {
                // The first key in iteration order is the least recently requested one.
                mru.remove(mru.iterator().next());
            }
        }
        
        // wait while the same image is being loaded
        if (key.equals(currentFileKey)) {
            // Another thread is loading this same file, so this polls every 100 ms instead of
            // loading it twice; interrupts are ignored here.
            while (key.equals(currentFileKey)) { 
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
            }
        }
            
        CacheEntry entry = cache.get(key);        
        if ((entry == null) || !entry.isReady) {            
            if (currentFileKey != null && !key.equals(currentFileKey)) {
                // flag the precaching thread as `non-breakable` and interrupt it
                nonBreakable = true;
                // The interrupt makes the running load skip marking its entry ready; because
                // loadAndCacheRaster is synchronized, the call below waits for that load to
                // return.
                precacheThread.interrupt(); 
            }
            entry = loadAndCacheRaster(fileName);
        } else {            
            if (entry.exception != null) {
                // A failure is reported once and then forgotten, so the next request tries the
                // file again.
                cache.remove(key);
                throw entry.exception;
            }
            Raster tmp = entry.raster != null? entry.raster: entry.cached.get();
            if (tmp == null) {
                // the raster has been discarded
                if (currentFileKey != null && !key.equals(currentFileKey)) {
                    nonBreakable = true;
                    precacheThread.interrupt(); 
                }
                entry = loadAndCacheRaster(fileName);                
            } else {
                // Cleanup also drops this entry's strong reference, leaving only the soft one.
                doCleanup(key);
            }
        }
        // Thread.interrupted clears the flag; the interrupted background thread gets null and
        // moves on to its next file.
        if (Thread.interrupted()) {
            // In case the thread was precaching
            return null;
        }
        nonBreakable = false;
        if (entry.exception != null) {
            cache.remove(key);
            throw entry.exception;
        }
        return entry.raster != null? entry.raster: entry.cached.get();
    }

    private void doCleanup(Long ignoreKey) {
        LinkedList<Long> removeEntries = new LinkedList<Long>();                        
            
        for (Long key: cache.keySet()) {
            CacheEntry tmp = cache.get(key);
            if (tmp == null) {
                continue;
            }
            if (tmp.isReady) {
                // Keeps only the soft reference so the collector can reclaim rasters under memory
                // pressure.
                tmp.raster = null;            
            }
            // discard entries whose soft references have been cleared
            if (!key.equals(ignoreKey) && tmp.isReady && (tmp.cached.get() == null) && (tmp.exception == null)) {
                removeEntries.add(key);
            }
        }            
        // Example: with avgObjectSize 30000 KB and 11 entries, 330000 exceeds 307200, so eviction
        // runs.
        if (cache.size() * avgObjectSize > MAX_CACHE_MEM) {
            Iterator<Long> keys = cache.keySet().iterator();
            int t = 0;
            // remove 1/4
            synchronized(mru) {
                // Removes up to cache.size()/4 + 1 keys outside the MRU set, in map iteration
                // order: with 11 entries t runs from 0 to 2, so three go. Afterwards the MRU set
                // holds only the current key.
                while ((t <= cache.size()/4) && keys.hasNext()) {
                    Long key = keys.next();
                    if (!key.equals(ignoreKey) && !mru.contains(key)) {
                        removeEntries.add(key);
                        t++;
                    }
                }
                mru.clear();
                mru.add(ignoreKey);
            }
        }
        for (Long key: removeEntries) {
            cache.remove(key);
        }            
        if (removeEntries.size() > 0) { // reclaim memory
            // Asks for a collection so the freed rasters are reclaimed before the next load.
            System.gc();
        }        
    }
    
    private synchronized CacheEntry loadAndCacheRaster(String fileName) {
        CacheEntry entry = new CacheEntry();
        // A caller that is already interrupted gets an empty entry that is not cached and not
        // ready.
        if (Thread.currentThread().isInterrupted()) {
            return entry;
        }
        
        Long fileKey = FileUtils.calculateFileKey(fileName);
        
        try {            
            currentFileKey = fileKey;                
            // The entry is stored before loading, so isCachedRaster reports it as not ready while
            // the load runs.
            cache.put(fileKey, entry);                        
            
            long mem1 = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
            entry.raster = ImageUtils.loadRaster(fileName, IMAGE_SIZE);            
            long mem2 = Runtime.getRuntime().totalMemory()-Runtime.getRuntime().freeMemory();
            
            // An interrupted load leaves isReady false, so the next getRaster for this file loads
            // it again.
            if (!Thread.currentThread().isInterrupted()) {
                entry.cached = new SoftReference<Raster>(entry.raster);
                entry.isReady = true; // flag that loading is complete
            
                // Subtraction binds tighter than the shift, so this is heap growth in KB; it is
                // zero or negative if the collector ran, and such samples are skipped.
                int objSize = (int)(mem2 - mem1 >> 10);
                if (objSize > 0) {
                    // dummy check for anomalies
                    if ((avgObjectSize != 0) && ((objSize < avgObjectSize/2) || (objSize > avgObjectSize*3/2))) {
                        // Example: with an average of 20000, a sample of 50000 lies above 30000
                        // and becomes 35000.
                        objSize = (avgObjectSize + objSize) / 2;
                    }
                    if (statCount <= cache.size()*2) {
                        statCount++;
                    }
                    // Continuing the example with statCount 2, the average moves by (35000 -
                    // 20000) / 2 to 27500; the first sample, with statCount 1, becomes the average
                    // outright.
                    avgObjectSize += (objSize - avgObjectSize) / statCount;
                }
            }
        } catch (IOException ex) {
            entry.exception = ex;
        } finally {
            // Also after a failed load, or getRaster would wait for this file forever.
            currentFileKey = null;
        }
        doCleanup(fileKey);        
        return entry;
    }

    private void doPrecaching() {
        while (true) {
            try {
                if (nonBreakable) {
                    Thread.sleep(1000);                    
                    continue;
                }
                String fileName;
                synchronized(fileQueue) {
                    if (fileQueue.isEmpty()) {
                        fileQueue.wait();
                    }
                    fileName = fileQueue.poll();                
                }
                // Loads through the same path as foreground callers; any exception, including a
                // rethrown load failure, is caught below so the loop keeps running.
                getRaster(fileName);
            } catch (Throwable ex) {
                // just ignore it 
            }
        }    
    }
}
