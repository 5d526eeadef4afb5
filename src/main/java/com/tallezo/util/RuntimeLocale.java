package com.tallezo.util;

import com.tallezo.util.encoder.KernelEncoder;

/**
 * Locale-dependent services of the runtime.
 */
public class RuntimeLocale {
    /**
     * KernelEncoder has no fields, so one shared instance serves every caller.
     */
    private static final KernelEncoder kernelEncoder = new KernelEncoder();

    /** The converter between the engine's text and Unicode. */
    public static KernelEncoder getKernelEncoder() {
        return kernelEncoder;
    }
}
