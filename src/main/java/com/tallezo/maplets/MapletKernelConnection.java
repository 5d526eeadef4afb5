package com.tallezo.maplets;

import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectFactory;

/**
 * This is the Maplet kernel connection class.  It provides an API
 * to the Maplets utility from Maple.   The methods here are allowed to be called from
 * Maplets code; so changing them will have client-side effects
 *
 *
 */
public abstract class MapletKernelConnection {
    /**
     * @param port the socket on which to open a connection to the kernel
     * @param kernelID the ID of the kernel to connect to
     */
    protected MapletKernelConnection(int port, int kernelID) {
    }

    /**
     * Specify the security code required by the kernel.
     * Only called by the Maplet factory.
     *
     * @param authCode the security code
     */
    public abstract void setAuthenticationCode(String authCode);

    /**
     * Allow the kernel to do initialization work before we allow
     * the user to interact with the interface.
     *
     */
    public abstract void initialize();
      /**
     * Evaluate an expression, and route the results back through the targets
     *
     * Evaluate a string
     *
     * @param expression a string representing an expression for the kernel to run.
     * @param targets the place to put the results of this evaluation
     */
    public abstract void evaluate(String expression, Target[] targets);

    /**
     * Evaluate an expression, and route the results back through the targets
     *
     * Evaluate a MathObject
     *
     * @param expression a MathObject representing an expression for the kernel to run.
     * @param targets the place to put the results of this evaluation
     */
    public abstract void evaluate(MathObject expression, Target[] targets);
    
    /**
     * Evaluate an expression, and route the results to a single target
     *
     * Evaluate a string
     *
     * @param expression a string representing an expression for the kernel to run.
     * @param target the place to put the results of this evaluation
     */
    public abstract void evaluate(String expression, Target target);

    /**
     * Evaluate an expression, and route the results to a single target
     *
     * Evaluate a MathObject
     *
     * @param expression a MathObject representing an expression for the kernel to run.
     * @param target the place to put the results of this evaluation
     */
    public abstract void evaluate(MathObject expression, Target target);


    /**
     * Send an interrupt request to the kernel.
     */
    public abstract void interrupt();

    /**
     * Send a shutdown request to the kernel, for the given reason
     * @param reason
     */
    public abstract void shutdown(String reason);

    /**
     * Set the interface
     * @param ctx
     */
    public abstract void setMapletContext(MapletContext ctx);

    /**
     * Set the math factory
     * @param factory
     */
    public abstract void setMathObjectFactory(MathObjectFactory factory);
}
