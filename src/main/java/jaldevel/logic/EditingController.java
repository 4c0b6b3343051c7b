package jaldevel.logic;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;

import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageLoader;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.ui.common.ClientDetails;
import jaldevel.ui.common.ImagePopup;
import jaldevel.ui.common.OrderList;
import jaldevel.ui.common.OrderNotes;
import jaldevel.ui.digitalprint.DigitalPrintOrderDetails;
import jaldevel.utils.ResMan;
import jaldevel.utils.Strings;

/**
 * Base of the per-product controllers: it decides what the order view shows for an order and
 * answers the questions the image lists ask about it.
 * <p>
 * The steps are the ids given to createButton: 1 selects images, 10 edits them, and -1 stands for
 * the order list shown in place of the step. The order stores its step; 0, the step of a new
 * order, means the first step. The controller of the order being processed is the active one;
 * refreshView shows its step again.
 */
public abstract class EditingController implements OrderImageLoader {

    private static final List<OrderSelectedListener> selectionListeners = new ArrayList<OrderSelectedListener>();
    private static EditingController activeController;
    private static int activeOrderNumber = -1;
    private static OrderList orderListViewer;

    private static final String[] imageExtensions = new String[] { "jpg", "jpeg", "tif", "tiff", "bmp", "png" };

    protected final Order order;
    protected OrderImage selectedImage;

    private OrderStepListener stepListener;
    private boolean orderListForced;
    /**
     * The step buttons by step, in the order createStepButtons made them.
     */
    private final Map<Integer, AbstractButton> stepButtons = new LinkedHashMap<Integer, AbstractButton>();
    private final ButtonGroup stepButtonGroup = new ButtonGroup();

    private JXTaskPane clientDetailsPane;
    private JXTaskPane orderNotesPane;
    private JXTaskPane orderDetailsPane;

    public EditingController(Order order) {
        this.order = order;
    }

    /*
     * Shared state
     */

    /**
     * Shows the active controller's step again, on the event thread.
     */
    public static void refreshView() {
        final EditingController controller = activeController;
        if (controller != null) {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    controller.fireStepChanged();
                }
            });
        }
    }

    public static void addOrderSelectedListener(OrderSelectedListener listener) {
        selectionListeners.add(listener);
    }

    public static Collection<OrderSelectedListener> getSelectionListeners() {
        return selectionListeners;
    }

    /**
     * -1 when no order is active.
     */
    public static int getActiveOrderNumber() {
        return activeOrderNumber;
    }

    public static void setActiveOrderNumber(int orderNumber) {
        activeOrderNumber = orderNumber;
        // Without an active order there is no step to show again.
        if (orderNumber == -1) {
            activeController = null;
        }
    }

    /**
     * The one order list, built on first use. A filter proposed by the product list is applied
     * once, and the active order is selected.
     */
    public static OrderList getOrderListViewer() {
        if (orderListViewer == null) {
            orderListViewer = new OrderList();
        }
        Product filter = OrderList.ProposedFilter;
        if (filter != null) {
            OrderList.ProposedFilter = null;
            orderListViewer.changeFilter(filter);
        }
        // selectOrder broadcasts -1 for an order the list does not show, which would close the
        // order being shown, so an active order of another product than the proposed filter stays
        // unselected.
        if (activeController != null
                && (filter == null || activeController.order.getOrderProperties().getProduct() == filter)) {
            orderListViewer.selectOrder(activeOrderNumber);
        }
        return orderListViewer;
    }

    /**
     * Called whenever the order view starts showing the order. The order then shows its stored
     * step again; the order view forces the list afterwards when it wants the list.
     */
    public void makeActive() {
        activeController = this;
        activeOrderNumber = order.getOrderNumber();
        orderListForced = false;
    }

    /*
     * Steps
     */

    /**
     * -1 while the order list is forced, else the order's step.
     */
    protected int getEditorStep() {
        if (orderListForced) {
            return -1;
        }
        int step = order.getEditorStep();
        return step == 0 ? 1 : step;
    }

    public boolean isOrderListForced() {
        return orderListForced;
    }

    /**
     * Shows the order list in place of the step until a step is chosen again.
     */
    public void forceOrderList() {
        orderListForced = true;
        updateStepButtons();
    }

    /**
     * Leaves the order list and shows the order's step.
     */
    public void showOrderView() {
        orderListForced = false;
        fireStepChanged();
    }

    public void setStepChangedListener(OrderStepListener listener) {
        stepListener = listener;
    }

    public AbstractButton[] getStepButtons() {
        if (stepButtons.isEmpty()) {
            createStepButtons();
        }
        updateStepButtons();
        return stepButtons.values().toArray(new AbstractButton[0]);
    }

    /**
     * Creates the toggle button of a step; createStepButtons calls it once per step.
     */
    protected AbstractButton createButton(String textKey, String iconName, final int step) {
        JToggleButton button = new JToggleButton(Strings.get(textKey), ResMan.loadIcon(iconName));
        button.setFocusable(false);
        button.addActionListener(e -> {
            orderListForced = false;
            order.setEditorStep(step);
            fireStepChanged();
        });
        stepButtonGroup.add(button);
        stepButtons.put(step, button);
        return button;
    }

    /**
     * Selects the button of the current step, or none while the order list is forced.
     */
    private void updateStepButtons() {
        AbstractButton button = stepButtons.get(getEditorStep());
        if (button != null) {
            button.setSelected(true);
        } else {
            stepButtonGroup.clearSelection();
        }
    }

    private void fireStepChanged() {
        updateStepButtons();
        if (stepListener != null) {
            stepListener.showOrderStep(this);
        }
    }

    /**
     * The order list while it is forced, the image editor in step 10, else the order view. The
     * editor is not bound here: in step 10 the filmstrip selects an image, and its selection
     * handler binds the editor.
     */
    public Component getMainPane() {
        switch (getEditorStep()) {
        case -1:
            return getOrderListViewer();
        case 10:
            return getImageEditor();
        default:
            return getOrderView();
        }
    }

    /**
     * Opens the image in the editing step. The editor is bound once the step is shown, because
     * binding needs the editor inside the window.
     */
    public void showEditor(OrderImage img) {
        selectedImage = img;
        orderListForced = false;
        order.setEditorStep(10);
        fireStepChanged();
        getImageEditor().bind(img);
    }

    protected abstract void createStepButtons();

    protected abstract Component getOrderView();

    protected abstract EditorComponent getImageEditor();

    public abstract Component getFilmstrip();

    public abstract Component[] getDetails();

    public abstract BaseImageChooserExtension getImageChooserDialogExtension();

    /*
     * Task panes
     */

    protected Component getClientDetailsPane() {
        if (clientDetailsPane == null) {
            ClientDetails clientDetails = new ClientDetails();
            clientDetails.bind(order);
            clientDetailsPane = createTaskPane(clientDetails, "Order_Client");
        }
        return clientDetailsPane;
    }

    protected Component getOrderNotesPane() {
        if (orderNotesPane == null) {
            OrderNotes orderNotes = new OrderNotes();
            orderNotes.bind(order);
            orderNotesPane = createTaskPane(orderNotes, "Order_Notes");
        }
        return orderNotesPane;
    }

    /**
     * Number, product, surface and copies of the order.
     */
    protected Component getOrderDetailsPane() {
        if (orderDetailsPane == null) {
            DigitalPrintOrderDetails orderDetails = new DigitalPrintOrderDetails();
            orderDetails.bind(order);
            orderDetailsPane = createTaskPane(orderDetails, "Order_Details");
        }
        return orderDetailsPane;
    }

    private static JXTaskPane createTaskPane(Component content, String titleKey) {
        JXTaskPane pane = new JXTaskPane();
        pane.add(content);
        pane.setTitle(Strings.get(titleKey));
        return pane;
    }

    /*
     * Images
     */

    public int calculateImagesCount(Order order) {
        return order.getAssignedImages().size();
    }

    public int calculateTotalPrints(Order order) {
        int result = 0;
        for (OrderImage img : order.getAssignedImages()) {
            result += img.getNumCopies();
        }
        return result;
    }

    /**
     * Lower case, without the dot.
     */
    public String[] getImageFileExtensions() {
        return imageExtensions;
    }

    public String getFileChooserLabel() {
        return Strings.get("Label_Images") + " (JPEG, TIF, PNG, BMP)";
    }

    public boolean isImageLoadSupported() {
        return true;
    }

    @Override
    public void loadImages(Order anOrder, List<File> fileList) {
        anOrder.addFiles(fileList.toArray(new File[0]));
        anOrder.refreshImageLists();
    }

    /**
     * Removes every image that does not belong to the order.
     */
    public void removeAllUserImages() {
        order.stopProcessing();
        order.beginBulkUpdate();
        for (OrderImage img : order.getAllImages()) {
            if (!img.belongsToOrder()) {
                order.removeImage(img);
            }
        }
        order.endBulkUpdate();
        order.startProcessing();
        order.refreshImageLists();
    }

    public void deleteImages(ImageInfo images) {
        images.deleteFromOrder();
    }

    public boolean canAddImages(ImageInfo images) {
        return true;
    }

    public boolean canCopyImages(ImageInfo images) {
        return true;
    }

    public boolean canEditImages(ImageInfo images) {
        return true;
    }

    public JPopupMenu createImagePopup(OrderImage orderImage, ImageInfo selected) {
        return new ImagePopup(orderImage, selected);
    }

    public void imageDoubleClick(OrderImage orderImage) {
        if (orderImage.belongsToOrder()) {
            showEditor(orderImage);
        }
    }

    public boolean isThumbnailDragAllowed(OrderImage orderImage) {
        return orderImage.isEditable() && orderImage.isSupported();
    }

    public boolean drawNumberAndFormat() {
        return true;
    }

    public boolean drawEditingIcon() {
        return true;
    }

    public boolean drawQualityIcon(OrderImage orderImage) {
        return true;
    }

    public void autoCropImages(ImageGroup images) {
    }

    /**
     * Called by the album editor when an element of the page is selected.
     */
    public void selectOrderImage(OrderImage orderImage, AlbumElement albumElement) {
        selectedImage = orderImage;
    }
}
