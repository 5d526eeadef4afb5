package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.constants.OperatorDictionary;
import com.tallezo.welmefen.constants.OperatorProperty;
import com.tallezo.welmefen.constants.PropertyConstants;
import com.tallezo.welmefen.constants.SemanticConstants;
import com.tallezo.welmefen.constants.TNormalizationException;
import com.tallezo.welmefen.parser.mathml.MathMLDictionary;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Regroups a (laid-out copy of a) presentation tree into mrows by operator form and precedence, so
 * that every row holds one operation: prefix operator and operand, operands joined by infix
 * operators of one precedence, operand and postfix operator, or an open fence, its contents and the
 * close fence. Rows, the math root and the elements with an inferred row (mstyle, msqrt, merror,
 * mphantom, mpadded, mtd) are regrouped; the slots of scripts, fractions, roots and tables are
 * normalized each on its own. Adjacent operands are joined by an invisible times, or by an apply
 * function after a function name. Forms and precedences come from the OperatorDictionary.
 */
public class Normalizer implements PropertyConstants, SemanticConstants {

	static final String INVISIBLE_TIMES = "\u2062";
	static final String APPLY_FUNCTION = "\u2061";

	/* the boxes whose children form a row */
	static final String[] ROW_LIKE = { "Box", "MRow", "MStyle", "MSqrt", "MError", "MPhantom", "MPadded", "MTd" };

	/* the items of the row being regrouped and the read position */
	Vector items;
	int next = 0;
	Box owner;
	/* precedence of each row this normalizer made by an infix operator */
	Hashtable rowPrecedence = new Hashtable();

	public Normalizer() {
	}

	Normalizer(Box owner, Vector items) {
		this.owner = owner;
		this.items = items;
	}

	public static void normalize(Box root) throws TNormalizationException {
		// Children are normalized first, so the slots of scripts, fractions, roots and tables are
		// regrouped even though those boxes themselves are not.
		for (int i = 0; i < root.getNumChildren(); i++)
			normalize(root.getChild(i));
		if (root.getNumChildren() == 0 || !rowLike(root))
			return;
		Vector items = new Vector();
		for (int i = 0; i < root.getNumChildren(); i++) {
			Box c = root.getChild(i);
			// Spaces are left out of the items, and since all children are then replaced by the
			// result, they are gone from the tree afterwards.
			if (!c.getClass().getName().equals("com.tallezo.welmefen.schema.MSpace"))
				items.addElement(c);
		}
		// A row holding only spaces keeps its children unchanged.
		if (items.isEmpty())
			return;
		Box result = new Normalizer(root, items).row();
		root.children.removeAllElements();
		// A new row made for an mrow is unwrapped into the mrow's own children, so an mrow does
		// not end up holding a single mrow.
		if (result.getClass().getName().equals("com.tallezo.welmefen.schema.MRow") && result.getParent() == root
			&& root.getClass().getName().equals("com.tallezo.welmefen.schema.MRow")) {
			// the regrouped row takes the place of the row's own children
			for (int i = 0; i < result.getNumChildren(); i++)
				root.addChild(result.getChild(i));
		} else {
			root.addChild(result);
		}
	}

	static boolean rowLike(Box b) {
		String name = b.getClass().getName();
		for (int i = 0; i < ROW_LIKE.length; i++)
			if (name.equals("com.tallezo.welmefen.schema." + ROW_LIKE[i]))
				return true;
		return false;
	}

	/* regroups all items into one box */
	Box row() throws TNormalizationException {
		groupFences();
		// A single item, possibly a whole fenced group, needs no operator parsing.
		if (items.size() == 1)
			return (Box) items.elementAt(0);
		// The lowest bound lets operators of every precedence bind at the top level.
		Box result = expression(Integer.MIN_VALUE);
		// Leftover items are reported rather than dropped.
		if (next < items.size()) {
			Box b = (Box) items.elementAt(next);
			throw new TNormalizationException("Unexpected " + text(b), b);
		}
		return result;
	}

	/* replaces each open fence, its contents and its close fence by one row */
	void groupFences() throws TNormalizationException {
		Vector out = new Vector();
		for (int i = 0; i < items.size(); i++) {
			Box b = (Box) items.elementAt(i);
			String op = operatorText(b);
			if (op != null && isOpenFence(op)) {
				int close = matchingFence(i, op);
				if (close < 0)
					throw new TNormalizationException("Missing closing fence for " + op, b);
				Vector inner = new Vector();
				for (int j = i + 1; j < close; j++)
					inner.addElement(items.elementAt(j));
				MRow r = new MRow(owner);
				r.addChild(b);
				// An empty pair of fences gives a row of only the two fences.
				if (!inner.isEmpty())
					r.addChild(new Normalizer(owner, inner).row());
				r.addChild((Box) items.elementAt(close));
				out.addElement(r);
				// Continue after the close fence; its contents were already regrouped by the
				// nested normalizer.
				i = close;
			} else if (op != null && isCloseFence(op) && !isAmbiguousFence(op)) {
				throw new TNormalizationException("Missing opening fence for " + op, b);
			} else {
				out.addElement(b);
			}
		}
		items = out;
	}

	/* index of the close fence for the open fence at start, or -1 */
	int matchingFence(int start, String open) {
		Vector inside = new Vector();
		for (int i = start + 1; i < items.size(); i++) {
			String op = operatorText((Box) items.elementAt(i));
			if (op == null)
				continue;
			// A fence that both opens and closes closes the innermost equal one, else closes the
			// start fence when nothing is open, else opens a new level.
			if (isAmbiguousFence(op)) {
				if (!inside.isEmpty() && inside.lastElement().equals(op))
					inside.removeElementAt(inside.size() - 1);
				else if (inside.isEmpty() && op.equals(open))
					return i;
				else
					inside.addElement(op);
			} else if (isOpenFence(op)) {
				inside.addElement(op);
			} else if (isCloseFence(op)) {
				// An unmatched close fence ends the start fence, unless the start fence is also a
				// close fence, which must be matched by its own text.
				if (inside.isEmpty())
					return isAmbiguousFence(open) ? -1 : i;
				// The innermost open fence is popped whatever its text.
				inside.removeElementAt(inside.size() - 1);
			}
		}
		return -1;
	}

	/* an operand with the operators that bind at least as tightly as minPrec */
	Box expression(int minPrec) throws TNormalizationException {
		Box left = primary();
		while (next < items.size()) {
			Box b = (Box) items.elementAt(next);
			String op = operatorText(b);
			// An operand, or an operator that can only stand before one, follows directly: the two
			// are joined by an implicit operator.
			if (op == null || prefixOnly(op)) {
				// two operands side by side: an invisible operator joins them
				String implicit = isFunction(left) ? APPLY_FUNCTION : INVISIBLE_TIMES;
				int p = precedence(implicit, FORM_INFIX);
				if (p < minPrec)
					break;
				MO mo = new MO(owner);
				mo.setAData(implicit.equals(APPLY_FUNCTION) ? "&ApplyFunction;" : "&InvisibleTimes;");
				mo.setUData(implicit);
				mo.setSemanticType(S_TYPE_OPERATOR);
				mo.setSemanticForm(FORM_INFIX);
				mo.setSemanticPrecedence(p);
				// The right side binds only tighter operators, so equal precedences group from the
				// left, and join then keeps them in one flat row.
				left = join(left, mo, expression(p + 1), p);
				continue;
			}
			if (isPostfix(op, next)) {
				int p = precedence(op, FORM_POSTFIX);
				if (p < minPrec)
					break;
				// A postfix row gets no recorded precedence, so join never extends it.
				next++;
				left = makeRow(left, b);
				continue;
			}
			int p = precedence(op, FORM_INFIX);
			if (p < minPrec)
				break;
			next++;
			// An infix operator at the end has no right operand.
			if (next >= items.size())
				throw new TNormalizationException("Missing operand after " + op, b);
			// For example, "a + b + c" becomes one row [a + b + c], and "a + b × c" becomes [a +
			// [b × c]] when × ranks above +.
			left = join(left, b, expression(p + 1), p);
		}
		return left;
	}

	/* an operand, or a prefix operator with its operand */
	Box primary() throws TNormalizationException {
		if (next >= items.size()) {
			Box last = (Box) items.lastElement();
			throw new TNormalizationException("Missing operand after " + text(last), last);
		}
		Box b = (Box) items.elementAt(next++);
		String op = operatorText(b);
		// Any operator in operand position is taken as prefix; precedence falls back to its other
		// forms.
		if (op == null)
			return b;
		// An operator left last has no operand.
		if (next >= items.size())
			throw new TNormalizationException("Missing operand after " + op, b);
		int p = precedence(op, FORM_PREFIX);
		return makeRow(b, expression(p + 1));
	}

	/* left op right, appended to left when left was made by an operator of the same precedence */
	Box join(Box left, Box op, Box right, int prec) {
		// Only rows made here by join carry a precedence. Fence rows, postfix and prefix rows, and
		// rows from nested normalizers are never extended.
		Integer lp = (Integer) rowPrecedence.get(left);
		if (lp != null && lp.intValue() == prec) {
			left.addChild(op);
			left.addChild(right);
			return left;
		}
		Box r = makeRow(left, op);
		r.addChild(right);
		rowPrecedence.put(r, new Integer(prec));
		return r;
	}

	Box makeRow(Box a, Box b) {
		MRow r = new MRow(owner);
		r.addChild(a);
		r.addChild(b);
		return r;
	}

	/* an operator used as postfix: it has a postfix form and no operand follows it */
	boolean isPostfix(String op, int at) {
		if (!hasForm(op, FORM_POSTFIX))
			return false;
		// An operator without an infix form, or one at the end, is postfix.
		if (!hasForm(op, FORM_INFIX) || at + 1 >= items.size())
			return true;
		String following = operatorText((Box) items.elementAt(at + 1));
		// With both forms, it is postfix only before an operator that is infix and not prefix.
		// Before an operand or a prefix operator it stays infix.
		return following != null && !hasForm(following, FORM_PREFIX) && hasForm(following, FORM_INFIX);
	}

	/*
	 * The text of the operator at the core of b (an mo, or a script, under/over or style box whose
	 * base is one), or null when b is an operand.
	 */
	static String operatorText(Box b) {
		while (!(b instanceof MO)) {
			// A box without children is an operand, even if it is a script or style box.
			if ((b instanceof MSub || b instanceof MSup || b instanceof MSubsup || b instanceof MUnder
				|| b instanceof MOver || b instanceof MUnderover || b instanceof MStyle) && b.getNumChildren() > 0)
				b = b.getChild(0);
			else
				return null;
		}
		return b.udata;
	}

	static String text(Box b) {
		String op = operatorText(b);
		return op != null ? op : b.make_tag();
	}

	/* a function name (sin, log, ...), also with scripts (sin^2, log_2) */
	static boolean isFunction(Box b) {
		while ((b instanceof MSub || b instanceof MSup || b instanceof MSubsup) && b.getNumChildren() > 0)
			b = b.getChild(0);
		if (!(b instanceof MI))
			return false;
		// Trimmed so whitespace around the identifier does not keep it from matching.
		int code = MathMLDictionary.getKeyword(b.udata.trim());
		return code == 115 || code == 128 || code == 129 || (code >= 124 && code <= 126)
			|| (code >= 137 && code <= 151) || (code >= 290 && code <= 298) || code == 159
			|| code == 273 || code == 274;
	}

	static boolean isAmbiguousFence(String op) {
		return isOpenFence(op) && isCloseFence(op);
	}

	static boolean isOpenFence(String op) {
		OperatorProperty p = OperatorDictionary.lookupExact(op, FORM_PREFIX);
		return p != null && p.l_fence;
	}

	static boolean isCloseFence(String op) {
		OperatorProperty p = OperatorDictionary.lookupExact(op, FORM_POSTFIX);
		return p != null && p.r_fence;
	}

	static boolean hasForm(String op, int form) {
		return OperatorDictionary.lookupExact(op, form) != null;
	}

	/* an operator that only stands before its operand, such as a differential d */
	static boolean prefixOnly(String op) {
		return hasForm(op, FORM_PREFIX) && !hasForm(op, FORM_INFIX) && !hasForm(op, FORM_POSTFIX);
	}

	/* the precedence of op in the given form, else in the form it has; unknown ones as relations */
	static int precedence(String op, int form) {
		OperatorProperty p = OperatorDictionary.lookup(op, form);
		// Unknown operators are ranked as relations.
		return p == null ? OperatorDictionary.PREC_RELATION : p.precedence;
	}
}
