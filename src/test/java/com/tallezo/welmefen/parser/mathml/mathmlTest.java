/*
 * Tests the mathml parser and the Normalizer through MathMLTrees. The tests check that
 * presentation markup becomes boxes while the markup tree keeps the source, that content markup is
 * shown as presentation with parentheses where needed, that malformed input throws ParseException
 * while recoverable problems are only reported, and that normalization groups rows by precedence,
 * form and fences. Every test parses into a fresh equation, and windows are disposed after each
 * test.
 */
package com.tallezo.welmefen.parser.mathml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.welmefen.app.PEquation;
import com.tallezo.welmefen.constants.TNormalizationException;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.Normalizer;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Frame;

import org.junit.After;
import org.junit.Test;

public class mathmlTest {

	@After
	public void closeWindows() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test(timeout = 60000)
	public void presentationGoesToBoxesAndTheMarkupTreeKeepsTheSource() throws Exception {
		// The input has a prefixed root, entity references and a comment. The box tree drops the
		// prefix and decodes the entities. The markup tree prints the entities back and drops the
		// comment.
		String src = "<m:math display='block'><mrow><msup><mi>x</mi><mn>2</mn></msup>"
				+ "<mo>&lt;</mo><mi>&alpha;</mi></mrow><!-- note --></m:math>";
		PEquation eq = MathMLTrees.parse(src, new ErrorHandler(new StringBuffer()));
		assertEquals("math(mrow(msup(mi[x] mn[2]) mo[<] mi[\u03b1]))", MathMLTrees.shape(eq.root));
		StringBuffer out = new StringBuffer();
		eq.markupRoot.print("", new OutputHandler(out));
		// Whitespace is stripped before comparing, which is why the attribute runs into the tag
		// name here.
		assertEquals("<mathdisplay='block'><mrow><msup><mi>x</mi><mn>2</mn></msup><mo>&lt;</mo>"
				+ "<mi>&alpha;</mi></mrow></math>", out.toString().replaceAll("\\s", ""));
	}

	@Test(timeout = 60000)
	public void contentMarkupRendersWithParenthesesWhereNeeded() throws Exception {
		PEquation eq = MathMLTrees.parse("<apply><power/><apply><plus/><ci>x</ci><ci>y</ci></apply>"
				+ "<apply><minus/><cn>n</cn><cn>3</cn></apply></apply>", new ErrorHandler(new StringBuffer()));
		// (x+y)^(n-3): the base becomes a parenthesized row, while the exponent row gets no
		// parentheses.
		assertEquals("math(msup(mrow(mo[(] mrow(mi[x] mo[+] mi[y]) mo[)]) mrow(mn[n] mo[-] mn[3])))",
				MathMLTrees.shape(eq.root));
		eq = MathMLTrees.parse("<apply><sin/><apply><plus/><ci>a</ci><ci>b</ci></apply></apply>",
				new ErrorHandler(new StringBuffer()));
		// sin(a+b) becomes the function name, the U+2061 function application operator, and the
		// argument in parentheses.
		assertEquals("math(mrow(mi[sin] mo[\u2061] mrow(mo[(] mrow(mi[a] mo[+] mi[b]) mo[)])))",
				MathMLTrees.shape(eq.root));
	}

	@Test(timeout = 60000)
	public void malformedMathMLThrowsWithItsMessageAndReportsIt() {
		StringBuffer errors = new StringBuffer();
		String[] bad = { "<math><mi>x</mi><mo>+</math>", "<math><mi>x</mi>", "<math><mi x</mi></math>",
				"<math><mi a='1>x</mi></math>" };
		// Each expected message fragment matches the input at the same index.
		String[] says = { "does not match <mo>", "end of input before </math>", "unexpected '<' in the tag <mi>", "no closing quote" };
		for (int i = 0; i < bad.length; i++) {
			try {
				MathMLTrees.parse(bad[i], new ErrorHandler(errors));
				fail(bad[i]);
			} catch (ParseException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(says[i]));
				// The thrown message must also be in the ErrorHandler buffer. The buffer is shared
				// across the loop, so it holds earlier messages too, and contains allows for that.
				assertTrue(errors.toString(), errors.toString().contains(e.getMessage()));
			}
		}
	}

	@Test(timeout = 60000)
	public void recoverableErrorsAreReportedAndTheRestIsShown() throws Exception {
		StringBuffer errors = new StringBuffer();
		// Three problems are present: a stray ">", an unknown element and an unknown attribute.
		// Parsing goes on, mfoo is shown as an mrow, and each problem is reported.
		PEquation eq = MathMLTrees.parse("<math>><mi>x</mi><mfoo><mn>1</mn></mfoo><mi bogus='1'>y</mi></math>",
				new ErrorHandler(errors));
		assertEquals("math(mi[x] mrow(mn[1]) mi[y])", MathMLTrees.shape(eq.root));
		assertTrue(errors.toString(), errors.toString().contains("\">\" outside a token element")
				&& errors.toString().contains("Unknown element <mfoo>")
				&& errors.toString().contains("Unknown attribute bogus"));
	}

	@Test(timeout = 60000)
	public void normalizerGroupsByPrecedenceFormAndFences() throws Exception {
		// In a + b c = -d, the implied product becomes U+2062 invisible times and is grouped
		// first, then + is grouped, then = at the top. The leading minus groups as a prefix with
		// d.
		assertEquals("math(mrow(mrow(mi[a] mo[+] mrow(mi[b] mo[\u2062] mi[c])) mo[=] mrow(mo[-] mi[d])))",
				normalized("<math><mi>a</mi><mo>+</mo><mi>b</mi><mi>c</mi><mo>=</mo><mo>-</mo><mi>d</mi></math>"));
		assertEquals("math(mrow(mi[sin] mo[\u2061] mrow(mo[(] mrow(mi[x] mo[+] mn[1]) mo[)])))",
				normalized("<math><mrow><mi>sin</mi><mo>(</mo><mi>x</mi><mo>+</mo><mn>1</mn><mo>)</mo></mrow></math>"));
		assertEquals("math(mrow(mrow(mo[|] mi[x] mo[|]) mo[+] mrow(mi[n] mo[!])))",
				normalized("<math><mo>|</mo><mi>x</mi><mo>|</mo><mo>+</mo><mi>n</mi><mo>!</mo></math>"));
		// The three bad inputs are an unclosed fence, an unmatched closer and a trailing operator.
		String[] bad = { "<math><mo>(</mo><mi>x</mi></math>", "<math><mi>x</mi><mo>]</mo></math>",
				"<math><mi>x</mi><mo>+</mo></math>" };
		for (int i = 0; i < bad.length; i++) {
			try {
				normalized(bad[i]);
				fail(bad[i]);
			} catch (TNormalizationException e) {
				// Each normalization failure must name the box it failed on.
				assertTrue(e.getMessage(), e.getBox() != null);
			}
		}
	}

	static String normalized(String src) throws Exception {
		Box root = MathMLTrees.parse(src, new ErrorHandler(new StringBuffer())).root;
		Normalizer.normalize(root);
		return MathMLTrees.shape(root);
	}

	@Test(timeout = 60000)
	public void referencesAboveFFFFAndComposedFunctionsAreShown() throws Exception {
		// A reference above U+FFFF decodes to a two-char surrogate pair.
		assertEquals("\uD835\uDC00", mathml.decode("&#x1D400;"));
		StringBuffer out = new StringBuffer();
		MathMLTrees.parse("<math><mi>&#x1D400;</mi></math>", new ErrorHandler(new StringBuffer())).root
				.printSelected("", new OutputHandler(out), false, false, "", false, 1);
		// When written back, the character appears as a lowercase hex reference.
		assertTrue(out.toString(), out.toString().contains("<mi>&#x1d400;</mi>"));
		PEquation eq = MathMLTrees.parse("<apply><apply><compose/><ci>f</ci><ci>g</ci></apply><ci>x</ci></apply>",
				new ErrorHandler(new StringBuffer()));
		// Only checks that the composed function's f shows up in the tree.
		assertTrue(MathMLTrees.shape(eq.root), MathMLTrees.shape(eq.root).contains("mi[f]"));
	}
}
