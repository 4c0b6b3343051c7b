/*
 * Base for thumbnail layout managers that keeps the scroll bar a subclass sizes thumbnails
 * against, and a center position, starting at 0, set through setCenter.
 */
package jaldevel.ui.imaging;

import java.awt.Component;
import java.awt.LayoutManager;

import javax.swing.JScrollBar;

public abstract class BaseThumbnailLayoutManager implements LayoutManager
{
	protected JScrollBar scrollBar;
	protected int center;

	public BaseThumbnailLayoutManager(JScrollBar scrollBar)
	{
		this.scrollBar = scrollBar;
	}
	
	@Override
	public void addLayoutComponent(String name, Component comp)
	{
	}
	@Override
	public void removeLayoutComponent(Component comp)
	{
	}
	void setCenter(int center)
	{
		this.center = center;
	}
	
}
