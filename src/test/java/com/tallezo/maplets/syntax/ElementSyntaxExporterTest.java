package com.tallezo.maplets.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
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
		File classes = new File(MButton.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File out = File.createTempFile("syntax", ".xml");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), ElementSyntaxExporter.class.getName(),
				"--output", out.getPath(), "--logging", "off", classes.getPath())
				.redirectErrorStream(true).redirectOutput(new File(out.getPath() + ".log")).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());

		String xml = new String(Files.readAllBytes(out.toPath()), "UTF-8");
		Matcher button = Pattern.compile("<element[^>]*name=\"com.tallezo.maplets.elements.MButton\".*?</element>",
				Pattern.DOTALL).matcher(xml);
		assertTrue(xml, button.find());
		assertTrue(button.group().contains("abbreviation=\"Button\""));
		assertTrue(button.group().contains("<attribute") && button.group().contains("name=\"onclick\""));
	}

	/** Without --output the standard output holds the XML alone. */
	@Test
	public void writesOnlyTheXmlToStandardOutput() throws Exception {
		File classes = new File(MButton.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		File out = File.createTempFile("syntax", ".xml");
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), ElementSyntaxExporter.class.getName(),
				"--logging", "off", classes.getPath())
				.redirectOutput(out).redirectError(new File(out.getPath() + ".log")).start();
		assertTrue(p.waitFor(120, TimeUnit.SECONDS));
		assertEquals(0, p.exitValue());
		assertEquals("design", DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(out)
				.getDocumentElement().getTagName());
	}
}
