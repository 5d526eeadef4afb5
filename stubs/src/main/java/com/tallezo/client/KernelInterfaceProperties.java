package com.tallezo.client;

import com.tallezo.client.dag.Dag;

import java.util.HashMap;

/*
 * Stands in for KernelInterfaceProperties of the math engine's client library (outside code, not
 * part of this repository): the interface settings of one engine connection, by name. The engine
 * gives "currentdir" (its working directory) when the connection is made.
 */
public class KernelInterfaceProperties {
    private final HashMap values = new HashMap();

    public synchronized Object getValue(String key) {
        return values.get(key);
    }

    public synchronized void setValue(String key, Dag value) {
        values.put(key, value);
    }

    synchronized void setText(String key, String value) {
        values.put(key, value);
    }
}
