package com.tallezo.mathconnection;

/**
 * A listener interface that should be implemented in order to
 * handle status callbacks from {@link MathEngine}s.  Instances of classes that
 * implement this interface may be registered as {@link MathEngine}
 * listeners by calling the {@link MathEngine#addMathEngineStatusListener(MathEngineStatusListener)} method.
 *
 * <p>
 * Please note that the <tt>statusChanged</tt> method
 * is called for each change in status, as reflected by the <tt>context</tt> argument.
 * <p>
 *
 *
 *
 * @see MathEngine
 * @see MathEngineEvent
 * @see MathEngineStatusContext
 * @see MathEngineStatusEvent
 *
 */
public interface MathEngineStatusListener
{
	/**
	 * Callback method to handle a status change in a MathEngine.
	 *
	 * @param event 	the event that is propagated for the status change
	 */
	public void statusChanged(MathEngineStatusEvent event);
}
