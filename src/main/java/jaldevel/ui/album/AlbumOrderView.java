/*
 * Shows an order's album pages as a grid of thumbnails, with a toolbar to add and remove pages,
 * save the selected page as a template, and scale the grid. The constructor builds the widgets and
 * wires the button and selection handlers. Those handlers read the order field, so bind must run
 * before any of them can fire. bind connects the thumbnail list to the order, keeps only page
 * images in it, and turns the slider value into a column count. As an image receiver, the view
 * accepts drops by reference: an image dropped on a page is placed into it (or into a new page
 * after the user confirms), and a page dropped on another page is swapped or moved as a dialog
 * decides.
 */
package jaldevel.ui.album;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;

import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumController;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumOrderProperties;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageFilter;
import jaldevel.ui.design.Design;
import jaldevel.ui.dialogs.ImageMoveDialog;
import jaldevel.ui.imaging.OrderImageReceiver;
import jaldevel.ui.imaging.ThumbnailGridLayoutManager;
import jaldevel.ui.imaging.ThumbnailList;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.ui.imaging.ThumbnailSelectedListener;
import jaldevel.utils.Strings;

public class AlbumOrderView extends JPanel implements OrderImageReceiver
{
    /**
     * Created in bind by switching the thumbnail list to a grid; the slider listener adjusts its
     * column count.
     */
    private ThumbnailGridLayoutManager viewLayout;
    /**
     * Null until bind is called; every button handler and updateButtonState dereference it.
     */
    private Order order;
    private JButton btnAddPage;
    private JButton btnRemovePage;
    private JButton btnSaveTemplate;
    private JToolBar.Separator jSeparator1;
    private JLabel lblScale;
    private ThumbnailList orderItemsList;
    private JPanel pnlPlaceholder;
    private JSlider scaleSlider;
    private JToolBar toolBar;

    /**
     * Creates new form AlbumOrderView
     */
    public AlbumOrderView()
    {
        initComponents();
        // Runs after initComponents so that the toolbar widgets, whose texts are set to keys such
        // as "#Button_AddPage", already exist.
        Strings.localize(this);
        Design.colorizeButtons(toolBar, null);

        // button handlers
        btnAddPage.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ((AlbumOrderProperties) order.getOrderProperties()).addPage(order);
                // Adding a page changes what may be deleted, so the button states are recomputed.
                updateButtonState();
            }
        });
        btnRemovePage.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The selected pages are deleted only if the user answers Yes; any other answer
                // leaves the order untouched.
                if (JOptionPane.showConfirmDialog(AlbumOrderView.this, Strings.format("Album_Page_Remove"),
                        Strings.appTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                {
                    ((AlbumOrderProperties) order.getOrderProperties()).deletePage(order, getSelected());
                    updateButtonState();
                }
            }
        });
        btnSaveTemplate.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                ((AlbumController) order.getController()).savePageAsTemplate(
                    (AlbumPage) getSelected().toArray()[0].getImageSource());
            }
        });
        // thumbnail selection handler
        orderItemsList.addThumbnailSelectedListener(new ThumbnailSelectedListener()
        {
            @Override
            public void thumbnailSelected(ThumbnailPanel th)
            {
                updateButtonState();
            }
        });
    }

    /**
     * Recomputes which toolbar actions apply to the current selection; it is called after add,
     * after delete, on each thumbnail selection, and at the end of bind.
     */
    private void updateButtonState()
    {
        ImageGroup selected = getSelected();
        // Whether the selection may be removed is decided by the album properties, not here.
        btnRemovePage.setEnabled(((AlbumOrderProperties) order.getOrderProperties()).canDelete(selected));
        btnSaveTemplate.setEnabled(selected.getCount()!=0);
    }

    /**
     * Attaches the view to an order; call it once, because each call adds another slider listener
     * and registers the list again as an image list listener.
     */
    public void bind(final Order order)
    {
        this.order = order;
        order.addImageListListener(orderItemsList);
        viewLayout = orderItemsList.useGridLayout();
        // The slider is inverted into a column count: maximum 15 minus value plus 1, so the
        // initial value 11 gives 5 columns, 15 gives 1 column and 0 gives 16. Moving the slider
        // right makes thumbnails fewer and larger.
        viewLayout.setColumns(scaleSlider.getMaximum() - scaleSlider.getValue() + 1, false);
        scaleSlider.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent e)
            {
                // Passes whether the user is still dragging the knob, then redraws the list with
                // the new column count.
                viewLayout.setColumns(scaleSlider.getMaximum() - scaleSlider.getValue() + 1, scaleSlider.getValueIsAdjusting());
                orderItemsList.updateView();
            }

        });
        // set the filter to display only the pages
        orderItemsList.setImageFilter(new OrderImageFilter()
        {
            @Override
            public boolean acceptImage(OrderImage img)
            {
                // Images that are not album pages (for example plain photos of the order) are
                // hidden from this list.
                return AlbumHelper.getImageType(img) == AlbumImageType.AlbumPage;
            }

        });
        // display the loaded images
        order.refreshImageLists();
        updateButtonState();
    }

    @Override
    public boolean receiveImagesByRef(List<String> refs)
    {
        if (refs == null)
        {
            return true;
        }
        // The drop target is the deepest component under the mouse; it counts as a page only when
        // that component is itself a ThumbnailPanel.
        Component f = findComponentAt(this.getMousePosition(true));
        // Only single-reference drops are handled; a drop of several references falls through to
        // false.
        if (refs.size() == 1)
        {
            OrderImage sourceImage = order.getReferencedImage(refs.get(0));
            // A plain image is placed into a page, either the one it was dropped on or a newly
            // added one.
            if (AlbumHelper.getImageType(sourceImage) == AlbumImageType.Image)
            {
                // if dropped exactly over a page then reuse that page to hold the image
                ThumbnailPanel pnl = null;
                OrderImage targetImage = null; 
                AlbumPage page;
                if (f instanceof ThumbnailPanel)
                {
                    pnl = (ThumbnailPanel) f;
                    targetImage = pnl.getOrderImage();
                    // The panel's source is assumed to be an AlbumPage, which holds because the
                    // list filter keeps only pages.
                    page = (AlbumPage)(targetImage.getImageSource());
                }
                else
                {
                    // otherwise ask...
                    if (JOptionPane.showConfirmDialog(this, Strings.format("Album_Add_Page_For", sourceImage.getImageName()),
                        Strings.appTitle(), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
                    {
                        // A new page is appended to the order and becomes the image's target; pnl
                        // and targetImage stay null in this branch.
                        AlbumPage ap = ((AlbumOrderProperties) order.getOrderProperties()).addPage(order);
                        page = ap;
                    }
                    else
                    {
                        // Declining the new page refuses the drop.
                        return false;
                    }
                }
                // The wait cursor is reset in finally, so it is restored even if putImage throws.
                setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                try
                {
                    page.putImage(sourceImage);
                    // The existing page's image and panel are refreshed so the thumbnail shows the
                    // newly placed image; a new page needs neither.
                    if (targetImage != null)
                    {
                        targetImage.forceRefresh();
                    }
                    if (pnl != null)
                    {
                        pnl.forceUpdate();
                    }
                }
                finally
                {
                    setCursor(Cursor.getDefaultCursor());
                }
                return true;
            }
            // A page dropped on another page is reordered.
            if (AlbumHelper.getImageType(sourceImage) == AlbumImageType.AlbumPage)
            {
                // reorder pages by dropping one onto another
                if (f instanceof ThumbnailPanel)
                {
                    ThumbnailPanel pnl = (ThumbnailPanel) f;
                    OrderImage targetImage = pnl.getOrderImage();
                    AlbumPage p = (AlbumPage) targetImage.getImageSource();
                    AlbumPage[] coverPages = ((AlbumOrderProperties) order.getOrderProperties()).getCoverPages();
                    // Dropping a page onto itself, or onto a cover page, is refused.
                    if (sourceImage != targetImage && !Arrays.asList(coverPages).contains(p))
                    {
                        // only if the dragged page is not one of the cover pages
                        if (AlbumHelper.getOrderCoverPage(coverPages, sourceImage) == null)
                        {
                            ImageMoveDialog dlg = new ImageMoveDialog(sourceImage, targetImage);
                            dlg.setLocationRelativeTo(f);
                            dlg.toFront();
                            dlg.setVisible(true);
                            // The choice is read as soon as setVisible returns; a result other
                            // than the three handled leaves the order as it was, yet page names
                            // are still refreshed and true is returned.
                            switch (dlg.getDialogResult())
                            {
                                case Swap:
                                    order.swapImages(sourceImage, targetImage);
                                    break;

                                case InsertAfter:
                                    order.insertImage(sourceImage, targetImage, true);
                                    break;

                                case InsertBefore:
                                    order.insertImage(sourceImage, targetImage, false);
                                    break;
                            }
                            ((AlbumOrderProperties) order.getOrderProperties()).refreshPageNames(order);
                            invalidate();
                            repaint();
                            return true;
                        }
                    }
                }
            }
        }
        // Reached for multi-reference drops, images of other types, and page drops that were not
        // onto a valid page panel.
        return false;
    }
    @Override
    public boolean receiveImagesByFile(List<File> files)
    {
        // Dropping files is always refused in this view.
        return false;
    }

    /**
     * Selection access is forwarded to the thumbnail list so callers need not reach into it.
     */
    public ImageGroup getSelected()
    {
        return orderItemsList.getSelected();
    }
    public boolean setSelected(OrderImage img)
    {
        return orderItemsList.setSelected(img);
    }

    public void clearSelection()
    {
        orderItemsList.clearSelection();
    }
    public void removeThumbnailSelectedListener(ThumbnailSelectedListener listener)
    {
        orderItemsList.removeThumbnailSelectedListener(listener);
    }
    public void addThumbnailSelectedListener(ThumbnailSelectedListener listener)
    {
        orderItemsList.addThumbnailSelectedListener(listener);
    }
    /**
     * Builds the toolbar (add, remove, separator, save template, a stretching gap, the scale label
     * and the slider) at the top, and the thumbnail list in the center.
     */
    private void initComponents()
    {

        toolBar = new JToolBar();
        btnAddPage = new JButton();
        btnRemovePage = new JButton();
        jSeparator1 = new JToolBar.Separator();
        btnSaveTemplate = new JButton();
        pnlPlaceholder = new JPanel();
        lblScale = new JLabel();
        scaleSlider = new JSlider();
        orderItemsList = new ThumbnailList();

        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N

        btnAddPage.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/add_green_22.png"))); // NOI18N
        btnAddPage.setText("#Button_AddPage");
        btnAddPage.setFocusable(false);
        btnAddPage.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnAddPage.setName("btnAddPage"); // NOI18N
        toolBar.add(btnAddPage);

        btnRemovePage.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/delete22.png"))); // NOI18N
        btnRemovePage.setText("#Button_RemovePage");
        btnRemovePage.setFocusable(false);
        btnRemovePage.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnRemovePage.setName("btnRemovePage"); // NOI18N
        toolBar.add(btnRemovePage);

        jSeparator1.setName("jSeparator1"); // NOI18N
        toolBar.add(jSeparator1);

        btnSaveTemplate.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/save22.png"))); // NOI18N
        btnSaveTemplate.setText("#Template_Save");
        btnSaveTemplate.setFocusable(false);
        btnSaveTemplate.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnSaveTemplate.setName("btnSaveTemplate"); // NOI18N
        toolBar.add(btnSaveTemplate);

        pnlPlaceholder.setName("pnlPlaceholder"); // NOI18N
        pnlPlaceholder.setOpaque(false);
        // A very wide preferred width lets the empty placeholder fill the toolbar, pushing the
        // scale label and slider to its right end.
        pnlPlaceholder.setPreferredSize(new Dimension(32767, 24));

        GroupLayout pnlPlaceholderLayout = new GroupLayout(pnlPlaceholder);
        pnlPlaceholder.setLayout(pnlPlaceholderLayout);
        pnlPlaceholderLayout.setHorizontalGroup(pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 317, Short.MAX_VALUE)
        );
        pnlPlaceholderLayout.setVerticalGroup(pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 29, Short.MAX_VALUE)
        );

        toolBar.add(pnlPlaceholder);

        lblScale.setText("#Label_Scale");
        lblScale.setName("lblScale"); // NOI18N
        toolBar.add(lblScale);

        scaleSlider.setMajorTickSpacing(5);
        scaleSlider.setMaximum(15);
        scaleSlider.setMinorTickSpacing(1);
        scaleSlider.setPaintTicks(true);
        scaleSlider.setSnapToTicks(true);
        // The slider keeps its default minimum of 0, so with maximum 15 the starting value 11
        // gives 5 columns.
        scaleSlider.setValue(11);
        scaleSlider.setMinimumSize(new Dimension(120, 25));
        scaleSlider.setName("scaleSlider"); // NOI18N
        scaleSlider.setOpaque(false);
        scaleSlider.setPreferredSize(new Dimension(120, 25));
        toolBar.add(scaleSlider);

        add(toolBar, BorderLayout.NORTH);

        // Several pages can be selected at once; removal acts on the whole selection, while saving
        // as a template uses only its first page.
        orderItemsList.setMultiSelect(true);
        orderItemsList.setName("orderItemsList"); // NOI18N
        add(orderItemsList, BorderLayout.CENTER);

    }

}
