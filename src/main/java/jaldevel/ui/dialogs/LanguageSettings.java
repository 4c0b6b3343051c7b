/*
 * Lets the user pick the application language from German, English and Russian and stores the
 * choice in the user info held by Storage. The constructor preselects the stored locale, or the
 * JVM default when no user info exists; save writes a new locale and shows a notice only when the
 * language differs. LocaleWrapper makes the combo entries compare by language alone, so a regional
 * locale still matches its entry.
 */
package jaldevel.ui.dialogs;

import java.util.Locale;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import jaldevel.logic.UserInfo;
import jaldevel.utils.Storage;
import jaldevel.utils.Strings;

@SuppressWarnings("serial")
public class LanguageSettings extends JPanel {

    /** Creates new form LanguageSettings */
    public LanguageSettings() {
        initComponents();
        Strings.localize(this);
        cbLanguage.addItem(new LocaleWrapper(Locale.GERMAN));
        cbLanguage.addItem(new LocaleWrapper(Locale.ENGLISH));
        cbLanguage.addItem(new LocaleWrapper(new Locale("ru")));

        UserInfo userInfo = Storage.getInstance().getUserInfo();
        LocaleWrapper locale;
        if (userInfo != null) {
            locale = new LocaleWrapper(userInfo.getLocale());
        } else {
            locale = new LocaleWrapper(Locale.getDefault());
        }
        
        try {
            // The combo selects the entry equal to the wrapper, which compares language codes
            // only, so a stored de_DE picks the German entry. A language not in the list, such as
            // French, matches nothing and leaves the first added entry, German, selected.
            cbLanguage.setSelectedItem(locale);
        } catch (Exception ex) {
            cbLanguage.setLocale(Locale.GERMAN);
        }


    }

    /**
     * A fresh UserInfo is created when none is stored, so the first change also creates the stored
     * record. The wrapper is compared with the stored Locale through the Locale branch of its
     * equals, so going from en_US to English counts as no change and nothing is saved.
     */
    public void save() {
        LocaleWrapper loc = (LocaleWrapper) cbLanguage.getSelectedItem();

        UserInfo userInfo = Storage.getInstance().getUserInfo();
        if (userInfo == null) {
            userInfo = new UserInfo();
        }


        if (!loc.equals(userInfo.getLocale())) {
            JOptionPane.showMessageDialog(getRootPane(),
                    Strings.get("Locale_Changed", loc.locale),
                    Strings.appTitle(),
                    JOptionPane.INFORMATION_MESSAGE);
            userInfo.setLocale(loc.locale);
            Storage.getInstance().saveUserInfo(userInfo);
        }
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox cbLanguage;
    private javax.swing.JLabel jLabel1;
    // End of variables declaration//GEN-END:variables

    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new javax.swing.JLabel();
        cbLanguage = new javax.swing.JComboBox();

        setName("Form"); // NOI18N

        jLabel1.setText("#Label_Language"); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        cbLanguage.setName("cbLanguage"); // NOI18N

        org.jdesktop.layout.GroupLayout layout = new org.jdesktop.layout.GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                .add(cbLanguage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 190, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(layout.createSequentialGroup()
                .addContainerGap()
                .add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 18, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(cbLanguage, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents

    /**
     * Combo entry around a Locale; equals and hashCode use only the language code, so wrappers of
     * de and de_DE are equal and hash alike.
     */
    public static class LocaleWrapper {

        public Locale locale;

        public LocaleWrapper(Locale locale) {
            this.locale = locale;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == null) {
                return false;
            }

            if (obj instanceof LocaleWrapper) {
                return locale.getLanguage().equals(((LocaleWrapper) obj).locale.getLanguage());
            }

            // Also equal to a bare Locale with the same language, which save relies on when
            // comparing against the stored locale.
            if (obj instanceof Locale) {
                return locale.getLanguage().equals(((Locale) obj).getLanguage());
            }

            return false;
        }

        @Override
        public int hashCode() {
            return locale.getLanguage().hashCode();
        }

        @Override
        public String toString() {
            // Shows the language name in that language itself with the first letter upper-cased,
            // so Russian appears as Русский rather than русский.
            char[] locStr = locale.getDisplayLanguage(locale).toCharArray();
            locStr[0] = Character.toUpperCase(locStr[0]);
            return new String(locStr);
        }

        public Locale getLocale() {
            return locale;
        }
    }
}
