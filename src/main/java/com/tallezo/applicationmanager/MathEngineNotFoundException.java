/*
 * Thrown when no registered engine matches the given application, engine, or port and host.
 */
package com.tallezo.applicationmanager;

class MathEngineNotFoundException extends java.lang.Exception {

	MathEngineNotFoundException() {
		super();
	}

	MathEngineNotFoundException(String message) {
		super(message);
	}
}
