/*
 * Models one print order: its numbered list of images, its state (active, locked or sent), its
 * properties object and its folder on disk holding order.xml. Image changes reach the order
 * through property-change events and imageUpdated, which call saveState; saveState fires the
 * change listeners and queues the order with OrderManager, and writeOrderState serializes it with
 * XStream. Images passed to markForTransition are completed one at a time on a daemon worker
 * thread that startProcessing starts and stopProcessing joins. The images list is guarded by
 * synchronizing on itself. Between beginBulkUpdate and endBulkUpdate, saves and image-list
 * notifications are held back, and removals are collected until refreshImageLists replays them.
 */
package jaldevel.logic;

import com.thoughtworks.xstream.XStream;

import java.awt.color.ICC_ColorSpace;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ImageListListener;
import jaldevel.logic.imaging.ImageSource;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.ImageUtils;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;
import jaldevel.utils.file.sync.SafeFile;

public class Order implements PropertyChangeListener, Comparable<Order>
{
    /**
     * Notified by fireChangeEvent; XStream skips transient fields, so readResolve rebuilds this
     * set through initializeOrder after a load.
     */
    private transient Set<ChangeListener> changeListenerHandlers = new HashSet<ChangeListener>();

    private transient Set<ImageListListener> imageListListenerHandlers = new HashSet<ImageListListener>();

    /**
     * FIFO of images awaiting completeTransition; the queue object is also the monitor for the
     * worker's wait and for the notify calls in markForTransition and stopProcessing.
     */
    private transient Queue<OrderImage> transitionQueue = new LinkedList<OrderImage>();

    protected transient Thread transitionThread;

    /**
     * Set by stopProcessing under the queue lock and cleared by the worker as it exits; volatile
     * so the worker thread sees the change.
     */
    protected transient volatile boolean stopProcessingPending;

    protected transient EditingController controller;

    /**
     * When set, getOrderState reports Locked whatever orderState holds; being transient it is
     * never written, so a reloaded order comes back in its stored state.
     */
    private transient volatile boolean isLocked;

    /**
     * While true, saveState returns at once, notifyImageList only records removals, and the worker
     * disables an image's events around its transition.
     */
    private transient volatile boolean bulkUpdate;
    
    private OrderState orderState;

    private Date stateChangeDate;

    private transient String orderFolder;

    private int orderNumber;

    /**
     * Only the name is persisted; the transient instance below is loaded lazily from it and
     * dropped whenever the name changes.
     */
    private String colorSpaceName;
    private transient ICC_ColorSpace colorSpaceInstance;

    /**
     * Next value handed out by getImageIdentity; a new order starts at 1.
     */
    private int imageIdentity;

    private int editorStep;

    /**
     * Final because it doubles as the lock for every access to the list; kept sorted by the
     * OrderImage ordering.
     */
    private final List<OrderImage> images;

    private OrderProperties orderProperties;

    /**
     * Images removed during a bulk update, replayed to listeners by refreshImageLists and then
     * cleared.
     */
    private transient List<OrderImage> removedImages;

    public Order(int orderNumber, OrderProperties orderProperties)
    {
        // Runs while orderNumber is still 0, so setOrderState records the state and date without
        // saving through OrderManager.
        setOrderState(OrderState.Active);

        this.orderNumber = orderNumber;
        this.orderProperties = orderProperties.clone();
        this.images = new ArrayList<OrderImage>();
        imageIdentity = 1;

        initializeOrder();

        // Called last, once the images list and listener sets exist.
        this.orderProperties.onOrderCreated(this);
    }

    /**
     * Called by XStream after deserialization; it recreates the transient collections, re-sorts
     * the images and drops external images whose files are gone.
     */
    protected Object readResolve()
    {
        initializeOrder();

        return this;
    }

    public int getOrderNumber()
    {
        return orderNumber;
    }

    public void updateImageSurfaces()
    {
        getOrderProperties().updateImageSurfaces(this);
        saveState();
    }

    void setOrderNumber(int orderNumber)
    {
        this.orderNumber = orderNumber;
    }

    @Override
    public String toString()
    {
        // Zero-pads to six digits, e.g. 42 becomes "000042"; also used in the worker thread's
        // name.
        return String.format("%1$06d", orderNumber);
    }

	public int getImagesCount()
	{
		return getController().calculateImagesCount(this);
	}

	public int getTotalPrints()
	{
		return getController().calculateTotalPrints(this);
	}

    /**
     * Post-increment returns the current value and then advances it, so on a new order the first
     * call returns 1 and the next returns 2.
     */
    public int getImageIdentity()
    {
        return imageIdentity++;
    }

    protected void initializeOrder()
    {
        changeListenerHandlers = new HashSet<ChangeListener>();
        imageListListenerHandlers = new HashSet<ImageListListener>();
        transitionQueue = new LinkedList<OrderImage>();
        removedImages = new ArrayList<OrderImage>();

        // Re-sorts so the list order matches the image ordering after loading.
        Collections.sort(images);

        LinkedList<OrderImage> imagesToDelete = new LinkedList<OrderImage>();

        for (OrderImage img : images)
        {
            // Only external file-based images are checked; an image that belongs to the order is
            // kept even if its file is missing.
            if (!img.belongsToOrder() && img.getImageSource() instanceof FileBasedImage)
            {
                File f = new File(((FileBasedImage) img.getImageSource()).getFileName());
                if (!f.exists())
                {
                    imagesToDelete.add(img);
                    continue;
                }
            }

            img.addPropertyListener(this);
            img.enableEvents();
        }

        // Removed after the loop, because removing inside the for-each would throw
        // ConcurrentModificationException.
        for (OrderImage img : imagesToDelete)
        {
            images.remove(img);
        }
    }

    /**
     * writeOrderState applies this to each new XStream instance; reading order.xml back needs the
     * same aliases to map the element names to the classes.
     */
    public static void setupSerializer(XStream xmlSerializer)
    {
        xmlSerializer.alias("Order", Order.class);
        xmlSerializer.alias("OrderImage", OrderImage.class);

        xmlSerializer.omitField(Order.class, "assignedImages");
        xmlSerializer.omitField(Order.class, "totalPrints");
    }

    public String getReference(OrderImage img)
    {
        // Puts the order's hash in the upper 32 bits and adds the image's hash, e.g. order hash 1
        // and image hash 5 give 4294967301.
        return Long.toString(((long)hashCode() << 32) + img.hashCode());
    }

    public OrderImage getReferencedImage(String reference)
    {
        // Linear search that recomputes each image's reference; returns null when none matches.
        synchronized(images)
        {
            for (OrderImage img : images)
            {
                if (getReference(img).equals(reference))
                {
                    return img;
                }
            }
        }

        return null;
    }

    public String getColorSpace()
    {
        return colorSpaceName;
    }

    public void setColorSpace(String colorSpace)
    {
        colorSpaceName = colorSpace;
        colorSpaceInstance = null;
    }

    public ICC_ColorSpace getColorSpaceInstance() throws IOException
    {
        // With no name set there is no color space; otherwise the profile is loaded on first use
        // and cached until setColorSpace clears it.
        if (colorSpaceName == null)
        {
            return null;
        }

        if (colorSpaceInstance == null)
        {
            colorSpaceInstance = ImageUtils.getColorSpace(colorSpaceName);
        }

        return colorSpaceInstance;
    }

    @SuppressWarnings("unchecked")
    public <T extends OrderProperties> T getOrderProperties()
    {
        // Unchecked cast: the caller picks T, and a wrong choice surfaces as ClassCastException
        // where the result is assigned.
        return (T) orderProperties;
    }

    public OrderState getOrderState()
    {
        if (isLocked)
        {
            return OrderState.Locked;
        }

        return orderState;
    }

    private void setOrderState(OrderState value)
    {
        orderState = value;
        stateChangeDate = Calendar.getInstance().getTime();

        // Skips persisting while orderNumber is 0, as happens during construction before the
        // number is assigned.
        if (orderNumber != 0)
        {
            OrderManager.getInstance().saveOrderState(orderNumber, orderState);
        }
    }

    public Date getStateChangeDate()
    {
        return stateChangeDate;
    }

    public void markLocked()
    {
        // Does nothing when already locked; the lock is not saved, so only the view and change
        // listeners are updated.
        if (!isLocked)
        {
            isLocked = true;
            EditingController.refreshView();
            fireChangeEvent();
        }
    }

    public void cancelLock()
    {
        if (isLocked)
        {
            // Reactivates every image, including external ones, before the lock is cleared and the
            // order saved.
            synchronized (images)
            {
                for (OrderImage img : images)
                {
                    img.makeActive();
                }
            }

            isLocked = false;
            EditingController.refreshView();
            saveState();
        }
    }

    public EditingController getController()
    {
        if (controller == null)
        {
            controller = orderProperties.createController(this);
            // controller is assigned before initializeController runs, so a getController call
            // made from there returns it instead of creating another.
            orderProperties.initializeController(this);
        }

        return controller;
    }

    void makeActive()
    {
        setOrderState(OrderState.Active);

        synchronized (images)
        {
            for (OrderImage img : images)
            {
                // Unlike cancelLock, only images that belong to the order are reactivated.
                if (img.belongsToOrder())
                {
                    img.makeActive();
                }
            }
        }

        EditingController.refreshView();
        saveState();
    }

    public void markSent()
    {
        List<OrderImage> finalImages = new ArrayList<OrderImage>();

        synchronized (images)
        {
            for (OrderImage img : images)
            {
                // Only images that belong to the order are kept and marked sent; external images
                // are dropped from the list below.
                if (img.belongsToOrder())
                {
                    finalImages.add(img);
                    img.markSent();
                }
            }
        }

        // Lets the worker drain its queue and frees image resources before the list is replaced.
        stopProcessing();

        synchronized(images)
        {
            images.clear();
            images.addAll(finalImages);
        }

        isLocked = false;

        // Sets the persisted state after the lock flag is cleared, so getOrderState reports Sent
        // from here on.
        setOrderState(OrderState.Sent);

        EditingController.refreshView();
        saveState();
    }

    public void beginBulkUpdate()
    {
        // Not nested: any endBulkUpdate ends bulk mode, even if beginBulkUpdate was called more
        // than once.
        bulkUpdate = true;
    }

    public void endBulkUpdate()
    {
        // Cleared before saveState, which would otherwise return without saving.
        bulkUpdate = false;
        saveState();

        synchronized(images)
        {
            for (OrderImage img : images)
            {
                img.refreshIfNeeded();
            }
        }
    }

    public EditingController startProcessing()
    {
        // Starts at most one worker until stopProcessing clears the field; daemon, so it does not
        // keep the JVM alive.
        if (transitionThread == null)
        {
            transitionThread = new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    transitionWorker();
                }
            }, "TransitionWorker_" + toString());

            transitionThread.setPriority(Thread.NORM_PRIORITY + 1);
            transitionThread.setDaemon(true);
            transitionThread.start();
        }

        // Same lazy creation as getController, after which the controller is made active on each
        // call.
        if (controller == null)
        {
            controller = orderProperties.createController(this);
            orderProperties.initializeController(this);
        }

        controller.makeActive();

        return controller;
    }

    public void stopProcessing()
    {
        if (transitionThread != null)
        {
            synchronized(transitionQueue)
            {
                // The worker checks this flag only when the queue is empty, so images already
                // queued are processed before it exits.
                stopProcessingPending = true;
                transitionQueue.notify();
            }

            try
            {
                // Waits for the worker to return; an interrupt ends the wait early and the thread
                // field is still cleared.
                transitionThread.join();
            }
            catch (InterruptedException e)
            {
            }

            transitionThread = null;
        }

        System.gc();

        synchronized(images)
        {
            for (OrderImage img : images)
            {
                // Frees resources of every image, both in the order and external, with garbage
                // collection requested before and after.
                img.getImageSource().freeResources();
            }
        }

        System.gc();
    }

    public void saveState()
    {
        // Suppressed during bulk updates; endBulkUpdate performs the deferred save.
        if (bulkUpdate)
        {
            return;
        }

        try
        {
            fireChangeEvent();

            /* let the OrderManager take care of saving the order metadata. */
            OrderManager.getInstance().enqueueOrderSaveState(this);
        }
        catch (Exception ex)
        {
            // Failures are logged, not thrown, so image and property callbacks that call saveState
            // never see them.
            Logger.getLogger(Order.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    void writeOrderState() throws IOException
    {
        // The SafeFile is released in the finally block whether or not the write succeeds.
        SafeFile orderFileLock = new SafeFile(FileUtils.combine(getOrderFolder(), "order.xml"));

        try
        {
            File orderFile = orderFileLock.getFile(false);
            File tmp = new File(FileUtils.combine(getOrderFolder(), "order.xml.tmp"));
            
            String xml;

            // XML is built under the images lock so the list cannot change mid-serialization; the
            // file is written after the lock is released.
            synchronized (images)
            {
                XStream xmlSerializer = new XStream();
                setupSerializer(xmlSerializer);
                xml = xmlSerializer.toXML(this);
            }

            /* write to a temporary file first, then replace the order file with it */
            OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(tmp), Charset.forName("UTF-8"));

            try
            {
                writer.write(xml);
            }
            finally
            {
                writer.close();
            }

            // The XML goes to order.xml.tmp first; the old file is then deleted and the temporary
            // file renamed in its place.
            orderFile.delete();

            tmp.renameTo(orderFile);

            getOrderProperties().onOrderSaved(this);
        }
        catch (Throwable ex)
        {
            // Any failure, including an unchecked one, reaches the caller wrapped in an
            // IOException.
            throw new IOException(ex);
        }
        finally
        {
            orderFileLock.release();
        }
    }

    protected void transitionWorker()
    {
        while(true)
        {
            OrderImage imageToProcess = null;

            while (imageToProcess == null)
            {
                synchronized(transitionQueue)
                {
                    // An empty queue means a batch has finished: the order is saved, then the stop
                    // flag is checked before waiting for more work.
                    if (transitionQueue.isEmpty())
                    {
                        try
                        {
                            saveState();

                            if (stopProcessingPending)
                            {
                                stopProcessingPending = false;
                                return;
                            }

                            transitionQueue.wait();
                        }
                        catch (InterruptedException e)
                        {

                        }
                    }
                    else
                    {
                        imageToProcess = transitionQueue.poll();
                    }
                }
            }

            // The transition runs under the image's own monitor and outside the queue lock, so
            // markForTransition is not blocked meanwhile.
            synchronized (imageToProcess)
            {
                try
                {
                    // bulkUpdate is read twice; events are re-enabled only if bulk mode is still
                    // on when the transition ends.
                    if (bulkUpdate)
                    {
                        imageToProcess.disableEvents();
                    }

                    imageToProcess.completeTransition();
                }
                finally
                {
                    if (bulkUpdate)
                    {
                        imageToProcess.enableEvents();
                    }
                }
            }
        }
    }

    /**
     * Returns the number following the highest image number of all images
     * that belong to the order.
     */
    public int getNextImageNumber()
    {
        // Example: order images numbered 1, 2 and 5 give 6; with no images in the order the result
        // is 1.
        int nextNumber = 1;

        synchronized(images)
        {
            for (OrderImage img : images)
            {
                if (img.belongsToOrder() && img.getImageNumber() >= nextNumber)
                {
                    nextNumber = img.getImageNumber() + 1;
                }
            }
        }

        return nextNumber;
    }

    public void markForTransition(OrderImage img)
    {
        synchronized (transitionQueue)
        {
            // An image already waiting is not queued twice; notify wakes the worker if it is
            // waiting.
            if (!transitionQueue.contains(img))
            {
                transitionQueue.add(img);
                transitionQueue.notify();
            }
        }
    }

    public void removeImageListListener(ImageListListener o)
    {
        imageListListenerHandlers.remove(o);
    }

    public void addImageListListener(ImageListListener o)
    {
        imageListListenerHandlers.add(o);
    }

    private void notifyImageList(final OrderImage img, ImageListListener.ListAction action)
    {
        // During bulk mode, adds and updates are dropped and removals are remembered for
        // refreshImageLists.
        if (bulkUpdate)
        {
            if (action == ImageListListener.ListAction.Remove)
            {
                removedImages.add(img);
            }
        }
        else
        {
            for (ImageListListener listener : imageListListenerHandlers)
            {
                // Outside bulk mode, a removal is completed at once for each listener, while adds
                // and updates wait for a later updateCompleted.
                listener.updateImage(img, action);
                if (action == ImageListListener.ListAction.Remove)
                {
                    listener.updateCompleted();
                }
            }
        }
    }

    public boolean removeChangeListener(ChangeListener o)
    {
        return changeListenerHandlers.remove(o);
    }

    public boolean addChangeListener(ChangeListener e)
    {
        return changeListenerHandlers.add(e);
    }

    private void fireChangeEvent()
    {
        ChangeEvent evt = new ChangeEvent(this);

        // Iterates over an array copy, so a listener may add or remove listeners during
        // stateChanged.
        for (ChangeListener listener : changeListenerHandlers.toArray(new ChangeListener[0]))
        {
            listener.stateChanged(evt);
        }
    }

    /**
     * Synchronized on the order and wrapped in bulk mode; endBulkUpdate runs in finally, so the
     * flag is cleared even on failure.
     */
    synchronized public List<OrderImage> addFiles(File[] files)
    {
        try
        {
            beginBulkUpdate();
            return addFiles(files, true);
        }
        finally
        {
            endBulkUpdate();
        }
    }

    private List<OrderImage> addFiles(File[] files, boolean allowDirs)
    {
        List<OrderImage> result;

        result = new LinkedList<OrderImage>();

        String[] imageExt = getController().getImageFileExtensions();

        for (File f : files)
        {
            // Only the top-level array expands directories; a directory found inside one is
            // handled as a file and kept only if its extension matches.
            if (allowDirs && f.isDirectory())
            {
                result.addAll(addFiles(f.listFiles(), false));
            }
            else
            {
                String ext = FileUtils.getExtension(f.getName());
                for (String str : imageExt)
                {
                    // The extension match ignores case; a file with no matching extension is
                    // skipped.
                    if (ext.equalsIgnoreCase(str))
                    {
                        result.add(addImage(f.getPath(), false));
                    }
                }
            }
        }

        return result;
    }

    public OrderImage addImage(String fileName, boolean notifyImmediately)
    {
        final OrderImage orderImage = new OrderImage(this, fileName);
        
        // initImage runs with the image's events disabled, and the order registers as its listener
        // only afterwards.
        orderImage.disableEvents();
        orderProperties.initImage(orderImage);
        orderImage.enableEvents();

        orderImage.addPropertyListener(this);

        synchronized (images)
        {
            images.add(orderImage);
        }

        if (notifyImmediately)
        {
            notifyImageList(orderImage, ImageListListener.ListAction.Add);
        }

        return orderImage;
    }

    public OrderImage addImage(AlbumPage albumPage, boolean notifyImmediately)
    {
        final OrderImage orderImage = new OrderImage(this, albumPage);

        orderImage.disableEvents();
        orderProperties.initImage(orderImage);
        orderImage.enableEvents();

        orderImage.addPropertyListener(this);

        synchronized (images)
        {
            images.add(orderImage);
        }

        if (notifyImmediately)
        {
            notifyImageList(orderImage, ImageListListener.ListAction.Add);
        }

        return orderImage;
    }

    public void addImage(OrderImage existingImage, boolean addToImageList)
    {
        // Reassigns the image to this order and reinitializes it; it joins the list only when
        // requested, and no listener is notified.
        existingImage.setOrder(this);
        existingImage.disableEvents();
        orderProperties.initImage(existingImage);
        existingImage.enableEvents();

        if (addToImageList)
        {
            existingImage.addPropertyListener(this);

            synchronized (images)
            {
                images.add(existingImage);
            }
        }
    }

    /**
     * Moves an image that belongs to the order to the given image number and
     * renumbers the other images of the order accordingly.
     */
    public void moveImage(OrderImage sourceImage, int newIndex)
    {
        // Settles any pending transition first; an image outside the order is then left unchanged.
        sourceImage.completeTransition();

        if (!sourceImage.belongsToOrder())
        {
            return;
        }

        synchronized(images)
        {
            // Example: images 1 to 5, moving image 2 to 4. The first loop closes the gap (3, 4, 5
            // become 2, 3, 4), the second shifts the former 5, now 4, to 5, and the source takes
            // 4.
            int sourceNumber = sourceImage.getImageNumber();

            for (OrderImage orderImage : images)
            {
                if (orderImage.getState().belongsToOrder() && orderImage.getImageNumber() > sourceNumber)
                {
                    orderImage.setImageNumber(orderImage.getImageNumber() - 1);
                }
            }

            for (OrderImage orderImage : images)
            {
                if ((orderImage != sourceImage) && (orderImage.getState().belongsToOrder()) && (orderImage.getImageNumber() >= newIndex))
                {
                    orderImage.setImageNumber(orderImage.getImageNumber() + 1);
                }
            }

            sourceImage.setImageNumber(newIndex);

            // Re-sorted so the list order follows the new numbers before listeners are told.
            Collections.sort(images);

            notifyImageList(sourceImage, ImageListListener.ListAction.Remove);
            notifyImageList(sourceImage, ImageListListener.ListAction.Add);

            refreshImageLists();
        }
    }

    public OrderImage duplicateImage(OrderImage source, boolean refresh)
    {
        // The source must have a FileBasedImage source; any other source fails at the cast below
        // with ClassCastException.
        source.completeTransition();
        
        if (refresh)
        {
            beginBulkUpdate();
        }
        
        // The copy starts from the source's original file and is added without notification.
        OrderImage copy = addImage(((FileBasedImage)source.getImageSource()).getOriginalFileName(), false);

        copy.setImageName(source.getImageName());
        copy.setOrientation(source.getOrientation());
        copy.setSurface(source.getSurface());
        copy.setFormat(source.getFormat());

        Set<String> extended = source.enumExtended();
        if (extended != null)
        {
	        for (String key : extended)
	        {
	        	copy.setExtended(key, source.getExtended(key));
	        }
        }

        if (source.belongsToOrder())
        {
            // Images after the source shift up by one, and the copy takes the freed number right
            // after it, e.g. duplicating 3 of 1 to 5 leaves the copy at 4 and the old 4 and 5 at 5
            // and 6.
            int startIndex = source.getImageNumber();

            synchronized(images)
            {
                for (OrderImage img : images)
                {
                    if (img.getState().belongsToOrder() && img.getImageNumber() > startIndex)
                    {
                        img.setImageNumber(img.getImageNumber() + 1);
                    }
                }
            }

            copy.selectIntoOrder();
            copy.completeTransition();
            copy.setImageNumber(startIndex + 1);
        }

        /* Preview images have to be copied so both images have a separate file name */
        if (source.getState() == OrderImage.ImageState.Preview)
        {
            // The preview file and its transform are copied; a failure is logged and the copy is
            // still returned.
            try
            {
                copy.forceState(OrderImage.ImageState.Preview);
                FileUtils.copy(((FileBasedImage)source.getImageSource()).getFileName(),
                        ((FileBasedImage)copy.getImageSource()).getFileName());
                ((FileBasedImage)copy.getImageSource()).setTransform(((FileBasedImage)source.getImageSource()).getTransform().clone());
            }
            catch (Exception ex)
            {
                Logger.getLogger(Order.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
        // Bulk mode was entered only when refresh is true, so it is ended only then.
        if (refresh)
        {
            endBulkUpdate();
            refreshImageLists();
        }
        
        return copy;
    }

    public void removeImage(OrderImage img)
    {
      // Number 0 marks an image without a position, which triggers no renumbering.
      final int sortNumber = img.getImageNumber();

      img.deleteFromOrder(true);
      
      synchronized(images)
      {
          images.remove(img);

          if (sortNumber != 0)
          {
              // Closes the gap: removing 3 of images 1 to 5 turns 4 and 5 into 3 and 4.
              for (OrderImage orderImage : images)
              {
                  if (orderImage.getState().belongsToOrder() && orderImage.getImageNumber() > sortNumber)
                  {
                      orderImage.setImageNumber(orderImage.getImageNumber() - 1);
                  }
              }
          }
      }

      img.removePropertyListener(this);

      notifyImageList(img, ImageListListener.ListAction.Remove);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        saveState();
    }

    public void refreshImageLists()
    {
        // Each listener gets a full pass between its beginBulkUpdate and updateCompleted: updates
        // for all current images, then the pending removals.
        for (ImageListListener listener : imageListListenerHandlers)
        {
            listener.beginBulkUpdate();

            synchronized(images)
            {
                for (OrderImage img : images)
                {
                    listener.updateImage(img, ImageListListener.ListAction.Update);
                }
            }

            for (OrderImage img : removedImages)
            {
                listener.updateImage(img, ImageListListener.ListAction.Remove);
            }

            listener.updateCompleted();
        }

        // Cleared only after every listener has received the removals.
        removedImages.clear();
    }

    public void imageUpdated(OrderImage src, boolean refreshImmediately)
    {
        // Saves even when the update is not passed on to the listeners.
        saveState();

        if (!src.isRefreshEnabled())
        {
            return;
        }

        synchronized(images)
        {
            // An image no longer in the list is not reported, e.g. after removeImage.
            if (!images.contains(src))
            {
                return;
            }
        }

        notifyImageList(src, ImageListListener.ListAction.Update);

        if (refreshImmediately)
        {
            for (ImageListListener listener : imageListListenerHandlers)
            {
                listener.updateCompleted();
            }
        }
    }

    public void refreshImageSources()
    {
        for (OrderImage img : getAllImages())
        {
            img.getImageSource().refreshImage();
        }
        
        refreshImageLists();
    }

    public List<OrderImage> getAllImages()
    {
        synchronized(images)
        {
            // Returns a copy, so callers can iterate without holding the images lock.
            ArrayList<OrderImage> list = new ArrayList<OrderImage>(images);
            
            return list;
        }
    }

    public ArrayList<OrderImage> getAssignedImages()
    {
        ArrayList<OrderImage> tmpList = new ArrayList<OrderImage>();

        synchronized(images)
        {
            for (OrderImage img : images)
            {
                if (img.belongsToOrder())
                {
                    tmpList.add(img);
                }
            }
        }

        return tmpList;
    }

    public ArrayList<OrderImage> getExternalImages()
    {
        ArrayList<OrderImage> tmpList = new ArrayList<OrderImage>();

        synchronized(images)
        {
            for (OrderImage img : images)
            {
                if (!img.belongsToOrder())
                {
                    tmpList.add(img);
                }
            }
        }
        
        return tmpList;
    }

    public boolean verifyImageFormat()
    {
        synchronized(images)
        {
            for (OrderImage img : images)
            {
                if (img.belongsToOrder())
                {
                    if ((!img.isFormatCompliant()) || (!img.hasArtikel()))
                    {
                        // Checks only images that belong to the order; an order with none passes.
                        return false;
                    }
                }
            }
        }

        return true;
    }

    public String getOrderFolder()
    {
        // Resolved once per instance. State subfolders are created only when the order folder
        // itself had to be created. The lock keeps other threads (the order writer, the image
        // transitions) from getting the folder before its subfolders exist.
        synchronized (Order.class)
        {
            if (orderFolder == null)
            {
                orderFolder = getOrderFolderName();
                File tmp = new File(orderFolder);

                if (!tmp.exists())
                {
                    tmp.mkdirs();

                    for (OrderImage.ImageState state : OrderImage.ImageState.values())
                    {
                        // One subfolder per image state that needs one, named by the state's
                        // string form.
                        if (state.hasFolder())
                        {
                            tmp = new File(FileUtils.combine(orderFolder, state.toString()));
                            if (!tmp.exists())
                            {
                                tmp.mkdir();
                            }
                        }
                    }
                }
            }
        }

        return orderFolder;
    }

    protected String getOrderFolderName()
    {
        return OrderManager.getOrderFolder(orderNumber);
    }

    public String getImageFileName(String fileName, OrderImage.ImageState imageState)
    {
        // Builds the order folder, then the state's folder, then the file's name part.
        return FileUtils.combine(getOrderFolder(), imageState.toString(), FileUtils.getFileName(fileName));
    }

    public int getEditorStep()
    {
        return editorStep;
    }

    public void setEditorStep(int editorStep)
    {
        // Saves only when the value actually changes.
        if (this.editorStep != editorStep)
        {
            this.editorStep = editorStep;
            saveState();
        }
    }

    /**
     * Compares only the last four digits of the order numbers.
     */
    @Override
    public int compareTo(Order other)
    {
        // Example: order 120005 against order 3 compares 5 with 3 and returns 1; signum limits the
        // result to -1, 0 or 1.
        return Integer.signum((orderNumber % 10000) - (other.orderNumber % 10000));
    }

    public void swapImages(OrderImage sourceImage, OrderImage targetImage)
    {
        // Swaps only the two image numbers; the list is then re-sorted and listeners see each
        // image removed and re-added.
        int tmp = targetImage.getImageNumber();

        targetImage.setImageNumber(sourceImage.getImageNumber());
        sourceImage.setImageNumber(tmp);

        synchronized(images)
        {
            Collections.sort(images);
        }

        notifyImageList(sourceImage, ImageListListener.ListAction.Remove);
        notifyImageList(sourceImage, ImageListListener.ListAction.Add);
        notifyImageList(targetImage, ImageListListener.ListAction.Remove);
        notifyImageList(targetImage, ImageListListener.ListAction.Add);

        refreshImageLists();
    }

    public void swapImageSources(OrderImage sourceImage, OrderImage targetImage)
    {
        // The two images keep their numbers and only exchange their image sources.
        ImageSource tmp = targetImage.getImageSource();

        targetImage.setImageSource(sourceImage.getImageSource());
        sourceImage.setImageSource(tmp);

        refreshImageLists();
    }

    public void insertImage(OrderImage sourceImage, OrderImage targetImage, boolean insertAfter)
    {
        // Compensates for moveImage closing the gap first. With source 2 and target 5, inserting
        // before gives 4 and after gives 5; with source 7 and target 3, before gives 3 and after
        // gives 4.
        moveImage(sourceImage,
                targetImage.getImageNumber() +
                ((sourceImage.getImageNumber() < targetImage.getImageNumber()) ?
                       (insertAfter ? 0 : -1) :
                       (insertAfter ? 1 : 0)));
    }

    public static enum OrderState
    {
        Active,
        Locked,
        Sent;

        @Override
        public String toString()
        {
            // Localized through the key "Order_State_" plus the constant name, e.g.
            // Order_State_Sent; name() still returns the constant itself.
            return Strings.get("Order_State_" + OrderState.this.name());
        }

    }
}
