package com.tallezo.maplets;

/**
 * A MapletException signalling a shutdown.
 */
public class ShutdownException extends MapletException {
	
    /**
     * Create an ShutdownException without a message.
     */
    public ShutdownException() {
        // No message; the detail stays null.
        super();
    }

    /**
     * Create an ShutdownException with a message.
     */
    public ShutdownException(String s) {
        super(s);
    }

}
