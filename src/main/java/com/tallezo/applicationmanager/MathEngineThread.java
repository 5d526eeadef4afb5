/*
 * Base for request-consumer threads; shutdown() sets the flag under the buffer's monitor and
 * notifies it, waking a thread blocked in wait() so that it exits.
 */
package com.tallezo.applicationmanager;

abstract class MathEngineThread implements Runnable {
  protected MathEngineRequestBuffer requestBuffer = null;
  protected ReadyIndicator threadReady = null;
  protected boolean shutdown = false;

  protected MathEngineThread() {
    requestBuffer = null;
    threadReady = null;
    shutdown = false;
  }

  protected void shutdown() {
    synchronized (requestBuffer) {
      shutdown = true;
      requestBuffer.notify();
    }
  }

  abstract public void run();

}
