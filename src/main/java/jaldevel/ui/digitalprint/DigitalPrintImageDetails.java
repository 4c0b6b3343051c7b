/*
 * Shows the details of the selected image set: name, profile, quality and frame texts, a thumbnail
 * preview and two rotate buttons, or a hint label when nothing usable is bound. bind swaps the
 * bound ImageInfo and removes the listeners from the old one at once. It leaves the UI work to the
 * Swing event thread: registering listeners on the new set and its order, pointing one reused
 * BindingGroup at it, and refreshing the preview. propertyChange and stateChanged react to model
 * events by refreshing texts and button state, forcing a full rebind, or unbinding when the images
 * are deleted or the order is gone.
 */
package jaldevel.ui.digitalprint;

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
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.common.BaseImageDetails;
import jaldevel.ui.common.HintLabel;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.utils.Strings;

public class DigitalPrintImageDetails extends BaseImageDetails implements PropertyChangeListener, ChangeListener {

  /**
   * Built on the first deferred bind and reused afterwards; later binds only swap the source
   * object of its two bindings.
   */
  private BindingGroup group;
  /**
   * Created lazily on the first deferred bind and added once to pnlImage; later binds only hand it
   * a different OrderImage.
   */
  private ThumbnailPanel tp;
  /**
   * Guards the swap of the images field and the listener registration; held in bind, in its
   * deferred runnable and while propertyChange forces a rebind.
   */
  private final Object syncRoot;

  /**
   * Creates new form DigitalPrintImageDetails
   */
  public DigitalPrintImageDetails() {

    initComponents();
    // The panel starts in the empty state; the content is shown only once a non-deleted ImageInfo
    // is bound.
    pnlContent.setVisible(false);
        
    Strings.localize(this);

    syncRoot = new Object();
  }

  @Override
  public synchronized void bind(final ImageInfo images) {

    // Binding the same instance again, null to null included, does nothing; propertyChange clears
    // the field first when it needs a forced refresh.
    if (this.images == images) {
      return;
    }

    synchronized (syncRoot) {

      // Korábbi listener leszedése
      if (this.images != null) {
        // Listeners leave the old set here, synchronously, but are added to the new set only
        // inside the deferred runnable.
        this.images.removePropertyListener(this);

        Order ord = this.images.getOrder();
        if (ord != null) {
          ord.removeChangeListener(this);
        }
      }

      this.images = images;     
    }

    // A deleted set is handled like null: the hint is shown instead of the content.
    if (this.images != null && !this.images.isDeleted()) {

      // The runnable reads the images field again when it runs rather than the bind parameter, so
      // it always works on the most recently bound set.
      SwingUtilities.invokeLater(new Runnable() {
        @Override
        public void run() {
          // Locks in the same order as the synchronized bind, this object first and then syncRoot,
          // so the setup cannot interleave with another bind.
          synchronized (DigitalPrintImageDetails.this) {
          synchronized (syncRoot) {
            // A later bind(null) may have cleared the field before this ran.
            if (DigitalPrintImageDetails.this.images == null) {
              return;
            }
            DigitalPrintImageDetails.this.images.addPropertyListener(DigitalPrintImageDetails.this);
            Order ord = DigitalPrintImageDetails.this.images.getOrder();
            if (ord != null) {
              ord.addChangeListener(DigitalPrintImageDetails.this);
            }

            if (group == null) {
              group = new BindingGroup();

              //
              // Képmegnevezés
              //

              AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                DigitalPrintImageDetails.this.images, BeanProperty.create("imageName"),
                tbName, BeanProperty.create("text"));
              // READ_WRITE: typing in tbName writes imageName back, and changes to imageName
              // update the field.
              group.addBinding(binding);

              //
              // Profil
              //

              binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_ONCE,
                DigitalPrintImageDetails.this.images, BeanProperty.create("profileName"),
                tbProfile, BeanProperty.create("text"));
              // READ_ONCE copies profileName into tbProfile at bind time; later changes to it are
              // not followed.
              group.addBinding(binding);

              group.bind();

            } else {
              // Unbinding before the source changes detaches the old ImageInfo; the bind below
              // copies the new values into the fields.
              group.unbind();

              for (Binding binding : group.getBindings()) {
                binding.setSourceObject(DigitalPrintImageDetails.this.images);
              }

              group.bind();
            }

            //
            // Sokszorosítással kapcsolatos beállítások
            //

            tbQuality.setText(getQualityString());
            // Quality and frame are not covered by bindings, so they are set here and again in
            // propertyChange.
            tbFrame.setText(getFrameString());

            lblNoImage.setVisible(false);
            pnlContent.setVisible(true);

            //
            // Gombok láthatóságának beállítása
            //

            updateButtonState();

            // updateButtonState calls bind(null) when the order is missing or the set was deleted,
            // which clears the field, so the remaining setup must stop here.
            if (DigitalPrintImageDetails.this.images == null) {
              return;
            }

            revalidate();

            //
            // Előnézet frissítése
            //

            OrderImage temp = DigitalPrintImageDetails.this.images.getCount() == 1
              ? DigitalPrintImageDetails.this.images.toArray()[0]
              : OrderImage.getMultiImagePlaceholder();
            
            // Runs after updateButtonState and limits the editability set there to a single
            // image. With several images the preview shows the shared placeholder instead.
            tbName.setEditable(btnLeft.isVisible() && DigitalPrintImageDetails.this.images.getCount() == 1);
            
            // The preview shows the single image when the set holds exactly one; otherwise it
            // shows the shared multi-image placeholder.
            if (tp == null) {
              tp = new ThumbnailPanel(temp);
              tp.setHighlight(true);

              pnlImage.add(tp);
            } else {
              tp.setOrderImage(temp);
            }

            // Runs on every bind, not only on creation, so a reused panel redraws for the new set.
            tp.forceUpdate();

            // pnlImage may have just gained the thumbnail, so its layout and painting are redone.
            pnlImage.revalidate();
            pnlImage.repaint();
          }
          }
        }
      });
    } else {
      // Null or deleted set: dropping the bindings stops the fields from writing into the previous
      // ImageInfo.
      if (group != null) {
        // A korábbi kötés bontása
        group.unbind(); 
      }
     
      pnlContent.setVisible(false);
      lblNoImage.setVisible(true);

      revalidate();
    }
  }

  /**
   * Shows the rotate buttons and makes the name editable only when the order is Active, the set is
   * editable and isSupported is TRUE, so a null counts as false. Unbinds the whole panel instead
   * when the order is gone or the set was deleted.
   */
  private void updateButtonState() {

    if (images == null) {
      return;
    }

    Order ord = images.getOrder();

    if (ord == null || images.isDeleted()) {
      // Már nincs objektum kiválasztva
      bind(null);
      return;
    }

    boolean isActive = (ord == null || ord.getOrderState() == Order.OrderState.Active)
      && images.isEditable() && Boolean.TRUE.equals(images.isSupported());

    // btnLeft stands for both buttons, since they are set together just below; comparing first
    // skips the relayout when nothing flips.
    if (btnLeft.isVisible() != isActive) {
      btnLeft.setVisible(isActive);
      btnRight.setVisible(isActive);
      tbName.setEditable(isActive);

      revalidate();
      repaint();
    }
  }

  /**
   * Format, state, quality and imagegroup refresh the derived texts and buttons, or unbind when
   * the set is deleted; imagegroup reruns the whole bind; orientation only redraws the preview.
   * Other property names are ignored.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {

    String prop = evt.getPropertyName();

    if (prop.equals("format") || prop.equals("state") || prop.equals("quality") || prop.equals("imagegroup")) {
      if (images.isDeleted()) {
        bind(null);
      } else {
        // An imagegroup change reruns the full bind, bindings and preview included, rather than
        // just the texts.
        if (prop.equals("imagegroup")) {
          synchronized (syncRoot) {
            ImageInfo tmp = images;

            // Kiürítés nélkül a bind azonnal visszatérne
            images = null;
            bind(tmp);

            return;
          }
        }
       
        tbQuality.setText(getQualityString());
        tbFrame.setText(getFrameString());

        updateButtonState();
      }
    } else if (prop.equals("orientation")) {
      // Orientation affects only the preview in this panel, so no texts or bindings are refreshed.
      tp.forceUpdate();
    }
  }

  /**
   * Receives change events from the bound set's order, registered in the deferred bind. Recomputes
   * button visibility, which may unbind the panel when the order or images are gone.
   */
  @Override
  public void stateChanged(ChangeEvent e) {
    updateButtonState();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   * WARNING: Do NOT modify this code. The content of this method is always
   * regenerated by the Form Editor.
   */
  @SuppressWarnings("unchecked")
  // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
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
    lblFrame = new javax.swing.JLabel();
    tbFrame = new javax.swing.JTextField();
    lblQuality = new javax.swing.JLabel();
    tbQuality = new javax.swing.JTextField();
    lblNoImage = new HintLabel();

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

    btnLeft.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/turn_ccw.png"))); // NOI18N
    btnLeft.setToolTipText("#Image_Rotate_CCW");
    btnLeft.setName("btnLeft"); // NOI18N
    btnLeft.setPreferredSize(new java.awt.Dimension(28, 28));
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
    // BorderLayout lets the ThumbnailPanel added later in bind fill the fixed 120x120 area.
    pnlImage.setLayout(new java.awt.BorderLayout());
    pnlPreview.add(pnlImage);

    btnRight.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/turn_cw.png"))); // NOI18N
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
    pnlProperties.setPreferredSize(new java.awt.Dimension(232, 252));

    lblName.setText("#Image_Name");
    lblName.setName("lblName"); // NOI18N

    lblProfile.setText("#Image_Profile");
    lblProfile.setName("lblProfile"); // NOI18N

    tbProfile.setEditable(false);
    tbProfile.setName("tbProfile"); // NOI18N

    tbName.setName("tbName"); // NOI18N

    lblFrame.setText("#Image_Ratio");
    lblFrame.setName("lblFrame"); // NOI18N

    tbFrame.setEditable(false);
    tbFrame.setName("tbFrame"); // NOI18N

    lblQuality.setText("#Image_Quality");
    lblQuality.setName("lblQuality"); // NOI18N

    tbQuality.setEditable(false);
    tbQuality.setName("tbQuality"); // NOI18N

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
          .add(lblProfile))
        .add(13, 13, 13)
        .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
          .add(org.jdesktop.layout.GroupLayout.TRAILING, tbFrame, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 87, Short.MAX_VALUE)
          .add(tbQuality)
          .add(tbProfile)
          .add(tbName))
        .addContainerGap())
    );
    pnlPropertiesLayout.setVerticalGroup(
      pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(pnlPropertiesLayout.createSequentialGroup()
        .add(pnlPropertiesLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
          .add(lblName)
          .add(tbName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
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
        .addContainerGap())
    );

    pnlContent.add(pnlProperties, java.awt.BorderLayout.CENTER);

    add(pnlContent, java.awt.BorderLayout.CENTER);

    lblNoImage.setText("#Image_Not_Selected");
    lblNoImage.setName("lblNoImage"); // NOI18N

    org.jdesktop.layout.GroupLayout lblNoImageLayout = new org.jdesktop.layout.GroupLayout(lblNoImage);
    lblNoImage.setLayout(lblNoImageLayout);
    lblNoImageLayout.setHorizontalGroup(
      lblNoImageLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(0, 232, Short.MAX_VALUE)
    );
    lblNoImageLayout.setVerticalGroup(
      lblNoImageLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
      .add(0, 48, Short.MAX_VALUE)
    );

    // The hint sits south of the content panel; bind toggles which of the two is visible.
    add(lblNoImage, java.awt.BorderLayout.SOUTH);
  }// </editor-fold>//GEN-END:initComponents

  /**
   * Each click adds one step, starting from 1 when orientation is unset, e.g. null gives 1 and a
   * second click gives 2. The resulting orientation event makes propertyChange redraw the
   * thumbnail.
   */
  private void turn_cw(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_turn_cw
    if (images.getOrientation() == null) {
      images.setOrientation(1);
    } else {
      images.setOrientation(images.getOrientation() + 1);
    }
  }//GEN-LAST:event_turn_cw

  /**
   * Mirrors turn_cw: an unset orientation becomes -1, otherwise it drops by one, e.g. 2 gives 1.
   */
  private void turn_ccw(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_turn_ccw
    if (images.getOrientation() == null) {
      images.setOrientation(-1);
    } else {
      images.setOrientation(images.getOrientation() - 1);
    }
  }//GEN-LAST:event_turn_ccw
  // Variables declaration - do not modify//GEN-BEGIN:variables
  private javax.swing.JButton btnLeft;
  private javax.swing.JButton btnRight;
  private javax.swing.JLabel lblFrame;
  private javax.swing.JLabel lblName;
  private HintLabel lblNoImage;
  private javax.swing.JLabel lblProfile;
  private javax.swing.JLabel lblQuality;
  private javax.swing.JPanel pnlContent;
  private javax.swing.JPanel pnlImage;
  private javax.swing.JPanel pnlPreview;
  private javax.swing.JPanel pnlProperties;
  private javax.swing.JTextField tbFrame;
  private javax.swing.JTextField tbName;
  private javax.swing.JTextField tbProfile;
  private javax.swing.JTextField tbQuality;
  // End of variables declaration//GEN-END:variables
}
