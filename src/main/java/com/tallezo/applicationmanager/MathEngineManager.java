/*
 * Keeps the list of running engines, each paired with its request thread, its request buffer and
 * the applications attached to it. createMathEngine builds an engine, starts its thread and waits
 * until the thread is serving. addApplication attaches an application to an existing engine and
 * hands back that engine's buffer, through which the application sends its requests.
 * removeApplication detaches the application; once an engine that is flagged for teardown has no
 * applications left, it queues a dispose, stops the thread and drops the entry. Lookups scan the
 * list linearly, by engine identity, by application membership, or by port and host name.
 */
package com.tallezo.applicationmanager;

import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine;
import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngineFactory;
import com.tallezo.mathconnection.MathEngine;

class MathEngineManager {

	private static final String APP_MATHENGINEMANAGER = "App.MathEngineManager";

	private MapleLocalOEMEngineFactory factory = new MapleLocalOEMEngineFactory();
	/**
	 * Holds MathEngineListElement entries in creation order; each lookup returns the first match.
	 */
	private java.util.ArrayList mathEngineList = new java.util.ArrayList();

	/**
	 *  Registers the application with the given engine and returns the
	 *  request buffer of the engine the application now belongs to.
	 */

	MathEngineRequestBuffer addApplication(Application application, MathEngine engine) throws MathEngineNotFoundException {
		try {
			// The application is added by engine, but the buffer is found again by application, so
			// if the application was already attached elsewhere, the first element that lists it
			// wins.
			getMathEngineListElement(engine).addApplication(application);
			return  getMathEngineListElement(application).getRequest();
		} catch (ElementNotFoundException ex) {
			throw new MathEngineNotFoundException();
		}
	}

	void removeApplication(Application application) throws ApplicationNotFoundException {
		MathEngineListElement target = null;
		try {
			target = getMathEngineListElement(application);
			target.removeApplication(application);
		} catch (ElementNotFoundException ex) {
			throw new ApplicationNotFoundException();
		}

		// Only elements created with destroyWhenNoApps set to true are torn down; createMathEngine
		// always passes true.
		if (target.hasNoApplications() && target.destroy()) {
			// The buffer's dispose() calls notify(), which requires holding the buffer's monitor.
			synchronized (target.getRequest()) {
				((MapleMathEngineRequestBuffer) target.getRequest()).dispose();
			}
			target.getMathEngineThread().shutdown();
			mathEngineList.remove(target);
		}
	}
	/*
	 * called to start a Maple engine together with its request thread
	 *
	 */
    MathEngine createMathEngine(int port, String engineURL,
								String workingDir,
								String[] engineOptions) 
				throws InstantiationException {
		
	    MapleLocalOEMEngine    Engine =  (MapleLocalOEMEngine) factory.create(engineURL, port, workingDir, engineOptions);
		MapleMathEngineRequestBuffer   requestBuffer = 
				new MapleMathEngineRequestBuffer(Engine);
   	    ReadyIndicator threadReady = new ReadyIndicator();
		
		// now create the thread for the Engine
		
		MapleMathEngineThread   engineThread = new MapleMathEngineThread(Engine, requestBuffer, threadReady);
        Thread thread = new Thread(engineThread);

		// wait for thread to be ready.
		
		synchronized (threadReady) {
			thread.start();
			try {	
				while(!threadReady.isReady())	
					threadReady.wait();
			} catch (java.lang.InterruptedException e) {
				// After an interruption, the engine is still registered, whether or not the thread
				// has signalled ready.
				e.printStackTrace();
			}
		}
			
		// add it to the collection...
		MathEngineListElement melement =
			new MathEngineListElement(Engine, engineThread, requestBuffer, true);
		mathEngineList.add(melement);
		return (MathEngine)Engine;
    }

	MathEngine getMathEngine(Application application) throws MathEngineNotFoundException {
		MathEngineListElement target = null;
		try {
			target = getMathEngineListElement(application);
		} catch (ElementNotFoundException ex) {
			throw new MathEngineNotFoundException();
		}
		return target.getMathEngine();
	}

    MathEngine getMathEngine(int port, String engineURL) throws MathEngineNotFoundException {
		MathEngine engine = null;

		for(int i = 0 ; i < mathEngineList.size() ; i++) {
			engine  = (((MathEngineListElement)mathEngineList.get(i)).getMathEngine());
			// Every engine is cast to MapleLocalOEMEngine; a match needs the same port and an
			// equal host name.
			if ( ((MapleLocalOEMEngine)engine).getPortNumber() == port && 
			     ((MapleLocalOEMEngine)engine).getHostName().equals(engineURL)) {
				return engine;
			}
		}	
			
		throw new MathEngineNotFoundException();
    }


	private MathEngineListElement getMathEngineListElement(Application application) throws ElementNotFoundException {
		MathEngineListElement targetElement;

		for (int i = 0; i < mathEngineList.size(); i++) {
			targetElement = (MathEngineListElement) mathEngineList.get(i);
			if (targetElement.containsApplication(application))
				return targetElement;
		}
		throw new ElementNotFoundException();
	}

	private MathEngineListElement getMathEngineListElement(MathEngine searchEngine) throws ElementNotFoundException {
		MathEngineListElement targetElement;

		for (int i = 0; i < mathEngineList.size(); i++) {
			targetElement = (MathEngineListElement) mathEngineList.get(i);
			if (targetElement.getMathEngine() == searchEngine)
				return targetElement;
		}
		throw new ElementNotFoundException();
	}

	/**
	 * Private signal for a failed list lookup; the package-level methods turn it into
	 * MathEngineNotFoundException or ApplicationNotFoundException.
	 */
	private static class ElementNotFoundException extends Exception {

		ElementNotFoundException() {
			super();
		}

		ElementNotFoundException(String message) {
			super(message);
		}
	}

	private static class MathEngineListElement {
		private MathEngine engine;
		private MapleMathEngineThread thread;
		private MathEngineRequestBuffer requestBuffer; 
		private java.util.ArrayList applications;
		private boolean destroyWhenNoApps;

		MathEngineListElement(MathEngine engine, MapleMathEngineThread thread, MathEngineRequestBuffer requestBuffer, boolean destroyWhenNoApps) {
			this.engine = engine;
			this.thread = thread;
			this.requestBuffer = requestBuffer; 
			this.applications = new java.util.ArrayList();
			this.destroyWhenNoApps = destroyWhenNoApps;
		}

		MathEngine getMathEngine() {
			return this.engine;
		}

		MapleMathEngineThread getMathEngineThread() {
			return this.thread;
		}

		MathEngineRequestBuffer getRequest() {
			return this.requestBuffer;
		}

		boolean destroy() {
			return this.destroyWhenNoApps;
		}

		boolean containsApplication(Application application) {
			return this.applications.contains(application);
		}

		boolean hasNoApplications() {
			return this.applications.isEmpty();
		}

		void addApplication(Application application) {
			this.applications.add(application);
		}

		void removeApplication(Application application) throws ApplicationNotFoundException {
			// ArrayList.remove matches by equals and removes only the first occurrence, so an
			// application added twice stays listed once.
			if (!this.applications.remove(application))
				throw new ApplicationNotFoundException();
		}
	}
}
