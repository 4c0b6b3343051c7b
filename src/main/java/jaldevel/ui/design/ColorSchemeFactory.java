/*
 * Base for the color schemes of the look and feel: subclasses supply the main and header schemes,
 * and the active scheme defaults to one fixed set of colors with a white foreground and a DARK
 * theme kind.
 */
package jaldevel.ui.design;

import java.awt.Color;

import org.jvnet.substance.color.ColorScheme;
import org.jvnet.substance.theme.SubstanceTheme;

public abstract class ColorSchemeFactory {

    public abstract JaldevelColorScheme getMainScheme();

    public abstract JaldevelColorScheme getHeadScheme();

    /**
     * Returns a new instance on each call; the colors are static, so all instances share them.
     */
    public JaldevelColorScheme getActiveScheme() {
        return new JaldevelActiveScheme();
    }

    /**
     * Each getter returns one of the fixed colors below, one per shade level named by the method.
     */
    protected static class JaldevelActiveScheme implements JaldevelColorScheme {

        private static final Color mainUltraLightColor = Color.decode("#E00000");
        private static final Color mainExtraLightColor = Color.decode("#C1030F");
        private static final Color mainLightColor = Color.decode("#AF0812");
        private static final Color mainMidColor = Color.decode("#901216");
        private static final Color mainDarkColor = Color.decode("#702220");
        private static final Color mainUltraDarkColor = Color.decode("#502020");
        private static final Color foregroundColor = Color.decode("#FFFFFF");

        public Color getForegroundColor() {
            return foregroundColor;
        }

        public Color getUltraLightColor() {
            return mainUltraLightColor;
        }

        public Color getExtraLightColor() {
            return mainExtraLightColor;
        }

        public Color getLightColor() {
            return mainLightColor;
        }

        public Color getMidColor() {
            return mainMidColor;
        }

        public Color getDarkColor() {
            return mainDarkColor;
        }

        public Color getUltraDarkColor() {
            return mainUltraDarkColor;
        }

        public SubstanceTheme.ThemeKind getThemeKind() {
            return SubstanceTheme.ThemeKind.DARK;
        }
    }

    /**
     * Adds getThemeKind to the Substance ColorScheme so each scheme reports a
     * SubstanceTheme.ThemeKind alongside its colors.
     */
    public static interface JaldevelColorScheme extends ColorScheme {

        public SubstanceTheme.ThemeKind getThemeKind();
    }
}
