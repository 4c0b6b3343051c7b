package org.jvnet.substance.theme;

import java.awt.Color;

import org.jvnet.substance.color.ColorScheme;

/**
 * Stand-in for the Substance 4.x theme: a colour scheme with a name and a kind. The disabled
 * scheme and tone(double) blend the scheme toward grey.
 */
public class SubstanceTheme {

    public enum ThemeKind {

        LIGHT, DARK, MIXED
    }

    private ColorScheme colorScheme;
    private String displayName;
    private ThemeKind kind;

    public SubstanceTheme(ColorScheme colorScheme, String displayName, ThemeKind kind) {
        this.colorScheme = colorScheme;
        this.displayName = displayName;
        this.kind = kind;
    }

    public ThemeKind getKind() {
        return kind;
    }

    public ColorScheme getColorScheme() {
        return colorScheme;
    }

    /**
     * A simple theme has a single scheme, so the default scheme is the same one.
     */
    public ColorScheme getDefaultColorScheme() {
        return colorScheme;
    }

    public ColorScheme getDisabledColorScheme() {
        return new TonedColorScheme(colorScheme, 0.5);
    }

    public SubstanceTheme getDisabledTheme() {
        return new SubstanceTheme(getDisabledColorScheme(), displayName + " Disabled", kind);
    }

    /**
     * Returns a theme whose colours are moved toward mid grey by the given factor: 0 keeps
     * the colours, 1 gives plain grey.
     */
    public SubstanceTheme tone(double factor) {
        return new SubstanceTheme(new TonedColorScheme(colorScheme, factor), displayName + " Toned", kind);
    }

    /**
     * Scheme whose colours are those of another scheme blended toward mid grey.
     */
    private static class TonedColorScheme implements ColorScheme {

        private ColorScheme origin;
        private double factor;

        TonedColorScheme(ColorScheme origin, double factor) {
            this.origin = origin;
            this.factor = factor;
        }

        private Color tone(Color color) {
            int r = (int) Math.round(color.getRed() * (1 - factor) + 128 * factor);
            int g = (int) Math.round(color.getGreen() * (1 - factor) + 128 * factor);
            int b = (int) Math.round(color.getBlue() * (1 - factor) + 128 * factor);
            return new Color(r, g, b);
        }

        public Color getForegroundColor() {
            return tone(origin.getForegroundColor());
        }

        public Color getUltraLightColor() {
            return tone(origin.getUltraLightColor());
        }

        public Color getExtraLightColor() {
            return tone(origin.getExtraLightColor());
        }

        public Color getLightColor() {
            return tone(origin.getLightColor());
        }

        public Color getMidColor() {
            return tone(origin.getMidColor());
        }

        public Color getDarkColor() {
            return tone(origin.getDarkColor());
        }

        public Color getUltraDarkColor() {
            return tone(origin.getUltraDarkColor());
        }
    }
}
