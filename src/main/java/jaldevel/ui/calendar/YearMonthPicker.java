/*
 * Lets the user pick a month from a combo box and a year from a spinner, and exposes the choice as
 * a SimpleDate on day 1. getDate builds that date lazily and caches it in currentDate. A change in
 * either control clears the cache and fires "date", while setDate updates both controls silently
 * and fires once itself.
 */
package jaldevel.ui.calendar;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormatSymbols;

import javax.swing.JPanel;

import jaldevel.logic.calendar.SimpleDate;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.ComboBoxEx;

public class YearMonthPicker extends JPanel
{
    private ComboBoxEx cbMonths;
    private BigSpinner spYears;
    private SimpleDate currentDate;
    private boolean supressChangeEvent;

    public YearMonthPicker()
    {
        final SimpleDate now = new SimpleDate();
        DateFormatSymbols symbols = new DateFormatSymbols();
        String[] monthNames = symbols.getMonths();

        PropertyChangeListener propertyChange = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if(supressChangeEvent) return;
                SimpleDate old = getDate();
                currentDate = null;
                firePropertyChange("date", old, getDate());
            }
        };

        cbMonths = new ComboBoxEx();
        for(int i = 0; i < 12; i++) {
            // Item values are the indices 0 to 11, which getDate passes unchanged as the month to
            // SimpleDate.
            cbMonths.addItem(i, monthNames[i]);
        }
        cbMonths.setEditable(false);
        cbMonths.addPropertyChangeListener("selectedValue", propertyChange);

        spYears = new BigSpinner();
        spYears.setShowScroll(true);
        spYears.setMinChecked(true);
        spYears.setMinValue(1970);
        spYears.setMaxChecked(true);
        spYears.setMaxValue(2100);
        // Preselects the next year when now.getMonth() is above 6, so a month value of 7 in year Y
        // gives Y + 1. The listener is added only afterwards, so this does not fire a change.
        spYears.setValue(now.getYear() + (now.getMonth() > 6 ? 1 : 0));
        spYears.addPropertyChangeListener("int", propertyChange);

        setLayout(new BorderLayout(2, 0));
        add(cbMonths, BorderLayout.CENTER);
        add(spYears, BorderLayout.EAST);
    }

    public SimpleDate getDate() {
        if(currentDate == null)
            currentDate = new SimpleDate(spYears.getInt(), (Integer)cbMonths.getSelectedValue(), 1);
        return currentDate;
    }
    
    public void setDate(SimpleDate date) {
        SimpleDate old = getDate();
        if(!old.equals(date))
        {
            currentDate = null;
            // Suppressing the controls' listeners avoids one intermediate event per control, such
            // as the new year paired with the old month; a single event follows once both controls
            // are set.
            supressChangeEvent = true;
            spYears.setInt(date.getYear());
            cbMonths.setSelectedValue(date.getMonth());
            supressChangeEvent = false;
            firePropertyChange("date", old, getDate());
        }
    }
}
