/*
 * MapletException subtype that the other execution failures extend, with an optional message.
 */
package com.tallezo.maplets;

public class ExecutionException extends MapletException {

	public ExecutionException() {
		super();
	}

	public ExecutionException(String msg) {
		super (msg);
	}

}
