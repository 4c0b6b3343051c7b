/*
 * Shows an order's album pages as a grid of thumbnails and lets a single image be dropped onto one
 * of those pages to place it there. bind makes the thumbnail list the order's image-list listener,
 * limits the list to album-page images and sizes the grid from the toolbar slider, which turns its
 * position into a column count each time it moves. Drops go through the panel's transfer handler
 * to receiveImagesByRef, which finds the page under the mouse, while file drops are refused.
 * Selection and thumbnail-selection calls are handed straight to the list.
 */
package jaldevel.ui.digitalprint;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.io.File;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;

import org.jdesktop.layout.GroupLayout;

import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.ImageGroupSelector;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.design.Design;
import jaldevel.ui.imaging.ImageTransferHandler;
import jaldevel.ui.imaging.OrderImageReceiver;
import jaldevel.ui.imaging.ThumbnailGridLayoutManager;
import jaldevel.ui.imaging.ThumbnailList;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.ui.imaging.ThumbnailSelectedListener;
import jaldevel.utils.Strings;

public class DigitalPrintOrderView extends JPanel implements OrderImageReceiver, ImageGroupSelector {

    /**
     * Replaced on every bind; the slider listener reads this field, so it always resizes the
     * layout from the latest bind.
     */
    private ThumbnailGridLayoutManager viewLayout;
    /**
     * Null until the first bind, which is how bind tells a first call from a rebind.
     */
    private Order order;
    private JToolBar.Separator jSeparator2;
    private JLabel lblScale;
    private ThumbnailList orderItemsList;
    private JPanel pnlPlaceholder;
    private JSlider scaleSlider;
    private JToolBar toolBar;

    public DigitalPrintOrderView() {
        initComponents();

        // Runs after initComponents so that the components it works on already exist.
        Strings.localize(this);

        // setup item list
        orderItemsList.setPopupEnabled(true);
        orderItemsList.setMultiSelect(true);
        orderItemsList.setCropVisible(true);
        orderItemsList.setHint(Strings.get("Hint_AddToOrder"));
        // The handler is installed on the panel itself, so drops over the whole view, thumbnails
        // included, go through it.
        setTransferHandler(new ImageTransferHandler());

        Design.colorizeButtons(toolBar, null);
    }

    /**
     * The list shows and listens to the bound order only, and the slider listener is registered
     * on the first call.
     */
    public void bind(Order order) {
        // Captured before the field is overwritten; read afterwards it would never be true, and
        // the slider listener would never be added.
        boolean firstBind = this.order == null;
        // Rebinding to a different order detaches the list from the old order and clears its
        // thumbnails, so pages of two orders don't mix.
        if (this.order != null && this.order != order) {
            orderItemsList.clearThumbnails();
            this.order.removeImageListListener(orderItemsList);
        }
        this.order = order;

        order.addImageListListener(orderItemsList);
        viewLayout = orderItemsList.useGridLayout();
        // Columns are the slider's distance from its maximum plus one: with maximum 15 and the
        // starting value 11 this gives 15 - 11 + 1 = 5 columns, and the far right (15) gives a
        // single column, so moving right enlarges the thumbnails.
        viewLayout.setColumns(scaleSlider.getMaximum() - scaleSlider.getValue() + 1, false);
        // The slider outlives each order, so its listener is added only once instead of stacking
        // one listener per bind.
        if (firstBind)
            scaleSlider.addChangeListener(e -> {
                // Passes whether the slider is still being dragged, where the call in bind always
                // passes false.
                viewLayout.setColumns(scaleSlider.getMaximum() - scaleSlider.getValue() + 1, scaleSlider.getValueIsAdjusting());
                orderItemsList.updateView();
            });

        // filter images
        orderItemsList.setImageFilter(img -> AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage);

        // Called last so that the order sends its images to a list whose listener and filter are
        // already in place.
        order.refreshImageLists();
    }

    @Override
    public ImageGroup getSelected() {
        return orderItemsList.getSelected();
    }

    @SuppressWarnings("unused")
    public boolean setSelected(final OrderImage img) {
        return orderItemsList.setSelected(img);
    }

    @SuppressWarnings("unused")
    public void clearSelection() {
        orderItemsList.clearSelection();
    }

    @SuppressWarnings("RedundantIfStatement")
    @Override
    public boolean receiveImagesByRef(List<String> refs) {
        // null implies ok
        if (refs == null)
            return true;

        // get drop target component
        Component dropTarget = findComponentAt(getMousePosition(true));

        // Only a single dragged reference whose album type is Image is accepted; two or more
        // references, or any other image type, end in false.
        if (refs.size() == 1) {
            OrderImage sourceImage = order.getReferencedImage(refs.get(0));
            if (AlbumHelper.getImageType(sourceImage) == AlbumImageType.Image) {
                if (dropTarget instanceof ThumbnailPanel) {
                    ThumbnailPanel pnl = (ThumbnailPanel)dropTarget;
                    OrderImage targetImage = pnl.getOrderImage();
                    // The cast relies on the album-page filter set in bind, so each thumbnail in
                    // this list is backed by a page.
                    AlbumPage page = (AlbumPage)targetImage.getImageSource();
                    // The wait cursor covers putImage, and the finally block restores the default
                    // cursor even if putImage throws.
                    setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                    try {
                        page.putImage(sourceImage);
                        // Refreshing the target image and forcing its panel to update make the
                        // page thumbnail show the newly placed image.
                        if (targetImage != null)
                            targetImage.forceRefresh();
                        if (pnl != null)
                            pnl.forceUpdate();
                    }
                    finally {
                        setCursor(Cursor.getDefaultCursor());
                    }
                    return true;
                }
                else {
                    return false;
                }
            }
        }

        return false;
    }

    @Override
    public boolean receiveImagesByFile(List<File> files) {
        // File drops are always refused; this view only takes images already referenced by the
        // order.
        return false;
    }

    public void removeThumbnailSelectedListener(ThumbnailSelectedListener listener) {
        orderItemsList.removeThumbnailSelectedListener(listener);
    }

    public void addThumbnailSelectedListener(ThumbnailSelectedListener listener) {
        orderItemsList.addThumbnailSelectedListener(listener);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    // //GEN-BEGIN:initComponents
    private void initComponents() {

        toolBar = new JToolBar();
        jSeparator2 = new JToolBar.Separator();
        pnlPlaceholder = new JPanel();
        lblScale = new JLabel();
        scaleSlider = new JSlider();
        orderItemsList = new ThumbnailList();

        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N

        jSeparator2.setName("jSeparator2"); // NOI18N
        jSeparator2.setPreferredSize(new java.awt.Dimension(12, 0));
        toolBar.add(jSeparator2);

        pnlPlaceholder.setName("pnlPlaceholder"); // NOI18N
        pnlPlaceholder.setOpaque(false);
        // The very wide preferred size lets the placeholder take up the spare toolbar width,
        // pushing the scale label and slider to the right end.
        pnlPlaceholder.setPreferredSize(new java.awt.Dimension(32767, 24));

        GroupLayout pnlPlaceholderLayout = new GroupLayout(pnlPlaceholder);
        pnlPlaceholder.setLayout(pnlPlaceholderLayout);
        pnlPlaceholderLayout.setHorizontalGroup(
            pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 32767, Short.MAX_VALUE)
        );
        pnlPlaceholderLayout.setVerticalGroup(
            pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 29, Short.MAX_VALUE)
        );

        toolBar.add(pnlPlaceholder);

        lblScale.setText("#Label_Scale"); // NOI18N
        lblScale.setName("lblScale"); // NOI18N
        toolBar.add(lblScale);

        // With JSlider's default minimum of 0 and snapping to every tick, the slider stops only on
        // whole values 0 to 15, which bind maps to 16 down to 1 columns.
        scaleSlider.setMajorTickSpacing(5);
        scaleSlider.setMaximum(15);
        scaleSlider.setMinorTickSpacing(1);
        scaleSlider.setPaintTicks(true);
        scaleSlider.setSnapToTicks(true);
        // The starting value 11 gives a five-column grid.
        scaleSlider.setValue(11);
        scaleSlider.setMinimumSize(new java.awt.Dimension(120, 25));
        scaleSlider.setName("scaleSlider"); // NOI18N
        scaleSlider.setPreferredSize(new java.awt.Dimension(120, 25));
        toolBar.add(scaleSlider);

        add(toolBar, java.awt.BorderLayout.NORTH);

        orderItemsList.setName("orderItemsList"); // NOI18N
        add(orderItemsList, java.awt.BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents
}
