package org.jvnet.substance.utils;

import javax.swing.JComponent;

/**
 * Stand-in for the Substance 4.x title pane. Metal uses its own title pane, so no instance is
 * ever created.
 */
public class SubstanceTitlePane extends JComponent {
}
