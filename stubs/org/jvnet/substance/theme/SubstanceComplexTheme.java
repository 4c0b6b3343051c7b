package org.jvnet.substance.theme;

import org.jvnet.substance.color.ColorScheme;
import org.jvnet.substance.painter.decoration.DecorationAreaType;

/**
 * Stand-in for the Substance 4.x complex theme: separate themes for the active, default
 * (enabled), disabled and active title pane states; themes registered per decoration area are
 * accepted and not kept. Its own scheme is the active one; the default scheme comes from the
 * default theme.
 */
public class SubstanceComplexTheme extends SubstanceTheme {

    private SubstanceTheme defaultTheme;
    private SubstanceTheme disabledTheme;
    private SubstanceTheme activeTitlePaneTheme;

    public SubstanceComplexTheme(String displayName, ThemeKind kind, SubstanceTheme activeTheme,
            SubstanceTheme defaultTheme, SubstanceTheme disabledTheme, SubstanceTheme activeTitlePaneTheme) {
        super(activeTheme.getColorScheme(), displayName, kind);
        this.defaultTheme = defaultTheme;
        this.disabledTheme = disabledTheme;
        this.activeTitlePaneTheme = activeTitlePaneTheme;
    }

    @Override
    public ColorScheme getDefaultColorScheme() {
        return defaultTheme.getColorScheme();
    }

    @Override
    public SubstanceTheme getDisabledTheme() {
        return disabledTheme;
    }

    public SubstanceTheme getActiveTitlePaneTheme() {
        return activeTitlePaneTheme;
    }

    /**
     * Accepted and not kept: on Metal no decoration area is painted with a theme of its own, and
     * nothing reads one back. The boolean (whether the area paints its background) has no effect
     * either.
     */
    public void registerDecorationAreaTheme(SubstanceTheme theme, boolean paintsBackground,
            DecorationAreaType... areaTypes) {
    }
}
