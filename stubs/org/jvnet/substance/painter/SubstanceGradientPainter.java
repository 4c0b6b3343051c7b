package org.jvnet.substance.painter;

/**
 * Stand-in for the Substance 4.x gradient painter type; it only types skin fields.
 */
public interface SubstanceGradientPainter {
}
