/*
 * Publishes a page with EquationServer into a temporary folder. Each applet tag it writes is then
 * loaded into a ViewerControl, hosted by AppletHost with that tag's parameters and size. The test
 * checks the layout, the absence of errors and the drawn pixels for each one. A second test hands
 * the applet malformed MathML and expects the parser's message in the visible error area. Windows
 * opened by the hosts are disposed after each test.
 */
package com.tallezo.welmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import applethost.AppletHost;

import com.tallezo.welmefen.app.ViewerPanelTest;
import com.tallezo.welmefen.wizard.EquationServerTest;
import com.tallezo.welmefen.wizard.Pages;

import java.awt.Dimension;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ViewerControlTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	/** The applet tags EquationServer writes for a page with WebTeX (using a page macro) and MathML. */
	@Test(timeout = 180000)
	public void showsEachEquationOfAPublishedPageAtItsPointSize() throws Exception {
		File out = new File(dir.getRoot(), "page.html");
		String console = EquationServerTest.run(dir.getRoot(), "-expand", "false", "-size", "36",
				"-o", out.getPath(), Pages.write(dir.getRoot()).getPath());
		// The console output and the file are joined, so a tag found in either counts toward the
		// three expected.
		String html = console + new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// The reluctant .*? stops each match at the first </applet>, so neighbouring tags are
		// matched separately.
		Matcher tag = Pattern.compile("<applet code=\"com.tallezo.welmefen.ViewerControl\" width=(\\d+) height=(\\d+).*?</applet>",
				Pattern.DOTALL).matcher(html);
		int shown = 0;
		for (; tag.find(); shown++) {
			Map<String, String> params = new HashMap<String, String>();
			// A value is either quoted (group 2, quotes dropped) or bare up to whitespace (group
			// 3).
			Matcher param = Pattern.compile("<param name=(\\w+) value=(?:\"([^\"]*)\"|(\\S+))").matcher(tag.group());
			while (param.find())
				params.put(param.group(1), param.group(2) != null ? param.group(2) : param.group(3));
			// The tag's width and height are what the applet's equation must give as its preferred
			// size.
			Dimension size = new Dimension(Integer.parseInt(tag.group(1)), Integer.parseInt(tag.group(2)));
			ViewerControl applet = new ViewerControl();
			AppletHost host = new AppletHost(applet, params, size.width, size.height);
			host.start();
			// laid out and drawn as the publisher laid it out at 36 points
			assertEquals(tag.group(), size, applet.eq.getPreferredSize());
			assertFalse(applet.err.getString(), applet.err.errorOccurred);
			// More than 20 dark pixels shows the equation was drawn, not only laid out.
			assertTrue(ViewerPanelTest.inked(applet.eq.getFace()) > 20);
			// The host is closed before the next tag is loaded.
			host.close();
		}
		// Exactly three tags must be found, the page must use the webtex parser, and it must carry
		// macros.
		assertTrue(html, shown == 3 && html.contains("<param name=parser value=\"webtex\">")
				&& html.contains("<param name=macros value="));
	}

	@Test(timeout = 60000)
	public void anEquationTheParserRefusesShowsTheParsersError() throws Exception {
		Map<String, String> params = new HashMap<String, String>();
		params.put("parser", "mathml");
		// The closing </math> is missing.
		params.put("eq", "<math><mi>x</mi>");
		ViewerControl applet = new ViewerControl();
		new AppletHost(applet, params, 200, 100).start();
		// The error component must be showing, not just holding the text.
		assertTrue(applet.err.getString(), applet.err.isShowing()
				&& applet.err.getString().contains("end of input before </math>"));
	}
}
