package org.jvnet.substance.skin;

import org.jvnet.substance.border.SubstanceBorderPainter;
import org.jvnet.substance.button.SubstanceButtonShaper;
import org.jvnet.substance.painter.SubstanceGradientPainter;
import org.jvnet.substance.painter.decoration.SubstanceDecorationPainter;
import org.jvnet.substance.painter.highlight.SubstanceHighlightPainter;
import org.jvnet.substance.theme.SubstanceTheme;
import org.jvnet.substance.watermark.SubstanceWatermark;

/**
 * Stand-in for the Substance 4.x skin base. Subclasses fill the fields in their constructor;
 * under Metal only the theme is used.
 */
public abstract class SubstanceAbstractSkin implements SubstanceSkin {

    protected SubstanceTheme theme;
    protected SubstanceButtonShaper buttonShaper;
    protected SubstanceWatermark watermark;
    protected SubstanceGradientPainter gradientPainter;
    protected SubstanceDecorationPainter decorationPainter;
    protected SubstanceHighlightPainter highlightPainter;
    protected SubstanceBorderPainter borderPainter;

    public SubstanceTheme getTheme() {
        return theme;
    }
}
