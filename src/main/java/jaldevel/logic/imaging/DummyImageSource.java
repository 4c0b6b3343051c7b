/*
 * Loads its picture through the shared ThumbnailManager, using the inherited current file name,
 * and ignores any preferred size; everything else is inherited file-based behaviour.
 */
package jaldevel.logic.imaging;

import java.awt.image.BufferedImage;
import java.io.IOException;

public class DummyImageSource extends FileBasedImage {

	public DummyImageSource(String resourceName) {
		super(resourceName);
	}

	@Override
	public BufferedImage loadImage() throws IOException {
		return ThumbnailManager.getInstance().loadImage(getFileName());
	}

	@Override
	public BufferedImage loadImage(int preferredSize) throws IOException {
		return loadImage();
	}
}
