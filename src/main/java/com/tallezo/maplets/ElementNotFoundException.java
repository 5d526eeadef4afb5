/*
 * ExecutionException subtype for an element that cannot be found, with an optional message.
 */
package com.tallezo.maplets;

public class ElementNotFoundException extends ExecutionException {

	public ElementNotFoundException() {
		super();
	}

	public ElementNotFoundException(String msg) {
		super (msg);
	}

}
