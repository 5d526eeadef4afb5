package com.tallezo.client;

/*
 * Stands in for ClientReady of the math engine's client library (outside code, not part of this
 * repository): the signal a client socket gives once its connection to the engine is made (or
 * has failed).
 */
public class ClientReady {
    private boolean done = false;
    private boolean ready = false;

    public ClientReady() {
    }

    /** Marks the connection as made (true) or failed (false) and wakes the waiting threads. */
    public synchronized void setReady(boolean ok) {
        done = true;
        ready = ok;
        notifyAll();
    }

    /** Waits up to the given time for the connection; true when it was made. */
    public synchronized boolean waitReady(long millis) {
        long end = System.currentTimeMillis() + millis;
        long left;
        while (!done && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return ready;
    }
}
