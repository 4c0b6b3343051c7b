/*
 * A Swing panel that edits one LabelStyle at a time. It has a font family combo, an editable size
 * combo, bold, italic and underline toggles, a 3×3 grid of alignment toggles, and a colour swatch
 * with a chooser button. bind() points the panel at a style. Size, colour and the three style
 * toggles follow the style through one reusable Beans Binding group. Font family and alignment are
 * pushed into the combo and grid by hand, and listeners write them back. Every listener reads the
 * shared item field and writes to a style only while item is not null.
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
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractButton;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jvnet.substance.button.ClassicButtonShaper;
import org.jvnet.substance.button.StandardButtonShaper;
import org.jvnet.substance.combo.WidestComboPopupPrototype;
import org.jvnet.substance.utils.SubstanceConstants.Side;

import jaldevel.logic.album.LabelStyle;
import jaldevel.ui.design.ColorFixCellRenderer;
import jaldevel.ui.design.Design;
import jaldevel.utils.Strings;

/**
 * Holds at most one bound style in item, and one instance can be rebound many times: the binding
 * group is built on the first non-null bind and reused after that.
 */
public class LabelStyleEditor extends javax.swing.JPanel
{
    /**
     * Client property keys on each alignment toggle; setupAlignButtons stores an Integer of -1, 0
     * or 1 under each, and selectAlignButton and the toggle listener read them back.
     */
    private static final String LABEL_HALIGN = "labelHAlign";
    private static final String LABEL_VALIGN = "labelVAlign";
    /**
     * The style being edited, or null when nothing is bound; every listener checks it before
     * writing, so the controls can be used with no effect on any style.
     */
    private LabelStyle item;
    /**
     * Created on the first bind with a non-null style and kept for the life of the panel; later
     * binds retarget its bindings instead of building new ones.
     */
    private BindingGroup group;
    
    public LabelStyleEditor()
    {
        // Must come first, since every component field used below is created here.
        initComponents();
        
        Strings.localize(this);
        
        // The palette button and a click anywhere on the swatch both open the same chooser dialog.
        btnChooseColor.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                showColorChooser();
            }
        });
        
        pnlColor.addMouseListener(new MouseAdapter()
        {
            @Override
            public void mouseClicked(MouseEvent e) 
            {
                showColorChooser();
            }
        });
        
        // Outside the form designer the font list and the Substance and alignment client
        // properties are set up; bind relies on the LABEL_HALIGN and LABEL_VALIGN values stored
        // here.
        if (!Design.isNetBeansDesignMode())
        {
            setupAlignButtons();
            setupFonts();
        }
    }

    /* 
     * get the currently bound style
     */
    public LabelStyle getCurrentStyle()
    {
        return item;
    }
    
    
    /**
     * Points the editor at item, or detaches it when item is null; on detach the controls keep
     * showing the last values. For a non-null style the font combo and alignment grid are set by
     * hand first, then the group is created once or retargeted, and bound.
     */
    public void bind(LabelStyle item)
    {
        // Assigned before the combo and toggles change below, so the listeners they fire write to
        // the new style, and they only write back values just read from it.
        this.item = item;
        if (item == null)
        {
            // Unbinding stops control changes from reaching the previous style; group is still
            // null if no style was ever bound.
            if (group != null)
                group.unbind();
            return;
        }
        
        // Linear search comparing each Font's getName with the stored name, the same getName value
        // the font listener saves; on no match the combo keeps its previous selection and nothing
        // is written.
        for(int i = 0; i < cbFont.getItemCount(); i++)
        {
            if (((Font) cbFont.getItemAt(i)).getName().equals(item.getFontName()))
            {
                cbFont.setSelectedIndex(i);
                break;
            }
        }
        
        //align
        selectAlignButton();
        
        // First non-null bind builds five READ_WRITE bindings from style properties to controls;
        // they stay inactive until group.bind() below, which copies the style's values into the
        // controls first.
        if (group == null)
        {
            group = new BindingGroup();

            // The size presets are Float values, so picking one from the list hands fontSize a
            // Float through selectedItem.
            Binding binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    item, BeanProperty.<LabelStyle, Float>create("fontSize"), 
                    cbSize, BeanProperty.<JComboBox, Object>create("selectedItem"));
            group.addBinding(binding);

            // Binding the swatch's background makes the colour show in the panel itself;
            // showColorChooser also writes both ends.
            binding = Bindings.createAutoBinding(
                AutoBinding.UpdateStrategy.READ_WRITE,
                item, BeanProperty.<LabelStyle, Color>create("color"), 
                pnlColor, BeanProperty.<JPanel, Color>create("background"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                AutoBinding.UpdateStrategy.READ_WRITE,
                item, BeanProperty.<LabelStyle, Boolean>create("bold"), 
                chkBold, BeanProperty.<JToggleButton, Boolean>create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                AutoBinding.UpdateStrategy.READ_WRITE,
                item, BeanProperty.<LabelStyle, Boolean>create("italic"), 
                chkItalic, BeanProperty.<JToggleButton, Boolean>create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                AutoBinding.UpdateStrategy.READ_WRITE,
                item, BeanProperty.<LabelStyle, Boolean>create("underline"), 
                chkUnderline, BeanProperty.<JToggleButton, Boolean>create("selected"));
            group.addBinding(binding);
        }
        else
        {
            // Beans Binding does not allow a source change on a bound binding, so the group is
            // unbound before each binding is pointed at the new style.
            group.unbind();
            
            for(Binding binding : group.getBindings())
                binding.setSourceObject(item);
        }
        
        // Copies each style value into its control, then keeps both sides in step until the next
        // bind or a null bind.
        group.bind();
    }

    
    /**
     * Hides or shows the whole row holding the palette button and swatch; the bindings keep
     * running either way.
     */
    public void setColorChooserVisible(boolean isVisible)
    {
        pnlChooseColor.setVisible(isVisible);
    }

    
    public boolean isColorChooserVisible()
    {
        return pnlChooseColor.isVisible();
    }

    
            
    /**
     * Opens a modal chooser seeded with the style's colour, or with the swatch's colour when no
     * style is bound. JColorChooser.showDialog returns null on cancel, which leaves both
     * untouched.
     */
    private void showColorChooser()
    {
        Color color = JColorChooser.showDialog(
                this, 
                Strings.get("Choose_Color"), 
                item != null ? item.getColor() : pnlColor.getBackground());
        if (color != null)
        {
            if (item != null)
                item.setColor(color);

            // Set directly as well, so the swatch changes even when no style is bound and no
            // binding can carry the value.
            pnlColor.setBackground(color);
        }        
    }

    
    /**
     * Selects the toggle whose stored offsets equal the style's HAlign and VAlign; for example
     * HAlign 0 and VAlign 1 selects align12. With no style, align22 is selected; if no toggle
     * matches, the earlier selection stays.
     */
    private void selectAlignButton()
    {
        if (item != null)
        {
            for(Component c : pnlAlignment.getComponents())
            {
                // Every child of pnlAlignment is one of the nine toggles, so this cast holds;
                // setSelected fires that toggle's ChangeListener, which writes the same two values
                // back to the style.
                JToggleButton btn = (JToggleButton) c;
                
                if (((Integer) btn.getClientProperty(LABEL_HALIGN)).intValue() == item.getHAlign() &&
                    ((Integer) btn.getClientProperty(LABEL_VALIGN)).intValue() == item.getVAlign())
                    btn.setSelected(true);
            }
        }
        else
            align22.setSelected(true);
    }
    
    /**
     * Fills the font combo with one 16-point regular Font per installed family; the combo then
     * holds Font objects, which bind matches by getName. Also loads the size presets.
     */
    private void setupFonts()
    {
        // setup font name
        String[] allFontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        Font[] allFonts = new Font[allFontNames.length];

        // Only the size of the list entries; the style's own size comes from cbSize.
        Float fontSize = 16f;
        
        for(int i = 0; i < allFontNames.length; i++)
        {
            HashMap<TextAttribute, Object> m = new HashMap<TextAttribute, Object>();       
            m.put(TextAttribute.FAMILY, allFontNames[i]);
            m.put(TextAttribute.SIZE, fontSize);
            m.put(TextAttribute.POSTURE, TextAttribute.POSTURE_REGULAR);
            // With no FONT key in the map, Font.getFont builds a new font from these family, size
            // and posture attributes.
            allFonts[i] = Font.getFont(m);
        }

        cbFont.setModel(new DefaultComboBoxModel(allFonts));
        cbFont.setRenderer(new ColorFixCellRenderer(new LabelEditor.FontListCellRenderer()));
        // Substance reads this key to size the popup to its widest entry, so long family names fit
        // while the combo itself stays narrow.
        cbFont.putClientProperty("substancelaf.comboPopupPrototype", new WidestComboPopupPrototype());
        
        cbFont.addItemListener(new ItemListener()
        {
            @Override
            public void itemStateChanged(ItemEvent e)
            {
                // Item events fire for both the deselected and the selected entry; only SELECTED
                // writes, and only while a style is bound.
                if (item != null && e.getStateChange() == ItemEvent.SELECTED)
                    item.setFontName(((Font)e.getItem()).getName());
            }
        });

        // Editable, so sizes other than the 17 presets can be typed in.
        cbSize.setEditable(true);
        cbSize.setModel(new DefaultComboBoxModel(new Float[]
            { 6f, 8f, 9f, 10f, 11f, 12f, 14f, 16f, 18f, 20f, 24f, 30f, 36f, 48f, 60f, 72f, 96f }));
    }

    /**
     * Applies Substance shapes and side properties, and tags each alignment toggle with its
     * offsets and a listener that writes them to the style.
     */
    private void setupAlignButtons()
    {
        // A shared shaper with a fixed corner radius of 4, used by the three style toggles and all
        // nine alignment toggles.
        StandardButtonShaper buttonShaper = new StandardButtonShaper()
        {
            @Override
            public float getCornerRadius(AbstractButton btn, Insets insets)
            {
                return 4;
            }
        };
            
        btnChooseColor.putClientProperty("substancelaf.buttonShaper", new ClassicButtonShaper());
        chkBold.putClientProperty("substancelaf.buttonShaper", buttonShaper);
        chkItalic.putClientProperty("substancelaf.buttonShaper", buttonShaper);
        chkUnderline.putClientProperty("substancelaf.buttonShaper", buttonShaper);    
        // Bold, italic and underline are stacked in pnlStyles' single column, so each gets
        // straight sides where it meets a neighbour: bold at the bottom, italic at top and bottom,
        // underline at the top.
        chkBold.putClientProperty("substancelaf.buttonside", Side.BOTTOM);    
        chkItalic.putClientProperty("substancelaf.buttonside", new Side[] { Side.TOP, Side.BOTTOM });    
        chkUnderline.putClientProperty("substancelaf.buttonside", Side.TOP);    
        chkBold.putClientProperty("substancelaf.buttonopenSide", Side.BOTTOM);    
        chkItalic.putClientProperty("substancelaf.buttonopenSide", Side.BOTTOM);    
           
        // i and j each run 0..2 and pick the toggle named align<i><j>. The stored offsets are i-1
        // and j-1, so align00 gets (-1,-1), align11 gets (0,0) and align22 gets (1,1).
        for(int i = 0; i <= 2; i++)
            for(int j = 0; j <= 2; j++)
            {
                // Scans the grid for the child with that name; the break at the end stops after
                // the first match.
                for(int k = 0; k < pnlAlignment.getComponentCount(); k++)
                {
                    JToggleButton btn = (JToggleButton) pnlAlignment.getComponent(k);
                    String name = "align" + Integer.toString(i) + Integer.toString(j);
                    if (!btn.getName().equals(name)) 
                        continue;

                    btn.putClientProperty("substancelaf.buttonShaper", buttonShaper);

                    btn.putClientProperty(LABEL_HALIGN, i - 1);
                    btn.putClientProperty(LABEL_VALIGN, j - 1);

                    // Writes only for the selected toggle; buttonGroup1 also fires this for the
                    // toggle it deselects, and that call writes nothing.
                    btn.addChangeListener(new ChangeListener()
                    {
                        @Override
                        public void stateChanged(ChangeEvent e)
                        {
                            JToggleButton btn = (JToggleButton) e.getSource();
                            if (item != null && btn.isSelected())
                            {
                                item.setHAlign((Integer) btn.getClientProperty(LABEL_HALIGN));
                                item.setVAlign((Integer) btn.getClientProperty(LABEL_VALIGN));
                            }
                        }
                    });

                    // pnlAlignment fills row by row from align22 to align00, so j picks the row (2
                    // top, 0 bottom) and i picks the column (2 left, 0 right). Sides that meet a
                    // neighbour go into flatSides, and some of them also go into openSides.
                    HashSet<Side> openSides = new HashSet<Side>();
                    HashSet<Side> flatSides = new HashSet<Side>();

                    // Example align12, top row and middle column: j 2 adds BOTTOM to both sets,
                    // then i 1 adds LEFT and RIGHT to both.
                    if (j == 0) { flatSides.add(Side.TOP); } 
                    if (j == 2) { flatSides.add(Side.BOTTOM); openSides.add(Side.BOTTOM); } 
                    if (j == 1) { flatSides.add(Side.TOP); flatSides.add(Side.BOTTOM); openSides.add(Side.BOTTOM); } 

                    if (i == 0) { flatSides.add(Side.LEFT); } 
                    if (i == 2) { flatSides.add(Side.RIGHT); } 
                    if (i == 1) { flatSides.add(Side.LEFT); flatSides.add(Side.RIGHT);  openSides.add(Side.LEFT); openSides.add(Side.RIGHT); } 

                    // openSides stays empty only for align00 and align20, where j is 0 and i is
                    // not 1; those toggles get no open-side property.
                    if (openSides.size() > 0)
                        btn.putClientProperty("substancelaf.buttonopenSide", openSides.toArray(new Side[openSides.size()]));

                    if (flatSides.size() > 0)
                        btn.putClientProperty("substancelaf.buttonside", flatSides.toArray(new Side[flatSides.size()]));
                    
                    // Stops scanning once the named toggle is configured.
                    break;
                }
            }
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        pnlChooseColor = new javax.swing.JPanel();
        btnChooseColor = new javax.swing.JButton();
        pnlColor = new javax.swing.JPanel();
        lblSize = new javax.swing.JLabel();
        pnlStyles = new javax.swing.JPanel();
        chkBold = new javax.swing.JToggleButton();
        chkItalic = new javax.swing.JToggleButton();
        chkUnderline = new javax.swing.JToggleButton();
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
        cbSize = new javax.swing.JComboBox();
        cbFont = new javax.swing.JComboBox();

        setName("Form"); // NOI18N

        pnlChooseColor.setName("pnlChooseColor"); // NOI18N
        pnlChooseColor.setPreferredSize(new java.awt.Dimension(120, 28));
        pnlChooseColor.setLayout(new java.awt.BorderLayout());

        btnChooseColor.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/palette22.png"))); // NOI18N
        btnChooseColor.setName("btnChooseColor"); // NOI18N
        btnChooseColor.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlChooseColor.add(btnChooseColor, java.awt.BorderLayout.EAST);

        // Initial swatch colour; the colour binding overwrites it on the first non-null bind.
        pnlColor.setBackground(new java.awt.Color(255, 255, 255));
        pnlColor.setBorder(javax.swing.BorderFactory.createCompoundBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1), javax.swing.BorderFactory.createEtchedBorder()));
        pnlColor.setName("pnlColor"); // NOI18N
        pnlColor.setPreferredSize(new java.awt.Dimension(113, 28));

        org.jdesktop.layout.GroupLayout pnlColorLayout = new org.jdesktop.layout.GroupLayout(pnlColor);
        pnlColor.setLayout(pnlColorLayout);
        pnlColorLayout.setHorizontalGroup(
            pnlColorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 93, Short.MAX_VALUE)
        );
        pnlColorLayout.setVerticalGroup(
            pnlColorLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 22, Short.MAX_VALUE)
        );

        pnlChooseColor.add(pnlColor, java.awt.BorderLayout.CENTER);

        lblSize.setText("#Font_Size");
        lblSize.setName("lblSize"); // NOI18N

        pnlStyles.setName("pnlStyles"); // NOI18N
        // Three rows in one column, holding bold, italic and underline from top to bottom.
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

        pnlAlignContainer.setName("pnlAlignContainer"); // NOI18N

        pnlAlignment.setName("pnlAlignment"); // NOI18N
        // Fills row by row in add order, so align22 sits top-left and align00 bottom-right.
        pnlAlignment.setLayout(new java.awt.GridLayout(3, 3));

        // buttonGroup1 lets only one of the nine alignment toggles be selected at a time.
        buttonGroup1.add(align22);
        align22.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/left-top.png"))); // NOI18N
        // Starts selected; selectAlignButton picks this same toggle when no style is bound.
        align22.setSelected(true);
        align22.setName("align22"); // NOI18N
        align22.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align22);

        buttonGroup1.add(align12);
        align12.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/center-top.png"))); // NOI18N
        align12.setName("align12"); // NOI18N
        align12.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align12);

        buttonGroup1.add(align02);
        align02.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/right-top.png"))); // NOI18N
        align02.setName("align02"); // NOI18N
        align02.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align02);

        buttonGroup1.add(align21);
        align21.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/left-middle.png"))); // NOI18N
        align21.setName("align21"); // NOI18N
        align21.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align21);

        buttonGroup1.add(align11);
        align11.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/center-middle.png"))); // NOI18N
        align11.setName("align11"); // NOI18N
        align11.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align11);

        buttonGroup1.add(align01);
        align01.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/right-middle.png"))); // NOI18N
        align01.setName("align01"); // NOI18N
        align01.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align01);

        buttonGroup1.add(align20);
        align20.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/left-bottom.png"))); // NOI18N
        align20.setName("align20"); // NOI18N
        align20.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align20);

        buttonGroup1.add(align10);
        align10.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/Label/center-bottom.png"))); // NOI18N
        align10.setName("align10"); // NOI18N
        align10.setPreferredSize(new java.awt.Dimension(28, 28));
        pnlAlignment.add(align10);

        buttonGroup1.add(align00);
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
                    .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );
        pnlAlignContainerLayout.setVerticalGroup(
            pnlAlignContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 88, Short.MAX_VALUE)
            .add(pnlAlignContainerLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                .add(pnlAlignContainerLayout.createSequentialGroup()
                    .add(pnlAlignment, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
        );

        // Outside design mode setupFonts replaces this model with Float sizes.
        cbSize.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbSize.setName("cbSize"); // NOI18N

        // Outside design mode setupFonts replaces this model with Font objects; bind casts every
        // entry to Font.
        cbFont.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbFont.setMaximumSize(new java.awt.Dimension(240, 32767));
        cbFont.setMinimumSize(new java.awt.Dimension(40, 18));
        cbFont.setName("cbFont"); // NOI18N
        cbFont.setPreferredSize(new java.awt.Dimension(120, 20));

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(cbFont, 0, 127, Short.MAX_VALUE)
            .add(pnlChooseColor, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 127, Short.MAX_VALUE)
            .add(layout.createSequentialGroup()
                .add(lblSize)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbSize, 0, 68, Short.MAX_VALUE))
            .add(layout.createSequentialGroup()
                .add(pnlAlignContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlStyles, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 27, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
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
                .add(pnlChooseColor, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JToggleButton align00;
    private javax.swing.JToggleButton align01;
    private javax.swing.JToggleButton align02;
    private javax.swing.JToggleButton align10;
    private javax.swing.JToggleButton align11;
    private javax.swing.JToggleButton align12;
    private javax.swing.JToggleButton align20;
    private javax.swing.JToggleButton align21;
    /**
     * The default alignment toggle, selected at start and whenever no style is bound.
     */
    private javax.swing.JToggleButton align22;
    private javax.swing.JButton btnChooseColor;
    private javax.swing.ButtonGroup buttonGroup1;
    /**
     * Holds Font entries after setupFonts; its listener saves the chosen entry's name into the
     * style.
     */
    private javax.swing.JComboBox cbFont;
    private javax.swing.JComboBox cbSize;
    private javax.swing.JToggleButton chkBold;
    private javax.swing.JToggleButton chkItalic;
    private javax.swing.JToggleButton chkUnderline;
    private javax.swing.JLabel lblSize;
    private javax.swing.JPanel pnlAlignContainer;
    /**
     * Parent of the nine alignment toggles only; selectAlignButton and setupAlignButtons cast each
     * child to JToggleButton.
     */
    private javax.swing.JPanel pnlAlignment;
    private javax.swing.JPanel pnlChooseColor;
    /**
     * Its background is bound READ_WRITE to the style's colour and is also set directly by
     * showColorChooser.
     */
    private javax.swing.JPanel pnlColor;
    private javax.swing.JPanel pnlStyles;
    // End of variables declaration//GEN-END:variables
}
