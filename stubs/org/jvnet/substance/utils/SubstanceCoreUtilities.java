package org.jvnet.substance.utils;

import javax.swing.AbstractButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the Substance 4.x core utilities.
 */
public class SubstanceCoreUtilities {

    /**
     * True when the button lies inside a toolbar.
     */
    public static boolean isToolBarButton(AbstractButton button) {
        return SwingUtilities.getAncestorOfClass(JToolBar.class, button) != null;
    }
}
