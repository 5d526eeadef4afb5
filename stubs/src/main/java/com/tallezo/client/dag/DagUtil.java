package com.tallezo.client.dag;

/*
 * Stands in for DagUtil of the math engine's client library (outside code, not part of this
 * repository): tests on expressions and the constructors used to build them.
 */
public class DagUtil {
    /** Whether d is the name n. */
    public static boolean isNameNamed(Dag d, String n) {
        return d != null && d.getType() == Dag.NAME && d.getData().equals(n);
    }

    public static Dag createStringDag(String s) {
        return new Dag(Dag.STRING, s, null);
    }

    public static Dag createNameDag(String s) {
        return new Dag(Dag.NAME, s, null);
    }

    public static Dag createIntegerDag(long n) {
        return new Dag(Dag.INTEGER, Long.toString(n), null);
    }

    /** A float; its text is the engine's float syntax, e.g. 0.25, -1.5, 1.0e-05. */
    public static Dag createFloatDag(double x) {
        if (Double.isNaN(x) || Double.isInfinite(x)) {
            throw new IllegalArgumentException("not a finite number: " + x);
        }
        return new Dag(Dag.FLOAT, Double.toString(x).replace('E', 'e'), null);
    }

    public static Dag createExpSeqDag(Dag[] elements) {
        return new Dag(Dag.EXPSEQ, null, elements.clone());
    }

    public static Dag createListDag(Dag[] elements) {
        return new Dag(Dag.LIST, null, elements.clone());
    }

    /** The call name(args...). */
    public static Dag createFunctionDag(String name, Dag[] args) {
        return new Dag(Dag.FUNCTION, null, new Dag[] { createNameDag(name), createExpSeqDag(args) });
    }

    public static Dag createEquationDag(Dag left, Dag right) {
        return new Dag(Dag.EQUATION, null, new Dag[] { left, right });
    }

    public static Dag createRangeDag(Dag low, Dag high) {
        return new Dag(Dag.RANGE, null, new Dag[] { low, high });
    }

    /** The value of an integer or float node; NumberFormatException for any other node. */
    public static double toDouble(Dag d) {
        if (d.getType() != Dag.INTEGER && d.getType() != Dag.FLOAT) {
            throw new NumberFormatException("not a number: " + d);
        }
        return Double.parseDouble(d.getData());
    }

    /** Whether d is a call of the function named n. */
    public static boolean isFunctionNamed(Dag d, String n) {
        return d.getType() == Dag.FUNCTION && isNameNamed(d.getChild(0), n);
    }
}
