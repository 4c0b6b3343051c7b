package jaldevel.ui.design;

import java.awt.Color;

import org.jvnet.substance.theme.SubstanceTheme;

/**
 * Gray style: light gray controls with black text, dark gray heads (title panes, toolbars,
 * headers, task panes) with white text. Also used for an undefined style.
 */
public class ColorSchemeFactoryGray extends ColorSchemeFactory {

	@Override
	public JaldevelColorScheme getMainScheme() {
		return new Scheme("JaldevelGrayMain", SubstanceTheme.ThemeKind.LIGHT, "#000000",
				"#F4F4F4", "#E4E4E4", "#CFCFCF", "#B4B4B4", "#7A7A7A", "#505050");
	}

	@Override
	public JaldevelColorScheme getHeadScheme() {
		return new Scheme("JaldevelGrayHead", SubstanceTheme.ThemeKind.DARK, "#FFFFFF",
				"#9A9A9A", "#858585", "#6E6E6E", "#585858", "#404040", "#2A2A2A");
	}

	/**
	 * Colours ordered from ultra light down to ultra dark, as in JaldevelActiveScheme. The name is
	 * returned by toString and becomes part of the theme name. The blue style uses it too.
	 */
	protected static class Scheme implements JaldevelColorScheme {

		private final String name;
		private final SubstanceTheme.ThemeKind kind;
		private final Color foregroundColor;
		private final Color ultraLightColor;
		private final Color extraLightColor;
		private final Color lightColor;
		private final Color midColor;
		private final Color darkColor;
		private final Color ultraDarkColor;

		public Scheme(String name, SubstanceTheme.ThemeKind kind, String foreground, String ultraLight,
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
