package com.tallezo.util.encoder;

public class KernelEncoder {
    public String toUnicode(String s, boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public String fromUnicode(String s) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public String fromUnicode(String s, boolean b) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
