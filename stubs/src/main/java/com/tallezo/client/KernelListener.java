package com.tallezo.client;

/*
 * Stands in for KernelListener of the math engine's client library (outside code, not part of
 * this repository): receives the events of an engine connection, one method per kind of stream.
 * Each returns true when it handled the event.
 */
public interface KernelListener {
    public boolean processAcml(KernelEvent e);
    public boolean processAdml(KernelEvent e);
    public boolean processPlot(KernelEvent e);
    public boolean processPlot3D(KernelEvent e);
    public boolean processComputationStateChange(KernelEvent e);
}
