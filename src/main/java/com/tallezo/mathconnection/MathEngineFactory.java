/*
 * Creates engines from a type name, pool size, bind name and arguments.
 */
package com.tallezo.mathconnection;

/**
 * Factory interface for MathEngines.
 */
public interface MathEngineFactory
{
    public MathEngine create(String engineType, int poolSize, String bindName, String[] args) throws InstantiationException;
}
