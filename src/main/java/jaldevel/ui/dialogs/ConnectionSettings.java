/*
 * Edits a working copy of the stored connection settings: FTP server, login, password, FTP mode
 * and proxy. The constructor takes Storage's ConnectionInfo, or a fresh one if none is stored,
 * binds eight fields of it both ways to text fields and checkboxes, maps its nullable passive flag
 * onto a three-entry combo, and sets which sub-panels show. Edits go only into the working copy
 * until save() tidies empty fields, writes the mode and hands the copy back to Storage. Ticking
 * the custom-server box requires a password whose hash must equal a fixed value. Unticking it, or
 * failing the check, resets host and port. Toggling either checkbox repacks the enclosing window.
 */
package jaldevel.ui.dialogs;

import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.jdesktop.beansbinding.AutoBinding;
import org.jdesktop.beansbinding.BeanProperty;
import org.jdesktop.beansbinding.BindingGroup;
import org.jdesktop.beansbinding.Bindings;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

import jaldevel.logic.ConnectionInfo;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

public class ConnectionSettings extends javax.swing.JPanel {

    /**
     * Working copy that all bindings and listeners write to. The constructor uses info.clone()
     * rather than the object Storage returned, and save() passes this field back.
     */
    private ConnectionInfo info;
    /**
     * Holds the eight bindings; bind() is called once, after all of them have been added.
     */
    private BindingGroup group;

    /**
     * Creates new form ConnectionSettings
     */
    public ConnectionSettings() {
        initComponents();

        Strings.localize(this);

        // Index order 0 auto, 1 active, 2 passive. The constructor and save() both rely on this
        // order.
        cbFTPMode.setModel(new DefaultComboBoxModel(new Object[]{Strings.get("FTP_Auto"), Strings.get("FTP_Active"), Strings.get("FTP_Passive")}));

        info = Storage.getInstance().getConnectionInfo();

        // No stored settings means editing starts from a new ConnectionInfo, and save() will store
        // it.
        if (info == null) {
            info = new ConnectionInfo();
        } else {
            info = info.clone();
        }

        group = new BindingGroup();

        // READ_WRITE keeps both sides in step: typing updates info, and setting a property on info
        // updates the field. The same strategy is used for every binding below.
        AutoBinding binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, info, BeanProperty.create("ftpHost"),
                tbFTPHost, BeanProperty.create("text"));

        group.addBinding(binding);

        // Port properties are bound straight to the text property. save() handles the empty-text
        // case separately.
        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, info, BeanProperty.create("ftpPort"),
                tbFTPPort, BeanProperty.create("text"));

        group.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, info, BeanProperty.create("ftpLogin"),
                tbLogin, BeanProperty.create("text"));

        group.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, info, BeanProperty.create("ftpPassword"),
                tbPassword, BeanProperty.create("text"));

        group.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, info, BeanProperty.create("autoProxy"),
                chkAutoProxy, BeanProperty.create("selected"));

        group.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, info, BeanProperty.create("useProxy"),
                chkUseProxy, BeanProperty.create("selected"));

        group.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, info, BeanProperty.create("proxyHost"),
                tbProxyHost, BeanProperty.create("text"));

        group.addBinding(binding);

        binding = Bindings.createAutoBinding(AutoBinding.UpdateStrategy.READ_WRITE, info, BeanProperty.create("proxyPort"),
                tbProxyPort, BeanProperty.create("text"));

        group.addBinding(binding);

        // When bound, each component takes its starting value from info, so the checkbox defaults
        // set in initComponents are overwritten for the bound boxes.
        group.bind();

        // Null maps to index 0 (auto), false to 1 (active) and true to 2 (passive). save()
        // reverses this mapping.
        Boolean mode = info.isFtpPassive();

        if (mode == null) {
            cbFTPMode.setSelectedIndex(0);
        } else if (!mode) {
            cbFTPMode.setSelectedIndex(1);
        } else {
            cbFTPMode.setSelectedIndex(2);
        }

        // The custom-server box is not bound. Its state comes from isCustomServer here, replacing
        // the selected default from initComponents.
        chkCustomServer.setSelected(info.isCustomServer());

        // Visibility is set after binding so it reflects the stored values. The proxy panel shows
        // only when auto proxy is off, and the server panel only when custom server is on.
        pnlProxySettings.setVisible(!chkAutoProxy.isSelected());
        pnlServerAddress.setVisible(chkCustomServer.isSelected());

        chkAutoProxy.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // getTopLevelAncestor must be a Window when the box is clicked, because the cast
                // and pack() resize it to fit the panel that just appeared or disappeared.
                pnlProxySettings.setVisible(!chkAutoProxy.isSelected());
                ((Window) getTopLevelAncestor()).pack();
            }
        });

        chkCustomServer.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {

                // Swing has already toggled the selection when this listener runs, so true means
                // the user just ticked the box.
                boolean isCustomServer = chkCustomServer.isSelected();

                if (isCustomServer) {
                    // Returns null if the prompt is dismissed.
                    String password = JOptionPane.showInputDialog(ConnectionSettings.this,
                            Strings.get("FTP_Setup_Password"));

                    // A dismissed prompt, an empty entry or a hash from Storage.hashPassword that
                    // differs from the fixed value each reject the entry. The box is then unticked
                    // and handled as if it had been cleared.
                    if (password == null || password.isEmpty() || !"949e52c7bf2250a690136eed2c4d890d".equals(Storage.hashPassword(password))) {
                        JOptionPane.showMessageDialog(ConnectionSettings.this, Strings.get("FTP_Incorrect_Password"), Strings.get("FTP_Custom_Server"), JOptionPane.ERROR_MESSAGE);

                        chkCustomServer.setSelected(false);
                        isCustomServer = false;
                    }
                }

                // Applies to both accepted and rejected ticks, as well as plain unticking.
                pnlServerAddress.setVisible(isCustomServer);

                // Host and port are nulled and then read back, so the fields show whatever
                // ConnectionInfo returns for unset values. getFtpPort() must not return null at
                // this point, because toString is called on it.
                if (!isCustomServer) {
                    info.setFtpHost(null);
                    info.setFtpPort(null);

                    tbFTPHost.setText(info.getFtpHost());
                    tbFTPPort.setText(info.getFtpPort().toString());
                }

                ((Window) getTopLevelAncestor()).pack();
            }
        });
    }

    /**
     * Prints the value Storage.hashPassword gives for its argument; this is the same function the
     * custom-server check compares against.
     */
    public static void main(String args[]) {
        System.out.println(Storage.hashPassword("<password>"));

    }

    /**
     * Empty host, FTP port and proxy port text become null before storing. Proxy host, login and
     * password are stored as the bindings left them.
     */
    public void save() {
        if (tbFTPHost.getText().length() == 0) {
            info.setFtpHost(null);
        }
        if (tbFTPPort.getText().length() == 0) {
            info.setFtpPort(null);
        }
        if (tbProxyPort.getText().length() == 0) {
            info.setProxyPort(null);
        }

        // Reverses the constructor's mapping. An index outside 0 to 2 leaves ftpPassive as it was.
        switch (cbFTPMode.getSelectedIndex()) {
            case 0:
                info.setFtpPassive(null);
                break;

            case 1:
                info.setFtpPassive(false);
                break;

            case 2:
                info.setFtpPassive(true);
                break;
        }

        // Stores the working copy. Later edits on this panel keep changing the same object.
        Storage.getInstance().saveConnectionInfo(info);
    }

    /**
     * Builds the components with "#"-prefixed texts, which the constructor passes to
     * Strings.localize after this method returns.
     */
    private void initComponents() {
        jPanel2 = new JPanel();
        pnlProxySettings = new JPanel();
        jLabel5 = new JLabel();
        tbProxyHost = new JTextField();
        tbProxyPort = new JTextField();
        jLabel2 = new JLabel();
        chkUseProxy = new JCheckBox();
        chkAutoProxy = new JCheckBox();
        cbFTPMode = new JComboBox<>();
        jLabel4 = new JLabel();
        jPanel1 = new JPanel();
        pnlServerAddress = new JPanel();
        jLabel6 = new JLabel();
        tbFTPHost = new JTextField();
        tbFTPPort = new JTextField();
        jLabel7 = new JLabel();
        jLabel1 = new JLabel();
        tbLogin = new JTextField();
        jLabel3 = new JLabel();
        tbPassword = new JPasswordField();
        chkCustomServer = new JCheckBox();

        //======== this ========
        setName("Form");

        //======== jPanel2 ========
        {
            jPanel2.setBorder(BorderFactory.createTitledBorder("#FTP_Connection"));
            jPanel2.setName("jPanel2");

            //======== pnlProxySettings ========
            {
                // Disabled here, but the constructor and listeners only toggle its visibility.
                pnlProxySettings.setEnabled(false);
                pnlProxySettings.setName("pnlProxySettings");

                //---- jLabel5 ----
                jLabel5.setText("#Proxy_Host");
                jLabel5.setName("jLabel5");

                //---- tbProxyHost ----
                tbProxyHost.setName("tbProxyHost");

                //---- tbProxyPort ----
                tbProxyPort.setName("tbProxyPort");

                //---- jLabel2 ----
                jLabel2.setText("#Proxy_Port");
                jLabel2.setName("jLabel2");

                //---- chkUseProxy ----
                chkUseProxy.setText("#Proxy_Enable");
                chkUseProxy.setName("chkUseProxy");

                // Proxy labels sit in one column and fields in the next. The host field stretches
                // from 201 px and the port stays 53 px.
                GroupLayout pnlProxySettingsLayout = new GroupLayout(pnlProxySettings);
                pnlProxySettings.setLayout(pnlProxySettingsLayout);
                pnlProxySettingsLayout.setHorizontalGroup(
                    pnlProxySettingsLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlProxySettingsLayout.createSequentialGroup()
                            .addContainerGap()
                            .add(pnlProxySettingsLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(pnlProxySettingsLayout.createSequentialGroup()
                                    .add(pnlProxySettingsLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jLabel2)
                                        .add(jLabel5))
                                    .addPreferredGap(LayoutStyle.RELATED)
                                    .add(pnlProxySettingsLayout.createParallelGroup(GroupLayout.LEADING)
                                        .add(tbProxyHost, GroupLayout.DEFAULT_SIZE, 201, Short.MAX_VALUE)
                                        .add(tbProxyPort, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)))
                                .add(chkUseProxy))
                            .addContainerGap())
                );
                pnlProxySettingsLayout.setVerticalGroup(
                    pnlProxySettingsLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, pnlProxySettingsLayout.createSequentialGroup()
                            .add(chkUseProxy)
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(pnlProxySettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel5, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .add(tbProxyHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(pnlProxySettingsLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(tbProxyPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel2, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                            .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                );
            }

            //---- chkAutoProxy ----
            chkAutoProxy.setSelected(true);
            chkAutoProxy.setText("#Proxy_Auto");
            chkAutoProxy.setName("chkAutoProxy");

            //---- cbFTPMode ----
            cbFTPMode.setName("cbFTPMode");

            //---- jLabel4 ----
            jLabel4.setText("#FTP_Mode");
            jLabel4.setName("jLabel4");

            // The FTP-mode row goes above the auto-proxy box, with the proxy panel underneath at
            // its preferred size.
            GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
            jPanel2.setLayout(jPanel2Layout);
            jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(pnlProxySettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                            .add(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                    .add(chkAutoProxy)
                                    .add(jPanel2Layout.createSequentialGroup()
                                        .add(jLabel4)
                                        .addPreferredGap(LayoutStyle.UNRELATED)
                                        .add(cbFTPMode, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE)))))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel4)
                            .add(cbFTPMode, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .add(7, 7, 7)
                        .add(chkAutoProxy)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(pnlProxySettings, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            );
        }

        //======== jPanel1 ========
        {
            jPanel1.setBorder(BorderFactory.createTitledBorder("#FTP_Server"));
            jPanel1.setName("jPanel1");

            //======== pnlServerAddress ========
            {
                // As with the proxy panel, only visibility is changed after construction.
                pnlServerAddress.setEnabled(false);
                pnlServerAddress.setName("pnlServerAddress");

                //---- jLabel6 ----
                jLabel6.setText("#FTP_Host");
                jLabel6.setName("jLabel6");

                //---- tbFTPHost ----
                tbFTPHost.setName("tbFTPHost");

                //---- tbFTPPort ----
                tbFTPPort.setName("tbFTPPort");

                //---- jLabel7 ----
                jLabel7.setText("#FTP_Port");
                jLabel7.setName("jLabel7");

                //---- jLabel1 ----
                jLabel1.setText("#FTP_Login");
                jLabel1.setName("jLabel1");

                //---- tbLogin ----
                tbLogin.setName("tbLogin");

                //---- jLabel3 ----
                jLabel3.setText("#FTP_Password");
                jLabel3.setName("jLabel3");

                //---- tbPassword ----
                tbPassword.setName("tbPassword");

                // Four labels line up beside their fields. The port field is fixed at 53 px with a
                // stretchable gap after it, while host, login and password fill the width.
                GroupLayout pnlServerAddressLayout = new GroupLayout(pnlServerAddress);
                pnlServerAddress.setLayout(pnlServerAddressLayout);
                pnlServerAddressLayout.setHorizontalGroup(
                    pnlServerAddressLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(pnlServerAddressLayout.createSequentialGroup()
                            .addContainerGap()
                            .add(pnlServerAddressLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(jLabel3)
                                .add(jLabel1)
                                .add(jLabel6)
                                .add(jLabel7))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(pnlServerAddressLayout.createParallelGroup(GroupLayout.LEADING)
                                .add(pnlServerAddressLayout.createSequentialGroup()
                                    .add(tbFTPPort, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                                    .add(0, 112, Short.MAX_VALUE))
                                .add(tbFTPHost)
                                .add(tbLogin)
                                .add(tbPassword))
                            .addContainerGap())
                );
                // Rows run from top to bottom as login, password, host and port, with stretchable
                // space between login and password.
                pnlServerAddressLayout.setVerticalGroup(
                    pnlServerAddressLayout.createParallelGroup(GroupLayout.LEADING)
                        .add(GroupLayout.TRAILING, pnlServerAddressLayout.createSequentialGroup()
                            .add(1, 1, 1)
                            .add(pnlServerAddressLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(tbLogin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel1))
                            .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(pnlServerAddressLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(tbPassword, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel3, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(pnlServerAddressLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(tbFTPHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(jLabel6, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                            .addPreferredGap(LayoutStyle.RELATED)
                            .add(pnlServerAddressLayout.createParallelGroup(GroupLayout.BASELINE)
                                .add(jLabel7, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE)
                                .add(tbFTPPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                            .add(23, 23, 23))
                );
            }

            //---- chkCustomServer ----
            chkCustomServer.setSelected(true);
            // Selected by default here; the constructor replaces this with the stored value.
            chkCustomServer.setText("#FTP_Custom_Server");
            chkCustomServer.setName("chkCustomServer");

            GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
            jPanel1.setLayout(jPanel1Layout);
            jPanel1Layout.setHorizontalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                            .add(chkCustomServer)
                            .add(pnlServerAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            // The server panel has a fixed height of 126 px, so toggling its visibility changes
            // the panel height that pack() responds to.
            jPanel1Layout.setVerticalGroup(
                jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(0, 0, 0)
                        .add(chkCustomServer)
                        .addPreferredGap(LayoutStyle.RELATED, 7, Short.MAX_VALUE)
                        .add(pnlServerAddress, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
                        .add(21, 21, 21))
            );
        }

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .add(jPanel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Server settings go on top and connection settings below, with a 15 px gap. Both stretch
        // to the full width.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING)
                .add(layout.createSequentialGroup()
                    .add(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(15, 15, 15)
                    .add(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        );
    }

    private JComboBox<String> cbFTPMode;
    private JCheckBox chkAutoProxy;
    private JCheckBox chkCustomServer;
    private JCheckBox chkUseProxy;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JLabel jLabel7;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel pnlProxySettings;
    private JPanel pnlServerAddress;
    private JTextField tbFTPHost;
    private JTextField tbFTPPort;
    private JTextField tbLogin;
    private JPasswordField tbPassword;
    private JTextField tbProxyHost;
    private JTextField tbProxyPort;
}
