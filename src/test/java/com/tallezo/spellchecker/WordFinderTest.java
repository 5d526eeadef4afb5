/*
 * Checks the word finder's Lookup in a child JVM started by the test. The child's main fills the
 * panel's text field, clicks the button and prints the text area; the test reads that output. The
 * child runs in the folder that holds amewords.dict.
 */
package com.tallezo.spellchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.io.File;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class WordFinderTest {

	/** Child JVM, started in the folder holding amewords.dict: types the word, presses Lookup, prints the list. */
	public static void main(final String[] args) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// Components are taken by position: 0 is the word field, 1 is the Lookup button
				// and 2 is the result area.
				Container panel = (Container) new WordFinder().createComponents();
				((JTextField) panel.getComponent(0)).setText(args[0]);
				((JButton) panel.getComponent(1)).doClick();
				System.out.print(((JTextArea) panel.getComponent(2)).getText());
			}
		});
		// Without this exit, the AWT threads could keep the child running, and the parent's read
		// would not reach end of stream.
		System.exit(0);
	}

	@Test(timeout = 60000)
	public void lookupListsSuggestionsNearestFirst() throws Exception {
		File classes = new File(WordDictionary.class.getResource("/amewords.dict").toURI()).getParentFile();
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
				WordFinderTest.class.getName(), "recieve").directory(classes).redirectErrorStream(true).start();
		try {
			// With the \A delimiter, next returns the whole stream up to end of input. Standard
			// error is merged into this stream.
			String out = new Scanner(child.getInputStream(), "UTF-8").useDelimiter("\\A").next();
			assertTrue(child.waitFor(30, TimeUnit.SECONDS));

			String[] suggestions = out.split("\n");
			// The child should print ten suggestions, one per line, with the nearest first.
			assertEquals(out, 10, suggestions.length);
			assertEquals("receive", suggestions[0]);
		} finally {
			// Kills the child if an assertion or the timeout ends the test early.
			child.destroy();
		}
	}
}
