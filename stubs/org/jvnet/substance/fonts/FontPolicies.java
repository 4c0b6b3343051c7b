package org.jvnet.substance.fonts;

/**
 * Stand-in for the Substance 4.x font policy factory.
 */
public class FontPolicies {

    /**
     * A policy that always supplies the given font set.
     */
    public static FontPolicy createFixedPolicy(final FontSet fontSet) {
        return new FontPolicy() {

            public FontSet getFontSet() {
                return fontSet;
            }
        };
    }
}
