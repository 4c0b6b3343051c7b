/*
 * Describes how a date is moved: not at all, to a fixed date, or by a number of days, weeks,
 * months or years. One int holds either the step or the packed date, depending on the Offset kind.
 * applyTo computes the moved date. Setters notify PropertyChangeListeners through support that is
 * created only when the first listener registers.
 */
package jaldevel.logic.calendar;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Calendar;

public class CalendarOffset {

	private Offset offset;

	/**
	 * Holds the step count, or SimpleDate.getIntValue for ExactDate; the offset kind decides which
	 * meaning applies.
	 */
	private int value;

	/**
	 * Transient and created with the first listener, so setters fire nothing until someone
	 * listens.
	 */
	private transient PropertyChangeSupport propertyChangeSupport;

	public CalendarOffset() {
		this(Offset.NoOffset, 0);
	}

	public CalendarOffset(Offset offset, int step) {
		this.offset = offset;
		this.value = step;
	}

	public CalendarOffset(SimpleDate date) {
		offset = Offset.ExactDate;
		value = date.getIntValue();
	}

	void copyFrom(CalendarOffset source) {
		offset = source.offset;
		value = source.value;
	}

	public SimpleDate applyTo(SimpleDate original) {
		int calendarField;
		int multiplier = 1;
		// Example: Week with step 2 adds 14 to DAY_OF_MONTH, and Month with step -1 moves back one
		// month.
		switch (offset) {
		case NoOffset:
			return original;
		case ExactDate:
			return getDate();
		case Day:
			calendarField = Calendar.DAY_OF_MONTH;
			break;
		case Week:
			calendarField = Calendar.DAY_OF_MONTH;
			multiplier = 7;
			break;
		case Month:
			calendarField = Calendar.MONTH;
			break;
		case Year:
			calendarField = Calendar.YEAR;
			break;
		default:
			throw new RuntimeException(offset.toString());
		}
		return original.add(calendarField, getStep() * multiplier);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(listener);
	}

	public synchronized void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		if (propertyChangeSupport == null)
			propertyChangeSupport = new PropertyChangeSupport(this);
		propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		if (propertyChangeSupport == null)
			return;
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public Offset getOffset() {
		return offset;
	}

	public void setOffset(Offset newOffset) {
		Offset oldOffset = offset;
		// value is left untouched, so after a change of kind it keeps its old meaning until
		// setStep or setDate writes it.
		offset = newOffset;
		if (propertyChangeSupport != null)
			propertyChangeSupport.firePropertyChange("offset", oldOffset, newOffset);
	}

	public int getStep() {
		// Returns 0 when the kind takes no step, so a packed date is never read as a step.
		return offset.useStep() ? value : 0;
	}

	public void setStep(int newStep) {
		// Ignored when the current kind takes no step, so the kind must be set before the step.
		if (offset.useStep()) {
			int oldStep = value;
			value = newStep;
			if (propertyChangeSupport != null)
				propertyChangeSupport.firePropertyChange("step", Integer.valueOf(oldStep), Integer.valueOf(newStep));
		}
	}

	public SimpleDate getDate() {
		return offset.useDate() ? new SimpleDate(value) : null;
	}

	public void setDate(SimpleDate newDate) {
		if (offset.useDate()) {
			SimpleDate oldDate = getDate();
			// Null stores a default SimpleDate, but listeners receive the null that was passed in.
			value = (newDate != null ? newDate : new SimpleDate()).getIntValue();
			if (propertyChangeSupport != null)
				propertyChangeSupport.firePropertyChange("date", oldDate, newDate);
		}
	}
}
