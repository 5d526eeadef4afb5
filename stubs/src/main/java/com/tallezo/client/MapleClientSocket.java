package com.tallezo.client;

import java.io.OutputStream;

// Stands in for the engine client library's MapleClientSocket (not part of this repository).
public class MapleClientSocket implements Runnable {
    protected OutputStream clientSocketOutputStream;
    public MapleClientSocket(int port, ClientReady ready) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setKernelProxy(KernelProxy proxy) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setKernelConnection(KernelConnection kc) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void interrupt() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public String getAuthenticationCode() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public String getCallbackString() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public boolean useEvaluateDAG() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public String evaluate(String command) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void run() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
