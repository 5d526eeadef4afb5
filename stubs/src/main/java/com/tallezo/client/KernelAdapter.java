package com.tallezo.client;

/*
 * Stands in for KernelAdapter of the math engine's client library (outside code, not part of this
 * repository): a KernelListener that handles nothing.
 */
public class KernelAdapter implements KernelListener {
    public boolean processAcml(KernelEvent e) {
        return false;
    }

    public boolean processAdml(KernelEvent e) {
        return false;
    }

    public boolean processPlot(KernelEvent e) {
        return false;
    }

    public boolean processPlot3D(KernelEvent e) {
        return false;
    }

    public boolean processComputationStateChange(KernelEvent e) {
        return false;
    }
}
