/*
 * A modal question dialog that offers two actions, Replace and Overlay, plus Cancel, and records
 * the choice as a DialogResult. Each button and the Escape key store their result through
 * setDialogResult, which hides the dialog so the caller's modal setVisible(true) call returns. The
 * caller then reads getDialogResult. Closing through the window frame leaves the initial Cancel.
 */
package jaldevel.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jaldevel.Program;
import jaldevel.utils.Strings;

public class TemplateActionDialog extends javax.swing.JDialog
{
    /**
     * The three outcomes. Cancel is also the value reported when the dialog is closed without
     * pressing any button.
     */
    public static enum DialogResult { Cancel, Replace, Overlay }

    /**
     * Starts as Cancel, so a dialog closed through its frame reports Cancel.
     */
    private DialogResult dialogResult = DialogResult.Cancel;

    public TemplateActionDialog()
    {
        // Owned by the application's main frame and modal, so showing it blocks the caller until
        // the dialog is hidden.
        super(Program.getApplication().getMainFrame(), true);
        // Must run first, because the buttons used below are created here and are null before this
        // call.
        initComponents();
        setTitle(Strings.appTitle());
        Strings.localize(this);
        // Pressing Enter triggers Replace, which makes Replace the default choice.
        getRootPane().setDefaultButton(btnReplace);
        pack();

        // One listener is shared by the Cancel button and the Escape key, so both end the dialog
        // in the same way.
        ActionListener cancelAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                setDialogResult(DialogResult.Cancel);
            }
        };

        btnReplace.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDialogResult(DialogResult.Replace);
            }
        });

        btnOverlay.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDialogResult(DialogResult.Overlay);
            }
        });

        btnCancel.addActionListener(cancelAction);
        // WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog has
        // focus.
        getRootPane().registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    /**
     * Результат диалога.
     */
    public DialogResult getDialogResult()
    {
        // Meaningful only after the modal show has returned. Until a button or Escape is used, it
        // still holds Cancel.
        return dialogResult;
    }

    /**
     * Установить результат диалога. При этом он закрывается.
     */
    private void setDialogResult(DialogResult dialogResult)
    {
        // The result is stored before hiding, so it is already set when the caller's blocked show
        // call resumes.
        this.dialogResult = dialogResult;
        // Hides rather than disposes, so the caller can still read the result afterwards.
        setVisible(false);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        btnCancel = new javax.swing.JButton();
        pnlContainer = new javax.swing.JPanel();
        pnlButtons = new javax.swing.JPanel();
        btnReplace = new javax.swing.JButton();
        btnOverlay = new javax.swing.JButton();
        lblIcon = new javax.swing.JLabel();

        // The frame's close button disposes the dialog without touching dialogResult.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);

        // Font style 1 is Font.BOLD, so the question line is shown in bold 11-point Tahoma.
        jLabel1.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel1.setText("#What_Do_You_Want_To_Do"); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        btnCancel.setText("#Button_Cancel"); // NOI18N
        btnCancel.setName("btnCancel"); // NOI18N

        pnlContainer.setName("pnlContainer"); // NOI18N
        pnlContainer.setLayout(new java.awt.BorderLayout(8, 0));

        pnlButtons.setName("pnlButtons"); // NOI18N
        // Two rows with any number of columns stack Replace above Overlay, with a 2-pixel vertical
        // gap between them.
        pnlButtons.setLayout(new java.awt.GridLayout(2, 0, 0, 2));

        btnReplace.setText("#Album_Template_Replace"); // NOI18N
        // The large margins make the two choice buttons bigger than the Cancel button.
        btnReplace.setMargin(new java.awt.Insets(8, 14, 8, 14));
        btnReplace.setName("btnReplace"); // NOI18N
        pnlButtons.add(btnReplace);

        btnOverlay.setText("#Album_Template_Overlay"); // NOI18N
        btnOverlay.setMargin(new java.awt.Insets(8, 14, 8, 14));
        btnOverlay.setName("btnOverlay"); // NOI18N
        pnlButtons.add(btnOverlay);

        pnlContainer.add(pnlButtons, java.awt.BorderLayout.CENTER);

        lblIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/question32.png"))); // NOI18N
        lblIcon.setName("lblIcon"); // NOI18N
        // The question icon sits to the left of the button stack, 8 pixels apart from it because
        // of the BorderLayout gap.
        pnlContainer.add(lblIcon, java.awt.BorderLayout.WEST);

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The question label and the button block are left-aligned. The Cancel button is pushed to
        // the right edge by a gap of at least 102 pixels that can stretch.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(pnlContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(102, Short.MAX_VALUE)
                .add(btnCancel)
                .addContainerGap())
        );
        // From top to bottom come the label, the button block fixed at 74 pixels high, and Cancel
        // fixed at 24 pixels high.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 74, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnOverlay;
    private javax.swing.JButton btnReplace;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel lblIcon;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlContainer;
    // End of variables declaration//GEN-END:variables

}
