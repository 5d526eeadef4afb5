package com.tallezo.mathdoc.exception;

// Stands in for the document library's WmiModelIndexOutOfBoundsException (not part of this repository).
public class WmiModelIndexOutOfBoundsException extends Exception {
    public WmiModelIndexOutOfBoundsException(String message) {
        super(message);
    }
}
