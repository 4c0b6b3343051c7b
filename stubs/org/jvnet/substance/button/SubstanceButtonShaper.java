package org.jvnet.substance.button;

/**
 * Stand-in for the Substance 4.x button shaper type; it types the skin's field. Metal ignores
 * button shapers.
 */
public interface SubstanceButtonShaper {
}
