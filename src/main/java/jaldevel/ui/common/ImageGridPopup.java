/*
 * Shows the items of an ImageComboBox as a popup grid of labelled thumbnails, with one GridItem
 * per model entry in model order, so a cell's index in the panel equals its item's index in the
 * model. populateItems builds the grid, and show marks the cell matching the combo's current
 * selection and then focuses the panel. Arrow keys move the combo's selection across the grid and
 * wrap around at the ends. Enter, Escape or a click commits the marked item to the combo and hides
 * the popup, while losing focus only hides it. Keyboard moves clear the shared showMouseOver flag,
 * and mouse motion sets it again.
 */
package jaldevel.ui.common;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import jaldevel.logic.imaging.ThumbnailManager;
import jaldevel.ui.common.ImageComboBox.ImageComboBoxItem;
import jaldevel.ui.design.Design;
import jaldevel.utils.ImageUtils;
import jaldevel.utils.ResMan;

public class ImageGridPopup extends JPopupMenu 
{
	/**
	 * Shared by every GridItem and created once, at 14 points, by the first GridItem constructed;
	 * getPreferredSize and paint read font's size to size the label band.
	 */
	private static Font font;
	private static Font boldFont;

	private JPanel pnlControls;
	private GridLayout gridLayout;

	private ImageComboBox imageCombo;
	private ImageComboBoxItem originalSelection;

	/**
	 * Edge length in pixels of the square each thumbnail is scaled to; a GridItem keeps its scaled
	 * image, so a change only affects images not loaded yet.
	 */
	private int imageSize = 96;
	private int imageSpacing = 10;
	/**
	 * Cleared by keyboard moves so the hover border stays hidden until the mouse moves again.
	 */
	private boolean showMouseOver = true;

	public ImageGridPopup(ImageComboBox imageCombo) {
		this.imageCombo = imageCombo;

		pnlControls = new JPanel();
		add(pnlControls);
		// The panel must be focusable to receive the key events below and to get the focus-lost
		// event that hides the popup.
		pnlControls.setFocusable(true);
		pnlControls.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				switch (e.getKeyCode()) {
					case KeyEvent.VK_ENTER:
						itemSelected(getCurrentSelection());
						break;
					case KeyEvent.VK_ESCAPE:
						itemSelected(getCurrentSelection());
						break;

					case KeyEvent.VK_LEFT:
						moveSelection(-1, 0);
						break;
					case KeyEvent.VK_UP:
						moveSelection(0, -1);
						break;
					case KeyEvent.VK_RIGHT:
						moveSelection(1, 0);
						break;
					case KeyEvent.VK_DOWN:
						moveSelection(0, 1);
						break;
				}
			}
		});
		pnlControls.addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				super.focusLost(e);
				setVisible(false);
			}
		});

		populateItems();
	}

	@Override
	public void show(Component invoker, int x, int y) {
		super.show(invoker, x, y);

		// Show current selection
		showSelection();

		originalSelection = (ImageComboBoxItem) imageCombo.getSelectedItem();
		// Deferred to a later event so the focus request runs after the popup's showing has been
		// processed.
		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				pnlControls.requestFocusInWindow();
			}
		});
	}

	public void populateItems() {
		ComboBoxModel model = imageCombo.getModel();
		// Columns are ceil(sqrt(n)), at least 1, with as many rows as needed: 10 items give 4
		// columns and 3 rows, and 0 items give 1 column.
		gridLayout = new GridLayout(0, (int) Math.max(1, Math.ceil(Math.sqrt(model.getSize()))));
		pnlControls.removeAll();
		pnlControls.setLayout(gridLayout);

		// Cells are added in model order because moveSelection looks up cells by the combo's
		// selected index.
		for (int i = 0; i < model.getSize(); i++) {
			ImageComboBoxItem item = (ImageComboBoxItem) model.getElementAt(i);
			boolean isItemSelected = item.equals(model.getSelectedItem());
			GridItem gridItem = new GridItem(item, isItemSelected);
			pnlControls.add(gridItem);

			if (isItemSelected) {
				originalSelection = item;
			}
		}
	}

	private void showSelection() {
		// Recomputes each cell's selected flag from the combo rather than keeping flags from the
		// last time the popup was open, and clears stale hover flags.
		for (int i = 0; i < pnlControls.getComponentCount(); i++) {
			GridItem gridItem = (GridItem) pnlControls.getComponent(i);
			gridItem.isSelected = gridItem.item.equals(imageCombo.getSelectedItem());
			gridItem.isMouseOver = false;
		}

		repaint();
	}

	private void moveSelection(int x, int y) {
		if (imageCombo.getModel().getSize() == 0) {
			return;
		}
		// With no selection, a negative move starts from 0 and a positive one from -1, so Right
		// lands on cell 0 and Down on cell columns-1.
		int ndx = imageCombo.getSelectedIndex();
		if (ndx != -1) {
			((GridItem) pnlControls.getComponent(ndx)).isSelected = false;
		} else if (x < 0 || y < 0) {
			ndx = 0;
		}

		// A vertical move steps by one whole row. With 10 items in 4 columns, Down from 8 gives
		// 12, which wraps to 2; Up from 1 gives -3, which is raised to 7.
		ndx += x;
		ndx += y * gridLayout.getColumns();

		while (ndx < 0) {
			ndx += imageCombo.getModel().getSize();
		}
		ndx %= imageCombo.getModel().getSize();

		// Setting the combo's index makes each arrow move take effect on the combo at once, before
		// any commit.
		imageCombo.setSelectedIndex(ndx);
		((GridItem) pnlControls.getComponent(ndx)).isSelected = true;
		showMouseOver = false;
		repaint();
	}

	/**
	 * Returns the first cell flagged as selected, or null when none is; itemSelected turns null
	 * into clearing the combo's selection.
	 */
	private GridItem getCurrentSelection() {
		for (int i = 0; i < pnlControls.getComponentCount(); i++) {
			GridItem gridItem = (GridItem) pnlControls.getComponent(i);
			if (gridItem.isSelected) {
				return gridItem;
			}
		}

		return null;
	}

	private void itemSelected(GridItem gridItem) {
		if (gridItem != null) {
			imageCombo.setSelectedItem(gridItem.item);
		} else {
			imageCombo.setSelectedItem(null);
		}
		setVisible(false);
	}

	public int getImageSize() {
		return imageSize;
	}

	public void setImageSize(int imageSize) {
		this.imageSize = imageSize;
	}

	public int getImageSpacing() {
		return imageSpacing;
	}

	public void setImageSpacing(int imageSpacing) {
		this.imageSpacing = imageSpacing;
	}

	private class GridItem extends JComponent {

		private ImageComboBoxItem item;
		private BufferedImage image;
		private boolean isSelected;
		private boolean isMouseOver;

		public GridItem(ImageComboBoxItem item, boolean selected) {
			this.item = item;
			this.isSelected = selected;

			if (font == null) {
				font = Design.plainFont.deriveFont(14f);
			}
			if (boldFont == null) {
				boldFont = Design.boldFont.deriveFont(14f);
			}

			addMouseMotionListener(new MouseMotionAdapter() {
				@Override
				public void mouseMoved(MouseEvent e) {
					if (!showMouseOver) {
						showMouseOver = true;
						repaint();
					}
				}
			});
			addMouseListener(new MouseAdapter() {
				@Override
				public void mouseEntered(MouseEvent e) {
					isMouseOver = true;
					repaint();
				}

				@Override
				public void mouseExited(MouseEvent e) {
					isMouseOver = false;
					repaint();
				}

				@Override
				public void mouseClicked(MouseEvent e) {
					itemSelected(GridItem.this);
				}
			});
		}

		private BufferedImage getImage() {
			if (image == null) {
				try {
					// Loaded lazily on the first layout or paint and then kept. A load failure is
					// logged and replaced by the bundled placeholder icon, and either result is
					// scaled to imageSize by imageSize.
					image = ThumbnailManager.getInstance().loadImage(item.getImage());
				} catch (Exception ex) {
					Logger.getLogger(ImageGridPopup.class.getName()).log(Level.WARNING, null, ex);
					image = ImageUtils.getBufferedImage(ResMan.loadIcon("noimage.png").getImage());
				}
				image = ImageUtils.getScaledInstance(image, imageSize, imageSize,
								RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
			}
			return image;
		}

		@Override
		public Dimension getPreferredSize() {
			BufferedImage img = getImage();
			// Adds the spacing to the image plus a label band of 1.5 font sizes: 96 px images, 10
			// px spacing and the 14 pt font give 106 by 127.
			return new Dimension(img.getWidth() + imageSpacing, img.getHeight() + imageSpacing + (int) (1.5 * font.getSize()));
		}

		@Override
		public void paint(Graphics g) {
			super.paint(g);

			BufferedImage img = getImage();

			int w = img.getWidth();
			int h = img.getHeight();
			int ix = (getWidth() - w) / 2;
			// Centers the image horizontally, and vertically within the area left above a
			// font-size band for the label.
			int iy = (getHeight() - font.getSize() - h) / 2;

			Graphics2D gr = (Graphics2D) g;
			gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			gr.drawImage(img, ix, iy, null);

			// Draw mouse over border
			if (showMouseOver && isMouseOver) {
				gr.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f));

				gr.setColor(Design.getActiveColorScheme().getExtraLightColor());
				gr.setStroke(new BasicStroke(3f));
				gr.drawRoundRect(ix - 4, iy - 4, w + 7, h + 7, 5, 5);

				gr.setColor(Design.getActiveColorScheme().getMidColor());
				gr.setStroke(new BasicStroke(2f));
				gr.drawRoundRect(ix - 3, iy - 3, w + 5, h + 5, 5, 5);

				gr.setColor(Design.getActiveColorScheme().getDarkColor());
				gr.setStroke(new BasicStroke(1f));
				gr.drawRoundRect(ix - 2, iy - 2, w + 3, h + 3, 5, 5);

				gr.setComposite(AlphaComposite.SrcOver);
			}

			// Draw selection border
			if (isSelected) {
				gr.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f));

				gr.setColor(Design.getActiveColorScheme().getExtraLightColor());
				gr.setStroke(new BasicStroke(3f));
				gr.drawRoundRect(ix - 4, iy - 4, w + 7, h + 7, 5, 5);

				gr.setColor(Design.getActiveColorScheme().getMidColor());
				gr.setStroke(new BasicStroke(2f));
				gr.drawRoundRect(ix - 3, iy - 3, w + 5, h + 5, 5, 5);

				gr.setColor(Design.getActiveColorScheme().getDarkColor());
				gr.setStroke(new BasicStroke(1f));
				gr.drawRoundRect(ix - 2, iy - 2, w + 3, h + 3, 5, 5);

				gr.setComposite(AlphaComposite.SrcOver);
			}

			gr.setFont(isSelected ? boldFont : font);
			Rectangle2D stringBounds = gr.getFontMetrics().getStringBounds(item.toString(), g);
			// The label is centered horizontally, with its baseline 0.7 spacing above the bottom,
			// which is 7 px at the default spacing; the selected cell's label is bold.
			gr.drawString(item.toString(), (float) ((getWidth() - stringBounds.getWidth()) / 2), getHeight() - imageSpacing * .7f);
		}
	}
}
