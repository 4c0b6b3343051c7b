package org.jvnet.substance.painter.highlight;

/**
 * Stand-in for the Substance 4.x glass highlight painter. A marker: Metal paints its own
 * highlights.
 */
public class GlassHighlightPainter implements SubstanceHighlightPainter {
}
