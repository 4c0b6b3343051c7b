package jaldevel.logic.calendar;

/**
 * How a calendar's start date is derived from year, month and day.
 */
public enum StartAlignment
{
    /** Use the exact date given by the year-month-day fields */
    ExactDate,

    /** Align the date to the beginning of the week that holds the date specified by year, month and day */
    AlignToWeek
}
