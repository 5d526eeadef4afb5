/*
 * Serves as the MathEngine an application sees and as the first-in, first-out queue that the
 * engine thread drains. Most calls wrap their arguments in a MathEngineRequest, append it and
 * notify the waiting thread. getName, getVersion, isBusy and stop go straight to the engine on the
 * caller's thread instead. Overloads that take a MathEngineApplication first record it in a shared
 * field under the buffer's monitor, and every request built afterwards is tagged with the most
 * recently recorded application, which is where the engine thread sends errors.
 */
package com.tallezo.applicationmanager;

import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathconnection.MathEngineCallbackListener;
import com.tallezo.mathconnection.MathEngineDisposedException;
import com.tallezo.mathconnection.MathEngineResultListener;
import com.tallezo.mathconnection.MathEngineStatusListener;
import com.tallezo.mathconnection.MathEngineStreamCallbackListener;
import com.tallezo.mathobject.MathObject;

/**
 *	
 *  Requests from an application are not sent to the engine directly;
 *  they are put on this buffer and picked up by the engine thread.
 *
 */

public class MathEngineRequestBuffer extends java.util.ArrayList implements MathEngine {

	/**
	 * Target of the direct calls; queued requests are executed on the engine the thread was given.
	 */
	private MathEngine engine;
	/**
	 * Shared by all callers: a request made through an overload without an application is
	 * attributed to whoever set this last, and it stays null until some caller sets it.
	 */
	private MathEngineApplication application;

	public MathEngineRequestBuffer(MathEngine engine) {
		super();
		this.engine = engine;
		this.application = null;
	}

	public String getName() {
		// Answered by the engine on the caller's thread, not through the queue.
		return this.engine.getName();
	}

	public String getVersion() {
		return this.engine.getVersion();
	}

	public void dispose(MathEngineApplication application) {
		// Records the requester and queues within one hold of the monitor, so another caller
		// cannot change the application between the two steps.
		synchronized (this) {
			this.application = application;
			dispose();
		}
	}

	/**
	 * Takes no lock itself; notify() requires the caller to hold this monitor, as the application
	 * overload and MathEngineManager.removeApplication do.
	 */
	public void dispose() {
		String[] param = new String[1];
		param[0] = "<acml><reply_modal/></acml>";
		add(new MathEngineRequest(this.application, MapleEngineRequestType.DISPOSE, param, null));
		this.notify();

	}

	public void disconnect(MathEngineApplication application, String applicationName) {
		synchronized (this) {
			this.application = application;
			disconnect(applicationName);
		}
	}

	public void disconnect(String applicationName) {
		// Stops a running evaluation directly on the engine before queuing DISCONNECT; requests
		// already queued still run ahead of it.
		synchronized (this) {
			stop();
			Object[] param = new Object[1];
			param[0] = applicationName;
			add(new MathEngineRequest(this.application, MapleEngineRequestType.DISCONNECT, param, null));
			// Wakes the engine thread if it is blocked in wait() on this buffer.
			this.notify();
		}
	}

	public void evaluate(MathObject maple, MathEngineApplication application) {
		// A null identifier makes the engine thread call the single-argument evaluate.
		evaluate(null, maple, application);
	}

	public void evaluate(String engineIdentifier, MathObject maple, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			evaluate(engineIdentifier, maple);
		}
	}

	public void evaluate(MathObject maple) {
		evaluate(null, maple);
	}

	/**
	 * Takes this object's monitor itself, so callers may or may not already hold it.
	 */
	public void evaluate(String engineIdentifier, MathObject maple) {
		// The engine thread rejects the request if slot 0 is neither null nor a String, or if slot
		// 1 is not a MathObject.
		synchronized (this) {
			Object[] param = new Object[2];
			param[0] = engineIdentifier;
			param[1] = maple;
			add(new MathEngineRequest(this.application, MapleEngineRequestType.EVALUATE, param, null));
			this.notify();
		}
	}

	public void evaluate(MathObject maple, MathEngineResultListener listener, MathEngineApplication application) {
		evaluate(null, maple, listener, application);
	}

	public void evaluate(String engineIdentifier, MathObject maple, MathEngineResultListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			evaluate(maple, listener);
		}
	}

	public void evaluate(MathObject maple, MathEngineResultListener listener) {
		evaluate(null, maple, listener);
	}

	public void evaluate(String engineIdentifier, MathObject maple, MathEngineResultListener listener) {
	}

	public void stop(MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			stop();
		}
	}

	public void stop() {
		// Only a busy engine is told to stop; a disposed-engine exception is ignored, so stopping
		// after disposal does nothing.
		if (isBusy()) {
			try {
				this.engine.stop();
			} catch (MathEngineDisposedException ex1) {}
		}
	}

	public void restart(MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			restart();
		}
	}

	public void restart() {
		// Queued with no parameters; the engine thread reports a disposed engine or an evaluation
		// in progress back to the requester.
		add(new MathEngineRequest(this.application, MapleEngineRequestType.RESTART, null, null));
		this.notify();
	}

	/**
	 * Also read by stop(), on the caller's thread.
	 */
	public boolean isBusy() {
		return this.engine.isBusy();
	}

	public void addMathEngineResultListener(MathEngineResultListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			addMathEngineResultListener(listener);
		}
	}

	/**
	 * Like dispose(), the listener overloads without an application call notify() without locking,
	 * so callers must already hold this monitor.
	 */
	public void addMathEngineResultListener(MathEngineResultListener listener) {
		Object[] param = new Object[1];
		param[0] = listener;
		add(new MathEngineRequest(this.application, MapleEngineRequestType.ADD_RESULT_LISTENER, param, null));
		this.notify();
	}

	public void removeMathEngineResultListener(MathEngineResultListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			removeMathEngineResultListener(listener);
		}
	}

	/**
	 * Removal is queued like addition, so it takes effect only after every earlier request has
	 * run.
	 */
	public void removeMathEngineResultListener(MathEngineResultListener listener) {
		Object[] param = new Object[1];
		param[0] = listener;
		add(new MathEngineRequest(this.application, MapleEngineRequestType.REMOVE_RESULT_LISTENER, param, null));
		this.notify();
	}

	public void addMathEngineStatusListener(MathEngineStatusListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			addMathEngineStatusListener(listener);
		}
	}

	public void addMathEngineStatusListener(MathEngineStatusListener listener) {
		Object[] param = new Object[1];
		param[0] = listener;
		add(new MathEngineRequest(this.application, MapleEngineRequestType.ADD_STATUS_LISTENER, param, null));
		this.notify();
	}

	public void removeMathEngineStatusListener(MathEngineStatusListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			removeMathEngineStatusListener(listener);
		}
	}

	public void removeMathEngineStatusListener(MathEngineStatusListener listener) {
		Object[] param = new Object[1];
		param[0] = listener;
		add(new MathEngineRequest(this.application, MapleEngineRequestType.REMOVE_STATUS_LISTENER, param, null));
		this.notify();
	}

	public void addMathEngineCallbackListener(MathEngineCallbackListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			addMathEngineCallbackListener(listener);
		}
	}

	public void addMathEngineCallbackListener(MathEngineCallbackListener listener) {
		Object[] param = new Object[1];
		param[0] = listener;
		add(new MathEngineRequest(this.application, MapleEngineRequestType.ADD_CALLBACK_LISTENER, param, null));
		this.notify();
	}

	public void removeMathEngineCallbackListener(MathEngineCallbackListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			removeMathEngineCallbackListener(listener);
		}
	}

	public void removeMathEngineCallbackListener(MathEngineCallbackListener listener) {
		Object[] param = new Object[1];
		param[0] = listener;
		add(new MathEngineRequest(this.application, MapleEngineRequestType.REMOVE_CALLBACK_LISTENER, param, null));
		this.notify();
	}

	public void addMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			addMathEngineStreamCallbackListener(listener);
		}
	}

	public void addMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener) {
		Object[] param = new Object[1];
		param[0] = listener;
		add(new MathEngineRequest(this.application, MapleEngineRequestType.ADD_STREAM_CALLBACK_LISTENER, param, null));
		this.notify();
	}

	public void removeMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener, MathEngineApplication application) {
		synchronized (this) {
			this.application = application;
			removeMathEngineStreamCallbackListener(listener);
		}
	}

	public void removeMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener) {
		Object[] param = new Object[1];
		param[0] = listener;
		add(new MathEngineRequest(this.application, MapleEngineRequestType.REMOVE_STREAM_CALLBACK_LISTENER, param, null));
		this.notify();
	}

	public String dump(String mathObjectName) {
		return "";
	}
}
