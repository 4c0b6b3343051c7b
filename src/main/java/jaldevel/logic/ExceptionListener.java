package jaldevel.logic;

/**
 * Receives an exception raised by a background operation, e.g. while an order is archived and sent.
 */
public interface ExceptionListener {

    /**
     * Returns whether the exception was handled.
     */
    boolean handleException(Exception ex);
}
