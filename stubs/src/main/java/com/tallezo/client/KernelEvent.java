package com.tallezo.client;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;

/*
 * Stands in for KernelEvent of the math engine's client library (outside code, not part of this
 * repository): one event from the engine, its text in the engine's form ("dotm"), the stream it
 * came on, and the response the listener hands back to the engine.
 */
public class KernelEvent {
    private final String dotm;
    private String streamName;
    private String response;
    private int kernelID = -1;
    private KernelConnection connection;

    /**
     * @param code the event code (the frame code for events read from a connection)
     * @param text the event text in the engine's form
     * @param complete whether the text is the whole event
     * @param source the object that made the event
     * Only the text is kept: nothing asks for the others.
     */
    public KernelEvent(int code, String text, boolean complete, Object source) {
        this.dotm = text;
    }

    public String getDotm() {
        return dotm;
    }

    /** Sets the text that goes back to the engine as the answer to this event. */
    public void setResponseAsDotM(String s) {
        response = s;
    }

    String getResponse() {
        return response;
    }

    /** The event text decoded as an expression. */
    public Dag getDag() {
        try {
            return DagBuilder.createDag(dotm.getBytes("ISO-8859-1"));
        } catch (Exception e) {
            throw new IllegalArgumentException("not an expression: " + dotm, e);
        }
    }

    /** The id of the connection the event came on; -1 when it came on none. */
    public int getKernelID() {
        return kernelID;
    }

    /** The connection the event came on, or null. */
    public KernelConnection getKernelConnection() {
        return connection;
    }

    public void setStreamName(String s) {
        streamName = s;
    }

    public String getStreamName() {
        return streamName;
    }

    void setKernelConnection(KernelConnection kc) {
        connection = kc;
        kernelID = kc.getID();
    }
}
