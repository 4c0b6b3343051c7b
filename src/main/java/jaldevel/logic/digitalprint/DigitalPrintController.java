/*
 * Drives the editor for digital print orders, which works in two steps: step 1 picks image files
 * from outside the order and step 10 edits the order's page images. Order view, filmstrip
 * browsers, details panes and image editor are each created on first request and reused
 * afterwards. They share one selection through the inherited selectedImage, which
 * thumbnailSelected updates and each getter rechecks against the component it returns. Only
 * assigned images typed as AlbumPage count as order content here.
 */
package jaldevel.logic.digitalprint;

import java.awt.Component;

import javax.swing.JPopupMenu;

import org.jdesktop.swingx.JXTaskPane;

import jaldevel.logic.EditingController;
import jaldevel.logic.EditorComponent;
import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.imaging.ImageGroupSelector;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.album.AlbumEditorForm;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.ui.common.BaseImageDetails;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.digitalprint.DigitalPrintImageDetails;
import jaldevel.ui.digitalprint.DigitalPrintImageInit;
import jaldevel.ui.digitalprint.DigitalPrintOrderDetails;
import jaldevel.ui.digitalprint.DigitalPrintOrderView;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.utils.Strings;

/**
 * Editing controller for digital print orders; each UI part below stays null until its getter
 * first builds it.
 */
public class DigitalPrintController extends EditingController {

    protected AlbumEditorForm imageEditor;
    private DigitalPrintOrderView orderView;
    protected BaseImageDetails imageDetails;
    protected Component[] details;
    private ImageBrowser imageBrowserExternal;
    private ImageBrowser imageBrowserOrder;
    private DigitalPrintOrderDetails digitalPrintOrderDetails;


    public DigitalPrintController(Order order) {
        super(order);
    }

    @Override
    public BaseImageChooserExtension getImageChooserDialogExtension() {
        return new DigitalPrintImageInit(order);
    }

    @Override
    protected void createStepButtons() {
        // Step numbers 1 and 10 must match the cases handled in thumbnailSelected and
        // getFilmstrip.
        createButton("Toolbar_Select_Images", "images22.png", 1);
        createButton("Toolbar_Edit_Images", "editing22.png", 10);
    }

    @Override
    public int calculateImagesCount(Order order) {
        return (int) order.getAssignedImages().stream().map(AlbumHelper::getImageType).filter(type -> type == AlbumImageType.AlbumPage).count();
    }

    @Override
    public int calculateTotalPrints(Order order) {
        return order.getOrderProperties().getNumCopies();
    }

    @Override
    protected Component getOrderView() {
        // The view is built and its listener attached once, but it is rebound to the order on
        // every call so it shows current pages.
        if (orderView == null) {
            orderView = new DigitalPrintOrderView();
            orderView.addThumbnailSelectedListener((th) -> thumbnailSelected(orderView, th));
        }
        orderView.bind(order);
        // If the view cannot select the remembered image, for example because that page is gone,
        // the shared selection is cleared.
        if (!orderView.setSelected(selectedImage)) {
            selectedImage = null;
        }
        return orderView;
    }

    @Override
    protected synchronized EditorComponent getImageEditor() {
        if (imageEditor == null) {
            imageEditor = new AlbumEditorForm();
        }
        return imageEditor;
    }

    @Override
    public Component[] getDetails() {
        // The task panes are built only once and reused; later calls just rebind the image details
        // to the current selection.
        if (details == null) {
            JXTaskPane photoPane = new JXTaskPane();
            imageDetails = new DigitalPrintImageDetails();
            photoPane.add(imageDetails);
            photoPane.setTitle(Strings.get("Label_Image"));
            digitalPrintOrderDetails = new DigitalPrintOrderDetails();
            digitalPrintOrderDetails.bind(order);
            JXTaskPane digitalPrintDetailsPane = new JXTaskPane();
            digitalPrintDetailsPane.add(digitalPrintOrderDetails);
            digitalPrintDetailsPane.setTitle(Strings.get("Label_Order"));
            details = new Component[]{photoPane, digitalPrintDetailsPane, getClientDetailsPane(), getOrderNotesPane()};
            // The order details panel is told to disable its surface control.
            digitalPrintOrderDetails.disableSurface();
        }
        imageDetails.bind(selectedImage);
        return details;
    }

    /**
     * Stores the clicked thumbnail's image as the shared selection and pushes it to the details
     * panel and, in step 10, to the editor.
     */
    private void thumbnailSelected(Object source, ThumbnailPanel th) {
        selectedImage = th.getOrderImage();
        if (imageDetails != null) {
            // A group selector passes its whole current selection to the details panel instead of
            // the single clicked image.
            if (source instanceof ImageGroupSelector) {
                imageDetails.bind(((ImageGroupSelector) source).getSelected());
            } else {
                imageDetails.bind(selectedImage);
            }
        }
        switch (getEditorStep()) {
            case 1:
                // In step 1 only one of the two lists may show a selection, so a click in one
                // clears the other.
                if (source == imageBrowserExternal && orderView != null) {
                    orderView.clearSelection();
                }
                if (source == orderView && imageBrowserExternal != null) {
                    imageBrowserExternal.clearSelection();
                }
                break;
            case 10:
                if (imageEditor != null) {
                    imageEditor.bind(selectedImage);
                }
                break;
        }
    }

    @Override
    public Component getFilmstrip() {
        switch (getEditorStep()) {
            // Step -1 shares the order browser with step 10.
            case -1:
            case 10:
                if (imageBrowserOrder == null) {
                    imageBrowserOrder = new ImageBrowser(getImageLimit());
                    imageBrowserOrder.addThumbnailSelectedListener((th) -> thumbnailSelected(imageBrowserOrder, th));
                }
                // Rebound on each call, showing only AlbumPage images of the order.
                imageBrowserOrder.bind(order, ImageBrowser.BrowserMode.ViewOrder, img -> AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage, null);
                // If the remembered image is not in the browser, step 10 falls back to the
                // editor's current image, or to the first thumbnail when the editor has none; any
                // other step just clears the selection.
                if (!imageBrowserOrder.setSelected(selectedImage)) {
                    if (getEditorStep() == 10 && imageEditor != null) {
                        selectedImage = imageEditor.getCurrentImage();
                        if (selectedImage != null) {
                            if (!imageBrowserOrder.setSelected(selectedImage)) {
                                selectedImage = null;
                            }
                        } else {
                            selectedImage = imageBrowserOrder.selectFirst();
                        }
                    } else {
                        selectedImage = null;
                    }
                }
                return imageBrowserOrder;
            case 1: {
                if (imageBrowserExternal == null) {
                    imageBrowserExternal = new ImageBrowser(getImageLimit());
                    imageBrowserExternal.addThumbnailSelectedListener((th) -> thumbnailSelected(imageBrowserExternal, th));
                    // Bound only when first created: lists Image-typed files not yet in the order,
                    // with this controller as the last argument.
                    imageBrowserExternal.bind(order, ImageBrowser.BrowserMode.SelectFiles, img -> !img.belongsToOrder() && AlbumHelper.getImageType(img) == AlbumImageType.Image, this);
                }
                imageBrowserExternal.setSelected(selectedImage);
                return imageBrowserExternal;
            }
        }
        return null;
    }

    /**
     * Limit comes from the print type's image count, for example 2 for GreetingCard2; it assumes
     * the order's properties are DigitalPrintOrderProperties.
     */
    private int getImageLimit() {
        return ((DigitalPrintOrderProperties) order.getOrderProperties()).getType().getImageCount();
    }

    @Override
    public JPopupMenu createImagePopup(OrderImage orderImage, ImageInfo selected) {
        return null;
    }

}
