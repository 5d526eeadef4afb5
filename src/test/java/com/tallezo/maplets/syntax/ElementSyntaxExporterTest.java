package com.tallezo.maplets.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import com.tallezo.maplets.elements.MButton;

public class ElementSyntaxExporterTest {

	/** The exporter ends with System.exit, so it runs in its own JVM, as from the command line. */
	@Test
	public void writesTheSyntaxOfTheBuiltElements() throws Exception {
		// The output of the run goes to a ".log" file next to this one and its errors to
		// ".log.err".
		File out = File.createTempFile("syntax", ".xml");
		export(new File(out.getPath() + ".log"), "--output", out.getPath());

		String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		// DOTALL lets ".*?" cross lines; being lazy, it stops at MButton's own end tag.
		Matcher button = Pattern.compile("<element[^>]*name=\"com.tallezo.maplets.elements.MButton\".*?</element>",
				Pattern.DOTALL).matcher(xml);
		assertTrue(xml, button.find());
		assertTrue(button.group().contains("abbreviation=\"Button\""));
		assertTrue(button.group().contains("<attribute") && button.group().contains("name=\"onclick\""));
	}

	/** Without --output the standard output holds the XML alone. */
	@Test
	public void writesOnlyTheXmlToStandardOutput() throws Exception {
		File out = File.createTempFile("syntax", ".xml");
		export(out);
		// Parsing fails if anything else is printed before or after the XML; the root must be
		// "design".
		assertEquals("design", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out)
				.getDocumentElement().getTagName());
	}

	/**
	 * Runs the exporter on the built elements with the given options, its standard output to the
	 * given file and its standard error beside it, and waits for it to end well.
	 */
	private static void export(File stdout, String... options) throws Exception {
		// The directory or jar holding MButton is what the exporter scans.
		File classes = new File(MButton.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The child runs with this JVM's java and class path.
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), ElementSyntaxExporter.class.getName()));
		command.addAll(Arrays.asList(options));
		// Logging is off so that standard output holds only the XML; the path to scan comes last,
		// after the options.
		command.addAll(Arrays.asList("--logging", "off", classes.getPath()));
		Process p = new ProcessBuilder(command).redirectOutput(stdout)
				.redirectError(new File(stdout.getPath() + ".err")).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		// The exit code is checked only after the wait has succeeded.
		assertEquals(0, p.exitValue());
	}
}
