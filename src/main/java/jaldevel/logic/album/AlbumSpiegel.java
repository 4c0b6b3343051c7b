/*
 * A property value serialized under the alias "spiegel", whose combo-box image is a resource path
 * built from its code.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import jaldevel.logic.PropertyValue;
import jaldevel.ui.common.ImageComboBox;

@XStreamAlias("spiegel")
public class AlbumSpiegel extends PropertyValue implements ImageComboBox.ImageComboBoxItem
{
    @Override
    public String getImage()
    {
        return "res:Album/Spiegel/" + getCode() + ".png";
    }
}
