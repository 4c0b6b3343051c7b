package org.jvnet.substance;

import javax.swing.plaf.metal.MetalComboBoxUI;

/**
 * Stand-in for the Substance 4.x combo box UI: the Metal one.
 */
public class SubstanceComboBoxUI extends MetalComboBoxUI {
}
