/*
 * Represents a label on a calendar page whose shown text is generated from an editor text that may
 * hold month and year macros. The editor text is either typed freely or built from the mode and a
 * signed offset. generateText resolves each macro against the date of the containing page and
 * resizes the label. It runs on initialize, on restore and whenever the text, mode or offset
 * changes. The page is found through the topmost container and cached; without one, a default
 * SimpleDate and the default locale are used.
 */
package jaldevel.logic.calendar;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jaldevel.logic.Order;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumLabel;
import jaldevel.utils.Strings;

public class CalendarLabel extends AlbumLabel {

    public enum LabelMode {
        FreeText,
        Month,
        Year
    }

    /**
     * Month is the default, so a new label's editor text is a month macro.
     */
    private LabelMode mode = LabelMode.Month;
    /**
     * Signed amount added to the page's month or year; 0 writes no offset into the macro.
     */
    private int offsetValue;
    /**
     * Null means the next getEditorText rebuilds it from the mode and offset.
     */
    private String editorText;
    // runtime cache
    private transient CalendarPage calendarPage;

    /**
     * @see AlbumLabel#isCompatible(Product)
     */
    @Override
    public boolean isCompatible(Product product) {
        return product == Product.Calendar;
    }

    @Override
    public AlbumLabel copyFrom(AlbumLabel source, boolean keepText) {
        super.copyFrom(source, keepText);
        // Clearing editorText makes the next getEditorText rebuild it.
        if (!keepText)
            editorText = null;
        return this;
    }

    @Override
    protected void copyFrom(AlbumElement e) {
        super.copyFrom(e);
        CalendarLabel s = (CalendarLabel) e;
        mode = s.mode;
        offsetValue = s.offsetValue;
        editorText = s.editorText;
    }

    @Override
    public void initialize() {
        super.initialize();
        generateText();
    }

    @Override
    public AlbumElement createCopy() {
        return new CalendarLabel().copyFrom(this, true);
    }

    /**
     * Restores the label and regenerates its text.
     *
     * @see jaldevel.logic.album.AlbumElement#restoreFor(Order, AlbumElement)
     */
    @Override
    public void restoreFor(Order order, AlbumElement parent) {
        super.restoreFor(order, parent);
        generateText();
    }

    private void generateText() {
        // Month names come from the order locale, capitalized, and are indexed directly by
        // SimpleDate.getMonth.
        DateFormatSymbols symbols = new DateFormatSymbols(getOrderLocale());
        String[] months = Strings.capitalize(symbols.getMonths());

        String str = getEditorText();
        SimpleDate startDate = getStartDate();
        // Matches macros such as %Month%, %Year+1% or %Month-2%, with keywords in three languages.
        // Group 1 marks a month, group 2 a year and group 3 an optional signed offset. Example: on
        // a page for March of year Y, %Month+1% becomes April and %Year-1% becomes Y-1.
        Matcher matcher = Pattern.compile("%(?:(Monat|Month|Месяц)|(Jahr|Year|Год))([+-][0-9]+)?%").matcher(str);
        while (matcher.find()) {
            // The offset is parsed as a double and truncated, so a value beyond the int range
            // saturates.
            int offset = matcher.group(3) != null
                    ? (int) Double.parseDouble(matcher.group(3))
                    : 0;
            String replacement = matcher.group(1) != null
                    ? months[startDate.add(Calendar.MONTH, offset).getMonth()]
                    : Integer.toString(startDate.getYear() + offset);
            // replace swaps every occurrence of the macro, while the matcher keeps scanning the
            // original text, so a later repeat of the same macro finds nothing left to replace.
            str = str.replace(matcher.group(0), replacement);
        }
        setText(str);
        autoSize();
    }

    /**
     * @return label editor text with macros
     */
    @Override
    public String getEditorText() {
        // Built once and cached. FreeText takes the current label text; other modes wrap the
        // Strings entry for the keyword, so Year with offset -1 gives %Year-1%, because a negative
        // offset prints its own minus sign.
        if (editorText == null) {
            if (mode == LabelMode.FreeText)
                editorText = getText();
            else {               
                String key = null;
                switch (mode) {
                case Month:
                    key = Strings.get("Month");
                    break;
                case Year:
                    key = Strings.get("Year");
                    break;
                }
                editorText = "%" + key;
                if (offsetValue > 0)
                    editorText = editorText + "+" + offsetValue;
                else if (offsetValue < 0)
                    editorText = editorText + offsetValue;
                editorText = editorText + "%";
            }
        }
        return editorText;
    }

    /**
     * Saves edited text and updates generated text.
     */
    @Override
    public void setEditorText(String text) {
        // editorText is expected to be non-null here, as it is once getEditorText has run; equal
        // text skips regeneration.
        if (!editorText.equals(text)) {
            editorText = text;
            generateText();
        }
    }

    private CalendarPage getCalendarPage() {
        // Cached only once a CalendarPage is found, so until then each call looks again; the field
        // is transient, so it is looked up anew after deserialization.
        if (calendarPage == null && getTopmostContainer() instanceof CalendarPage)
            calendarPage = (CalendarPage) getTopmostContainer();
        return calendarPage;
    }

    public SimpleDate getStartDate() {
        CalendarPage page = getCalendarPage();
        return page != null ? getCalendarPage().getCalendarDate() : new SimpleDate();
    }

    private Locale getOrderLocale() {
        CalendarPage page = getCalendarPage();
        return page != null ? page.getOrderProperties().getOrderLocale() : Locale.getDefault();
    }

    @Override
    protected boolean isEditableInline() {
        return false;
    }

    public LabelMode getMode() {
        return mode;
    }

    public void setMode(LabelMode mode) {
        LabelMode oldMode = this.mode;
        if (oldMode != mode) {
            this.mode = mode;
            // Switching to FreeText keeps the current macro text for editing, while other modes
            // rebuild it from the mode and offset.
            if (mode != LabelMode.FreeText)
                editorText = null;
            generateText();
            invalidate();
        }
    }

    public int getOffsetValue() {
        return offsetValue;
    }

    public void setOffsetValue(int value) {
        if (offsetValue != value) {
            offsetValue = value;
            // The editor text is always rebuilt, even in FreeText mode, where it is then taken
            // from the current shown text.
            editorText = null;
            generateText();
            invalidate();
        }
    }
}
