/*
 * Holds a calendar date as separate year, zero-based month and day-of-month fields, with no time
 * of day, and converts it to and from Date, Calendar and a packed int. Day arithmetic in addDays
 * and daysTo works directly on the fields through getDaysInMonth and isLeap. Field arithmetic,
 * weekday lookups and formatting go through a fresh GregorianCalendar built by getCalendar.
 * Operations that yield another date return a new instance, and fields change in place only inside
 * addDaysToSelf, which always runs on a copy.
 */
package jaldevel.logic.calendar;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SimpleDate implements Comparable<SimpleDate>
{
    /** year */
    private int y;
    /** month */
    private int m;
    /** day of month */
    private int d;

    public SimpleDate()
    {
        this(Calendar.getInstance());
    }

    public SimpleDate(int year, int month, int day)
    {
        y = year;
        m = month;
        d = day;
    }

    public SimpleDate(Date javaDate)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(javaDate);
        // forces the calendar to compute its fields
        calendar.getTimeInMillis();

        y = calendar.get(Calendar.YEAR);
        m = calendar.get(Calendar.MONTH);
        d = calendar.get(Calendar.DAY_OF_MONTH);
    }

    public SimpleDate(Calendar calendar)
    {
        // forces the calendar to compute its fields
        calendar.getTimeInMillis();

        y = calendar.get(Calendar.YEAR);
        m = calendar.get(Calendar.MONTH);
        d = calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Reverses getIntValue: the year comes from the top 16 bits, and the month and day come from
     * the next two bytes.
     */
    public SimpleDate(int intValue)
    {
        y = (intValue >> 16) & 0xFFFF;
        m = (intValue >> 8)  & 0x00FF;
        d = (intValue)       & 0x00FF;
    }

    public SimpleDate copy()
    {
        return new SimpleDate(y, m, d);
    }

    public Date getJavaDate()
    {
        return getCalendar().getTime();
    }

    /**
     * Builds a new calendar at midnight of this date in the default zone on every call, so a
     * caller may change it without touching this object.
     */
    public Calendar getCalendar()
    {
        return new GregorianCalendar(y, m, d);
    }

    public int getYear()
    {
        return y;
    }

    /** month: January = 0, February = 1 */
    public int getMonth()
    {
        return m;
    }

    /** day of month (1..31) */
    public int getDayOfMonth()
    {
        return d;
    }
    
    public int getDayOfWeek()
    {
        return get(Calendar.DAY_OF_WEEK);
    }

    public int get(int field)
    {
        return getCalendar().get(field);
    }

    /**
     * Packs the year into the top 16 bits, the month into the next 8 and the day into the low 8;
     * for example, 2024, month 1 and day 29 give 132644864 + 256 + 29 = 132645149.
     */
    public int getIntValue()
    {
        return (y << 16) | (m << 8) | d;
    }

    public SimpleDate addDays(int days)
    {
        return copy().addDaysToSelf(days);
    }

    /**
     * Steps one day at a time and carries a day overflow into the month, then a month overflow
     * into the year.
     */
    private SimpleDate addDaysToSelf(int days)
    {
        if (days > 0)
        {
            while (days-- > 0)
            {
                d++;
                if (d > getDaysInMonth(y, m))
                {
                    m++;
                    d = 1;
                }
                if (m > 11)
                {
                    y++;
                    m = 0;
                }
            }
        }
        else
        {
            // Going backward, the month steps first, so the replacement day count is read from the
            // month that was reached.
            while (days++ < 0)
            {
                d--;
                if (d < 1) m--;
                if (m < 0)
                {
                    y--;
                    m = 11;
                }
                // This runs after the year wrap, so stepping back from January 1 reads December of
                // the previous year and gives 31.
                if (d < 1) d = getDaysInMonth(y, m);
            }
        }
        return this;
    }

    public SimpleDate nextDay()
    {
        return addDays(1);
    }

    /**
     * Adds whole year lengths from this year up to the other's year, then subtracts this date's
     * elapsed months and days and adds the other's. For example, 2023-12-31 to 2024-01-01 gives
     * 365 - 334 - 31 + 1 = 1.
     */
    public int daysTo(SimpleDate other)
    {
        int result = 0;
        for (int i = this.y; i < other.y; i++) result += isLeap(i) ? 366 : 365;
        for (int i = 0; i < this.m; i++) result -= getDaysInMonth(y, i);
        for (int i = 0; i < other.m; i++) result += getDaysInMonth(other.y, i);
        result -= d;
        result += other.d;
        return result;
    }

    public SimpleDate add(int field, int amount)
    {
        // Calendar arithmetic decides how overflow spills into other fields, and this date is left
        // unchanged.
        Calendar tmp = getCalendar();
        tmp.add(field, amount);
        
        return new SimpleDate(tmp);
    }

    public SimpleDate set(int field, int amount)
    {
        Calendar tmp = getCalendar();
        tmp.set(field, amount);
        
        return new SimpleDate(tmp);
    }
    
    /** Set to have day of week be the first day of week for display. */
    public SimpleDate setToFirstDayOfWeek(int firstDayOfWeek)
    {
        // Uses Calendar numbering, where Sunday = 1. With Monday (2) as the first day, a Sunday
        // becomes 8, and 2 - 8 steps back six days to the previous Monday.
        int currentDayOfWeek = getDayOfWeek();
        if (firstDayOfWeek > currentDayOfWeek)
        {
            currentDayOfWeek += 7;
        }
        return addDays(firstDayOfWeek - currentDayOfWeek);
    }
    
    public boolean before(SimpleDate other)
    {
        return compareTo(other) < 0;
    }

    public boolean after(SimpleDate other)
    {
        return compareTo(other) > 0;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }
        
        if ((obj instanceof SimpleDate) == false)
        {
            return false;
        }
        
        SimpleDate other = (SimpleDate) obj;
        
        return (this.y == other.y) && (this.m == other.m) && (this.d == other.d);
    }

    @Override
    public int hashCode()
    {
        // Equal dates give equal packed values, which keeps hashCode consistent with equals.
        return getIntValue();
    }

    @Override
    public int compareTo(SimpleDate other)
    {
        // Orders by year, then month, then day by subtraction, and only the sign matters to
        // callers.
        return (this.y == other.y)
                ? ((this.m == other.m) ? this.d - other.d : this.m - other.m)
                : this.y - other.y;
    }

    @Override
    public String toString()
    {
        return getJavaDate().toString();
    }

    public String toString(String format)
    {
        SimpleDateFormat fmt= new SimpleDateFormat(format);
        return fmt.format(getJavaDate());
    }

    public String toString(DateFormat format)
    {
        return format.format(getJavaDate());
    }

    /**
     * Takes a zero-based month and switches on its one-based number. A month outside 0..11 throws,
     * and the message shows the one-based value.
     */
    public static int getDaysInMonth(int year, int month)
    {
        switch (month + 1)
        {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12: return 31;

            case 4:
            case 6:
            case 9:
            case 11: return 30;

            case 2: return isLeap(year) ? 29 : 28;

            default: throw new RuntimeException("Month: " + (month + 1));
        }
    }

    public static boolean isLeap(int year)
    {
        // Follows the Gregorian rule, so 1900 is not a leap year but 2000 is.
        return ((year % 4 == 0) && ((year % 100 != 0) || (year % 400 == 0)));
    }
}
