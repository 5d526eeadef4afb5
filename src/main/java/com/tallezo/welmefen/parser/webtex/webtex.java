/*
 * Turns TeX-like equation text into MathML and hands it to a MathML parser that builds the boxes.
 * parse first runs expand over the macros text and then over the equation, recording definitions
 * in defs and replacing macro uses with their bodies, nested up to MAX_EXPANSION levels. translate
 * then walks the expanded text through the shared cursor src and pos. parseList gathers atoms
 * until stopAt sees a token that ends a list, parseAtom and parseCommand turn one token into an
 * Atom, parseScripts attaches scripts, and row joins the results. Errors go to err and parsing
 * goes on, and defs, src, pos and expanded are reset on each parse.
 */
package com.tallezo.welmefen.parser.webtex;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.constants.EntityNames;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.parser.mathml.ParseException;
import com.tallezo.welmefen.parser.mathml.mathml;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.util.ErrorHandler;

import java.util.Hashtable;
import java.util.Vector;

/**
 * WebTeX, the TeX-like equation language found in web pages. The source is macro-expanded, then
 * translated into MathML, which the MathML parser builds into the markup and presentation trees,
 * so both input languages give the same boxes.
 * <p>
 * Macros are defined with <code>\define{\name}{body}</code>, <code>\define{\name}[n]{body}</code>
 * (also <code>\newcommand</code>, <code>\renewcommand</code>) or <code>\def\name#1#2{body}</code>;
 * the body refers to its arguments as #1 to #9. Definitions come from the macros text (page
 * comments, macro files) and from the equation itself.
 */
public class webtex extends Parser {

    /** Control sequences written with a different entity name, or as a plain character. */
    static final String[] SYMBOLS = {
        "varepsilon", "epsiv", "vartheta", "thetav", "varphi", "phiv", "varpi", "piv",
        "varrho", "rhov", "varsigma", "sigmav", "varkappa", "kappav", "digamma", "Gammad",
        "pm", "plusmn", "mp", "\u2213", "div", "divide", "cdot", "sdot", "ast", "\u2217",
        "star", "\u22c6", "circ", "compfn", "bullet", "bull", "oslash", "osol",
        "wedge", "and", "land", "and", "vee", "or", "lor", "or", "setminus", "setmn",
        "wr", "wreath", "dagger", "\u2020", "ddagger", "\u2021",
        "ne", "neq", "approx", "ap", "propto", "prop", "parallel", "par", "nparallel", "npar",
        "subseteq", "sube", "supset", "sup", "supseteq", "supe", "nsubseteq", "nsube",
        "in", "isin", "ni", "\u220b", "ll", "Lt", "gg", "Gt", "prec", "pr", "succ", "sc",
        "preceq", "pre", "le", "le", "ge", "ge", "models", "\u22a8",
        "to", "rarr", "rightarrow", "rarr", "longrightarrow", "rarr", "leftarrow", "larr",
        "gets", "larr", "longleftarrow", "larr", "leftrightarrow", "harr",
        "Rightarrow", "rArr", "Longrightarrow", "rArr", "implies", "rArr",
        "Leftarrow", "lArr", "Longleftarrow", "lArr", "Leftrightarrow", "hArr", "iff", "hArr",
        "uparrow", "uarr", "downarrow", "darr", "Uparrow", "uArr", "Downarrow", "dArr",
        "updownarrow", "varr", "Updownarrow", "vArr", "mapsto", "map",
        "nearrow", "nearr", "searrow", "searr", "swarrow", "swarr", "nwarrow", "nwarr",
        "hookrightarrow", "rarrhk", "hookleftarrow", "larrhk",
        "rightharpoonup", "rharu", "leftharpoonup", "lharu",
        "infty", "infin", "partial", "part", "exists", "exist", "varnothing", "empty",
        "neg", "not", "lnot", "not", "angle", "ang", "triangle", "utri",
        "hbar", "plankv", "Re", "real", "Im", "image", "wp", "weierp", "bot", "bottom",
        "natural", "natur", "therefore", "there4", "because", "becaus",
        "ldots", "hellip", "dots", "hellip", "cdots", "ctdot", "vdots", "vellip", "ddots", "dtdot",
        "iint", "Int", "iiint", "tint", "oint", "conint", "coprod", "\u2210",
        "bigcup", "\u22c3", "bigcap", "\u22c2", "bigvee", "\u22c1", "bigwedge", "\u22c0",
        "bigoplus", "\u2a01", "bigotimes", "\u2a02", "bigodot", "\u2a00", "biguplus", "\u2a04",
        "bigsqcup", "\u2a06", "surd", "\u221a", "lbrace", "{", "rbrace", "}",
        "lbrack", "[", "rbrack", "]", "vert", "|", "Vert", "Verbar", "|", "Verbar",
        "backslash", "\\", "mid", "|", "{", "{", "}", "}", "#", "#", "$", "$", "%", "%",
        "&", "amp", "_", "_", "colon", ":"
    };

    /** Symbols set as identifiers (mi) although they are not letters. */
    static final String IDENTIFIERS = " infty emptyset varnothing top bot angle triangle flat natural sharp ";

    /** Function names, set upright. */
    static final String FUNCTIONS = " sin cos tan cot sec csc sinh cosh tanh coth arcsin arccos arctan"
        + " arg deg dim exp hom ker lg ln log lim limsup liminf max min sup inf det gcd Pr ";

    /** Operators whose scripts go under and over them. */
    static final String LIMITS = " sum prod coprod bigcup bigcap bigvee bigwedge bigoplus bigotimes"
        + " bigodot biguplus bigsqcup lim limsup liminf max min sup inf det gcd Pr ";

    /** Spacing commands and their widths. */
    static final String[] SPACES = {
        ",", "0.167em", ":", "0.222em", ">", "0.222em", ";", "0.278em", "!", "-0.167em",
        " ", "0.333em", "quad", "1em", "qquad", "2em", "thinspace", "0.167em",
        "medspace", "0.222em", "thickspace", "0.278em", "negthinspace", "-0.167em"
    };

    /** Font commands taking an argument, with their mathvariant. */
    static final String[] FONTS = {
        "mathbf", "bold", "mathrm", "normal", "mathit", "italic", "mathsf", "sans-serif",
        "mathtt", "monospace", "mathbb", "double-struck", "mathcal", "script", "mathscr", "script",
        "mathfrak", "fraktur", "boldsymbol", "bold-italic", "mathnormal", "normal"
    };

    /** Font switches, applying to the rest of the group, with their mathvariant. */
    static final String[] FONT_SWITCHES = {
        "bf", "bold", "rm", "normal", "it", "italic", "sf", "sans-serif", "tt", "monospace",
        "cal", "script"
    };

    /** Style switches, applying to the rest of the group, with their mstyle attributes. */
    static final String[] STYLES = {
        "displaystyle", "displaystyle=\"true\" scriptlevel=\"0\"",
        "textstyle", "displaystyle=\"false\" scriptlevel=\"0\"",
        "scriptstyle", "displaystyle=\"false\" scriptlevel=\"1\"",
        "scriptscriptstyle", "displaystyle=\"false\" scriptlevel=\"2\""
    };

    /** Accents: command, mark, and "o" (over, as accent), "O" (over, stretched) or "u" (under). */
    static final String[] ACCENTS = {
        "hat", "&hat;", "o", "widehat", "&hat;", "O", "bar", "&macr;", "o", "overline", "&macr;", "O",
        "vec", "&rarr;", "o", "overrightarrow", "&rarr;", "O", "overleftarrow", "&larr;", "O",
        "dot", "&dot;", "o", "ddot", "&ddot;", "o", "tilde", "&tilde;", "o", "widetilde", "&tilde;", "O",
        "check", "\u02c7", "o", "breve", "\u02d8", "o", "acute", "\u00b4", "o", "grave", "`", "o",
        "overbrace", "&cub;", "O", "underbrace", "&clb;", "u", "underline", "&macr;", "u"
    };

    /** Matrix forms (plain TeX with a brace group, or an environment) and their fences. */
    static final String[] MATRICES = {
        "matrix", "", "", "array", "", "", "pmatrix", "(", ")", "bmatrix", "[", "]",
        "Bmatrix", "{", "}", "vmatrix", "|", "|", "Vmatrix", "&Verbar;", "&Verbar;",
        "cases", "{", "", "aligned", "", "", "align", "", "", "eqnarray", "", "", "split", "", ""
    };

    /** Sizes of the \big family of delimiters. */
    static final String[] BIG = {
        "big", "1.2em", "bigl", "1.2em", "bigr", "1.2em", "bigm", "1.2em",
        "Big", "1.8em", "Bigl", "1.8em", "Bigr", "1.8em", "Bigm", "1.8em",
        "bigg", "2.4em", "biggl", "2.4em", "biggr", "2.4em", "biggm", "2.4em",
        "Bigg", "3em", "Biggl", "3em", "Biggr", "3em", "Biggm", "3em"
    };

    static final String OPERATOR_CHARS = "+-=<>*/()[]|,;:!?.@";

    /** Deepest nesting of macro expansions before a definition is taken as recursive. */
    static final int MAX_EXPANSION = 40;

    // where a list of items stopped
    static final int NONE = 0, EOF = 1, RBRACE = 2, AMP = 3, ROWSEP = 4, RIGHT = 5, END = 6, RBRACKET = 7;

    /**
     * Kept from init; parse never reads it directly, only the MathML parser set up with it does.
     */
    Handler handler;
    /**
     * Given the handler in init; parse passes it the translated MathML to build the trees.
     */
    Parser mathmlParser = new mathml();
    /**
     * Replaced on each parse; error prints only while it is non-null.
     */
    ErrorHandler err;
    /** macro name -> { number of arguments, body } */
    Hashtable defs = new Hashtable();
    /**
     * Set by parse to the expanded equation (without the macros text), and returned by
     * expandedSrc.
     */
    String expanded = "";

    /** the expanded source being translated, and the position in it */
    String src = "";
    /**
     * Cursor into src, shared by all translation methods: each reads at pos and leaves it after
     * what it consumed.
     */
    int pos = 0;

    /** An element of a row, with what scripts need to know of it. */
    static class Atom {
        /**
         * MathML text of the element, ready to be joined into a row.
         */
        String xml;
        /**
         * When true, parseScripts uses munder, mover or munderover instead of msub, msup or
         * msubsup; it is set from LIMITS, by \mathop and by \limits or \nolimits.
         */
        boolean limits;

        Atom(String xml) {
            this.xml = xml;
        }
    }

    public webtex() {
    }

    public void init(Handler handler) {
        this.handler = handler;
        // The MathML parser needs the handler before parse gives it text.
        mathmlParser.init(handler);
    }

    /**
     * Expands the macros of src (with the definitions in macros), translates it into MathML and
     * builds the trees under markupRoot with the MathML parser. Undefined control sequences and
     * unbalanced groups are reported to err; the rest of the equation is still set.
     */
    public void parse(String src, String macros, ContentBox markupRoot, ErrorHandler err)
            throws ParseException {
        this.err = err;
        // A fresh table, so definitions from an earlier parse don't carry into this one.
        defs = new Hashtable();
        if (macros != null) {
            // Only the definitions matter here: the expanded text of the macros is discarded.
            expand(macros, 0);
        }
        // Definitions inside the equation are recorded and removed as well, and may use the ones
        // just read from macros.
        expanded = expand(src, 0);
        String ml = "<math>" + translate(expanded) + "</math>";
        // Macros are already expanded, so the MathML parser gets null for them.
        mathmlParser.parse(ml, null, markupRoot, err);
    }

    /** The source of the last parse with its macros expanded and its definitions removed. */
    public String expandedSrc() {
        return expanded;
    }

    /** Translates expanded WebTeX into the content of a math element. */
    String translate(String s) {
        src = s;
        pos = 0;
        StringBuffer out = new StringBuffer();
        while (true) {
            // At top level only EOF is a legal stop; a stray }, &, \\, \right or \end ends the
            // list early.
            Vector items = parseList(false);
            out.append(row(items));
            int stop = stopAt(false);
            if (stop == EOF) {
                break;
            }
            // The stop is reported and consumed, then the loop translates what follows. For "a}b"
            // the output is <mi>a</mi><mi>b</mi>, with one error.
            error("misplaced " + stopText(stop));
            skipStop(stop);
        }
        return out.toString();
    }

    void error(String message) {
        if (err != null) {
            err.println("WebTeX error: " + message);
        }
    }

    // ---------------------------------------------------------------- macros

    /**
     * Returns s with its macro uses replaced by their bodies; definitions found in s are recorded
     * and removed.
     */
    String expand(String s, int level) {
        // Scans s once; text other than control sequences is copied unchanged.
        StringBuffer out = new StringBuffer();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (c != '\\') {
                out.append(c);
                i++;
                continue;
            }
            // Finds the end of the control word (letters) or control symbol (one char) starting at
            // i.
            int j = controlEnd(s, i);
            String name = s.substring(i + 1, j);
            if (name.equals("define") || name.equals("newcommand") || name.equals("renewcommand")
                || name.equals("def")) {
                // The definition is recorded and skipped, so it leaves nothing in the output.
                i = define(s, j, name.equals("def"));
                continue;
            }
            String[] def = (String[]) defs.get(name);
            if (def == null) {
                // Commands with no macro, such as \frac, are copied as written for translate.
                out.append(s.substring(i, j));
                i = j;
                continue;
            }
            String body = def[1];
            int nargs = Integer.parseInt(def[0]);
            int k = j;
            String[] args = new String[nargs];
            // Each argument is one group (braces stripped), one control sequence or one char,
            // after spaces. For \define{\pair}[2]{(#1,#2)} the use "\pair a{bc}" gives args "a"
            // and "bc", so the text becomes "(a,bc)".
            for (int a = 0; a < nargs; a++) {
                k = skipSpace(s, k);
                int e = argEnd(s, k);
                args[a] = stripBraces(s.substring(k, e));
                k = e;
            }
            // The arguments are read before this test, so a use that goes too deep is dropped
            // whole. A self-referencing \define{\x}{\x} stops after 40 nested levels.
            if (level >= MAX_EXPANSION) {
                error("macro \\" + name + " expands without end");
                i = k;
                continue;
            }
            // The substituted body is expanded again one level deeper, so macros inside bodies and
            // arguments are replaced too.
            String text = expand(substitute(body, args), level + 1);
            out.append(text);
            // keep a control word at the end of the expansion apart from a letter after it
            if (text.length() > 0 && Character.isLetter(text.charAt(text.length() - 1))
                && k < s.length() && Character.isLetter(s.charAt(k))) {
                out.append(' ');
            }
            // Resumes after the last argument of the use.
            i = k;
        }
        return out.toString();
    }

    /** Reads a definition starting at i (after the defining command); returns where it ends. */
    int define(String s, int i, boolean tex) {
        // The name may be braced, as in \define{\name}, or bare, as in \def\name.
        i = skipSpace(s, i);
        int e = argEnd(s, i);
        String name = stripBraces(s.substring(i, e)).trim();
        i = e;
        // After a bad name, scanning resumes right after it, so the rest of the definition is
        // copied as ordinary text.
        if (!name.startsWith("\\") || name.length() < 2) {
            error("bad macro definition of " + name);
            return i;
        }
        name = name.substring(1);
        int nargs = -1;
        i = skipSpace(s, i);
        if (tex) {
            // \def\name#1#2{body}
            nargs = 0;
            // For \def each "#n" pair counts as one argument; the digit is skipped, not read, so
            // only the number of pairs matters.
            while (i + 1 < s.length() && s.charAt(i) == '#') {
                nargs++;
                i = skipSpace(s, i + 2);
            }
        } else if (i < s.length() && s.charAt(i) == '[') {
            int close = s.indexOf(']', i);
            if (close > 0) {
                try {
                    nargs = Integer.parseInt(s.substring(i + 1, close).trim());
                } catch (NumberFormatException ex) {
                    error("bad argument count in the definition of \\" + name);
                }
                i = skipSpace(s, close + 1);
            }
        }
        e = argEnd(s, i);
        String body = stripBraces(s.substring(i, e));
        // With no count given, the highest #n used in the body counts: a body of "#1+#3" takes 3
        // arguments.
        if (nargs < 0) {
            nargs = 0;
            for (int n = 1; n <= 9; n++) {
                if (body.indexOf("#" + n) >= 0) {
                    nargs = n;
                }
            }
        }
        // A later definition of the same name replaces the earlier one. The body is stored
        // unexpanded and expanded at each use, with the definitions current then.
        defs.put(name, new String[] {String.valueOf(nargs), body});
        return e;
    }

    /**
     * Replaces #1 to #9 with args[0] to args[8]. A number beyond the arguments given, or #0, is
     * dropped, and a # not followed by a digit is kept. The body "#1^#2" with args "x", "n" gives
     * "x^n".
     */
    static String substitute(String body, String[] args) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            if (c == '#' && i + 1 < body.length() && Character.isDigit(body.charAt(i + 1))) {
                int n = body.charAt(i + 1) - '1';
                if (n >= 0 && n < args.length) {
                    out.append(args[n]);
                }
                i++;
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }

    /** End of the control sequence starting with the backslash at i. */
    static int controlEnd(String s, int i) {
        // For "\alpha2" at 0 this gives 6 (name "alpha"); for "\," it gives 2. A backslash at the
        // end gives an empty name.
        int j = i + 1;
        if (j >= s.length()) {
            return j;
        }
        if (!Character.isLetter(s.charAt(j))) {
            return j + 1;
        }
        // A control word takes every letter after the backslash, so digits or spaces end it.
        while (j < s.length() && Character.isLetter(s.charAt(j))) {
            j++;
        }
        return j;
    }

    /** End of the argument starting at i: a balanced group, a control sequence or one char. */
    static int argEnd(String s, int i) {
        // At the end of s the argument is empty.
        if (i >= s.length()) {
            return i;
        }
        char c = s.charAt(i);
        if (c == '\\') {
            return controlEnd(s, i);
        }
        if (c != '{') {
            return i + 1;
        }
        // Counts brace depth from the opening brace. A backslash skips the next char, so \{ and \}
        // inside a group don't change the depth. For "{a{b}c}d" from 0 it returns 7.
        int depth = 0;
        for (int j = i; j < s.length(); j++) {
            char d = s.charAt(j);
            if (d == '\\') {
                j++;
            } else if (d == '{') {
                depth++;
            } else if (d == '}' && --depth == 0) {
                return j + 1;
            }
        }
        // An unclosed group runs to the end of s.
        return s.length();
    }

    static String stripBraces(String a) {
        // Removes one outer pair of braces only when the text both starts and ends with one.
        if (a.length() >= 2 && a.charAt(0) == '{' && a.charAt(a.length() - 1) == '}') {
            return a.substring(1, a.length() - 1);
        }
        return a;
    }

    static int skipSpace(String s, int i) {
        while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
            i++;
        }
        return i;
    }

    // ---------------------------------------------------------------- translation

    void skipWs() {
        pos = skipSpace(src, pos);
    }

    /** Name of the control sequence at pos, or null if there is none. */
    String peekCommand() {
        // Only reports the name; pos is unchanged, so callers can test a command before consuming
        // it.
        if (pos < src.length() && src.charAt(pos) == '\\') {
            return src.substring(pos + 1, controlEnd(src, pos));
        }
        return null;
    }

    String readCommand() {
        String name = peekCommand();
        pos = controlEnd(src, pos);
        return name;
    }

    /** What ends a list at pos (NONE if the list goes on). */
    int stopAt(boolean bracket) {
        // Skips spaces first, so on return pos is at the token tested; no stop token is consumed.
        skipWs();
        if (pos >= src.length()) {
            return EOF;
        }
        char c = src.charAt(pos);
        if (c == '}') {
            return RBRACE;
        }
        if (c == '&') {
            return AMP;
        }
        // ']' ends a list only inside the index of \sqrt[..]; elsewhere it is an ordinary
        // operator.
        if (c == ']' && bracket) {
            return RBRACKET;
        }
        String name = peekCommand();
        // The control symbol \\ has the name "\", since controlEnd takes one non-letter char.
        if ("\\".equals(name) || "cr".equals(name)) {
            return ROWSEP;
        }
        if ("right".equals(name)) {
            return RIGHT;
        }
        if ("end".equals(name)) {
            return END;
        }
        return NONE;
    }

    static String stopText(int stop) {
        // Indexed by the stop constants, so its order must follow NONE to RBRACKET.
        String[] text = {"", "end of input", "}", "&", "\\\\", "\\right", "\\end", "]"};
        return text[stop];
    }

    void skipStop(int stop) {
        // Consumes the stop, so the translate loop always moves forward. For \right this includes
        // its delimiter, for \end its {name}.
        if (stop == RBRACE || stop == AMP || stop == RBRACKET) {
            pos++;
        } else if (stop == ROWSEP || stop == RIGHT) {
            readCommand();
            if (stop == RIGHT) {
                readDelimiter();
            }
        } else if (stop == END) {
            readCommand();
            readRawGroup();
        }
    }

    /**
     * Reads the items of a row up to whatever ends it (left unread). Switches (\displaystyle,
     * \bf, \color{c}) and infix fractions (\over, \atop, \choose) take the rest of the row.
     */
    Vector parseList(boolean bracket) {
        Vector items = new Vector();
        while (stopAt(bracket) == NONE) {
            String name = peekCommand();
            // switchAttributes consumes the switch (and for \color its argument) only when it
            // returns attributes.
            String attrs = name == null ? null : switchAttributes(name);
            if (attrs != null) {
                // A switch takes the rest of the list up to the same stop: "a \bf b c" gives
                // <mi>a</mi> then an mstyle with mathvariant="bold" around
                // <mrow><mi>b</mi><mi>c</mi></mrow>.
                Vector rest = parseList(bracket);
                items.addElement(new Atom("<mstyle " + attrs + ">" + row(rest) + "</mstyle>"));
                break;
            }
            if ("over".equals(name) || "atop".equals(name) || "choose".equals(name)) {
                readCommand();
                // The items read so far become the numerator and the rest of the list the
                // denominator: "a+b \over c" gives <mfrac><mrow>..a+b..</mrow><mi>c</mi></mfrac>.
                String num = row(items);
                String den = row(parseList(bracket));
                items = new Vector();
                items.addElement(new Atom(fraction(num, den, name)));
                break;
            }
            Atom a = parseAtom();
            // A null atom, such as a stray #, adds nothing to the row.
            if (a != null) {
                items.addElement(parseScripts(a));
            }
        }
        return items;
    }

    /** Attributes of the mstyle a switch command opens (reading the command), else null. */
    String switchAttributes(String name) {
        // Styles are tried first, then font switches, whose value becomes a mathvariant attribute.
        String value = lookup(STYLES, name, 2, 1);
        if (value == null) {
            value = lookup(FONT_SWITCHES, name, 2, 1);
            if (value != null) {
                value = "mathvariant=\"" + value + "\"";
            }
        }
        if (value == null && name.equals("color")) {
            readCommand();
            // \color reads its group as raw text; escaping keeps it from breaking the attribute
            // markup.
            return "mathcolor=\"" + escape(readRawGroup().trim()) + "\"";
        }
        if (value != null) {
            readCommand();
        }
        return value;
    }

    static String fraction(String num, String den, String kind) {
        // "frac" comes from \frac and its variants, "choose" from \choose and \binom.
        if (kind.equals("over") || kind.equals("frac")) {
            return "<mfrac>" + num + den + "</mfrac>";
        }
        // atop and choose stack without a rule; choose adds parentheses around the stack.
        String f = "<mfrac linethickness=\"0\">" + num + den + "</mfrac>";
        if (kind.equals("atop")) {
            return f;
        }
        return "<mrow><mo>(</mo>" + f + "<mo>)</mo></mrow>";
    }

    /** Adds the scripts and primes that follow a base. */
    Atom parseScripts(Atom base) {
        String sub = null;
        String sup = null;
        String primes = "";
        // Reads scripts in any order until something else comes; spaces between them are skipped.
        while (true) {
            skipWs();
            if (pos >= src.length()) {
                break;
            }
            char c = src.charAt(pos);
            String name = peekCommand();
            if ("limits".equals(name) || "nolimits".equals(name)) {
                readCommand();
                base.limits = name.equals("limits");
            } else if (c == '\'') {
                // Consecutive primes form one superscript: "f''" gives the superscript
                // <mo>&prime;&prime;</mo>.
                while (pos < src.length() && src.charAt(pos) == '\'') {
                    primes += "&prime;";
                    pos++;
                }
                sup = "<mo>" + primes + "</mo>";
            } else if (c == '^' && (sup == null || primes.length() > 0)) {
                pos++;
                sup = sup == null ? parseArg() : "<mrow>" + sup + parseArg() + "</mrow>";
                primes = "";
            } else if (c == '_' && sub == null) {
                pos++;
                sub = parseArg();
            } else if (c == '^' || c == '_') {
                // A second subscript or superscript is reported; its argument is read and dropped
                // so parsing stays in step.
                error("double " + (c == '^' ? "superscript" : "subscript"));
                pos++;
                parseArg();
            } else {
                break;
            }
        }
        if (sub == null && sup == null) {
            return base;
        }
        String b = base.xml;
        String xml;
        // limits picks the stacked forms: \sum_{i}^{n} gives <munderover>, while x_i^2 gives
        // <msubsup>.
        if (sub != null && sup != null) {
            xml = base.limits ? "<munderover>" + b + sub + sup + "</munderover>"
                : "<msubsup>" + b + sub + sup + "</msubsup>";
        } else if (sub != null) {
            xml = base.limits ? "<munder>" + b + sub + "</munder>" : "<msub>" + b + sub + "</msub>";
        } else {
            xml = base.limits ? "<mover>" + b + sup + "</mover>" : "<msup>" + b + sup + "</msup>";
        }
        return new Atom(xml);
    }

    /** An argument: a group, or one token (a single digit of a number). */
    String parseArg() {
        skipWs();
        // A bare digit as argument takes one digit only: in x^23 the superscript is 2 and 3
        // follows as a new number.
        if (pos < src.length() && Character.isDigit(src.charAt(pos))) {
            return "<mn>" + src.charAt(pos++) + "</mn>";
        }
        // At a stop there is nothing to take, so the argument is an empty mrow and an error.
        Atom a = stopAt(false) == NONE ? parseAtom() : null;
        if (a == null) {
            error("missing argument");
            return "<mrow></mrow>";
        }
        return a.xml;
    }

    /** A group's items, through its closing brace. */
    String parseGroup() {
        // pos is on the opening brace.
        pos++;
        Vector items = parseList(false);
        expectClose();
        return row(items);
    }

    void expectClose() {
        // On a missing } the other stop is left unread, so the enclosing list still sees it.
        int stop = stopAt(false);
        if (stop == RBRACE) {
            pos++;
        } else {
            error("missing } before " + stopText(stop));
        }
    }

    /** The raw text of a group (or of one char), for names, text and lengths. */
    String readRawGroup() {
        // Gives the text as written, not translated: a braced group without its braces, a control
        // sequence or one char.
        skipWs();
        int e = argEnd(src, pos);
        String text = stripBraces(src.substring(pos, e));
        pos = e;
        return text;
    }

    /** Reads one element; null when it sets nothing. */
    Atom parseAtom() {
        // Callers only reach this with pos before a token that is not a stop.
        skipWs();
        char c = src.charAt(pos);
        if (c == '{') {
            return new Atom(parseGroup());
        }
        if (c == '\\') {
            return parseCommand(readCommand());
        }
        // A bare ^ or _ gets an empty base for parseScripts to attach the script to.
        if (c == '^' || c == '_') {
            return new Atom("<mrow></mrow>");
        }
        pos++;
        // A number is a run of digits, with a '.' only when a digit follows: "3.14" is one mn,
        // ".5" is one mn, and "3." is mn 3 then mo ".".
        if (Character.isDigit(c) || (c == '.' && pos < src.length() && Character.isDigit(src.charAt(pos)))) {
            int start = pos - 1;
            while (pos < src.length() && (Character.isDigit(src.charAt(pos))
                || (src.charAt(pos) == '.' && pos + 1 < src.length() && Character.isDigit(src.charAt(pos + 1))))) {
                pos++;
            }
            return new Atom("<mn>" + src.substring(start, pos) + "</mn>");
        }
        if (Character.isLetter(c)) {
            // Each letter is its own identifier, so "ab" gives two mi elements.
            return new Atom("<mi>" + c + "</mi>");
        }
        if (c == '~') {
            return new Atom(space("0.333em"));
        }
        if (c == '\'') {
            return new Atom("<mo>&prime;</mo>");
        }
        if (c == '#') {
            error("parameter # outside a macro definition");
            return null;
        }
        // Any other char is an operator, with <, > and & escaped: "<" gives <mo>&lt;</mo>.
        return new Atom("<mo>" + escape(String.valueOf(c)) + "</mo>");
    }

    Atom parseCommand(String name) {
        // An empty name comes from a backslash at the end of the input.
        if (name.length() == 0) {
            error("\\ at the end of the input");
            return null;
        }
        String value;
        // Spacing commands are checked first, including the control symbols \, \: \; \! and "\ ".
        if ((value = lookup(SPACES, name, 2, 1)) != null) {
            return new Atom(space(value));
        }
        if (name.equals("hspace") || name.equals("kern") || name.equals("mkern")) {
            // The width is taken as written, as in \hspace{2em}.
            return new Atom(space(readRawGroup().trim()));
        }
        if (name.equals("frac") || name.equals("dfrac") || name.equals("tfrac") || name.equals("cfrac")) {
            // Java evaluates the calls left to right, so the first argument read is the numerator.
            String f = fraction(parseArg(), parseArg(), "frac");
            if (name.equals("dfrac") || name.equals("cfrac")) {
                f = "<mstyle displaystyle=\"true\" scriptlevel=\"0\">" + f + "</mstyle>";
            } else if (name.equals("tfrac")) {
                f = "<mstyle displaystyle=\"false\">" + f + "</mstyle>";
            }
            return new Atom(f);
        }
        if (name.equals("binom")) {
            return new Atom(fraction(parseArg(), parseArg(), "choose"));
        }
        if (name.equals("sqrt")) {
            skipWs();
            // \sqrt[3]{x} gives <mroot><mi>x</mi><mn>3</mn></mroot>; the index is read with
            // bracket true so the ']' ends it.
            if (pos < src.length() && src.charAt(pos) == '[') {
                pos++;
                String index = row(parseList(true));
                if (stopAt(true) == RBRACKET) {
                    pos++;
                } else {
                    error("missing ] in \\sqrt");
                }
                // parseArg runs after index is read, since concatenation evaluates its parts in
                // order, so the radicand comes after the ]..
                return new Atom("<mroot>" + parseArg() + index + "</mroot>");
            }
            return new Atom("<msqrt>" + parseArg() + "</msqrt>");
        }
        if (name.equals("left")) {
            return parseFenced();
        }
        if ((value = lookup(BIG, name, 2, 1)) != null) {
            // \big( gives a stretchy mo with minsize and maxsize of 1.2em; \big. gives no atom.
            String d = readDelimiter();
            return d.length() == 0 ? null
                : new Atom("<mo stretchy=\"true\" minsize=\"" + value + "\" maxsize=\"" + value + "\">" + d + "</mo>");
        }
        if (name.equals("text") || name.equals("mbox") || name.equals("hbox") || name.equals("textrm")
            || name.equals("textit") || name.equals("textbf")) {
            String variant = name.equals("textit") ? " mathvariant=\"italic\""
                : name.equals("textbf") ? " mathvariant=\"bold\"" : "";
            // spaces are kept in text
            return new Atom("<mtext" + variant + ">" + escape(readRawGroup()).replace(" ", "&nbsp;") + "</mtext>");
        }
        if (name.equals("operatorname")) {
            Atom a = new Atom("<mi>" + escape(readRawGroup().trim()) + "</mi>");
            a.limits = false;
            return a;
        }
        if ((value = lookup(FONTS, name, 2, 1)) != null) {
            return new Atom("<mstyle mathvariant=\"" + value + "\">" + parseArg() + "</mstyle>");
        }
        if (name.equals("textcolor") || name.equals("fontcolor")) {
            String color = escape(readRawGroup().trim());
            return new Atom("<mstyle mathcolor=\"" + color + "\">" + parseArg() + "</mstyle>");
        }
        if (name.equals("colorbox")) {
            String color = escape(readRawGroup().trim());
            return new Atom("<mstyle mathbackground=\"" + color + "\">" + parseArg() + "</mstyle>");
        }
        // ACCENTS has three entries per accent. "u" puts a stretchy mark under the base, "O" a
        // stretchy mark over it, "o" a plain accent: \hat x gives <mover
        // accent="true"><mi>x</mi><mo>&hat;</mo></mover>.
        for (int i = 0; i < ACCENTS.length; i += 3) {
            if (ACCENTS[i].equals(name)) {
                String base = parseArg();
                String mark = ACCENTS[i + 1];
                String place = ACCENTS[i + 2];
                if (place.equals("u")) {
                    return new Atom("<munder accentunder=\"true\">" + base + "<mo stretchy=\"true\">" + mark + "</mo></munder>");
                }
                return new Atom("<mover accent=\"true\">" + base + "<mo" + (place.equals("O") ? " stretchy=\"true\"" : "")
                    + ">" + mark + "</mo></mover>");
            }
        }
        if (name.equals("overset") || name.equals("stackrel")) {
            // The first argument goes on top and the second is the base: \overset{a}{=} puts a
            // over =.
            String over = parseArg();
            return new Atom("<mover>" + parseArg() + over + "</mover>");
        }
        if (name.equals("underset")) {
            String under = parseArg();
            return new Atom("<munder>" + parseArg() + under + "</munder>");
        }
        if (name.equals("phantom")) {
            return new Atom("<mphantom>" + parseArg() + "</mphantom>");
        }
        if (name.equals("mathop")) {
            Atom a = new Atom(parseArg());
            a.limits = true;
            return a;
        }
        if (name.equals("begin")) {
            String env = readRawGroup().trim();
            // An unknown environment is reported but still read as a table without fences.
            if (lookup(MATRICES, env, 3, 1) == null) {
                error("unknown environment " + env);
            }
            return new Atom(parseMatrix(env, true));
        }
        // The plain TeX form, as in \pmatrix{a&b}, applies only when a '{' follows; otherwise the
        // name goes on to the function and symbol checks.
        if (lookup(MATRICES, name, 3, 1) != null) {
            skipWs();
            if (pos < src.length() && src.charAt(pos) == '{') {
                pos++;
                return new Atom(parseMatrix(name, false));
            }
        }
        if (name.equals("not")) {
            return negate();
        }
        // The lists are padded with spaces so only whole names match: "sin" matches " sin " but
        // "si" does not.
        if (FUNCTIONS.indexOf(" " + name + " ") >= 0) {
            Atom a = new Atom("<mi>" + name + "</mi>");
            a.limits = LIMITS.indexOf(" " + name + " ") >= 0;
            return a;
        }
        String sym = symbol(name);
        if (sym != null) {
            // A symbol is an identifier when it is in IDENTIFIERS or when its char is a letter, so
            // \alpha gives mi and \le gives mo (given the entity names EntityNames knows).
            boolean ident = IDENTIFIERS.indexOf(" " + name + " ") >= 0
                || (sym.length() == 1 ? Character.isLetter(sym.charAt(0))
                    : Character.isLetter(EntityNames.get(sym.substring(1, sym.length() - 1))));
            Atom a = new Atom(ident ? "<mi>" + sym + "</mi>" : "<mo>" + sym + "</mo>");
            a.limits = LIMITS.indexOf(" " + name + " ") >= 0;
            return a;
        }
        error("undefined control sequence \\" + name);
        // The undefined name is shown in the output as an merror.
        return new Atom("<merror><mtext>\\" + escape(name) + "</mtext></merror>");
    }

    /**
     * The MathML text of a symbol command ("&name;" or an escaped char), or null if it names
     * none.
     */
    static String symbol(String name) {
        // A name not in SYMBOLS is tried as an entity name itself, so \alpha becomes "&alpha;" if
        // EntityNames knows alpha. \pm maps to "plusmn" and gives "&plusmn;".
        String value = lookup(SYMBOLS, name, 2, 1);
        if (value == null) {
            value = name;
        } else if (value.length() == 1) {
            // One-char values, such as "{" for \lbrace, are escaped and returned without the
            // entity check.
            return escape(value);
        }
        if (EntityNames.get(value) == '\ueffe') {
            return null;
        }
        return "&" + value + ";";
    }

    /** \not before a relation. */
    Atom negate() {
        skipWs();
        // "\not=" gives the not-equal entity directly.
        if (pos < src.length() && src.charAt(pos) == '=') {
            pos++;
            return new Atom("<mo>&neq;</mo>");
        }
        String name = peekCommand();
        if (name != null) {
            // Pairs of relation name and negated entity name, read with lookup at width 2: \not\le
            // gives &nle;.
            String[] pairs = {"in", "notin", "isin", "notin", "subset", "nsub", "subseteq", "nsube",
                "supset", "nsup", "supseteq", "nsupe", "sim", "nsim", "equiv", "nequiv",
                "le", "nle", "leq", "nle", "ge", "nge", "geq", "nge", "exists", "nexists"};
            String negated = lookup(pairs, name, 2, 1);
            if (negated != null) {
                readCommand();
                return new Atom("<mo>&" + negated + ";</mo>");
            }
        }
        Atom a = pos < src.length() ? parseAtom() : null;
        if (a == null || !a.xml.startsWith("<mo>")) {
            // A non-operator atom is reported and returned unchanged.
            error("\\not must come before a relation");
            return a;
        }
        return new Atom(a.xml.substring(0, a.xml.length() - 5) + "\u0338</mo>");
    }

    /** \left d ... \right d: a row between stretched fences. */
    Atom parseFenced() {
        String open = readDelimiter();
        // The content ends at \right or any other stop; only \right gives a closing delimiter.
        Vector items = parseList(false);
        String close = "";
        if (stopAt(false) == RIGHT) {
            readCommand();
            close = readDelimiter();
        } else {
            error("\\left without \\right");
        }
        StringBuffer xml = new StringBuffer("<mrow>");
        if (open.length() > 0) {
            xml.append("<mo>").append(open).append("</mo>");
        }
        // Items are added one by one rather than through row, so the fences and content are
        // siblings in one mrow.
        for (int i = 0; i < items.size(); i++) {
            xml.append(((Atom) items.elementAt(i)).xml);
        }
        if (close.length() > 0) {
            xml.append("<mo>").append(close).append("</mo>");
        }
        return new Atom(xml.append("</mrow>").toString());
    }

    /** A delimiter after \left, \right or \big: "" for ".". */
    String readDelimiter() {
        skipWs();
        if (pos >= src.length()) {
            error("missing delimiter");
            return "";
        }
        char c = src.charAt(pos);
        // A command delimiter goes through symbol: \{ gives "{" and \langle gives "&langle;" if
        // EntityNames knows it.
        if (c == '\\') {
            String name = readCommand();
            String sym = symbol(name);
            if (sym == null) {
                error("undefined delimiter \\" + name);
                return "";
            }
            return sym;
        }
        pos++;
        // "." stands for no delimiter, and the fence is then left out.
        return c == '.' ? "" : escape(String.valueOf(c));
    }

    /**
     * A matrix, after \begin{env} (env true) or after "\name{" (env false), through its end.
     * Cells are separated by &amp;, rows by \\ or \cr.
     */
    String parseMatrix(String name, boolean env) {
        String attrs = "";
        // Only the environment form of array reads a column spec, as in \begin{array}{l|cr}.
        if (name.equals("array") && env) {
            attrs = columnSpec(readRawGroup());
        } else if (name.equals("cases")) {
            attrs = " columnalign=\"left\"";
        } else if (name.startsWith("align") || name.equals("split")) {
            attrs = " columnalign=\"right left\"";
        } else if (name.equals("eqnarray")) {
            attrs = " columnalign=\"right center left\"";
        }
        StringBuffer table = new StringBuffer("<mtable" + attrs + ">");
        StringBuffer line = new StringBuffer();
        int stop;
        boolean empty = true;
        // Each parseList reads one cell; & moves to the next cell, \\ or \cr to the next row, and
        // any other stop ends the table.
        while (true) {
            Vector items = parseList(false);
            stop = stopAt(false);
            // A row counts as non-empty once it has an item or a &.
            if (items.size() > 0 || stop == AMP) {
                empty = false;
            }
            line.append("<mtd>").append(row(items)).append("</mtd>");
            if (stop == AMP) {
                pos++;
                continue;
            }
            // a last row left empty by a closing \\ is dropped
            if (!empty || stop == ROWSEP) {
                table.append("<mtr>").append(line).append("</mtr>");
            }
            line = new StringBuffer();
            empty = true;
            if (stop == ROWSEP) {
                readCommand();
                continue;
            }
            break;
        }
        // The environment form must stop at \end with a matching name; the brace form must stop at
        // its closing }.
        if (env && stop == END) {
            readCommand();
            String end = readRawGroup().trim();
            if (!end.equals(name)) {
                error("\\begin{" + name + "} ended by \\end{" + end + "}");
            }
        } else if (!env && stop == RBRACE) {
            pos++;
        } else {
            error("missing end of " + name + " before " + stopText(stop));
        }
        // Fences come from columns 1 and 2 of MATRICES; cases has only an opening {, and unknown
        // names get none.
        String open = lookup(MATRICES, name, 3, 1);
        String close = lookup(MATRICES, name, 3, 2);
        if (open == null) {
            open = close = "";
        }
        if (open.length() == 0 && close.length() == 0) {
            // With no fences the bare table is returned.
            return table.append("</mtable>").toString();
        }
        return "<mrow>" + (open.length() > 0 ? "<mo>" + open + "</mo>" : "") + table + "</mtable>"
            + (close.length() > 0 ? "<mo>" + close + "</mo>" : "") + "</mrow>";
    }

    /** columnalign (and columnlines) of an array's column spec such as "l|cr". */
    static String columnSpec(String spec) {
        // For "l|cr" this gives columnalign="left center right" and columnlines="solid none": a
        // separator value is added before each column after the first, solid if a | came since the
        // previous column.
        StringBuffer align = new StringBuffer();
        StringBuffer lines = new StringBuffer();
        boolean line = false;
        for (int i = 0; i < spec.length(); i++) {
            char c = spec.charAt(i);
            if (c == '|') {
                line = true;
                continue;
            }
            String a = c == 'l' ? "left" : c == 'r' ? "right" : c == 'c' ? "center" : null;
            // Chars other than l, r, c and | are ignored.
            if (a == null) {
                continue;
            }
            if (align.length() > 0) {
                lines.append(line ? "solid " : "none ");
            }
            line = false;
            align.append(align.length() > 0 ? " " : "").append(a);
        }
        String attrs = align.length() > 0 ? " columnalign=\"" + align + "\"" : "";
        // columnlines appears only when at least one separator is solid.
        if (lines.toString().indexOf("solid") >= 0) {
            attrs += " columnlines=\"" + lines.toString().trim() + "\"";
        }
        return attrs;
    }

    // ---------------------------------------------------------------- helpers

    static String space(String width) {
        // The width is escaped because it may come raw from \hspace or \kern.
        return "<mspace width=\"" + escape(width) + "\"/>";
    }

    /** A row of items: the item itself when there is one. */
    static String row(Vector items) {
        // A single item is returned as it is; no items give "<mrow></mrow>".
        if (items.size() == 1) {
            return ((Atom) items.elementAt(0)).xml;
        }
        StringBuffer xml = new StringBuffer("<mrow>");
        for (int i = 0; i < items.size(); i++) {
            xml.append(((Atom) items.elementAt(i)).xml);
        }
        return xml.append("</mrow>").toString();
    }

    /** The value at offset off of the entry (of width entries) starting with key, or null. */
    static String lookup(String[] table, String key, int width, int off) {
        // Keys sit at multiples of width and the first match wins: lookup(MATRICES, "pmatrix", 3,
        // 2) returns ")".
        for (int i = 0; i < table.length; i += width) {
            if (table[i].equals(key)) {
                return table[i + off];
            }
        }
        return null;
    }

    /**
     * Escapes only <, > and &, enough for text and entity-free content placed in MathML elements.
     */
    static String escape(String s) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '&') {
                out.append("&amp;");
            } else {
                out.append(c);
            }
        }
        return out.toString();
    }
}
