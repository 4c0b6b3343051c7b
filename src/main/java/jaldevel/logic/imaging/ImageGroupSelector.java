/*
 * Lets callers fetch the image group that is currently selected.
 */
package jaldevel.logic.imaging;

public interface ImageGroupSelector {

	ImageGroup getSelected();
	
}
