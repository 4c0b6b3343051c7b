package jaldevel.ui.calendar;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

import org.jvnet.substance.utils.SubstanceConstants;

import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.calendar.CalendarTable;
import jaldevel.ui.album.AlbumEditorForm;
import jaldevel.ui.album.ElementEditor;

/**
 * Element editor used when inserting calendar tables into a page. A Select/Insert toggle pair sits
 * above the CalendarTableEditor, which edits the bound table.
 */
public class CalendarEditor extends JPanel implements ElementEditor {

    /**
     * True when the next createElement() must hand out a new table copied from the current one
     * instead of the current one itself. bind() sets it, and unbind() clears it so its fresh
     * table is handed out once.
     */
    private boolean newObjectRequired;
    // Editor form bound to this editor. Notified when the current mode changes.
    private AlbumEditorForm form;

    public CalendarEditor() {
        initComponents();
        btnInsert.putClientProperty("substancelaf.buttonside", SubstanceConstants.Side.LEFT);
        btnSelect.putClientProperty("substancelaf.buttonopenSide", SubstanceConstants.Side.RIGHT);

        ItemListener modeChange = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                // Both buttons share groupMode, so a switch also fires for the deselected button;
                // only the selection reaches the form.
                if (e.getStateChange() == ItemEvent.SELECTED && form != null) {
                    form.elementEditorModeChanged();
                }
            }
        };
        btnSelect.addItemListener(modeChange);
        btnInsert.addItemListener(modeChange);
        // Binds the table editor from the outset to a table with default settings.
        unbind();
    }

    /**
     * Binds a new, detached table copied from the current one, so edits no longer reach the
     * table on the page.
     */
    public void unbind() {
        tableEditor.bind(new CalendarTable((CalendarTable) tableEditor.getExisting()));
        newObjectRequired = false;
    }

    /**
     * Associates the given table, selected on the page, with this editor.
     */
    public void bind(CalendarTable table) {
        tableEditor.bind(table);
        newObjectRequired = true;
    }

    public void setEditorForm(AlbumEditorForm editorForm) {
        this.form = editorForm;
        tableEditor.setEditorForm(editorForm);
    }

    /**
     * Returns the table to insert; the editor stays bound to the returned object. Every call
     * returns a different table: the fresh one after unbind() first, copies of it afterwards.
     */
    public AlbumElement createElement() {
        if (newObjectRequired) {
            return tableEditor.createNew();
        } else {
            newObjectRequired = true;
            return tableEditor.getExisting();
        }
    }

    public void setActionMode(boolean isActionMode) {
        if (isActionMode) {
            btnInsert.setSelected(true);
        } else {
            btnSelect.setSelected(true);
        }
    }

    /**
     * True in insert mode, which is selected at start.
     */
    public boolean isActionMode() {
        return btnInsert.isSelected();
    }

    private void initComponents() {

        groupMode = new ButtonGroup();
        pnlMode = new JPanel();
        btnSelect = new JToggleButton();
        btnInsert = new JToggleButton();
        tableEditor = new CalendarTableEditor();

        setName("Form"); // NOI18N
        setLayout(new BorderLayout());

        pnlMode.setName("pnlMode"); // NOI18N
        pnlMode.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));

        groupMode.add(btnSelect);
        btnSelect.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/select22.png"))); // NOI18N
        btnSelect.setName("btnSelect"); // NOI18N
        btnSelect.setPreferredSize(new Dimension(32, 32));
        pnlMode.add(btnSelect);

        groupMode.add(btnInsert);
        btnInsert.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/add22.png"))); // NOI18N
        // Insert mode is the default. It is set before the mode listener exists, so no form is
        // notified.
        btnInsert.setSelected(true);
        btnInsert.setName("btnInsert"); // NOI18N
        btnInsert.setPreferredSize(new Dimension(32, 32));
        pnlMode.add(btnInsert);

        add(pnlMode, BorderLayout.NORTH);

        tableEditor.setName("tableEditor"); // NOI18N
        add(tableEditor, BorderLayout.CENTER);
    }

    private JToggleButton btnInsert;
    private JToggleButton btnSelect;
    private ButtonGroup groupMode;
    private JPanel pnlMode;
    private CalendarTableEditor tableEditor;
}
