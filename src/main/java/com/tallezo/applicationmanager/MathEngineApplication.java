/*
 * Lets an application receive its request buffer and any engine errors.
 */
package com.tallezo.applicationmanager;

public interface MathEngineApplication extends Application {
	void setMathEngineRequest(MathEngineRequestBuffer requestBuffer);
	void mathEngineError(MathEngineErrorType error, String description);
}
