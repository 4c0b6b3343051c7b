/*
 * Shows and edits the details of the selected images: a thumbnail with rotate buttons, name, print
 * format and copy count bound two-way through beansbinding, and read-only profile, frame and
 * quality fields. A caller hands an ImageInfo to bind, which swaps the listeners at once and
 * defers the Swing work to a Runnable on the event thread; null or a deleted selection shows the
 * no-image hint instead. Property events from the ImageInfo and change events from its Order come
 * back through propertyChange and stateChanged, which refresh fields, rebind or clear the panel,
 * and recompute which controls may be used. Where bind and its Runnable reassign the shared images
 * field, they lock this before syncRoot.
 */
package jaldevel.ui.portrait;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;

import jaldevel.logic.Order;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.common.BaseImageDetails;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.PrintFormatComboBoxModel;
import jaldevel.ui.design.Design;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.utils.Strings;

/**
 * Listens to the bound ImageInfo for property events and to that selection's Order for change
 * events; both are registered in the deferred bind step and removed in bind or propertyChange
 * before the selection is replaced.
 */
public class PortraitImageDetails extends BaseImageDetails
        implements PropertyChangeListener, ChangeListener
{

    /**
     * Created on the first deferred bind and then reused: later binds unbind it, point every
     * binding's source at the new ImageInfo and bind it again.
     */
    private BindingGroup group;
    /**
     * Thumbnail of the bound image, or of a placeholder when several are selected; built once,
     * added to pnlImage, then only retargeted.
     */
    private ThumbnailPanel tp;
    /**
     * Second lock for swapping images and its listeners; the shown code always takes it while
     * already holding the lock on this, and new code must keep that order.
     */
    private final Object syncRoot;

    public PortraitImageDetails()
    {
        initComponents();
        // Details stay hidden, leaving only the no-image hint, until a non-deleted selection has
        // been bound.
        pnlContent.setVisible(false);

        cbFormat.setMaximumRowCount(Design.MaximumRowCount);

        Strings.localize(this);
        // bind synchronizes on syncRoot, so nothing in the constructor may call bind before this
        // assignment.
        syncRoot = new Object();
    }

    /**
     * Returns at once for the selection already held, so rebinding the same object needs the field
     * cleared first, as propertyChange does for imagegroup. Old listeners come off right away on
     * the calling thread, while registering on the new selection and filling the controls happen
     * later on the event thread.
     */
    @Override
    public synchronized void bind(final ImageInfo imageInfo)
    {
        if (this.images == imageInfo)
        {
            return;
        }

        // deregister listeners
        synchronized (syncRoot)
        {
            // An old selection without an order has only its property listener removed.
            if (this.images != null)
            {
                this.images.removePropertyListener(this);

                Order ord = this.images.getOrder();
                if (ord != null)
                {
                    ord.removeChangeListener(this);
                }
            }

            // now set images
            this.images = imageInfo;
        }

        // bind to ui
        if (this.images != null && !this.images.isDeleted())
        {
            // Everything that touches Swing components and the bindings is posted to the event
            // thread, so the new selection appears only after the current event finishes.
            SwingUtilities.invokeLater(new Runnable()
            {
                @Override
                public void run()
                {
                    // Takes this before syncRoot, the same order bind uses, so a bind on another
                    // thread waits for this update instead of deadlocking with it.
                    synchronized (PortraitImageDetails.this)
                    {
                    synchronized (syncRoot)
                    {
                        // A later bind(null) may have cleared the field before this ran.
                        if (PortraitImageDetails.this.images == null)
                        {
                            return;
                        }

                        // register listeners
                        PortraitImageDetails.this.images.addPropertyListener(PortraitImageDetails.this);

                        // Order change events reach stateChanged, which recomputes control state
                        // when the order's state changes.
                        Order ord = PortraitImageDetails.this.images.getOrder();
                        if (ord != null)
                        {
                            ord.addChangeListener(PortraitImageDetails.this);
                        }

                        if (PortraitImageDetails.this.group == null)
                        {
                            // Only on the first bind: the format list is taken from this
                            // selection's order, which must not be null here, and stays the combo
                            // model for all later selections.
                            cbFormat.setModel(new PrintFormatComboBoxModel(PortraitImageDetails.this.images.getOrder().getOrderProperties().getFormats()));

                            PortraitImageDetails.this.group = new BindingGroup();

                            // Two-way: edits in tbName and picks in cbFormat write back to the
                            // ImageInfo, and changes on the ImageInfo update the controls.
                            AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, PortraitImageDetails.this.images, BeanProperty.<ImageInfo, String>create("imageName"), tbName, BeanProperty.<JTextField, String>create("text"));
                            PortraitImageDetails.this.group.addBinding(binding);

                            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, PortraitImageDetails.this.images, BeanProperty.<ImageInfo, PrintFormat>create("format"), cbFormat, BeanProperty.<JComboBox, Object>create("selectedItem"));
                            PortraitImageDetails.this.group.addBinding(binding);

                            // READ_ONCE copies the profile only when the group is bound, so it is
                            // refreshed once per selection and not on later changes.
                            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_ONCE, PortraitImageDetails.this.images, BeanProperty.<ImageInfo, String>create("profileName"), tbProfile, BeanProperty.<JTextField, String>create("text"));
                            PortraitImageDetails.this.group.addBinding(binding);

                            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, PortraitImageDetails.this.images, BeanProperty.<ImageInfo, Integer>create("numCopies"), spCopies, BeanProperty.<BigSpinner, Integer>create("int"));
                            // Several images with different counts give null, which the int property can't take; 0 is
                            // out of the spinner's range and changes nothing, and the field is cleared below.
                            binding.setSourceNullValue(0);
                            PortraitImageDetails.this.group.addBinding(binding);

                            // Binding the group loads the current source values into all four
                            // controls.
                            PortraitImageDetails.this.group.bind();
                        }
                        else
                        {
                            // In beansbinding setSourceObject is only allowed on an unbound
                            // binding, so the whole group is unbound, retargeted and bound again,
                            // which reloads every control from the new ImageInfo.
                            PortraitImageDetails.this.group.unbind();

                            for (Binding binding : PortraitImageDetails.this.group.getBindings())
                            {
                                binding.setSourceObject(PortraitImageDetails.this.images);
                            }

                            PortraitImageDetails.this.group.bind();
                        }
                        // Runs after group.bind so the spinner clearing is not overwritten by the
                        // binding's write of 0.
                        if (PortraitImageDetails.this.images.getNumCopies() == null)
                        {
                            spCopies.loadValue(null);
                        }

                        // Quality and frame are plain text, set here and in propertyChange rather
                        // than bound.
                        tbQuality.setText(getQualityString());
                        tbFrame.setText(getFrameString());

                        // This and the else branch of bind always switch both, so exactly one of
                        // the details panel and the hint is shown.
                        lblNoImage.setVisible(false);
                        pnlContent.setVisible(true);

                        // Must run before tbName's editability is set below, because that reads
                        // the btnLeft visibility computed here.
                        updateButtonState();

                        // updateButtonState unbinds a selection that lost its order or was deleted.
                        if (PortraitImageDetails.this.images == null)
                        {
                            return;
                        }

                        revalidate();

                        // One image shows itself; two or more share the placeholder. The name is
                        // editable only for a single image whose rotate buttons are shown, so
                        // three selected images give a placeholder and a read-only name.
                        OrderImage temp = PortraitImageDetails.this.images.getCount() == 1 ? PortraitImageDetails.this.images.toArray()[0] : OrderImage.getMultiImagePlaceholder();
                        tbName.setEditable(PortraitImageDetails.this.images.getCount() == 1 && btnLeft.isVisible());

                        if (tp == null)
                        {
                            tp = new ThumbnailPanel(temp);
                            tp.setHighlight(true);
                            pnlImage.add(tp);
                        }
                        else
                        {
                            tp.setOrderImage(temp);
                        }

                        // Forces the redraw and relayout so a reused thumbnail panel shows the new
                        // image.
                        tp.forceUpdate();
                        pnlImage.revalidate();
                        pnlImage.repaint();
                    }
                    }
                }
            });
        }
        else
        {
            // Runs directly on the calling thread; unbinding stops the controls from syncing with
            // the selection just dropped. group is still null if nothing was ever shown.
            if (this.group != null)
            {
                this.group.unbind();
            }

            pnlContent.setVisible(false);
            lblNoImage.setVisible(true);

            revalidate();
        }
    }

    /**
     * Derives which controls may be used from the order state and the selection, and drops the
     * selection once it has lost its order or been deleted. Reached from the deferred bind, from
     * propertyChange and from Order change events.
     */
    private void updateButtonState()
    {
        if (this.images == null)
        {
            return;
        }

        Order ord = this.images.getOrder();

        // deleted?
        if (ord == null || this.images.isDeleted())
        {
            bind(null);
            return;
        }

        // free formats
        PrintFormat selected = (PrintFormat) cbFormat.getSelectedItem();
        // getSelectedItem is null before the combo model is set; a selected free format that is
        // not empty is reset on every refresh, not only on a format change.
        if (selected != null && selected.isFree() && !selected.isEmpty())
        {
            selected.reset();
        }

        // states
        boolean isActive = ord == null || ord.getOrderState() == Order.OrderState.Active;

        // Controls are active only when the order is Active, the selection is editable and
        // isSupported is exactly TRUE; a null from isSupported counts as unsupported.
        isActive &= this.images.isEditable();
        isActive &= Boolean.TRUE.equals(this.images.isSupported());

        // btnLeft's visibility stands for the last computed state, so the five controls change and
        // the panel is relaid out only when the result flips; for example, an order leaving Active
        // hides both rotate buttons and disables name, format and copies.
        if (this.btnLeft.isVisible() != isActive)
        {
            this.btnLeft.setVisible(isActive);
            this.btnRight.setVisible(isActive);
            tbName.setEditable(isActive);
            cbFormat.setEnabled(isActive);
            spCopies.setEnabled(isActive);

            revalidate();
            repaint();
        }
    }

    /**
     * Handles ImageInfo property events. Format, state, quality and imagegroup clear the panel for
     * a deleted selection, otherwise refresh text and control state; imagegroup instead forces a
     * full rebind; orientation redraws the thumbnail; surface passes cbFormat to onSurfaceChanged.
     * Other names are ignored.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        String prop = evt.getPropertyName();
        if (prop.equals("format") || prop.equals("state") || prop.equals("quality") || prop.equals("imagegroup"))
        {
            if (this.images.isDeleted())
            {
                bind(null);
            }
            else
            {
                if (prop.equals("imagegroup"))
                {
                    // force a full rebind to the same images
                    synchronized (this)
                    {
                        ImageInfo tmp = this.images;

                        // bind skips listener removal once the field is cleared, so detach here.
                        tmp.removePropertyListener(this);
                        if (tmp.getOrder() != null)
                        {
                            tmp.getOrder().removeChangeListener(this);
                        }

                        this.images = null;
                        bind(tmp);
                    }

                    // The rebind posts its own full refresh, so the text and button updates below
                    // are skipped.
                    return;
                }

                tbQuality.setText(getQualityString());
                tbFrame.setText(getFrameString());

                updateButtonState();
            }
        }
        else if (prop.equals("orientation"))
        {
            // Rotation affects only the thumbnail, which exists once a deferred bind has run.
            tp.forceUpdate();
        }
        else if (prop.equals("surface"))
        {
            onSurfaceChanged(cbFormat);
        }
    }

    /**
     * Order changes can alter the order state, so the control state is recomputed.
     */
    @Override
    public void stateChanged(ChangeEvent e)
    {
        updateButtonState();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated form: a content panel with a preview row (rotate buttons around a 120x120
        // image area) above a property grid, in the centre, and the no-image hint at the bottom.
        pnlContent = new javax.swing.JPanel();
        pnlPreview = new javax.swing.JPanel();
        btnLeft = new javax.swing.JButton();
        pnlImage = new javax.swing.JPanel();
        btnRight = new javax.swing.JButton();
        pnlProperties = new javax.swing.JPanel();
        lblName = new javax.swing.JLabel();
        lblSize = new javax.swing.JLabel();
        lblProfile = new javax.swing.JLabel();
        lblCopies = new javax.swing.JLabel();
        tbProfile = new javax.swing.JTextField();
        cbFormat = new javax.swing.JComboBox<PrintFormat>();
        tbName = new javax.swing.JTextField();
        lblFrame = new javax.swing.JLabel();
        tbFrame = new javax.swing.JTextField();
        lblQuality = new javax.swing.JLabel();
        tbQuality = new javax.swing.JTextField();
        spCopies = new jaldevel.ui.common.BigSpinner();
        lblNoImage = new jaldevel.ui.common.HintLabel();

        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new java.awt.BorderLayout());

        pnlContent.setName("pnlContent"); // NOI18N
        pnlContent.setOpaque(false);
        pnlContent.setPreferredSize(new java.awt.Dimension(232, 312));
        pnlContent.setLayout(new java.awt.BorderLayout());

        pnlPreview.setMinimumSize(new java.awt.Dimension(180, 130));
        pnlPreview.setName("pnlPreview"); // NOI18N
        pnlPreview.setOpaque(false);
        pnlPreview.setPreferredSize(new java.awt.Dimension(180, 130));

        // Icons load from the classpath; a missing file makes getResource return null and the
        // ImageIcon constructor fail.
        btnLeft.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/turn_ccw.png"))); // NOI18N
        // Tooltips and label texts are '#'-prefixed keys set here, before the constructor's
        // Strings.localize(this) call runs over the form.
        btnLeft.setToolTipText("#Image_Rotate_CCW"); // NOI18N
        btnLeft.setName("btnLeft"); // NOI18N
        btnLeft.setPreferredSize(new java.awt.Dimension(28, 28));
        // Rotate buttons change the orientation of the bound selection and are hidden while it is
        // not active.
        btnLeft.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                turn_ccw(evt);
            }
        });
        pnlPreview.add(btnLeft);

        pnlImage.setMaximumSize(new java.awt.Dimension(120, 120));
        pnlImage.setMinimumSize(new java.awt.Dimension(120, 120));
        pnlImage.setName("pnlImage"); // NOI18N
        pnlImage.setOpaque(false);
        pnlImage.setPreferredSize(new java.awt.Dimension(120, 120));
        pnlImage.setLayout(new java.awt.BorderLayout());
        pnlPreview.add(pnlImage);

        btnRight.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/turn_cw.png"))); // NOI18N
        btnRight.setToolTipText("#Image_Rotate_CW"); // NOI18N
        btnRight.setName("btnRight"); // NOI18N
        btnRight.setPreferredSize(new java.awt.Dimension(28, 28));
        btnRight.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                turn_cw(evt);
            }
        });
        pnlPreview.add(btnRight);

        pnlContent.add(pnlPreview, java.awt.BorderLayout.NORTH);

        pnlProperties.setName("pnlProperties"); // NOI18N
        pnlProperties.setOpaque(false);
        pnlProperties.setPreferredSize(new java.awt.Dimension(232, 282));

        lblName.setText("#Image_Name"); // NOI18N
        lblName.setName("lblName"); // NOI18N

        lblSize.setText("#Image_Format"); // NOI18N
        lblSize.setName("lblSize"); // NOI18N

        lblProfile.setText("#Image_Profile"); // NOI18N
        lblProfile.setName("lblProfile"); // NOI18N

        lblCopies.setText("#Image_Prints"); // NOI18N
        lblCopies.setBorder(javax.swing.BorderFactory.createEmptyBorder(3, 0, 0, 0));
        lblCopies.setName("lblCopies"); // NOI18N

        // Profile, frame and quality are display-only; only name, format and copies are bound
        // two-way.
        tbProfile.setEditable(false);
        tbProfile.setName("tbProfile"); // NOI18N

        cbFormat.setName("cbFormat"); // NOI18N

        tbName.setName("tbName"); // NOI18N

        lblFrame.setText("#Image_Ratio"); // NOI18N
        lblFrame.setName("lblFrame"); // NOI18N

        tbFrame.setEditable(false);
        tbFrame.setName("tbFrame"); // NOI18N

        lblQuality.setText("#Image_Quality"); // NOI18N
        lblQuality.setName("lblQuality"); // NOI18N

        tbQuality.setEditable(false);
        tbQuality.setName("tbQuality"); // NOI18N

        spCopies.setName("spCopies"); // NOI18N

        // swing-layout GroupLayout from org.jdesktop.layout: labels in one column, fields in a
        // second, with the copies spinner fixed at 87 pixels.
        org.jdesktop.layout.GroupLayout pnlPropertiesLayout = new org.jdesktop.layout.GroupLayout(pnlProperties);
        pnlProperties.setLayout(pnlPropertiesLayout);
        pnlPropertiesLayout.setHorizontalGroup(
            pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlPropertiesLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblQuality)
                    .add(lblFrame)
                    .add(lblName)
                    .add(lblSize)
                    .add(lblProfile)
                    .add(lblCopies))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, cbFormat, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, tbFrame)
                    .add(tbQuality)
                    .add(tbProfile)
                    .add(tbName)
                    .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 87, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );
        // Rows run name, format, copies, profile, frame, quality; the copies row aligns LEADING
        // where the others align on the baseline.
        pnlPropertiesLayout.setVerticalGroup(
            pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlPropertiesLayout.createSequentialGroup()
                .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblName)
                    .add(tbName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblSize)
                    .add(cbFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblCopies)
                    .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblProfile)
                    .add(tbProfile, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblFrame)
                    .add(tbFrame, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblQuality)
                    .add(tbQuality, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(37, 37, 37))
        );

        pnlContent.add(pnlProperties, java.awt.BorderLayout.CENTER);

        add(pnlContent, java.awt.BorderLayout.CENTER);

        lblNoImage.setText("#Image_Not_Selected"); // NOI18N
        lblNoImage.setName("lblNoImage"); // NOI18N

        org.jdesktop.layout.GroupLayout lblNoImageLayout = new org.jdesktop.layout.GroupLayout(lblNoImage);
        lblNoImage.setLayout(lblNoImageLayout);
        lblNoImageLayout.setHorizontalGroup(
            lblNoImageLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 154, Short.MAX_VALUE)
        );
        lblNoImageLayout.setVerticalGroup(
            lblNoImageLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 48, Short.MAX_VALUE)
        );

        // Shown instead of pnlContent whenever nothing is bound.
        add(lblNoImage, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Turns clockwise by adding 1 to the orientation, treating null as 0; the value is not wrapped
     * here, so repeated clicks give 1, 2, 3, 4, 5. propertyChange redraws the thumbnail on the
     * resulting orientation event.
     */
    private void turn_cw(java.awt.event.ActionEvent evt)//GEN-FIRST:event_turn_cw
    {//GEN-HEADEREND:event_turn_cw
        if (this.images.getOrientation() == null)
        {
            images.setOrientation(1);
        }
        else
        {
            images.setOrientation(images.getOrientation() + 1);
        }
    }//GEN-LAST:event_turn_cw

    /**
     * Mirror of turn_cw: null becomes -1, otherwise 1 is subtracted, so the orientation can go
     * negative.
     */
    private void turn_ccw(java.awt.event.ActionEvent evt)//GEN-FIRST:event_turn_ccw
    {//GEN-HEADEREND:event_turn_ccw
        if (this.images.getOrientation() == null)
        {
            images.setOrientation(-1);
        }
        else
        {
            images.setOrientation(images.getOrientation() - 1);
        }
    }//GEN-LAST:event_turn_ccw
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnLeft;
    private javax.swing.JButton btnRight;
    /**
     * Its model is set on the first deferred bind; until then it is empty and has no selection.
     */
    private javax.swing.JComboBox<PrintFormat> cbFormat;
    private javax.swing.JLabel lblCopies;
    private javax.swing.JLabel lblFrame;
    private javax.swing.JLabel lblName;
    private jaldevel.ui.common.HintLabel lblNoImage;
    private javax.swing.JLabel lblProfile;
    private javax.swing.JLabel lblQuality;
    private javax.swing.JLabel lblSize;
    private javax.swing.JPanel pnlContent;
    private javax.swing.JPanel pnlImage;
    private javax.swing.JPanel pnlPreview;
    private javax.swing.JPanel pnlProperties;
    /**
     * Bound to numCopies through its int property; cleared when the selected images have different
     * counts.
     */
    private jaldevel.ui.common.BigSpinner spCopies;
    private javax.swing.JTextField tbFrame;
    private javax.swing.JTextField tbName;
    private javax.swing.JTextField tbProfile;
    private javax.swing.JTextField tbQuality;
    // End of variables declaration//GEN-END:variables
}
