/*
 * A page element painted in one colour as a solid fill, a rectangle outline or an oval outline,
 * with its line width kept in millimetres. Setters fire property-change events and request a
 * repaint; copies take over the mode, colour and width.
 */
package jaldevel.logic.album;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class AlbumDrawing extends AlbumElement {

	public enum DrawingType {
		Solid, Rectangle, Oval
	}
	
	private DrawingType mode = DrawingType.Solid;
	private Color color = Color.WHITE;
	private float stroke = 1f;
	
	public AlbumDrawing() {
		super();
	}
	
	public AlbumDrawing(AlbumDrawing source) {
		super();
		// A null source leaves the default solid white mode with a 1 mm stroke.
		if (source != null)
			copyFrom(source);
	}
	
	@Override
	public AlbumElement createCopy() {
		return new AlbumDrawing(this);
	}
	
	@Override
	protected void copyFrom(AlbumElement e) {
		super.copyFrom(e);
		AlbumDrawing s = (AlbumDrawing) e;
		mode = s.mode;
		color = s.color;
		stroke = s.stroke;
	}
	
	@Override
	public void paint(float dpi, Graphics2D gr) {
		gr.setColor(color);
		// The millimetre width is turned into units and then scaled to the target dpi.
		final float strokeWidth = dpiScale(dpi) * mmToUnits(stroke);
		switch (mode) {
		case Solid:
			// Solid mode draws a vertical line as wide as the element down its middle, which
			// covers the whole area.
			gr.setStroke(new BasicStroke(getRenderWidth(dpi)));
			gr.drawLine(getRenderWidth(dpi) / 2, 0, getRenderWidth(dpi) / 2, getRenderHeight(dpi));
			break;
		case Rectangle:
			gr.setStroke(new BasicStroke(strokeWidth));
			gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			// Outlines are inset by half the stroke so it stays inside: a 4-pixel stroke at width
			// 100 starts at x=2 with width 95.
			gr.drawRect((int) (strokeWidth / 2), (int) (strokeWidth / 2), getRenderWidth(dpi) - 1 - (int) strokeWidth, getRenderHeight(dpi) - 1 - (int) strokeWidth);
			break;
		case Oval:
			gr.setStroke(new BasicStroke(strokeWidth));
			gr.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			gr.drawOval((int) (strokeWidth / 2), (int) (strokeWidth / 2), getRenderWidth(dpi) - 1 - (int) strokeWidth, getRenderHeight(dpi) - 1 - (int) strokeWidth);
			break;
		default:
			gr.setColor(Color.RED);
			gr.setStroke(new BasicStroke(5));
			gr.drawLine(0, 0, getRenderWidth(dpi), getRenderHeight(dpi));
			gr.drawLine(0, getRenderHeight(dpi), getRenderWidth(dpi), 0);
			break;
		}
	}
	
	@Override
	public boolean canMaintainAspect() {
		// A solid fill may stretch freely; only the outline shapes keep their aspect ratio.
		return mode != DrawingType.Solid;
	}
	
	public Color getColor() {
		return color;
	}
	
	public void setColor(Color color) {
		Color oldColor = this.color;
		this.color = color;
		firePropertyChanged("color", oldColor, color);
		needRepaint();
	}
	
	public float getStroke() {
		return stroke;
	}
	
	public void setStroke(float stroke) {
		float oldStroke = this.stroke;
		// Widths below 0.01 mm are raised to 0.01, and the event reports the raised value.
		if (stroke < 0.01f)
			stroke = 0.01f;
		this.stroke = stroke;
		firePropertyChanged("stroke", oldStroke, stroke);
		needRepaint();
	}
	
	public DrawingType getMode() {
		return mode;
	}
	
	public void setMode(DrawingType mode) {
		DrawingType oldMode = this.mode;
		// Setting the current mode again fires no event, unlike setColor and setStroke, which
		// always fire.
		if (oldMode != mode) {
			this.mode = mode;
			firePropertyChanged("mode", oldMode, mode);
			needRepaint();
		}
	}
}
