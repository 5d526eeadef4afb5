/*
 * Drives the InputControl applet inside an AppletHost. Each test starts the applet with an eq
 * parameter, then reads or replaces its MathML, or types keys by sending KEY_PRESS events straight
 * to the applet. Results are compared through shape, which parses MathML into a box tree,
 * normalizes it and writes out its structure, so the check compares trees rather than raw text.
 */
package com.tallezo.welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import applethost.AppletHost;

import com.tallezo.welmefen.parser.mathml.MathMLTrees;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.util.ErrorHandler;

import java.awt.Event;
import java.awt.Window;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class InputControlTest {

	@After
	public void closeWindows() {
		// Runs after every test, including failed ones that skipped host.close(), so no host
		// window carries over into the next test.
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test(timeout = 120000)
	public void appletInItsHostGetsAndSetsMathML() throws Exception {
		String eq = "<math><mrow><msqrt><mi>x</mi></msqrt><mo>+</mo><mn>1</mn></mrow></math>";
		InputControl applet = new InputControl();
		AppletHost host = start(applet, eq);
		// Round trip: the equation given as the eq parameter comes back out of getMathML with the
		// same shape.
		assertEquals(shape(eq), shape(applet.getMathML()));

		// typing at the cursor
		type(applet, "-y");
		String typed = applet.getMathML();
		// The typed identifier must appear and the existing msqrt must survive. The full MathML is
		// the failure message.
		assertTrue(typed, typed.contains("<mi>y</mi>") && typed.contains("<msqrt>"));

		String given = "<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>";
		applet.setMathML(given);
		assertEquals(shape(given), shape(applet.getMathML()));
		host.close();
	}

	@Test(timeout = 120000)
	public void malformedMathMLAtTheCursorKeepsTheEquation() throws Exception {
		InputControl applet = new InputControl();
		AppletHost host = start(applet, "<math><mi>x</mi></math>");
		// The inserted text has an unclosed mo. Typing "+y" afterwards must give x + y with
		// nothing from the failed insert between them.
		applet.insertMathMLAtCursor("<math><mi>z</mi><mo>+</math>");
		type(applet, "+y");
		// Whitespace is stripped so the contains check does not depend on how getMathML lays out
		// its output.
		String mathml = applet.getMathML().replaceAll("\\s+", "");
		assertTrue(mathml, mathml.contains("<mi>x</mi><mo>+</mo><mi>y</mi>"));
		host.close();
	}

	@Test(timeout = 120000)
	public void escapedMathMLKeepsTheSpacesOfText() throws Exception {
		InputControl applet = new InputControl();
		AppletHost host = start(applet, "<math><mtext>5% of a b</mtext></math>");
		// The escaped form must URL-decode back to exactly the packed form.
		assertEquals(applet.getPackedMathML(), URLDecoder.decode(applet.getEscapedMathML(), "UTF-8"));
		// The percent sign and the single spaces inside mtext must survive packing unchanged.
		assertTrue(applet.getPackedMathML(), applet.getPackedMathML().contains("<mtext>5% of a b</mtext>"));
		host.close();
	}

	/** the applet started in its host with the equation as its eq parameter */
	static AppletHost start(InputControl applet, String eq) throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("eq", eq);
		AppletHost host = new AppletHost(applet, params, 500, 200);
		host.start();
		return host;
	}

	/** the keys typed at the cursor */
	static void type(InputControl applet, String keys) {
		// Each character becomes one KEY_PRESS event aimed at applet.eq, with the character as the
		// key. The events go directly to handleEvent, not through the AWT event queue.
		for (char c : keys.toCharArray())
			applet.handleEvent(new Event(applet.eq, System.currentTimeMillis(), Event.KEY_PRESS, 0, 0, c, 0));
	}

	/**
	 * Both sides of an assertEquals go through this same parse, normalize and shape sequence.
	 * Parse errors go into a throwaway buffer.
	 */
	static String shape(String mathml) throws Exception {
		Box b = MathMLTrees.parse(mathml, new ErrorHandler(new StringBuffer())).root;
		Box.normalize(b);
		return MathMLTrees.shape(b);
	}
}
