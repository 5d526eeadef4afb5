/*
 * Pairs a launched application with the thread that runs it; ApplicationList stores one as each
 * tree node's user object.
 */
package com.tallezo.applicationmanager;

class ApplicationListElement {

    private Application app;
    private Thread thread;

    ApplicationListElement(
        Application app,
        Thread thread ) {

        this.app = app;
        this.thread = thread;
    }

    Application getApplication() {

        return this.app;
    }

    Thread getThread() {

        return this.thread;
    }
}
