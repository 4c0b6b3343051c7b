/*
 * Callback interface that receives the number of a selected order.
 */
package jaldevel.logic;

public interface OrderSelectedListener {
    void orderSelected(int orderNumber);
}
