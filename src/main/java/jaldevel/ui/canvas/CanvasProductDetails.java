/*
 * Swing panel that edits the order properties of a canvas product: copies, surface, paper surface,
 * format, frame and a custom width and height. bind() fills the combo models and ties each control
 * to the properties through a Beans Binding group, which is created on the first call and pointed
 * at the new object on later calls. Item listeners on the surface and frame combos, and a listener
 * on the copy spinner, rebuild the format list through surfaceChanged. A format change shows or
 * hides the size spinners through formatChanged. The custom size is stored at ten times the
 * spinner value, and getOrderProperties writes it back, so bind must run before
 * getOrderProperties.
 */
package jaldevel.ui.canvas;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;

import jaldevel.logic.EnumComboBoxModelEx;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.canvas.CanvasFrame;
import jaldevel.logic.canvas.CanvasOrderProperties;
import jaldevel.logic.canvas.CanvasSurface;
import jaldevel.ui.common.BaseProductDetails;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.PrintFormatComboBoxModel;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

public class CanvasProductDetails extends BaseProductDetails {	
	
	/**
	 * Created on the first bind and reused afterwards; later binds only swap the source object of
	 * its bindings.
	 */
	private BindingGroup group;
	/**
	 * Properties currently shown; null until bind runs, which the copy listener checks before
	 * rebuilding formats.
	 */
	private CanvasOrderProperties details;
    private JComboBox cbFormat;
    private JComboBox cbFrame;
    private ButtonGroup frameGroup;
    private JLabel jLabel1;
    private JLabel lblCopies;
    private JLabel lblFormat;
    private JLabel lblFrame;
    private JLabel lblHeight;
    private JLabel lblSurface;
    private JLabel lblPaperSurface;
    private JLabel lblWidth;
    private BigSpinner spCopies;
    private BigSpinner spHeight;
    private BigSpinner spWidth;
    private JComboBox cbPaperSurface;
    private JComboBox cbSurface;

    /**
     * Creates new form CanvasProductDetails
     */
    public CanvasProductDetails() {
        // Components must exist before localization and before the spinner limits and listeners
        // below are applied to them.
        initComponents();
        Strings.localize(this);
        
        cbFormat.setMaximumRowCount(Design.MaximumRowCount);
        
        // Limits are in spinner units, and the stored value is ten times larger, so width 20..350
        // maps to 200..3500 in the details and height 20..160 to 200..1600.
        spWidth.setMinValue(20);
        spWidth.setMaxValue(350);
        spWidth.setStep(1);
        
        spHeight.setMinValue(20);
        spHeight.setMaxValue(160);
        spHeight.setStep(1);
        
        cbFormat.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// Only SELECTED is handled because a combo also fires DESELECTED for the previous
				// item, which would run the handler twice per change.
				if (e.getStateChange() == ItemEvent.SELECTED)
					formatChanged();
			}
        });
        
        cbSurface.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					surfaceChanged();
			}
        });
        
        cbFrame.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				// A frame change goes through surfaceChanged because the frame id is part of the
				// option request that decides which formats are listed.
				if (e.getStateChange() == ItemEvent.SELECTED)
					surfaceChanged();
			}
        });
        
        // The copy count is part of the same request, so a change of it rebuilds the format list
        // once a surface is selected.
        spCopies.addPropertyChangeListener("int", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				// Events before bind, or while no surface is selected, are skipped because
				// surfaceChanged reads both details and the selected surface.
				if (details != null && cbSurface.getSelectedItem() != null)
					surfaceChanged();
			}
        });
    }
    
    /**
     * Shows the width and height spinners only for a custom format, and always copies the selected
     * format's size into them, divided by ten (a width of 600 becomes 60.0), so switching to
     * custom starts from the last listed format's size.
     */
    private void formatChanged() {
    	PrintFormat selected = (PrintFormat)cbFormat.getSelectedItem();
    	boolean isCustom = selected != null && selected.isCustom();
    	
    	lblWidth.setVisible(isCustom);
    	lblHeight.setVisible(isCustom);
    	spWidth.setVisible(isCustom);
    	spHeight.setVisible(isCustom);
    	
    	if (selected != null) {    		
    		// A null width or height leaves that spinner at its current value.
    		if (selected.width != null)
    			spWidth.setValue(selected.width / 10f);
    		if (selected.height != null)
    			spHeight.setValue(selected.height / 10f);
    	}
    		
    	// Shown and hidden controls change the layout, so the panel is invalidated and repainted.
    	invalidate();
    	repaint();
    }
    
    /**
     * Expects a selected surface and bound details: it shows the frame combo only for surfaces
     * with frames, refreshes the paper surface row, then rebuilds the format list from the
     * details' formats filtered by surface, copy count and frame.
     */
    private void surfaceChanged() {
    	CanvasSurface surface = (CanvasSurface)cbSurface.getSelectedItem();
    	
    	boolean hasFrame = surface.hasFrame();
    	lblFrame.setVisible(hasFrame);
    	cbFrame.setVisible(hasFrame);
    	
    	refreshPaperSurface(surface);
    	
    	// The frame stays null when the surface has no frame or none is selected, so the request
    	// carries no frame.
    	Integer frame = null;
    	if (hasFrame) {
    		CanvasFrame tmp = (CanvasFrame)cbFrame.getSelectedItem();
    		if (tmp != null)
    			frame = tmp.getFrameId();
    	}
    	
    	// update available formats
    	Object selectedFormat = cbFormat.getSelectedItem();
    	// Replacing the model drops the selection, so the previous format is restored right after
    	// if it is still offered; otherwise the first entry is chosen, and an empty list leaves no
    	// selection.
    	cbFormat.setModel(new PrintFormatComboBoxModel(details.getFormats(), new PrintFormat.OptionRequest(surface, spCopies.getInt(), frame)));
    	cbFormat.setSelectedItem(selectedFormat);
    	// Each selection change here fires the cbFormat item listener, so formatChanged updates
    	// the size spinners for the new format.
    	if (cbFormat.getSelectedItem() == null && cbFormat.getItemCount() > 0) {
    		cbFormat.setSelectedIndex(0);
    	}
    	
    	invalidate();
    	repaint();
    }
    
    /**
     * Shows the paper surface row only when the surface has one, and picks the first entry if it
     * is shown with nothing selected.
     */
    private void refreshPaperSurface(CanvasSurface surface) {
    	cbPaperSurface.setVisible(surface.hasPaperSurface());
    	lblPaperSurface.setVisible(surface.hasPaperSurface());
    	if (cbPaperSurface.isVisible() && cbPaperSurface.getSelectedItem() == null && cbPaperSurface.getItemCount() > 0) {
    		cbPaperSurface.setSelectedIndex(0);
    	}
    }

	@Override
	public Product getProduct() {
		return Product.Canvas;
	}

	/**
	 * Binding the same object again returns at once, so repeated calls do not reset the controls.
	 */
	public void bind(OrderProperties details) {
		if (this.details == details)
			return;
		
		// The argument must be a CanvasOrderProperties. It is stored before the bindings are bound
		// because the listeners fired by bound values read details.
		this.details = (CanvasOrderProperties)details;
		
		// Combo models are only built on the first call; later calls keep the surface, paper
		// surface and frame lists of the first details, while the format list is rebuilt by
		// surfaceChanged.
		if (group == null) {
			// init the combo boxes
			cbFormat.setModel(new PrintFormatComboBoxModel(details.getFormats()));
			cbSurface.setModel(new DefaultComboBoxModel(details.getSurfaces()));
			cbPaperSurface.setModel(new DefaultComboBoxModel(this.details.getPaperSurfaces()));
	        cbFrame.setModel(new EnumComboBoxModelEx<CanvasFrame>(CanvasFrame.class, CanvasFrame.getSupported()));	        
			
			// Every binding is READ_WRITE: control edits update the details and property changes
			// on the details update the controls.
			group = new BindingGroup();
			
			// bind fields
	       	AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
					details, BeanProperty.create("numCopies"), spCopies, BeanProperty.create("int"));
			group.addBinding(binding);
			
			binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
					details, BeanProperty.create("surface"), cbSurface, BeanProperty.create("selectedItem"));
			group.addBinding(binding);
			
			binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
					details, BeanProperty.create("paperSurface"), cbPaperSurface, BeanProperty.create("selectedItem"));
			group.addBinding(binding);
			
			binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
					details, BeanProperty.create("format"), cbFormat, BeanProperty.create("selectedItem"));
			group.addBinding(binding);
			
			binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
					details, BeanProperty.create("frame"), cbFrame, BeanProperty.create("selectedItem"));
			group.addBinding(binding);
			
			// Binding pushes the current values into the controls in the order added, so the copy
			// spinner and surface combo are set before the format and frame.
			group.bind();
		} else {
			// A binding's source object can only be changed while it is unbound, hence unbind,
			// retarget every binding, then bind again.
			group.unbind();
			for (Binding binding : group.getBindings()) {
				binding.setSourceObject(details);
			}
			group.bind();	
		}
		
		// initialize custom format
		spWidth.setValue(this.details.getCustomWidth() / 10);
		spHeight.setValue(this.details.getCustomHeight() / 10);
		
		// some conditional input fields
		formatChanged();
		surfaceChanged();		
	}
	
	@Override
	public OrderProperties getOrderProperties() {
		// Spinner values are written back at ten times their value, for example 120 becomes 1200,
		// so the returned details hold the size currently shown.
		details.setCustomWidth(spWidth.getInt() * 10);
		details.setCustomHeight(spHeight.getInt() * 10);
		return details;
	}

    /**
     * Builds the controls and a GroupLayout: the title on top, a column of labels beside a column
     * of controls, and the width and height rows right-aligned beneath them. From top to bottom
     * the rows are surface, format, width, height, frame, paper surface and copies.
     */
    private void initComponents() {
        frameGroup = new javax.swing.ButtonGroup();
        jLabel1 = new JLabel();
        lblFrame = new JLabel();
        spCopies = new BigSpinner();
        lblCopies = new JLabel();
        lblWidth = new JLabel();
        spWidth = new BigSpinner();
        spHeight = new BigSpinner();
        lblHeight = new JLabel();
        lblSurface = new JLabel();
        lblPaperSurface = new JLabel();
        lblFormat = new JLabel();
        cbFormat = new JComboBox();
        cbFrame = new JComboBox();
        cbSurface = new JComboBox();
        cbPaperSurface = new JComboBox();

        setOpaque(false);

        // Font style 1 is bold.
        jLabel1.setFont(new java.awt.Font("Arial", 1, 18)); // NOI18N
        jLabel1.setText("#Product_Canvas");
        jLabel1.setName("jLabel1");

        lblFrame.setText("#Image_Frame");
        lblFrame.setName("lblFrame");

        spCopies.setName("spCopies");

        lblCopies.setText("#Image_Prints");
        lblCopies.setName("lblCopies");

        lblWidth.setText("#Label_Width");
        lblWidth.setName("lblWidth");

        spWidth.setName("spWidth");

        spHeight.setName("spHeight");

        lblHeight.setText("#Label_Height");
        lblHeight.setName("lblHeight");

        lblSurface.setText("#Canvas_Product");
        lblSurface.setName("lblSurface");

        lblPaperSurface.setText("#Order_Surface");
        lblPaperSurface.setName("lblPaperSurface");

        lblFormat.setText("#Image_Format");
        lblFormat.setName("lblFormat");

        // The format and frame combos are capped at 200 pixels wide; a height of 32767 leaves
        // their height unbounded.
        cbFormat.setMaximumSize(new java.awt.Dimension(200, 32767));
        cbFormat.setName("cbFormat");

        cbFrame.setMaximumSize(new java.awt.Dimension(200, 32767));
        cbFrame.setName("cbFrame");

        cbSurface.setMinimumSize(new java.awt.Dimension(120, 18));
        cbSurface.setName("cbSurface");
        cbSurface.setPreferredSize(new java.awt.Dimension(220, 20));

        cbPaperSurface.setMinimumSize(new java.awt.Dimension(120, 18));
        cbPaperSurface.setName("cbPaperSurface");
        cbPaperSurface.setPreferredSize(new java.awt.Dimension(220, 20));

        // Component names are set above and the layout is built here from those same fields, so a
        // control added to initComponents also needs a place in both the horizontal and the
        // vertical group.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                                .add(org.jdesktop.layout.GroupLayout.LEADING, lblFormat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .add(org.jdesktop.layout.GroupLayout.LEADING, lblSurface))
                            .add(lblPaperSurface)
                            .add(lblCopies)
                            .add(lblFrame))
                        .add(9, 9, 9)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                            .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                                .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(cbPaperSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(cbFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                                .add(cbSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                            .add(cbFrame, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(lblWidth)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(spWidth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                        .add(lblHeight)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(spHeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(cbFormat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(lblFormat, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(spWidth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblWidth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(spHeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblHeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblFrame, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 16, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbFrame, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(cbPaperSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblPaperSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
