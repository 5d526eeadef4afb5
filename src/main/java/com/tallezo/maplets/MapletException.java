package com.tallezo.maplets;

/**
 * All maplet specific exceptions will extend this exception class.
 */
public class MapletException extends Exception {

    /**
     * Default constructor for a maplet exception
     */
    public MapletException() {
        // This has no message. Subclasses use it for errors that carry no detail.
        super();
    }

    /**
     * Constructor for a maplet exception with a message
     *
     * @param message an informative message describing the exception
     */
    public MapletException(String message) {
        super(message);
    }
}
