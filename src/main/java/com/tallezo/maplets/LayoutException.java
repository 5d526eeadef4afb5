/*
 * ExecutionException subtype for layout failures, with an optional message.
 */
package com.tallezo.maplets;

public class LayoutException extends ExecutionException {

	public LayoutException() {
		super();
	}

	public LayoutException(String msg) {
		super (msg);
	}

}
