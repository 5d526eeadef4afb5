package com.tallezo.mathdoc.exception;

// Stands in for the document library's WmiNoWriteAccessException (not part of this repository).
public class WmiNoWriteAccessException extends Exception {
    public WmiNoWriteAccessException(String message) {
        super(message);
    }
}
