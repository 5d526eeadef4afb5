package com.tallezo.client;

import com.tallezo.client.dag.Dag;

// Stands in for the engine client library's KernelEvent (not part of this repository).
public class KernelEvent {
    public KernelEvent(int code, String text, boolean b, Object source) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public String getDotm() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setResponseAsDotM(String s) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public Dag getDag() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public int getKernelID() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public KernelConnection getKernelConnection() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setStreamName(String s) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
