package com.tallezo.client;

// Stands in for the engine client library's KernelProxy (not part of this repository).
public class KernelProxy {
    public static KernelProxy getInstance() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public int getNextConnectionID(boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public int getPort(int kernelID) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
