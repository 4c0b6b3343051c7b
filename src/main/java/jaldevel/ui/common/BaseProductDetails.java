/*
 * Abstract base for the product detail panels: each panel reports its product, binds order
 * properties and returns them after editing, and create picks the panel class for a product.
 */
package jaldevel.ui.common;

import javax.swing.JPanel;

import jaldevel.logic.OrderProperties;
import jaldevel.logic.Product;
import jaldevel.ui.album.AlbumProductDetails;
import jaldevel.ui.calendar.CalendarProductDetails;
import jaldevel.ui.canvas.CanvasProductDetails;
import jaldevel.ui.digitalprint.DigitalPrintProductDetails;
import jaldevel.ui.portrait.PortraitProductDetails;

public abstract class BaseProductDetails extends JPanel {
	
	public abstract Product getProduct();
	public abstract void bind(OrderProperties details);	
	public abstract OrderProperties getOrderProperties();
	
	/**
	 * The three print products share the portrait panel, which receives the product; any product
	 * not listed gives null.
	 */
	public static BaseProductDetails create(Product product) {
		switch (product) {
		case ProfiPrint:
		case PosterPrint:
		case SchuleKiGa:
			return new PortraitProductDetails(product);
			
		case Canvas:
			return new CanvasProductDetails();
			
        case Album:
            return new AlbumProductDetails();

		case Calendar:
			return new CalendarProductDetails();
			
		case DigitalPrint:
			return new DigitalPrintProductDetails();
		default:
			return null;
		}
	}

}
