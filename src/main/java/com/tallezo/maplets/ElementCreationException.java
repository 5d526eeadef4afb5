/*
 * MapletException subtype for element creation failures, with an optional message.
 */
package com.tallezo.maplets;

public class ElementCreationException extends MapletException {

	public ElementCreationException() {
		super();
	}

	public ElementCreationException(String msg) {
		super (msg);
	}

}
