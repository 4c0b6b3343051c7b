package jaldevel.ui.imaging;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JScrollBar;

/**
 * Stacks square items, one per row, each as wide as the parent minus its horizontal insets.
 */
public class VerticalListLayoutManager extends BaseThumbnailLayoutManager
{
    /**
     * MIN_VALUE means no layout has run yet, so the first layout always stacks from the top.
     */
    private int oldSize = Integer.MIN_VALUE;
    
    public VerticalListLayoutManager(JScrollBar scrollBar)
    {
        super(scrollBar);
    }
    
    /*
     * preferred size equals minimum size
     */
    @Override
    public Dimension preferredLayoutSize(Container parent)
    {
        return minimumLayoutSize(parent);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent)
    {
        // set size explicitly to account for conditions where the scrollbar is barely not-occupying
        // the visible extent
        int height = calculateActualSize(parent) * parent.getComponentCount();
        // Width 0 leaves the width to the parent, and only the stacked height counts. E.g. 10
        // items at 180 px give 1800.
        return new Dimension(0,height);
    }
    
    /*
     * calculates usable size by determining conflicts between line width and scrollbar width.
     * If the image can be sized smaller to accommodate the visibility of the scrollbar, we do that and avoid "hysteris".
     */
    private int calculateActualSize(Container parent)
    {
        Insets insets = parent.getInsets();
        
        int border = insets.left + insets.right;
        int actualSize = parent.getWidth() - border;

        /*
         * total height of all items; if it exceeds the extent while the scrollbar
         * is hidden, the size may need to be recalculated
         */
        int height = actualSize * parent.getComponentCount();
        int extent = scrollBar.getModel().getExtent();
        // E.g. width 200 and 5 items give 1000, which is over an extent of 950. With a 16 px
        // scrollbar, 920 fits, so each item becomes 950/5 = 190 and no scrollbar is needed.
        if (!scrollBar.isVisible() && height > extent)
        {
            /*
             * how much the total height shrinks when each item is reduced by the scrollbar width
             */
            int adjustedBy = parent.getComponentCount() * scrollBar.getWidth();
            /*
             * and fit the items into the extent if that would be enough
             */
            if (height - adjustedBy <= extent)
                actualSize = extent / parent.getComponentCount();
        }

        return actualSize;
    }
    
    /*
     * on a size change, positions are scaled around the center; otherwise items are stacked from the top
     */
    @Override
    public void layoutContainer(Container parent)
    {
        int size = calculateActualSize(parent);

        // Rescales only after a previous layout, and only while center is not MIN_VALUE. Otherwise
        // items are restacked from the top.
        if (oldSize != size && oldSize != Integer.MIN_VALUE && center != Integer.MIN_VALUE)
        {
            for (Component comp : parent.getComponents())
            {
                int y = comp.getLocation().y;
                double scale = (double)size / (double)oldSize;
                // Each item's distance from center scales by the size ratio. E.g. y=400, center
                // 300 and a size change from 180 to 200 give 300+111 = 411.
                int offset = (int)((y - center) * scale);
                y = center + offset;
                comp.setBounds(parent.getInsets().left, y, size, size);
            }
        }
        else
        {
            int y = parent.getInsets().top;
            for (Component comp : parent.getComponents())
            {
                comp.setBounds(parent.getInsets().left, y, size, size);
                y += size;
            }
        }
        // Remembered so the next layout can tell a size change from a plain relayout.
        oldSize = size;
    }
}
