/*
 * Creates calendar orders through the product list of a program started in a temporary home. It
 * then works the calendar screens (order details, setup, holidays, templates, page generation,
 * single pages, the month table editor) and checks the order properties, the page list and the
 * saved order.xml files. Each test makes its own order with newCalendar. All orders of one format
 * share a single template store, so template counts are read relative to their value when a test
 * begins. Dialogs are opened with invokeLater and answered from the test thread, and saving is
 * awaited by polling the files with waitFor.
 */
package jaldevel;

import static jaldevel.AppFixture.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import jaldevel.logic.Order;
import jaldevel.logic.Product;
import jaldevel.logic.SessionInfo;
import jaldevel.logic.UserInfo;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumFormat;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.calendar.CalendarController;
import jaldevel.logic.calendar.CalendarLabel;
import jaldevel.logic.calendar.CalendarOrderProperties;
import jaldevel.logic.calendar.CalendarPage;
import jaldevel.logic.calendar.CalendarTable;
import jaldevel.logic.calendar.CalendarTemplatePage;
import jaldevel.logic.calendar.Holiday;
import jaldevel.logic.calendar.SimpleDate;
import jaldevel.logic.calendar.TemplateContainer;
import jaldevel.logic.imaging.ImageListListener;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.album.AlbumEditor;
import jaldevel.ui.calendar.CalendarOrderDetails;
import jaldevel.ui.calendar.CalendarProductDetails;
import jaldevel.ui.calendar.CalendarSetup;
import jaldevel.ui.calendar.CalendarTableEditor;
import jaldevel.ui.calendar.GenerateCalendarDialog;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.ComboBoxEx;
import jaldevel.ui.imaging.ThumbnailList;
import jaldevel.utils.Storage;
import jaldevel.utils.file.FileUtils;

/**
 * Calendar orders made from the product list of the running program, and the
 * rules they rest on (the page range, holiday lines, the table's month grid).
 */
public class CalendarTest {

    /**
     * Shared by all tests: the running program, and the data folder under the temporary home where
     * orders and the per-format template stores are saved.
     */
    static Program app;
    static File data;

    /**
     * Stores user info with the US locale, and a session set to the Calendar product, before the
     * program starts. The user is saved twice: first by saveUser, then again once the locale is
     * set.
     */
    @BeforeAll
    static void start() throws Exception {
        File home = AppFixture.useTempHome();
        data = new File(home, ".JaldevelOrderTest/data");
        UserInfo user = AppFixture.saveUser("0001234567", "21");
        user.setLocale(Locale.US);
        Storage.getInstance().saveUserInfo(user);
        SessionInfo session = new SessionInfo();
        session.product = Product.Calendar;
        Storage.getInstance().saveSessionInfo(session);
        app = OrderUi.use(AppFixture.start());
    }

    // ---- helpers ----

    static <T extends Component> T find(Class<T> type, String name) {
        return SwingLookup.find(app.mainForm, type, name);
    }

    /**
     * Gives an empty string for a missing or unreadable file. A waitFor condition therefore stays
     * false while the file is not yet written, instead of failing.
     */
    static String read(File f) {
        try {
            return f.exists() ? FileUtils.readFile(f) : "";
        } catch (Exception ex) {
            return "";
        }
    }

    /** Product list, Calendar, the given format, first month January 2027, "New order". */
    static Order newCalendar(String formatCode) throws Exception {
        // Picks the format whose code matches; if none matches, the selection stays as it is. It
        // then sets January 2027 as the first month through the details' properties, as setup run
        // before the new order is made.
        return OrderUi.newOrder(Product.Calendar, () -> {
            CalendarProductDetails details = find(CalendarProductDetails.class, null);
            JComboBox<?> formats = SwingLookup.find(details, JComboBox.class, "cbFormat");
            for (int i = 0; i < formats.getItemCount(); i++) {
                if (((AlbumFormat) formats.getItemAt(i)).getCode().equals(formatCode)) {
                    formats.setSelectedIndex(i);
                }
            }
            ((CalendarOrderProperties) details.getOrderProperties()).setStartDate(new SimpleDate(2027, 0, 1));
        });
    }

    static CalendarOrderProperties props(Order order) {
        return (CalendarOrderProperties) order.getOrderProperties();
    }

    /** The calendar pages in the order the page list shows them. */
    static List<String> shownPages() throws Exception {
        // invokeAndWait queues its task behind earlier events, so this empty call lets pending
        // list updates run first. The names are then read from the page list in the list's own
        // order.
        AppFixture.onEdt(() -> null);
        return AppFixture.onEdt(() -> {
            List<String> names = new ArrayList<>();
            for (OrderImage img : find(ThumbnailList.class, "listPages").getAllImages()) {
                names.add(img.toString());
            }
            return names;
        });
    }

    /**
     * Keeps only actual calendar pages, not templates, and sorts them by their natural order. This
     * puts the cover, index -1, first and the months after it by page index.
     */
    static List<OrderImage> pages(Order order) {
        List<OrderImage> result = new ArrayList<>();
        for (OrderImage img : order.getAssignedImages()) {
            if (CalendarController.isActualPage(img)) {
                result.add(img);
            }
        }
        result.sort(null);
        return result;
    }

    static void select(String listName, OrderImage img) throws Exception {
        AppFixture.onEdt(() -> find(ThumbnailList.class, listName).setSelected(img));
    }

    /** Clicks a button whose handler opens a modal dialog, then the dialog's button. */
    static void clickThenAnswer(String button, Class<? extends Window> dialog, String answer) throws Exception {
        // The click is posted with invokeLater because a modal dialog would block doClick on the
        // event thread. The dialog's button is matched by component name or by its text. The last
        // empty onEdt lets the events from closing the dialog finish before the caller checks
        // results.
        SwingUtilities.invokeLater(() -> find(AbstractButton.class, button).doClick());
        Window w = AppFixture.waitForWindow(dialog);
        AppFixture.onEdt(() -> {
            for (AbstractButton b : SwingLookup.all(w, AbstractButton.class)) {
                if (answer.equals(b.getName()) || answer.equals(b.getText())) {
                    b.doClick();
                    return null;
                }
            }
            throw new AssertionError("no button " + answer);
        });
        AppFixture.onEdt(() -> null);
    }

    /**
     * Returns the last template page in the store's list, or null when the store holds none.
     */
    static OrderImage lastTemplate(Order order) {
        TemplateContainer templates = props(order).getTemplateStorage();
        OrderImage last = null;
        for (OrderImage img : templates.getAllImages()) {
            if (CalendarController.isTemplatePage(img)) {
                last = img;
            }
        }
        return last;
    }

    // ---- jobs ----

    /** The order pane shows number, product, format, first month and page count. */
    @Test
    void orderDetailsPaneShowsTheCalendar() throws Exception {
        // 13 pages means the cover plus twelve months. Setting the copies spinner to 3 must carry
        // through to the order properties.
        Order order = newCalendar("A4");
        AppFixture.onEdt(() -> {
            CalendarOrderDetails details = find(CalendarOrderDetails.class, null);
            assertEquals(order.toString(), SwingLookup.find(details, JTextField.class, "tbOrderNumber").getText());
            assertEquals("13", SwingLookup.find(details, JTextField.class, "tbPages").getText());
            assertEquals("A4", ((AlbumFormat) SwingLookup.find(details, JComboBox.class, "cbFormat").getSelectedItem()).getCode());
            assertEquals(12, SwingLookup.find(details, BigSpinner.class, "spMonths").getInt());
            SwingLookup.find(details, BigSpinner.class, "spCopies").setInt(3);
            return null;
        });
        assertEquals(3, props(order).getNumCopies());
    }

    /**
     * Language, first weekday and weekend days redraw the pages. The order starts in US
     * English, so its week starts on Sunday; Monday is a change.
     */
    @Test
    void setupRedrawsThePages() throws Exception {
        Order order = newCalendar("A4");
        // Counts updates of actual pages only, so template or list changes don't add to the tally.
        AtomicInteger redrawn = new AtomicInteger();
        order.addImageListListener(new ImageListListener() {
            public void updateImage(OrderImage img, ListAction action) {
                if (CalendarController.isActualPage(img)) {
                    redrawn.incrementAndGet();
                }
            }

            public void beginBulkUpdate() {
            }

            public void updateCompleted() {
            }
        });
        // A month label, as the Calendar tab's Month button puts it on the January page.
        CalendarLabel month = new CalendarLabel();
        // The label is attached to the January page (position 1, after the cover) by these three
        // calls in this order, and it takes its text from that page's month.
        AppFixture.onEdt(() -> {
            AlbumPage january = (AlbumPage) pages(order).get(1).getImageSource();
            january.addChild(month);
            month.initialize();
            month.addedTo(january);
            return null;
        });
        assertEquals("January", month.getText());
        // Three settings change: language, first weekday, and the Saturday checkbox, whose click
        // makes Saturday a weekend day. The assertion asks for at least 3 × 12 = 36 page redraws,
        // and the label must follow the new language.
        AppFixture.onEdt(() -> {
            CalendarSetup setup = find(CalendarSetup.class, null);
            SwingLookup.find(setup, ComboBoxEx.class, "cbLanguage").setSelectedValue(Locale.GERMANY);
            SwingLookup.find(setup, ComboBoxEx.class, "cbFirstDay").setSelectedValue(Calendar.MONDAY);
            SwingLookup.find(setup, AbstractButton.class, "chkSaturday").doClick();
            return null;
        });
        assertEquals(Locale.GERMANY, props(order).getOrderLocale());
        assertEquals("Mo.", props(order).getShortWeekdays()[Calendar.MONDAY]);
        assertEquals(Calendar.MONDAY, props(order).getFirstDayOfWeek());
        assertTrue(props(order).isWeekEnd(Calendar.SATURDAY));
        assertTrue(redrawn.get() >= 3 * 12, "pages redrawn: " + redrawn.get());
        assertEquals("Januar", month.getText());
        File xml = new File(order.getOrderFolder(), "order.xml");
        waitFor("the language and the label saved", () -> read(xml).contains("de_DE") && read(xml).contains("<text>Januar</text>"));
    }

    /** One holiday per line, blank and bad lines skipped; marked by isHoliday and kept in order.xml. */
    @Test
    void holidaysAreReadLineByLineAndSaved() throws Exception {
        Order order = newCalendar("A4");
        // The date is formatted in the default locale's medium style. It is appended after the
        // text already there, followed by a blank line and a line with no date.
        String christmas = DateFormat.getDateInstance(DateFormat.MEDIUM).format(new SimpleDate(2027, 11, 25).getJavaDate());
        AppFixture.onEdt(() -> {
            JTextArea text = SwingLookup.find(find(CalendarSetup.class, null), JTextArea.class, "textHolidays");
            // The name is what follows the date, trimmed; a blank line gives no holiday.
            text.setText(text.getText() + christmas + "  Christmas Day \n   \nno date here\n");
            return null;
        });
        // Two holidays result: the one already listed plus Christmas, while the blank and dateless
        // lines add none. isHoliday gives a Holiday matching that date and name, or null for a
        // plain day.
        assertEquals(2, props(order).getHolidays().size());
        assertEquals(new Holiday(new SimpleDate(2027, 11, 25), "Christmas Day"), props(order).isHoliday(new SimpleDate(2027, 11, 25)));
        assertNull(props(order).isHoliday(new SimpleDate(2027, 11, 24)));
        File xml = new File(order.getOrderFolder(), "order.xml");
        waitFor("the holiday saved", () -> read(xml).contains("<name>Christmas Day</name>"));
        // Another calendar keeps its own list.
        Order other = newCalendar("A4");
        assertEquals(1, props(other).getHolidays().size());
    }

    /** Templates are added, copied and removed in the store of the format, and read back. */
    @Test
    void templatesAreSharedByFormatAndComeBack() throws Exception {
        Order order = newCalendar("A4");
        TemplateContainer store = props(order).getTemplateStorage();
        // before is read from the shared A4 store, which earlier tests may have changed. Add, copy
        // and remove each act on the last template, giving before + 1, before + 2, then before +
        // 1.
        int before = store.getTemplateCount();
        AppFixture.onEdt(() -> {
            find(AbstractButton.class, "btnAddTemplate").doClick();
            return null;
        });
        assertEquals(before + 1, store.getTemplateCount());
        select("listTemplates", lastTemplate(order));
        AppFixture.onEdt(() -> {
            find(AbstractButton.class, "btnCopyTemplate").doClick();
            return null;
        });
        assertEquals(before + 2, store.getTemplateCount());
        select("listTemplates", lastTemplate(order));
        // The Yes label is taken from the look and feel's option pane strings, so the match works
        // whatever text the confirmation shows.
        clickThenAnswer("btnRemoveTemplate", JDialog.class, UIManager.getString("OptionPane.yesButtonText"));
        assertEquals(before + 1, store.getTemplateCount());

        // Saved in the folder of the format, and read back as a restart reads it.
        File xml = new File(data, "Calendar/Template/A4/order.xml");
        // Counts occurrences of CalendarTemplatePage in the file. Splitting with limit -1 keeps
        // trailing empty pieces, so splitting "xAyA" on "A" gives 3 pieces, which is 2
        // occurrences.
        waitFor("the templates saved", () -> read(xml).split("CalendarTemplatePage", -1).length - 1 == before + 1);
        // getInstance reads the store for these properties back from disk. A new A4 order then
        // gets the very same store object.
        assertEquals(before + 1, TemplateContainer.getInstance(props(order)).getTemplateCount());
        assertTrue(xml.isFile());
        assertSame(store, props(newCalendar("A4")).getTemplateStorage());

        // Another format has a store of its own, in its own folder and with its page size.
        Order a3 = newCalendar("A3");
        // props takes an Order, so the store is itself an order with properties of its own, here
        // the A3 format. Adding a template there writes the A3 file and leaves the A4 file without
        // an A3 page format.
        TemplateContainer a3Store = props(a3).getTemplateStorage();
        assertNotSame(store, a3Store);
        assertEquals("A3", props(a3Store).getAlbumFormat().getCode());
        AppFixture.onEdt(() -> {
            find(AbstractButton.class, "btnAddTemplate").doClick();
            return null;
        });
        waitFor("the A3 templates saved", () -> new File(data, "Calendar/Template/A3/order.xml").isFile());
        assertFalse(read(xml).contains("<pageFormat>A3</pageFormat>"));
    }

    /** Generate replaces the dated pages (the cover stays) or appends to them. */
    @Test
    void generatesPagesReplacingOrAppending() throws Exception {
        Order order = newCalendar("A4");
        // Clear replaces the dated pages with pages made from the last template. The result is the
        // cover at index -1, followed by January to December 2027.
        OrderImage template = lastTemplate(order);
        select("listTemplates", template);
        clickThenAnswer("btnGenerateCalendar", GenerateCalendarDialog.class, "btnClear");
        List<OrderImage> pages = pages(order);
        assertEquals(13, pages.size());
        assertEquals(-1, AlbumHelper.getPageIndex(pages.get(0)));
        List<String> shown = shownPages();
        assertEquals(13, shown.size());
        assertEquals("Cover", shown.get(0));
        assertEquals("January 2027", shown.get(1));
        assertEquals("December 2027", shown.get(12));

        select("listTemplates", template);
        // Append adds another twelve months after December, giving 1 + 12 + 12 = 25 pages with
        // indices 1 to 24 running on. Add page then makes Page 25.
        clickThenAnswer("btnGenerateCalendar", GenerateCalendarDialog.class, "btnAppend");
        shown = shownPages();
        assertEquals(25, shown.size());
        assertEquals("December 2027", shown.get(12));
        assertEquals("January 2027", shown.get(13));
        // The appended pages are numbered on, and a page added next follows them.
        pages = pages(order);
        for (int i = 1; i < 25; i++) {
            assertEquals(i, AlbumHelper.getPageIndex(pages.get(i)));
        }
        AppFixture.onEdt(() -> {
            find(AbstractButton.class, "btnAddPage").doClick();
            return null;
        });
        assertEquals("Page 25", pages(order).get(25).toString());
    }

    /** Add a single page, then remove one after the confirmation. */
    @Test
    void addsAndRemovesSinglePages() throws Exception {
        Order order = newCalendar("A4");
        // Adding gives 14 pages, with the new one named Page 13 after the twelve months. May, at
        // position 5, is removed after Yes, and the order's image count matches the 13 pages left.
        AppFixture.onEdt(() -> {
            find(AbstractButton.class, "btnAddPage").doClick();
            return null;
        });
        List<OrderImage> pages = pages(order);
        assertEquals(14, pages.size());
        assertEquals("Page 13", pages.get(13).toString());
        select("listPages", pages.get(5));
        clickThenAnswer("btnRemovePage", JDialog.class, UIManager.getString("OptionPane.yesButtonText"));
        assertEquals(13, pages(order).size());
        assertFalse(pages(order).contains(pages.get(5)));
        assertEquals(13, order.getImagesCount());
    }

    /** The Calendar tab inserts a month table at a click; its editor changes the columns. */
    @Test
    void insertsAndEditsACalendarTable() throws Exception {
        Order order = newCalendar("A4");
        OrderImage january = pages(order).get(1);
        AlbumPage page = (AlbumPage) january.getImageSource();
        // Double-clicking January opens it in the album editor. The Calendar tab is chosen and the
        // editor sized to 800 by 800, so that the point (400, 400) lies inside it.
        AppFixture.onEdt(() -> {
            order.getController().imageDoubleClick(january);
            return null;
        });
        AlbumEditor editor = AppFixture.onEdt(() -> {
            JTabbedPane tabs = find(JTabbedPane.class, "tabElements");
            tabs.setSelectedComponent(find(Component.class, "pnlCalendar"));
            AlbumEditor e = find(AlbumEditor.class, null);
            e.setSize(800, 800);
            return e;
        });
        AppFixture.onEdt(() -> {
            // Sends a move with no button, then a press and release of button 1 with one click,
            // all at the same point and straight to the editor.
            for (int id : new int[] {MouseEvent.MOUSE_MOVED, MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
                editor.dispatchEvent(new MouseEvent(editor, id, System.currentTimeMillis(), 0, 400, 400, 1, false,
                        id == MouseEvent.MOUSE_MOVED ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1));
            }
            return null;
        });
        CalendarTable table = null;
        // Keeps the last table among the page's children. It must have 7 columns and start on the
        // page's month, 1 January 2027.
        for (AlbumElement child : page.getChildren()) {
            if (child instanceof CalendarTable) {
                table = (CalendarTable) child;
            }
        }
        assertNotNull(table, "no table on the page");
        assertEquals(7, table.getColumns());
        assertEquals(new SimpleDate(2027, 0, 1), table.getStartDate());
        CalendarTable inserted = table;
        AppFixture.onEdt(() -> {
            // Choosing custom size, then 5 columns, in the table editor must change the inserted
            // table itself.
            CalendarTableEditor tableEditor = find(CalendarTableEditor.class, null);
            SwingLookup.find(tableEditor, AbstractButton.class, "rbCustomSize").doClick();
            SwingLookup.find(tableEditor, BigSpinner.class, "numColumns").setInt(5);
            return null;
        });
        assertEquals(5, inserted.getColumns());
    }

    // ---- rules ----

    /** Pages are made for each month from the start month to the end month, and no further. */
    @Test
    void pagesAreGeneratedFromStartToEndMonth() throws Exception {
        Order order = newCalendar("A4");
        CalendarOrderProperties props = props(order);
        OrderImage template = lastTemplate(order);
        AppFixture.onEdt(() -> {
            // Months count from 0, so this starts in March 2027 and runs for 6 months. That gives
            // 7 pages, the cover plus March to August, with page i holding month 1 + i; for
            // example, i = 6 gives month 7, August.
            props.setStartDate(new SimpleDate(2027, 2, 1));
            props.setMonths(6);
            props.generateCalendar(order, template, true);
            return null;
        });
        List<OrderImage> pages = pages(order);
        assertEquals(7, pages.size());
        for (int i = 1; i < 7; i++) {
            assertEquals(new SimpleDate(2027, 1 + i, 1), ((CalendarPage) pages.get(i).getImageSource()).getCalendarDate());
        }
        // A template repeating only within May and June gives those two months.
        CalendarTemplatePage limited = (CalendarTemplatePage) template.getImageSource();
        // The template belongs to the shared A4 store, so its repeat range is restored in finally
        // for the other tests. May 1 to June 30, within March to August, gives two dates.
        SimpleDate from = limited.getRepeatFrom(), to = limited.getRepeatTo();
        try {
            limited.setRepeatFrom(new SimpleDate(2027, 4, 1));
            limited.setRepeatTo(new SimpleDate(2027, 5, 30));
            assertEquals(2, limited.getDateList(props.getStartDate(), props.getEndDate()).size());
        } finally {
            limited.setRepeatFrom(from);
            limited.setRepeatTo(to);
        }
    }

    /**
     * A month table starts its grid on the first weekday: December 2027 from Monday leaves two
     * empty cells before the 1st, from Sunday three. The holiday on Saturday the 25th is red.
     */
    @Test
    void tableIsLaidOutForTheMonthAndWeekStart() throws Exception {
        Order order = newCalendar("A4");
        CalendarOrderProperties props = props(order);
        // Christmas, 25 December 2027, is set as the only holiday for this order.
        props.setHolidays(Collections.singletonList(new Holiday(new SimpleDate(2027, 11, 25), "Christmas")));
        AlbumPage december = (AlbumPage) pages(order).get(12).getImageSource();
        // The table is attached the way the month label was, then set up quickly, giving 7 columns
        // and 7 rows for December.
        CalendarTable table = AppFixture.onEdt(() -> {
            CalendarTable t = new CalendarTable();
            december.addChild(t);
            t.initialize();
            t.addedTo(december);
            t.doQuickSetup();
            return t;
        });
        assertEquals(7, table.getColumns());
        assertEquals(7, table.getRows());

        // 1 December 2027 is a Wednesday. With Monday first, week band 1 (after the label strip)
        // is empty on Monday and Tuesday, and the last week runs from Monday 27 to Friday 31.
        // Saturday the 25th lands in band 4, column 5, beside the plain 24th in column 4.
        props.setFirstDayOfWeek(Calendar.MONDAY);
        boolean[][] monday = ink(table, false);
        assertArrayEquals(new boolean[] {false, false, true, true, true, true, true}, monday[1]);
        assertArrayEquals(new boolean[] {true, true, true, true, true, false, false}, monday[monday.length - 1]);
        boolean[][] red = ink(table, true);
        assertTrue(red[4][5], "25th marked");
        assertFalse(red[4][4], "24th plain");

        // With Sunday first, three cells stay empty before the 1st, and the last week runs from
        // Sunday 26 to Friday 31.
        props.setFirstDayOfWeek(Calendar.SUNDAY);
        boolean[][] sunday = ink(table, false);
        assertArrayEquals(new boolean[] {false, false, false, true, true, true, true}, sunday[1]);
        assertArrayEquals(new boolean[] {true, true, true, true, true, true, false}, sunday[sunday.length - 1]);
    }

    /**
     * Paints the table at one pixel per unit and reports per band of inked rows (the label strip,
     * then each week) and per column whether any (red) pixel lies inside the cell.
     */
    static boolean[][] ink(CalendarTable table, boolean redOnly) {
        // Uses the table's size as the image size, with a white background, so any pixel that is
        // not white counts as ink.
        int w = (int) table.getWidth(), h = (int) table.getHeight();
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        table.paint(254f, g);
        g.dispose();
        // Collects bands of rows that hold any non-white pixel: a band opens at the first inked
        // row and closes at the next all-white row. y runs up to h without reading pixels there,
        // so a band that reaches the bottom edge is still closed.
        List<int[]> bands = new ArrayList<>();
        int start = -1;
        for (int y = 0; y <= h; y++) {
            boolean any = false;
            for (int x = 0; y < h && x < w && !any; x++) {
                any = img.getRGB(x, y) != 0xFFFFFFFF;
            }
            if (any && start < 0) {
                start = y;
            } else if (!any && start >= 0) {
                bands.add(new int[] {start, y});
                start = -1;
            }
        }
        // Seven equal columns span w - 1 pixels, and each cell is sampled 2 pixels in from both
        // sides, skipping the pixels at its borders. For example, w = 701 gives a cell width of
        // 100, and column 2 samples x from 202 to 297.
        float cell = (w - 1) / 7f;
        boolean[][] result = new boolean[bands.size()][7];
        for (int b = 0; b < bands.size(); b++) {
            for (int c = 0; c < 7; c++) {
                for (int x = (int) (c * cell) + 2; x < (int) ((c + 1) * cell) - 2; x++) {
                    for (int y = bands.get(b)[0]; y < bands.get(b)[1]; y++) {
                        int rgb = img.getRGB(x, y);
                        int r = (rgb >> 16) & 0xFF, gr = (rgb >> 8) & 0xFF, bl = rgb & 0xFF;
                        // A pixel counts as red when its red value is above 180 and both green and
                        // blue are below 100. Otherwise any non-white pixel counts.
                        if (redOnly ? r > 180 && gr < 100 && bl < 100 : rgb != 0xFFFFFFFF) {
                            result[b][c] = true;
                        }
                    }
                }
            }
        }
        return result;
    }
}
