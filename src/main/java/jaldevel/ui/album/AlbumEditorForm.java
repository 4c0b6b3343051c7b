/*
 * Builds and runs the album page editor screen. It has a scrollable AlbumEditor canvas, a side
 * strip of tabs holding image browsers and element editors, and a toolbar with undo, redo,
 * lock-all, position, size, rotation, opacity and zoom controls. bind(OrderImage) opens a page,
 * picks the templates or calendar tab by product and binds the browsers. The canvas reports
 * selection changes through selectedItemChanged, which binds the toolbar to the selected element
 * and switches to the matching editor tab. Opacity is kept in step by a beansbinding group.
 * Position, size and rotation go both ways through propertyChange, and the isBinding and
 * ignoreChange flags stop values bouncing back and forth.
 */
package jaldevel.ui.album;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;

import jaldevel.logic.EditingController;
import jaldevel.logic.EditorComponent;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumDrawing;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumImageBase;
import jaldevel.logic.album.AlbumImageType;
import jaldevel.logic.album.AlbumLabel;
import jaldevel.logic.album.AlbumPage;
import jaldevel.logic.album.TemplatePreview;
import jaldevel.logic.calendar.CalendarLabel;
import jaldevel.logic.calendar.CalendarTable;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.ui.calendar.CalendarEditor;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.CenterBoundedRangeModel;
import jaldevel.ui.common.ImageBrowser;
import jaldevel.ui.common.ZoomScroller;
import jaldevel.utils.Strings;

public class AlbumEditorForm extends EditorComponent implements AlbumEditorContainer, PropertyChangeListener {

    /**
     * Units a position entry can carry. The shared position provider maps a typed suffix to one of
     * these and treats text with no suffix as millimetres.
     */
    private enum PosMode {

        px, cm, mm, in, percent
    };
    /**
     * Page image being edited. It is set only when AlbumEditor.openAlbumPage succeeds.
     * selectedItemChanged reads its order for the controller, so a successful bind must come
     * before any non-null selection.
     */
    private OrderImage orderImage;
    /**
     * True only while bindToolbar runs. propertyChange returns at once during that time, so the
     * spinner values and bindings it sets are not written back into an element.
     */
    private boolean isBinding = false;
    /**
     * Opacity bindings, made on the first non-null element and reused afterwards by swapping their
     * source object instead of building new bindings.
     */
    private BindingGroup groupEx;
    /**
     * Maps element property names as fired in PropertyChangeEvents to the spinner that shows them.
     * This is how an element change finds its field.
     */
    private HashMap<String, BigSpinner> boundSpinners;
    /**
     * Set when the optimal scale cannot be known yet (getOptimalScale returned 0 or less). paint
     * then tries once more.
     */
    private boolean resizeOnFirstPaint = false;

    public AlbumEditorForm() {

        // initComponents must run first, because every later step uses the components it creates.
        initComponents();
        // The scale slider is not built by initComponents; it belongs to the ZoomScroller, so it
        // can only be fetched once zoom exists.
        scaleSlider = zoom.getScaleSlider();
        // Runs after every child exists, so the whole tree is localized in one pass.
        Strings.localize(this);
        albumEditor.setContainer(this);
        lineEditor.setEditorForm(this);
        labelEditor.setEditorForm(this);
        calendarEditor.setEditorForm(this);

        // Client properties read by the Substance look and feel to keep these buttons from drawing
        // flat. Look-and-feels that do not know a key ignore it.
        btnUndo.putClientProperty("substancelaf.componentFlat", false);
        btnRedo.putClientProperty("substancelaf.componentFlat", false);
        btnLock.putClientProperty("substancelaf.componentFlat", false);

        // Preview painter for the laf-widget scroll pane preview, keyed by client property.
        scrollPane.putClientProperty("lafwidgets.componentPreviewPainter", new AlbumEditor.AlbumEditorPreviewPainter());
        scrollPane.getHorizontalScrollBar().setModel(new CenterBoundedRangeModel());
        scrollPane.getVerticalScrollBar().setModel(new CenterBoundedRangeModel());
        // SIMPLE_SCROLL_MODE repaints the whole viewport on each scroll rather than copying
        // pixels, in line with the canvas having double buffering turned off in initComponents.
        scrollPane.getViewport().setScrollMode(JViewport.SIMPLE_SCROLL_MODE);
        // An arrow click scrolls 20 pixels and a page step scrolls 80, in both directions.
        scrollPane.getVerticalScrollBar().setUnitIncrement(20);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(20);
        scrollPane.getVerticalScrollBar().setBlockIncrement(80);
        scrollPane.getHorizontalScrollBar().setBlockIncrement(80);

        tabElements.putClientProperty("substancelaf.tabbedpaneverticalOrientation", Boolean.TRUE);
        // Picking an element-editor tab puts that editor into action mode and updates the canvas
        // mode to match; see tabPageChanged.
        tabElements.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                tabPageChanged();
            }
        });

        // Replaces the fixed 800-pixel divider from initComponents with nine tenths of the split
        // pane's current size.
        splitPane.setDividerLocation(0.9D);

        btnRedo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                albumEditor.performRedo();
            }
        });

        btnUndo.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                albumEditor.performUndo();
            }
        });
        btnLock.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // Locks every element on the open page through the canvas.
                albumEditor.lockAll();
            }
        });

        scaleSlider.addChangeListener(new ChangeListener() {

            @Override
            public void stateChanged(ChangeEvent e) {
                // The canvas gets the value together with getValueIsAdjusting, so it can tell a
                // drag still under way from a finished change.
                scaleChanged();
            }
        });
        zoom.getBtnDefault().addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setOptimzalScale();
            }
        });
        // Pushes the slider's starting value to the canvas once, before any user input.
        scaleChanged();

        // opacity is stored as 0..255 but shown and entered as a percentage
        spOpacity.setValueProvider(new BigSpinner.IntegerValueProvider() {

            @Override
            public boolean validate(String str) {
                // Drops one trailing percent sign so "50%" and "50" both pass the integer check.
                if (str.endsWith("%")) {
                    str = str.substring(0, str.length() - 1);
                }
                return super.validate(str);
            }

            @Override
            public Number parse(String str) {
                if (str.endsWith("%")) {
                    str = str.substring(0, str.length() - 1);
                }
                // Turns a percentage into the stored 0..255 scale. For example, "50%" gives 50 *
                // 255 / 100 = 127.5.
                return (super.parse(str).doubleValue() * 255d / 100d);
            }

            @Override
            public String format(Number val) {
                // The reverse of parse: a stored 255 shows as 100 followed by "%", and 127.5 comes
                // back as 50 before the integer formatter.
                return super.format(val.doubleValue() * 100d / 255d) + "%";
            }
        });

        // One provider instance is shared by the X, Y, width and height spinners. Values are held
        // in element units and always shown in millimetres. Typed text may end in px, mm, cm or
        // in; with no suffix it is read as millimetres.
        BigSpinner.ValueProvider posProvider = new BigSpinner.FloatValueProvider() {

            // At most two decimals and no trailing zeros, so 12.5 shows as "12.5" and 3.0 as "3".
            DecimalFormat fmt = new DecimalFormat("0.##");
            PosMode displayMode = PosMode.mm;

            @Override
            public String format(Number val) {
                // A null value leaves the field empty instead of failing in the unit conversion.
                if (val == null) {
                    return "";
                }
                return fmt.format(AlbumElement.unitsToMm(val.floatValue()));
            }

            @Override
            public Double parse(String str) {
                PosMode tmp = PosMode.mm;
                // Lower-casing first lets "5CM" or "2IN" be read the same as "5cm" or "2in".
                str = str.toLowerCase();
                // Each recognised suffix is two characters long and is cut off before the number
                // is parsed. For example, "2.5cm" becomes "2.5" with cm, which is stored as
                // mmToUnits(25).
                if (str.endsWith("px")) {
                    tmp = PosMode.px;
                    str = str.substring(0, str.length() - 2);
                } else if (str.endsWith("mm")) {
                    tmp = PosMode.mm;
                    str = str.substring(0, str.length() - 2);
                } else if (str.endsWith("cm")) {
                    tmp = PosMode.cm;
                    str = str.substring(0, str.length() - 2);
                } else if (str.endsWith("in")) {
                    tmp = PosMode.in;
                    str = str.substring(0, str.length() - 2);
                } else if (isIncomplete(str)) {
                    // A suffix still being typed, "5c" on the way to "5cm", counts as none yet,
                    // so the text stays in the field.
                    str = str.substring(0, str.length() - 1);
                }
                Number x = super.parse(str);
                // Text the float parser rejects gives null here, before any unit conversion.
                if (x == null) {
                    return null;
                }
                float v = x.floatValue();
                // px, and any mode without its own case, falls to default and returns the number
                // unchanged, so pixel input is taken as element units directly.
                switch (tmp) {
                    case in:
                        return (double) AlbumElement.inToUnits(v);
                    case mm:
                        return (double) AlbumElement.mmToUnits(v);
                    case cm:
                        // Centimetres become millimetres (×10) and then units, so "1cm" and "10mm"
                        // give the same value.
                        return (double) AlbumElement.mmToUnits(v * 10f);
                    default:
                        return (double) v;
                }
            }

            // Characters allowed while typing: digits, decimal separators, the minus sign and
            // every letter of the px, mm, cm and in suffixes.
            private char chars[] = "0123456789.,-pmcixn".toCharArray();

            @Override
            public boolean validate(String str) {
                // Checks only that each character is in the allowed set, not their order, so badly
                // ordered text gets past this and is left to parse. An empty string passes because
                // the loop never runs.
                for (char c : str.toCharArray()) {
                    boolean found = false;
                    for (char x : chars) {
                        if (c == x) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        return false;
                    }
                }
                return true;
            }

            @Override
            public boolean isIncomplete(String str) {
                // Text ending in the first letter of a suffix counts as unfinished. A trailing "m"
                // after "c" is excluded because "cm" is already a whole suffix.
                return super.isIncomplete(str)
                        || str.endsWith("p")
                        || str.endsWith("m") && !str.endsWith("cm")
                        || str.endsWith("c")
                        || str.endsWith("i");
            }
        };
        // The spinners share the provider, which keeps no per-spinner state besides its formatter.
        spX.setValueProvider(posProvider);
        spY.setValueProvider(posProvider);
        spW.setValueProvider(posProvider);
        spH.setValueProvider(posProvider);
        // Rotation shows with one decimal; the -180..180 range and the 0.1 step are set in
        // initComponents.
        spRotation.setValueProvider(new BigSpinner.FloatValueProvider() {

            DecimalFormat fmt = new DecimalFormat("0.0");

            @Override
            public String format(Number val) {
                return val != null ? fmt.format(val.doubleValue()) : "";
            }
        });

        // The form hears each spinner's "float" change and writes it to the bound element in
        // propertyChange.
        spX.addPropertyChangeListener(this);
        spY.addPropertyChangeListener(this);
        spW.addPropertyChangeListener(this);
        spH.addPropertyChangeListener(this);
        spRotation.addPropertyChangeListener(this);

        // Leaving any toolbar value field commits the pending edit on the canvas.
        FocusListener onLeave = new FocusAdapter() {

            @Override
            public void focusLost(FocusEvent e) {
                albumEditor.applyEdit();
            }
        };

        spOpacity.addFocusListener(onLeave);
        spX.addFocusListener(onLeave);
        spY.addFocusListener(onLeave);
        spW.addFocusListener(onLeave);
        spH.addFocusListener(onLeave);
        spRotation.addFocusListener(onLeave);
        slOpacity.addFocusListener(onLeave);

        // Keys must match the property names AlbumElement fires. Rotation arrives as "degrees",
        // not "rotation".
        boundSpinners = new HashMap<>();
        boundSpinners.put("x", spX);
        boundSpinners.put("y", spY);
        boundSpinners.put("width", spW);
        boundSpinners.put("height", spH);
        boundSpinners.put("degrees", spRotation);
    }
    /**
     * Element the toolbar now shows, or null. The form is registered as a listener on it and must
     * be removed before another element takes its place.
     */
    AlbumElement boundElement = null;

    private void bindToolbar(AlbumElement element) {
        isBinding = true;
        // The finally block clears isBinding even if a step throws, so propertyChange is never
        // left muted.
        try {
            if (element != null) {
                // The first non-null element creates two READ_WRITE bindings, one from its opacity
                // to the slider and one to the percent spinner, and registers the form on the
                // element before binding.
                if (groupEx == null) {
                    this.groupEx = new BindingGroup();
                    AutoBinding binding;

                    binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                            element, BeanProperty.create("opacity"), slOpacity, BeanProperty.create("int"));
                    groupEx.addBinding(binding);

                    binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE,
                            element, BeanProperty.create("opacity"), spOpacity, BeanProperty.create("int"));
                    groupEx.addBinding(binding);
                    element.addPropertyChangeListener(this);
                    groupEx.bind();
                } else {
                    // Moves the form's listener from the old element to the new one, so changes on
                    // the previous selection no longer reach the toolbar.
                    if (boundElement != null) {
                        boundElement.removePropertyChangeListener(this);
                    }
                    element.addPropertyChangeListener(this);
                    // The bindings are unbound while their source object is replaced, then bound
                    // again to the new element.
                    groupEx.unbind();
                    for (Binding binding : groupEx.getBindings()) {
                        binding.setSourceObject(element);
                    }
                    groupEx.bind();
                }
                // These setValue calls raise spinner "float" events, which propertyChange drops
                // because isBinding is still true.
                spX.setValue(element.getX());
                spY.setValue(element.getY());
                spW.setValue(element.getWidth());
                spH.setValue(element.getHeight());
                spRotation.setValue(element.getDegrees());
                pnlLocation.setVisible(true);
                sepLocation.setVisible(true);
                pnlSize.setVisible(true);
                sepSize.setVisible(true);
                pnlAngle.setVisible(true);
                sepAngle.setVisible(true);
                slOpacity.setVisible(true);
                spOpacity.setVisible(true);
                // Width and height depend only on isResizable. Position, rotation and opacity are
                // disabled when the element is locked, so a locked but resizable element can still
                // change size here.
                spW.setEnabled(element.isResizable());
                spH.setEnabled(element.isResizable());
                spX.setEnabled(!element.isLocked());
                spY.setEnabled(!element.isLocked());
                spRotation.setEnabled(!element.isLocked());
                spOpacity.setEnabled(!element.isLocked());
                slOpacity.setEnabled(!element.isLocked());
                // Showing or hiding panels changes the toolbar layout, so it is invalidated and
                // repainted.
                toolBar.invalidate();
                toolBar.repaint();
            } else {
                // With no selection, the opacity bindings are cut, the old element loses its
                // listener and every element field is hidden. Undo, redo, lock and zoom stay
                // visible.
                if (groupEx != null) {
                    groupEx.unbind();
                }
                if (boundElement != null) {
                    boundElement.removePropertyChangeListener(this);
                }
                pnlLocation.setVisible(false);
                sepLocation.setVisible(false);
                pnlSize.setVisible(false);
                sepSize.setVisible(false);
                pnlAngle.setVisible(false);
                sepAngle.setVisible(false);
                slOpacity.setVisible(false);
                spOpacity.setVisible(false);
                toolBar.invalidate();
                toolBar.repaint();
            }
            // Recorded last, after listeners have moved, so the next call knows which element to
            // detach.
            boundElement = element;
        } finally {
            isBinding = false;
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        if (isBinding) {
            return;
        }
        // Events come from two sources. An element event copies its new value into the matching
        // spinner with ignoreChange set. A spinner "float" event writes the spinner's value into
        // the bound element. For example, typing "10cm" in X calls setX(mmToUnits(100)). The
        // element then fires "x", which updates spX with ignoreChange true, so the spinner's
        // resulting event is not written back.
        if (evt.getSource() instanceof AlbumElement) {
            BigSpinner sp = boundSpinners.get(evt.getPropertyName());
            if (sp != null) {
                ignoreChange = true;
                // The new value is cast to Number, which holds for every property listed in
                // boundSpinners.
                sp.setValue(((Number) evt.getNewValue()).doubleValue());
                ignoreChange = false;
            }
        } else {
            // Without a bound element a spinner change has nowhere to go and is dropped.
            if (boundElement != null && evt.getPropertyName().equals("float")) {
                if (!ignoreChange) {
                    // changedByUser runs before the setter, once per spinner event.
                    boundElement.changedByUser();
                    if (evt.getSource() == spX) {
                        boundElement.setX(spX.getFloat());
                    }
                    if (evt.getSource() == spY) {
                        boundElement.setY(spY.getFloat());
                    }
                    if (evt.getSource() == spW) {
                        boundElement.setWidth(spW.getFloat());
                    }
                    if (evt.getSource() == spH) {
                        boundElement.setHeight(spH.getFloat());
                    }
                    if (evt.getSource() == spRotation) {
                        boundElement.setDegrees(spRotation.getFloat());
                    }
                }
            }
        }
    }

    /**
     * Public hook to commit the canvas's pending edit from outside the form.
     */
    public void applyEdit() {
        albumEditor.applyEdit();
    }

    private void tabPageChanged() {
        // Selecting a tab that holds an element editor switches that editor into action mode. The
        // image browser and template tabs have no editor, and the canvas returns to its default
        // mode.
        ElementEditor editor = getCurrentEditor();
        if (editor != null) {
            editor.setActionMode(true);
        }
        elementEditorModeChanged();
    }

    private ElementEditor getCurrentEditor() {
        // The text tab holds the wrapper panel pnlText and the calendar tab holds the scroll pane
        // pnlCalendar, so those panels stand in for their editors. Any other tab returns null.
        Component selected = tabElements.getSelectedComponent();
        if (selected == lineEditor) {
            return lineEditor;
        }
        if (selected == pnlText) {
            return labelEditor;
        }
        if (selected == pnlCalendar) {
            return calendarEditor;
        }
        return null;
    }

    public void elementEditorModeChanged() {
        // The canvas enters Drawing, Text or Calendar mode only while the visible editor is in
        // action mode; otherwise it goes back to Default.
        ElementEditor editor = getCurrentEditor();
        if (editor != null && editor.isActionMode()) {
            if (editor == lineEditor) {
                albumEditor.setEditorMode(AlbumEditor.EditorMode.Drawing);
            } else if (editor == labelEditor) {
                albumEditor.setEditorMode(AlbumEditor.EditorMode.Text);
            } else if (editor == calendarEditor) {
                albumEditor.setEditorMode(AlbumEditor.EditorMode.Calendar);
            }
        } else {
            albumEditor.setEditorMode(AlbumEditor.EditorMode.Default);
        }
    }

    @Override
    public boolean processRightClick() {
        // A right click in action mode leaves it. Returning true tells the caller the click was
        // used.
        ElementEditor editor = getCurrentEditor();
        if (editor != null && editor.isActionMode()) {
            editor.setActionMode(false);
            return true;
        }
        return false;
    }

    @Override
    public boolean processDoubleClick() {
        // A double click enters action mode on the visible editor, the reverse of
        // processRightClick.
        ElementEditor editor = getCurrentEditor();
        if (editor != null && !editor.isActionMode()) {
            editor.setActionMode(true);
            return true;
        }
        return false;
    }

    private void scaleChanged() {
        albumEditor.setScale(scaleSlider.getValue(), scaleSlider.getValueIsAdjusting());
    }

    public void freeResources() {
        albumEditor.freeResources();
    }

    public OrderImage getCurrentImage() {
        return orderImage;
    }

        @Override
    public void bind(OrderImage img) {
        // Only Calendar products show the calendar tab; all others show templates instead. The
        // getParent check keeps a tab from being added twice, and an added tab goes to the end of
        // the strip.
        Product product = img.getOrder().getOrderProperties().getProduct();

        if (product == Product.Calendar) {
            tabElements.remove(pnlTemplates);
            if (pnlCalendar.getParent() == null) {
                tabElements.add(pnlCalendar);
            }
            labelEditor.switchCalendarMode(true);
        } else {
            tabElements.remove(pnlCalendar);
            if (pnlTemplates.getParent() == null) {
                tabElements.add(pnlTemplates);
            }
            labelEditor.switchCalendarMode(false);
        }

        // If the page fails to open, nothing below runs and orderImage keeps the previous image.
        if (albumEditor.openAlbumPage(img)) {
            orderImage = img;

            setOptimzalScale();

            // The images browser is handed the order's controller in the last argument, where the
            // other browsers get a loader or null.
            listImages.bind(img.getOrder(), ImageBrowser.BrowserMode.AlbumElements,
                    new FilterAlbumImages(AlbumImageType.Image),
                    orderImage.getOrder().getController());

            // Only albums load files into the frame, background and mask library (AlbumController);
            // calendars show theirs as it is and digital prints have none, so neither gets a
            // loader and thus no Load and Remove buttons.
            boolean hasLibrary = product == Product.Album;
            listFrames.bind(img.getOrder(), ImageBrowser.BrowserMode.AlbumElements,
                    new FilterAlbumImages(AlbumImageType.Frame),
                    hasLibrary ? new LoadPredefinedImages(AlbumImageType.Frame) : null);

            listBackgrounds.bind(img.getOrder(), ImageBrowser.BrowserMode.AlbumElements,
                    new FilterAlbumImages(AlbumImageType.Background),
                    hasLibrary ? new LoadPredefinedImages(AlbumImageType.Background) : null);

            listMasks.bind(img.getOrder(), ImageBrowser.BrowserMode.AlbumElements,
                    new FilterAlbumImages(AlbumImageType.Mask),
                    hasLibrary ? new LoadPredefinedImages(AlbumImageType.Mask) : null);
            pnlTemplates.bind(img);

            // Clears both editors and the toolbar so nothing from the previous page stays bound.
            labelEditor.unbind();
            lineEditor.unbind();
            bindToolbar(null);
        }
    }

    private void setOptimzalScale() {
        // A result of 0 or less means the canvas cannot compute a scale yet, so the work is left
        // to the first paint.
        int optimalDPI = albumEditor.getOptimalScale();
        if (optimalDPI > 0) {
            scaleSlider.setValue(optimalDPI);
        } else {
            resizeOnFirstPaint = true;
        }
    }

    @Override
    public void paint(Graphics g) {
        // One retry only: the flag is cleared even if the scale is still unknown, so later paints
        // never try again.
        if (resizeOnFirstPaint) {
            int optimalDPI = albumEditor.getOptimalScale();
            if (optimalDPI > 0) {
                scaleSlider.setValue(optimalDPI);
            }
            resizeOnFirstPaint = false;
        }
        super.paint(g);
    }

    public void applyTemplate(TemplatePreview template) {
        albumEditor.applyTemplate(template);
    }

    @Override
    public AlbumElement createElement(Class requiredClass) {
        if (requiredClass == AlbumLabel.class) {
            return labelEditor.createElement();
        } else if (requiredClass == AlbumDrawing.class) {
            return lineEditor.createElement();
        } else if (requiredClass == CalendarTable.class) {
            return calendarEditor.createElement();
        } else if (requiredClass == CalendarLabel.class) {
            return labelEditor.createElement();
        } else {
            return null;
        }
    }

    @Override
    public void selectedItemChanged(AlbumElement item) {
        // Binds the toolbar first, then unbinds the editor of the tab still showing, before the
        // tab is switched below.
        bindToolbar(item);
        if (getCurrentEditor() != null) {
            getCurrentEditor().unbind();
        }
        // Labels, drawings and calendar tables bind their editor and bring its tab forward. Action
        // mode is turned off so the editor works on this element instead of creating one. Other
        // kinds, such as images or the page, leave the tab as it is.
        if (item instanceof AlbumLabel) {
            labelEditor.bind((AlbumLabel) item);
            tabElements.setSelectedComponent(pnlText);
            labelEditor.setActionMode(false);
        } else if (item instanceof AlbumDrawing) {
            lineEditor.bind((AlbumDrawing) item);
            tabElements.setSelectedComponent(lineEditor);
            lineEditor.setActionMode(false);
        } else if (item instanceof CalendarTable) {
            calendarEditor.bind((CalendarTable) item);
            tabElements.setSelectedComponent(pnlCalendar);
            calendarEditor.setActionMode(false);
        }
        if (item != null) {
            // Mirrors the selection in the controller: an image element selects its own order
            // image, and the page itself selects the page image.
            EditingController controller = orderImage.getOrder().getController();
            AlbumImageBase imageBase = item.getAlbumImage();
            if (imageBase != null) {
                controller.selectOrderImage(imageBase.getOrderImage(), imageBase);
            } else if (item instanceof AlbumPage) {
                controller.selectOrderImage(orderImage, item);
            }
        }
    }

    @Override
    public void pagePropertyChanged(AlbumPage albumPage) {
        // Called when page state changes. It keeps undo and redo enabled only while the page has
        // steps to undo or redo.
        btnUndo.setEnabled(albumPage.isUndoPossible());
        btnRedo.setEnabled(albumPage.isRedoPossible());
    }
    private AlbumEditor albumEditor;
    private JButton btnLock;
    private JButton btnRedo;
    private JButton btnUndo;
    private CalendarEditor calendarEditor;
    private JToolBar.Separator jSeparator1;
    private JToolBar.Separator jSeparator2;
    private LabelEditor labelEditor;
    private JLabel lblH;
    private JLabel lblRotation;
    private JLabel lblW;
    private JLabel lblX;
    private JLabel lblY;
    private LineEditor lineEditor;
    private ImageBrowser listBackgrounds;
    private ImageBrowser listFrames;
    private ImageBrowser listImages;
    private ImageBrowser listMasks;
    private JPanel pnlAngle;
    private JScrollPane pnlCalendar;
    private JPanel pnlLocation;
    private JPanel pnlOpacity;
    private JPanel pnlPlaceholder;
    private JPanel pnlSize;
    private TemplateBrowser pnlTemplates;
    private JPanel pnlText;
    private JScrollPane scrollPane;
    private JToolBar.Separator sepAngle;
    private JToolBar.Separator sepLocation;
    private JToolBar.Separator sepSize;
    private JSlider slOpacity;
    private BigSpinner spH;
    /**
     * Shows the 0..255 opacity as a percentage through the provider set in the constructor.
     */
    private BigSpinner spOpacity;
    private BigSpinner spRotation;
    private BigSpinner spW;
    private BigSpinner spX;
    private BigSpinner spY;
    private JSplitPane splitPane;
    private JTabbedPane tabElements;
    private JToolBar toolBar;
    /**
     * Taken from the ZoomScroller in the constructor; initComponents does not create it.
     */
    private JSlider scaleSlider;
    private ZoomScroller zoom;

    private void initComponents() {

        splitPane = new JSplitPane();
        scrollPane = new JScrollPane();
        albumEditor = new AlbumEditor();
        tabElements = new JTabbedPane();
        listImages = new ImageBrowser();
        listFrames = new ImageBrowser();
        listBackgrounds = new ImageBrowser();
        listMasks = new ImageBrowser();
        pnlText = new JPanel();
        labelEditor = new LabelEditor();
        lineEditor = new LineEditor();
        pnlTemplates = new TemplateBrowser();
        pnlCalendar = new JScrollPane();
        calendarEditor = new CalendarEditor();
        toolBar = new JToolBar();
        btnUndo = new JButton();
        btnRedo = new JButton();
        jSeparator2 = new JToolBar.Separator();
        btnLock = new JButton();
        jSeparator1 = new JToolBar.Separator();
        pnlLocation = new JPanel();
        lblX = new JLabel();
        spX = new BigSpinner();
        lblY = new JLabel();
        spY = new BigSpinner();
        sepLocation = new JToolBar.Separator();
        pnlSize = new JPanel();
        lblW = new JLabel();
        spW = new BigSpinner();
        lblH = new JLabel();
        spH = new BigSpinner();
        sepSize = new JToolBar.Separator();
        pnlAngle = new JPanel();
        lblRotation = new JLabel();
        spRotation = new BigSpinner();
        sepAngle = new JToolBar.Separator();
        slOpacity = new JSlider();
        pnlOpacity = new JPanel();
        spOpacity = new BigSpinner();
        pnlPlaceholder = new JPanel();
        zoom = new ZoomScroller();

        setName("Form");
        setLayout(new BorderLayout());

        // Starting divider position, replaced by a proportion in the constructor. Resize weight
        // 1.0 gives all extra width to the canvas.
        splitPane.setDividerLocation(800);
        splitPane.setDividerSize(10);
        splitPane.setResizeWeight(1.0);
        splitPane.setContinuousLayout(true);
        splitPane.setName("splitPane");
        splitPane.setOneTouchExpandable(true);

        scrollPane.setName("scrollPane");

        albumEditor.setDoubleBuffered(false);
        albumEditor.setName("albumEditor");
        // Null layout: the canvas positions any children itself.
        albumEditor.setLayout(null);
        scrollPane.setViewportView(albumEditor);

        splitPane.setLeftComponent(scrollPane);

        tabElements.setTabPlacement(SwingConstants.LEFT);
        tabElements.setMaximumSize(new Dimension(360, 32767));
        tabElements.setMinimumSize(new Dimension(180, 128));
        tabElements.setName("tabElements");
        tabElements.setPreferredSize(new Dimension(240, 369));

        listImages.setName("listImages");
        tabElements.addTab("#Album_Images", listImages);

        listFrames.setName("listFrames");
        tabElements.addTab("#Album_Frames", listFrames);

        listBackgrounds.setName("listBackgrounds");
        tabElements.addTab("#Album_Background", listBackgrounds);

        listMasks.setName("listMasks");
        tabElements.addTab("#Album_Masks", listMasks);

        pnlText.setName("pnlText");
        pnlText.setLayout(new BorderLayout());

        labelEditor.setName("labelEditor");
        pnlText.add(labelEditor, BorderLayout.CENTER);

        tabElements.addTab("#Album_Text", pnlText);

        lineEditor.setName("lineEditor");
        tabElements.addTab("#Album_Drawing", lineEditor);

        pnlTemplates.setName("pnlTemplates");
        tabElements.addTab("#Album_Templates", pnlTemplates);

        pnlCalendar.setBorder(null);
        // No horizontal scrolling, so the calendar editor is sized to the tab's width.
        pnlCalendar.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        pnlCalendar.setName("pnlCalendar");

        calendarEditor.setName("calendarEditor");
        pnlCalendar.setViewportView(calendarEditor);

        tabElements.addTab("#Album_Calendar", pnlCalendar);

        splitPane.setRightComponent(tabElements);

        add(splitPane, BorderLayout.CENTER);

        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setName("toolBar");
        toolBar.setPreferredSize(new Dimension(210, 30));

        btnUndo.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/undo22.png")));
        btnUndo.setText("#Button_Undo");
        btnUndo.setToolTipText("#Button_Undo");
        btnUndo.setFocusable(false);
        btnUndo.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnUndo.setName("btnUndo");
        toolBar.add(btnUndo);

        btnRedo.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/redo22.png")));
        btnRedo.setToolTipText("#Button_Redo");
        btnRedo.setFocusable(false);
        btnRedo.setHorizontalTextPosition(SwingConstants.RIGHT);
        btnRedo.setName("btnRedo");
        toolBar.add(btnRedo);

        jSeparator2.setMinimumSize(new Dimension(6, 0));
        jSeparator2.setName("jSeparator2");
        toolBar.add(jSeparator2);

        btnLock.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/lock22.png")));
        btnLock.setToolTipText("#Lock_All");
        btnLock.setFocusable(false);
        btnLock.setHorizontalTextPosition(SwingConstants.CENTER);
        btnLock.setName("btnLock");
        btnLock.setVerticalTextPosition(SwingConstants.BOTTOM);
        toolBar.add(btnLock);

        jSeparator1.setMinimumSize(new Dimension(6, 0));
        jSeparator1.setName("jSeparator1");
        toolBar.add(jSeparator1);

        pnlLocation.setName("pnlLocation");
        pnlLocation.setOpaque(false);
        pnlLocation.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 5));

        lblX.setText("X:");
        lblX.setName("lblX");
        pnlLocation.add(lblX);

        spX.setMaxChecked(false);
        spX.setMinChecked(false);
        spX.setMinValue(0.0D);
        spX.setMinimumSize(new Dimension(70, 20));
        spX.setName("spX");
        spX.setPreferredSize(new Dimension(70, 20));
        spX.setShowButtons(false);
        spX.setStep(7.874D);
        spX.setWholeSteps(false);
        pnlLocation.add(spX);

        lblY.setText("Y:");
        lblY.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        lblY.setName("lblY");
        pnlLocation.add(lblY);

        spY.setMaxChecked(false);
        spY.setMinChecked(false);
        spY.setMinimumSize(new Dimension(70, 20));
        spY.setName("spY");
        spY.setPreferredSize(new Dimension(70, 20));
        spY.setShowButtons(false);
        spY.setStep(7.874D);
        spY.setWholeSteps(false);
        pnlLocation.add(spY);

        toolBar.add(pnlLocation);

        sepLocation.setMinimumSize(new Dimension(6, 0));
        sepLocation.setName("sepLocation");
        toolBar.add(sepLocation);

        pnlSize.setName("pnlSize");
        pnlSize.setOpaque(false);
        pnlSize.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 5));

        lblW.setText("W:");
        lblW.setName("lblW");
        pnlSize.add(lblW);

        spW.setMaxChecked(false);
        spW.setMinChecked(false);
        spW.setMinimumSize(new Dimension(70, 20));
        spW.setName("spW");
        spW.setPreferredSize(new Dimension(70, 20));
        spW.setShowButtons(false);
        spW.setStep(7.874D);
        spW.setWholeSteps(false);
        pnlSize.add(spW);

        lblH.setText("H:");
        lblH.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
        lblH.setName("lblH");
        pnlSize.add(lblH);

        spH.setMaxChecked(false);
        spH.setMinChecked(false);
        spH.setMinimumSize(new Dimension(70, 20));
        spH.setName("spH");
        spH.setPreferredSize(new Dimension(70, 20));
        spH.setShowButtons(false);
        spH.setStep(7.874D);
        spH.setWholeSteps(false);
        pnlSize.add(spH);

        toolBar.add(pnlSize);

        sepSize.setMinimumSize(new Dimension(6, 0));
        sepSize.setName("sepSize");
        toolBar.add(sepSize);

        pnlAngle.setName("pnlAngle");
        pnlAngle.setOpaque(false);
        pnlAngle.setLayout(new FlowLayout(FlowLayout.LEFT, 1, 5));

        lblRotation.setText("°:");
        lblRotation.setName("lblRotation");
        pnlAngle.add(lblRotation);

        // Rotation is kept between -180 and 180 degrees and stepped by a tenth of a degree.
        spRotation.setMaxValue(180.0D);
        spRotation.setMinValue(-180.0D);
        spRotation.setMinimumSize(new Dimension(70, 20));
        spRotation.setName("spRotation");
        spRotation.setPreferredSize(new Dimension(70, 20));
        spRotation.setShowButtons(false);
        spRotation.setShowScroll(true);
        spRotation.setStep(0.1D);
        spRotation.setWholeSteps(false);
        pnlAngle.add(spRotation);

        toolBar.add(pnlAngle);

        sepAngle.setMinimumSize(new Dimension(6, 0));
        sepAngle.setName("sepAngle");
        toolBar.add(sepAngle);

        // The slider covers the same 0..255 scale as the stored opacity and starts fully opaque.
        slOpacity.setMaximum(255);
        slOpacity.setToolTipText("#Image_Opacity");
        slOpacity.setValue(255);
        slOpacity.setBorder(BorderFactory.createEmptyBorder(5, 0, 0, 0));
        slOpacity.setMinimumSize(new Dimension(80, 23));
        slOpacity.setName("slOpacity");
        slOpacity.setOpaque(false);
        slOpacity.setPreferredSize(new Dimension(80, 23));
        toolBar.add(slOpacity);

        pnlOpacity.setName("pnlOpacity");
        pnlOpacity.setOpaque(false);
        pnlOpacity.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 5));

        spOpacity.setToolTipText("#Image_Opacity");
        spOpacity.setMinimumSize(new Dimension(42, 20));
        spOpacity.setName("spOpacity");
        spOpacity.setPreferredSize(new Dimension(42, 20));
        spOpacity.setShowButtons(false);
        pnlOpacity.add(spOpacity);

        toolBar.add(pnlOpacity);

        pnlPlaceholder.setName("pnlPlaceholder");
        pnlPlaceholder.setOpaque(false);
        // Its very wide preferred width lets it take up spare toolbar space ahead of the zoom
        // control.
        pnlPlaceholder.setPreferredSize(new Dimension(32767, 24));

        GroupLayout pnlPlaceholderLayout = new GroupLayout(pnlPlaceholder);
        pnlPlaceholder.setLayout(pnlPlaceholderLayout);
        pnlPlaceholderLayout.setHorizontalGroup(pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING).add(0, 26, Short.MAX_VALUE));
        pnlPlaceholderLayout.setVerticalGroup(pnlPlaceholderLayout.createParallelGroup(GroupLayout.LEADING).add(0, 28, Short.MAX_VALUE));

        toolBar.add(pnlPlaceholder);

        zoom.setMinimumSize(new Dimension(200, 29));
        zoom.setName("zoom");
        zoom.setPreferredSize(new Dimension(220, 29));
        toolBar.add(zoom);

        add(toolBar, BorderLayout.NORTH);
    }
    /**
     * True only while propertyChange copies an element value into a spinner, so the spinner's own
     * "float" event is not written back to the element.
     */
    private boolean ignoreChange = false;
}
