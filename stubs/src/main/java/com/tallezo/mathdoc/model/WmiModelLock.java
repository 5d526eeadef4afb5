package com.tallezo.mathdoc.model;

// Stands in for the document library's model locks (not part of this repository).
public class WmiModelLock {
    public static boolean writeLock(WmiModel m, boolean wait) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static boolean readLock(WmiModel m, boolean wait) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static boolean updateLock(WmiModel m, boolean wait) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static void writeUnlock(WmiModel m) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static void readUnlock(WmiModel m) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static void updateUnlock(WmiModel m) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static boolean hasLock(WmiModel m, int kind) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
