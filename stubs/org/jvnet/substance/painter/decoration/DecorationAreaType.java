package org.jvnet.substance.painter.decoration;

/**
 * Stand-in for the Substance 4.x decoration area types.
 */
public enum DecorationAreaType {

    GENERAL, HEADER, TOOLBAR, PRIMARY_TITLE_PANE, SECONDARY_TITLE_PANE
}
