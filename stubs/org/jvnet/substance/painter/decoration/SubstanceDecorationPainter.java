package org.jvnet.substance.painter.decoration;

import java.awt.Component;
import java.awt.Graphics2D;

import org.jvnet.substance.theme.SubstanceTheme;

/**
 * Stand-in for the Substance 4.x decoration painter: paints the background of a decoration
 * area.
 */
public interface SubstanceDecorationPainter {

    public void paintDecorationArea(Graphics2D graphics, Component comp, DecorationAreaType decorationAreaType,
            int width, int height, SubstanceTheme theme);
}
