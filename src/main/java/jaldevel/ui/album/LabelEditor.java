/*
 * Provides the side panel that edits one text label of an album page: font family, size, colour,
 * bold/italic/underline, a 3x3 alignment grid and the text itself, plus, in calendar mode, whether
 * the label shows free text, a month or a year with an offset. Most controls are tied to the bound
 * label through one beansbinding group that is built once and then has its source swapped on each
 * bind. Font and alignment are instead pushed to the label by listeners. unbind prepares a fresh
 * draft label and createElement hands out either that draft or a new copy, so the form can keep
 * placing labels with the current settings. Choosing the select or text tool is reported to the
 * form.
 */
package jaldevel.ui.album;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jvnet.substance.SubstanceDefaultListCellRenderer;
import org.jvnet.substance.button.ClassicButtonShaper;
import org.jvnet.substance.button.StandardButtonShaper;
import org.jvnet.substance.combo.WidestComboPopupPrototype;
import org.jvnet.substance.utils.SubstanceConstants;

import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumLabel;
import jaldevel.logic.calendar.CalendarLabel;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.design.ColorFixCellRenderer;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

public class LabelEditor extends JPanel implements ElementEditor {

    /**
     * Client-property key under which each alignment toggle stores its horizontal value, -1, 0 or
     * 1, set in updateButtonSides and read back by selectAlignButton and the toggle's change
     * listener.
     */
    private static final String LABEL_HALIGN = "labelHAlign";
    /**
     * Client-property key for the vertical value of each alignment toggle, also -1, 0 or 1.
     */
    private static final String LABEL_VALIGN = "labelVAlign";
    /**
     * Chooses what createElement returns: true makes it bind and return a fresh copy of the
     * current label, false makes it return the current label itself. bind sets it to true and
     * unbind sets it to false right after its own bind.
     */
    private boolean newLabelRequired;
    /**
     * Receives elementEditorModeChanged when the select/text tool changes; stays null until
     * setEditorForm, and while null those changes are not reported.
     */
    private AlbumEditorForm form;
    /**
     * The label the controls currently edit. The calendar listeners, the offset spinner and bind
     * cast it to CalendarLabel, so in calendar mode it has to be one.
     */
    private AlbumLabel albumLabel;
    /**
     * Created lazily on the first bind with a non-null label and reused afterwards by retargeting
     * every binding's source object.
     */
    private BindingGroup group;
    /**
     * Starts false; switchCalendarMode changes it, and unbind and createElement use it to pick the
     * label class for new drafts.
     */
    private boolean isCalendarMode;

    /**
     * Creates new form LabelEditor
     */
    public LabelEditor() {
        // Generated controls must exist before any of the client properties and listeners below
        // can be attached.
        initComponents();

        // Marks the button's side facing its neighbour for the Substance look so the two mode
        // buttons, laid side by side with btnSelect first, render as one joined pair.
        btnText.putClientProperty("substancelaf.buttonside", SubstanceConstants.Side.LEFT);
        btnSelect.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.RIGHT);

        // The palette button and a click on the colour swatch both open the same chooser.
        btnChooseColor.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                showColorChooser();
            }
        });
        pnlColor.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                showColorChooser();
            }
        });

        // Only a selection reaches the form; rollover and press on the selected button don't.
        ItemListener modeChange = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // The null test skips notifications sent before setEditorForm has been called.
                if (e.getStateChange() == ItemEvent.SELECTED && form != null) {
                    form.elementEditorModeChanged();
                }
            }
        };
        btnSelect.addItemListener(modeChange);
        btnText.addItemListener(modeChange);

        // Only a selection sets the mode and reloads the text area.
        ItemListener calendarChange = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    onCalendarSelectionChange((JRadioButton) e.getSource());
                }
            }
        };
        rbFreeText.addItemListener(calendarChange);
        rbMonth.addItemListener(calendarChange);
        rbYear.addItemListener(calendarChange);

        spOffset.setValueProvider(new BigSpinner.IntegerValueProvider(true));
        // Every change of the spinner value is written to the label. This includes the
        // programmatic setInt done in bind, which writes back the value just read from the same
        // label.
        spOffset.addPropertyChangeListener("value", new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // The cast assumes calendar mode, which is when the spinner is shown.
                CalendarLabel calendarLabel = (CalendarLabel) albumLabel;
                calendarLabel.setOffsetValue(spOffset.getInt());
            }
        });

        // When the design-mode check is true, the font list, size list, button shaping and the
        // initial draft label are all skipped, leaving only the generated models.
        if (!Design.isNetBeansDesignMode()) {

            updateButtonSides();

            // One sample font is built per installed family name, so the combo lists families
            // rather than individual faces.
            String[] allFontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();

            Font[] allFonts = new Font[allFontNames.length];
            // Boxed Float because it goes into the attribute map as the value for
            // TextAttribute.SIZE. It is only the preview size used in the list, not the label's
            // size.
            Float fontSize = 16f;
            for (int i = 0; i < allFontNames.length; i++) {
                HashMap<TextAttribute, Object> m = new HashMap<TextAttribute, Object>();
                m.put(TextAttribute.FAMILY, allFontNames[i]);
                m.put(TextAttribute.SIZE, fontSize);
                m.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
                // The family, 16 pt and regular posture are passed as attributes, so each entry
                // differs from the others only by family.
                allFonts[i] = Font.getFont(m);
            }
            cbFont.setModel(new DefaultComboBoxModel<Font>(allFonts));
            // The list renderer draws each name in its own font where possible and is wrapped in
            // ColorFixCellRenderer.
            cbFont.setRenderer(new ColorFixCellRenderer(new FontListCellRenderer()));
            cbFont.putClientProperty("substancelaf.comboPopupPrototype", new WidestComboPopupPrototype());
            cbFont.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {
                    // No label means nothing to update. DESELECTED events for the previous entry
                    // are ignored, so only the newly chosen font's name is written.
                    if (albumLabel != null) {
                        if (e.getStateChange() == ItemEvent.SELECTED) {
                            // The name written here is the same getName value that bind compares
                            // against when it selects the entry for a label, so the two stay
                            // consistent.
                            albumLabel.setFontName(((Font) e.getItem()).getName());
                        }
                    }
                }
            });

            // sizes
            cbSize.setEditable(true);
            cbSize.setModel(new DefaultComboBoxModel<Float>(new Float[]{6f, 8f, 9f, 10f, 11f, 12f, 14f, 16f, 18f, 20f, 24f, 30f, 36f, 48f, 60f, 72f, 96f}));

            // Creates the first draft label and binds every control to it before any element has
            // been chosen; albumLabel is still null at this point.
            unbind();
        }
    }

    /**
     * Switches between plain labels and calendar labels. Calling it with the mode already in
     * effect does nothing.
     */
    public void switchCalendarMode(boolean isCalendarMode) {
        if (this.isCalendarMode != isCalendarMode) {
            this.isCalendarMode = isCalendarMode;

            // The calendar radio buttons and offset spinner only appear in calendar mode.
            pnlCalendarMode.setVisible(isCalendarMode);
            if (!isCalendarMode) {
                // обратно включить поле для ввода к обычной метке
                pnlText.setVisible(true);
            }
            // Visibility changed, so the panel is laid out and painted again.
            this.revalidate();
            this.repaint();
            // Clearing the label first means the draft made by unbind is copied from null instead
            // of the label of the previous mode, and its class follows the new mode.
            albumLabel = null;
            unbind();
        }
    }

    /**
     * Applies the chosen calendar mode to the bound label and adapts the panel. The text area is
     * shown only for free text and the offset spinner only for month and year, so exactly one of
     * the two is visible.
     */
    private void onCalendarSelectionChange(JRadioButton chk) {
        CalendarLabel calendarLabel = (CalendarLabel) albumLabel;
        if (chk == rbFreeText) {
            calendarLabel.setMode(CalendarLabel.LabelMode.FreeText);
        } else if (chk == rbMonth) {
            calendarLabel.setMode(CalendarLabel.LabelMode.Month);
        } else if (chk == rbYear) {
            calendarLabel.setMode(CalendarLabel.LabelMode.Year);
        }
        pnlText.setVisible(chk == rbFreeText);
        // Reloads the text area from the label after the mode changes, so it shows the editor text
        // for the new mode.
        textArea.setText(calendarLabel.getEditorText());
        spOffset.setVisible(chk != rbFreeText);
        this.revalidate();
        this.repaint();
    }

    @Override
    public void unbind() {
        // The new draft copies the current label's settings via copyFrom. Its class, CalendarLabel
        // or AlbumLabel, follows the current mode.
        if (isCalendarMode) {
            bind(new CalendarLabel().copyFrom(albumLabel, false));
        } else {
            bind(new AlbumLabel().copyFrom(albumLabel, false));
        }
        // bind has just set the flag to true; clearing it makes the next createElement return this
        // draft itself rather than a copy of it.
        newLabelRequired = false;
    }

    /**
     * Points every control at the given label, or only hides the text area when it is null. The
     * field is assigned first so that the font and alignment listeners fired by the selections
     * below write to the new label, not to the previous one.
     */
    public void bind(AlbumLabel albumLabel) {

        this.albumLabel = albumLabel;
        // A null label leaves the text area hidden and skips every other step, including the
        // bindings.
        pnlText.setVisible(albumLabel != null);

        // Marks the layout as outdated after the visibility change.
        this.invalidate();
        if (albumLabel == null) {
            return;
        }

        // Selects the first list entry whose name equals the label's font name. If none matches,
        // the previous selection stays and nothing is written to the label; a match fires the
        // combo listener, which writes back the same name.
        for (int i = 0; i < cbFont.getItemCount(); i++) {
            if (((Font) cbFont.getItemAt(i)).getName().equals(albumLabel.getFontName())) {
                cbFont.setSelectedIndex(i);
                break;
            }
        }

        // Runs after the field update because it reads the alignment of the new label.
        selectAlignButton();

        // The group is built once, from the first non-null label. Each binding is READ_WRITE, so
        // control edits flow into the label and label changes flow back into the controls.
        if (group == null) {
            group = new BindingGroup();
            AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    albumLabel, BeanProperty.create("editorText"),
                    textArea, BeanProperty.create("text"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    albumLabel, BeanProperty.create("fontSize"),
                    cbSize, BeanProperty.create("selectedItem"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                    albumLabel, BeanProperty.create("color"),
                    pnlColor, BeanProperty.create("background"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, albumLabel,
                    BeanProperty.create("bold"), chkBold, BeanProperty.create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, albumLabel,
                    BeanProperty.create("italic"), chkItalic, BeanProperty.create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, albumLabel,
                    BeanProperty.create("underline"), chkUnderline, BeanProperty.create("selected"));
            group.addBinding(binding);
        } else {
            // Bindings must be unbound before their source object can be replaced; beansbinding
            // rejects setSourceObject on a bound binding.
            group.unbind();
            Binding binding;
            for (Object b : group.getBindings()) {
                binding = (Binding) b;
                binding.setSourceObject(albumLabel);
            }
        }
        // Binding READ_WRITE auto-bindings copies the label's current values into the controls, so
        // the panel shows the new label at once.
        group.bind();

        if (isCalendarMode) {
            CalendarLabel calendarLabel = (CalendarLabel) albumLabel;
            // Selecting a radio button that was not yet selected fires the calendar listener,
            // which reapplies the same mode and adjusts the panel. If it is already selected, no
            // event fires.
            switch (calendarLabel.getMode()) {
                case FreeText:
                    rbFreeText.setSelected(true);
                    break;
                case Month:
                    rbMonth.setSelected(true);
                    break;
                case Year:
                    rbYear.setSelected(true);
                    break;
                default:
                    break;
            }
            // Setting the spinner fires its value listener, which stores the same offset back into
            // the label.
            spOffset.setInt(calendarLabel.getOffsetValue());
            // Repeats the text-area visibility from the mode, because no listener runs when the
            // matching radio button was already selected.
            pnlText.setVisible(calendarLabel.getMode() == CalendarLabel.LabelMode.FreeText);
        }
        // Any bind, whether from outside or from createElement, makes the next createElement
        // produce a copy of this label.
        newLabelRequired = true;

    }

    private void showColorChooser() {
        // The dialog opens with the swatch's current colour. A null result, meaning the dialog was
        // cancelled, leaves the colour unchanged.
        Color color = JColorChooser.showDialog(this, Strings.get("Choose_Color"), pnlColor.getBackground());
        if (color != null) {
            // Changing the swatch background is what updates the label, through the colour
            // binding.
            pnlColor.setBackground(color);
        }
    }

    /**
     * Highlights the alignment toggle whose stored values equal the label's alignment. Selecting
     * it inside the ButtonGroup clears the others, and its change listener writes the same values
     * back to the label. With no match, the earlier selection stays.
     */
    private void selectAlignButton() {
        if (albumLabel != null) {
            for (Component c : pnlAlignment.getComponents()) {
                JToggleButton btn = (JToggleButton) c;
                // The client properties are stored as Integer values by updateButtonSides, so both
                // pairs must match for the toggle to be selected.
                if ((Integer) btn.getClientProperty(LABEL_HALIGN) == albumLabel.getHAlign() && (Integer) btn.getClientProperty(LABEL_VALIGN) == albumLabel.getVAlign()) {
                    btn.setSelected(true);
                }
            }
        } else {
            // default
            align22.setSelected(true);
        }
    }

    /**
     * Shapes the style and alignment buttons so that the three style buttons and the nine
     * alignment buttons each look like one joined block, and gives every alignment button its
     * alignment values and a listener that writes them to the label.
     */
    private void updateButtonSides() {
        // One shaper with 4-pixel corners is shared by the style toggles and all nine alignment
        // toggles.
        StandardButtonShaper buttonShaper = new StandardButtonShaper() {

            @Override
            public float getCornerRadius(AbstractButton button, Insets insets) {
                return 4f;
            }
        };
        btnChooseColor.putClientProperty("substancelaf.buttonShaper", new ClassicButtonShaper());
        chkBold.putClientProperty("substancelaf.buttonShaper", buttonShaper);
        chkItalic.putClientProperty("substancelaf.buttonShaper", buttonShaper);
        chkUnderline.putClientProperty("substancelaf.buttonShaper", buttonShaper);

        // The style buttons are stacked in a three-row grid. Bold is flat at the bottom, italic at
        // top and bottom, and underline at the top, so their touching edges join.
        chkBold.putClientProperty("substancelaf.buttonside", SubstanceConstants.Side.BOTTOM);
        chkItalic.putClientProperty("substancelaf.buttonside", new SubstanceConstants.Side[]{SubstanceConstants.Side.TOP, SubstanceConstants.Side.BOTTOM});
        chkUnderline.putClientProperty("substancelaf.buttonside", SubstanceConstants.Side.TOP);
        chkBold.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.BOTTOM);
        chkItalic.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.BOTTOM);

        // i and j pick the button named "align" + i + j. The inner loop scans the grid panel for
        // it, so each button is found by name and not by position.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                for (int k = 0; k < pnlAlignment.getComponentCount(); k++) {
                    JToggleButton btn = (JToggleButton) pnlAlignment.getComponent(k);
                    String name = "align" + Integer.toString(i) + Integer.toString(j);
                    if (btn.getName().equals(name)) {

                        btn.putClientProperty("substancelaf.buttonShaper", buttonShaper);

                        // Values are shifted from 0..2 to -1..1. In the grid align22 is the
                        // top-left cell and align00 the bottom-right, so align21 (left, middle
                        // row) gets horizontal 1 and vertical 0.
                        btn.putClientProperty(LABEL_HALIGN, i - 1);
                        btn.putClientProperty(LABEL_VALIGN, j - 1);
                        // A ChangeListener fires for rollover and press as well as for selection;
                        // the isSelected test limits writes to the selected toggle, which repeats
                        // its own values.
                        btn.addChangeListener(new ChangeListener() {

                            @Override
                            public void stateChanged(ChangeEvent e) {
                                JToggleButton btn = (JToggleButton) e.getSource();
                                if (albumLabel != null && btn.isSelected()) {
                                    albumLabel.setHAlign((Integer) btn.getClientProperty(LABEL_HALIGN));
                                    albumLabel.setVAlign((Integer) btn.getClientProperty(LABEL_VALIGN));
                                }
                            }
                        });

                        HashSet<SubstanceConstants.Side> openSides = new HashSet<SubstanceConstants.Side>();
                        HashSet<SubstanceConstants.Side> flatSides = new HashSet<SubstanceConstants.Side>();
                        // vertical
                        if (j == 0) {
                            flatSides.add(SubstanceConstants.Side.TOP);
                        }
                        if (j == 2) {
                            flatSides.add(SubstanceConstants.Side.BOTTOM);
                            openSides.add(SubstanceConstants.Side.BOTTOM);
                        }
                        if (j == 1) {
                            flatSides.add(SubstanceConstants.Side.TOP);
                            flatSides.add(SubstanceConstants.Side.BOTTOM);
                            openSides.add(SubstanceConstants.Side.BOTTOM);
                        }
                        // horizontal
                        if (i == 0) {
                            flatSides.add(SubstanceConstants.Side.LEFT);
                        }
                        if (i == 2) {
                            flatSides.add(SubstanceConstants.Side.RIGHT);
                        }
                        if (i == 1) {
                            flatSides.add(SubstanceConstants.Side.LEFT);
                            flatSides.add(SubstanceConstants.Side.RIGHT);
                            openSides.add(SubstanceConstants.Side.LEFT);
                            openSides.add(SubstanceConstants.Side.RIGHT);
                        }

                        // fill properties
                        if (openSides.size() > 0) {
                            btn.putClientProperty("substancelaf.buttonopenSide", openSides.toArray(new SubstanceConstants.Side[openSides.size()]));
                        }
                        if (flatSides.size() > 0) {
                            btn.putClientProperty("substancelaf.buttonside", flatSides.toArray(new SubstanceConstants.Side[flatSides.size()]));
                        }

                        // The matching button has been found, so the scan for this name stops.
                        break;
                    }
                }
            }
        }
    }

    @Override
    public AlbumElement createElement() {
        if (newLabelRequired) {
            if (isCalendarMode) {
                bind(new CalendarLabel().copyFrom(albumLabel, false));
            } else {
                bind(new AlbumLabel().copyFrom(albumLabel, false));
            }
            return albumLabel;
        } else {
            newLabelRequired = true;
            return albumLabel;
        }
    }

    @Override
    public void setEditorForm(AlbumEditorForm frm) {
        form = frm;
    }

    /**
     * true selects the text tool and false the select tool; a real change reaches the form through
     * the mode listener.
     */
    @Override
    public void setActionMode(boolean isActionMode) {
        if (isActionMode) {
            btnText.setSelected(true);
        } else {
            btnSelect.setSelected(true);
        }
    }

    @Override
    public boolean isActionMode() {
        // The text tool is selected by default in the generated code, so this is true until the
        // select tool is chosen.
        return btnText.isSelected();
    }

    /**
     * Lists each font by name and draws it in that font only when the font can render every
     * character of its own name; canDisplayUpTo returns -1 in that case. Fonts that cannot keep
     * the renderer's default font so their names stay readable.
     */
    static class FontListCellRenderer extends SubstanceDefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            // The superclass call sets colours and selection state before the text and font are
            // overridden.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof Font) {
                Font f = (Font) value;
                this.setText(f.getName());
                if (f.canDisplayUpTo(f.getName()) == -1) {
                    this.setFont(f);
                }
            }
            return this;
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        groupAlign = new javax.swing.ButtonGroup();
        groupMode = new javax.swing.ButtonGroup();
        groupCalendar = new javax.swing.ButtonGroup();
        cbFont = new javax.swing.JComboBox<Font>();
        cbSize = new javax.swing.JComboBox<Float>();
        pnlAlignContainer = new javax.swing.JPanel();
        pnlAlignment = new javax.swing.JPanel();
        align22 = new javax.swing.JToggleButton();
        align12 = new javax.swing.JToggleButton();
        align02 = new javax.swing.JToggleButton();
        align21 = new javax.swing.JToggleButton();
        align11 = new javax.swing.JToggleButton();
        align01 = new javax.swing.JToggleButton();
        align20 = new javax.swing.JToggleButton();
        align10 = new javax.swing.JToggleButton();
        align00 = new javax.swing.JToggleButton();
        pnlStyles = new javax.swing.JPanel();
        chkBold = new javax.swing.JToggleButton();
        chkItalic = new javax.swing.JToggleButton();
        chkUnderline = new javax.swing.JToggleButton();
        lblSize = new javax.swing.JLabel();
        pnlChooseColor = new javax.swing.JPanel();
        btnChooseColor = new javax.swing.JButton();
        pnlColor = new javax.swing.JPanel();
        pnlText = new javax.swing.JScrollPane();
        textArea = new javax.swing.JTextArea();
        jPanel2 = new javax.swing.JPanel();
        btnSelect = new javax.swing.JToggleButton();
        btnText = new javax.swing.JToggleButton();
        pnlCalendarMode = new javax.swing.JPanel();
        rbFreeText = new javax.swing.JRadioButton();
        rbMonth = new javax.swing.JRadioButton();
        rbYear = new javax.swing.JRadioButton();
        spOffset = new BigSpinner();

        setName("Form"); // NOI18N
        setPreferredSize(new java.awt.Dimension(180, 364));

        // This model is replaced by the font list in the constructor whenever the design-mode
        // check is false.
        cbFont.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbFont.setMaximumSize(new java.awt.Dimension(240, 32767));
        cbFont.setMinimumSize(new java.awt.Dimension(40, 18));
        cbFont.setName("cbFont"); // NOI18N
        cbFont.setPreferredSize(new java.awt.Dimension(120, 20));

        // This model is replaced in the constructor by the preset Float sizes.
        cbSize.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbSize.setName("cbSize"); // NOI18N

        pnlAlignContainer.setName("pnlAlignContainer"); // NOI18N

        pnlAlignment.setName("pnlAlignment"); // NOI18N
        // GridLayout fills row by row in the order buttons are added, which puts align22 top-left
        // and align00 bottom-right; updateButtonSides relies on that arrangement for its flat and
        // open sides.
        pnlAlignment.setLayout(new java.awt.GridLayout(3, 3));

        groupAlign.add(align22);
        align22.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/left-top.png"))); // NOI18N
        // Preselected, matching the default used by selectAlignButton when no label is bound.
        align22.setSelected(true);
        align22.setName("align22"); // NOI18N
        align22.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align22);

        groupAlign.add(align12);
        align12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/center-top.png"))); // NOI18N
        align12.setName("align12"); // NOI18N
        align12.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align12);

        groupAlign.add(align02);
        align02.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/right-top.png"))); // NOI18N
        align02.setName("align02"); // NOI18N
        align02.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align02);

        groupAlign.add(align21);
        align21.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/left-middle.png"))); // NOI18N
        align21.setName("align21"); // NOI18N
        align21.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align21);

        groupAlign.add(align11);
        align11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/center-middle.png"))); // NOI18N
        align11.setName("align11"); // NOI18N
        align11.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align11);

        groupAlign.add(align01);
        align01.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/right-middle.png"))); // NOI18N
        align01.setName("align01"); // NOI18N
        align01.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align01);

        groupAlign.add(align20);
        align20.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/left-bottom.png"))); // NOI18N
        align20.setName("align20"); // NOI18N
        align20.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align20);

        groupAlign.add(align10);
        align10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/center-bottom.png"))); // NOI18N
        align10.setName("align10"); // NOI18N
        align10.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align10);

        groupAlign.add(align00);
        align00.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/right-bottom.png"))); // NOI18N
        align00.setName("align00"); // NOI18N
        align00.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align00);

        org.jdesktop.layout.GroupLayout pnlAlignContainerLayout = new org.jdesktop.layout.GroupLayout(pnlAlignContainer);
        pnlAlignContainer.setLayout(pnlAlignContainerLayout);
        pnlAlignContainerLayout.setHorizontalGroup(
            pnlAlignContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 94, Short.MAX_VALUE)
            .add(pnlAlignContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlAlignContainerLayout.createSequentialGroup()
                    .add(pnlAlignment, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            )
        );
        pnlAlignContainerLayout.setVerticalGroup(
            pnlAlignContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 88, Short.MAX_VALUE)
            .add(pnlAlignContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlAlignContainerLayout.createSequentialGroup()
                    .add(pnlAlignment, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            )
        );

        pnlStyles.setName("pnlStyles"); // NOI18N
        // Three rows and any number of columns, so the three style toggles stack vertically as the
        // side properties assume.
        pnlStyles.setLayout(new java.awt.GridLayout(3, 0));

        chkBold.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/font-bold.png"))); // NOI18N
        chkBold.setToolTipText("#Font_Bold");
        chkBold.setName("chkBold"); // NOI18N
        chkBold.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlStyles.add(chkBold);

        chkItalic.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/font-italic.png"))); // NOI18N
        chkItalic.setToolTipText("#Font_Italic");
        chkItalic.setName("chkItalic"); // NOI18N
        chkItalic.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlStyles.add(chkItalic);

        chkUnderline.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/font-underline.png"))); // NOI18N
        chkUnderline.setToolTipText("#Font_Underline");
        chkUnderline.setName("chkUnderline"); // NOI18N
        chkUnderline.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlStyles.add(chkUnderline);

        lblSize.setText("#Font_Size");
        lblSize.setName("lblSize"); // NOI18N

        pnlChooseColor.setName("pnlChooseColor"); // NOI18N
        pnlChooseColor.setPreferredSize(new java.awt.Dimension(120, 28));
        // The palette button sits at the east edge and the swatch fills the rest.
        pnlChooseColor.setLayout(new java.awt.BorderLayout());

        btnChooseColor.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/palette22.png"))); // NOI18N
        btnChooseColor.setName("btnChooseColor"); // NOI18N
        btnChooseColor.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlChooseColor.add(btnChooseColor, java.awt.BorderLayout.EAST);

        // Initial white swatch; the colour binding overwrites it with the label's colour on every
        // bind.
        pnlColor.setBackground(new java.awt.Color(255, 255, 255));
        pnlColor.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1), javax.swing.BorderFactory.createEtchedBorder(new java.awt.Color(204, 204, 204), new java.awt.Color(102, 102, 102))));
        pnlColor.setName("pnlColor"); // NOI18N
        pnlColor.setPreferredSize(new java.awt.Dimension(113, 28));

        org.jdesktop.layout.GroupLayout pnlColorLayout = new org.jdesktop.layout.GroupLayout(pnlColor);
        pnlColor.setLayout(pnlColorLayout);
        pnlColorLayout.setHorizontalGroup(
            pnlColorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 126, Short.MAX_VALUE)
        );
        pnlColorLayout.setVerticalGroup(
            pnlColorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 22, Short.MAX_VALUE)
        );

        pnlChooseColor.add(pnlColor, java.awt.BorderLayout.CENTER);

        pnlText.setName("pnlText"); // NOI18N
        pnlText.setPreferredSize(new java.awt.Dimension(120, 100));

        textArea.setName("textArea"); // NOI18N
        pnlText.setViewportView(textArea);

        jPanel2.setName("jPanel2"); // NOI18N
        // Left-aligned with no gaps so the two tool buttons touch, as their joined-side properties
        // expect.
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT, 0, 0));

        groupMode.add(btnSelect);
        btnSelect.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/select22.png"))); // NOI18N
        btnSelect.setName("btnSelect"); // NOI18N
        btnSelect.setPreferredSize(new java.awt.Dimension(32, 32));
        jPanel2.add(btnSelect);

        groupMode.add(btnText);
        btnText.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/text22.png"))); // NOI18N
        // Makes the text tool, the action mode, the starting state.
        btnText.setSelected(true);
        btnText.setName("btnText"); // NOI18N
        btnText.setPreferredSize(new java.awt.Dimension(32, 32));
        jPanel2.add(btnText);

        pnlCalendarMode.setName("pnlCalendarMode"); // NOI18N

        // The three calendar radio buttons share one group, so at most one is selected, and none
        // is until bind selects one.
        groupCalendar.add(rbFreeText);
        rbFreeText.setText("#Free_Text");
        rbFreeText.setName("rbFreeText"); // NOI18N

        groupCalendar.add(rbMonth);
        rbMonth.setText("#Month");
        rbMonth.setName("rbMonth"); // NOI18N

        groupCalendar.add(rbYear);
        rbYear.setText("#Year");
        rbYear.setName("rbYear"); // NOI18N

        spOffset.setMaxChecked(false);
        spOffset.setMinChecked(false);
        spOffset.setName("spOffset"); // NOI18N
        spOffset.setShowButtons(false);
        spOffset.setShowScroll(true);

        org.jdesktop.layout.GroupLayout pnlCalendarModeLayout = new org.jdesktop.layout.GroupLayout(pnlCalendarMode);
        pnlCalendarMode.setLayout(pnlCalendarModeLayout);
        pnlCalendarModeLayout.setHorizontalGroup(
            pnlCalendarModeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCalendarModeLayout.createSequentialGroup()
                .add(pnlCalendarModeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(rbFreeText)
                    .add(pnlCalendarModeLayout.createSequentialGroup()
                        .add(pnlCalendarModeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(rbMonth)
                            .add(rbYear))
                        .add(17, 17, 17)
                        .add(spOffset, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 57, Short.MAX_VALUE)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        pnlCalendarModeLayout.setVerticalGroup(
            pnlCalendarModeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCalendarModeLayout.createSequentialGroup()
                .add(rbFreeText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCalendarModeLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCalendarModeLayout.createSequentialGroup()
                        .add(rbMonth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(rbYear, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(pnlCalendarModeLayout.createSequentialGroup()
                        .add(8, 8, 8)
                        .add(spOffset, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(10, Short.MAX_VALUE))
        );

        // The panel is stacked top to bottom: tool buttons, font, size, alignment grid with style
        // buttons beside it, colour, calendar options, then the text area.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCalendarMode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(pnlChooseColor, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
                    .add(cbFont, 0, 160, Short.MAX_VALUE)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                            .add(lblSize)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(cbSize, 0, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                        .add(org.jdesktop.layout.GroupLayout.LEADING, layout.createSequentialGroup()
                            .add(pnlAlignContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                            .add(pnlStyles, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                    .add(pnlText, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbFont, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(lblSize, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 19, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbSize, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlStyles, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 83, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(pnlAlignContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 88, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlChooseColor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCalendarMode, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlText, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 101, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JToggleButton align00;
    private javax.swing.JToggleButton align01;
    private javax.swing.JToggleButton align02;
    private javax.swing.JToggleButton align10;
    private javax.swing.JToggleButton align11;
    private javax.swing.JToggleButton align12;
    private javax.swing.JToggleButton align20;
    private javax.swing.JToggleButton align21;
    private javax.swing.JToggleButton align22;
    private javax.swing.JButton btnChooseColor;
    private javax.swing.JToggleButton btnSelect;
    private javax.swing.JToggleButton btnText;
    /**
     * Raw JComboBox that, outside design mode, holds the sample Font objects built in the
     * constructor.
     */
    private javax.swing.JComboBox cbFont;
    /**
     * Holds the preset Float sizes and is editable; its selected item is bound to the label's
     * fontSize.
     */
    private javax.swing.JComboBox cbSize;
    private javax.swing.JToggleButton chkBold;
    private javax.swing.JToggleButton chkItalic;
    private javax.swing.JToggleButton chkUnderline;
    private javax.swing.ButtonGroup groupAlign;
    private javax.swing.ButtonGroup groupCalendar;
    private javax.swing.ButtonGroup groupMode;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JLabel lblSize;
    private javax.swing.JPanel pnlAlignContainer;
    private javax.swing.JPanel pnlAlignment;
    private javax.swing.JPanel pnlCalendarMode;
    private javax.swing.JPanel pnlChooseColor;
    private javax.swing.JPanel pnlColor;
    private javax.swing.JPanel pnlStyles;
    private javax.swing.JScrollPane pnlText;
    private javax.swing.JRadioButton rbFreeText;
    private javax.swing.JRadioButton rbMonth;
    private javax.swing.JRadioButton rbYear;
    /**
     * Offset spinner read and written with getInt and setInt; it is hidden while the free-text
     * calendar mode is chosen.
     */
    private BigSpinner spOffset;
    private javax.swing.JTextArea textArea;
    // End of variables declaration//GEN-END:variables
}
