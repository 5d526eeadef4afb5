package com.tallezo.client;

import java.util.HashMap;

/*
 * Stands in for KernelProxy of the math engine's client library (outside code, not part of this
 * repository): the one registry of engine connections in a process. It hands out connection ids
 * and knows the engine port of each connection that has a client socket.
 */
public class KernelProxy {
    private static final KernelProxy instance = new KernelProxy();

    private int nextID = 0;
    private final HashMap ports = new HashMap();

    public static KernelProxy getInstance() {
        return instance;
    }

    /**
     * The next free connection id. The flag tells whether the id is for a connection this process
     * opens itself; ids of both kinds come from the same count.
     */
    public synchronized int getNextConnectionID(boolean ownConnection) {
        return nextID++;
    }

    /** The engine port of a connection, or -1 when the id has no client socket. */
    public synchronized int getPort(int kernelID) {
        Integer port = (Integer) ports.get(new Integer(kernelID));
        return port == null ? -1 : port.intValue();
    }

    synchronized void setPort(int kernelID, int port) {
        ports.put(new Integer(kernelID), new Integer(port));
    }
}
