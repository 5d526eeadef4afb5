package com.tallezo.applicationmanager;

import com.ibm.log4j.Category;
import com.ibm.log4j.Log;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.MapletError;
import com.tallezo.mathconnection.MathEngine;

import java.io.IOException;
import java.io.StreamTokenizer;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * 
 * ApplicationManager is the main class that controls the creation and exiting of
 * applications. It also provides the communication link to the Math Engine for
 * all applications.
 * 
 */

public class ApplicationManager {
	private static final Category APP_APPMANAGER = new Category("App.ApplicationManager");
    private static final int LOWEST_CHARACTER = 33;   // '!'
    private static final int HIGHEST_CHARACTER = 126; // '~'

    public static Log log;

    private static int port;
    private static String userID;
    private static String hostName;
    private static SocketListener socketListener;
    private static ApplicationRequestBuffer requestBuffer;
    private static ApplicationRequest initialRequest;
    private static ApplicationList applicationList;
    private static MathEngineManager mathEngineManager;
    private static ApplicationManagerThreadGroup appMgrThreadGroup;

    // The port number that the kernel listens to
    private static int kernelPort;

    // The name of the host computer running the kernel
    private static String kernelHostname;

    // The authorization code required to authorize math
    // engine connections made from this application manager
    private static String kernelAuthcode;    

    // The kernel keyword given on the command line (-nokernel or -newkernel).
    private static String kernelKeyword;

    // The name of the first application to be run.
    private static String appName;

    // The arguments needed for the first started application.
    private static ArrayList firstAppArgs;

    private static final int ARG_LIST_SIZE = 10;
    
    // The list of arguments that will be passed to the kernel when it is started
    private static ArrayList kernelArgs;
    private static final int EXIT_WITH_NO_ERROR = 0;
    private static final int EXIT_WITH_ERROR = -1;
     

    public static void main(String[] args) {
    	
    	WMILogging.info(APP_APPMANAGER, "Application Manager");
    	WMILogging.info(APP_APPMANAGER,"Copyright 2001  Example Software Inc. All rights reserved");

		try {
	        setupLogging();
	        if (!parseArguments(args)) {
	            System.err.println("ApplicationManager usage: Port  User id  [Kernel's port  Kernel's host name | -nokernel | -newkernel ]  [-kernelArgs=\"kernel arguments\"] authcode Application name  [Application arguments]");
	            System.exit(-1);
	        }
	        ApplicationManager mgr = new ApplicationManager();
	        Debug.assert__2(mgr != null, "Application Manager: constructor failed.");
	        if (mgr == null) {
	        	WMILogging.error(APP_APPMANAGER, "Application Manager: error during initialization.");
	            MapletError.showError("Out of Memory\nClose one or some applications\nRun the maplet again by using Display command.","Maplet Error");
	            System.err.println("Application Manager: error during initialization.");
	            System.exit(-1);
	        } 
	
	        // Holding the request buffer's lock from before the listener starts means any notify
	        // sent when a request is queued cannot fire before this thread is waiting; wait()
	        // inside the loop releases the lock.
	        synchronized (requestBuffer) { // hold the lock so this thread can't "miss" any notifyCall
	        mgr.startSocketListener();
	        if (appName != null) {
	            startFirstApplication(kernelKeyword);
	        }
		    mgr.processApplicationRequests();       //This method processes all application startup requests.
		}
			
		}
		catch (Throwable e) {
			MapletError.showError(e.getLocalizedMessage(), "Maplets Error");
			System.exit(EXIT_WITH_ERROR);
		}

    }

    /**
     * parseArguments
     * 
     * The Application manager is started with arguments in the following format
     * 
     *       [port] [user id]
     *       [kernel port/-nokernel/-newkernel] [kernel hostname] [kernel arguments] [authcode] [Application name]
     *       [Application arguments]
     * 
     * [port] The port the socket listener of this Application Manager uses.
     * 
     * [user id] The user ID passed to the socket listener.
     * 
     * [Kernel's port] The port number that the kernel listens to for execution of
     * math engine calls from this application. If no kernel is used, use the
     * keyword "-nokernel"; to start a new kernel, use the keyword "-newkernel".
     * 
     * [Kernel's host name] The name of the host computer running the kernel for 
     * this application.
     *
     * [-kernelArgs="kernel arguments"] The arguments for the math engine that 
     * will be started for this application manager.
     * 
     * [authcode] The authorization code needed to authenticate math engine 
     * connections made from this application manager.
     * 
     * [Application name] The name of the first Application.
     * 
     * [Application arguments] The optional arguments that are used by the
     * first Application.
     */
    private static boolean parseArguments(String[] args) {
        Debug.assert__2(args.length >= 4, "ApplicationManager usage: Port  User id  [Kernel's port  Kernel's host name | -nokernel | -newkernel ]  [-kernelArgs=\"kernel arguments\"] authcode Application name  [Application arguments]");

        if (args.length < 4) {
            return false;
        }

        // Get all the arguments.
        String str = "";
        // The arguments are joined with a leading space each, so "8000 bob" becomes " 8000 bob"
        // and the tokenizer sees them again as one stream.
        for (int i = 0; i < args.length; i += 1) {
            str = str + (" " + args[i]);
        }

        // Use a stream tokenizer so that all arguments have quotes stripped -
        // unless they are written like "\"blah\""
        StreamTokenizer parser;
        parser = new StreamTokenizer(new StringReader(str));

        // Make hyphens part of words:
        parser.ordinaryChar('-');
        // ordinaryChar first removes the minus sign's default number meaning, so "-nokernel" is
        // read as a word and not as a minus followed by a word.
        parser.wordChars('-', '-');
        // Make equals signs part of words:
        parser.wordChars('=', '=');

        firstAppArgs = new ArrayList();
        kernelArgs = new ArrayList();
        int textToken = 0;
        try {
            textToken = parser.nextToken();
            if (textToken == parser.TT_NUMBER) {
                // nval is a double; casting it cuts off any fraction, so "8000.5" gives port 8000.
                port = (int)parser.nval;
            }
            else {
                return false;
            }

            textToken = parser.nextToken();
            if (textToken == parser.TT_WORD) {
                userID = parser.sval;
            }
            else {
                return false;
            }

            textToken = parser.nextToken();
            if (textToken == parser.TT_NUMBER) {
                kernelPort = (int)parser.nval;
                textToken = parser.nextToken();
                if (textToken == parser.TT_WORD) {
                    kernelHostname = parser.sval;
                }
                else {
                    return false;
                }
            }
            else if (textToken == parser.TT_WORD) {
                if (!parser.sval.equalsIgnoreCase("-nokernel") &&
                    !parser.sval.equalsIgnoreCase("-newkernel")) {
                    
                    return false;
                }

                // -1 marks "no given kernel"; startFirstApplication relies on this value to pick
                // the new-kernel or no-kernel request.
                kernelPort = -1;
                kernelKeyword = parser.sval;
                kernelHostname = "";
                kernelAuthcode = "";
            }
            else {
                return false;
            }

            // decode the kernelauthcode
            parser.ordinaryChars('0', '9');
            // Digits were number characters up to here, so an authcode such as 123abc would have
            // been split into a number and a word; making them word characters reads the whole
            // authcode as one word.
            parser.wordChars('0', '9'); // digits are read as part of the authcode word
            textToken = parser.nextToken();
            if (textToken == parser.TT_WORD) {
                kernelAuthcode = parser.sval;
            }
            else {
                return false;
            }

            // decode the kernelArgs
            textToken = parser.nextToken();
            // The tokenizer does not change case, so the keyword only matches with
            // equalsIgnoreCase; the word ends at the equals sign, and the quoted string after it
            // comes as the next token.
            if (textToken == parser.TT_WORD && parser.sval.equalsIgnoreCase("-kernelargs=")) {
                textToken = parser.nextToken();
                // A quoted string returns the quote character as its token type, with the unquoted
                // text in sval; an unquoted value here makes parsing fail.
                if (textToken == '"') {
                    String inputArgs = parser.sval;
                    StringTokenizer parsedArgs = new StringTokenizer(inputArgs);
                    // all of the input arguments should be strings
                    while (parsedArgs.hasMoreTokens()) {
                        // get the next kernel argument and save it
                        String thisArg = parsedArgs.nextToken();
                        kernelArgs.add(thisArg);
                    }
                    textToken = parser.nextToken();
                }
                else {
                    return false;
                }

            }
            if (textToken == parser.TT_WORD) {
                appName = parser.sval;
            }
            else {
                // An argument list that ends after the authcode or the kernel arguments counts as
                // valid, and appName keeps its previous value, which is null on the first call.
                return true;
            }

            // Accept arbitrary characters in the remaining parameters:
            parser.ordinaryChars(LOWEST_CHARACTER, HIGHEST_CHARACTER);
            // From here on every printable character from '!' to '~' is a word character, so
            // application arguments keep signs, digits and punctuation instead of being split into
            // tokens.
            parser.wordChars(LOWEST_CHARACTER, HIGHEST_CHARACTER);

            while (parser.nextToken() != parser.TT_EOF) {
                if (parser.ttype == parser.TT_WORD) {
                    firstAppArgs.add(parser.sval);
                }
                else {
                    // Any token that is not a word, such as a quoted string, fails the whole
                    // parse.
                    return false;
                }
            }
        }
        catch (IOException e) {
            Debug.assert__2(false, "Application Manager: IO Exception while parsing arguments.");
            System.err.println("Application Manager: IO Exception while parsing arguments.");
            return false;
        }
        return true;
    }

    private ApplicationManager() {
        // Initialize the host name.
        initializeHostName();
        socketListener = null;
        mathEngineManager = new MathEngineManager();
        applicationList = new ApplicationList();
        initialRequest = new ApplicationRequest();
        requestBuffer = new ApplicationRequestBuffer();
        appMgrThreadGroup = new ApplicationManagerThreadGroup(this);
    }

    /**
     * With a kernel port given, that kernel is used; otherwise the keyword picks the request type.
     * If none of these match, initialRequest stays EMPTY and is still passed on.
     */
    private static void startFirstApplication(String kernelType) throws Exception {
        // build the request for the first application
        if (kernelPort != -1) {
            initialRequest.initialize(ApplicationRequestType.APPLICATION, appName, firstAppArgs, kernelPort, kernelHostname, kernelAuthcode, kernelArgs);
        }
        else if (kernelType.equalsIgnoreCase("-newkernel")) {
            initialRequest.initialize(ApplicationRequestType.APPLICATION_NEW_KERNEL, appName, firstAppArgs, 0, "", "", kernelArgs);
        }
        else if (kernelType.equalsIgnoreCase("-nokernel")) {
            initialRequest.initialize(ApplicationRequestType.APPLICATION_NO_KERNEL, appName, firstAppArgs, 0, "", "", kernelArgs);
        }

        startApplication(initialRequest);
    }

    private void startSocketListener() {
        ReadyIndicator socketListenerReady = new ReadyIndicator();
        socketListener = new SocketListener(port, userID, requestBuffer, socketListenerReady);
        socketListener.setKernelArgs(kernelPort, kernelHostname, kernelAuthcode);
        socketListener.setAppManager(this);

        // create the thread and start it up.
        Thread socketListenerThread = new Thread(socketListener);
        // The thread is started while this lock is held, so its notify cannot happen before wait()
        // is called; the ready flag loop also covers spurious wakeups.
        synchronized (socketListenerReady) {
            socketListenerThread.start();  // this will notify the main thread when it's ready.
            try {
                while (!socketListenerReady.ready) {
                    socketListenerReady.wait(); //wait for SocketListener to notify us that it is ready.
                }
            }
            catch (InterruptedException e) {
                Debug.assert__2(false, "ApplicationManager: wait interrupted");
            }
        }
    }

    private void processApplicationRequests() {

        while (true) {
            // Check to make sure the request buffer is not empty before using
            // it. We have synchronized on the request buffer, so we should be
            // fine to do our check now.
            try {
                // If the wait is interrupted, the loop below still only reads the buffer while it
                // holds requests, so an empty buffer is never read.
                while (requestBuffer.isEmpty()) {
                    requestBuffer.wait();
                }
            }
            catch (InterruptedException e) {
                Debug.assert__2(false, "ApplicationManager: wait interrupted");
            }

            while (!requestBuffer.isEmpty()) // there are request(s) to be processed.
            {
                // Requests are handled in arrival order; all queued requests are drained before
                // waiting again.
                ApplicationRequest req = (ApplicationRequest)requestBuffer.remove(0);
                ApplicationRequestType op = req.getOperation();

                if (op == ApplicationRequestType.EXIT) {
                    applicationExited(req);
                }
                else if (op == ApplicationRequestType.SHUTDOWN) {
                    // SHUTDOWN ends the JVM at once; any requests still queued after it are never
                    // processed.
                    shutdown(EXIT_WITH_NO_ERROR);
                }
                else if (op == ApplicationRequestType.EXITALLAPPS) {
                    exitAllApps();
                }
                else if (op == ApplicationRequestType.INTERRUPTALLAPPS) {
                    applicationList.interruptAll();
                }
                else if (op == ApplicationRequestType.APPLICATION || op == ApplicationRequestType.APPLICATION_NO_KERNEL || op == ApplicationRequestType.APPLICATION_NEW_KERNEL) {
                    try {
                        startApplication(req);
                    }
                    catch (ClassNotFoundException e) {
                    	WMILogging.error(APP_APPMANAGER, "Application Manager: " + req.getApplicationName() + " not found.");
                        System.err.println("Application Manager: " + req.getApplicationName() + " not found.");
                    }
                    catch (NoSuchMethodException e) {
                    	WMILogging.error(APP_APPMANAGER, "Application Manager: " + req.getApplicationName() + " invoked with incorrect parameters.");
                        System.err.println("Application Manager: " + req.getApplicationName() + " invoked with incorrect parameters.");
                    }
                    catch (InstantiationException e) {
                    	WMILogging.error(APP_APPMANAGER, "Application Manager: could not connect to Math Engine on " + req.getKernelHost() + " at port " + req.getKernelPort());
                        System.err.println("Application Manager: could not connect to Math Engine on " + req.getKernelHost() + " at port " + req.getKernelPort());
                    }
                    catch (NotAnApplicationException e) {
                    	WMILogging.error(APP_APPMANAGER, "Application Manager: " + req.getApplicationName() + " is not an Application nor a MathEngineApplication.");
                        System.err.println("Application Manager: " + req.getApplicationName() + " is not an Application nor a MathEngineApplication.");
                    }
                    catch (Exception e) {
                        Debug.assert__2(false, "Application Manager: Application failed: " + e.toString());
                        System.err.println("Application Manager: Application failed: " + e.toString());
                    }
                }
                else {
                    Debug.assert__2(false, "Application Manager: Invalid application request");
                }
            }
        }
    }

    private static void startApplication(ApplicationRequest req) throws Exception {
    	WMILogging.info(APP_APPMANAGER, "ApplicationManager: starting local application " + req.getApplicationName() + " " + req.getApplicationArguments().toString());
        Runnable app = null;

        try {
            Class appClass = Class.forName(req.getApplicationName());

            // Check if appClass appropriately implements the application interfaces:
            boolean legalClass = false;
            Class p[] = appClass.getInterfaces();
            for (int i = 0; i < p.length; i += 1) {
                // The interface classes are loaded once and cached in static fields. Only
                // interfaces the class declares itself are checked, not those of superclasses.
                if (p[i].equals((applicationInterface == null)?(applicationInterface = classForName("com.tallezo.applicationmanager.Application")):applicationInterface)
                    || p[i].equals((mathEngineApplicationInterface == null)?(mathEngineApplicationInterface = classForName("com.tallezo.applicationmanager.MathEngineApplication")):mathEngineApplicationInterface)) {
                    legalClass = true;
                }
            }

            if (!legalClass) {
                throw new NotAnApplicationException(req.getApplicationName());
            }

            // Get the class constructors:
            Constructor[] constructors = appClass.getConstructors();
            Class[] constructorArgs = new Class[req.getApplicationArguments().length];

            boolean parentIsNull = (req.getParent() == null);
            // Requests without a parent come from the command line, where every argument is a
            // String, so a constructor taking that many Strings is looked up.
            if (parentIsNull) {
                // Without a parent, every application argument is a String
                for (int i = 0; i < req.getApplicationArguments().length; i += 1) {
                    constructorArgs[i] = Class.forName("java.lang.String");
                }
            }
            else {
                // The request has a parent. Loop over the class' constructors looking
                // for one whose parameters match the application arguments, either
                // exactly or through an interface the argument implements.

                Object[] applicationArguments = req.getApplicationArguments();

                for (int i = 0; i < constructors.length; i += 1) {
                    boolean succeeded = false;
                    Class[] thisConstructorParams = constructors[i].getParameterTypes();
                    // Constructors with a different number of parameters are skipped, so if no
                    // constructor has the right count, no NoSuchMethodException is thrown here and
                    // getConstructor fails below instead.
                    if (applicationArguments.length == thisConstructorParams.length) { // We have this many arguments:
                        if (applicationArguments.length == 0) {
                            succeeded = true;
                        }
                        for (int j = 0; j < thisConstructorParams.length; j += 1) {
                            Class cParamClass = thisConstructorParams[j];
                            boolean found = false;

                            // An argument matches when its exact runtime class is the parameter
                            // type, or when its class directly declares the parameter interface;
                            // subclasses and inherited interfaces do not match.
                            if (!applicationArguments[j].getClass().equals(cParamClass)) {

                                Class aArgInterfaces[] = applicationArguments[j].getClass().getInterfaces();
                                // If the class of the application argument isn't exactly the constructor parameter's
                                // class, look for a matching interface of the argument's class
                                boolean thisParamsFound = false;
                                for (int k = 0; k < aArgInterfaces.length; k += 1) {
                                    if (aArgInterfaces[k].equals(cParamClass)) {
                                        constructorArgs[j] = aArgInterfaces[k];
                                        thisParamsFound = true;
                                        break;
                                    }
                                }
                                found = thisParamsFound;
                            }
                            else {
                                //1st Case: Constructor and Application Arg are of the same type.
                                constructorArgs[j] = cParamClass;
                                found = true;
                            }

                            // Failed to find any types.
                            if (!found) {
                                break;
                            }
                            if (j == thisConstructorParams.length - 1) {
                                succeeded = true;
                            }
                        }

                        // Found the appropriate constructor.
                        if (succeeded) {
                            break;
                        }
                        // If the loop ends without finding a match:
                        else if (i == constructors.length - 1) {
                            // This is thrown only when the last constructor had the right
                            // parameter count but failed to match.
                            throw new NoSuchMethodException();
                        }
                    }
                }
            }
            // Create the Application.
            constructors = appClass.getConstructors();

            // getConstructor uses the parameter types collected above, so the constructor must be
            // public and the class must implement Runnable for the cast.
            app = (Runnable)(appClass.getConstructor(constructorArgs).newInstance(req.getApplicationArguments())); // We found a matching constructor:
        }
        catch (Exception e) {
        	WMILogging.info(APP_APPMANAGER, e.toString());
        	throw e;
        }
        if (app != null) {
            Thread appThread = new Thread(appMgrThreadGroup, app);
            if (appThread == null) {
                return;
            }

            MathEngineRequestBuffer mathEngineRequest = null;

            if (app instanceof MathEngineApplication) {
                mathEngineRequest = addToMathEngineManager((Application)app, req);
                ((MathEngineApplication)app).setMathEngineRequest(mathEngineRequest);
            }

            ((Application)app).setApplicationRequest(requestBuffer);
            // Other applications are disabled before the new one is added and started;
            // applicationExited enables them again.
            applicationList.disableApps();
            applicationList.addApplication(((Application)app), appThread, req.getParent(), req.isAChild());
            appThread.start();
        }
    }

    private static MathEngineRequestBuffer addToMathEngineManager(Application app, ApplicationRequest req) throws InstantiationException {
        MathEngineRequestBuffer mathEngineRequest = null;
        MathEngine maplet;

        if (req.getOperation() == ApplicationRequestType.APPLICATION) {
            // Kernel port 0 means the application shares its parent's math engine, and a new
            // engine is created only when the parent has none.
            if (req.getKernelPort() == 0) {
                Debug.assert__2(req.getParent() != null, "Application Manager: parent cannot be null");
                if (req.getParent() == null) {
                    return null;
                }

                try {
                    maplet = mathEngineManager.getMathEngine(req.getParent());
                }
                catch (MathEngineNotFoundException e) {// The parent has no math engine, so launch a new one:
                    // Port 0 with the local host name starts a new engine using the authcode from
                    // the command line.
                    maplet = mathEngineManager.createMathEngine(0/*port*/, hostName, kernelAuthcode, req.getKernelArgs());
                }

                try {
                    mathEngineRequest = mathEngineManager.addApplication(app, maplet);
                }
                catch (MathEngineNotFoundException e) {
                    Debug.assert__2(false, "Application Manager -- addToMathEngineManager: math engine not found.");
                    return null;
                }
            }
            else {
                maplet = mathEngineManager.createMathEngine(req.getKernelPort(), req.getKernelHost(), req.getKernelAuth(), req.getKernelArgs());
                try {
                    mathEngineRequest = mathEngineManager.addApplication(app, maplet);
                }
                catch (MathEngineNotFoundException e) {
                    Debug.assert__2(false, "Application Manager -- addToMathEngineManager: math engine not found.");
                    return null;
                }
            }
        }
        else if (req.getOperation() == ApplicationRequestType.APPLICATION_NEW_KERNEL) {
            // A new kernel is created no matter what.
            maplet = mathEngineManager.createMathEngine(0/*port*/, hostName, kernelAuthcode, req.getKernelArgs());
            try {
                mathEngineRequest = mathEngineManager.addApplication(app, maplet);
            }
            catch (MathEngineNotFoundException e) {
                Debug.assert__2(false, "Application Manager -- addToMathEngineManager: math engine not found.");
                return null;
            }
        }

        // APPLICATION_NO_KERNEL matches no branch, so it returns null here.
        return mathEngineRequest;
    }

    private void applicationExited(ApplicationRequest req) {
    	WMILogging.info(APP_APPMANAGER, "ApplicationManager: application exited: " + req.getApplication().getClass().getName());
		try {
			Enumeration appTree = applicationList.getApplicationTree(
					req.getApplication());

			if (appTree == null) {
				return;
			}

			// The first element of the enumeration is the exited application; only the entries
			// after it are shut down.
			appTree.nextElement(); // skip the exited application itself.

			DefaultMutableTreeNode element;

			// Shutdown each of the child applications.
			while (appTree.hasMoreElements()) {
				element = (DefaultMutableTreeNode) appTree.nextElement();
				Debug.assert__2(element != null,
						"ApplicationManager -- applicationExited: application tree is invalid.");
				if (element == null) {
					continue;
				}
				Application app = ((ApplicationListElement) (element
						.getUserObject())).getApplication();
				Debug.assert__2(app != null,
						"ApplicationManager -- applicationExited: application tree is invalid.");
				if (app == null) {
					continue;
				}

				app.shutdown();

				if (app instanceof MathEngineApplication) {
					try {
						mathEngineManager.removeApplication(app);
					}
					catch (ApplicationNotFoundException e) {
						Debug
						.assert__2(false,
						"Application Manager -- applicationExited: application not found.");
					}
				}
			}

			// Remove the app from the application list.
			applicationList.removeApplicationTree(req.getApplication());
			applicationList.enableApps();
		}
		// Application was not found
		catch (NoSuchElementException e) {
			Debug.assert__2(false,
			"Application Manager: applicationExited -- Application not found");
			return;
		}
		// The empty branch is intentional: the manager keeps running after the last application
		// exits.
		if (applicationList.isEmpty()) {
            // The Application Manager keeps running after the last application exits.
		}
	}

    void applicationDied(Thread app) {
    	WMILogging.info(APP_APPMANAGER, "ApplicationManager: application died.");
        shutdown(-1);
    }

    private static void setupLogging() {
    	String fs = System.getProperty("file.separator");
        String userHome = System.getProperty("user.home");
        // Logging is on only when the system property maple.logging is exactly "on"; the config
        // file is read from the user's home folder.
        if ("on".equals(System.getProperty("maple.logging"))) {
        
            WMILogging.initOn(userHome + fs + "log4j.config");

            log = Log.getInstance();
            
            Debug.assert__2(log != null, "Application Manager: cannot setup logging.");

            if (log == null) {
            	WMILogging.initOff();
            }
        }
        else {
        	WMILogging.initOff();
        }
    }

    private static void initializeHostName() {
        try {
            InetAddress inetAddr = InetAddress.getLocalHost();
            hostName = inetAddr.getHostName();
        }
        catch (SecurityException e) {
            System.err.println("ApplicationManager: can't get host name");
            // A null host name is later passed to createMathEngine for new kernels.
            hostName = null;
        }
        catch (UnknownHostException e) {
            System.err.println("ApplicationManager: can't get host name");
            hostName = null;
        }
    }

    private static void shutdown(int exitCode) {
    	WMILogging.info(APP_APPMANAGER, "ApplicationManager: shutting down");
        System.exit(exitCode);
    }

    private void exitAllApps() {
        MapletError.disposeAll();
        applicationList.exitAll();
    }

    public ApplicationList getAppList() {
        return applicationList;
    }

    static Class classForName(String className) {
        Class newClass = null;
        try {
            newClass = Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            // A missing interface class becomes an Error, so it is not caught by the handlers for
            // Exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return newClass;
    }

    private static class NotAnApplicationException extends Exception {
        public NotAnApplicationException(String name) {
            super(name);
        }

    }

    // Cached interface classes, loaded on first use
    static Class applicationInterface;
    static Class mathEngineApplicationInterface;
}
