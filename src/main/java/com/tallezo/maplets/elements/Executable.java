package com.tallezo.maplets.elements;

import com.tallezo.maplets.ExecutionException;

/**
 * Some Elements need to be executed.
 */
public interface Executable
{

    /**
     * Called to allow the controller to execute
     * the given MapletElement.
     *
     * @throws ExecutionException if execution fails
     */
    void execute()
    throws ExecutionException;
}
