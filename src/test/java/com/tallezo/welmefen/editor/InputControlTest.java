package com.tallezo.welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import applethost.AppletHost;

import com.tallezo.welmefen.parser.mathml.MathMLTrees;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.util.ErrorHandler;

import java.awt.Event;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;

public class InputControlTest {

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test(timeout = 120000)
	public void appletInItsHostGetsAndSetsMathML() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("eq", "<math><mrow><msqrt><mi>x</mi></msqrt><mo>+</mo><mn>1</mn></mrow></math>");
		InputControl applet = new InputControl();
		AppletHost host = new AppletHost(applet, params, 500, 200);
		host.start();
		assertEquals(shape(params.get("eq")), shape(applet.getMathML()));

		// typing at the cursor
		for (char c : "-y".toCharArray())
			applet.handleEvent(new Event(applet.eq, System.currentTimeMillis(), Event.KEY_PRESS, 0, 0, c, 0));
		String typed = applet.getMathML();
		assertTrue(typed, typed.contains("<mi>y</mi>") && typed.contains("<msqrt>"));

		String given = "<math><mfrac><mi>a</mi><mi>b</mi></mfrac></math>";
		applet.setMathML(given);
		assertEquals(shape(given), shape(applet.getMathML()));
		host.close();
	}

	static String shape(String mathml) throws Exception {
		Box b = MathMLTrees.parse(mathml, new ErrorHandler(new StringBuffer())).root;
		Box.normalize(b);
		return MathMLTrees.shape(b);
	}
}
