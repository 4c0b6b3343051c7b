/*
 * Describes a page layout as a list of boxes whose position, size and angle are read from XML as
 * text expressions. Templates are loaded lazily into a static list from Album/Templates.xml and
 * looked up by code. getItems evaluates each box for a given page. Horizontal values use the page
 * width and vertical values the page height as the basis for percentages, and vertical formats
 * have their axes swapped afterwards. The last result is cached and reused while the page width
 * and height stay the same.
 */
package jaldevel.logic.album;

import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jaldevel.logic.PropertyValue;
import jaldevel.logic.PropertyValueList;

@XStreamAlias("template")
public class AlbumTemplate extends PropertyValue
{
    /**
     * Created by whichever of getTemplates or findByCode runs first.
     */
    private static transient PropertyValueList<AlbumTemplate> allTemplates;

    private List<ItemInternal> items;

    private transient List<Item> cachedResult;
    private transient float cachedWidth;
    private transient float cachedHeight;


    public static AlbumTemplate[] getTemplates()
    {
        if(allTemplates == null)
        {
            allTemplates = new PropertyValueList<AlbumTemplate>(AlbumTemplate.class, "Album/Templates.xml");
        }

        return allTemplates.getValues();
    }

    public static AlbumTemplate findByCode(String templateCode)
    {
        if(allTemplates == null)
        {
            allTemplates = new PropertyValueList<AlbumTemplate>(AlbumTemplate.class, "Album/Templates.xml");
        }

        return allTemplates.findByCode(templateCode);
    }

    /**
     * Reuses the cached list only when the page width and height equal those of the last call; the
     * orientation is not part of that check.
     */
    public List<Item> getItems(AlbumPage page)
    {
        if(cachedResult != null && cachedWidth == page.getWidth() && cachedHeight == page.getHeight()) return cachedResult;

        // x and w are evaluated against the width and y and h against the height before Item swaps
        // axes, so on vertical pages the percentages still come from the unswapped axes.
        Calculator calcX = new Calculator(page.getWidth());
        Calculator calcY = new Calculator(page.getHeight());

        List<Item> result = new ArrayList<Item>(items.size());
        for(ItemInternal src : items) result.add(new Item(src, calcX, calcY, page.getPageFormat().isVertical()));

        cachedResult = result;
        cachedWidth = page.getWidth();
        cachedHeight = page.getHeight();

        return result;
    }

    /**
     * Raw XML form of one box: x, y, w and h are expression strings, and a is an angle in degrees.
     */
    @XStreamAlias("item")
    private static class ItemInternal
    {
        public String x;
        public String y;
        public String w;
        public String h;
        public Float a;

        /**
         * Runs after deserialization: a missing angle becomes 0, and a given one is converted to
         * radians, so 90 becomes about 1.5708.
         */
        private Object readResolve()
        {
            if(a == null)
            {
                a = 0f;
            }
            else
            {
                a = (float)(a * Math.PI / 180f);
            }

            return this;
        }
    }

    /**
     * One evaluated box in page units, with the angle A in radians.
     */
    public static class Item
    {
        public float X;
        public float Y;
        public float W;
        public float H;
        public float A;

        private Item(ItemInternal item, Calculator calcX, Calculator calcY, boolean isVertical)
        {
            X = calcX.parse(item.x);
            Y = calcY.parse(item.y);
            W = calcX.parse(item.w);
            H = calcY.parse(item.h);
            A = item.a;

            // Vertical formats exchange x with y and width with height.
            if(isVertical)
            {
                float tmp = X;
                X = Y;
                Y = tmp;

                tmp = W;
                W = H;
                H = tmp;
            }
        }
    }

    /**
     * Evaluates length expressions from left to right. Numbers may carry mm (also the default for
     * no unit), cm, in, px or %; px values pass through unconverted, and % is taken of totalSize.
     */
    private static class Calculator
    {
        /**
         * Matches a single operand as a whole, capturing the number and its unit.
         */
        private static final Pattern number = Pattern.compile("^([0-9\\.]+)(mm|cm|in|px|%|)$", Pattern.CASE_INSENSITIVE);
        /**
         * A top-level token is either a chain of numbers or bracketed groups joined by * or /, or
         * a lone + or -, so * and / bind tighter than + and -.
         */
        private static final Pattern expression = Pattern.compile(
                "(\\(.*?\\)|\\[.*?\\]|\\{.*?\\}|[0-9\\.]+(mm|cm|in|px|%|))(\\s*[*/]\\s*(\\(.*?\\)|\\[.*?\\]|\\{.*?\\}|[0-9\\.]+(mm|cm|in|px|%|)))*|[+-]",
                Pattern.CASE_INSENSITIVE
        );

        /**
         * Splits one product chain into its operands and its * and / operators.
         */
        private static final Pattern reduced = Pattern.compile(
                "(\\(.*?\\)|\\[.*?\\]|\\{.*?\\}|[0-9\\.]+(mm|cm|in|px|%|))|[*/]",
                Pattern.CASE_INSENSITIVE
        );

        enum Arithmetic
        {
            Add,
            Subtract,
            Multiply,
            Divide
        }

        private float totalSize;

        public Calculator(float totalSize)
        {
            this.totalSize = totalSize;
        }

        public float parse(String str)
        {
            return calculate(str, false);
        }

        private float calculate(String str, boolean isReduced)
        {
            str = str.trim();

            // One enclosing pair of brackets is removed only when the first closing bracket is the
            // last character: "(10+5)" loses its brackets, but "(1)*(2)" keeps them.
            if( (str.charAt(0) == '(' && str.indexOf(')') == str.length() - 1)
             || (str.charAt(0) == '[' && str.indexOf(']') == str.length() - 1)
             || (str.charAt(0) == '{' && str.indexOf('}') == str.length() - 1) )
            {
                str = str.substring(1, str.length() - 1);
            }

            // The reduced pattern is used once a string is known to be a single product chain.
            Matcher matcher = isReduced ? reduced.matcher(str) : expression.matcher(str);

            Float result = null;
            Arithmetic action = null;

            while(matcher.find())
            {
                String expr = matcher.group();
                Matcher tmp = number.matcher(expr);

                float op = 0;

                if(tmp.matches())
                {
                    op = Float.parseFloat(tmp.group(1));
                    // Units are lowercased because the patterns match case-insensitively.
                    String units = tmp.group(2).toLowerCase();
                    if(units.length() == 0 || units.equals("mm"))
                    {
                        op = AlbumElement.mmToUnits(op);
                    }
                    else
                    {
                        if(units.equals("cm"))
                        {
                            op = AlbumElement.mmToUnits(op * 10);
                        }
                        else
                        {
                            if(units.equals("%"))
                            {
                                op = totalSize * op / 100;
                            }
                            else
                            {
                                if(units.equals("in"))
                                {
                                    op = AlbumElement.inToUnits(op);
                                }
                                else
                                {
                                    if(!units.equals("px"))
                                    {
                                        throw new RuntimeException("Unsupported units: " + units);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    if(expr.equals("+"))
                    {
                        action = Arithmetic.Add;
                        continue;
                    }
                    else if(expr.equals("-"))
                    {
                        action = Arithmetic.Subtract;
                        continue;
                    }
                    else if(expr.equals("*"))
                    {
                        action = Arithmetic.Multiply;
                        continue;
                    }
                    else if(expr.equals("/"))
                    {
                        action = Arithmetic.Divide;
                        continue;
                    }
                    else
                    {
                        // A chain or bracketed group is evaluated recursively. When the token is
                        // the whole string, as with "2*3", it is split with the reduced pattern,
                        // so it is not matched again as one token.
                        if(expr.equals(str))
                            op = calculate(expr, true);
                        else
                            op = calculate(expr, false);
                    }
                }

                // The first operand starts the result and is negated if a "-" came before it, so
                // "-5" gives -mmToUnits(5); later operands apply the last operator seen. For
                // example, "10mm+50%" with totalSize 1000 gives mmToUnits(10) + 500.
                if(result == null)
                {
                    if(action == null)
                    {
                        result = op;
                    }
                    else
                    {
                        result = action == Arithmetic.Subtract ? -op : op;
                    }
                }
                else
                {
                    switch(action)
                    {
                        case Add: result+= op; break;
                        case Subtract: result-= op; break;
                        case Multiply: result*= op; break;
                        case Divide: result/= op; break;
                    }
                }
            }

            // If no operand was found, result is still null, and unboxing it to float throws a
            // NullPointerException.
            return result;
        }
    }
}
