/*
 * Builds a Substance look-and-feel skin from three color schemes supplied by a ColorSchemeFactory.
 * Each scheme becomes a CustomColorTheme, and these are combined into a complex theme whose
 * disabled state is a toned copy of the default theme. The head theme is then registered for title
 * panes, toolbars and headers. The constructor fills the skin fields inherited from
 * SubstanceAbstractSkin, ending with a decoration painter that picks a painter per component: an
 * arc painter for bars, menus, title panes and tool panels, a second arc painter with the head
 * theme for task pane containers, and classic painting for everything else. RoundedButtonShaper
 * rounds larger buttons that are not on a toolbar.
 */
package jaldevel.ui.design;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXTaskPaneContainer;
import org.jvnet.substance.border.StandardBorderPainter;
import org.jvnet.substance.button.StandardButtonShaper;
import org.jvnet.substance.color.ColorScheme;
import org.jvnet.substance.painter.GlassGradientPainter;
import org.jvnet.substance.painter.decoration.ArcDecorationPainter;
import org.jvnet.substance.painter.decoration.ClassicDecorationPainter;
import org.jvnet.substance.painter.decoration.DecorationAreaType;
import org.jvnet.substance.painter.decoration.SubstanceDecorationPainter;
import org.jvnet.substance.painter.highlight.GlassHighlightPainter;
import org.jvnet.substance.skin.SubstanceAbstractSkin;
import org.jvnet.substance.theme.SubstanceComplexTheme;
import org.jvnet.substance.theme.SubstanceTheme;
import org.jvnet.substance.utils.SubstanceCoreUtilities;
import org.jvnet.substance.utils.SubstanceTitlePane;
import org.jvnet.substance.watermark.SubstanceNoneWatermark;

public class JaldevelSkin extends SubstanceAbstractSkin {

	/**
	 * Rounded buttons shaper.
	 */
	protected static class RoundedButtonShaper extends StandardButtonShaper {

		/**
		 * Buttons at least 64 wide and 16 high that are not toolbar buttons get an 8-pixel radius.
		 * For example, a 100x24 dialog button is rounded by 8, while a 40x24 button or any toolbar
		 * button gets the standard shaper's radius.
		 */
		@Override
		public float getCornerRadius(AbstractButton button, Insets insets) {
			if (button.getWidth() >= 64 && button.getHeight() >= 16 && !SubstanceCoreUtilities.isToolBarButton(button))
				return 8.0f;

			return super.getCornerRadius(button, insets);
		}

	}

	
	
	/**
	 * Passes every argument straight to SubstanceComplexTheme; the skin constructor builds one
	 * instance from its active, default, disabled and head themes.
	 */
	protected static class JaldevelComplexTheme extends SubstanceComplexTheme {

		/**
		 * Creates new complex color theme.
		 * 
		 * @param displayName
		 *            Theme name.
		 * @param themeKind
		 *            Theme kind.
		 * @param active
		 *            Active state theme.
		 * @param enabled
		 *            Enabled state theme.
		 * @param disabled
		 *            Disabled state theme.
		 * @param titlePaneBorder
		 *            Active title pane border theme.
		 */
		public JaldevelComplexTheme(String displayName,
				ThemeKind themeKind, SubstanceTheme active,
				SubstanceTheme enabled, SubstanceTheme disabled,
				SubstanceTheme titlePaneBorder) {
			super(displayName, themeKind, active, enabled, disabled,
					titlePaneBorder);
		};

		
	}	
	
	
	/**
	 * Tonable components theme.
	 */
	protected static class CustomColorTheme extends SubstanceTheme {
		/**
		 * Cache of disabled theme.
		 */
		private SubstanceTheme disabledTheme;

		/**
		 * Creates a new color theme.
		 * 
		 * @param scheme
		 *            Color scheme.
		 */
		public CustomColorTheme(ColorSchemeFactory.JaldevelColorScheme scheme) {
			// Takes the theme kind from the scheme itself, so the JaldevelColorScheme decides
			// whether the theme counts as dark.
			this(scheme, scheme.getThemeKind());
		}

		/**
		 * Creates a new color theme.
		 * 
		 * @param scheme
		 *            Color scheme.
		 * @param kind
		 *            Theme kind.
		 */
		public CustomColorTheme(ColorScheme scheme, ThemeKind kind) {
			// The display name is the prefix plus the scheme's toString(), so two themes get the
			// same name when their schemes print the same.
			super(scheme, "CustomColorTheme-" + scheme.toString(), kind);
		}

		@Override
		public ColorScheme getDisabledColorScheme() {
			// Dark themes draw disabled controls with their own color scheme instead of the
			// library's derived disabled scheme.
			return (this.getKind() == ThemeKind.DARK) ? this.getColorScheme()
					: super.getDisabledColorScheme();
		}

		@Override
		public SubstanceTheme getDisabledTheme() {
			// Computed on the first call and cached in disabledTheme. For a dark theme it is this
			// theme toned by 0.5; for any other kind it is whatever the base class returns.
			if (disabledTheme == null) {
				if (this.getKind() == ThemeKind.DARK) {
					disabledTheme = this.tone(.5);
				} else {
					disabledTheme = super.getDisabledTheme();
				}
			}
			return disabledTheme;
		}

	}


    public JaldevelSkin(ColorSchemeFactory fc) {
		// The factory's schemes take three roles: main for enabled controls, active for the active
		// state, and head for title panes and bars.
		SubstanceTheme defaultTheme 	= new CustomColorTheme(fc.getMainScheme());
		SubstanceTheme activeTheme		= new CustomColorTheme(fc.getActiveScheme());
		SubstanceTheme titleTheme 		= new CustomColorTheme(fc.getHeadScheme());
		// The disabled state is a toned copy of the default theme, toned by 0.5 when the default
		// is dark and by 0.2 otherwise.
		SubstanceTheme disabledTheme	= defaultTheme.getKind() == SubstanceTheme.ThemeKind.DARK ? 
				defaultTheme.tone(0.5) : defaultTheme.tone(0.2);
		
		
		// Declared MIXED whatever the kinds of the three schemes. Arguments follow the constructor
		// order: active, enabled, disabled, then the title pane border theme.
		JaldevelComplexTheme aTheme 	= new JaldevelComplexTheme(
				"Lumora", 
				SubstanceTheme.ThemeKind.MIXED, 
				activeTheme,
				defaultTheme,
				disabledTheme, 
				titleTheme 
				);
		
		// General decoration areas take the default theme; the next call gives title panes,
		// toolbars and headers the head theme instead.
		aTheme.registerDecorationAreaTheme(
				defaultTheme, 
				false, 
				DecorationAreaType.GENERAL
				);

		aTheme.registerDecorationAreaTheme(
				titleTheme, 
				false, 
				DecorationAreaType.PRIMARY_TITLE_PANE,
				DecorationAreaType.SECONDARY_TITLE_PANE,
				DecorationAreaType.TOOLBAR,
				DecorationAreaType.HEADER
				);

		// These assignments fill the skin fields inherited from SubstanceAbstractSkin that the
		// library reads when it applies the skin.
		theme				= aTheme;
        buttonShaper 		= new RoundedButtonShaper();
        watermark 			= new SubstanceNoneWatermark();
        gradientPainter 	= new GlassGradientPainter();
        decorationPainter 	= new ArcDecorationPainter();
        highlightPainter 	= new GlassHighlightPainter();
        borderPainter 		= new StandardBorderPainter();
		// These painters and backgroundTheme are final locals so the anonymous painter below can
		// capture them.
		final SubstanceDecorationPainter headPainter = new ArcDecorationPainter();
		final SubstanceDecorationPainter taskPanePainter = new ArcDecorationPainter();
		final SubstanceTheme backgroundTheme = titleTheme;
		
		// The branches are tested in order, and the first match decides. Toolbars, menus, menu
		// bars, matching panels and title panes are painted by headPainter with the theme the
		// library passes in.
		decorationPainter	= new ClassicDecorationPainter() {

			@Override
			public void paintDecorationArea(Graphics2D graphics, Component comp, DecorationAreaType decorationAreaType, int width, int height, SubstanceTheme theme) {
				
				if (comp instanceof JToolBar){
					headPainter.paintDecorationArea(graphics, comp, decorationAreaType, width, height, theme);
				}else
				if (comp instanceof JMenu){
					headPainter.paintDecorationArea(graphics, comp, decorationAreaType, width, height, theme);
				}else
				if (comp instanceof JMenuBar){
					headPainter.paintDecorationArea(graphics, comp, decorationAreaType, width, height, theme);
				}else
				if ((comp instanceof JPanel) && comp.getName() != null && comp.getName().startsWith("pnlTools")){
					headPainter.paintDecorationArea(graphics, comp, decorationAreaType, width, height, theme);
				}else
				if (comp instanceof SubstanceTitlePane){
					headPainter.paintDecorationArea(graphics, comp, decorationAreaType, width, height, theme);
				}
				else{
					
					// Task pane containers always use the head theme captured as backgroundTheme,
					// ignoring the theme argument. All remaining components keep the classic
					// painting.
					if (comp instanceof JXTaskPaneContainer){
						taskPanePainter.paintDecorationArea(graphics, comp, decorationAreaType, width, height, backgroundTheme);
					}
					else super.paintDecorationArea(graphics, comp, decorationAreaType, width, height, theme);
				}
			}
			
		};
		 
        
    }

    @Override
    public String getDisplayName() {
        return "JaldevelSkin";
    }    
}
