/*
 * Asks the user how one album image should be moved relative to another: placed before it, placed
 * after it, swapped with it, or left alone. The constructor fills the three action buttons with
 * texts naming both images, makes the previously chosen action the default button, and wires every
 * button plus the Escape key to setDialogResult, which records the choice and hides the modal
 * dialog. The caller reads getDialogResult after the dialog is hidden. The last non-cancel choice
 * is kept in a static field, so it carries over to the next dialog in the same run.
 */
package jaldevel.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

import jaldevel.Program;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.Strings;

@SuppressWarnings("serial")
public class ImageMoveDialog extends JDialog {

    /**
     * Component name of the button picked last, shared by all instances; null until a non-cancel
     * choice has been made.
     */
    private static String lastSelected;

    public enum DialogResult {
        Cancel, InsertBefore, InsertAfter, Swap
    }

    /**
     * Starts as Cancel, which is what the caller sees if no button sets another value.
     */
    private DialogResult dialogResult = DialogResult.Cancel;

    /** Creates new form ImageMoveDialog */
    public ImageMoveDialog(OrderImage sourceImage, OrderImage targetImage) {
        super(Program.getApplication().getMainFrame(), true);
        initComponents();
        setTitle(Strings.appTitle());

        Strings.localize(this);
        btnInsertBefore.setText(Strings.format("Album_Place_Page1_Before_Page2",
                sourceImage.getImageName(), targetImage.getImageName()));
        btnInsertAfter.setText(Strings.format("Album_Place_Page1_After_Page2",
                sourceImage.getImageName(), targetImage.getImageName()));
        btnSwap.setText(Strings.format("Album_Swap_Page1_With_Page2",
                sourceImage.getImageName(), targetImage.getImageName()));

        // Packs after the button texts are set, so the dialog is sized to the real labels rather
        // than the placeholders from initComponents.
        pack();

        // Matches the remembered name against the names given to the buttons in initComponents;
        // with no earlier choice or no match, Insert before stays the default. Example: after a
        // Swap, lastSelected is btnSwap, so pressing Enter in the next dialog chooses Swap.
        JButton lastButton = btnInsertBefore;
        if (lastSelected != null) {
            for (int i = 0; i < pnlButtons.getComponentCount(); i++) {
                if (lastSelected.equals(pnlButtons.getComponent(i).getName())) {
                    lastButton = (JButton) pnlButtons.getComponent(i);
                    break;
                }
            }
        }

        getRootPane().setDefaultButton(lastButton);
        
        btnInsertAfter.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(DialogResult.InsertAfter);
            }
        });
        btnInsertBefore.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(DialogResult.InsertBefore);
            }
        });
        btnSwap.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                setDialogResult(DialogResult.Swap);
            }
        });        

        // One listener serves both the Cancel button and the Escape key, which is registered for
        // the whole window so it works whichever component has focus.
        ActionListener cancelAction = new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent actionEvent) {
                setDialogResult(DialogResult.Cancel);
            }
        };

        btnCancel.addActionListener(cancelAction);
        getRootPane().registerKeyboardAction(cancelAction,
                KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
    }

    public DialogResult getDialogResult() {
        return dialogResult;
    }

    /**
     * Cancel has no case in the switch, so cancelling leaves the remembered button untouched and
     * the next dialog keeps the earlier default. Hiding the modal dialog returns control to the
     * caller waiting in setVisible(true).
     */
    private void setDialogResult(DialogResult dialogResult) {
        switch (dialogResult) {
            case InsertAfter:
                lastSelected = btnInsertAfter.getName();
                break;
            case InsertBefore:
                lastSelected = btnInsertBefore.getName();
                break;
            case Swap:
                lastSelected = btnSwap.getName();
                break;
        }
        this.dialogResult = dialogResult;
        setVisible(false);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnInsertAfter;
    private javax.swing.JButton btnInsertBefore;
    private javax.swing.JButton btnSwap;
    private javax.swing.JLabel lblCaption;
    private javax.swing.JLabel lblIcon;
    private javax.swing.JPanel pnlButtons;
    private javax.swing.JPanel pnlContainer;
    // End of variables declaration//GEN-END:variables

    /**
     * This method is called from within the constructor to initialize the form.    
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        lblCaption = new javax.swing.JLabel();
        btnCancel = new javax.swing.JButton();
        pnlContainer = new javax.swing.JPanel();
        lblIcon = new javax.swing.JLabel();
        pnlButtons = new javax.swing.JPanel();
        btnInsertBefore = new javax.swing.JButton();
        btnInsertAfter = new javax.swing.JButton();
        btnSwap = new javax.swing.JButton();

        // Closing from the window frame disposes the dialog without calling setDialogResult, so
        // the result stays Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setModal(true);
        setName("Form"); // NOI18N
        setResizable(false);

        lblCaption.setFont(new java.awt.Font("Tahoma", 1, 11)); // NOI18N
        lblCaption.setText("#What_Do_You_Want_To_Do"); // NOI18N
        lblCaption.setName("lblCaption"); // NOI18N

        btnCancel.setText("#Button_Cancel"); // NOI18N
        btnCancel.setName("btnCancel"); // NOI18N

        pnlContainer.setName("pnlContainer"); // NOI18N
        pnlContainer.setLayout(new java.awt.BorderLayout(8, 0));

        lblIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/question32.png"))); // NOI18N
        lblIcon.setName("lblIcon"); // NOI18N
        pnlContainer.add(lblIcon, java.awt.BorderLayout.WEST);

        pnlButtons.setName("pnlButtons"); // NOI18N
        // Three rows in one column, one per action button, with a one-pixel gap between rows.
        pnlButtons.setLayout(new java.awt.GridLayout(3, 1, 0, 1));

        // Placeholder text, replaced in the constructor by the formatted action texts.
        btnInsertBefore.setText("1111111111111111111111111111"); // NOI18N
        btnInsertBefore.setName("btnInsertBefore"); // NOI18N
        btnInsertBefore.setPreferredSize(null);
        pnlButtons.add(btnInsertBefore);

        btnInsertAfter.setText("2"); // NOI18N
        btnInsertAfter.setName("btnInsertAfter"); // NOI18N
        pnlButtons.add(btnInsertAfter);

        btnSwap.setText("3"); // NOI18N
        btnSwap.setName("btnSwap"); // NOI18N
        pnlButtons.add(btnSwap);

        pnlContainer.add(pnlButtons, java.awt.BorderLayout.CENTER);

        // The button panel is held at a height of 93 pixels and the Cancel button at 24, with
        // Cancel aligned to the trailing edge below the panel.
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
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblCaption)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(pnlContainer, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 93, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(btnCancel, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 24, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        pack();
    }//GEN-END:initComponents
}
