/*
 * Builds a dictionary file from a word list with DictionaryBuilder.main, loads it with
 * WordDictionary.Load, and checks find against both the listed words and near misses of them. Each
 * test gets a fresh temporary folder, so build can reuse fixed file names.
 */
package com.tallezo.spellchecker;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DictionaryBuilderTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	// prefixes of other words, short and long leaves, capitals and a non-alphabetic entry
	private static final String[] WORDS = { "a", "cat", "cater", "caterpillar", "cats", "don't", "McDonald", "Paris", "zebra" };

	@Test
	public void loadedDictionaryFindsEveryListedWord() throws Exception {
		WordDictionary dictionary = build();

		for (String word : WORDS) {
			assertTrue(word, dictionary.find(word, 0));
		}
		// Each of these must be absent: a prefix (ca), a word one letter longer (caterpillars), a
		// changed last letter (catz), a dropped apostrophe (dont) and an unlisted letter (b).
		for (String word : new String[] { "ca", "caterpillars", "catz", "dont", "b" }) {
			assertFalse(word, dictionary.find(word, 0));
		}
	}

	@Test
	public void storedCapitalsMustBeTyped() throws Exception {
		WordDictionary dictionary = build();

		// A lower-case entry matches capitalised forms. A capital stored in the entry must be
		// typed, though: Paris matches PARIS but not paris.
		assertTrue(dictionary.find("PARIS", 0));
		assertTrue(dictionary.find("Zebra", 0));
		assertFalse(dictionary.find("paris", 0));
		assertFalse(dictionary.find("Mcdonald", 0));
	}

	@Test
	public void lastWordWithoutANewLineIsKept() throws Exception {
		assertTrue(build("").find("zebra", 0));
	}

	private WordDictionary build() throws Exception {
		return build("\n");
	}

	/**
	 * Writes the words as ASCII, one per line, with end after the last word. With an empty end the
	 * file has no final newline.
	 */
	private WordDictionary build(String end) throws Exception {
		File list = dir.newFile("words.txt");
		File dict = new File(dir.getRoot(), "words.dict");
		Files.write(list.toPath(), (String.join("\n", WORDS) + end).getBytes("US-ASCII"));

		DictionaryBuilder.main(new String[] { list.getPath(), dict.getPath() });

		return WordDictionary.Load(dict.getPath());
	}
}
