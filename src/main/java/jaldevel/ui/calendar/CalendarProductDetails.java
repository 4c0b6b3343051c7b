/*
 * Shows and edits the calendar options of an order (surface, page format, number of copies, start
 * month) and keeps them in step with a CalendarOrderProperties object through a Beans Binding
 * group. bind creates four read-write bindings on its first call. Later calls only move those
 * bindings to the new properties object, so the same widgets can serve any order. The format list
 * depends on the surface: showFormats refills it from the current surface, and a listener on the
 * surface binding calls it again after each sync.
 */
package jaldevel.ui.calendar;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;

import jaldevel.logic.OrderProperties;
import jaldevel.logic.Product;
import jaldevel.logic.calendar.CalendarOrderProperties;
import jaldevel.ui.common.BaseProductDetails;
import jaldevel.ui.common.BigSpinner;
import jaldevel.utils.Strings;

public class CalendarProductDetails extends BaseProductDetails {

    /**
     * Holds the properties object currently shown. It is null until the first bind, and
     * getOrderProperties returns it unchanged.
     */
    private CalendarOrderProperties details;
    
    /**
     * initComponents must run first, so that localize is handed a panel whose child components
     * already exist.
     */
    public CalendarProductDetails() {
        initComponents();
        Strings.localize(this);
    }
    
    @Override
    public Product getProduct() {
        return Product.Calendar;
    }
    
    @Override
    public void bind(OrderProperties opts) {
        // Rebinding the same object is skipped, which avoids reloading its values into the
        // widgets. The cast below throws ClassCastException for any other OrderProperties type.
        if (details == opts) return;
        details = (CalendarOrderProperties)opts;

        // group is null only before the first bind, so this branch builds the bindings once.
        if (group == null) {
            // Both combo lists are filled before any binding exists, so the initial sync can find
            // the bound surface and format among the items. The surface list comes from the first
            // bound object only.
            cbSurface.setModel(new DefaultComboBoxModel(opts.getSurfaces()));
            showFormats();

            group = new BindingGroup();
            AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    opts, BeanProperty.create("surface"),
                    cbSurface, BeanProperty.create("selectedItem"));
            // After each sync of the surface, the format list is rebuilt. showFormats reads
            // details.getSurface(), so it sees the surface that was just written.
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    showFormats();
                }
            });
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    opts, BeanProperty.create("albumFormat"),
                    cbFormat, BeanProperty.create("selectedItem"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    opts, BeanProperty.create("numCopies"),
                    spCopies, BeanProperty.create("int"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    opts, BeanProperty.create("startDate"),
                    datePickerStart, BeanProperty.create("date"));
            group.addBinding(binding);

            // Binding the group performs the initial sync from the properties object into the four
            // widgets.
            group.bind();
        } else {

            // setSourceObject is allowed only on an unbound binding. The group is therefore
            // unbound, moved to the new object and bound again, which loads that object's values.
            group.unbind();
            for (Binding binding : group.getBindings())
                binding.setSourceObject(opts);
            group.bind();
        }
    }
    
    /**
     * Refills the format combo for the current surface of details and tries to keep the chosen
     * format. Example: with format X selected, a new surface that also offers X keeps X. If the
     * combo then has no selection and the list has items, index 0 is selected. details must
     * already be set.
     */
    private void showFormats() {        
        Object selectedItem = cbFormat.getSelectedItem();
            
        cbFormat.setModel(new DefaultComboBoxModel(CalendarOrderProperties.getPageFormats(details.getSurface())));
        cbFormat.setSelectedItem(selectedItem);
        if (cbFormat.getSelectedItem() == null && cbFormat.getItemCount() > 0)
            cbFormat.setSelectedIndex(0);
    }
    
    @Override
    public OrderProperties getOrderProperties() {
        return details;
    }
    
    /**
     * Null until the first bind. After that it holds the four bindings that each later bind
     * re-points.
     */
    private BindingGroup group;
	
	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	    private void initComponents() {

	        // Only creates and lays out the widgets. The combo boxes start empty and get their
	        // items and values from bind.
	        jLabel1 = new JLabel();
	        lblSurface = new JLabel();
	        cbSurface = new JComboBox<>();
	        cbFormat = new JComboBox<>();
	        lblFormat = new JLabel();
	        spCopies = new BigSpinner();
	        lblCopies = new JLabel();
	        lblFrom = new JLabel();
	        datePickerStart = new YearMonthPicker();

	        setOpaque(false);

	        // Style 1 is Font.BOLD, so the header is bold 18-point Arial.
	        jLabel1.setFont(new Font("Arial", 1, 18)); // NOI18N
	        jLabel1.setText("#Product_Calendar");
	        jLabel1.setName("jLabel1"); // NOI18N

	        lblSurface.setText("#Order_Surface");
	        lblSurface.setName("lblSurface"); // NOI18N

	        cbSurface.setMinimumSize(new Dimension(120, 18));
	        cbSurface.setName("cbSurface"); // NOI18N
	        cbSurface.setPreferredSize(new Dimension(220, 20));

	        cbFormat.setMaximumRowCount(20);
	        cbFormat.setMinimumSize(new Dimension(120, 18));
	        cbFormat.setName("cbFormat"); // NOI18N
	        cbFormat.setPreferredSize(new Dimension(220, 20));

	        lblFormat.setText("#Album_Format");
	        lblFormat.setName("lblFormat"); // NOI18N

	        spCopies.setName("spCopies"); // NOI18N

	        lblCopies.setText("#Image_Prints");
	        lblCopies.setName("lblCopies"); // NOI18N

	        lblFrom.setText("#Month_Start");
	        lblFrom.setName("lblFrom"); // NOI18N

	        datePickerStart.setName("datePickerStart"); // NOI18N

	        GroupLayout layout = new GroupLayout(this);
	        setLayout(layout);
	        // Labels sit in the left column and editors in the right. cbSurface and cbFormat share
	        // a non-resizable parallel group, so they stretch to the same width. spCopies stays at
	        // a fixed 86 pixels.
	        layout.setHorizontalGroup(
	            layout.createParallelGroup(GroupLayout.LEADING)
	            .add(layout.createSequentialGroup()
	                .addContainerGap()
	                .add(layout.createParallelGroup(GroupLayout.TRAILING)
	                    .add(1, jLabel1)
	                    .add(1, layout.createSequentialGroup()
	                        .add(layout.createParallelGroup(GroupLayout.LEADING)
	                            .add(lblSurface)
	                            .add(lblFormat)
	                            .add(lblFrom)
	                            .add(lblCopies))
	                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	                        .add(layout.createParallelGroup(GroupLayout.LEADING)
	                            .add(datePickerStart, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                            .add(layout.createParallelGroup(GroupLayout.LEADING, false)
	                                .add(cbSurface, 0, 1, Short.MAX_VALUE)
	                                .add(cbFormat, 0, 149, Short.MAX_VALUE))
	                            .add(spCopies, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))))
	                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	        );
	        // Rows run surface, format, start month, copies. The first two rows align on the
	        // baseline, the picker row on its top edge and the copies row on its bottom edge. The
	        // last gap absorbs any spare height.
	        layout.setVerticalGroup(
	            layout.createParallelGroup(GroupLayout.LEADING)
	            .add(layout.createSequentialGroup()
	                .addContainerGap()
	                .add(jLabel1)
	                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
	                .add(layout.createParallelGroup(GroupLayout.BASELINE)
	                    .add(lblSurface, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	                    .add(cbSurface, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
	                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	                .add(layout.createParallelGroup(GroupLayout.BASELINE)
	                    .add(lblFormat, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
	                    .add(cbFormat, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
	                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	                .add(layout.createParallelGroup(GroupLayout.LEADING)
	                    .add(datePickerStart, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                    .add(lblFrom, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
	                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
	                .add(layout.createParallelGroup(GroupLayout.TRAILING)
	                    .add(spCopies, GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
	                    .add(lblCopies, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE))
	                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
	        );
	    }
	
	
	/**
	 * These are the editors targeted by bind: cbFormat to albumFormat, cbSurface to surface,
	 * datePickerStart to startDate and spCopies to numCopies.
	 */
	private JComboBox cbFormat;
	private JComboBox cbSurface;
	private YearMonthPicker datePickerStart;
	private JLabel jLabel1;
	private JLabel lblCopies;
	private JLabel lblFormat;
	private JLabel lblFrom;
	private JLabel lblSurface;
	private BigSpinner spCopies;
	
}
