package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.action.SyntaxInfo;
import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.constants.OperatorDictionary;
import com.tallezo.welmefen.constants.OperatorProperty;
import com.tallezo.welmefen.constants.PropertyConstants;
import com.tallezo.welmefen.constants.SemanticConstants;
import com.tallezo.welmefen.constants.TNormalizationException;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MSub;
import com.tallezo.welmefen.schema.Normalizer;
import com.tallezo.welmefen.util.IntSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Converts a normalized presentation tree into content MathML. The content boxes are built
 * under the target (the equation's markupRoot), which the callers print in place of the
 * presentation root. Every row is read as an expression of operands and operators (so a row
 * the Normalizer left flat is still read by precedence); what cannot be converted is reported
 * with a P2CConverterException on the presentation box it failed on.
 */
public class P2CConverter implements SemanticConstants, PropertyConstants
{
    /* token kinds of a row */
    static final int T_OPERAND = 0;
    static final int T_OPERATOR = 1;
    static final int T_LFENCE = 2;
    static final int T_RFENCE = 3;
    static final int T_AFENCE = 4;
    static final int T_SEPARATOR = 5;
    static final int T_TEMPLATE = 6;

    /* binding strength of the infix operators, loosest first */
    static final int P_IMPLIES = 1;
    static final int P_OR = 2;
    static final int P_AND = 3;
    static final int P_RELATION = 4;
    static final int P_UNION = 5;
    static final int P_INTERSECT = 6;
    static final int P_PLUS = 7;
    static final int P_TIMES = 8;
    static final int P_APPLY = 9;
    static final int P_POSTFIX = 10;

    /* content codes of MathMLDictionary used by name below */
    static final int C_DIVIDE = 118;
    static final int C_POWER = 120;
    static final int C_TIMES = 123;
    static final int C_ROOT = 127;
    static final int C_FN = 172;
    static final int C_LOG = 129;

    /** content code -> content element name */
    static final Hashtable contentNames = new Hashtable();
    /** infix content code -> precedence */
    static final Hashtable infixPrecedence = new Hashtable();
    /** prefix content code -> precedence its operand is read at */
    static final Hashtable prefixPrecedence = new Hashtable();
    /** infix operators whose repeats are gathered into one apply */
    static final IntSet nary = new IntSet();
    static final IntSet postfix = new IntSet();
    /** names that apply to an argument: sin x, log(x), max(a,b) */
    static final IntSet functions = new IntSet();
    /** token text -> content element of a constant */
    static final Hashtable constants = new Hashtable();

    static final String SEPARATORS = ",;\u2063";
    static final String LEFT_FENCES = "([{\u2308\u230a\u2329\u27e8";
    static final String RIGHT_FENCES = ")]}\u2309\u230b\u232a\u27e9";
    static final String AMBIGUOUS_FENCES = "|\u2016";

    static {
	// preferred spelling of the codes that have several
	contentNames.put(new Integer(118), "divide");
	contentNames.put(new Integer(198), "neq");
	contentNames.put(new Integer(190), "quotient");
	contentNames.put(new Integer(141), "csc");
	contentNames.put(new Integer(142), "cot");
	contentNames.put(new Integer(147), "csch");
	contentNames.put(new Integer(148), "coth");
	contentNames.put(new Integer(155), "variance");
	contentNames.put(new Integer(158), "selector");
	contentNames.put(new Integer(159), "determinant");
	contentNames.put(new Integer(160), "transpose");
	contentNames.put(new Integer(182), "reln");
	contentNames.put(new Integer(189), "annotation-xml");
	// the other content codes (101 and up) have one keyword each
	for (Enumeration e = MathMLDictionary.Keywords.keys(); e.hasMoreElements(); ) {
	    String word = (String) e.nextElement();
	    Integer code = (Integer) MathMLDictionary.Keywords.get(word);
	    // Codes up to 100 are presentation elements and get no content name. A code already put
	    // above keeps that spelling, so it wins over any other keyword with the same code.
	    if (code.intValue() > 100 && !contentNames.containsKey(code))
		contentNames.put(code, word);
	}

	precedence(P_IMPLIES, new int[] {162});
	precedence(P_OR, new int[] {164, 165});
	precedence(P_AND, new int[] {163});
	// eq lt leq gt geq neq notin notsubset notprsubset in subset prsubset tendsto equivalent approx
	precedence(P_RELATION, new int[] {101, 102, 103, 104, 105, 198, 106, 107, 108, 109, 110,
					  111, 112, 266, 267});
	precedence(P_UNION, new int[] {167, 166});
	precedence(P_INTERSECT, new int[] {168});
	precedence(P_PLUS, new int[] {122, 119});
	// times divide compose scalarproduct vectorproduct outerproduct
	precedence(P_TIMES, new int[] {123, 118, 191, 278, 277, 279});

	// Repeats of these build one apply: a b c gives times(a,b,c) and a=b=c gives one eq with three
	// operands.
	int[] gathered = {122, 123, 163, 164, 165, 167, 168, 191,
			  101, 102, 103, 104, 105, 266, 267};
	for (int i = 0; i < gathered.length; i++)
	    nary.addElement(gathered[i]);

	// unary minus and plus bind like a product (-ab is -(ab)), not like a relation
	prefixPrecedence.put(new Integer(119), new Integer(P_TIMES));
	// A sign reads its operand at P_TIMES, so it stops at the next sum: -a b + c puts the sign
	// over times(a,b), then adds c.
	prefixPrecedence.put(new Integer(122), new Integer(P_TIMES));
	// Code 161 takes a whole relation such as a<b as its operand and stops only at and, or and
	// implies.
	prefixPrecedence.put(new Integer(161), new Integer(P_RELATION));
	// grad divergence curl real imaginary
	int[] tight = {269, 268, 270, 275, 276};
	for (int i = 0; i < tight.length; i++)
	    prefixPrecedence.put(new Integer(tight[i]), new Integer(P_APPLY));

	// Code 116 applies to the operand on its left and binds tighter than any infix operator, so
	// after a+b it takes only b.
	postfix.addElement(116);

	// exp max min gcd ln log, trigonometric 137-151 and 290-298, statistics 152-157,
	// determinant abs conjugate arg lcm card ceiling floor
	int[] fns = {115, 124, 125, 126, 128, 129, 152, 153, 154, 155, 156, 157, 159, 192, 193,
		     272, 273, 274, 299, 300};
	for (int i = 0; i < fns.length; i++)
	    functions.addElement(fns[i]);
	for (int i = 137; i <= 151; i++)
	    functions.addElement(i);
	for (int i = 290; i <= 298; i++)
	    functions.addElement(i);

	constants.put("\u03c0", "pi");
	constants.put("\u221e", "infinity");
	constants.put("\u2147", "exponentiale");
	constants.put("\u2148", "imaginaryi");
	constants.put("\u2205", "emptyset");
	constants.put("\u2124", "integers");
	constants.put("\u211d", "reals");
	constants.put("\u211a", "rationals");
	constants.put("\u2115", "naturalnumbers");
	constants.put("\u2102", "complexes");
    }

    private static void precedence(int prec, int[] codes)
    {
	// A later call for the same code replaces the earlier precedence.
	for (int i = 0; i < codes.length; i++)
	    infixPrecedence.put(new Integer(codes[i]), new Integer(prec));
    }

    /** the target the content boxes are made under (shares its view and attribute stacks) */
    private ContentBox maker;

    public P2CConverter()
    {
    }

    /**
     * Converts the normalized presentation tree under normalized into content MathML under
     * target, replacing what target held.
     */
    public void convert(Box normalized, ContentBox target) throws P2CConverterException
    {
	// The old content is removed first, so a repeated conversion leaves no earlier children under
	// target.
	while (target.getNumChildren() > 0)
	    target.removeChild();
	target.empty = false;
	// This must be set before converting, because element() makes every content box under maker.
	maker = target;
	target.addChild(convertRow(normalized));
    }

    /**
     * Checks the equation's current root (a copy the caller installed) for content syntax:
     * normalizes it, marks its boxes for syntax colouring and converts it into eq.markupRoot,
     * which the callers then print. The first error is thrown with its box, which is marked as an
     * error.
     */
    public void validateSyntax(EEquation eq) throws TNormalizationException, P2CConverterException
    {
	Box root = eq.root;
	try {
	    Normalizer.normalize(root);
	} catch (TNormalizationException e) {
	    // The tree is coloured even on failure, so the error box below already has syntax info to
	    // mark.
	    markSyntax(root);
	    markError(e.getBox());
	    throw e;
	}
	// Colouring runs after normalization, so it describes the normalized tree. Errors are marked
	// after it, because markSyntax gives every box a new SyntaxInfo and would wipe the mark.
	markSyntax(root);
	try {
	    convert(root, eq.markupRoot);
	} catch (P2CConverterException e) {
	    markError(e.getBox());
	    throw e;
	}
    }

    /* ---------------------------------------------------------------- syntax colouring */

    private void markSyntax(Box b)
    {
	int type = SyntaxInfo.NONE;
	Tok t = classify(b);
	if (t == null) {
	    type = SyntaxInfo.WHITESPACE;
	} else if (t.kind == T_OPERATOR || t.kind == T_SEPARATOR) {
	    type = functions.contains(t.code) ? SyntaxInfo.FUNCTION : SyntaxInfo.OPERATOR;
	} else if (t.kind == T_LFENCE || t.kind == T_RFENCE || t.kind == T_AFENCE) {
	    type = SyntaxInfo.FENCE;
	} else if (b.getNumChildren() == 0 && t.kind == T_OPERAND) {
	    type = functions.contains(MathMLDictionary.getAnyKeyword(text(b)))
		? SyntaxInfo.FUNCTION : SyntaxInfo.OPERAND;
	}
	b.setSyntaxInfo(new SyntaxInfo(type));
	for (int i = 0; i < b.getNumChildren(); i++)
	    markSyntax(b.getChild(i));
    }

    private void markError(Box b)
    {
	// A null box marks nothing.
	if (b == null)
	    return;
	SyntaxInfo si = b.getSyntaxInfo();
	if (si == null) {
	    si = new SyntaxInfo();
	    b.setSyntaxInfo(si);
	}
	si.setError(SyntaxInfo.ERROR);
	// setError turns blinking on; keep the error colours showing
	si.setBlink(false);
	si.setType(si.type);
    }

    /* ---------------------------------------------------------------- tokens */

    /** one item of a row: a box (or, for mfenced, a fence or separator it implies) */
    static final class Tok
    {
	/**
	 * code is -1 except for operators, where it is the keyword code of the text. box is the
	 * mfenced itself for the fences and separators it implies.
	 */
	int kind;
	Box box;
	String text;
	int code;

	Tok(int kind, Box box, String text, int code)
	{
	    this.kind = kind;
	    this.box = box;
	    this.text = text;
	    this.code = code;
	}
    }

    static String tag(Box b)
    {
	return b.make_tag();
    }

    static String text(Box b)
    {
	// A null udata reads as empty text.
	return b.udata == null ? "" : b.udata.trim();
    }

    private static boolean blank(String s)
    {
	// An empty text counts as blank.
	for (int i = 0; i < s.length(); i++) {
	    char c = s.charAt(i);
	    // zero-width and thin spaces are layout only
	    if (!Character.isWhitespace(c) && !Character.isSpaceChar(c) && c != '\u200b')
		return false;
	}
	return true;
    }

    /** the token a box stands for in a row, or null for space */
    static Tok classify(Box b)
    {
	// Templates are checked first, so an empty slot is never taken for space or an operand.
	if (b.kind == KIND_TEMPLATE)
	    return new Tok(T_TEMPLATE, b, "", -1);
	String tag = tag(b);
	if ("mspace".equals(tag))
	    return null;
	if (("mtext".equals(tag) || "ms".equals(tag) || "mo".equals(tag))
	    && b.getNumChildren() == 0 && blank(b.udata))
	    return null;
	// an invisible times adds nothing to what the reader makes of two operands side by side
	// (the Normalizer also puts one between the rows the editor wraps each slot item in)
	if ("mo".equals(tag) && text(b).equals("\u2062"))
	    return null;
	if ("mo".equals(tag))
	    return classifyOperator(text(b), b);
	return new Tok(T_OPERAND, b, text(b), -1);
    }

    static Tok classifyOperator(String s, Box b)
    {
	// Separators are tested before fences, so a separator is never read as a fence. Only
	// one-character texts match, because indexOf would also find a longer text as a substring of
	// the list.
	if (s.length() == 1 && SEPARATORS.indexOf(s) >= 0)
	    return new Tok(T_SEPARATOR, b, s, -1);
	// fences as the operator dictionary gives them (as the Normalizer reads them)
	OperatorProperty pre = OperatorDictionary.lookup(s, FORM_PREFIX);
	OperatorProperty post = OperatorDictionary.lookup(s, FORM_POSTFIX);
	boolean left = pre != null && pre.l_fence || s.length() == 1 && LEFT_FENCES.indexOf(s) >= 0;
	boolean right = post != null && post.r_fence || s.length() == 1 && RIGHT_FENCES.indexOf(s) >= 0;
	// A text that can both open and close is left to the reader, which decides it with its stack
	// of open fences.
	if (left && right || s.length() == 1 && AMBIGUOUS_FENCES.indexOf(s) >= 0)
	    return new Tok(T_AFENCE, b, s, -1);
	if (left)
	    return new Tok(T_LFENCE, b, s, -1);
	if (right)
	    return new Tok(T_RFENCE, b, s, -1);
	// A constant written as an mo is an operand, not an operator.
	if (constants.containsKey(s))
	    return new Tok(T_OPERAND, b, s, -1);
	return new Tok(T_OPERATOR, b, s, MathMLDictionary.getAnyKeyword(s));
    }

    /** the tokens of a row-like box */
    Vector tokens(Box row)
    {
	Vector toks = new Vector();
	if ("mfenced".equals(tag(row))) {
	    fencedTokens(row, toks);
	    return toks;
	}
	rowTokens(row, toks);
	return toks;
    }

    /**
     * The tokens of a row's children. A nested mrow only groups what the Normalizer (or the
     * author) put together, so its tokens are read in line with the rest: the reader regroups
     * them by precedence, and a fence's separators inside a regrouped row stay visible.
     */
    private void rowTokens(Box row, Vector toks)
    {
	for (int i = 0; i < row.getNumChildren(); i++) {
	    Box c = row.getChild(i);
	    if (c.getClass().getName().equals("com.tallezo.welmefen.schema.MRow")) {
		rowTokens(c, toks);
		continue;
	    }
	    Tok t = classify(c);
	    if (t != null)
		toks.addElement(t);
	}
    }

    private static String attribute(Box b, int index, String dflt)
    {
	String v = b.attributes[index];
	return v == null ? dflt : v.trim();
    }

    /**
     * An mfenced implies its fences and separators. Once laid out it holds them as mo children
     * already; otherwise they are made here, on the mfenced box.
     */
    private void fencedTokens(Box f, Vector toks)
    {
	// The defaults are an open and a close parenthesis and a comma.
	String open = attribute(f, 42, "(");
	String close = attribute(f, 43, ")");
	String seps = attribute(f, 52, ",");
	int n = f.getNumChildren();
	Box first = n > 0 ? core(f.getChild(0)) : null;
	Box last = n > 0 ? core(f.getChild(n - 1)) : null;
	// A laid-out mfenced already holds its fences as mo children, which may be wrapped in rows.
	// Those children are read as a plain row and nothing is added.
	if (n >= 2 && "mo".equals(tag(first)) && open.equals(text(first))
	    && "mo".equals(tag(last)) && close.equals(text(last))) {
	    rowTokens(f, toks);
	    return;
	}
	// An empty fence attribute adds no fence token.
	if (open.length() > 0)
	    toks.addElement(classifyOperator(open, f));
	for (int i = 0; i < n; i++) {
	    Tok t = classify(f.getChild(i));
	    if (t != null)
		toks.addElement(t);
	    if (i < n - 1 && seps.length() > 0) {
		// Separator i goes between child i and i+1, and the last character repeats once the list
		// runs out: ",;" with four children gives , ; ;.
		String sep = i < seps.length() ? seps.substring(i, i + 1)
		    : seps.substring(seps.length() - 1);
		toks.addElement(classifyOperator(sep, f));
	    }
	}
	if (close.length() > 0)
	    toks.addElement(classifyOperator(close, f));
    }

    /* ---------------------------------------------------------------- content boxes */

    private ContentBox element(String name)
    {
	ContentBox c = new ContentBox(maker, 0, 0);
	c.name = name;
	return c;
    }

    private ContentBox token(String name, Box from)
    {
	ContentBox c = element(name);
	c.udata = from.udata.trim();
	c.adata = from.adata.trim();
	c.empty = false;
	return c;
    }

    private ContentBox apply(ContentBox head)
    {
	ContentBox a = element("apply");
	a.addChild(head);
	return a;
    }

    private ContentBox apply(ContentBox head, ContentBox arg)
    {
	ContentBox a = apply(head);
	a.addChild(arg);
	return a;
    }

    private ContentBox apply(ContentBox head, ContentBox arg1, ContentBox arg2)
    {
	ContentBox a = apply(head, arg1);
	a.addChild(arg2);
	return a;
    }

    private ContentBox wrap(String name, ContentBox inner)
    {
	ContentBox w = element(name);
	w.addChild(inner);
	return w;
    }

    /** the empty content element of an operator or function, e.g. plus */
    private ContentBox operator(Tok t) throws P2CConverterException
    {
	// This fails on the operator's box rather than building an element with no name.
	String name = (String) contentNames.get(new Integer(t.code));
	if (name == null)
	    throw new P2CConverterException("'" + t.text + "' has no content MathML form", t.box);
	return element(name);
    }

    private ContentBox operator(int code)
    {
	return element((String) contentNames.get(new Integer(code)));
    }

    /* ---------------------------------------------------------------- boxes */

    /** converts a box as a whole expression */
    ContentBox convertBox(Box b) throws P2CConverterException
    {
	if (b.kind == KIND_TEMPLATE)
	    throw new P2CConverterException("Empty placeholder", b);
	String tag = tag(b);
	int n = b.getNumChildren();
	// The cases are the MathMLConstants numbers written as literals.
	switch (MathMLDictionary.getKeyword(tag)) {
	case 2: // mi
	    return identifier(b);
	case 3: // mn
	    if (text(b).length() == 0)
		throw new P2CConverterException("Empty number", b);
	    return token("cn", b);
	case 4: { // mo: only a constant stands alone
	    String name = (String) constants.get(text(b));
	    if (name != null)
		return element(name);
	    throw new P2CConverterException("Operator '" + text(b) + "' without operands", b);
	}
	case 13: // mfrac
	    if (n < 2)
		throw new P2CConverterException("Incomplete fraction", b);
	    // Children after the second are ignored.
	    return apply(operator(C_DIVIDE), convertRow(b.getChild(0)), convertRow(b.getChild(1)));
	case 14: // msqrt: its children form one row
	    return apply(operator(C_ROOT), new RowReader(tokens(b), b).read());
	case 15: // mroot
	    if (n < 2)
		throw new P2CConverterException("Incomplete root", b);
	    // The index (child 1) goes first as degree, then the base (child 0).
	    return apply(operator(C_ROOT), wrap("degree", convertRow(b.getChild(1))),
			 convertRow(b.getChild(0)));
	case 16: // msub: an indexed name
	    return subscripted(b, b.getChild(0), b.getChild(n - 1));
	case 17: // msup (the script is the last child)
	    if (n < 2)
		throw new P2CConverterException("Incomplete superscript", b);
	    return apply(operator(C_POWER), convertRow(b.getChild(0)), convertRow(b.getChild(n - 1)));
	case 18: // msubsup: a power of an indexed name
	    if (n < 3)
		throw new P2CConverterException("Incomplete script", b);
	    // x_i^2 becomes the power of the indexed name x_i.
	    return apply(operator(C_POWER), subscripted(b, b.getChild(0), b.getChild(1)),
			 convertRow(b.getChild(2)));
	case 23: // mtable
	    return matrix(b);
	case 1:  // math
	case 9:  // mstyle
	case 10: // merror
	case 11: // mphantom
	case 12: // mrow
	case 25: // mtd
	case 26: // maction
	case 27: // mfenced
	case 28: // mpadded
	    return convertRow(b);
	default:
	    if (isRow(b))
		return convertRow(b);
	    throw new P2CConverterException("<" + tag + "> has no content MathML form", b);
	}
    }

    private ContentBox identifier(Box b) throws P2CConverterException
    {
	String s = text(b);
	if (s.length() == 0)
	    throw new P2CConverterException("Empty identifier", b);
	// Constants are checked before function names; any other text becomes a ci.
	String name = (String) constants.get(s);
	if (name != null)
	    return element(name);
	int code = MathMLDictionary.getAnyKeyword(s);
	if (functions.contains(code))
	    return operator(code);
	return token("ci", b);
    }

    /** the box a slot holds: the editor wraps each script and base in a row of its own */
    static Box core(Box b)
    {
	// Only a row of exactly one child whose class is MRow itself is unwrapped; longer rows are
	// kept.
	while (b != null && b.getNumChildren() == 1
	       && b.getClass().getName().equals("com.tallezo.welmefen.schema.MRow"))
	    b = b.getChild(0);
	return b;
    }

    /** x_i: a ci holding the subscripted presentation, since it is a name */
    private ContentBox subscripted(Box b, Box base, Box sub) throws P2CConverterException
    {
	// The base must be a plain mi and the script must be filled. x_i stays one name (a ci over an
	// msub) rather than an apply.
	if (b.getNumChildren() < 2 || !"mi".equals(tag(core(base))) || core(sub).kind == KIND_TEMPLATE)
	    throw new P2CConverterException("Only a name can have a subscript here", b);
	Box ms = new MSub();
	ms.addChild(core(base).getCopy());
	ms.addChild(core(sub).getCopy());
	ContentBox ci = element("ci");
	ci.empty = false;
	ci.addChild(ms);
	return ci;
    }

    private ContentBox matrix(Box table) throws P2CConverterException
    {
	ContentBox m = element("matrix");
	// Each child is taken as a row, and each of its children as one cell read as a whole row.
	for (int i = 0; i < table.getNumChildren(); i++) {
	    Box tr = table.getChild(i);
	    ContentBox row = element("matrixrow");
	    for (int j = 0; j < tr.getNumChildren(); j++)
		row.addChild(convertRow(tr.getChild(j)));
	    m.addChild(row);
	}
	return m;
    }

    /** boxes whose children are read as one row */
    static boolean isRow(Box b)
    {
	String tag = tag(b);
	// A plain Box counts as a row, as do the listed wrappers. Class names are compared exactly, so
	// subclasses do not match.
	return b.kind != KIND_TEMPLATE
	    && (b.getClass().getName().equals("com.tallezo.welmefen.schema.Box")
		|| "mrow".equals(tag) || "mstyle".equals(tag) || "merror".equals(tag)
		|| "mphantom".equals(tag) || "mpadded".equals(tag) || "mtd".equals(tag)
		|| "maction".equals(tag) || "mfenced".equals(tag)
		|| "linebreakrewriter".equals(tag));
    }

    /** converts a box; a row-like box is read as one expression of its children */
    ContentBox convertRow(Box b) throws P2CConverterException
    {
	if (!isRow(b))
	    return convertBox(b);
	Vector toks = tokens(b);
	// This replaces the tokens from tokens(b): of an maction only the first displayed child is
	// read.
	if ("maction".equals(tag(b))) {
	    // only the displayed child counts
	    toks = new Vector();
	    Tok t = b.getNumDisplayChildren() > 0 ? classify(b.getDisplayChild(0)) : null;
	    if (t != null)
		toks.addElement(t);
	}
	return new RowReader(toks, b).read();
    }

    /* ---------------------------------------------------------------- rows */

    /** a precedence reader over the tokens of one row */
    final class RowReader
    {
	Vector toks;
	int pos = 0;
	Box owner;
	/** the texts of the fences open at this point */
	Vector open = new Vector();

	RowReader(Vector toks, Box owner)
	{
	    this.toks = toks;
	    this.owner = owner;
	}

	Tok peek(int ahead)
	{
	    return pos + ahead < toks.size() ? (Tok) toks.elementAt(pos + ahead) : null;
	}

	ContentBox read() throws P2CConverterException
	{
	    // An empty row is reported on the row's own box.
	    if (toks.size() == 0)
		throw new P2CConverterException("Empty expression", owner);
	    ContentBox e = expression(0, null, false);
	    Tok t = peek(0);
	    // Anything left over, such as a stray close fence or separator, is reported according to
	    // its kind.
	    if (t != null)
		throw unexpected(t);
	    return e;
	}

	P2CConverterException unexpected(Tok t)
	{
	    if (t.kind == T_RFENCE || t.kind == T_AFENCE)
		return new P2CConverterException("Unmatched '" + t.text + "'", t.box);
	    if (t.kind == T_SEPARATOR)
		return new P2CConverterException("'" + t.text + "' outside a fence", t.box);
	    return new P2CConverterException("Unexpected '" + t.text + "'", t.box);
	}

	boolean closes(Tok t)
	{
	    // An ambiguous fence closes only when it repeats the text on top of open, so |a| pairs up.
	    return t.kind == T_RFENCE
		|| (t.kind == T_AFENCE && open.size() > 0 && t.text.equals(open.lastElement()));
	}

	boolean startsFunction(Tok t)
	{
	    return t.kind == T_OPERAND && functionCode(t.box) >= 0
		|| t.kind == T_OPERATOR && functions.contains(t.code);
	}

	/**
	 * Reads operands joined by operators binding at least minPrec. after is the operator
	 * that needs this operand (for the message when it is missing); noFunctions stops an
	 * implicit product before a function name (sin x cos x).
	 */
	ContentBox expression(int minPrec, Tok after, boolean noFunctions)
	    throws P2CConverterException
	{
	    ContentBox left = prefix(after, noFunctions);
	    ContentBox gathering = null;
	    int gatheringCode = -1;
	    while (true) {
		Tok t = peek(0);
		// Separators and closing fences end the expression and are left for group() to consume.
		if (t == null || t.kind == T_SEPARATOR || closes(t))
		    break;
		if (t.kind == T_TEMPLATE) {
		    // an empty input slot after a complete operand adds nothing
		    pos++;
		    continue;
		}
		if (t.kind == T_OPERATOR && t.code == C_FN) {
		    // function application: f&ApplyFunction;x
		    if (P_APPLY < minPrec)
			break;
		    pos++;
		    left = arguments(apply(left), t);
		    // left now wraps the gathered apply, so later operands must not be added inside it.
		    gathering = null;
		    continue;
		}
		if (t.kind == T_OPERATOR && postfix.contains(t.code)) {
		    if (P_POSTFIX < minPrec)
			break;
		    pos++;
		    left = apply(operator(t), left);
		    gathering = null;
		    continue;
		}
		int code;
		Tok op = null;
		Integer p = t.kind == T_OPERATOR ? (Integer) infixPrecedence.get(new Integer(t.code)) : null;
		// An operator with no infix role fails here unless it is a function or a prefix operator.
		if (t.kind == T_OPERATOR && p == null)
		    unconverted(t);
		if (p != null) {
		    // Inside a function argument, an explicit times before another function also ends the
		    // argument.
		    if (p.intValue() < minPrec
			|| noFunctions && t.code == C_TIMES && peek(1) != null && startsFunction(peek(1)))
			break;
		    op = t;
		    code = t.code;
		    pos++;
		} else if (t.kind == T_OPERATOR && !functions.contains(t.code)) {
		    throw new P2CConverterException("'" + t.text + "' cannot follow an operand", t.box);
		} else {
		    // two operands side by side (or an operand and a function): an implied product
		    if (P_TIMES < minPrec || (noFunctions && startsFunction(t)))
			break;
		    // Gathering turns a b c into one times(a,b,c). The noFunctions stop above makes sin x
		    // cos x give times(sin(x), cos(x)).
		    code = C_TIMES;
		}
		int prec = ((Integer) infixPrecedence.get(new Integer(code))).intValue();
		// The right side is read at prec + 1, so operators of equal precedence nest to the left.
		ContentBox right = expression(prec + 1, op, noFunctions);
		// A repeat of the gathered operator joins the open apply; a different operator wraps
		// everything read so far.
		if (gathering != null && gatheringCode == code) {
		    gathering.addChild(right);
		} else {
		    left = apply(op != null ? operator(op) : operator(code), left, right);
		    // Only codes in nary stay open for more operands, so a/b/c gives
		    // divide(divide(a,b),c).
		    gathering = nary.contains(code) ? left : null;
		    gatheringCode = code;
		}
	    }
	    return left;
	}

	/** reads one operand, with its prefix operators */
	ContentBox prefix(Tok after, boolean noFunctions) throws P2CConverterException
	{
	    Tok t = peek(0);
	    // The message names the operator that needed the operand when there is one, otherwise the
	    // token where the operand was expected.
	    if (t == null || t.kind == T_SEPARATOR || closes(t)) {
		if (after != null)
		    throw new P2CConverterException("Missing operand after '" + after.text + "'", after.box);
		if (t == null)
		    throw new P2CConverterException("Missing operand", owner);
		throw new P2CConverterException("Missing operand before '" + t.text + "'", t.box);
	    }
	    switch (t.kind) {
	    case T_TEMPLATE: {
		Tok n = peek(1);
		// A placeholder before an operand is dropped. Before an operator, a separator or a close
		// fence it is an error.
		if (n != null && n.kind != T_OPERATOR && n.kind != T_SEPARATOR && !closes(n)) {
		    pos++;
		    return prefix(after, noFunctions);
		}
		throw new P2CConverterException("Empty placeholder", t.box);
	    }
	    case T_OPERATOR: {
		Integer p = (Integer) prefixPrecedence.get(new Integer(t.code));
		if (p != null) {
		    pos++;
		    // The operand is read at the prefix's own precedence, so it stops at any looser
		    // operator.
		    return apply(operator(t), expression(p.intValue(), t, noFunctions));
		}
		if (functions.contains(t.code)) {
		    pos++;
		    return arguments(apply(operator(t)), t);
		}
		// An infix operator here lacks its left operand.
		if (infixPrecedence.get(new Integer(t.code)) == null)
		    unconverted(t);
		throw new P2CConverterException("Missing operand before '" + t.text + "'", t.box);
	    }
	    case T_LFENCE:
	    case T_AFENCE:
		// An ambiguous fence in operand position opens, because the check above has already ruled
		// out that it closes.
		return fenced();
	    default:
		pos++;
		// An mi or mo naming a function, or an msup or msub with such a base, starts an
		// application.
		if (functionCode(t.box) >= 0)
		    return function(t);
		return convertBox(t.box);
	    }
	}

	/** fails on an operator the reader has no place for (other than a function or a prefix) */
	void unconverted(Tok t) throws P2CConverterException
	{
	    if (contentNames.get(new Integer(t.code)) == null)
		throw new P2CConverterException("'" + t.text + "' has no content MathML form", t.box);
	    if (!functions.contains(t.code) && prefixPrecedence.get(new Integer(t.code)) == null)
		throw new P2CConverterException("'" + t.text + "' is not converted to content MathML", t.box);
	}

	/** reads the arguments of an application whose head is already in app */
	ContentBox arguments(ContentBox app, Tok head) throws P2CConverterException
	{
	    Tok n = peek(0);
	    // An explicit apply-function operator after the head is skipped.
	    if (n != null && n.kind == T_OPERATOR && n.code == C_FN) {
		pos++;
		n = peek(0);
	    }
	    Vector items = null;
	    // Only a parenthesis gives an argument list, with one argument per item: f(a,b) has two.
	    if (n != null && n.kind == T_LFENCE && n.text.equals("(")) {
		items = group();
	    } else if (n != null && n.kind == T_OPERAND && "mfenced".equals(tag(n.box))
		       && attribute(n.box, 42, "(").equals("(")) {
		// f(a, b) written as an mfenced: its items are the arguments
		pos++;
		RowReader fence = new RowReader(tokens(n.box), n.box);
		items = fence.group();
		// The mfenced must hold nothing after its group.
		if (fence.peek(0) != null)
		    throw fence.unexpected(fence.peek(0));
	    }
	    if (items != null) {
		for (int i = 0; i < items.size(); i++)
		    app.addChild((ContentBox) items.elementAt(i));
	    } else {
		// Without parentheses, one argument is read at product strength and stops before another
		// function. sin 2x gives sin of times(2,x); sin x + 1 gives plus(sin(x),1).
		app.addChild(expression(P_TIMES, head, true));
	    }
	    return app;
	}

	/** sin x, sin^2 x (a power of the application), log_b x (a log to base b) */
	ContentBox function(Tok t) throws P2CConverterException
	{
	    Box b = t.box;
	    String tag = tag(b);
	    Box name = "mi".equals(tag) || "mo".equals(tag) ? b : core(b.getChild(0));
	    ContentBox app = apply(operator(functionCode(b)));
	    // log_b x puts logbase before the argument.
	    if ("msub".equals(tag))
		app.addChild(wrap("logbase", convertRow(b.getChild(b.getNumChildren() - 1))));
	    app = arguments(app, new Tok(T_OPERATOR, name, text(name), -1));
	    // sin^2 x is the power of sin(x), not sin of x^2.
	    if ("msup".equals(tag))
		app = apply(operator(C_POWER), app, convertRow(b.getChild(b.getNumChildren() - 1)));
	    return app;
	}

	/** reads a fenced group and gives its content meaning */
	ContentBox fenced() throws P2CConverterException
	{
	    Tok o = peek(0);
	    Vector items = group();
	    // group() has just passed the close fence, so that fence sits one before pos.
	    Tok c = (Tok) toks.elementAt(pos - 1);
	    String pair = o.text + c.text;
	    int n = items.size();
	    if (n == 0)
		throw new P2CConverterException("Empty '" + pair + "'", o.box);
	    ContentBox first = (ContentBox) items.elementAt(0);
	    String name = null;
	    if (pair.equals("()") || pair.equals("[]")) {
		// A single item in () or [] is plain grouping.
		if (n == 1)
		    return first;
		// With more items, () gives a vector; [] gives an interval with two ends and a list
		// otherwise.
		name = pair.equals("()") ? "vector" : n == 2 ? "interval" : "list";
	    } else if (pair.equals("(]") || pair.equals("[)")) {
		if (n != 2)
		    throw new P2CConverterException("An interval needs two ends", o.box);
		name = "interval";
	    } else if (pair.equals("{}")) {
		name = "set";
	    } else if (n == 1 && pair.equals("||")) {
		return apply(element("abs"), first);
	    } else if (n == 1 && pair.equals("\u2308\u2309")) {
		return apply(element("ceiling"), first);
	    } else if (n == 1 && pair.equals("\u230a\u230b")) {
		return apply(element("floor"), first);
	    } else {
		throw new P2CConverterException("'" + pair + "' has no content MathML form", o.box);
	    }
	    ContentBox e = element(name);
	    // The closure comes from the two fences: [a,b] is closed, (a,b] open-closed and [a,b)
	    // closed-open.
	    if (name.equals("interval"))
		e.attributes[47] = (o.text.equals("[") ? "closed" : "open")
		    + (c.text.equals("]") ? (o.text.equals("[") ? "" : "-closed")
		       : (o.text.equals("[") ? "-open" : ""));
	    for (int i = 0; i < n; i++)
		e.addChild((ContentBox) items.elementAt(i));
	    return e;
	}

	/** reads open fence, items separated by separators, close fence; gives the items */
	Vector group() throws P2CConverterException
	{
	    Tok o = peek(0);
	    pos++;
	    // The open fence is pushed before the items are read, so a repeat of it closes this group.
	    // It is popped once the close fence is consumed.
	    open.addElement(o.text);
	    Vector items = new Vector();
	    Tok n = peek(0);
	    if (n == null)
		throw new P2CConverterException("Unmatched '" + o.text + "'", o.box);
	    while (!closes(n)) {
		items.addElement(expression(0, null, false));
		n = peek(0);
		if (n == null)
		    throw new P2CConverterException("Unmatched '" + o.text + "'", o.box);
		if (n.kind == T_SEPARATOR) {
		    pos++;
		    Tok sep = n;
		    n = peek(0);
		    // A trailing separator, as in (a,), is an error.
		    if (n == null || closes(n))
			throw new P2CConverterException("Missing operand after '" + sep.text + "'", sep.box);
		} else if (!closes(n)) {
		    throw unexpected(n);
		}
	    }
	    pos++;
	    open.removeElementAt(open.size() - 1);
	    String pair = o.text + n.text;
	    // Matching fences share an index in the two lists. ( with ], [ with ), and two identical
	    // texts also pass; ( with } fails. Texts in neither list are not checked.
	    int i = LEFT_FENCES.indexOf(o.text);
	    int j = RIGHT_FENCES.indexOf(n.text);
	    if ((i >= 0 || j >= 0) && i != j && !pair.equals("(]") && !pair.equals("[)")
		&& !o.text.equals(n.text))
		throw new P2CConverterException("Unmatched '" + o.text + "'", o.box);
	    return items;
	}
    }

    /** the content code of a function head (sin, sin^2, log_b), or -1 */
    static int functionCode(Box b)
    {
	String tag = tag(b);
	if ("mi".equals(tag) || "mo".equals(tag)) {
	    int code = MathMLDictionary.getAnyKeyword(text(b));
	    return functions.contains(code) ? code : -1;
	}
	// A subscript makes a function head only for log (log_b); a superscript works on any function
	// (sin^2).
	if (("msup".equals(tag) || "msub".equals(tag)) && b.getNumChildren() >= 2) {
	    Box base = core(b.getChild(0));
	    if (!"mi".equals(tag(base)) && !"mo".equals(tag(base)))
		return -1;
	    int code = MathMLDictionary.getAnyKeyword(text(base));
	    if ("msub".equals(tag))
		return code == C_LOG ? code : -1;
	    return functions.contains(code) ? code : -1;
	}
	return -1;
    }
}
