/*
 * Edits order-level settings. It shows the order number and product name read-only and binds the
 * surface combo box and copies spinner to the order's OrderProperties. bind switches the panel to
 * another Order, moves the change listener, rebuilds the surface list and retargets one reused
 * BindingGroup. bindingCompleted is false while bind runs, so updates the model makes to the combo
 * and spinner don't trigger the side effects tied to user edits: refreshing image surfaces and
 * saving order state. Order change events only refresh the labels and product text.
 */
package jaldevel.ui.digitalprint;

import java.awt.event.ItemEvent;

import javax.swing.DefaultComboBoxModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;

import jaldevel.logic.Order;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.Product;
import jaldevel.utils.Strings;

/**
 * Rendelés-tulajdonságokkal foglalkozó form.
 */
public class DigitalPrintOrderDetails extends javax.swing.JPanel
  implements ChangeListener {

  /**
   * The currently bound order; null before the first bind and after bind(null).
   */
  private Order order;
  /**
   * Built on the first non-null bind; later binds point both of its bindings at the new order's
   * properties.
   */
  private BindingGroup group;
  /**
   * False until the first bind finishes and again while any bind runs; the combo and spinner
   * listeners ignore changes while it is false.
   */
  private boolean bindingCompleted;
  /**
   * The bound order's OrderProperties as of the last non-null bind; the surface binding uses it as
   * its source only when the group is first built.
   */
  private OrderProperties details;
  
  /**
   * Új példányosítása.
   */
  public DigitalPrintOrderDetails() {

    initComponents();

    Strings.localize(this);

    // Only the SELECTED half of a selection change counts, so one user choice gives one
    // updateImageSurfaces call. order is checked again inside the later task because it may be
    // unbound by then.
    cbSurface.addItemListener((ItemEvent e) -> {
      if (bindingCompleted && e.getStateChange() == ItemEvent.SELECTED) {
        SwingUtilities.invokeLater(() -> {
          if (order != null) {
            order.updateImageSurfaces();
          }
        });
      }
    });

    // Only "value" property events persist the order state; other property events from the spinner
    // are ignored.
    spCopies.addPropertyChangeListener(evt -> {
      if (bindingCompleted && order != null && evt.getPropertyName().equals("value")) {
        order.saveState();
      }
    });
  }

  /**
   * A nézethez rendelés kötése.
   */
  public void bind(Order order) {

    // Rebinding the same order, null to null included, does nothing.
    if (this.order == order) {
      return;
    }

    // Cleared before any model or binding change so listener reactions are suppressed; the finally
    // block restores it even if binding throws.
    bindingCompleted = false;

    try {
      if (this.order != null) {
        this.order.removeChangeListener(this);
      }

      this.order = order;

      if (this.order != null) {

        details = order.getOrderProperties();
        order.addChangeListener(this);

        // Unbinding before the combo model is replaced keeps the READ_WRITE surface binding from
        // writing the new model's selection into the previous order's properties.
        if (group != null) {
          group.unbind();
        }

        updateInfo(order);
        // Runs while bindingCompleted is false, so the selection change caused by the new model
        // does not call updateImageSurfaces.
        cbSurface.setModel(new DefaultComboBoxModel(order.getOrderProperties().getSurfaces()));

        // Multisurface orders hide the single surface choice.
        if (order.getOrderProperties().isMultisurface()) {
          lblSurface.setVisible(false);
          cbSurface.setVisible(false);
        } else {
          lblSurface.setVisible(true);
          cbSurface.setVisible(true);
        }
        if (group == null) {
          group = new BindingGroup();

          // The source is details, which here is the same OrderProperties the later retargeting
          // uses.
          AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
            details, BeanProperty.create("surface"),
            cbSurface, BeanProperty.create("selectedItem"));

          group.addBinding(binding);

          // READ_WRITE to the spinner's int property: the spinner shows numCopies, and edits write
          // it back.
          binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
            order.getOrderProperties(), BeanProperty.create("numCopies"),
            spCopies, BeanProperty.create("int"));
          group.addBinding(binding);
        } else {
          group.unbind();

          // Both bindings, surface and copies, get the new order's OrderProperties as their
          // source.
          for (Binding binding : group.getBindings()) {
            binding.setSourceObject(order.getOrderProperties());
          }
        }

        // Binding copies the source values into the combo and spinner; bindingCompleted is still
        // false, so saveState is not called for this.
        group.bind();
        
        // Editing is allowed only for Active orders; disableSurface can switch the combo off again
        // afterwards.
        cbSurface.setEnabled(order.getOrderState() == Order.OrderState.Active);
        spCopies.setEnabled(order.getOrderState() == Order.OrderState.Active);

        invalidate();
        repaint();
      } else {
        // Reached only after a non-null bind, since null to null returns early, so group exists
        // here. The fields keep their old values but no longer write to the previous properties.
        group.unbind();
      }
    } finally {
      bindingCompleted = true;
    }
  }

  /**
   * Fills the order number from the order's toString and the product name, and switches the
   * surface and product labels to the Canvas wording for Canvas products. The two labels then go
   * to Strings.localizeComponent, as the constructor localizes the whole form.
   */
  private void updateInfo(Order order) {

    tbOrderNumber.setText(order.toString());
    tbProduct.setText(order.getOrderProperties().getProductName());

    if (order.getOrderProperties().getProduct() == Product.Canvas) {
      lblSurface.setText("#Canvas_Product");
      lblProduct.setText("#Canvas_Category");
    } else {
      lblSurface.setText("#Order_Surface");
      lblProduct.setText("#Order_Product");
    }

    Strings.localizeComponent(lblSurface, lblProduct);
  }

  @Override
  public void stateChanged(ChangeEvent e) {
    // The source is cast to Order; in this class the listener is registered only on the bound
    // order.
    updateInfo((Order) e.getSource());
  }

  /**
   * Disables only the combo box; the next bind enables it again for an Active order.
   */
  public void disableSurface() {
    cbSurface.setEnabled(false);
  }
  
  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {

    jLabel1 = new javax.swing.JLabel();
    tbOrderNumber = new javax.swing.JTextField();
    lblProduct = new javax.swing.JLabel();
    tbProduct = new javax.swing.JTextField();
    lblSurface = new javax.swing.JLabel();
    cbSurface = new javax.swing.JComboBox();
    lblCopies = new javax.swing.JLabel();
    spCopies = new jaldevel.ui.common.BigSpinner();

    setName("Form"); // NOI18N
    setOpaque(false);

    jLabel1.setText("#Order_Number");
    jLabel1.setName("jLabel1"); // NOI18N

    tbOrderNumber.setEditable(false);
    tbOrderNumber.setName("tbOrderNumber"); // NOI18N

    lblProduct.setText("#Order_Product");
    lblProduct.setName("lblProduct"); // NOI18N

    tbProduct.setEditable(false);
    tbProduct.setName("tbProduct"); // NOI18N

    lblSurface.setText("#Order_Surface");
    lblSurface.setName("lblSurface"); // NOI18N

    cbSurface.setMinimumSize(new java.awt.Dimension(120, 18));
    cbSurface.setName("cbSurface"); // NOI18N
    cbSurface.setPreferredSize(new java.awt.Dimension(220, 20));

    lblCopies.setText("#Image_Prints");
    lblCopies.setName("lblCopies"); // NOI18N

    spCopies.setName("spCopies"); // NOI18N

    org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(jLabel1)
          .add(lblSurface)
          .add(lblProduct)
          .add(lblCopies))
        .add(18, 18, 18)
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(tbOrderNumber)
          .add(layout.createSequentialGroup()
            .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(0, 0, Short.MAX_VALUE))
          .add(cbSurface, 0, 1, Short.MAX_VALUE)
          .add(tbProduct, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 132, Short.MAX_VALUE))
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
          .add(lblProduct)
          .add(tbProduct, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(lblSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(cbSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
          .add(lblCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
          .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    );
  }// </editor-fold>//GEN-END:initComponents
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JComboBox cbSurface;
  private javax.swing.JLabel jLabel1;
  private javax.swing.JLabel lblCopies;
  private javax.swing.JLabel lblProduct;
  private javax.swing.JLabel lblSurface;
  private jaldevel.ui.common.BigSpinner spCopies;
  private javax.swing.JTextField tbOrderNumber;
  private javax.swing.JTextField tbProduct;
  // End of variables declaration//GEN-END:variables
}
