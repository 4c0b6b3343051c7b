/*
 * Shows an order's number, image count and total prints, and lets the user pick the canvas surface
 * and paper surface. bind attaches the panel to an order. It registers as the order's change
 * listener so updateInfo refreshes the read-only fields, fills both combos from the order's
 * properties, and ties their selections to the properties' surface and paperSurface through a
 * reusable beansbinding group. A surface change made by the user is handled later on the event
 * thread: it updates the paper-surface controls and calls order.updateImageSurfaces. The
 * bindingCompleted flag keeps selections made during bind from reaching that handler.
 */
package jaldevel.ui.canvas;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.Binding;

import jaldevel.logic.Order;
import jaldevel.logic.canvas.CanvasOrderProperties;
import jaldevel.logic.canvas.CanvasSurface;
import jaldevel.utils.Strings;

public class CanvasOrderDetails extends javax.swing.JPanel implements
        ChangeListener {

    /**
     * Strings.localize runs after initComponents, so it sees the built components.
     */
    public CanvasOrderDetails() {
        initComponents();
        Strings.localize(this);

        cbSurface.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                // bindingCompleted is false before the first bind and during every bind.
                // Selections caused by replacing models or binding are therefore ignored, and only
                // user changes go on.
                if (bindingCompleted && e.getStateChange() == ItemEvent.SELECTED) {
                    // The work is deferred until the current event has been fully dispatched. By
                    // then the other listeners of this selection change, the READ_WRITE binding
                    // among them, have finished.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            // The order is checked again inside run, since bind(null) may have
                            // detached the panel before the task runs.
                            if (order != null) {
                                refreshPaperSurface((CanvasSurface) cbSurface.getSelectedItem());
                                order.updateImageSurfaces();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Attaches the panel to a new order, or detaches it when order is null. Passing the order
     * already bound does nothing.
     */
    public void bind(Order order) {
        if (this.order == order) {
            return;
        }

        bindingCompleted = false;
        try {
            // Moves the change listener from the old order to the new one, so stateChanged reports
            // only the bound order.
            if (this.order != null) {
                this.order.removeChangeListener(this);
            }
            this.order = order;
            if (order != null) {
                order.addChangeListener(this);
                // The old bindings are detached before the combo models are replaced. Otherwise
                // the model swap could write into the previous order's properties.
                if (group != null) {
                    group.unbind();
                }

                updateInfo(order);

                // The models are filled before binding, so the READ_WRITE bindings can select the
                // properties' current surface and paper surface among this order's items.
                cbSurface.setModel(new DefaultComboBoxModel<>(order.getOrderProperties().getSurfaces()));
                cbPaperSurface.setModel(new DefaultComboBoxModel<>(((CanvasOrderProperties) order.getOrderProperties()).getPaperSurfaces()));

                // The binding group is built once, on the first non-null bind. It holds two
                // READ_WRITE bindings: surface to cbSurface and paperSurface to cbPaperSurface.
                if (group == null) {
                    group = new org.jdesktop.beansbinding.BindingGroup();
                    org.jdesktop.beansbinding.AutoBinding binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, order.getOrderProperties(), org.jdesktop.beansbinding.BeanProperty.create("surface"), cbSurface, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"));
                    group.addBinding(binding);
                    binding = org.jdesktop.beansbinding.Bindings.createAutoBinding(org.jdesktop.beansbinding.AutoBinding.UpdateStrategy.READ_WRITE, order.getOrderProperties(), org.jdesktop.beansbinding.BeanProperty.create("paperSurface"), cbPaperSurface, org.jdesktop.beansbinding.BeanProperty.create("selectedItem"));
                    group.addBinding(binding);
                    group.bind();
                } else {
                    // Later binds reuse the same group. The group is unbound while each binding's
                    // source is switched to the new order's properties, then bound again.
                    group.unbind();
                    for (final Binding binding : group.getBindings()) {
                        binding.setSourceObject(order.getOrderProperties());
                    }
                    group.bind();
                }

                // The surface can be changed only while the order is Active. In any other state
                // the combo is disabled.
                cbSurface.setEnabled(order.getOrderState() == Order.OrderState.Active);

                invalidate();
                repaint();
            } else {
                // With no order, the bindings are detached, so the combos stop writing to the last
                // order's properties.
                group.unbind();
            }
        } finally {
            // The flag is raised in finally, so the surface listener comes back even if binding
            // throws.
            bindingCompleted = true;
        }
    }

    /**
     * The paper-surface combo and its label are shown only for surfaces that have a paper surface.
     */
    private void refreshPaperSurface(CanvasSurface surface) {
        cbPaperSurface.setVisible(surface.hasPaperSurface());
        lblPaperSurface.setVisible(surface.hasPaperSurface());
        // A visible paper combo with no selection gets its first item. Through the binding, this
        // also sets the properties' paperSurface. An empty model is left with no selection.
        if (cbPaperSurface.isVisible() && cbPaperSurface.getSelectedItem() == null && cbPaperSurface.getItemCount() > 0) {
            cbPaperSurface.setSelectedIndex(0);
        }
    }

    /**
     * Fills the three read-only fields from the order and re-applies paper-surface visibility for
     * the surface saved in the properties. Both bind and every order change event call it.
     */
    private void updateInfo(Order order) {
        tbOrderNumber.setText(order.toString());
        tbImages.setText(Integer.toString(order.getImagesCount()));
        tbPrints.setText(Integer.toString(order.getTotalPrints()));
        refreshPaperSurface(((CanvasOrderProperties) order.getOrderProperties()).getSurface());
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Reads the order from the event source rather than from the field.
        final Order order = (Order) e.getSource();
        updateInfo(order);
    }

    /**
     * The order currently shown. It is null before the first bind and after bind(null).
     */
    private Order order;
    /**
     * Created lazily on the first non-null bind, then re-pointed at each new order's properties.
     */
    private org.jdesktop.beansbinding.BindingGroup group;
    private boolean bindingCompleted;

    /**
     * Builds the labels, the three non-editable text fields and the two surface combos, and
     * arranges them in a two-column GroupLayout.
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        tbOrderNumber = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        tbImages = new javax.swing.JTextField();
        tbPrints = new javax.swing.JTextField();
        lblSurface = new javax.swing.JLabel();
        cbSurface = new javax.swing.JComboBox<>();
        lblPaperSurface = new javax.swing.JLabel();
        cbPaperSurface = new javax.swing.JComboBox<>();

        setName("Form"); // NOI18N
        setOpaque(false);

        jLabel1.setText("#Order_Number"); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        tbOrderNumber.setEditable(false);
        tbOrderNumber.setName("tbOrderNumber"); // NOI18N

        jLabel3.setText("#Order_ImagesAndPrints"); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        tbImages.setEditable(false);
        tbImages.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tbImages.setName("tbImages"); // NOI18N

        tbPrints.setEditable(false);
        tbPrints.setHorizontalAlignment(javax.swing.JTextField.RIGHT);
        tbPrints.setName("tbPrints"); // NOI18N

        lblSurface.setText("#Canvas_Product"); // NOI18N
        lblSurface.setName("lblSurface"); // NOI18N

        // Both surface combos are given a 120-pixel minimum width and a 220-pixel preferred width.
        cbSurface.setMinimumSize(new java.awt.Dimension(120, 18));
        cbSurface.setName("cbSurface"); // NOI18N
        cbSurface.setPreferredSize(new java.awt.Dimension(220, 20));

        lblPaperSurface.setText("#Order_Surface");
        lblPaperSurface.setName("lblPaperSurface"); // NOI18N

        cbPaperSurface.setMinimumSize(new java.awt.Dimension(120, 18));
        cbPaperSurface.setName("cbPaperSurface"); // NOI18N
        cbPaperSurface.setPreferredSize(new java.awt.Dimension(220, 20));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // The combos are added with a minimum of 0, a preferred size of 1 and an unlimited
        // maximum, so they stretch to the width of the second column. The image and print fields
        // share one row at 60 pixels each.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel3)
                    .add(jLabel1)
                    .add(lblPaperSurface)
                    .add(lblSurface))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(tbOrderNumber)
                    .add(cbSurface, 0, 1, Short.MAX_VALUE)
                    .add(cbPaperSurface, 0, 1, Short.MAX_VALUE)
                    .add(layout.createSequentialGroup()
                        .add(tbImages, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tbPrints, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 60, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(tbOrderNumber, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblPaperSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbPaperSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(tbImages, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(tbPrints, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
    private javax.swing.JComboBox cbPaperSurface;
    private javax.swing.JComboBox cbSurface;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel lblPaperSurface;
    private javax.swing.JLabel lblSurface;
    private javax.swing.JTextField tbImages;
    private javax.swing.JTextField tbOrderNumber;
    private javax.swing.JTextField tbPrints;
}
