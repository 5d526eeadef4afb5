package com.tallezo.client;

// Stands in for the engine client library's KernelAdapter (not part of this repository).
public class KernelAdapter implements KernelListener {
    public boolean processAcml(KernelEvent e) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public boolean processAdml(KernelEvent e) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public boolean processPlot(KernelEvent e) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public boolean processPlot3D(KernelEvent e) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public boolean processComputationStateChange(KernelEvent e) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
