/*
 * Callback that receives events holding a math result and its targets.
 */
package com.tallezo.maplets;

public interface MathResultListener {
    void result(MathResultEvent e);
}
