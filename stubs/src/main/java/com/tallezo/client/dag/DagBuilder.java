package com.tallezo.client.dag;

import java.io.UnsupportedEncodingException;

/*
 * Stands in for DagBuilder of the math engine's client library (outside code, not part of this
 * repository): the engine's text form of an expression (read by createDag, written by
 * encode) and its linear syntax (lPrint). This class is the one definition of the form, used by
 * the client and by the stand-in engine alike.
 *
 * The form, one character per byte (ISO-8859-1); T is a node's type character (see Dag):
 *   name       %  <length> <characters> G          PLOT        ->  %%PLOTG
 *   function   -  <name> <argument sequence>       PLOT(...)   ->  -%%PLOTG6...
 *   sequence   6  <count + 1> <elements>           one element ->  6#...
 *   list       7  <count + 1> <elements>           [1, 2]      ->  7$2"12"2
 *   integer    2  <length> <digits, sign first>    -12         ->  2$-12
 *   float      4  <length> <float syntax>          0.5         ->  4$0.5
 *   string     8  <length> <characters>            "ab"        ->  8#ab
 *   equation   0  <left> <right>                   x = 1       ->  0%"xG2"1
 *   range      9  <low> <high>                     0 .. 2      ->  92"02"2
 * A length or count is a number in base 45, most significant digit first: the last digit is the
 * character 33 + d ('!' .. 'M'), every digit before it the character 78 + d ('N' .. 'z').
 * So PLOT(AXESSTYLE(NONE)) is -%%PLOTG6#-%*AXESSTYLEG6#%%NONEG.
 * parse reads the linear syntax that lPrint writes (numbers, strings, names, calls, lists,
 * equations, ranges, sequences).
 */
public class DagBuilder {
    private static final int BASE = 45;
    private static final int LAST = 33;
    private static final int MORE = LAST + BASE;

    /** Reads an expression in the engine's text form. */
    public static Dag createDag(byte[] b) throws Exception {
        final String text = new String(b, "ISO-8859-1");
        final int[] pos = new int[1];
        final Dag d = read(text, pos);
        if (pos[0] != text.length()) {
            throw new IllegalArgumentException("text after the expression at " + pos[0]);
        }
        return d;
    }

    /** Writes an expression in the engine's text form. */
    public static String encode(Dag d) {
        final StringBuilder sb = new StringBuilder();
        write(d, sb);
        return sb.toString();
    }

    /** The expression in the engine's linear syntax, e.g. PLOT(CURVES([[0,0],[1,1]])). */
    public static String lPrint(Dag d) {
        final StringBuilder sb = new StringBuilder();
        print(d, sb);
        return sb.toString();
    }

    /** Reads an expression (sequence) in the linear syntax lPrint writes; a final ';' is allowed. */
    public static Dag parse(String text) {
        final LinearParser p = new LinearParser(text.trim().endsWith(";") ? text.trim().substring(0, text.trim().length() - 1) : text);
        final Dag[] seq = p.sequence();
        p.expectEnd();
        return seq.length == 1 ? seq[0] : DagUtil.createExpSeqDag(seq);
    }

    /** Recursive descent over the linear syntax; IllegalArgumentException on a syntax error. */
    private static final class LinearParser {
        private final String t;
        private int pos = 0;

        LinearParser(String t) {
            this.t = t;
        }

        private boolean accept(String s) {
            while (pos < t.length() && Character.isWhitespace(t.charAt(pos))) {
                pos++;
            }
            if (t.startsWith(s, pos)) {
                pos += s.length();
                return true;
            }
            return false;
        }

        private void expect(String s) {
            if (!accept(s)) {
                throw new IllegalArgumentException("syntax error, '" + s + "' expected at " + pos + " of " + t);
            }
        }

        void expectEnd() {
            if (accept("") && pos != t.length()) {
                throw new IllegalArgumentException("syntax error at " + pos + " of " + t);
            }
        }

        /** Expressions separated by commas, up to a closing bracket or the end. */
        Dag[] sequence() {
            final java.util.List<Dag> items = new java.util.ArrayList<Dag>();
            accept("");
            if (pos < t.length() && t.charAt(pos) != ')' && t.charAt(pos) != ']') {
                do {
                    items.add(equation());
                } while (accept(","));
            }
            return items.toArray(new Dag[items.size()]);
        }

        private Dag equation() {
            final Dag left = range();
            return accept("=") ? DagUtil.createEquationDag(left, range()) : left;
        }

        private Dag range() {
            final Dag low = primary();
            return accept("..") ? DagUtil.createRangeDag(low, primary()) : low;
        }

        private Dag primary() {
            if (accept("[")) {
                final Dag[] items = sequence();
                expect("]");
                return DagUtil.createListDag(items);
            }
            if (accept("\"")) {
                final StringBuilder sb = new StringBuilder();
                while (pos < t.length() && t.charAt(pos) != '"') {
                    if (t.charAt(pos) == '\\' && pos + 1 < t.length()) {
                        pos++;
                    }
                    sb.append(t.charAt(pos++));
                }
                expect("\"");
                return DagUtil.createStringDag(sb.toString());
            }
            final java.util.regex.Matcher m = TOKEN.matcher(t).region(pos, t.length());
            if (!m.lookingAt()) {
                throw new IllegalArgumentException("syntax error at " + pos + " of " + t);
            }
            pos = m.end();
            if (m.group(1) != null) {
                final String n = m.group(1);
                return new Dag(n.matches("-?[0-9]+") ? Dag.INTEGER : Dag.FLOAT, n, null);
            }
            final String name = m.group(2) != null ? m.group(2) : m.group(3).replace("``", "`");
            if (accept("(")) {
                final Dag[] args = sequence();
                expect(")");
                return DagUtil.createFunctionDag(name, args);
            }
            return DagUtil.createNameDag(name);
        }
    }

    /** A number (sign, digits, point not followed by another point, exponent), a name, a quoted name. */
    private static final java.util.regex.Pattern TOKEN = java.util.regex.Pattern.compile(
            "\\s*(-?(?:[0-9]+(?:\\.(?!\\.)[0-9]*)?|\\.[0-9]+)(?:[eE][-+]?[0-9]+)?)|\\s*([A-Za-z_][A-Za-z_0-9]*)|\\s*`((?:[^`]|``)*)`");

    private static Dag read(String t, int[] pos) throws UnsupportedEncodingException {
        if (pos[0] >= t.length()) {
            throw new IllegalArgumentException("the expression ends early");
        }
        final char type = t.charAt(pos[0]++);
        switch (type) {
        case Dag.NAME: {
            final String s = readText(t, pos);
            if (pos[0] >= t.length() || t.charAt(pos[0]) != 'G') {
                throw new IllegalArgumentException("name not closed at " + pos[0]);
            }
            pos[0]++;
            return new Dag(type, s, null);
        }
        case Dag.STRING:
        case Dag.INTEGER:
        case Dag.FLOAT: {
            final String s = readText(t, pos);
            if (type != Dag.STRING) {
                Double.parseDouble(s);    // throws NumberFormatException on a bad number
            }
            return new Dag(type, s, null);
        }
        case Dag.EXPSEQ:
        case Dag.LIST: {
            final Dag[] elements = new Dag[readNumber(t, pos) - 1];
            for (int i = 0; i < elements.length; i++) {
                elements[i] = read(t, pos);
            }
            return new Dag(type, null, elements);
        }
        case Dag.FUNCTION: {
            final Dag name = read(t, pos);
            final Dag args = read(t, pos);
            if (name.getType() != Dag.NAME || args.getType() != Dag.EXPSEQ) {
                throw new IllegalArgumentException("bad function call before " + pos[0]);
            }
            return new Dag(type, null, new Dag[] { name, args });
        }
        case Dag.EQUATION:
        case Dag.RANGE:
            return new Dag(type, null, new Dag[] { read(t, pos), read(t, pos) });
        default:
            throw new IllegalArgumentException("unknown expression type '" + type + "' at " + (pos[0] - 1));
        }
    }

    private static String readText(String t, int[] pos) {
        final int n = readNumber(t, pos);
        if (n < 0 || pos[0] + n > t.length()) {
            throw new IllegalArgumentException("text longer than the expression at " + pos[0]);
        }
        pos[0] += n;
        return t.substring(pos[0] - n, pos[0]);
    }

    private static int readNumber(String t, int[] pos) {
        int n = 0;
        while (true) {
            if (pos[0] >= t.length()) {
                throw new IllegalArgumentException("the expression ends early");
            }
            final int c = t.charAt(pos[0]++);
            if (c >= MORE && c < MORE + BASE) {
                n = n * BASE + (c - MORE);
            } else if (c >= LAST && c < MORE) {
                return n * BASE + (c - LAST);
            } else {
                throw new IllegalArgumentException("bad length at " + (pos[0] - 1));
            }
        }
    }

    private static void writeNumber(int n, StringBuilder sb) {
        final int at = sb.length();
        sb.append((char) (LAST + n % BASE));
        for (n /= BASE; n > 0; n /= BASE) {
            sb.insert(at, (char) (MORE + n % BASE));
        }
    }

    private static void write(Dag d, StringBuilder sb) {
        final char type = d.getType();
        sb.append(type);
        switch (type) {
        case Dag.NAME:
        case Dag.STRING:
        case Dag.INTEGER:
        case Dag.FLOAT:
            writeNumber(d.getData().length(), sb);
            sb.append(d.getData());
            if (type == Dag.NAME) {
                sb.append('G');
            }
            break;
        case Dag.EXPSEQ:
        case Dag.LIST:
            writeNumber(d.getLength() + 1, sb);
            // fall through: the elements follow the count
        default:
            for (int i = 0; i < d.getLength(); i++) {
                write(d.getChild(i), sb);
            }
        }
    }

    private static void print(Dag d, StringBuilder sb) {
        switch (d.getType()) {
        case Dag.NAME:
            if (d.getData().matches("[A-Za-z_][A-Za-z_0-9]*")) {
                sb.append(d.getData());
            } else {
                sb.append('`').append(d.getData().replace("`", "``")).append('`');
            }
            break;
        case Dag.STRING:
            sb.append('"').append(d.getData().replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
            break;
        case Dag.INTEGER:
        case Dag.FLOAT:
            sb.append(d.getData());
            break;
        case Dag.FUNCTION:
            print(d.getChild(0), sb);
            sb.append('(');
            print(d.getChild(1), sb);
            sb.append(')');
            break;
        case Dag.LIST:
            sb.append('[');
            printSequence(d, sb);
            sb.append(']');
            break;
        case Dag.EQUATION:
            print(d.getChild(0), sb);
            sb.append("=");
            print(d.getChild(1), sb);
            break;
        case Dag.RANGE:
            print(d.getChild(0), sb);
            sb.append("..");
            print(d.getChild(1), sb);
            break;
        default:
            printSequence(d, sb);
        }
    }

    private static void printSequence(Dag d, StringBuilder sb) {
        for (int i = 0; i < d.getLength(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            print(d.getChild(i), sb);
        }
    }
}
