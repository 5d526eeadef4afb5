package com.tallezo.client;

// Stands in for the engine client library's KernelListener (not part of this repository).
public interface KernelListener {
    public boolean processAcml(KernelEvent e);
    public boolean processAdml(KernelEvent e);
    public boolean processPlot(KernelEvent e);
    public boolean processPlot3D(KernelEvent e);
    public boolean processComputationStateChange(KernelEvent e);
}
