package com.tallezo.applicationmanager;

import com.tallezo.debug.Debug;

import java.util.ArrayList;

/**
 * A request queued for the Application Manager: an operation plus the data needed to start an
 * application or to act on one.
 */
public class ApplicationRequest {

    // The operation that is requested from the Application Manager.
    private ApplicationRequestType operation;

    // The name of the application to be run.
    private String applicationName;

    // The arguments needed for the application.
    private Object[] applicationArgs;

    // The parent to be associated with this new application:
    private Application parent;

    // Whether the new application is a child of its parent.
    private boolean isAChild;

    // The application associated with a given command.
    private Application application;

    // The port number that the kernel is listening to
    private int kernelPort;

    // The name of the host computer running the kernel for
    // this application.
    private String kernelHost;

    // The authorization code needed to authenticate math engine
    // connections made from this application manager for this
    // application.
    private String kernelAuth;

    // Arguments to pass to the math engine when the kernel is
    // started for this application manager.
    private String[] kernelArgs;

    /**
     * This constructor builds an empty request.
     */
    ApplicationRequest() {
        operation = ApplicationRequestType.EMPTY;
        applicationName = "";
        applicationArgs = null;
        parent = null;
        isAChild = false;
        application = null;
        // -1 marks that no kernel port is set, the same value ApplicationManager uses for
        // -nokernel and -newkernel.
        kernelPort = -1;
        kernelHost = "";
        kernelAuth = "";
        kernelArgs = null;
    }

    /**
     * This constructor takes in a reference to an application in addition to the other parameters.
     * @param op The application request type
     * @param appName The application name
     * @param args The application arguments
     * @param parent The application's parent
     * @param isAChild Is this application a child?
     * @param newApp An application reference.
     */
    ApplicationRequest(ApplicationRequestType op, String appName, Object[] args,
        Application parent, boolean isAChild, Application newApp,
        int kernelPort, String kernelHost, String kernelAuth, String[] kernelArgs) {
        operation = op;
        applicationName = appName;
        applicationArgs = args;
        this.parent = parent;
        this.isAChild = isAChild;
        application = newApp;
        this.kernelPort = kernelPort;
        this.kernelHost = kernelHost;
        this.kernelAuth = kernelAuth;
        this.kernelArgs = kernelArgs;
    }

    /**
     * This constructor builds an empty request with only an operation
     * (EXIT, SHUTDOWN, EXITALLAPPS, INTERRUPTALLAPPS) defined.
     */
    ApplicationRequest(ApplicationRequestType operation, Application application) {
        // Only control operations are allowed here; start requests must use the full constructor
        // or initialize.
        Debug.assert__2(operation == ApplicationRequestType.EXIT || operation == ApplicationRequestType.SHUTDOWN || operation == ApplicationRequestType.EXITALLAPPS || operation == ApplicationRequestType.INTERRUPTALLAPPS, "ApplicationRequest -- error in constructor");

        // Empty request.
        this.operation = operation;
        applicationName = "";
        applicationArgs = null;
        parent = null;
        isAChild = false;
        this.application = application;
        this.kernelPort = -1;
        this.kernelHost = "";
        this.kernelAuth = "";
        this.kernelArgs = null;
    }

    /**
     * Initializes the request with the given parameters. The operation is checked to be
     * one of the application start operations.
     */
    void initialize(ApplicationRequestType operation, String name, ArrayList arguments, int kernelPort, String kernelHost, String kernelAuth, ArrayList kernelArgs) {
        Debug.assert__2(operation == ApplicationRequestType.APPLICATION || operation == ApplicationRequestType.APPLICATION_NO_KERNEL || operation == ApplicationRequestType.APPLICATION_NEW_KERNEL, "ApplicationRequest: initialized with invalid operation");

        this.operation = operation;
        applicationName = name;

        // Get the arguments in a string array.
        Object tempArray[] = arguments.toArray();
        // The array is created as String[], so later stores must be Strings; a non-String element
        // fails with ClassCastException.
        applicationArgs = new String[tempArray.length];
        for (int i = 0; i < tempArray.length; i += 1) {
            applicationArgs[i] = (String)(tempArray[i]);
        }

        this.kernelPort = kernelPort;
        this.kernelHost = kernelHost;
        this.kernelAuth = kernelAuth;

        // Get the kernel arguments in a string array.
        Object kernelArgsList[] = kernelArgs.toArray();
        this.kernelArgs = new String[kernelArgsList.length];
        for (int i = 0; i < kernelArgsList.length; i += 1) {
            this.kernelArgs[i] = (String)(kernelArgsList[i]);
        }

    }

    /**
     * This returns false only for a request that was never initialized.
     */
    boolean requestMade() {
        return (operation != ApplicationRequestType.EMPTY);
    }

    ApplicationRequestType getOperation() {
        return operation;
    }

    String getApplicationName() {
        return applicationName;
    }

    Object[] getApplicationArguments() {
        return applicationArgs;
    }

    Application getParent() {
        return parent;
    }

    boolean isAChild() {
        return isAChild;
    }

    Application getApplication() {
        return application;
    }

    int getKernelPort() {
        return kernelPort;
    }

    String getKernelHost() {
        return kernelHost;
    }

    String getKernelAuth() {
        return kernelAuth;
    }

    String[] getKernelArgs() {
        return kernelArgs;
    }

}
