package com.tallezo.applicationmanager;

import java.util.ArrayList;

/**
 * The Application Request Buffer is used to store requests to the 
 * Application Manager.  
 */
public class ApplicationRequestBuffer extends ArrayList
{
    /**
     * This method is used to start an application.  It adds the request to 
     * the Application Request Buffer.  This method uses an 
     * ApplicationRequest.APPLICATION type request, without specifying the 
     * kernel parameters.   
     */
    public void
    startApplication(
        String 			applicationName, 
        Object[] 		applicationArgs,
        Application 	parent, 
        boolean 		isAChild)
    {
        // Every producer method builds its request outside the lock and then appends and notifies
        // while holding the buffer's monitor. Only one waiting consumer is woken per request, and
        // requests are consumed in insertion order.
        ApplicationRequest appRequest = new ApplicationRequest(
            ApplicationRequestType.APPLICATION, applicationName, 
            applicationArgs, parent, isAChild, null, 0, "", "", null);
        synchronized(this) {
            super.add(appRequest);
            this.notify();
        }
    }

    /**
     * This method is used to start an application.  It adds the request to 
     * the Application Request Buffer.  This method uses an 
     * ApplicationRequest.APPLICATION type request, which specifies to use
     * an existing kernel.
     */
    public void
    startApplicationWithKernel(
        String 			applicationName, 
        Object[] 		applicationArgs,
        int 			kernelPort, 
        String			kernelHost, 
        String 			kernelAuth, 
        String[] 		kernelArgs,
        Application 	parent, 
        boolean 		isAChild)
    {
        ApplicationRequest appRequest = new ApplicationRequest(
            ApplicationRequestType.APPLICATION, applicationName, 
            applicationArgs, parent, isAChild, null, 
            kernelPort, kernelHost, kernelAuth, kernelArgs);
        synchronized(this) {
            super.add(appRequest);
            this.notify();
        }
    }

    /**
     * This method is used to start an application.  It adds the request to 
     * the Application Request Buffer.  This method uses an 
     * ApplicationRequest.APPLICATION_NEW_KERNEL type request to specify 
     * that a new kernel should be created.
     */
    public void
    startApplicationWithNewKernel(
        String 			applicationName, 
        Object[] 		applicationArgs,
        String[] 		kernelArgs,
        Application 	parent, 
        boolean 		isAChild)
    {
        // The port is -1 here because the new kernel's connection details do not exist yet.
        ApplicationRequest appRequest = new ApplicationRequest(
            ApplicationRequestType.APPLICATION_NEW_KERNEL, applicationName, 
            applicationArgs, parent, isAChild, null, 
            -1, "", "", kernelArgs);
        synchronized(this) {
            super.add(appRequest);
            this.notify();
        }
    }

    /**
     * This method is used to start an application.  It adds the request to 
     * the Application Request Buffer.  This method uses an 
     * ApplicationRequest.APPLICATION_NO_KERNEL type request.  This request 
     * does not require a kernel.
     */
    public void
    startApplicationWithNoKernel(
        String 			applicationName, 
        Object[] 		applicationArgs,
        Application 	parent, 
        boolean 		isAChild)
    {
        ApplicationRequest appRequest = new ApplicationRequest(
            ApplicationRequestType.APPLICATION_NO_KERNEL, applicationName, 
            applicationArgs, parent, isAChild, null, 
            -1, "", "", null);
        synchronized(this) {
            super.add(appRequest);
            this.notify();
        }
    }

    /**
     * This method adds an ApplicationRequest.EXIT type of request to 
     * the Application Request Buffer.  
     */
    public void exit(Application application)
    {
        ApplicationRequest appRequest = new ApplicationRequest(
            ApplicationRequestType.EXIT, application);
        synchronized(this) {
            super.add(appRequest);
            this.notify();
        }
    }

    /**
     * This method adds an ApplicationRequest.SHUTDOWN type of request to 
     * the Application Request Buffer.
     */
    public void shutdownAppMgr()
    {
        // The application is null for SHUTDOWN, EXITALLAPPS and INTERRUPTALLAPPS, since these
        // requests apply to the manager as a whole rather than to one application.
        ApplicationRequest appRequest = new ApplicationRequest(
            ApplicationRequestType.SHUTDOWN, null);
        synchronized(this) {
            super.add(appRequest);
            this.notify();
        }
    }

    /**
     * This method adds an ApplicationRequest.EXITALLAPPS type of request to 
     * the Application Request Buffer.
     */
    public void exitallApps()
    {
        ApplicationRequest appRequest = new ApplicationRequest(
            ApplicationRequestType.EXITALLAPPS, null);
        synchronized(this) {
            super.add(appRequest);
            this.notify();
        }
    }

    /**
     * This method adds an ApplicationRequest.INTERRUPTALLAPPS type of request to 
     * the Application Request Buffer.
     */
    public void
    interruptAllApps()
    {
        ApplicationRequest appRequest = new ApplicationRequest(
            ApplicationRequestType.INTERRUPTALLAPPS, null);
        synchronized(this) {
            super.add(appRequest);
            this.notify();
        }
    }

}
