package com.tallezo.mathdoc.exception;

// Stands in for the document library's error log (not part of this repository).
public class WmiErrorLog {
    /** Reports an error that the caller has handled by giving up the operation. */
    public static void log(Throwable t) {
        t.printStackTrace();
    }
}
