/*
 * Runs the two-step portrait editing workflow: step 1 selects files and step 10 edits the images
 * that belong to the order. Views, the editor, the detail panes and two filtered image browsers
 * are built lazily and cached. Every thumbnail selection goes through thumbnailSelected into the
 * shared selectedImage field, which keeps the details, the editor and the other lists in step.
 * Auto-cropping hands EditMultipleImages a task that centre-crops each non-compliant image to its
 * print aspect ratio and then refreshes the order's image lists.
 */
package jaldevel.logic.portrait;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.geom.AffineTransform;

import org.jdesktop.swingx.JXTaskPane;

import jaldevel.logic.EditingController;
import jaldevel.logic.EditorComponent;
import jaldevel.logic.ImageProcessingCallback;
import jaldevel.logic.ImageProcessingTask;
import jaldevel.logic.Order;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.ImageGroupSelector;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageFilter;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.ui.common.BaseImageDetails;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.dialogs.EditMultipleImages;
import jaldevel.ui.imaging.ImageEditorForm;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.ui.imaging.ThumbnailSelectedListener;
import jaldevel.ui.portrait.PortraitImageDetails;
import jaldevel.ui.portrait.PortraitImageInit;
import jaldevel.ui.portrait.PortraitOrderView;
import jaldevel.utils.Strings;

public class PortraitController extends EditingController {

	// cached components
	protected ImageEditorForm imageEditor;
	/**
	 * Created on the first getOrderView call; thumbnailSelected compares event sources against it
	 * to decide which other list to clear.
	 */
	private PortraitOrderView orderView;
	protected BaseImageDetails imageDetails;
	/**
	 * Built once on the first getDetails call, together with imageDetails, so imageDetails stays
	 * null until the details have been requested.
	 */
	protected Component[] details;
	// individual browsers - required due to filters
	private ImageBrowser imageBrowserExternal;
	/**
	 * The external browser lists images that do not belong to the order (step 1); this one lists
	 * only order images (steps 10 and -1).
	 */
	private ImageBrowser imageBrowserOrder;

	public PortraitController(Order order) {
		super(order);
	}	

	/**
	 * Erweiterung des Bildauswahldialogs für Portraits
	 */
	@Override
	public BaseImageChooserExtension getImageChooserDialogExtension() {
		return new PortraitImageInit(order);
	}

	@Override
	public void autoCropImages(final ImageGroup images) {
		// An empty group does nothing and opens no dialog, which also keeps getFirstImageName from
		// indexing an empty array.
		if(images.size() > 0) {
			final OrderImage[] orderImages = images.toArray();
			EditMultipleImages frm = new EditMultipleImages();
			frm.processImages(new ImageProcessingTask() {

				// Must be set through setCallback before processImages runs, because processImages
				// uses it without a null check.
				private ImageProcessingCallback callback;

				@Override public void setCallback(ImageProcessingCallback callback) {
					this.callback = callback;
				}

				@Override public Object processImages() {
					// 	Automatisches Zuschneiden
					for(int i = 0; i < orderImages.length; i++) {
						OrderImage img = orderImages[i];
						// Cancellation is checked before each image, so an image that is already
						// being cropped is finished first.
						if(callback.isCancelled()) {
							break;
						}
						// Images that already match their print format are left unchanged but
						// still count towards progress.
						if(!img.isFormatCompliant()) {
							// Endgröße des transformierten Originals
							Dimension original = ((FileBasedImage)img.getImageSource()).getTransform().getFinalSize();
							// The ratio is taken from the final size after the existing transform,
							// not from the raw file, so earlier rotations are respected.
							double sourceRatio = original.getWidth() / original.getHeight();
							double formatRatio = img.getPrintSize().getAspect();
							// ggf. Druckformat invertieren
							if(((sourceRatio >= 1.0) && (formatRatio < 1.0)) || 
									((sourceRatio < 1.0) && (formatRatio >= 1.0))) {
								// Matches the format's orientation to the source; a 3000x2000
								// source (1.5) with a 0.667 format turns the format into 1.5.
								formatRatio = 1.0 / formatRatio;
							}
							// Breite oder Höhe passend zum Seitenverhältnis berechnen
							int width, height;
							// Keeps the full side that limits the crop; a 4000x2000 source (2.0)
							// with format 1.5 keeps height 2000, and width = (int)(2000*1.5+0.5) =
							// 3000.
							if(sourceRatio > formatRatio) {
								// Breite berechnen
								height = original.height;
								width = (int)(height * formatRatio + 0.5);
							} else {
								// Höhe berechnen
								width = original.width;
								// Adding 0.5 before the int cast rounds these non-negative values
								// to the nearest pixel.
								height = (int)(width / formatRatio + 0.5);
							}
							Dimension crop = new Dimension(width, height);
							AffineTransform shift = new AffineTransform();
							// Centres the crop; for 3000 against 4000 the shift is (3000-4000)/2 =
							// -500, and integer division truncates odd differences toward zero.
							shift.translate((width - original.width) / 2, (height - original.height) / 2);
							img.applyEdit(shift, crop, original);
							img.completeTransition();
						}
						int n = i + 1;
						// Reports how many images are done, the total, and the next image's name,
						// which is null after the last image.
						callback.reportProgress(n, orderImages.length, n < orderImages.length ? orderImages[n].getImageName() : null);
					}
					return null;
				}

				@Override public void onCompleted(Object result) {
					// Refreshes the lists so that the views pick up the new crop state.
					order.refreshImageLists();
				}

				@Override public int getTotalImages() {
					return orderImages.length;
				}

				@Override
				public String getFirstImageName() {
					return orderImages[0].getImageName();
				}
			});
		}
	}	

	@Override
	protected void createStepButtons() {
		// The step numbers 1 and 10 are the values that thumbnailSelected and getFilmstrip switch
		// on.
		createButton("Toolbar_Select_Images", "images22.png", 1);
		createButton("Toolbar_Edit_Images", "editing22.png",  10);
	}

	@Override
	protected Component getOrderView() {
		if(orderView == null) {
			orderView = new PortraitOrderView();
			orderView.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
				@Override
				public void thumbnailSelected(ThumbnailPanel th) {
					PortraitController.this.thumbnailSelected(orderView, th);
				}
			});
		}
		// Rebinds on every call, not only on creation; if the remembered image is no longer shown,
		// the shared selection is cleared.
		orderView.bind(order);		
		if(! orderView.setSelected(selectedImage)) {
			selectedImage = null;
		}
		return orderView;
	}

	@Override
	protected synchronized EditorComponent getImageEditor() {
		if(imageEditor == null) {
			imageEditor = new ImageEditorForm();
		}
		return imageEditor;
	}

	@Override
	public Component[] getDetails() {
		// The panes are built once, but imageDetails is rebound to the current selection on every
		// call.
		if(details == null) {
			JXTaskPane photoPane = new JXTaskPane();
			imageDetails = new PortraitImageDetails();
			photoPane.add(imageDetails);
			photoPane.setTitle(Strings.get("Label_Image"));
			details = new Component[] {
					photoPane,
					getOrderDetailsPane(),
					getClientDetailsPane(),
					getOrderNotesPane()
			};
		}
		imageDetails.bind(selectedImage);
		return details;
	}

	/*
	 * Thumbnail panel eventhandler...
	 */

	private void thumbnailSelected(Object source, ThumbnailPanel th) {
		// select details
		selectedImage = th.getOrderImage();
		// A group selector can hold several selected images, so the details show its selection;
		// other sources show just the clicked image.
		if(imageDetails != null) {
			if(source instanceof ImageGroupSelector) {
				imageDetails.bind(((ImageGroupSelector)source).getSelected());
			} else {
				imageDetails.bind(selectedImage);
			}
		}
		// select editor
		switch(getEditorStep()) {
		// In step 1 the two lists exclude each other: selecting in one clears the selection in the
		// other.
		case 1:
			// select order view
			if(source == imageBrowserExternal && orderView != null) {
				orderView.clearSelection();							
			}
			// select external files
			if(source == orderView && imageBrowserExternal != null) {
				imageBrowserExternal.clearSelection();
			}
			break;
		case 10:
			if(imageEditor != null) {
				// In step 10 the clicked image is loaded into the editor, if the editor has been
				// created.
				imageEditor.bind(selectedImage);
			}
			break;
		default:
			break;
		}	
	}

	@Override
	public Component getFilmstrip() {
		switch(getEditorStep()) {		
		case 1: {
			// Created and bound once, with a filter that accepts only images outside the order;
			// this controller is passed as the last argument.
			if(imageBrowserExternal == null) {
				imageBrowserExternal = new ImageBrowser();
				imageBrowserExternal.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
					@Override
					public void thumbnailSelected(ThumbnailPanel th) {
						PortraitController.this.thumbnailSelected(imageBrowserExternal, th);
					}
				});
				imageBrowserExternal.bind(order, ImageBrowser.BrowserMode.SelectFiles, new OrderImageFilter() {
					@Override
					public boolean acceptImage(OrderImage img) {
						return !img.belongsToOrder();
					}
				}, this);
			}
			imageBrowserExternal.setSelected(selectedImage);
			return imageBrowserExternal; 
		}

		case 10:
		case -1: {
			if(imageBrowserOrder == null) {
				imageBrowserOrder = new ImageBrowser();
				imageBrowserOrder.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
					@Override
					public void thumbnailSelected(ThumbnailPanel th) {
						PortraitController.this.thumbnailSelected(imageBrowserOrder, th);
					}
				});
			}
			// Rebound on every call because the mode depends on the step: 10 gives EditImages and
			// -1 gives ViewOrder; the filter accepts only order images.
			imageBrowserOrder.bind(order, (getEditorStep() == 10) 
					? ImageBrowser.BrowserMode.EditImages : ImageBrowser.BrowserMode.ViewOrder,
					new OrderImageFilter() {
						@Override
						public boolean acceptImage(OrderImage img) {
							return img.belongsToOrder();
						}
					}, null);
			// update selection
			if(! imageBrowserOrder.setSelected(selectedImage)) {
				if(getEditorStep() == 10 && imageEditor != null) {
					// update selection if editor image valid
					selectedImage = imageEditor.getCurrentImage();
					if(selectedImage != null) {
						// set editor image in filtered list
						if(! imageBrowserOrder.setSelected(selectedImage)) {
							selectedImage = null;
						}
					} else {
						// select first
						selectedImage = imageBrowserOrder.selectFirst();
					}
				} else {
					selectedImage = null;
				}
			}
			return imageBrowserOrder; 
		}

		default:
			// Other steps show no filmstrip.
			return null;
		}
	}
}
