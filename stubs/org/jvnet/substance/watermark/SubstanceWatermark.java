package org.jvnet.substance.watermark;

/**
 * Stand-in for the Substance 4.x watermark type; it only types skin fields.
 */
public interface SubstanceWatermark {
}
