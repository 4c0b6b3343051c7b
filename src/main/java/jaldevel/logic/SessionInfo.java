/*
 * Holds the session's settings: colour scheme, working directories, the current product, saved
 * order setups and the last unsent order number for each product. Every accessor recreates a map
 * it finds null before using it.
 */
package jaldevel.logic;

import java.util.HashMap;

import jaldevel.ui.design.JaldevelLookAndFeel;

public class SessionInfo
{
    public JaldevelLookAndFeel.ColorSchemeEnum colorScheme;
    public String imageDirectory;
    public String orderDirectory;
    public String colorDirectory;
    private HashMap<Product, OrderProperties> orderSetup = new HashMap<Product, OrderProperties>();
    private HashMap<Product, Integer> lastUnsentOrder = new HashMap<Product, Integer>();
    public Product product;

    public void resetSetup()
    {
        // A null map is replaced before use here and in the accessors below.
        if (orderSetup == null)
            orderSetup = new HashMap<Product, OrderProperties>();

        orderSetup.clear();
    }

    public OrderProperties getSetup(Product product)
    {
        if (orderSetup == null)
            orderSetup = new HashMap<Product, OrderProperties>();

        return orderSetup.get(product);
    }

    public void saveSetup(Product product, OrderProperties properties)
    {
        if (orderSetup == null)
            orderSetup = new HashMap<Product, OrderProperties>();

        // The map holds the result of clone().reset() on the given properties, not the object
        // itself, and any earlier setup for the product is replaced.
        orderSetup.put(product, properties.clone().reset());
    }

    public Integer getLastUnsentOrder(Product product)
    {
        if (lastUnsentOrder == null)
            lastUnsentOrder = new HashMap<Product, Integer>();

        return lastUnsentOrder.get(product);
    }

    public void saveLastUnsentOrder(Product product, int orderNumber)
    {
        if (lastUnsentOrder == null)
            lastUnsentOrder = new HashMap<Product, Integer>();

        // The int is boxed into the map; getLastUnsentOrder returns null for a product that has
        // never been saved.
        lastUnsentOrder.put(product, orderNumber);
    }
}
