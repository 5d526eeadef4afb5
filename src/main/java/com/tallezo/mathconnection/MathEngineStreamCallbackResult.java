package com.tallezo.mathconnection;

/**
 * Contexts used only by stream callbacks from the kernel.
 * Empty shell for now
 * <p>
 *
 * @see MathEngine
 * @see MathEngineStreamCallbackEvent
 * @see MathEngineStreamCallbackListener
 *
 */

public interface MathEngineStreamCallbackResult
{

}
