package jaldevel.ui.common;

import javax.swing.JPanel;

import jaldevel.logic.Order;
import jaldevel.utils.Strings;

public abstract class BaseImageChooserExtension extends JPanel {
	protected Order order;

	/**
	 * Runs before any subclass constructor body, so components added by subclasses do not exist
	 * yet.
	 */
	public BaseImageChooserExtension(Order order) {
		Strings.localize(this);
		this.order = order;
	}
	
	/** The implementation should update the order held by this extension.
	 */
	public abstract void updateOrder();
}
