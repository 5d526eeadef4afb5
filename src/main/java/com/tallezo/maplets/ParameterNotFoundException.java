package com.tallezo.maplets;

import com.tallezo.maplets.elements.MapletElement;

/**
 * Thrown when an element has no parameter with the given name.
 */
public class ParameterNotFoundException extends ExecutionException {

    /**
     * Constructs a <code>ParameterNotFoundException</code> with no detail
     * message.
     */
    public ParameterNotFoundException() {
        super();
    }

    /**
     * Constructs a <code>ParameterNotFoundException</code> with the specified
     * detail message.
     * @param msg the detail message.
     */
    public ParameterNotFoundException(final String msg){
        super(msg);
    }

    /**
     * Constructs a <code>ParameterNotFoundException</code> with the specified
     * {@link MapletElement} and parameter name for the detail message.
     *
     * @param element the {@link MapletElement} object from which the
     *     exception is being thrown.
     * @param parameterName the name of the parameter.
     */
    public ParameterNotFoundException(MapletElement element, String parameterName){
        // A null element throws NullPointerException here.
        this("Unable to find the parameter " + parameterName + " in element "+element.getClass().getName()+".");
    }

}
