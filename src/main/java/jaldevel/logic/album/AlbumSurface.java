/*
 * Surface options whose display text is the localized string keyed "Surface_" plus the constant
 * name.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import jaldevel.utils.Strings;

@XStreamAlias("surface")
public enum AlbumSurface
{
    Glanz,
    Matt,
    Metallic,
    Raster;

    @Override
    public String toString()
    {
        return Strings.get("Surface_" + name());
    }
}
