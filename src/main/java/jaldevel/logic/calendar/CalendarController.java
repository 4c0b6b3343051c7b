/*
 * Controls editing of a calendar order. For each editor step it picks the filmstrip, order view
 * and detail panes to show, and keeps the inherited selectedImage in step with whichever view
 * reported the last click. Step 1 lists loose user photos for selection, while steps -1 and 10
 * list calendar pages or template pages for the album editor. The editor form, browsers, order
 * view and detail panes are created on first request and then reused, so each listener is
 * registered once. Calendar generation and template copying are passed on to the order's
 * CalendarOrderProperties, and only album pages count as printable images.
 */
package jaldevel.logic.calendar;

import java.awt.Component;
import java.io.File;

import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXTaskPane;

import jaldevel.logic.EditingController;
import jaldevel.logic.EditorComponent;
import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.TemplatePreview;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.ImageGroupSelector;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageFilter;
import jaldevel.ui.album.AlbumEditorForm;
import jaldevel.ui.album.AlbumImageDetails;
import jaldevel.ui.album.AlbumPagePopup;
import jaldevel.ui.calendar.CalendarOrderDetails;
import jaldevel.ui.calendar.CalendarOrderView;
import jaldevel.ui.calendar.CalendarSetup;
import jaldevel.ui.calendar.GenerateCalendarDialog;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.ui.imaging.ThumbnailSelectedListener;
import jaldevel.utils.Strings;

public class CalendarController extends EditingController {

	/*
	 * Cached user interface.
	 */
	private AlbumEditorForm albumEditor;
	private CalendarOrderView calendarOrderView;
	private AlbumImageDetails imageDetails;
	private CalendarOrderDetails calendarOrderDetails;
	private CalendarSetup calendarSetup;
	private ImageBrowser imageBrowserImages;
	private ImageBrowser imageBrowserPages;

	// details components
	private Component[] details;

	public CalendarController(Order order) {
		super(order);
	}

	/**
	 * Method removeAllUserImages.
	 */
	@Override
	public void removeAllUserImages() {
		// Processing is stopped and a bulk update is opened so the removals are batched; the image
		// lists are refreshed only after both are closed again.
		order.stopProcessing();
		order.beginBulkUpdate();
		// Only loose user photos are removed; images that belong to the order or have any other
		// AlbumImageType stay.
		for (OrderImage img : order.getAllImages())
			if (!img.belongsToOrder() && AlbumHelper.getImageType(img) == AlbumImageType.Image)
				order.removeImage(img);
		order.endBulkUpdate();
		order.startProcessing();
		order.refreshImageLists();
	}

	/**
	 * Method isImageLoadSupported.
	 */
	@Override
	public boolean isImageLoadSupported() {
		return false;
	}

	/**
	 * Method isThumbnailDragAllowed.
	 */
	@Override
	public boolean isThumbnailDragAllowed(OrderImage orderImage) {
		return orderImage.isEditable() && orderImage.isSupported();
	}

	/**
	 * Method drawEditingIcon.
	 */
	@Override
	public boolean drawEditingIcon() {
		return false;
	}

	/**
	 * Method drawQualityIcon.
	 */
	@Override
	public boolean drawQualityIcon(OrderImage orderImage) {
		return false;
	}

	/**
	 * Method drawNumberAndFormat.
	 */
	@Override
	public boolean drawNumberAndFormat() {
		return false;
	}

	/**
	 * Method calculateImagesCount.
	 *
	 * @param order
	 * @return int
	 */
	@Override
	public int calculateImagesCount(Order order) {
		// Counts only assigned images of type AlbumPage, so loose photos and templates add nothing
		// to the count.
		int result = 0;
		for (OrderImage img : order.getAssignedImages())
			if (AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage)
				result++;
		return result;
	}

	/**
	 * Method calculateTotalPrints.
	 *
	 * @param order
	 * @return int
	 */
	@Override
	public int calculateTotalPrints(Order order) {
		// Example: 13 pages and 2 copies give 26 prints.
		return calculateImagesCount(order) * order.getOrderProperties().getNumCopies();
	}

	/**
	 * Method getImageEditor.
	 */
	@Override
	synchronized protected EditorComponent getImageEditor() {
		// The form is created once and rebound on every call.
		if (albumEditor == null)
			albumEditor = new AlbumEditorForm();
		// When the selection is not a page, it falls back to the order view's item if exactly one
		// is selected, whatever its type, and otherwise to the first assigned AlbumPage; if none
		// is found, selectedImage is bound unchanged.
		if (selectedImage == null || AlbumHelper.getImageType(selectedImage) != AlbumImageType.AlbumPage)
			if (calendarOrderView != null && calendarOrderView.getSelected().size() == 1)
				selectedImage = calendarOrderView.getSelected().toArray()[0];
			else
				for (OrderImage img : order.getAssignedImages())
					if (AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage) {
						selectedImage = img;
						break;
					}
		albumEditor.bind(selectedImage);
		return albumEditor;
	}

	/**
	 * Method getImageChooserDialogExtension.
	 */
	@Override
	public BaseImageChooserExtension getImageChooserDialogExtension() {
		return null;
	}

	/**
	 * Method imageDoubleClick.
	 */
	@Override
	public void imageDoubleClick(OrderImage orderImage) {
		// Pages open in the editor. A template is applied through getImageEditor, which first
		// makes sure some page is bound. Other types do nothing.
		switch (AlbumHelper.getImageType(orderImage)) {
		case AlbumPage:
			showEditor(orderImage);
			break;
		case Template:
			((AlbumEditorForm) getImageEditor()).applyTemplate((TemplatePreview) orderImage.getImageSource());
			break;
		}
	}

	/**
	 * Method getMainPane.
	 */
	@Override
	public Component getMainPane() {
		// Leaving step 10 releases the editor's resources before the base class builds the pane;
		// the form itself is kept for reuse.
		if (getEditorStep() != 10 && albumEditor != null)
			albumEditor.freeResources();
		return super.getMainPane();
	}

	/**
	 * Method getFilmstrip.
	 */
	@Override
	public Component getFilmstrip() {
		// Steps -1 and 10 share the page browser and step 1 uses the image browser; any other step
		// has no filmstrip and gets null.
		switch (getEditorStep()) {
		case -1:
		case 10:
			// Built once; its listener passes this browser as the selection source.
			if (imageBrowserPages == null) {
				imageBrowserPages = new ImageBrowser();
				imageBrowserPages.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
					@Override
					public void thumbnailSelected(ThumbnailPanel th) {
						CalendarController.this.thumbnailSelected(imageBrowserPages, th);
					}
				});
			}
			// Binding filmstrip depending on the situation
			if (getEditorStep() == -1 || !isTemplatePage(selectedImage))
				imageBrowserPages.bind(order, ImageBrowser.BrowserMode.ViewOrder, new OrderImageFilter() {
					@Override
					public boolean acceptImage(OrderImage img) {
						return isActualPage(img);
					}
				}, null);
			else
				imageBrowserPages.bind(((CalendarOrderProperties) order.getOrderProperties()).getTemplateStorage(),
						ImageBrowser.BrowserMode.ViewOrder, new OrderImageFilter() {
							@Override
							public boolean acceptImage(OrderImage img) {
								return isTemplatePage(img);
							}
						}, null);
			// Select appropriate thumbnail
			if (!imageBrowserPages.setSelected(selectedImage)) {
				if (getEditorStep() == 10 && albumEditor != null) {
					selectedImage = albumEditor.getCurrentImage();
					if (selectedImage != null) {
						if (!imageBrowserPages.setSelected(selectedImage))
							selectedImage = null;
					} else
						selectedImage = imageBrowserPages.selectFirst();
				} else
					selectedImage = null;
			}
			return imageBrowserPages;
		case 1:
			// Unlike the page browser, this one is bound only once, at creation, in SelectFiles
			// mode with the controller passed as last argument.
			if (imageBrowserImages == null) {
				imageBrowserImages = new ImageBrowser();
				imageBrowserImages.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
					@Override
					public void thumbnailSelected(ThumbnailPanel th) {
						CalendarController.this.thumbnailSelected(imageBrowserImages, th);
					}
				});
				imageBrowserImages.bind(order, ImageBrowser.BrowserMode.SelectFiles, new OrderImageFilter() {
					@Override
					public boolean acceptImage(OrderImage img) {
						return !img.belongsToOrder()
								&& AlbumHelper.getImageType(img) == AlbumImageType.Image;
					}
				}, this);
			}
			imageBrowserImages.setSelected(selectedImage);
			return imageBrowserImages;
		}
		return null;
	}

	/**
	 * Method getDetails.
	 */
	@Override
	public Component[] getDetails() {
		// The panes are built once, but the image details are rebound to the current selection on
		// every call.
		if (details == null) {
			// Prepare details
			JXTaskPane imageDetailsPane = new JXTaskPane();
			imageDetails = new AlbumImageDetails();
			imageDetailsPane.add(imageDetails);
			imageDetailsPane.setTitle(Strings.get("Label_Image"));

			JXTaskPane calendarSetupPane = new JXTaskPane();
			calendarSetup = new CalendarSetup();
			calendarSetup.bind(order);
			calendarSetupPane.add(calendarSetup);
			calendarSetupPane.setTitle(Strings.get("Calendar_Setup"));

			JXTaskPane calendarOrderDetailsPane = new JXTaskPane();
			calendarOrderDetails = new CalendarOrderDetails();
			calendarOrderDetails.bind(order);
			calendarOrderDetailsPane.add(calendarOrderDetails);
			calendarOrderDetailsPane.setTitle(Strings.get("Label_Order"));

			// The array order is the order the caller receives the panes: image, order, calendar
			// setup, client, notes.
			details = new Component[] { imageDetailsPane, calendarOrderDetailsPane, calendarSetupPane,
					getClientDetailsPane(), getOrderNotesPane() };
		}
		bindImageDetails(selectedImage);
		return details;
	}

	/**
	 * Method createStepButtons.
	 */
	@Override
	protected void createStepButtons() {
		createButton("Toolbar_Select_Images", "images22.png", 1);
		createButton("Toolbar_Edit_Images", "editing22.png", 10);
	}

	/**
	 * Method getOrderView.
	 */
	@Override
	protected Component getOrderView() {
		// The view is created once but rebound to the order on every call; a selection it cannot
		// show is cleared.
		if (calendarOrderView == null) {
			calendarOrderView = new CalendarOrderView();
			calendarOrderView.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
				@Override
				public void thumbnailSelected(ThumbnailPanel th) {
					CalendarController.this.thumbnailSelected(calendarOrderView, th);
				}
			});
		}
		calendarOrderView.bind(order);
		if (!calendarOrderView.setSelected(selectedImage))
			selectedImage = null;
		return calendarOrderView;
	}

	/**
	 * Shared handler for all three thumbnail sources. A source that is an ImageGroupSelector hands
	 * its whole selection to the details pane; otherwise only the clicked image is shown.
	 */
	private void thumbnailSelected(Object source, ThumbnailPanel th) {
		selectedImage = th.getOrderImage();
		if (imageDetails != null)
			if (source instanceof ImageGroupSelector)
				bindImageDetails(((ImageGroupSelector) source).getSelected());
			else
				bindImageDetails(selectedImage);
		// In the editing step, a clicked page or template page is loaded into the editor; other
		// images leave the editor as it is.
		if (getEditorStep() == 10 && (isActualPage(selectedImage) || isTemplatePage(selectedImage)))
			albumEditor.bind(selectedImage);
	}

	@Override
	public void selectOrderImage(OrderImage orderImage, AlbumElement albumElement) {
		// Selecting one element inside a page binds the details pane to both the page image and
		// that element.
		selectedImage = orderImage;
		if (imageDetails != null)
			imageDetails.bind(selectedImage, albumElement);
	}

	private void bindImageDetails(ImageInfo imageInfo) {
		imageDetails.bind(imageInfo);
	}

	@Override
	public void deleteImages(ImageInfo images) {
		// Null or empty input is ignored. The type of the first image decides the branch for the
		// whole set.
		if (images == null || images.getCount() == 0)
			return;
		AlbumImageType type = AlbumHelper.getImageType(images.toArray()[0]);
		switch (type) {
		// Background, frame and mask images are removed from the order and their original files
		// are deleted, then the predefined images are reloaded and the lists refreshed.
		case Background:
		case Frame:
		case Mask:
			for (OrderImage img : images.toArray()) {
				File imageFile = new File(((FileBasedImage) img.getImageSource()).getOriginalFileName());
				img.deleteFromOrder();
				imageFile.delete();
			}
			((CalendarOrderProperties) order.getOrderProperties()).refreshPredefinedImages(order); // bring back
																									// built-in images
			order.refreshImageLists();
			break;
		default:
			super.deleteImages(images);
		}
	}

	/**
	 * Method canAddImages.
	 */
	@Override
	public boolean canAddImages(ImageInfo images) {
		// Adding, copying and editing images are all refused by this controller.
		return false;
	}

	/**
	 * Method canCopyImages.
	 */
	@Override
	public boolean canCopyImages(ImageInfo images) {
		return false;
	}

	/**
	 * Method canEditImages.
	 */
	@Override
	public boolean canEditImages(ImageInfo images) {
		return false;
	}

	/**
	 * Method createImagePopup.
	 *
	 * @param orderImage
	 * @param selected
	 */
	@Override
	public JPopupMenu createImagePopup(OrderImage orderImage, ImageInfo selected) {
		// Album pages get their own popup; anything else gets the base menu.
		if (orderImage.getImageSource() instanceof AlbumPage)
			return AlbumPagePopup.createInstance(orderImage);
		else
			return super.createImagePopup(orderImage, selected);
	}

	/**
	 * The same static array is returned to every caller of getImageFileExtensions.
	 */
	private static String[] imageExtensions = { "jpg", "jpeg", "tif", "tiff", "bmp", "png" };

	/**
	 * @return an array containing image file extensions.
	 */
	@Override
	public String[] getImageFileExtensions() {
		return imageExtensions;
	}

	/**
	 * Method getFileChooserLabel.
	 */
	@Override
	public String getFileChooserLabel() {
		return Strings.get("Label_Images") + " (JPEG, TIF, PNG, BMP)";
	}

	/**
	 * Predefined image filters
	 */
	static public boolean isActualPage(OrderImage img) {
		// A CalendarTemplatePage source is rejected even if it is also a CalendarPage, and null is
		// never a page.
		if (img == null)
			return false;
		return !(img.getImageSource() instanceof CalendarTemplatePage) && img.getImageSource() instanceof CalendarPage;
	}

	static public boolean isTemplatePage(OrderImage img) {
		if (img == null)
			return false;
		return img.getImageSource() instanceof CalendarTemplatePage;
	}

	/**
	 * Returns true as soon as one assigned image is an actual page.
	 */
	public boolean hasActualPages(Order order) {
		for (OrderImage img : order.getAssignedImages())
			if (isActualPage(img))
				return true;
		return false;
	}

	public void generateCalendar(ImageInfo selectedTemplates) {
		// Nothing happens without templates. With no actual pages, existing content is cleared by
		// default; otherwise the dialog decides: Cancel aborts, ClearExisting clears, and any
		// other result keeps the existing pages.
		if (selectedTemplates == null || selectedTemplates.getCount() == 0)
			return;

		boolean clearExisting = true;
		if (hasActualPages(order)) {
			GenerateCalendarDialog dlg = new GenerateCalendarDialog();
			if (dlg.getDialogResult() == GenerateCalendarDialog.DialogResult.Cancel)
				return;
			clearExisting = dlg.getDialogResult() == GenerateCalendarDialog.DialogResult.ClearExisting;
		}
		getOrderProperties().generateCalendar(order, selectedTemplates, clearExisting);
	}

	public void copyTemplate(ImageGroup selected) {
		if (selected == null || selected.getCount() == 0)
			return;
		// Each selected image must carry a CalendarTemplatePage source. A new template page is
		// added for each one and its template copied from that source, all inside one bulk update
		// of the template storage, whose lists are refreshed afterwards.
		Order templateContainer = getOrderProperties().getTemplateStorage();
		templateContainer.beginBulkUpdate();
		for (OrderImage img : selected) {
			CalendarTemplatePage source = (CalendarTemplatePage) img.getImageSource();
			AlbumPage page = getOrderProperties().addTemplatePage();
			page.setTemplateFrom(source);
		}
		templateContainer.endBulkUpdate();
		templateContainer.refreshImageLists();
	}

	/**
	 * The cast relies on calendar orders carrying CalendarOrderProperties.
	 */
	public CalendarOrderProperties getOrderProperties() {
		return (CalendarOrderProperties) order.getOrderProperties();
	}
}
