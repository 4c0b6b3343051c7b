/*
 * Holds a language code paired with a localized name, and has XStream write it as a "local"
 * element. The nested converter handles both directions: the lang attribute carries the language
 * and the element text carries the name.
 */
package jaldevel.logic;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.thoughtworks.xstream.annotations.XStreamConverter;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

@XStreamConverter(LocalName.LocalNameConverter.class)
@XStreamAlias("local")
public class LocalName
{
    public String lang;
    
    public String name;
    
    public LocalName(String lang, String name)
    {
        this.lang = lang;
        this.name = name;
    }
    
    public static class LocalNameConverter implements Converter
    {
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context)
        {
            LocalName obj = (LocalName) source;
            writer.addAttribute("lang", obj.lang);
            writer.setValue(obj.name);
        }

        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context)
        {
            // Mirrors marshal by turning the lang attribute and the element text into the two
            // fields, so an element without the attribute yields a null lang.
            return new LocalName(reader.getAttribute("lang"), reader.getValue());
        }

        public boolean canConvert(Class type)
        {
            // Uses equals on the class, so only LocalName itself matches and a subclass does not.
            return type.equals(LocalName.class);
        }
    }
}
