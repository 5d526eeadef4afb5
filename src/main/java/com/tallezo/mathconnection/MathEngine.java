package com.tallezo.mathconnection;

import com.tallezo.mathobject.MathObject;

/**
 * The <code>MathEngine</code> represents/implements some mathematical engine,
 * for example the Maple computer algebra system.
 */
public interface MathEngine
{
    /**
     * Returns the name of the engine. The method should return null if the
     * engine is "closed".
     */
    public String getName();

    /**
     * Returns the version as a <code>String</code> of the engine.
     */
    public String getVersion();

    /**
     * Closes the connection between the engine and the client. Subsequent calls
     * to <code>getName</code> should return null and subsequent calls to
     * <code>evaluate</code> should throw a
     * <code>MathEngineDisposedException</code>.
     */
    public void dispose() throws MathEngineDisposedException;

    /**
     * Closes the connection between the engine and the client. Subsequent calls
     * to <code>getName</code> should return null and subsequent calls to
     * <code>evaluate</code> should fail.
     */
    public void disconnect(String name) throws DisconnectedException;

    /**
     * Sends a <code>MapleObject</code> to the engine for processing. Throws an
     * <code>EvaluateException</code> if errors occur in evaluating the
     * <code>MapleObject</code>.
     */
    public void evaluate(MathObject expr) throws IllegalAccessException,
            InterruptedException, EvaluateException,
            MathEngineDisposedException, InvalidMathObjectException;

    /**
     * Sends a <code>MapleObject</code> to the engine for processing. Throws an
     * <code>EvaluateException</code> if errors occur in evaluating the
     * <code>MapleObject</code>.
     */
    public void evaluate(String identifier, MathObject expr)
            throws IllegalAccessException, InterruptedException,
            EvaluateException, MathEngineDisposedException,
            InvalidMathObjectException;

    /**
     * Sends a <code>MapleObject</code> to the engine for processing. Throws an
     * <code>EvaluateException</code> if errors occur in evaluating the
     * <code>MapleObject</code>.
     */
    public void evaluate(String identifier, MathObject expr,
            MathEngineResultListener listener) throws IllegalAccessException,
            InterruptedException, EvaluateException,
            MathEngineDisposedException, InvalidMathObjectException;

    /**
     * Sends a <code>MapleObject</code> to the engine for processing. Throws an
     * <code>EvaluateException</code> if errors occur in evaluating the
     * <code>MapleObject</code>.
     */
    public void evaluate(MathObject expr, MathEngineResultListener listener)
            throws IllegalAccessException, InterruptedException,
            EvaluateException, MathEngineDisposedException,
            InvalidMathObjectException;

    /**
     * Instructs the engine to stop current evaluation.
     */
    public void stop() throws MathEngineDisposedException;

    /**
     * Restarts the engine by clearing out all current state information.
     */
    public void restart() throws EvaluationInProgressException,
            MathEngineDisposedException;

    /**
     * Returns whether the engine is currently evaluating.
     */
    public boolean isBusy();

    /**
     * Result listeners receive the begin, end, result and message events of evaluations.
     */
    public void addMathEngineResultListener(
            MathEngineResultListener resultListener);

    public void removeMathEngineResultListener(
            MathEngineResultListener resultListener);

    /**
     * Status listeners receive changes in the engine's state, kept apart from the results.
     */
    public void addMathEngineStatusListener(MathEngineStatusListener listener);

    public void removeMathEngineStatusListener(
            MathEngineStatusListener listener);

    /**
     * A callback listener returns a MathEngineCallbackResult that answers the engine's request.
     */
    public void addMathEngineCallbackListener(
            MathEngineCallbackListener listener);

    public void removeMathEngineCallbackListener(
            MathEngineCallbackListener listener);

    /**
     * Stream callback listeners are registered separately from ordinary callback listeners.
     */
    public void addMathEngineStreamCallbackListener(
            MathEngineStreamCallbackListener listener);

    public void removeMathEngineStreamCallbackListener(
            MathEngineStreamCallbackListener listener);

    /**
     * Returns a stringified representation of this instance.
     */
    @Override
    public String toString();

    /**
     * Returns a stringified representation of all fields (state) of this
     * instance. Used with debug printing.
     */
    public String dump(String indent);
}
