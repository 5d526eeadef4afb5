package com.tallezo.mathdoc.model;

import java.util.HashMap;
import java.util.Map;

/*
 * Stands in for the document library's model locks (outside code, not part of this repository).
 * All models of one tree share the locks of its root. A thread may hold several locks and take
 * them again (they count); while it holds the write lock no other thread reads, writes or
 * updates; readers exclude writers of other threads; the update lock (redrawing) excludes other
 * threads' writers and updaters. A thread that is the only reader may take the write lock.
 * With wait false a lock that is not free at once is refused (false). A null model is never
 * locked.
 */
public class WmiModelLock {
    /** hasLock kinds. */
    public static final int WRITE = 1;
    public static final int UPDATE = 2;
    public static final int READ = 3;

    static final class State {
        private Thread writer;
        private int writes;
        private Thread updater;
        private int updates;
        private final Map<Thread, Integer> readers = new HashMap<Thread, Integer>();

        private boolean othersRead(Thread me) {
            return readers.size() > (readers.containsKey(me) ? 1 : 0);
        }

        private boolean free(int kind, Thread me) {
            final boolean noOtherWriter = writer == null || writer == me;
            switch (kind) {
            case WRITE:
                return noOtherWriter && !othersRead(me) && (updater == null || updater == me);
            case UPDATE:
                return noOtherWriter && (updater == null || updater == me);
            default:
                return noOtherWriter;
            }
        }
    }

    private static boolean lock(WmiModel m, int kind, boolean wait) {
        if (m == null) {
            return false;
        }
        final State s = m.getRoot().lockState;
        final Thread me = Thread.currentThread();
        synchronized (s) {
            while (!s.free(kind, me)) {
                if (!wait) {
                    return false;
                }
                try {
                    s.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            if (kind == WRITE) {
                s.writer = me;
                s.writes++;
            } else if (kind == UPDATE) {
                s.updater = me;
                s.updates++;
            } else {
                final Integer n = s.readers.get(me);
                s.readers.put(me, n == null ? 1 : n + 1);
            }
            return true;
        }
    }

    private static void unlock(WmiModel m, int kind) {
        if (m == null) {
            return;
        }
        final State s = m.getRoot().lockState;
        final Thread me = Thread.currentThread();
        synchronized (s) {
            if (kind == WRITE && s.writer == me && --s.writes == 0) {
                s.writer = null;
            } else if (kind == UPDATE && s.updater == me && --s.updates == 0) {
                s.updater = null;
            } else if (kind == READ && s.readers.containsKey(me)) {
                final int n = s.readers.get(me);
                if (n == 1) {
                    s.readers.remove(me);
                } else {
                    s.readers.put(me, n - 1);
                }
            }
            s.notifyAll();
        }
    }

    public static boolean writeLock(WmiModel m, boolean wait) {
        return lock(m, WRITE, wait);
    }

    public static boolean readLock(WmiModel m, boolean wait) {
        return lock(m, READ, wait);
    }

    public static boolean updateLock(WmiModel m, boolean wait) {
        return lock(m, UPDATE, wait);
    }

    public static void writeUnlock(WmiModel m) {
        unlock(m, WRITE);
    }

    public static void readUnlock(WmiModel m) {
        unlock(m, READ);
    }

    public static void updateUnlock(WmiModel m) {
        unlock(m, UPDATE);
    }

    /** Whether this thread holds the lock of the kind (WRITE, UPDATE or READ) on m's tree. */
    public static boolean hasLock(WmiModel m, int kind) {
        if (m == null) {
            return false;
        }
        final State s = m.getRoot().lockState;
        final Thread me = Thread.currentThread();
        synchronized (s) {
            return kind == WRITE ? s.writer == me : kind == UPDATE ? s.updater == me : s.readers.containsKey(me);
        }
    }

    /** Whether this thread may read m: it holds the read or the write lock. */
    public static boolean canRead(WmiModel m) {
        return hasLock(m, READ) || hasLock(m, WRITE);
    }
}
