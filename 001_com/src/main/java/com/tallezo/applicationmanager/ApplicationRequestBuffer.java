/*
 * Queues application-control requests for another thread to take. Each public method builds one
 * ApplicationRequest and then, while holding this list's monitor, appends it and calls notify. The
 * list is a plain ArrayList, so a consumer must lock the same object before it reads or removes
 * entries. notify wakes at most one thread waiting on this monitor. Requests are appended at the
 * end, so they keep the order in which callers acquired the lock.
 */
package com.tallezo.applicationmanager;

import java.util.ArrayList;

public class ApplicationRequestBuffer extends ArrayList
{

    /**
     * Package-private, so only code in this package can create a buffer.
     */
    ApplicationRequestBuffer()
    {
    }

    public void startApplication(String appName, Object params[], Application client, boolean readyToRun)
    {
        // Passes kernel handle 0 and empty strings, where the no-kernel and new-kernel variants
        // pass -1. The request is built before the lock is taken, so the lock covers only the
        // append and the notify.
        ApplicationRequest request = new ApplicationRequest(ApplicationRequestType.APPLICATION, appName, params, client, readyToRun, null, 0, "", "", null);
        synchronized (this)
        {
            add(request);
            notify();
        }
    }

    public void startApplicationWithKernel(String appName, Object params[], int kernelHandle, String addr, String topLevelName, String loadPackages[], Application client, boolean readyToRun)
    {
        ApplicationRequest request = new ApplicationRequest(ApplicationRequestType.APPLICATION, appName, params, client, readyToRun, null, kernelHandle, addr, topLevelName, loadPackages);
        synchronized (this)
        {
            add(request);
            notify();
        }
    }

    public void startApplicationWithNewKernel(String appName, Object params[], String newKernelArgs[], Application client, boolean readyToRun)
    {
        // newKernelArgs goes into the same constructor slot that startApplicationWithKernel uses
        // for loadPackages.
        ApplicationRequest request = new ApplicationRequest(ApplicationRequestType.APPLICATION_NEW_KERNEL, appName, params, client, readyToRun, null, -1, "", "", newKernelArgs);
        synchronized (this)
        {
            add(request);
            notify();
        }
    }

    public void startApplicationWithNoKernel(String appName, Object params[], Application client, boolean readyToRun)
    {
        ApplicationRequest request = new ApplicationRequest(ApplicationRequestType.APPLICATION_NO_KERNEL, appName, params, client, readyToRun, null, -1, "", "", null);
        synchronized (this)
        {
            add(request);
            notify();
        }
    }

    public void exit(Application client)
    {
        ApplicationRequest request = new ApplicationRequest(ApplicationRequestType.EXIT, client);
        synchronized (this)
        {
            add(request);
            notify();
        }
    }

    public void shutdownAppMgr()
    {
        // SHUTDOWN, EXITALLAPPS and INTERRUPTALLAPPS requests carry a null client.
        ApplicationRequest request = new ApplicationRequest(ApplicationRequestType.SHUTDOWN, null);
        synchronized (this)
        {
            add(request);
            notify();
        }
    }

    public void exitallApps()
    {
        ApplicationRequest request = new ApplicationRequest(ApplicationRequestType.EXITALLAPPS, null);
        synchronized (this)
        {
            add(request);
            notify();
        }
    }

    public void interruptAllApps()
    {
        ApplicationRequest request = new ApplicationRequest(ApplicationRequestType.INTERRUPTALLAPPS, null);
        synchronized (this)
        {
            add(request);
            notify();
        }
    }
}
