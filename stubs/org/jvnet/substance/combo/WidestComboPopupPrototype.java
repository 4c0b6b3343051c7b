package org.jvnet.substance.combo;

/**
 * Stand-in for the Substance 4.x popup prototype that sizes a combo popup to its widest entry.
 * A marker: Metal sizes the popup to the combo box.
 */
public class WidestComboPopupPrototype {
}
