/*
 * Edits how one calendar template page repeats: a regular step, made of a count and an Offset
 * unit, between a start and an end date, plus optional placement at the start or end of the
 * calendar. bind ties seven widgets to a CalendarTemplatePage through read-write bindings. They
 * are created on the first call and moved to the new page on later calls. A group-wide listener
 * saves the page's order after syncs, and the extra options pane opens when the bound page uses
 * start or end placement.
 */
package jaldevel.ui.calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXTaskPane;

import jaldevel.logic.calendar.CalendarTemplatePage;
import jaldevel.logic.calendar.Offset;
import jaldevel.ui.common.BigSpinner;

public class CalendarTemplateSetup extends JPanel {

    public CalendarTemplateSetup() {
        initComponents();
        // Replaces the placeholder items from initComponents with only the Offset constants whose
        // useStep() is true, in declaration order.
        cbStep.removeAllItems();
        for (Offset val : Offset.class.getEnumConstants()) {
            if (val.useStep()) {
                cbStep.addItem(val);
            }
        }
    }

    /**
     * Null until the first bind. The save listener reads it at fire time.
     */
    private CalendarTemplatePage templatePage;
    private BindingGroup group;

    public void bind(final CalendarTemplatePage page) {
        if (templatePage == page) {
            return;
        }

        templatePage = page;
        // group is null only before the first bind, so the seven bindings are built once.
        if (group == null) {
            group = new BindingGroup();
            AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    page, BeanProperty.create("repeats"),
                    chkRepeat, BeanProperty.create("selected"));
            group.addBinding(binding);

            // These are nested paths: the step count and its unit both live in the page's
            // repeatStep object.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    page, BeanProperty.create("repeatStep.step"),
                    spValue, BeanProperty.create("int"));
            group.addBinding(binding);

            // cbStep holds only Offset constants with useStep() true, so any other offset on a
            // page has no matching item in the list.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    page, BeanProperty.create("repeatStep.offset"),
                    cbStep, BeanProperty.create("selectedItem"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    page, BeanProperty.create("onStart"),
                    chkOnStart, BeanProperty.create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    page, BeanProperty.create("onEnd"),
                    chkOnEnd, BeanProperty.create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    page, BeanProperty.create("repeatFrom"),
                    dtFrom, BeanProperty.create("simpleDate"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    page, BeanProperty.create("repeatTo"),
                    dtTo, BeanProperty.create("simpleDate"));
            group.addBinding(binding);

            group.bind();
            // It is added after group.bind(), so it hears only syncs that come after the first
            // setup. It stays attached across rebinds and saves the order of whichever page is
            // current.
            group.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    templatePage.getOrder().saveState();
                }
            });
        } else {
            // setSourceObject needs unbound bindings. Rebinding then loads the new page's values
            // into all seven widgets.
            group.unbind();
            for (Binding binding : group.getBindings()) {
                binding.setSourceObject(page);
            }
            group.bind();
        }
        
        // This runs after binding, so the check boxes already show the page's values. The pane is
        // only ever opened here, never closed, so a page without start or end placement leaves it
        // as the previous page did.
        if (!pnlAdditional.isExpanded() && (chkOnStart.isSelected() || chkOnEnd.isSelected()))
            pnlAdditional.setExpanded(true);
    }
    
    /**
     * The texts are fixed strings. cbStep starts with placeholder items that the constructor
     * replaces.
     */
    private void initComponents() {
        chkRepeat = new JCheckBox();
        spValue = new BigSpinner();
        cbStep = new JComboBox<>();
        lblFrom = new JLabel();
        pnlAdditional = new JXTaskPane();
        chkOnStart = new JCheckBox();
        chkOnEnd = new JCheckBox();
        lblDateList = new JLabel();
        dtFrom = new JXDatePickerSimpleDate();
        dtTo = new JXDatePickerSimpleDate();
        lblFrom1 = new JLabel();

        setName("Form"); // NOI18N
        setOpaque(false);

        chkRepeat.setText("Повторять регулярно");
        chkRepeat.setName("chkRepeat"); // NOI18N
        chkRepeat.setOpaque(false);

        spValue.setName("spValue"); // NOI18N
        spValue.setShowButtons(false);
        spValue.setShowScroll(true);

        cbStep.setModel(new DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbStep.setName("cbStep"); // NOI18N

        lblFrom.setText("Начало:");
        lblFrom.setName("lblFrom"); // NOI18N

        // Starts collapsed. It holds the two placement boxes and the date-list label, and bind
        // opens it when either box is selected.
        pnlAdditional.setExpanded(false);
        pnlAdditional.setTitle("Дополнительно");
        pnlAdditional.setName("pnlAdditional"); // NOI18N

        chkOnStart.setText("В начале календаря");
        chkOnStart.setName("chkOnStart"); // NOI18N
        chkOnStart.setOpaque(false);
        pnlAdditional.getContentPane().add(chkOnStart);

        chkOnEnd.setText("В конце календаря");
        chkOnEnd.setName("chkOnEnd"); // NOI18N
        chkOnEnd.setOpaque(false);
        pnlAdditional.getContentPane().add(chkOnEnd);

        lblDateList.setText("По выбранным датам:");
        lblDateList.setName("lblDateList"); // NOI18N
        pnlAdditional.getContentPane().add(lblDateList);

        dtFrom.setName("dtFrom"); // NOI18N

        dtTo.setName("dtTo"); // NOI18N

        lblFrom1.setText("Конец:");
        lblFrom1.setName("lblFrom1"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // chkRepeat heads the column. The step row and the two date rows sit indented 21 pixels
        // beneath it, and pnlAdditional spans the full width with a preferred width of 207.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(chkRepeat)
                    .add(layout.createSequentialGroup()
                        .add(21, 21, 21)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(2, 2, 2)
                                .add(spValue, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                                .add(cbStep, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE))
                            .add(layout.createSequentialGroup()
                                .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                    .add(lblFrom1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(lblFrom, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                                .add(layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(dtTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .add(dtFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))))
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .add(pnlAdditional, GroupLayout.DEFAULT_SIZE, 207, Short.MAX_VALUE)
        );
        // Top to bottom: repeat box, step row, start date, end date, then the extra options pane
        // at its preferred height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(chkRepeat)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(spValue, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(cbStep, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblFrom)
                    .add(dtFrom, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(dtTo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblFrom1))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlAdditional, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }


    /**
     * cbStep holds Offset values, dtFrom and dtTo hold the start and end dates, and lblFrom1
     * labels the end-date row.
     */
    private JComboBox cbStep;
    private JCheckBox chkOnEnd;
    private JCheckBox chkOnStart;
    private JCheckBox chkRepeat;
    private JXDatePickerSimpleDate dtFrom;
    private JXDatePickerSimpleDate dtTo;
    private JLabel lblDateList;
    private JLabel lblFrom;
    private JLabel lblFrom1;
    private JXTaskPane pnlAdditional;
    private BigSpinner spValue;

}
