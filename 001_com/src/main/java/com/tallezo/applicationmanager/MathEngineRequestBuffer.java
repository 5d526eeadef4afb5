/*
 * Wraps a MathEngine and turns most of its calls into MathEngineRequest objects appended to this
 * object, which is itself an ArrayList used as a request queue. Each queuing method adds a request
 * and then calls notify(), waking a thread that waits on this buffer's monitor. getName,
 * getVersion, isBusy and stop instead call the wrapped engine directly. Overloads taking a
 * MathEngineApplication set the shared application field under the buffer's lock and then delegate
 * to the plain form, so the request is tagged with that application; plain calls reuse whichever
 * application was set last.
 */
package com.tallezo.applicationmanager;

import com.tallezo.debug.Debug;
import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathconnection.MathEngineCallbackListener;
import com.tallezo.mathconnection.MathEngineDisposedException;
import com.tallezo.mathconnection.MathEngineResultListener;
import com.tallezo.mathconnection.MathEngineStatusListener;
import com.tallezo.mathconnection.MathEngineStreamCallbackListener;
import com.tallezo.mathobject.MathObject;

import java.util.ArrayList;

public class MathEngineRequestBuffer extends ArrayList implements MathEngine {
    
    /**
     * Wrapped engine, used only by the calls that bypass the queue.
     */
    private MathEngine engine;
    /**
     * Starts as null and is overwritten by each overload that takes an application; every request
     * queued afterward copies its current value.
     */
    private MathEngineApplication application;

    public MathEngineRequestBuffer( MathEngine mathEngine ) {
        engine = mathEngine;
    }

    public String getName( ) {
        return engine.getName();
    }
    
    public String getVersion( ) {
        return engine.getVersion();
    }
    
    public void dispose( MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            dispose();
        }
    }
    
    /**
     * Takes no lock yet calls notify(), which throws IllegalMonitorStateException unless the
     * caller holds this buffer's monitor; dispose(app) and MathEngineManager.removeApplication
     * both hold it. The request carries one string parameter.
     */
    public void dispose( ) {
    	String[] params = { "<acml><reply_modal/></acml>" };
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.DISPOSE, params, null) );
    	this.notify();
    }
    
    
    
    public void disconnect( MathEngineApplication app, String application_id ) {
        synchronized( this ) {
            application = app;
            disconnect(application_id);
        }
    }
    
    /**
     * stop() runs first, so a running evaluation is interrupted before the DISCONNECT request is
     * queued with the application id as its only parameter. The lock is reentrant when this is
     * reached through disconnect(app, id).
     */
    public void disconnect( String application_id ) {
        synchronized( this ) {
            stop();
            
            Object[] params = { application_id };
            this.add( new MathEngineRequest(application, MapleEngineRequestType.DISCONNECT, params, null) );
            this.notify();
        }
    }
    
    /**
     * Forms without a blob pass null for it, so the request parameters become [null, object].
     */
    public void evaluate( MathObject encoded_math_object, MathEngineApplication app ) {
        evaluate( null, encoded_math_object, app );
    }
    
    public void evaluate( String encoded_blob, MathObject encoded_math_object, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            evaluate( encoded_blob, encoded_math_object );
        }
    }
    
    public void evaluate( MathObject encoded_math_object ) {
    	evaluate( null, encoded_math_object );
    }
    
    /**
     * Parameters are stored in the order [blob, object]; whoever processes EVALUATE requests reads
     * them back through getParameters.
     */
    public void evaluate( String encoded_blob, MathObject encoded_math_object ) {
        synchronized( this ) {
            Object[] params = new Object[2];
            params[0] = encoded_blob;
            params[1] = encoded_math_object;
            this.add( new MathEngineRequest(application, MapleEngineRequestType.EVALUATE, params, null) );
            this.notify();
        }
    }
    
    public void evaluate( MathObject encoded_math_object, MathEngineResultListener result_container, MathEngineApplication app ) {
        evaluate( null, encoded_math_object, result_container, app );
    }
    
    /**
     * Delegates to the two-argument listener form, which reaches the three-argument form; that
     * form only calls Debug.assert__2 with false and queues nothing.
     */
    public void evaluate( String encoded_blob, MathObject encoded_math_object, MathEngineResultListener result_container, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            evaluate( encoded_math_object, result_container );
        }
    }
    
    public void evaluate( MathObject encoded_math_object, MathEngineResultListener result_container ) {
        evaluate( null, encoded_math_object, result_container );
    }
    
    public void evaluate( String encoded_blob, MathObject encoded_math_object, MathEngineResultListener result_container ) {
        Debug.assert__2( false, "MapleMathEngineRequest -- evaluate( MathObject, MathEngineResultListener ) not implemented." );
    }
    
    public void stop( MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            stop();
        }
    }

    /*
     * Interrupts the engine if it is currently evaluating.
     */
    public void stop( ) {
        // Calls the engine directly instead of queuing, so an evaluation can be interrupted while
        // the engine is working on it. A MathEngineDisposedException from an engine that is
        // already disposed is swallowed.
        if (isBusy()) {
            try {
                engine.stop();
            } catch (MathEngineDisposedException mede) {
                // engine has been disposed so we don't need to terminate it
            }
        }
    }
    
    public void restart( MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            restart();
        }
    }
    
    /**
     * Like the other plain queuing methods in this class, this takes no lock yet calls notify(),
     * so callers must already hold the buffer's monitor; the overloads that take an application
     * provide it. RESTART requests carry no parameters.
     */
    public void restart( ) {
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.RESTART, null, null) );
    	this.notify();
    }
    
    /**
     * Answers from the engine directly, not from the queue, so it can return false while requests
     * are still waiting.
     */
    public boolean isBusy( ) {
        return engine.isBusy();
    }
     
    public void addMathEngineResultListener( MathEngineResultListener result_listener, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            addMathEngineResultListener( result_listener );
        }
    }
    
    /**
     * Each listener add or remove request carries the listener as its single parameter. The change
     * is applied only when the request is processed, not when this method returns.
     */
    public void addMathEngineResultListener( MathEngineResultListener result_listener ) {
    	Object[] params = new Object[1];
    	params[0] = result_listener;
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.ADD_RESULT_LISTENER, params, null) );
    	this.notify();
    }
    
    public void removeMathEngineResultListener( MathEngineResultListener result_listener, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            removeMathEngineResultListener( result_listener );
        }
    }
    
    public void removeMathEngineResultListener( MathEngineResultListener result_listener ) {
    	Object[] params = new Object[1];
    	params[0] = result_listener;
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.REMOVE_RESULT_LISTENER, params, null) );
    	this.notify();
    }

    public void addMathEngineStatusListener( MathEngineStatusListener status_listener, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            addMathEngineStatusListener( status_listener );
        }
    }
    
    public void addMathEngineStatusListener( MathEngineStatusListener status_listener ) {
    	Object[] params = new Object[1];
    	params[0] = status_listener;
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.ADD_STATUS_LISTENER, params, null) );
    	this.notify();
    }
    
    public void removeMathEngineStatusListener( MathEngineStatusListener status_listener, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            removeMathEngineStatusListener( status_listener );
        }
    }
    
    public void removeMathEngineStatusListener( MathEngineStatusListener status_listener ) {
    	Object[] params = new Object[1];
    	params[0] = status_listener;
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.REMOVE_STATUS_LISTENER, params, null) );
    	this.notify();
    }

    public void addMathEngineCallbackListener( MathEngineCallbackListener callback_listener, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            addMathEngineCallbackListener( callback_listener );
        }
    }
    
    public void addMathEngineCallbackListener( MathEngineCallbackListener callback_listener ) {
    	Object[] params = new Object[1];
    	params[0] = callback_listener;
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.ADD_CALLBACK_LISTENER, params, null) );
    	this.notify();
    }
    
    public void removeMathEngineCallbackListener( MathEngineCallbackListener callback_listener, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            removeMathEngineCallbackListener( callback_listener );
        }
    }
    
    public void removeMathEngineCallbackListener( MathEngineCallbackListener callback_listener ) {
        Object[] params = new Object[1];
    	params[0] = callback_listener;
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.REMOVE_CALLBACK_LISTENER, params, null) );
    	this.notify();
    }

    public void addMathEngineStreamCallbackListener(MathEngineStreamCallbackListener stream_callback_listener, MathEngineApplication app) {
        synchronized(this) {
            application = app;
            addMathEngineStreamCallbackListener(stream_callback_listener);
        }
    }
    
    public void addMathEngineStreamCallbackListener( MathEngineStreamCallbackListener stream_callback_listener ) {
    	Object[] params = new Object[1];
    	params[0] = stream_callback_listener;
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.ADD_STREAM_CALLBACK_LISTENER, params, null) );
    	this.notify();
    }
    
    public void removeMathEngineStreamCallbackListener( MathEngineStreamCallbackListener stream_callback_listener, MathEngineApplication app ) {
        synchronized( this ) {
            application = app;
            removeMathEngineStreamCallbackListener( stream_callback_listener );
        }
    }
    
    public void removeMathEngineStreamCallbackListener( MathEngineStreamCallbackListener stream_callback_listener ) {
    	Object[] params = new Object[1];
    	params[0] = stream_callback_listener;
    	this.add( new MathEngineRequest(application, MapleEngineRequestType.REMOVE_STREAM_CALLBACK_LISTENER, params, null) );
    	this.notify();
    }

    /**
     * Returns an empty string without contacting the engine.
     */
    public String dump( String application_id )  {
        return "";
    }
}
