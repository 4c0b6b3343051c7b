/*
 * Holds the portrait order settings: the surface, which defaults to Glanz, and the product. It
 * creates the portrait controller and writer, sets each new image to the order format, and offers
 * surfaces according to the product.
 */
package jaldevel.logic.portrait;

import java.util.ArrayList;

import jaldevel.logic.EditingController;
import jaldevel.logic.Order;
import jaldevel.logic.OrderProperties;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.Product;
import jaldevel.logic.imaging.OrderImage;

public class PortraitOrderProperties extends OrderProperties {

	public PortraitOrderProperties(Product p) {
		actualProduct = p;
	}
	
	private PortraitSurface surfaceType = PortraitSurface.Glanz;
	private Product actualProduct;
	
	/**
	 * Serialization hook: a deserialized instance with no product falls back to ProfiPrint.
	 */
	private Object readResolve() {
		if(actualProduct == null) {
			actualProduct = Product.ProfiPrint;
		}
		return this;
	}
	
	/**
	 * Artikelnummer anpassen
	 */
	@Override 
	public void imageSurfaceUpdated(OrderImage img) {
		super.imageSurfaceUpdated(img);
		// The base update runs first, then fixArtikel.
		fixArtikel(img);
	}

	@Override
	public PortraitSurface getSurface() {
		return surfaceType;
	}

	public void setSurface(PortraitSurface surface) {
		this.surfaceType = surface;
	}

	@Override
	public void setSurface(Enum surface) {
		// Casts the generic value, so a surface that is not a PortraitSurface throws
		// ClassCastException.
		setSurface((PortraitSurface)surface); 
	}
	
	@Override
	public Product getProduct() {
		return actualProduct;
	}
	
	@Override
	public EditingController createController(Order order) {
		return new PortraitController(order);
	}

	@Override
	public OrderWriter createWriter(Order order) {
		return new PortraitWriter(order);
	}
	
	@Override
	public void initImage(OrderImage orderImage) {
		super.initImage(orderImage);
		// Runs after the base initialisation so that the order format is set last.
		orderImage.setFormat(getFormat());
	}
	
	@Override
	public Object[] getSurfaces() {
		// SchuleKiGa leaves out Metallic and offers Glanz, Matt and Raster; every other product
		// gets all four values.
		switch(actualProduct) {
		case SchuleKiGa:
			ArrayList<PortraitSurface> tmp = new ArrayList<>();
			for(PortraitSurface item : PortraitSurface.values()) {
				if(item != PortraitSurface.Metallic) {
					tmp.add(item);
				}				
			}
			return tmp.toArray(new PortraitSurface[tmp.size()]);
		default:
			return PortraitSurface.values();
		}
	}
}
