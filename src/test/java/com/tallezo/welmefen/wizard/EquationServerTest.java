/*
 * Runs EquationServer in a child JVM started by start, which uses this JVM's java binary and class
 * path, sets user.home to a temporary folder, and merges the child's output into console.txt. run
 * waits up to 90 s for the child, then returns the console text. Tests check conversion of a page,
 * placement of images, options saved and read back, page text around dollar signs and colours, and
 * the usage text on a bad argument. sizeserverTest reuses start to launch its server.
 */
package com.tallezo.welmefen.wizard;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** EquationServer ends with System.exit, so it runs in a child JVM (its trial key in a fresh home). */
public class EquationServerTest {

	/**
	 * A new folder per test serves as the child's home and working directory, so nothing carries
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** Starts a JVM running main with args, in a fresh user home, logging to the returned file. */
	static Process start(File home, String main, String... args) throws Exception {
		// The child runs on the same Java installation and class path as the tests, so it finds
		// the same classes.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.home=" + home.getPath(), "-cp", System.getProperty("java.class.path"), main));
		cmd.addAll(Arrays.asList(args));
		// Setting the working directory to home makes relative arguments such as "out/page.html"
		// and "opts.txt" resolve inside the folder. Merging stderr means console.txt holds both
		// streams.
		return new ProcessBuilder(cmd).directory(home).redirectErrorStream(true)
				.redirectOutput(new File(home, "console.txt")).start();
	}

	public static String run(File home, String... args) throws Exception {
		Process p = start(home, EquationServer.class.getName(), args);
		// waitFor returns false if the child is still running after 90 s, which fails the
		// assertion.
		assertTrue("EquationServer finished", p.waitFor(90, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(new File(home, "console.txt").toPath()), "UTF-8");
	}

	@Test(timeout = 120000)
	public void convertsAPageWithWebTeXAndMathMLAndWritesTheImages() throws Exception {
		File out = new File(dir.getRoot(), "page.html");
		String console = run(dir.getRoot(), "-imgtype", "png", "-outtype", "MathML_Applets",
				"-o", out.getPath(), Pages.write(dir.getRoot()).getPath());
		String html = Pages.assertConverted(out, "page");
		// Whitespace is stripped so that only the MathML structure of the sum with its limits is
		// compared, not its formatting.
		assertTrue(console + html, html.replaceAll("\\s", "").contains(
				"<munderover><mo>&sum;</mo><mrow><mi>i</mi><mo>=</mo><mn>1</mn></mrow><mi>n</mi></munderover>"));
	}

	@Test(timeout = 120000)
	public void writesTheImagesIntoAnExistingImgdirBesideTheOutput() throws Exception {
		File outDir = new File(dir.getRoot(), "out");
		assertTrue(new File(outDir, "img").mkdirs());
		// The relative paths put the output at out/page.html and the images in out/img, the
		// existing folder beside the output. Images page1.png through page3.png must each be
		// non-empty.
		run(dir.getRoot(), "-imgtype", "png", "-imgdir", "img", "-o", "out/page.html",
				Pages.write(dir.getRoot()).getPath());
		for (int i = 1; i <= 3; i++)
			assertTrue("image " + i, new File(outDir, "img/page" + i + ".png").length() > 0);
	}

	@Test(timeout = 120000)
	public void readsBackTheNamespaceItSaved() throws Exception {
		// The first run only saves the options to opts.txt; the second reads them back and prints
		// the page to the console.
		run(dir.getRoot(), "-namespace", "mozilla", "-saveoptions", "opts.txt", "-eq", "$x$");
		String console = run(dir.getRoot(), "-readoptions", "opts.txt", "-eq", "$x$");
		assertTrue(console, console.contains("<param name=eq value=\"x\">"));
		// the output file named on the command line beside -readoptions is still written
		run(dir.getRoot(), "-readoptions", "opts.txt", "-o", "out.html", "-eq", "$x$");
		String html = new String(Files.readAllBytes(new File(dir.getRoot(), "out.html").toPath()), "UTF-8");
		assertTrue(html, html.contains("<param name=eq value=\"x\">"));
	}

	@Test(timeout = 120000)
	public void convertsAPageWhoseBodyEndsWithAThreeDigitColour() throws Exception {
		File page = new File(dir.getRoot(), "source.html");
		Files.write(page.toPath(), "<html><body bgcolor=#ffc>$x$</body></html>\n".getBytes("UTF-8"));
		String console = run(dir.getRoot(), page.getPath());
		// The tag with its three-digit colour must come through unchanged, directly followed by
		// the applet for $x$.
		assertTrue(console, console.contains("<body bgcolor=#ffc><applet "));
	}

	@Test(timeout = 120000)
	public void keepsTheTextAfterADollarThatOpensNoEquation() throws Exception {
		File page = new File(dir.getRoot(), "source.html");
		Files.write(page.toPath(), "<html><body>It costs $5 <b>today</b>.</body></html>\n".getBytes("UTF-8"));
		run(dir.getRoot(), "-o", "out.html", page.getPath());
		String html = new String(Files.readAllBytes(new File(dir.getRoot(), "out.html").toPath()), "UTF-8");
		// "$5" opens no equation, so the text after it, including the tag, must be kept as
		// written.
		assertTrue(html, html.contains("It costs $5 <b>today</b>.</body></html>"));
	}

	@Test(timeout = 120000)
	public void aBadArgumentPrintsTheUsage() throws Exception {
		String console = run(dir.getRoot(), "-align", "sideways", "-eq", "$x$");
		assertTrue(console, console.contains("Usage:  java EquationServer [options] -eq 'equation' | sourcefile"));
	}
}
