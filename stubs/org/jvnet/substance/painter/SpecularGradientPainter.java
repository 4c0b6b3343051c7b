package org.jvnet.substance.painter;

/**
 * Stand-in for the Substance 4.x specular gradient painter. A marker: Metal paints its own gradients.
 */
public class SpecularGradientPainter implements SubstanceGradientPainter {
}
