/*
 * Resolves user-visible text from the Languages resource bundle and applies it to Swing component
 * trees. Component text starting with '#' is treated as a key; get looks up plain keys or replaces
 * each [#key] marker inside a larger string, and returns the key itself when a resource is
 * missing. localize walks containers recursively, translating labels, buttons, titled panel
 * borders, task panes, tabs and LocalizableComponent implementations, and marks each component
 * with a client property so later passes skip it; localizeComponent clears that mark to force
 * another translation.
 */
package jaldevel.utils;

import java.awt.Component;
import java.awt.Container;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.jdesktop.swingx.JXTaskPane;

public class Strings {

    private static final String RESOURCE_NAME = "jaldevel/resources/Languages";
    /**
     * Bundle for the default locale, loaded once when the class is initialized.
     */
    private static final ResourceBundle defaultLocale = ResourceBundle.getBundle(RESOURCE_NAME);
    private static final String OPEN_MARKER = "[#";
    private static final String CLOSE_MARKER = "]";
    /**
     * Private sentinel used as both client-property key and value, so no other code can set or
     * collide with the mark.
     */
    private static final Object KEY_LOCALIZED = new Object();

    private static String appTitle;


    /**
     * Cached after the first lookup; if the key is missing, the cached title is the key text
     * itself.
     */
    public static String appTitle() {
        if (appTitle == null) {
            appTitle = get("AppTitle");
        }
        return appTitle;
    }


    public static String capitalize(String str) {
        // Strings of zero or one character are upper-cased whole; longer ones only get their first
        // character upper-cased, so "photo" becomes "Photo".
        if (str.length() <= 1) {
            return str.toUpperCase();
        }
        char chr = str.charAt(0);
        return Character.toUpperCase(chr) + str.substring(1);
    }


    public static String[] capitalize(String[] arr) {
        String[] result = new String[arr.length];
        for (int i = 0; i < arr.length; i++) {
            result[i] = capitalize(arr[i]);
        }
        return result;
    }


    /**
     * Without a [# marker the whole key is looked up. With markers, each [#sub] found by scanning
     * the original key is replaced in the result, e.g. "[#A] / [#B]" becomes the texts for A and
     * B. A [# without a closing ] returns the text replaced so far, and a missing subkey makes the
     * whole call return the unchanged key.
     */
    private static String get(String key, ResourceBundle language) {

        try {
            int iStart = key.indexOf(OPEN_MARKER);
            if (iStart >= 0) {
                String result = key;
                do {
                    int iEnd = key.indexOf(CLOSE_MARKER, iStart);
                    if (iEnd < 0) {
                        return result;
                    }

                    final String subKey = key.substring(iStart + 2, iEnd);
                    String local = language.getString(subKey);
                    if (local == null) {
                        local = "";
                    }

                    // replace swaps every occurrence of this marker at once, so a repeated marker
                    // is resolved on its first encounter.
                    result = result.replace(OPEN_MARKER + subKey + CLOSE_MARKER, local);
                    iStart = key.indexOf(OPEN_MARKER, iEnd);

                } while (iStart >= 0);
                return result;

            } else {
                final String tmp = language.getString(key);
                return tmp != null ? tmp : key;
            }

        } catch (MissingResourceException ex) {
            return key;
        }
    }


    public static String format(String key, Object... args) {
        // The translated text is the format pattern; when the key is missing, the key itself is
        // used as the pattern.
        return String.format(Strings.get(key), args);
    }


    public static String get(String key) {
        return Strings.get(key, defaultLocale);
    }


    /**
     * Looks up the bundle for the given locale on every call.
     */
    public static String get(String key, Locale locale) {
        return get(key, ResourceBundle.getBundle(RESOURCE_NAME, locale));
    }


    public static void localize(Container container) {
        // Children are translated before the window title, which is always replaced by the
        // application title for dialogs and frames.
        localize(container.getComponents());
        if (container instanceof JDialog) {
            ((JDialog) container).setTitle(appTitle());
        } else if (container instanceof JFrame) {
            ((JFrame) container).setTitle(appTitle());
        }
    }


    /**
     * Localizes the given components again, even if they were localized before
     * (resets the KEY_LOCALIZED property).
     */
    public static void localizeComponent(JComponent... components) {
        for (JComponent component : components) {
            component.putClientProperty(KEY_LOCALIZED, null);
        }
        localize(components);
    }


    /**
     * Components already marked skip translation but are still descended into, so children added
     * after an earlier pass get translated. The leading '#' is stripped before lookup.
     */
    private static void localize(Component[] components) {

        for (int i = 0; i < components.length; i++) {

            Component cmp = components[i];
            if (cmp instanceof JComponent) {

                JComponent tmp = (JComponent) cmp;
                if (tmp.getClientProperty(KEY_LOCALIZED) == null) {

                    if (cmp instanceof JLabel) {

                        JLabel lbl = (JLabel) cmp;

                        String key = lbl.getText();
                        if (key != null && key.startsWith("#")) {
                            lbl.setText(Strings.get(key.substring(1)));
                        }

                        key = lbl.getToolTipText();
                        if (key != null && key.startsWith("#")) {
                            lbl.setToolTipText(Strings.get(key.substring(1)));
                        }

                    } else if (cmp instanceof AbstractButton) {

                        AbstractButton btn = (AbstractButton) cmp;

                        String key = btn.getText();
                        if (key != null && key.startsWith("#")) {
                            btn.setText(Strings.get(key.substring(1)));
                        }

                        key = btn.getToolTipText();
                        if (key != null && key.startsWith("#")) {
                            btn.setToolTipText(Strings.get(key.substring(1)));
                        }

                    } else if (cmp instanceof JPanel) {

                        Border border = ((JPanel) cmp).getBorder();
                        if (border instanceof TitledBorder) {
                            String key = ((TitledBorder) border).getTitle();
                            if (key != null && key.startsWith("#")) {
                                ((TitledBorder) border).setTitle(Strings.get(key.substring(1)));
                            }
                        }

                        if (cmp instanceof JXTaskPane) {
                            String key = ((JXTaskPane) cmp).getTitle();
                            if (key != null && key.startsWith("#")) {
                                ((JXTaskPane) cmp).setTitle(Strings.get(key.substring(1)));
                            }
                        }

                    } else if (cmp instanceof JTabbedPane) {

                        JTabbedPane tabs = (JTabbedPane) cmp;
                        for (int k = 0; k < tabs.getTabCount(); k++) {

                            String key = tabs.getTitleAt(k);
                            if (key != null && key.startsWith("#")) {
                                tabs.setTitleAt(k, Strings.get(key.substring(1)));
                            }

                            key = tabs.getToolTipTextAt(k);
                            if (key != null && key.startsWith("#")) {
                                tabs.setToolTipTextAt(k, Strings.get(key.substring(1)));
                            }
                        }
                    }

                    // Checked in addition to the branches above, so a label or button that also
                    // implements this interface gets both treatments.
                    if (cmp instanceof LocalizableComponent) {
                        LocalizableComponent lbl = (LocalizableComponent) cmp;
                        String key = lbl.getText();
                        if (key != null && key.startsWith("#")) {
                            lbl.setText(Strings.get(key.substring(1)));
                        }
                    }

                    // Marking after translation keeps later passes from processing this component
                    // again.
                    tmp.putClientProperty(KEY_LOCALIZED, KEY_LOCALIZED);
                }

                // A JMenu's items live in its popup menu rather than among its regular children,
                // so getMenuComponents is used to reach them.
                if (cmp instanceof JMenu) {
                    localize(((JMenu) cmp).getMenuComponents());
                } else {
                    localize((Container) cmp);
                }
            }
        }
    }


    /**
     * Lets custom components that are not labels or buttons expose text whose '#' key the
     * localizer replaces.
     */
    public interface LocalizableComponent {

        public String getText();


        public void setText(String text);
    }
}
