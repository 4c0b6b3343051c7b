/*
 * Edits the album color profile in the stored order settings and lets the user import further ICC
 * profiles. The constructor loads the settings from Storage, fills the combo with the available
 * color spaces and binds the combo's selection read-write to the settings' albumColorSpace, so
 * picking an entry updates the settings object at once; save only writes that object back. The
 * Choose button runs selectExternalColorSpace, which picks a profile file, registers it, refreshes
 * the combo and remembers the folder for the next import.
 */
package jaldevel.ui.dialogs;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import jaldevel.Program;
import jaldevel.logic.OrderSettingsInfo;
import jaldevel.logic.SessionInfo;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

@SuppressWarnings("serial")
public class OrderSettings extends JPanel {

    /**
     * Shared with the binding set up in the constructor; it holds the combo's current choice until
     * save persists it.
     */
    private OrderSettingsInfo orderSettings;
    
    /**
     * Creates new form OrderSettings
     */
    public OrderSettings() {
        initComponents();
        //load the stored order settings
        orderSettings = Storage.getInstance().getOrderSettingsInfo();
        
        // The real model is set before bind, whose first sync copies albumColorSpace into the
        // combo's selection, so it is matched against the available color spaces rather than the
        // placeholder items.
        cbColorSpace.setModel(new DefaultComboBoxModel<>(OrderSettingsInfo.getAvailableColorSpaces()));
        
                    
        BindingGroup group = new BindingGroup();
        AutoBinding binding;
        
        binding = Bindings.createAutoBinding(
                AutoBinding.UpdateStrategy.READ_WRITE, 
                orderSettings, 
                BeanProperty.create("albumColorSpace"), 
                cbColorSpace, 
                BeanProperty.create("selectedItem"));
        group.addBinding(binding);
        group.bind();    
        
        btnChoose.addActionListener(new ActionListener(){
            @Override
            public void actionPerformed(ActionEvent e) {
                selectExternalColorSpace();
            }            
        });
        
    }
    
    public void save(){
        Storage.getInstance().saveOrderSettingsInfo(orderSettings);
    }
    
    
    /**
     * Picks a profile file with the platform's dialog, registers it as a color space and selects
     * it in the combo.
     */
    private void selectExternalColorSpace(){
        // A new SessionInfo is used when none is stored; it is only saved after a file has been
        // picked and imported without an IOException.
        SessionInfo session = Storage.getInstance().getSessionInfo();
        if (session == null){
            session = new SessionInfo();
        }
        
        File selectedFile = null;
        
        // On macOS the native AWT dialog is used, filtered to names whose extension is icc or icm
        // in any letter case; a cancelled dialog returns a null file name and leaves selectedFile
        // null.
        if (FileUtils.isMacOS()){            
            FileDialog fd = new FileDialog(Program.getApplication().getMainFrame(), 
                                           Strings.get("Color_Profile_Load"), FileDialog.LOAD);
            fd.setFilenameFilter((File dir, String fileName) -> {
                String ext = FileUtils.getExtension(fileName);
                return ext.equalsIgnoreCase("icc") || ext.equalsIgnoreCase("icm");
                
            });
            
            fd.setVisible(true);
            if (fd.getFile() != null){
                selectedFile = new File(FileUtils.combine(fd.getDirectory(), fd.getFile()));
            }
            
        }else{
            // Elsewhere an ExtendedFileChooser without order or preview opens in the folder used
            // last time, listing only icc and icm files plus folders, so the user can still
            // navigate.
            JFileChooser fileChooser = new ExtendedFileChooser();
            if (session.colorDirectory != null) {
                fileChooser.setCurrentDirectory(new File(session.colorDirectory));
            }
            fileChooser.setDialogTitle(Strings.get("Color_Profile_Load"));
            fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // With the all-files filter removed, the profile filter below is the only one offered.
            fileChooser.setAcceptAllFileFilterUsed(false);

            fileChooser.setFileFilter(new FileFilter() {

                @Override
                public boolean accept(File f) {
                    if (f.isDirectory()) {
                        return true;
                    }

                    String ext = FileUtils.getExtension(f.getName());
                    return ext.equalsIgnoreCase("icc") || ext.equalsIgnoreCase("icm");
                }

                @Override
                public String getDescription() {
                    return Strings.get("Color_Profile_File");
                }
            });

            if (fileChooser.showOpenDialog(OrderSettings.this) == JFileChooser.APPROVE_OPTION) {
                selectedFile = fileChooser.getSelectedFile();
            }
        }
        
        if (selectedFile != null){
            
            try {
                String profileName = FileUtils.getFileNameWithoutExtension(selectedFile.getName());
                // The first call with false reports whether the profile name was new; for an
                // existing name the user is asked, and only a Yes repeats the call with true.
                // Example: importing Proof.icm while a profile named Proof exists shows the
                // question, and No skips the second call.
                boolean isNewProfile = OrderSettingsInfo.addColorSpace(selectedFile, false);
                if (!isNewProfile
                        && JOptionPane.showConfirmDialog(OrderSettings.this
                            , Strings.format("Color_Profile_Exists", profileName)
                            , Strings.get("Color_Profile_Load")
                            , JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
                {
                    OrderSettingsInfo.addColorSpace(selectedFile, true);
                }
                
                // Whatever the answer, the combo is rebuilt from the current color spaces and the
                // profile is selected by its file name without extension.
                cbColorSpace.setModel(new DefaultComboBoxModel<>(OrderSettingsInfo.getAvailableColorSpaces()));
                cbColorSpace.setSelectedItem(profileName);
                // The parent folder becomes the start folder of the next non-macOS chooser.
                session.colorDirectory = selectedFile.getParent();
                Storage.getInstance().saveSessionInfo(session);
            } catch (IOException ex) {
                // An IOException from either import call is logged and leaves the combo and the
                // session as they were.
                Logger.getLogger(OrderSettings.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        
    }

    // Variables declaration - do not modify
    private javax.swing.JButton btnChoose;
    private javax.swing.JComboBox cbColorSpace;
    private javax.swing.JPanel pnlAlbums;
    // End of variables declaration

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        pnlAlbums = new javax.swing.JPanel();
        cbColorSpace = new javax.swing.JComboBox<>();
        btnChoose = new javax.swing.JButton();

        setName("Form"); // NOI18N

        pnlAlbums.setBorder(javax.swing.BorderFactory.createTitledBorder("#Album_Color_Profile"));
        pnlAlbums.setName("pnlAlbums"); // NOI18N

        // Placeholder items, replaced in the constructor.
        cbColorSpace.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
        cbColorSpace.setName("cbColorSpace"); // NOI18N

        btnChoose.setText("#Color_Profile_Load_Btn"); // NOI18N
        btnChoose.setName("btnChoose"); // NOI18N

        GroupLayout pnlAlbumsLayout = new GroupLayout(pnlAlbums);
        pnlAlbums.setLayout(pnlAlbumsLayout);
        // The combo stretches from a minimum width of 0 with a preferred width of 259, and the
        // button sits at the trailing edge below it with a preferred height of 35.
        pnlAlbumsLayout.setHorizontalGroup(
            pnlAlbumsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(GroupLayout.TRAILING, pnlAlbumsLayout.createSequentialGroup()
                .addContainerGap()
                .add(pnlAlbumsLayout.createParallelGroup(GroupLayout.TRAILING)
                    .add(btnChoose)
                    .add(cbColorSpace, 0, 259, Short.MAX_VALUE))
                .addContainerGap())
        );
        pnlAlbumsLayout.setVerticalGroup(
            pnlAlbumsLayout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlAlbumsLayout.createSequentialGroup()
                .add(cbColorSpace, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(btnChoose, GroupLayout.DEFAULT_SIZE, 35, Short.MAX_VALUE)
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlAlbums, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
            .add(pnlAlbums, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
    }// </editor-fold>


}
