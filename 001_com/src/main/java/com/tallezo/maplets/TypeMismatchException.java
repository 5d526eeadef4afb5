package com.tallezo.maplets;

import com.tallezo.maplets.elements.MapletElement;
import com.tallezo.maplets.syntax.SyntaxExportable;

/**
 * This exception is raised and caught when a widget is trying to execute,
 * but has been given input that is the wrong type.
 */
public class TypeMismatchException extends ExecutionException {
    
    /**
     * Creates a new instance of <code>TypeMismatchException</code> without
     * detail message.
     */
    public TypeMismatchException() {
    }
    
    /**
     * Constructs an instance of <code>TypeMismatchException</code> with the
     * specified detail message.
     * @param msg the detail message.
     */
    public TypeMismatchException(String msg) {
        super(msg);
    }
    
    /**
     * Constructs an instance of <code>TypeMismatchException</code> whose
     * message names the given MapletElement, option and expected type.
     */
    public TypeMismatchException(MapletElement elem, String paramName, String expectedClassName) {
    	// Uses the element's abbreviated syntax name when it has one, and otherwise its full class
    	// name.
    	super("The " + paramName + " option for " + ((elem instanceof SyntaxExportable) ? ((SyntaxExportable)elem).getAbbreviatedName() : elem.getClass().getName()) + " was of the incorrect type (expected " + expectedClassName + ").");
    }
}
