/*
 * A property value that also carries a list of album collections, readable and writable through a
 * getter and setter.
 */
package jaldevel.logic.album;

import java.util.List;

import jaldevel.logic.PropertyValue;

public class AlbumPropertyValue extends PropertyValue
{
    public List<AlbumFormat.AlbumCollection> collections;

    public List<AlbumFormat.AlbumCollection> getCollections()
    {
        return collections;
    }

    public void setCollections(List<AlbumFormat.AlbumCollection> collections)
    {
        this.collections = collections;
    }
}
