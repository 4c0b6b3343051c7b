package jaldevel.utils;

import com.thoughtworks.xstream.XStream;

/**
 * Creates the XStream instances that read stored orders. Like the writer in Order.writeOrderState
 * it processes no annotations, so orders read back exactly as they were written.
 */
public final class XMLFactory {

    private XMLFactory() {
    }

    public static XStream createXStream() {
        return new XStream();
    }
}
