package jaldevel.logic.calendar;

import java.text.DateFormat;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Objects;

/**
 * A named day marked as a holiday in calendars. Stored in the order with the calendar properties, so
 * the field names are part of order.xml. Equal date and name make equal holidays.
 */
public class Holiday {
    private SimpleDate date;
    private String name;

    public Holiday(SimpleDate date, String name) {
        this.date = date;
        this.name = name;
    }

    /**
     * True when the holiday falls on exactly this date.
     */
    public boolean is(SimpleDate other) {
        return date.equals(other);
    }

    /**
     * The date in the given format, a space and the name; parseString reads it back.
     */
    public String formatAsString(DateFormat format) {
        return date.toString(format) + " " + name;
    }

    /**
     * Reads a line that starts with a date in the given format; the trimmed rest of the line is the
     * name. Returns null for a blank line or one that does not start with a date.
     */
    public static Holiday parseString(String line, DateFormat format) {
        if (line.trim().isEmpty()) {
            return null;
        }
        ParsePosition pos = new ParsePosition(0);
        Date parsed = format.parse(line, pos);
        if (parsed == null) {
            return null;
        }
        return new Holiday(new SimpleDate(parsed), line.substring(pos.getIndex()).trim());
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Holiday)) {
            return false;
        }
        Holiday other = (Holiday) obj;
        return Objects.equals(date, other.date) && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, name);
    }
}
