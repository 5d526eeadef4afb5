package com.tallezo.spellchecker;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class WordDictionaryTest {

	@Test
	public void findNearestKeepsTheNearestWithinMax() {
		// findNearest takes the word, the number of results to keep and the largest distance
		// allowed.
		WordDictionary dictionary = WordDictionary.getDictionary("amewords.dict");

		// a queue of one slot must still replace its word by a nearer one
		assertEquals(Arrays.asList("receive"), dictionary.findNearest("recieve", 1, 6));
		// words farther than the threshold are left out
		assertEquals(Arrays.asList("receive", "relieve"), dictionary.findNearest("recieve", 10, 1));
	}
}
