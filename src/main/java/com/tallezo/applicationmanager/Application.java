package com.tallezo.applicationmanager;

/**
 *
 * The Application interface needs to be extended by any application to be run
 * by the ApplicationManager
 *
 */
public interface Application extends Runnable {

    /**
     * Passes in the buffer onto which application requests are placed.
     */
    void setApplicationRequest(
        ApplicationRequestBuffer buffer );

    /**
     * Runs on its own thread in the manager's thread group; the manager starts it only after the
     * application is registered in the application list.
     */
    void run();

    void shutdown();

    void exit();
}
