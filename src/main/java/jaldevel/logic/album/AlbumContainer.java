/*
 * A placeholder frame on an album page that accepts a non-mask image only while it holds none,
 * with masks allowed on top. It is built either as a template copy of another element and its
 * children, or from a template item whose corner and rotation are turned into a centre location. A
 * Fixed resize scales the held image along with the frame; any other resize is undone if the image
 * stops covering the frame. While empty and not in production mode, it paints a grey fill, a
 * border, a hint and its size in centimetres.
 */
package jaldevel.logic.album;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Rectangle2D;

import jaldevel.logic.DimensionF;
import jaldevel.logic.Order;
import jaldevel.utils.Strings;

public class AlbumContainer extends AlbumElement {

	private static transient BasicStroke templateStroke;
	private static transient Font labelFont;
	
	public AlbumContainer(AlbumElement source) {
		// Children are copied as templates and reparented here, while related elements are shared
		// rather than copied.
		copyFrom(source);
		for (AlbumElement e : source.getActiveChildren())
			e.createCopyAsTemplate().setParentInternal(this);
		for (AlbumElement e : source.getRelated())
			addRelated(e);
	}
	
	public AlbumContainer(AlbumTemplate.Item templateItem) {
		// The item gives the top-left corner X,Y, size W,H and angle A, so adding half the rotated
		// diagonal yields the centre: X=10, Y=20, W=100, H=50, A=0 gives (60, 45).
		setLocation((float) (templateItem.X + (templateItem.W * Math.cos(templateItem.A) - templateItem.H * Math.sin(templateItem.A)) / 2.0), 
				(float) (templateItem.Y + (templateItem.H * Math.cos(templateItem.A) + templateItem.W * Math.sin(templateItem.A)) / 2.0));
		setSize(templateItem.W, templateItem.H);
		setAngle(templateItem.A);
	}

	@Override
	public AlbumElement createCopy() {
		return new AlbumContainer(this);
	}
	
	@Override
	public void restoreFor(Order order, AlbumElement parent) {
		super.restoreFor(order, parent);
		// Children are restored with this container as their parent, after the container itself.
		for (AlbumElement e : getActiveChildren())
			e.restoreFor(order, this);		
	}
	
	@Override
	public boolean canContainImage(AlbumElement child) {
		// The child must be an image element; a mask then always passes, and a plain image passes
		// only when there are no children or no non-mask image yet.
		return (child instanceof AlbumImageBase) && (getActiveChildrenCount() == 0 || (child instanceof AlbumMask) || getAlbumImage() == null);
	}
	
	@Override
	protected boolean canSelectChild(AlbumElement child) {
		// Children can be selected only when some exist and either the selectChild flag is set or
		// the child is already selected.
		return getActiveChildrenCount() != 0 && (selectChild || child.isSelected);
	}
	
	@Override
	public void onChildAdded(AlbumElement item) {
		// Non-mask children go to the back so that any mask keeps drawing over the image; every
		// child is then scaled to fit.
		if (!(item instanceof AlbumMask))
			item.sendToBack();
		super.onChildAdded(item);
		item.scaleToFit(false);
	}
	
	@Override
	protected boolean validateChildLocation(AlbumElement child) {
		if (child instanceof AlbumMask)
			return true;
		// The child's rectangle, transformed into container coordinates, must contain the whole
		// container, so an image can never leave an uncovered gap; masks are exempt.
		Rectangle2D.Float me = new Rectangle2D.Float(0, 0, getWidth(), getHeight());
		Shape it = child.getDirectTransform(1f).createTransformedShape(new Rectangle2D.Float(0, 0, child.getWidth(), child.getHeight()));
		return it.contains(me);
	}
	
	@Override
	public void resizeByScreenPoints(float dpi, Point startPoint, Point currentPoint, ResizeMode resizeMode) {
		// The width before resizing is kept so the scale ratio can be formed afterwards.
		float w = getWidth();
		super.resizeByScreenPoints(dpi, startPoint, currentPoint, resizeMode);
		AlbumImageBase img = getAlbumImage();
		if (img != null) {
			if (resizeMode == ResizeMode.Fixed) {
				// Scale the contained image together with the container
				float scale = getWidth() / w;
				img.setSize(img.getWidth() * scale, img.getHeight() * scale);
				img.setLocation(img.getX() * scale, img.getY() * scale);
			} else if (!validateChildLocation(img))
                restoreLocation();
		}
	}
	
	@Override
	public AlbumImageBase getAlbumImage() {
		// The first non-mask image among the active children counts as the album image; null when
		// there is none.
		for (AlbumElement e : getActiveChildren())
			if (e instanceof AlbumImageBase && !(e instanceof AlbumMask))
				return (AlbumImageBase) e;
		return null;
	}
	
	private boolean containsImage() {
		return getAlbumImage() != null;
	}

	@Override
	public void paint(float dpi, Graphics2D gr) {
		// Placeholder visuals are skipped in production rendering so they never reach the output.
		if (isProduction())
			return;
		if (!containsImage()) {
			gr.setColor(Color.LIGHT_GRAY);
			gr.fillRect(0, 0, getRenderWidth(dpi), getRenderHeight(dpi));	
		}
	}
	
	@Override
	protected void paintOverlay(float dpi, Graphics2D gr) {
		if (isProduction())
			return;
		if (!containsImage()) {
			// The stroke and font are created once and shared by every container through the
			// static fields.
			if (templateStroke == null)
				templateStroke = new BasicStroke(2.0f);
			if (labelFont == null) 
				labelFont = new Font("Arial", Font.BOLD, 16);
			// Two pixels are taken off so the 2-pixel border drawn from offset 1 stays inside the
			// render area.
			int iw = getRenderWidth(dpi) - 2;
			int ih = getRenderHeight(dpi) - 2;
			
			gr.setColor(Color.DARK_GRAY);
			Stroke oldStroke = gr.getStroke();
			gr.setStroke(templateStroke);
			gr.drawRect(1, 1, iw, ih);
			gr.setStroke(oldStroke);
			
			if (!hideOverlay()) {
				gr.setColor(Color.BLACK);
				gr.setFont(labelFont);
				String str = Strings.get("Hint_PlaceHere");
				Rectangle2D r = gr.getFontMetrics().getStringBounds(str, gr);
				// The hint sits one text height above the middle and the size line on the middle
				// line, both centred horizontally.
				gr.drawString(str, (int) (iw - r.getWidth()) / 2, (int) (ih / 2 - r.getHeight()));
				DimensionF dim = getMetricSize();
				// Metric size is divided by 10, so 150 x 100 becomes "15.00 x 10.00 cm"; the
				// decimal separator follows the default locale.
				str = String.format("%1$.2f x %2$.2f cm", dim.getWidth() / 10f, dim.getHeight() / 10f);
				r = gr.getFontMetrics().getStringBounds(str, gr);
				gr.drawString(str, (int) (iw - r.getWidth()) / 2, ih / 2);
			}
		}
	}
}
