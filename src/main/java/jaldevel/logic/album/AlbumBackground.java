/*
 * Wraps an order image as an album background held at the lowest possible z-order, which
 * canAdjustZOrder forbids changing.
 */
package jaldevel.logic.album;

import jaldevel.logic.imaging.OrderImage;

public class AlbumBackground extends AlbumImageBase {

	public AlbumBackground(OrderImage image) {
		super(image);
		zOrder = Integer.MIN_VALUE;
	}
	
	@Override
	protected AlbumImageType getImageType() {
		return AlbumImageType.Background;
	}

	@Override
	public boolean canAdjustZOrder() {
		return false;
	}
}
