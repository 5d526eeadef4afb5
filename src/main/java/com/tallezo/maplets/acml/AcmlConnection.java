package com.tallezo.maplets.acml;

import com.tallezo.maplets.ElementNotFoundException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;

/**
 * This interface provides an abstraction between the AcmlParser and the
 * interpreter it connects to, to make it easy to update one without affecting the other.
 */
public interface AcmlConnection {
	
    /**
     * Get the requested parameter value for the requested element.
     * 
     * @param elementID ID of the element to access
     * @param parameter Name of the the parameter requested
     * @return String result of the requested parameter
     * @throws ElementNotFoundException on element not found
     * @throws ParameterNotFoundException on parameter not found
     */
    public String getParameter(String elementID, String parameter) throws ElementNotFoundException, ParameterNotFoundException;
    

    /**
     * Set the parameter of the element.
     * 
     * @param elementID ID of the element to change the value of
     * @param parameter Parameter to change
     * @param value New value of the parameter
     * @throws ElementNotFoundException on element not found
     * @throws ParameterNotFoundException on parameter not found
     * @throws TypeMismatchException on type invalid
     * @throws IllegalValueException on value invalid
     */
    public void setParameter(String elementID, String parameter, String value) throws ElementNotFoundException, ParameterNotFoundException, TypeMismatchException, IllegalValueException;
}
