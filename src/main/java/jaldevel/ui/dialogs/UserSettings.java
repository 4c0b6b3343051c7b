/*
 * Builds a form of ten labelled text fields for the user's customer data and fills them from the
 * stored user info. The private apply method is the one mapping from fields to a UserInfo, and
 * both check and save go through it. check fills a scratch object and asks it whether it is valid,
 * while save writes into the stored object, or a new one, and hands it to Storage. save does no
 * validation of its own, so callers run check first to keep invalid values out of storage.
 */
package jaldevel.ui.dialogs;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jaldevel.logic.UserInfo;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

/**
 * Panel for the customer data sent with every order. The fields are read from the stored user
 * info when the panel is built and written back only by save, so Cancel leaves the stored object
 * untouched. save writes into the same object LanguageSettings reads afterwards.
 */
@SuppressWarnings("serial")
public class UserSettings extends JPanel {

    public UserSettings() {
        initComponents();
        Strings.localize(this);

        UserInfo userInfo = Storage.getInstance().getUserInfo();
        // With no stored info, every field keeps its empty initial text.
        if (userInfo != null) {
            tbNumber.setText(userInfo.getNumber());
            tbWorkplace.setText(userInfo.getWorkplace());
            tbName.setText(userInfo.getName());
            tbCompany.setText(userInfo.getCompany());
            tbAddress.setText(userInfo.getAddress());
            tbZip.setText(userInfo.getZip());
            tbCity.setText(userInfo.getCity());
            tbCountry.setText(userInfo.getCountry());
            tbPhone.setText(userInfo.getPhone());
            tbEmail.setText(userInfo.getEmail());
        }
    }

    /**
     * True while no valid user info is stored; the settings dialog then cannot be cancelled.
     */
    public boolean isFirstStart() {
        // Read anew on each call, so the answer turns false once save has stored valid info.
        UserInfo userInfo = Storage.getInstance().getUserInfo();
        return userInfo == null || !userInfo.isValid();
    }

    /**
     * Validates the entered values on a scratch object, so nothing stored changes when they are
     * rejected.
     */
    public boolean check() {
        UserInfo userInfo = new UserInfo();
        apply(userInfo);
        if (!userInfo.isValid()) {
            JOptionPane.showMessageDialog(getRootPane(), Strings.get("User_Invalid"), Strings.appTitle(),
                    JOptionPane.WARNING_MESSAGE);
            // Focus always goes to the customer number field in the first row, whichever value
            // made the check fail.
            tbNumber.requestFocusInWindow();
            return false;
        }
        return true;
    }

    public void save() {
        // A null here means nothing has been stored yet, so a new object is filled and stored
        // instead.
        UserInfo userInfo = Storage.getInstance().getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }
        apply(userInfo);
        Storage.getInstance().saveUserInfo(userInfo);
    }

    /**
     * Every value is trimmed: "  Berlin " is stored as "Berlin", and a field of only spaces
     * becomes empty. check and save both use this method, so the values that were validated are
     * the values that get saved.
     */
    private void apply(UserInfo userInfo) {
        userInfo.setNumber(tbNumber.getText().trim());
        userInfo.setWorkplace(tbWorkplace.getText().trim());
        userInfo.setName(tbName.getText().trim());
        userInfo.setCompany(tbCompany.getText().trim());
        userInfo.setAddress(tbAddress.getText().trim());
        userInfo.setZip(tbZip.getText().trim());
        userInfo.setCity(tbCity.getText().trim());
        userInfo.setCountry(tbCountry.getText().trim());
        userInfo.setPhone(tbPhone.getText().trim());
        userInfo.setEmail(tbEmail.getText().trim());
    }

    private void initComponents() {
        // Twenty columns sets each field's preferred width, which is also the form's minimum
        // natural width, since the fields stretch beyond it.
        tbNumber = new JTextField(20);
        tbWorkplace = new JTextField(20);
        tbName = new JTextField(20);
        tbCompany = new JTextField(20);
        tbAddress = new JTextField(20);
        tbZip = new JTextField(20);
        tbCity = new JTextField(20);
        tbCountry = new JTextField(20);
        tbPhone = new JTextField(20);
        tbEmail = new JTextField(20);

        setName("Form"); // NOI18N
        setOpaque(false);
        setLayout(new GridBagLayout());

        // The first argument is the grid row, so each call needs its own row number, and the
        // numbers set the top-to-bottom order of the form.
        addRow(0, "#User_Number", tbNumber, "tbNumber");
        addRow(1, "#User_Workplace", tbWorkplace, "tbWorkplace");
        addRow(2, "#User_Name", tbName, "tbName");
        addRow(3, "#User_Company", tbCompany, "tbCompany");
        addRow(4, "#User_Address", tbAddress, "tbAddress");
        addRow(5, "#User_Zip", tbZip, "tbZip");
        addRow(6, "#User_City", tbCity, "tbCity");
        addRow(7, "#User_Country", tbCountry, "tbCountry");
        addRow(8, "#User_Phone", tbPhone, "tbPhone");
        addRow(9, "#User_Email", tbEmail, "tbEmail");
    }

    /**
     * Label in the first column, text field in the second.
     */
    private void addRow(int row, String text, JTextField field, String name) {
        JLabel label = new JLabel(text);
        label.setName(name + "Label"); // NOI18N
        field.setName(name);

        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(3, 0, 3, 8);
        add(label, c);

        // Only the field column has weight, so when the panel is wider than needed, all of the
        // extra width goes to the text fields and the labels keep their natural width.
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 1.0;
        c.insets = new Insets(3, 0, 3, 0);
        add(field, c);
    }

    private JTextField tbAddress;
    private JTextField tbCity;
    private JTextField tbCompany;
    private JTextField tbCountry;
    private JTextField tbEmail;
    private JTextField tbName;
    private JTextField tbNumber;
    private JTextField tbPhone;
    private JTextField tbWorkplace;
    private JTextField tbZip;
}
