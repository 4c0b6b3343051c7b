package org.jvnet.substance.border;

/**
 * Stand-in for the Substance 4.x standard border painter. A marker: Metal paints its own
 * borders.
 */
public class StandardBorderPainter implements SubstanceBorderPainter {
}
