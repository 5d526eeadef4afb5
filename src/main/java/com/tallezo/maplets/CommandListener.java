/*
 * Callbacks for shutting down and for reading or changing parameters of elements by id, with each
 * failure reported through its declared exception.
 */
package com.tallezo.maplets;

public interface CommandListener {
	public void doShutdown();
	public String getParameter(String elementId, String parameterName) throws ElementNotFoundException, ParameterNotFoundException;
	public void setParameter(String elementId, String parameterName, String parameterValue) throws ElementNotFoundException, ParameterNotFoundException, TypeMismatchException, IllegalValueException;
}
