package org.jvnet.substance.button;

/**
 * Stand-in for the Substance 4.x classic (rectangular) button shaper. A marker: Metal ignores
 * it.
 */
public class ClassicButtonShaper implements SubstanceButtonShaper {
}
