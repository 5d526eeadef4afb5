package com.tallezo.applicationmanager;

import java.util.ArrayList;

/**
 * This class contains the parameters for a request to the ApplicationManager
 * thread.  The parameters are:
 * <OL>
 * <LH><I> ApplicationRequestType parameters. </I></LH>
 * <LI> ApplicationRequestType operation:			The values for this 
 * enumeration are:
 *   <OL>
 *   <LH><I> ApplicationRequestType values. </I></LH>            
 *        <LI>EMPTY: An empty appl request </LI>                      
 *        <LI>APPLICATION: A request to start a new application.  This will 
 * use the kernel paramters described below. </LI>
 *        <LI>APPLICATION_NO_KERNEL: A request to start a new application.
 * This does not require a kernel. </LI>
 *        <LI>APPLICATION_NEW_KERNEL: A request to start a new application. 
 * This needs to create a new kernel for the application. </LI>  
 *        <LI>EXIT: A request to exit the application specified by the 
 * "application" parameter below. </LI>     
 *        <LI>SHUTDOWN: A request signalling the appl mgr to 
 * shutdown. </LI> 
 *        <LI>EXITALLAPPS: A request to exit all applications. </LI>  
 *        <LI>INTERRUPTALLAPPS: A request to interrupt all of the applications. </LI><BR> 
 *   </OL>
 * <LI> String applicationName: The name of the application. </LI>
 * <LI> Object[] applicationArgs: The application arguments. </LI><BR>
 * <LI><I> Parameters used in a request to start a new application. </I></LH>
 *        <LI> parent: The parent application. </LI>
 *        <LI> isAChild: true = this application is a child application. </LI>
 * <LI><I> Parameters used in a request to exit the application.</I></LH>
 *        <LI> application: The application to be exited. </LI><BR>
 * <LI><I> Kernel parameters used in a request to start a new application.</I></LH>
 *        <LI> kernelPort: The port on which the kernel is listening. </LI>
 *        <LI> kernelHost: The host on which the kernel is listening. </LI>
 *        <LI> kernelAuth: The authentication string for the kernel. </LI>
 *        <LI> kernelArgs: The kernel parameters. </LI>
 * </OL>
 */
class ApplicationRequest
{
    /**
     * The type of operation.  This is an enumerated type whose values are:
     *   -EMPTY: An empty appl request
     *   -APPLICATION: A request to start a new application.  This will 
     * use the kernel paramters described below.
     *   -APPLICATION_NO_KERNEL: A request to start a new application.
     * This does not require a kernel.
     *   -APPLICATION_NEW_KERNEL: A request to start a new application. 
     * This needs to create a new kernel for the application.  
     *   -EXIT: A request to exit the specified application.  The specified 
     * application is passed in the application parameter below.
     *   -SHUTDOWN: A request signalling the appl mgr to shutdown.  
     *   -EXITALLAPPS: A request to exit all applications.
     *   -INTERRUPTALLAPPS: A request to interrupt all of the applications.
     */
    private ApplicationRequestType operation;
    
    /**
     * The name of the application.
     */
    private String applicationName;
    
    /**
     * The application arguments.
     */
    private Object[] applicationArgs;
        
    /**
     * The parent application.
     */
    private Application parent;
    
    /**
     * true = this application is a child application.
     */
    private boolean isAChild;
    
    /**
     * The application to be exited. 
     */
    private Application application;
    
    /**
     * The port on which the kernel is listening.
     */
    private int kernelPort;
    
    /**
     * The host on which the kernel is listening.
     */
    private String kernelHost;
    
    /**
     * The authentication string required to 
     * communicate with the kernel.
     */
    private String kernelAuth;
    
    /**
     * The kernel parameters.
     */
    private String[] kernelArgs;
    
    /**
     * This is the default constructor.  It creates an "empty" appl request.
     */
    ApplicationRequest()
    {
        // In an empty request, strings are "" rather than null, arrays are null, and the port is
        // -1, meaning no kernel port.
        this.operation = ApplicationRequestType.EMPTY;
        this.applicationName = "";
        this.applicationArgs = null;
        this.parent = null;
        this.isAChild = false;
        this.application = null;
        this.kernelPort = -1;
        this.kernelHost = "";
        this.kernelAuth = "";
        this.kernelArgs = null;
    }
    
    /**
     * This constructor is used when a new application request is made.
     *
     */
    ApplicationRequest(ApplicationRequestType operation, String applicationName, 
        Object[] applicationArgs, Application parent, boolean isAChild, 
        Application application, int kernelPort, String kernelHost, 
        String kernelAuth, String[] kernelArgs)
    {
        this.operation = operation;
        this.applicationName = applicationName;
        this.applicationArgs = applicationArgs;
        this.parent = parent;
        this.isAChild = isAChild;
        this.application = application;
        this.kernelPort = kernelPort;
        this.kernelHost = kernelHost;
        this.kernelAuth = kernelAuth;
        this.kernelArgs = kernelArgs;
    }

    /**
     * This constructor is used for requests that only specify an 
     * application, such as exit requests.
     *
     */
    ApplicationRequest(ApplicationRequestType operation, Application application)
    {
        // Only the operation and the target application are set; every kernel and start parameter
        // keeps its empty default.
        this.operation = operation;
        this.applicationName = "";
        this.applicationArgs = null;
        this.parent = null;
        this.isAChild = false;
        this.application = application;
        this.kernelPort = -1;
        this.kernelHost = "";
        this.kernelAuth = "";
        this.kernelArgs = null;
    }

    /**
     * This method initializes an application request by copying the 
     * passed-in parameters into the parameters of this request.
     * @param operation The type of operation.
     * @param applicationName The name of the application.
     * @param applicationArgs The list of application arguments.
     * @param kernelPort The port on which the kernel is listening.
     * @param kernelHost The host on which the kernel is listening.
     * @param kernelAuth The authentication string for the kernel.
     * @param kernelArgs The list of kernel parameters.
     */
    void
    initialize(ApplicationRequestType operation, String applicationName, 
        ArrayList applicationArgs, int kernelPort, 
        String kernelHost, String kernelAuth, ArrayList kernelArgs)
    {
        this.operation = operation;
        this.applicationName = applicationName;
        // Each element of both lists must be a String, or the cast throws a ClassCastException.
        // Null lists throw a NullPointerException. The parent, isAChild and application fields are
        // left untouched.
        Object[] appTmp = applicationArgs.toArray();
        // The array is allocated as String[] even though the field is typed Object[], so storing a
        // non-String into it later fails with an ArrayStoreException.
        this.applicationArgs = new String[appTmp.length];
        for(int i = 0; i < appTmp.length; i++) {
            this.applicationArgs[i] = (String)appTmp[i];
        }
        this.kernelPort = kernelPort;
        this.kernelHost = kernelHost;
        this.kernelAuth = kernelAuth;
        Object[] kerTmp = kernelArgs.toArray();
        this.kernelArgs = new String[kerTmp.length];
        for(int i = 0; i < kerTmp.length; i++) {
            this.kernelArgs[i] = (String)kerTmp[i];
        }
    }

    /**
     * This method returns true if the operation parameter of this applnRequest
     * is not "empty".
     */
    boolean
    requestMade()
    {
        boolean rc = true;
        // Types are singleton instances, so an identity comparison is enough.
        if(this.operation == ApplicationRequestType.EMPTY) {
            rc = false;
        }
        return rc;
    }

    /**
     * This method returns the operation parameter of this applnRequest.
     */
    ApplicationRequestType
    getOperation()
    {
        return this.operation;
    }

    /**
     * This method returns the applicationName parameter of this 
     * applnRequest.
     */
    String
    getApplicationName()
    {
        return this.applicationName;
    }

    /**
     * This method returns the applicationArgs parameter of this 
     * applnRequest.
     */
    Object[]
    getApplicationArguments()
    {
        return this.applicationArgs;
    }

    /**
     * This method returns the parent parameter of this applnRequest.
     */
    Application
    getParent()
    {
        return this.parent;
    }

    /**
     * This method returns the isAChild parameter of this applnRequest.
     */
    boolean
    isAChild()
    {
        return this.isAChild;
    }

    /**
     * This method returns the application parameter of this applnRequest.
     */
    Application
    getApplication()
    {
        return this.application;
    }
    
    /**
     * This method returns the kernel's port.
     */
    int 
    getKernelPort()
    {
        return this.kernelPort;
    }

    /**
     * This method returns the kernel's host.
     */
    String 
    getKernelHost()
    {
        return this.kernelHost;
    }

    /**
     * This method returns the kernel's kernelAuth.
     */
    String 
    getKernelAuth()
    {
        return this.kernelAuth;
    }

    /**
     * This method returns the kernelArgs parameter of this applnRequest.
     */
    String[]
    getKernelArgs()
    {
        return this.kernelArgs;
    }
}
