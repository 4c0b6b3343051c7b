/*
 * Predicate that decides whether a single order image is accepted.
 */
package jaldevel.logic.imaging;

public interface OrderImageFilter {
    
    public boolean acceptImage(OrderImage image);
    
}
