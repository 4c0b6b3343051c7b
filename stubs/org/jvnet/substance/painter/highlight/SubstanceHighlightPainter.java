package org.jvnet.substance.painter.highlight;

/**
 * Stand-in for the Substance 4.x highlight painter type; it only types skin fields.
 */
public interface SubstanceHighlightPainter {
}
