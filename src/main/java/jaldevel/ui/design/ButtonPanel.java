/*
 * On Mac OS, reverses the order of added components, so buttons added as OK then Cancel show as
 * Cancel, OK.
 */
package jaldevel.ui.design;

import java.awt.Component;

import javax.swing.JPanel;

import jaldevel.utils.file.FileUtils;

public class ButtonPanel extends JPanel {

	private boolean handled = false;

	@Override
	public Component add(Component comp) {
		if (!handled && FileUtils.isMacOS()) {
			try {
				handled = true;
				return super.add(comp, 0);
			} finally {
				handled = false;
			}
		}
		return super.add(comp);
	}

	@Override
	public Component add(Component comp, int index) {
		if (!handled && FileUtils.isMacOS()) {
			try {
				handled = true;
				// With three components present, index 0 maps to 3 (the end) and a negative index
				// maps to 0.
				return super.add(comp, index < 0 ? 0 : getComponentCount() - index);
			} finally {
				handled = false;
			}
		}
		return super.add(comp, index);
	}
}
