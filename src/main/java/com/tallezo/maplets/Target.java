package com.tallezo.maplets;

/**
 * This class encapsulates an ACML target.  It maintains the target''s identifying information which includes an element
 * id, and may include a parameter for the result of the call to evaluate_expression which maps back to.
 */
public class Target {
	
    /** The identifier of the element to which the ACML target is intended to map. */
    private String elementID;
    
    /** The parameter to which the result of an ACML call to evaluate_expression maps.  This defaults to value. */
    private String parameter = "value";

    
    /**
     * Create a target for an ACML command.<br>
     * Informs the system that we''re expecting to set this element''s parameter value.
     * 
     * @param elementID The element in which we are interested 
     * @param parameter The reference param for the target element 
     */
    public Target(String elementID, String parameter) {
        this.elementID = elementID;
        // Null or empty keeps the default "value", so callers can pass either to mean the standard
        // parameter.
        if (parameter != null && !parameter.equals("")) {
            this.parameter = parameter;
        }
    }


    /**
     * Returns the element id.
     * 
     * @return the element id of the target
     */
    public String getElementID() {
        return elementID;
    }


    /**
     * Returns the parameter.
     * 
     * @return parameter returns the parameter
     */
    public String getParameter() {
        return parameter;
    }
}
