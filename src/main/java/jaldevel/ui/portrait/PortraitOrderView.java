/*
 * Shows the images of one order as a thumbnail grid, with a toolbar to copy, remove or auto-crop
 * the selected thumbnails and a slider that sets the grid's column count. The constructor only
 * wires widgets and buttons. bind(Order) supplies the order, registers the thumbnail list for
 * image-list updates, installs the grid layout and a filter, and triggers a refresh. The selection
 * is read from the thumbnail list each time a button is pressed. Images handed over by reference
 * or by file are passed to a modal add-images dialog.
 */
package jaldevel.ui.portrait;

import java.awt.Cursor;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jaldevel.logic.Order;
import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.ImageGroupSelector;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageFilter;
import jaldevel.ui.design.Design;
import jaldevel.ui.dialogs.AddMultipleImages;
import jaldevel.ui.imaging.OrderImageReceiver;
import jaldevel.ui.imaging.ThumbnailGridLayoutManager;
import jaldevel.ui.imaging.ThumbnailSelectedListener;
import jaldevel.utils.Strings;

public class PortraitOrderView extends javax.swing.JPanel 
			implements OrderImageReceiver, ImageGroupSelector {

	// model
	private Order order;
	/**
	 * Grid layout returned by the thumbnail list in bind; the slider listener changes its column
	 * count and stays null until bind.
	 */
	private ThumbnailGridLayoutManager viewLayout;
	
    
    /** Creates new form PortraitOrderView */
    public PortraitOrderView() {
        initComponents();
		// Localization must follow initComponents, because the components it works on are only
		// created there.
		Strings.localize(this);

		orderItemsList.setPopupEnabled(true);
		orderItemsList.setMultiSelect(true);
		orderItemsList.setCropVisible(true);
		// Hint text comes from the string table, so it follows the same localization as the rest
		// of the panel.
		orderItemsList.setHint(Strings.get("Hint_AddToOrder"));
		setTransferHandler(new jaldevel.ui.imaging.ImageTransferHandler());
		
		btnRemove.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Taken at click time, so the dialog text and the deletion both use the selection
				// as it is at that moment.
				ImageGroup images = orderItemsList.getSelected();
				if (images.size() > 0) {
					// Uses the plural question when more than one image is selected and the
					// singular one for exactly one; nothing is asked for an empty selection.
					if (JOptionPane.showConfirmDialog(getRootPane(),
							images.size() > 1 ? Strings.get("Image_Remove_Many_Question") : 
										Strings.get("Image_Remove_One_Question"),
							Strings.appTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						// order is set only by bind, so pressing remove before bind fails with a
						// NullPointerException; the selection is cleared afterwards so it no
						// longer refers to removed images.
						order.getController().deleteImages(images);
						clearSelection();
					}
				}
			}
		});
		
		btnCopy.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ImageGroup images = orderItemsList.getSelected();
				if (images.size() > 0) {
					// The wait cursor goes on the top-level window and is reset in finally, so an
					// exception thrown by duplicate() cannot leave the window showing the busy
					// cursor.
					getTopLevelAncestor().setCursor(
						Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					try {
						images.duplicate();
					} finally {
						getTopLevelAncestor().setCursor(Cursor.getDefaultCursor());
					}
				}
			}
		});

		btnCrop.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// No size check here: an empty selection is passed straight to the controller, and
				// order must already be bound.
				order.getController().autoCropImages(orderItemsList.getSelected());
			}
		});


		// Runs last, after every toolbar button exists and has its listener.
		Design.colorizeButtons(toolBar, null);
	}

	/**
	 * Must be called before any button action or image hand-over, since each of those dereferences
	 * order.
	 */
	public void bind(Order order) {
		this.order = order;
		order.addImageListListener(orderItemsList);

		viewLayout = orderItemsList.useGridLayout();
		// Higher slider values mean fewer columns: the initial value 11 with maximum 15 gives 15 -
		// 11 + 1 = 5 columns, value 15 gives 1, and value 0 gives 16.
		viewLayout.setColumns(scaleSlider.getMaximum() - scaleSlider.getValue() + 1, 
				false);
		scaleSlider.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				// Same formula as in bind; the second argument reports whether the user is still
				// dragging the slider.
				viewLayout.setColumns(scaleSlider.getMaximum() - scaleSlider.getValue() + 1, 
					scaleSlider.getValueIsAdjusting());
				// The new column count only takes effect on screen after this view update.
				orderItemsList.updateView();
			}
		});
		// Only images whose state reports that they belong to the order are shown; other images of
		// the order stay hidden from this grid.
		orderItemsList.setImageFilter(new OrderImageFilter() {
			@Override
			public boolean acceptImage(OrderImage img) {
				return img.getState().belongsToOrder();
			}
		});
		// Called after the listener and filter are in place, so the refreshed lists reach this
		// grid already filtered.
		order.refreshImageLists();
	}

	@Override
	public ImageGroup getSelected() {
		return orderItemsList.getSelected();
	}

	public boolean setSelected(OrderImage img) {
		// Returns whatever the thumbnail list reports for the given image.
		return orderItemsList.setSelected(img);
	}

	public void clearSelection() {
		orderItemsList.clearSelection();
	}

	@Override
	public boolean receiveImagesByRef(List<String> refs) {
		// A null list counts as handled and returns true without opening the dialog; an empty list
		// still opens it with zero images.
		if (refs == null) {
			return true;
		}
		OrderImage[] images = new OrderImage[refs.size()];
		int i = 0;
		for (String ref: refs) {
			// Each reference is resolved through the bound order, keeping the order of the given
			// list.
			images[i++] = order.getReferencedImage(ref);
		}
		// Assumes the top-level ancestor is a Frame; inside any other window type this cast throws
		// ClassCastException.
		AddMultipleImages dlg = new AddMultipleImages((Frame)getTopLevelAncestor(), true);
		dlg.processImages(order, images);
		return true;
	}

	@Override
	public boolean receiveImagesByFile(List<File> files) {
		if (files == null) {
			return true;
		}
		AddMultipleImages dlg = new AddMultipleImages((Frame)getTopLevelAncestor(), true);
		// Files are passed as an array in list order; like the reference path, the method reports
		// true once the dialog has been given the images.
		dlg.processImages(order, files.toArray(new File[0]));
		return true;
	}

	public void removeThumbnailSelectedListener(ThumbnailSelectedListener listener) {
		orderItemsList.removeThumbnailSelectedListener(listener);
	}

	public void addThumbnailSelectedListener(ThumbnailSelectedListener listener) {
		orderItemsList.addThumbnailSelectedListener(listener);
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        toolBar = new javax.swing.JToolBar();
        btnCopy = new javax.swing.JButton();
        btnRemove = new javax.swing.JButton();
        jSeparator2 = new javax.swing.JToolBar.Separator();
        btnCrop = new javax.swing.JButton();
        pnlPlaceholder = new javax.swing.JPanel();
        lblScale = new javax.swing.JLabel();
        scaleSlider = new javax.swing.JSlider();
        orderItemsList = new jaldevel.ui.imaging.ThumbnailList();

        setName("Form"); // NOI18N
        setLayout(new java.awt.BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar"); // NOI18N

        btnCopy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/copy22.png"))); // NOI18N
        btnCopy.setText("#Image_Copy");
        btnCopy.setFocusable(false);
        btnCopy.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnCopy.setName("btnCopy"); // NOI18N
        toolBar.add(btnCopy);

        btnRemove.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/delete22.png"))); // NOI18N
        btnRemove.setText("#Image_Remove_Selected");
        btnRemove.setFocusable(false);
        btnRemove.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnRemove.setName("btnRemove"); // NOI18N
        toolBar.add(btnRemove);

        jSeparator2.setName("jSeparator2"); // NOI18N
        jSeparator2.setPreferredSize(new java.awt.Dimension(12, 0));
        toolBar.add(jSeparator2);

        btnCrop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/crop22.png"))); // NOI18N
        btnCrop.setText("#Button_Crop");
        btnCrop.setFocusable(false);
        btnCrop.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        btnCrop.setName("btnCrop"); // NOI18N
        toolBar.add(btnCrop);

        pnlPlaceholder.setName("pnlPlaceholder"); // NOI18N
        pnlPlaceholder.setOpaque(false);
        // Spacer with a very large preferred width, so it takes the free toolbar space and pushes
        // the scale label and slider to the right end.
        pnlPlaceholder.setPreferredSize(new java.awt.Dimension(32767, 24));

        org.jdesktop.layout.GroupLayout pnlPlaceholderLayout = new org.jdesktop.layout.GroupLayout(pnlPlaceholder);
        pnlPlaceholder.setLayout(pnlPlaceholderLayout);
        pnlPlaceholderLayout.setHorizontalGroup(
            pnlPlaceholderLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 193, Short.MAX_VALUE)
        );
        pnlPlaceholderLayout.setVerticalGroup(
            pnlPlaceholderLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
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
        // Range 0..15 snapping to whole ticks; the start value 11 corresponds to 5 grid columns
        // once bind applies the formula.
        scaleSlider.setValue(11);
        scaleSlider.setMinimumSize(new java.awt.Dimension(120, 25));
        scaleSlider.setName("scaleSlider"); // NOI18N
        scaleSlider.setOpaque(false);
        scaleSlider.setPreferredSize(new java.awt.Dimension(120, 25));
        toolBar.add(scaleSlider);

        add(toolBar, java.awt.BorderLayout.NORTH);

        orderItemsList.setName("orderItemsList"); // NOI18N
        add(orderItemsList, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCopy;
    private javax.swing.JButton btnCrop;
    private javax.swing.JButton btnRemove;
    private javax.swing.JToolBar.Separator jSeparator2;
    private javax.swing.JLabel lblScale;
    private jaldevel.ui.imaging.ThumbnailList orderItemsList;
    private javax.swing.JPanel pnlPlaceholder;
    private javax.swing.JSlider scaleSlider;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}
