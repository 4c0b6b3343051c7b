/*
 * Shows the name, profile and a thumbnail of the image set held in the inherited images field, and
 * keeps them current while that set or its order changes. bind swaps the image set in
 * bindInternal, which removes listeners from the old set and its order at once but defers adding
 * them to the new one, the data bindings and the thumbnail update to the Swing event thread.
 * Property and order change events come back through propertyChange and stateChanged, which either
 * refresh the view or clear it with bind(null) once the image set is deleted or loses its order.
 * The syncRoot lock guards each swap of images and its listener registration.
 */
package jaldevel.ui.album;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;

import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumController;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.common.BaseImageDetails;
import jaldevel.ui.common.HintLabel;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.utils.Strings;

public class AlbumImageDetails extends BaseImageDetails implements PropertyChangeListener, ChangeListener {
    private AlbumElement albumElement;
    /**
     * Two-way binding of the image name to tbName plus a read-once copy of the profile into
     * tbProfile; created on the first real bind and afterwards only retargeted.
     */
    private BindingGroup group;
    private BindingGroup groupEx;
    private ThumbnailPanel tp;
    /**
     * Lock that guards swaps of images and the deferred event-thread update that reads it.
     */
    private final Object syncRoot;
    /**
     * True only while bind runs bindInternal; the finally block resets it even when binding
     * throws.
     */
    private boolean isBinding;

    public AlbumImageDetails() {
        initComponents();
        btnLeft.setVisible(false);
        btnRight.setVisible(false);
        // Content stays hidden until an image set is bound; the rotate buttons are hidden in this
        // panel.
        pnlContent.setVisible(false);

        Strings.localize(this);
        syncRoot = new Object();
    }

    
    /**
     * Marks the element as changed by the user, applies the edit to its topmost page, then asks
     * the order's controller to notify the editor of that page; needs albumElement set and the
     * controller to be an AlbumController, or the cast fails.
     */
    private void notifyPageChange() {
        AlbumPage page = albumElement.getTopmostContainer();
        albumElement.changedByUser();
        page.applyEdit(false);
        ((AlbumController) images.getOrder().getController()).notifyEditor(page);
    }

    /**
     * The element is stored only after the image set is swapped, and is null when called through
     * bind(ImageInfo).
     */
    public void bind(ImageInfo selectedImage, AlbumElement albumElement) {
        isBinding = true;
        try {
            this.bindInternal(selectedImage);
            this.albumElement = albumElement;
        } finally {
            isBinding = false;
        }
        revalidate();
        repaint();
    }

    public void bind(ImageInfo imageInfo) {
        bind(imageInfo, null);
    }

    private synchronized void bindInternal(ImageInfo imageInfo) {
        // Binding the same instance again does nothing; callers that must refresh the same set, as
        // propertyChange does for imagegroup, first set images to null.
        if (images == imageInfo) {
            return;
        }
        synchronized (syncRoot) {
            // Listeners on the old set and its order are removed immediately under the lock, so
            // this panel is unregistered from the old set before the new one is attached.
            if (images != null) {
                images.removePropertyListener(this);
                Order ord = images.getOrder();
                if (ord != null) {
                    ord.removeChangeListener(this);
                }
            }
            images = imageInfo;
        }
        // A null or deleted set clears the view at once: bindings are released and the no-image
        // hint replaces the content panel; no listeners are attached.
        if (images == null || images.isDeleted()) {
            if (group != null) {
                group.unbind();
            }
            pnlContent.setVisible(false);
            lblNoImage.setVisible(true);
            revalidate();
            return;
        }
        // The rest runs later on the event thread, where the Swing components and bindings are
        // updated; images is read again there because another bind may have replaced or cleared it
        // meanwhile.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                synchronized (syncRoot) {
                    if (images == null) {
                        return;
                    }
                    images.addPropertyListener(AlbumImageDetails.this);
                    Order ord = images.getOrder();
                    if (ord != null) {
                        ord.addChangeListener(AlbumImageDetails.this);
                    }
                    // The first bind creates the group: the name binds READ_WRITE, so edits in
                    // tbName write back to the image set, while the profile is copied once; later
                    // binds unbind, point every binding at the new set and bind again.
                    if (group == null) {
                        group = new BindingGroup();
                        Binding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, images,
                                BeanProperty.create("imageName"), tbName, BeanProperty.create("text"));
                        group.addBinding(binding);
                        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_ONCE, images,
                                BeanProperty.create("profileName"), tbProfile, BeanProperty.create("text"));
                        group.addBinding(binding);
                        group.bind();
                    } else {
                        group.unbind();
                        for (Binding binding : group.getBindings()) {
                            binding.setSourceObject(images);
                        }
                        group.bind();
                    }
                    lblNoImage.setVisible(false);
                    pnlContent.setVisible(true);
                    updateButtonState();
                    // updateButtonState may call bind(null) when the order is gone or the set
                    // deleted, which sets images to null, so the thumbnail step is skipped then.
                    if (images == null) {
                        return;
                    }
                    revalidate();
                    // several images share a placeholder thumbnail
                    OrderImage temp = (images.getCount() == 1) ? images.toArray()[0] : OrderImage
                            .getMultiImagePlaceholder();
                    // The name is editable only for a single image; with three images, for
                    // example, the placeholder is shown and tbName is read-only.
                    tbName.setEditable(images.getCount() == 1);
                    // The thumbnail panel is created once and then reused by swapping its image;
                    // forceUpdate redraws it in both cases.
                    if (tp == null) {
                        tp = new ThumbnailPanel(temp);
                        tp.setHighlight(true);
                        pnlImage.add(tp);
                    } else {
                        tp.setOrderImage(temp);
                    }
                    tp.forceUpdate();
                    pnlImage.revalidate();
                    pnlImage.repaint();

                }
            }
        });
    }

    private void updateButtonState() {
        if (images == null) {
            return;
        }
        Order ord = images.getOrder();
        // An image set without an order, or one that was deleted, clears the panel through
        // bind(null).
        if (ord == null || images.isDeleted()) {
            bind(null);
            return;
        }
        boolean isActive = (ord == null || ord.getOrderState() == Order.OrderState.Active) && images.isEditable()
                && Boolean.TRUE.equals(images.isSupported());
    }

    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        // Only these four properties and orientation are acted on; other property names are
        // ignored.
        if (prop.equals("format") || prop.equals("state") || prop.equals("quality") || prop.equals("imagegroup")) {
            if (images == null || images.isDeleted()) {
                bind(null);
                return;
            }
            if (prop.equals("imagegroup")) {
                // imagegroup forces a full rebind of the same set: listeners are detached and
                // images nulled under the lock, so that bind(tmp) passes the same-instance check
                // in bindInternal and rebuilds bindings and thumbnail.
                ImageInfo tmp;
                synchronized (syncRoot) {
                    tmp = images;
                    if (tmp != null) {
                        tmp.removePropertyListener(this);
                        Order ord = tmp.getOrder();
                        if (ord != null) {
                            ord.removeChangeListener(this);
                        }
                    }
                    images = null;
                }
                bind(tmp);
                return;
            }
            // format, state and quality only need the order and deletion checks in
            // updateButtonState.
            updateButtonState();
        } else if (prop.equals("orientation")) {
            // Orientation changes only need the thumbnail redrawn; this assumes the thumbnail
            // panel already exists from an earlier deferred bind.
            tp.forceUpdate();
        }
    }

    /**
     * Fired by the order this panel registered on; reruns the same checks as property changes.
     */
    public void stateChanged(ChangeEvent e) {
        updateButtonState();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {

        pnlContent = new javax.swing.JPanel();
        pnlPreview = new javax.swing.JPanel();
        btnLeft = new javax.swing.JButton();
        pnlImage = new javax.swing.JPanel();
        btnRight = new javax.swing.JButton();
        pnlProperties = new javax.swing.JPanel();
        lblName = new javax.swing.JLabel();
        lblProfile = new javax.swing.JLabel();
        tbProfile = new javax.swing.JTextField();
        tbName = new javax.swing.JTextField();
        lblNoImage = new HintLabel();

        setName("Form"); // NOI18N
        setOpaque(false);

        pnlContent.setName("pnlContent"); // NOI18N
        pnlContent.setOpaque(false);
        pnlContent.setLayout(new java.awt.BorderLayout());

        // The preview row is fixed at 180 by 130, room for the 120 by 120 thumbnail between the
        // two 28-pixel rotate buttons.
        pnlPreview.setMinimumSize(new java.awt.Dimension(180, 130));
        pnlPreview.setName("pnlPreview"); // NOI18N
        pnlPreview.setOpaque(false);
        pnlPreview.setPreferredSize(new java.awt.Dimension(180, 130));

        btnLeft.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/jaldevel/resources/turn_ccw.png"))); // NOI18N
        // Texts beginning with # are set here, before the constructor calls Strings.localize(this)
        // on the panel.
        btnLeft.setToolTipText("#Image_Rotate_CCW");
        btnLeft.setName("btnLeft"); // NOI18N
        btnLeft.setPreferredSize(new java.awt.Dimension(28, 28));
        btnLeft.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                turn_ccw(evt);
            }
        });
        pnlPreview.add(btnLeft);

        // Minimum, preferred and maximum are all 120 by 120, so the thumbnail keeps one size;
        // BorderLayout stretches the single ThumbnailPanel to fill it.
        pnlImage.setMaximumSize(new java.awt.Dimension(120, 120));
        pnlImage.setMinimumSize(new java.awt.Dimension(120, 120));
        pnlImage.setName("pnlImage"); // NOI18N
        pnlImage.setOpaque(false);
        pnlImage.setPreferredSize(new java.awt.Dimension(120, 120));
        pnlImage.setLayout(new java.awt.BorderLayout());
        pnlPreview.add(pnlImage);

        btnRight.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                "/jaldevel/resources/turn_cw.png"))); // NOI18N
        btnRight.setToolTipText("#Image_Rotate_CW");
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

        lblName.setText("#Image_Name");
        lblName.setName("lblName"); // NOI18N

        lblProfile.setText("#Image_Profile");
        lblProfile.setName("lblProfile"); // NOI18N

        // The profile is display-only; its binding is READ_ONCE as well.
        tbProfile.setEditable(false);
        tbProfile.setName("tbProfile"); // NOI18N

        tbName.setName("tbName"); // NOI18N

        org.jdesktop.layout.GroupLayout pnlPropertiesLayout = new org.jdesktop.layout.GroupLayout(pnlProperties);
        pnlProperties.setLayout(pnlPropertiesLayout);
        pnlPropertiesLayout.setHorizontalGroup(pnlPropertiesLayout.createParallelGroup(
                org.jdesktop.layout.GroupLayout.LEADING).add(
                pnlPropertiesLayout.createSequentialGroup().addContainerGap().add(
                        pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(lblProfile)
                                .add(lblName)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(
                        pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(tbName,
                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE).add(tbProfile,
                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 141, Short.MAX_VALUE)).addContainerGap()));
        pnlPropertiesLayout.setVerticalGroup(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                pnlPropertiesLayout.createSequentialGroup().add(
                        pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(lblName).add(
                                tbName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                                20,
                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(
                        org.jdesktop.layout.LayoutStyle.RELATED).add(
                        pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(tbProfile,
                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                                org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(lblProfile)).add(110, 110, 110)));

        pnlContent.add(pnlProperties, java.awt.BorderLayout.CENTER);

        lblNoImage.setText("#Image_Not_Selected");
        lblNoImage.setName("lblNoImage"); // NOI18N

        org.jdesktop.layout.GroupLayout lblNoImageLayout = new org.jdesktop.layout.GroupLayout(lblNoImage);
        lblNoImage.setLayout(lblNoImageLayout);
        lblNoImageLayout.setHorizontalGroup(lblNoImageLayout.createParallelGroup(
                org.jdesktop.layout.GroupLayout.LEADING).add(0, 239, Short.MAX_VALUE));
        lblNoImageLayout.setVerticalGroup(lblNoImageLayout.createParallelGroup(
                org.jdesktop.layout.GroupLayout.LEADING).add(0, 48, Short.MAX_VALUE));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(lblNoImage,
                org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                Short.MAX_VALUE).add(pnlContent, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE));
        // Horizontally both children fill the width; vertically pnlContent sits at a fixed 180 on
        // top and lblNoImage below a stretching gap, and bind makes only one of them visible at a
        // time.
        layout.setVerticalGroup(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(
                org.jdesktop.layout.GroupLayout.TRAILING,
                layout.createSequentialGroup().add(pnlContent, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 180,
                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(
                        org.jdesktop.layout.LayoutStyle.RELATED, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                        Short.MAX_VALUE).add(lblNoImage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
                        org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
                        org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)));
    }

    /**
     * Clockwise adds one step; a null orientation counts as 0, so null becomes 1 and 2 becomes 3,
     * with no wrap-around applied here.
     */
    private void turn_cw(ActionEvent evt) {
        if (images.getOrientation() == null) {
            images.setOrientation(1);
        } else {
            images.setOrientation(images.getOrientation() + 1);
        }
    }

    /**
     * Counter-clockwise subtracts one step, so null becomes -1 and 0 becomes -1; negative values
     * are passed on as they are.
     */
    private void turn_ccw(ActionEvent evt) {
        if (images.getOrientation() == null) {
            images.setOrientation(-1);
        } else {
            images.setOrientation(images.getOrientation() - 1);
        }
    }

    /**
     * Components created only in initComponents and read by the binding and visibility code.
     */
    private javax.swing.JButton btnLeft;
    private javax.swing.JButton btnRight;
    private javax.swing.JLabel lblName;
    private HintLabel lblNoImage;
    private javax.swing.JLabel lblProfile;
    private javax.swing.JPanel pnlContent;
    private javax.swing.JPanel pnlImage;
    private javax.swing.JPanel pnlPreview;
    private javax.swing.JPanel pnlProperties;
    private javax.swing.JTextField tbName;
    private javax.swing.JTextField tbProfile;
}
