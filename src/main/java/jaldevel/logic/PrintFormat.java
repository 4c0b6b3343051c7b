/*
 * Describes a print format that XStream reads: name, type, size, code, names per language and
 * article options that depend on the requested surface, quantity and frame. getArtikel picks the
 * article number for an OptionRequest, and toString builds a display name once and caches it.
 * Equality uses name and type only, while sizeEquals also compares the sizes.
 */
package jaldevel.logic;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamImplicit;

import java.util.ArrayList;
import java.util.Locale;

import jaldevel.logic.album.AlbumFormat;

/**
 * This class represents an abstract print format
 */
public final class PrintFormat
{
    public String name;
    public FormatType type;
    /**
     * Null after deserialization until readResolve sets it to 0; a zero width marks the format as
     * empty.
     */
    public Float width;
    public Float height;
    public String code;

    private ArrayList<LocalName> names;
    /**
     * Each "art" child element in the XML becomes one entry, with no wrapping list element.
     */
    @XStreamImplicit(itemFieldName="art")
    private ArrayList<Artikel> artikel;

    private String artikelId;

    @XStreamAlias("margins")
    public PageSize pageSize;

    /**
     * Built by toString on first use and cleared only by reset().
     */
    private transient String displayName;

    public static enum FormatType
    {
        Normal, Free, Custom
    }
    
    public static class OptionRequest
    {
        public Enum surface;
        public int quantity, frame;

        /**
         * A null quantity or frame becomes 0.
         */
        public OptionRequest(Enum surface, Integer quantity, Integer frame)
        {
            this.surface = surface;
            this.quantity = (quantity != null) ? quantity : 0;
            this.frame = (frame != null) ? frame : 0;
        }
    }
    
    /**
     * Of the articles that accept the request, the one with the highest weight wins; because of
     * >=, a tie goes to the later entry. Example: accepting entries with weights 2, 5 and 5 give
     * the value of the third. With no list, a null request or no accepting entry, the result falls
     * back to artikelId, which may be null.
     */
    public String getArtikel(OptionRequest req)
    {
        String result = null;
        int weight = 0;
        if ((artikel != null) && (req != null))
            for (Artikel art : artikel)
            {
                if (!(art.accept(req) && art.getWeight() >= weight))
                    continue;

                result = art.value;
                weight = art.getWeight();
            }
        
        return (result != null) ? result : artikelId;
    }

    public boolean isAcceptable(OptionRequest req)
    {
        // Free and Custom formats always pass; a Normal format passes only if getArtikel returns
        // an article, including the artikelId fallback.
        return isFree() || isCustom() || (getArtikel(req) != null);
    }

    public boolean hasArtikelOptions()
    {
        return (artikel != null) && !artikel.isEmpty();
    }

    /**
     * Empty constructor, inits a new print format
     */
    public PrintFormat()
    {
    }

    /**
     * Sets the given format type and sets the width and height to 0
     */
    public PrintFormat(FormatType formatType)
    {
        type = formatType;
        width = 0f;
        height = 0f;
    }

    /**
     * Copy-Ctor (copies width and height too)
     */
    public PrintFormat(PrintFormat originalFormat)
    {
        name = originalFormat.name;
        width = originalFormat.width;
        height = originalFormat.height;
        code = originalFormat.code;
        // The new format holds the same article list object as the original; names and the display
        // name cache are not taken over, so its toString uses only the base name.
        artikel = originalFormat.artikel;
        type = originalFormat.type;
        artikelId = originalFormat.artikelId;
        pageSize = originalFormat.pageSize;
    }

    /**
     * Copy-Ctor
     */
    public PrintFormat(PrintFormat originalFormat, DimensionF size)
    {
        name = originalFormat.name;
        width = size.getWidth();
        height = size.getHeight();
        code = originalFormat.code;
        artikel = originalFormat.artikel;
        type = originalFormat.type;
        artikelId = originalFormat.artikelId;
        pageSize = originalFormat.pageSize;
    }

    /**
     * XStream calls this after reading an object; it fills in fields left out of the XML, so
     * isEmpty, getAspect and the switch in toString get no nulls.
     */
    private Object readResolve()
    {
        if (width == null) width = 0f;
        if (height == null) height = 0f;
        if (type == null) type = FormatType.Normal;
        return this;
    }

    /**
     * Processes mapped xml properties for serialization and deserialization
     */
    public static void setupSerializer(XStream xmlSerializer)
    {
        xmlSerializer.alias("printFormat", PrintFormat.class);
        xmlSerializer.processAnnotations(PrintFormat.class);
        xmlSerializer.processAnnotations(Artikel.class);
        xmlSerializer.processAnnotations(LocalName.class);
    }

    /**
     * Sets the width and height to 0 and clears the cached display name
     */
    public void reset()
    {
        width = 0f;
        height = 0f;
        displayName = null;
    }

    /**
     * Indicates whether the format is empty
     */
    public boolean isEmpty()
    {
        // Only the width is tested, so a zero width with a non-zero height still counts as empty.
        return width == 0;
    }

    /**
     * Returns the article id
     */
    public String getArtikelId()
    {
        return artikelId;
    }

    /**
     * Sets the article id
     */
    public void setArtikelId(String artikelId)
    {
        this.artikelId = artikelId;
    }

    @Override
    public String toString()
    {
        if (displayName == null)
        {
            String base = name;
            if (names != null)
            {
                // The first name whose language matches the default locale's language replaces the
                // base name.
                String lang = Locale.getDefault().getLanguage();
                for (LocalName localName : names)
                    if (localName.lang.equals(lang))
                    {
                        base = localName.name;
                        break;
                    }
            }

            switch (type)
            {
                case Normal:
                    displayName = base;
                    break;
                case Free:
                case Custom:
                    if (!isEmpty())
                        displayName = String.format("%2$d x %3$d", base, (int)Math.round(width/10.0), (int)Math.round(height/10.0));
                    else
                        displayName = base;
                    break;
            }
        }

        return displayName;
    }

    /**
     * Returns the format type
     */
    public FormatType getType()
    {
        return type;
    }

    /**
     * Sets the format type
     */
    public void setType(FormatType type)
    {
        this.type = type;
    }

    /**
     * Indicates whether a format type is the "free" type
     */
    public boolean isFree()
    {
        return type == FormatType.Free;
    }

    /**
     * Indicates whether a format type is the "custom" type
     */
    public boolean isCustom()
    {
        return type == FormatType.Custom;
    }

    /**
     * Indicates whether a format type is the "normal" type
     */
    public boolean isNormal()
    {
        return type == FormatType.Normal;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A format with no name or no type equals nothing, and sizes are ignored; hashCode uses
        // the name only, so equal formats get equal hashes.
        if (name == null)
            return false;

        if (!(obj instanceof PrintFormat))
            return false;

        if (type == null)
            return false;

        PrintFormat other = (PrintFormat)obj;
        return name.equals(other.name) && type.equals(other.type);
    }

    /**
     * Checks whether width- and height values between the current and the given PrintFormat matches
     */
    public boolean sizeEquals(PrintFormat format)
    {
        // Same name and type, and both sizes within 0.001 of each other.
        return (format != null) && (name != null) && name.equals(format.name) && (Math.abs(width - format.width) < 0.001f) && (Math.abs(height - format.height) < 0.001f) && type.equals(format.type);
    }

    @Override
    public int hashCode()
    {
        return (name != null) ? name.hashCode() : 0;
    }

    /**
     * Returns the aspect
     */
    public double getAspect()
    {
        // Width divided by height, such as 150/100 = 1.5; an empty format gives 0.
        if (isEmpty())
            return 0;
        else
            return (double)width / height;
    }

    /**
     * Used in serialization and deserialization
     */
    @XStreamAlias("margins")
    public static class PageSize
    {
        public AlbumFormat.FullSize full;
        public AlbumFormat.BackSize back;
        public AlbumFormat.MarginSize margin;
    }
}
