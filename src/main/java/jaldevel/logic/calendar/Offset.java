/*
 * Kinds of date offset. toString gives localized labels through Strings.get; useStep is true for
 * Month, Year, Week and Day, and useDate is true only for ExactDate.
 */
package jaldevel.logic.calendar;

import jaldevel.utils.Strings;

public enum Offset
{
	/**
	 * Exakt das Datum das als eigentliches Datum angezeigt werden soll
	 */
	NoOffset,
	Month,
	/**
	 * Exaktes Datum
	 */
	ExactDate,
	Year,
	Week,
	Day;

	@Override
	public String toString()
	{
		switch (this)
		{
			case NoOffset:
				return Strings.get("Unchanged");
			case ExactDate:
				return Strings.get("Exact_Date");
			case Day:
				return Strings.get("Day");
			case Month:
				return Strings.get("Month");
			case Week:
				return Strings.get("Week");
			case Year:
				return Strings.get("Year");
			default:
				// Every constant has its own case above, so this line is not reached.
				return super.toString();
		}
	}

	public boolean useStep()
	{
		return (this != NoOffset) && (this != ExactDate);
	}

	public boolean useDate()
	{
		return this == ExactDate;
	}
}
