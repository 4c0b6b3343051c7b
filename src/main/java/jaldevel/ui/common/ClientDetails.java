/*
 * Panel with three text fields for a client's name, phone and e-mail, kept in two-way sync with
 * the ClientInfo of an Order through a Beans Binding group. The first bind builds the group and
 * adds a listener that saves the order after each synced change. Later binds unbind the group,
 * point every binding at the new order's client and bind again, so the one listener is reused.
 * Fields are editable only while the order is active.
 */
package jaldevel.ui.common;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import jaldevel.logic.ClientInfo;
import jaldevel.logic.Order;
import jaldevel.utils.Strings;

public class ClientDetails extends JPanel {

    /**
     * Null until the first bind with a non-null order, then reused for every later order.
     */
    private BindingGroup group;
    /**
     * Read by the listener at save time, so saves go to the most recently bound order.
     */
    private Order order;
    private JLabel jLabel1;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JTextField tbEmail;
    private JTextField tbName;
    private JTextField tbPhone;

    /**
     * Constructs new instance
     */
    public ClientDetails() {
        initComponents();
        // The components and their '#' label keys must exist before localize runs.
        Strings.localize(this);
    }

    /**
     * Binds the text fields to the client info of the given order; they are editable only for active orders.
     *
     * @param order
     */
    public void bind(Order order) {
        // A null order is ignored and the previous binding stays in place.
        if (order != null) {
            this.order = order;
            ClientInfo client = order.getOrderProperties().getClientInfo();
            // Every direct child text field, all three here, is switched on each call.
            for (Component comp : getComponents()) {
                if (comp instanceof JTextField) {
                    ((JTextField) comp).setEditable(order.getOrderState() == Order.OrderState.Active);
                }
            }
            if (group == null) {
                group = new BindingGroup();
                // READ_WRITE: binding copies the client value into the field, and edits flow back
                // to the client.
                AutoBinding binding = Bindings.createAutoBinding(
                        AutoBinding.UpdateStrategy.READ_WRITE,
                        client, BeanProperty.create("name"),
                        tbName, BeanProperty.create("text"));
                group.addBinding(binding);
                binding = Bindings.createAutoBinding(
                        AutoBinding.UpdateStrategy.READ_WRITE,
                        client, BeanProperty.create("phone"),
                        tbPhone, BeanProperty.create("text"));
                group.addBinding(binding);
                binding = Bindings.createAutoBinding(
                        AutoBinding.UpdateStrategy.READ_WRITE,
                        client, BeanProperty.create("email"),
                        tbEmail, BeanProperty.create("text"));
                group.addBinding(binding);
                group.bind();
                // Added after bind, so only later edits save the order.
                group.addBindingListener(new AbstractBindingListener() {
                    @Override
                    public void synced(Binding binding) {
                        // Uses the field rather than the bind argument, so after a rebind the
                        // current order is saved.
                        ClientDetails.this.order.saveState();
                    }
                });
            } else {
                // Unbinding before swapping the source object keeps the bindings from tracking the
                // old client; bind then loads the new client's values into the fields.
                group.unbind();
                for (Binding binding : group.getBindings()) {
                    binding.setSourceObject(client);
                }
                group.bind();
            }
        }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        // Builds the labels and fields; each label text is a '#' key, not display text.
        jLabel1 = new JLabel();
        tbName = new JTextField();
        jLabel6 = new JLabel();
        tbPhone = new JTextField();
        jLabel7 = new JLabel();
        tbEmail = new JTextField();

        setName("Form"); // NOI18N
        setOpaque(false);

        jLabel1.setText("#Client_Name"); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        tbName.setName("tbName"); // NOI18N

        jLabel6.setText("#Client_Phone"); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N

        tbPhone.setName("tbPhone"); // NOI18N

        jLabel7.setText("#Client_Email"); // NOI18N
        jLabel7.setName("jLabel7"); // NOI18N

        tbEmail.setName("tbEmail"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The phone and e-mail labels form a column with the three fields beside it, each field
        // 147 pixels preferred and free to grow; the name label sits at the left edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.TRAILING)
                    .add(GroupLayout.LEADING, jLabel1)
                    .add(GroupLayout.LEADING, layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(jLabel6)
                            .add(jLabel7))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(tbPhone, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                            .add(tbName, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE)
                            .add(tbEmail, GroupLayout.DEFAULT_SIZE, 147, Short.MAX_VALUE))))
                    .addContainerGap())
        );
        // Each row aligns its label and field on the baseline; spare height goes below the last
        // row.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(tbName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tbPhone, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel6))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tbEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel7))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
