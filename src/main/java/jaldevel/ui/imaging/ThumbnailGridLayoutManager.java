/*
 * Arranges a container's children as square cells in a fixed number of columns, filling each row
 * left to right before wrapping down. Cell size is the inner width divided by the column count,
 * shrunk when that keeps a hidden vertical scrollbar from appearing; the preferred height covers
 * every row, and layout passes the adjusting flag to each thumbnail panel.
 */
package jaldevel.ui.imaging;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollBar;

public class ThumbnailGridLayoutManager extends BaseThumbnailLayoutManager {
	private boolean isAdjusting = false;
	private int columns = 8;

	public ThumbnailGridLayoutManager(JScrollBar scrollBar) {
		super(scrollBar);
	}

	/**
	 * Columns must be positive, since sizing divides by it.
	 */
	public void setColumns(int columns, boolean isAdjusting) {
		this.columns = columns;
		this.isAdjusting = isAdjusting;
	}

	private int calculateBestFitSize(Container parent) {
		Insets insets = parent.getInsets();
		int border = insets.left + insets.right;
		int size = (parent.getWidth() - border) / columns;
		int rows = (int)Math.ceil((float)parent.getComponentCount() / columns);
		int height = size * rows;
		int extent = scrollBar.getModel().getExtent();
		// If the hidden scrollbar would appear, shrink cells so all rows fit the visible extent
		if (!scrollBar.isVisible() && height > extent) {
			// Example: width 800 and 8 columns give 100px cells; 20 components need 3 rows, 300px;
			// with extent 290 and a 15px scrollbar, 300 - 45 = 255 fits, so cells become 290 / 3 =
			// 96.
			int adjustedBy = rows * scrollBar.getWidth();
			if (height - adjustedBy <= extent)
				size = extent / rows;
		}
		return size;
	}

	@Override
	public Dimension preferredLayoutSize(Container parent) {
		int cellSize = calculateBestFitSize(parent);
		int rows = (int)Math.ceil((double)parent.getComponentCount() / columns);
		return new Dimension(0, rows * cellSize);
	}

	@Override
	public void layoutContainer(Container parent) {
		int size = calculateBestFitSize(parent);
		int x = 0, y = 0;
		for (Component comp : parent.getComponents()) {
			int newX = x + size;
			// Wrapping uses the column count, not the parent width.
			if (newX > columns * size) {
				x = 0;
				y += size;
				newX = size;
			}
			comp.setBounds(x, y, size, size);
			x = newX;

			if (comp instanceof ThumbnailPanel)
				((ThumbnailPanel)comp).setIsAdjusting(isAdjusting);
		}
	}

	@Override
	public Dimension minimumLayoutSize(Container parent) {
		return preferredLayoutSize(parent);
	}
}
