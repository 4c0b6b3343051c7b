package org.jvnet.substance.color;

import java.awt.Color;

/**
 * Stand-in for the Substance 4.x colour scheme: seven colours, from ultra light down to ultra
 * dark, plus the foreground (text) colour.
 */
public interface ColorScheme {

    public Color getForegroundColor();

    public Color getUltraLightColor();

    public Color getExtraLightColor();

    public Color getLightColor();

    public Color getMidColor();

    public Color getDarkColor();

    public Color getUltraDarkColor();
}
