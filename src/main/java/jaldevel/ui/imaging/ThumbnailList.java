/*
 * Shows a scrollable panel of thumbnails driven by image list events and tracks which are
 * selected. updateImage filters events and changes the thumbnails list; outside a bulk update the
 * panel follows on the event thread, otherwise updateCompleted rebuilds it from the sorted list.
 * Clicks and setSelected change panel flags, and getSelected copies them into the shared
 * ImageGroup.
 */
package jaldevel.ui.imaging;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import jaldevel.logic.imaging.ImageGroup;
import jaldevel.logic.imaging.ImageListListener;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.logic.imaging.OrderImageFilter;
import jaldevel.ui.common.HintLabel;
import jaldevel.ui.design.SolidColorPanel;

public class ThumbnailList extends JPanel implements ImageListListener {
	private static ImageTransferHandler transferHandler = new ImageTransferHandler();

	/**
	 * Set by any add or remove; updateCompleted only syncs selection and rebuilds the panel while
	 * it is true.
	 */
	private volatile boolean needRefresh = false;
	private OrderImageFilter imageFilter;
	/**
	 * Ordered list behind shift ranges and neighbour lookup; updateCompleted sorts it and re-adds
	 * panels in that order.
	 */
	private List<ThumbnailPanel> thumbnails;
	private Set<ThumbnailSelectedListener> thumbnailSelectedHandlers;
	private MouseAdapter onThumbnailClick;
	private ImageGroup selectedImages;
	private ThumbnailPanel lastSelected;
	private boolean multiSelect = false;
	private boolean popupEnabled = false;
	private boolean cropVisible = false;
	/**
	 * While true, add and remove change only the thumbnails list and leave the visible panel to
	 * updateCompleted.
	 */
	private volatile boolean bulkUpdate = false;

	private HintLabel hintLabel;
	private SolidColorPanel pnlThumbnails;
	private JScrollPane scrollPane;

	public ThumbnailList() {
		initComponents();

		onThumbnailClick = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				thumbnailClick(e);
			}
		};

		setTransferHandler(transferHandler);
		thumbnailSelectedHandlers = new LinkedHashSet<ThumbnailSelectedListener>();
		thumbnails = new LinkedList<ThumbnailPanel>();
		scrollPane.getHorizontalScrollBar().setUnitIncrement(16);
		scrollPane.getHorizontalScrollBar().setBlockIncrement(64);
		scrollPane.getVerticalScrollBar().setUnitIncrement(16);
		scrollPane.getVerticalScrollBar().setBlockIncrement(64);
		selectedImages = new ImageGroup();
	}

	public void setHint(String text) {
		hintLabel.setText(text);
	}

	private void thumbnailClick(MouseEvent e) {
		ThumbnailPanel src = (ThumbnailPanel)e.getSource();
		// Ctrl or Meta toggles just the clicked panel and leaves the rest unchanged.
		if (multiSelect && (e.isControlDown() || e.isMetaDown())) {
			src.setSelected(!src.isSelected());
		} else if (multiSelect && e.isShiftDown()) {
			boolean selectionMode = lastSelected == null;
			for (ThumbnailPanel pnl : thumbnails) {
				if (pnl == lastSelected || pnl == src) {
					if (lastSelected != src)
						selectionMode = !selectionMode;
					pnl.setSelected(true);
				} else
					pnl.setSelected(selectionMode);
			}
		} else {
			for (ThumbnailPanel pnl : thumbnails) {
				if (pnl != src)
					pnl.setSelected(false);
			}
			src.setSelected(true);
		}

		// Shift-clicks keep the old anchor, so consecutive shift-clicks measure from the same
		// panel.
		if (!multiSelect || !e.isShiftDown())
			lastSelected = src;

		// Syncs the ImageGroup before listeners run, so they see the new selection.
		getSelected();
		fireThumbnailSelectedEvent(src);
	}

	void fireThumbnailSelectedEvent(ThumbnailPanel th) {
		for (ThumbnailSelectedListener l : thumbnailSelectedHandlers)
			l.thumbnailSelected(th);
	}

	/**
	 * Returns the current image, up to four that follow it, then up to two before it, nearest
	 * first; empty if current is not in the list. Example: current at index 5 of 10 gives indices
	 * 5, 6, 7, 8, 9, 4, 3.
	 */
	public List<OrderImage> getNearest(ThumbnailPanel current) {
		List<OrderImage> result = new ArrayList<OrderImage>(6);
		ListIterator<ThumbnailPanel> iterator = thumbnails.listIterator();
		while (iterator.hasNext()) {
			ThumbnailPanel pnl = iterator.next();
			if (pnl != current)
				continue;

			result.add(current.getOrderImage());
			for (int i = 0; i < 4; ++i) {
				if (iterator.hasNext())
					result.add(iterator.next().getOrderImage());
			}
			// Step back to just before the current panel
			for (int i = 0; i < result.size(); ++i)
				iterator.previous();
			for (int i = 0; i < 2; ++i) {
				if (iterator.hasPrevious())
					result.add(iterator.previous().getOrderImage());
			}
			break;
		}
		return result;
	}

	/**
	 * Adds selected panels' images and removes unselected ones, calling notifyChange only when
	 * some add or remove returned true, so calls without changes stay silent.
	 */
	public ImageGroup getSelected() {
		boolean isChanged = false;
		for (ThumbnailPanel pnl : thumbnails) {
			OrderImage img = pnl.getOrderImage();
			if (pnl.isSelected()) {
				isChanged = selectedImages.add(img) || isChanged;
			} else {
				isChanged = selectedImages.remove(img) || isChanged;
			}
		}
		if (isChanged)
			selectedImages.notifyChange();
		return selectedImages;
	}

	public List<OrderImage> getAllImages() {
		List<OrderImage> images = new ArrayList<OrderImage>(thumbnails.size());
		for (ThumbnailPanel pnl : thumbnails) {
			images.add(pnl.getOrderImage());
		}
		return images;
	}

	public OrderImage selectFirst() {
		if (thumbnails.isEmpty())
			return null;
		OrderImage img = thumbnails.get(0).getOrderImage();
		return setSelected(img) ? img : null;
	}

	/**
	 * Selects each panel whose image equals img, notifying listeners and moving the anchor for
	 * each match, and deselects all others; false if nothing matched.
	 */
	public boolean setSelected(OrderImage img) {
		boolean success = false;
		for (ThumbnailPanel pnl : thumbnails) {
			if (pnl.getOrderImage().equals(img)) {
				success = true;
				pnl.setSelected(true);
				for (ThumbnailSelectedListener l : thumbnailSelectedHandlers)
					l.thumbnailSelected(pnl);
				lastSelected = pnl;
			} else {
				pnl.setSelected(false);
			}
		}
		getSelected();
		return success;
	}

	public void clearSelection() {
		for (ThumbnailPanel pnl : thumbnails)
			pnl.setSelected(false);
		getSelected();
	}

	public boolean isMultiSelect() {
		return multiSelect;
	}

	public void setMultiSelect(boolean multiSelect) {
		this.multiSelect = multiSelect;
	}

	public boolean isPopupEnabled() {
		return popupEnabled;
	}

	public void setPopupEnabled(boolean popupEnabled) {
		this.popupEnabled = popupEnabled;
	}

	public boolean isCropVisible() {
		return cropVisible;
	}

	public void setCropVisible(boolean cropVisible) {
		this.cropVisible = cropVisible;
	}

	public void updateView() {
		pnlThumbnails.revalidate();
	}

	public HorizontalListLayoutManager useHorizontalListLayout() {
		HorizontalListLayoutManager lm;
		// Reuses an installed manager of the same type; only a switch creates one and gives the
		// scroll bar a center-keeping model bound to it.
		if (pnlThumbnails.getLayout() instanceof HorizontalListLayoutManager) {
			lm = (HorizontalListLayoutManager)pnlThumbnails.getLayout();
		} else {
			lm = new HorizontalListLayoutManager(scrollPane.getHorizontalScrollBar());
			pnlThumbnails.setLayout(lm);
			scrollPane.getHorizontalScrollBar().setModel(new ThCenterBoundedRangeModel(lm));
		}
		return lm;
	}

	public VerticalListLayoutManager useVerticalListLayout() {
		VerticalListLayoutManager lm;
		if (pnlThumbnails.getLayout() instanceof VerticalListLayoutManager) {
			lm = (VerticalListLayoutManager)pnlThumbnails.getLayout();
		} else {
			lm = new VerticalListLayoutManager(scrollPane.getVerticalScrollBar());
			pnlThumbnails.setLayout(lm);
			scrollPane.getVerticalScrollBar().setModel(new ThCenterBoundedRangeModel(lm));
		}
		return lm;
	}

	public ThumbnailGridLayoutManager useGridLayout() {
		ThumbnailGridLayoutManager tglm;
		if (pnlThumbnails.getLayout() instanceof ThumbnailGridLayoutManager) {
			tglm = (ThumbnailGridLayoutManager)pnlThumbnails.getLayout();
		} else {
			tglm = new ThumbnailGridLayoutManager(scrollPane.getVerticalScrollBar());
			pnlThumbnails.setLayout(tglm);
			// The grid sizes to the width and grows only vertically, so the horizontal bar gets a
			// plain model not tied to any manager.
			scrollPane.getHorizontalScrollBar().setModel(new DefaultBoundedRangeModel());
			scrollPane.getVerticalScrollBar().setModel(new ThCenterBoundedRangeModel(tglm));
		}
		return tglm;
	}

	public void setImageFilter(OrderImageFilter imageFilter) {
		this.imageFilter = imageFilter;
	}

	public void addThumbnailSelectedListener(ThumbnailSelectedListener l) {
		thumbnailSelectedHandlers.add(l);
	}

	public void removeThumbnailSelectedListener(ThumbnailSelectedListener l) {
		thumbnailSelectedHandlers.remove(l);
	}

	@Override
	public synchronized void beginBulkUpdate() {
		bulkUpdate = true;
	}

	private void addThumbnail(OrderImage image) {
		final ThumbnailPanel th = new ThumbnailPanel(image, this);
		th.addMouseListener(onThumbnailClick);
		thumbnails.add(th);
		// Panel changes go through invokeLater so Swing components are touched on the event
		// thread.
		if (!bulkUpdate) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					pnlThumbnails.add(th);
				}
			});
		}
		needRefresh = true;
	}

	private void remThumbnail(final ThumbnailPanel th) {
		th.removeMouseListener(onThumbnailClick);
		th.excludeFromProcessing();
		thumbnails.remove(th);
		// Removed from the group here because getSelected only visits panels still in the list.
		selectedImages.remove(th.getOrderImage());
		if (!bulkUpdate) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					pnlThumbnails.remove(th);
				}
			});
		}
		needRefresh = true;
		if (th == lastSelected)
			lastSelected = null;
	}

	/**
	 * Unlike add and remove, this detaches panels from the view immediately on the calling thread
	 * and ignores bulkUpdate.
	 */
	public void clearThumbnails() {
		selectedImages.clear();
		for (ThumbnailPanel th : thumbnails) {
			th.excludeFromProcessing();
			pnlThumbnails.remove(th);
		}
		thumbnails.clear();
		needRefresh = true;
		lastSelected = null;
	}

	@Override
	public synchronized void updateImage(OrderImage image, ListAction action) {
		switch (action) {
		case Add:
			if (imageFilter == null || imageFilter.acceptImage(image))
				addThumbnail(image);
			break;

		case Remove:
			// Removes only the first matching panel; the break also stops iterating a list
			// remThumbnail has just changed.
			for (ThumbnailPanel th : thumbnails) {
				if (th.getOrderImage().equals(image)) {
					remThumbnail(th);
					break;
				}
			}
			break;

		// Replaces the image in a matching panel if the filter still accepts it, removes the panel
		// if not, and adds a panel when nothing matched but the image is accepted.
		case Update:
			boolean accepted = imageFilter == null || imageFilter.acceptImage(image);
			for (ThumbnailPanel th : thumbnails) {
				OrderImage oi = th.getOrderImage();
				if (oi.equals(image)) {
					if (accepted) {
						th.setOrderImage(image);
					} else {
						remThumbnail(th);
					}
					return;
				}
			}
			if (accepted)
				addThumbnail(image);
			break;

		default:
			break;
		}
	}

	@Override
	public synchronized void updateCompleted() {
		bulkUpdate = false;
		if (needRefresh) {
			getSelected();
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					// Same monitor as updateImage, so the list is not changed while it is sorted
					// and copied.
					synchronized (ThumbnailList.this) {
						// Rebuilds when there are thumbnails or the panel still shows leftovers;
						// an empty list with an empty panel is skipped.
						if (thumbnails.size() > 0 || pnlThumbnails.getComponentCount() != thumbnails.size()) {
							pnlThumbnails.removeAll();
							Collections.sort(thumbnails);
							for (ThumbnailPanel tp : thumbnails)
								pnlThumbnails.add(tp);
						}
					}
					pnlThumbnails.revalidate();
					pnlThumbnails.repaint();
				}
			});
			needRefresh = false;
		}
	}

	@Override
	public void paint(Graphics g) {
		super.paint(g);
		if (thumbnails.isEmpty()) {
			hintLabel.drawInside(this, g);
		}
	}

	private void initComponents() {
		hintLabel = new HintLabel();
		scrollPane = new JScrollPane();
		pnlThumbnails = new SolidColorPanel();

		hintLabel.setName("hintLabel");

		setName("Form");
		setOpaque(false);
		setLayout(new BorderLayout());

		scrollPane.setBorder(null);
		scrollPane.setMinimumSize(new Dimension(120, 60));
		scrollPane.setName("scrollPane");

		pnlThumbnails.setName("pnlThumbnails");
		scrollPane.setViewportView(pnlThumbnails);

		add(scrollPane, BorderLayout.CENTER);
	}

	// Keeps the visible center stable when the scroll range changes and reports it to the layout
	private static class ThCenterBoundedRangeModel extends DefaultBoundedRangeModel {
		private BaseThumbnailLayoutManager mngr;

		public ThCenterBoundedRangeModel(BaseThumbnailLayoutManager mngr) {
			this.mngr = mngr;
		}

		@Override
		public void setRangeProperties(int newValue, int newExtent, int newMin, int newMax, boolean adjusting) {
			// At value zero the manager gets Integer.MIN_VALUE instead of a center.
			if (newValue != 0) {
				int halfExtent = newExtent / 2;
				if (!adjusting) {
					int oldMax = getMaximum();
					// Outside a drag, a new maximum keeps the center at the same fraction: value
					// 200, extent 100 and old max 1000 put it at 250, or 0.25; new max 2000 gives
					// center 500 and value 450. An old max of 0 is skipped to avoid dividing by
					// zero.
					if (newMax != oldMax && oldMax != 0) {
						int center = getValue() + halfExtent;
						double relative = (double)center / oldMax;
						center = (int)(newMax * relative);
						int tmpNew = center - halfExtent;
						// The recomputed value is used only while it stays below the new maximum.
						if (tmpNew < newMax)
							newValue = tmpNew;
					}
				}
				mngr.setCenter(newValue + halfExtent);
			} else {
				mngr.setCenter(Integer.MIN_VALUE);
			}
			super.setRangeProperties(newValue, newExtent, newMin, newMax, adjusting);
		}
	}
}
