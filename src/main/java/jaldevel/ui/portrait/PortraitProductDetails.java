/*
 * Edits the print options of a portrait order: surface, print format and number of copies, under a
 * heading naming the product. The private constructor builds and localizes the widgets, and the
 * public one also sets the heading and listens for surface changes. bind connects the three
 * widgets to the properties object with two-way Beans Binding, so edits on either side are copied
 * to the other. Each time a surface is selected, the format list is rebuilt for that surface and
 * the current copy count, and the previous format is kept where possible. bind has to run before
 * the surface listener can do any work, because the rebuild reads the bound properties.
 */
package jaldevel.ui.portrait;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;

import jaldevel.logic.OrderProperties;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.portrait.PortraitOrderProperties;
import jaldevel.logic.portrait.PortraitSurface;
import jaldevel.ui.common.BaseProductDetails;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.PrintFormatComboBoxModel;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

public class PortraitProductDetails extends BaseProductDetails {

	/**
	 * Created on the first bind and reused afterwards; it holds the three two-way bindings in the
	 * order copies, surface, format.
	 */
	private BindingGroup group;
	/**
	 * Currently bound properties object; null until bind, and read by surfaceChanged to get the
	 * available formats.
	 */
	private PortraitOrderProperties details;
	/**
	 * Product passed to the public constructor, returned unchanged by getProduct.
	 */
	private Product actualProduct;

	/** Creates new form PortraitProductDetails */
	private PortraitProductDetails() {
		initComponents();
		Strings.localize(this);
		// Applies the design-wide row limit to the format drop-down.
		cbFormat.setMaximumRowCount(Design.MaximumRowCount);
	}

	public PortraitProductDetails(Product prod) {
		this();
		actualProduct = prod;
		// Only these three products get their own heading; for any other product the label keeps
		// the text it was given during construction and localization.
		switch (prod) {
			case ProfiPrint:
				lblProduct.setText(Strings.get("Product_ProfiPrint"));
				break;
			case PosterPrint:
				lblProduct.setText(Strings.get("Product_PosterPrint"));
				break;
			case SchuleKiGa:
				lblProduct.setText(Strings.get("Product_SchuleKiGa"));
				break;
		}
		cbSurface.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				// A combo box reports a deselection and a selection for each change; reacting only
				// to SELECTED rebuilds the format list once per change.
				if (e.getStateChange() == ItemEvent.SELECTED) {
					surfaceChanged();
				}
			}
		});
	}

	private void surfaceChanged() {
		PortraitSurface surface = (PortraitSurface) cbSurface.getSelectedItem();
		// The format chosen before the rebuild is remembered so it can be selected again in the
		// new model.
		Object selectedFormat = cbFormat.getSelectedItem();
		cbFormat.setModel(new PrintFormatComboBoxModel(details.getFormats(),
			new PrintFormat.OptionRequest(surface, spCopies.getInt(), null)));
		cbFormat.setSelectedItem(selectedFormat);
		// If the old format leaves nothing selected in the new list, the first entry is chosen;
		// with an empty list the selection stays null.
		if (cbFormat.getSelectedItem() == null && cbFormat.getItemCount() > 0) {
			cbFormat.setSelectedIndex(0);
		}
		// invalidate and repaint let the panel adjust to the new combo contents.
		invalidate();
		repaint();
	}

	@Override
	public Product getProduct() {
		return actualProduct;
	}

	@Override
	public void bind(OrderProperties details) {
		// Binding the same object again is a no-op, so repeated calls do not reset the bindings.
		if (this.details == details) {
			return;
		}
		// Any properties object that is not PortraitOrderProperties causes a ClassCastException
		// here.
		this.details = (PortraitOrderProperties) details;
		if (group == null) {
			// The combo models are filled before the bindings exist, so the first bind can select
			// the bound surface and format among real entries. Later binds keep these models as
			// built from the first properties object.
			cbFormat.setModel(new PrintFormatComboBoxModel(details.getFormats(),
					new PrintFormat.OptionRequest(details.getSurface(), 
								details.getNumCopies(), null)));
			cbSurface.setModel(new javax.swing.DefaultComboBoxModel(details.getSurfaces()));

			// Each binding is READ_WRITE between a bean property of details and a widget property:
			// numCopies to the spinner's int value, surface and format to the combos' selected
			// items.
			group = new BindingGroup();
			Binding binding =
					Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
					details,
					BeanProperty.create("numCopies"),
					spCopies, BeanProperty.create("int"));
			group.addBinding(binding);
			binding =
					Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
					details,
					BeanProperty.create("surface"),
					cbSurface, BeanProperty.create("selectedItem"));
			group.addBinding(binding);
			binding =
					Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
					details,
					BeanProperty.create("format"),
					cbFormat, BeanProperty.create("selectedItem"));
			group.addBinding(binding);
			// Binding copies the source values into the widgets; when this changes the surface
			// selection, the item listener rebuilds the format list.
			group.bind();
		} else {
			// The bindings are unbound before their source changes, then pointed at the new object
			// and bound again, so the widgets show the new values without new bindings being
			// created.
			group.unbind();
			for (Binding binding : group.getBindings()) {
				binding.setSourceObject(details);
			}
			group.bind();
		}
	}

	@Override
	public OrderProperties getOrderProperties() {
		return details;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        lblProduct = new javax.swing.JLabel();
        lblSurface = new javax.swing.JLabel();
        cbSurface = new javax.swing.JComboBox<jaldevel.logic.portrait.PortraitSurface>();
        lblFormat = new javax.swing.JLabel();
        cbFormat = new javax.swing.JComboBox();
        lblCopies = new javax.swing.JLabel();
        spCopies = new BigSpinner();

        setOpaque(false);

        lblProduct.setFont(new java.awt.Font("Arial", 1, 18));
        lblProduct.setText("#Product_ProfiPrint");
        lblProduct.setName("lblProduct"); // NOI18N

        lblSurface.setText("#Order_Surface");
        lblSurface.setName("lblSurface"); // NOI18N

        cbSurface.setMinimumSize(new java.awt.Dimension(120, 18));
        cbSurface.setName("cbSurface"); // NOI18N
        cbSurface.setPreferredSize(new java.awt.Dimension(220, 20));

        lblFormat.setText("#Image_Format");
        lblFormat.setName("lblFormat"); // NOI18N

        cbFormat.setMaximumSize(new java.awt.Dimension(200, 32767));
        cbFormat.setName("cbFormat"); // NOI18N

        lblCopies.setText("#Image_Prints");
        lblCopies.setName("lblCopies"); // NOI18N

        spCopies.setName("spCopies"); // NOI18N

        // Generated layout: the product heading above three label/field rows for surface, format
        // and copies.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblProduct)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                .add(org.jdesktop.layout.GroupLayout.LEADING, lblFormat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(org.jdesktop.layout.GroupLayout.LEADING, lblSurface))
                            .add(lblCopies))
                        .add(9, 9, 9)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(cbSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblProduct)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(cbSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(lblFormat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(cbFormat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(spCopies, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 25, Short.MAX_VALUE)
                    .add(lblCopies, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox cbFormat;
    private javax.swing.JComboBox<jaldevel.logic.portrait.PortraitSurface> cbSurface;
    private javax.swing.JLabel lblCopies;
    private javax.swing.JLabel lblFormat;
    private javax.swing.JLabel lblProduct;
    private javax.swing.JLabel lblSurface;
    private jaldevel.ui.common.BigSpinner spCopies;
    // End of variables declaration//GEN-END:variables
}
