/*
 * Runs WordListCombiner.main with a list to add (+ prefix), a list to remove (- prefix) and a bare
 * output path last, then compares the written bytes.
 */
package com.tallezo.spellchecker;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WordListCombinerTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void addsRemovesAndWritesTheSortedList() throws Exception {
		File a = write("a.txt", "Pear\r\nbanana\r\nApple\r\napple\r\n");
		File b = write("b.txt", "BANANA\n");
		File out = new File(dir.getRoot(), "out.txt");

		// Removal ignores case, so BANANA removes banana. Of Apple and apple, only the lower-case
		// spelling is kept. Lines end in CRLF.
		WordListCombiner.main(new String[] { "+" + a, "-" + b, out.getPath() });

		// one spelling a word, the lower-case one winning, sorted without regard to case
		assertEquals("apple\r\nPear\r\n", new String(Files.readAllBytes(out.toPath()), "US-ASCII"));
	}

	private File write(String name, String text) throws Exception {
		File f = dir.newFile(name);
		Files.write(f.toPath(), text.getBytes("US-ASCII"));
		return f;
	}
}
