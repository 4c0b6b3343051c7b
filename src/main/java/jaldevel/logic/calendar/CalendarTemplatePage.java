/*
 * Template page that decides which dates it is expanded for. getDateList collects, in this order,
 * the range start, a repeat series, explicit dates and the range end, then sorts them, and
 * generateCalendar makes one page per entry. Duplicates are kept, so onStart together with repeats
 * yields two pages for the start date.
 */
package jaldevel.logic.calendar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import jaldevel.logic.Order;
import jaldevel.logic.album.AlbumFormat;

/**
 * Kalendervorlage
 */
public class CalendarTemplatePage extends CalendarPage
{
	private boolean onStart;
	private boolean onEnd;
	private boolean repeats = true;
	/**
	 * Final, so every template steps by the one-month offset it starts with.
	 */
	private final CalendarOffset repeatStep = new CalendarOffset(Offset.Month, 1);
	private SimpleDate repeatFrom, repeatTo;
	private List<SimpleDate> explicitDates;
	
	public CalendarTemplatePage(Order order, AlbumFormat.PageSize format)
	{
		super(order, format);
	}

	@Override
	protected boolean isTemplatePage()
	{
		return true;
	}

	@Override
	public SimpleDate getCalendarDate()
	{
		// Shows the end date only for an end-only template: onEnd set, no repeat, not onStart and
		// no explicit dates. All other templates show the start date.
		if (isOnEnd() && (repeats == false) && !isOnStart() && ((explicitDates == null) || (explicitDates.isEmpty()) == true))
			return ((CalendarOrderProperties)getOrder().getOrderProperties()).getEndDate();
		else
			return ((CalendarOrderProperties)getOrder().getOrderProperties()).getStartDate();
	}
	
	public List<SimpleDate> getDateList(SimpleDate start, SimpleDate end)
	{
		List<SimpleDate> result = new ArrayList<>();

		if (onStart)
			result.add(start);
		
		if (repeats)
		{
			// The series starts at repeatFrom only when it is not before start; otherwise it
			// starts at start. With start on 1 January and repeatFrom on 1 April, monthly steps
			// give 1 April, 1 May and so on.
			SimpleDate date = (repeatFrom != null) && (!repeatFrom.before(start)) ? repeatFrom : start;
			// Stops at the first date after end or after repeatTo, whichever comes first.
			while (
					(date.after(end) == false) &&
					((repeatTo == null) || (date.after(repeatTo) == false))
				)
			{
				result.add(date);
				date = repeatStep.applyTo(date);
			}
		}

		if (explicitDates != null)
			result.addAll(explicitDates);

		if (onEnd)
			result.add(end);
		
		Collections.sort(result);
		
		return result;
	}
	
	public boolean isOnEnd()
	{
		return onEnd;
	}

	public void setOnEnd(boolean onEnd)
	{
		this.onEnd = onEnd;
	}

	public boolean isOnStart()
	{
		return onStart;
	}

	public void setOnStart(boolean onStart)
	{
		this.onStart = onStart;
	}

	public SimpleDate getRepeatFrom()
	{
		return repeatFrom;
	}

	public void setRepeatFrom(SimpleDate repeatFrom)
	{
		this.repeatFrom = repeatFrom;
	}

	public CalendarOffset getRepeatStep()
	{
		return repeatStep;
	}

	public SimpleDate getRepeatTo()
	{
		return repeatTo;
	}

	public void setRepeatTo(SimpleDate repeatTo)
	{
		this.repeatTo = repeatTo;
	}

	public boolean isRepeats()
	{
		return repeats;
	}

	public void setRepeats(boolean repeats)
	{
		this.repeats = repeats;
	}
}
