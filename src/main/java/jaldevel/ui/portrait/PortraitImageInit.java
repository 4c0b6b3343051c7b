/*
 * Lets the user choose the print format and number of copies for a portrait order while images are
 * being picked. The constructor fills the combo box with the order's formats and preloads both
 * controls with the order's current values; updateOrder copies the chosen format and spinner value
 * back into the order properties. Nothing reaches the order until updateOrder is called.
 */
package jaldevel.ui.portrait;

import jaldevel.logic.Order;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.portrait.PortraitOrderProperties;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.ui.common.PrintFormatComboBoxModel;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

/**
 * The order passed in is kept by the base class and read again in updateOrder.
 */
public class PortraitImageInit extends BaseImageChooserExtension
{

    public PortraitImageInit(Order order)
    {
        super(order);

        initComponents();

        Strings.localize(this);

        cbFormat.setMaximumRowCount(Design.MaximumRowCount);

        // Requires portrait order properties; an order with any other properties type throws
        // ClassCastException here.
        PortraitOrderProperties props = (PortraitOrderProperties) order.getOrderProperties();

        cbFormat.setModel(new PrintFormatComboBoxModel(props.getFormats()));
        // The model is installed first so the current format can be selected among the order's
        // formats.
        cbFormat.setSelectedItem(props.getFormat());

        // Preloads the copies with the order's current value so an unchanged dialog writes the
        // same count back.
        spCopies.setValue(props.getNumCopies());
    }

    @Override
    public void updateOrder()
    {
        // Goes through the general order properties without the cast; a null combo selection is
        // passed on unchanged.
        order.getOrderProperties().setFormat((PrintFormat) cbFormat.getSelectedItem());
        order.getOrderProperties().setNumCopies(spCopies.getInt());
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form: one row with the format label, a 143-pixel combo box, an 18-pixel gap,
        // the copies label and an 87-pixel spinner.
        lblFormat = new javax.swing.JLabel();
        lblCopies = new javax.swing.JLabel();
        spCopies = new jaldevel.ui.common.BigSpinner();
        cbFormat = new javax.swing.JComboBox<PrintFormat>();

        setName("Form"); // NOI18N

        // '#'-prefixed texts are set here, before the constructor's Strings.localize(this) call.
        lblFormat.setText("#Image_Format"); // NOI18N
        lblFormat.setName("lblFormat"); // NOI18N

        lblCopies.setText("#Image_Prints"); // NOI18N
        lblCopies.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 0, 0, 0));
        lblCopies.setName("lblCopies"); // NOI18N

        spCopies.setName("spCopies"); // NOI18N

        cbFormat.setMaximumSize(new java.awt.Dimension(200, 32767));
        cbFormat.setName("cbFormat"); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(lblFormat)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(18, 18, 18)
                .add(lblCopies)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                .add(lblFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(cbFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(lblCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox<PrintFormat> cbFormat;
    private javax.swing.JLabel lblCopies;
    private javax.swing.JLabel lblFormat;
    private jaldevel.ui.common.BigSpinner spCopies;
    // End of variables declaration//GEN-END:variables
}
