/*
 * ComboBoxEx holds ComboBoxItem pairs of a value and display text, so the list shows text while
 * callers read and set the underlying values. An item listener remembers the value of the
 * deselected item and fires a "selectedValue" property change with it as the old value when the
 * next item is selected. setSelectedValue finds the index either by item equality or through a
 * pluggable ItemSelector. getSize reports popupWidth instead of the real width outside doLayout,
 * so only callers outside layout see the wider size.
 */
package jaldevel.ui.common;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.JComboBox;

/**
 * ComboBoxEx is an extended JComboBox class,
 * which addes some usefull features.
 * First of all, ComboBoxEx uses ComboBoxItem can show differend text
 * for different values.
 * The second feature is possible way to set fixed width for
 * combobox popup, while still showing combobox zone with actual width
 * The third feature is ability to sort items by displayname
 */
public class ComboBoxEx extends JComboBox {

    /** True, when doLayout called */
    private boolean isLayingOut = false;
    /** The width of popup list */
    private int popupWidth = 0;
    private ItemSelector itemSelector;


    public ComboBoxEx() {
        addItemListener(new ItemListener() {

            // Value of the last deselected item, carried to the following SELECTED event as the
            // old value of the change.
            private Object oldValue;

            public void itemStateChanged(ItemEvent e) {
                // Swing fires DESELECTED before SELECTED when the selection moves, which is what
                // lets oldValue pair up; every item is cast to ComboBoxItem, so each item added
                // must be one.
                if (e.getStateChange() == ItemEvent.DESELECTED)
                    oldValue = e.getItem() != null ? ((ComboBoxItem) e.getItem()).getValue() : null;
                else if (e.getStateChange() == ItemEvent.SELECTED)
                    firePropertyChange("selectedValue", oldValue,
                            e.getItem() != null ? ((ComboBoxItem) e.getItem()).getValue() : null);
            }
        });
    }


    /**
     * Adds the item.
     *
     * @param value the value
     * @param displayName the display name
     */
    public void addItem(Object value, String displayName) {
        addItem(new ComboBoxItem(value, displayName));
    }

    /**
     * Sorts items by name
     */
    public void sortByDisplayName() {
        List<ComboBoxItem> list = new ArrayList<ComboBoxItem>(getItemCount());
        for (int i = 0; i < getItemCount(); i++)
            list.add((ComboBoxItem) getItemAt(i));
        // Uses String.compareTo, so the order is case-sensitive by character code ("Zeta" sorts
        // before "alpha") and a null display name throws.
        Collections.sort(list, new Comparator<ComboBoxItem>() {
            public int compare(ComboBoxItem o1, ComboBoxItem o2) {
                return o1.getDisplayName().compareTo(o2.getDisplayName());
            }
        });
        // With the default model, re-adding selects the first sorted item, so the previous
        // selection is not kept.
        removeAllItems();
        for (ComboBoxItem item : list)
            addItem(item);
    }

    /**
     * Gets the selected value.
     *
     * @return the selected value
     */
    public Object getSelectedValue() {
        ComboBoxItem selectedItem = (ComboBoxItem) getSelectedItem();
        if (selectedItem == null)
            return null;
        return selectedItem.getValue();
    }

    /**
     * Sets the selected value
     *
     * @param value the value
     */
    public void setSelectedValue(Object value) {
        if (itemSelector == null) {
            boolean found = false;
            for (int i = 0; i < getItemCount(); i++)
                if (getItemAt(i).equals(value)) {
                    setSelectedIndex(i);
                    found = true;
                    break;
                }
            if (!found)
                setSelectedIndex(-1);
        } else {
            List<Object> items = new ArrayList<Object>(getItemCount());
            for (int i = 0; i < getItemCount(); i++)
                items.add(((ComboBoxItem) getItemAt(i)).getValue());
            // The selector sees the unwrapped values in display order, and its index goes straight
            // to setSelectedIndex: -1 clears, below -1 or past the end throws
            // IllegalArgumentException.
            setSelectedIndex(itemSelector.getItemIndex(items, value));
        }
    }

    public int getPopupWidth() {
        return popupWidth;
    }

    public void setPopupWidth(int popupWidth) {
        this.popupWidth = popupWidth;
    }

    public ItemSelector getItemSelector() {
        return itemSelector;
    }

    public void setItemSelector(ItemSelector itemSelector) {
        this.itemSelector = itemSelector;
    }

    @Override
    public Dimension getSize() {
        Dimension dim = super.getSize();
        // For example, a real width of 80 with popupWidth 200 reports 200; the default popupWidth
        // of 0 never widens.
        if (!isLayingOut && popupWidth > getWidth())
            dim.width = popupWidth;

        return dim;
    }

    @Override
    public void doLayout() {
        try {
            // Layout must see the real width so children are placed inside the box; finally resets
            // the flag even if layout throws.
            isLayingOut = true;
            super.doLayout();
        } finally {
            isLayingOut = false;
        }
    }

    /**
     * Maps a value to an index in the list of item values, for matching rules other than equals.
     */
    public interface ItemSelector {
        int getItemIndex(List<Object> items, Object value);
    }

    public static class ComboBoxItem {
        private Object value;
        private String displayName;

        public ComboBoxItem(Object value, String displayName) {
            this.value = value;
            this.displayName = displayName;
        }

        @Override
        public String toString() {
            return displayName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public Object getValue() {
            return value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null)
                return false;
            // Against any other class the wrapped value is compared, so item.equals(rawValue) can
            // be true while rawValue.equals(item) is not.
            if (getClass() != obj.getClass())
                return value != null && value.equals(obj);
            final ComboBoxItem other = (ComboBoxItem) obj;
            if (this.value != other.value && (this.value == null || !this.value.equals(other.value)))
                return false;
            return true;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // The hash uses only the value, agreeing with equals between items.
            hash = 67 * hash + (this.value != null ? this.value.hashCode() : 0);
            return hash;
        }

    }
}
