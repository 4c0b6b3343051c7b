/*
 * Edits the digital-print settings of an order (product type, surface, print format and number of
 * copies) through Beans Binding READ_WRITE bindings between a DigitalPrintOrderProperties object
 * and three combo boxes and a spinner. The choices cascade: the surface list depends on the
 * selected type and the format list on type and surface, so a synced type binding rebuilds both
 * lists and a synced surface binding rebuilds the format list. Each rebuild keeps the previous
 * choice when the new list still holds it and otherwise falls back to the first entry, and the
 * bindings write that selection back into the properties. The bindings are created on the first
 * bind and only repointed at a new properties object afterwards.
 */
package jaldevel.ui.digitalprint;

import javax.swing.DefaultComboBoxModel;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import jaldevel.logic.OrderProperties;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.digitalprint.DigitalPrintOrderProperties;
import jaldevel.ui.common.BaseProductDetails;
import jaldevel.ui.common.PrintFormatComboBoxModel;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

public class DigitalPrintProductDetails extends BaseProductDetails {

    /**
     * Null until the first bind; after that it holds the four bindings, and whether it exists
     * decides if bind builds them or only repoints them.
     */
    private BindingGroup group;
    /**
     * The properties object being edited and the value getOrderProperties returns, so null before
     * the first bind.
     */
    private DigitalPrintOrderProperties details;

    /**
     * Creates new form DigitalPrintProductDetails
     */
    public DigitalPrintProductDetails() {
        initComponents();

        Strings.localize(this);

        // Caps how many rows the format and type drop-down lists show at once.
        cbFormat.setMaximumRowCount(Design.MaximumRowCount);
        cbType.setMaximumRowCount(Design.MaximumRowCount);
        // Set after localize, so this heading replaces the label text given in initComponents.
        lblProduct.setText(Strings.get("Product_DigitalPrint"));
    }

    /**
     * Rebuilds the surface list for the current type. An old surface missing from the new list is
     * not selected, because a non-editable JComboBox ignores items outside its model; if that
     * leaves nothing selected, the first entry is chosen, and an empty list stays unselected.
     */
    private void typeChanged() {
        // Read before setModel, which replaces the selection with the new model's own.
        Object selectedSurface = cbSurface.getSelectedItem();
        cbSurface.setModel(new DefaultComboBoxModel(details.getSurfaces(details.getType())));
        cbSurface.setSelectedItem(selectedSurface);
        if (cbSurface.getSelectedItem() == null && cbSurface.getItemCount() > 0)
            cbSurface.setSelectedIndex(0);
    }

    private void surfaceChanged() {
        Object selectedFormat = cbFormat.getSelectedItem();
        // The option request carries the current surface and a copy count of 0.
        cbFormat.setModel(new PrintFormatComboBoxModel(details.getFormats(details.getType()), new PrintFormat.OptionRequest(details.getSurface(), 0, null)));
        // Clearing first makes the next call a real change even when the new model already selects
        // an equal format, since JComboBox skips setting the item it already holds.
        cbFormat.setSelectedItem(null);
        cbFormat.setSelectedItem(selectedFormat);
        // As in typeChanged, the first format is the fallback, and an empty list is left with no
        // selection.
        if (cbFormat.getSelectedItem() == null && cbFormat.getItemCount() > 0)
            cbFormat.setSelectedIndex(0);
    }

    @Override
    public Product getProduct() {
        return Product.DigitalPrint;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(OrderProperties details) {
        //noinspection ObjectEquality
        if (this.details == details)
            return;
        // The cast requires digital-print properties; any other OrderProperties type throws
        // ClassCastException here.
        this.details = (DigitalPrintOrderProperties)details;
        if (group == null) {
            // The combo models are built only on the first bind; later binds keep them.
            cbFormat.setModel(new PrintFormatComboBoxModel(this.details.getFormats(this.details.getType()), new PrintFormat.OptionRequest(details.getSurface(), details.getNumCopies(), null)));
            // This first surface list is not filtered by type; typeChanged replaces it with the
            // type's surfaces once the group is bound.
            cbSurface.setModel(new DefaultComboBoxModel(details.getSurfaces()));
            // The type list is not rebuilt by either change handler.
            cbType.setModel(new DefaultComboBoxModel(this.details.getTypes()));

            group = new BindingGroup();
            Binding binding;

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                details,
                BeanProperty.create("type"),
                cbType,
                BeanProperty.create("selectedItem"));
            // A synced type rebuilds surfaces and then formats, in that order, because the format
            // list is built from the surface the first step settles on.
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    typeChanged();
                    surfaceChanged();
                }
            });
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                details,
                BeanProperty.create("surface"),
                cbSurface,
                BeanProperty.create("selectedItem"));
            group.addBinding(binding);
            // A new surface only affects the format list; the type list and surface list stay as
            // they are.
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    surfaceChanged();
                }
            });

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                details,
                BeanProperty.create("format"),
                cbFormat,
                BeanProperty.create("selectedItem"));
            group.addBinding(binding);

            // The spinner's int property is bound directly to the copy count.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                details,
                BeanProperty.create("numCopies"),
                spCopies,
                BeanProperty.create("int"));
            group.addBinding(binding);

            // Binding comes before the two calls below so that details has already pushed its type
            // and surface into the combos that the rebuilds read.
            group.bind();
            typeChanged();
            surfaceChanged();
        }
        else {
            // A binding's source object is replaced only while it is unbound; rebinding then shows
            // the new object's values in the widgets.
            group.unbind();
            for (Binding binding : group.getBindings())
                binding.setSourceObject(details);
            group.bind();
        }
    }

    @Override
    public OrderProperties getOrderProperties() {
        return details;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblProduct = new javax.swing.JLabel();
        lblSurface = new javax.swing.JLabel();
        cbSurface = new javax.swing.JComboBox<String>();
        lblFormat = new javax.swing.JLabel();
        cbFormat = new javax.swing.JComboBox();
        lblSurface1 = new javax.swing.JLabel();
        cbType = new javax.swing.JComboBox<String>();
        spCopies = new jaldevel.ui.common.BigSpinner();
        lblCopies = new javax.swing.JLabel();

        setOpaque(false);

        lblProduct.setFont(new java.awt.Font("Arial", 1, 18)); // NOI18N
        lblProduct.setText("#Product_ProfiPrint"); // NOI18N
        lblProduct.setName("lblProduct"); // NOI18N

        lblSurface.setText("#Order_Surface"); // NOI18N
        lblSurface.setName("lblSurface"); // NOI18N

        cbSurface.setMinimumSize(new java.awt.Dimension(140, 18));
        cbSurface.setName("cbSurface"); // NOI18N
        cbSurface.setPreferredSize(new java.awt.Dimension(220, 20));

        lblFormat.setText("#Image_Format"); // NOI18N
        lblFormat.setName("lblFormat"); // NOI18N

        cbFormat.setMaximumSize(new java.awt.Dimension(200, 32767));
        cbFormat.setName("cbFormat"); // NOI18N

        lblSurface1.setText("#Order_Product"); // NOI18N
        lblSurface1.setName("lblType"); // NOI18N

        cbType.setMinimumSize(new java.awt.Dimension(140, 18));
        cbType.setName("cbType"); // NOI18N
        cbType.setPreferredSize(new java.awt.Dimension(240, 20));

        spCopies.setName("spCopies"); // NOI18N

        lblCopies.setText("#Image_Prints"); // NOI18N
        lblCopies.setName("lblCopies"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Labels share one column as wide as the widest label, a 9-pixel gap follows, and the
        // combos stretch to fill the width while the spinner keeps a fixed 86 pixels.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(layout.createSequentialGroup()
                        .add(lblProduct)
                        .add(0, 0, Short.MAX_VALUE))
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createParallelGroup(GroupLayout.TRAILING, false)
                                .add(GroupLayout.LEADING, lblFormat, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(GroupLayout.LEADING, lblSurface)
                                .add(lblSurface1))
                            .add(lblCopies))
                        .add(9, 9, 9)
                        .add(layout.createParallelGroup(GroupLayout.LEADING)
                            .add(layout.createSequentialGroup()
                                .add(spCopies, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, Short.MAX_VALUE))
                            .add(cbType, 0, 1, Short.MAX_VALUE)
                            .add(cbSurface, 0, 0, Short.MAX_VALUE)
                            .add(cbFormat, 0, 168, Short.MAX_VALUE))))
                .addContainerGap())
        );
        // Rows run top to bottom: the heading, then after 18 pixels the type, surface, format and
        // copies rows, with at least 14 pixels below.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblProduct)
                .add(18, 18, 18)
                .add(layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblSurface1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .add(cbType, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(cbSurface, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblSurface, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(lblFormat, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(cbFormat, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblCopies, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .add(spCopies, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(14, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JComboBox cbFormat;
    private javax.swing.JComboBox<String> cbSurface;
    private javax.swing.JComboBox<String> cbType;
    private javax.swing.JLabel lblCopies;
    private javax.swing.JLabel lblFormat;
    private javax.swing.JLabel lblProduct;
    private javax.swing.JLabel lblSurface;
    /**
     * Labels the type combo box; its component name is lblType.
     */
    private javax.swing.JLabel lblSurface1;
    private jaldevel.ui.common.BigSpinner spCopies;
    // End of variables declaration//GEN-END:variables
}
