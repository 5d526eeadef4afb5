/*
 * Runs on its own thread as the only consumer of a Maple request buffer. It holds the buffer's
 * monitor for its whole life and lets go of it only inside wait(), so producers that add and
 * notify under the same monitor cannot slip a request in between the emptiness check and the wait.
 * It takes each queued MathEngineRequest in order and calls the matching method on the local OEM
 * engine, and reports failures back to the requesting application through mathEngineError. The
 * loop ends on a DISCONNECT request, on shutdown() from the base class, or if the wait is
 * interrupted.
 */
package com.tallezo.applicationmanager;

import com.tallezo.maplets.MapletError;
import com.tallezo.mathconnection.EvaluationInProgressException;
import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine;
import com.tallezo.mathconnection.MathEngineCallbackListener;
import com.tallezo.mathconnection.MathEngineDisposedException;
import com.tallezo.mathconnection.MathEngineResultListener;
import com.tallezo.mathconnection.MathEngineStatusListener;
import com.tallezo.mathconnection.MathEngineStreamCallbackListener;
import com.tallezo.mathobject.MathObject;

/**
 * Thread that takes queued requests off the request buffer and runs them
 * on the Maple engine.
 */

class MapleMathEngineThread extends MathEngineThread {

	/**
	 * Every request is executed on this engine; the buffer and ready indicator are inherited
	 * fields, set in the constructor.
	 */
	private MapleLocalOEMEngine mathEngine; 

	/**
	 * Must run before the thread starts, because run() synchronizes on both requestBuffer and
	 * threadReady.
	 */
	MapleMathEngineThread(MapleLocalOEMEngine mathEngine, MapleMathEngineRequestBuffer requestBuffer, ReadyIndicator threadReady) {
		super();
		this.mathEngine = mathEngine;
		this.requestBuffer = requestBuffer;
		this.threadReady = threadReady;
	}

	public void run() {
		// Held until run returns, so while a batch is being processed, producers block in their
		// synchronized adds until the thread waits again.
		synchronized(requestBuffer) {

	    // The creator holds threadReady while starting this thread, so this block runs only once
	    // the creator has begun waiting and the notify cannot be lost.
	    synchronized(threadReady) {
		threadReady.setReady(true);
		threadReady.notify();
	    }

			// Reset on entry, so shutdown() takes effect only once the loop below is running.
			shutdown = false;

	    while(!shutdown) {
				// wait until we get something
		try {
		    // The loop checks both conditions again after each wake-up, including spurious ones
		    // and a notify from shutdown().
		    while (requestBuffer.isEmpty() && !shutdown) {
			requestBuffer.wait();
		    }
		} catch (java.lang.InterruptedException except) {
		    // An interruption is treated as fatal: the user is told, and the thread stops instead
		    // of serving further requests.
		    except.printStackTrace();
		    MapletError.showError("maplet system error happened\nClose this maplet and try again", "Maplet Error");
		    shutdown = true;
		}

				// now process all the stuff in the buffer

		if (shutdown)
		    break;
		// Drains every queued request before it waits again. The shutdown flag is not checked
		// here, so requests queued behind a DISCONNECT in the same batch still run.
		while (!requestBuffer.isEmpty()) {
		    // Removing index 0 makes the buffer first-in, first-out: requests run in the order
		    // they were added.
		    MathEngineRequest newRequest = (MathEngineRequest) requestBuffer.remove(0);
		    // Commands are matched by identity against the request-type constants.
		    MapleEngineRequestType command = (MapleEngineRequestType) newRequest.getOperation();
		    Object [] args = newRequest.getParameters();
		    if (command == MapleEngineRequestType.GET_NAME) 
			mathEngine.getName();
		    else if (command == MapleEngineRequestType.GET_VERSION) 
			mathEngine.getVersion();
		    else if (command == MapleEngineRequestType.DISPOSE) 
			mathEngine.dispose();
		    else if (command == MapleEngineRequestType.DISCONNECT) {
			// args[0] is the application name queued by MathEngineRequestBuffer.disconnect; the
			// flag ends the outer loop once this batch is drained.
			mathEngine.disconnect((String) args[0]);
			shutdown = true;
		    } else if (command == MapleEngineRequestType.EVALUATE) {
			// A null identifier is allowed and selects the single-argument evaluate; continuing
			// here skips only this request, not the whole thread.
			if (!(args[0] instanceof String) && args[0] != null ) {
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_MATH_OBJECT, "");
			    continue;
			}
			// The error is reported and the request is skipped, so a non-MathObject argument
			// never reaches the cast below.
			if (!(args[1] instanceof MathObject)) {
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_MATH_OBJECT, "");
			    continue;
			}
			// A disposed or interrupted evaluation is reported to the requester with the
			// exception's localized message, and the thread goes on with the next request.
			try {
			    if (args[0] != null )
				mathEngine.evaluate((String)args[0], (MathObject)args[1]);
			    else
				mathEngine.evaluate((MathObject)args[1]);
			} catch (MathEngineDisposedException disopEx) {
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.ENGINE_DISPOSED, disopEx.getLocalizedMessage());
			} catch (java.lang.InterruptedException intEx) {
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.EVALUATE_INTERRUPTED, intEx.getLocalizedMessage());
			}
		    } else if (command == MapleEngineRequestType.STOP) 
			mathEngine.stop();
		    else if (command == MapleEngineRequestType.RESTART) {
			try {
			    // A restart can fail because the engine was disposed or is still evaluating; each
			    // case maps to its own error type.
			    mathEngine.restart();
			} catch (MathEngineDisposedException disopEx) {
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.ENGINE_DISPOSED, disopEx.getLocalizedMessage());
			} catch (EvaluationInProgressException evalEx) {
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.EVALUATION_IN_PROGRESS, evalEx.getLocalizedMessage());
			}
		    } else if (command == MapleEngineRequestType.IS_BUSY) 
			mathEngine.isBusy();
		    else if (command == MapleEngineRequestType.GET_ALLOCATED_MEMORY_SIZE) 
			mathEngine.getAllocatedMemorySize();
		    else if (command == MapleEngineRequestType.GET_USED_MEMORY_SIZE) 
			mathEngine.getUsedMemorySize();
		    else if (command == MapleEngineRequestType.GET_TIME_USED) 
			mathEngine.getTimeUsed();
		    else if (command == MapleEngineRequestType.ADD_RESULT_LISTENER) {
			// As with evaluate, the error is reported and the request is skipped.
			if (!(args[0] instanceof MathEngineResultListener))
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");	    
			else
			    mathEngine.addMathEngineResultListener((MathEngineResultListener)args[0]);
		    } else if (command == MapleEngineRequestType.REMOVE_RESULT_LISTENER) {
			if (!(args[0] instanceof MathEngineResultListener))
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");	    
			else
			    mathEngine.removeMathEngineResultListener((MathEngineResultListener)args[0]);
		    } else if (command == MapleEngineRequestType.ADD_STATUS_LISTENER) {
			if (!(args[0] instanceof MathEngineStatusListener))
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");	    
			else
			    mathEngine.addMathEngineStatusListener((MathEngineStatusListener)args[0]);
		    } else if (command == MapleEngineRequestType.REMOVE_STATUS_LISTENER) {
			if (!(args[0] instanceof MathEngineStatusListener))
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");	    
			else
			    mathEngine.removeMathEngineStatusListener((MathEngineStatusListener)args[0]);
		    } else if (command == MapleEngineRequestType.ADD_CALLBACK_LISTENER) {
			if (!(args[0] instanceof MathEngineCallbackListener))
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");	    
			else
			    mathEngine.addMathEngineCallbackListener((MathEngineCallbackListener)args[0]);
		    } else if (command == MapleEngineRequestType.REMOVE_CALLBACK_LISTENER) {
			if (!(args[0] instanceof MathEngineCallbackListener))
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");	    
			else
			    mathEngine.removeMathEngineCallbackListener((MathEngineCallbackListener)args[0]);
		    } else if (command == MapleEngineRequestType.ADD_STREAM_CALLBACK_LISTENER) {
			if (!(args[0] instanceof MathEngineStreamCallbackListener))
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");	    
			else
			    mathEngine.addMathEngineStreamCallbackListener((MathEngineStreamCallbackListener)args[0]);
		    } else if (command == MapleEngineRequestType.REMOVE_STREAM_CALLBACK_LISTENER) {
			if (!(args[0] instanceof MathEngineStreamCallbackListener))
			    newRequest.getApplication().mathEngineError(MapleEngineErrorType.INVALID_LISTENER, "");	    
			else
			    mathEngine.removeMathEngineStreamCallbackListener((MathEngineStreamCallbackListener)args[0]);
		    }
		}

	    } // !shutdown loop
	} /* synchronized */
    } /* run */
}
