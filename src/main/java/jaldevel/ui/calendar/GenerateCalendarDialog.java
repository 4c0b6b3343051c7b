/*
 * Asks the user, in a modal dialog owned by the application's main form, to choose ClearExisting,
 * AppendToExisting or Cancel. The constructor builds and localizes the components, places the
 * window at the mouse and then shows it. As a result, `new GenerateCalendarDialog()` returns only
 * after a button, Escape or the window close has ended the modal wait. Each button records its
 * choice through setDialogResult, which hides the window; the caller then reads getDialogResult.
 */
package jaldevel.ui.calendar;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import jaldevel.Program;
import jaldevel.utils.Strings;

public class GenerateCalendarDialog extends javax.swing.JDialog
{
    /**
     * Stays Cancel unless a button changes it, so closing the window by its title bar reports
     * Cancel.
     */
    private DialogResult dialogResult = DialogResult.Cancel;
    
    
    public GenerateCalendarDialog() {
        super(Program.getApplication().mainForm, true);
        initComponents();

        setTitle(Strings.appTitle());
        // Runs after initComponents, so the components and their '#'-prefixed texts already exist
        // when localize is given the dialog.
        Strings.localize(this);

        getRootPane().setDefaultButton(btnClear);
        // Packing again makes the size match any text changed by localization, and it must come
        // before the positioning below, which uses getWidth and getHeight.
        pack();
        JButton lastButton = btnClear;
        // The clear button is the default, so Enter chooses ClearExisting.
        getRootPane().setDefaultButton(lastButton);
        
        btnAppend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(DialogResult.AppendToExisting);
            }
        });
        
        btnClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                setDialogResult(DialogResult.ClearExisting);
            }
        });
        
        ActionListener cancelAction = new ActionListener() {
            @Override public void actionPerformed(ActionEvent actionEvent) {
                setDialogResult(DialogResult.Cancel);
            }
        };
        btnCancel.addActionListener(cancelAction);
        getRootPane().registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);
        
        // The mouse may be outside the main form, in which case there is no position
        Point loc = Program.getApplication().mainForm.getMousePosition();
        // Centers the dialog on the cursor: a cursor at screen point (500, 400) with a 300 by 200
        // dialog gives a location of (350, 300).
        if (loc != null) {
            SwingUtilities.convertPointToScreen(loc, Program.getApplication().mainForm);
            loc.translate(-getWidth() / 2, -getHeight() / 2);
            setLocation(loc);
        } else {
            // Without a cursor position over the main form, the dialog is centered on the form
            // instead.
            setLocationRelativeTo(Program.getApplication().mainForm);
        }
        
        toFront();
        // Blocks here because the dialog is modal, until setDialogResult hides it or the window is
        // closed.
        setVisible(true);
    }

    public DialogResult getDialogResult() {
        return dialogResult;
    }

    /**
     * Stores the choice and then hides the window, which ends the modal wait in the constructor so
     * its caller can read the result.
     */
    private void setDialogResult(DialogResult dialogResult) {
        this.dialogResult = dialogResult;
        setVisible(false);
    }

    public enum DialogResult {
        Cancel, ClearExisting, AppendToExisting
    }

    private void initComponents() {

        lblCaption = new javax.swing.JLabel();
        btnCancel = new javax.swing.JButton();
        pnlContainer = new javax.swing.JPanel();
        lblIcon = new javax.swing.JLabel();
        pnlButtons = new javax.swing.JPanel();
        btnClear = new javax.swing.JButton();
        btnAppend = new javax.swing.JButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setModal(true);
        setName("Form");
        setResizable(false);

        // Style 1 is Font.BOLD, which gives an 11-point bold caption.
        lblCaption.setFont(new java.awt.Font("Tahoma", 1, 11));
        lblCaption.setText("#Calendar_Generate_Title");
        lblCaption.setName("lblCaption");

        btnCancel.setText("#Button_Cancel");
        btnCancel.setName("btnCancel");

        pnlContainer.setName("pnlContainer");
        pnlContainer.setLayout(new java.awt.BorderLayout(8, 0));

        // Loads the icon from the classpath; if the resource is not found, getResource returns
        // null and the ImageIcon constructor throws a NullPointerException.
        lblIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/question32.png"))); 
        lblIcon.setName("lblIcon");
        pnlContainer.add(lblIcon, java.awt.BorderLayout.WEST);

        pnlButtons.setName("pnlButtons");
        // Two rows, one column and a 1-pixel vertical gap place the clear button above the append
        // button.
        pnlButtons.setLayout(new java.awt.GridLayout(2, 1, 0, 1));

        btnClear.setText("#Calendar_Replace_Option");
        btnClear.setName("btnClear");
        pnlButtons.add(btnClear);

        btnAppend.setText("#Calendar_Append_Option");
        btnAppend.setName("btnAppend");
        pnlButtons.add(btnAppend);

        pnlContainer.add(pnlButtons, java.awt.BorderLayout.CENTER);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(lblCaption)
                    .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                        .add(btnCancel)
                        .add(pnlContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblCaption)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 70, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }
    
    private javax.swing.JButton btnAppend;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnClear;
    private javax.swing.JLabel lblCaption;
    private javax.swing.JLabel lblIcon;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlContainer;

}
