package com.tallezo.client;

// Stands in for the engine client library's ClientReady (not part of this repository).
public class ClientReady {
    public ClientReady() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
