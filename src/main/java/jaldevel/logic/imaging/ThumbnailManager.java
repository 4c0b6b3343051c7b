/*
 * Produces and caches scaled images for OrderImages using daemon threads. getThumbnail creates a
 * Thumbnail and, for order images, queues it both for a quick fast-thumbnail pass and for a
 * backlog of full generation. Worker threads pop the most recently requested thumbnail from a
 * stack, or else take the backlog in order, and build it with getImage. getImage rounds the size
 * up to one of three stored sizes. It reuses the JPEG on disk when thumbnails.dat records it for
 * the current source key, otherwise it renders and writes one, then scales it to the exact size.
 * Decoded files are kept in a soft-reference cache trimmed 50 at a time, and a writer thread saves
 * the thumbnail map shortly after each change.
 */
package jaldevel.logic.imaging;

import java.awt.Component;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.utils.ImageUtils;
import jaldevel.utils.ResMan;
import jaldevel.utils.file.FileUtils;
import jaldevel.utils.file.sync.SafeFile;
import jaldevel.utils.file.sync.SafeFileOutputStream;

/**
 * A singleton for thumbnail management.
 */
public class ThumbnailManager {

    /**
     * Created on the first getInstance call, which also starts every thread.
     */
    private static ThumbnailManager instance;
    /**
     * loadImage decodes files subsampled to this size; its square, 518,400 pixels, is the largest
     * image kept in memory.
     */
    private static final int IMAGE_SUBSAMPLE = 720;
    private static final int MAX_CACHED_IMAGE = IMAGE_SUBSAMPLE * IMAGE_SUBSAMPLE;
    /**
     * Must stay ascending: getThumbnailSize returns the first entry not below the request, so 200
     * maps to 240 and 400 maps to 0.
     */
    private static final int thumbnailSizes[] = {160, 240, 360};
    /**
     * Once more than 200 keys are cached, shrinkCache drops the 50 least recently used; 50 is also
     * the cache size at which idle workers start trimming.
     */
    private static final int MAX_CACHE_SIZE = 200;
    private static final int OVERFLOW_SIZE = 50;
    private static final String THUMBNAIL_FOLDER = "Thumbnails";
    private final String cacheDir;
    private final String listFileName = FileUtils.combine(FileUtils.getDataFolder(), "thumbnails.dat");
    /**
     * Maps (order image key, stored size) to the source key and file name; it is persisted as a
     * whole by the writer thread.
     */
    private Hashtable<ThumbnailKey, ThumbnailData> thumbnailList;
    /**
     * Guards updates to thumbnailList and wakes the writer thread.
     */
    private final Object thumbnailMonitor = new Object();
    /*
     * CACHE
     */
    private final Hashtable<Long, SoftReference<BufferedImage>> imageCache;
    /**
     * imageCache is keyed by file key (0 for the no-image picture), and soft references let the
     * collector drop images under memory pressure. cachedList keeps keys in use order, oldest
     * first, which shrinkCache relies on.
     */
    private final LinkedHashSet<Long> cachedList;
    /*
     * PROCESSING QUEUES AND THREADS
     */
    private final Stack<Thumbnail> processingQueue;
    /**
     * Backlog of thumbnails created for order images, taken first in, first out when the stack is
     * empty.
     */
    private final Queue<Thumbnail> unprocessedThumbnails;
    /**
     * While this is non-empty, workers pause 100 ms per cycle to give the fast loader a head
     * start.
     */
    private final BlockingQueue<Thumbnail> fastLoadQueue;
    private final BlockingQueue<Thumbnail> immediateQueue;
    private final Thread[] workerThreads;
    private final Thread mapWriterThread;
    /**
     * Between 2 and 6: 1 core gives 2, 4 cores give 4, 16 cores give 6.
     */
    private final int WORKER_THREADS;

    /**
     * Serializable because it is a key of the persisted map; the same image at two sizes gives two
     * distinct keys.
     */
    private static class ThumbnailKey implements Serializable {

        private long imgKey;
        private int thSize;

        public ThumbnailKey(long imgKey, int thSize) {
            this.imgKey = imgKey;
            this.thSize = thSize;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            final ThumbnailKey other = (ThumbnailKey) obj;
            if (this.imgKey != other.imgKey) {
                return false;
            }
            if (this.thSize != other.thSize) {
                return false;
            }
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // Folds the upper and lower 32 bits of the key, as Long.hashCode does.
            hash = 97 * hash + (int) (this.imgKey ^ (this.imgKey >>> 32));
            hash = 97 * hash + this.thSize;
            return hash;
        }
    }

    /**
     * srcKey records which source version the stored file was rendered from; getImage compares it
     * with the current key to spot stale files.
     */
    private static class ThumbnailData implements Serializable {

        private long srcKey;
        private String fileName;

        public ThumbnailData(long srcKey, String fileName) {
            this.srcKey = srcKey;
            this.fileName = fileName;
        }
    }

    private ThumbnailManager() {
        cacheDir = FileUtils.getDataSubFolder(THUMBNAIL_FOLDER);
        /*
         * LOADING THUMBNAIL LIST
         */
        File listFile = new File(listFileName);
        if (listFile.exists()) {
            FileInputStream fileInput = null;
            try {
                fileInput = new FileInputStream(listFile);
                ObjectInputStream is = new ObjectInputStream(fileInput);
                // Any read failure, such as a corrupt file or a changed class, falls back to an
                // empty map, so every thumbnail is rendered again and its file rewritten.
                thumbnailList = (Hashtable<ThumbnailKey, ThumbnailData>) is.readObject();
                is.close();
                fileInput.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                thumbnailList = new Hashtable<ThumbnailKey, ThumbnailData>();
            } finally {
                // Closing again after a successful read is harmless; its exception is ignored.
                if (fileInput != null) {
                    try {
                        fileInput.close();
                    } catch (IOException ex) {
                    }
                }
            }
        } else {
            thumbnailList = new Hashtable<ThumbnailKey, ThumbnailData>();
        }
        // Every collection is built before any thread starts, because the threads use them at
        // once.
        imageCache = new Hashtable<Long, SoftReference<BufferedImage>>();
        cachedList = new LinkedHashSet<Long>();
        processingQueue = new Stack<Thumbnail>();
        unprocessedThumbnails = new LinkedList<Thumbnail>();
        fastLoadQueue = new LinkedBlockingQueue<Thumbnail>();
        immediateQueue = new LinkedBlockingQueue<Thumbnail>();
        /*
         * THREADS STARTUP
         */
        mapWriterThread = new Thread(new Runnable() {

            @Override
            public void run() {
                thumbnailMapWriter();
            }
        }, "Thumbnail Map Writer");
        // Daemon threads do not keep the JVM alive, so a pending map write can be lost at exit.
        mapWriterThread.setDaemon(true);
        mapWriterThread.start();
        WORKER_THREADS = Math.min(6, Math.max(2, Runtime.getRuntime().availableProcessors()));
        workerThreads = new Thread[WORKER_THREADS];
        for (int i = 0; i < WORKER_THREADS; i++) {
            Thread processingThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    imageGenerator();
                }
            }, "Image Generator #" + (i + 1));
            // Workers run at low priority, the fast loader just below normal, and the immediate
            // loader near maximum, so explicit requests win the CPU.
            processingThread.setPriority(Thread.MIN_PRIORITY + 2);
            processingThread.setDaemon(true);
            processingThread.start();
            workerThreads[i] = processingThread;
        }

        Thread initializingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                fastThumbnailLoader();
            }
        }, "Fast Thumbnails");
        initializingThread.setPriority(Thread.NORM_PRIORITY - 1);
        initializingThread.setDaemon(true);
        initializingThread.start();

        Thread immediateThread = new Thread(new Runnable() {

            @Override
            public void run() {
                immediateLoader();
            }
        }, "Load Immediately");
        immediateThread.setPriority(Thread.MAX_PRIORITY - 1);
        immediateThread.setDaemon(true);
        immediateThread.start();
    }

    public synchronized static ThumbnailManager getInstance() {
        if (instance == null) {
            instance = new ThumbnailManager();
        }
        return instance;
    }

    public void processImmediately(Thumbnail th) {
        // Served by immediateLoader; a worker that picks the same thumbnail first removes it from
        // this queue.
        immediateQueue.add(th);
    }

    /**
     * Get Thumbnail by default parameters.
     *
     * @param orderImage an OrderImage instance for which the Thumbnail is
     * requested
     * @param component the component that the Thumbnail will be painted on
     * @return the Thumbnail
     */
    public Thumbnail getThumbnail(OrderImage orderImage, Component component) {
        // Size 0 means loadThumbnail will yield nothing, so only the fast pass and direct loads
        // fill this thumbnail.
        return getThumbnail(orderImage, component, null, 0);
    }

    public Thumbnail getThumbnail(OrderImage orderImage, Component component, BufferedImage oldImage, int preferredSize) {
        Thumbnail th;
        // The second branch is reached only when an old image exists and the source is known to be
        // Bad; that thumbnail is rebuilt without the old image and never queued.
        if (oldImage == null || orderImage.getSupportStatus() != ImageUtils.ImageFileStatus.Bad) {
            th = new Thumbnail(this, orderImage, component, oldImage, preferredSize);
            // Images outside an order are not queued, because their constructor already loaded the
            // image directly.
            if (orderImage.getOrder() != null) {
                synchronized (unprocessedThumbnails) {
                    unprocessedThumbnails.add(th);
                }
                synchronized (processingQueue) {
                    // Wakes workers waiting on the stack so they notice the new backlog entry and
                    // switch to loading mode.
                    processingQueue.notifyAll();
                }
                synchronized (fastLoadQueue) {
                    fastLoadQueue.add(th);
                }
            }
        } else {
            th = new Thumbnail(this, orderImage, component, preferredSize);
        }
        return th;
    }

    /**
     * immediateQueue is left alone. An interrupted worker either leaves its wait and loops, or
     * finds the flag at the Thread.interrupted check and skips the thumbnail.
     */
    public void cancelProcessing() {
        /*
         * CLEARING QUEUES
         */
        synchronized (processingQueue) {
            processingQueue.clear();
        }
        synchronized (unprocessedThumbnails) {
            unprocessedThumbnails.clear();
        }
        synchronized (fastLoadQueue) {
            fastLoadQueue.clear();
        }
        /*
         * STOPPING PROCESS THREADS
         */
        for (Thread thread : workerThreads) {
            thread.interrupt();
        }
    }

    /**
     * Removes the thumbnail from the stack, the backlog and the fast queue, but not from
     * immediateQueue.
     */
    public void exclude(Thumbnail th) {
        synchronized (processingQueue) {
            processingQueue.remove(th);
        }
        synchronized (unprocessedThumbnails) {
            unprocessedThumbnails.remove(th);
        }
        synchronized (fastLoadQueue) {
            fastLoadQueue.remove(th);
        }
    }

    public BufferedImage loadImage(String fileName) throws IOException {
        BufferedImage result;
        // A null name maps to key 0, the bundled no-image picture.
        Long fileKey = fileName != null ? FileUtils.calculateFileKey(fileName) : 0L;
        synchronized (imageCache) {
            SoftReference<BufferedImage> ref = imageCache.get(fileKey);
            result = ref != null ? ref.get() : null;
        }
        if (result != null) {
            // Moving the key to the end marks it most recently used; re-adding a key still in a
            // LinkedHashSet would keep its old place.
            synchronized (cachedList) {
                cachedList.remove(fileKey);
                cachedList.add(fileKey);
            }
        } else {
            try {
                if (fileName != null) {
                    // A "res:" prefix names a bundled icon, loaded without the prefix.
                    if (fileName.startsWith("res:")) {
                        result = ImageUtils.getBufferedImage(
                                ResMan.loadIcon(fileName.substring(4)).getImage());
                    } else {
                        result = ImageUtils.loadSubsampled(fileName, IMAGE_SUBSAMPLE);
                    }
                } else {
                    result = ImageUtils.getBufferedImage(
                            ResMan.loadIcon("noimage.png").getImage());
                }
            } catch (IOException ex) {
                Logger.getLogger(ThumbnailManager.class.getName()).log(Level.WARNING, fileName, ex);
                throw ex;
            }
            // Larger images are returned but not cached: a 720x720 image is kept, while an 800x700
            // one (560,000 pixels) is not.
            if (result.getWidth() * result.getHeight() <= MAX_CACHED_IMAGE) {
                // Locks cachedList before imageCache, the same order shrinkCache uses, so the two
                // never deadlock.
                synchronized (cachedList) {
                    synchronized (imageCache) {
                        imageCache.put(fileKey, new SoftReference<BufferedImage>(result));
                        cachedList.add(fileKey);
                    }
                    if (cachedList.size() > MAX_CACHE_SIZE) {
                        shrinkCache();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Iteration order is use order, so the first 50 keys are the least recently used.
     */
    private void shrinkCache() {
        synchronized (cachedList) {
            ArrayList<Long> itemsToRemove = new ArrayList<Long>(OVERFLOW_SIZE);
            SoftReference<BufferedImage> ref;
            int i = 0;
            synchronized (imageCache) {
                for (Long key : cachedList) {
                    ref = imageCache.get(key);
                    imageCache.remove(key);
                    itemsToRemove.add(key);
                    if (ref != null) {
                        ref.clear();
                    }
                    if (++i == OVERFLOW_SIZE) {
                        break;
                    }
                }
            }
            // Keys are removed after the loop because removing during the for-each would throw
            // ConcurrentModificationException.
            cachedList.removeAll(itemsToRemove);
        }
    }

    private String getThumbnailName(OrderImage source, int thumbnailSize) {
        // Hex order-image key, an underscore, the size and ".jpg"; key 255 at size 240 gives
        // "ff_240.jpg".
        StringBuilder sb = new StringBuilder();
        sb.append(Long.toHexString(source.getOrderImageKey()));
        sb.append('_');
        sb.append(thumbnailSize);
        sb.append(".jpg");
        return sb.toString();
    }

    public BufferedImage getImage(ImageSource imageSource, int preferredSize) throws IOException {
        return getImage(new OrderImage(imageSource), preferredSize);
    }

    public BufferedImage getImage(OrderImage image, int preferredSize) throws IOException {
        ImageSource source = image.getImageSource();
        // Size 0 returns the full source image unscaled.
        if (preferredSize == 0) {
            return source.loadImage();
        }
        BufferedImage thumbImage;
        int thumbnailSize = getThumbnailSize(preferredSize);
        // Requests above 360 bypass the disk cache and load at the requested size.
        if (thumbnailSize == 0) {
            thumbImage = source.loadImage(preferredSize);
        } else {
            String path = getCachePath(image);
            ThumbnailKey key = new ThumbnailKey(image.getOrderImageKey(), thumbnailSize);
            ThumbnailData data = thumbnailList.get(key);
            String thumbnailFileName;
            boolean ignoreExisting;
            // An entry counts only if its source key still matches; otherwise the file is named
            // afresh and rendered again.
            if (data != null && data.srcKey == image.getImageSourceKey()) {
                thumbnailFileName = data.fileName;
                ignoreExisting = false;
            } else {
                ignoreExisting = true;
                thumbnailFileName = getThumbnailName(image, thumbnailSize);
            }

            String fullName = FileUtils.combine(path, thumbnailFileName);
            SafeFile thumbnailFile = new SafeFile(fullName);
            // A missing or empty file also leads to regeneration.
            if (!ignoreExisting && thumbnailFile.exists() && thumbnailFile.length() != 0) {
                // Goes through the memory cache, keyed by this file's key.
                thumbImage = loadImage(fullName);
            } else {
                BufferedImage originalImage = source.loadImage(thumbnailSize);
                // A source smaller than the target in both dimensions is kept as is, and no file
                // is written for it.
                if (originalImage.getWidth() < thumbnailSize && originalImage.getHeight() < thumbnailSize) {
                    thumbImage = originalImage;
                } else {
                    thumbImage = resizeImage(originalImage, thumbnailSize, true);
                    originalImage.flush();
                    // Thread.interrupted clears the flag, so an interrupt from cancelProcessing
                    // only skips this write.
                    if (!Thread.interrupted()) {
                        try {
                            // Locks the shared folder-name constant so only one thread creates
                            // directories at a time.
                            synchronized (THUMBNAIL_FOLDER) {
                                File dir = new File(path);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                            }
                            // A write failure is logged, and the rendered image is still returned.
                            ImageUtils.writeImage(thumbImage, fullName, ImageUtils.THUMBNAIL_QUALITY, ImageUtils.ImageType.JPEG);
                        } catch (Throwable ex) {
                            Logger.getLogger(ThumbnailManager.class.getName()).log(Level.WARNING, null, ex);
                        }
                    }
                }
                /*
                 * ADDING THUMBNAIL TO THE LIST AND SCHEDULE REFRESHING FILE
                 */
                synchronized (thumbnailMonitor) {
                    // notify wakes the writer, the only thread waiting on this monitor, which
                    // saves the whole map after its delay.
                    data = new ThumbnailData(image.getImageSourceKey(), thumbnailFileName);
                    thumbnailList.put(key, data);
                    thumbnailMonitor.notify();
                }
            }
        }
        // Example: a request of 200 uses the 240 thumbnail and scales it to 200 on its longer
        // side.
        return resizeImage(thumbImage, preferredSize, true);
    }

    private BufferedImage resizeImage(BufferedImage sourceImage, int preferredSize, boolean useInterpolation) {
        if (preferredSize == 0) {
            return sourceImage;
        } else {
            int width, height;
            // The longer side becomes preferredSize and the other is scaled and truncated: 360x240
            // at 200 gives 200x133. Square images take the second branch and become preferredSize
            // on both sides.
            if (sourceImage.getWidth() > sourceImage.getHeight()) {
                width = preferredSize;
                height = (int) ((double) sourceImage.getHeight() / sourceImage.getWidth() * preferredSize);
            } else {
                height = preferredSize;
                width = (int) ((double) sourceImage.getWidth() / sourceImage.getHeight() * preferredSize);
            }
            return ImageUtils.getScaledInstance(sourceImage, width, height,
                    useInterpolation ? RenderingHints.VALUE_INTERPOLATION_BILINEAR : RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR, false);
        }
    }

    private int getThumbnailSize(int preferredSize) {
        for (int size : thumbnailSizes) {
            if (size >= preferredSize) {
                return size;
            }
        }
        return 0;
    }

    private String getCachePath(OrderImage image) {
        return getCachePath(image, image.belongsToOrder());
    }

    /**
     * Folds the 64-bit key into 32 bits, then XORs the upper and lower parts at shifts of 16 and 8
     * (the loop stops before 4). The absolute value, divided and taken modulo by 16 and added to
     * 'A', gives a two-letter subfolder. Example: key 0x12 stays 18, giving "BC".
     */
    private String getCachePath(OrderImage image, Boolean isOrderPath) {
        final int mask = 0xFFFF;
        long fileKey = image.getOrderImageKey();
        int intKey = (int) ((fileKey >> 32 ^ fileKey & 0xFFFFFFFFL));
        for (int x = 16; x > 4; x /= 2) {
            intKey = intKey >> x ^ intKey & (mask >> 16 - x);
        }
        intKey = Math.abs(intKey);
        String dir = new String(new char[]{(char) ('A' + intKey / 16), (char) ('A' + intKey % 16)});
        if (isOrderPath) {
            // This branch needs the image to belong to an order.
            return FileUtils.combine(image.getOrder().getOrderFolder(), THUMBNAIL_FOLDER, dir);
        } else {
            return FileUtils.combine(cacheDir, dir);
        }
    }

    /**
     * Copies each stored size from the shared cache folder into the order's folder under the same
     * name. Sizes without a file are skipped, and each failed copy is logged on its own.
     */
    public void copyThumbnailsIntoOrder(OrderImage img) {
        String newPath = getCachePath(img, true);
        String oldPath = getCachePath(img, false);
        for (int thSize : thumbnailSizes) {
            String fileName = getThumbnailName(img, thSize);
            String srcFileName = FileUtils.combine(oldPath, fileName);
            if (new File(srcFileName).exists()) {
                File dir = new File(newPath);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                try {
                    FileUtils.copy(srcFileName, FileUtils.combine(newPath, fileName));
                } catch (IOException ex) {
                    Logger.getLogger(ThumbnailManager.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }

    public void addToQueue(Thumbnail th) {
        synchronized (processingQueue) {
            // Stops right after the remove, so the for-each never continues over the changed
            // stack.
            for (Thumbnail existing : processingQueue) {
                if (existing == th) {
                    processingQueue.remove(existing);
                    break;
                }
            }
            // Pushing to the top makes this thumbnail the next one a worker pops; notify wakes one
            // waiting worker.
            processingQueue.push(th);
            processingQueue.notify();
        }
    }

    /*
     * PRIVATE METHODS
     * Thread Methods
     */
    private void thumbnailMapWriter() {
        // Waits for a change, then sleeps one second so a burst of updates becomes one write. It
        // serializes the whole map under the monitor, so getImage cannot modify it mid-write.
        while (true) {
            synchronized (thumbnailMonitor) {
                try {
                    thumbnailMonitor.wait();
                } catch (InterruptedException ex) {
                    Logger.getLogger(ThumbnailManager.class.getName()).log(Level.WARNING, null, ex);
                }
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
                Logger.getLogger(ThumbnailManager.class.getName()).log(Level.WARNING, null, ex);
            }
            synchronized (thumbnailMonitor) {
                SafeFileOutputStream outStream = null;
                ObjectOutputStream objOut = null;
                try {
                    outStream = new SafeFileOutputStream(listFileName);
                    objOut = new ObjectOutputStream(outStream);
                    objOut.writeObject(thumbnailList);
                } catch (Throwable e) {
                    Logger.getLogger(ThumbnailManager.class.getName()).log(Level.WARNING, null, e);
                } finally {
                    try {
                        if (objOut != null) {
                            objOut.close();
                        }
                        if (outStream != null) {
                            outStream.close();
                        }
                    } catch (IOException ex) {
                    }
                }
            }
        }
    }

    private void imageGenerator() {
        // Workers loop forever. With a backlog they take the stack or else the backlog, waiting at
        // most 1 s. With no backlog and under 50 cached images they wait indefinitely. Otherwise
        // they wait up to 60 s and then drop 50 cached images, so 120 idle entries fall to 70,
        // then 20.
        while (true) {
            //sleeping after fast loading cycle
            try {
                if (!fastLoadQueue.isEmpty()) {
                    Thread.sleep(100);
                }
            } catch (InterruptedException ex) {
            }
            Thumbnail th = null;
            do {
                try {
                    boolean isUnprocessedEmpty;
                    synchronized (unprocessedThumbnails) {
                        isUnprocessedEmpty = unprocessedThumbnails.isEmpty();
                    }
                    if (isUnprocessedEmpty) {
                        /*
                         * "FOLLOWING MODE"
                         */
                        int cachedListSize;
                        synchronized (cachedList) {
                            cachedListSize = cachedList.size();
                        }
                        if (cachedListSize < OVERFLOW_SIZE) {
                            /*
                             * NORMAL FOLLOWING MODE
                             */
                            synchronized (processingQueue) {
                                if (processingQueue.empty()) {
                                    System.gc();
                                    // Woken by addToQueue or getThumbnail.
                                    processingQueue.wait();
                                }
                                if (!processingQueue.empty()) {
                                    th = processingQueue.pop();
                                }
                            }
                        } else {
                            /*
                             * OVERFLOW MODE
                             */
                            synchronized (processingQueue) {
                                if (processingQueue.empty()) {
                                    System.gc();
                                    processingQueue.wait(60000);
                                }
                                if (!processingQueue.empty()) {
                                    th = processingQueue.pop();
                                }
                            }
                            if (th == null) {
                                shrinkCache();
                            }
                        }
                    } else {
                        /*
                         * "LOADING MODE"
                         */
                        synchronized (processingQueue) {
                            if (processingQueue.empty()) {
                                processingQueue.wait(1000);
                            }
                            if (!processingQueue.empty()) {
                                th = processingQueue.pop();
                            }
                        }
                        if (th == null) {
                            synchronized (unprocessedThumbnails) {
                                th = unprocessedThumbnails.poll();
                                if (th != null) {
                                    unprocessedThumbnails.remove(th);
                                }
                            }
                        }
                    }
                } catch (InterruptedException ex) {
                }
            } while (th == null);
            // Removing the chosen thumbnail from the other queues keeps the fast and immediate
            // loaders from processing it again.
            immediateQueue.remove(th);
            synchronized (unprocessedThumbnails) {
                unprocessedThumbnails.remove(th);
            }
            synchronized (fastLoadQueue) {
                fastLoadQueue.remove(th);
            }
            try {
                // Clears an interrupt from cancelProcessing, skipping this thumbnail and leaving
                // the flag clean for the next loop.
                if (!Thread.interrupted()) {
                    processThumbnail(th);
                }
            } catch (Exception ex) {
                Logger.getLogger(ThumbnailManager.class
                        .getName()).log(Level.WARNING, null, ex);
            }
        }
    }

    private void processThumbnail(Thumbnail th) {
        // Holding the thumbnail's monitor keeps the fast loader and the other loaders from loading
        // the same thumbnail at once; a null result keeps the current picture.
        synchronized (th) {
            BufferedImage img = th.loadThumbnail();
            if (img != null) {
                th.setUnderlyingImage(img);
            }
        }
    }

    private void immediateLoader() {
        while (true) {
            Thumbnail th = null;
            try {
                // An interrupt leaves th null, and the loop simply waits again.
                th = immediateQueue.take();
            } catch (InterruptedException e) {
            }
            if (th != null) {
                // Only the backlog and the fast queue are cleared, so a worker may still pop the
                // same thumbnail from the stack.
                synchronized (unprocessedThumbnails) {
                    unprocessedThumbnails.remove(th);
                }
                synchronized (fastLoadQueue) {
                    fastLoadQueue.remove(th);
                }
                processThumbnail(th);
            }
        }
    }

    private void fastThumbnailLoader() {
        while (true) {
            Thumbnail th = null;
            try {
                th = fastLoadQueue.take();
            } catch (InterruptedException e) {
            }
            if (th != null) {
                try {
                    synchronized (th) {
                        // Skips thumbnails that already show a real image; when no fast thumbnail
                        // exists, the thumbnail is pushed onto the stack for full generation.
                        if (!th.isActualImage()) {
                            BufferedImage img = th.loadFast();
                            if (img != null) {
                                th.setUnderlyingImage(img);
                            } else {
                                addToQueue(th);
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    }
}
