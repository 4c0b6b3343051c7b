/*
 * Edits the stroke width, colour and shape mode of an AlbumDrawing and hands drawings out as new
 * album elements. bind points two Beans Binding links at the drawing, so the stroke spinner and
 * colour panel read and write its properties directly, while the shape toggle buttons write its
 * mode through a change listener. createElement and unbind use the newObjectRequired flag to
 * decide whether to return the bound drawing or first bind a copy of it, so successive calls give
 * distinct objects. The select and draw toggles form a mode switch that is reported to the owning
 * AlbumEditorForm.
 */
package jaldevel.ui.album;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jvnet.substance.utils.SubstanceConstants;

import jaldevel.logic.album.AlbumDrawing;
import jaldevel.logic.album.AlbumElement;
import jaldevel.ui.common.BigSpinner;
import jaldevel.utils.Strings;

/**
 * Element editor used when inserting lines and simple shapes into the album.
 * 
 */
public class LineEditor extends JPanel implements ElementEditor {

    /**
     * True when the bound drawing has already been handed out or was supplied through bind, so
     * createElement must bind and return a copy instead; unbind clears it, while bind and
     * createElement set it.
     */
    private boolean newObjectRequired;
    // Editor form bound to this editor. Notified when the current mode changes.
    private AlbumEditorForm form;
    /**
     * Drawing currently edited; the bindings, the shape listener and createElement all act on it.
     * It becomes null after bind(null).
     */
    private AlbumDrawing drawing;
    /**
     * Created on the first non-null bind and reused afterwards, with only its source object being
     * swapped.
     */
    private BindingGroup group;

    // Construction

    /**
     * Constructs the editor.
     */
    public LineEditor() {
        initComponents();
        // Substance look-and-feel client properties for the two mode toggles, which sit side by
        // side in jPanel2.
        btnDraw.putClientProperty("substancelaf.buttonside", SubstanceConstants.Side.LEFT);
        btnSelect.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.RIGHT);

        btnChooseColor.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showColorChooser();
            }
        });

        // Clicking the colour swatch itself opens the same chooser as the button.
        pnlColor.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                showColorChooser();
            }
        });

        // Synchronize shape type and selected button
        ChangeListener shapeChange = new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                JToggleButton btn = (JToggleButton)e.getSource();
                // ChangeEvents also fire for rollover, press and deselection, so only the button
                // that is now selected writes the mode; before any drawing is bound the event is
                // ignored.
                if (drawing != null && btn.isSelected()) {
                    if (e.getSource() == btnSolid) {
                        drawing.setMode(AlbumDrawing.DrawingType.Solid);
                    } else if (e.getSource() == btnRectangle) {
                        drawing.setMode(AlbumDrawing.DrawingType.Rectangle);
                    } else if (e.getSource() == btnOval) {
                        drawing.setMode(AlbumDrawing.DrawingType.Oval);
                    }
                }
            }
        };

        // Installed with the pattern 0.00 before unbind() at the end of the constructor creates
        // the binding to the spinner's float property.
        spStroke.setValueProvider(new BigSpinner.FloatValueProvider("0.00"));
        btnSolid.addChangeListener(shapeChange);
        btnRectangle.addChangeListener(shapeChange);
        btnOval.addChangeListener(shapeChange);

        ItemListener modeChange = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Each switch deselects one toggle and selects the other, both raising item
                // events; reacting to SELECTED alone notifies the form once per switch, and not at
                // all while no form has been set, as during construction.
                if (e.getStateChange() == ItemEvent.SELECTED && form != null) {
                    form.elementEditorModeChanged();
                }
            }
        };
        btnSelect.addItemListener(modeChange);
        btnDraw.addItemListener(modeChange);
        // drawing is still null here, so this binds an AlbumDrawing built from null, creates the
        // bindings and leaves newObjectRequired false.
        unbind();
    }

    /**
     * Binds a new drawing based on the current one.
     */
    public void unbind() {
        // Copies the current drawing, then clears the flag that bind sets, so the next
        // createElement returns this copy itself rather than copying it again.
        bind(new AlbumDrawing(drawing));
        newObjectRequired = false;
    }

    /**
     * Associates the given drawing with this editor.
     * @param drawing The drawing object to associate.
     */
    public void bind(AlbumDrawing drawing) {
        this.drawing = drawing;
        // A null drawing leaves the bindings and shape buttons as they are, still attached to the
        // previous drawing.
        if (drawing == null) {
            // Leave editor unbound
            return;
        }

        // The field is assigned first, so the change event raised by selecting a button writes the
        // same mode back to this drawing rather than to the previous one.
        selectShapeButton();

        // Create binding if necessary
        if (group == null) {
            group = new BindingGroup();
            // With READ_WRITE, binding copies the drawing's stroke and colour into the spinner and
            // colour panel, and later edits in either control flow back into the drawing.
            AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    drawing, BeanProperty.create("stroke"),
                    spStroke, BeanProperty.create("float"));

            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    drawing, BeanProperty.create("color"),
                    pnlColor, BeanProperty.create("background"));

            group.addBinding(binding);
            group.bind();
        } else {
            // Binding already exists. Simply change the source.
            group.unbind();
            // The source object can only be changed while the bindings are unbound, hence the
            // unbind before and the bind after, which also refreshes the controls from the new
            // drawing.
            for (Binding binding : group.getBindings()) {
                binding.setSourceObject(drawing);
            }
            group.bind();
        }
        // A drawing supplied from outside is not returned by createElement, which will bind and
        // return a copy of it instead.
        newObjectRequired = true;
    }

    public void setEditorForm(AlbumEditorForm editorForm) {
        this.form = editorForm;
    }

    public AlbumElement createElement() {
        // Example: after unbind() the flag is false, so the first call returns drawing D1 and sets
        // the flag; the second binds D2 copied from D1 and returns it, and so on. The returned
        // drawing stays bound, so edits made here change it until the next call.
        if (newObjectRequired) {
            bind(new AlbumDrawing(drawing));
            return drawing;
        } else {
            newObjectRequired = true;
            return drawing;
        }
    }

    /**
     * Selecting a toggle deselects the other in groupMode and fires modeChange, which notifies the
     * form; selecting the one already selected raises no event.
     */
    public void setActionMode(boolean isActionMode) {
        if (isActionMode) {
            btnDraw.setSelected(true);
        } else {
            btnSelect.setSelected(true);
        }
    }

    public boolean isActionMode() {
        return btnDraw.isSelected();
    }

    private void selectShapeButton() {
        // Modes other than these three leave the shape buttons unchanged.
        switch (drawing.getMode()) {
            case Solid:
                btnSolid.setSelected(true);
                break;
            case Rectangle:
                btnRectangle.setSelected(true);
                break;
            case Oval:
                btnOval.setSelected(true);
                break;
        }
    }

    private void showColorChooser() {
        // Starts from the current swatch colour; a null result means the dialog was cancelled. A
        // chosen colour set as the panel background reaches the drawing through the colour
        // binding.
        Color color = JColorChooser.showDialog(this, Strings.get("Choose_Color"), pnlColor.getBackground());
        if (color != null) {
            pnlColor.setBackground(color);
        }
    }

    // Designer generated code

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        groupShape = new javax.swing.ButtonGroup();
        groupMode = new javax.swing.ButtonGroup();
        jLabel1 = new javax.swing.JLabel();
        spStroke = new jaldevel.ui.common.BigSpinner();
        jPanel1 = new javax.swing.JPanel();
        btnChooseColor = new javax.swing.JButton();
        pnlColor = new javax.swing.JPanel();
        btnSolid = new javax.swing.JToggleButton();
        btnRectangle = new javax.swing.JToggleButton();
        btnOval = new javax.swing.JToggleButton();
        jPanel2 = new javax.swing.JPanel();
        btnSelect = new javax.swing.JToggleButton();
        btnDraw = new javax.swing.JToggleButton();

        setName("Form"); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .add(jLabel1)
                    .add(btnSolid, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .add(btnRectangle, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .add(btnOval, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
                    .add(spStroke, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 95, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnSolid)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnRectangle)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnOval)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(spStroke, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jLabel1.setText("#Draw_Width");
        jLabel1.setName("jLabel1"); // NOI18N

        // Stroke width ranges from 0.01 to 9999 in steps of 0.1 and may take fractional values.
        spStroke.setMaxChecked(false);
        spStroke.setMaxValue(9999.0);
        spStroke.setMinValue(0.01);
        spStroke.setName("spStroke"); // NOI18N
        spStroke.setStep(0.1);
        spStroke.setWholeSteps(false);

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout());

        btnChooseColor.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/palette22.png"))); // NOI18N
        btnChooseColor.setName("btnChooseColor"); // NOI18N
        btnChooseColor.setPreferredSize(new java.awt.Dimension(28, 28));
        jPanel1.add(btnChooseColor, java.awt.BorderLayout.EAST);

        // White only until the first bind replaces it with the drawing's colour.
        pnlColor.setBackground(new java.awt.Color(255, 255, 255));
        pnlColor.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1), javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(204, 204, 204), new java.awt.Color(102, 102, 102))));
        pnlColor.setName("pnlColor"); // NOI18N
        pnlColor.setPreferredSize(new java.awt.Dimension(113, 28));
        pnlColor.setLayout(new java.awt.BorderLayout());
        jPanel1.add(pnlColor, java.awt.BorderLayout.CENTER);

        groupShape.add(btnSolid);
        // Default selections are made before the constructor adds listeners, so they raise no
        // shape or mode events; the editor starts in draw mode with the solid shape.
        btnSolid.setSelected(true);
        btnSolid.setText("#Draw_Line");
        btnSolid.setName("btnSolid"); // NOI18N

        groupShape.add(btnRectangle);
        btnRectangle.setText("#Draw_Rect");
        btnRectangle.setName("btnRectangle"); // NOI18N

        groupShape.add(btnOval);
        btnOval.setText("#Draw_Oval");
        btnOval.setName("btnOval"); // NOI18N

        jPanel2.setName("jPanel2"); // NOI18N
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        groupMode.add(btnSelect);
        btnSelect.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/select22.png"))); // NOI18N
        btnSelect.setName("btnSelect"); // NOI18N
        btnSelect.setPreferredSize(new java.awt.Dimension(32, 32));
        jPanel2.add(btnSelect);

        groupMode.add(btnDraw);
        btnDraw.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/pencil22.png"))); // NOI18N
        btnDraw.setSelected(true);
        btnDraw.setName("btnDraw"); // NOI18N
        btnDraw.setPreferredSize(new java.awt.Dimension(32, 32));
        jPanel2.add(btnDraw);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnChooseColor;
    private javax.swing.JToggleButton btnDraw;
    private javax.swing.JToggleButton btnOval;
    private javax.swing.JToggleButton btnRectangle;
    private javax.swing.JToggleButton btnSelect;
    private javax.swing.JToggleButton btnSolid;
    private javax.swing.ButtonGroup groupMode;
    private javax.swing.ButtonGroup groupShape;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel pnlColor;
    private jaldevel.ui.common.BigSpinner spStroke;
    // End of variables declaration//GEN-END:variables
}
