/*
 * Describes an album format read from XML through XStream: the inner page size, optional cover
 * sizes, page alignment, number of start pages, density types and excluded surfaces. XStream calls
 * each readResolve after filling fields, and these hooks supply defaults for absent attributes.
 * The outer readResolve links every PageSize back to this format, which isVertical depends on. For
 * Vertical alignment it swaps width and height of each full and margin size. getCoverFormat then
 * finds the PageSize for a cover by its code.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamAsAttribute;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.annotations.XStreamImplicit;
import com.thoughtworks.xstream.annotations.XStreamOmitField;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

import java.util.ArrayList;
import java.util.List;

import jaldevel.logic.PropertyValue;

@XStreamAlias("albumFormat")
public class AlbumFormat extends PropertyValue {

    public enum PageAlign {

        Horizontal,
        Vertical
    }

    /**
     * Outer page dimensions; single marks a one-sided page, and isDoppelSeite reports its
     * negation.
     */
    public static class FullSize {

        @XStreamAsAttribute
        public float width;
        @XStreamAsAttribute
        public float height;
        @XStreamAsAttribute
        public Boolean single;

        /**
         * An absent single attribute becomes false, so a format that never mentions it counts as
         * double-sided.
         */
        private Object readResolve() {
            if (single == null) {
                single = false;
            }
            return this;
        }

        void swap() {
            float tmp = width;
            width = height;
            height = tmp;
        }
    }

    /**
     * Größe eines Buchrückens zwischen Vorder- und Rückseite.
     */
    public static class BackSize {

        /**
         * base is the fixed part and step is the amount added per page; bend stays null when
         * absent.
         */
        @XStreamAsAttribute
        public float base;
        // Pro Seite
        @XStreamAsAttribute
        public Float step;
        @XStreamAsAttribute
        public Float bend;

        /**
         * A missing step becomes 0, so the back size then contributes only its base.
         */
        private Object readResolve() {
            if (step == null) {
                step = 0F;
            }
            return this;
        }
    }

    public static class MarginSize {

        @XStreamAsAttribute
        public Float width;
        @XStreamAsAttribute
        public Float height;
        // Dasselbe Verhältnis für horizontal und vertikale Ränder
        @XStreamAsAttribute
        private Float both;

        void swap() {
            float tmp = width;
            width = height;
            height = tmp;
        }

        /**
         * both overrides the separate values; afterwards a missing side copies the other, e.g.
         * only width="5" yields width 5 and height 5.
         */
        private Object readResolve() {
            if (both != null) {
                width = height = both;
            }
            if (height == null) {
                height = width;
            }
            if (width == null) {
                width = height;
            }
            return this;
        }
    }

    @XStreamAlias("type")
    public enum AlbumDensityType {

        Fino,
        Forte,
        Fortissimo;

        Object getCode() {
            return name();
        }
    }

    @XStreamAlias("collection")
    public enum AlbumCollection {

        Fino,
        Pur,
        Deco;

        Object getCode() {
            return name();
        }
    }

    /**
     * ToAttributedValueConverter writes every field as an XML attribute except value, which
     * becomes the element's text.
     */
    @XStreamConverter(value = ToAttributedValueConverter.class, strings = {"value"})
    public static class AlbumArticle {

        public String type;
        public String collection;
        public String plus10;
        public String surface;
        public Integer min;
        public Integer max;
        public Integer frame;
        public String value;
    }

    /**
     * Used both for the inner page and for each cover entry; code is matched against AlbumCover
     * codes.
     */
    @XStreamAlias("cover")
    public static class PageSize {

        @XStreamAsAttribute
        private String code;
        public FullSize full;
        public BackSize back;
        public MarginSize margin;
        /**
         * Not stored in XML; AlbumFormat.readResolve sets it, so isVertical and getAlbumFormat
         * only work on a resolved format.
         */
        @XStreamOmitField
        private AlbumFormat format;
        /**
         * Each art child element becomes one AlbumArticle without a wrapping list element.
         */
        @XStreamImplicit(itemFieldName = "art")
        private List<AlbumArticle> artikels;

        public AlbumFormat getAlbumFormat() {
            return format;
        }

        public boolean isVertical() {
            return format.align == PageAlign.Vertical;
        }

        public String getCode() {
            return code;
        }

        /**
         * Relies on FullSize.readResolve having replaced a missing single with false.
         */
        public boolean isDoppelSeite() {
            return !full.single;
        }

        public List<AlbumArticle> getArtikels() {
            return artikels;
        }
    }

    public PageSize page;
    public PageSize[] covers;
    public PageAlign align;
    public Integer startPages;
    public List<AlbumDensityType> types;
    public ArrayList<AlbumSurface> exclude;

    /**
     * Defaults: Horizontal alignment and 10 start pages; page must be present in the XML because
     * it is dereferenced unconditionally.
     */
    private Object readResolve() {
        if (align == null) {
            align = PageAlign.Horizontal;
        }
        if (startPages == null) {
            startPages = 10;
        }
        page.format = this;
        // Swapping here means every later reader sees width and height already exchanged for
        // vertical formats; running it twice would undo it.
        if (align == PageAlign.Vertical) {
            page.full.swap();
            if (page.margin != null) {
                page.margin.swap();
            }
        }
        if (covers != null) {
            for (PageSize cover : covers) {
                cover.format = this;
                if (align == PageAlign.Vertical) {
                    cover.full.swap();
                    if (cover.margin != null) {
                        cover.margin.swap();
                    }
                }
            }
        }
        return this;
    }

    /**
     * Compares codes ignoring case and returns the first match, e.g. "a4" matches a cover coded
     * "A4"; null when there are no covers or none matches.
     */
    public PageSize getCoverFormat(AlbumCover cover) {
        if (covers != null) {
            for (PageSize fmt : covers) {
                if (cover.getCode().equalsIgnoreCase(fmt.code)) {
                    return fmt;
                }
            }
        }
        return null;
    }
}
