package org.jvnet.substance;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.UIDefaults;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.jvnet.substance.color.ColorScheme;
import org.jvnet.substance.fonts.FontPolicy;
import org.jvnet.substance.fonts.FontSet;
import org.jvnet.substance.painter.decoration.DecorationAreaType;
import org.jvnet.substance.skin.SubstanceSkin;
import org.jvnet.substance.theme.SubstanceComplexTheme;
import org.jvnet.substance.theme.SubstanceTheme;

/**
 * Stand-in for the Substance 4.x look and feel, on top of Metal. The skin's theme and the font
 * policy become a Metal theme: primary colours from the active scheme, secondary colours from
 * the default scheme, window titles from the active title pane scheme, fonts from the font set.
 * setSkin and setFontPolicy are meant to run in initialize(), before the defaults are read.
 * Until a skin is set, a built-in theme and Metal's fonts are used.
 */
public class SubstanceLookAndFeel extends MetalLookAndFeel {

    private static final String DECORATION_AREA_TYPE = "substancelaf.decorationAreaType";

    private static SubstanceTheme theme = new SubstanceTheme(new BuiltInColorScheme(), "Default",
            SubstanceTheme.ThemeKind.LIGHT);

    private static FontSet fontSet;

    @Override
    public void initialize() {
        super.initialize();
        updateMetalTheme();
    }

    protected static void setSkin(SubstanceSkin skin) {
        theme = skin.getTheme();
        updateMetalTheme();
    }

    protected static void setFontPolicy(FontPolicy fontPolicy) {
        fontSet = fontPolicy.getFontSet();
        updateMetalTheme();
    }

    public static SubstanceTheme getTheme() {
        return theme;
    }

    public static ColorScheme getActiveColorScheme() {
        return theme.getColorScheme();
    }

    public static ColorScheme getDefaultColorScheme() {
        return theme.getDefaultColorScheme();
    }

    /**
     * Stores the area type as a client property of the component; null removes it.
     */
    public static void setDecorationType(JComponent comp, DecorationAreaType type) {
        comp.putClientProperty(DECORATION_AREA_TYPE, type);
    }

    private static void updateMetalTheme() {
        MetalLookAndFeel.setCurrentTheme(new SchemeMetalTheme(theme, fontSet));
    }

    /**
     * Metal theme built from a Substance theme and a font set. Without a font set the Metal
     * fonts stay.
     */
    private static class SchemeMetalTheme extends DefaultMetalTheme {

        private ColorScheme active;
        private ColorScheme main;
        private ColorScheme title;
        private FontSet fonts;

        SchemeMetalTheme(SubstanceTheme theme, FontSet fonts) {
            active = theme.getColorScheme();
            main = theme.getDefaultColorScheme();
            title = (theme instanceof SubstanceComplexTheme)
                    ? ((SubstanceComplexTheme) theme).getActiveTitlePaneTheme().getColorScheme()
                    : main;
            this.fonts = fonts;
        }

        private static ColorUIResource resource(Color color) {
            return new ColorUIResource(color);
        }

        @Override
        public String getName() {
            return "Substance";
        }

        @Override
        protected ColorUIResource getPrimary1() {
            return resource(active.getDarkColor());
        }

        @Override
        protected ColorUIResource getPrimary2() {
            return resource(active.getMidColor());
        }

        @Override
        protected ColorUIResource getPrimary3() {
            return resource(active.getLightColor());
        }

        @Override
        protected ColorUIResource getSecondary1() {
            return resource(main.getUltraDarkColor());
        }

        @Override
        protected ColorUIResource getSecondary2() {
            return resource(main.getDarkColor());
        }

        /**
         * Metal's control and panel background: the main scheme's mid colour, the same as
         * Design.getBackground().
         */
        @Override
        protected ColorUIResource getSecondary3() {
            return resource(main.getMidColor());
        }

        @Override
        public ColorUIResource getControlTextColor() {
            return resource(main.getForegroundColor());
        }

        @Override
        public ColorUIResource getSystemTextColor() {
            return resource(main.getForegroundColor());
        }

        @Override
        public ColorUIResource getUserTextColor() {
            return resource(main.getForegroundColor());
        }

        @Override
        public ColorUIResource getHighlightedTextColor() {
            return resource(active.getForegroundColor());
        }

        @Override
        public ColorUIResource getMenuSelectedForeground() {
            return resource(active.getForegroundColor());
        }

        @Override
        public ColorUIResource getWindowTitleBackground() {
            return resource(title.getMidColor());
        }

        @Override
        public ColorUIResource getWindowTitleInactiveBackground() {
            return resource(title.getLightColor());
        }

        @Override
        public ColorUIResource getWindowTitleForeground() {
            return resource(title.getForegroundColor());
        }

        @Override
        public ColorUIResource getWindowTitleInactiveForeground() {
            return resource(title.getForegroundColor());
        }

        @Override
        public FontUIResource getControlTextFont() {
            return fonts != null ? fonts.getControlFont() : super.getControlTextFont();
        }

        @Override
        public FontUIResource getSystemTextFont() {
            return fonts != null ? fonts.getMessageFont() : super.getSystemTextFont();
        }

        @Override
        public FontUIResource getUserTextFont() {
            return fonts != null ? fonts.getControlFont() : super.getUserTextFont();
        }

        @Override
        public FontUIResource getMenuTextFont() {
            return fonts != null ? fonts.getMenuFont() : super.getMenuTextFont();
        }

        @Override
        public FontUIResource getWindowTitleFont() {
            return fonts != null ? fonts.getWindowTitleFont() : super.getWindowTitleFont();
        }

        @Override
        public FontUIResource getSubTextFont() {
            return fonts != null ? fonts.getSmallFont() : super.getSubTextFont();
        }

        /**
         * Titled borders take the title font.
         */
        @Override
        public void addCustomEntriesToTable(UIDefaults table) {
            super.addCustomEntriesToTable(table);
            if (fonts != null) {
                table.put("TitledBorder.font", fonts.getTitleFont());
            }
        }
    }

    /**
     * Scheme of the built-in theme: light steel blue shades with a black foreground.
     */
    private static class BuiltInColorScheme implements ColorScheme {

        public Color getForegroundColor() {
            return Color.BLACK;
        }

        public Color getUltraLightColor() {
            return new Color(0xF5F8FC);
        }

        public Color getExtraLightColor() {
            return new Color(0xE6EDF5);
        }

        public Color getLightColor() {
            return new Color(0xD4DFEC);
        }

        public Color getMidColor() {
            return new Color(0xB7C8DC);
        }

        public Color getDarkColor() {
            return new Color(0x8CA3BF);
        }

        public Color getUltraDarkColor() {
            return new Color(0x5E7896);
        }
    }
}
