package jaldevel.logic.album;

import jaldevel.logic.Product;

/** represents a simplistic clipboard for one item */
public class SimpleClipboard {
	/** gets the global instance */
	public static final SimpleClipboard Instance = new SimpleClipboard();
	
	/** gets whether the clipboard is potentially compatible with the given product */
	public boolean hasContentFor(Product product) {
		return data != null && data.isCompatible(product);
	}
	
	/** sets new contents of the clipboard to the given source element */
	public void setContents(AlbumElement src) {
		data = src.createCopy();
		data.copyFrom(src);
	}
	
	/** gets a copy of the clipboard's contents */ 
	public AlbumElement getContents() {
		// data is null until setContents runs, so check hasContentFor first.
		return data.createCopy();
	}
	
	/**
	 * Holds at most one element; each setContents replaces it.
	 */
	private AlbumElement data;
}
