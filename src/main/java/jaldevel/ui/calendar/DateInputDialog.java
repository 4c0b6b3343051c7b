/*
 * Shows a modal dialog in which the user picks one date and then confirms with OK or backs out
 * with Cancel. The constructor builds the components, preselects the given date and wires both
 * buttons plus the Enter and Escape keys, but it does not show the window. The caller calls
 * setVisible(true), which blocks until a button hides the dialog, then reads getDialogResult and,
 * on OK, getSelectedDate.
 */
package jaldevel.ui.calendar;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jaldevel.logic.calendar.SimpleDate;

public class DateInputDialog extends javax.swing.JDialog
{
    /**
     * Starts as Cancel, and only the OK action sets it to OK, so closing a fresh dialog with its
     * title-bar button reports Cancel.
     */
    private DialogResult dialogResult = DialogResult.Cancel;
    

    public DateInputDialog(java.awt.Frame parent, SimpleDate defaultDate) {
        super(parent, true);
        // Must run first, because it creates dtPicker and the buttons that the rest of the
        // constructor uses.
        initComponents();

        // With a null default, the picker keeps whatever date it starts with.
        if(defaultDate != null)
            dtPicker.setDate(defaultDate.getJavaDate());

        ActionListener cancelAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dialogResult = DialogResult.Cancel;
            }
        };
        
        ActionListener okAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setVisible(false);
                dialogResult = DialogResult.OK;
            }
        };

        // Enter activates OK, and Escape anywhere in the window runs the same action as Cancel.
        getRootPane().setDefaultButton(btnOK);
        getRootPane().registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        btnCancel.addActionListener(cancelAction);
        btnOK.addActionListener(okAction);
    }

    /**
     * Wraps the picker's current value in a new SimpleDate on each call, whether the dialog ended
     * with OK or with Cancel.
     */
    public SimpleDate getSelectedDate() {
        return new SimpleDate(dtPicker.getDate());
    }

    public DialogResult getDialogResult() {
        return dialogResult;
    }

    public enum DialogResult {
        OK, Cancel
    }

    private void initComponents() {
                
        dtPicker = new org.jdesktop.swingx.JXDatePicker();
        jLabel1 = new javax.swing.JLabel();
        buttonPanel = new jaldevel.ui.design.ButtonPanel();
        btnOK = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // The title and label texts are fixed strings here and are not passed through
        // localization.
        setTitle("Выберите дату");
        setAlwaysOnTop(true);
        setModal(true);
        setName("Form");
        setResizable(false);

        dtPicker.setName("dtPicker");

        jLabel1.setText("Выберите дату");
        jLabel1.setName("jLabel1");

        buttonPanel.setName("buttonPanel");
        buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT, 8, 8));

        btnOK.setText("OK");
        btnOK.setName("btnOK");
        btnOK.setPreferredSize(new java.awt.Dimension(80, 24));
        buttonPanel.add(btnOK);

        btnCancel.setText("Отмена");
        btnCancel.setName("btnCancel");
        btnCancel.setPreferredSize(new java.awt.Dimension(80, 24));
        buttonPanel.add(btnCancel);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The label and picker share one row, and the button panel below stretches across the full
        // width from a preferred 214 pixels, so its right-aligned FlowLayout keeps OK and Cancel
        // at the right edge.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dtPicker, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(12, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, buttonPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 214, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(dtPicker, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonPanel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 39, Short.MAX_VALUE))
        );

        // Sizes the window to the preferred sizes set above, including the 80 by 24 buttons and
        // the 39-pixel panel height.
        pack();
    }
    
    private jaldevel.ui.design.ButtonPanel buttonPanel;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOK;
    private org.jdesktop.swingx.JXDatePicker dtPicker;
    private javax.swing.JLabel jLabel1;

}
