/*
 * Lays out components as equal squares side by side in one row, each as tall as the parent's inner
 * height. When that size changes, it rescales each component's x position about the center instead
 * of restacking them.
 */
package jaldevel.ui.imaging;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollBar;

public class HorizontalListLayoutManager extends BaseThumbnailLayoutManager
{
	private int oldSize = Integer.MIN_VALUE;

	public HorizontalListLayoutManager(JScrollBar scrollBar)
	{
		super(scrollBar);
	}
	
	@Override
	public Dimension preferredLayoutSize(Container parent)
	{
		return minimumLayoutSize(parent);
	}

	@Override
	public Dimension minimumLayoutSize(Container parent)
	{
		int width= calculateActualSize(parent) * parent.getComponentCount();
		return new Dimension(width,0);
	}

	private int calculateActualSize(Container parent)
	{
		Insets insets = parent.getInsets();
		int border=insets.bottom+insets.top;
		int actualSize=parent.getHeight()-border;
		int width = actualSize * parent.getComponentCount();
		int extent=scrollBar.getModel().getExtent();
		// If the scroll bar is hidden but the row overflows the extent, shrinking each square by
		// the bar height may let all fit. E.g. height 100, 5 items, extent 450, bar 15: 500-75=425
		// fits, so size becomes 450/5=90.
		if (!scrollBar.isVisible()&&width>extent)
		{
			int adjustedBy=parent.getComponentCount()*scrollBar.getHeight();
			if (width-adjustedBy<=extent)
			{
				actualSize = extent/parent.getComponentCount();
			}
		}
		return actualSize;
	}

	@Override
	public void layoutContainer(Container parent)
	{
		int size = calculateActualSize(parent);
		int x;
		if (oldSize==size||oldSize==Integer.MIN_VALUE||center==Integer.MIN_VALUE) // size unchanged or no reference yet -- lay out in a row
		{
			x=0;
			for (Component comp : parent.getComponents())
			{
				comp.setBounds(x, 0, size, size);
				x += size;
			}
		}
		else // size changed -- scale components around the center 
		{
			for (Component comp : parent.getComponents())
			{
				x = comp.getLocation().x;
				// E.g. old size 100, new 90, center 500: a component at x 300 moves to
				// 500+(-200*0.9)=320.
				double scale = ((double)size) / ((double)(oldSize));
				int delta = (int)((double)(x - center) * scale);
				x = center + delta;
				comp.setBounds(x, 0, size, size);
			}
		}
		oldSize = size;
	}

}
