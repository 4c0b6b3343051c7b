package org.jvnet.substance.fonts;

import javax.swing.plaf.FontUIResource;

/**
 * Stand-in for the Substance 4.x font set: the fonts of the look and feel.
 */
public interface FontSet {

    public FontUIResource getControlFont();

    public FontUIResource getMenuFont();

    public FontUIResource getTitleFont();

    public FontUIResource getWindowTitleFont();

    public FontUIResource getSmallFont();

    public FontUIResource getMessageFont();
}
