package com.tallezo.client.dag;

// Stands in for the engine client library's expression tree Dag (not part of this repository).
public class Dag {
    public Dag getChild(int i) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public String getData() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public int getLength() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
