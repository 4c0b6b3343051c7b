package org.jvnet.substance.button;

import java.awt.Insets;

import javax.swing.AbstractButton;

/**
 * Stand-in for the Substance 4.x standard (rounded) button shaper. Metal ignores it.
 */
public class StandardButtonShaper implements SubstanceButtonShaper {

    /**
     * A quarter of the button's smaller side.
     */
    public float getCornerRadius(AbstractButton button, Insets insets) {
        return Math.min(button.getWidth(), button.getHeight()) / 4.0f;
    }
}
