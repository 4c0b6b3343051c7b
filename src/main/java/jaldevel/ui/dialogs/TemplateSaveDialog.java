/*
 * A modal dialog that gathers the options for saving an album page as a template: which kinds of
 * album elements to include, whether to take only locked ones, and the template's display name.
 * The constructor fills in a caption for the page and a suggested name. Save, Cancel and Escape
 * each store a DialogResult and hide the dialog. After the caller's modal show returns, it checks
 * getDialogResult and can then read getSelectedElements, isLockedOnly and getDisplayName. These
 * getters read the checkbox and text field state at the moment they are called.
 */
package jaldevel.ui.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import jaldevel.Program;
import jaldevel.logic.album.AlbumBackground;
import jaldevel.logic.album.AlbumContainer;
import jaldevel.logic.album.AlbumDrawing;
import jaldevel.logic.album.AlbumElement;
import jaldevel.logic.album.AlbumFrame;
import jaldevel.logic.album.AlbumImage;
import jaldevel.logic.album.AlbumLabel;
import jaldevel.logic.album.AlbumPage;
import jaldevel.utils.Strings;

public class TemplateSaveDialog extends javax.swing.JDialog
{
    /**
     * Cancel is also the result when the dialog is closed through its frame, since nothing sets
     * the field in that case.
     */
    public static enum DialogResult { Cancel, Save }

    /**
     * Starts as Cancel, so only pressing Save or calling setDialogResult changes it.
     */
    private DialogResult dialogResult = DialogResult.Cancel;

    /**
     * page must be non-null, and so must the objects reached through it (page format, album
     * format, order). Otherwise the calls below throw a NullPointerException.
     */
    public TemplateSaveDialog(AlbumPage page)
    {
        super(Program.getApplication().getMainFrame(), true);
        initComponents();
        setTitle(Strings.appTitle());
        Strings.localize(this);
        // The caption joins the album format and the page name. For example, a format whose
        // toString gives "20x30" and a page named "Page 3" produce "20x30 - Page 3".
        lblPage.setText(page.getPageFormat().getAlbumFormat().toString() + " - " + page.getDisplayName());
        // The suggested name is the order followed by the current date and time in the default
        // locale's medium style. For example, an order whose toString gives "A17" yields "A17 - "
        // plus that timestamp. The user may overwrite it.
        tbDisplayName.setText(page.getOrder().toString() + " - " +
                DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));
        // Packs after the texts are set, so the dialog is wide enough for the caption and the
        // suggested name.
        pack();
        // Pressing Enter triggers Save.
        getRootPane().setDefaultButton(btnSave);

        // Shared by the Cancel button and the Escape key. The key binding covers the whole focused
        // window, so Escape works from any component.
        ActionListener cancelAction = new ActionListener()
        {
            public void actionPerformed(ActionEvent actionEvent)
            {
                setDialogResult(DialogResult.Cancel);
            }
        };

        btnCancel.addActionListener(cancelAction);
        getRootPane().registerKeyboardAction(cancelAction, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        btnSave.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                setDialogResult(DialogResult.Save);
            }
        });
    }

    /**
     * Builds a new set on each call from the current checkboxes. The images box adds two classes,
     * AlbumImage and AlbumContainer. With only images and frames checked, the result is
     * {AlbumImage, AlbumContainer, AlbumFrame}. With nothing checked, the result is an empty set.
     */
    public Set<Class<? extends AlbumElement>> getSelectedElements()
    {
        Set<Class<? extends AlbumElement>> result = new HashSet<Class<? extends AlbumElement>>();

        if(cbImages.isSelected())
        {
            result.add(AlbumImage.class);
            result.add(AlbumContainer.class);
        }
        if(cbBackground.isSelected())
            result.add(AlbumBackground.class);
        if(cbFrames.isSelected())
            result.add(AlbumFrame.class);
        if(cbText.isSelected())
            result.add(AlbumLabel.class);
        if(cbDrawing.isSelected())
            result.add(AlbumDrawing.class);

        return result;
    }

    /**
     * Только закрепленные элементы.
     */
    public boolean isLockedOnly()
    {
        // Unchecked by default, as set in initComponents.
        return cbLockedOnly.isSelected();
    }

    public String getDisplayName()
    {
        // Returns the field's text exactly as typed, without trimming, so it may be empty.
        return tbDisplayName.getText();
    }

    public DialogResult getDialogResult()
    {
        // Returns Cancel unless Save was pressed or setDialogResult was called with another value.
        return dialogResult;
    }

    /**
     * Public, so code that holds the dialog can also end it with a chosen result. It hides rather
     * than disposes, so the getters still work afterwards.
     */
    public void setDialogResult(DialogResult dialogResult)
    {
        this.dialogResult = dialogResult;
        setVisible(false);
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonPanel1 = new jaldevel.ui.design.ButtonPanel();
        btnSave = new javax.swing.JButton();
        btnCancel = new javax.swing.JButton();
        cbImages = new javax.swing.JCheckBox();
        cbBackground = new javax.swing.JCheckBox();
        cbFrames = new javax.swing.JCheckBox();
        cbText = new javax.swing.JCheckBox();
        cbDrawing = new javax.swing.JCheckBox();
        jLabel1 = new javax.swing.JLabel();
        tbDisplayName = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        cbLockedOnly = new javax.swing.JCheckBox();
        lblPage = new javax.swing.JLabel();

        // Closing through the frame disposes the dialog without changing dialogResult, so the
        // result stays Cancel.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setAlwaysOnTop(true);
        setModal(true);
        setResizable(false);

        buttonPanel1.setName("buttonPanel1"); // NOI18N
        buttonPanel1.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 8, 8));

        btnSave.setText("#Button_Save"); // NOI18N
        btnSave.setName("btnSave"); // NOI18N
        // The two buttons get slightly different preferred widths, 115 and 111 pixels.
        btnSave.setPreferredSize(new java.awt.Dimension(115, 28));
        buttonPanel1.add(btnSave);

        btnCancel.setText("#Button_Cancel"); // NOI18N
        btnCancel.setName("btnCancel"); // NOI18N
        btnCancel.setPreferredSize(new java.awt.Dimension(111, 28));
        buttonPanel1.add(btnCancel);

        // All five element kinds start checked, so by default getSelectedElements returns every
        // class it knows. cbLockedOnly below starts unchecked.
        cbImages.setSelected(true);
        cbImages.setText("#Album_Images"); // NOI18N
        cbImages.setName("cbImages"); // NOI18N

        cbBackground.setSelected(true);
        cbBackground.setText("#Album_Background"); // NOI18N
        cbBackground.setName("cbBackground"); // NOI18N

        cbFrames.setSelected(true);
        cbFrames.setText("#Album_Frames"); // NOI18N
        cbFrames.setName("cbFrames"); // NOI18N

        cbText.setSelected(true);
        cbText.setText("#Album_Text"); // NOI18N
        cbText.setName("cbText"); // NOI18N

        cbDrawing.setSelected(true);
        cbDrawing.setText("#Album_Drawing"); // NOI18N
        cbDrawing.setName("cbDrawing"); // NOI18N

        jLabel1.setText("#Template_Items"); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // The constructor replaces this text with the suggested name.
        tbDisplayName.setText("jTextField1"); // NOI18N
        tbDisplayName.setName("tbDisplayName"); // NOI18N

        jLabel2.setText("#Template_Name"); // NOI18N
        jLabel2.setName("jLabel2"); // NOI18N

        // Style 1 is Font.BOLD, which makes the heading bold.
        jLabel3.setFont(new java.awt.Font("Tahoma", 1, 11));
        jLabel3.setText("#Template_Save"); // NOI18N
        jLabel3.setName("jLabel3"); // NOI18N

        cbLockedOnly.setText("#Template_Locked_Only"); // NOI18N
        cbLockedOnly.setName("cbLockedOnly"); // NOI18N

        // The constructor replaces this text with the page caption.
        lblPage.setText("@"); // NOI18N
        lblPage.setName("lblPage"); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The heading, page caption and form block are left-aligned. The button panel is pushed
        // right by a stretchable gap of at least 73 pixels. The name field has a fixed width of
        // 214 pixels, and the five element checkboxes are indented 28 pixels under their heading.
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel3)
                .addContainerGap(215, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, layout.createSequentialGroup()
                .addContainerGap(73, Short.MAX_VALUE)
                .add(buttonPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(lblPage)
                .addContainerGap(303, Short.MAX_VALUE))
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel1)
                    .add(layout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(tbDisplayName, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 214, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                    .add(cbLockedOnly)
                    .add(layout.createSequentialGroup()
                        .add(28, 28, 28)
                        .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(cbImages)
                            .add(cbBackground)
                            .add(cbFrames)
                            .add(cbText)
                            .add(cbDrawing))))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows run from top to bottom: heading, page caption, a fixed 5-pixel gap, the name label
        // and field, the element heading, the five checkboxes, the locked-only box, then the
        // buttons. The name label prefers 20 pixels of height and may grow.
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(lblPage)
                .add(5, 5, 5)
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jLabel2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 20, Short.MAX_VALUE)
                    .add(tbDisplayName))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbImages)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbBackground)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbFrames)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbText)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbDrawing)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cbLockedOnly)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(buttonPanel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );

        // The dialog is packed here and again in the constructor after its texts change.
        pack();
    }// </editor-fold>//GEN-END:initComponents

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private jaldevel.ui.design.ButtonPanel buttonPanel1;
    private javax.swing.JButton btnCancel;
    private javax.swing.JButton btnSave;
    private javax.swing.JCheckBox cbBackground;
    private javax.swing.JCheckBox cbDrawing;
    private javax.swing.JCheckBox cbFrames;
    private javax.swing.JCheckBox cbImages;
    private javax.swing.JCheckBox cbLockedOnly;
    private javax.swing.JCheckBox cbText;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel lblPage;
    private javax.swing.JTextField tbDisplayName;
    // End of variables declaration//GEN-END:variables

}
