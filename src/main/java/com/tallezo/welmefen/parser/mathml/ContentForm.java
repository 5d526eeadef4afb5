/*
 * Turns a content-MathML subtree of ContentBox nodes into presentation boxes under a parent Box,
 * choosing the layout by the keyword code of each element name. render handles an element on its
 * own and hands apply and reln to apply, which dispatches on the code of the first child. Every
 * recursive step goes through put, which renders into a fresh MRow, then fences it or unwraps it
 * by the binding strength the render returned. Each rendering method returns a strength on the
 * REL..ATOM scale, so a caller decides on parentheses without knowing how its operand was drawn.
 */
package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;

import java.util.Vector;

/**
 * Gives content MathML (apply, ci, cn, ...) read into the markup tree a presentation form so that
 * it renders: operators become rows with mo, divide a fraction, power a superscript, and so on,
 * with parentheses where an operand binds less tightly than its operator. Characters are written
 * as character references so that they do not depend on entity names.
 */
class ContentForm {

	/* how tightly a rendered expression binds */
	static final int REL = 1, OR = 2, AND = 3, NOT = 4, ADD = 5, MUL = 6, APPLY = 8, POW = 9, ATOM = 10;

	/**
	 * call puts APPLYFUNCTION between a function and its arguments; times puts INVISIBLETIMES
	 * between factors, except before a cn, which gets a visible sign instead.
	 */
	static final String APPLYFUNCTION = "&#x2061;";
	static final String INVISIBLETIMES = "&#x2062;";

	/**
	 * Used only by presentChildren, to hand the children of a ci or csymbol back to the
	 * presentation reader.
	 */
	final mathml parser;

	ContentForm(mathml parser) {
		this.parser = parser;
	}

	/* renders m into parent (adding none, one or more boxes); returns how tightly it binds */
	int render(ContentBox m, Box parent) {
		int code = MathMLDictionary.getKeyword(m.name);
		switch (code) {
		case 169: // ci
		case 250: // csymbol
			// A ci or csymbol with children, such as one holding an msub, is shown from those
			// children rather than from its text.
			if (m.getNumChildren() > 0) {
				presentChildren(m, parent);
			} else {
				mathml.token("MI", m.adata, parent);
			}
			return ATOM;
		case 170: // cn
			// The text of a rational cn is split at its first space: "3 4" gives numerator "3" and
			// denominator "4". With no space, indexOf gives -1, so the numerator is "" and the
			// denominator is the whole text.
			if ("rational".equals(m.attributes[50]) && m.getNumChildren() > 0) {
				Box f = mathml.makeBox("MFrac", parent);
				mathml.token("MN", m.adata.substring(0, Math.max(0, m.adata.indexOf(' '))).trim(), f);
				mathml.token("MN", m.adata.substring(Math.max(0, m.adata.indexOf(' '))).trim(), f);
				return ATOM;
			}
			mathml.token("MN", m.adata, parent);
			// A negative number reports ADD, so it is fenced where MUL or more is needed: times of
			// 2 and -3 shows the -3 in parentheses.
			return m.adata.startsWith("-") ? ADD : ATOM;
		case 171: // apply
		case 182: // reln
			return apply(m, parent);
		case 172: // fn
		case 183: case 184: case 185: case 186: case 180: // lowlimit uplimit bvar degree condition
			return row(m, parent);
		case 187: // semantics: the first child that is no annotation
			// Only the first child that is neither 188 nor 189 is shown; with none, nothing is
			// added.
			for (int i = 0; i < m.getNumChildren(); i++) {
				ContentBox c = (ContentBox) m.getChild(i);
				int cc = MathMLDictionary.getKeyword(c.name);
				if (cc != 188 && cc != 189)
					return render(c, parent);
			}
			return ATOM;
		case 188: case 189: case 181: // annotations and declarations are not shown
			return ATOM;
		case 114: // sep
			mathml.token("MO", ",", parent);
			return ATOM;
		// Bound variables (185) come first, then the dot and the body. REL is the lowest strength,
		// so a lambda is fenced wherever a caller needs more than REL.
		case 173: { // lambda
			Box r = mathml.makeBox("MRow", parent);
			mathml.token("MI", "&#x3bb;", r);
			Vector rest = new Vector();
			for (int i = 0; i < m.getNumChildren(); i++) {
				ContentBox c = (ContentBox) m.getChild(i);
				if (MathMLDictionary.getKeyword(c.name) == 185)
					put(c, r, ATOM);
				else
					rest.addElement(c);
			}
			mathml.token("MO", ".", r);
			for (int i = 0; i < rest.size(); i++)
				put((ContentBox) rest.elementAt(i), r, 0);
			return REL;
		}
		case 174: { // interval
			// With no closure attribute the interval is closed. "open-closed" starts with open and
			// ends otherwise, giving "(" and "]"; "closed-open" gives "[" and ")".
			String closure = m.attributes[47] == null ? "closed" : m.attributes[47];
			return fenced(args(m, 0), closure.startsWith("open") ? "(" : "[",
				closure.endsWith("open") ? ")" : "]", parent);
		}
		case 175: // list
			return fenced(args(m, 0), "[", "]", parent);
		case 179: // vector
			return fenced(args(m, 0), "(", ")", parent);
		case 178: // set
			return set(m, parent);
		case 176: // matrix
			return matrix(m, parent);
		case 177: { // matrixrow on its own
			Box tr = mathml.makeBox("MTr", parent);
			for (int i = 0; i < m.getNumChildren(); i++)
				put((ContentBox) m.getChild(i), mathml.makeBox("MTd", tr), 0);
			return ATOM;
		}
		default:
			break;
		}
		// Not matched above: a constant becomes an identifier, then an operator element its
		// symbol, and anything else shows its element name.
		String sym = constant(code);
		if (sym != null) {
			mathml.token("MI", sym, parent);
			return ATOM;
		}
		// an operator element outside an apply shows as its symbol or name
		sym = operator(code);
		if (sym != null)
			mathml.token("MO", sym, parent);
		else
			mathml.token("MI", m.name, parent);
		return ATOM;
	}

	/* renders m into parent, in parentheses when it binds less tightly than need */
	void put(ContentBox m, Box parent, int need) {
		Box r = mathml.makeBox("MRow", parent);
		int p = render(m, r);
		if (p < need) {
			fence(r, "(", ")");
		} else if (r.getNumChildren() == 1) {
			Box x = r.removeChildAt(0);
			parent.removeChildAt(r.box_id);
			parent.addChild(x);
		}
	}

	/**
	 * token appends, so the open fence is moved from the end to index 0; the close fence stays
	 * appended.
	 */
	void fence(Box r, String open, String close) {
		Box o = mathml.token("MO", open, r);
		r.removeChildAt(o.box_id);
		r.insertChildAt(o, 0);
		mathml.token("MO", close, r);
	}

	/**
	 * Need 0 is at most any strength, so no child here is ever fenced.
	 */
	int row(ContentBox m, Box parent) {
		Box r = mathml.makeBox("MRow", parent);
		for (int i = 0; i < m.getNumChildren(); i++)
			put((ContentBox) m.getChild(i), r, 0);
		return ATOM;
	}

	void presentChildren(ContentBox m, Box parent) {
		Box r = mathml.makeBox("MRow", parent);
		for (int i = 0; i < m.getNumChildren(); i++)
			parser.present((ContentBox) m.getChild(i), r);
	}

	/* the children of m from index from on that are not qualifiers (bvar, limits, ...) */
	static Vector args(ContentBox m, int from) {
		Vector v = new Vector();
		for (int i = from; i < m.getNumChildren(); i++) {
			ContentBox c = (ContentBox) m.getChild(i);
			if (qualifier(MathMLDictionary.getKeyword(c.name)) == false)
				v.addElement(c);
		}
		return v;
	}

	/**
	 * 180 and 183 to 186 are the qualifiers named in render; 194 is the child that the log case
	 * reads as its base.
	 */
	static boolean qualifier(int code) {
		return code == 180 || code == 183 || code == 184 || code == 185 || code == 186 || code == 194;
	}

	/* the first child of m with the given code, or null */
	static ContentBox find(ContentBox m, int code) {
		for (int i = 0; i < m.getNumChildren(); i++) {
			ContentBox c = (ContentBox) m.getChild(i);
			if (MathMLDictionary.getKeyword(c.name) == code)
				return c;
		}
		return null;
	}

	/* the single child of a qualifier such as bvar or lowlimit */
	static ContentBox inner(ContentBox q) {
		if (q == null || q.getNumChildren() == 0)
			return null;
		return (ContentBox) q.getChild(0);
	}

	/**
	 * Each operand needs need, and the row reports prec. For plus, need and prec are both ADD, so
	 * a nested sum stays bare but a relation (REL) inside it is fenced.
	 */
	int infix(Vector a, String op, int need, int prec, Box parent) {
		Box r = mathml.makeBox("MRow", parent);
		for (int i = 0; i < a.size(); i++) {
			if (i > 0)
				mathml.token("MO", op, r);
			put((ContentBox) a.elementAt(i), r, need);
		}
		return prec;
	}

	/**
	 * Items are put at need 0, so they are never fenced inside the delimiters, and the group
	 * counts as ATOM.
	 */
	int fenced(Vector a, String open, String close, Box parent) {
		Box r = mathml.makeBox("MRow", parent);
		mathml.token("MO", open, r);
		for (int i = 0; i < a.size(); i++) {
			if (i > 0)
				mathml.token("MO", ",", r);
			put((ContentBox) a.elementAt(i), r, 0);
		}
		mathml.token("MO", close, r);
		return ATOM;
	}

	/**
	 * Set-builder form needs both a bvar and a condition; otherwise the non-qualifier children are
	 * listed in braces.
	 */
	int set(ContentBox m, Box parent) {
		ContentBox bvar = inner(find(m, 185));
		ContentBox cond = inner(find(m, 180));
		if (bvar == null || cond == null)
			return fenced(args(m, 0), "{", "}", parent);
		Box r = mathml.makeBox("MRow", parent);
		mathml.token("MO", "{", r);
		put(bvar, r, 0);
		mathml.token("MO", "|", r);
		put(cond, r, 0);
		mathml.token("MO", "}", r);
		return ATOM;
	}

	/**
	 * Each child of m is taken as a row and each of its children as a cell; no check is made that
	 * a row is a matrixrow.
	 */
	int matrix(ContentBox m, Box parent) {
		Box r = mathml.makeBox("MRow", parent);
		mathml.token("MO", "(", r);
		Box table = mathml.makeBox("MTable", r);
		for (int i = 0; i < m.getNumChildren(); i++) {
			ContentBox row = (ContentBox) m.getChild(i);
			Box tr = mathml.makeBox("MTr", table);
			for (int j = 0; j < row.getNumChildren(); j++)
				put((ContentBox) row.getChild(j), mathml.makeBox("MTd", tr), 0);
		}
		mathml.token("MO", ")", r);
		return ATOM;
	}

	int apply(ContentBox m, Box parent) {
		// An apply with no children adds nothing.
		if (m.getNumChildren() == 0)
			return ATOM;
		ContentBox head = (ContentBox) m.getChild(0);
		int code = MathMLDictionary.getKeyword(head.name);
		Vector a = args(m, 1);
		switch (code) {
		case 122: // plus
			return infix(a, "+", ADD, ADD, parent);
		case 119: // minus
			// A unary minus needs MUL of its operand, so a sum is fenced and a product is not. In
			// the binary form, later operands need MUL: a - (b + c) keeps its parentheses, while a
			// sum as the first operand, at ADD, does not.
			if (a.size() == 1) {
				Box r = mathml.makeBox("MRow", parent);
				mathml.token("MO", "-", r);
				put((ContentBox) a.elementAt(0), r, MUL);
				return ADD;
			} else {
				Box r = mathml.makeBox("MRow", parent);
				for (int i = 0; i < a.size(); i++) {
					if (i > 0)
						mathml.token("MO", "-", r);
					put((ContentBox) a.elementAt(i), r, i == 0 ? ADD : MUL);
				}
				return ADD;
			}
		case 123: { // times
			Box r = mathml.makeBox("MRow", parent);
			for (int i = 0; i < a.size(); i++) {
				ContentBox c = (ContentBox) a.elementAt(i);
				if (i > 0)
					mathml.token("MO", MathMLDictionary.getKeyword(c.name) == 170 ? "&#xd7;" : INVISIBLETIMES, r);
				put(c, r, MUL);
			}
			return MUL;
		}
		case 118: // divide
			// With two operands, a fraction needs no parentheses. Otherwise they are joined by "/"
			// at need MUL + 1, so a product operand is fenced, as in a/(bc).
			if (a.size() == 2) {
				Box f = mathml.makeBox("MFrac", parent);
				put((ContentBox) a.elementAt(0), f, 0);
				put((ContentBox) a.elementAt(1), f, 0);
				return ATOM;
			}
			return infix(a, "/", MUL + 1, MUL, parent);
		case 120: // power
			// The base needs ATOM, so a sum and even a function application (APPLY is below ATOM)
			// are fenced. Other operand counts go on to the generic path after the switch.
			if (a.size() == 2) {
				Box s = mathml.makeBox("MSup", parent);
				put((ContentBox) a.elementAt(0), s, ATOM);
				put((ContentBox) a.elementAt(1), s, 0);
				return POW;
			}
			break;
		case 127: { // root
			ContentBox degree = inner(find(m, 186));
			// A root without an operand also goes on to the generic path.
			if (a.isEmpty())
				break;
			Box s = mathml.makeBox(degree == null ? "MSqrt" : "MRoot", parent);
			put((ContentBox) a.elementAt(0), s, 0);
			if (degree != null)
				put(degree, s, 0);
			return ATOM;
		}
		case 116: // factorial
			return postfix(a, "!", parent);
		case 192: // abs
			return fenced(a, "|", "|", parent);
		case 300: // floor
			return fenced(a, "&#x230a;", "&#x230b;", parent);
		case 299: // ceiling
			return fenced(a, "&#x2308;", "&#x2309;", parent);
		case 161: { // not
			Box r = mathml.makeBox("MRow", parent);
			mathml.token("MO", "&#xac;", r);
			if (!a.isEmpty())
				put((ContentBox) a.elementAt(0), r, NOT);
			return NOT;
		}
		case 115: { // exp
			Box s = mathml.makeBox("MSup", parent);
			mathml.token("MI", "e", s);
			if (!a.isEmpty())
				put((ContentBox) a.elementAt(0), s, 0);
			return POW;
		}
		case 193: { // conjugate
			Box s = mathml.makeBox("MOver", parent);
			if (!a.isEmpty())
				put((ContentBox) a.elementAt(0), s, 0);
			mathml.token("MO", "&#xaf;", s);
			return ATOM;
		}
		case 160: // transpose
		case 113: { // inverse
			Box s = mathml.makeBox("MSup", parent);
			if (!a.isEmpty())
				put((ContentBox) a.elementAt(0), s, ATOM);
			if (code == 160) {
				mathml.token("MI", "T", s);
			} else {
				Box r = mathml.makeBox("MRow", s);
				mathml.token("MO", "-", r);
				mathml.token("MN", "1", r);
			}
			return POW;
		}
		case 131: // diff
		case 132: // partialdiff
			return derivative(m, a, code == 131 ? "d" : "&#x2202;", parent);
		case 130: // int
			return bigop(m, a, "&#x222b;", parent);
		case 134: // sum
			return bigop(m, a, "&#x2211;", parent);
		case 135: // product
			return bigop(m, a, "&#x220f;", parent);
		case 136: // limit
			return limit(m, a, parent);
		case 196: // forall
		case 197: // exists
			return quantifier(m, a, code == 196 ? "&#x2200;" : "&#x2203;", parent);
		// Without a base child, log goes on to the generic path.
		case 129: { // log, with its base as a subscript
			ContentBox base = inner(find(m, 194));
			if (base != null) {
				Box r = mathml.makeBox("MRow", parent);
				Box s = mathml.makeBox("MSub", r);
				mathml.token("MI", "log", s);
				put(base, s, 0);
				return call(r, a);
			}
			break;
		}
		default:
			break;
		}
		String op = operator(code);
		if (op != null) {
			int prec = precedence(code);
			// A one-operand call to an operator of strength ADD or more is drawn in prefix form.
			// Otherwise the operands are joined with need prec + 1, so the same operator nested
			// inside is fenced: a union of unions shows the inner one in parentheses.
			if (a.size() == 1 && prec >= ADD) {
				Box r = mathml.makeBox("MRow", parent);
				mathml.token("MO", op, r);
				put((ContentBox) a.elementAt(0), r, prec + 1);
				return prec;
			}
			return infix(a, op, prec + 1, prec, parent);
		}
		// a function applied to its arguments
		Box r = mathml.makeBox("MRow", parent);
		// A known keyword head (code above 100) other than ci, csymbol, apply, fn, lambda and
		// semantics is shown by its name. Any other head needs APPLY + 1, which equals POW, so
		// only POW or ATOM heads stay bare.
		if (code > 100 && MathMLDictionary.Keywords.containsKey(head.name) && code != 169 && code != 250
				&& code != 171 && code != 172 && code != 173 && code != 187)
			mathml.token("MI", head.name, r);
		else
			put(head, r, APPLY + 1);
		return call(r, a);
	}

	/* appends the application of a function and its arguments to the row r */
	int call(Box r, Vector a) {
		mathml.token("MO", APPLYFUNCTION, r);
		if (a.size() == 1 && atomic((ContentBox) a.elementAt(0))) {
			put((ContentBox) a.elementAt(0), r, ATOM);
		} else {
			fenced(a, "(", ")", r);
		}
		return APPLY;
	}

	static boolean atomic(ContentBox c) {
		int code = MathMLDictionary.getKeyword(c.name);
		// A leading "-" makes a number non-atomic, so f(-1) keeps its parentheses.
		return (code == 169 || code == 170 || code == 250) && !c.adata.startsWith("-");
	}

	/**
	 * The operand needs ATOM, so (n+1) is fenced before the postfix operator; the result binds at
	 * POW.
	 */
	int postfix(Vector a, String op, Box parent) {
		Box r = mathml.makeBox("MRow", parent);
		if (!a.isEmpty())
			put((ContentBox) a.elementAt(0), r, ATOM);
		mathml.token("MO", op, r);
		return POW;
	}

	int derivative(ContentBox m, Vector a, String d, Box parent) {
		ContentBox bv = find(m, 185);
		Box r = mathml.makeBox("MRow", parent);
		// Without a bvar, the operand is followed by a postfix mark.
		if (bv == null) {
			if (!a.isEmpty())
				put((ContentBox) a.elementAt(0), r, ATOM);
			mathml.token("MO", "&#x2032;", r);
			return POW;
		}
		// The order is read from a degree inside the bvar, not from the apply itself. With an
		// order, numerator and denominator are both raised to it: d^n over dx^n.
		ContentBox order = inner(find(bv, 186));
		Box f = mathml.makeBox("MFrac", r);
		Box num = mathml.makeBox("MRow", f);
		Box den = mathml.makeBox("MRow", f);
		if (order != null) {
			Box s = mathml.makeBox("MSup", num);
			mathml.token("MO", d, s);
			put(order, s, 0);
		} else {
			mathml.token("MO", d, num);
		}
		mathml.token("MO", d, den);
		ContentBox x = inner(bv);
		if (order != null) {
			Box s = mathml.makeBox("MSup", den);
			if (x != null)
				put(x, s, ATOM);
			put(order, s, 0);
		} else if (x != null) {
			put(x, den, ATOM);
		}
		for (int i = 0; i < a.size(); i++)
			put((ContentBox) a.elementAt(i), r, ATOM);
		return MUL;
	}

	/**
	 * Both limits give MSubsup for the integral and MUnderover otherwise. The under row is created
	 * before the upper limit is put, so the children come in the order base, lower, upper, and the
	 * under row is filled afterwards.
	 */
	int bigop(ContentBox m, Vector a, String op, Box parent) {
		ContentBox bv = inner(find(m, 185));
		ContentBox low = inner(find(m, 183));
		ContentBox up = inner(find(m, 184));
		ContentBox cond = inner(find(m, 180));
		boolean integral = op.equals("&#x222b;");
		Box r = mathml.makeBox("MRow", parent);
		Box under = null;
		Box s;
		if (low != null && up != null) {
			s = mathml.makeBox(integral ? "MSubsup" : "MUnderover", r);
			mathml.token("MO", op, s);
			under = mathml.makeBox("MRow", s);
			put(up, s, 0);
		} else if (low != null || cond != null) {
			s = mathml.makeBox(integral ? "MSub" : "MUnder", r);
			mathml.token("MO", op, s);
			under = mathml.makeBox("MRow", s);
		} else {
			mathml.token("MO", op, r);
		}
		// under is set only when low or cond is present, so with no condition low is non-null. A
		// condition replaces the limits; a sum or product shows bvar = low, while an integral
		// shows only low.
		if (under != null) {
			if (cond != null) {
				put(cond, under, 0);
			} else {
				if (bv != null && !integral) {
					put(bv, under, 0);
					mathml.token("MO", "=", under);
				}
				put(low, under, 0);
			}
		}
		// Operands need MUL, so a summand that is a sum is fenced. The result reports ADD, so the
		// whole construct is fenced inside a product.
		for (int i = 0; i < a.size(); i++)
			put((ContentBox) a.elementAt(i), r, MUL);
		if (integral && bv != null) {
			mathml.token("MO", "&#x2146;", r);
			put(bv, r, ATOM);
		}
		return ADD;
	}

	int limit(ContentBox m, Vector a, Box parent) {
		ContentBox bv = inner(find(m, 185));
		ContentBox low = inner(find(m, 183));
		ContentBox cond = inner(find(m, 180));
		Box r = mathml.makeBox("MRow", parent);
		Box s = mathml.makeBox("MUnder", r);
		mathml.token("MO", "lim", s);
		Box under = mathml.makeBox("MRow", s);
		// A condition replaces the "bvar, operator, lower limit" line; the operator token is added
		// even when the bvar or the limit is missing.
		if (cond != null) {
			put(cond, under, 0);
		} else {
			if (bv != null)
				put(bv, under, 0);
			mathml.token("MO", "&#x2192;", under);
			if (low != null)
				put(low, under, 0);
		}
		for (int i = 0; i < a.size(); i++)
			put((ContentBox) a.elementAt(i), r, MUL);
		return ADD;
	}

	/**
	 * Drawn as the symbol, the bound variable, an optional ":" and condition, a comma, then the
	 * body at need 0. REL makes it fenced in almost any operand position.
	 */
	int quantifier(ContentBox m, Vector a, String q, Box parent) {
		Box r = mathml.makeBox("MRow", parent);
		mathml.token("MO", q, r);
		ContentBox bv = inner(find(m, 185));
		ContentBox cond = inner(find(m, 180));
		if (bv != null)
			put(bv, r, ATOM);
		if (cond != null) {
			mathml.token("MO", ":", r);
			put(cond, r, 0);
		}
		mathml.token("MO", ",", r);
		for (int i = 0; i < a.size(); i++)
			put((ContentBox) a.elementAt(i), r, 0);
		return REL;
	}

	/* the symbol of an operator element, or null for one shown by name */
	static String operator(int code) {
		switch (code) {
		case 101: return "=";
		case 198: return "&#x2260;";
		case 102: return "&lt;";
		case 104: return "&gt;";
		case 103: return "&#x2264;";
		case 105: return "&#x2265;";
		case 266: return "&#x2261;";
		case 267: return "&#x2248;";
		case 109: return "&#x2208;";
		case 106: return "&#x2209;";
		case 110: return "&#x2286;";
		case 111: return "&#x2282;";
		case 107: return "&#x2288;";
		case 108: return "&#x2284;";
		case 112: return "&#x2192;";
		case 162: return "&#x21d2;";
		case 163: return "&#x2227;";
		case 164: return "&#x2228;";
		case 165: return "xor";
		case 167: return "&#x222a;";
		case 168: return "&#x2229;";
		case 166: return "&#x2216;";
		case 191: return "&#x2218;";
		case 278: return "&#x22c5;";
		case 277: return "&#xd7;";
		case 279: return "&#x2297;";
		case 122: return "+";
		case 119: return "-";
		case 123: return "&#xd7;";
		case 118: return "/";
		case 121: return "mod";
		case 268: return "&#x2207;&#x22c5;";
		case 269: return "&#x2207;";
		case 270: return "&#x2207;&#xd7;";
		case 271: return "&#x2206;";
		default: return null;
		}
	}

	/**
	 * Codes with no case here, the relations among them, read as REL. mod (121) is ADD, so with
	 * one operand it is drawn in prefix form.
	 */
	static int precedence(int code) {
		switch (code) {
		case 164: case 165: return OR;
		case 163: return AND;
		case 167: case 166: case 121: return ADD;
		case 168: case 278: case 277: case 279: case 191: return MUL;
		case 268: case 269: case 270: case 271: return APPLY;
		default: return REL;
		}
	}

	/* the character of a constant element, or null */
	static String constant(int code) {
		switch (code) {
		case 263: return "&#x3c0;";
		case 257: return "e";
		case 258: return "i";
		case 265: return "&#x221e;";
		case 264: return "&#x2205;";
		case 262: return "&#x3b3;";
		case 259: return "NaN";
		case 260: return "true";
		case 261: return "false";
		case 251: return "&#x2124;";
		case 252: return "&#x211d;";
		case 253: return "&#x211a;";
		case 254: return "&#x2115;";
		case 255: return "&#x2102;";
		case 256: return "&#x2119;";
		default: return null;
		}
	}
}
