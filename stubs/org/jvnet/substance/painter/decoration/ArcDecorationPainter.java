package org.jvnet.substance.painter.decoration;

import java.awt.Component;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;

import org.jvnet.substance.color.ColorScheme;
import org.jvnet.substance.theme.SubstanceTheme;

/**
 * Stand-in for the Substance 4.x arc decoration painter: a vertical gradient from the scheme's
 * light colour down to its dark colour, with a wide arc in the extra light colour over the top.
 */
public class ArcDecorationPainter implements SubstanceDecorationPainter {

    public void paintDecorationArea(Graphics2D graphics, Component comp, DecorationAreaType decorationAreaType,
            int width, int height, SubstanceTheme theme) {
        ColorScheme scheme = theme.getColorScheme();
        graphics.setPaint(new GradientPaint(0, 0, scheme.getLightColor(), 0, height, scheme.getDarkColor()));
        graphics.fillRect(0, 0, width, height);
        graphics.setPaint(new GradientPaint(0, 0, scheme.getExtraLightColor(), 0, height / 2, scheme.getLightColor()));
        graphics.fill(new Ellipse2D.Double(-width / 2, -height / 2, width * 2, height));
    }
}
