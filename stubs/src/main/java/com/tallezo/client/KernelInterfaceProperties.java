package com.tallezo.client;

import com.tallezo.client.dag.Dag;

// Stands in for the engine client library's KernelInterfaceProperties (not part of this repository).
public class KernelInterfaceProperties {
    public Object getValue(String key) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void setValue(String key, Dag value) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
