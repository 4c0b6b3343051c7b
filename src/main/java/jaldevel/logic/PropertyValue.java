/*
 * Base class for option values that XStream reads: a code, names per language, old codes that
 * still match, and flags for deprecation and for standing in when a code is missing. Equality and
 * hashing use the code and the exact class.
 */
package jaldevel.logic;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Locale;

public abstract class PropertyValue
{
    private String code;
    private ArrayList<LocalName> names;
    @XStreamImplicit(itemFieldName = "old")
    private ArrayList<String> obsoleteCodes;
    @XStreamAlias("useForMissing")
    private Boolean useForMissing;
    private Boolean deprecated;

    private transient String displayName;

    public String getCode()
    {
        return code;
    }

    /**
     * Compares case-insensitively; an absent list matches nothing.
     */
    boolean hasObsoleteCode(String code)
    {
        if (obsoleteCodes == null)
            return false;

        for (String str : obsoleteCodes)
            if (str.equalsIgnoreCase(code))
                return true;

        return false;
    }

    @Override
    public String toString()
    {
        return getDisplayName(code);
    }

    /**
     * A name with a null or empty language replaces the given default, and the first name in the
     * locale's language wins and ends the search. The result is cached on the first call, so later
     * calls ignore their argument.
     */
    protected String getDisplayName(String defaultName)
    {
        if (displayName == null)
        {
            boolean found = false;
            if (names != null)
            {
                String lang = Locale.getDefault().getLanguage();
                for (LocalName localName : names)
                {
                    if ((localName.lang == null) || (localName.lang.length() == 0))
                        defaultName = localName.name;
                    else if (localName.lang.equals(lang))
                    {
                        displayName = localName.name;
                        found = true;
                        break;
                    }
                }
            }

            if (!found)
                displayName = defaultName;
        }

        return displayName;
    }

    /**
     * A null flag is set to false on first read.
     */
    public boolean useForMissing()
    {
        if (useForMissing == null)
            useForMissing = false;

        return useForMissing;
    }

    public boolean isDeprecated()
    {
        return deprecated != null ? deprecated : false;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
            return false;

        // Exact class comparison, so instances of two subclasses with the same code are never
        // equal.
        if (getClass() != obj.getClass())
            return false;

        final PropertyValue other = (PropertyValue)obj;
        if (code == null ? other.code != null : !code.equals(other.code))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        int hash = 7;
        hash = 79 * hash + (this.code != null ? this.code.hashCode() : 0);
        return hash;
    }
}
