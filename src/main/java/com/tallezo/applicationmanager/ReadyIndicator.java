/*
 * Readiness flag that createMathEngine waits on, under this object's monitor, until it becomes
 * true.
 */
package com.tallezo.applicationmanager;

public class ReadyIndicator {

    public boolean ready;

    public ReadyIndicator() {
        ready = false;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
