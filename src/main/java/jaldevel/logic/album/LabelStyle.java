package jaldevel.logic.album;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jaldevel.logic.DimensionF;

/** represents styling for album labels */
public class LabelStyle {
	/**
	 * Boxed fields stay null in a LabelStyle(false); inheritChanges compares against such an
	 * instance, so null means "not set". Getters and drawing unbox them, and throw on null.
	 */
	private String fontName;
	/**
	 * A primitive, so its unset value is 1.0, and inheritChanges copies it only when the source's
	 * aspect differs from 1.0.
	 */
	private Float fontSize; private double aspect = 1.0;
	private Boolean isBold,isItalic,isUnderline;
	private Color color;
	private Integer HAlign,VAlign;
	private Float[] padding = new Float[4];
	
	/** creates new instance with given color */
	public LabelStyle(Color color) {
		// Defaults first, then the given color replaces the gray default.
		this(true); // set defaults
		this.color = color;
	}
	
	/** creates new instance, optionally filled with default values */
	public LabelStyle(boolean setDefaults) {
		if(setDefaults) {
			fontName = "Arial";
			fontSize = 20f;
			isBold = isItalic = isUnderline = false;
			color = Color.GRAY;
			HAlign = VAlign = AlignToCenter;
			padding[PTop] = padding[PLeft] = padding[PBottom] = padding[PRight] = 0f;
			aspect = 1;
		}
		// Every instance, including copies, registers this listener, so a font-affecting setter
		// clears the cached Font before any other listener runs.
		addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				// These names must match the ones the setters pass to firePropertyChanged.
				if(evt.getPropertyName().equals("FontName") || evt.getPropertyName().equals("FontSize") || evt.getPropertyName().equals("Italic") ||
						evt.getPropertyName().equals("Bold") || evt.getPropertyName().equals("Underline"))
					font = null;  // since this gets called first, just reset the font here
			}
		});
	}
	/** returns new LabelStyle instance with this settings */
	public LabelStyle getCopy() {
		// The fields start unset here, so inheritChanges copies every field the source has set.
		LabelStyle copy = new LabelStyle(false);
		copy.inheritChanges(this);
		return copy;
	}
	
	/** applies a scale transform to font size and aspect */
	public void transform(double sx,double sy) {
		// Example: aspect 1, sx=2, sy=1 gives scale 2, so 20pt becomes 40pt with aspect 2. getFont
		// then squashes height by 1/2, so glyphs are 40 wide and 20 high.
		if(aspect > 1) sy /= (float)aspect;  // transform SY as if aspect was 1, because the font always scales with aspect < 1
		else sx *= (float)aspect;  // same for SX
		double scale = Math.max(sx,sy);
		if(scale != 1) {
			fontSize = (float)(fontSize * scale);
			// Sizes are clamped to at least 1pt.
			if(fontSize < 1) fontSize = 1f;
		}
		aspect = sx/sy;
		font = null;
	}
	/** resets transform done by transform method */
	public void resetTransform() {
		// The scaled size is kept; only sizes below 0.1 are replaced by 10, and aspect goes back
		// to 1.
		if(fontSize < 0.1f) fontSize = 10f;
		aspect = 1;
		font = null;
	}
	
	/**
	 * This is a cache. Being transient, inheritChanges skips it, so each instance builds its own.
	 */
	private transient Font font;  // represented by font name, size and italic/bold
	private transient float fontDPI;
	
	/** returns this style as a Font object at the given dpi */
	public Font getFont(float dpi) {
		// The cache is rebuilt when the dpi differs from the last call.
		if(font == null || dpi != fontDPI) {
			// Zero, infinite or NaN aspect would give a degenerate or undefined scale transform.
			if(aspect == 0 || Double.isInfinite(aspect) || Double.isNaN(aspect)) aspect = 1;
			HashMap<TextAttribute,Object> m = new HashMap<TextAttribute,Object>();
			m.put(TextAttribute.FAMILY,fontName);
			m.put(TextAttribute.SIZE,fontSize);
			m.put(TextAttribute.POSTURE,isItalic?TextAttribute.POSTURE_OBLIQUE:TextAttribute.POSTURE_REGULAR);
			m.put(TextAttribute.WEIGHT,isBold?TextAttribute.WEIGHT_BOLD:TextAttribute.WEIGHT_REGULAR);
			// Only ever shrinks one axis: width when aspect < 1, height when aspect > 1.
			m.put(TextAttribute.TRANSFORM,aspect <= 1 ? java.awt.geom.AffineTransform.getScaleInstance(aspect, 1) : java.awt.geom.AffineTransform.getScaleInstance(1, 1/aspect));
			if(isUnderline) m.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
			font = Font.getFont(m);
			// fontSize is in points, 1/72 inch. Example: 20pt at 254 dpi gives 20/72*254 ≈ 70.6
			// px.
			if(dpi != 72) {
				font = font.deriveFont(font.getSize2D()/72 * dpi);
			}
		}
		return font;
	}
	
	/** draws the specified string within the cell, aligned according to HAlign and VAlign */
	public void drawString(Graphics2D gr,AttributedString str,Rectangle2D cell) {
		TextLayout layout = new TextLayout(str.getIterator(),gr.getFontRenderContext());
		double width = layout.getAdvance(),height = layout.getAscent();
		// Reads the cached font field, so getFont must have run first; getAttributedString does
		// this.
		if(isItalic && font.getItalicAngle() != 0) // getAdvance() does not return the correct width for italic text
			width = width - height * font.getItalicAngle() + height * 0.2121 * aspect;  // this seems approximately correct
		double cx,cy;
		switch(HAlign) {
		// Bigger means the right/bottom edge and Lesser the left/top edge. cx and cy are the
		// baseline origin for layout.draw.
		case AlignToBigger: cx = cell.getMaxX() - width; break;
		case AlignToLesser: cx = cell.getX(); break;
		case AlignToCenter: cx = cell.getCenterX() - width/2; break;
		default: throw new RuntimeException("Unexpected HAlign: "+HAlign);
		}
		switch(VAlign) {
		case AlignToBigger: cy = cell.getMaxY() - layout.getDescent(); break;
		case AlignToLesser: cy = cell.getY() + height; break;
		// The baseline is placed so the span from ascent to descent is centered: top = cy-ascent,
		// bottom = cy+descent.
		case AlignToCenter: cy = cell.getCenterY() + height/2 - layout.getDescent()/2; break;
		default: throw new RuntimeException("Unexpected VAlign: "+VAlign);
		}
        layout.draw(gr,(float)cx,(float)cy);
	}
	
	/**
	 * Calls getFont before drawString needs the cached font.
	 */
	private AttributedString getAttributedString(String text,float dpi,Color overrideColor) {
		AttributedString str = new AttributedString(text);
		str.addAttribute(TextAttribute.FONT,getFont(dpi));
		str.addAttribute(TextAttribute.FOREGROUND,overrideColor != null?overrideColor:getColor());
		if(isUnderline) {
			str.addAttribute(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		}
		return str;
	}
	
	/** draws the specified (plain-text!) string within the given bounds, at the given dpi */
	public void drawString(Graphics2D gr,String text,Rectangle2D cell,float dpi) {
		drawString(gr, text, cell, dpi, null);
	}
	
	/** draws the specified (plain-text!) string within the given bounds, at the given dpi */
	public void drawString(Graphics2D gr,String text,Rectangle2D cell,float dpi,Color overrideColor) {
		// Padding is in mm, converted at the drawing dpi. Every padding entry must be non-null.
		// Padding larger than the cell gives a negative width.
		AttributedString str = getAttributedString(text,dpi,overrideColor);
		// reduce cell by padding
		cell = new Rectangle2D.Float(
				(float)cell.getX() + AlbumElement.mmToPixels(padding[PLeft],dpi),
				(float)cell.getY() + AlbumElement.mmToPixels(padding[PTop],dpi),
				(float)cell.getWidth() - AlbumElement.mmToPixels(padding[PLeft] + padding[PRight], dpi),
				(float)cell.getHeight() - AlbumElement.mmToPixels(padding[PTop] + padding[PBottom], dpi));
		// correctly adjust rendering hints
		Object oldTextAntialias = gr.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        Object oldAntialias = gr.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        Object oldFracMetric = gr.getRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS);
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
        gr.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        drawString(gr,str,cell);
        gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING,oldAntialias);
        gr.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,oldTextAntialias);
        gr.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS,oldFracMetric); 
	}
	
	/** returns the preferred size for the given text, in pixels (using 10x scale) */
	public DimensionF getPreferredSize(String text) {
		// 254 dpi is 10 px per mm. A 20pt font measures about 70.6 px, which is 7.06 mm.
		AttributedString str = getAttributedString(text,254f,null);  // use dpi of 254 to make scale of 1 pixel = 0.1 mm
		// for a more accurate value we use the newer TextLayout class, which has additional methods
		FontRenderContext frc = new FontRenderContext( null, true, true );
		TextLayout layout = new TextLayout(str.getIterator(),frc);
		double width = layout.getAdvance();
		// Height includes descent here, whereas drawString aligns on ascent only.
		double height = layout.getAscent() + layout.getDescent();
		return new DimensionF((float)width,(float)height);
	}
	
	/** Inherits all specified changes from another object by inspecting all member fields.
	 * @param source the object containing changes that should be inherited to this object
	 * @return self
	 */
	public LabelStyle inheritChanges(LabelStyle source) {
		// A field is copied only if it differs from this one's value and the source has it set,
		// meaning it differs from a LabelStyle(false). Unset source fields never overwrite.
		// Reflection errors are rethrown unchecked.
		try {
			// Create a proxy object to read default values from
			LabelStyle defaultStyle = new LabelStyle(false);
			// Enumerate all fields in the class using reflection
			java.lang.reflect.Field[] allFields = LabelStyle.class.getDeclaredFields();
			for(java.lang.reflect.Field field: allFields) {
				int mod = field.getModifiers();
				// This skips the constants, the cached font and the listener list.
				if((java.lang.reflect.Modifier.isStatic(mod) || java.lang.reflect.Modifier.isTransient(mod)) || java.lang.reflect.Modifier.isFinal(mod))
					continue; // Skip properties which are static, transient or final
				// Get the 3 different instances of the field
				Object defaultValue = field.get(defaultStyle),
					currentValue = field.get(this), sourceValue = field.get(source);
				// Determine whether the field has changed, is not default and fire the property change for it
				if(((currentValue != null && !currentValue.equals(sourceValue)) || (currentValue == null && sourceValue != null)) &&
						((sourceValue != null && !sourceValue.equals(defaultValue)) || (sourceValue == null && defaultValue != null))) {
					field.set(this, sourceValue);  // This field changed, apply it to the local copy also
					String propName = field.getName();
					// isBold fires as "Bold"; other names fire with the first letter capitalized, as the setters do.
					if(propName.startsWith("is")) propName = propName.substring(2);
					propName = Character.toUpperCase(propName.charAt(0)) + propName.substring(1);
					firePropertyChanged(propName,sourceValue);
				}
			}
			return this;
		} catch(Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	// ### PROPERTIES #######################################################################
	
	/** sets appropriate values for aligning. Equal to
	 * setVAlign( VAlign );
	 * setHAlign( HAlign );
	 */
	public void setAlign(int hAlign,int vAlign) {
		// The vertical change fires before the horizontal one.
		setVAlign(vAlign);
		setHAlign(hAlign);
	}
	
	private transient List<PropertyChangeListener> propertyChanged;
	private void firePropertyChanged(String name,Object value) {
		if(propertyChanged == null) return;
		// Old values aren't tracked, so both slots carry the new value.
		PropertyChangeEvent evt = new PropertyChangeEvent(this,name,value,value);
		for(PropertyChangeListener listener: propertyChanged)
			listener.propertyChange(evt);
	}
	/**
	 * Final because the constructor calls it, so a subclass override can't run before subclass
	 * initialization.
	 */
	public final void addPropertyChangeListener(PropertyChangeListener listener) {
		if(propertyChanged == null) propertyChanged = new ArrayList<PropertyChangeListener>();
		propertyChanged.add(listener);
	}
	public final void removePropertyChangeListener(PropertyChangeListener listener) {
		if(propertyChanged == null) return;
		propertyChanged.remove(listener);
	}
	
	// ### PRIMITIVE PROPERTIES ##########################################################
	
	/** constants for referencing the single edges */
	public static final int PTop = 0, PBottom = 1, PLeft = 2, PRight = 3;
	/** constants specifying the text alignment (stored in HAlign and VAlign). */
	public static final int AlignToLesser = 1, AlignToCenter = 0, AlignToBigger = -1;
	
	public int getHAlign() { return HAlign; }
	public void setHAlign(int HAlign) {
		// Fires only on an actual change; null (unset) counts as a change. The other setters
		// always fire.
		if(this.HAlign == null || this.HAlign != HAlign) {
			this.HAlign = HAlign;
			firePropertyChanged("HAlign", HAlign);
		}
	}
	public int getVAlign() { return VAlign; }
	public void setVAlign(int VAlign) {
		if(this.VAlign == null || this.VAlign != VAlign) {
			this.VAlign = VAlign;
			firePropertyChanged("VAlign", VAlign);
		}
	}
	
	public Color getColor() { return color; }
	public void setColor(Color color) {
		this.color = color;
		firePropertyChanged("Color",color);
	}
	
	/** gets font name, such as "Arial" */
	public String getFontName() {
		return fontName;
	}
	/** sets font name */
	public void setFontName(String fontName) {
		this.fontName = fontName;
		firePropertyChanged("FontName",fontName);
	}
	/** gets font size in pt */
	public float getFontSize() {
		return fontSize;
	}
	/** sets font size in pt */
	public void setFontSize(float fontSize) {
		this.fontSize = fontSize;
		firePropertyChanged("FontSize",fontSize);
	}
	/** gets whether the style is set to bold */
	public boolean isBold() {
		return isBold;
	}
	/** sets whether the style is set to bold */
	public void setBold(boolean isBold) {
		this.isBold = isBold;
		firePropertyChanged("Bold",isBold);
	}
	/** gets whether the style is set to italic */
	public boolean isItalic() {
		return isItalic;
	}
	/** sets whether the style is set to italic */
	public void setItalic(boolean isItalic) {
		this.isItalic = isItalic;
		firePropertyChanged("Italic",isItalic);
	}
	/** gets whether the style is set to underline */
	public boolean isUnderline() {
		return isUnderline;
	}
	/** sets whether the style is set to underline */
	public void setUnderline(boolean isUnderline) {
		this.isUnderline = isUnderline;
		firePropertyChanged("Underline",isUnderline);
	}
}
