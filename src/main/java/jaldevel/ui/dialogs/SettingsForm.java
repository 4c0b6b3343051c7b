/*
 * A settings dialog with a language panel on top, three tabs for user, connection and color-space
 * order settings, and a button row at the bottom. Save calls saveSettings, which validates only
 * the user panel, then saves all four panels and hides the dialog. On first start the dialog
 * cannot be cancelled, and closing it through the window frame exits the whole application until a
 * successful save clears exitOnClose.
 */
package jaldevel.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import org.jdesktop.application.Application;

import jaldevel.ui.design.ButtonPanel;
import jaldevel.utils.Strings;

public class SettingsForm extends javax.swing.JDialog
{
    private ButtonPanel buttonPanel;
    private JButton btnCancel;
    private JButton btnOK;
    private JPanel tabInternetSettings;
    private JPanel tabOrderSettings;
    private JPanel tabUserSettings;
    private JTabbedPane tabPane;
    private ConnectionSettings connectionSettings;
    private LanguageSettings languageSettings;
    private OrderSettings orderSettings;
    private UserSettings userSettings;
    /**
     * True while closing the window must end the application. It is set only on first start and is
     * cleared by saveSettings after a successful save.
     */
    private boolean exitOnClose = false;

    public SettingsForm(JFrame parent, boolean modal)
    {
        // The dialog is always modal, because true is passed here whatever the modal argument
        // holds.
        super(parent, true);
        initComponents();
        // Runs after initComponents, so it receives the dialog with every component already
        // created and named.
        Strings.localize(this);

        if(userSettings.isFirstStart())
        {
            // при первом запуске отмена недоступна, закрытие окна завершает приложение
            btnCancel.setEnabled(false);
            exitOnClose = true;
        }
        
        if(exitOnClose)
        {
            // The listener is registered only when the flag is set during construction. The flag
            // is checked again inside because a successful save clears it, and a later close must
            // then just dispose the dialog.
            this.addWindowListener(new WindowAdapter()
            {
                @Override
                public void windowClosing(WindowEvent e)
                {
                    if(exitOnClose)
                        Application.getInstance().exit();
                }
            });
        }
        
        // Sizes the dialog again, since localization ran after the pack inside initComponents.
        this.pack();
    }

    private boolean saveSettings()
    {
        // Only the user panel is validated. If the check fails, nothing is saved and btnOK_click
        // keeps the dialog open.
        if(!userSettings.check())
            return false;

        // All four panels are saved in this fixed order, and only after the check has passed.
        userSettings.save();
        connectionSettings.save();
        languageSettings.save();
        orderSettings.save();
        exitOnClose = false;

        return true;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        languageSettings = new LanguageSettings();
        tabPane = new JTabbedPane();
        tabUserSettings = new JPanel();
        userSettings = new UserSettings();
        tabInternetSettings = new JPanel();
        connectionSettings = new ConnectionSettings();
        tabOrderSettings = new JPanel();
        orderSettings = new OrderSettings();
        buttonPanel = new ButtonPanel();
        btnOK = new JButton();
        btnCancel = new JButton();

        // Closing through the window frame disposes the dialog without saving. On first start the
        // constructor's listener also exits the application.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setTitle("#Label_Settings");
        setName("Form"); // NOI18N
        setResizable(false);

        languageSettings.setName("languageSettings"); // NOI18N
        getContentPane().add(languageSettings, BorderLayout.NORTH);

        tabPane.setName("tabPane"); // NOI18N

        tabUserSettings.setName("tabUserSettings"); // NOI18N
        tabUserSettings.setLayout(new FlowLayout(FlowLayout.CENTER, 0, 5));

        userSettings.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 16));
        userSettings.setName("userSettings"); // NOI18N
        tabUserSettings.add(userSettings);

        // Icons are loaded from the classpath. A missing resource makes getResource return null,
        // and building the ImageIcon then fails, so the dialog cannot be constructed.
        tabPane.addTab("#Settings_User", new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/users32.png")), tabUserSettings); // NOI18N

        tabInternetSettings.setName("tabInternetSettings"); // NOI18N

        connectionSettings.setName("connectionSettings"); // NOI18N
        tabInternetSettings.add(connectionSettings);

        tabPane.addTab("#Settings_Internet", new ImageIcon(getClass().getResource("/jaldevel/resources/network32.png")), tabInternetSettings); // NOI18N

        tabOrderSettings.setName("tabOrderSettings"); // NOI18N

        orderSettings.setName("orderSettings"); // NOI18N
        tabOrderSettings.add(orderSettings);

        tabPane.addTab("#Settings_ColorSpace", new javax.swing.ImageIcon(getClass().getResource("/jaldevel/resources/colors32.png")), tabOrderSettings); // NOI18N

        getContentPane().add(tabPane, BorderLayout.CENTER);

        buttonPanel.setName("buttonPanel"); // NOI18N
        buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 8, 8));

        btnOK.setText("#Button_Save");
        btnOK.setName("btnOK"); // NOI18N
        btnOK.setPreferredSize(new Dimension(120, 28));
        btnOK.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnOK_click(evt);
            }
        });
        buttonPanel.add(btnOK);

        btnCancel.setText("#Button_Cancel");
        btnCancel.setName("btnCancel"); // NOI18N
        btnCancel.setPreferredSize(new Dimension(120, 28));
        btnCancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                btnCancel_click(evt);
            }
        });
        buttonPanel.add(btnCancel);

        getContentPane().add(buttonPanel, BorderLayout.SOUTH);

        pack();
    }// </editor-fold>//GEN-END:initComponents

    private void btnOK_click(ActionEvent evt)
    {
        // Hides only when saveSettings succeeds, so a failed user-panel check leaves the dialog on
        // screen. Hiding ends the caller's blocked modal show call.
        if(saveSettings())
            setVisible(false);
    }

    private void btnCancel_click(ActionEvent evt)
    {
        // Hides without saving anything. On first start this button is disabled, so this path is
        // unreachable then.
        setVisible(false);
    }

}
