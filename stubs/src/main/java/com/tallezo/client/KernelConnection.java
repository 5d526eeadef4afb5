package com.tallezo.client;

// Stands in for the engine client library's KernelConnection (not part of this repository).
public class KernelConnection {
    public KernelConnection(KernelProxy proxy) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setClientSocket(MapleClientSocket socket) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void sendUrgentCommand(KernelListener listener, String text, int code) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public KernelInterfaceProperties getInterfaceProperties() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
