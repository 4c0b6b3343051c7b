/*
 * Edits the calendar-wide settings of an Order: language, first day of the week, which of Saturday
 * and Sunday are weekend days, and a free-text list of holidays. Language and first day are tied
 * to the order's CalendarOrderProperties through two read-write bindings, which bind builds once
 * and re-points on later calls. The weekend boxes and the holiday text are wired by hand. Each
 * accepted change ends with order.refreshImageSources() followed by order.saveState(). bind
 * rewrites the holiday text from the model, and every document edit parses it back, with
 * ignoreHolidaysChange keeping the rewrite from counting as an edit.
 */
package jaldevel.ui.calendar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;

import jaldevel.logic.Order;
import jaldevel.logic.calendar.CalendarOrderProperties;
import jaldevel.logic.calendar.Holiday;
import jaldevel.ui.common.ComboBoxEx;
import jaldevel.ui.common.LocaleItemSelector;
import jaldevel.utils.Strings;

public class CalendarSetup extends JPanel {

    /**
     * Lists every locale Calendar reports, labelled with its capitalized display name and sorted
     * by that name. The prototype value sizes the combo from a short string instead of the longest
     * locale name.
     */
    public CalendarSetup() {
        initComponents();
        Strings.localize(this);

        cbLanguage.removeAllItems();
        for (Locale loc : Calendar.getAvailableLocales()) {
            cbLanguage.addItem(loc, Strings.capitalize(loc.getDisplayName()));
        }
        cbLanguage.sortByDisplayName();
        cbLanguage.setItemSelector(new LocaleItemSelector());
        cbLanguage.setPrototypeDisplayValue("ShortString");

        // This must run after initComponents, because it overwrites the Saturday and Sunday texts
        // set there.
        populateWeekDays();

        chkSaturday.addActionListener(new SetWeekEndListener(Calendar.SATURDAY));
        chkSunday.addActionListener(new SetWeekEndListener(Calendar.SUNDAY));

        // Every document change, including each keystroke, sends the whole text to one handler.
        textHolidays.getDocument().addDocumentListener(new DocumentListener() {

            @Override
            public void insertUpdate(DocumentEvent e) {
                onHolidaysChanged();
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                onHolidaysChanged();
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
                onHolidaysChanged();
            }
        });
    }

    /**
     * Copies one check box state into the weekend flag for its day. The properties are looked up
     * on each click, so after a rebind it edits the new order. bind must have run before the first
     * click.
     */
    private class SetWeekEndListener implements ActionListener {

        private int dayOfWeek;

        public SetWeekEndListener(int dayOfWeek) {
            this.dayOfWeek = dayOfWeek;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            getOrderProps().setWeekEndFlag(dayOfWeek, ((AbstractButton) e.getSource()).isSelected());
            order.refreshImageSources();
            order.saveState();
        }
    }
    /**
     * Null until the first bind. The listeners read this field when they fire, so they always act
     * on the current order.
     */
    private Order order;

    public void bind(Order order) {
        // Skipping the same order also keeps the holiday text from being rewritten while the user
        // edits it.
        if (this.order == order) {
            return;
        }
        
        this.order = order;
        CalendarOrderProperties details = getOrderProps();
        if (group == null) {
            group = new BindingGroup();
            AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("orderLocale"),
                    cbLanguage, BeanProperty.create("selectedValue"));
            // Uses CalendarSetup.this.order at fire time, so after a rebind it refreshes and saves
            // the new order.
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    CalendarSetup.this.order.refreshImageSources();
                    CalendarSetup.this.order.saveState();
                }
            });
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("firstDayOfWeek"),
                    cbFirstDay, BeanProperty.create("selectedValue"));
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    CalendarSetup.this.order.refreshImageSources();
                    CalendarSetup.this.order.saveState();
                }
            });
            group.addBinding(binding);
        } else {
            // setSourceObject needs an unbound binding. In both branches the group is bound only
            // at the end, after the check boxes and holiday text hold the new order's values.
            group.unbind();
            for (Binding binding : group.getBindings()) {
                binding.setSourceObject(details);
            }
        }
        // setSelected fires no ActionEvent, so loading the flags here does not reach
        // SetWeekEndListener and saves nothing.
        chkSaturday.setSelected(details.isWeekEnd(Calendar.SATURDAY));
        chkSunday.setSelected(details.isWeekEnd(Calendar.SUNDAY));

        populateHolidays();
        group.bind();
    }

    /**
     * Fails if order is still null or holds another properties type.
     */
    private CalendarOrderProperties getOrderProps() {
        return (CalendarOrderProperties) order.getOrderProperties();
    }

    private BindingGroup group;

    /**
     * Fills cbFirstDay with seven Calendar day constants, starting at the default locale's first
     * day of the week. DateFormatSymbols indexes weekday names by those constants, 1 to 7.
     * Example: a Monday-first locale gives 2, 3, 4, 5, 6, 7, then 8, which the wrap turns into (8
     * - 1) % 7 + 1 = 1, Sunday.
     */
    private void populateWeekDays() {
        cbFirstDay.removeAllItems();
        String[] weekDays = Strings.capitalize(new DateFormatSymbols().getWeekdays());
        Calendar tmp = Calendar.getInstance();
        int dayOfWeek = tmp.getFirstDayOfWeek();
        for (int i = 0; i < 7; ++i) {
            cbFirstDay.addItem(dayOfWeek, weekDays[dayOfWeek]);
            ++dayOfWeek;
            // wrap from SATURDAY (7) back to SUNDAY (1)
            dayOfWeek = (dayOfWeek - 1) % 7 + 1;
        }

        chkSaturday.setText(weekDays[Calendar.SATURDAY]);
        chkSunday.setText(weekDays[Calendar.SUNDAY]);
    }

    /**
     * Writes one holiday per line in the default locale's medium date form, ending each line with
     * CRLF. The flag is held around setText because replacing the text fires document events that
     * would otherwise be parsed as an edit.
     */
    private void populateHolidays() {
        StringBuilder sb = new StringBuilder();

        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        for (Holiday info : getOrderProps().getHolidays()) {

            sb.append(info.formatAsString(dateFormat));
            sb.append("\r\n");
        }

        ignoreHolidaysChange = true;
        textHolidays.setText(sb.toString());
        ignoreHolidaysChange = false;
    }

    private boolean ignoreHolidaysChange;

    private void onHolidaysChanged() {
        if (ignoreHolidaysChange) {
            return;
        }

        // Uses the same medium form as populateHolidays, but lenient, so a typed date that does
        // not exactly match that form may still parse.
        DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
        dateFormat.setLenient(true);

        List<Holiday> holidays = new ArrayList<Holiday>();
        // Splitting on LF and trimming each line also strips the CR written by populateHolidays.
        // Lines for which parseString returns null are dropped.
        String[] lines = textHolidays.getText().split("\n");
        for (String str : lines) {
            Holiday info = Holiday.parseString(str.trim(), dateFormat);
            if (info != null) {
                holidays.add(info);
            }
        }

        List<Holiday> old = getOrderProps().getHolidays();
        // Compares without regard to order: equal sizes plus containment both ways. Example: old
        // [A, B] and new [B, A] count as unchanged. Old [A, B] and new [A, A] differ, because [A,
        // A] lacks B even though the sizes match.
        boolean hasChanged = old.size() != holidays.size()
                || !holidays.containsAll(old) || !old.containsAll(holidays);

        // Only a real change reaches the model, so retyping the same dates triggers no refresh or
        // save.
        if (hasChanged) {
            getOrderProps().setHolidays(holidays);
            order.refreshImageSources();
            order.saveState();
        }
    }
    
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        cbFirstDay = new ComboBoxEx();
        jLabel3 = new JLabel();
        chkSaturday = new JCheckBox();
        chkSunday = new JCheckBox();
        jLabel4 = new JLabel();
        cbLanguage = new ComboBoxEx();
        jScrollPane1 = new JScrollPane();
        textHolidays = new JTextArea();

        setName("Form"); // NOI18N

        jLabel1.setText("#Language");
        jLabel1.setName("jLabel1"); // NOI18N

        jLabel2.setText("#FirstDayOfWeek");
        jLabel2.setName("jLabel2"); // NOI18N

        cbFirstDay.setName("cbFirstDay"); // NOI18N

        jLabel3.setText("#WeekEnd");
        jLabel3.setName("jLabel3"); // NOI18N

        chkSaturday.setText("Saturday");
        chkSaturday.setName("chkSaturday"); // NOI18N
        chkSaturday.setOpaque(false);

        chkSunday.setText("Sunday");
        chkSunday.setName("chkSunday"); // NOI18N
        chkSunday.setOpaque(false);

        jLabel4.setText("#Holiday_List");
        jLabel4.setName("jLabel4"); // NOI18N

        cbLanguage.setName("cbLanguage"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        textHolidays.setColumns(20);
        textHolidays.setRows(5);
        textHolidays.setName("textHolidays"); // NOI18N
        jScrollPane1.setViewportView(textHolidays);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Everything is in one column: the language and first-day rows, the weekend label beside
        // the two stacked boxes, then the holiday label and a scroll pane that stretches with the
        // width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jScrollPane1, GroupLayout.DEFAULT_SIZE, 174, Short.MAX_VALUE)
                    .add(jLabel4)
                    .add(layout.createSequentialGroup()
                        .add(jLabel3)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(chkSunday)
                            .add(chkSaturday)))
                    .add(layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbLanguage, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cbFirstDay, GroupLayout.DEFAULT_SIZE, 83, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // The holiday scroll pane has a fixed height of 110, and the trailing gap takes any extra
        // height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(cbLanguage, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                    .add(cbFirstDay, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel3, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .add(chkSaturday))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(chkSunday, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel4)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * cbFirstDay holds Calendar day constants and cbLanguage holds Locale objects. bind ties each
     * one's selectedValue to firstDayOfWeek and orderLocale.
     */
    private ComboBoxEx cbFirstDay;
    private ComboBoxEx cbLanguage;
    private JCheckBox chkSaturday;
    private JCheckBox chkSunday;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JScrollPane jScrollPane1;
    private JTextArea textHolidays;

}
