/*
 * Wraps an ImageEditor with a toolbar for saving, reverting, orientation, rotation and scale, and
 * keeps the controls in step with the editor. The editor's rotation and the rotation spinner are
 * bound both ways, so setting the spinner also rotates the image; orientation and scale are pushed
 * through listeners. The toolbar stays disabled until bind first receives an image, and bind
 * resets rotation and scale each time the editor accepts a new image. Save and revert refresh the
 * revert button from whether the image source reports a transformation.
 */
package jaldevel.ui.imaging;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;

import jaldevel.logic.EditorComponent;
import jaldevel.logic.imaging.FileBasedImage;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.common.HintLabel;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

public class ImageEditorForm extends EditorComponent
{
	public ImageEditorForm()
	{
		initComponents();
		Strings.localize(this);
		
		// disable toolbar until data are ready
		for (Component c:toolBar.getComponents())
			c.setEnabled(false);
 
		// The spinner is then reloaded from the editor so it shows whatever rotation the editor
		// holds after the orientation switch.
		btnLandscape.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				imageEditor.setLandscape(true);
				spRotation.setValue(imageEditor.getRotation());
			}
		});
		btnPortrait.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				imageEditor.setLandscape(false);
				spRotation.setValue(imageEditor.getRotation());
			}
		});
		// Snaps the rotation to the nearest multiple of 90; Math.round rounds halves up, so 47
		// gives 90 and -135 gives -90. The new spinner value reaches the editor through the
		// binding.
		btnAlign.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				double val=(Double)spRotation.getValue();
				val=Math.round(val/90.0)*90.0;
				spRotation.setValue(val);
			}
		});
		scaleSlider.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// The slider percent becomes a factor, e.g. 95 gives 0.95; the adjusting flag
				// tells the editor whether the user is still dragging.
				imageEditor.setScale(scaleSlider.getValue()/100.0, scaleSlider.getValueIsAdjusting());
			}
		});
		// Keeps the orientation toggles matching the editor when it changes orientation itself.
		imageEditor.addPropertyChangeListener("isLandscape", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				if (imageEditor.isLandscape())
					btnLandscape.setSelected(true);
				else
					btnPortrait.setSelected(true);
				
			}
		});
		// Listens on this form, not the editor: a rotation change reported by the form updates the
		// spinner and enables revert.
		addPropertyChangeListener("rotation", new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				spRotation.setValue(evt.getNewValue());
				btnRevert.setEnabled(true);
			}
		});


		imageEditor.setParentForm(this);
		// READ_WRITE copies changes in either direction between the editor's rotation and the
		// spinner's value; both are Double, matching the spinner's number model.
		AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, 
			imageEditor, BeanProperty.<ImageEditor, Double>create("rotation"),
			spRotation, BeanProperty.<JSpinner, Double>create("value"));
		binding.bind();
		
		Design.colorizeButtons(toolBar,btnApply);
		
	}

	@Override
	public void bind(OrderImage orderImage)
	{
		// Tested before the editor takes the new image, so the toolbar is enabled only on the
		// first bind; it is never disabled again here.
		if (getCurrentImage()==null)
		{
			// enable toolbar now
			for (Component c:toolBar.getComponents())
				c.setEnabled(true);
		}	
		// The hint shows only while no image is bound.
		hintLabel.setVisible(orderImage==null );
		// Controls are reset only when the editor accepts the image: revert follows the source's
		// saved transform state, rotation returns to 0 and scale to the slider's initial 95.
		if (imageEditor.bind(orderImage))
		{
			btnRevert.setEnabled(getImageSource().isTransformed());
			if (imageEditor.isLandscape())
				btnLandscape.setSelected(true);
			else
				btnPortrait.setSelected(true);
			spRotation.setValue(0.0);
			scaleSlider.setValue(95);
		}	
		
	}
	
	public OrderImage getCurrentImage()
	{
		return imageEditor.getCurrentImage();
	}

	/**
	 * Assumes the current image exists and its source is a FileBasedImage; another source type
	 * throws ClassCastException.
	 */
	private FileBasedImage getImageSource()
	{
		return (FileBasedImage)getCurrentImage().getImageSource();
	}

	/**
	 * Package-private hook that refreshes the revert button; it does nothing while no image is
	 * bound.
	 */
	void stateChanged()
	{
		if (getCurrentImage()!=null)
		{
			btnRevert.setEnabled(getImageSource().isTransformed());
		}
		
	}
	
    /**
     * Builds the toolbar left to right, then the editor area with the hint label in its center.
     */
    private void initComponents()
	  {
		  orientationButtons = new ButtonGroup();
		  toolBar = new JToolBar();
		  btnApply = new JButton();
		  jSeparator2 = new Separator();
		  btnRevert = new JButton();
		  jSeparator3 = new Separator();
		  lblOrientation = new JLabel();
		  btnLandscape = new JToggleButton();
		  btnPortrait = new JToggleButton();
		  jSeparator1 = new Separator();
		  jLabel1 = new JLabel();
		  spRotation = new JSpinner();
		  btnAlign = new JButton();
		  pnlPlaceholder = new JPanel();
		  lblScale = new JLabel();
		  scaleSlider = new JSlider();
		  imageEditor = new ImageEditor();
		  hintLabel = new HintLabel();

		  setName("Form"); // NOI18N
		  setLayout(new BorderLayout());

		  toolBar.setFloatable(false);
		  toolBar.setRollover(true);
		  toolBar.setPreferredSize(new Dimension(210, 30));

		  btnApply.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/save22.png"))); // NOI18N
		  btnApply.setText("#Image_Save");
		  btnApply.setFocusable(false);
		  btnApply.setHorizontalTextPosition(SwingConstants.RIGHT);
		  btnApply.setName("btnApply");
		  btnApply.addActionListener(new ActionListener()
		  {
			  public void actionPerformed(ActionEvent evt)
			  {
				  imageSave(evt);
			  }
		  });
		  toolBar.add(btnApply);

		  jSeparator2.setMinimumSize(new Dimension(7, 0));
		  jSeparator2.setName("jSeparator2"); // NOI18N
		  toolBar.add(jSeparator2);

		  btnRevert.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/undo22.png"))); // NOI18N
		  btnRevert.setText("#Image_Restore");
		  btnRevert.setFocusable(false);
		  btnRevert.setHorizontalTextPosition(SwingConstants.RIGHT);
		  btnRevert.setName("btnRevert");
		  btnRevert.addActionListener(new ActionListener()
		  {
			  public void actionPerformed(ActionEvent evt)
			  {
				  imageRevert(evt);
			  }
		  });
		  toolBar.add(btnRevert);

		  jSeparator3.setMinimumSize(new Dimension(7, 0));
		  jSeparator3.setName("jSeparator3"); // NOI18N
		  toolBar.add(jSeparator3);

		  lblOrientation.setText("#Image_Orientation");
		  lblOrientation.setName("lblOrientation");
		  toolBar.add(lblOrientation);

		  // The button group makes the two orientation toggles mutually exclusive; landscape
		  // starts selected.
		  orientationButtons.add(btnLandscape);
		  btnLandscape.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/landscape.png"))); // NOI18N
		  btnLandscape.setSelected(true);
		  btnLandscape.setToolTipText("#Orientation_Landscape");
		  btnLandscape.setFocusable(false);
		  btnLandscape.setHorizontalTextPosition(SwingConstants.CENTER);
		  btnLandscape.setName("btnLandscape");
		  btnLandscape.setVerticalTextPosition(SwingConstants.BOTTOM);
		  toolBar.add(btnLandscape);

		  orientationButtons.add(btnPortrait);
		  btnPortrait.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/portrait.png"))); // NOI18N
		  btnPortrait.setToolTipText("#Orientation_Portrait");
		  btnPortrait.setFocusable(false);
		  btnPortrait.setHorizontalTextPosition(SwingConstants.CENTER);
		  btnPortrait.setName("btnPortrait");
		  btnPortrait.setVerticalTextPosition(SwingConstants.BOTTOM);
		  toolBar.add(btnPortrait);

		  jSeparator1.setMaximumSize(new Dimension(12, 32767));
		  jSeparator1.setMinimumSize(new Dimension(7, 0));
		  jSeparator1.setName("jSeparator1"); // NOI18N
		  jSeparator1.setPreferredSize(new Dimension(12, 0));
		  toolBar.add(jSeparator1);

		  jLabel1.setLabelFor(spRotation);
		  jLabel1.setText("#Image_Rotation");
		  jLabel1.setName("jLabel1"); // NOI18N
		  toolBar.add(jLabel1);

		  // Double values from -180 to 180 in steps of 1; the align button casts the value to
		  // Double.
		  spRotation.setModel(new SpinnerNumberModel(0.0d, -180.0d, 180.0d, 1.0d));
		  spRotation.setMaximumSize(new Dimension(50, 20));
		  spRotation.setName("spRotation"); // NOI18N
		  toolBar.add(spRotation);

		  btnAlign.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/rotate22.png"))); // NOI18N
		  btnAlign.setText("#Image_Align");
		  btnAlign.setFocusable(false);
		  btnAlign.setHorizontalTextPosition(SwingConstants.RIGHT);
		  btnAlign.setMargin(new Insets(0, 0, 0, 0));
		  btnAlign.setName("btnAlign");
		  toolBar.add(btnAlign);

		  pnlPlaceholder.setName("pnlPlaceholder"); // NOI18N
		  pnlPlaceholder.setOpaque(false);
		  // The huge preferred width lets this empty panel absorb spare toolbar width, pushing the
		  // scale label and slider to the right end.
		  pnlPlaceholder.setPreferredSize(new Dimension(32767, 24));

		  GroupLayout pnlPlaceholderLayout = new GroupLayout(pnlPlaceholder);
		  pnlPlaceholder.setLayout(pnlPlaceholderLayout);
		  pnlPlaceholderLayout.setHorizontalGroup(
				  pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING)
				  .add(0, 19, Short.MAX_VALUE)
		  );
		  pnlPlaceholderLayout.setVerticalGroup(
				  pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING)
				  .add(0, 28, Short.MAX_VALUE)
		  );
		  toolBar.add(pnlPlaceholder);

		  lblScale.setText("#Label_Scale");
		  lblScale.setName("lblScale");
		  toolBar.add(lblScale);

		  scaleSlider.setMajorTickSpacing(10);
		  // Scale runs from 85 to 125 percent, starting at 95.
		  scaleSlider.setMaximum(125);
		  scaleSlider.setMinimum(85);
		  scaleSlider.setMinorTickSpacing(2);
		  scaleSlider.setPaintTicks(true);
		  scaleSlider.setValue(95);
		  scaleSlider.setMinimumSize(new Dimension(120, 25));
		  scaleSlider.setName("scaleSlider"); // NOI18N
		  scaleSlider.setOpaque(false);
		  scaleSlider.setPreferredSize(new Dimension(120, 25));
		  toolBar.add(scaleSlider);

		  add(toolBar, BorderLayout.NORTH);

		  imageEditor.setMinimumSize(new Dimension(400, 400));
		  imageEditor.setName("imageEditor");
		  imageEditor.setLayout(new BorderLayout());

		  hintLabel.setText("#Hint_Select_ToEdit");
		  hintLabel.setName("hintLabel");
		  // The hint sits inside the editor itself, filling its center.
		  imageEditor.add(hintLabel, BorderLayout.CENTER);

		  add(imageEditor, BorderLayout.CENTER);
	  }

	/**
	 * The form is disabled during apply and re-enabled in finally even if apply throws; the revert
	 * button then follows the source's transformed state.
	 */
	private void imageSave(ActionEvent evt)
	{
		try
		{
			setEnabled(false);
			imageEditor.apply();
			btnRevert.setEnabled(getImageSource().isTransformed());
		}
		finally
		{
			setEnabled(true);
		}
	}

	/**
	 * After reverting, the spinner is reset to 0, which the binding also writes into the editor's
	 * rotation.
	 */
	private void imageRevert(ActionEvent evt)
	{
		try
		{
			setEnabled(false);
			imageEditor.revert();
			btnRevert.setEnabled(getImageSource().isTransformed());
			spRotation.setValue(0.0);
		}
		finally
		{
			setEnabled(true);
		}
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton btnAlign;
	private JButton btnApply;
	private JToggleButton btnLandscape;
	private JToggleButton btnPortrait;
	private JButton btnRevert;
	private HintLabel hintLabel;
	/**
	 * The editing canvas, which also holds the hint label.
	 */
	private ImageEditor imageEditor;
	private JLabel jLabel1;
	private Separator jSeparator1;
	private Separator jSeparator2;
	private Separator jSeparator3;
	private JLabel lblOrientation;
	private JLabel lblScale;
	private ButtonGroup orientationButtons;
	private JPanel pnlPlaceholder;
	private JSlider scaleSlider;
	/**
	 * Bound to the editor's rotation; holds Double values.
	 */
	private JSpinner spRotation;
	private JToolBar toolBar;
	// End of variables declaration//GEN-END:variables
}
