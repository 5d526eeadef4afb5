/*
 * Keeps a list of running math engines, each paired with its worker thread, its request buffer and
 * the applications using it. createMathEngine builds an engine through the factory, starts its
 * thread, waits for the thread to signal readiness and appends a list element. addApplication then
 * attaches an application to that engine and returns the request buffer through which the
 * application talks to it. removeApplication detaches an application and, when the element is
 * empty and marked for destruction, disposes the buffer, shuts the thread down and drops the
 * element. Every lookup is a linear scan of the list.
 */
package com.tallezo.applicationmanager;

import com.ibm.log4j.Category;
import com.ibm.log4j.Log;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine;
import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngineFactory;
import com.tallezo.mathconnection.MathEngine;

import java.util.ArrayList;
import java.util.Objects;

class MathEngineManager {

    private static Log log = ApplicationManager.log;
    /**
     * Category attached to every info message this class logs.
     */
    private static final Category APP_MATHENGINEMANAGER = new Category("App.MathEngineManager");
    
    /**
     * One factory per manager; it builds the Maple local OEM engines that createMathEngine
     * registers.
     */
    private MapleLocalOEMEngineFactory factory;

    /**
     * Raw list that holds only MathEngineListElement objects, so every lookup casts each entry
     * back to that type.
     */
    private ArrayList mathEngineList;
    
    MathEngineManager()   {
        factory = new MapleLocalOEMEngineFactory();
        this.mathEngineList = new ArrayList();
    }

    // Thrown when no list element matches the requested application or math engine
    private static class ElementNotFoundException extends Exception {
    
    }

    /*
     * Tries to add a new application to the math engine manager. If the math engine is found,
     * then it adds the new application to the list of applications using that engine and returns
     * the engine's request buffer. If the math engine is not found, a MathEngineNotFoundException
     * is thrown.
     */
    MathEngineRequestBuffer addApplication(Application a, MathEngine me) throws MathEngineNotFoundException {
        Debug.precondition( a != null && me != null, "MathEngineManager -- addApplication: invalid parameters." );
        
        WMILogging.info( APP_MATHENGINEMANAGER, "Adding application." );
        
        try {
            // The engine lookup matches by reference and adds the application to that element; the
            // lookup by application then returns the first element whose list holds it. Adding an
            // application that is already present stores it twice, and each removeApplication call
            // takes out only one occurrence.
            getMathEngineListElement(me).addApplication(a);
            return getMathEngineListElement(a).getRequest();
        } catch (ElementNotFoundException enfe) {
            throw new MathEngineNotFoundException();
        }
    }
    
    /*
     * Tries to remove an application from the list. If the math engine the application was using
     * has no other application clients, then it destroys the engine and its thread.
     */
    void removeApplication(Application a) throws ApplicationNotFoundException{
        Debug.precondition( a != null, "MathEngineManager -- removeApplication: invalid parameters." );
        
        WMILogging.info( APP_MATHENGINEMANAGER, "Removing application." );

        MathEngineListElement me;
        try {
            // An application listed in no element becomes ApplicationNotFoundException; the
            // element's own removeApplication can also throw that exception directly.
            me = getMathEngineListElement(a);
            me.removeApplication(a);
        } catch (ElementNotFoundException enfe) {
            throw new ApplicationNotFoundException();
        }
        
        // Teardown runs only when the last application has left and the element was created with
        // destroyWhenNoApps set, which createMathEngine does by passing true.
        if (me.hasNoApplications() && me.destroy()) {
            // Destroy the engine and the engine thread
            WMILogging.info( APP_MATHENGINEMANAGER, "Shutting down the math engine and its thread." );
            // The cast relies on createMathEngine having built a MapleMathEngineRequestBuffer.
            // dispose() calls notify() without taking a lock, so the caller must hold the buffer's
            // monitor, and this block provides it.
            MapleMathEngineRequestBuffer request = (MapleMathEngineRequestBuffer) me.getRequest();
            synchronized (request) {
                request.dispose();
            }
            
            MapleMathEngineThread mmet = me.getMathEngineThread();
            // MathEngineThread.shutdown calls notify() on its request buffer, which needs that
            // buffer's monitor; createMathEngine hands this same buffer to the thread, so holding
            // it here meets that need.
            synchronized (request) {
                mmet.shutdown();
            }
            // Once the element is gone, later lookups for this engine, its applications or its
            // host and port throw not-found exceptions.
            mathEngineList.remove(me);
        }
    }
    
    /*
     * Starts up a new math engine and its thread and adds a new element to the list.
     */
    MathEngine createMathEngine(int port, String host, String authentication_code, String[] args) throws InstantiationException {
        // Port 0 passes the check, and a failure is reported through Debug.precondition.
        Debug.precondition( (port >= 0) && 
                            (host != null) && 
                            (authentication_code != null) && 
                            (args != null), "MathEngineManager -- createMathEngine: invalid parameters." );
            
        WMILogging.info( APP_MATHENGINEMANAGER, new StringBuffer("Connecting to MathEngine on machine ").append(host).
                    append(" and port ").append(port).append(".").toString() );

        // The factory result is cast to MapleLocalOEMEngine, and getMathEngine(int, String)
        // depends on that type to read the host and port.
        MapleLocalOEMEngine mathEngine = (MapleLocalOEMEngine) factory.create(host, port, authentication_code, args);

        // The buffer wraps the engine and is shared with the worker thread, which also receives
        // the ready indicator so it can signal when it has started.
        MapleMathEngineRequestBuffer request = new MapleMathEngineRequestBuffer(mathEngine);
        ReadyIndicator ri = new ReadyIndicator();
        MapleMathEngineThread mathEngineThread = new MapleMathEngineThread(mathEngine,
                                                                            request,
                                                                            ri);
        Thread thread = new Thread(mathEngineThread);

        // Wait until the engine thread reports that it is ready
        synchronized (ri) {
            // The thread starts while this thread holds ri's monitor, so the engine thread cannot
            // notify on ri before wait() is reached: notifying needs the same monitor, and wait()
            // releases it. The while loop rechecks ready, so a wakeup that comes before the flag
            // is set simply waits again.
            thread.start();

            try {
                while (!ri.ready) {
                    ri.wait();
                }
            } catch (InterruptedException ie) {
                // An interrupt is reported through Debug.assert__2 with a false condition, and the
                // method then goes on to register the engine.
                Debug.assert__2( false, "MathEngineManager: wait interrupted" );
            }
        }
                
        // Engines created here are marked to be destroyed once their last application is removed.
        MathEngineListElement listElement = new MathEngineListElement(mathEngine, mathEngineThread, request, true);
                    
        Debug.assert__2( listElement != null, "MathEngineManager -- addMathEngine: could not create list element." );
        
        mathEngineList.add(listElement);
        return mathEngine;
    }
    
    /*
     * Gets the application's math engine.
     */
    MathEngine getMathEngine(Application a) throws MathEngineNotFoundException {
        Debug.precondition( a != null, "MathEngineManager -- getMathEngine: invalid parameters." );
        
        WMILogging.info( APP_MATHENGINEMANAGER, "Getting the application's math engine." );
        
        MathEngineListElement me;
        
        try {
            me = getMathEngineListElement(a);
        } catch (ElementNotFoundException enfe) {
            throw new MathEngineNotFoundException();
        }
        
        // The raw engine is returned here, not the request buffer that addApplication hands out.
        return me.getMathEngine();

    }
    
    /*
     * Gets the math engine with the specified port and host name.
     */
    MathEngine getMathEngine(int port, String host) throws MathEngineNotFoundException {
        Debug.precondition( (port >= 0) && (host != null), "MathEngineManager -- getMathEngine: invalid parameters." );
        
        WMILogging.info( APP_MATHENGINEMANAGER, new StringBuffer("Getting the math engine for ").append(port).
                    append(" and ").append(host).toString() );
        /*
         * Try to find the math engine based on the host name and port number
         */
        MathEngine me;

        // The first element whose engine matches both values wins. For example, with engines on
        // host h at ports 5000 and 5001, a lookup of (5001, h) returns the second. Objects.equals
        // allows the engine to report a null host name.
        for( int i = 0; i < mathEngineList.size(); i++ ) {
            me = ((MathEngineListElement) mathEngineList.get(i)).getMathEngine();
            if ((((MapleLocalOEMEngine) me).getPortNumber() == port) && 
                Objects.equals(((MapleLocalOEMEngine) me).getHostName(), host))      {
                return me;
            }
        }
        
        // An empty list or a list with no match ends here.
        throw new MathEngineNotFoundException();
    }

    /**
     * Scans elements in list order; ArrayList.contains compares with equals, and the first element
     * listing the application is returned.
     */
    private MathEngineListElement getMathEngineListElement( Application app ) throws ElementNotFoundException {
        Debug.precondition( app != null, "MathEngineManager -- getMathEngineListElement: invalid parameters." );

        MathEngineListElement mle;
        
        for( int i = 0; i < mathEngineList.size(); i++ ) {

            mle = (MathEngineListElement) mathEngineList.get(i);

            if (mle.containsApplication(app)) {
                return mle;
            }
        }
        
        throw new ElementNotFoundException();
    }
    
    private MathEngineListElement getMathEngineListElement( MathEngine me ) throws ElementNotFoundException {
        Debug.precondition( me != null, "MathEngineManager -- getMathEngineListElement: invalid parameters." );

        MathEngineListElement mle;
        
        for( int i = 0; i < mathEngineList.size(); i++ ) {

            mle = (MathEngineListElement) mathEngineList.get(i);

            // Matching is by reference identity rather than equals, so only the exact object that
            // createMathEngine returned is found.
            if (mle.getMathEngine() == me) {
                return mle;
            }
        }
        
        throw new ElementNotFoundException();
    }

    /**
     * Ties one engine to its worker thread, its request buffer and the applications currently
     * using it. As a non-static inner class, each element keeps a reference to its manager.
     */
    private class MathEngineListElement {

        private MathEngine engine;
        private MapleMathEngineThread thread;
        private MathEngineRequestBuffer requestBuffer;
        /**
         * Allows duplicate entries; contains and remove compare with equals.
         */
        private ArrayList applications;
        private boolean destroyWhenNoApps;
        
        MathEngineListElement(MathEngine e, MapleMathEngineThread t, MathEngineRequestBuffer r, boolean d) {
        
            this.engine = e;
            this.thread = t;
            this.requestBuffer = r;
            this.applications = new ArrayList();
            this.destroyWhenNoApps = d;
            
        }
        
        MathEngine getMathEngine() {
            return engine;
        }
        
        MapleMathEngineThread getMathEngineThread() {
            return thread;
        }

        MathEngineRequestBuffer getRequest() {
            return requestBuffer;
        }
        
        /**
         * Only reports the flag; MathEngineManager.removeApplication performs the actual teardown
         * when this returns true.
         */
        boolean destroy() {
            return destroyWhenNoApps;
        }
        
        boolean containsApplication(Application a) {
            Debug.precondition( a != null, "MathEngineListElement -- containsApplication: invalid parameters." );

            return applications.contains(a);
        }
        
        boolean hasNoApplications() {
            return applications.isEmpty();
        }
        
        void addApplication(Application a)   {
            Debug.precondition( a != null, "MathEngineListElement -- addApplication: invalid parameters." );

            applications.add(a);

        }
        
        void removeApplication(Application a) throws ApplicationNotFoundException  {
            Debug.precondition( a != null, "MathEngineListElement -- removeApplication: invalid parameters." );

            // ArrayList.remove(Object) removes the first equal entry and returns false when there
            // is none, which is turned into ApplicationNotFoundException.
            if (!applications.remove(a)) {
                throw new ApplicationNotFoundException();
            }
        }
        
    }
    
    
}
