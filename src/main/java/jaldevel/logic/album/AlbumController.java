/*
 * Drives the album workflow of the order editor: step 1 offers the user's loose images, and step
 * 10 edits album pages in a lazily created editor form, with the order view and detail panes
 * following the selected image. Every browser's selection callback funnels into thumbnailSelected,
 * which updates selectedImage, the image details and, in step 10, the editor. Images are told
 * apart by AlbumHelper.getImageType. The generic add, copy and edit actions are refused, while
 * predefined images and custom templates are managed as files, after which the order's image lists
 * are refreshed.
 */
package jaldevel.logic.album;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXTaskPane;

import jaldevel.Program;
import jaldevel.logic.EditingController;
import jaldevel.logic.EditorComponent;
import jaldevel.logic.Order;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.ImageGroupSelector;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageFilter;
import jaldevel.ui.album.AlbumEditorForm;
import jaldevel.ui.album.AlbumImageDetails;
import jaldevel.ui.album.AlbumOrderDetails;
import jaldevel.ui.album.AlbumOrderView;
import jaldevel.ui.album.AlbumPagePopup;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.dialogs.TemplateSaveDialog;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.ui.imaging.ThumbnailSelectedListener;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

public class AlbumController extends EditingController {

	private AlbumEditorForm albumEditor;
	private AlbumOrderView orderView;
	private AlbumImageDetails imageDetails;
	private AlbumOrderDetails albumOrderDetails;
	/**
	 * The images browser serves step 1, the pages browser steps -1 and 10.
	 */
	private ImageBrowser imageBrowserImages;
	private ImageBrowser imageBrowserPages;
	/**
	 * Detail panes are built once and reused for later calls.
	 */
	private Component[] details;
	
	public AlbumController(Order order) {
		super(order);
	}

	@Override
	public void removeAllUserImages() {
		// Processing is stopped and removal wrapped in a bulk update so the lists are refreshed
		// only once, at the end.
		order.stopProcessing();
		order.beginBulkUpdate();
		for (OrderImage img : order.getAllImages()) {
			// Only images of type Image that do not belong to the order are removed; album pages
			// and predefined items stay.
			if (!img.belongsToOrder() && AlbumHelper.getImageType(img) == AlbumImageType.Image) 
				order.removeImage(img);
		}
		order.endBulkUpdate();
		order.startProcessing();
		order.refreshImageLists();
	}
	
	@Override
	public boolean isImageLoadSupported() {
		return false;
	}
	
	@Override
	public boolean isThumbnailDragAllowed(OrderImage orderImage) {
		// Dragging needs an editable, supported image that is not one of the order's cover pages.
		return orderImage.isEditable() && orderImage.isSupported() && AlbumHelper.getOrderCoverPage(((AlbumOrderProperties) order.getOrderProperties()).getCoverPages(), orderImage) == null;
	}
	
	@Override
	public boolean drawEditingIcon() {
		return false;
	}
	
	@Override
	public boolean drawQualityIcon(OrderImage orderImage) {
		return false;
	}
	
	@Override
	public boolean drawNumberAndFormat() {
		return false;
	}
	
	@Override
	public int calculateImagesCount(Order order) {
		// The image count is the number of assigned album pages, not of photos placed on them.
		int result = 0;
		for (OrderImage img : order.getAssignedImages()) {
			if (AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage)
				result++;
		}
		return result;
	}
	
	@Override
	public int calculateTotalPrints(Order order) {
		// Total prints equal the requested number of copies, whatever the page count.
		return order.getOrderProperties().getNumCopies();
	}
	
	@Override
	protected synchronized EditorComponent getImageEditor() {
		if (albumEditor == null) 
			albumEditor = new AlbumEditorForm();
		// When the selection is not an album page, a single order-view selection is taken as is;
		// otherwise the first album page is used, and selectedImage may remain unchanged when the
		// order has none.
		if (selectedImage == null || AlbumHelper.getImageType(selectedImage) != AlbumImageType.AlbumPage) {
			if (orderView != null && orderView.getSelected().size() == 1)
				selectedImage = orderView.getSelected().toArray()[0];
			else {
				// Fall back to the first album page of the order
				for (OrderImage img : order.getAssignedImages()) {
					if (AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage) {
						selectedImage = img;
						break;
					}
				}
			}
		}
		albumEditor.bind(selectedImage);
		return albumEditor;
	}
	
	public void notifyEditor(AlbumPage page) {
		if (albumEditor != null)
			albumEditor.pagePropertyChanged(page);
	}
	
	@Override
	public BaseImageChooserExtension getImageChooserDialogExtension() {
		return null;
	}
	
	@Override
	public void imageDoubleClick(OrderImage orderImage) {
		// A page double-click opens the editor, while a template is applied through the editor,
		// which is first rebound to a page.
		switch (AlbumHelper.getImageType(orderImage)) {
		case AlbumPage:
			showEditor(orderImage);
			break;
		case Template:
			((AlbumEditorForm) getImageEditor()).applyTemplate((TemplatePreview) orderImage.getImageSource());
			break;
		default:
			break;
		}
	}
	
	@Override
	public Component getMainPane() {
		// Whenever the main pane is requested outside step 10, the page editor's resources are
		// released.
		if (getEditorStep() != 10 && albumEditor != null)
			albumEditor.freeResources();
		return super.getMainPane();
	}
	
	@Override
	public Component getFilmstrip() {
		switch (getEditorStep()) {
		case -1:
		case 10:
			if (imageBrowserPages == null) {
				imageBrowserPages = new ImageBrowser();
				imageBrowserPages.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
					@Override
					public void thumbnailSelected(ThumbnailPanel th) {
						AlbumController.this.thumbnailSelected(imageBrowserPages, th);
					}
				});
			}
			// The pages browser is rebound on every call with a filter that passes only album
			// pages.
			imageBrowserPages.bind(order, ImageBrowser.BrowserMode.ViewOrder, new OrderImageFilter() {
				@Override
				public boolean acceptImage(OrderImage img) {
					return AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage;
				}
			}, null);
			// If the browser cannot show the selection, step 10 falls back to the editor's current
			// page, or to the first page when the editor has none; other steps clear the
			// selection.
			if (!imageBrowserPages.setSelected(selectedImage)) {
				if (getEditorStep() == 10 && albumEditor != null) {
					selectedImage = albumEditor.getCurrentImage();
					if (selectedImage != null) {
						if (!imageBrowserPages.setSelected(selectedImage))
							selectedImage = null;
					} else {
						selectedImage = imageBrowserPages.selectFirst();
					}
				} else {
					selectedImage = null;
				}
			}
			return imageBrowserPages;
		case 1:
			if (imageBrowserImages == null) {
				imageBrowserImages = new ImageBrowser();
				imageBrowserImages.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
					@Override
					public void thumbnailSelected(ThumbnailPanel th) {
						AlbumController.this.thumbnailSelected(imageBrowserImages, th);
					}
				});
				// The images browser is bound only once, when created, to loose user images in
				// file-selection mode with this controller passed along.
				imageBrowserImages.bind(order, ImageBrowser.BrowserMode.SelectFiles, new OrderImageFilter() {
					@Override
					public boolean acceptImage(OrderImage img) {
						return !img.belongsToOrder() && AlbumHelper.getImageType(img) == AlbumImageType.Image;
					}
				}, this);
			}
			imageBrowserImages.setSelected(selectedImage);
			return imageBrowserImages;
		}
		return null;
	}
	
	@Override
	public Component[] getDetails() {
		if (details == null) {
			JXTaskPane imageDetailsPane = new JXTaskPane();
			imageDetails = new AlbumImageDetails();
			imageDetailsPane.add(imageDetails);
			imageDetailsPane.setTitle(Strings.get("Label_Image"));
			JXTaskPane albumOrderDetailsPane = new JXTaskPane();
			albumOrderDetails = new AlbumOrderDetails();
			albumOrderDetails.bind(order);
			albumOrderDetailsPane.add(albumOrderDetails);
			albumOrderDetailsPane.setTitle(Strings.get("Label_Order"));	
			details = new Component[] { imageDetailsPane, albumOrderDetailsPane, getClientDetailsPane(), getOrderNotesPane() };
		}
		// Only the image details are rebound on each call; the order pane keeps its first binding.
		imageDetails.bind(selectedImage);
		return details;
	}
	
	@Override
	protected void createStepButtons() {
		// The step numbers 1 and 10 are the ones getFilmstrip and getMainPane switch on.
		createButton("Toolbar_Select_Images", "images22.png", 1);
		createButton("Toolbar_Edit_Images", "editing22.png", 10);		
	}
	
	@Override
	protected Component getOrderView() {
		if (orderView == null) {
			orderView = new AlbumOrderView();
			orderView.addThumbnailSelectedListener(new ThumbnailSelectedListener() {
				@Override
				public void thumbnailSelected(ThumbnailPanel th) {
					AlbumController.this.thumbnailSelected(orderView, th);
				}
			});
		}
		orderView.bind(order);
		// A selection the order view cannot show is cleared.
		if (!orderView.setSelected(selectedImage))
			selectedImage = null;
		return orderView;
	}
	
	private void thumbnailSelected(Object source, ThumbnailPanel th) {
		selectedImage = th.getOrderImage();
		if (imageDetails != null) {
			// Group selectors hand their whole selection to the details pane, other sources the
			// single clicked image.
			if (source instanceof ImageGroupSelector)
				imageDetails.bind(((ImageGroupSelector) source).getSelected());
			else
				imageDetails.bind(selectedImage);
		}
		// In step 10, picking a page rebinds the editor to it.
		if (getEditorStep() == 10 && AlbumHelper.getImageType(selectedImage) == AlbumImageType.AlbumPage) {
			albumEditor.bind(selectedImage);
		}
	}
	
	@Override
	public void selectOrderImage(OrderImage orderImage, AlbumElement albumElement) {
		// Called with the element chosen inside a page, so the details pane shows both the image
		// and that element.
		selectedImage = orderImage;
		if (imageDetails != null)
			imageDetails.bind(selectedImage, albumElement);
	}
	
	public void savePageAsTemplate(AlbumPage page) {
		TemplateSaveDialog dlg = new TemplateSaveDialog(page);
		dlg.setLocationRelativeTo(Program.getApplication().getMainFrame());
		dlg.setVisible(true);
		// The template is written only when the dialog ends with Save, using the chosen name,
		// elements and locked-only flag.
		if (dlg.getDialogResult() == TemplateSaveDialog.DialogResult.Save) {
			((AlbumOrderProperties) order.getOrderProperties()).saveAsTemplate(order, page, dlg.getDisplayName(), dlg.getSelectedElements(), dlg.isLockedOnly());
		}
	}
	
	public void removeCustomTemplate(ImageInfo images) {
		// An empty selection returns before any confirmation is shown.
		if (images.getCount() == 0)
			return;
		if (JOptionPane.showConfirmDialog(Program.getApplication().getMainFrame(), Strings.get("Template_Remove_Question"), Strings.appTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
			for (OrderImage img : images.toArray()) {
				// Each template's data file is deleted when it has one; the templates are then
				// reloaded and the lists refreshed.
				final String dataFileName = ((TemplatePreview) img.getImageSource()).getDataFileName();
				if (dataFileName != null)
					new File(dataFileName).delete();
			}
			((AlbumOrderProperties) order.getOrderProperties()).refreshTemplates(order);
			order.refreshImageLists();
		}
	}
	
	public void addPredefinedImages(List<File> files, AlbumImageType elementType) throws IOException {
		// Files land in the data folder Album plus the type name, so a Frame file goes to
		// Album/Frame under its own name.
		String targetDir = FileUtils.combine(FileUtils.getDataSubFolder("Album"), elementType.name());
		for (File f : files)
			FileUtils.copy(f.getAbsolutePath(), FileUtils.combine(targetDir, f.getName()));
		((AlbumOrderProperties) order.getOrderProperties()).refreshPredefinedImages(order);
		order.refreshImageLists();
	}  
	        
	@Override
	public void deleteImages(ImageInfo images) {
		if (images == null || images.getCount() == 0)
			return;
		// The type of the first image decides the branch for the whole selection.
		final AlbumImageType type = AlbumHelper.getImageType(images.toArray()[0]);
		switch (type) {
		case Background:
		case Frame:
		case Mask:
			for (OrderImage img : images.toArray()) {
				// The file path is read before the image leaves the order, and the file is deleted
				// afterwards.
				final File imageFile = new File(((FileBasedImage) img.getImageSource()).getOriginalFileName());
				img.deleteFromOrder();
				imageFile.delete();
			}
			((AlbumOrderProperties) order.getOrderProperties()).refreshPredefinedImages(order);
			order.refreshImageLists();
			break;
		default:
			super.deleteImages(images);
			break;
		}
	}
	
	@Override
	public boolean canAddImages(ImageInfo images) {
		return false;
	}
	
	@Override
	public boolean canCopyImages(ImageInfo images) {
		return false;
	}
	
	@Override
	public boolean canEditImages(ImageInfo images) {
		return false;
	}
	
	@Override
	public JPopupMenu createImagePopup(OrderImage orderImage, ImageInfo selected) {
		// Album pages get their own popup; all other images use the inherited one.
		if (orderImage.getImageSource() instanceof AlbumPage) 
			return AlbumPagePopup.createInstance(orderImage);
		else
			return super.createImagePopup(orderImage, selected);
	}
	
	private static String[] imageExtensions = new String[] { "jpg", "jpeg", "tif", "tiff", "bmp", "png" };
	
	/**
	 * Callers receive the shared static array itself.
	 */
	@Override
	public String[] getImageFileExtensions() {
		return imageExtensions;		
	}
	
	@Override
	public String getFileChooserLabel() {
		return Strings.get("Label_Images") + " (JPEG, TIF, PNG, BMP)";
	}
}
