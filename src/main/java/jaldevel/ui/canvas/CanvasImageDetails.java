/*
 * Swing panel that shows and edits the properties of one or more selected canvas images: name,
 * format with optional custom width and height, surface, frame and copies, plus a read-only
 * profile, quality and ratio, a thumbnail and two rotate buttons. bind detaches the panel from the
 * previous ImageInfo and its order, then on the event thread attaches to the new one and creates
 * or retargets a beans-binding group that ties the widgets to image properties. Image property
 * events are routed to formatChanged, surfaceChanged or a thumbnail refresh, and order change
 * events to updateButtonState. The flags sizeIsChanging and isEventProcessing stop spinner and
 * format updates from feeding back into each other, and syncRoot serializes listener swapping with
 * the deferred setup.
 */
package jaldevel.ui.canvas;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.combobox.EnumComboBoxModel;

import jaldevel.logic.EnumComboBoxModelEx;
import jaldevel.logic.Order;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.canvas.CanvasFrame;
import jaldevel.logic.canvas.CanvasOrderProperties;
import jaldevel.logic.canvas.CanvasSurface;
import jaldevel.logic.imaging.ImageInfo;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.common.BaseImageDetails;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.HintLabel;
import jaldevel.ui.common.PrintFormatComboBoxModel;
import jaldevel.ui.design.Design;
import jaldevel.ui.imaging.ThumbnailPanel;
import jaldevel.utils.Strings;

public class CanvasImageDetails extends BaseImageDetails implements PropertyChangeListener, ChangeListener
{

    /**
     * Built on the first deferred bind and kept afterwards; later binds unbind it, point every
     * binding at the new images and bind it again, so the bindings are created only once.
     */
    private BindingGroup group;

    /**
     * True while formatChanged writes a custom format into the images, so the "format" event that
     * the write can cause is ignored instead of re-entering formatChanged.
     */
    private boolean isEventProcessing = false;
    /**
     * True while showFormatSettings loads the spinners from the current format, so sizeChanged
     * does not turn those loads straight back into a new custom format.
     */
    private boolean sizeIsChanging = false;

    /**
     * Thumbnail inside pnlImage, created on the first deferred bind and retargeted with
     * setOrderImage after that.
     */
    private ThumbnailPanel tp;
    /**
     * Lock held while bind swaps listeners and assigns images, and while the deferred setup reads
     * images, so the runnable never sees a half-switched selection.
     */
    private final Object syncRoot;

    public CanvasImageDetails()
    {
        initComponents();
        cbFormat.setMaximumRowCount(Design.MaximumRowCount);
        // Spinner values are shown at one tenth of the stored format size; sizeChanged multiplies
        // by 10, so the width range 20 to 350 stores 200 to 3500.
        spWidth.setMinValue(20);
        spWidth.setMaxValue(350);
        spWidth.setStep(1.0);

        spHeight.setMinValue(20);
        spHeight.setMaxValue(160);
        spHeight.setStep(1.0);

        // The surface chooser stays hidden, but it still gets a model and a READ_WRITE binding, so
        // its selection follows the images' surface.
        cbSurface.setVisible(false);
        lblSurface.setVisible(false);
        cbSurface.setModel(new EnumComboBoxModel<CanvasSurface>(CanvasSurface.class));
        cbFrame.setModel(new EnumComboBoxModelEx<CanvasFrame>(CanvasFrame.class, CanvasFrame.getSupported()));


        // The panel starts in the no-image state; only the deferred part of bind shows the content
        // and hides lblNoImage.
        pnlContent.setVisible(false);
        // Runs after initComponents so that every '#'-prefixed text set there already exists when
        // localize is called.
        Strings.localize(this);

        syncRoot = new Object();
        // One listener is shared by both size spinners, so a value change on either one goes
        // through sizeChanged.
        PropertyChangeListener sizeChanged = new PropertyChangeListener()
        {

            @Override
            public void propertyChange(PropertyChangeEvent evt)
            {
                sizeChanged();
            }
        };

        spWidth.addPropertyChangeListener("value", sizeChanged);
        spHeight.addPropertyChangeListener("value", sizeChanged);

        cbFrame.addItemListener(new ItemListener()
        {

            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // A changed selection fires DESELECTED for the old item and SELECTED for the new
                // one; only SELECTED is acted on, so frameChanged runs once per change and
                // clearing the selection with index -1 does not call it.
                if(e.getStateChange() == ItemEvent.SELECTED)
                {
                    frameChanged();
                }
            }
        });
    }

    @Override
    public synchronized void bind(ImageInfo imageInfo)
    {
        // Identity check: rebinding the same ImageInfo does nothing. propertyChange clears the
        // field on purpose to get past this check.
        if(images == imageInfo)
        {
            return;
        }

        synchronized(syncRoot)
        {
            // Listeners on the old images and their order are removed before the field is
            // replaced, so events from the old selection stop reaching this panel.
            if(images != null)
            {
                images.removePropertyListener(this);
                Order ord = images.getOrder();
                if(ord != null)
                {
                    ord.removeChangeListener(this);
                }
            }
            images = imageInfo;
        }

        // A deleted selection is handled like null: the bindings are released and the no-image
        // hint is shown.
        if(images != null && !images.isDeleted())
        {
            // The setup is deferred to the event thread and runs after bind has returned, so it
            // reads images again under syncRoot instead of using the argument.
            SwingUtilities.invokeLater(new Runnable()
            {

                @Override
                public void run()
                {
                    synchronized(syncRoot)
                    {
                        // A later bind(null) may have cleared the field before this runs; in that
                        // case nothing is attached.
                        if(images == null)
                        {
                            return;
                        }
                        images.addPropertyListener(CanvasImageDetails.this);
                        Order ord = images.getOrder();
                        if(ord != null)
                        {
                            ord.addChangeListener(CanvasImageDetails.this);
                        }

                        // On the first bind the format model is built from the order's canvas
                        // properties. The option request carries the surface, the current copy
                        // count and, only for surfaces with a frame, the frame id; otherwise the
                        // frame is null.
                        if(group == null)
                        {
                            if(ord != null)
                            {
                                CanvasOrderProperties props = (CanvasOrderProperties)ord.getOrderProperties();
                                cbFormat.setModel(new PrintFormatComboBoxModel(props.getFormats(), new PrintFormat.OptionRequest(props.getSurface(), Integer.valueOf(spCopies.getInt()), props.getSurface().hasFrame() ? Integer.valueOf(props.getFrame().getFrameId()) : null)));
                            }
                            // Name, format, surface and copies are READ_WRITE, so edits in the
                            // widgets are written back into the images; the profile is read-only.
                            group = new BindingGroup();
                            AutoBinding binding;

                            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, images, BeanProperty.create("imageName"), tbName, BeanProperty.create("text"));
                            group.addBinding(binding);

                            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, images, BeanProperty.create("format"), cbFormat, BeanProperty.create("selectedItem"));
                            group.addBinding(binding);

                            // READ_ONCE copies the profile when the group binds and never again;
                            // because every bind rebinds the group, the value still refreshes per
                            // selection.
                            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_ONCE, images, BeanProperty.create("profileName"), tbProfile, BeanProperty.create("text"));
                            group.addBinding(binding);

                            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, images, BeanProperty.create("surface"), cbSurface, BeanProperty.create("selectedItem"));
                            group.addBinding(binding);

                            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, images, BeanProperty.create("numCopies"), spCopies, BeanProperty.create("int"));
                            // Several images with different counts give null, which the int property can't take; 0 is
                            // out of the spinner's range and changes nothing, and the field is cleared below.
                            binding.setSourceNullValue(0);
                            group.addBinding(binding);

                            // Binding copies the current source values into the widgets, so the
                            // combo selections and spinner are filled before showFrameSettings and
                            // showFormatSettings read them.
                            group.bind();
                        }
                        else
                        {
                            // Bindings are unbound before their source is changed and bound again
                            // afterwards, which pushes the new images' values into the widgets.
                            group.unbind();
                            for(Binding binding : group.getBindings())
                            {
                                binding.setSourceObject(images);
                            }
                            group.bind();
                        }
                        if (images.getNumCopies() == null)
                        {
                            spCopies.loadValue(null);
                        }
                        // Quality and ratio are not bound; they are set here and again after every
                        // image property event.
                        tbQuality.setText(getQualityString());
                        tbRatio.setText(getFrameString());
                        lblNoImage.setVisible(false);
                        pnlContent.setVisible(true);
                        revalidate();

                        // With several images a shared placeholder thumbnail is shown, and the
                        // name is editable only for a single image of an editable order.
                        OrderImage temp = images.getCount() == 1 ? images.toArray()[0] : OrderImage.getMultiImagePlaceholder();
                        // btnLeft's visibility works as the editable flag here, because
                        // updateButtonState shows it only for an active order whose images are
                        // editable and supported.
                        tbName.setEditable(images.getCount() == 1 && btnLeft.isVisible());

                        // The thumbnail is created once and then pointed at the new image, so
                        // pnlImage never holds more than the one ThumbnailPanel added here.
                        if(tp == null)
                        {
                            tp = new ThumbnailPanel(temp);
                            tp.setHighlight(true);
                            pnlImage.add(tp);

                        }
                        else
                        {
                            tp.setOrderImage(temp);
                        }

                        tp.forceUpdate();

                        pnlImage.revalidate();
                        pnlImage.repaint();
                    }
                    // These run after the bindings, so the combo boxes already hold the images'
                    // values. updateButtonState can call bind(null) when the order is gone or the
                    // images were deleted.
                    showFrameSettings();
                    showFormatSettings();
                    updateButtonState();
                }
            });
        }
        else
        {

            // Unbinding stops the widgets from writing into images that are no longer shown; the
            // group is kept for the next bind.
            if(group != null)
            {
                group.unbind();
            }
            pnlContent.setVisible(false);
            lblNoImage.setVisible(true);
            revalidate();
        }
    }

    /**
     * Called for every value change of either size spinner. It is skipped while showFormatSettings
     * loads the spinners and while the width spinner itself is not visible.
     */
    private void sizeChanged()
    {
        if(sizeIsChanging)
        {
            return;
        }
        if(images == null || !spWidth.isVisible())
        {
            return;
        }
        // Copies the current format and replaces only width and height by the spinner values times
        // 10; for example 40 by 30 in the spinners stores 400 by 300.
        PrintFormat customFormat = new PrintFormat(images.getFormat());
        customFormat.width = spWidth.getFloat() * 10.0F;
        customFormat.height = spHeight.getFloat() * 10.0F;
        images.setFormat(customFormat);

        // When a spinner was empty, as showFormatSettings leaves it for images with differing
        // formats, it is filled from the stored value divided back by 10.
        if(spWidth.readValue() == null)
        {
            spWidth.setValue(customFormat.width.floatValue() / 10.0F);
        }
        if(spHeight.readValue() == null)
        {
            spHeight.setValue(customFormat.height.floatValue() / 10.0F);
        }
    }

    /**
     * showFrameSettings runs first, so the frame combo already shows the frame for the new surface
     * when frameChanged reads its selection and the format list is rebuilt.
     */
    private void surfaceChanged()
    {
        showFrameSettings();
        frameChanged();
        refreshFormatList();
        invalidate();
        repaint();
    }

    /**
     * The formats offered depend on surface, copy count and frame, so the model is rebuilt
     * whenever one of these may change. Nothing happens when the images have no order.
     */
    private void refreshFormatList()
    {
        Order order = images.getOrder();
        if(order != null)
        {
            Object selectedFormat = cbFormat.getSelectedItem();
            CanvasOrderProperties props = (CanvasOrderProperties)order.getOrderProperties();
            cbFormat.setModel(new PrintFormatComboBoxModel(props.getFormats(), new PrintFormat.OptionRequest(props.getSurface(), Integer.valueOf(spCopies.getInt()), props.getSurface().hasFrame() ? Integer.valueOf(props.getFrame().getFrameId()) : null)));
            // If the new model does not contain the old choice, JComboBox keeps the model's own
            // selection; when that selection is empty, the first format is chosen, and an empty
            // list leaves no selection.
            cbFormat.setSelectedItem(selectedFormat);
            if(cbFormat.getSelectedItem() == null && cbFormat.getItemCount() > 0)
            {
                cbFormat.setSelectedIndex(0);
            }
        }

    }

    /**
     * The frame row is shown only for surfaces that have a frame. The frame comes from the images'
     * "frameType" extra; a single image without one falls back to the order's frame, while several
     * images without a common frame clear the selection with index -1.
     */
    private void showFrameSettings()
    {
        CanvasSurface surface = (CanvasSurface)images.getSurface();
        boolean frameVisible = surface != null && surface.hasFrame();
        cbFrame.setVisible(frameVisible);
        lblFrame.setVisible(frameVisible);
        if(frameVisible)
        {
            CanvasFrame frame = (CanvasFrame)images.getExtended("frameType");
            if(frame == null && images.getCount() == 1)
            {
                frame = ((CanvasOrderProperties)images.getOrder().getOrderProperties()).getFrame();
            }
            if(frame == null)
            {
                cbFrame.setSelectedIndex(-1);
            }
            else
            {
                // If the selection really changes, the item listener calls frameChanged, which
                // applies the frame again to every image and rebuilds the format list.
                cbFrame.setSelectedItem(frame);
            }
        }
    }

    /**
     * Stores the chosen frame under "frameType" for all selected images and recomputes each
     * image's margin from its own surface and the frame width, then rebuilds the format list
     * because the offered formats depend on the frame.
     */
    private void frameChanged()
    {
        if(images != null)
        {
            CanvasFrame frame = (CanvasFrame)cbFrame.getSelectedItem();
            if(frame != null)
            {
                images.setExtended("frameType", frame);
                for(OrderImage img : images.toArray())
                {
                    img.setMargin(((CanvasSurface)img.getSurface()).calculateMargin(frame.getFrameWidth()));
                }
            }
        }
        refreshFormatList();
        invalidate();
        repaint();
    }

    /**
     * Shows the custom size panel when the selected format is custom and loads the spinners from
     * the images' format at one tenth; for example a stored width of 400 shows as 40. Returns true
     * only for a custom format shared by all selected images.
     */
    private boolean showFormatSettings()
    {
        PrintFormat selected = (PrintFormat)cbFormat.getSelectedItem();
        // A custom entry that is not empty is reset before it is used; formatChanged does the same
        // before it copies the entry into a new format.
        if(selected != null && selected.isCustom() && !selected.isEmpty())
        {
            selected.reset();
        }

        boolean isCustom = selected != null && selected.isCustom();
        pnlFree.setVisible(isCustom);

        PrintFormat format = images.getFormat();
        boolean multipleFormats = format == null;
        // A null format means the selected images differ in format; for a custom choice both
        // spinners are emptied and not guessed.
        if(format == null)
        {
            if(isCustom)
            {
                spWidth.loadValue(null);
                spHeight.loadValue(null);
            }
        }
        else
        {
            // The finally block clears the flag even if setValue throws, otherwise sizeChanged
            // would stay disabled for good.
            sizeIsChanging = true;
            try
            {
                spWidth.setValue(format.width.floatValue() / 10.0F);
                spHeight.setValue(format.height.floatValue() / 10.0F);
            }
            finally
            {
                sizeIsChanging = false;
            }
        }
        return isCustom && !multipleFormats;
    }

    /**
     * Reacts to a "format" event from the images. For a custom format shared by all images with
     * both spinners filled, it writes a new custom format from the spinner sizes times 10, copied
     * from the selected entry.
     */
    private void formatChanged()
    {
        if(isEventProcessing)
        {
            return;
        }
        PrintFormat selected = (PrintFormat)cbFormat.getSelectedItem();
        if(selected != null && selected.isCustom() && !selected.isEmpty())
        {
            selected.reset();
        }
        // Captured before showFormatSettings reloads the spinners, for the comparison below.
        PrintFormat oldFormat = images.getFormat();

        if(showFormatSettings() && spWidth.readValue() != null && spHeight.readValue() != null)
        {
            isEventProcessing = true;
            try
            {
                int width = spWidth.getInt() * 10;
                int height = spHeight.getInt() * 10;
                // Writes only when the size really differs: with the spinners at 40 by 30 and an
                // old format of 400 by 300 nothing is written, which also ends the event round
                // trip.
                if(oldFormat == null || oldFormat.width.intValue() != width || oldFormat.height.intValue() != height)
                {
                    PrintFormat customFormat = new PrintFormat(selected);
                    customFormat.width = (float)width;
                    customFormat.height = (float)height;
                    images.setFormat(customFormat);
                }
            }
            finally
            {
                isEventProcessing = false;
            }
        }
        invalidate();
        repaint();
    }

    /**
     * Drops the binding entirely when the order is gone or the images were deleted. Otherwise the
     * controls are active only for an Active order with editable images whose support flag is
     * exactly TRUE; null counts as unsupported.
     */
    private void updateButtonState()
    {
        if(images == null)
        {
            return;
        }

        Order ord = images.getOrder();
        if(ord == null || images.isDeleted())
        {
            this.bind(null);
            return;
        }

        boolean isActive = (ord == null || ord.getOrderState() == Order.OrderState.Active) && images.isEditable() && Boolean.TRUE.equals(images.isSupported());
        // Controls are toggled only when the state differs from btnLeft's visibility, which
        // therefore stores the last applied state and avoids needless relayouts.
        if(btnLeft.isVisible() != isActive)
        {
            btnLeft.setVisible(isActive);
            btnRight.setVisible(isActive);
            tbName.setEditable(isActive);
            cbFormat.setEnabled(isActive);
            cbSurface.setEnabled(isActive);
            spCopies.setEnabled(isActive);

            spWidth.setEnabled(isActive);
            spHeight.setEnabled(isActive);
            cbFrame.setEnabled(isActive);

            revalidate();
            repaint();
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // A deleted image releases the panel at once; no property is dispatched.
        if(images.isDeleted())
        {
            // the image has been deleted
            bind(null);
            return;
        }

        String prop = evt.getPropertyName();
        if(prop.equals("imagegroup"))
        {
            // the image group changed, rebind to the same images
            synchronized(this)
            {
                // Clearing the field defeats the identity check in bind, so the same images get
                // rebound. The lock is reentrant, so bind can take it again here.
                ImageInfo tmp = images;
                images = null;
                bind(tmp);
            }
        }
        else if(prop.equals("format"))
        {
            // Includes the echo of this panel's own setFormat calls, which formatChanged filters
            // out with isEventProcessing.
            formatChanged();
        }
        else if(prop.equals("surface"))
        {
            surfaceChanged();
        }
        else if(prop.equals("orientation"))
        {
            // The rotate buttons change the orientation; the thumbnail is only redrawn.
            tp.forceUpdate();
        }

        // Runs after every dispatched property, including the rebind path, so the read-only texts
        // and the control state follow each change.
        tbQuality.setText(getQualityString());
        tbRatio.setText(getFrameString());
        updateButtonState();
    }

    @Override
    public void stateChanged(ChangeEvent e)
    {
        // the order changed
        updateButtonState();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents()
    {
        // Builds the component tree: rotate buttons around a fixed 120 by 120 thumbnail holder at
        // the top, the property grid in the centre of pnlContent, and the no-image hint at the
        // south of the panel.
        pnlContent = new JPanel();
        pnlPreview = new JPanel();
        btnLeft = new JButton();
        pnlImage = new JPanel();
        btnRight = new JButton();
        pnlProperties = new JPanel();
        lblName = new JLabel();
        lblProfile = new JLabel();
        tbProfile = new JTextField();
        tbName = new JTextField();
        lblRatio = new JLabel();
        tbRatio = new JTextField();
        lblQuality = new JLabel();
        tbQuality = new JTextField();
        spCopies = new BigSpinner();
        lblCopies = new JLabel();
        lblSurface = new JLabel();
        cbSurface = new JComboBox<>();
        lblFormat = new JLabel();
        cbFormat = new JComboBox<>();
        pnlFree = new JPanel();
        spWidth = new BigSpinner();
        spHeight = new BigSpinner();
        lblHeight = new JLabel();
        lblWidth = new JLabel();
        lblFrame = new JLabel();
        cbFrame = new JComboBox<>();
        lblNoImage = new HintLabel();

        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new BorderLayout());

        pnlContent.setName("pnlContent"); // NOI18N
        pnlContent.setOpaque(false);
        pnlContent.setLayout(new BorderLayout());

        pnlPreview.setMinimumSize(new Dimension(180, 130));
        pnlPreview.setName("pnlPreview"); // NOI18N
        pnlPreview.setOpaque(false);
        pnlPreview.setPreferredSize(new Dimension(180, 130));

        // Icons are loaded from the classpath; the tooltip keys are replaced when the constructor
        // calls localize.
        btnLeft.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/turn_ccw.png"))); // NOI18N
        btnLeft.setToolTipText("#Image_Rotate_CCW");
        btnLeft.setName("btnLeft"); // NOI18N
        btnLeft.setPreferredSize(new Dimension(28, 28));
        btnLeft.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                turn_ccw(evt);
            }
        });
        pnlPreview.add(btnLeft);

        // Fixed size with a BorderLayout, so the ThumbnailPanel added in bind fills the whole
        // holder.
        pnlImage.setMaximumSize(new Dimension(120, 120));
        pnlImage.setMinimumSize(new Dimension(120, 120));
        pnlImage.setName("pnlImage"); // NOI18N
        pnlImage.setOpaque(false);
        pnlImage.setPreferredSize(new Dimension(120, 120));
        pnlImage.setLayout(new BorderLayout());
        pnlPreview.add(pnlImage);

        btnRight.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/turn_cw.png"))); // NOI18N
        btnRight.setToolTipText("#Image_Rotate_CW");
        btnRight.setName("btnRight"); // NOI18N
        btnRight.setPreferredSize(new Dimension(28, 28));
        btnRight.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                turn_cw(evt);
            }
        });
        pnlPreview.add(btnRight);

        pnlContent.add(pnlPreview, BorderLayout.NORTH);

        pnlProperties.setName("pnlProperties"); // NOI18N
        pnlProperties.setOpaque(false);

        lblName.setText("#Image_Name");
        lblName.setName("lblName"); // NOI18N

        lblProfile.setText("#Image_Profile");
        lblProfile.setName("lblProfile"); // NOI18N

        tbProfile.setEditable(false);
        tbProfile.setName("tbProfile"); // NOI18N

        tbName.setName("tbName"); // NOI18N

        lblRatio.setText("#Image_Ratio");
        lblRatio.setName("lblRatio"); // NOI18N

        tbRatio.setEditable(false);
        tbRatio.setName("tbRatio"); // NOI18N

        lblQuality.setText("#Image_Quality");
        lblQuality.setName("lblQuality"); // NOI18N

        tbQuality.setEditable(false);
        tbQuality.setName("tbQuality"); // NOI18N

        spCopies.setName("spCopies"); // NOI18N

        lblCopies.setText("#Image_Prints");
        lblCopies.setBorder(BorderFactory.createEmptyBorder(3, 0, 0, 0));
        lblCopies.setName("lblCopies"); // NOI18N

        lblSurface.setText("#Canvas_Product");
        lblSurface.setName("lblSurface"); // NOI18N

        cbSurface.setMinimumSize(new Dimension(120, 18));
        cbSurface.setName("cbSurface"); // NOI18N
        cbSurface.setPreferredSize(new Dimension(220, 20));

        lblFormat.setText("#Image_Format");
        lblFormat.setName("lblFormat"); // NOI18N

        cbFormat.setMaximumSize(new Dimension(200, 32767));
        cbFormat.setName("cbFormat"); // NOI18N

        pnlFree.setName("pnlFree"); // NOI18N
        pnlFree.setOpaque(false);

        spWidth.setName("spWidth"); // NOI18N

        spHeight.setName("spHeight"); // NOI18N

        lblHeight.setText("#Label_Height");
        lblHeight.setName("lblHeight"); // NOI18N

        lblWidth.setText("#Label_Width");
        lblWidth.setName("lblWidth"); // NOI18N

        // Custom size panel: labels right-aligned in one column, the width and height spinners 86
        // pixels wide in the next, with a 4 pixel right gap.
        GroupLayout pnlFreeLayout = new GroupLayout(pnlFree);
        pnlFree.setLayout(pnlFreeLayout);
        pnlFreeLayout.setHorizontalGroup(
            pnlFreeLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlFreeLayout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(pnlFreeLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(lblWidth)
                    .add(lblHeight))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlFreeLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(spWidth, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
                    .add(spHeight, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE))
                .add(4, 4, 4))
        );
        pnlFreeLayout.setVerticalGroup(
            pnlFreeLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlFreeLayout.createSequentialGroup()
                .add(pnlFreeLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(spWidth, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblWidth, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlFreeLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(spHeight, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblHeight, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)))
        );

        lblFrame.setText("#Image_Frame");
        lblFrame.setName("lblFrame"); // NOI18N

        cbFrame.setMaximumSize(new Dimension(200, 32767));
        cbFrame.setName("cbFrame"); // NOI18N

        // Labels in one column and fields in the next; pnlFree spans the width under them,
        // indented by 62 pixels. Top to bottom: name, surface, format, custom size, frame, copies,
        // profile, ratio, quality.
        GroupLayout pnlPropertiesLayout = new GroupLayout(pnlProperties);
        pnlProperties.setLayout(pnlPropertiesLayout);
        pnlPropertiesLayout.setHorizontalGroup(
            pnlPropertiesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlPropertiesLayout.createSequentialGroup()
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(pnlPropertiesLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(lblCopies)
                            .add(lblFormat)
                            .add(lblFrame)
                            .add(lblProfile)
                            .add(lblQuality)
                            .add(lblRatio)
                            .add(lblSurface)
                            .add(lblName))
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(cbFormat, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, cbSurface, 0, 1, Short.MAX_VALUE)
                            .add(GroupLayout.LEADING, tbName)
                            .add(GroupLayout.LEADING, pnlPropertiesLayout.createSequentialGroup()
                                .add(spCopies, GroupLayout.PREFERRED_SIZE, 87, GroupLayout.PREFERRED_SIZE)
                                .add(0, 0, Short.MAX_VALUE))
                            .add(GroupLayout.LEADING, tbQuality)
                            .add(tbRatio)
                            .add(tbProfile)
                            .add(cbFrame, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(GroupLayout.TRAILING, pnlPropertiesLayout.createSequentialGroup()
                        .add(62, 62, 62)
                        .add(pnlFree, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlPropertiesLayout.setVerticalGroup(
            pnlPropertiesLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlPropertiesLayout.createSequentialGroup()
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tbName, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .add(lblName, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(cbSurface, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblSurface, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblFormat, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                    .add(cbFormat, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlFree, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblFrame)
                    .add(cbFrame, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(spCopies, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblCopies, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblProfile, GroupLayout.PREFERRED_SIZE, 18, GroupLayout.PREFERRED_SIZE)
                    .add(tbProfile, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(9, 9, 9)
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(lblRatio, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                    .add(tbRatio, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(pnlPropertiesLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(tbQuality, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(lblQuality, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        pnlContent.add(pnlProperties, BorderLayout.CENTER);

        add(pnlContent, BorderLayout.CENTER);

        lblNoImage.setText("#Image_Not_Selected");
        lblNoImage.setName("lblNoImage"); // NOI18N

        GroupLayout lblNoImageLayout = new GroupLayout(lblNoImage);
        lblNoImage.setLayout(lblNoImageLayout);
        lblNoImageLayout.setHorizontalGroup(
            lblNoImageLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 263, Short.MAX_VALUE)
        );
        lblNoImageLayout.setVerticalGroup(
            lblNoImageLayout.createParallelGroup(GroupLayout.LEADING)
            .add(0, 48, Short.MAX_VALUE)
        );

        // bind switches between this hint and pnlContent, so at most one of them is visible after
        // any bind.
        add(lblNoImage, BorderLayout.SOUTH);
    }

    /**
     * Rotates one step clockwise by adding 1; a null orientation counts as 0, so the first turn
     * gives 1. The value is not wrapped here, so 3 becomes 4.
     */
    private void turn_cw(ActionEvent evt)
    {
        if(images.getOrientation() == null)
        {
            images.setOrientation(1);
        }
        else
        {
            images.setOrientation(images.getOrientation().intValue() + 1);
        }
    }

    /**
     * Counterpart of turn_cw that subtracts 1; a null or 0 orientation gives -1.
     */
    private void turn_ccw(ActionEvent evt)
    {
        if(images.getOrientation() == null)
        {
            images.setOrientation(-1);
        }
        else
        {
            images.setOrientation(images.getOrientation().intValue() - 1);
        }
    }

    /**
     * The combo boxes are declared with raw types, so setModel accepts the generic enum and format
     * models set in the constructor and in bind.
     */
    private JButton btnLeft;
    private JButton btnRight;
    private JComboBox cbFormat;
    private JComboBox cbFrame;
    private JComboBox cbSurface;
    private JLabel lblCopies;
    private JLabel lblFormat;
    private JLabel lblFrame;
    private JLabel lblHeight;
    private JLabel lblName;
    private HintLabel lblNoImage;
    private JLabel lblProfile;
    private JLabel lblQuality;
    private JLabel lblRatio;
    private JLabel lblSurface;
    private JLabel lblWidth;
    private JPanel pnlContent;
    private JPanel pnlFree;
    private JPanel pnlImage;
    private JPanel pnlPreview;
    private JPanel pnlProperties;
    private BigSpinner spCopies;
    private BigSpinner spHeight;
    private BigSpinner spWidth;
    private JTextField tbName;
    private JTextField tbProfile;
    private JTextField tbQuality;
    private JTextField tbRatio;
}
