/*
 * Draws a border around a panel that sits under a row of tab-like buttons, leaving a gap in the
 * top edge under the selected button. The constructor gives the first, middle and last buttons
 * outlines with rounded outer corners through the "substancelaf.buttonShaper" client property. It
 * also adds a listener to each button that repaints the component this border last painted.
 * paintBorder records that component and finds the selected button's offset on screen. It then
 * draws a two-tone frame on the left, bottom and right, followed by a top edge that fades over up
 * to three rows. The colors are read from the active color scheme when the border is created.
 */
package jaldevel.ui.design;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.GeneralPath;

import javax.swing.AbstractButton;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

import org.jvnet.substance.button.BaseButtonShaper;

public class TabPanelBorder extends AbstractBorder {
	private AbstractButton[] tabButtons;
	/**
	 * One alpha per top row, fading from 0.9 to 0.2; the array length sets how many rows the top
	 * edge has.
	 */
	private AlphaComposite[] composite;
	/**
	 * Read once, when the border is constructed; an existing border keeps these colors.
	 */
	private Color color1 = Design.getActiveColorScheme().getDarkColor();
	private Color color2 = Design.getActiveColorScheme().getLightColor();
	private Color color3 = Design.getActiveColorScheme().getExtraLightColor();
	/**
	 * Set in paintBorder and read by the button listeners, so no repaint is requested before the
	 * first paint.
	 */
	private Component component;
	
	/**
	 * Base for the tab outlines: it gives the button no border and keeps the UI's preferred size,
	 * so subclasses differ only in getButtonOutline.
	 */
	private static abstract class SimpleButtonShaper extends BaseButtonShaper{
		public String getDisplayName() {
			return getClass().getName();
		}

		public Border getButtonBorder(AbstractButton button) {
			return new EmptyBorder(0, 0, 0, 0);
		}

		public Dimension getPreferredSize(AbstractButton button,
				Dimension uiPreferredSize) {
			return uiPreferredSize;
		}

		public boolean isProportionate() {
			return true;
		}
		
	}
	
	
	private static class LeftButtonShaper extends SimpleButtonShaper{

		public GeneralPath getButtonOutline(AbstractButton button,
				Insets insets, int width, int height) {
			
			// The left tab curves from half height to a 10-pixel top-left corner and has a 5-pixel
			// top-right corner. The outline ends at height + 1, below the button, so no bottom
			// edge shows.
			GeneralPath path = new GeneralPath();
	        path.moveTo(0, height + 1); 
	        path.lineTo(0, height / 2);
	        path.quadTo(0, 0, 10, 0);
	        path.lineTo(width - 6, 0);
	        path.quadTo(width - 1, 0, width - 1, 5);
	        path.lineTo(width - 1, height + 1);
	        path.closePath();
	        
			return path;
		
		}
	}

	private static class MiddleButtonShaper extends SimpleButtonShaper{

		public GeneralPath getButtonOutline(AbstractButton button,
				Insets insets, int width, int height) {
			
			// Middle tabs have 5-pixel curves at both top corners and, like the others, run past
			// the bottom.
			GeneralPath path = new GeneralPath();
	        path.moveTo(0, height + 1); 
	        path.lineTo(0, 5);
	        path.quadTo(0, 0, 5, 0);
	        path.lineTo(width - 6, 0);
	        path.quadTo(width - 1, 0, width - 1, 5);
	        path.lineTo(width - 1, height + 1);
	        path.closePath();
	        
			return path;
		
		}
	}
	
	private static class RightButtonShaper extends SimpleButtonShaper{

		public GeneralPath getButtonOutline(AbstractButton button,
				Insets insets, int width, int height) {
			
			// Mirror image of the left tab: the large curve is at the top-right and the small
			// curve at the top-left.
			GeneralPath path = new GeneralPath();
	        path.moveTo(width - 1, height + 1); 
	        path.lineTo(width - 1, height / 2);
	        path.quadTo(width - 1, 0, width - 11, 0);
	        path.lineTo(5, 0);
	        path.quadTo(0, 0, 0, 5);
	        path.lineTo(0, height + 1);
	        path.closePath();
	        
			return path;
		
		}
	}
	
	
	public TabPanelBorder(AbstractButton[] tabButtons) {
		this.tabButtons = tabButtons;
		composite = new AlphaComposite[]{
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.9f),
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.5f),
				AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f)
		};
		
		
		// A null array leaves the buttons unchanged; otherwise the array must not be empty. With a
		// single button it gets the left shaper and then the right shaper, so the right outline is
		// the one kept.
		if (tabButtons != null){
			tabButtons[0].putClientProperty("substancelaf.buttonShaper", new LeftButtonShaper());
			for (int i=1; i < tabButtons.length - 1; i++) tabButtons[i].putClientProperty("substancelaf.buttonShaper", new MiddleButtonShaper());
			tabButtons[tabButtons.length - 1].putClientProperty("substancelaf.buttonShaper", new RightButtonShaper());
		    
			for(AbstractButton btn : tabButtons){
				btn.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A click can change the selected tab and so move the gap, so the
						// component painted last is repainted.
						if (component != null) component.repaint();
					}
				});
				
			}
		}
	}
	
	@Override
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		// getLocationOnScreen throws IllegalComponentStateException for a component that is not
		// showing, so hidden components are skipped.
		if (!c.isShowing()) return;
		component = c;
		
	    // If no button is selected, these defaults leave skipStart at -1 and skipWidth at 0, so
	    // each top row is drawn with at most a tiny gap.
	    int skipStart = -1;
	    int skipWidth = 0;

	    int cx = c.getLocationOnScreen().x;
	    
	    if (tabButtons != null)
	    	for(AbstractButton btn : tabButtons)
	    		if (btn.isSelected()){
	    			// Offsets are taken on screen, so the buttons need not share the panel's
	    			// parent. Example: a panel at screen x 100 and a selected 90-wide button at
	    			// 180 give a gap starting at 81 that is 87 pixels wide.
	    			skipStart = btn.getLocationOnScreen().x - cx + 1;
	    			skipWidth = btn.getWidth() - 3;
	    			break;
	    		}
	    
		Graphics2D gr = (Graphics2D) g;

		
		// An outer dark line runs down the left, along the bottom and up the right side; the top
		// is drawn by the loop below.
		gr.setColor(color1);

		gr.drawLine(x, y, x, y + height - 1);
		gr.drawLine(x, y + height - 1, x + width - 1, y + height - 1);
		gr.drawLine(x + width - 1, y + height - 1, x + width - 1, y);
		
		
		// A second, extra-light line runs one pixel inside the dark one.
		gr.setColor(color3);

		gr.drawLine(x + 1, y, x + 1, y + height - 2);
		gr.drawLine(x + 1, y + height - 2, x + width - 2, y + height - 2);
		gr.drawLine(x + width - 2, y + height - 2, x + width - 2, y);

	    
	    Composite oldComposite = gr.getComposite(); 
	    
	    // Each pass draws one top row: dark on both sides of the gap and light inside it. It then
	    // widens the gap by one pixel on each side and moves down one row. A gap of 81 to 168 on
	    // row 0 becomes 80 to 169 on row 1.
	    for(int i=0; i < composite.length; i++){
			 gr.setComposite(composite[i]);
			 
			 gr.setColor(color1);
			 gr.drawLine(x, y, x + skipStart, y );
			 gr.drawLine(x + skipStart + skipWidth, y, x + width, y);
			 
			 gr.setColor(color2);
			 gr.drawLine(x + skipStart, y, x + skipStart + skipWidth, y);
			 
			 skipStart--;
			 skipWidth += 2;
			 y++;
			 
			 // Stops early once y passes height, so a very short border gets fewer faded rows.
			 if (y > height) break;
			 
		}
	        
	    // Restores the caller's composite so later painting with this Graphics is not translucent.
	    gr.setComposite(oldComposite); 
	}

}
