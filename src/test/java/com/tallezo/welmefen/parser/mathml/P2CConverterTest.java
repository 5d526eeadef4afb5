/*
 * Tests P2CConverter, which turns presentation boxes into content MathML, by going through the
 * editor. The tests cover whole-equation saves from EditorFrame, the syntax check that marks the
 * box it failed on, operator, fence and function conversion, and the errors reported on boxes.
 * convert normalizes and converts a copy of the panel's root into a fresh ContentBox. check
 * installs a copy as the root for validateSyntax and puts the saved root back in finally.
 */
package com.tallezo.welmefen.parser.mathml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.tallezo.welmefen.action.SyntaxInfo;
import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.app.EditorPanel;
import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.constants.TNormalizationException;
import com.tallezo.welmefen.editor.EditorFrame;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.Normalizer;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Frame;

import org.junit.After;
import org.junit.Test;

public class P2CConverterTest {

	/**
	 * Disposes every frame the editor classes opened, even after a failed test.
	 */
	@After
	public void closeWindows() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test(timeout = 120000)
	public void editorSavesContentMathML() {
		EditorFrame frame = new EditorFrame(null, null);
		frame.eqInsertEquation("<math><msup><mi>x</mi><mn>2</mn></msup><mo>+</mo>"
				+ "<mfrac><mn>1</mn><mn>2</mn></mfrac></math>", true);
		// Whitespace is removed before comparing. x^2 + 1/2 must become plus applied to power(x,
		// 2) and divide(1, 2), in source order.
		assertEquals("<math><apply><plus/><apply><power/><ci>x</ci><cn>2</cn></apply>"
				+ "<apply><divide/><cn>1</cn><cn>2</cn></apply></apply></math>",
				frame.getContentMathML().replaceAll("\\s", ""));
	}

	@Test(timeout = 120000)
	public void syntaxCheckMarksTheBoxItFailedOn() throws Exception {
		EditorPanel panel = new EditorPanel();
		// a trailing operator (found while the check normalizes) and an operator with no content form
		check(panel, "<mi>x</mi><mo>+</mo>", "+");
		assertEquals("'\u00b1' has no content MathML form", check(panel, "<mi>a</mi><mo>\u00b1</mo><mi>b</mi>", "\u00b1"));

		// the editor's own check marks the same box in the copy it shows
		Equation eq = panel.getMathMLDocument();
		// Saves the root shown before highlightSyntax. The marked box in the new root must point
		// back to the matching box in this saved tree.
		Box safe = eq.root;
		panel.highlightSyntax(true);
		Box marked = find(eq.root, "\u00b1");
		assertEquals(SyntaxInfo.ERROR, marked.getSyntaxInfo().errorStatus);
		assertSame(find(safe, "\u00b1"), marked.getBackPtr());
		// The failed check also leaves a message in the equation's message handler.
		assertTrue(eq.mh.hasMessages());
	}

	/** runs the check as the editor does, on a copy installed as the root; gives the message */
	private static String check(EditorPanel panel, String row, String boxText) {
		// Loads the row, then swaps in a copy of the root, so marks land on the copy the same way
		// they do in the editor's own check.
		panel.setMathML("<math>" + row + "</math>");
		EEquation eq = (EEquation) panel.getMathMLDocument();
		Box safe = eq.root;
		eq.setRoot(safe.getCopy(), new ContentBox());
		Box box;
		String message;
		try {
			new P2CConverter().validateSyntax(eq);
			// This line is reached only if neither exception was thrown. The two catch clauses do
			// not take AssertionError, so it fails the test; finally still runs.
			throw new AssertionError(row + " passed the check");
		} catch (TNormalizationException e) {
			box = e.getBox();
			message = e.getString();
		} catch (P2CConverterException e) {
			box = e.getBox();
			message = e.getString();
		} finally {
			// Runs on every path, so the panel always gets its original root back.
			eq.setRoot(safe, new ContentBox(eq));
		}
		// The box carried by the exception belongs to the copy. It must be the box whose text was
		// named, and it must carry ERROR status.
		assertEquals(boxText, box.udata);
		assertEquals(SyntaxInfo.ERROR, box.getSyntaxInfo().errorStatus);
		return message;
	}

	@Test(timeout = 120000)
	public void readsOperatorsByPrecedenceFencesAndFunctions() throws Exception {
		EditorPanel panel = new EditorPanel();
		// unary minus over an implied product, postfix factorial, left-to-right minus
		assertEquals("<apply><plus/><apply><minus/><apply><times/><ci>a</ci><ci>b</ci></apply></apply>"
				+ "<apply><factorial/><ci>c</ci></apply></apply>",
				convert(panel, "<mo>-</mo><mi>a</mi><mi>b</mi><mo>+</mo><mi>c</mi><mo>!</mo>"));
		// In 2(a-b-c), minus groups left to right as (a-b)-c, and the number before the
		// parenthesis becomes an implied times.
		assertEquals("<apply><times/><cn>2</cn><apply><minus/><apply><minus/><ci>a</ci><ci>b</ci></apply>"
				+ "<ci>c</ci></apply></apply>",
				convert(panel, "<mn>2</mn><mo>(</mo><mi>a</mi><mo>-</mo><mi>b</mi><mo>-</mo><mi>c</mi><mo>)</mo>"));
		// a relation chain, absolute value, a function with two arguments and a root
		assertEquals("<apply><leq/><apply><abs/><ci>x</ci></apply><apply><max/><ci>a</ci><ci>b</ci></apply>"
				+ "<apply><root/><degree><cn>3</cn></degree><ci>y</ci></apply></apply>",
				convert(panel, "<mo>|</mo><mi>x</mi><mo>|</mo><mo>\u2264</mo><mi>max</mi><mo>(</mo><mi>a</mi>"
						+ "<mo>,</mo><mi>b</mi><mo>)</mo><mo>\u2264</mo><mroot><mi>y</mi><mn>3</mn></mroot>"));
	}

	@Test(timeout = 120000)
	public void reportsWhatCannotBeConvertedOnItsBox() throws Exception {
		EditorPanel panel = new EditorPanel();
		// A "(" closed by "}" is reported on the opening fence.
		assertFails(panel, "<mo>(</mo><mi>a</mi><mo>+</mo><mi>b</mi><mo>}</mo>", "(", "Unmatched '('");
		assertFails(panel, "<mi>a</mi><mo>,</mo><mi>b</mi>", ",", "',' outside a fence");
		// A null box text skips the box check, so only the message is compared.
		assertFails(panel, "<munder><mi>a</mi><mi>b</mi></munder>", null, "<munder> has no content MathML form");
	}

	private static String convert(EditorPanel panel, String row) throws Exception {
		// The Equation is fetched before setMathML, and the test relies on its root holding the
		// new row afterwards.
		Equation eq = panel.getMathMLDocument();
		panel.setMathML("<math>" + row + "</math>");
		// Normalizing a copy leaves the panel's own tree ungrouped.
		Box copy = eq.root.getCopy();
		Normalizer.normalize(copy);
		ContentBox target = new ContentBox(eq);
		new P2CConverter().convert(copy, target);
		StringBuffer out = new StringBuffer();
		// Only the first child of the target is printed, which is why the expected strings have no
		// math wrapper.
		target.getChild(0).print("", new OutputHandler(out));
		return out.toString().replaceAll("\\s", "");
	}

	private static void assertFails(EditorPanel panel, String row, String boxText, String message)
			throws Exception {
		try {
			// convert runs first. If it throws P2CConverterException, fail never runs. If it
			// succeeds, fail's AssertionError passes the catch below and reports the content that
			// was produced.
			fail(row + " gave " + convert(panel, row));
		} catch (P2CConverterException e) {
			assertEquals(message, e.getString());
			if (boxText != null)
				assertEquals(boxText, e.getBox().udata);
		}
	}

	/**
	 * Depth-first, pre-order search that returns the first box whose udata equals text, or null if
	 * none does.
	 */
	private static Box find(Box b, String text) {
		if (text.equals(b.udata))
			return b;
		for (int i = 0; i < b.getNumChildren(); i++) {
			Box found = find(b.getChild(i), text);
			if (found != null)
				return found;
		}
		return null;
	}
}
