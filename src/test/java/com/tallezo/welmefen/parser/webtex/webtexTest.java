/*
 * Tests the webtex parser, which expands WebTeX macros, translates the source into MathML and
 * parses that into a PEquation. Each test gets a new equation and a parser initialized with the
 * same handler. parse resets the root before every call. Macros can come from the source itself
 * through \define, or from a separate macro text through \newcommand, and both kinds expand before
 * translation.
 */
package com.tallezo.welmefen.parser.webtex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.app.PEquation;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MFrac;
import com.tallezo.welmefen.schema.MSup;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Frame;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class webtexTest {

	/**
	 * The handler's parent frame, disposed after each test.
	 */
	Frame frame = new Frame();
	PEquation eq;
	webtex parser = new webtex();
	/**
	 * JUnit creates a new test object for each method, so each test starts with a fresh error
	 * handler.
	 */
	ErrorHandler err = new ErrorHandler(new StringBuffer());

	@Before
	public void setUp() {
		Handler handler = new Handler();
		handler.setParameters(frame, null);
		eq = new PEquation(handler);
		parser.init(handler);
	}

	@After
	public void tearDown() {
		frame.dispose();
	}

	Box parse(String src, String macros) throws Exception {
		// A fresh root and markup root on each call keep a parse from adding to an earlier tree.
		eq.setRoot(new Box(eq), new ContentBox(eq));
		parser.parse(src, macros, eq.markupRoot, err);
		return eq.root;
	}

	@Test(timeout = 30000)
	public void macrosFromTheMacroTextAndTheSourceExpandIntoTheSameTreeAsMathML() throws Exception {
		// \sq takes one argument and gives #1^2. \half comes from the macro text, not from the
		// source.
		Box row = parse("\\define{\\sq}[1]{#1^2}\\sq{x} + \\half", "\\newcommand{\\half}{\\frac12}\n");
		// expandedSrc holds the source after expansion, with the definition itself removed.
		assertEquals("x^2 + \\frac12", parser.expandedSrc());
		// The root's first child is the row, holding x^2 at index 0, + at index 1 and the fraction
		// at index 2.
		assertTrue(row.getChild(0).getChild(0) instanceof MSup);
		assertTrue(row.getChild(0).getChild(2) instanceof MFrac);
		OutputHandler markup = new OutputHandler(new StringBuffer());
		eq.markupRoot.printSelected("", markup, false, false, "", false, 0);
		assertTrue(markup.getString(), markup.getString().replaceAll("\\s", "").contains(
				"<msup><mi>x</mi><mn>2</mn></msup><mo>+</mo><mfrac><mn>1</mn><mn>2</mn></mfrac>"));
		assertTrue(err.getString(), !err.errorOccurred);
	}

	@Test(timeout = 30000)
	public void anUndefinedMacroGivesTheTranslatorsErrorEntry() throws Exception {
		parse("\\foo + 1", null);
		assertTrue(err.errorOccurred);
		// The trimmed error output must be exactly this one line.
		assertEquals("WebTeX error: undefined control sequence \\foo", err.getString().trim());
	}

	@Test
	public void scriptsArgumentsFencesAndMatricesTranslate() {
		// Limits on \sum give munderover and limits on \int give msubsup. The "12" after \int_0^
		// is split, so only 1 is the superscript and 2 follows.
		assertEquals("<mrow><munderover><mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></munderover>"
				+ "<msubsup><mo>&int;</mo><mn>0</mn><mn>1</mn></msubsup><mn>2</mn></mrow>",
				parser.translate("\\sum_{i=1}^n \\int_0^12"));
		// \left( ... \right) becomes a fenced mrow, and \over splits the group into a over b+c.
		assertEquals("<mrow><mo>(</mo><mfrac><mi>a</mi><mrow><mi>b</mi><mo>+</mo><mi>c</mi></mrow></mfrac><mo>)</mo></mrow>",
				parser.translate("\\left( a \\over b+c \\right)"));
		// The empty cell becomes an empty mrow. The trailing \\ adds no empty row.
		assertEquals("<mrow><mo>[</mo><mtable><mtr><mtd><mi>a</mi></mtd><mtd><mn>1</mn></mtd></mtr>"
				+ "<mtr><mtd><mrow></mrow></mtd><mtd><mi>d</mi></mtd></mtr></mtable><mo>]</mo></mrow>",
				parser.translate("\\begin{bmatrix} a & 1 \\\\ & d \\\\ \\end{bmatrix}"));
	}

	@Test
	public void aMacroThatExpandsWithoutEndIsReported() {
		// expand is called directly, bypassing parse, so the error handler has to be set on the
		// parser by hand.
		parser.err = err;
		// \a expands to itself followed by x, so expansion cannot finish. The test expects it to
		// be reported.
		parser.expand("\\def\\a{\\a x}\\a", 0);
		assertTrue(err.getString(), err.getString().contains("macro \\a expands without end"));
	}

	@Test
	public void determinantFencesAndUnknownEnvironmentsTranslate() {
		assertEquals("<mrow><mo>&Verbar;</mo><mtable><mtr><mtd><mi>a</mi></mtd></mtr></mtable><mo>&Verbar;</mo></mrow>",
				parser.translate("\\begin{Vmatrix} a \\end{Vmatrix}"));
		// Only the end of the align* output is checked: a one-cell table.
		String aligned = parser.translate("\\begin{align*} a \\end{align*}");
		assertTrue(aligned, aligned.endsWith("<mtr><mtd><mi>a</mi></mtd></mtr></mtable>"));
	}
}
