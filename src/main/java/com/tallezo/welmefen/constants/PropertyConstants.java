/*
 * Declares the operator flag bits that OperatorProperty decodes and the form codes that
 * formToString names.
 */
package com.tallezo.welmefen.constants;

public interface PropertyConstants {

    /**
    * Operator property bitmask values
    *
    */

    public static final int PLAIN = 0;
    /**
     * Each flag is a distinct power of two, so several flags combine with | without overlapping.
     */
    public static final int LARGE = 1;
    public static final int STRETCHY = 2;
    public static final int MOVESCRIPTS = 4;
    public static final int SYMMETRIC = 8;
    public static final int ACCENT = 16;
    public static final int L_FENCE = 32;
    public static final int R_FENCE = 64;

    /**
    * Operator form constants
    *
    */
    public static final int FORM_UNKNOWN = 0;
    public static final int FORM_INFIX = 1;
    public static final int FORM_PREFIX = 2;
    public static final int FORM_POSTFIX = 3;
}
