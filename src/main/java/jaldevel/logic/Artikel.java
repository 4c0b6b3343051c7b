package jaldevel.logic;

import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.extended.ToAttributedValueConverter;

/**
 * One article option of a print format, read from an art element of the format catalogue: the
 * element text is the article number, and the optional attributes surface, min, max and frame are
 * the conditions under which it applies. PrintFormat.getArtikel picks the accepted option with the
 * highest weight.
 */
@XStreamConverter(value = ToAttributedValueConverter.class, strings = {"value"})
public class Artikel {
    public String surface;
    public Integer min;
    public Integer max;
    public Integer frame;
    public Integer weight;
    public String value;

    /**
     * True when every condition that is set holds for the request: the surface name (ignoring
     * case), the quantity within min..max and the frame id.
     */
    public boolean accept(PrintFormat.OptionRequest req) {
        if (surface != null && (req.surface == null || !surface.equalsIgnoreCase(req.surface.name()))) {
            return false;
        }
        if (min != null && req.quantity < min) {
            return false;
        }
        if (max != null && req.quantity > max) {
            return false;
        }
        if (frame != null && req.frame != frame) {
            return false;
        }
        return true;
    }

    /**
     * The weight attribute when given, else the number of conditions set, so the more specific
     * option wins.
     */
    public int getWeight() {
        if (weight != null) {
            return weight;
        }
        int result = 0;
        if (surface != null) {
            result++;
        }
        if (min != null) {
            result++;
        }
        if (max != null) {
            result++;
        }
        if (frame != null) {
            result++;
        }
        return result;
    }
}
