package org.jvnet.substance.utils;

/**
 * Stand-in for the Substance 4.x constants used as client property values. Metal ignores those
 * properties.
 */
public class SubstanceConstants {

    public enum Side {

        LEFT, RIGHT, TOP, BOTTOM
    }

    public enum ScrollPaneButtonPolicyKind {

        ADJACENT, OPPOSITE
    }

    public enum TabContentPaneBorderKind {

        SINGLE_PLACEMENT
    }
}
