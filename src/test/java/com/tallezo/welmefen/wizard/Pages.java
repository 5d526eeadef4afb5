package com.tallezo.welmefen.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

/** The page the publishing tests convert: two WebTeX equations (one using a page macro) and one MathML. */
public class Pages {

	/**
	 * The head comment defines the page macro \half. The three equations are the inline $...$, the
	 * display \[...\] and the <math> block.
	 */
	static final String PAGE = "<html><head><title>t</title></head>\n"
			+ "<!-- webeq \\define{\\half}{\\frac{1}{2}} -->\n"
			+ "<body><p>Inline $x^2 + \\half$ and display\n\\[ \\sum_{i=1}^n i \\]\n"
			+ "and <math><mi>a</mi><mo>+</mo><mn>1</mn></math> end.</p></body></html>\n";

	public static File write(File dir) throws Exception {
		File page = new File(dir, "source.html");
		Files.write(page.toPath(), PAGE.getBytes("UTF-8"));
		return page;
	}

	/** The converted page has three images, written beside it as base1.png .. base3.png. */
	static String assertConverted(File out, String base) throws Exception {
		String html = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// No $ or \[ left means every WebTeX equation was replaced.
		assertFalse(html, html.contains("$") || html.contains("\\["));
		for (int i = 1; i <= 3; i++) {
			assertTrue(html, html.contains("<img src=\"" + base + i + ".png\""));
			File img = new File(out.getParentFile(), base + i + ".png");
			assertTrue(img + " written", img.length() > 0);
		}
		// n occurrences of "<img " split the text into n + 1 pieces, so exactly three images.
		assertEquals(html, 3, html.split("<img ").length - 1);
		return html;
	}
}
