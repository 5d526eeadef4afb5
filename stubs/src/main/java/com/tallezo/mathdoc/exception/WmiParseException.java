package com.tallezo.mathdoc.exception;

// Stands in for the document library's WmiParseException (not part of this repository).
public class WmiParseException extends Exception {
    public WmiParseException(String message) {
        super(message);
    }
}
