/*
 * Maps a pattern property value to a resource image path built from its code, for image combo
 * boxes.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import jaldevel.ui.common.ImageComboBox;

@XStreamAlias("pattern")
public class AlbumLeder extends AlbumPropertyValue implements ImageComboBox.ImageComboBoxItem {
    @Override
    public String getImage() {
        return "res:Album/Pattern/" + getCode() + ".jpg";
    }
}
