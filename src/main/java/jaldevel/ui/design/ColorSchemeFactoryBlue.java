package jaldevel.ui.design;

import java.awt.Color;

import org.jvnet.substance.theme.SubstanceTheme;

/**
 * Blue style: light blue controls with black text, dark blue heads (title panes, toolbars,
 * headers, task panes) with white text.
 */
public class ColorSchemeFactoryBlue extends ColorSchemeFactory {

	@Override
	public JaldevelColorScheme getMainScheme() {
		return new BlueScheme("JaldevelBlueMain", SubstanceTheme.ThemeKind.LIGHT, "#000000",
				"#F0F4FA", "#DDE6F3", "#C4D4EA", "#A2BADC", "#6282B0", "#3D5B88");
	}

	@Override
	public JaldevelColorScheme getHeadScheme() {
		return new BlueScheme("JaldevelBlueHead", SubstanceTheme.ThemeKind.DARK, "#FFFFFF",
				"#7F9ECC", "#6688BC", "#4F73AA", "#3B5F97", "#2B4979", "#1C345A");
	}

	/**
	 * Colours ordered from ultra light down to ultra dark, as in JaldevelActiveScheme. The name is
	 * returned by toString and becomes part of the theme name.
	 */
	protected static class BlueScheme implements JaldevelColorScheme {

		private final String name;
		private final SubstanceTheme.ThemeKind kind;
		private final Color foregroundColor;
		private final Color ultraLightColor;
		private final Color extraLightColor;
		private final Color lightColor;
		private final Color midColor;
		private final Color darkColor;
		private final Color ultraDarkColor;

		public BlueScheme(String name, SubstanceTheme.ThemeKind kind, String foreground, String ultraLight,
				String extraLight, String light, String mid, String dark, String ultraDark) {
			this.name = name;
			this.kind = kind;
			foregroundColor = Color.decode(foreground);
			ultraLightColor = Color.decode(ultraLight);
			extraLightColor = Color.decode(extraLight);
			lightColor = Color.decode(light);
			midColor = Color.decode(mid);
			darkColor = Color.decode(dark);
			ultraDarkColor = Color.decode(ultraDark);
		}

		public Color getForegroundColor() {
			return foregroundColor;
		}

		public Color getUltraLightColor() {
			return ultraLightColor;
		}

		public Color getExtraLightColor() {
			return extraLightColor;
		}

		public Color getLightColor() {
			return lightColor;
		}

		public Color getMidColor() {
			return midColor;
		}

		public Color getDarkColor() {
			return darkColor;
		}

		public Color getUltraDarkColor() {
			return ultraDarkColor;
		}

		public SubstanceTheme.ThemeKind getThemeKind() {
			return kind;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
