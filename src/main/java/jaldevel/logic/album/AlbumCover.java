/*
 * Album cover choice stored by XStream as cover; readResolve fills a missing count with 1 and a
 * missing leder flag with true, and the cover picture is a resource named after the cover code.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import jaldevel.ui.common.ImageComboBox;

@XStreamAlias("cover")
public final class AlbumCover extends AlbumPropertyValue implements ImageComboBox.ImageComboBoxItem {

	private Integer coverCount;
	private Boolean leder;
	
	private Object readResolve() {
		if (leder == null)
			leder = true;
		if (coverCount == null)
			coverCount = 1;
		return this;
	}
	
	public Integer getCoverCount() {
		return coverCount;
	}
	
	public void setCoverCount(Integer coverCount) {
		this.coverCount = coverCount;
	}
	
	public boolean hasLeder() {
		return leder;
	}
	
	@Override
	public String getImage() {
		return "res:Album/Einband/" + getCode() + ".jpg";
	}
}
