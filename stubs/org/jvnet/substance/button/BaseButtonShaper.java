package org.jvnet.substance.button;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.border.Border;

/**
 * Stand-in for the Substance 4.x base of custom button shapers. Subclasses describe the button
 * outline; Metal ignores it.
 */
public abstract class BaseButtonShaper implements SubstanceButtonShaper {

    public abstract String getDisplayName();

    public abstract Border getButtonBorder(AbstractButton button);

    public abstract Dimension getPreferredSize(AbstractButton button, Dimension uiPreferredSize);

    public abstract boolean isProportionate();

    public abstract GeneralPath getButtonOutline(AbstractButton button, Insets insets, int width, int height);
}
