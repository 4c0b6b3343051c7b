package jaldevel.logic.calendar;

import java.util.Locale;

/**
 * Template orders report no holidays and use the JVM default locale.
 */
public class TemplateOrderProperties extends CalendarOrderProperties
{
    @Override
    public Holiday isHoliday(SimpleDate date)
    {
        // Null is returned for every date.
        return null;
    }

    @Override
    public Locale getOrderLocale()
    {
        return Locale.getDefault();
    }
}
