/*
 * Groups images of one order so their settings can be read and edited together. Each getter walks
 * the images in insertion order and returns their shared value, or null (Unknown for quality) as
 * soon as two disagree. Each setter writes the value to every image inside one order bulk update
 * and then fires a single property event. The group listens to every image it holds and re-fires
 * their events with itself as source, so its own listeners see changes made by either path.
 * Identity rests on a random UUID, not on the contents.
 */
package jaldevel.logic.imaging;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Objects;
import java.util.UUID;

import jaldevel.logic.Order;
import jaldevel.logic.PrintFormat;
import jaldevel.utils.Strings;

public class ImageGroup extends LinkedHashSet<OrderImage> implements
        ImageInfo, PropertyChangeListener {
	/**
	 * Random per instance and the only basis of equals and hashCode, so two groups holding the
	 * same images are still unequal, and a group's hash stays stable while images are added or
	 * removed.
	 */
	private UUID id;
    /**
     * A set, so a listener registered twice is notified once; its own monitor guards adding,
     * removing and firing.
     */
    private final HashSet<PropertyChangeListener> changeListeners = new HashSet<>();

    public ImageGroup() {
        id = UUID.randomUUID();
    }

    @Override
    public int getCount() {
        return size();
    }

    @Override
    public OrderImage[] toArray() {
        // Returns a typed array in insertion order; an empty group gives a zero-length array.
        return super.toArray(new OrderImage[0]);
    }

    public void notifyChange() {
        // The old value is fixed at -1 and the new value is the current size, so a three-image
        // group fires imagegroup with -1 and 3.
        firePropertyChanged("imagegroup", -1, size());
    }

    @Override
    public void addPropertyListener(PropertyChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.add(listener);
        }
    }

    @Override
    public void removePropertyListener(PropertyChangeListener listener) {
        synchronized (changeListeners) {
            changeListeners.remove(listener);
        }
    }

    private void firePropertyChanged(String property, Object oldValue,
            Object newValue) {
        PropertyChangeEvent evt = new PropertyChangeEvent(this, property,
                oldValue, newValue);
        synchronized (changeListeners) {
            // Listeners are copied to an array before the loop, so a listener that adds or removes
            // listeners from the same thread during notification does not disturb the iteration;
            // the monitor is still held while callbacks run.
            PropertyChangeListener[] list = changeListeners
                    .toArray(new PropertyChangeListener[0]);
            for (PropertyChangeListener listener : list) {
                listener.propertyChange(evt);
            }
        }
    }

    private void validate() {
        // Runs after insertion, so the new element is checked too: every image must share the
        // order number of the first image in iteration order, and an empty group passes.
        Order ord = getOrder();
        if (ord != null) {
            for (OrderImage img : this) {
                if (ord.getOrderNumber() != img.getOrder().getOrderNumber()) {
                    throw new IllegalArgumentException(
                            "Images from different orders are not allowed in the same ImageGroup");
                }
            }
        }
    }

    @Override
    public Order getOrder() {
        // The first image stands for the whole group, which validate keeps to one order; an empty
        // group gives null, and the setters below then do nothing (setFormat still fires).
        if (size() > 0) {
            return iterator().next().getOrder();
        } else {
            return null;
        }
    }

    @Override
    public boolean belongsToOrder() {
        // Only the first image is checked; an empty group gives false.
        return size() > 0 && iterator().next().belongsToOrder();
    }

    @Override
    public Object getExtended(String field) {
        Object result = null;
        // Unlike the other getters, a missing value on any image, including the first, ends the
        // search with null: values A, A, B give null, A, A gives A, and an empty group gives null.
        for (OrderImage img : this) {
            if (result == null) {
                result = img.getExtended(field);
                if (result == null) {
                    return null;
                }
            } else {
                Object tmp = img.getExtended(field);
                if (tmp == null || !tmp.equals(result)) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public void setExtended(String field, Object value) {
        // The old value is read before writing so the event can report it; it is null if the
        // images disagreed, and nothing is written or fired for an empty group.
        Object old = getExtended(field);
        Order order = getOrder();
        if (order != null) {
            order.beginBulkUpdate();
            for (OrderImage img : this) {
                img.setExtended(field, value);
            }
            order.endBulkUpdate();
            firePropertyChanged(field, old, value);
        }
    }

    @Override
    public Integer getOrientation() {
        Integer result = null;
        for (OrderImage img : this) {
            // A null orientation is skipped while nothing has been found yet, so null, 90, 90
            // gives 90, while 90, null gives null.
            if (result == null) {
                result = img.getOrientation();
            } else {
                if (!Objects.equals(img.getOrientation(), result)) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public void setOrientation(int orientation) {
        Integer old = getOrientation();
        Order order = getOrder();
        if (order != null) {
            order.beginBulkUpdate();
            if (old != null) {
                for (OrderImage img : this) {
                    img.setOrientation(orientation);
                }
            } else { // se l'orientamento non era univoco, intendo il
                // parametro come delta da aggiungere all'orientamento
                // corrente di ciascuna immagine
                for (OrderImage img : this) {
                    // Orientations 90 and 180 with argument 90 become 180 and 270.
                    img.setOrientation(img.getOrientation() + orientation);
                }
            }
            order.endBulkUpdate();
            // In delta mode the event reports the increment, not a resulting orientation.
            firePropertyChanged("orientation", old, orientation);
        }
    }

    @Override
    public OrderImage.ImageQuality getQuality() {
        OrderImage.ImageQuality result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.getQuality();
            } else {
                // Disagreement yields Unknown rather than null; the result is null only for an
                // empty group or when no image reports a quality.
                if (img.getQuality() != result) {
                    return OrderImage.ImageQuality.Unknown;
                }
            }
        }
        return result;
    }

    @Override
    public Integer getDPI() {
        Integer result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.getDPI();
            } else {
                if (!Objects.equals(img.getDPI(), result)) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isEditable() {
        boolean result = true;
        for (OrderImage img : this) {
            // An empty group is editable; the loop stops at the first image that is not.
            result = result && img.isEditable();
            if (!result) {
                break;
            }
        }
        return result;
    }

    @Override
    public Boolean isFormatCompliant() {
        Boolean result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.isFormatCompliant();
            } else {
                if (result != img.isFormatCompliant()) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public boolean isDeleted() {
        // An empty group counts as deleted; otherwise the result is true only when every image is
        // deleted, and the loop stops at the first that is not.
        if (size() == 0) {
            return true;
        }

        boolean result = true;
        for (OrderImage img : this) {
            result = result && img.isDeleted();
            if (!result) {
                break;
            }
        }
        return result;
    }

    @Override
    public Boolean isSupported() {
        Boolean result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.isSupported();
            } else {
                if (result != img.isSupported()) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public String getProfileName() {
        String result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.getProfileName();
            } else {
                // Profile names are compared ignoring case, so sRGB and SRGB count as the same
                // profile.
                if (!result.equalsIgnoreCase(img.getProfileName())) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public String getImageName() {
        // A single image shows its own name; any other size, zero included, shows the localized
        // label, a colon and the count, for example the label followed by ': 3' for three images.
        return size() != 1 ? Strings.get("Label_Images") + ": "
                + Integer.toString(size()) : iterator().next()
                .getImageName();
    }

    @Override
    public void setImageName(String value) {
        // Only a single-image group can be renamed; for any other size the call is ignored.
        if (size() == 1) {
            iterator().next().setImageName(value);
        }
    }

    @Override
    public PrintFormat getFormat() {
        PrintFormat result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.getFormat();
            } else {
                // Formats count as equal when their sizes match, as judged by
                // PrintFormat.sizeEquals; any mismatch returns null.
                if (!result.sizeEquals(img.getFormat())) {
                    return null;
                }
            }
        }
        return new PrintFormat(result);
    }

    @Override
    public void setFormat(PrintFormat format) {
        PrintFormat old = getFormat();
        Order ord = getOrder();
        if (ord != null) {
            ord.beginBulkUpdate();
            for (OrderImage img : this) {
                img.setFormat(format);
            }
            ord.endBulkUpdate();
        }
        // Unlike the other setters, this one fires even when the group is empty or the format is
        // unchanged.
        firePropertyChanged("format", old, format);
    }

    @Override
    public Integer getMargin() {
        Integer result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.getMargin();
            } else {
                if (!result.equals(img.getMargin())) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public void setMargin(Integer value) {
        Integer old = getMargin();
        Order ord = getOrder();
        // Writes and fires only when the value differs from the common one; if the images
        // disagreed, old is null, so any non-null value is written, and null is ignored.
        if (ord != null && !Objects.equals(old, value)) {
            ord.beginBulkUpdate();
            for (OrderImage img : this) {
                img.setMargin(value);
            }
            ord.endBulkUpdate();
            firePropertyChanged("margin", old, value);
        }
    }

    @Override
    public Integer getNumCopies() {
        Integer result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.getNumCopies();
            } else {
                if (!result.equals(img.getNumCopies())) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public void setNumCopies(Integer value) {
        Integer old = getNumCopies();
        Order ord = getOrder();
        // Same rule as margin: copies of 2 and 3 give an old value of null, so setting 2 rewrites
        // both images to 2.
        if (ord != null && !Objects.equals(old, value)) {
            ord.beginBulkUpdate();
            for (OrderImage img : this) {
                img.setNumCopies(value);
            }
            ord.endBulkUpdate();
            firePropertyChanged("numcopies", old, value);
        }
    }

    @Override
    public Enum getSurface() {
        Enum result = null;
        for (OrderImage img : this) {
            if (result == null) {
                result = img.getSurface();
            } else {
                if (result != img.getSurface()) {
                    return null;
                }
            }
        }
        return result;
    }

    @Override
    public void setSurface(Enum value) {
        Enum old = getSurface();
        Order ord = getOrder();
        // Surfaces are compared by identity, which is the same as equality for enum constants.
        if (ord != null && old != value) {
            ord.beginBulkUpdate();
            for (OrderImage img : this) {
                img.setSurface(value);
            }
            ord.endBulkUpdate();
            firePropertyChanged("surface", old, value);
        }
    }

    @Override
    public void deleteFromOrder() {
        Order order = getOrder();
        if (order != null) {
            // The removals run between stopProcessing and startProcessing, inside one bulk update,
            // and the image lists are refreshed once at the end rather than once per image.
            order.stopProcessing();
            order.beginBulkUpdate();
            for (OrderImage img : this) {
                order.removeImage(img);
            }
            order.endBulkUpdate();
            order.startProcessing();
            order.refreshImageLists();
        }
    }

    @Override
    public void duplicate() {
        Order ord = getOrder();
        if (ord != null) {
            ord.beginBulkUpdate();
            for (OrderImage img : this) {
                // Every image is duplicated within the same bulk update, and the lists are
                // refreshed once afterwards.
                ord.duplicateImage(img, false);
            }
            ord.endBulkUpdate();
            ord.refreshImageLists();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Re-fires a new event with the group as its source, keeping the property name and both
        // values from the image's event.
        firePropertyChanged(evt.getPropertyName(), evt.getOldValue(),
                evt.getNewValue());
    }

    @Override
    public boolean add(OrderImage o) {
        boolean result = super.add(o);
        validate();
        if (result) {
            // The group subscribes to an image only when it was newly inserted; validate runs
            // either way.
            o.addPropertyListener(this);
        }
        return result;
    }

    @Override
    public boolean addAll(Collection<? extends OrderImage> c) {
        boolean result = super.addAll(c);
        validate();
        // Subscribes to every image in c, including ones that were already members.
        for (OrderImage img : c) {
            img.addPropertyListener(this);
        }
        return result;
    }

    @Override
    public boolean remove(Object o) {
        boolean result = super.remove(o);
        validate();
        // The cast is reached only when removal succeeded, so o was a member and therefore an
        // OrderImage.
        if (result) {
            ((OrderImage) o).removePropertyListener(this);
        }
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ImageGroup other = (ImageGroup) obj;
        // Contents are ignored, overriding LinkedHashSet's element-wise equality; two groups are
        // equal only when their ids match.
        if (this.id != other.id && (this.id == null || !this.id.equals(other.id))) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        hash = 67 * hash + (this.id != null ? this.id.hashCode() : 0);
        return hash;
    }	
	
}
