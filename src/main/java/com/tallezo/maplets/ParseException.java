/*
 * Maplet exception for parse failures, with or without a message.
 */
package com.tallezo.maplets;

public class ParseException extends MapletException {

    public ParseException() {
        super();
    }

    public ParseException(String message) {
        super(message);
    }

}
