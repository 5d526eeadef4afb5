package com.tallezo.maplets;

/**
 * This exception is thrown when a required argument is supplied to a
 * function with out any non-empty content.
 */
public class EmptyArgumentException extends NonFatalException {

}
