/*
 * ExecutionException subtype that setParameter may throw for a rejected value, with an optional
 * message.
 */
package com.tallezo.maplets;

public class IllegalValueException extends ExecutionException {

	public IllegalValueException() {
		super();
	}

	public IllegalValueException(String msg) {
		super (msg);
	}

}
