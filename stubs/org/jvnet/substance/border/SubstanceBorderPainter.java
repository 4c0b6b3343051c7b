package org.jvnet.substance.border;

/**
 * Stand-in for the Substance 4.x border painter type; it only types skin fields.
 */
public interface SubstanceBorderPainter {
}
