/*
 * Parses the command line into static fields, builds the shared state (request buffer, application
 * list, math engine manager, thread group), starts a socket listener thread and waits until it
 * reports ready, then loops on the request buffer on the main thread. Queued requests either start
 * an application or handle an exit, a process shutdown, an exit-all or an interrupt-all. Starting
 * an application loads the named class by reflection and checks it directly implements Application
 * or MathEngineApplication. It then picks a constructor, instantiates the class, attaches a math
 * engine where needed, hands over the request buffer, records the app in the application list and
 * runs it on its own thread. The constructor must run before main locks requestBuffer, because the
 * constructor is where that buffer is created.
 */
package com.tallezo.applicationmanager;

import com.tallezo.maplets.MapletContext;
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
 * The ApplicationManager starts and stops applications. It contains the main method
 * responsible for initializing the socket listener thread.
 *
 */
public class ApplicationManager {
    /**
     * Lower bound of the character range that parseArguments turns into word characters once the
     * app name is read; space and control characters below it stay separators.
     */
    private static final int LOWEST_CHARACTER = 33;

    private static final int HIGHEST_CHARACTER = 126;

    private static final String APP_APPMANAGER = "App.ApplicationManager";

    /**
     * Listening port and user ID, taken from the first two command-line tokens and handed to the
     * SocketListener.
     */
    private static int port;
    private static String userID;
    /**
     * Local host name looked up at construction, or null when the lookup fails; used when a math
     * engine is created on port 0.
     */
    private static String hostName;

    private static SocketListener socketListener;
    /**
     * Shared queue of ApplicationRequest objects; the socket listener and running apps receive it,
     * and main holds its monitor while the request loop waits on it.
     */
    private static ApplicationRequestBuffer requestBuffer;
    /**
     * Reused by startFirstApplication to carry the command-line application request.
     */
    private static ApplicationRequest initialRequest;
    private static ApplicationList applicationList;
    private static MathEngineManager mathEngineManager;

    /**
     * Every application thread is created in this group, which is built with a reference to this
     * manager.
     */
    private static ApplicationManagerThreadGroup appMgrThreadGroup;

    /**
     * Kernel connection details from the command line; the port is -1 after -nokernel or
     * -newkernel, which startFirstApplication uses to choose the request type.
     */
    private static int kernelPort;
    private static String kernelHostname;
    private static String kernelAuthcode;
    private static String appName;
    /**
     * Arguments for the first application and the whitespace-split contents of -kernelargs=; both
     * are recreated on each parse.
     */
    private static ArrayList firstAppArgs;
    private static ArrayList kernelArgs;

    private static final int EXIT_WITH_NO_ERROR = 0;
    private static final int EXIT_WITH_ERROR = -1;

    public static void main( String[] argsn ) {

        try {

            // Initialize Logger
            setupLogging();

            // parse arguments passed in from the command-line
            if ( !parseArguments( argsn ) ) {
                // The arguments do not match the expected layout, so the process ends with code
                // -1.
                System.exit( EXIT_WITH_ERROR );
            }

            ApplicationManager appMgr = new ApplicationManager();

            if ( appMgr == null ) {
                MapletError.showError(
                        "Out of Memory\nClose one or some applications\nRun the maplet again by using Display command.", //$NON-NLS-1$
                        "Maplet Error" ); //$NON-NLS-1$
                System.exit( EXIT_WITH_ERROR );
            }

            // requestBuffer.wait() in the request loop requires this monitor, and wait releases it
            // so other threads can add requests while the loop sleeps.
            synchronized ( requestBuffer ) {

                appMgr.startSocketListener();
                appMgr.processApplicationRequests();
            }
        }
        catch ( Throwable xcpt ) {

            // Any Throwable escaping setup or the request loop is shown in an error dialog and
            // ends the process with code -1.
            MapletError.showError( xcpt.getLocalizedMessage(), "Maplets Error" ); //$NON-NLS-1$
            System.exit( EXIT_WITH_ERROR );
        }

    }

    /**
     *
     * Parse the arguments passed in from the command line.
     */
    private static boolean parseArguments(
        String[] argsn ) {

        int nextTokenType;

        // The shortest accepted form is port, user ID, a -nokernel or -newkernel flag and an auth
        // code, so fewer than four entries fail at once.
        if ( argsn.length < 4 ) {

            return false;
        }

        // Rejoining the array with leading spaces and re-tokenizing lets a double-quoted value
        // spread over several array entries come back as one quoted token.
        String rawArgs = "";

        for ( int i = 0; i < argsn.length; i++ ) {

            rawArgs = rawArgs + " ";
            rawArgs = rawArgs + argsn[i];
        }

        // Making '-' ordinary removes its number-parsing role; making it and '=' word characters
        // lets "-nokernel" and "-kernelargs=" each read as one word.
        StreamTokenizer st = new StreamTokenizer( new StringReader( rawArgs ) );
        st.ordinaryChar( '-' );
        st.wordChars( '-', '-' );
        st.wordChars( '=', '=' );

        firstAppArgs = new ArrayList();
        kernelArgs = new ArrayList();

        try {

            // first token is the port number
            nextTokenType = st.nextToken();

            if ( nextTokenType == StreamTokenizer.TT_NUMBER ) {

                // StreamTokenizer returns numbers as doubles, so the cast truncates, e.g. 8080.0
                // becomes 8080.
                port = (int)( st.nval );
            }
            else {

                return false;
            }

            nextTokenType = st.nextToken();

            if ( nextTokenType == StreamTokenizer.TT_WORD ) {

                // At this point digits still start numbers, so a user ID beginning with a digit is
                // read as a number and rejected.
                userID = st.sval;
            }
            else {

                return false;
            }

            nextTokenType = st.nextToken();

            // A number here is a kernel port, which must be followed by a host word; a word
            // instead must be one of the two kernel flags.
            if ( nextTokenType == StreamTokenizer.TT_NUMBER ) {

                kernelPort = (int)st.nval;

                nextTokenType = st.nextToken();

                if ( nextTokenType == StreamTokenizer.TT_WORD ) {

                    // A host beginning with a digit, such as a numeric address, is read as a
                    // number and fails the parse.
                    kernelHostname = st.sval;
                }
                else {

                    return false;
                }

            }
            else if ( nextTokenType == StreamTokenizer.TT_WORD ) {

                // there are a host of options that might be passed on the command line here right
                // now we only care about -nokernel, and -newkernel

                if ( st.sval.equalsIgnoreCase( "-nokernel" ) || st.sval.equalsIgnoreCase( "-newkernel" ) ) { //$NON-NLS-1$ //$NON-NLS-2$
                    // -1 marks "no kernel connection" for startFirstApplication; the empty host
                    // and auth are overwritten by the auth token read next.
                    kernelPort = -1;
                    kernelHostname = "";
                    kernelAuthcode = "";
                }
                else {
                    return false;
                }

            }
            else {

                return false;
            }

            // From here on digits are word characters, so an auth code such as 1234 or 4f2a reads
            // as one word instead of a number.
            st.ordinaryChars( '0', '9' );
            st.wordChars( '0', '9' );

            nextTokenType = st.nextToken();

            if ( nextTokenType == StreamTokenizer.TT_WORD ) {

                kernelAuthcode = st.sval;
            }
            else {

                return false;
            }

            nextTokenType = st.nextToken();

            String kernelArgKey = "-kernelargs=";

            // Optional: "-kernelargs=" followed by a double-quoted string, e.g. -kernelargs= "-q
            // -x 5" yields kernelArgs [-q, -x, 5].
            if ( nextTokenType == StreamTokenizer.TT_WORD && st.sval.equalsIgnoreCase( kernelArgKey ) ) {

                nextTokenType = st.nextToken();

                // StreamTokenizer reports a quoted string by returning the quote character itself
                // as the token type, with the text in sval.
                if ( nextTokenType == '\"' ) {

                    String stringBetweenQuotes = st.sval;
                    StringTokenizer innerTokenizer = new StringTokenizer( stringBetweenQuotes );

                    while ( innerTokenizer.hasMoreTokens() ) {

                        String arg = innerTokenizer.nextToken();
                        kernelArgs.add( arg );
                    }
                }
                else {

                    return false;
                }

                // Reads the token after the kernel arguments, so the app-name check below sees the
                // same kind of token whether or not -kernelargs= was present.
                nextTokenType = st.nextToken();
            }

            // When no word follows, parsing still returns true and appName keeps its prior value.
            if ( nextTokenType == StreamTokenizer.TT_WORD ) {
                appName = st.sval;

                // StreamTokenizer edits the arguments internally. In order to make it treat arguments
                // to apps as just words, all characters to be included in words must be renabled.

                st.ordinaryChars( LOWEST_CHARACTER, HIGHEST_CHARACTER );
                // After this reset, quote, comment and number roles are gone in the range 33 to
                // 126, so an argument like a/b or "x" stays literal inside one word.
                st.wordChars( LOWEST_CHARACTER, HIGHEST_CHARACTER );

                // having gotten the name of the app to be executed, we will grab the arguments for the
                // app

                while ( ( nextTokenType = st.nextToken() ) != StreamTokenizer.TT_EOF ) {

                    // A character outside the word ranges, such as the delete character, yields a
                    // non-word token and fails the whole parse.
                    if ( nextTokenType != StreamTokenizer.TT_WORD ) {

                        return false;
                    }

                    firstAppArgs.add( st.sval );
                }
            }
        }
        catch ( IOException ioxn ) {

            // Only reachable from reading the in-memory StringReader; the parse is reported as
            // failed.
            ioxn.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Each construction replaces the shared static state; the host name lookup runs first so
     * hostName is set before any math engine is created.
     */
    private ApplicationManager() {

        this.initializeHostName();

        socketListener = null;
        mathEngineManager = new MathEngineManager();

        applicationList = new ApplicationList();

        initialRequest = new ApplicationRequest();
        requestBuffer = new ApplicationRequestBuffer();

        appMgrThreadGroup = new ApplicationManagerThreadGroup( this );
    }

    /**
     * With a kernel port other than -1, the request carries the command-line connection details;
     * otherwise newFlag picks new-kernel or no-kernel mode with port 0 and an empty host and auth
     * code. If newFlag matches neither, initialRequest is started without initialize being called.
     */
    protected static void startFirstApplication(
        String newFlag ) throws Exception {

        if ( kernelPort != -1 ) {

            initialRequest.initialize( ApplicationRequestType.APPLICATION, appName, firstAppArgs,
                    kernelPort, kernelHostname, kernelAuthcode, kernelArgs );
        }
        else if ( newFlag.equalsIgnoreCase( "-newkernel" ) ) { //$NON-NLS-1$

            initialRequest.initialize( ApplicationRequestType.APPLICATION_NEW_KERNEL, appName,
                    firstAppArgs, 0, "", "", kernelArgs ); //$NON-NLS-1$ //$NON-NLS-2$
        }
        else if ( newFlag.equalsIgnoreCase( "-nokernel" ) ) { //$NON-NLS-1$

            initialRequest.initialize( ApplicationRequestType.APPLICATION_NO_KERNEL, appName,
                    firstAppArgs, 0, "", "", kernelArgs ); //$NON-NLS-1$ //$NON-NLS-2$

        }

        startApplication( initialRequest );
    }

    private void startSocketListener(

        ) {

        // create a latch signaling that the socket listener has finished initializing.
        ReadyIndicator indicator = new ReadyIndicator();

        // The listener gets the port, user ID, shared request buffer and readiness latch; it is
        // then given the kernel settings and this manager.
        socketListener = new SocketListener( ApplicationManager.port, ApplicationManager.userID,
                ApplicationManager.requestBuffer, indicator );

        socketListener.setKernelArgs( kernelPort, kernelHostname, kernelAuthcode );
        socketListener.setAppManager( this );

        Thread socketListenerThread = new Thread( socketListener );

        // The thread is started while this monitor is held, and the isReady loop rechecks after
        // each wakeup; if readiness is already set, the wait is skipped.
        synchronized ( indicator ) {

            socketListenerThread.start();

            try {

                while ( !indicator.isReady() ) {

                    indicator.wait();
                }
            }
            catch ( InterruptedException xcpt ) {

                // An interrupt ends the wait early, and the method returns without readiness
                // having been confirmed.
                xcpt.printStackTrace();
            }
        }
    }

    /**
     * Never returns: each pass waits until the buffer has something, then repeatedly removes
     * element 0 and dispatches it until the buffer is empty.
     */
    private void processApplicationRequests() {

        while ( true ) {

            try {

                while ( requestBuffer.isEmpty() == true ) {
                    requestBuffer.wait();
                }
            }
            catch ( InterruptedException ixcpt ) {

                // An interrupt is only printed; the loop then drains whatever is queued and waits
                // again.
                ixcpt.printStackTrace();
            }

            while ( requestBuffer.isEmpty() == false ) {

                ApplicationRequest request = (ApplicationRequest)requestBuffer.remove( 0 );
                ApplicationRequestType requestType = request.getOperation();

                if ( requestType == ApplicationRequestType.EXIT ) {

                    applicationExited( request );
                }
                else if ( requestType == ApplicationRequestType.SHUTDOWN ) {

                    // SHUTDOWN ends the JVM with code 0 at once; requests still queued are not
                    // handled.
                    shutdown( EXIT_WITH_NO_ERROR );
                }
                else if ( requestType == ApplicationRequestType.EXITALLAPPS ) {

                    exitAllApps();

                }
                else if ( requestType == ApplicationRequestType.INTERRUPTALLAPPS ) {

                    // Only top-level MapletContext entries receive a user-exit shutdown request;
                    // nested applications are not visited directly.
                    applicationList.interruptAll();

                }

                /*
                 * Start applications based on requests in the buffer
                 */

                else if ( requestType == ApplicationRequestType.APPLICATION ||
                        requestType == ApplicationRequestType.APPLICATION_NO_KERNEL ||
                        requestType == ApplicationRequestType.APPLICATION_NEW_KERNEL ) {

                    // Failure to start one application is printed, and the loop moves on to the
                    // next request.
                    try {
                        startApplication( request );
                    }
                    catch ( ClassNotFoundException e ) {
                        e.printStackTrace();
                    }
                    catch ( NoSuchMethodException e ) {
                        e.printStackTrace();
                    }
                    catch ( InstantiationException e ) {
                        e.printStackTrace();
                    }
                    catch ( NotAnApplicationException e ) {
                        e.printStackTrace();
                    }
                    catch ( Exception e ) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Static because startFirstApplication also calls it; it relies on the state the constructor
     * created (thread group, lists, managers and buffer).
     */
    private static void startApplication(
        ApplicationRequest request ) throws Exception {

        Runnable app = null;
        Class appClass = null;

        try {

            // The request's application name must be a fully qualified class name reachable by
            // Class.forName.
            appClass = Class.forName( request.getApplicationName() );

            // Check to make sure that appName is an application
            boolean appFlag = false;
            // getInterfaces lists only directly declared interfaces, so a class that gets
            // Application only through a superclass or a sub-interface fails this check.
            Class[] interfaces = appClass.getInterfaces();

            for ( int i = 0; i < interfaces.length; i++ ) {

                // Each interface Class is loaded on first use and cached in a static field for
                // later requests.
                if ( interfaces[i].equals( ( applicationInterface == null ? ( applicationInterface = loadClass( "com.tallezo.applicationmanager.Application" ) ) //$NON-NLS-1$
                                        : applicationInterface ) ) ||
                        interfaces[i].equals( ( mathEngineApplicationInterface == null ? ( mathEngineApplicationInterface = loadClass( "com.tallezo.applicationmanager.MathEngineApplication" ) ) //$NON-NLS-1$
                                        : mathEngineApplicationInterface ) ) ) {

                    appFlag = true;
                }

            }

            if ( appFlag == false ) {
                throw new NotAnApplicationException( request.getApplicationName() );
            }

            // The constructor must match up with the application
            // arguments that were passed over.
            
            // Java can automatically convert primitive types the stronger types on method 
            // calls (int maps to double), but getConstructor does not consider this. It
            // has to have the exact types for the arguments. When a String gets passed in, 
            // it translates to String and not TextComponent or Object. This causes
            // some  problems in this 'dynamic loading' environment.

            Class[] argTypes = new Class[request.getApplicationArguments().length];

            // A top-level request (no parent) needs a public constructor taking one String per
            // argument, e.g. three arguments need (String, String, String).
            if ( request.getParent() == null ) {

                for ( int i = 0; i < request.getApplicationArguments().length; i++ ) {

                    argTypes[i] = Class.forName( "java.lang.String" ); //$NON-NLS-1$
                }
            }
            else {
                // A child request searches the public constructors for one with matching arity
                // where each parameter type equals the argument's runtime class or one of its
                // directly implemented interfaces. For example, an ArrayList argument matches a
                // List parameter.
                Object[] args = request.getApplicationArguments();

                Constructor[] constructors = appClass.getConstructors();
                for ( int i = 0; i < constructors.length; i++ ) {
                    boolean paramsMatch = false;
                    Class[] types = constructors[i].getParameterTypes();

                    if ( args.length == types.length ) {
                        // A zero-parameter constructor matches an empty argument list immediately.
                        if ( args.length == 0 ) {
                            paramsMatch = true;
                        }

                        for ( int j = 0; j < types.length; j++ ) {
                            Class type = types[j];
                            boolean foundClass = false;

                            if ( args[j].getClass().equals( type ) ) {
                                argTypes[j] = type;
                                foundClass = true;
                            }
                            else {
                                Class[] interfaces2 = args[j].getClass().getInterfaces();

                                for ( int k = 0; k < interfaces2.length; k++ ) {
                                    if ( interfaces2[k].equals( type ) ) {
                                        argTypes[j] = interfaces2[k];
                                        foundClass = true;
                                        break;
                                    }
                                }
                            }

                            // The first parameter that fits neither way ends the check of this
                            // constructor.
                            if ( foundClass == false ) {
                                break;
                            }
                            if ( j == types.length - 1 ) {
                                paramsMatch = true;
                            }
                        }

                        if ( paramsMatch ) {
                            break;
                        }
                        // Only thrown when the last constructor has the right arity but wrong
                        // types; any other failed scan leaves the decision to getConstructor
                        // below.
                        if ( i == constructors.length - 1 ) {
                            throw new NoSuchMethodException();
                        }

                    }
                }
            }
            // getConstructor finds only a public constructor whose parameter types exactly equal
            // argTypes.
            Constructor appConstructor = appClass.getConstructor( argTypes );
            app = (Runnable)appConstructor.newInstance( request.getApplicationArguments() );

        }
        catch ( Exception e ) {

            // Rethrown unchanged; processApplicationRequests prints it and continues.
            throw e;
        }

        if ( app != null ) {

            Thread appThread = new Thread( appMgrThreadGroup, app );

            if ( appThread == null ) {
                return;
            }

            // A MathEngineApplication receives the buffer returned by addToMathEngineManager,
            // which is null for no-kernel requests, top-level port-0 requests or failed
            // registration.
            if ( app instanceof MathEngineApplication ) {

                //add the request to a math engine and let it handle the request
                MathEngineRequestBuffer mathEngineRequestBuffer =
                        addToMathEngineManager( (Application)app, request );

                //pass the math engine request buffer in so that kernel
                //requests can be placed onto the kernel request queue
                ( (MathEngineApplication)app )
                        .setMathEngineRequest( mathEngineRequestBuffer );
            }

            //pass the app request buffer in so that application requests
            // can be placed onto the application request queue
            ( (Application)app ).setApplicationRequest( requestBuffer );

            // The windows of every top-level Maplet are disabled before the new app is recorded,
            // so the new app itself keeps its windows enabled.
            applicationList.disableApps();

            // A child with a parent is nested under that parent's node; otherwise it is appended
            // as a top-level entry and becomes getCurrentApp's result. If the parent is not in the
            // list, only a stack trace is printed.
            applicationList.addApplication( (Application)app, appThread, request.getParent(),
                    request.isAChild() );

            // The thread starts only after registration, so an EXIT request the app sends can find
            // it in the list.
            appThread.start();
        }
    }

    /**
     * APPLICATION with port 0 reuses the parent's engine, or creates a local one if the parent has
     * none; a top-level port-0 request gets null. A nonzero port connects a new engine to the
     * requested host. APPLICATION_NEW_KERNEL always creates a local engine, and any other type
     * returns null.
     */
    private static MathEngineRequestBuffer addToMathEngineManager(
        Application appThread,
        ApplicationRequest request ) throws InstantiationException {

        MathEngine mathEngine = null;
        MathEngineRequestBuffer mathEngineRequestBuffer = null;

        if ( request.getOperation() == ApplicationRequestType.APPLICATION ) {

            if ( request.getKernelPort() == 0 ) {

                if ( request.getParent() == null ) {
                    return null;
                }

                try {
                    // A MathEngineNotFoundException here means the parent has no engine, so a new
                    // one is created on this host with the command-line auth code.
                    mathEngine =
                            mathEngineManager.getMathEngine( request.getParent() );

                }
                catch ( MathEngineNotFoundException e ) {

                    //create a new math engine
                    mathEngine =
                            mathEngineManager.createMathEngine( 0, hostName, kernelAuthcode,
                                    request.getKernelArgs() );
                }

                try {
                    // If registration fails, the trace is printed and the app is started with a
                    // null engine buffer.
                    mathEngineRequestBuffer =
                            mathEngineManager.addApplication( appThread, mathEngine );

                }
                catch ( MathEngineNotFoundException e ) {

                    e.printStackTrace();
                    return null;
                }

            }
            else {

                mathEngine =
                        mathEngineManager.createMathEngine( request.getKernelPort(),
                                request.getKernelHost(), request.getKernelAuth(),
                                request.getKernelArgs() );

                try {
                    mathEngineRequestBuffer =
                            mathEngineManager.addApplication( appThread, mathEngine );

                }
                catch ( MathEngineNotFoundException e ) {

                    e.printStackTrace();
                    return null;
                }

            }
        }
        else if ( request.getOperation() == ApplicationRequestType.APPLICATION_NEW_KERNEL ) {

            // Always a fresh engine on port 0 using this host and the command-line auth code, with
            // the request's kernel arguments.
            mathEngine =
                    mathEngineManager.createMathEngine( 0, hostName, kernelAuthcode,
                            request.getKernelArgs() );

            try {
                mathEngineRequestBuffer = mathEngineManager.addApplication( appThread,
                        mathEngine );
            }
            catch ( MathEngineNotFoundException e ) {

                e.printStackTrace();
                return null;
            }
        }

        return mathEngineRequestBuffer;
    }

    /**
     * Handles an EXIT request. It shuts down each descendant of the exiting app, detaching
     * math-engine apps from their engines. It then removes the whole subtree, disposes the app if
     * it is a MapletContext, and re-enables the last top-level app.
     */
    private void applicationExited(
        ApplicationRequest request ) {

        try {

            Enumeration evt = applicationList.getApplicationTree( request.getApplication() );

            // Null means the app is no longer in the list, so a repeated exit for the same app
            // does nothing.
            if ( evt == null )
                return;

            // The breadth-first enumeration yields the exiting app's own node first, so it is
            // skipped. For A with children B and C and grandchild D under B, the order is A, B, C,
            // D, and only B, C and D are shut down here.
            evt.nextElement();

            // loop over the children and shut them down in turn
            while ( evt.hasMoreElements() ) {

                DefaultMutableTreeNode node = (DefaultMutableTreeNode)evt.nextElement();

                if ( node == null ) {
                    continue;
                }

                // stop the child app
                Application app = ( (ApplicationListElement)node.getUserObject() ).getApplication();

                if ( app == null ) {
                    continue;
                }

                // Descendants are shut down while still in the tree; the subtree is removed only
                // after the loop.
                app.shutdown();

                if ( app instanceof MathEngineApplication ) {
                    try {
                        mathEngineManager.removeApplication( app );
                    }
                    catch ( ApplicationNotFoundException anfxcpt ) {
                        anfxcpt.printStackTrace();
                    }
                }
            }

            // remove the parent and its subtree
            applicationList.removeApplicationTree( request.getApplication() );

            if ( request.getApplication() instanceof MapletContext ) {
                ( (MapletContext)request.getApplication() ).dispose();
            }

            // Only the last top-level entry's windows are re-enabled, and only if it is a
            // MapletContext.
            applicationList.enableApps();

        }
        catch ( NoSuchElementException xcpt ) {

            // The trace is printed, and the subtree removal and re-enabling are skipped if not yet
            // reached.
            xcpt.printStackTrace();
            return;
        }

        if ( applicationList.isEmpty() ) {
        }
    }

    void applicationDied(
        Thread appThread ) {

        // Any dead application thread ends the whole process with code -1.
        shutdown( EXIT_WITH_ERROR );
    }

    private static void setupLogging(

        ) {

        // Acts only when the system property maple.logging is exactly "on", building a path to
        // log4j.config in the user's home directory.
        if ( "on".equals( System.getProperty( "maple.logging" ) ) ) {

            String theSlash = System.getProperty( "file.separator" ); //$NON-NLS-1$
            String uh = System.getProperty( "user.home" ); //$NON-NLS-1$
            String propertiesFileName =
                    new StringBuffer().append( uh ).append( theSlash ).append(
                            "log4j.config" ).toString(); //$NON-NLS-1$
        }
    }

    private static void initializeHostName(

        ) {

        String hostnameName = null;

        try {

            // On a SecurityException or UnknownHostException, the trace is printed and hostName
            // becomes null; that null is then passed when a local math engine is created.
            InetAddress inetAddress = InetAddress.getLocalHost();
            hostnameName = inetAddress.getHostName();
        }
        catch ( SecurityException sxcpt ) {

            sxcpt.printStackTrace();
            hostnameName = null;
        }
        catch ( UnknownHostException uhxcpt ) {

            uhxcpt.printStackTrace();
            hostnameName = null;
        }

        ApplicationManager.hostName = hostnameName;

    }

    private static void shutdown(
        int val ) {

        // Ends the JVM directly; running applications are not notified first.
        System.exit( val );
    }

    private void exitAllApps() {

        // Closes all MapletError dialogs, then calls shutdown on each top-level MapletContext;
        // nested applications are not visited directly.
        MapletError.disposeAll();
        applicationList.exitAll();
    }

    public ApplicationList getAppList() {
        // The list is static, so every instance returns the same shared object.
        return applicationList;
    }

    /**
     * Lazily filled caches for the two interfaces checked in startApplication.
     */
    static Class applicationInterface;
    static Class mathEngineApplicationInterface;

    static Class loadClass(
        String className ) {

        try {
            return Class.forName( className );
        }
        catch ( ClassNotFoundException x ) {
            // Converts the checked ClassNotFoundException into an unchecked NoClassDefFoundError,
            // keeping the original as its cause, so the lazy cache expressions need no try block.
            throw (NoClassDefFoundError)( new NoClassDefFoundError().initCause( x ) );
        }
    }

    /**
     * Thrown when the loaded class directly implements neither Application nor
     * MathEngineApplication; its message is the class name.
     */
    private static class NotAnApplicationException extends Exception {

        private NotAnApplicationException(
            String errMsg ) {

            super( errMsg );
        }
    }
}
