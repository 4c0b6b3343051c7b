package org.jvnet.substance.watermark;

/**
 * Stand-in for the Substance 4.x empty watermark. A marker: Metal has no watermarks.
 */
public class SubstanceNoneWatermark implements SubstanceWatermark {
}
