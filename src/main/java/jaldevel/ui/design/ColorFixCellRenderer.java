/*
 * Wraps another list renderer so that selected or hovered cells use the active color scheme's
 * foreground. On its first call it adds mouse listeners to the list that keep the hovered index in
 * the list's "MouseOver" client property and repaint the list. Every render compares that index
 * with the cell being drawn.
 */
package jaldevel.ui.design;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jvnet.substance.SubstanceDefaultListCellRenderer;

public class ColorFixCellRenderer implements ListCellRenderer {

	private ListCellRenderer oldRenderer;
	private SubstanceDefaultListCellRenderer defaultRenderer;
	/**
	 * Listeners are added only once, to the list passed on the first call.
	 */
	private boolean firstInvoke = true;

	public ColorFixCellRenderer(ListCellRenderer actualRenderer) {
		oldRenderer = actualRenderer;
		defaultRenderer = new SubstanceDefaultListCellRenderer();
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		if (firstInvoke) {
			final JList tempList = list;
			list.addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					final JList list = tempList;

					Integer oldValue = (Integer) list.getClientProperty("MouseOver");
					int newValue = list.locationToIndex(e.getPoint());
					// locationToIndex gives the nearest cell even when the pointer is past the
					// last row, so the bounds check decides whether the pointer is really over a
					// cell.
					Rectangle rect = list.getCellBounds(newValue, newValue);

					// same cell as before, or not over a cell?
					if ((oldValue != null && oldValue.intValue() == newValue) || rect == null
							|| !rect.contains(e.getPoint())) {
						// clear the mouse-over state when outside a cell
						if (rect == null || !rect.contains(e.getPoint())) {
							list.putClientProperty("MouseOver", null);
							list.repaint();
						}
						return;
					}

					// new mouse over, store it and repaint
					list.putClientProperty("MouseOver", newValue);
					list.repaint();
				}
			});

			// Leaving the list clears the hover state so that no cell stays highlighted.
			list.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseExited(MouseEvent e) {
					JList list = tempList;
					list.putClientProperty("MouseOver", null);
					list.repaint();
				}
			});
			firstInvoke = false;
		}

		Component c = oldRenderer.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		Integer mouseOver = (Integer) list.getClientProperty("MouseOver");
		boolean isMouseOver = mouseOver != null && mouseOver.intValue() == index;
		if (isSelected || isMouseOver) {
			c.setForeground(Design.getActiveColorScheme().getForegroundColor());
		}
		return c;
	}
}
