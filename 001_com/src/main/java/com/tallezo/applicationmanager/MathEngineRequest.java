/*
 * Holds one queued command for a math engine: the application that issued it, the operation type,
 * a parameter array and an engine reference. The no-argument constructor yields an EMPTY request,
 * for which requestMade returns false. MathEngineRequestBuffer always passes null for the engine.
 */
package com.tallezo.applicationmanager;

import com.tallezo.mathconnection.MathEngine;

public class MathEngineRequest {

    protected MathEngineApplication application;
    protected EngineRequestType operation;
    protected Object[] parameters;
    protected MathEngine engine;

    MathEngineRequest() {
        application = null;
        operation = EngineRequestType.EMPTY;
        parameters = null;
        engine = null;
    }

    MathEngineRequest(MathEngineApplication a, EngineRequestType o, Object[] p, MathEngine me) {
        application = a;
        operation = o;
        parameters = p;
        engine = me;
    }

    boolean requestMade() {
        return (operation != EngineRequestType.EMPTY);
    }
   
    MathEngineApplication getApplication() {
        return application;
    }

    EngineRequestType getOperation() {
        return operation;
    }

    Object[] getParameters() {
        return parameters;
    }
}
