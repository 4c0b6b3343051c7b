/*
 * A common view for a single image or a whole group: print settings, orientation and extended
 * fields, status checks, order actions such as delete and duplicate, and property listeners. Boxed
 * return types let a value be null; ImageGroup returns null when its members disagree, and in that
 * case treats setOrientation as a delta.
 */
package jaldevel.logic.imaging;

import java.beans.PropertyChangeListener;

import jaldevel.logic.Order;
import jaldevel.logic.PrintFormat;

public interface ImageInfo {
	int getCount();

	OrderImage[] toArray();

	Order getOrder();

	Object getExtended(String field);

	void setExtended(String field, Object value);

	Integer getOrientation();

	void setOrientation(int orientation);

	OrderImage.ImageQuality getQuality();

	Integer getDPI();

	boolean isEditable();

	Boolean isFormatCompliant();

	Boolean isSupported();

	String getProfileName();

	String getImageName();

	void setImageName(String value);

	PrintFormat getFormat();

	void setFormat(PrintFormat format);

	Enum getSurface();

	void setSurface(Enum value);
	
    Integer getNumCopies();

    void setNumCopies(Integer value);
    
    Integer getMargin();
    
    void setMargin(Integer value);
    
    void deleteFromOrder();

    void duplicate();

    boolean isDeleted();

    boolean belongsToOrder();    

	void addPropertyListener(PropertyChangeListener listener);

	void removePropertyListener(PropertyChangeListener listener);
}
