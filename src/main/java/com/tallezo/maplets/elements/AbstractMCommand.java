package com.tallezo.maplets.elements;

import com.tallezo.maplets.ExecutionException;

/**
 * AbstractMCommand provides a partial implementation of the interface: {@link Executable}.
 */
public abstract
class AbstractMCommand
extends AbstractMElement
implements Executable
{
    /**
     * Creates an AbstractMCommand object.
     */
    protected
    AbstractMCommand()
    {}
    /**
     * Executes the command.
     * 
     * @throws ExecutionException is thrown when the execution fails.
     */
    public
    abstract
    void execute()
        throws ExecutionException;
}
