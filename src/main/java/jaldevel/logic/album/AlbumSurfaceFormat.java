/*
 * A property value serialized under the alias "albumSurface" that pairs one surface with a list of
 * album density types; both public fields also have getters and setters.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

import jaldevel.logic.PropertyValue;

@XStreamAlias("albumSurface")
public class AlbumSurfaceFormat extends PropertyValue
{
    public AlbumSurface surface;
    public List<AlbumFormat.AlbumDensityType> types;

    public AlbumSurface getSurface()
    {
        return surface;
    }

    public void setSurface(AlbumSurface surface)
    {
        this.surface = surface;
    }

    public List<AlbumFormat.AlbumDensityType> getTypes()
    {
        return types;
    }

    public void setTypes(List<AlbumFormat.AlbumDensityType> types)
    {
        this.types = types;
    }
}
