package com.tallezo.mathdoc.exception;

// Stands in for the document library's WmiNoReadAccessException (not part of this repository).
public class WmiNoReadAccessException extends Exception {
    public WmiNoReadAccessException(String message) {
        super(message);
    }
}
