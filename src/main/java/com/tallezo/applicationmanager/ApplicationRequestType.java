package com.tallezo.applicationmanager;

/**
 * This class is used to enumerate the operation (coming from the 
 * ApplicationRequest class.)  The values for this enumeration are:
 *   -EMPTY: An empty appl request
 *   -APPLICATION: A request to start a new application.  This will 
 * use the kernel parameters of the request.
 *   -APPLICATION_NO_KERNEL: A request to start a new application.
 * This does not require a kernel.
 *   -APPLICATION_NEW_KERNEL: A request to start a new application. 
 * This needs to create a new kernel for the application.  
 *   -EXIT: A request to exit the specified application.  The specified 
 * application is passed in the application parameter of the request.
 *   -SHUTDOWN: A request signalling the appl mgr to shutdown.  
 *   -EXITALLAPPS: A request to exit all applications.
 *   -INTERRUPTALLAPPS: A request to interrupt all of the applications.
 */
class ApplicationRequestType
{
    /**
     * This is a type-safe enumeration. The private constructor means these constants are the only
     * instances, so == comparison is valid. The name string is kept only to label each value.
     */
    protected final String name;
    
    private ApplicationRequestType(String name)
    {
        this.name = name;
    }
    
    public static final ApplicationRequestType EMPTY 
        = new ApplicationRequestType("EMPTY") ;
    public static final ApplicationRequestType APPLICATION
        = new ApplicationRequestType("APPLICATION") ;
    public static final ApplicationRequestType APPLICATION_NO_KERNEL
        = new ApplicationRequestType("APPLICATION_NO_KERNEL") ;
    public static final ApplicationRequestType APPLICATION_NEW_KERNEL
        = new ApplicationRequestType("APPLICATION_NEW_KERNEL") ;
    public static final ApplicationRequestType EXIT
        = new ApplicationRequestType("EXIT");
    public static final ApplicationRequestType SHUTDOWN
        = new ApplicationRequestType("SHUTDOWN");
    public static final ApplicationRequestType EXITALLAPPS
        = new ApplicationRequestType("EXITALLAPPS");
    public static final ApplicationRequestType INTERRUPTALLAPPS
        = new ApplicationRequestType("INTERRUPTALLAPPS");

}
