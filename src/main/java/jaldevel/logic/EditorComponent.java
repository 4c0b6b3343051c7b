package jaldevel.logic;

import javax.swing.JPanel;

import jaldevel.logic.imaging.OrderImage;

/**
 * The panel a controller shows in its editing step (EditingController.getImageEditor).
 */
public abstract class EditorComponent extends JPanel {

    /**
     * Shows the given image in the editor.
     */
    public abstract void bind(OrderImage img);

    /**
     * The image the editor currently shows, or null.
     */
    public abstract OrderImage getCurrentImage();
}
