package jaldevel.logic.calendar;

import jaldevel.logic.Order;
import jaldevel.logic.Product;
import jaldevel.logic.album.AlbumFormat;
import jaldevel.logic.album.AlbumPage;

/**
 * Kalenderseite
 */
public class CalendarPage extends AlbumPage
{
	private SimpleDate calendarDate;

	public CalendarPage(Order order, AlbumFormat.PageSize format)
	{
		super(order, format);
	}

	@Override
	public Product getProduct()
	{
		return Product.Calendar;
	}

	protected boolean isTemplatePage()
	{
		return false;
	}

	public SimpleDate getCalendarDate()
	{
		// A page without its own date falls back to the order's start date.
		if (calendarDate != null)
			return calendarDate;
		else
			return getOrderProperties().getStartDate();
	}

	/**
	 * Month and year labels keep their text; initialize builds it again from the order's language
	 * and dates before the page is redrawn.
	 */
	@Override
	public void refreshImage()
	{
		initialize();
		super.refreshImage();
	}

	public void setCalendarDate(SimpleDate activeDate)
	{
		this.calendarDate = activeDate;
	}

	public CalendarOrderProperties getOrderProperties()
	{
		return (CalendarOrderProperties) getOrder().getOrderProperties();
	}
}
