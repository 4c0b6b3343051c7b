package org.jvnet.substance.combo;

import javax.swing.JComboBox;
import javax.swing.plaf.basic.BasicComboPopup;

/**
 * Stand-in for the Substance 4.x combo box popup: the basic popup.
 */
public class SubstanceComboPopup extends BasicComboPopup {

    public SubstanceComboPopup(JComboBox combo) {
        super(combo);
    }
}
