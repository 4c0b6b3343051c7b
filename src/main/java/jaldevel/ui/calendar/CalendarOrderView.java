/*
 * Swing panel for a calendar order, split vertically into a list of calendar template pages on top
 * and a list of actual calendar pages below. bind must be called before any button, drop or
 * selection call, because those handlers read the order field. Toolbar buttons forward to the
 * order's CalendarOrderProperties or CalendarController and then recompute which buttons are
 * enabled. The two sliders set the thumbnail column count. receiveImagesByRef handles drops: it
 * places an image into a page, reorders pages through a dialog, or generates a calendar from a
 * template dropped on the pages area.
 */
package jaldevel.ui.calendar;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.layout.GroupLayout;

import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.calendar.CalendarController;
import jaldevel.logic.calendar.CalendarOrderProperties;
import jaldevel.logic.calendar.TemplateContainer;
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

public class CalendarOrderView extends JPanel implements OrderImageReceiver
{
	/**
	 * Null until bind runs; every listener and helper below dereferences it.
	 */
	private jaldevel.logic.Order order;

	public CalendarOrderView()
	{
		super();
		// The components must exist before the localize and colorize calls, since those calls are
		// handed the toolbars and buttons built here.
		initComponents();

		Strings.localize(this);

		Design.colorizeButtons(toolBarTemplates, btnGenerateCalendar);
		Design.colorizeButtons(toolBarPages, null);

		btnAddTemplate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// After adding a page, the enabled state of every button is recomputed, because
				// the selection it depends on may have changed.
				getOrderProperties().addTemplatePage();
				updateButtonState();
			}
		});
		btnAddPage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getOrderProperties().addNormalPage(order);
				updateButtonState();
			}
		});
		btnRemoveTemplate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Deletion runs only on an explicit Yes; No or closing the dialog leaves the pages
				// untouched.
				if (JOptionPane.showConfirmDialog(CalendarOrderView.this,
					Strings.format("Album_Page_Remove"), Strings.appTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				{
					// Template pages are deleted from the template storage rather than from the
					// order itself; getTemplateStorage also attaches the current controller before
					// the delete.
					getOrderProperties().deletePage(getTemplateStorage(), listTemplates.getSelected());
					updateButtonState();
				}
			}
		});
		btnRemovePage.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (JOptionPane.showConfirmDialog(CalendarOrderView.this,
					Strings.format("Album_Page_Remove"), Strings.appTitle(),
					JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
				{
					getOrderProperties().deletePage(order, listPages.getSelected());
					updateButtonState();
				}
			}
		});
		btnGenerateCalendar.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The whole selected template group is passed, so several selected templates feed
				// one generation call.
				getController().generateCalendar(listTemplates.getSelected());
			}
		});
		btnCopyTemplate.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				getController().copyTemplate(listTemplates.getSelected());
			}
		});
		// Registered on both lists, so a selection change in either one re-evaluates all four
		// buttons.
		addThumbnailSelectedListener(new ThumbnailSelectedListener()
		{
			public void thumbnailSelected(ThumbnailPanel th)
			{
				updateButtonState();
			}
		});
	}

	/**
	 * The remove buttons follow canDelete for their own list's selection, while generate and copy
	 * need at least one selected template (count not zero).
	 */
	private void updateButtonState()
	{
		btnRemoveTemplate.setEnabled(getOrderProperties().
			canDelete(listTemplates.getSelected()));
		btnRemovePage.setEnabled(getOrderProperties().
			canDelete(listPages.getSelected()));
		btnGenerateCalendar.setEnabled(listTemplates.getSelected().getCount() != 0);
		btnCopyTemplate.setEnabled(listTemplates.getSelected().getCount() != 0);
	}

	private CalendarOrderProperties getOrderProperties()
	{
		// The cast assumes the bound order carries calendar properties; any other order type fails
		// here with a ClassCastException.
		return (CalendarOrderProperties)order.getOrderProperties();
	}

	private CalendarController getController()
	{
		return (CalendarController)order.getController();
	}

	private TemplateContainer getTemplateStorage()
	{
		// The controller is set on every call, so whatever uses the returned container works with
		// the bound order's controller.
		TemplateContainer ord =  getOrderProperties().getTemplateStorage();
		ord.setController(getController());
		return ord;
	}

	/**
	 * Switches the list to a grid and wires the slider to it in reverse: columns = maximum - value
	 * + 1. With maximum 15, value 15 gives 1 column (largest thumbnails), value 11 gives 5, value
	 * 0 gives 16. The adjusting flag lets the layout know a drag is still in progress.
	 */
	private void prepareThumbnailLists(ThumbnailList thList, final JSlider scaleSlider)
	{
		final ThumbnailGridLayoutManager viewLayout = thList.useGridLayout();
		scaleSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				viewLayout.setColumns(scaleSlider.getMaximum() -
					scaleSlider.getValue() + 1, scaleSlider.getValueIsAdjusting());
				// The view is refreshed after every column change so the thumbnails reflow at
				// once.
				thList.updateView();
			}
		});
	}

	/**
	 * Binds both lists to their data sources. The pages list listens to the order and the
	 * templates list to the template storage. Filters then keep template pages and actual pages in
	 * their own lists. The filters are installed before refreshImageLists so that the first fill
	 * is already filtered.
	 */
	public void bind(jaldevel.logic.Order order)
	{
		this.order = order;

		order.addImageListListener(listPages);
		getTemplateStorage().addImageListListener(listTemplates);
		prepareThumbnailLists(listPages, scalePages);
		prepareThumbnailLists(listTemplates, scaleTemplates);

		listTemplates.setImageFilter(new OrderImageFilter()
		{
			public boolean acceptImage(OrderImage img)
			{
				return CalendarController.isTemplatePage(img);
			}
		});

		listPages.setImageFilter(new OrderImageFilter()
		{
			public boolean acceptImage(OrderImage img)
			{
				return CalendarController.isActualPage(img);
			}
		});

		order.refreshImageLists();
		getTemplateStorage().refreshImageLists();

		// Runs last so the buttons reflect the selection state of the freshly filled lists.
		updateButtonState();
	}

	public boolean receiveImagesByRef(List<String> refs)
	{
		// A null list is answered with true and nothing is done.
		if (refs == null)
		{
			return true;
		}
		// The drop target is read from the current mouse position before any dialog opens, so
		// later prompts cannot change which component is treated as the target.
		Component dropTarget = findComponentAt(getMousePosition(true));
		if (refs.size() != 1)
		{
			return false;
		}

		// The reference is resolved against the order first and then against the template storage,
		// so drags from either list are found.
		OrderImage sourceImage = order.getReferencedImage(refs.get(0));
		if (sourceImage == null)
		{
			sourceImage = getTemplateStorage().getReferencedImage(refs.get(0));
		}
		if (sourceImage == null)
		{
			return false;
		}
		// The order that owns the source, either the bound order or the template storage, receives
		// any swap or insert below.
		jaldevel.logic.Order currentOrder = sourceImage.getOrder();

		// A plain image dropped on a thumbnail goes into that thumbnail's page. Dropped anywhere
		// else, it needs both a Yes to the prompt and a drop point inside the pages panel, and
		// only then is a new page created for it.
		if (AlbumHelper.getImageType(sourceImage) == AlbumImageType.Image)
		{
			AlbumPage page = null;
			ThumbnailPanel pnl = null;
			OrderImage targetImage = null;

			if (dropTarget instanceof ThumbnailPanel)
			{
				pnl = (ThumbnailPanel)dropTarget;
				targetImage = pnl.getOrderImage();
				// The cast assumes every thumbnail in these lists is backed by an AlbumPage.
				page = (AlbumPage)targetImage.getImageSource();
			}
			else
			{
				if (JOptionPane.showConfirmDialog(this, Strings.format("Album_Add_Page_For",
					sourceImage.getImageName()),
					Strings.appTitle(), JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE) != JOptionPane.YES_OPTION)
				{
					return false;
				}
				if (!pnlPages.isAncestorOf(dropTarget))
				{
					return false;
				}

				page = getOrderProperties().addNormalPage(order);
			}

			// A wait cursor is shown while the image is put into the page; the finally block
			// restores the default cursor even if putImage throws.
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try
			{
				page.putImage(sourceImage);
				if (targetImage != null)
				{
					// Only a drop onto an existing thumbnail refreshes that image and panel; for a
					// new page both are null, and the list picks the page up through its own
					// listener.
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

		// Dropping one page onto a different page of the same kind (both actual or both template)
		// opens the move dialog. Dropping a page onto a page of the other kind skips the dialog.
		if (AlbumHelper.getImageType(sourceImage) == AlbumImageType.AlbumPage)
		{
			OrderImage targetImage = null;
			if (dropTarget instanceof ThumbnailPanel)
			{
				targetImage = ((ThumbnailPanel)dropTarget).getOrderImage();
			}

			if ((targetImage != null) &&
				(sourceImage != targetImage) &&
				(CalendarController.isActualPage(targetImage) ==
				CalendarController.isActualPage(sourceImage)))
			{
				ImageMoveDialog dlg = new ImageMoveDialog(sourceImage, targetImage);
				dlg.setLocationRelativeTo(dropTarget);
				dlg.toFront();
				dlg.setVisible(true);
				// A result other than the three listed cases changes nothing, but the names are
				// still refreshed and true is returned.
				switch (dlg.getDialogResult())
				{
					case Swap:
						currentOrder.swapImages(sourceImage, targetImage);
						break;
					case InsertAfter:
						currentOrder.insertImage(sourceImage, targetImage, true);
						break;
					case InsertBefore:
						currentOrder.insertImage(sourceImage, targetImage, false);
						break;
				}
				// Page names are recomputed after the reorder, for the order that actually
				// changed.
				getOrderProperties().refreshPageNames(currentOrder);
				updateButtonState();
				invalidate();
				repaint();
				return true;
			}
			// A template dropped anywhere inside the pages panel generates a calendar from that
			// single template. For example, a template dropped onto an actual page thumbnail fails
			// the kind check above and lands here.
			if (CalendarController.isTemplatePage(sourceImage) &&
				pnlPages.isAncestorOf(dropTarget))
			{
				getController().generateCalendar(sourceImage);
				return true;
			}
		}
		// Any other combination of source type and drop target is refused.
		return false;
	}

	public boolean receiveImagesByFile(List<File> files)
	{
		// Dropped files are always refused; only references to existing images are accepted.
		return false;
	}

	public ImageGroup getSelected()
	{
		// A template selection takes precedence; the pages selection is used only when no
		// templates are selected.
		ImageGroup result = listTemplates.getSelected();
		if (result == null)
		{
			result = listPages.getSelected();
		}
		return result;
	}

	/**
	 * Routes the image to the list that matches its page kind. The other list is cleared only when
	 * the target list accepted the selection. A null image, or an image of neither kind, returns
	 * false with both selections left as they were.
	 */
	public boolean setSelected(OrderImage img)
	{
		if (img != null)
		{
			if (CalendarController.isTemplatePage(img))
			{
				if (listTemplates.setSelected(img))
				{
					listPages.clearSelection();
					return true;
				}
			}
			else if (CalendarController.isActualPage(img))
			{
				if (listPages.setSelected(img))
				{
					listTemplates.clearSelection();
					return true;
				}
			}
		}
		return false;
	}

	public void clearSelection()
	{
		// Clears both lists, so getSelected then has no selection in either one.
		listPages.clearSelection();
		listTemplates.clearSelection();
	}

	public void removeThumbnailSelectedListener(ThumbnailSelectedListener li)
	{
		// Removes the listener from both lists, matching addThumbnailSelectedListener.
		listPages.removeThumbnailSelectedListener(li);
		listTemplates.removeThumbnailSelectedListener(li);
	}

	/**
	 * Final because the constructor calls it; a subclass override would otherwise run before the
	 * subclass is initialized.
	 */
	public final void addThumbnailSelectedListener(ThumbnailSelectedListener li)
	{
		listPages.addThumbnailSelectedListener(li);
		listTemplates.addThumbnailSelectedListener(li);
	}

    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        splitPane = new JSplitPane();
        pnlTemplates = new JPanel();
        toolBarTemplates = new JToolBar();
        btnGenerateCalendar = new JButton();
        jSeparator1 = new JToolBar.Separator();
        btnAddTemplate = new JButton();
        btnRemoveTemplate = new JButton();
        btnCopyTemplate = new JButton();
        pnlPlaceholder = new JPanel();
        lblScale = new JLabel();
        scaleTemplates = new JSlider();
        listTemplates = new ThumbnailList();
        pnlPages = new JPanel();
        toolBarPages = new JToolBar();
        btnAddPage = new JButton();
        btnRemovePage = new JButton();
        pnlPlaceholder1 = new JPanel();
        lblScale1 = new JLabel();
        scalePages = new JSlider();
        listPages = new ThumbnailList();

        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        // The divider starts 180 pixels from the top, which sets the initial height of the
        // template area.
        splitPane.setDividerLocation(180);
        splitPane.setDividerSize(10);
        splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        splitPane.setName("splitPane"); // NOI18N
        splitPane.setOneTouchExpandable(true);
        // Only a starting size; the split pane fills the center of this panel's BorderLayout.
        splitPane.setPreferredSize(new Dimension(600, 94));
        splitPane.setRequestFocusEnabled(false);

        pnlTemplates.setName("pnlTemplates"); // NOI18N
        pnlTemplates.setLayout(new BorderLayout());

        toolBarTemplates.setFloatable(false);
        toolBarTemplates.setRollover(true);
        toolBarTemplates.setName("toolBarTemplates"); // NOI18N
        toolBarTemplates.setPreferredSize(new Dimension(600, 31));

        btnGenerateCalendar.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/images22.png"))); // NOI18N
        btnGenerateCalendar.setText("#Calendar_Generate");
        btnGenerateCalendar.setFocusable(false);
        btnGenerateCalendar.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnGenerateCalendar.setName("btnGenerateCalendar"); // NOI18N
        toolBarTemplates.add(btnGenerateCalendar);

        jSeparator1.setName("jSeparator1"); // NOI18N
        toolBarTemplates.add(jSeparator1);

        btnAddTemplate.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/add_green_22.png"))); // NOI18N
        btnAddTemplate.setText("#Calendar_Add_Template");
        btnAddTemplate.setFocusable(false);
        btnAddTemplate.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnAddTemplate.setName("btnAddTemplate"); // NOI18N
        toolBarTemplates.add(btnAddTemplate);

        btnRemoveTemplate.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/delete22.png"))); // NOI18N
        btnRemoveTemplate.setText("#Remove");
        btnRemoveTemplate.setFocusable(false);
        btnRemoveTemplate.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnRemoveTemplate.setName("btnRemoveTemplate"); // NOI18N
        toolBarTemplates.add(btnRemoveTemplate);

        btnCopyTemplate.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/copy22.png"))); // NOI18N
        btnCopyTemplate.setText("#Copy");
        btnCopyTemplate.setFocusable(false);
        btnCopyTemplate.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnCopyTemplate.setName("btnCopyTemplate"); // NOI18N
        toolBarTemplates.add(btnCopyTemplate);

        pnlPlaceholder.setName("pnlPlaceholder"); // NOI18N
        pnlPlaceholder.setOpaque(false);
        // A transparent filler with a very large preferred width; its layout lets it grow to
        // Short.MAX_VALUE, so it takes up spare toolbar width between the buttons and the scale
        // controls.
        pnlPlaceholder.setPreferredSize(new Dimension(32767, 24));

        GroupLayout pnlPlaceholderLayout = new GroupLayout(pnlPlaceholder);
        pnlPlaceholder.setLayout(pnlPlaceholderLayout);
        pnlPlaceholderLayout.setHorizontalGroup(
            pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 130, Short.MAX_VALUE)
        );
        pnlPlaceholderLayout.setVerticalGroup(
            pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 29, Short.MAX_VALUE)
        );

        toolBarTemplates.add(pnlPlaceholder);

        lblScale.setText("#Label_Scale");
        lblScale.setName("lblScale"); // NOI18N
        toolBarTemplates.add(lblScale);

        // The range is 0 to 15 in whole steps (default minimum, ticks of 1 with snapping). The
        // start value 11 maps to 15 - 11 + 1 = 5 columns under the formula in
        // prepareThumbnailLists.
        scaleTemplates.setMajorTickSpacing(5);
        scaleTemplates.setMaximum(15);
        scaleTemplates.setMinorTickSpacing(1);
        scaleTemplates.setPaintTicks(true);
        scaleTemplates.setSnapToTicks(true);
        scaleTemplates.setValue(11);
        scaleTemplates.setMinimumSize(new Dimension(120, 25));
        scaleTemplates.setName("scaleTemplates"); // NOI18N
        scaleTemplates.setOpaque(false);
        scaleTemplates.setPreferredSize(new Dimension(120, 25));
        toolBarTemplates.add(scaleTemplates);

        pnlTemplates.add(toolBarTemplates, BorderLayout.NORTH);

        // Multi-selection is why selections are handled as ImageGroups with counts rather than as
        // single images.
        listTemplates.setMultiSelect(true);
        listTemplates.setName("listTemplates"); // NOI18N
        pnlTemplates.add(listTemplates, BorderLayout.CENTER);

        splitPane.setTopComponent(pnlTemplates);

        pnlPages.setName("pnlPages"); // NOI18N
        pnlPages.setLayout(new BorderLayout());

        toolBarPages.setFloatable(false);
        toolBarPages.setRollover(true);
        toolBarPages.setName("toolBarPages"); // NOI18N

        btnAddPage.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/add_green_22.png"))); // NOI18N
        btnAddPage.setText("#Calendar_Add_Page");
        btnAddPage.setFocusable(false);
        btnAddPage.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnAddPage.setName("btnAddPage"); // NOI18N
        toolBarPages.add(btnAddPage);

        btnRemovePage.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/delete22.png"))); // NOI18N
        btnRemovePage.setText("#Remove");
        btnRemovePage.setFocusable(false);
        btnRemovePage.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnRemovePage.setName("btnRemovePage"); // NOI18N
        toolBarPages.add(btnRemovePage);

        pnlPlaceholder1.setOpaque(false);
        pnlPlaceholder1.setName("pnlPlaceholder1"); // NOI18N
        // Same filler role as in the templates toolbar, pushing the pages scale controls toward
        // the right.
        pnlPlaceholder1.setPreferredSize(new Dimension(32767, 24));

        GroupLayout pnlPlaceholder1Layout = new GroupLayout(pnlPlaceholder1);
        pnlPlaceholder1.setLayout(pnlPlaceholder1Layout);
        pnlPlaceholder1Layout.setHorizontalGroup(
            pnlPlaceholder1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 352, Short.MAX_VALUE)
        );
        pnlPlaceholder1Layout.setVerticalGroup(
            pnlPlaceholder1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 29, Short.MAX_VALUE)
        );

        toolBarPages.add(pnlPlaceholder1);

        lblScale1.setText("#Label_Scale");
        lblScale1.setName("lblScale1"); // NOI18N
        toolBarPages.add(lblScale1);

        // Same 0 to 15 range and start value as the templates slider, so both lists use the same
        // column mapping.
        scalePages.setMajorTickSpacing(5);
        scalePages.setMaximum(15);
        scalePages.setMinorTickSpacing(1);
        scalePages.setPaintTicks(true);
        scalePages.setSnapToTicks(true);
        scalePages.setValue(11);
        scalePages.setMinimumSize(new Dimension(120, 25));
        scalePages.setName("scalePages"); // NOI18N
        scalePages.setOpaque(false);
        scalePages.setPreferredSize(new Dimension(120, 25));
        toolBarPages.add(scalePages);

        pnlPages.add(toolBarPages, BorderLayout.NORTH);

        listPages.setMultiSelect(true);
        listPages.setName("listPages"); // NOI18N
        // The pages list sits inside pnlPages, which receiveImagesByRef uses as the region for
        // creating pages and generating calendars.
        pnlPages.add(listPages, BorderLayout.CENTER);

        splitPane.setBottomComponent(pnlPages);

        add(splitPane, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton btnAddPage;
    private JButton btnAddTemplate;
    private JButton btnCopyTemplate;
    private JButton btnGenerateCalendar;
    private JButton btnRemovePage;
    private JButton btnRemoveTemplate;
    private JToolBar.Separator jSeparator1;
    private JLabel lblScale;
    private JLabel lblScale1;
    /**
     * Shows only actual calendar pages, through the filter set in bind.
     */
    private ThumbnailList listPages;
    /**
     * Shows only template pages from the template storage, through the filter set in bind.
     */
    private ThumbnailList listTemplates;
    /**
     * Also serves as the hit area for drops that create pages or generate a calendar.
     */
    private JPanel pnlPages;
    private JPanel pnlPlaceholder;
    private JPanel pnlPlaceholder1;
    private JPanel pnlTemplates;
    private JSlider scalePages;
    private JSlider scaleTemplates;
    private JSplitPane splitPane;
    private JToolBar toolBarPages;
    private JToolBar toolBarTemplates;
    // End of variables declaration//GEN-END:variables
}
