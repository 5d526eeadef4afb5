package com.tallezo.welmefen.constants;

import java.util.Hashtable;

/**
 * Entity names (as in "&amp;alpha;") to their characters, and numeric
 * references ("#945", "#x3b1").
 */
public class EntityNames {

    /** what get gives for a name it does not know */
    public static final char UNKNOWN = '\ueffe';

    /** name, character, name, character, ... */
    private static final String[] ENTITIES = {
        "Copf", "\u2102", "Delta", "\u0394", "DifferentialD", "\u2146", "Gamma", "\u0393",
        "Gammad", "\u03dc", "Gg", "\u22d9", "Gt", "\u226b", "Int", "\u222c",
        "Lambda", "\u039b", "Ll", "\u22d8", "Lt", "\u226a", "NotCupCap", "\u226d",
        "Omega", "\u03a9", "Phi", "\u03a6", "Pi", "\u03a0", "Psi", "\u03a8",
        "Ropf", "\u211d", "Sigma", "\u03a3", "Theta", "\u0398", "Upsilon", "\u03a5",
        "Vdash", "\u22a9", "Xi", "\u039e", "Zopf", "\u2124", "aleph", "\u2135",
        "alpha", "\u03b1", "amalg", "\u2210", "and", "\u2227", "ang", "\u2220",
        "angmsd", "\u2221", "angsph", "\u2222", "ap", "\u2248", "asymp", "\u224d",
        "becaus", "\u2235", "beta", "\u03b2", "bottom", "\u22a5", "bull", "\u2022",
        "cap", "\u2229", "chi", "\u03c7", "cire", "\u2257", "compfn", "\u2218",
        "cong", "\u2245", "conint", "\u222e", "ctdot", "\u22ef", "cup", "\u222a",
        "dArr", "\u21d3", "darr", "\u2193", "dashv", "\u22a3", "delta", "\u03b4",
        "divide", "\u00f7", "dlcorn", "\u231e", "drcorn", "\u231f", "dtdot", "\u22f1",
        "dtri", "\u25bf", "dtrif", "\u25be", "ell", "\u2113", "empty", "\u2205",
        "emptyset", "\u2205", "epsilon", "\u03b5", "epsiv", "\u03f5", "equals", "\u003d",
        "equest", "\u225f", "equiv", "\u2261", "eta", "\u03b7", "exists", "\u2203",
        "flat", "\u266d", "forall", "\u2200", "fork", "\u22d4", "gamma", "\u03b3",
        "ge", "\u2265", "geq", "\u2265", "gne", "\u2a88", "gt", "\u003e",
        "gtdot", "\u22d7", "hArr", "\u21d4", "harr", "\u2194", "harrw", "\u21ad",
        "hellip", "\u2026", "image", "\u2111", "imath", "\u0131", "in", "\u2208",
        "infin", "\u221e", "iota", "\u03b9", "isin", "\u2208", "jmath", "\u0237",
        "kappa", "\u03ba", "kappav", "\u03f0", "lArr", "\u21d0", "lambda", "\u03bb",
        "larr", "\u2190", "larrhk", "\u21a9", "le", "\u2264", "leq", "\u2264",
        "lharu", "\u21bc", "lne", "\u2a87", "lt", "\u003c", "ltdot", "\u22d6",
        "lthree", "\u22cb", "ltimes", "\u22c9", "ltri", "\u25c3", "ltrie", "\u22b4",
        "ltrif", "\u25c2", "map", "\u21a6", "minus", "\u2212", "minusb", "\u229f",
        "mu", "\u03bc", "mumap", "\u22b8", "nVDash", "\u22af", "nVdash", "\u22ae",
        "nap", "\u2249", "natur", "\u266e", "ncong", "\u2247", "nearr", "\u2197",
        "neq", "\u2260", "nequiv", "\u2262", "nexists", "\u2204", "ngE", "\u2271",
        "nge", "\u2271", "ngt", "\u226f", "nhArr", "\u21ce", "nlArr", "\u21cd",
        "nlE", "\u2270", "nle", "\u2270", "nlt", "\u226e", "nltri", "\u22ea",
        "nltrie", "\u22ec", "nmid", "\u2224", "not", "\u00ac", "notin", "\u2209",
        "npar", "\u2226", "npr", "\u2280", "npre", "\u22e0", "nrArr", "\u21cf",
        "nrtri", "\u22eb", "nrtrie", "\u22ed", "nsc", "\u2281", "nsce", "\u22e1",
        "nsim", "\u2241", "nsimeq", "\u2244", "nsub", "\u2284", "nsube", "\u2288",
        "nsup", "\u2285", "nsupe", "\u2289", "nu", "\u03bd", "nvDash", "\u22ad",
        "nvdash", "\u22ac", "nwarr", "\u2196", "odot", "\u2299", "omega", "\u03c9",
        "omicron", "\u03bf", "ominus", "\u2296", "oplus", "\u2295", "or", "\u2228",
        "osol", "\u2298", "otimes", "\u2297", "par", "\u2225", "partial", "\u2202",
        "perp", "\u22a5", "phi", "\u03c6", "phiv", "\u03d5", "pi", "\u03c0",
        "piv", "\u03d6", "plankv", "\u210f", "plus", "\u002b", "plusb", "\u229e",
        "plusdo", "\u2214", "plusmn", "\u00b1", "pr", "\u227a", "prE", "\u2ab3",
        "prop", "\u221d", "psi", "\u03c8", "rArr", "\u21d2", "rarr", "\u2192",
        "rarrhk", "\u21aa", "real", "\u211c", "rharu", "\u21c0", "rho", "\u03c1",
        "rhov", "\u03f1", "rthree", "\u22cc", "rtimes", "\u22ca", "rtri", "\u25b9",
        "rtrie", "\u22b5", "rtrif", "\u25b8", "sc", "\u227b", "sccue", "\u227d",
        "sdot", "\u22c5", "sdotb", "\u22a1", "searr", "\u2198", "setmn", "\u2216",
        "sharp", "\u266f", "sigma", "\u03c3", "sigmav", "\u03c2", "sim", "\u223c",
        "simeq", "\u2243", "simne", "\u2246", "squ", "\u25a1", "squf", "\u25aa",
        "ssetmn", "\u2216", "sub", "\u2282", "sube", "\u2286", "subset", "\u2282",
        "swarr", "\u2199", "tau", "\u03c4", "there4", "\u2234", "theta", "\u03b8",
        "thetav", "\u03d1", "times", "\u00d7", "timesb", "\u22a0", "tint", "\u222d",
        "top", "\u22a4", "trie", "\u225c", "uArr", "\u21d1", "uarr", "\u2191",
        "ulcorn", "\u231c", "upsilon", "\u03c5", "urcorn", "\u231d", "utri", "\u25b5",
        "utrif", "\u25b4", "vArr", "\u21d5", "vDash", "\u22a8", "varr", "\u2195",
        "vdash", "\u22a2", "veeeq", "\u225a", "vellip", "\u22ee", "wedgeq", "\u2259",
        "weierp", "\u2118", "wreath", "\u2240", "xi", "\u03be", "zeta", "\u03b6",
        "zigrarr", "\u21dd", "NewLine", "\uf385", "InvisibleTimes", "\u2062", "ThinSpace", "\u2009",
        "prime", "\u2032", "macr", "\u00af", "dot", "\u02d9", "ddot", "\u00a8",
        "tilde", "\u02dc", "hat", "\u005e", "cub", "\ufe37", "clb", "\ufe38",
        "check", "\u2713", "langle", "\u2329", "rangle", "\u232a", "lceil", "\u2308",
        "rceil", "\u2309", "lfloor", "\u230a", "rfloor", "\u230b", "Verbar", "\u2016",
        "part", "\u2202", "nabla", "\u2207", "sum", "\u2211", "prod", "\u220f",
        "int", "\u222b", "square", "\u25a1", "amp", "\u0026", "quot", "\"",
        "apos", "\u0027", "nbsp", "\u00a0", "middot", "\u00b7", "deg", "\u00b0",
        "Prime", "\u2033", "infinity", "\u221e", "mid", "\u2223", "vert", "\u007c",
        "verbar", "\u007c", "lpar", "\u0028", "rpar", "\u0029", "lsqb", "\u005b",
        "rsqb", "\u005d", "lcub", "\u007b", "rcub", "\u007d", "lbrace", "\u007b",
        "rbrace", "\u007d", "ne", "\u2260", "pm", "\u00b1", "mp", "\u2213",
        "Alpha", "\u0391", "Beta", "\u0392", "Epsilon", "\u0395", "Zeta", "\u0396",
        "Eta", "\u0397", "Iota", "\u0399", "Kappa", "\u039a", "Mu", "\u039c",
        "Nu", "\u039d", "Omicron", "\u039f", "Rho", "\u03a1", "Tau", "\u03a4",
        "Chi", "\u03a7", "varepsilon", "\u03b5", "vartheta", "\u03d1", "varphi", "\u03d5",
        "ApplyFunction", "\u2061", "af", "\u2061", "InvisibleComma", "\u2063", "ic", "\u2063",
        "it", "\u2062", "VeryThinSpace", "\u200a", "MediumSpace", "\u205f", "ThickSpace", "\u2003",
        "NegativeThinSpace", "\uf382", "NegativeMediumSpace", "\uf383", "NegativeThickSpace", "\uf384", "NonBreakingSpace", "\u00a0",
        "ZeroWidthSpace", "\u200b", "dd", "\u2146", "DD", "\u2145", "CapitalDifferentialD", "\u2145",
        "ee", "\u2147", "ExponentialE", "\u2147", "ii", "\u2148", "ImaginaryI", "\u2148",
        "PartialD", "\u2202", "Integral", "\u222b", "Sum", "\u2211", "Product", "\u220f",
        "PlusMinus", "\u00b1", "MinusPlus", "\u2213", "Equal", "\u2a75", "NotEqual", "\u2260",
        "LessEqual", "\u2264", "GreaterEqual", "\u2265", "RightArrow", "\u2192", "LeftArrow", "\u2190",
        "LeftRightArrow", "\u2194", "Rightarrow", "\u21d2", "Leftarrow", "\u21d0", "Leftrightarrow", "\u21d4",
        "Element", "\u2208", "NotElement", "\u2209", "Subset", "\u22d0", "Superset", "\u22d1",
        "Union", "\u22c3", "Intersection", "\u22c2", "Del", "\u2207", "Exists", "\u2203",
        "ForAll", "\u2200", "Cross", "\u2a2f", "CenterDot", "\u00b7", "CircleTimes", "\u2297",
        "CirclePlus", "\u2295", "Therefore", "\u2234", "Because", "\u2235", "Proportional", "\u221d",
        "Tilde", "\u223c", "VerticalBar", "\u2223", "DoubleVerticalBar", "\u2225", "OverBar", "\u00af",
        "UnderBar", "\u0332", "OverBrace", "\ufe37", "UnderBrace", "\ufe38", "Hat", "\u005e",
        "circ", "\u02c6", "sup", "\u2283", "supe", "\u2287", "cir", "\u25cb",
        "larrtl", "\u21a2", "LeftAngleBracket", "\u2329", "RightAngleBracket", "\u232a", "LeftCeiling", "\u2308",
        "RightCeiling", "\u2309", "LeftFloor", "\u230a", "RightFloor", "\u230b", "lang", "\u2329",
        "rang", "\u232a",
    };

    private static final Hashtable table = new Hashtable(ENTITIES.length);

    static {
        for (int i = 0; i < ENTITIES.length; i += 2) {
            table.put(ENTITIES[i], new Character(ENTITIES[i + 1].charAt(0)));
        }
    }

    /** the character of an entity name (without "&" and ";"), or '\ueffe' */
    public static char get(String name) {
        if (name == null) {
            return UNKNOWN;
        }
        Character c = (Character) table.get(name);
        if (c != null) {
            return c.charValue();
        }
        if (name.startsWith("#") && name.length() > 1) {
            try {
                int code = (name.charAt(1) == 'x' || name.charAt(1) == 'X')
                    ? Integer.parseInt(name.substring(2), 16)
                    : Integer.parseInt(name.substring(1));
                if (code > 0 && code <= 0xffff) {
                    return (char) code;
                }
            } catch (NumberFormatException e) {
                // not a number: unknown
            }
        }
        return UNKNOWN;
    }
}
