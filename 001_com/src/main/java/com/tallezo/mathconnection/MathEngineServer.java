/*
 * Pools math engines behind the single MathEngine interface. Each evaluate borrows an idle engine,
 * creating one through the subclass's createMathEngine when none is idle and the total limit
 * allows, and otherwise waits on the idle pool's monitor. After the evaluation, the engine goes
 * back to the idle pool, is disposed there if candidateForRemoval finds a limit exceeded or the
 * server disposed, and one waiter is woken. Adding an engine to or removing one from the idle pool
 * notifies server listeners. Once dispose has run, evalAllowed stays false, and waiting
 * evaluations end with MathEngineDisposedException.
 */
package com.tallezo.mathconnection;

import com.tallezo.debug.Debug;
import com.tallezo.mathobject.MathObject;

import java.util.Enumeration;
import java.util.Vector;

public abstract class MathEngineServer
    implements MathEngine
{
    /**
     * Engines ready to evaluate. The list also serves as the monitor that evaluate waits on, and
     * that returning engines and dispose notify.
     */
    private Vector engineIdlePool = new Vector();
    /**
     * Engines currently running an evaluation. Together with the idle pool, its size gives
     * getMathEngineCount.
     */
    private Vector engineBusyPool = new Vector();
    /**
     * Server listeners, told whenever an engine is added to or removed from the idle pool.
     */
    private Vector engineListeners = new Vector();

    /**
     * dispose clears this for good. After that, evaluate, stop, restart, addMathEngine and
     * removeMathEngine throw, and candidateForRemoval picks every returning engine.
     */
    private boolean evalAllowed = true;

    /**
     * Cap on idle plus busy engines; the next field caps idle engines alone. 0 means no cap for
     * either.
     */
    private int engineLimit = MATH_ENGINE_LIMIT_UNLIMITED;
    private int engineIdleLimit = MATH_ENGINE_IDLE_LIMIT_UNLIMITED;

    public static final int MATH_ENGINE_LIMIT_UNLIMITED = 0;
    public static final int MATH_ENGINE_IDLE_LIMIT_UNLIMITED = 0;

    /**
     * Releases the pooled engines when the server is garbage collected. dispose skips its work
     * once evalAllowed is already false, so an earlier explicit dispose is not repeated.
     */
    protected void finalize()
        throws Throwable
    {
        dispose();

        super.finalize();
    }

    public abstract String getName();

    public abstract String getVersion();

    /**
     * Disposes only the engines sitting idle, each removed from the pool (which notifies
     * listeners) before its own dispose. Busy engines keep evaluating; once evalAllowed is false,
     * candidateForRemoval returns true for them, so evaluate disposes each one as its evaluation
     * finishes.
     */
    public void dispose()
        throws MathEngineDisposedException
    {
        MathEngine currEngine = null;

        Debug.precondition(isValid());

        if (this.evalAllowed)
        {
            // dispose of the engines in the idle pool
            while (this.engineIdlePool.isEmpty() == false)
            {
                // Always takes the first element, because doRemoveMathEngine shrinks the pool on
                // each pass and the loop ends when the pool is empty.
                currEngine = (MathEngine) this.engineIdlePool.firstElement();

                Debug.assert_(currEngine != null);

                doRemoveMathEngine(currEngine);
                currEngine.dispose();
            }

            // Cleared before the notifyAll so that woken waiters see it false and throw instead of
            // waiting again.
            this.evalAllowed = false;

            // wake up all threads that are waiting for an idle engine
            // so they throw exceptions
            synchronized (this.engineIdlePool)
            {
                this.engineIdlePool.notifyAll();
            }
        }

        Debug.postcondition(this.engineIdlePool.size() == 0);
        Debug.postcondition(!evalAllowed);
        Debug.postcondition(isValid());
    }

    public void disconnect(String unitName)
        throws DisconnectedException
    {
    }

    /**
     * The overloads all funnel into the four-argument form. A null listener makes the engine use
     * its own two-argument evaluate, and a null data string is passed on unchanged.
     */
    public void evaluate(MathObject elem)
        throws IllegalAccessException, InterruptedException, EvaluateException, MathEngineDisposedException,
                InvalidMathObjectException
    {
        evaluate(elem, (MathEngineResultListener) null);
    }

    public void evaluate(String data, MathObject elem)
        throws IllegalAccessException, InterruptedException, EvaluateException, MathEngineDisposedException,
                InvalidMathObjectException
    {
        evaluate(data, elem, (MathEngineResultListener) null);
    }

    public void evaluate(MathObject elem, MathEngineResultListener resultListener)
        throws IllegalAccessException, InterruptedException, EvaluateException, MathEngineDisposedException,
                InvalidMathObjectException
    {
        evaluate(null, elem, resultListener);
    }

    /**
     * Blocks until an engine is free. Example with limit 2, one busy engine and none idle: the
     * count of 1 is below 2, so a new engine is created and added. A third caller then finds a
     * count of 2, creates nothing and waits until an evaluation returns its engine.
     */
    public void evaluate(String data, MathObject elem, MathEngineResultListener resultListener)
        throws IllegalAccessException, InterruptedException, EvaluateException, MathEngineDisposedException,
                InvalidMathObjectException
    {
        Debug.precondition(elem != null);
        Debug.precondition(isValid());

        if (!this.evalAllowed)
        {
            throw new MathEngineDisposedException("All engines disposed.");
        }

        MathEngine m = null;

        // The creation check, the wait and the removal from the idle pool happen under one hold of
        // this monitor, so two callers cannot take the same engine.
        synchronized (engineIdlePool)
        {
            // if there are no idle engines and we are allowed more
            // then create another one
            if (this.engineIdlePool.size() == 0 && (this.engineLimit == 0 || this.getMathEngineCount() < this.engineLimit))
            {
                m = this.createMathEngine();
                if (m != null)
                {
                    // Java evaluates addMathEngine as the argument whatever the assertion itself
                    // does, so the engine is added and listeners are told through this call;
                    // removing the wrapper would remove the add.
                    Debug.assert_(addMathEngine(m));
                }
            }

            // This is a loop rather than a single wait because a thread woken earlier may already
            // have taken the engine. wait releases the monitor, so returning engines can be added
            // meanwhile.
            while (this.engineIdlePool.size() == 0)
            {
                engineIdlePool.wait();
                // The notifyAll from dispose lands here with evalAllowed false, so waiters leave
                // with an exception instead of waiting forever.
                if (!this.evalAllowed)
                {
                    throw new MathEngineDisposedException("All engines disposed.  Terminating evaluation thread.");
                }
            }

            Debug.assert_(this.engineIdlePool.size() > 0);

            // Takes the most recently returned engine, so the idle pool is used like a stack.
            m = (MathEngine) this.engineIdlePool.lastElement();
            Debug.assert_(m != null);
            Debug.assert_(this.engineIdlePool.removeElement(m));
        }

        // From here the engine counts as busy, which isBusy, getMathEngineCount and stop read.
        this.engineBusyPool.addElement(m);

        try
        {
            if (resultListener != null)
            {
                m.evaluate(data, elem, resultListener);
            }
            else
            {
                m.evaluate(data, elem);
            }
        }
        finally
        {
            // This runs on success and failure alike, so an engine whose evaluation throws still
            // leaves the busy pool and returns to the idle pool.
            Debug.assert_(this.engineBusyPool.removeElement(m));

            synchronized (this.engineIdlePool)
            {
                // The engine goes back into the idle pool before the removal check, because
                // doRemoveMathEngine requires it to be idle and candidateForRemoval counts it in
                // the idle size.
                this.engineIdlePool.addElement(m);

                if (this.candidateForRemoval(m))
                {
                    doRemoveMathEngine(m);
                    m.dispose();
                }

                // Wakes one waiter even when this engine was just disposed; that waiter loops and
                // waits again if the pool is still empty.
                this.engineIdlePool.notify();
            }

            Debug.postcondition(isValid());
        }
    }

    /**
     * The caller has already put the engine back into the idle pool, so the idle size includes it.
     * Example: idle limit 2 with three engines idle after the return gives 3 > 2, so the engine is
     * removed; with idle limit 0, the idle test never fires.
     */
    protected boolean candidateForRemoval(MathEngine m)
    {
        Debug.precondition(isValid());
        Debug.precondition(m != null);

        boolean sanity = false;

        // if the math engine server has been disposed
        // we'll terminate all evaluation threads as they exit
        // evaluate()
        if (!this.evalAllowed)
        {
            sanity = true;
        }
        // if we've reached the idle limit
        // or we've hit the total limit
        else if ((this.engineIdlePool.size() > this.getMathEngineIdleLimit() && this.getMathEngineIdleLimit() != MATH_ENGINE_IDLE_LIMIT_UNLIMITED)
                || (this.getMathEngineCount() > this.getMathEngineLimit() && this.getMathEngineLimit() != MATH_ENGINE_LIMIT_UNLIMITED))
        {
            sanity = true;
        }
        // nothing to do here
        else
        {
            sanity = false;
        }

        Debug.postcondition(isValid());

        return sanity;
    }

    /**
     * Forwards stop to each idle engine and then to each busy one; what stopping does is up to
     * each engine.
     */
    public void stop()
        throws MathEngineDisposedException
    {
        MathEngine currEngine = null;

        if (!this.evalAllowed)
        {
            throw new MathEngineDisposedException("All engines disposed.");
        }

        Debug.precondition(isValid());

        Enumeration idleEnum = (Enumeration) this.engineIdlePool.elements();
        while (idleEnum.hasMoreElements())
        {
            currEngine = (MathEngine) idleEnum.nextElement();

            Debug.assert_(currEngine != null);

            currEngine.stop();
        }

        Enumeration busyEnum = (Enumeration) this.engineBusyPool.elements();
        while (busyEnum.hasMoreElements())
        {
            currEngine = (MathEngine) busyEnum.nextElement();

            Debug.assert_(currEngine != null);

            currEngine.stop();
        }

        Debug.postcondition(isValid());
    }

    /**
     * Restarts every engine, idle and busy alike.
     */
    public void restart()
        throws EvaluationInProgressException, MathEngineDisposedException
    {
        MathEngine currEngine = null;

        if (!this.evalAllowed)
        {
            throw new MathEngineDisposedException("All engines disposed.");
        }

        Debug.precondition(isValid());

        Enumeration idleEnum = (Enumeration) this.engineIdlePool.elements();
        while (idleEnum.hasMoreElements())
        {
            currEngine = (MathEngine) idleEnum.nextElement();

            Debug.assert_(currEngine != null);

            // An EvaluationInProgressException from an engine leaves this loop, so the engines
            // after it and all busy engines are not restarted.
            currEngine.restart();
        }

        Enumeration busyEnum = (Enumeration) this.engineBusyPool.elements();
        while (busyEnum.hasMoreElements())
        {
            currEngine = (MathEngine) busyEnum.nextElement();

            Debug.assert_(currEngine != null);

            currEngine.restart();
        }

        Debug.postcondition(isValid());
    }

    /**
     * @return true if successful.
     */
    public boolean addMathEngine(MathEngine m)
        throws MathEngineDisposedException
    {
        int tempSize = 0;

        // A null engine is refused with false before any other check.
        if (m == null)
        {
            return false;
        }

        Debug.precondition(isValid());
        Debug.precondition(this.engineBusyPool.contains(m) == false);
        Debug.precondition(this.engineIdlePool.contains(m) == false);

        if (!this.evalAllowed)
        {
            throw new MathEngineDisposedException("All engines disposed.");
        }

        boolean result = true;

        // hold the monitor so the limit check and the
        // addition of the engine to the idle pool
        // happen together
        synchronized (this.engineIdlePool)
        {
            tempSize = this.engineIdlePool.size();

            // Refuses the engine when the idle pool is full or the total is at its cap. Example:
            // idle limit 3 fails with 3 engines idle and passes with 2; a total limit of 0 passes
            // at any count.
            if (!(this.engineIdlePool.size() < this.getMathEngineIdleLimit() || this.getMathEngineIdleLimit() == MATH_ENGINE_IDLE_LIMIT_UNLIMITED)
                    || !(this.getMathEngineCount() < this.getMathEngineLimit() || this.getMathEngineLimit() == MATH_ENGINE_LIMIT_UNLIMITED))
            {
                result = false;
            }
            else
            {
                this.engineIdlePool.addElement(m);
                Debug.postcondition(this.engineIdlePool.size() == tempSize + 1);

                // Listeners are called while the idle-pool monitor is held, so a listener that
                // blocks holds up every thread that needs that monitor, evaluate included.
                broadcastMathEngineAdded(m);
            }
        }

        Debug.postcondition(isValid());

        return result;
    }

    /**
     * Only the public entry checks the disposed flag. Internal removal goes through
     * doRemoveMathEngine so that evaluate's return path can still remove engines after evalAllowed
     * is cleared.
     */
    public void removeMathEngine(MathEngine m)
        throws MathEngineDisposedException
    {
        if (!this.evalAllowed)
        {
            throw new MathEngineDisposedException("All engines disposed.");
        }

        doRemoveMathEngine(m);
    }

    /**
     * Removes an idle engine and tells listeners under the idle-pool monitor. It does not dispose
     * the engine; callers do that afterwards.
     */
    protected void doRemoveMathEngine(MathEngine m)
    {
        int tempSize = 0;

        Debug.precondition(isValid());
        Debug.precondition(this.engineBusyPool.contains(m) == false);
        Debug.precondition(this.engineIdlePool.contains(m) == true);

        if (m != null)
        {
            synchronized (this.engineIdlePool)
            {
                tempSize = this.engineIdlePool.size();

                Debug.assert_(this.engineIdlePool.removeElement(m) == true);
                this.broadcastMathEngineRemoved(m);

                Debug.postcondition(this.engineIdlePool.size() == tempSize - 1);
            }
        }

        Debug.postcondition(isValid());
    }

    protected void broadcastMathEngineAdded(MathEngine m)
    {
        Enumeration list = null;
        MathEngineServerListener serverEventListener = null;

        Debug.precondition(isValid());
        Debug.precondition(m != null);

        // notify through a clone of the listener list
        list = ((Vector) this.engineListeners.clone()).elements();

        while (list.hasMoreElements())
        {
            serverEventListener = (MathEngineServerListener) list.nextElement();

            Debug.assert_(serverEventListener != null);

            serverEventListener.mathEngineAdded(new MathEngineAddedEvent(this, m));
        }

        Debug.postcondition(isValid());
    }

    protected void broadcastMathEngineRemoved(MathEngine m)
    {
        Enumeration list = null;
        MathEngineServerListener serverEventListener = null;

        Debug.precondition(isValid());
        Debug.precondition(m != null);

        // notify through a clone of the listener list
        list = ((Vector) this.engineListeners.clone()).elements();

        // Same copy-and-iterate scheme as for added engines, with a fresh removal event for each
        // listener.
        while (list.hasMoreElements())
        {
            serverEventListener = (MathEngineServerListener) list.nextElement();

            Debug.assert_(serverEventListener != null);

            serverEventListener.mathEngineRemoved(new MathEngineRemovedEvent(this, m));
        }

        Debug.postcondition(isValid());
    }

    public boolean isBusy()
    {
        Debug.precondition(isValid());

        boolean retval = false;

        // evaluation is in progress if the busy pool is non-empty
        if (this.engineBusyPool.size() > 0)
        {
            retval = true;
        }
        else
        {
            retval = false;
        }

        Debug.postcondition(isValid());

        return retval;
    }

    /**
     * Subclass hook that evaluate calls when no engine is idle and the total limit allows another.
     * Returning null adds nothing, and the caller waits for an existing engine.
     */
    public abstract MathEngine createMathEngine();

    /**
     * Applies changed limits at once to idle engines only; busy engines are checked against the
     * limits when they return from evaluate.
     */
    protected void removeExtraEngines()
    {
        int iii = 0;
        MathEngine m = null;

        Debug.precondition(isValid());

        synchronized (this.engineIdlePool)
        {
            // loop backwards since engines may be removed
            for (iii = this.engineIdlePool.size() - 1; iii >= 0; iii--)
            {
                m = (MathEngine) this.engineIdlePool.elementAt(iii);

                Debug.assert_(m != null);

                // Example: idle limit set to 1 with 3 engines idle. Index 2 sees 3 > 1 and is
                // removed, index 1 sees 2 > 1 and is removed, and index 0 sees 1 > 1 and stays.
                if (this.candidateForRemoval(m))
                {
                    doRemoveMathEngine(m);
                    try
                    {
                        m.dispose();
                    }
                    catch (MathEngineDisposedException mded)
                    {
                        Debug.assert_(false);
                    }
                }
            }
        }

        Debug.postcondition(isValid());
    }

    public int getMathEngineCount()
    {
        Debug.precondition(isValid());

        int retval = this.engineIdlePool.size() + this.engineBusyPool.size();

        Debug.postcondition(isValid());

        return retval;
    }

    public void setMathEngineLimit(int limit)
    {
        Debug.precondition(isValid());
        Debug.precondition((limit > MATH_ENGINE_LIMIT_UNLIMITED) || (limit == MATH_ENGINE_LIMIT_UNLIMITED));

        synchronized (this)
        {
            // Takes the server's own monitor and then, inside removeExtraEngines, the idle-pool
            // monitor; evaluate takes only the idle-pool monitor.
            this.engineLimit = limit;
            this.removeExtraEngines();

            Debug.postcondition(this.engineLimit == limit);
        }

        Debug.postcondition(isValid());
    }

    public int getMathEngineLimit()
    {
        Debug.precondition(isValid());

        return this.engineLimit;
    }

    public void setMathEngineIdleLimit(int limit)
    {
        Debug.precondition(isValid());
        Debug.precondition((limit > MATH_ENGINE_IDLE_LIMIT_UNLIMITED) || (limit == MATH_ENGINE_IDLE_LIMIT_UNLIMITED));

        synchronized (this)
        {
            this.engineIdleLimit = limit;
            removeExtraEngines();

            Debug.postcondition(this.engineIdleLimit == limit);
        }

        Debug.postcondition(isValid());
    }

    public int getMathEngineIdleLimit()
    {
        Debug.precondition(isValid());

        return this.engineIdleLimit;
    }

    public void addMathEngineServerListener(MathEngineServerListener listener)
    {
        int tempSize = 0;

        Debug.precondition(isValid());
        Debug.precondition(listener != null);

        synchronized (this.engineListeners)
        {
            tempSize = this.engineListeners.size();
            // A listener already present is not added a second time.
            if (this.engineListeners.contains(listener))
            {
                Debug.assert__2(false, "Listener already registered as a serverListener");
            }
            else
            {
                this.engineListeners.addElement(listener);
            }

            Debug.postcondition(this.engineListeners.size() == tempSize + 1);
        }

        Debug.postcondition(isValid());
    }

    public void removeMathEngineServerListener(MathEngineServerListener listener)
    {
        boolean result = false;
        int tempSize = 0;

        Debug.precondition(isValid());
        Debug.precondition(listener != null);

        synchronized (this.engineListeners)
        {
            tempSize = this.engineListeners.size();
            result = this.engineListeners.removeElement(listener);
            Debug.postcondition(this.engineListeners.size() == tempSize - 1);
        }

        Debug.assert_(result == true);

        Debug.postcondition(isValid());
    }

    public void addMathEngineResultListener(MathEngineResultListener listener)
    {
        Debug.assert_(false);
    }

    public void removeMathEngineResultListener(MathEngineResultListener listener)
    {
        Debug.assert_(false);
    }

    public void addMathEngineStatusListener(MathEngineStatusListener listener)
    {
        Debug.assert_(false);
    }

    public void removeMathEngineStatusListener(MathEngineStatusListener listener)
    {
        Debug.assert_(false);
    }

    public void addMathEngineCallbackListener(MathEngineCallbackListener listener)
    {
        Debug.assert_(false);
    }

    public void removeMathEngineCallbackListener(MathEngineCallbackListener listener)
    {
        Debug.assert_(false);
    }

    public void addMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener)
    {
        Debug.assert_(false);
    }

    public void removeMathEngineStreamCallbackListener(MathEngineStreamCallbackListener listener)
    {
        Debug.assert_(false);
    }

    public boolean isValid()
    {
        // Requires all three vectors to exist and both limits to be 0 or positive.
        if (this.engineIdlePool != null && this.engineBusyPool != null && this.engineListeners != null
                && (this.engineLimit > MATH_ENGINE_LIMIT_UNLIMITED || this.engineLimit == MATH_ENGINE_LIMIT_UNLIMITED)
                && (this.engineIdleLimit > MATH_ENGINE_IDLE_LIMIT_UNLIMITED || this.engineIdleLimit == MATH_ENGINE_IDLE_LIMIT_UNLIMITED))
        {
            if (!this.evalAllowed || this.evalAllowed)
            {
                return true;
            }
        }

        return false;
    }

    public String toString()
    {
        String retval = new String("MathEngineServer()");

        Debug.assert_(retval != null);

        return retval;
    }

    public abstract String dump(String indent);
}
