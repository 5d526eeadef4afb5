package com.tallezo.maplets;

import com.tallezo.maplets.elements.MapletElement;

/**
 * Thrown when a parameter exists but cannot be read or written.
 */
public class ParameterAccessException extends ExecutionException {

    /**
     * Constructs a <code>ParameterAccessException</code> with no detail
     * message.
     */
    public ParameterAccessException() {
        super();
    }

    /**
     * Constructs a <code>ParameterAccessException</code> with the specified
     * detail message.
     * @param msg the detail message.
     */
    public ParameterAccessException(final String msg){
        super(msg);
    }

    /**
     * Constructs a <code>ParameterAccessException</code> with the specified
     * {@link MapletElement} and parameter name for the detail message.
     *
     * @param element the {@link MapletElement} object from which the
     *     exception is being thrown.
     * @param parameterName the name of the parameter.
     */
    public ParameterAccessException(MapletElement element, String parameterName){
        // A null element throws NullPointerException here.
        this("Unable to access the parameter " + parameterName + " in element "+element.getClass().getName()+".");
    }

}
