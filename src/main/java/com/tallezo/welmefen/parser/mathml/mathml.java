package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.constants.EntityNames;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.util.ErrorHandler;

import java.util.Vector;

/**
 * The MathML parser. It reads MathML text in two steps: first into the markup tree of ContentBoxes
 * under the content root, one box per element with its name, attributes and text, then from that
 * tree into the presentation boxes under the content root's ppeer, which stands for the math
 * element. Content markup (apply, ci, cn, ...) is given a presentation form so that it renders.
 * Recoverable errors are reported to the ErrorHandler; a malformed document throws ParseException.
 */
public class mathml extends Parser {

	Handler handler = null;
	ErrorHandler err = null;

	// the source being read and the read position
	String src;
	int pos;

	static final String SCHEMA = "com.tallezo.welmefen.schema.";

	/** Element names of the presentation boxes, by keyword code. */
	static final String[] BOX_CLASS = new String[29];
	static {
		String[] names = { null, "Box", "MI", "MN", "MO", null, "MText", "MSpace", "MS", "MStyle",
			"MError", "MPhantom", "MRow", "MFrac", "MSqrt", "MRoot", "MSub", "MSup", "MSubsup",
			"MUnder", "MOver", "MUnderover", "MMultiscripts", "MTable", "MTr", "MTd", "MAction",
			"MFenced", "MPadded" };
		System.arraycopy(names, 0, BOX_CLASS, 0, names.length);
	}

	public mathml() {
	}

	public void init(Handler handler) {
		this.handler = handler;
	}

	public void parse(String src, String macros, ContentBox markupRoot, ErrorHandler err) throws ParseException {
		this.err = err;
		this.src = src == null ? "" : src;
		this.pos = 0;
		readMarkup(markupRoot);
		Box root = markupRoot.ppeer;
		if (root == null)
			return;
		for (int i = 0; i < markupRoot.getNumChildren(); i++)
			present((ContentBox) markupRoot.getChild(i), root);
	}

	/* ------------------------------------------------------------------ */
	/* step 1: text -> markup tree                                         */
	/* ------------------------------------------------------------------ */

	void report(String msg) {
		if (err != null)
			err.print(msg + "\n");
	}

	ParseException fatal(String msg) {
		String m = "MathML parse error at character " + pos + ": " + msg;
		report(m);
		return new ParseException(m);
	}

	void readMarkup(ContentBox markupRoot) throws ParseException {
		Vector open = new Vector();
		ContentBox current = markupRoot;
		boolean sawMath = false;
		int n = src.length();
		while (pos < n) {
			int lt = src.indexOf('<', pos);
			if (lt < 0)
				lt = n;
			if (lt > pos) {
				addText(current, src.substring(pos, lt));
				pos = lt;
				if (pos >= n)
					break;
			}
			if (src.startsWith("<!--", pos)) {
				pos = skipPast("-->", "comment");
			} else if (src.startsWith("<![CDATA[", pos)) {
				int start = pos + 9;
				pos = skipPast("]]>", "CDATA section");
				addText(current, escape(src.substring(start, pos - 3)));
			} else if (src.startsWith("<?", pos)) {
				pos = skipPast("?>", "processing instruction");
			} else if (src.startsWith("<!", pos)) {
				skipDeclaration();
			} else if (src.startsWith("</", pos)) {
				pos += 2;
				String name = localName(readName());
				skipSpace();
				if (pos >= n || src.charAt(pos) != '>')
					throw fatal("end tag </" + name + "> is not closed with '>'");
				pos++;
				if (open.isEmpty())
					throw fatal("end tag </" + name + "> has no start tag");
				ContentBox top = (ContentBox) open.lastElement();
				String topName = top == markupRoot ? "math" : top.name;
				if (!topName.equals(name))
					throw fatal("end tag </" + name + "> does not match <" + topName + ">");
				open.removeElementAt(open.size() - 1);
				current = open.isEmpty() ? markupRoot : (ContentBox) open.lastElement();
			} else {
				pos++;
				String name = localName(readName());
				if (name.length() == 0)
					throw fatal("'<' is not followed by a tag name");
				Vector attrs = readAttributes(name);
				boolean empty = false;
				if (src.startsWith("/>", pos)) {
					empty = true;
					pos += 2;
				} else if (pos < n && src.charAt(pos) == '>') {
					pos++;
				} else {
					throw fatal("tag <" + name + "> is not closed with '>'");
				}
				ContentBox box;
				if (name.equals("math") && current == markupRoot && !sawMath) {
					// the content root stands for the math element itself
					sawMath = true;
					box = markupRoot;
					setAttributes(box, attrs, name);
					if (markupRoot.ppeer != null)
						setAttributes(markupRoot.ppeer, attrs, name);
				} else {
					int code = MathMLDictionary.getKeyword(name);
					if (code < 0)
						report("Unknown element <" + name + ">: its contents are shown in a row");
					box = new ContentBox(current, code, 0);
					box.name = name;
					box.empty = empty;
					setAttributes(box, attrs, name);
					current.addChild(box);
				}
				if (!empty) {
					open.addElement(box);
					current = box;
				}
			}
		}
		if (!open.isEmpty()) {
			ContentBox top = (ContentBox) open.lastElement();
			throw fatal("end of input before </" + (top == markupRoot ? "math" : top.name) + ">");
		}
	}

	int skipPast(String end, String what) throws ParseException {
		int e = src.indexOf(end, pos);
		if (e < 0)
			throw fatal(what + " is not closed");
		return e + end.length();
	}

	/* skips <!DOCTYPE ...> including an internal subset in brackets */
	void skipDeclaration() throws ParseException {
		int depth = 0;
		for (int i = pos + 2; i < src.length(); i++) {
			char c = src.charAt(i);
			if (c == '[')
				depth++;
			else if (c == ']')
				depth--;
			else if (c == '>' && depth <= 0) {
				pos = i + 1;
				return;
			}
		}
		throw fatal("declaration is not closed");
	}

	String readName() {
		int start = pos;
		while (pos < src.length()) {
			char c = src.charAt(pos);
			if (Character.isLetterOrDigit(c) || c == ':' || c == '-' || c == '_' || c == '.')
				pos++;
			else
				break;
		}
		return src.substring(start, pos);
	}

	/* drops a namespace prefix such as m: */
	static String localName(String name) {
		int colon = name.indexOf(':');
		return colon < 0 ? name : name.substring(colon + 1);
	}

	void skipSpace() {
		while (pos < src.length() && Character.isWhitespace(src.charAt(pos)))
			pos++;
	}

	/* reads name=value pairs up to '>' or '/>'; returns name, value, name, value ... */
	Vector readAttributes(String tag) throws ParseException {
		Vector v = new Vector();
		while (true) {
			skipSpace();
			if (pos >= src.length())
				throw fatal("end of input inside the tag <" + tag + ">");
			char c = src.charAt(pos);
			if (c == '>' || src.startsWith("/>", pos))
				return v;
			String aname = readName();
			if (aname.length() == 0)
				throw fatal("unexpected '" + c + "' in the tag <" + tag + ">");
			skipSpace();
			String value = "true";
			if (pos < src.length() && src.charAt(pos) == '=') {
				pos++;
				skipSpace();
				if (pos >= src.length())
					throw fatal("end of input inside the tag <" + tag + ">");
				char q = src.charAt(pos);
				if (q == '"' || q == '\'') {
					int e = src.indexOf(q, pos + 1);
					if (e < 0)
						throw fatal("attribute " + aname + " of <" + tag + "> has no closing quote");
					value = src.substring(pos + 1, e);
					pos = e + 1;
				} else {
					int start = pos;
					while (pos < src.length() && !Character.isWhitespace(src.charAt(pos))
						&& src.charAt(pos) != '>' && !src.startsWith("/>", pos))
						pos++;
					value = src.substring(start, pos);
				}
			}
			v.addElement(aname);
			v.addElement(value);
		}
	}

	void setAttributes(Box box, Vector attrs, String tag) {
		for (int i = 0; i < attrs.size(); i += 2) {
			String aname = (String) attrs.elementAt(i);
			if (aname.startsWith("xmlns") || aname.startsWith("xml:"))
				continue;
			int idx = MathMLDictionary.getAttribute(aname);
			if (idx < 0)
				idx = MathMLDictionary.getAttribute(localName(aname));
			if (idx < 0)
				report("Unknown attribute " + aname + " of <" + tag + "> ignored");
			else
				box.setAttribute(idx, (String) attrs.elementAt(i + 1));
		}
	}

	/* text goes into the elements that hold character data; other text is stray */
	void addText(ContentBox current, String text) {
		String t = collapse(text);
		if (t.length() == 0)
			return;
		if (current.name != null && holdsText(MathMLDictionary.getKeyword(current.name))) {
			current.addData(current.adata.length() > 0 ? " " + t : t);
			current.udata = decode(current.adata);
		} else {
			report("Text \"" + t + "\" outside a token element ignored");
		}
	}

	/* token elements and the content elements with character data */
	static boolean holdsText(int code) {
		return (code >= 2 && code <= 8) || code == 169 || code == 170 || code == 250 || code == 188
			|| code == 189 || code < 0;
	}

	/* trims and collapses white space, as MathML does for token contents */
	static String collapse(String s) {
		StringBuffer b = new StringBuffer();
		boolean space = false;
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isWhitespace(c)) {
				space = b.length() > 0;
			} else {
				if (space)
					b.append(' ');
				space = false;
				b.append(c);
			}
		}
		return b.toString();
	}

	static String escape(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '&')
				b.append("&amp;");
			else if (c == '<')
				b.append("&lt;");
			else if (c == '>')
				b.append("&gt;");
			else
				b.append(c);
		}
		return b.toString();
	}

	/** The characters of encoded text: character references, XML's own entities and entity names. */
	public static String decode(String s) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			int semi = c == '&' ? s.indexOf(';', i) : -1;
			if (semi < 0) {
				b.append(c);
				continue;
			}
			String name = s.substring(i + 1, semi);
			i = semi;
			if (name.startsWith("#x") || name.startsWith("#X")) {
				appendCharRef(b, name.substring(2), 16);
			} else if (name.startsWith("#")) {
				appendCharRef(b, name.substring(1), 10);
			} else if (name.equals("amp")) {
				b.append('&');
			} else if (name.equals("lt")) {
				b.append('<');
			} else if (name.equals("gt")) {
				b.append('>');
			} else if (name.equals("quot")) {
				b.append('"');
			} else if (name.equals("apos")) {
				b.append('\'');
			} else {
				b.append(EntityNames.get(name));
			}
		}
		return b.toString();
	}

	/* appends a character reference, as a surrogate pair when it lies above U+FFFF */
	private static void appendCharRef(StringBuffer b, String digits, int radix) {
		try {
			int cp = Integer.parseInt(digits, radix);
			if (cp > 0xFFFF && cp <= Character.MAX_CODE_POINT) {
				b.appendCodePoint(cp);
				return;
			}
		} catch (NumberFormatException e) {
		}
		b.append(charRef(digits, radix));
	}

	static char charRef(String digits, int radix) {
		try {
			return (char) Integer.parseInt(digits, radix);
		} catch (NumberFormatException e) {
			return '\ueffe';
		}
	}

	/* ------------------------------------------------------------------ */
	/* step 2: markup tree -> presentation boxes                           */
	/* ------------------------------------------------------------------ */

	/* builds the presentation of one markup element and adds it to parent */
	void present(ContentBox m, Box parent) {
		int code = MathMLDictionary.getKeyword(m.name);
		if (code >= 2 && code < BOX_CLASS.length && BOX_CLASS[code] != null) {
			Box b = makeBox(BOX_CLASS[code], parent);
			for (int i = 0; i < 87; i++)
				if (m.attributes[i] != null)
					b.setAttribute(i, m.attributes[i]);
			if (code <= 8) {
				setText(b, m.adata);
			}
			for (int i = 0; i < m.getNumChildren(); i++)
				present((ContentBox) m.getChild(i), b);
			if (b instanceof MAction)
				((MAction) b).init();
		} else if (code == 70) {
			// <none/> holds an empty script place
			makeBox("MRow", parent);
		} else if (code == 71) {
			// <mprescripts/> separates the post-scripts from the pre-scripts
			Box b = makeBox("MRow", parent);
			b.setAttribute(45, "mprescripts");
		} else if (code == 72 || code == 73) {
			// alignment marks have no size of their own
		} else if (code > 100) {
			new ContentForm(this).render(m, parent);
		} else {
			// unknown element: its children in a row
			Box b = makeBox("MRow", parent);
			if (m.adata.length() > 0)
				setText(makeBox("MText", b), m.adata);
			for (int i = 0; i < m.getNumChildren(); i++)
				present((ContentBox) m.getChild(i), b);
		}
	}

	/* a new box of the given schema class, added as the last child of parent */
	static Box makeBox(String cls, Box parent) {
		Box b;
		try {
			Class c = Class.forName(SCHEMA + cls);
			try {
				b = (Box) c.getConstructor(new Class[] { Box.class }).newInstance(new Object[] { parent });
			} catch (NoSuchMethodException e) {
				b = (Box) c.newInstance();
				b.my_view = parent.my_view;
			}
		} catch (Exception e) {
			throw new IllegalStateException("cannot make a " + cls + " box: " + e);
		}
		parent.addChild(b);
		return b;
	}

	static void setText(Box b, String encoded) {
		b.addData(encoded);
		b.setUData(decode(b.adata));
	}

	/* a token box with the given encoded text */
	static Box token(String cls, String encoded, Box parent) {
		Box b = makeBox(cls, parent);
		setText(b, encoded);
		return b;
	}
}
