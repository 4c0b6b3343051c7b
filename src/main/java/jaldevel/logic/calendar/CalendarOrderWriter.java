/*
 * Writes a calendar order. It adds the page format code and the ICC profile description to the
 * order details, and sends out only images that CalendarController.isActualPage accepts. Each
 * image is named and numbered from its album page index: the cover is -1 and gets its own name,
 * and the other pages become Seite_ plus a three-digit number.
 */
package jaldevel.logic.calendar;

import java.awt.color.ICC_ColorSpace;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.w3c.dom.Element;

import jaldevel.logic.Order;
import jaldevel.logic.OrderWriter;
import jaldevel.logic.album.AlbumHelper;
import jaldevel.logic.imaging.OrderImage;
import jaldevel.utils.ImageUtils;

class CalendarOrderWriter extends OrderWriter
{

	public CalendarOrderWriter(Order order)
	{
		super(order);
	}

	@Override
	protected void addCustomOrderDetails(Element details)
	{
		super.addCustomOrderDetails(details);
		CalendarOrderProperties calendar = (CalendarOrderProperties) order.getOrderProperties();
		append(details, "Format", calendar.getFormat().code);
		try
		{
			ICC_ColorSpace cs = order.getColorSpaceInstance();
			// With no color space the ICC entry is empty; an IOException is only logged, and the
			// entry is then not written.
			append(details, "ICC", cs != null ? ImageUtils.getICCDescription(cs.getProfile()) : "");
		} catch (IOException ex)
		{
			Logger.getLogger(CalendarOrderWriter.class.getName()).log(Level.SEVERE, null, ex);
		}
	}

	@Override
	protected String getNameForImage(OrderImage img)
	{
		int index = AlbumHelper.getPageIndex(img);
		if (index == -1)
			return "Deckblatt";
		else
			return String.format("Seite_%1$03d", index);
	}

	@Override
	protected String getNameForOrder()
	{
		// Joins the user number and the order's text with the _CA suffix.
		return String.format("%1$s_%2$s_CA", userInfo.getNumber(), order.toString());
	}


	@Override
	protected int getImagesCount()
	{
		// Filters again on each call, so it always matches getImagesToWrite.
		return getImagesToWrite().size();
	}

	@Override
	protected ArrayList<OrderImage> getImagesToWrite()
	{
		ArrayList<OrderImage> result = new ArrayList<>();
		for (OrderImage img : order.getAssignedImages())
		{
			if (CalendarController.isActualPage(img))
				result.add(img);
		}
		return result;
	}

	@Override
	protected int getImageNumber(OrderImage img)
	{
		// The cover reports -1.
		return AlbumHelper.getPageIndex(img);
	}

}
