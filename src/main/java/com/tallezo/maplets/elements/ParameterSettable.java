package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;

/**
 * The ParameterSettable interface is implemented by MElements
 * whose parameters can be set by the maplets framework.
 *
 */

public interface ParameterSettable {
    /**
     * Set a String parameter
     * @param name
     * @param value
     * @throws ParameterNotFoundException
     * @throws ParameterAccessException
     * @throws TypeMismatchException
     * @throws IllegalValueException
     */
    public void setParameter(String name, String value) throws ParameterNotFoundException, ParameterAccessException, TypeMismatchException, IllegalValueException, ComponentAccessException;
}
