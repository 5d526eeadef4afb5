/*
 * Runs on its own thread to listen on a native named pipe, and brings the current maplet's window
 * to the front when asked. The native library is loaded once in the static initializer, and a load
 * failure is shown in a MapletError dialog. run creates the pipe, signals pipeReady, then checks
 * for data every CHECK_INTERNAL milliseconds until isShutdown returns true. A message starting
 * with "<top>" carries a sender thread id after its last '>'. Before the focus change, that
 * thread's input is attached to this thread's input, and it is detached afterwards. setShutdown
 * and isShutdown share the shutdown flag under this object's lock.
 */
package com.tallezo.applicationmanager.MapleNamedPipe;

import com.tallezo.applicationmanager.ApplicationManager;
import com.tallezo.applicationmanager.ReadyIndicator;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;

import java.awt.Window;

public class MapleNamedPipe implements Runnable {
    private boolean shutdown                 = false;
    private ApplicationManager appMgr;
    private String pipeName                  = null;
    private ReadyIndicator pipeReady         = null;
    /**
     * Native id of the polling thread, or -1 until run reads it. Input is attached or detached
     * only when this is positive.
     */
    private long curthreadID;
	/**
	 * 0 until run creates the pipe. A negative value means creation failed.
	 */
	protected int pipeHandle;
    /**
     * Sleep length in milliseconds used by yield between empty checks of the pipe.
     */
    private final static int CHECK_INTERNAL = 250;

    static {
		try {
			System.loadLibrary("MapleNamedPipe");
		}
		catch (UnsatisfiedLinkError e) {
			MapletError.showError("Cannot load native maple named pipe (" +
										   e.getLocalizedMessage() + ")",
										  "Maplet Error");
		}
		catch (Error e) {
			MapletError.showError("Cannot load MapleNamedPipe",
										  "Maplet Error");
		}
	}
    public MapleNamedPipe(ApplicationManager appMgr, String pipeName, ReadyIndicator pipeReady)
    {
        this.appMgr = appMgr;
        // if pipeName > 5 chars (ex: Maple9) insert an underscore after the fifth char (ex: Maple_9)
        if (pipeName.length() > 5)
        {
            this.pipeName = pipeName.substring(0,5)+"_"+pipeName.substring(5);
        }
        else
        {
            this.pipeName = pipeName;
        }
        this.pipeReady = pipeReady;
        this.curthreadID = -1;
        this.pipeHandle = 0;
    }

    protected native int nativeCreatePipe(String pipeName);
    protected native boolean nativeHaveData(int pipeHandle);
    protected native String nativeReadFromPipe(int pipeHandle);
    protected native void closePipe(int pipeHandle);
    protected native long getCurrentThreadID();
    protected native boolean attachThreadInput(long srcThreadId, long targetThreadId, boolean attach);

    public void run()
    {
        pipeHandle = nativeCreatePipe(pipeName);

        // set pipe ready
        synchronized(this.pipeReady) {
            this.pipeReady.setReady(true);
            this.pipeReady.notify();
        }

        if (pipeHandle < 0)
        {
            MapletError.showError("MapleNamedPipe Creating Failure",
                                  "Maplet Error");
            return;
        }

        // Read on the polling thread itself, so the id is the one later attached to the sender's
        // input.
        curthreadID = getCurrentThreadID();
        // poll the pipe until shut down
        while(!isShutdown())
        {
            if (nativeHaveData(pipeHandle))
            {
                String str = nativeReadFromPipe(pipeHandle);
                if (str.startsWith("<top>"))
                {
                    // pull the sender's thread id and bring the current maplet's window to the front
                    int start = str.lastIndexOf('>') + 1;
                    // Example: "<top>1234" has its last '>' at index 4, so start is 5, handle is
                    // "1234" and thr is 1234.
                    String handle = str.substring(start);
                    long thr = Long.valueOf(handle).longValue();

                    MapletContext ctx = (MapletContext) appMgr.getAppList().getCurrentApp();
                    if (ctx != null)
                    {
                        Window w = ctx.GetTopWindow();
                        // Nothing is done when there is no top window or it already has focus.
                        if (w != null && !w.hasFocus())
                        {
                            if (curthreadID > 0)
                            {
                                attachThreadInput(curthreadID, thr, true);
                            }
                            w.requestFocus();
                            w.toFront();
                            if (curthreadID > 0)
                            {
                                attachThreadInput(curthreadID, thr, false);
                            }
                        }
                    }
                }
            }
            else
            {
                // No data is waiting, so sleep instead of spinning on the native check.
                yield();
            }
        }
    }

    // sleep between polls of the pipe
    protected void yield() {
        // An interrupt only cuts the sleep short. The loop keeps running until the shutdown flag
        // is set.
        try {
            Thread.sleep(CHECK_INTERNAL);
        }
        catch (InterruptedException e) {
            // just try again
        }
    }

    public synchronized void setShutdown(boolean b) {
        shutdown = b;
        // The pipe handle is closed on every call, whatever b is.
        closePipe(pipeHandle);
    }

    /**
     * Synchronized so the polling thread sees a flag written by another thread.
     */
    public synchronized boolean isShutdown() {
        return shutdown;
    }
}
