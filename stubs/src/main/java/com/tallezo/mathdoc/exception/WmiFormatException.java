package com.tallezo.mathdoc.exception;

// Stands in for the document library's WmiFormatException (not part of this repository).
public class WmiFormatException extends Exception {
    public WmiFormatException(String message) {
        super(message);
    }
}
