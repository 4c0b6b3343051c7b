package org.jvnet.substance.skin;

import org.jvnet.substance.theme.SubstanceTheme;

/**
 * Stand-in for the Substance 4.x skin type: the parameter of SubstanceLookAndFeel.setSkin,
 * which reads the theme.
 */
public interface SubstanceSkin {

    public String getDisplayName();

    public SubstanceTheme getTheme();
}
