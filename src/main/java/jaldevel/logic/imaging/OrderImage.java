/*
 * Tracks one image through its life in a print order as a state machine (ImageState). Each state
 * change is queued as a TransitionTask, and the order is told via markForTransition. The task runs
 * when completeTransition is called, either by the order or early by any method that calls
 * waitForStateChange first. Print format, margin, surface, copies and orientation are kept per
 * image, with the format resolved lazily from the order's properties and free formats sized from
 * the image's metric size. Listeners hear about changes only while events are enabled; otherwise a
 * pending refresh is recorded and later flushed as one "state" event. The final image is written
 * by a separate thread into a pipe that the caller drains.
 */
package jaldevel.logic.imaging;

import java.awt.Dimension;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.IIOException;

import jaldevel.logic.DimensionF;
import jaldevel.logic.Order;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.PrintFormat;
import jaldevel.utils.ImageUtils;
import jaldevel.utils.Strings;
import jaldevel.utils.file.sync.SafeFileOutputStream;

public class OrderImage implements Comparable<OrderImage>, ImageInfo {
	
	/*
	 * An OrderImage can be in these states:
	 * 	External:	Not yet part of an order
	 * 	Initialized: Format and color profile have been read
	 * 	Original:	Added to order in original state
	 * 	Preview:	A preview has been created so the user can edit the image
	 * 	Final:		The final image has been written.
	 * 	Sent:		The image has been sent.
	 * 	Deleted:	The image has been removed from the order.
	 */
	
	public static enum ImageState {
		External,
		Initialized,
		Original, 
		Preview, 
		Final, 
		Sent, 
		Deleted;
		
		/**
		 * True only for the four states from being added until deletion; External, Initialized and
		 * Deleted are outside the order.
		 */
		public boolean belongsToOrder() {
			return this == Original || this == Preview || this == Final || this == Sent;
		}
		
		/**
		 * Only Final, Sent and Deleted block editing, so External and Initialized images count as
		 * editable.
		 */
		public boolean isEditable() {
			return this != Final && this != Sent && this != Deleted;
		}
	    
	    /**
	     * Same set as belongsToOrder except Sent.
	     */
	    public boolean hasFolder() {
	        return this == Original || this == Preview || this == Final;
	    }
	}
	
	//tolerance for the format aspect check:
	private static final transient int TOLERANCE = 4;
	
	public static final transient int PREVIEW_SIZE = 1500;
	
	/**
	 * Transient, so initOrderImage recreates it after deserialization; listeners themselves are
	 * not restored.
	 */
	private transient Set<PropertyChangeListener> changeListeners;
	/**
	 * Pending state change; while it is set, getState already reports its nextState.
	 */
	private transient TransitionTask transition = null;
	/**
	 * Starts false, so property events are swallowed until enableEvents is called.
	 */
	private transient volatile boolean isRefreshEnabled = false;
	/**
	 * Records that at least one event was swallowed; the details are lost and only a generic
	 * "state" event is sent later.
	 */
	private transient volatile boolean needRefresh = false;
	
	private Order order;
	/**
	 * Fixed at construction from the first source's key, unlike getImageSourceKey, which follows
	 * setImageSource.
	 */
	private long orderImageKey;
	private int imageIdentity;
	//position in the order:
	private int imageNumber;
	/**
	 * Set by makePreview and read by makeActive to choose between Preview and Original.
	 */
	private boolean hasPreview = false;
	private ImageState imageState;
	//name of the selected print format
	private String formatName;
	//Either the selected print format or a custom format.
	private transient PrintFormat format;
	//Custom print format for free-scaled or custom images.
	private PrintFormat customFormat; 
	private int imageWidth;
	private int imageHeight;
	private String profileName;
	private int numCopies;
    private boolean correction; 
	/**
	 * Null means not yet read; getOrientation then asks the image source once and caches the
	 * answer.
	 */
	private Integer orientation = null;
	/**
	 * Null means the image inherits the order's surface.
	 */
	private Enum surface;
	/**
	 * Null means no margin; otherwise it is added on both sides in getPrintSize.
	 */
	private Integer margin;
	private HashMap<String, Object> extendedData;
	/**
	 * Cached support status; null means the source has not been asked yet.
	 */
	private transient ImageUtils.ImageFileStatus isSupported = null;
	/**
	 * Set while setFormat runs, because setFormat calls getFormat, which must not fall back to the
	 * default format in between.
	 */
	private transient boolean formatIsChanging = false;
	private transient Object formatLock;
	/**
	 * Cache cleared whenever the format or margin changes.
	 */
	private transient DimensionF printSize;
	
	private ImageSource imageSource;
	
	public OrderImage(Order order, String originalFileName) {
		this(order, new FileBasedImage(originalFileName));
        imageSource.setOrderImage(this);
	}
	
	public OrderImage(Order order, ImageSource imageSource) {
		this.imageSource = imageSource;
		this.order = order;
		this.imageState = ImageState.External;
		
		// Without an order, the identity stays 0, since setOrder does not assign it.
		if (order != null)
			imageIdentity = order.getImageIdentity();
		orderImageKey = imageSource.getImageSourceKey();
		initOrderImage();
	}
	
	public OrderImage(ImageSource imageSource) {
		this(null, imageSource);
	}
	
	//Use this for placeholders if an action applies to multiple images.
	public static OrderImage getMultiImagePlaceholder() {
	    return new OrderImage(null, new DummyImageSource("res:multiple.png"));
	}
	
	private OrderProperties getOrderProps() {
	    return order.getOrderProperties();
	}

	/**
	 * Deserialization skips constructors, so the transient lock and listener set are rebuilt here.
	 */
	private Object readResolve() {
		initOrderImage();
		return this;
	}
	
	private void initOrderImage() {
		formatLock = new Object();
		changeListeners = new HashSet<>();
        imageSource.setOrderImage(this);
	}

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public OrderImage[] toArray() {
        return new OrderImage[] {this};
    }
	
	public Set<String> enumExtended() {
		// Returns null rather than an empty set if no extended value was ever stored.
		if (extendedData == null)
			return null;
		return extendedData.keySet();
	}
	
	@Override
	public Object getExtended(String field) {
		if (extendedData == null)
			return null;
		return extendedData.get(field);
	}
	
	@Override
	public void setExtended(String field, Object value) {
		if (extendedData == null)
			extendedData = new HashMap<>();
		Object old = extendedData.put(field, value);
		// No event when the new value equals the stored one; a null old value always fires, even
		// if the new value is null too.
		if (old == null || !old.equals(value))
			firePropertyChanged(field, old, value);
	}
	
	@Override
	public Order getOrder() {
		return order;
	}
	
	public void setOrder(Order order) {
		if (this.order != null)
			throw new RuntimeException ("Cannot change Order for OrderImage that already has one.");
		this.order = order;
	}
	
	public void forceState(ImageState state) {
		imageState = state;
	}
	
	//returns the order image id (constant)
	public long getOrderImageKey() {
		return orderImageKey;
	}
	
	//returns the image source key (changes if imageSource is replaced)
	public long getImageSourceKey() {
		return imageSource.getImageSourceKey();
	}
	
    public boolean isRefreshEnabled() {
        return isRefreshEnabled;
    }

    public void disableEvents() {
		isRefreshEnabled = false;
	}
	
	public void enableEvents() {
		isRefreshEnabled = true;
	}
	
	@Override
	public boolean belongsToOrder() {
		return getState().belongsToOrder();
	}

	@Override
	public String getImageName() {
		return imageSource.getDisplayName();
	}

	@Override
	public void setImageName(String imageName) {
		imageSource.setDisplayName(imageName);
	}
	
	@Override
	public Enum getSurface() {
		if (surface == null) 
			return getOrderProps().getSurface();
		return surface;
	}
	
	@Override
	public void setSurface(Enum surface) {
		// Compares with the effective surface, so passing the order's default to an image that
		// inherits it stores nothing and fires nothing.
		Enum old = getSurface();
		if (old == null || !old.equals(surface)) {
			this.surface = surface;
			firePropertyChanged("surface", old, surface);
		}
	}
	
	public void notifyUnsupported(ImageUtils.ImageFileStatus status) {
		isSupported = status;
	}
	
	@Override
	public Boolean isSupported() {
		return getSupportStatus().isSupported();
	}
	
	public ImageUtils.ImageFileStatus getSupportStatus() {
		// Asked once; notifyUnsupported and failures while reading the image overwrite the cached
		// status.
		if (isSupported == null)
			isSupported = imageSource.isSupported();
		return isSupported;
	}
	
	@Override
	public String getProfileName() {
		if (profileName == null) {
			// The profile is read by the Initialized transition; initialize queues it and the next
			// line runs it at once instead of waiting for the order.
			initialize();
			waitForStateChange();
		}
		return profileName;
	}

	//returns the print size including the margin on both sides
	public DimensionF getPrintSize() {
		if (printSize == null) {
			PrintFormat fmt = getFormat();
			if (fmt == null)
				return null;
			// Example: a 100 × 150 format with margin 5 gives 110 × 160.
			printSize = new DimensionF(
					fmt.width + (margin != null ? margin*2 : 0),
					fmt.height + (margin != null ? margin*2 : 0));
		}
		return printSize;
	}
	
	@Override
	public PrintFormat getFormat() {
		synchronized(formatLock) {
		    if (format == null) {
		        //find selected format:
		        if (formatName != null) {
		            for (PrintFormat fmt : getOrderProps().getFormats()) {
		                // The name must match and the format must accept this image's request; a
		                // copy is stored so the order's shared format object is not changed.
		                if (fmt.name.equals(formatName) && fmt.isAcceptable(getOrderProps().createFormatReq(this))) {
		                    format = new PrintFormat(fmt);
		                    break;
		                    }
		                }
		            }
		        
		        // A free or custom format without a size is sized here: either from the saved
		        // customFormat, whose type is taken from the default format if it is a normal one,
		        // or from the image via setFreeFormat.
		        if (format != null && (format.isFree() || format.isCustom()) && format.isEmpty()) {
		            if (customFormat != null) {
		                if (customFormat.isNormal()) 
		                    customFormat.setType(getOrderProps().getDefaultFormat().type);
		                format = new PrintFormat(customFormat);
		            }
		            else {
		                setFreeFormat(format);
		                }
		            }
		        else if (format == null && !formatIsChanging) {
		            //format name is unknown: fall back to the default format
		            String oldName = formatName;
		            PrintFormat tmp = getOrderProps().getDefaultFormat();
		            setFormat(tmp);
		            Logger.getLogger(OrderImage.class.getName()).log(Level.WARNING, "{0} has unknown format: ''{1}''. Replaced with: ''{2}''", new Object[]{toString(), oldName, tmp.name});
		            }
		        }
			return format;
		    }
		}

	@Override
	public void setFormat(PrintFormat format) {
		synchronized(formatLock) {
			// Makes the getFormat call on the next line return null instead of replacing an
			// unknown format with the default.
			formatIsChanging = true;
			PrintFormat oldFormat = getFormat();
			// Only the size is compared, so a format with a different name but equal size is not
			// applied.
			if (oldFormat == null || !oldFormat.sizeEquals(format)) {
			    // setFreeFormat sizes the empty free format and then calls back into setFormat
			    // with a non-empty one.
			    if (format.isFree() && format.isEmpty()) {
			        setFreeFormat(format);
			        }
			    else {
				    // Quality is taken before and after the change so a "quality" event fires only
				    // if the rating moved.
				    ImageQuality oldQ = getQuality();
				    formatName = format.name;
				    this.format = new PrintFormat(format);
				    printSize = null;
				    if (format.isCustom())
				        customFormat = new PrintFormat(format);
				    order.imageUpdated(this, false);
					firePropertyChanged("format", oldFormat, format);
					ImageQuality newQ = getQuality();
					if (!oldQ.equals(newQ))
						firePropertyChanged("quality", oldQ, newQ);
					}
				}
			formatIsChanging = false;
			}
	}
	
	/**
	 * Called after the transform changes, since an edit can change the image's metric size, which
	 * determines a free format's size.
	 */
	public void resetFreeFormat() {
		if (getFormat().isFree()) {
			synchronized(formatLock) {
				formatIsChanging = true;
				setFreeFormat(getFormat());
				formatIsChanging = false;
				}
			}
	}
	
	private void setFreeFormat(PrintFormat prototype) {
		try {
			PrintFormat fmt = makeCustomFormat(prototype);
			// An existing free custom format of the same size is reused; otherwise the newly sized
			// one replaces it.
			if (customFormat != null && customFormat.isFree() && !customFormat.isEmpty() && customFormat.sizeEquals(fmt))
				setFormat(customFormat);
			else {
				customFormat = fmt;
				setFormat(fmt);
				}
		    } 
		catch (IOException ex) {
		    // On failure the format stays as it was.
		    ex.printStackTrace();
		    }
	}
	
	public PrintFormat makeCustomFormat(PrintFormat basedOnFree) throws IOException {
		return new PrintFormat(basedOnFree, imageSource.getMetricSize());
	}
	
	@Override
	public Integer getMargin() {
		return margin;
	}

	@Override
	public void setMargin(Integer margin) {
		if (!Objects.equals(this.margin, margin)) {
			Integer old = this.margin;
			this.margin = margin;
			printSize = null;
			firePropertyChanged("margin", old, margin);
		}
	}
	
	public int getPixelWidth() {
		return imageWidth;
	}

	public int getPixelHeight() {
		return imageHeight;
	}
	
	@Override
	public Integer getDPI() {
		return getDPI(imageWidth, imageHeight);
	}

	//returns print resolution without format check
	private int getDPI(int w, int h) {
		DimensionF size = getPrintSize();
		if (size == null || w == 0 || h == 0) 
			return 0;
		double imageArea = Math.sqrt(w * h);
		double printArea = Math.sqrt(size.getArea()) / 25.4; 
		return (int) Math.round(imageArea / printArea);
	}
	
	/**
	 * Thresholds: 0 (no print size or no pixel size) → Unknown, 200 and up → Good, 100–199 →
	 * Normal, below 100 → Bad; 508 dpi is Good.
	 */
	public ImageQuality getQuality(int width, int height) {
		int dpi = getDPI(width, height);
		if (dpi == 0)
			return ImageQuality.Unknown;
		if (dpi >= 200)
			return ImageQuality.Good;
		if (dpi >= 100)
			return ImageQuality.Normal;
		return ImageQuality.Bad;
	}
	
	@Override
	public ImageQuality getQuality() {
		return getQuality(imageWidth, imageHeight);
	}
	
	@Override
	public Boolean isFormatCompliant () {
		// Images without a format, or with a free format, always count as compliant.
		if (getFormat() == null || getFormat().isFree())
			return true;
		DimensionF size = getPrintSize();
		// Fits the image width to the print width, then checks the scaled height against width
		// divided by the aspect, trying both orientations, within TOLERANCE.
		double formatAspect = size.getAspect();
		//scale the image to the print width:
		double printWidth = size.getWidth();
		double scale = printWidth / imageWidth;
		double printHeight = imageHeight * scale;
		if (Math.abs(printWidth / formatAspect - printHeight) <= TOLERANCE
				|| Math.abs(printHeight / formatAspect - printWidth) <= TOLERANCE)
			return true;
		//scale the image to the print height:
        printHeight = size.getHeight();
        scale = printHeight / imageHeight;
        printWidth = imageWidth * scale;
        if (Math.abs(printWidth / formatAspect - printHeight) <= TOLERANCE
                || Math.abs(printHeight / formatAspect - printWidth) <= TOLERANCE)
            return true;
        return false;
	}
	
	public int getImageIdentity() {
		return imageIdentity;
	}
	
	public int getImageNumber() {
		return imageNumber;
	}
	
	public void setImageNumber(int imageNumber) {
		this.imageNumber = imageNumber;
	}
	
	private void firePropertyChanged(String property, Object oldValue, Object newValue) {
		if (isRefreshEnabled) {
			PropertyChangeEvent evt = new PropertyChangeEvent(this, property, oldValue, newValue);
			// Works on a copy of the set, so a listener may add or remove listeners while the
			// event is being delivered.
			for (PropertyChangeListener listener : changeListeners.toArray(new PropertyChangeListener[0]))
				listener.propertyChange(evt);
		}
		else {
			needRefresh = true;
		}
	}
	
	public void forceRefresh() {
		needRefresh = true;
		if (isRefreshEnabled)
			refreshIfNeeded();
	}
	
	public void refreshIfNeeded() {
		if (needRefresh) {
			// Listeners are called directly, so this event is delivered even though the old and
			// new values are equal.
			firePropertyChanged("state", getState(), getState());
			needRefresh = false;
		}
	}
	
	@Override
	public void removePropertyListener(PropertyChangeListener listener) {
			changeListeners.remove(listener);
	}
	
	@Override
	public void addPropertyListener(PropertyChangeListener listener) {
		// Null listeners are ignored; the set makes duplicate adds count once.
		if (listener != null)
			changeListeners.add(listener);
	}
	
	@Override
	public void duplicate() {
	    order.duplicateImage(this, true);
	}
	
	public ImageState getState() {
		return transition != null ? transition.nextState : imageState;
	}
	
	@Override
	public boolean isEditable() {
		return getState().isEditable();
	}
	
	@Override
	public boolean isDeleted() {
		return getState() == ImageState.Deleted;
	}
	
	public ImageSource getImageSource() {
        return imageSource;
    }
	
	public void setImageSource(ImageSource imageSource) {
		// Any pending transition is finished on the old source before it is replaced.
		waitForStateChange();
		this.imageSource = imageSource;
	}

    private void waitForStateChange() {
            completeTransition();
    }
	
	public void completeTransition() {
	    // The transition runs under the monitor; quality, the order and listeners are updated only
	    // after it is released, and only when a transition actually succeeded.
	    ImageState oldState = completeTransitionSynchronized();
	    if (oldState != null) {
	        updateQuality();
            order.imageUpdated(this, true);
            firePropertyChanged("state", oldState, imageState);
	    }
	}
	
	private synchronized ImageState completeTransitionSynchronized() {
		if (transition == null) 
			return null;
		try {
		    ImageState oldState = imageState;
			// A false result returns null, so no quality update, order notification or event
			// follows.
			boolean success = transition.performTransition();
			if (!success)
			    return null;
			imageState = transition.nextState;
			transition = null;
			return oldState;
		    } 
		catch (Throwable ex) {
		    transition = null;
		    notifyUnsupported(ImageUtils.ImageFileStatus.Bad);
		    Logger.getLogger(OrderImage.class.getName()).log(Level.WARNING, null, ex);
		    return null;
		    }
	}
	
	public void updateQuality() {
	    ImageQuality oldQ = getQuality();
	    updateImageSize();
	    ImageQuality newQ = getQuality();
	    if (!oldQ.equals(newQ))
	        firePropertyChanged("quality", oldQ, newQ);
	}
	
	public void updateImageSize() {
	    // Unsupported images keep their old size; an IIOException marks the image Bad, and other
	    // IOExceptions only log and keep the old size.
	    if (!isSupported())
	        return;
        try {
            Dimension dim = imageSource.getImageSize();
            imageWidth = dim.width;
            imageHeight = dim.height;
            }
        catch (IIOException ex) {
            isSupported = ImageUtils.ImageFileStatus.Bad;
            Logger.getLogger(OrderImage.class.getName()).log(Level.WARNING, imageSource.getDisplayName(), ex);
            }
        catch (IOException ex) {
            Logger.getLogger(OrderImage.class.getName()).log(Level.SEVERE, null, ex);
            }
	}
	
	public synchronized void initialize() {
		waitForStateChange();
		// Only External images are initialized; getFormat in the task resolves the stored format
		// name, or falls back to the default, before the profile is read.
		if (imageState == ImageState.External) {
			transition = new TransitionTask(ImageState.Initialized) {
				@Override
				boolean performTransition() throws IOException {
				    if (!isSupported()) 
				        return false;
				    getFormat();
				    profileName = imageSource.getProfileName();
					return true;
					}
				};
			// The order decides when the task runs; any call to waitForStateChange runs it
			// earlier.
			order.markForTransition(this);
			}
	}
	
	//add the image to the order
	public synchronized void selectIntoOrder() {
		initialize();
		// Runs the Initialized task first, so the Original task below is queued after it and does
		// not replace it; the image number is taken only when this task runs.
		waitForStateChange();
		transition = new TransitionTask(ImageState.Original) {
			@Override
			boolean performTransition() throws IOException {
				setImageNumber(order.getNextImageNumber());
				imageSource.selectIntoOrder();
				return true;
				}
			};
		order.markForTransition(this);
	}
	
	//notify the image that it has changed and a new preview must be created
    private void makePreview() throws IOException {
        // Set before the preview is generated, so makeActive returns this image to Preview.
        hasPreview = true;
        imageSource.generatePreview();
        firePropertyChanged("state", getState(), getState());
    }
	
	public synchronized void beginEdit() {
	    waitForStateChange();
	    // Only Original images get a first preview; images already in Preview keep theirs.
	    if (imageState == ImageState.Original) {
            transition = new TransitionTask(ImageState.Preview) {
                @Override
                boolean performTransition() throws IOException {
                    makePreview();
                    return true;
                    }
                };
	        order.markForTransition(this);
	        }
	}
	
	/**
	 * There is no state check: the edit is appended to the source's transform, the free format is
	 * re-derived, and the preview is rebuilt.
	 */
	public synchronized void applyEdit(final AffineTransform xform, final Dimension newSize, final Dimension originalSize) {
		waitForStateChange();
		transition = new TransitionTask(ImageState.Preview) {
			@Override
			boolean performTransition() throws IOException {
				((FileBasedImage)getImageSource()).getTransform().add(xform, newSize, originalSize);
                resetFreeFormat();
                makePreview();
                return true;
                }
			};
		order.markForTransition(this);
		}
	
	public synchronized void revertEdit() {
		waitForStateChange();
		// Undoes one transform step, but only in Preview; the state stays Preview even after the
		// last step is undone.
		if (imageState == ImageState.Preview) {
			transition = new TransitionTask(ImageState.Preview) {
				@Override
				boolean performTransition() throws IOException {
					ImageTransform transform = ((FileBasedImage)getImageSource()).getTransform();
					if (!transform.isEmpty()) {
						transform.undo();
						resetFreeFormat();
						makePreview();
					    }
				    return true;
					}
				};
			order.markForTransition(this);
			}
		}
	
    @Override
    public void deleteFromOrder() {
        deleteFromOrder(false);
    }

	public synchronized void deleteFromOrder(boolean orderContext) {
	    // True when the order itself performs the removal; otherwise the request is passed to
	    // order.removeImage.
	    if (orderContext) {
            waitForStateChange();
            // Final images skip the source's deleteFromOrder.
            if (imageState.belongsToOrder() && imageState != ImageState.Final)
                imageSource.deleteFromOrder();
            ImageState oldState = imageState;
            imageState = ImageState.Deleted;
            firePropertyChanged("state", oldState, imageState);
            // Cleared after the Deleted event, so listeners still receive that last event.
            changeListeners.clear();
            }
	    else {
	        order.removeImage(this);
	        }
	}
	
	public String getArtikel() {
	    PrintFormat fmt = getFormat();
	    // Formats with article options need this image's format request to pick the article.
	    if (fmt.hasArtikelOptions())
	        return fmt.getArtikel(getOrderProps().createFormatReq(this));
	    else
            return fmt.getArtikel(null);
	}
	
	public boolean hasArtikel() {
	    PrintFormat fmt = getFormat();
	    // Free and custom formats count as having an article without a lookup.
	    return fmt.isFree() || fmt.isCustom() || getArtikel() != null;
	}
	
	/**
	 * Shared by the caller and the writer thread: the writer sets exception, and the caller reads
	 * it after the stream is drained.
	 */
	public static class AsyncFinish {
		public InputStream inputStream;
		public volatile Throwable exception;
		private volatile boolean isCancelled;
		public synchronized boolean isCancelled() {
			return isCancelled;
			}
		public synchronized void cancel() throws InterruptedException {
			isCancelled = true;
			}
		}
	
	/**
	 * Returns true if already Final, false if there is no target file name or the final image
	 * could not be started, and rethrows a writer error as a RuntimeException after the copy.
	 */
	public synchronized boolean markFinishedAndSave() throws IOException {
		if (getState() == ImageState.Final)
			return true;
		String fileName = imageSource.getFinishedImageName();
		if (fileName == null)
			return false;
		AsyncFinish async = markFinished();
		if (async == null)
			return false;
		if (async.inputStream != null) {
			SafeFileOutputStream outStream = null;
			try {
				outStream = new SafeFileOutputStream(fileName);
				byte[] buffer = new byte[128*1024];
				int len;
				// The pipe's buffer is small, so this thread must keep reading while the writer
				// thread fills it; read returns -1 once the writer closes its end.
				while ((len = async.inputStream.read(buffer)) != -1)
					outStream.write(buffer, 0, len);
				}
			finally {
				async.inputStream.close();
				if (outStream != null)
					outStream.close();
				}
			}
		// The writer stores the exception before closing the pipe in its finally block, so it is
		// visible here once the loop has ended.
		if (async.exception != null)
			throw new RuntimeException(async.exception);
		return true;
	}
	
	//creates a separate thread for making the final image and returns a stream connected to it
	public synchronized AsyncFinish markFinished() {
		waitForStateChange();
		// Only order images that are not yet Final produce output.
		if (!imageState.belongsToOrder() || imageState == ImageState.Final)
			return null;
		else {
			try {
				//free memory before creating the final image:
				System.gc();

				//determine destination image size:
				DimensionF size = getPrintSize();
				// Print size times ten, truncated; 152.4 × 101.6 gives 1524 × 1016.
				int w = (int) (size.getWidth() * 10);
				int h = (int) (size.getHeight() * 10);
				//if format does not match image orientation (portrait/landscape) rotate format:
				if (Integer.signum(imageWidth - imageHeight) != Integer.signum(w - h)) {
					int tmp = w;
					w = h;
					h = tmp;
					}
					
				//create stream:
                final PipedOutputStream ostream = new PipedOutputStream();
                // The pipe is connected before the thread starts, so nothing the writer writes is
                // lost.
                PipedInputStream istream = new PipedInputStream(ostream);
                final AsyncFinish asyncFinish = new AsyncFinish();
                asyncFinish.inputStream = istream;
                //start the worker thread:
                final int _w = w, _h = h;
    			Thread writerThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							imageSource.writeFinalImage(ostream, _w, _h);
							ostream.flush();
							// A cancelled write never moves the image to Final.
							if (!asyncFinish.isCancelled())
							    imageState = ImageState.Final; //set here to prevent the state being set for canceled images
							}
						catch (Throwable ex) {
							// Errors after a cancel are neither stored nor logged.
							if (!asyncFinish.isCancelled()) {
								asyncFinish.exception = ex;
							    Logger.getLogger(OrderImage.class.getName()).log(Level.WARNING, null , ex);
							    }
						    }
						finally {
						    try {
                                // Closing the pipe ends the reader's loop even after an error.
                                ostream.close();
                            } 
						    catch (IOException ex) {
                                Logger.getLogger(OrderImage.class.getName()).log(Level.WARNING, null , ex);
                                }
						    System.gc();
						    }
						}
					}, "FinalImageWriter");
    			writerThread.setPriority(Thread.NORM_PRIORITY);
    			writerThread.start();
                return asyncFinish;
				}
			catch (Exception ex) {
			    Logger.getLogger(OrderImage.class.getName()).log(Level.SEVERE, null , ex);
				}
			return null;
			}
		}

	public synchronized void markSent() {
		waitForStateChange();
		if (imageState != ImageState.Final)
			return;
		// The Sent transition deletes the finished file, if it exists.
		transition = new TransitionTask(ImageState.Sent) {
			@Override
			boolean performTransition() throws IOException {
				String fileName = imageSource.getFinishedImageName();
				if (fileName != null) {
					File file = new File(fileName);
					if (file.exists())
						file.delete();
					}
				return true;
				}			
			};
		order.markForTransition(this);
	}
	
	public synchronized void makeActive() {
		waitForStateChange();
		// A Final or Sent image goes back to Preview if a preview was ever made, otherwise to
		// Original.
		if (imageState == ImageState.Final || imageState == ImageState.Sent) {		
			if (hasPreview) {
				imageState = ImageState.Preview; 
				}
			else {
				imageState = ImageState.Original;
				}
			}
	}
	
	public String getReference() {
		return order.getReference(this);
	}
	
	@Override
	public Integer getNumCopies() {
		return numCopies;
	}
	
	@Override
	public void setNumCopies(Integer numCopies) {
		// Compared as ints after unboxing, so the event fires only for a real change.
		int old = this.numCopies;
		this.numCopies = numCopies;
		if (old != numCopies)
			firePropertyChanged("numCopies", old, numCopies);
	}
	
    public boolean isCorrection() {
        return correction;
    }

    public void setCorrection(boolean correction) {
        this.correction = correction;
    }

    @Override
	public Integer getOrientation() {
		if (orientation == null) {
			orientation = imageSource.getOrientation();
			}
		return orientation;
		}

	@Override
	public void setOrientation(int orientation) {
		// A missing orientation counts as 0; inputs from -4 upward map into 0..3, so -1 becomes 3
		// and 6 becomes 2.
		int old = this.orientation != null ? this.orientation : 0;
		this.orientation = (orientation + 4) % 4;
		if (old != this.orientation) {
			order.imageUpdated(this, true);
	    	firePropertyChanged("orientation", old, this.orientation);
			}
    	}
	
    @Override
    public int compareTo(OrderImage o) {
        // Orders images by their position in the order.
        return Integer.signum(imageNumber - o.imageNumber);
    }
	
	@Override
	public String toString() {
		// Falls back to the image number when there is no source.
		return imageSource != null ? imageSource.getDisplayName() : Integer.toString(imageNumber);
		}
	
	/**
	 * An inner class, so tasks reach this image's fields; performTransition returns false to leave
	 * the state unchanged.
	 */
	private abstract class TransitionTask {
		public ImageState nextState;
		public TransitionTask(ImageState nextState) {this.nextState = nextState;}
		abstract boolean performTransition() throws IOException;
		};
	
	public static enum ImageQuality {
	    Unknown, Bad, Normal, Good;
	    
	    @Override
	    public String toString() {
	        switch (this) {
	            case Good: return Strings.get("Image_Quality_Good");
	            case Normal: return Strings.get("Image_Quality_Normal");
	            case Bad: return Strings.get("Image_Quality_Bad");
	            // Unknown shows as an empty string; the other ratings come from the localized
	            // strings.
	            default: return "";
	            }
            }
        }

}
