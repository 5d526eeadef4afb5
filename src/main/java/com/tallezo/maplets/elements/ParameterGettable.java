package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;

/**
 * The ParameterGettable interface is implemented by MElements
 * who want to provide parameters used to reflect internal state.
 *
 */

public interface ParameterGettable {

    /**
     * return the text parameter associated with the token query
     *
     * @param query String token that identifies the parameter
     * @return the string representation of the parameter
     * @throws ParameterNotFoundException
     * @throws ParameterAccessException
     */
    public String getParameter(String query) throws ParameterNotFoundException, ParameterAccessException, ComponentAccessException;
}
