/*
 * Named engine-error constants; toString returns the name, and subclasses define further constants
 * through the protected constructor.
 */
package com.tallezo.applicationmanager;

public class MathEngineErrorType {

	protected final String name;

	public static final MathEngineErrorType NO_ERROR =
		new MathEngineErrorType("NO_ERROR");

	public MathEngineErrorType() {
		this.name = "";
	}

	public String toString() {
		return name;
	}

	protected MathEngineErrorType(String name) {
		this.name = name;
	}
}
