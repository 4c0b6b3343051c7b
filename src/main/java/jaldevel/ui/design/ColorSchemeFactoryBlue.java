package jaldevel.ui.design;

import org.jvnet.substance.theme.SubstanceTheme;

/**
 * Blue style: light blue controls with black text, dark blue heads (title panes, toolbars,
 * headers, task panes) with white text.
 */
public class ColorSchemeFactoryBlue extends ColorSchemeFactory {

	@Override
	public JaldevelColorScheme getMainScheme() {
		return new ColorSchemeFactoryGray.Scheme("JaldevelBlueMain", SubstanceTheme.ThemeKind.LIGHT, "#000000",
				"#F0F4FA", "#DDE6F3", "#C4D4EA", "#A2BADC", "#6282B0", "#3D5B88");
	}

	@Override
	public JaldevelColorScheme getHeadScheme() {
		return new ColorSchemeFactoryGray.Scheme("JaldevelBlueHead", SubstanceTheme.ThemeKind.DARK, "#FFFFFF",
				"#7F9ECC", "#6688BC", "#4F73AA", "#3B5F97", "#2B4979", "#1C345A");
	}
}
