/*
 * Lists the portrait surfaces; toString looks up the label under "Surface_" plus the name, and
 * getCode gives the letter used in order names.
 */
package jaldevel.logic.portrait;

import jaldevel.utils.Strings;

public enum PortraitSurface {
	Glanz,
	Matt,
	Metallic,
	Raster;
	
	@Override
	public String toString() {
		return Strings.get("Surface_" + name());
	}
	
	String getCode() {
		switch(this) {
		case Glanz:
			return "G";
		case Matt:
			return "M";
		case Metallic:
			return "P";
		case Raster:
			return "R";
		default: 
			return "";
		}	
	}	
}
