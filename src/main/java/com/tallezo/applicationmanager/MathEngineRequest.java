/*
 * Holds one queued request: the requesting application, the operation and its parameters. The
 * default instance uses EMPTY, which requestMade reports as no request.
 */
package com.tallezo.applicationmanager;

import com.tallezo.mathconnection.MathEngine;

/**
 * A request that an application sends to the math engine, kept so that
 * requests can be queued.
 */

class MathEngineRequest {
	protected MathEngineApplication application = null;
	protected EngineRequestType operation = null;
	/**
	 * The layout depends on the operation; for example, EVALUATE holds the identifier followed by
	 * the MathObject.
	 */
	protected Object [] parameters = null;
	protected MathEngine engine = null;

	MathEngineRequest() {
		application = null;
		operation = EngineRequestType.EMPTY;
		parameters = null;
			engine = null ;
	}

	MathEngineRequest(MathEngineApplication application, EngineRequestType operation, Object[] parameters, MathEngine engine) {
		this.application = application;
		this.operation = operation;
		this.parameters = parameters;
		this.engine = engine;
	}

	/**
	 * Compares by identity, so only the shared EMPTY constant counts as no request.
	 */
	boolean requestMade() {
		return (operation != EngineRequestType.EMPTY);
	}

	MathEngineApplication getApplication() {
		return this.application;
	}

	EngineRequestType getOperation() {
		return this.operation;
	}

	Object[] getParameters() {
		return this.parameters;
	}
}
