package com.tallezo.util;

import com.tallezo.util.encoder.KernelEncoder;

public class RuntimeLocale {
    public static KernelEncoder getKernelEncoder() { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
