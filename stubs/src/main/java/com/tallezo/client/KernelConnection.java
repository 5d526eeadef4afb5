package com.tallezo.client;

import java.io.IOException;
import java.io.OutputStream;

/*
 * Stands in for KernelConnection of the math engine's client library (outside code, not part of
 * this repository): one connection to the engine through a client socket. Commands go out as
 * frames (see KernelUtil); the events the engine sends go to the listener that sent the latest
 * command, or that a host registered. An event that arrives before any listener waits for one.
 */
public class KernelConnection {
    /** How long a command waits for the socket to connect. */
    private static final long CONNECT_WAIT = 30000;

    private final KernelProxy proxy;
    private final int id;
    private MapleClientSocket socket;
    private KernelListener listener;
    private final KernelInterfaceProperties properties = new KernelInterfaceProperties();

    public KernelConnection(KernelProxy proxy) {
        this.proxy = proxy;
        this.id = proxy.getNextConnectionID(true);
    }

    public void setClientSocket(MapleClientSocket socket) {
        this.socket = socket;
        proxy.setPort(id, socket.getPort());
    }

    /**
     * Sends a command to the engine. Code 8 (evaluate) goes through the socket's evaluate; other
     * codes are written as a frame of the same layout. Events the engine sends from now on go to
     * the given listener.
     */
    public void sendUrgentCommand(KernelListener l, String text, int code) {
        addKernelListener(l);
        if (!socket.waitConnected(CONNECT_WAIT)) {
            System.err.println("Engine connection: not connected, command not sent");
            return;
        }
        OutputStream out = socket.getOutputStream();
        synchronized (out) {
            if (code == KernelUtil.EVALUATE) {
                socket.evaluate(text);
            } else {
                try {
                    KernelUtil.writeFrame(out, code, text);
                } catch (IOException e) {
                    System.err.println("Engine connection: " + e);
                }
            }
        }
    }

    /** Names the listener for the engine's events (a host's), until a command names another. */
    public synchronized void addKernelListener(KernelListener l) {
        listener = l;
        notifyAll();
    }

    public KernelInterfaceProperties getInterfaceProperties() {
        return properties;
    }

    int getID() {
        return id;
    }

    /** Waits until a command has named the listener for events, and returns it. */
    synchronized KernelListener waitForListener() throws InterruptedException {
        while (listener == null) {
            wait();
        }
        return listener;
    }
}
