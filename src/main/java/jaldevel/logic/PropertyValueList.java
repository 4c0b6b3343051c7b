/*
 * Loads an array of PropertyValue subclasses from an XML resource on first use and keeps it for
 * later calls. Values are looked up by current or old code, and an entry flagged useForMissing
 * serves as the fallback.
 */
package jaldevel.logic;

import com.thoughtworks.xstream.XStream;

import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.logging.Level;
import java.util.logging.Logger;

import jaldevel.utils.ResMan;

public class PropertyValueList<T extends PropertyValue>
{
    private Class<T> clazz;
    private String resource;
    private T[] internalList;

    public PropertyValueList(Class<T> clazz, String resource)
    {
        this.clazz = clazz;
        this.resource = resource;
    }

    /**
     * A current or old code match, ignoring case, returns at once; otherwise the last
     * useForMissing entry seen is returned, or null if there is none. Example: for "X" with no
     * match, entries A and C flagged and B not, the result is C.
     */
    public static <V extends PropertyValue> V findByCode(V[] items, String code)
    {
        V defaultItem = null;

        for (int i = 0; i < items.length; i++)
        {
            V item = items[i];

            if (item.getCode().equalsIgnoreCase(code) || item.hasObsoleteCode(code))
                return item;
            else
                if (item.useForMissing()) defaultItem = item;
        }

        return defaultItem;
    }

    public T findByCode(String code)
    {
        return findByCode(getValues(), code);
    }

    public T[] getValues()
    {
        // If loading fails the field stays null, so the next call tries to load again.
        if (internalList == null) internalList = loadList();
        return internalList;
    }

    protected T[] loadList()
    {
        try
        {
            InputStreamReader reader = new InputStreamReader(ResMan.loadStream(resource), Charset.forName("UTF-8"));
            try
            {
                XStream xmlSerializer = new XStream();
                xmlSerializer.processAnnotations(clazz);
                xmlSerializer.autodetectAnnotations(true);

                // The resource's root must deserialize to an array of T; the cast is unchecked.
                return (T[])xmlSerializer.fromXML(reader);
            }
            finally
            {
                reader.close();
            }
        }
        catch (Throwable ex)
        {
            // Any error, even a Throwable that is not an Exception, is logged with the class and
            // resource, and the method then returns null.
            Logger.getLogger(getClass().getName()).log(Level.SEVERE, "Error loading " + clazz.getName() + " list from " + resource, ex);
        }

        return null;
    }
}
