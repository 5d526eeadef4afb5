package com.tallezo.applicationmanager;

/**
 * Subclasses run the loop that takes requests from the buffer; shutdown is the flag that loop
 * checks after each wake.
 */
abstract class MathEngineThread implements Runnable {
    
    protected MathEngineRequestBuffer requestBuffer;
    protected ReadyIndicator threadReady;
    protected boolean shutdown;
    
    protected void shutdown() {
        shutdown = true;
        // notify() needs the buffer's monitor, so callers must hold it.
        requestBuffer.notify(); // Get the child thread out of its wait when the MathEngineThread wants to shutdown
    }
   
    public abstract void run();
}
