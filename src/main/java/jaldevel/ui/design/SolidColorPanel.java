package jaldevel.ui.design;

import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Opaque panel filled with the main scheme's background colour. The colour is read on every
 * paint, so a style switch recolours the panel without rebuilding it. No gradient, no watermark.
 */
public class SolidColorPanel extends JPanel {

	public SolidColorPanel() {
		setOpaque(true);
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Design.getBackground());
		g.fillRect(0, 0, getWidth(), getHeight());
	}
}
