/*
 * XStream maps this class to the albumCollection element, pairing one album collection with a list
 * of album density types. Both public fields can also be read and replaced through plain getters
 * and setters.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.List;

import jaldevel.logic.PropertyValue;

@XStreamAlias("albumCollection")
public class AlbumCollectionFormat extends PropertyValue {

	public AlbumFormat.AlbumCollection collection;
	public List<AlbumFormat.AlbumDensityType> types;
	
	public AlbumFormat.AlbumCollection getCollection() {
		return collection;
	}
	
	public void setCollection(AlbumFormat.AlbumCollection collection) {
		this.collection = collection;
	}
	
	public List<AlbumFormat.AlbumDensityType> getTypes() {
		return types;
	}
	
	public void setTypes(List<AlbumFormat.AlbumDensityType> types) {
		this.types = types;
	}
}
