package jaldevel.logic.imaging;

import java.awt.Dimension;
import java.awt.color.ICC_ColorSpace;
import java.awt.color.ICC_Profile;
import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jaldevel.logic.DimensionF;
import jaldevel.logic.imaging.OrderImage.ImageState;
import jaldevel.utils.ExifUtils;
import jaldevel.utils.ImageUtils;
import jaldevel.utils.ImageUtils.ExifContainer;
import jaldevel.utils.ImageUtils.FileExifContainer;
import jaldevel.utils.ImageUtils.ImageFileStatus;
import jaldevel.utils.ImageUtils.ImageType;
import jaldevel.utils.RasterLoader;
import jaldevel.utils.file.FileUtils;
import jaldevel.utils.file.sync.SafeFileOutputStream;

/**
 * Image backed by a file. It uses the external path until it is selected into an order. After
 * that, file names inside the order are derived from the image state.
 */
public class FileBasedImage implements ImageSource {

	/**
	 * Transient caches are rebuilt lazily after deserialization or freeResources.
	 */
	private transient ExifContainer exifContainer;
	private transient ICC_Profile iccProfile;
	private transient boolean profileLoaded;
	/**
	 * Order-local base name built from the image identity. It is null until makeOrderImageFileName
	 * runs.
	 */
	private volatile String orderImageFile;
	private ImageTransform transform;
	private String displayName;
	private String externalFileName;
	private transient OrderImage orderImage;
	private DimensionF metricSizeF;
	@Deprecated
	private Dimension metricSize;
	private Dimension initialSize;

	public FileBasedImage(String fileName) {
		this.externalFileName = fileName;
		this.displayName = FileUtils.getFileName(fileName);
	}

	public FileBasedImage(OrderImage orderImage, String fileName) {
		this(fileName);
		this.orderImage = orderImage;
	}

	@Override
	public void refreshImage() {
	}

	@Override
	public void freeResources() {
		exifContainer = null;
		iccProfile = null;
		profileLoaded = false;
	}

	/**
	 * Associa a questa sorgente l'immagine dell'ordine a cui appartiene
	 */
	@Override
	public void setOrderImage(OrderImage image) {
		this.orderImage = image;
	}

	/**
	 * Converts the deprecated integer metricSize into metricSizeF, then attaches the change
	 * listener to the transform again.
	 */
	private Object readResolve() { // per compatibilita' versioni precedenti
		if (metricSize != null) {
			metricSizeF = new DimensionF(metricSize);
			metricSize = null;
		}
		
		initTransform();
		return this;
	}

	public boolean isTransformed() {
		return this.transform != null && !this.transform.isEmpty();
	}

	/*
	 * Restituisce il nome del file di cui l'immagine ha bisogno nel suo stato
	 * attuale: esso e' originale (cioe' la sorgente, sia esterna all'ordine sia
	 * copiata all'interno) se l'immagine non e' stata ritoccata; altrimenti, i
	 * casi possibili sono che l'immagine sia stata ritoccata ma allo stato
	 * attuale non ci siano versioni rigenerate offline delle foto ritoccate,
	 * oppure c'e' il file rigenerato offline
	 */
	public String getFileName() {
		if (orderImage != null)
			return getFileName(orderImage.getState());
		else
			return externalFileName;
	}

	public String getOriginalFileName() {
		if (orderImage != null && orderImage.belongsToOrder())
			return getFileName(ImageState.Original);
		else
			return externalFileName;
	}

	/*
	 * Restituisce il nome del file della foto nello stato richiesto come
	 * parametro
	 */
	public String getFileName(ImageState state) {
		return getFileName(state, false);
	}

	public String getFileName(ImageState state, boolean forceExact) {
		if (orderImage != null && state.belongsToOrder()) {
			// se il belongTo e' ok, controllo che effettivamente sia afferente
			// ad un ordine
			if (state.belongsToOrder() && !orderImage.belongsToOrder()) {
				// Order states may only be asked for when the image is really selected into an
				// order.
				throw new RuntimeException(
						"Trying to get order-specific file name for image not selected into order.");
			}

			// Sent images use the same file as Final.
			if (state == ImageState.Sent) {
				return getFileName(ImageState.Final);
			}

			// Without a base name, the order image is asked to complete its transition before the
			// name is built.
			if (orderImageFile == null) {
				orderImage.completeTransition();
			}

			// ricostruisce il nome del file in base allo stato richiesto. Se
			// l'immagine e' finale ed il file associato non esiste, si cerca
			// prima la preview, altrimenti si restituisce l'originale (meglio
			// avere l'originale che nulla)
			String fileName = orderImage.getOrder().getImageFileName(
					orderImageFile, state);
			// For Final, the lookup falls back from Final to Preview to Original, using the first
			// file that exists. forceExact skips the existence checks and returns the Final name.
			if (state == ImageState.Final) {
				if (forceExact || new File(fileName).exists()) {
					return fileName;
				} else {
					fileName = orderImage.getOrder().getImageFileName(
							orderImageFile, ImageState.Preview);
					if (forceExact || new File(fileName).exists()) {
						return fileName;
					} else {
						return getFileName(ImageState.Original);
					}
				}
			} else {
				return fileName;
			}
		} else {
			return externalFileName;
		}
	}

	@Override
	public String getFinishedImageName() {
		// forceExact returns the finished file's path even if that file has not been written yet.
		return getFileName(ImageState.Final, true);
	}

	private void makeOrderImageFileName(ImageType imageFormatType) {
		if (orderImage != null) {
			// Identity 42 gives "42." followed by the format suffix.
			orderImageFile = Integer.toString(orderImage.getImageIdentity())
					+ "." + imageFormatType.getSuffix();
		}
	}

	private void initTransform() {
		if (transform != null) {
			transform.setTransformChanged(new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					if (orderImage != null)
						orderImage.updateQuality();
				}
			});
		}
	}

	/**
	 * profileLoaded is set even after an IOException, so a failed read is not retried until
	 * freeResources. The profile is read from the original file, which may differ from the
	 * external one.
	 */
	private ICC_Profile getICCProfile() {
		if (!profileLoaded) {
			try { // devo querire il profilo dal file originale, nel caso
					// dell'immagine entro l'ordine e' diverso da quello esterno
					// caricato
				iccProfile = ImageUtils.getICCProfile(getOriginalFileName());

				// se il profilo e' vuoto, ossia l'immagine e' priva di
				// profilazione, viene impostata quella di default
				if (iccProfile == null) {
					iccProfile = ImageUtils.getDefaultICCProfile();
				}
			} catch (IOException ex) {
				Logger.getLogger(FileBasedImage.class.getName()).log(
						Level.SEVERE, null, ex);
			}

			profileLoaded = true;
		}

		return iccProfile;
	}

	@Override
	public long getImageSourceKey() {
		return FileUtils.calculateFileKey(getFileName());
	}

	@Override
	public void writeFinalImage(OutputStream stream, int width, int height)
			throws IOException {
		ICC_ColorSpace workingSpace = orderImage.getOrder()
				.getColorSpaceInstance();
		if (workingSpace != null) { // conversione nello spazio colore dell'ordine
			RenderedImage image = ImageUtils
					.loadFullImageWithProfile(getOriginalFileName());

			image = ImageUtils.convertColorSpace(image, workingSpace);
			image = ImageUtils.discardColorSpace(image);
			ImageUtils.writeImage(image, stream, ImageUtils.FINAL_QUALITY);

			iccProfile = null;
			profileLoaded = false;
			exifContainer = null;
		} else { // raster trasformato con il profilo dell'immagine
			// Loads at twice the larger of width/relWidth and height/relHeight. For example, width
			// 1000 with relWidth 0.5 and height 800 with relHeight 0.4 give max(2000, 2000), so
			// 4000 is requested.
			Raster raster = ImageUtils.loadRaster(this.getOriginalFileName(),
					2 * (int) Math.max(width / transform.getRelWidth(), height
							/ transform.getRelHeight()));
			raster = ImageUtils.transformImage(raster, transform, width, height);
			ExifUtils.writeRaster(stream, raster, ImageUtils.FINAL_QUALITY,
					getICCProfile(), false, ImageUtils.FINAL_DPI);
		}
	}

	@Override
	public ImageFileStatus isSupported() {
		return ImageUtils.checkImage(this.getFileName());
	}

	@Override
	public DimensionF getMetricSize() throws IOException {
		// The uncropped size is read once from the original file. The crop is applied on every
		// call.
		if (metricSizeF == null)
			metricSizeF = ImageUtils.getMetricSize(this.getOriginalFileName());

		return transform == null ? metricSizeF : transform
				.getCropDimension(metricSizeF);
	}

	@Override
	public Dimension getImageSize() throws IOException {
		// The initial size always comes from the external file. Once a transform exists, its final
		// size is used instead.
		if (initialSize == null)
			initialSize = ImageUtils.getImageSize(externalFileName);

		if (transform == null)
			return initialSize;

		return transform.getFinalSize();
	}

	public ExifContainer getExifContainer() {
		if (exifContainer == null) {
			exifContainer = new FileExifContainer(this.getOriginalFileName());
		}

		return exifContainer;
	}

	@Override
	public String getProfileName() throws IOException {
		return ImageUtils.getICCDescription(this.getICCProfile());
	}

	@Override
	public BufferedImage loadImage() throws IOException {
		return ImageUtils.loadFullImage(this.getFileName());
	}

	@Override
	public BufferedImage loadImage(int preferredSize) throws IOException {
		return ImageUtils.loadSubsampled(this.getFileName(), preferredSize);
	}

	@Override
	public Integer getOrientation() {
		return ImageUtils.getOrientation(this.getExifContainer(), true);
	}

	@Override
	public String getDisplayName() {
		return this.displayName;
	}

	@Override
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	@Override
	public void selectIntoOrder() throws IOException {
		// Replaces any existing transform with one sized to the external file.
		// makeOrderImageFileName must run before the Original name is asked for.
		String fileName = this.getFileName(ImageState.External);
		if (fileName != null && !fileName.isEmpty()) {
			Dimension fullSize = ImageUtils.getImageSize(fileName);
			transform = new ImageTransform(fullSize.width, fullSize.height);
			initTransform();

			ImageType fmt = ImageUtils.getImageFormat(fileName);
			if (fmt != ImageType.JPEG && fmt != ImageType.PNG) {
				makeOrderImageFileName(ImageType.JPEG);
				// i formati diversi da JPEG e PNG vengono convertiti in JPEG
				// alla massima qualita'
				ImageUtils.writeImage(ImageUtils.loadFullImage(fileName),
						this.getFileName(ImageState.Original), 1f);
			} else {
				makeOrderImageFileName(fmt);
				File source = new File(this.getFileName(ImageState.External));
				File dest = new File(this.getFileName(ImageState.Original));
				FileUtils.copy(source, dest);
			}
			// Thumbnails are copied only after the original file is in place in the order.
			ThumbnailManager.getInstance().copyThumbnailsIntoOrder(orderImage);
		}
	}

	@Override
	public void deleteFromOrder() {
		// Only the original and the preview are removed.
		File source = new File(this.getFileName(ImageState.Original));
		if (source.exists()) {
			source.delete();
		}
		source = new File(this.getFileName(ImageState.Preview));
		if (source.exists()) {
			source.delete();
		}
	}

	@Override
	public BufferedImage getFastThumbnail() {
		return ImageUtils.getEmbeddedThumbnail(this.getExifContainer());
	}

	/**
	 * Synchronized so that two calls on this image do not write the preview at the same time. The
	 * preview is passed size 1500 and quality 0.8, and the stream is closed even on failure.
	 */
	@Override
	public synchronized void generatePreview() throws IOException {
		RasterLoader loader = RasterLoader.getInstance();
		Raster raster = loader.getRaster(this.getOriginalFileName());

		Raster preview = ImageUtils.transformImage(raster, transform, OrderImage.PREVIEW_SIZE);

		SafeFileOutputStream fs = new SafeFileOutputStream(
				this.getFileName(ImageState.Preview));
		try {
			ExifUtils.writeRaster(fs, preview, ImageUtils.PREVIEW_QUALITY, getICCProfile(), true);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			fs.close();
		}
	}

	public ImageTransform getTransform() {
		return transform;
	}

	public void setTransform(ImageTransform transform) {
		this.transform = transform;
	}
}
