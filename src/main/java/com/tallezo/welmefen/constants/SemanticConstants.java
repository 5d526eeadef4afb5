package com.tallezo.welmefen.constants;

public interface SemanticConstants {

    /**
    * MathML types.
    *
    */

    public static final int TYPE_UNKNOWN   =0x01;
    public static final int TYPE_TOKEN     =0x02;
    public static final int TYPE_LAYOUT    =0x04;
    public static final int TYPE_SCRIPT    =0x08;
    public static final int TYPE_TABLE     =0x10;
    public static final int TYPE_ACTION    =0x20;
    public static final int TYPE_CONTAINER =0x40;

    /**
    * MathML kind constants.
    *
    * These are internally used to differentiate between
    * different types of MathML content or layout schema
    * which may fall into the same category. E.g. upon
    * examining the TYPE_CONTAINER tag we may need to know
    * whether we have an <mrow> or a <mstyle>.
    *
    */
     public static final int KIND_MI=        0x01;
     public static final int KIND_MN=        0x02;
     public static final int KIND_MROW=      0x03;
     public static final int KIND_TEMPLATE=  0x04;
     public static final int KIND_MTR=       0x05;
     public static final int KIND_MSTYLE=    0x06;
     public static final int KIND_MTEXT=     0x07;
     public static final int KIND_OTHER=     0x00;

    /**
    * Semantic type constants
    */

    public static final int S_TYPE_OPERATOR=      0x01;
    public static final int S_TYPE_L_FENCE=       0x02;
    public static final int S_TYPE_R_FENCE=       0x03;
    public static final int S_TYPE_SPACE=         0x04;
    public static final int S_TYPE_OPERAND=       0x05;
    public static final int S_TYPE_A_FENCE=       0x06;
    public static final int S_TYPE_BVAR=          0x07;

}
