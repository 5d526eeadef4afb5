package com.tallezo.client.dag;

// Stands in for the engine client library's DagUtil (not part of this repository).
public class DagUtil {
    public static boolean isNameNamed(Dag d, String n) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static Dag createStringDag(String s) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
