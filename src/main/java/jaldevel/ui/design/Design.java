/*
 * Static helpers for the application's appearance: shared fonts and sizes, installing the look and
 * feel at startup, reading colors from the JaldevelLookAndFeel schemes, and giving dialog buttons
 * a uniform style.
 */
package jaldevel.ui.design;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import org.jvnet.substance.color.ColorScheme;
import org.jvnet.substance.theme.SubstanceComplexTheme;
import org.jvnet.substance.theme.SubstanceTheme;
import org.jvnet.substance.utils.SubstanceConstants;

import jaldevel.logic.SessionInfo;
import jaldevel.ui.common.ImageComboBox;
import jaldevel.utils.Storage;
import jaldevel.utils.file.FileUtils;

public class Design {

	public static final FontUIResource plainFont = new FontUIResource("Arial", Font.PLAIN, 14);
	public static final FontUIResource boldFont = new FontUIResource("Arial", Font.BOLD, 14);
	public static final FontUIResource largeFont = new FontUIResource("Arial", Font.BOLD, 18);
	public static final int MaximumRowCount = 30;
	public static final int HINT_ROUND_RADIUS = 20;
	/**
	 * Null until the first call of isNetBeansDesignMode, which then caches its answer here.
	 */
	private static Boolean isNetBeansDesignMode = null;

	/**
	 * Detects a NetBeans GUI designer by looking on the current call stack for a class name
	 * containing ".netbeans.". The scan runs once, so the first caller's stack decides the result
	 * for all later calls.
	 */
	public static boolean isNetBeansDesignMode() {
		if (isNetBeansDesignMode == null) {
			isNetBeansDesignMode = false;
			Throwable ex = new Throwable();
			StackTraceElement[] trace = ex.getStackTrace();
			for (int i = 0; i < trace.length; i++) {
				if (trace[i].getClassName().contains(".netbeans.")) {
					isNetBeansDesignMode = true;
					break;
				}
			}
		}
		return isNetBeansDesignMode;
	}

	/**
	 * The order matters. The system look and feel is installed first so its delegates can be
	 * captured. The Jaldevel look and feel then replaces it, and the captured entries are put
	 * back afterwards.
	 */
	public static void initializeLaF() {

		// UI delegate keys whose system values are kept on Mac OS; all of them are menu related.
		String[] appleMenuSupportEntries = new String[]{"MenuBarUI", "MenuUI", "MenuItemUI", "CheckBoxMenuItemUI",
			"RadioButtonMenuItemUI", "PopupMenuUI"};
		HashMap<String, Object> overrideUIDelegates = new HashMap<String, Object>();

		try {
			// If this fails, the values captured below come from whatever look and feel was
			// current.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Throwable e) {
			// ignore
		}
		if (!FileUtils.isMacOS()) {
			// Outside Mac OS, only the system file chooser and its view-menu icon are kept.
			overrideUIDelegates.put("FileChooserUI", UIManager.get("FileChooserUI"));
			overrideUIDelegates.put("FileChooser.viewMenuIcon", UIManager.get("FileChooser.viewMenuIcon"));
			if (!FileUtils.isVista()) {
				// Frames and dialogs get look-and-feel window decorations except on Mac OS and
				// Vista.
				JFrame.setDefaultLookAndFeelDecorated(true);
				JDialog.setDefaultLookAndFeelDecorated(true);
			}
		}
		else {
			// keep the native menu delegates on Mac OS
			for (String key : appleMenuSupportEntries) {
				overrideUIDelegates.put(key, UIManager.get(key));
			}
			UIManager.put("substancelaf.comboboxpopupFlyoutOrientation", SwingConstants.CENTER);
			UIManager.put("substancelaf.scrollPaneButtonsPolicy",
					SubstanceConstants.ScrollPaneButtonPolicyKind.ADJACENT);
		}

		try {
			JaldevelLookAndFeel.ColorSchemeEnum colorScheme = null;
			SessionInfo session = Storage.getInstance().getSessionInfo();
			// A missing session or a null scheme falls back to Gray inside the
			// JaldevelLookAndFeel constructor.
			if (session != null) {
				colorScheme = session.colorScheme;
			}
			UIManager.setLookAndFeel(new JaldevelLookAndFeel(colorScheme));
			// Putting the captured entries back after setLookAndFeel makes them override the new
			// defaults for those keys.
			for (String key : overrideUIDelegates.keySet()) {
				UIManager.put(key, overrideUIDelegates.get(key));
			}
			UIManager.put("substancelaf.tabbedPaneContentBorderKind", SubstanceConstants.TabContentPaneBorderKind.SINGLE_PLACEMENT);
			UIManager.put("lafwidgets.textEditContextMenu", Boolean.TRUE);
			UIManager.put("substancelaf.noExtraElements", Boolean.TRUE);
			UIManager.put("ImageComboBoxUI", ImageComboBox.ImageComboBoxUI.class.getName());
		} catch (Exception ex) {
			// If setting the look and feel throws, the captured entries and the extra settings are
			// not applied, and the error is only logged.
			Logger.getLogger(Design.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	public static Color getBackground() {
		return JaldevelLookAndFeel.getDefaultColorScheme().getMidColor();
	}

	public static Color getLineColor() {
		return JaldevelLookAndFeel.getDefaultColorScheme().getDarkColor();
	}

	public static Color getHighlightColor() {
		return JaldevelLookAndFeel.getActiveColorScheme().getLightColor();
	}

	public static ColorScheme getActiveColorScheme() {
		return JaldevelLookAndFeel.getActiveColorScheme();
	}

	public static ColorScheme getMainColorScheme() {
		return JaldevelLookAndFeel.getDefaultColorScheme();
	}

	/**
	 * Uses the active title-pane theme's colors when the theme is a complex one, and otherwise the
	 * theme's default scheme.
	 */
	public static ColorScheme getHeaderColorScheme() {
		SubstanceTheme thm = JaldevelLookAndFeel.getTheme();
		if (thm instanceof SubstanceComplexTheme) {
			return ((SubstanceComplexTheme) thm).getActiveTitlePaneTheme().getColorScheme();
		}
		return thm.getDefaultColorScheme();
	}

	public static void colorizeButtons(Container parent, AbstractButton mainButton) {
		colorizeButtons(parent, mainButton, true, false, false);
	}

	public static void colorizeButtons(Container parent, AbstractButton mainButton, boolean resize) {
		colorizeButtons(parent, mainButton, resize, false, false);
	}

	/**
	 * Looks only at parent's direct children. Each JButton, and each JToggleButton when
	 * includeToggle is set, is made non-flat, and mainButton is made bold. With resize, all of
	 * them get the widest preferred width at their own minimum height; for example, widths 60 and
	 * 85 both become 85.
	 */
	public static void colorizeButtons(Container parent, AbstractButton mainButton, boolean resize, boolean isFancy, boolean includeToggle) {

		int maxWidth = 0;
		ArrayList<AbstractButton> buttons = new ArrayList<AbstractButton>();

		parent.validate();

		for (Component c : parent.getComponents()) {
			if (c instanceof JButton || (includeToggle && c instanceof JToggleButton)) {
				AbstractButton btn = (AbstractButton) c;
				btn.putClientProperty("substancelaf.componentFlat", false);
				if (btn == mainButton) {
					btn.setFont(btn.getFont().deriveFont(Font.BOLD));
				}
				buttons.add(btn);
				maxWidth = Math.max(btn.getPreferredSize().width, maxWidth);
			}
		}
		if (resize) {
			for (AbstractButton btn : buttons) {
				Dimension dim = new Dimension(maxWidth, btn.getMinimumSize().height);
				btn.setMaximumSize(dim);
				btn.setMinimumSize(dim);
				btn.setPreferredSize(dim);
				// All four sizes are set to the same value, so any layout that honours one of them
				// gives every button the same width.
				btn.setSize(dim);
			}
		}
	}

	public static void highlightButtons(Container parent) {
	}
}
