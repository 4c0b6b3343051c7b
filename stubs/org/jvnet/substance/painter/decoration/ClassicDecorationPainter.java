package org.jvnet.substance.painter.decoration;

import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;

import org.jvnet.substance.color.ColorScheme;
import org.jvnet.substance.theme.SubstanceTheme;

/**
 * Stand-in for the Substance 4.x classic decoration painter: a vertical gradient from the
 * scheme's extra light colour down to its mid colour.
 */
public class ClassicDecorationPainter implements SubstanceDecorationPainter {

    public void paintDecorationArea(Graphics2D graphics, Component comp, DecorationAreaType decorationAreaType,
            int width, int height, SubstanceTheme theme) {
        ColorScheme scheme = theme.getColorScheme();
        graphics.setPaint(new GradientPaint(0, 0, scheme.getExtraLightColor(), 0, height, scheme.getMidColor()));
        graphics.fillRect(0, 0, width, height);
    }
}
