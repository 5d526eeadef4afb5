package com.tallezo.maplets;

import com.tallezo.maplets.elements.MapletElement;

/**
 * This exception is thrown when an element is missing a required
 * attribute.
 */
public class AttributeRequiredException extends ExecutionException {

	public AttributeRequiredException() {
		super();
	}

	public AttributeRequiredException(String msg) {
		super (msg);
	}

	/**
	 * The message uses the element's full class name, e.g. "...elements.Button elements require
	 * the attribute id."
	 */
	public AttributeRequiredException(MapletElement element, String attribute) {
		super (element.getClass().getName() + " elements require the attribute " +
			   attribute + ".");
	}
}
