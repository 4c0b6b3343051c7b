/*
 * Writes portrait orders: it adds the surface name to the extended details and builds the order
 * name from the user number, the order, the product short name, the surface code and a size class.
 * getNameForOrder first rescans the assigned images into the isMixed and isLarge flags, so these
 * reflect only the latest naming call.
 */
package jaldevel.logic.portrait;

import java.util.HashMap;

import jaldevel.logic.Order;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.PrintFormat;
import jaldevel.logic.Product;
import jaldevel.logic.imaging.OrderImage;

public class PortraitWriter extends OrderWriter {

	public PortraitWriter(Order order) {
		super(order);
	}

	/**
	 * Reset and recomputed by analyzeOrder on each getNameForOrder call.
	 */
	private boolean isMixed = false;
	private boolean isLarge = false;

	@Override 
	protected HashMap<String, String> extendedOrderDetails() {
		HashMap<String, String> ext = super.extendedOrderDetails();
		ext.put("Surface", order.getOrderProperties().getSurface().name());
		return ext;
	}

	@Override
	protected String getNameForOrder() {
		analyzeOrder();
		// Produktkurzname
		String productName = null;
		Product product = order.getOrderProperties().getProduct();
		switch(product) {
		case PosterPrint:
			productName = "PP";
			break;
		case SchuleKiGa:
			productName = "KG"; // Kindergarten
			break;
		case ProfiPrint:
			productName = "KP";
			break;
		default:
			// Only the three products above can be named; any other throws with the product's
			// name.
			throw new UnsupportedOperationException(product.name());
		}
		// Example: ProfiPrint with Glanz and no large image gives "<number>_<order>_KP_G_30"; a
		// single large image changes the suffix to "50".
		return String.format("%1$s_%2$s_%3$s_%4$s_%5$s",
				userInfo.getNumber(),
				order.toString(),
				productName,
				((PortraitSurface)order.getOrderProperties().getSurface()).getCode(),
				isLarge ? "50" : "30");
	}

	private boolean isLarge(PrintFormat fmt) {
		// Both sides must exceed 305, so a 400x300 format does not count as large.
		return fmt.width > 305 && fmt.height > 305;
	}

	private void analyzeOrder() {
		isMixed = false;
		isLarge = false;
		PrintFormat format = null;
		for(OrderImage img : order.getAssignedImages()) {			
			PrintFormat fmt = img.getFormat();
			// Fixed formats count towards isLarge only when they have a code; free formats always
			// count and also mark the order as mixed.
			if(! img.getFormat().isFree()) {
				if(fmt.code != null) {
					isLarge = isLarge || isLarge(fmt);
				}
			} else {
				isLarge = isLarge || isLarge(fmt);
				isMixed = true;
			}
			if(format == null) {
				format = img.getFormat();
			} else {
				// Any format that differs from the first image's format marks the order as mixed.
				if(! format.equals(fmt)) {
					isMixed = true;
				}
			}
		}
	}
}
