package jaldevel.logic.imaging;

/**
 * Surface that imaging code can ask to repaint and query for focus.
 */
public interface ImageDisplayHost {

	void repaint();
	
    boolean isFocusOwner(); // il visualizzatore di immagine ha il focus?
}
