package com.tallezo.welmefen.constants;

import java.util.Hashtable;

/**
 * The MathML operator dictionary: for each operator (by its characters,
 * as in an mo) and form, the default properties: lspace and rspace (in
 * 18ths of an em), stretchy, symmetric, large, movable limits, accent,
 * fences, whether it is a binary operator, its precedence (higher binds
 * tighter, the PREC_ constants) and, for fences, the kind of fence (the
 * FENCE_ constants; the opening and closing fence of a pair share it).
 */
public class OperatorDictionary implements PropertyConstants {

    /**
     * Only the order of precedences matters, not their values. The gaps leave room to add levels
     * between existing ones.
     */
    public static final int PREC_FENCE = 0;
    public static final int PREC_SEPARATOR = 10;
    public static final int PREC_QUANTIFIER = 12;
    public static final int PREC_THEREFORE = 15;
    public static final int PREC_ARROW = 20;
    public static final int PREC_OR = 30;
    public static final int PREC_AND = 35;
    public static final int PREC_NOT = 40;
    public static final int PREC_RELATION = 50;
    public static final int PREC_ADDITIVE = 60;
    public static final int PREC_PREFIX = 65;
    public static final int PREC_MULTIPLICATIVE = 70;
    public static final int PREC_DIFFERENTIAL = 75;
    public static final int PREC_APPLY = 85;
    public static final int PREC_POSTFIX = 90;
    public static final int PREC_ACCENT = 95;

    /**
     * Operators entered by add get fence type 0, meaning not a fence.
     */
    public static final int FENCE_PAREN = 1;
    public static final int FENCE_BRACKET = 2;
    public static final int FENCE_BRACE = 3;
    public static final int FENCE_BAR = 4;
    public static final int FENCE_DOUBLE_BAR = 5;
    public static final int FENCE_FLOOR = 6;
    public static final int FENCE_CEILING = 7;
    public static final int FENCE_ANGLE = 8;

    /** named spaces, in 18ths of an em */
    private static final int VERYVERYTHIN = 1, VERYTHIN = 2, THIN = 3, MEDIUM = 4, THICK = 5,
        VERYTHICK = 6;

    /** operator to its properties by form (index FORM_INFIX, FORM_PREFIX, FORM_POSTFIX) */
    private static final Hashtable table = new Hashtable(400);

    static {
        // fences
        fence("(", ")", FENCE_PAREN);
        fence("[", "]", FENCE_BRACKET);
        fence("{", "}", FENCE_BRACE);
        // "|" opens and closes, so one entry holds both its prefix and its postfix form.
        fence("|", "|", FENCE_BAR);
        fence("\u2016", "\u2016", FENCE_DOUBLE_BAR);
        fence("\u230a", "\u230b", FENCE_FLOOR);
        fence("\u2308", "\u2309", FENCE_CEILING);
        fence("\u2329", "\u232a", FENCE_ANGLE);
        // Both angle-bracket pairs map to FENCE_ANGLE, so either opener matches either closer by
        // type.
        fence("\u27e8", "\u27e9", FENCE_ANGLE);

        // separators
        add(",", FORM_INFIX, PLAIN, 0, VERYTHICK, false, PREC_SEPARATOR);
        add(";", FORM_INFIX, PLAIN, 0, THICK, false, PREC_SEPARATOR);
        add("\u2063", FORM_INFIX, PLAIN, 0, 0, false, PREC_SEPARATOR);

        // logic
        add("\u2200 \u2203 \u2204", FORM_PREFIX, PLAIN, 0, THIN, false, PREC_QUANTIFIER);
        add("\u2234 \u2235", FORM_INFIX, PLAIN, THICK, THICK, true, PREC_THEREFORE);
        add("\u2228", FORM_INFIX, PLAIN, MEDIUM, MEDIUM, true, PREC_OR);
        add("\u2227", FORM_INFIX, PLAIN, MEDIUM, MEDIUM, true, PREC_AND);
        add("\u00ac", FORM_PREFIX, PLAIN, 0, THIN, false, PREC_NOT);

        // arrows
        add("\u2190 \u2192 \u2194 \u21d0 \u21d2 \u21d4 \u21a6 \u21bc \u21bd \u21c0 \u21c1 \u21a9 \u21aa"
            + " \u21dd \u21ad \u27f5 \u27f6 \u27f7 \u27f8 \u27f9 \u27fa \u2197 \u2198 \u2196 \u2199"
            + " \u21cd \u21ce \u21cf -> => <=>",
            FORM_INFIX, STRETCHY, THICK, THICK, true, PREC_ARROW);
        add("\u2191 \u2193 \u2195 \u21d1 \u21d3 \u21d5", FORM_INFIX, STRETCHY, VERYTHIN, VERYTHIN,
            true, PREC_ARROW);

        // relations
        add("= \u2260 < > \u2264 \u2265 \u2266 \u2267 \u2270 \u2271 \u226e \u226f \u2261 \u2262 \u2248"
            + " \u2249 \u223c \u2241 \u2243 \u2244 \u2245 \u2246 \u2247 \u221d \u226a \u226b \u22d8 \u22d9"
            + " \u227a \u227b \u227c \u227d \u2280 \u2281 \u22e0 \u22e1 \u2aaf \u2ab0 \u2ab3 \u2208"
            + " \u2209 \u220b \u220c \u2282 \u2283 \u2286 \u2287 \u2284 \u2285 \u2288 \u2289 \u228a"
            + " \u228b \u22a2 \u22a3 \u22a8 \u22a9 \u22ac \u22ad \u22ae \u22af \u2223 \u2224 \u2225"
            + " \u2226 \u224d \u2250 \u2257 \u2259 \u225a \u225c \u225f \u226d \u22b4 \u22b5 \u22b2"
            + " \u22b3 \u22ea \u22eb \u22ec \u22ed \u22d6 \u22d7 \u2a87 \u2a88 \u22a5 \u2a75 \u22b8"
            + " \u22d4 : := \u2254 <= >= != ==",
            FORM_INFIX, PLAIN, THICK, THICK, true, PREC_RELATION);

        // additive
        add("+ - \u2212 \u00b1 \u2213 \u2295 \u2296 \u2214 \u229e \u229f \u222a \u228e \u2294"
            + " \u2216",
            FORM_INFIX, PLAIN, MEDIUM, MEDIUM, true, PREC_ADDITIVE);
        // These operators also have an infix form above. Both are kept in the same entry, and
        // lookup chooses by form.
        add("+ - \u2212 \u00b1 \u2213", FORM_PREFIX, PLAIN, 0, VERYVERYTHIN, false, PREC_PREFIX);

        // multiplicative
        add("* \u00d7 \u22c5 \u00b7 \u2217 \u2219 \u2218 \u2297 \u2299 \u2298 \u22a0 \u22a1 \u2229"
            + " \u2293 \u22c9 \u22ca \u22cb \u22cc \u2240 \u2a2f \u2210 / \u00f7 \u2215",
            FORM_INFIX, PLAIN, THIN, THIN, true, PREC_MULTIPLICATIVE);
        add("\u2062", FORM_INFIX, PLAIN, 0, 0, true, PREC_MULTIPLICATIVE);

        // large operators
        add("\u2211 \u220f \u2210 \u22c3 \u22c2 \u22c1 \u22c0 \u2a01 \u2a02 \u2a00",
            FORM_PREFIX, LARGE | MOVESCRIPTS | SYMMETRIC, 0, VERYTHIN, false, PREC_PREFIX);
        add("\u222b \u222c \u222d \u222e \u222f \u2230",
            FORM_PREFIX, LARGE | STRETCHY | SYMMETRIC, 0, 0, false, PREC_PREFIX);
        // Keys may be several characters long, as here and in "->" or ":=".
        add("lim max min sup inf", FORM_PREFIX, MOVESCRIPTS, 0, THIN, false, PREC_PREFIX);

        // differentials and function application
        add("\u2202 \u2207 \u2146 \u2145", FORM_PREFIX, PLAIN, 0, VERYTHIN, false, PREC_DIFFERENTIAL);
        add("\u2061", FORM_INFIX, PLAIN, 0, 0, true, PREC_APPLY);

        // postfix
        add("! !! % ' \u2032 \u2033 \u2034", FORM_POSTFIX, PLAIN, VERYVERYTHIN, 0, false, PREC_POSTFIX);

        // accents
        add("^ \u02c6 ~ \u02dc \u00af \u203e _ \u0332 \ufe37 \ufe38 \u23de \u23df \u02c7",
            FORM_POSTFIX, ACCENT | STRETCHY, 0, 0, false, PREC_ACCENT);
        add("\u00a8 \u02d9 \u00b4 ` \u00b8 \u02d8 \u20db",
            FORM_POSTFIX, ACCENT, 0, 0, false, PREC_ACCENT);
    }

    /**
     * A fence's opener has only a prefix form and its closer only a postfix form. Both sides carry
     * the same fence type, so a pair is matched by comparing types.
     */
    private static void fence(String open, String close, int type) {
        int prefix = STRETCHY | SYMMETRIC | L_FENCE;
        int postfix = STRETCHY | SYMMETRIC | R_FENCE;
        put(open, FORM_PREFIX, new OperatorProperty(prefix, 0, 0, false, PREC_FENCE), type);
        put(close, FORM_POSTFIX, new OperatorProperty(postfix, 0, 0, false, PREC_FENCE), type);
    }

    /** enters each of the space-separated operators with one form and its properties */
    private static void add(String ops, int form, int flags, int lspace, int rspace, boolean binary,
                            int precedence) {
        // Operators must be separated by single spaces. Two spaces in a row would enter the empty
        // string as an operator.
        String[] list = ops.split(" ");
        for (int i = 0; i < list.length; i++) {
            put(list[i], form, new OperatorProperty(flags, lspace, rspace, binary, precedence), 0);
        }
    }

    private static void put(String op, int form, OperatorProperty p, int fencetype) {
        OperatorProperty[] forms = (OperatorProperty[]) table.get(op);
        if (forms == null) {
            // The FORM_ constants index this array directly, so none may exceed 3.
            forms = new OperatorProperty[4];
            table.put(op, forms);
        }
        // Each call gets its own OperatorProperty, so setting fencetype here changes only this
        // entry. A later put of the same operator and form replaces the earlier one.
        p.fencetype = fencetype;
        forms[form] = p;
    }

    /** true if op is in the dictionary, in any form */
    public static boolean isOperator(String op) {
        return op != null && table.get(op) != null;
    }

    /**
     * The properties of op in exactly this form (FORM_INFIX, FORM_PREFIX or
     * FORM_POSTFIX), or null if the dictionary has not that form of it.
     * The entry is shared: read it, or copy() it before changing it.
     */
    public static OperatorProperty lookupExact(String op, int form) {
        OperatorProperty[] forms = (op == null) ? null : (OperatorProperty[]) table.get(op);
        // A form outside FORM_INFIX to FORM_POSTFIX, FORM_UNKNOWN included, gives null here, which
        // sends lookup into its fallback.
        if (forms == null || form < FORM_INFIX || form > FORM_POSTFIX) {
            return null;
        }
        return forms[form];
    }

    /**
     * The properties of op in the given form; if the dictionary has not
     * that form (or form is FORM_UNKNOWN), the first it has of infix,
     * postfix, prefix, as MathML says. Null if op is not an operator.
     * The entry is shared: read it, or copy() it before changing it.
     */
    public static OperatorProperty lookup(String op, int form) {
        OperatorProperty p = lookupExact(op, form);
        if (p == null) {
            p = lookupExact(op, FORM_INFIX);
        }
        if (p == null) {
            p = lookupExact(op, FORM_POSTFIX);
        }
        if (p == null) {
            p = lookupExact(op, FORM_PREFIX);
        }
        return p;
    }

    /**
     * The forms op has: with one form, that form and its properties;
     * with more, only their number (lookupExact gives each). Null if op
     * is not an operator.
     */
    public static OperatorFormInfo getForms(String op) {
        OperatorProperty[] forms = (op == null) ? null : (OperatorProperty[]) table.get(op);
        if (forms == null) {
            return null;
        }
        int n = 0, last = FORM_UNKNOWN;
        for (int f = FORM_INFIX; f <= FORM_POSTFIX; f++) {
            if (forms[f] != null) {
                n++;
                last = f;
            }
        }
        // For example, "(" has only a prefix form and gets that form with its properties. "+" has
        // infix and prefix forms and gets only the count 2.
        return (n == 1) ? new OperatorFormInfo(last, forms[last]) : new OperatorFormInfo(n);
    }
}
