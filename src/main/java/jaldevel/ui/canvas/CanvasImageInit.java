/*
 * Builds and runs the panel that edits a canvas order's print format, frame, number of copies and
 * custom width and height. The constructor sets up the controls, loads the saved values from the
 * order's CanvasOrderProperties, and only then attaches the format listener. While the user edits,
 * formatChanged keeps the custom-size panel visible only for a custom format and copies the chosen
 * format's size into the spinners. updateOrder writes every control back into the same properties
 * object. Sizes are shown at one tenth of the stored value: dividing by 10 on load and multiplying
 * by 10 on save keeps the two in step.
 */
package jaldevel.ui.canvas;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import jaldevel.logic.EnumComboBoxModelEx;
import jaldevel.logic.Order;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.canvas.CanvasFrame;
import jaldevel.logic.canvas.CanvasOrderProperties;
import jaldevel.logic.canvas.CanvasSurface;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.ui.common.PrintFormatComboBoxModel;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

public class CanvasImageInit extends BaseImageChooserExtension {
    /**
     * Canvas properties of the order, cast from order.getOrderProperties() in the constructor. The
     * constructor reads them and updateOrder writes them back.
     */
    private CanvasOrderProperties details;

    public CanvasImageInit(Order order) {
        super(order);
        initComponents();

        cbFormat.setMaximumRowCount(Design.MaximumRowCount);

        // The spinners show one tenth of the stored size. Width 20 to 350 and height 20 to 160
        // therefore match stored values of 200 to 3500 and 200 to 1600, because updateOrder
        // multiplies by 10.
        spWidth.setMinValue(20);
        spWidth.setMaxValue(350);
        spWidth.setStep(1.);

        spHeight.setMinValue(20);
        spHeight.setMaxValue(160);
        spHeight.setStep(1.);

        // This runs after initComponents, so every component it visits already exists.
        Strings.localize(this);

        // The cast assumes the order carries canvas properties. A different properties type fails
        // here with ClassCastException.
        details = (CanvasOrderProperties) order.getOrderProperties();
        
        final CanvasSurface surface = details.getSurface();
        // The frame label and combo are shown only when the surface supports a frame. frame stays
        // null when the surface has no frame or no frame is chosen, and that null goes into the
        // option request.
        final boolean hasFrame = surface.hasFrame();
        lblFrame.setVisible(hasFrame);
        cbFrame.setVisible(hasFrame);
        Integer frame = null;
        if (hasFrame) {
            final CanvasFrame tmp = details.getFrame();
            if (tmp != null) {
                frame = tmp.getFrameId();
            }
        }
        // The format list depends on the surface, the copy count and the frame id as they stand at
        // this moment. Changing copies or frame later in this panel does not rebuild the list.
        cbFormat.setModel(new PrintFormatComboBoxModel(details.getFormats(), new PrintFormat.OptionRequest(surface, details.getNumCopies(), frame)));
        cbFrame.setModel(new EnumComboBoxModelEx<CanvasFrame>(CanvasFrame.class, CanvasFrame.getSupported()));

        // These selections happen before the item listener is added, so they do not call
        // formatChanged on their own.
        cbFormat.setSelectedItem(details.getFormat());
        cbFrame.setSelectedItem(details.getFrame());

        // Sets the custom panel's visibility for the initial format. The saved width and height
        // loaded just below then replace the format's own size.
        formatChanged();

        spCopies.setValue(details.getNumCopies());
        // The stored custom size is ten times the spinner value. For example, a stored width of
        // 300 shows as 30.
        spWidth.setValue(details.getCustomWidth() / 10);
        spHeight.setValue(details.getCustomHeight() / 10);

        // The listener is registered last, so the saved values loaded above are not overwritten
        // during construction. Only SELECTED events are handled, because a switch also fires
        // DESELECTED for the old item and formatChanged should run once per change.
        cbFormat.addItemListener(new ItemListener() {
            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    formatChanged();
                }
            }
        });
    }

    /**
     * Shows the custom-size panel only when the selected format is custom, and loads the format's
     * own width and height into the spinners. A null selection hides the panel and leaves the
     * spinners as they are.
     */
    private void formatChanged() {
        final PrintFormat selected = (PrintFormat) cbFormat.getSelectedItem();
        final boolean isCustom = selected != null && selected.isCustom();
        // The layout is touched only when visibility actually flips. invalidate and repaint then
        // make the hidden or shown panel take effect.
        if (pnlFree.isVisible() != isCustom) {
            pnlFree.setVisible(isCustom);
            invalidate();
            repaint();
        }
        if (selected != null) {
            // Format sizes are divided by 10 as floats. For example, a width of 300 sets the
            // spinner to 30.0.
            spWidth.setValue(selected.width / 10f);
            spHeight.setValue(selected.height / 10f);
        }
    }

    /**
     * Copies every control into the order properties. The custom width and height are saved even
     * for a fixed format. Since formatChanged last filled the spinners from that format, the saved
     * custom size then equals the format's size, subject to how getInt rounds.
     */
    @Override
    public void updateOrder() {
        details.setFormat((PrintFormat) cbFormat.getSelectedItem());
        details.setFrame((CanvasFrame) cbFrame.getSelectedItem());
        details.setNumCopies(spCopies.getInt());
        details.setCustomWidth(spWidth.getInt() * 10);
        details.setCustomHeight(spHeight.getInt() * 10);
    }

    /**
     * Creates the controls and two GroupLayouts. pnlFree holds the width and height labels and
     * spinners in its own layout, and sits as the last column of the outer layout.
     */
    private void initComponents() {
        frameButtons = new javax.swing.ButtonGroup();
        pnlFree = new javax.swing.JPanel();
        spWidth = new jaldevel.ui.common.BigSpinner();
        spHeight = new jaldevel.ui.common.BigSpinner();
        lblWidth = new javax.swing.JLabel();
        lblHeight = new javax.swing.JLabel();
        lblFormat = new javax.swing.JLabel();
        cbFormat = new javax.swing.JComboBox<>();
        lblCopies = new javax.swing.JLabel();
        spCopies = new jaldevel.ui.common.BigSpinner();
        lblFrame = new javax.swing.JLabel();
        cbFrame = new javax.swing.JComboBox<>();

        setName("Form"); // NOI18N

        pnlFree.setName("pnlFree"); // NOI18N
        pnlFree.setOpaque(false);

        spWidth.setName("spWidth"); // NOI18N

        spHeight.setName("spHeight"); // NOI18N

        lblWidth.setText("#Label_Width");
        lblWidth.setName("lblWidth"); // NOI18N

        lblHeight.setText("#Label_Height");
        lblHeight.setName("lblHeight"); // NOI18N

        org.jdesktop.layout.GroupLayout pnlFreeLayout = new org.jdesktop.layout.GroupLayout(pnlFree);
        pnlFree.setLayout(pnlFreeLayout);
        pnlFreeLayout.setHorizontalGroup(
            pnlFreeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, pnlFreeLayout.createSequentialGroup()
                .add(pnlFreeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(lblHeight)
                    .add(lblWidth))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlFreeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(spWidth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(spHeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(4, Short.MAX_VALUE))
        );
        pnlFreeLayout.setVerticalGroup(
            pnlFreeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlFreeLayout.createSequentialGroup()
                .add(spWidth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(spHeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(pnlFreeLayout.createSequentialGroup()
                .add(lblWidth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblHeight, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        lblFormat.setText("#Image_Format"); // NOI18N
        lblFormat.setName("lblFormat"); // NOI18N

        // Caps the format combo at 200 pixels wide, however much room the layout offers.
        cbFormat.setMaximumSize(new java.awt.Dimension(200, 32767));
        cbFormat.setName("cbFormat"); // NOI18N

        lblCopies.setText("#Image_Prints"); // NOI18N
        lblCopies.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 0, 0, 0));
        lblCopies.setName("lblCopies"); // NOI18N

        spCopies.setName("spCopies"); // NOI18N

        lblFrame.setText("#Image_Frame");
        lblFrame.setName("lblFrame"); // NOI18N

        cbFrame.setMaximumSize(new java.awt.Dimension(200, 32767));
        cbFrame.setName("cbFrame"); // NOI18N

        // Horizontally the outer layout is one row: copies label and spinner, then the format and
        // frame labels, their combos, and pnlFree. Vertically these groups all start at the top
        // edge.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(lblCopies)
                .add(14, 14, 14)
                .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblFrame)
                    .add(lblFormat))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(cbFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbFrame, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 143, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlFree, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 164, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(lblCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(cbFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(lblFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblFrame)
                    .add(cbFrame, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
            .add(pnlFree, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
        );
    }

    private javax.swing.JComboBox cbFormat;
    private javax.swing.JComboBox cbFrame;
    private javax.swing.ButtonGroup frameButtons;
    private javax.swing.JLabel lblCopies;
    private javax.swing.JLabel lblFormat;
    private javax.swing.JLabel lblFrame;
    private javax.swing.JLabel lblHeight;
    private javax.swing.JLabel lblWidth;
    private javax.swing.JPanel pnlFree;
    private jaldevel.ui.common.BigSpinner spCopies;
    private jaldevel.ui.common.BigSpinner spHeight;
    private jaldevel.ui.common.BigSpinner spWidth;
}
