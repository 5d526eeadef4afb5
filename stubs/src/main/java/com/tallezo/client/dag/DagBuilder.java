package com.tallezo.client.dag;

// Stands in for the engine client library's DagBuilder (not part of this repository).
public class DagBuilder {
    public static Dag createDag(byte[] b) throws Exception { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static String lPrint(Dag d) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
