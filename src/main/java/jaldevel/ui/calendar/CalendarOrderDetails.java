/*
 * Shows one calendar order, keeps it in sync with its CalendarOrderProperties through a Beans
 * Binding group, and saves the order whenever the user edits copies, months or the start month.
 * bind(Order) is the entry point: it moves this panel's change listener to the new order, enables
 * the editable controls only for an Active order, and rebinds the group to the new properties. The
 * bindingComplete flag is shared between bind and the save listener, so the values that bind
 * writes into the controls are not saved. stateChanged refreshes the read-only fields whenever the
 * bound order reports a change.
 */
package jaldevel.ui.calendar;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;

import jaldevel.logic.Order;
import jaldevel.logic.calendar.CalendarOrderProperties;
import jaldevel.ui.common.BigSpinner;
import jaldevel.utils.Strings;

/**
 * Order pane of a calendar order. Surface and format are shown only; copies, first month and
 * number of months can be edited while the order is Active, and every edit saves the order state.
 */
public class CalendarOrderDetails extends JPanel implements ChangeListener {

    /**
     * Created on the first bind and reused afterwards, with only the source object of each binding
     * swapped.
     */
    private BindingGroup group;
    /**
     * Null until the first bind; this panel is registered as a change listener on it.
     */
    private Order order;
    /**
     * Properties of the bound order and the source of every binding in group.
     */
    private CalendarOrderProperties details;
    /**
     * False while bind sets models and bindings, so the events they fire do not save the order.
     */
    private boolean bindingComplete = false;

    public CalendarOrderDetails() {
        initComponents();
        Strings.localize(this);

        // The listener also fires when the bindings push values into the controls, not only on
        // user edits; the flag filters those out. Before the first bind the flag is false, so the
        // still-null order is never used.
        PropertyChangeListener saveOnChange = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if (bindingComplete) {
                    order.saveState();
                }
            }
        };
        spCopies.addPropertyChangeListener("value", saveOnChange);
        spMonths.addPropertyChangeListener("value", saveOnChange);
        datePickerStart.addPropertyChangeListener("date", saveOnChange);
    }

    public void bind(Order order) {
        // Rebinding the same order does nothing, so its bindings, listener and flag keep their
        // state.
        if (this.order == order) return;

        // Any other kind of properties throws a ClassCastException here, before the listener is
        // moved, so the panel stays on the previous order.
        details = (CalendarOrderProperties) order.getOrderProperties();

        // switch change listener to the new order
        if (this.order != null) this.order.removeChangeListener(this);
        this.order = order;
        order.addChangeListener(this);

        bindingComplete = false;

        // Surface and format combos stay disabled whatever the state; they were disabled in
        // initComponents.
        boolean isActive = order.getOrderState() == Order.OrderState.Active;
        spCopies.setEnabled(isActive);
        spMonths.setEnabled(isActive);
        // The picker is a plain panel, so its month box and year spinner are switched directly.
        for (Component c : datePickerStart.getComponents()) {
            c.setEnabled(isActive);
        }

        // Unbound before the models change, so the selection a new model brings is not written
        // into the previous order.
        if (group != null) group.unbind();

        // Surface and format are display only. The format list includes deprecated formats, so
        // an older order still shows its own.
        cbSurface.setModel(new DefaultComboBoxModel(details.getSurfaces()));
        // The format list depends on the surface of the new order, so it is rebuilt for every
        // bind.
        cbFormat.setModel(new DefaultComboBoxModel(CalendarOrderProperties.getPageFormats(details.getSurface(), true)));
        updateInfo(order);

        // The target controls never change, so the bindings are built only once, each READ_WRITE
        // so both user edits and property changes flow across.
        if (group == null) {
            group = new BindingGroup();
            group.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                    BeanProperty.create("surface"), cbSurface, BeanProperty.create("selectedItem")));
            group.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                    BeanProperty.create("albumFormat"), cbFormat, BeanProperty.create("selectedItem")));
            group.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                    BeanProperty.create("numCopies"), spCopies, BeanProperty.create("int")));
            group.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                    BeanProperty.create("startDate"), datePickerStart, BeanProperty.create("date")));
            group.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                    BeanProperty.create("months"), spMonths, BeanProperty.create("int")));
        } else {
            // Done while the group is unbound, which the unbind call above ensures.
            for (Binding binding : group.getBindings()) binding.setSourceObject(details);
        }
        // Binding copies the properties into the controls, firing the value and date changes that
        // the cleared flag keeps from saving.
        group.bind();

        // From here on, every edit of copies, months or start month saves the order.
        bindingComplete = true;
    }

    /**
     * Fills the three read-only fields; the page count is the number of images in the order.
     */
    private void updateInfo(Order order) {
        tbOrderNumber.setText(order.toString());
        tbProduct.setText(order.getOrderProperties().getProductName());
        tbPages.setText(Integer.toString(order.getImagesCount()));
    }

    /**
     * Keeps the read-only fields, such as the page count, current while the order is edited
     * elsewhere.
     */
    @Override
    public void stateChanged(ChangeEvent e) {
        // Fired by the bound order whenever it changes.
        updateInfo((Order) e.getSource());
    }

    private void initComponents() {
        tbOrderNumber = new JTextField();
        tbProduct = new JTextField();
        cbSurface = new JComboBox();
        cbFormat = new JComboBox();
        datePickerStart = new YearMonthPicker();
        spMonths = new BigSpinner();
        spCopies = new BigSpinner();
        tbPages = new JTextField();

        setOpaque(false);
        setLayout(new GridBagLayout());

        tbOrderNumber.setEditable(false);
        tbProduct.setEditable(false);
        // Disabled here and never enabled by bind, which makes surface and format display only.
        cbSurface.setEnabled(false);
        cbSurface.setMinimumSize(new Dimension(120, 18));
        cbSurface.setPreferredSize(new Dimension(220, 20));
        cbFormat.setEnabled(false);
        cbFormat.setMinimumSize(new Dimension(120, 18));
        cbFormat.setPreferredSize(new Dimension(220, 20));
        // Only the width is fixed; the height the spinner computes is kept.
        spMonths.setPreferredSize(new Dimension(86, spMonths.getPreferredSize().height));
        spCopies.setPreferredSize(new Dimension(86, spCopies.getPreferredSize().height));
        tbPages.setEditable(false);
        tbPages.setHorizontalAlignment(SwingConstants.RIGHT);
        tbPages.setColumns(5);

        // Rows 0 to 7 from top to bottom; only months and copies keep their own width instead of
        // filling the column.
        addRow(0, "#Order_Number", tbOrderNumber, "tbOrderNumber", true);
        addRow(1, "#Order_Product", tbProduct, "tbProduct", true);
        addRow(2, "#Order_Surface", cbSurface, "cbSurface", true);
        addRow(3, "#Album_Format", cbFormat, "cbFormat", true);
        addRow(4, "#Month_Start", datePickerStart, "datePickerStart", true);
        addRow(5, "#Calendar_Months", spMonths, "spMonths", false);
        addRow(6, "#Image_Prints", spCopies, "spCopies", false);
        addRow(7, "#Album_Pages", tbPages, "tbPages", true);
    }

    /**
     * Label in the first column, control in the second; wide controls fill the column.
     */
    private void addRow(int row, String text, JComponent control, String name, boolean fill) {
        // The label name is derived from the control name, so tbPages gets tbPagesLabel.
        JLabel label = new JLabel(text);
        label.setName(name + "Label"); // NOI18N
        control.setName(name); // NOI18N

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, 6, 2, 4);
        add(label, c);

        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        // A weightx of 1.0 gives the control column all the extra width; a control without fill
        // stays at its preferred size, anchored at the line start.
        c.fill = fill ? GridBagConstraints.HORIZONTAL : GridBagConstraints.NONE;
        c.weightx = 1.0;
        c.insets = new Insets(2, 0, 2, 6);
        add(control, c);
    }

    private JComboBox cbFormat;
    private JComboBox cbSurface;
    private YearMonthPicker datePickerStart;
    private BigSpinner spCopies;
    private BigSpinner spMonths;
    private JTextField tbOrderNumber;
    private JTextField tbPages;
    private JTextField tbProduct;
}
