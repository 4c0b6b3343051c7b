package org.jvnet.lafwidget.preview;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;

/**
 * Stand-in for the laf-widget component preview painter. Metal shows no previews, so nothing
 * calls it.
 */
public class DefaultPreviewPainter {

    public void previewComponent(Container parent, Component component, int componentIndex, Graphics g,
            int x, int y, int w, int h) {
    }
}
