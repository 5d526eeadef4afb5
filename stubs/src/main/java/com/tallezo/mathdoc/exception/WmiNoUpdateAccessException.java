package com.tallezo.mathdoc.exception;

// Stands in for the document library's WmiNoUpdateAccessException (not part of this repository).
public class WmiNoUpdateAccessException extends Exception {
    public WmiNoUpdateAccessException(String message) {
        super(message);
    }
}
