package com.tallezo.welmefen.parser.mathml;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.app.PEquation;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.util.ErrorHandler;

import java.awt.Frame;

/** Test helper: parses MathML into a fresh equation and writes a box tree's shape as text. */
public class MathMLTrees {

	/** The equation (root and markup root) parsed from text; parse errors go to err. */
	public static PEquation parse(String text, ErrorHandler err) throws ParseException {
		Handler h = new Handler();
		// Each call builds a new Handler, frame and equation, so no two parses share a tree.
		h.setParameters(new Frame(), null);
		FontBroker.initialize(true);
		PEquation eq = new PEquation(h);
		eq.setRoot(new Box(eq), new ContentBox(eq));
		mathml p = new mathml();
		p.init(h);
		// The parser fills the markup root. Tests read the box tree from eq.root.
		p.parse(text, null, eq.markupRoot, err);
		return eq;
	}

	/** tag, text in brackets, children in parentheses: mrow(mi[x] mo[+] mn[1]) */
	public static String shape(Box b) {
		// Serves as a comparison key: trees with the same tags, texts and child order give the
		// same string.
		StringBuilder s = new StringBuilder(b.make_tag());
		if (b.udata.length() > 0)
			s.append('[').append(b.udata).append(']');
		if (b.getNumChildren() > 0) {
			s.append('(');
			for (int i = 0; i < b.getNumChildren(); i++)
				s.append(i > 0 ? " " : "").append(shape(b.getChild(i)));
			s.append(')');
		}
		return s.toString();
	}
}
