/*
 * Steps TestDrive through a test file by calling its button adapter's mouseClicked with a null
 * event on the event thread, as a click would. The test reads package-private fields to check the
 * current index, the raw, normalized and content MathML of the shown test, and the answers file it
 * writes. The second test checks that a missing file leaves the tests TestDrive holds on its own.
 */
package com.tallezo.welmefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TestDriveTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void closeWindows() {
		for (Frame f : Frame.getFrames())
			f.dispose();
	}

	@Test(timeout = 120000)
	public void stepsThroughTheTestsShowsTheSourcesAndWritesTheAnswers() throws Exception {
		TestDrive td = new TestDrive();
		// The path is relative, so the test must run from the project root.
		td.start(new String[] { "src/test/resources/com/tallezo/welmefen/testdrive-tests.txt" });

		// "next" shows the second test with its converted content ("Test Content Conversion");
		// on the event thread, as the window's own paints
		EventQueue.invokeAndWait(() -> {
			new TestDrive.TDButtonAdapter(td, "next").mouseClicked(null);
			td.testConversion = true;
			td.paint(null);
		});
		// idx is zero-based: one next from the start gives 1.
		assertEquals(1, td.idx);
		// The second test's raw MathML contains sin, and its content form is sin applied to a plus
		// b.
		assertTrue(td.oh_raw.getString(), td.oh_raw.getString().contains("<mi>sin</mi>"));
		assertTrue(td.oh_normalized.getString(), td.oh_normalized.getString().contains("<mi>"));
		assertEquals("<math><apply><sin/><apply><plus/><ci>a</ci><ci>b</ci></apply></apply></math>",
				td.oh_content.getString().replaceAll("\\s", ""));

		File answers = new File(dir.getRoot(), "answers.txt");
		// The answers path is set in the input field before the write button is clicked.
		td.ansInput.setText(answers.getPath());
		EventQueue.invokeAndWait(() -> new TestDrive.TDButtonAdapter(td, "write answers").mouseClicked(null));

		String text = new String(Files.readAllBytes(answers.toPath()), "UTF-8");
		assertTrue(text, text.contains("x squared plus one half") && text.contains("sine of a sum"));
		// Whitespace is stripped because the written XML layout is not compared. The first test's
		// content must be x squared plus one half.
		assertTrue(text, text.replaceAll("\\s", "").contains(
				"<apply><plus/><apply><power/><ci>x</ci><cn>2</cn></apply><apply><divide/><cn>1</cn><cn>2</cn></apply></apply>"));
		// After writing the answers, idx is back at 0.
		assertEquals(0, td.idx);
	}

	@Test(timeout = 120000)
	public void aMissingTestFileLeavesTheBuiltInTests() throws Exception {
		TestDrive td = new TestDrive();
		td.start(new String[] { new File(dir.getRoot(), "missing.txt").getPath() });
		// An unreadable test file leaves the six tests already in mathMLVector.
		assertEquals(6, td.mathMLVector.size());
	}
}
