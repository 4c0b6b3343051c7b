/*
 * Extends the SwingX date picker so callers can read, set and listen to its value as a SimpleDate
 * instead of a java.util.Date. Each change of the picker's "date" property is re-fired as a
 * "simpleDate" change with both values wrapped, and a null on either side stays null.
 */
package jaldevel.ui.calendar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Date;

import org.jdesktop.swingx.JXDatePicker;

import jaldevel.logic.calendar.SimpleDate;

public class JXDatePickerSimpleDate extends JXDatePicker
{
    public JXDatePickerSimpleDate() {
        this.addPropertyChangeListener("date", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                firePropertyChange("simpleDate",
                    evt.getOldValue() != null ? (new SimpleDate((Date)evt.getOldValue())) : null,
                    evt.getNewValue() != null ? (new SimpleDate((Date)evt.getNewValue())) : null);
            }
        });
    }

    public SimpleDate getSimpleDate() {
        Date javaDate = this.getDate();
        if (javaDate == null) {
            return null;
        }

        return new SimpleDate(javaDate);
    }

    public void setSimpleDate(SimpleDate value) {
        if (value == null) {
            this.setDate(null);
        } else {
            this.setDate(value.getJavaDate());
        }
    }
}
