package com.tallezo.welmefen.wizard;

/**
 * <p>Exception thrown when a supplied parameter has an invalid value.</p>
 */
public class ParameterException extends Exception {

    // The parameter name.
    private String name;
    
    // The string containing the parameter's value.
    private String value;
    
    
    /**
     * <p>Constructs an exception containing the supplied name and value.</p>
     * @param name
     *      The parameter's name.
     * @param value
     *      The parameter's value.
     */
    public ParameterException(String name, String value) {
        this.name = name;
        this.value = value;
    }

    
    /**
     * <p>Generates a message for the exception.</p>
     * @return
     *      <code>String</code> containing a message for the exception.
     */
    public String toString() {
        // "abc is an invalid value for size" is printed ahead of the usage text by EquationServer.
        return value + " is an invalid value for " + name;
    }
}
