/*
 * Swing panel that edits one CalendarTable held in the calendarTable field. bind attaches a table
 * and points a group of two-way Beans Binding links at it (size, start and range offsets, layout
 * flags), then runs the on... handlers so that visibility and enabled state match the model.
 * Hand-written listeners cover what the bindings do not: the quick-setup radios, the label
 * placement toggles, the colour panels and the font popups, each writing into the current table;
 * the colour and font paths also call its refresh. In the other direction, the table's
 * refresh-binding listener makes the panel re-read model state on the event thread and then calls
 * applyEdit on the AlbumEditorForm. The constructor must finish before bind, and setEditorForm
 * should be called before the table fires that listener, because the listener calls
 * form.applyEdit.
 */
package jaldevel.ui.calendar;

import java.awt.Color;
import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;

import org.jdesktop.beansbinding.AbstractBindingListener;
import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.Binding;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jvnet.substance.button.StandardButtonShaper;
import org.jvnet.substance.utils.SubstanceConstants;

import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.LabelStyle;
import jaldevel.logic.calendar.Border;
import jaldevel.logic.calendar.CalendarController;
import jaldevel.logic.calendar.CalendarOffset;
import jaldevel.logic.calendar.CalendarTable;
import jaldevel.logic.calendar.Offset;
import jaldevel.ui.album.AlbumEditorForm;
import jaldevel.ui.album.LabelStyleEditor;
import jaldevel.ui.common.BigSpinner;
import jaldevel.ui.common.SimpleWindowPopup;

/**
 * Implements CalendarItemEditor through getExisting, createNew, bind and setEditorForm. No table
 * is held until bind is first called, and calendarTable stays null until then.
 */
public class CalendarTableEditor extends javax.swing.JPanel implements CalendarItemEditor {

    /**
     * Builds the widgets, replaces the placeholder combo items with Offset values and wires the
     * listeners. No model is attached yet, so calendarTable is only read inside callbacks that run
     * later.
     */
    public CalendarTableEditor() {
        initComponents();
        // The date picker starts hidden; refreshStartOffsetControls later decides whether it
        // shows, based on the selected offset and the current page.
        dtExactDate.setVisible(false);

        // Drops the placeholder strings the combo models are created with, so that only Offset
        // constants remain; the bindings on selectedItem carry Offset values, and
        // onStartOffsetChanged casts the selection to Offset.
        cbStartOffset.removeAllItems();
        cbRangeOffset.removeAllItems();
        for (Offset val : Offset.class.getEnumConstants()) {
            cbStartOffset.addItem(val);
            // The range combo offers only offsets whose useStep is true, because its amount comes
            // from the spRangeValue spinner; the start combo lists every constant. For example, a
            // constant whose useStep is false appears in the start list only.
            if (val.useStep()) {
                cbRangeOffset.addItem(val);
            }
        }
        // The start spinner's value is read as an int both by the binding on startOffset.step and
        // by onStartOffsetChanged.
        spStartValue.setValueProvider(new BigSpinner.IntegerValueProvider(true));
        cbStartOffset.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Choosing a new item fires a DESELECTED event for the old item and a SELECTED
                // event for the new one. Reacting only to SELECTED runs the handler once per
                // change.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    onStartOffsetChanged();
                }
            }
        });

        // All four quick-setup radios share one listener. The handler works out the mode from
        // whichever radio is now selected, not from the event source.
        ActionListener quickModeChanged = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onQuickModeChanged();
            }
        };
        // Action events come from user clicks and not from setSelected, so selections made by
        // refreshBindings and bind do not reach this listener; bind calls onQuickModeChanged
        // itself instead.
        rbCustomSize.addActionListener(quickModeChanged);
        rbSingleLine.addActionListener(quickModeChanged);
        rbWeekTable.addActionListener(quickModeChanged);
        rbLabelsOnly.addActionListener(quickModeChanged);

        // The two TopBottom checkboxes (one shown outside custom mode, one inside the custom
        // panel) share one handler that re-derives which label sides are allowed.
        ActionListener topBottomChanged = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onTopBottomChanged();
            }
        };
        chkTopBottom.addActionListener(topBottomChanged);
        chkTopBottomCustom.addActionListener(topBottomChanged);

        chkDrawLabels.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onDrawLabelsChanged();
            }
        });

        // The four placement toggles share one listener. Because they sit in one ButtonGroup, at
        // most one of them is selected when it runs.
        ActionListener labelSideChanged = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onLabelSideChanged();
            }
        };
        chkLblTop.addActionListener(labelSideChanged);
        chkLblBottom.addActionListener(labelSideChanged);
        chkLblLeft.addActionListener(labelSideChanged);
        chkLblRight.addActionListener(labelSideChanged);


        // onDrawOutsideChanged and onFullLabelsChanged have empty bodies; the checkbox values
        // reach the model through the drawOutside and labelsFull bindings created in bind.
        chkDrawOutside.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onDrawOutsideChanged();
            }
        });

        chkLabelsForDates.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onLabelsForDatesChanged();
            }
        });

        chkFullLabes.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onFullLabelsChanged();
            }
        });

        // Keeps the two TopBottom checkboxes in step both ways. Only chkTopBottom is bound to the
        // model, so a click on chkTopBottomCustom reaches topBottom by first changing chkTopBottom
        // through this link. This binding is created once and is not retargeted by bind.
        Binding binding = Bindings.createAutoBinding(
                AutoBinding.UpdateStrategy.READ_WRITE,
                chkTopBottom,
                BeanProperty.create("selected"),
                chkTopBottomCustom,
                BeanProperty.create("selected"));
        binding.bind();

        // Each colour panel gets a listener tied to one ColorOption, so a change of its
        // selectedColor property writes that colour into the current table and redraws it.
        colorHoliday.addPropertyChangeListener("selectedColor", new ColorChangedListener(CalendarTable.ColorOption.Holidays));
        colorNormal.addPropertyChangeListener("selectedColor", new ColorChangedListener(CalendarTable.ColorOption.Normal));
        colorWeekend.addPropertyChangeListener("selectedColor", new ColorChangedListener(CalendarTable.ColorOption.Weekend));
        colorOther.addPropertyChangeListener("selectedColor", new ColorChangedListener(CalendarTable.ColorOption.Other));

        // The two font buttons differ only in which LabelStyle they open. getStyle is evaluated at
        // click time against calendarTable, so the popup edits the table that is bound at that
        // moment.
        btnDaysFont.addActionListener(new ShowStyleEditorAction() {
            @Override
            public LabelStyle getStyle() {
                return calendarTable.getStyleNumbers();
            }
        });
        btnLabelsFont.addActionListener(new ShowStyleEditorAction() {
            @Override
            public LabelStyle getStyle() {
                return calendarTable.getStyleLabels();
            }
        });

        // Applies the Substance shaping to the placement toggles; this must come after
        // initComponents, which creates them.
        setButtonStyle();
    }

    /**
     * Writes the selected placement toggle into the table as a Border. With the toggles in one
     * ButtonGroup at most one branch runs; if none is selected, the table keeps its old position.
     */
    private void onLabelSideChanged() {
        if (chkLblTop.isSelected()) {
            calendarTable.setLabelsPosition(Border.Top);
        }
        if (chkLblBottom.isSelected()) {
            calendarTable.setLabelsPosition(Border.Bottom);
        }
        if (chkLblLeft.isSelected()) {
            calendarTable.setLabelsPosition(Border.Left);
        }
        if (chkLblRight.isSelected()) {
            calendarTable.setLabelsPosition(Border.Right);
        }
    }

    /**
     * Gives the four placement toggles one shared shaper with a corner radius of 4 and sets the
     * Substance side client properties on each. The Substance look and feel reads these when it
     * shapes the toggles' edges.
     */
    private void setButtonStyle() {

        // One anonymous shaper instance is shared by all four toggles.
        StandardButtonShaper buttonShaper = new StandardButtonShaper() {
            @Override
            public float getCornerRadius(AbstractButton button, Insets insets) {
                return 4;
            }
        };
        chkLblLeft.putClientProperty("substancelaf.buttonShaper", buttonShaper);
        chkLblRight.putClientProperty("substancelaf.buttonShaper", buttonShaper);
        chkLblTop.putClientProperty("substancelaf.buttonShaper", buttonShaper);
        chkLblBottom.putClientProperty("substancelaf.buttonShaper", buttonShaper);

        chkLblTop.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.RIGHT);

        chkLblBottom.putClientProperty("substancelaf.buttonside", SubstanceConstants.Side.LEFT);
        chkLblBottom.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.RIGHT);

        chkLblLeft.putClientProperty("substancelaf.buttonside", SubstanceConstants.Side.LEFT);
        chkLblLeft.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.RIGHT);

        chkLblRight.putClientProperty("substancelaf.buttonside", SubstanceConstants.Side.LEFT);

    }

    private void onTopBottomChanged() {
        refreshAvailableSides();
    }

    /**
     * Enables only the sides that fit the table's topBottom flag: when it is true, Left and Right
     * are usable and Top and Bottom are disabled, and the reverse when it is false. The flag is
     * read from the model, so this relies on the bindings having already carried the checkbox
     * change into the table. A toggle that was selected stays selected when it is disabled.
     */
    private void refreshAvailableSides() {
        chkLblTop.setEnabled(!calendarTable.isTopBottom());
        chkLblBottom.setEnabled(!calendarTable.isTopBottom());
        chkLblLeft.setEnabled(calendarTable.isTopBottom());
        chkLblRight.setEnabled(calendarTable.isTopBottom());
    }

    private void onDrawOutsideChanged() {
    }

    /**
     * A labels-for-dates change only re-runs the side check; the checkbox value itself goes to the
     * model through its binding.
     */
    private void onLabelsForDatesChanged() {
        refreshAvailableSides();
    }

    /**
     * Hides or shows the whole label panel (font button, full-labels, labels-for-dates and
     * placement row) with the draw-labels checkbox. revalidate makes the layout be recomputed
     * after the visibility change.
     */
    private void onDrawLabelsChanged() {
        pnlWeekLabels.setVisible(chkDrawLabels.isSelected());
        revalidate();
        repaint();
    }

    private void onFullLabelsChanged() {
    }

    /**
     * Maps the radio selection to a QuickSetupOption, with Custom as the fallback when none of the
     * other three radios is selected, and stores it in the table before adjusting the rest of the
     * panel.
     */
    private void onQuickModeChanged() {
        CalendarTable.QuickSetupOption option;
        if (rbSingleLine.isSelected()) {
            option = CalendarTable.QuickSetupOption.Line;
        } else if (rbWeekTable.isSelected()) {
            option = CalendarTable.QuickSetupOption.Table;
        } else if (rbLabelsOnly.isSelected()) {
            option = CalendarTable.QuickSetupOption.LabelsOnly;
        } else {
            option = CalendarTable.QuickSetupOption.Custom;
        }
        // This is set first because refreshAvailableSides reads topBottom back from the table
        // after the new mode has been applied.
        calendarTable.setQuickSetup(option);

        refreshAvailableSides();

        // In labels-only mode the placement caption and row, the draw-labels, labels-for-dates and
        // draw-outside checkboxes and the days-font button are hidden.
        boolean isLabelsOnly = option == CalendarTable.QuickSetupOption.LabelsOnly;
        lblPosition.setVisible(!isLabelsOnly);
        pnlLblPosition.setVisible(!isLabelsOnly);
        chkDrawLabels.setVisible(!isLabelsOnly);
        chkLabelsForDates.setVisible(!isLabelsOnly);
        chkDrawOutside.setVisible(!isLabelsOnly);
        btnDaysFont.setVisible(!isLabelsOnly);


        // Custom mode swaps the plain TopBottom checkbox for the one inside pnlCustomSettings and
        // shows that panel. chkLabelsForDates is set again here, and this later call decides, so
        // the checkbox is visible only in Custom. For example, Table gives isLabelsOnly false and
        // isCustom false, so the checkbox ends up hidden.
        boolean isCustom = option == CalendarTable.QuickSetupOption.Custom;
        chkTopBottom.setVisible(!isCustom);
        chkTopBottomCustom.setVisible(isCustom);
        pnlCustomSettings.setVisible(isCustom);
        chkLabelsForDates.setVisible(isCustom);
        revalidate();
        repaint();
    }
    /**
     * Bindings between calendarTable and the widgets. It is null until the first non-null bind,
     * after which it is reused and pointed at each new table.
     */
    private BindingGroup group;
    /**
     * The table being edited. bind and createNew replace it, and it is null after bind(null).
     */
    private CalendarTable calendarTable;
    /**
     * Form that is told to applyEdit after model-driven refreshes and is asked for the current
     * image; set by setEditorForm.
     */
    private AlbumEditorForm form;

    /**
     * Pushes model state that the bindings do not cover into the widgets: the quick-setup radio,
     * the placement toggle and the four colours. It then unbinds and rebinds the group so that the
     * bound widgets are re-read from the table.
     */
    private void refreshBindings() {
        JRadioButton rbQuickSetup;
        switch (calendarTable.getQuickSetup()) {
            case Custom:
                rbQuickSetup = rbCustomSize;
                break;
            case LabelsOnly:
                rbQuickSetup = rbLabelsOnly;
                break;
            case Line:
                rbQuickSetup = rbSingleLine;
                break;
            case Table:
                rbQuickSetup = rbWeekTable;
                break;
            default:
                rbQuickSetup = null;
                break;
        }
        // Selects only when needed. Inside a ButtonGroup, setSelected deselects the previous radio
        // without firing action events, so onQuickModeChanged is not triggered here.
        if (rbQuickSetup != null && !rbQuickSetup.isSelected()) {
            rbQuickSetup.setSelected(true);
        }

        // Selecting one toggle clears the others through bgWeekLabels.
        switch (calendarTable.getLabelsPosition()) {
            case Left:
                chkLblLeft.setSelected(true);
                break;
            case Right:
                chkLblRight.setSelected(true);
                break;
            case Top:
                chkLblTop.setSelected(true);
                break;
            case Bottom:
                chkLblBottom.setSelected(true);
                break;
        }

        colorNormal.setSelectedColor(calendarTable.getColor(CalendarTable.ColorOption.Normal));
        colorWeekend.setSelectedColor(calendarTable.getColor(CalendarTable.ColorOption.Weekend));
        colorHoliday.setSelectedColor(calendarTable.getColor(CalendarTable.ColorOption.Holidays));
        colorOther.setSelectedColor(calendarTable.getColor(CalendarTable.ColorOption.Other));

        // Unbinding and then binding makes each READ_WRITE AutoBinding copy the source value into
        // its target again, which refreshes the bound widgets after the model changed behind them.
        group.unbind();
        group.bind();

    }

    /**
     * Returns the table currently under edit, the same instance that the widgets write into.
     */
    public AlbumElement getExisting() {
        return calendarTable;
    }

    /**
     * Binds a copy made by CalendarTable's copy constructor from the current table and returns it.
     * bind removes the previous table's refresh listener, so later edits land only on the copy.
     */
    public AlbumElement createNew() {
        bind(new CalendarTable(calendarTable));
        return calendarTable;
    }

    /**
     * Makes item the edited table. Binding the same instance again returns at once, so listeners
     * are not stacked and no resync happens. The old table's refresh listener is cleared first, so
     * that table no longer drives this panel.
     */
    public void bind(AlbumElement item) {
        if (calendarTable == item) {
            return;
        }
        if (calendarTable != null) {
            calendarTable.setRefreshBindingListener(null);
        }
        // The cast means item must be a CalendarTable or null; any other AlbumElement throws
        // ClassCastException here.
        calendarTable = (CalendarTable) item;
        // On null the group is unbound and the widgets keep what they show; calendarTable stays
        // null until the next bind.
        if (item == null) {
            if (group != null) {
                group.unbind();
            }
            return;
        }
        // Whenever the table fires this listener, invokeLater defers the work until the current
        // event finishes. refreshBindings then re-reads the model and form.applyEdit passes the
        // edit on, so form must have been set through setEditorForm by then.
        calendarTable.setRefreshBindingListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        refreshBindings();
                        form.applyEdit();
                    }
                });
            }
        });

        // The bindings are created once, with the first table as their source. Property paths such
        // as startOffset.offset walk into the table's nested CalendarOffset objects.
        if (group == null) {
            group = new BindingGroup();
            Binding binding;


            // Each binding is READ_WRITE: widget edits are written to the table, and while the
            // binding is bound, table changes appear in the widget.
            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("columns"),
                    numColumns,
                    BeanProperty.create("int"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("rows"),
                    numRows,
                    BeanProperty.create("int"));
            group.addBinding(binding);


            // The start offset kind is bound to the combo's selectedItem, which holds Offset
            // constants after the constructor refill.
            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("startOffset.offset"),
                    cbStartOffset,
                    BeanProperty.create("selectedItem"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("startOffset.step"),
                    spStartValue,
                    BeanProperty.create("int"));
            // After each sync of the step, readExactDate reloads the picker from getStartDate, so
            // the date shown follows step edits made from either side.
            binding.addBindingListener(new AbstractBindingListener() {
                @Override
                public void synced(Binding binding) {
                    readExactDate();
                }
            });
            group.addBinding(binding);

            // The picker's simpleDate is bound to the start offset's exact date.
            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("startOffset.date"),
                    dtExactDate,
                    BeanProperty.create("simpleDate"));
            group.addBinding(binding);

            // The range offset kind and amount follow the same pattern as the start offset,
            // against rangeOffset.
            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("rangeOffset.offset"),
                    cbRangeOffset,
                    BeanProperty.create("selectedItem"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("rangeOffset.step"),
                    spRangeValue,
                    BeanProperty.create("int"));
            group.addBinding(binding);

            // topBottom is bound to chkTopBottom only; chkTopBottomCustom follows through the
            // checkbox-to-checkbox binding made in the constructor.
            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("topBottom"),
                    chkTopBottom,
                    BeanProperty.create("selected"));
            group.addBinding(binding);

            // The two alignment flags, startMonth and startWeek, are each bound to their own
            // checkbox.
            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("startMonth"),
                    chkStartMonth,
                    BeanProperty.create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("startWeek"),
                    chkStartWeek,
                    BeanProperty.create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("drawOutside"),
                    chkDrawOutside,
                    BeanProperty.create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("drawLabels"),
                    chkDrawLabels,
                    BeanProperty.create("selected"));
            group.addBinding(binding);

            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("labelsFull"),
                    chkFullLabes,
                    BeanProperty.create("selected"));
            group.addBinding(binding);
            
            binding = Bindings.createAutoBinding(
                    AutoBinding.UpdateStrategy.READ_WRITE,
                    calendarTable,
                    BeanProperty.create("labelsForDates"),
                    chkLabelsForDates,
                    BeanProperty.create("selected"));
            group.addBinding(binding);

        } else {
            // For a later table the existing bindings are unbound and given the new table as their
            // source, with the same widget targets. The source of a binding can only be changed
            // while the binding is unbound, so unbind comes first.
            group.unbind();
            for (Binding binding : group.getBindings()) {
                binding.setSourceObject(calendarTable);
            }
        }

        // refreshBindings rebinds the group, so at this point the widgets already show the new
        // table.
        refreshBindings();

        // Selects the radio that matches the table's quick setup; refreshBindings above has
        // already done this for LabelsOnly too.
        switch (calendarTable.getQuickSetup()) {
            case Custom:
                rbCustomSize.setSelected(true);
                break;
            case Line:
                rbSingleLine.setSelected(true);
                break;
            case Table:
                rbWeekTable.setSelected(true);
                break;
        }

        group.bind();

        // These handlers are normally driven by clicks. Calling them here brings visibility, the
        // enabled sides and the start-offset controls into line with the newly bound table.
        // onQuickModeChanged also writes the radio's mode back into the table.
        onQuickModeChanged();
        onDrawLabelsChanged();
        onDrawOutsideChanged();
        onLabelsForDatesChanged();
        refreshStartOffsetControls();
    }

    /**
     * Runs when the user picks a start offset kind. It changes the model only when the selection
     * differs from the table's current kind. When the new kind starts using a date or a step that
     * the old one did not, it seeds that field from the widget that already shows it.
     */
    private void onStartOffsetChanged() {
        CalendarOffset startOffset = calendarTable.getStartOffset();
        Offset offset = (Offset) cbStartOffset.getSelectedItem();
        Offset old = startOffset.getOffset();

        if (old != offset) {
            startOffset.setOffset(offset);
            // Example: moving from a kind that uses only a step to one that uses only a date seeds
            // the date from dtExactDate. A kind that newly uses both gets only the date, because
            // the step case is an else-if.
            if (!old.useDate() && offset.useDate()) {
                startOffset.setDate(dtExactDate.getSimpleDate());
            } else if (!old.useStep() && offset.useStep()) {
                startOffset.setStep(spStartValue.getInt());
            }
        }
        // The controls are refreshed even when the kind did not change.
        refreshStartOffsetControls();
    }

    /**
     * Shows spStartValue only for offsets that use a step; a null selection hides it.
     */
    private void refreshStartOffsetControls() {
        Offset offset = ((Offset) cbStartOffset.getSelectedItem());
        spStartValue.setVisible(offset != null && offset.useStep());
        boolean isDateEditable = offset != null && offset.useDate();
        // On a page that CalendarController reports as actual, the picker stays visible so the
        // start date can be seen, but it is editable only for date offsets. Otherwise it appears
        // only for date offsets and is re-enabled in case an earlier page disabled it.
        if (form != null && CalendarController.isActualPage(form.getCurrentImage())) {
            dtExactDate.setVisible(true);
            dtExactDate.setEnabled(isDateEditable);
        } else {
            // forcing date visiblity
            dtExactDate.setVisible(isDateEditable);
            // and reverting enabled to default state
            dtExactDate.setEnabled(true);
        }
        // Reloads the picker from the table's start date after the visibility change.
        readExactDate();
        revalidate();
        repaint();
    }

    /**
     * Copies the table's start date into the picker. It is called on step syncs and on control
     * refreshes, so it needs a bound table.
     */
    private void readExactDate() {
        dtExactDate.setSimpleDate(calendarTable.getStartDate());
    }

    /**
     * Stores the form used by the refresh listener and by refreshStartOffsetControls; with a null
     * form, the latter takes its non-page branch.
     */
    public void setEditorForm(AlbumEditorForm frm) {
        form = frm;
    }

    /**
     * ActionListener for the font buttons. Each subclass supplies the LabelStyle to edit, and each
     * instance keeps its own LabelStyleEditor.
     */
    private abstract class ShowStyleEditorAction implements ActionListener {

        private LabelStyleEditor editor;

        public void actionPerformed(ActionEvent e) {
            // The editor is created on the first click and reused afterwards, with its colour
            // chooser hidden.
            if (editor == null) {
                editor = new LabelStyleEditor();
                editor.setColorChooserVisible(false);
            }


            // Fetched once per click and captured as final, so the confirm listener merges into
            // this style object even if the table is rebound before it runs.
            final LabelStyle style = getStyle();

            // The editor works on a copy, and changes reach the live style only through the
            // listener passed below. The popup opens at the button's position on screen.
            editor.bind(style.getCopy());
            SimpleWindowPopup.showPopupWithButtons(editor, ((Component) e.getSource()).getLocationOnScreen(),
                    new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            // Merges the edited copy into the original style and redraws
                            // calendarTable as it is when this listener runs.
                            style.inheritChanges(editor.getCurrentStyle());
                            calendarTable.refresh();
                        }
                    });
        }

        /**
         * Returns the live style of the current table, read at click time.
         */
        public abstract LabelStyle getStyle();
    }

    /**
     * Listener attached to one colour panel; its ColorOption key is fixed when it is constructed.
     */
    private class ColorChangedListener implements PropertyChangeListener {

        private CalendarTable.ColorOption key;

        public ColorChangedListener(CalendarTable.ColorOption key) {
            this.key = key;
        }

        public void propertyChange(PropertyChangeEvent evt) {
            // The new value is cast to Color, so the panel's selectedColor events must carry Color
            // values; a null value is passed to setColor as it is.
            calendarTable.setColor(key, (Color) evt.getNewValue());
            calendarTable.refresh();
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        bgQuickMode = new javax.swing.ButtonGroup();
        bgWeekLabels = new javax.swing.ButtonGroup();
        chkTopBottom = new javax.swing.JCheckBox();
        chkDrawLabels = new javax.swing.JCheckBox();
        rbWeekTable = new javax.swing.JRadioButton();
        rbSingleLine = new javax.swing.JRadioButton();
        rbCustomSize = new javax.swing.JRadioButton();
        pnlCustomSettings = new javax.swing.JPanel();
        numColumns = new jaldevel.ui.common.BigSpinner();
        jLabel1 = new javax.swing.JLabel();
        numRows = new jaldevel.ui.common.BigSpinner();
        chkStartWeek = new javax.swing.JCheckBox();
        chkStartMonth = new javax.swing.JCheckBox();
        cbRangeOffset = new javax.swing.JComboBox();
        jLabel3 = new javax.swing.JLabel();
        spRangeValue = new jaldevel.ui.common.BigSpinner();
        chkTopBottomCustom = new javax.swing.JCheckBox();
        chkDrawOutside = new javax.swing.JCheckBox();
        pnlWeekLabels = new javax.swing.JPanel();
        chkFullLabes = new javax.swing.JCheckBox();
        chkLabelsForDates = new javax.swing.JCheckBox();
        pnlLblPosition = new javax.swing.JPanel();
        chkLblTop = new javax.swing.JToggleButton();
        chkLblBottom = new javax.swing.JToggleButton();
        chkLblLeft = new javax.swing.JToggleButton();
        chkLblRight = new javax.swing.JToggleButton();
        lblPosition = new javax.swing.JLabel();
        btnLabelsFont = new javax.swing.JButton();
        rbLabelsOnly = new javax.swing.JRadioButton();
        btnDaysFont = new javax.swing.JButton();
        jPanel1 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        colorNormal = new jaldevel.ui.album.ColorChooserPanel();
        jLabel4 = new javax.swing.JLabel();
        colorWeekend = new jaldevel.ui.album.ColorChooserPanel();
        jLabel5 = new javax.swing.JLabel();
        colorHoliday = new jaldevel.ui.album.ColorChooserPanel();
        jLabel6 = new javax.swing.JLabel();
        colorOther = new jaldevel.ui.album.ColorChooserPanel();
        pnlStartOffset = new javax.swing.JPanel();
        cbStartOffset = new javax.swing.JComboBox();
        lblStartOffset = new javax.swing.JLabel();
        spStartValue = new jaldevel.ui.common.BigSpinner();
        dtExactDate = new JXDatePickerSimpleDate();

        setName("Form"); // NOI18N

        chkTopBottom.setText("#TopBottom"); // NOI18N
        chkTopBottom.setName("chkTopBottom"); // NOI18N

        chkDrawLabels.setText("#Calendar_Show_Labels"); // NOI18N
        chkDrawLabels.setName("chkDrawLabels"); // NOI18N

        // bgQuickMode makes the four quick-setup radios mutually exclusive; rbLabelsOnly joins it
        // further down.
        bgQuickMode.add(rbWeekTable);
        rbWeekTable.setText("#Calendar_Table"); // NOI18N
        rbWeekTable.setName("rbWeekTable"); // NOI18N

        bgQuickMode.add(rbSingleLine);
        rbSingleLine.setText("#Calendar_Line"); // NOI18N
        rbSingleLine.setName("rbSingleLine"); // NOI18N

        bgQuickMode.add(rbCustomSize);
        rbCustomSize.setText("#Calendar_Manual"); // NOI18N
        rbCustomSize.setName("rbCustomSize"); // NOI18N

        pnlCustomSettings.setName("pnlCustomSettings"); // NOI18N

        numColumns.setToolTipText("#Columns"); // NOI18N
        // Columns and rows are each capped at 100 through setMaxValue.
        numColumns.setMaxValue(100.0);
        numColumns.setName("numColumns"); // NOI18N
        numColumns.setShowScroll(true);

        jLabel1.setText("#Size"); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        numRows.setToolTipText("#Rows"); // NOI18N
        numRows.setMaxValue(100.0);
        numRows.setName("numRows"); // NOI18N
        numRows.setShowScroll(true);

        chkStartWeek.setText("#AlignTo_Month"); // NOI18N
        chkStartWeek.setName("chkStartWeek"); // NOI18N

        chkStartMonth.setText("#AlignTo_Week"); // NOI18N
        chkStartMonth.setName("chkStartMonth"); // NOI18N

        // Placeholder items; the constructor removes them and fills in Offset values.
        cbRangeOffset.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbRangeOffset.setName("cbRangeOffset"); // NOI18N

        jLabel3.setText("#Duration"); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        // The range amount has no upper bound check.
        spRangeValue.setMaxChecked(false);
        spRangeValue.setName("spRangeValue"); // NOI18N
        spRangeValue.setShowButtons(false);
        spRangeValue.setShowScroll(true);

        chkTopBottomCustom.setText("#TopBottom"); // NOI18N
        chkTopBottomCustom.setName("chkTopBottomCustom"); // NOI18N

        // Custom panel: size label with the columns and rows spinners, the custom TopBottom
        // checkbox, the duration label with the range combo and spinner, and the two alignment
        // checkboxes.
        org.jdesktop.layout.GroupLayout pnlCustomSettingsLayout = new org.jdesktop.layout.GroupLayout(pnlCustomSettings);
        pnlCustomSettings.setLayout(pnlCustomSettingsLayout);
        pnlCustomSettingsLayout.setHorizontalGroup(
            pnlCustomSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCustomSettingsLayout.createSequentialGroup()
                .add(pnlCustomSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCustomSettingsLayout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(numColumns, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(numRows, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 54, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(jLabel3)
                    .add(pnlCustomSettingsLayout.createSequentialGroup()
                        .add(cbRangeOffset, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 114, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(spRangeValue, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 56, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(chkStartMonth)
                    .add(chkStartWeek)
                    .add(chkTopBottomCustom))
                .addContainerGap())
        );
        pnlCustomSettingsLayout.setVerticalGroup(
            pnlCustomSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlCustomSettingsLayout.createSequentialGroup()
                .add(pnlCustomSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCustomSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                        .add(jLabel1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(numColumns, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(numRows, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(chkTopBottomCustom, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlCustomSettingsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(pnlCustomSettingsLayout.createSequentialGroup()
                        .add(cbRangeOffset, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(chkStartMonth, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(chkStartWeek, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 21, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(spRangeValue, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
        );

        chkDrawOutside.setText("#Calendar_Show_Other"); // NOI18N
        chkDrawOutside.setName("chkDrawOutside"); // NOI18N

        pnlWeekLabels.setName("pnlWeekLabels"); // NOI18N

        chkFullLabes.setText("#Full_Labels"); // NOI18N
        chkFullLabes.setName("chkFullLabes"); // NOI18N

        chkLabelsForDates.setText("#Labels_For_Days"); // NOI18N
        chkLabelsForDates.setName("chkLabelsForDates"); // NOI18N

        pnlLblPosition.setName("pnlLblPosition"); // NOI18N
        // One row of four equal cells holds the placement toggles, in the order top, bottom, left,
        // right.
        pnlLblPosition.setLayout(new java.awt.GridLayout(1, 4));

        // bgWeekLabels keeps at most one placement toggle selected, which onLabelSideChanged and
        // refreshBindings rely on.
        bgWeekLabels.add(chkLblTop);
        // Icons are loaded from the classpath. getResource returns null for a missing file, and
        // ImageIcon then fails on that null URL.
        chkLblTop.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/up16.png"))); // NOI18N
        chkLblTop.setToolTipText("#Top"); // NOI18N
        chkLblTop.setName("chkLblTop"); // NOI18N
        pnlLblPosition.add(chkLblTop);

        bgWeekLabels.add(chkLblBottom);
        chkLblBottom.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/down16.png"))); // NOI18N
        chkLblBottom.setToolTipText("#Bottom"); // NOI18N
        chkLblBottom.setName("chkLblBottom"); // NOI18N
        pnlLblPosition.add(chkLblBottom);

        bgWeekLabels.add(chkLblLeft);
        chkLblLeft.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/left16.png"))); // NOI18N
        chkLblLeft.setToolTipText("#Left"); // NOI18N
        chkLblLeft.setName("chkLblLeft"); // NOI18N
        pnlLblPosition.add(chkLblLeft);

        bgWeekLabels.add(chkLblRight);
        chkLblRight.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/right16.png"))); // NOI18N
        chkLblRight.setToolTipText("#Right"); // NOI18N
        chkLblRight.setName("chkLblRight"); // NOI18N
        pnlLblPosition.add(chkLblRight);

        lblPosition.setText("#Placement"); // NOI18N
        lblPosition.setName("lblPosition"); // NOI18N

        btnLabelsFont.setText("#Font_Labels"); // NOI18N
        btnLabelsFont.setName("btnLabelsFont"); // NOI18N

        // Label panel: font button, full-labels and labels-for-dates checkboxes, then the
        // placement caption and toggle row. onDrawLabelsChanged hides or shows this whole panel.
        org.jdesktop.layout.GroupLayout pnlWeekLabelsLayout = new org.jdesktop.layout.GroupLayout(pnlWeekLabels);
        pnlWeekLabels.setLayout(pnlWeekLabelsLayout);
        pnlWeekLabelsLayout.setHorizontalGroup(
            pnlWeekLabelsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlWeekLabelsLayout.createSequentialGroup()
                .add(pnlWeekLabelsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(chkLabelsForDates)
                    .add(lblPosition)
                    .add(pnlWeekLabelsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, pnlLblPosition, 0, 0, Short.MAX_VALUE)
                        .add(org.jdesktop.layout.GroupLayout.LEADING, chkFullLabes, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .add(pnlWeekLabelsLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(btnLabelsFont)))
                .addContainerGap(60, Short.MAX_VALUE))
        );
        pnlWeekLabelsLayout.setVerticalGroup(
            pnlWeekLabelsLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlWeekLabelsLayout.createSequentialGroup()
                .add(6, 6, 6)
                .add(btnLabelsFont)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(chkFullLabes, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 17, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(chkLabelsForDates, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(lblPosition)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlLblPosition, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );

        bgQuickMode.add(rbLabelsOnly);
        rbLabelsOnly.setText("#Calendar_Labels_Only"); // NOI18N
        rbLabelsOnly.setName("rbLabelsOnly"); // NOI18N

        btnDaysFont.setText("#Font_Days"); // NOI18N
        btnDaysFont.setName("btnDaysFont"); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        // Colour grid with labels in column 0, anchored to the line start, and colour panels in
        // column 1, one row per ColorOption.
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jLabel2.setText("#DNormal"); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 1, 4);
        jPanel1.add(jLabel2, gridBagConstraints);

        colorNormal.setName("colorNormal"); // NOI18N
        // Each colour panel asks for 100 by 20 pixels.
        colorNormal.setPreferredSize(new java.awt.Dimension(100, 20));
        // No gridx or gridy is set, so both stay RELATIVE and colorNormal is placed to the right
        // of jLabel2 in row 0.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 1, 0);
        jPanel1.add(colorNormal, gridBagConstraints);

        jLabel4.setText("#DRed"); // NOI18N
        jLabel4.setName("jLabel4"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 1, 4);
        jPanel1.add(jLabel4, gridBagConstraints);

        colorWeekend.setName("colorWeekend"); // NOI18N
        colorWeekend.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 1, 0);
        jPanel1.add(colorWeekend, gridBagConstraints);

        jLabel5.setText("#DHolidays"); // NOI18N
        jLabel5.setName("jLabel5"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 1, 4);
        jPanel1.add(jLabel5, gridBagConstraints);

        colorHoliday.setName("colorHoliday"); // NOI18N
        colorHoliday.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 1, 0);
        jPanel1.add(colorHoliday, gridBagConstraints);

        jLabel6.setText("#DOther"); // NOI18N
        jLabel6.setName("jLabel6"); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.LINE_START;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 1, 4);
        jPanel1.add(jLabel6, gridBagConstraints);

        colorOther.setName("colorOther"); // NOI18N
        colorOther.setPreferredSize(new java.awt.Dimension(100, 20));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(1, 0, 1, 0);
        jPanel1.add(colorOther, gridBagConstraints);

        pnlStartOffset.setName("pnlStartOffset"); // NOI18N

        // Placeholder items; the constructor replaces them with every Offset constant.
        cbStartOffset.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbStartOffset.setName("cbStartOffset"); // NOI18N

        lblStartOffset.setText("#Calendar_Offset"); // NOI18N
        lblStartOffset.setName("lblStartOffset"); // NOI18N

        // Neither bound of the start value is checked.
        spStartValue.setMaxChecked(false);
        spStartValue.setMinChecked(false);
        spStartValue.setName("spStartValue"); // NOI18N
        spStartValue.setShowButtons(false);
        spStartValue.setShowScroll(true);

        dtExactDate.setName("dtExactDate"); // NOI18N

        // Start-offset panel: caption, combo with the step spinner beside it, and the date picker
        // below.
        org.jdesktop.layout.GroupLayout pnlStartOffsetLayout = new org.jdesktop.layout.GroupLayout(pnlStartOffset);
        pnlStartOffset.setLayout(pnlStartOffsetLayout);
        pnlStartOffsetLayout.setHorizontalGroup(
            pnlStartOffsetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlStartOffsetLayout.createSequentialGroup()
                .add(pnlStartOffsetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblStartOffset)
                    .add(pnlStartOffsetLayout.createSequentialGroup()
                        .add(cbStartOffset, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 118, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(spStartValue, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
                    .add(pnlStartOffsetLayout.createSequentialGroup()
                        .add(dtExactDate, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 65, Short.MAX_VALUE)))
                .addContainerGap())
        );
        pnlStartOffsetLayout.setVerticalGroup(
            pnlStartOffsetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(pnlStartOffsetLayout.createSequentialGroup()
                .add(lblStartOffset, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 15, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlStartOffsetLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(spStartValue, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(cbStartOffset, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dtExactDate, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 22, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        // Top-level column, top to bottom: the four quick-setup radios, chkTopBottom, the custom
        // panel, draw-outside, days font, the colour grid, draw-labels, the label panel at a fixed
        // 132 pixels high, then the start-offset panel.
        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING, false)
                    .add(chkTopBottom)
                    .add(layout.createSequentialGroup()
                        .addContainerGap()
                        .add(btnDaysFont))
                    .add(pnlWeekLabels, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(rbSingleLine)
                    .add(rbLabelsOnly)
                    .add(rbCustomSize)
                    .add(rbWeekTable)
                    .add(pnlCustomSettings, 0, 175, Short.MAX_VALUE)
                    .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(chkDrawLabels)
                    .add(chkDrawOutside)
                    .add(pnlStartOffset, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .add(rbWeekTable, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(rbSingleLine, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(rbLabelsOnly, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(rbCustomSize, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 20, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(chkTopBottom, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(7, 7, 7)
                .add(pnlCustomSettings, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(4, 4, 4)
                .add(chkDrawOutside, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnDaysFont)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(chkDrawLabels, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlWeekLabels, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 132, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlStartOffset, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup bgQuickMode;
    /**
     * Groups the four placement toggles so that selecting one clears the rest.
     */
    private javax.swing.ButtonGroup bgWeekLabels;
    private javax.swing.JButton btnDaysFont;
    private javax.swing.JButton btnLabelsFont;
    /**
     * After the constructor it holds only Offset values whose useStep is true; bound to
     * rangeOffset.offset.
     */
    private javax.swing.JComboBox cbRangeOffset;
    /**
     * Holds every Offset value; bound to startOffset.offset and watched by the item listener that
     * calls onStartOffsetChanged.
     */
    private javax.swing.JComboBox cbStartOffset;
    private javax.swing.JCheckBox chkDrawLabels;
    private javax.swing.JCheckBox chkDrawOutside;
    private javax.swing.JCheckBox chkFullLabes;
    private javax.swing.JCheckBox chkLabelsForDates;
    /**
     * Bottom placement toggle, enabled only while topBottom is false.
     */
    private javax.swing.JToggleButton chkLblBottom;
    /**
     * Left placement toggle, enabled only while topBottom is true.
     */
    private javax.swing.JToggleButton chkLblLeft;
    /**
     * Right placement toggle, enabled only while topBottom is true.
     */
    private javax.swing.JToggleButton chkLblRight;
    /**
     * Top placement toggle, enabled only while topBottom is false.
     */
    private javax.swing.JToggleButton chkLblTop;
    private javax.swing.JCheckBox chkStartMonth;
    private javax.swing.JCheckBox chkStartWeek;
    /**
     * Bound to topBottom and shown outside Custom mode.
     */
    private javax.swing.JCheckBox chkTopBottom;
    /**
     * Mirrors chkTopBottom and is shown only in Custom mode.
     */
    private javax.swing.JCheckBox chkTopBottomCustom;
    private jaldevel.ui.album.ColorChooserPanel colorHoliday;
    private jaldevel.ui.album.ColorChooserPanel colorNormal;
    private jaldevel.ui.album.ColorChooserPanel colorOther;
    private jaldevel.ui.album.ColorChooserPanel colorWeekend;
    /**
     * Bound to startOffset.date and reloaded from getStartDate; refreshStartOffsetControls sets
     * its visibility.
     */
    private JXDatePickerSimpleDate dtExactDate;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JLabel lblPosition;
    private javax.swing.JLabel lblStartOffset;
    /**
     * Bound to the table's columns, capped at 100.
     */
    private jaldevel.ui.common.BigSpinner numColumns;
    /**
     * Bound to the table's rows, capped at 100.
     */
    private jaldevel.ui.common.BigSpinner numRows;
    /**
     * Visible only in Custom mode.
     */
    private javax.swing.JPanel pnlCustomSettings;
    private javax.swing.JPanel pnlLblPosition;
    private javax.swing.JPanel pnlStartOffset;
    /**
     * Visible only while chkDrawLabels is selected.
     */
    private javax.swing.JPanel pnlWeekLabels;
    /**
     * Selecting it shows pnlCustomSettings and chkTopBottomCustom.
     */
    private javax.swing.JRadioButton rbCustomSize;
    private javax.swing.JRadioButton rbLabelsOnly;
    private javax.swing.JRadioButton rbSingleLine;
    private javax.swing.JRadioButton rbWeekTable;
    /**
     * Bound to rangeOffset.step.
     */
    private jaldevel.ui.common.BigSpinner spRangeValue;
    /**
     * Bound to startOffset.step and visible only for offsets that use a step.
     */
    private jaldevel.ui.common.BigSpinner spStartValue;
    // End of variables declaration//GEN-END:variables
}
