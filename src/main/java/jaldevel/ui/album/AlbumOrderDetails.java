/*
 * A Swing panel that shows and edits the album options of one Order at a time. bind() attaches it
 * to an order: it moves the change listener to that order, fills the combo box models on the first
 * call only, and links the order's AlbumOrderProperties to the combo boxes and the copies spinner
 * through read-write Beans Binding auto-bindings. Later calls only point those same bindings at
 * the new properties object. Sync listeners on the surface and cover bindings rebuild the format
 * list and the leder row. The bindingComplete flag lets the component listeners call
 * order.saveState() only once bind has finished.
 */
package jaldevel.ui.album;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import jaldevel.logic.Order;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumCover;
import jaldevel.logic.album.AlbumFormat;
import jaldevel.logic.album.AlbumOrderProperties;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.ImageComboBox;
import jaldevel.utils.Strings;

/**
 * Registered as a ChangeListener on the bound order, so each change event from that order
 * refreshes the read-only order number, product and page count fields.
 */
public class AlbumOrderDetails extends JPanel implements ChangeListener
{
   /**
    * Stays null until the first bind, which is how bind tells whether the combo models still need
    * filling; after that the same group is reused for every order.
    */
   private BindingGroup group;
   private Order order;
   /**
    * The bound order's properties, cast in bind, so an order whose properties are not
    * AlbumOrderProperties makes bind throw ClassCastException.
    */
   private AlbumOrderProperties details;
   /**
    * False while bind pushes values into the components, so the listeners added in the constructor
    * do not call saveState for changes the bindings themselves cause.
    */
   private boolean bindingComplete = false;
   private JComboBox cbCollection;
   private ImageComboBox cbCover;
   private JComboBox cbFormat;
   private ImageComboBox cbLeder;
   private ImageComboBox cbSpiegel;
   private JComboBox cbSurface;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel lblCopies;
   private JLabel lblCover;
   private JLabel lblFormat;
   private JLabel lblLeder;
   private JLabel lblSpiegel;
   private JLabel lblSurface;
   private JLabel lblSurface1;
   private BigSpinner spCopies;
   private JTextField tbOrderNumber;
   private JTextField tbPages;
   private JTextField tbProduct;

   /** Creates new form AlbumOrderDetails */
   public AlbumOrderDetails()
   {
      // The components are created here, so this must run before localizing and before the popup
      // settings below touch them.
      initComponents();
      Strings.localize(this);
      
      cbLeder.getPopup().setImageSize(128);
      cbSpiegel.getPopup().setImageSize(128);
      cbCover.setShowPreview(false);
      cbCover.getPopup().setImageSize(240);
      
      // One listener is shared by the surface, leder and spiegel combos. A selection change in a
      // JComboBox fires DESELECTED for the old item and SELECTED for the new one, so filtering on
      // SELECTED saves the state once per change.
      ItemListener itemListener = new ItemListener() {
         @Override
         public void itemStateChanged(ItemEvent e)
         {
            if (bindingComplete && e.getStateChange() == ItemEvent.SELECTED) {
               order.saveState();
            }
         }
      };
      
      // Only these three combos save the state on selection; changes to collection, cover and
      // format do not reach saveState through this listener.
      cbSurface.addItemListener(itemListener);
      cbLeder.addItemListener(itemListener);
      cbSpiegel.addItemListener(itemListener);

      // The spinner also fires property changes for other properties, so only the "value" property
      // counts as an edit.
      spCopies.addPropertyChangeListener(new PropertyChangeListener()
      {
         @Override
         public void propertyChange(PropertyChangeEvent evt)
         {
            if (bindingComplete && evt.getPropertyName().equals("value")) {
               order.saveState();
            }
         }
      });
   }

   /**
    * Fixed: this panel handles album orders only.
    */
   public Product getProduct()
   {
      return Product.Album;
   }
   
   /**
    * Binding the order that is already bound returns at once, without rebinding or refreshing the
    * info fields.
    */
   public void bind(Order order)
   {
      if (this.order == order) return;
      
      details = (AlbumOrderProperties)order.getOrderProperties();

      // switch change listener to the new order
      if (this.order != null) this.order.removeChangeListener(this);
      this.order = order;
      order.addChangeListener(this);

      // Cleared before any component changes below, and set again at the end, so nothing done in
      // between triggers saveState.
      bindingComplete = false;
      
      // Leder, spiegel and copies can be edited only while the order is Active. Collection,
      // surface, cover and format stay disabled from initComponents in every state.
      cbLeder.setEnabled(order.getOrderState() == Order.OrderState.Active);
      cbSpiegel.setEnabled(order.getOrderState() == Order.OrderState.Active);
      spCopies.setEnabled(order.getOrderState() == Order.OrderState.Active);

      // The item lists are built only here, from the first bound order's details; later orders
      // reuse the same lists and only their selected values change through the bindings.
      if (group == null) {
         cbCollection.setModel(new DefaultComboBoxModel(details.getCollections()));
         cbSurface.setModel(new DefaultComboBoxModel(details.getSurfaces()));
         cbCover.setModel(new DefaultComboBoxModel(details.getCovers()));
         cbLeder.setModel(new DefaultComboBoxModel(details.getLeders()));
         // The spiegel list comes from a static method, not from the order's details.
         cbSpiegel.setModel(new DefaultComboBoxModel(AlbumOrderProperties.getAlbumSpiegels()));

         // Runs before the bindings exist, so cbFormat already has a model when the albumFormat
         // binding sets its selection.
         showFormats();
         updateInfo(order);
         
         group = new BindingGroup();

         AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                 BeanProperty.create("surface"), cbSurface, BeanProperty.create("selectedItem"));
         // synced fires each time this binding brings source and target into line. The format list
         // depends on the surface, so it is rebuilt then.
         binding.addBindingListener(new AbstractBindingListener() {
            @Override
            public void synced(Binding binding)
            {
               showFormats();
            }
         });
         group.addBinding(binding);

         group.addBinding(Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                 BeanProperty.create("albumCollection"), cbCollection, BeanProperty.create("selectedItem")));
         
         binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                 BeanProperty.create("albumCover"), cbCover, BeanProperty.create("selectedItem"));
         // The available formats and the leder row both depend on the cover, so both are refreshed
         // whenever the cover binding syncs.
         binding.addBindingListener(new AbstractBindingListener() {
            public void synced(Binding binding)
            {
               showFormats();
               showLeders();
            }
         });
         group.addBinding(binding);

         binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                 BeanProperty.create("albumFormat"), cbFormat, BeanProperty.create("selectedItem"));
         group.addBinding(binding);
         
         binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                 BeanProperty.create("albumLeder"), cbLeder, BeanProperty.create("selectedItem"));
         group.addBinding(binding);

         binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                 BeanProperty.create("albumSpiegel"), cbSpiegel, BeanProperty.create("selectedItem"));
         group.addBinding(binding);

         // The copies count is bound to the BigSpinner's "int" property, not to its "value"
         // property, which the listener above watches.
         binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, details,
                 BeanProperty.create("numCopies"), spCopies, BeanProperty.create("int"));
         group.addBinding(binding);
         
         // Binding a READ_WRITE auto-binding first copies each property from details into its
         // component, so the combos and spinner show the order's current values.
         group.bind();
      }
      else {
         // Beans Binding lets a binding's source change only while it is unbound, so the group is
         // unbound first, each binding is pointed at the new details, and then the group is bound
         // again.
         group.unbind();
         for (Binding binding : group.getBindings()) binding.setSourceObject(details);
         group.bind();
         // On this path the info fields are refreshed after rebinding; on the first-bind path they
         // were filled before the group was created.
         updateInfo(order);
      }
      
      // From here on, selection and value changes in the listened components call
      // order.saveState().
      bindingComplete = true;
   }
   
   /**
    * Rebuilds the format list from the current album type, surface and cover, then restores the
    * previous selection.
    */
   private void showFormats()
   {
      Object selectedItem = cbFormat.getSelectedItem();
      cbFormat.setModel(new DefaultComboBoxModel(
            AlbumOrderProperties.getAlbumFormats(
               details.getAlbumType(), details.getSurface(),
               details.getAlbumCover(), true).toArray(new AlbumFormat[0])));
      // A non-editable JComboBox ignores setSelectedItem for an item missing from its list. If the
      // old format is no longer offered, the new model's first format stays selected, or none if
      // the list is empty. A null previous selection, as on the first call, clears the selection.
      cbFormat.setSelectedItem(selectedItem);
   }
   
   /**
    * Shows or hides the leder row from the current cover. The cover must be non-null here, since
    * hasLeder is called on it.
    */
   private void showLeders()
   {
      AlbumCover albumCover = details.getAlbumCover();
      cbLeder.setVisible(albumCover.hasLeder());
      lblLeder.setVisible(albumCover.hasLeder());

      // A cover without leder also clears the leder value in details, not just the visible row.
      if (!albumCover.hasLeder())
         details.setAlbumLeder(null);
      else {
         // Setting the current item back keeps it if it is still in the list and clears the
         // selection if it was null. In that case the first leder is chosen below, so a leder
         // cover always ends with a selection when any leder exists.
         Object selectedItem = cbLeder.getSelectedItem();
         cbLeder.setSelectedItem(selectedItem);
         if (cbLeder.getSelectedItem() == null && cbLeder.getItemCount() > 0)
            cbLeder.setSelectedIndex(0);
      }
      
      // Marks the panel for layout again after rows have been shown or hidden.
      invalidate();
   }

   /**
    * Fills the three read-only fields: the order's toString as the order number, the product name
    * from its properties, and its image count as the page count.
    */
   private void updateInfo(Order order)
   {
      tbOrderNumber.setText(order.toString());
      tbProduct.setText(order.getOrderProperties().getProductName());
      tbPages.setText(Integer.toString(order.getImagesCount()));
   }

   @Override
   public void stateChanged(ChangeEvent e)
   {
      // The panel listens only to the order bound in bind, so the event source is taken to be that
      // Order.
      updateInfo((Order)e.getSource());
   }
   
   public OrderProperties getOrderProperties()
   {
      // Null until bind has run for the first time.
      return details;
   }

   /** This method is called from within the constructor to
   * initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is
   * always regenerated by the Form Editor.
   */
   
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
  private void initComponents() {
    cbFormat = new JComboBox();
    lblFormat = new JLabel();
    lblLeder = new JLabel();
    cbLeder = new ImageComboBox();
    spCopies = new BigSpinner();
    lblCopies = new JLabel();
    lblCover = new JLabel();
    cbCover = new ImageComboBox();
    lblSpiegel = new JLabel();
    cbSpiegel = new ImageComboBox();
    cbSurface = new JComboBox();
    lblSurface = new JLabel();
    jLabel1 = new JLabel();
    tbOrderNumber = new JTextField();
    tbProduct = new JTextField();
    jLabel2 = new JLabel();
    jLabel3 = new JLabel();
    tbPages = new JTextField();
    lblSurface1 = new JLabel();
    cbCollection = new JComboBox();

    setOpaque(false);

    // Collection, cover, surface and format are created disabled, and bind enables none of them,
    // so they only show the values the bindings write.
    cbFormat.setEnabled(false);
    cbFormat.setMinimumSize(new Dimension(120, 18));
    cbFormat.setName("cbFormat"); // NOI18N
    cbFormat.setPreferredSize(new Dimension(220, 20));

    // Label texts are "#"-prefixed keys that the constructor passes through Strings.localize once
    // this method returns.
    lblFormat.setText("#Album_Format");
    lblFormat.setName("lblFormat"); // NOI18N

    lblLeder.setText("#Album_Leder");
    lblLeder.setName("lblLeder"); // NOI18N

    cbLeder.setMinimumSize(new Dimension(120, 18));
    cbLeder.setName("cbLeder"); // NOI18N
    cbLeder.setPreferredSize(new Dimension(220, 20));

    spCopies.setName("spCopies"); // NOI18N

    lblCopies.setText("#Image_Prints");
    lblCopies.setName("lblCopies"); // NOI18N

    lblCover.setText("#Album_Cover");
    lblCover.setName("lblCover"); // NOI18N

    cbCover.setEnabled(false);
    cbCover.setMinimumSize(new Dimension(120, 18));
    cbCover.setName("cbCover"); // NOI18N
    cbCover.setPreferredSize(new Dimension(220, 20));

    lblSpiegel.setText("#Album_Spiegel");
    lblSpiegel.setName("lblSpiegel"); // NOI18N

    cbSpiegel.setMinimumSize(new Dimension(120, 18));
    cbSpiegel.setName("cbSpiegel"); // NOI18N
    cbSpiegel.setPreferredSize(new Dimension(220, 20));

    cbSurface.setEnabled(false);
    cbSurface.setMinimumSize(new Dimension(120, 18));
    cbSurface.setName("cbSurface"); // NOI18N
    cbSurface.setPreferredSize(new Dimension(220, 20));

    lblSurface.setText("#Order_Surface");
    lblSurface.setName("lblSurface"); // NOI18N

    jLabel1.setText("#Order_Number");
    jLabel1.setName("jLabel1"); // NOI18N

    // Order number, product and pages are display-only and are filled by updateInfo.
    tbOrderNumber.setEditable(false);
    tbOrderNumber.setName("tbOrderNumber"); // NOI18N

    tbProduct.setEditable(false);
    tbProduct.setName("tbProduct"); // NOI18N

    jLabel2.setText("#Order_Product");
    jLabel2.setName("jLabel2"); // NOI18N

    jLabel3.setText("#Album_Pages");
    jLabel3.setName("jLabel3"); // NOI18N

    tbPages.setEditable(false);
    tbPages.setHorizontalAlignment(SwingConstants.RIGHT);
    tbPages.setName("tbPages"); // NOI18N

    lblSurface1.setText("#Album_Collection");
    lblSurface1.setName("lblSurface1"); // NOI18N

    cbCollection.setEnabled(false);
    cbCollection.setMinimumSize(new Dimension(120, 18));
    cbCollection.setName("cbCollection"); // NOI18N
    cbCollection.setPreferredSize(new Dimension(220, 20));

    // Two columns: every label in the first, every field in the second, with a fixed 4-pixel gap
    // between them.
    GroupLayout layout = new GroupLayout(this);
    setLayout(layout);
    // The spinner (86) and pages field (60) sit in a sequential group with a trailing gap that can
    // grow, so they keep fixed widths while the combos and text fields stretch to the panel width.
    layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(GroupLayout.LEADING)
          .add(jLabel3)
          .add(lblFormat)
          .add(lblCover)
          .add(lblLeder)
          .add(lblSpiegel)
          .add(lblCopies)
          .add(lblSurface)
          .add(jLabel1)
          .add(jLabel2)
          .add(lblSurface1))
        .add(4, 4, 4)
        .add(layout.createParallelGroup(GroupLayout.LEADING)
          .add(cbCollection, 0, 1, Short.MAX_VALUE)
          .add(cbSpiegel, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
          .add(cbLeder, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
          .add(cbCover, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
          .add(cbFormat, 0, 120, Short.MAX_VALUE)
          .add(cbSurface, 0, 120, Short.MAX_VALUE)
          .add(tbProduct, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
          .add(tbOrderNumber, GroupLayout.DEFAULT_SIZE, 120, Short.MAX_VALUE)
          .add(layout.createSequentialGroup()
            .add(layout.createParallelGroup(GroupLayout.LEADING)
              .add(spCopies, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
              .add(tbPages, GroupLayout.PREFERRED_SIZE, 60, GroupLayout.PREFERRED_SIZE))
            .add(0, 0, Short.MAX_VALUE)))
        .addContainerGap())
    );
    // Rows run top to bottom in this order: order number, product, collection, surface, format,
    // cover, leder, spiegel, copies, pages. The copies row aligns on the trailing edge rather than
    // the baseline, and the final container gap can grow to take up any extra height.
    layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.LEADING)
      .add(layout.createSequentialGroup()
        .addContainerGap()
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(jLabel1)
          .add(tbOrderNumber, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(jLabel2)
          .add(tbProduct, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(lblSurface1, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
          .add(cbCollection, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(lblSurface, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
          .add(cbSurface, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(lblFormat, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
          .add(cbFormat, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(lblCover, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
          .add(cbCover, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(lblLeder, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
          .add(cbLeder, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(lblSpiegel, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
          .add(cbSpiegel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.TRAILING)
          .add(lblCopies, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
          .add(spCopies, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addPreferredGap(LayoutStyle.RELATED)
        .add(layout.createParallelGroup(GroupLayout.BASELINE)
          .add(jLabel3, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
          .add(tbPages, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(32, Short.MAX_VALUE))
    );
  }// </editor-fold>//GEN-END:initComponents
}
