package com.tallezo.mathconnection;

/**
 * Contexts used only by status-related callbacks.
 * Empty shell for now
 * <p>
 *
 * @see MathEngine
 * @see MathEngineEvent
 * @see MathEngineStatusListener
 *
 */

public interface MathEngineStatusContext
{

}
