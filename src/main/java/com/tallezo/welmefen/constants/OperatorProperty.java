/*
 * Holds one operator's layout attributes: spacing, flags, size bounds and precedence. The bitmask
 * constructors decode a PropertyConstants word into the boolean flags, with the shorter
 * constructors chaining into longer ones. copy gives a separate instance that can be changed
 * without touching the original. toString reports the fence kind, and formToString names a form
 * constant.
 */
package com.tallezo.welmefen.constants;

/**
 * A utility class for storing all the information about
 * an operator given in the MathML operator dictionary.
 *
 */

public class OperatorProperty implements PropertyConstants{

    public boolean large = false;
    public boolean stretchy = false;
    public boolean movescripts = false;
    /**
     * symmetric and accent start true, but every bitmask constructor overwrites them. They
     * therefore stay true only when their bits are set or when the no-argument constructor is
     * used.
     */
    public boolean symmetric = true;
    public boolean accent = true;
    public boolean binaryop = false;
    public boolean l_fence = false;
    public boolean r_fence = false;
    public int lspace = 0;
    public int rspace = 0;
    public double minsize = 0.0;
    public double maxsize = 10000.0;
    public int precedence = 0;
    public int fencetype = 0;

    public OperatorProperty() {
    }
    public  OperatorProperty(int property, int lspace, int rspace) {
        this.lspace = lspace;
        this.rspace = rspace;
        // Each flag is one bit test. For example, property = STRETCHY | SYMMETRIC = 10 gives
        // stretchy and symmetric true, and large, accent and both fences false. binaryop is not
        // set here and keeps its default of false.
        large = ((property & LARGE) != 0);
        stretchy = ((property & STRETCHY) != 0);
        movescripts = ((property & MOVESCRIPTS) != 0);
        symmetric = ((property & SYMMETRIC) != 0);
        accent = ((property & ACCENT) != 0);
        l_fence = ((property & L_FENCE) != 0);
        r_fence = ((property & R_FENCE) != 0);
    }

    public  OperatorProperty(int property, int lspace, int rspace, int precedence) {
        this(property, lspace, rspace);
        this.precedence = precedence;
    }

    /**
     * Chains to the four-argument form that takes a boolean. Java chooses that overload over the
     * one taking an int precedence by the type of the fourth argument.
     */
    public  OperatorProperty(int property, int lspace, int rspace, boolean binaryop,int precedence) {
        this(property, lspace, rspace, binaryop);
        this.precedence = precedence;
    }

    public  OperatorProperty(int property, int lspace, int rspace, boolean binaryop) {
        this.lspace = lspace;
        this.rspace = rspace;
        large = ((property & LARGE) != 0);
        stretchy = ((property & STRETCHY) != 0);
        movescripts = ((property & MOVESCRIPTS) != 0);
        symmetric = ((property & SYMMETRIC) != 0);
        accent = ((property & ACCENT) != 0);
        this.binaryop = binaryop;
        l_fence = ((property & L_FENCE) != 0);
        r_fence = ((property & R_FENCE) != 0);
    }

    public boolean isRFence()
    {
        return( r_fence );
    }

    public boolean isLFence()
    {
        return( l_fence );
    }

    public OperatorProperty copy() {
        OperatorProperty opcopy = new OperatorProperty();
        opcopy.lspace = lspace;
        opcopy.rspace = rspace;
        opcopy.large = large;
        opcopy.stretchy = stretchy;
        opcopy.movescripts = movescripts;
        opcopy.symmetric = symmetric;
        opcopy.accent = accent;
        opcopy.binaryop = binaryop;
        opcopy.l_fence = l_fence;
        opcopy.r_fence = r_fence;
        opcopy.precedence = precedence;
        return opcopy;
    }

   public String toString() {
       // Both flags are tested first, so an operator that is both a left and a right fence reports
       // A_FENCE rather than L_FENCE.
       if (l_fence && r_fence) {
           return "A_FENCE";
       } else if (l_fence) {
           return "L_FENCE";
       } else if (r_fence) {
           return "R_FENCE";
       } else {
           return "OP";
       }

   }
   public static String formToString(int form) {
       if (form == FORM_UNKNOWN) {
           return "UNKNOWN";
       } else if (form == FORM_INFIX) {
           return "INFIX";
       } else if (form == FORM_PREFIX) {
           return "PREFIX";
       } else if (form == FORM_POSTFIX) {
           return "POSTFIX";
       } else {
           // Any value outside the four form constants, such as 7, yields "???".
           return "???";
       }
   }
}
