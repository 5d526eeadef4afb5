package com.tallezo.welmefen.parser.mathml;

/**
 * A fatal error while parsing an equation.
 */
public class ParseException extends Exception {

	public ParseException(String msg) {
		super(msg);
	}
}
