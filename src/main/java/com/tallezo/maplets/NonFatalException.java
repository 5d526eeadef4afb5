package com.tallezo.maplets;

/**
 * <p>The NonFatalException class is used by scoped exceptions that
 * are not fatal.</p>
 */
public class NonFatalException extends ExecutionException {

    /**
     * Constructs an <code>NonFatalException</code> with no detail
     * message.
     */
    public NonFatalException() {
        // Makes a NonFatalException with no message.
        super();
    }

}
