/*
 * Shows a fixed-size dialog with a banner image, the application title and version, the Java and
 * OS details, a clickable contact address and third-party credits, closed by an OK button. The
 * constructor first builds the layout in initComponents with "@" placeholder texts. It then
 * replaces them with values from Strings, Storage and system properties, and wires the two
 * actions. The hyperlink passes a mailto URI to Storage.run and shows an error box if that throws
 * IOException.
 */
package jaldevel.ui.dialogs;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXHyperlink;

import jaldevel.utils.Storage;
import jaldevel.utils.Strings;
import jaldevel.utils.file.FileUtils;

public class AboutDialog extends JDialog {

	private JButton btnOK;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JLabel lblAppTitle;
    private JLabel lblImage;
    private JLabel lblJava;
    private JLabel lblVersion;
    private JXHyperlink lnkEmail;
    /** Creates new form AboutDialog */
    public AboutDialog(Frame parent, boolean modal) {
        super(parent, modal);
        // Must run first: initComponents creates every label and button that the following lines
        // fill in.
        initComponents();
        setTitle(Strings.appTitle());
        lblAppTitle.setText(Strings.appTitle()); 
        lblVersion.setText(Storage.versionString()); 
        // The html label breaks onto two lines. The OS version is appended only when not on
        // Windows, so Linux shows the name and version while Windows shows only the name.
        lblJava.setText("<html>Java " + System.getProperty("java.version") + "<br>" + System.getProperty("os.name") +
        		(!FileUtils.isWindows() ? " " + System.getProperty("os.version") : ""));

        btnOK.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK only hides the dialog, while the title bar close button disposes it, as set
				// by DISPOSE_ON_CLOSE.
				setVisible(false);
			}
		});

        lnkEmail.setText(Storage.getEmail()); 
        lnkEmail.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// The URI is built from the same configured address shown as the link text. On
					// failure the error is logged as a warning and a localized error message is
					// shown in a modal box with no parent.
					Storage.run("mailto:" + Storage.getEmail());
				} catch (IOException ex) {
					Logger.getLogger(AboutDialog.class.getName()).log(Level.WARNING, null, ex);
					JOptionPane.showMessageDialog(null, Strings.get("Email_Failed"), Strings.appTitle(), JOptionPane.ERROR_MESSAGE);
				}
			}
		});
        
        
        
        // Enter anywhere in the dialog activates OK, and OK is asked for the initial focus.
        getRootPane().setDefaultButton(btnOK);
        btnOK.requestFocusInWindow();
        
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new JPanel();
        lblImage = new JLabel();
        jPanel2 = new JPanel();
        lblAppTitle = new JLabel();
        lblVersion = new JLabel();
        lblJava = new JLabel();
        jLabel1 = new JLabel();
        lnkEmail = new JXHyperlink();
        jPanel3 = new JPanel();
        jLabel2 = new JLabel();
        jPanel4 = new JPanel();
        btnOK = new JButton();

        // The dialog cannot be resized; a vertical BoxLayout stacks four panels: banner, info,
        // credits and buttons.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");
        setResizable(false);
        getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

        jPanel1.setBackground(new Color(255, 255, 255));
        jPanel1.setName("jPanel1");
        jPanel1.setLayout(new BorderLayout());

        lblImage.setHorizontalAlignment(SwingConstants.CENTER);
        // The banner comes from the classpath. Its label is pinned to 508x172 as minimum, maximum
        // and preferred size, so the banner row always has this size.
        lblImage.setIcon(new ImageIcon(getClass().getResource("/jaldevel/resources/about.png"))); // NOI18N
        lblImage.setMaximumSize(new Dimension(508, 172));
        lblImage.setMinimumSize(new Dimension(508, 172));
        lblImage.setName("lblImage");
        lblImage.setPreferredSize(new Dimension(508, 172));
        jPanel1.add(lblImage, BorderLayout.CENTER);

        getContentPane().add(jPanel1);

        jPanel2.setName("jPanel2");

        // Font style 1 is Font.BOLD. The "@" texts here are placeholders that the constructor
        // replaces.
        lblAppTitle.setFont(new Font("Arial", 1, 24));
        lblAppTitle.setText("@");
        lblAppTitle.setName("lblAppTitle");

        lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
        lblVersion.setText("@");
        lblVersion.setName("lblVersion");

        lblJava.setHorizontalAlignment(SwingConstants.RIGHT);
        lblJava.setText("@");
        lblJava.setName("lblJava");

        jLabel1.setFont(new Font("Arial", 1, 12));
        jLabel1.setText("\u00a9 Lumora, 2010-2016");
        jLabel1.setName("jLabel1");

        lnkEmail.setText("@");
        lnkEmail.setName("lnkEmail");

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblAppTitle)
                    .add(lblVersion)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(jLabel1)
                        .addPreferredGap(LayoutStyle.UNRELATED)
                        .add(lnkEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.RELATED, 160, Short.MAX_VALUE)
                .add(lblJava, GroupLayout.PREFERRED_SIZE, 158, GroupLayout.PREFERRED_SIZE)
                .add(33, 33, 33))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(lblJava, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .add(jPanel2Layout.createSequentialGroup()
                        .add(lblAppTitle)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(lblVersion)
                        .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                            .add(jLabel1)
                            .add(lnkEmail, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))))
                
        );

        getContentPane().add(jPanel2);

        jPanel3.setName("jPanel3");
        // Right-aligned flow with 5-pixel horizontal and 8-pixel vertical gaps around the credits
        // label.
        jPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 8));

        jLabel2.setHorizontalAlignment(SwingConstants.LEFT);
        // Top-aligned html text listing the third-party libraries used and where their license
        // information is found.
        jLabel2.setText("<html>Lumora Order uses 3-rd party libraries licensed under LGPL:<br>\n<b>Icons from Crystal Project</b>&nbsp;-&nbsp;http://icons.example/crystal/<br>\n<b>edtjFTP</b>&nbsp;-&nbsp;\u00a9 2007 Enterprise Distributed Technologies.<br>\n<b>SwingX</b>&nbsp;-&nbsp;\u00a9 2005 Sun Microsystems Inc. & Contributors.<br>\nLicense information can be found inside application folder.");
        jLabel2.setVerticalAlignment(SwingConstants.TOP);
        jLabel2.setName("jLabel2");
        jPanel3.add(jLabel2);

        getContentPane().add(jPanel3);

        jPanel4.setName("jPanel4");
        jPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT));

        btnOK.setText("OK");
        btnOK.setName("btnOK");
        // Fixed preferred size of 120x28, placed at the right by the panel's FlowLayout.
        btnOK.setPreferredSize(new Dimension(120, 28));
        jPanel4.add(btnOK);

        getContentPane().add(jPanel4);

        // pack sizes the dialog to the preferred sizes set above; since resizing is off, the user
        // cannot change this size.
        pack();
    }
   
}
