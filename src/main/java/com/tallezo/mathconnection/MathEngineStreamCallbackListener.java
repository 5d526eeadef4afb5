package com.tallezo.mathconnection;

/**
 * A listener interface that should be implemented in order to
 * handle callback called by  the {@link MathEngine}.  Instances of classes that
 * implement this interface should be registered as {@link MathEngine}
 * listeners by calling the {@link MathEngine#addMathEngineStreamCallbackListener(MathEngineStreamCallbackListener)} method.
 *
 * <p>
 * Please note that the <tt>callback</tt> method
 * is called for each callback in the engine.
 *
 * @see MathEngine
 * @see MathEngineStreamCallbackResult
 * @see MathEngineStreamCallbackEvent
 *
 */
public interface MathEngineStreamCallbackListener
{

	/**
	 * Resolves the stream requested by the procedure in the engine.
	 *
	 * @param info the requested stream by engine.
	 * @return MathEngineStreamCallbackResult the result of the request
	 */
    public MathEngineStreamCallbackResult callback(MathEngineStreamCallbackEvent info);
}
