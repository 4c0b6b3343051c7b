package org.jvnet.substance;

import javax.swing.DefaultListCellRenderer;

/**
 * Stand-in for the Substance 4.x list cell renderer: the default Swing one.
 */
public class SubstanceDefaultListCellRenderer extends DefaultListCellRenderer {
}
