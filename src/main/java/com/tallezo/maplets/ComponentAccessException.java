package com.tallezo.maplets;

import com.tallezo.maplets.elements.MapletElement;

/**
 * This exception is thrown when an element's corresponding Swing
 * component cannot be accessed.
 */
public class ComponentAccessException extends ExecutionException {

	public ComponentAccessException() {
		super();
	}

	public ComponentAccessException(String msg) {
		super (msg);
	}

	/**
	 * The message uses the element's full class name.
	 */
	public ComponentAccessException(MapletElement element) {
		super ("Unable to access the component for element " +
			   element.getClass().getName() + ".");
	}
}
