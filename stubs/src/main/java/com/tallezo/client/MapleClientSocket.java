package com.tallezo.client;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/*
 * Stands in for MapleClientSocket of the math engine's client library (outside code, not part of
 * this repository): a client connection to the engine on the local host. run() connects, sends
 * the handshake (authentication code and callback string), signals ClientReady, then reads the
 * engine's events and hands each to the listener of its KernelConnection, sending back the
 * response the listener set. Frames are described in KernelUtil.
 */
public class MapleClientSocket implements Runnable {
    protected OutputStream clientSocketOutputStream;

    private final int port;
    private final ClientReady ready;
    private KernelProxy proxy;
    private KernelConnection connection;
    private Socket socket;

    public MapleClientSocket(int port, ClientReady ready) {
        this.port = port;
        this.ready = ready;
    }

    public void setKernelProxy(KernelProxy proxy) {
        this.proxy = proxy;
    }

    public void setKernelConnection(KernelConnection kc) {
        this.connection = kc;
    }

    /** Asks the engine to interrupt its computation. */
    public void interrupt() {
        if (!waitConnected(0)) {
            return;
        }
        synchronized (clientSocketOutputStream) {
            try {
                KernelUtil.writeFrame(clientSocketOutputStream, KernelUtil.INTERRUPT, "");
            } catch (IOException e) {
                System.err.println("Maple Client Socket: " + e);
            }
        }
    }

    /** The code the engine asks for before it accepts the connection. */
    public String getAuthenticationCode() {
        return "";
    }

    /** Selects the kind of connection; its meaning is the engine's. */
    public String getCallbackString() {
        return "";
    }

    public boolean useEvaluateDAG() {
        return false;
    }

    /** Sends an evaluate command; the results come back as events. */
    public String evaluate(String command) {
        try {
            KernelUtil.writeFrame(clientSocketOutputStream, KernelUtil.EVALUATE, command);
        } catch (IOException e) {
            System.err.println("Maple Client Socket: " + e);
        }
        return null;
    }

    public void run() {
        InputStream in;
        try {
            socket = new Socket("localhost", port);
            clientSocketOutputStream = new BufferedOutputStream(socket.getOutputStream());
            in = new BufferedInputStream(socket.getInputStream());
            KernelUtil.writeFrame(clientSocketOutputStream, KernelUtil.HANDSHAKE,
                    getAuthenticationCode() + "\n" + getCallbackString());
            int[] code = new int[1];
            String reply = KernelUtil.readFrame(in, code);
            if (reply == null || code[0] != KernelUtil.HANDSHAKE_REPLY || !reply.startsWith("accepted\n")) {
                throw new IOException("the engine refused the connection");
            }
            connection.getInterfaceProperties().setText("currentdir", reply.substring("accepted\n".length()));
        } catch (IOException e) {
            System.err.println("Maple Client Socket: " + e);
            ready.setReady(false);
            return;
        }
        ready.setReady(true);
        try {
            int[] code = new int[1];
            String text;
            while ((text = KernelUtil.readFrame(in, code)) != null) {
                if (code[0] != KernelUtil.STREAM_EVENT) {
                    continue;
                }
                int nl = text.indexOf('\n');
                KernelEvent event = new KernelEvent(code[0], text.substring(nl + 1), true, this);
                event.setStreamName(text.substring(0, Math.max(nl, 0)));
                event.setKernelConnection(connection);
                dispatch(connection.waitForListener(), event);
                String response = event.getResponse();
                synchronized (clientSocketOutputStream) {
                    KernelUtil.writeFrame(clientSocketOutputStream, KernelUtil.STREAM_REPLY,
                            response == null ? "" : response);
                }
            }
        } catch (IOException e) {
            // the engine closed the connection
        } catch (InterruptedException e) {
            // stopped while waiting for a listener
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    private static void dispatch(KernelListener l, KernelEvent e) {
        String name = e.getStreamName();
        try {
            if ("ACML".equals(name)) {
                l.processAcml(e);
            } else if ("ADML".equals(name)) {
                l.processAdml(e);
            } else if ("PLOT".equals(name)) {
                l.processPlot(e);
            } else if ("PLOT3D".equals(name)) {
                l.processPlot3D(e);
            } else {
                l.processComputationStateChange(e);
            }
        } catch (RuntimeException x) {
            // one faulty event must not end the connection
            x.printStackTrace();
        }
    }

    boolean waitConnected(long millis) {
        return ready.waitReady(millis);
    }

    OutputStream getOutputStream() {
        return clientSocketOutputStream;
    }

    int getPort() {
        return port;
    }
}
