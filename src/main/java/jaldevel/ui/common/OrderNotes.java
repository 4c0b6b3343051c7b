/*
 * Shows an order's notes in a wrapping text area and keeps them in step with the order's
 * properties through a read-write beans binding. bind replaces any earlier binding, allows editing
 * only for Active orders and saves the order after later syncs.
 */
package jaldevel.ui.common;

import javax.swing.JPanel;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.Bindings;

import jaldevel.logic.Order;

public class OrderNotes extends JPanel {

    /**
     * Current binding, kept so the next bind can undo it; null until the first non-null order is
     * bound.
     */
    AutoBinding binding;
    /** Creates new form OrderNotes */
    public OrderNotes() {
        initComponents();
    }

    /**
     * A null order is ignored, leaving the previous binding and edit state in place.
     */
    public void bind(Order order) {
        if (order != null) {
            if (binding != null) {
                // Unbinding first stops the text area from writing into the previous order's
                // notes.
                binding.unbind();
            }

            // Orders in any other state show their notes read-only.
            textArea.setEditable(order.getOrderState() == Order.OrderState.Active);
            // READ_WRITE copies the notes into the text area on bind and writes text edits back to
            // the notes property.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, order.getOrderProperties(),
                BeanProperty.create("notes"), textArea,
                BeanProperty.create("text"));
            binding.bind();
            // Added after bind, so only later edits save the order.
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding b) {
                    // Each sync persists the whole order through saveState, not just its
                    // properties object.
                    order.saveState();
                }
            });

        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        textArea = new javax.swing.JTextArea();

        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        textArea.setColumns(20);
        textArea.setLineWrap(true);
        textArea.setRows(5);
        textArea.setWrapStyleWord(true);
        textArea.setName("textArea"); // NOI18N
        jScrollPane1.setViewportView(textArea);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 205, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 146, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea textArea;
    // End of variables declaration//GEN-END:variables
}
