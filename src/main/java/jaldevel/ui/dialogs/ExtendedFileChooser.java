/*
 * Extends the Swing file chooser so its dialog can carry an optional panel supplied by the order's
 * controller and an optional image preview, and restyles the dialog's components once it is built.
 * The constructor arguments only take effect when createDialog runs, which the Swing show methods
 * call. createDialog places the extension panel, installs the preview as accessory, walks the
 * content tree with fixLookAndFeel and packs. showDialog disposes the preview panel once the modal
 * dialog has closed, and updateOrder forwards to the extension panel from the last dialog built.
 */
package jaldevel.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jvnet.substance.SubstanceLookAndFeel;

import jaldevel.logic.Order;
import jaldevel.ui.common.BaseImageChooserExtension;
import jaldevel.ui.design.ColorFixCellRenderer;
import jaldevel.ui.design.Design;
import jaldevel.ui.imaging.PreviewPanel;
import jaldevel.utils.file.FileUtils;

public class ExtendedFileChooser extends JFileChooser {    
    
    /**
     * Null when built with the no-argument constructor; then createDialog adds no extension panel.
     */
    private Order order;
    private boolean showPreview;            
    /**
     * Set on each createDialog call and set to null when there is no order, so updateOrder only
     * reaches the panel of the most recent dialog.
     */
    private BaseImageChooserExtension imagePropExtension; 
    private PreviewPanel previewPanel;
    
    public ExtendedFileChooser(){        
    }
    
    public ExtendedFileChooser(Order order, boolean showPreview){
        this.order = order;
        this.showPreview = showPreview; 
    }

    /**
     * Has an effect only after createDialog has obtained an extension panel from the order's
     * controller.
     */
    public void updateOrder() {
        if (imagePropExtension != null){
            imagePropExtension.updateOrder();
        }
    }
    
    /**
     * Builds the preview panel on first use and reuses it afterwards, so the selected-file
     * listener is registered once per chooser however many dialogs it opens. Each selection change
     * hands the new file and the chooser's file system view to the panel.
     */
    private PreviewPanel createPreviewPanel(){
        if (previewPanel == null){
            previewPanel = new PreviewPanel();
            previewPanel.setPreferredSize(new Dimension(160, 160));

            addPropertyChangeListener(JFileChooser.SELECTED_FILE_CHANGED_PROPERTY, new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    previewPanel.showPreview((File) evt.getNewValue(), getFileSystemView());
                }
            }); 
        }
        
        return previewPanel;
    }
    
    @Override
    protected JDialog createDialog(Component parent) throws HeadlessException {
        // On macOS the extension goes into the chooser's accessory slot without outer padding;
        // elsewhere it sits below the chooser in the dialog's content pane with an 8-pixel margin
        // on left, bottom and right.
        boolean isMacOS = FileUtils.isMacOS();
        JDialog dlg = super.createDialog(parent);
        if (order != null){
            imagePropExtension = order.getController().getImageChooserDialogExtension();            
            if (imagePropExtension != null){
                JPanel pnl = new JPanel(new FlowLayout(FlowLayout.CENTER));
                pnl.setBorder(new CompoundBorder(isMacOS ? new EmptyBorder(0, 0, 0, 0) : new EmptyBorder(0, 8, 8, 8), 
                                                 new LineBorder(Design.getLineColor()))); 
                pnl.add(imagePropExtension);
                if (isMacOS){                    
                    setAccessory(pnl);
                }else{
                    dlg.getContentPane().add(pnl, BorderLayout.SOUTH);
                }
            }
        }else{
            imagePropExtension = null;
        }                
        if (showPreview){
            setAccessory(createPreviewPanel());
        }   
        
        // Restyling runs after the extension panel has been added, so its components are walked
        // too, and pack comes last so the dialog is sized to everything added.
        fixLookAndFeel(dlg.getContentPane());   
        dlg.pack();
        return dlg;
    }
    
    
    /**
     * Shared by every button the chooser restyles: entering paints the text in the active scheme's
     * foreground, and leaving restores the main scheme's foreground unless the button is selected,
     * so a selected button keeps its highlight.
     */
    private static MouseAdapter buttonColorMouseListener = new MouseAdapter() {

        @Override
        public void mouseEntered(MouseEvent e) {
            e.getComponent().setForeground(Design.getActiveColorScheme().getForegroundColor());      
        }

        @Override
        public void mouseExited(MouseEvent e) {                
            AbstractButton btn = (AbstractButton)e.getComponent();
            if (!btn.isSelected()) {
                e.getComponent().setForeground(Design.getMainColorScheme().getForegroundColor());
            }
        }
    };
    
    /**
     * Recolors a button whenever its model state changes, using the active scheme's foreground for
     * selected buttons and the main scheme's otherwise.
     */
    private static ChangeListener buttonColorStateListener = new ChangeListener(){

        @Override
        public void stateChanged(ChangeEvent e) {
            AbstractButton btn = (AbstractButton)e.getSource();                
            btn.setForeground((btn.isSelected() ? Design.getActiveColorScheme() : Design.getMainColorScheme()).getForegroundColor());
        }
        
    };
    
    /**
     * Walks the component tree depth first, wrapping list and combo renderers in
     * ColorFixCellRenderer and attaching the two shared listeners to buttons. Removing each
     * listener before adding it keeps one registration per button even when the same tree is
     * walked again.
     */
    public void fixLookAndFeel(Container container){
        for (Component cmp : container.getComponents()){
            
            if (cmp instanceof JList){
                ((JList)cmp).setCellRenderer(new ColorFixCellRenderer(((JList)cmp).getCellRenderer()));
            }
            
            if (cmp instanceof JComboBox){
                ((JComboBox)cmp).setRenderer(new ColorFixCellRenderer(((JComboBox)cmp).getRenderer()));            
            }  
            
            if (cmp instanceof AbstractButton){
                AbstractButton btn = (AbstractButton)cmp;
                btn.removeMouseListener(buttonColorMouseListener);
                btn.addMouseListener(buttonColorMouseListener);
                btn.removeChangeListener(buttonColorStateListener);
                btn.addChangeListener(buttonColorStateListener);
            }
            
            //toolbars other than the Windows places bar lose their Substance decoration
            if (cmp instanceof JToolBar 
                && !cmp.getClass().getName().contains("WindowsPlacesBar")){
                SubstanceLookAndFeel.setDecorationType((JComponent)cmp, null);                
            }
            
            //descend into child components
            if (cmp instanceof Container){                
                fixLookAndFeel((Container)cmp);                
            }
        
        }
    }

    @Override
    public int showDialog(Component parent, String approveButtonText) throws HeadlessException {
        // Blocks until the modal dialog closes; only then is the preview panel disposed, and the
        // chooser's result is returned unchanged.
        int result = super.showDialog(parent, approveButtonText);
        if (previewPanel != null){
            previewPanel.dispose();
        }        
        return result;        
    }
    
    
    
    
    
    
}
