package com.tallezo.maplets;

/**
 * This interface defines all the methods that are needed by an object
 * trying to listen for kernel interrupts.
 */
public interface KernelInterruptListener {
	/**
	 * Interrupts every maplet registered under this kernel id.
	 */
	public void interruptMaplets(int kernelID);
	public void addMaplet(MapletContext context, int kernelID);
	public void removeMaplet(MapletContext context);
}
