package org.jvnet.substance.fonts;

/**
 * Stand-in for the Substance 4.x font policy: supplies the font set of the look and feel.
 */
public interface FontPolicy {

    public FontSet getFontSet();
}
