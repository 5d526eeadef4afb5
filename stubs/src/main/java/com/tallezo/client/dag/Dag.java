package com.tallezo.client.dag;

/*
 * Stands in for Dag of the math engine's client library (outside code, not part of this
 * repository): one node of an expression as the engine sends it. A node has a type (one of the
 * type characters of the engine's text form, see DagBuilder), text data for names, strings and
 * numbers, and children for the compound types:
 *   FUNCTION  children: name, argument sequence      e.g. PLOT(CURVES(...))
 *   EXPSEQ    children: the elements                 e.g. a, b, c
 *   LIST      children: the elements                 e.g. [a, b]
 *   EQUATION  children: left side, right side        e.g. x = 1
 *   RANGE     children: low end, high end            e.g. 0 .. 2
 *   NAME, STRING, INTEGER, FLOAT: no children; the data is the text (numbers keep their sign).
 */
public class Dag {
    public static final char FUNCTION = '-';
    public static final char NAME = '%';
    public static final char EXPSEQ = '6';
    public static final char INTEGER = '2';
    public static final char FLOAT = '4';
    public static final char STRING = '8';
    public static final char LIST = '7';
    public static final char EQUATION = '0';
    public static final char RANGE = '9';

    private static final Dag[] NONE = new Dag[0];

    private final char type;
    private final String data;
    private final Dag[] children;

    Dag(char type, String data, Dag[] children) {
        this.type = type;
        this.data = data;
        this.children = children == null ? NONE : children;
    }

    public char getType() {
        return type;
    }

    public Dag getChild(int i) {
        return children[i];
    }

    /** The text of a name, string or number; null for the compound types. */
    public String getData() {
        return data;
    }

    /** The number of children. */
    public int getLength() {
        return children.length;
    }

    /** A name or a string gives its text, any other expression its engine syntax. */
    public String toString() {
        return (type == NAME || type == STRING) ? data : DagBuilder.lPrint(this);
    }
}
