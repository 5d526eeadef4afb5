/*
 * Runs the publishing wizard end to end with no user input. It sets Publisher's static handler and
 * scanner by reflection, builds a WizardFrame, fills its file fields and choices, fires "Process
 * now", then checks the page written to a temporary folder.
 */
package com.tallezo.welmefen.wizard;

import static org.junit.Assert.assertTrue;

import com.tallezo.welmefen.app.Handler;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PublisherTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void closeWindows() {
		// Disposing every open frame after each test keeps one test's windows out of the next.
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	/** What Publisher.main sets up before its licence check. */
	static void setStatic(String name, Object value) throws Exception {
		Field f = Publisher.class.getDeclaredField(name);
		f.setAccessible(true);
		// A null receiver works only because the named field is static.
		f.set(null, value);
	}

	/**
	 * The 120000 ms timeout fails the test instead of letting a stalled conversion hang the build.
	 */
	@Test(timeout = 120000)
	public void processNowConvertsAPageWithWebTeXAndMathMLAndWritesTheImages() throws Exception {
		Publisher pub = new Publisher();
		Handler handler = new Handler();
		handler.setParameters(pub, null);
		setStatic("handler", handler);
		// The scanner is built from the handler set just before, so these two steps keep this
		// order.
		setStatic("scan", new Scanner(handler));
		WizardFrame wf = new WizardFrame(pub);
		Publisher.wf = wf;

		File out = new File(dir.getRoot(), "page.html");
		wf.t_infile.setText(Pages.write(dir.getRoot()).getPath());
		wf.t_outfile.setText(out.getPath());
		wf.c_input_language.select("Auto detect");
		wf.c_output_type.select("Applets with fallback images");
		wf.c_image_type.select("PNG");
		// The OK button as event source reaches the same handler a real click would.
		wf.actionPerformed(new ActionEvent(wf.b_ok, ActionEvent.ACTION_PERFORMED, "Process now"));

		String html = Pages.assertConverted(out, "page");
		// "Translate WebTeX to MathML in applets" is on by default: the page macro \half is a fraction
		assertTrue(html, html.replaceAll("\\s", "").contains("<mo>+</mo><mfrac><mn>1</mn><mn>2</mn></mfrac>"));
	}
}
