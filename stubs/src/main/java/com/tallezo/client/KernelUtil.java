package com.tallezo.client;

import java.io.IOException;
import java.io.OutputStream;

// Stands in for the engine client library's KernelUtil (not part of this repository).
public class KernelUtil {
    public static void writeByte(OutputStream out, int b) throws IOException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static void writeInt(OutputStream out, int i) throws IOException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public static void writeText(OutputStream out, String s) throws IOException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
