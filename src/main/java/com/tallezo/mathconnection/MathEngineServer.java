package com.tallezo.mathconnection;

import com.tallezo.mathobject.MathObject;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Provides an interface for programmatically controlling the MathEngineServer.
 * <p>
 * A MathEngineServer maintains a pool of idle and busy MathEngine's.
 * A Math Engine is removed from this pool and added to the busy pool just before it is evaluated.
 * Once this engine has been evaluated it is moved to the idle pool and removed and disposed of once it exceeds the engine limits.
 *
 * @see MathEngineEvent
 * @see MathEngineException
 * @see MathEngineServerEvent
 */
public abstract class MathEngineServer implements MathEngine
{
	// Idle, Busy engines and listener lists
    private Vector engineIdlePool = new Vector();
    /**
     * Engines taken out for evaluation sit here until evaluate() returns; the idle and busy pools
     * together make up the engine count.
     */
    private Vector engineBusyPool = new Vector();

    /**
     * Broadcasts iterate over a clone of this list, so a listener may add or remove listeners
     * while an event is being delivered.
     */
    private Vector engineListeners = new Vector();

    /**
     * Once dispose() clears this it is never set back, so every later evaluate, stop, restart, add
     * or remove call throws MathEngineDisposedException.
     */
    private boolean evalAllowed = true;

    // Specifies whether the Math Engine count is unlimited
    // or if it is limited and what that limit is
    private int engineLimit = MATH_ENGINE_LIMIT_UNLIMITED;

    // Specifies whether the Idle Engine count is unlimited
    // or if it is limited and what that limit is
    private int engineIdleLimit = MATH_ENGINE_IDLE_LIMIT_UNLIMITED;

    //
    // Class Constants
    //
    public final static int MATH_ENGINE_LIMIT_UNLIMITED = 0;
    /**
     * A limit of 0 means no limit, which is why every limit check also tests against this constant
     * and why isValid() rejects negative limits.
     */
    public final static int MATH_ENGINE_IDLE_LIMIT_UNLIMITED = 0;

    /**
     * Constructs a MathEngineServer with unlimited number of Math Engines and unlimited number of idle Math Engines.
     */
    protected MathEngineServer() {
    }

    /**
     * Overrides finalize() from <code>Object</code>.
     * The disposed method will be called.
     * @throws Throwable if an error occurs during finalization
     */
    protected void finalize() throws Throwable
    {
        // dispose() runs first, so idle engines are released before the superclass finalizer; on
        // an already disposed server it does nothing.
        dispose();
        super.finalize();
    }

	/*********************************************************/
	//// Server properties
	/*********************************************************/

    /**
     * Retrieves the name for this engine implementation.
     * @return the name for this engine implementation
     */
    public abstract String getName();

    /**
     * Retrieve the version for this engine implementation.
     * @return the version for this engine implementation
     */
    public abstract String getVersion();

	/*********************************************************/
	//// Shutdown and disposal methods
	/*********************************************************/

    /**
     * Disposes of this MathEngineServer.
     * <p>
     * This removes all idle Math Engines from the server, disposes of them and disallows further evaluation.
     * @throws MathEngineDisposedException
     */
    public void dispose() throws MathEngineDisposedException
    {
        // Only idle engines are disposed here; busy engines are disposed when their evaluation
        // finishes, because candidateForRemoval() returns true once evaluation is disallowed.
        assert isValid();
        if (evalAllowed) {
            while (!engineIdlePool.isEmpty()) {
                // Always taking the first element works because doRemoveMathEngine() shrinks the
                // pool on each pass, so the loop ends once the pool is empty.
                MathEngine engine = (MathEngine)engineIdlePool.firstElement();
                assert engine != null;
                doRemoveMathEngine(engine);
                engine.dispose();
            }
            // This flag must be cleared before notifyAll(), so that threads woken in evaluate()
            // see it and throw instead of waiting again on an empty pool.
            evalAllowed = false;
            synchronized (engineIdlePool) {
                engineIdlePool.notifyAll(); //make sure everyone sees our change
            }
        }
        assert engineIdlePool.size() == 0;
        assert !evalAllowed;
        assert isValid();
    }

    /**
     * Disconnect this Math Engine Server from the client.
     * <p>
     * This implementation does nothing.
     *
     * @param errorMsg an error/warning message
     */
    public void disconnect(String errorMsg)
    {
    }

	/*********************************************************/
	//// Evaluation methods
	/*********************************************************/

    /**
     * Evaluates the input MathObject synchronously in the MathEngineServer returning the result.
     * <p>
     * No queue is provided in this implementation of MathEngineServer and therefore all evaluation can
     * be assumed to run synchronously.
     * <p>
     * If an engine is available (that is, is not in use) this method uses that engine,
     * else this method creates a new Math Engine (as long as such an operation is allowed)
     * or waits for an engine to become free.
     *
     * @param mo the MathObject to be evaluated
     *
     * @throws InvalidMathObjectException
     * @throws IllegalAccessException
     * @throws InterruptedException if the currently running thread is interrupted in its wait for an engine
     * @throws EvaluateException
     * @throws MathEngineDisposedException if this engine has been disposed
     */
    public void evaluate(MathObject mo) throws IllegalAccessException, InterruptedException, EvaluateException, MathEngineDisposedException, InvalidMathObjectException
    {
        // A null listener makes the engine deliver its result through evaluate(statement, mo)
        // rather than through a callback.
        evaluate(mo, null);
    }

    /**
     * Evaluates the input statement in the Math Engine and stores the result in the MathObject passed in.
     * See the evaluate(MathObject) method above for when and how MathEngines can be allocated.
     *
     * @param statement the statement to be executed
     * @param mo the MathObject to which the results will be streamed
     *
     * @throws InvalidMathObjectException
     * @throws IllegalAccessException
     * @throws InterruptedException if the currently running thread is interrupted in its wait for an engine
     * @throws EvaluateException
     * @throws MathEngineDisposedException if this engine has been disposed
     */
    public void evaluate(String statement, MathObject mo) throws IllegalAccessException, InterruptedException, EvaluateException, MathEngineDisposedException, InvalidMathObjectException
    {
        evaluate(statement, mo, null);
    }

    /**
     * Evaluates the input MathObject in the Math Engine returning the result through the listener provided.
     */
    public void evaluate(MathObject mo, MathEngineResultListener listener) throws IllegalAccessException, InterruptedException, EvaluateException, MathEngineDisposedException, InvalidMathObjectException
    {
        // A null statement means the MathObject itself is what gets evaluated.
        evaluate(null, mo, listener);
    }

    /**
     * Evaluates the input statement in the Math Engine returning the result through the listener provided.
     */
    public void evaluate(String statement, MathObject mo, MathEngineResultListener listener) throws IllegalAccessException, InterruptedException, EvaluateException, MathEngineDisposedException, InvalidMathObjectException
    {
        MathEngine runningEngine = null;
        assert mo != null;
        assert isValid();
        // This check is only a fast path; a dispose() that happens while this thread waits is
        // caught by the second check inside the wait loop.
        if (!evalAllowed) {
            throw new MathEngineDisposedException("All engines disposed.");
        }
        synchronized (engineIdlePool) {
            if (engineIdlePool.size() == 0) {
				// No engines available.  Check to see if we can add a new one.
				if (engineLimit == MATH_ENGINE_LIMIT_UNLIMITED || getMathEngineCount() < engineLimit) {
					// createMathEngine() may return null, and addMathEngine() may still refuse the
					// engine when the idle limit is reached; in either case the thread falls
					// through to wait.
					MathEngine engine = createMathEngine();
					if (engine != null) {
						boolean engineAdded = addMathEngine(engine);
						assert engineAdded;
					}
				}
            }
            // A loop rather than a single if, because a woken thread can find the pool emptied
            // again by another thread, or find the server disposed.
            while (engineIdlePool.size() == 0) {
                // wait for an engine to become free
                engineIdlePool.wait();
                if (!evalAllowed) {
                    throw new MathEngineDisposedException("All engines disposed.  Terminating evaluation thread.");
                }
            }
            assert engineIdlePool.size() > 0;
            // Taking the last element reuses the engine released most recently.
            runningEngine = (MathEngine)engineIdlePool.lastElement();
            assert runningEngine != null;
            boolean removed = engineIdlePool.removeElement(runningEngine);
            assert removed;
        }
        // The busy pool is changed outside the engineIdlePool lock, so getMathEngineCount() can
        // briefly miss this engine while it moves between pools.
        engineBusyPool.addElement(runningEngine);
        try {
            if (listener != null) {
                runningEngine.evaluate(statement, mo, listener);
            } else {
                runningEngine.evaluate(statement, mo);
            }
        } finally {
        	// Repoolize the engine
        	boolean removed = engineBusyPool.removeElement(runningEngine);
			assert removed;
            // The engine goes back to the idle pool first, so candidateForRemoval() counts it
            // against the idle limit; with an idle limit of 2 and 2 engines already idle, the size
            // becomes 3 and this engine is disposed.
            synchronized (engineIdlePool) {      // Start concurrency
                engineIdlePool.addElement(runningEngine);
                if (candidateForRemoval(runningEngine)) {
                    doRemoveMathEngine(runningEngine);
                    runningEngine.dispose();
                }
                // One waiter is woken even when the engine was just disposed; that waiter then
                // finds the pool empty, or evaluation disallowed, and acts on it.
                engineIdlePool.notify();         // we return to a waiting thread so notify the math server
            }                                    // END concurrency
            assert isValid();
        }
    }

    /**
     * Determines whether a Math Engine can be destroyed.
     * <p>
     * Determines whether evaluation is no longer allowed or whether the number of Idle Engines is greater
     * than the idle limit or the total number of engines is greater than the limit.
     * <p>
     * @return true if the input Math Engine is a candidate for destruction
     */
    protected boolean candidateForRemoval(MathEngine engine)
    {
        // The idle size is compared with ">" because the engine under test is already counted in
        // the idle pool; addMathEngine() uses ">=" because its engine is not yet counted.
        boolean res = false;
        assert isValid();
        assert engine != null;
        if (!evalAllowed) {
            res = true;
        } else if ((engineIdlePool.size() > getMathEngineIdleLimit()
                && getMathEngineIdleLimit() != MATH_ENGINE_IDLE_LIMIT_UNLIMITED)
          || (getMathEngineCount() > getMathEngineLimit()
                && getMathEngineLimit() != MATH_ENGINE_LIMIT_UNLIMITED)) {
              res = true;
        }
        assert isValid();
        return res;
    }

	/*********************************************************/
	//// Operational control methods
	/*********************************************************/

    /**
     * Stops any currently running calculation on every Math Engines in the MathEngine Server.
     * This is identical to calling stop on every MathEngine in the MathEngineServer.
     * <p>
     * @throws MathEngineDisposedException if math engines are no longer allowed.
     */
    public void stop() throws MathEngineDisposedException
    {
        MathEngine engine;
        if (!evalAllowed) {
            throw new MathEngineDisposedException("All engines disposed.");
        }
        assert isValid();
        // Stop is sent to both pools, because only busy engines can have a calculation actually
        // running.
        Enumeration iter = engineIdlePool.elements();
        while (iter.hasMoreElements()) {
            engine = (MathEngine)iter.nextElement();
            assert engine != null;
            engine.stop();
        }
        iter = engineBusyPool.elements();
        while (iter.hasMoreElements()) {
            engine = (MathEngine)iter.nextElement();
            assert engine != null;
            engine.stop();
        }
        assert isValid();
    }

    /**
     * Restarts the Math Engines in the MathEngine Server.
     * <p>
     * Every engine is restarted, idle and busy alike.
     *
     * @throws MathEngineDisposedException if engines are no longer allowed.
     * @throws EvaluationInProgressException
     */
    public void restart() throws EvaluationInProgressException, MathEngineDisposedException
    {
        MathEngine engine;
        if (!evalAllowed) {
            throw new MathEngineDisposedException("All engines disposed.");
        }
        assert isValid();
        Enumeration iter = engineIdlePool.elements();  // restart all idle engines
        while (iter.hasMoreElements()) {
            engine = (MathEngine)iter.nextElement();
            assert engine != null;
            engine.restart();
        }
        iter = engineBusyPool.elements();
        while (iter.hasMoreElements()) {
            engine = (MathEngine)iter.nextElement();
            assert engine != null;
            engine.restart();
        }
        assert isValid();
    }

	/*********************************************************/
	//// Engine control methods
	/*********************************************************/

    /**
     * Add a Math Engine to the MathEngineServer.
     * <p>
     * If the pool of math engines limit (if specified) has been reached, the engine will not be allocated.
     * @param engine is the instance of MathEngine that would be added to the MathEngineServer.
     * @return true if a pointer to the math engine was successfully added, false if the pool is full or the engine is null.
     * @throws MathEngineDisposedException if math engines are no longer allowed.
     */
    public boolean addMathEngine(MathEngine engine) throws MathEngineDisposedException
    {
        int size = 0;
        boolean success = false;
        // A null engine returns false before the disposed check, so it never throws even after
        // dispose().
        if (engine == null) {
            return false;
        }
        assert isValid();
        assert !engineBusyPool.contains(engine);
        assert !engineIdlePool.contains(engine);
        if (!evalAllowed) {
            throw new MathEngineDisposedException("All engines disposed.");
        }
        synchronized (engineIdlePool) { // Refuse the engine if either limit has been reached
            size = engineIdlePool.size();
            // Example: with an engine limit of 3 and 3 engines already counted between idle and
            // busy, the new engine is refused and false is returned.
            if ((engineIdlePool.size() >= getMathEngineIdleLimit()
                    && getMathEngineIdleLimit() != MATH_ENGINE_IDLE_LIMIT_UNLIMITED)
              || (getMathEngineCount() >= getMathEngineLimit()
                    && getMathEngineLimit() != MATH_ENGINE_LIMIT_UNLIMITED)) {
                success = false;
            } else {
                engineIdlePool.addElement(engine);
                assert engineIdlePool.size() == size + 1;
                // Listeners are notified while the engineIdlePool lock is held, so a listener that
                // blocks on another thread using this server can stall every evaluation.
                broadcastMathEngineAdded(engine);
                success = true;
            }
        }
        assert isValid();
        return success;
    }

    /**
     * Removes an idle Math Engine from the MathEngineServer and sends MathEngineRemoved events to every servers listener.
     * <p>
     * Only a Math Engine that is currently idle can be removed from the MathEngineServer.
     * @param engine Math Engine
     * @throws MathEngineDisposedException if math engines are no longer allowed.
     */
    public void removeMathEngine(MathEngine engine) throws MathEngineDisposedException
    {
        if (!evalAllowed) {
            throw new MathEngineDisposedException("All engines disposed.");
        }
        // The engine is only taken out of the pool and listeners are told; it is not disposed
        // here, which internal callers do themselves afterwards.
        doRemoveMathEngine(engine);
    }

    /**
     * This actual implementation of removing engines from the servers.
     * This is broken out because it is called automatically by the server when the number of idle engines exceeds the limit or the total number of engines is greater than specified.
     * @param engine Math Engine to remove
     */
    protected void doRemoveMathEngine(MathEngine engine)
    {
        int size = 0;
        assert isValid();
        assert !engineBusyPool.contains(engine);
        assert engineIdlePool.contains(engine);
        // The removal event goes out before the size assertion, so listeners see the engine
        // already gone from the idle pool.
        if (engine != null) {
            synchronized (engineIdlePool) {  // Start concurrency
                size = engineIdlePool.size();
                boolean removed = engineIdlePool.removeElement(engine);
                assert removed;
                broadcastMathEngineRemoved(engine);
                assert engineIdlePool.size() == size - 1;
            }                                // END concurrency
        }
        assert isValid();
    }

    /**
     * Sends an mathEngineAdded event to every server listener
     * @param engine that has been added
     */
    protected void broadcastMathEngineAdded(MathEngine engine)
    {
        Enumeration iter;
        assert isValid();
        assert engine != null;
        // Iterating over a clone keeps a listener that registers or unregisters during the
        // callback from disturbing this loop.
        iter = ((Vector)engineListeners.clone()).elements();
        while (iter.hasMoreElements()) {
            MathEngineServerListener l =
                (MathEngineServerListener)iter.nextElement();
            assert l != null;
            l.mathEngineAdded(new MathEngineAddedEvent(this, engine));
        }
        assert isValid();
    }

    /**
     * Sends an mathEngineRemoved event to every server listener
     * @param engine that has been removed
     */
    protected void broadcastMathEngineRemoved(MathEngine engine)
    {
        Enumeration iter;
        assert isValid();
        assert engine != null;
        iter = ((Vector)engineListeners.clone()).elements();
        while (iter.hasMoreElements()) {
            MathEngineServerListener l =
                (MathEngineServerListener)iter.nextElement();
            assert l != null;
            l.mathEngineRemoved(new MathEngineRemovedEvent(this, engine));
        }
        assert isValid();
    }

    /**
     * Determines whether this MathEngineServer is busy (engine busy pool not empty)
     * @return true if there are busy engines
     */
    public boolean isBusy() {
        boolean res = false;
        assert isValid();
        if (engineBusyPool.size() > 0) {
            res = true;
        }
        assert isValid();
        return res;
    }

    /**
     * Instantiate a fully formed engine of the type implemented by the MathServer
     * derivative.
     *
     * @return MathEngine to be added to pool, or null if no engine could be created
     */
    public abstract MathEngine createMathEngine();

    /**
     * Trims off engines when they exceed the limit, whether it sis idle or the number of engines.
     */
    protected void removeExtraEngines()
    {
        MathEngine engine;
        assert isValid();
        synchronized (engineIdlePool) {
            // Walking backwards keeps the indexes still to be visited valid when elementAt(i) is
            // removed.
            for (int i = engineIdlePool.size() - 1; i >= 0; i--) {
                engine = (MathEngine)engineIdlePool.elementAt(i);
                assert engine != null;
                // Each removal lowers the idle size and the engine count that
                // candidateForRemoval() reads, so trimming stops once the pool is back within both
                // limits.
                if (candidateForRemoval(engine)) {
                    doRemoveMathEngine(engine);
                    try {
                        engine.dispose();
                    } catch (MathEngineDisposedException e) {
                        assert false;
                    }
                }
            }
        }
        assert isValid();
    }

    /**
     * Sets the maximum number of MathEngine's that can be allocated in the server.
     * <p>
     * MathEngine's can be
     *   - Used
     *   - Idle (on the idle queue waiting to be allocated)
     * but in any case, their total number is monitored and is constrained by this limit.
     * <p>
     * When an eval request is issued and no engine is free and the number of engines currently allocated is below
     * this limit, a call to createMathEngine() is made.
     * <p>
     * If the engine limit is decreased to a value lower than the current number of Math Engines allocated in the server,
     * the extra idle engines are removed, and busy engines are removed when they are released.
     * <p>
     * @param newLimit is the maximum number of MathEngine's that can be allocated
     * @see MathEngineServer#setMathEngineIdleLimit(int newNumber)
     */
    public void setMathEngineLimit(int newLimit)
    {
        assert isValid();
        assert newLimit > 0 || newLimit == MATH_ENGINE_LIMIT_UNLIMITED;
        // Setting the limit and trimming are held together under this lock, so a second setter
        // cannot trim against a limit that is half applied.
        synchronized (this) {
            engineLimit = newLimit;
            // Only idle engines are trimmed now; engines that are busy are checked against the new
            // limit when evaluate() returns them.
            removeExtraEngines();
            assert engineLimit == newLimit;
        }
        assert isValid();
    }

    /**
     * Get the maximum number of Math Engines that can be allocated into the system
     * @return maximum number defined for this engine (MATH_ENGINE_LIMIT_UNLIMITED means unlimited)
     */
    public int getMathEngineLimit()
    {
        assert isValid();
        return engineLimit;
    }

    /**
     * Constrain the maximum number of engines waiting on the idle queue.
     * <p>
     * When an engine is released and this number is exceeded, it will be automatically removed by the system
     * and disposed of.
     * <p>
     * Only engines that are on the idle queue will be affected by this request.
     * @see MathEngineServer#setMathEngineLimit(int newNumber)
     * @param newLimit is the maximum number of idle engines that will be allowed
     */
    public void setMathEngineIdleLimit(int newLimit)
    {
        assert isValid();
        assert newLimit > 0 || newLimit == MATH_ENGINE_IDLE_LIMIT_UNLIMITED;
        synchronized (this) {
            engineIdleLimit = newLimit;
            removeExtraEngines();
            assert engineIdleLimit == newLimit;
        }
        assert isValid();
    }

    /**
     * Get the maximum number of idle Math Engines that can be allocated into the system
     * @return maximum number defined for this engine (MATH_ENGINE_IDLE_LIMIT_UNLIMITED means unlimited)
     */
    public int getMathEngineIdleLimit()
    {
        assert isValid();
        return engineIdleLimit;
    }

    /**
     * Returns the number of engines in the MathEngineServer
     * @return the number of engines in the server
     */
    public int getMathEngineCount()
    {
        int count = 0;
        assert isValid();
        // This is read without the engineIdlePool lock, so during concurrent evaluations the
        // result is only a snapshot.
        count = engineIdlePool.size() + engineBusyPool.size();
        assert isValid();
        return count;
    }

	/*********************************************************/
	//// Listeners
	/*********************************************************/

    /**
     * Register a server listener for subscription.
     * <p>
     * The listener will be called every time the server detects a change of state in one of its math engines.
     * <p>
     * @param listener is a piece of code that reacts to MathEngineServerEvent's such as MAThEngineAdded and MathEngineRemoved
     * listener will be notified whenever a Math Engine is created and added to the MathEngineServer or removed an disposed of.
     */
    public void addMathEngineServerListener(MathEngineServerListener listener)
    {
        int size = 0;
        assert isValid();
        assert listener != null;
        synchronized (engineListeners) {
            size = engineListeners.size();
            // A duplicate is not added, but the size assertion below then fails, so registering
            // the same listener twice trips assertions when they are enabled.
            if (engineListeners.contains(listener)) {
                assert false : "Listener already registered as a serverListener";
            } else {
                engineListeners.addElement(listener);
            }
            assert engineListeners.size() == size + 1;
        }
        assert isValid();
    }

    /**
     * Unregister a Math Engine server listener.
     * @param listener is the listener to unregister
     */
    public void removeMathEngineServerListener(MathEngineServerListener listener)
    {
        int size = 0;
        boolean removed = false;
        assert isValid();
        assert listener != null;
        synchronized (engineListeners) {
            size = engineListeners.size();
            removed = engineListeners.removeElement(listener);
            assert engineListeners.size() == size - 1;
        }
        assert removed;
        assert isValid();
    }

    /* (non-Javadoc)
     * Servers do not accept MathEngine listeners...
     * @see com.tallezo.mathconnection.MathEngine#addMathEngineResultListener(com.tallezo.mathconnection.MathEngineResultListener)
     */
    public void addMathEngineResultListener(MathEngineResultListener listener)
    {
        // The server keeps no listeners of this kind; with assertions disabled the call is
        // silently ignored.
        assert false;
    }

    /* (non-Javadoc)
     * Servers do not accept MathEngine listeners...
     * @see com.tallezo.mathconnection.MathEngine#removeMathEngineResultListener(com.tallezo.mathconnection.MathEngineResultListener)
     */
    public void removeMathEngineResultListener(MathEngineResultListener listener)
    {
        assert false;
    }

    /* (non-Javadoc)
     * Servers do not accept MathEngine listeners...
     * @see com.tallezo.mathconnection.MathEngine#addMathEngineStatusListener(com.tallezo.mathconnection.MathEngineStatusListener)
     */
    public void addMathEngineStatusListener(MathEngineStatusListener listener)
    {
        assert false;
    }

    /* (non-Javadoc)
     * Servers do not accept MathEngine listeners...
     * @see com.tallezo.mathconnection.MathEngine#removeMathEngineStatusListener(com.tallezo.mathconnection.MathEngineStatusListener)
     */
    public void removeMathEngineStatusListener(MathEngineStatusListener listener)
    {
        assert false;
    }

    /* (non-Javadoc)
     * Servers do not accept MathEngine listeners...
     * @see com.tallezo.mathconnection.MathEngine#addMathEngineCallbackListener(com.tallezo.mathconnection.MathEngineCallbackListener)
     */
    public void addMathEngineCallbackListener(MathEngineCallbackListener listener)
    {
        assert false;
    }

    /* (non-Javadoc)
     * Servers do not accept MathEngine listeners...
     * @see com.tallezo.mathconnection.MathEngine#removeMathEngineCallbackListener(com.tallezo.mathconnection.MathEngineCallbackListener)
     */
    public void removeMathEngineCallbackListener(MathEngineCallbackListener listener)
    {
        assert false;
    }

    /* (non-Javadoc)
     * Servers do not accept MathEngine listeners...
     * @see com.tallezo.mathconnection.MathEngine#addMathEngineStreamCallbackListener(com.tallezo.mathconnection.MathEngineStreamCallbackListener)
     */
    public void addMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener)
    {
        assert false;
    }

    /* (non-Javadoc)
     * Servers do not accept MathEngine listeners...
     * @see com.tallezo.mathconnection.MathEngine#removeMathEngineStreamCallbackListener(com.tallezo.mathconnection.MathEngineStreamCallbackListener)
     */
    public void removeMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener)
    {
        assert false;
    }


	/*********************************************************/
	// Miscillaneous functions
	/*********************************************************/

    /**
     * Determines whether the instance is currently in a valid state.
     * <P>
     * "Valid state" means the following :<P>
     *  1. engineIdlePool, engineBusyPool, and engineListeners are not null<P>
     *  2. engineLimit is positive or 0 (unlimited).<P>
     *  3. engineIdleLimit is positive or 0 (unlimited).<P>
     * @return returns true if the instance is in a valid state.
     */
    public boolean isValid()
    {
        // Only field presence and the ranges of the limits are checked; the contents of the pools
        // are not.
        boolean res = (engineIdlePool != null && engineBusyPool != null
                && engineListeners != null
                && (engineLimit > 0 || engineLimit == MATH_ENGINE_LIMIT_UNLIMITED)
                && (engineIdleLimit > 0 || engineIdleLimit == MATH_ENGINE_IDLE_LIMIT_UNLIMITED)
                && (evalAllowed || !evalAllowed)); // This is a dead invariant
        return res;
    }

    public String toString()
    {
        String res = "MathEngineServer()";
        assert res != null;
        return res;
    }

}
