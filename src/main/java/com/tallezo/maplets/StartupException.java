package com.tallezo.maplets;

/**
 * A MapletException signalling a startup failure.
 */
public class StartupException extends MapletException {
	
    /**
     * Create an StartupException without a message.
     */
    public StartupException() {
        // No message; the detail stays null.
        super();
    }

    /**
     * Create an StartupException with a message.
     */
    public StartupException(String s) {
        super(s);
    }

}
