package org.jvnet.substance;

/**
 * Stand-in for the Substance 4.x default look and feel: SubstanceLookAndFeel with the
 * built-in theme until a skin is set.
 */
public class SubstanceDefaultLookAndFeel extends SubstanceLookAndFeel {
}
