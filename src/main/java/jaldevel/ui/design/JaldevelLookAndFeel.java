/*
 * Substance-based look and feel. Its constructor picks a color scheme factory from the requested
 * scheme, and its initialize installs a skin built from that factory plus a fixed font policy that
 * uses Design's fonts.
 */
package jaldevel.ui.design;

import javax.swing.plaf.FontUIResource;

import org.jvnet.substance.SubstanceDefaultLookAndFeel;
import org.jvnet.substance.fonts.FontPolicies;
import org.jvnet.substance.fonts.FontSet;

public class JaldevelLookAndFeel extends SubstanceDefaultLookAndFeel {

    private ColorSchemeFactory colorSchemeFactory;

    public enum ColorSchemeEnum {

        Undefined, Gray, Blue
    };

    /**
     * Without an argument the gray scheme is used.
     */
    public JaldevelLookAndFeel() {
        this(ColorSchemeEnum.Gray);
    }

    /**
     * Blue selects the blue factory, while Gray, Undefined and null all select the gray one.
     */
    public JaldevelLookAndFeel(ColorSchemeEnum colorScheme) {
        if (colorScheme == null) {
            colorScheme = ColorSchemeEnum.Undefined;
        }

        switch (colorScheme) {
            case Blue:
                colorSchemeFactory = new ColorSchemeFactoryBlue();
                break;
            case Undefined:
            case Gray:
            default:
                colorSchemeFactory = new ColorSchemeFactoryGray();
                break;
        }
    }

    /**
     * Calls super.initialize first, then sets the skin and fonts: title and window-title fonts use
     * the bold 14-point font, and every other font kind uses the plain one.
     */
    public void initialize() {
        super.initialize();
        // Set skin
        setSkin(new JaldevelSkin(colorSchemeFactory));

        setFontPolicy(FontPolicies.createFixedPolicy(new FontSet() {

            public FontUIResource getControlFont() {
                return Design.plainFont;
            }

            public FontUIResource getMenuFont() {
                return Design.plainFont;
            }

            public FontUIResource getTitleFont() {
                return Design.boldFont;
            }

            public FontUIResource getWindowTitleFont() {
                return Design.boldFont;
            }

            public FontUIResource getSmallFont() {
                return Design.plainFont;
            }

            public FontUIResource getMessageFont() {
                return Design.plainFont;
            }
        }));
    }
}
