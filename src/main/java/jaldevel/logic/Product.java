/*
 * Lists the products, each with a localized label, an export name written into order XML, a fixed
 * numeric index and a factory for its order properties. getByIndex and getIndex map between
 * indices and constants, and createOrderProperties finishes the properties it creates by calling
 * initCompleted.
 */
package jaldevel.logic;

import jaldevel.logic.album.AlbumOrderProperties;
import jaldevel.logic.calendar.CalendarOrderProperties;
import jaldevel.logic.canvas.CanvasOrderProperties;
import jaldevel.logic.digitalprint.DigitalPrintOrderProperties;
import jaldevel.logic.portrait.PortraitOrderProperties;
import jaldevel.utils.Strings;

public enum Product
{
    ProfiPrint,
    PosterPrint,
    SchuleKiGa,
    Canvas,
    Album,
    Calendar,
    DigitalPrint;

    @Override
    public String toString()
    {
        // Do not call getExportName() here!
        return Strings.get("Product_" + name());
    }

    /**
     * Canvas is the only product whose export name differs from its constant name.
     */
    public String getExportName()
    {
        switch (this)
        {
            case Canvas: return "Wandbilder";
        }
        return name();
    }

    public boolean isSupported()
    {
        switch (this)
        {
            case Canvas:
            case ProfiPrint:
            case PosterPrint:
            case SchuleKiGa:
            case Album:
            case Calendar:
            case DigitalPrint:
                return true;
        }
        return false;
    }

    /**
     * Searches linearly by getIndex, not by ordinal, and returns null for an unknown index.
     */
    public static Product getByIndex(int index)
    {
        for (Product item : Product.values())
            if (item.getIndex() == index)
                return item;
        return null;
    }

    /**
     * The indices are set by this switch and not by declaration order; a constant without a case
     * gets -1, which getByIndex never matches.
     */
    public int getIndex()
    {
        switch (this)
        {
            case Canvas: return 3;
            case ProfiPrint: return 0;
            case PosterPrint: return 1;
            case SchuleKiGa: return 2;
            case Album: return 4;
            case Calendar: return 5;
            case DigitalPrint: return 6;
            default: return -1;
        }
    }

    public OrderProperties createOrderProperties()
    {
        OrderProperties result;
        switch (this)
        {
            case Canvas: result = new CanvasOrderProperties(); break;
            case ProfiPrint:
            case PosterPrint:
            // The three print products share one properties class, which receives the product.
            case SchuleKiGa: result = new PortraitOrderProperties(this); break;
            case Album: result = new AlbumOrderProperties(); break;
            case Calendar: result = new CalendarOrderProperties(); break;
            case DigitalPrint: result = new DigitalPrintOrderProperties(); break;
            default: return null;
        }
        // initCompleted runs on every object this method returns.
        result.initCompleted();
        return result;
    }
}
