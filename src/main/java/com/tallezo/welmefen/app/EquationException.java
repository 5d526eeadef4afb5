package com.tallezo.welmefen.app;

/**
 * An equation could not be made: wraps the cause (a parse failure).
 */
public class EquationException extends Exception {

    /**
     * The cause must not be null, since its message is read and reused as this exception's
     * message.
     */
    public EquationException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
