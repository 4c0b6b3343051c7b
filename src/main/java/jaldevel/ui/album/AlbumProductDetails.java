/*
 * Swing panel that edits an AlbumOrderProperties object through Beans Binding, tying each combo
 * box and the copies spinner to one property in READ_WRITE mode. The choices depend on one
 * another: type drives the collections, surfaces, formats and leders; collection drives covers and
 * leders; surface drives formats; cover drives leders and formats. Binding listeners call the show
 * methods, each of which rebuilds one combo's model from the current values in details, keeps the
 * earlier selection when it is still offered and otherwise picks the first entry. A change in one
 * combo can therefore cascade through the other bindings' listeners. The first bind builds the
 * binding group, and later binds point the same bindings at the new object.
 */
package jaldevel.ui.album;

import javax.swing.DefaultComboBoxModel;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.swingx.combobox.EnumComboBoxModel;

import jaldevel.logic.OrderProperties;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumCover;
import jaldevel.logic.album.AlbumFormat;
import jaldevel.logic.album.AlbumLeder;
import jaldevel.logic.album.AlbumOrderProperties;
import jaldevel.logic.album.AlbumSurface;
import jaldevel.ui.common.BaseProductDetails;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

/**
 * Panel for specifying the order details for albums.
 */
public class AlbumProductDetails extends BaseProductDetails {
    /**
     * Created once, on the first bind, and reused afterwards; while it is null, bind takes the
     * branch that builds the models and bindings.
     */
    private BindingGroup group;
    /**
     * The properties object currently bound; every show method reads it, so none of them may run
     * before bind has set it.
     */
    private AlbumOrderProperties details;
    private javax.swing.JComboBox cbCollection;
    private jaldevel.ui.common.ImageComboBox cbCover;
    private javax.swing.JComboBox cbFormat;
    private jaldevel.ui.common.ImageComboBox cbLeder;
    private jaldevel.ui.common.ImageComboBox cbSpiegel;
    private javax.swing.JComboBox cbSurface;
    private javax.swing.JComboBox cbType;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lblCopies;
    private javax.swing.JLabel lblCover;
    private javax.swing.JLabel lblFormat;
    private javax.swing.JLabel lblLeder;
    private javax.swing.JLabel lblSpiegel;
    private javax.swing.JLabel lblSurface;
    private javax.swing.JLabel lblSurface1;
    private javax.swing.JLabel lblType;
    /**
     * Bound to the numCopies property through the spinner's "int" property.
     */
    private jaldevel.ui.common.BigSpinner spCopies;

    public AlbumProductDetails() {
        initComponents();
        // Runs after initComponents so that every component it visits already exists.
        Strings.localize(this);

        // Leder and spiegel popups use image size 128; the cover popup uses 240 and has no
        // preview.
        cbLeder.getPopup().setImageSize(128);
        cbSpiegel.getPopup().setImageSize(128);
        cbCover.setShowPreview(false);
        cbCover.getPopup().setImageSize(240);
    }

    @Override
    public Product getProduct() {
        return Product.Album;
    }

    @Override
    public void bind(OrderProperties details) {
        // Binding the same object again does nothing, which avoids an unbind and rebind that would
        // re-run every listener.
        if (this.details == details) {
            return;
        }

        // Assigned by cast, so anything other than AlbumOrderProperties throws here and leaves the
        // previous object bound.
        this.details = (AlbumOrderProperties) details;
        if (group == null) {
            // These models are set only on the first bind; the else branch keeps them and
            // refreshes only through the show methods.
            cbType.setModel(new EnumComboBoxModel(AlbumFormat.AlbumDensityType.class));
            // Seeded from the surfaces cached on details; showSurfaces replaces this model a few
            // lines below.
            cbSurface.setModel(new DefaultComboBoxModel(details.getSurfaces()));
            cbCover.setModel(new DefaultComboBoxModel(AlbumOrderProperties.getAlbumCovers()));
            cbLeder.setModel(new DefaultComboBoxModel(AlbumOrderProperties.getAlbumLeders()));
            cbSpiegel.setModel(new DefaultComboBoxModel(AlbumOrderProperties.getAlbumSpiegels()));

            // Fills every dependent combo from the values already in details before any binding
            // exists, so the initial sync finds matching items; covers come before formats and
            // leders, which read the cover.
            showCollections();
            showSurfaces();
            showCovers();
            showFormats();
            showLeders();
            
            group = new BindingGroup();
            Binding binding;

            // READ_WRITE writes the property into the combo on bind and writes later user
            // selections back into details.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("albumType"),
                    cbType, BeanProperty.create("selectedItem"));
            // synced runs after each successful sync in either direction, so both the initial bind
            // and a user's choice refresh the dependent lists.
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    // albums have different sets of surfaces, type has an effect on this
                    showCollections();
                    showSurfaces();
                    showFormats();
                    showLeders();
                }
            });
            group.addBinding(binding);

            // A collection change refreshes covers and leders; a new cover then cascades through
            // the cover listener to formats.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("albumCollection"),
                    cbCollection, BeanProperty.create("selectedItem"));
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    // selected collection has an effect on the available covers and leders
                    showCovers();
                    showLeders();
                }
            });
            group.addBinding(binding);

            // Only the formats depend on the surface.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("surface"),
                    cbSurface, BeanProperty.create("selectedItem"));
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    // selected surface has an effect on the available formats
                    showFormats();
                }
            });
            group.addBinding(binding);

            // The leder visibility and the format list both follow the cover chosen here.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("albumCover"),
                    cbCover, BeanProperty.create("selectedItem"));
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    // selected cover has an effect on the leders and the formats supported for this cover.
                    showLeders();
                    showFormats();
                }
            });
            group.addBinding(binding);
            
            // No listener: no other list depends on the format.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("albumFormat"),
                    cbFormat, BeanProperty.create("selectedItem"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("albumLeder"),
                    cbLeder, BeanProperty.create("selectedItem"));
            group.addBinding(binding);

            // The spiegel list is set once on the first bind and never rebuilt, so it needs no
            // listener.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("albumSpiegel"),
                    cbSpiegel, BeanProperty.create("selectedItem"));
            group.addBinding(binding);
            
            // Uses the spinner's "int" property, so numCopies is exchanged as an int value.
            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    details, BeanProperty.create("numCopies"),
                    spCopies, BeanProperty.create("int"));
            group.addBinding(binding);

            // Syncs every binding in the group, which fires the synced listeners and may cascade
            // through the show methods.
            group.bind();
        }
        else {
            // Bindings must be unbound before their source is changed; the combos and their models
            // stay the same and only the source object is swapped.
            group.unbind();
            for (Binding binding : group.getBindings()) {
                // Uses the parameter, which is the same object just stored in this.details.
                binding.setSourceObject(details);
            }
            group.bind();
        }
    }

    /**
     * Show proper formats combo box based on the current album type, surface and cover.
     */
    private void showFormats() {
        // only show formats that are supported by type, surface and cover together
        Object selected = cbFormat.getSelectedItem();
        // The formats offered are those returned for the combination of type, surface and cover
        // currently in details.
        cbFormat.setModel(new DefaultComboBoxModel(
                AlbumOrderProperties.getAlbumFormats(
                        details.getAlbumType(),
                        details.getSurface(),
                        details.getAlbumCover()).toArray(new AlbumFormat[0])));
        // If the old item is not among the new formats the combo ignores it and keeps the new
        // model's first entry; if it was null the selection is cleared, and the check below falls
        // back to index 0. For example, with old format F the list [A, F] keeps F, while [A, B]
        // shows A.
        cbFormat.setSelectedItem(selected);
        // With an empty list nothing is selected and the selection stays null.
        if (cbFormat.getSelectedItem() == null
                && cbFormat.getItemCount() > 0) {
            cbFormat.setSelectedIndex(0);
        }
    }

    /**
     * Show the surfaces combo box based on the current album type.
     */
    private void showSurfaces() {
        Object selected = cbSurface.getSelectedItem();
        AlbumSurface[] surfaces = AlbumOrderProperties.getAlbumSurfaces(details.getAlbumType()).toArray(new AlbumSurface[0]);
        details.setSurfaces(surfaces); // make sure we cache them in the properties
        cbSurface.setModel(new DefaultComboBoxModel(surfaces));
        cbSurface.setSelectedItem(selected);
        if (cbSurface.getSelectedItem() == null
                && cbSurface.getItemCount() > 0) {
            cbSurface.setSelectedIndex(0);
        }
    }

    /**
     * Show the covers combo box with the covers available for the
     * current album collection.
     */
    private void showCovers() {
        Object selected = cbCover.getSelectedItem();
        // Covers depend only on the collection, not on the type or surface.
        AlbumCover[] covers = AlbumOrderProperties.getAlbumCovers(details.getAlbumCollection());
        // Stored on details alongside the collection that produced them.
        details.setCovers(covers); // cache them in the details object
        cbCover.setModel(new DefaultComboBoxModel(covers));
        // Same restore-then-fallback rule as showFormats: the earlier cover survives only if the
        // new collection still offers it.
        cbCover.setSelectedItem(selected);

        // select the first cover by default
        if (cbCover.getSelectedItem() == null
                && cbCover.getItemCount() > 0) {
            cbCover.setSelectedIndex(0);
        }
    }

    /**
     * Show the collections combo box with available collections.
     */
    private void showCollections() {
        Object selected = cbCollection.getSelectedItem();
        // Collections depend only on the album type.
        AlbumFormat.AlbumCollection[] collections = AlbumOrderProperties.getAlbumCollections(details.getAlbumType()).toArray(new AlbumFormat.AlbumCollection[0]);
        details.setCollections(collections); // cache them
        cbCollection.setModel(new DefaultComboBoxModel(collections));
        // Restoring or changing this selection writes back through the collection binding once
        // bound, which refreshes covers and leders.
        cbCollection.setSelectedItem(selected);

        // select the first collection by default
        if (cbCollection.getSelectedItem() == null
                && cbCollection.getItemCount() > 0) {
            cbCollection.setSelectedIndex(0);
        }
    }

    /**
     * Show the leder combo box with available leder elements.
     * Only some covers have leder elements, for the other covers
     * the combobox is made invisible.
     */
    private void showLeders() {
        // Reads the cover from details rather than from cbCover, so this method follows the bound
        // property.
        AlbumCover cover = details.getAlbumCover();
        boolean hasLeder = cover.hasLeder();
        // The label and the combo are hidden or shown together, so a hidden combo never leaves a
        // stray label.
        cbLeder.setVisible(hasLeder);
        lblLeder.setVisible(hasLeder);

        // The leder list is computed and cached even when the cover has no leder, so details
        // always holds the list for the current collection.
        AlbumLeder[] leders = AlbumOrderProperties.getAlbumLeders(details.getAlbumCollection());
        details.setLeders(leders);
        // Without a leder the combo's model is left untouched and only the property is cleared.
        if (!hasLeder) {
            // no leder used, clear the property
            details.setAlbumLeder(null);
        }
        else {
            Object selected = cbLeder.getSelectedItem();
            cbLeder.setModel(new DefaultComboBoxModel(leders));
            // The earlier leder is kept if the new collection still offers it; otherwise the
            // fallback below picks the first.
            cbLeder.setSelectedItem(selected);
            if (cbLeder.getSelectedItem() == null
                    && cbLeder.getItemCount() > 0) {
                cbLeder.setSelectedIndex(0);
            }
        }       
        // Marks the layout stale after the visibility change, so the next validation lays the rows
        // out again.
        invalidate();
    }

    @Override
    public OrderProperties getOrderProperties() {
        // Returns whatever was last passed to bind, and null before the first bind.
        return details;
    }

    /**
     * Builds the widgets and a two-column GroupLayout; the label texts set here start with "#".
     */
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        lblSurface = new javax.swing.JLabel();
        cbSurface = new javax.swing.JComboBox();
        cbFormat = new javax.swing.JComboBox();
        lblFormat = new javax.swing.JLabel();
        lblLeder = new javax.swing.JLabel();
        cbLeder = new jaldevel.ui.common.ImageComboBox();
        spCopies = new jaldevel.ui.common.BigSpinner();
        lblCopies = new javax.swing.JLabel();
        lblCover = new javax.swing.JLabel();
        cbCover = new jaldevel.ui.common.ImageComboBox();
        lblSpiegel = new javax.swing.JLabel();
        cbSpiegel = new jaldevel.ui.common.ImageComboBox();
        cbType = new javax.swing.JComboBox();
        lblType = new javax.swing.JLabel();
        lblSurface1 = new javax.swing.JLabel();
        cbCollection = new javax.swing.JComboBox();

        setOpaque(false);

        jLabel1.setFont(new java.awt.Font("Arial", 1, 18)); // NOI18N
        jLabel1.setText("#Product_Album");
        jLabel1.setName("jLabel1"); // NOI18N

        lblSurface.setText("#Order_Surface");
        lblSurface.setName("lblSurface"); // NOI18N

        // Combos share a 120x18 minimum and a 220x20 preferred size, so the field column has a
        // common width.
        cbSurface.setMinimumSize(new java.awt.Dimension(120, 18));
        cbSurface.setName("cbSurface"); // NOI18N
        cbSurface.setPreferredSize(new java.awt.Dimension(220, 20));

        // The format list can be long, so its popup row count comes from Design.MaximumRowCount.
        cbFormat.setMaximumRowCount(Design.MaximumRowCount);
        cbFormat.setMinimumSize(new java.awt.Dimension(120, 18));
        cbFormat.setName("cbFormat"); // NOI18N
        cbFormat.setPreferredSize(new java.awt.Dimension(220, 20));

        lblFormat.setText("#Album_Format");
        lblFormat.setName("lblFormat"); // NOI18N

        lblLeder.setText("#Album_Leder");
        lblLeder.setName("lblLeder"); // NOI18N

        cbLeder.setMinimumSize(new java.awt.Dimension(120, 18));
        cbLeder.setName("cbLeder"); // NOI18N
        cbLeder.setPreferredSize(new java.awt.Dimension(220, 20));

        spCopies.setName("spCopies"); // NOI18N

        lblCopies.setText("#Image_Prints");
        lblCopies.setName("lblCopies"); // NOI18N

        lblCover.setText("#Album_Cover");
        lblCover.setName("lblCover"); // NOI18N

        cbCover.setMinimumSize(new java.awt.Dimension(120, 18));
        cbCover.setName("cbCover"); // NOI18N
        cbCover.setPreferredSize(new java.awt.Dimension(220, 20));

        lblSpiegel.setText("#Album_Spiegel");
        lblSpiegel.setName("lblSpiegel"); // NOI18N

        cbSpiegel.setMinimumSize(new java.awt.Dimension(120, 18));
        cbSpiegel.setName("cbSpiegel"); // NOI18N
        cbSpiegel.setPreferredSize(new java.awt.Dimension(220, 20));

        cbType.setMinimumSize(new java.awt.Dimension(120, 18));
        cbType.setName("cbType"); // NOI18N
        cbType.setPreferredSize(new java.awt.Dimension(220, 20));

        lblType.setText("#Album_Type");
        lblType.setName("lblType"); // NOI18N

        lblSurface1.setText("#Album_Collection");
        lblSurface1.setName("lblSurface1"); // NOI18N

        cbCollection.setMinimumSize(new java.awt.Dimension(120, 18));
        cbCollection.setName("cbCollection"); // NOI18N
        cbCollection.setPreferredSize(new java.awt.Dimension(220, 20));

        // Uses the swing-layout GroupLayout from org.jdesktop.layout, not javax.swing.GroupLayout.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        // Labels form one leading-aligned column and fields a second, non-resizable column; most
        // combos have a minimum width of 1, cbFormat has 149 and the spinner is fixed at 86.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(layout.createSequentialGroup()
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(lblSurface)
                            .add(lblFormat)
                            .add(lblCover)
                            .add(lblSpiegel)
                            .add(lblLeder)
                            .add(lblCopies)
                            .add(lblType)
                            .add(lblSurface1))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                            .add(cbCollection, 0, 1, Short.MAX_VALUE)
                            .add(cbType, 0, 1, Short.MAX_VALUE)
                            .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 86, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .add(cbLeder, 0, 1, Short.MAX_VALUE)
                            .add(cbCover, 0, 1, Short.MAX_VALUE)
                            .add(cbSurface, 0, 1, Short.MAX_VALUE)
                            .add(cbFormat, 0, 149, Short.MAX_VALUE)
                            .add(cbSpiegel, 0, 1, Short.MAX_VALUE))))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows run top to bottom as title, type, collection, surface, format, cover, leder,
        // spiegel and copies; each row is baseline-aligned except the copies row, and fixed gaps
        // of 6 and 7 sit before the spiegel and copies rows.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbType, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblSurface1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbCollection, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbSurface, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbFormat, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblCover, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbCover, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblLeder, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbLeder, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(6, 6, 6)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblSpiegel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbSpiegel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .add(7, 7, 7)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(spCopies, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }
}
