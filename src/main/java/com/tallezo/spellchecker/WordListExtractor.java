package com.tallezo.spellchecker;

/**
   Cleans up a word list: keeps only the first word of each line,
   and only when that word starts with a lower case letter.
 */

public class WordListExtractor extends FileConverter {

	public boolean processLine() {
		boolean result = false;
		int current = 0;
		byte inputChar = getAt(current);

		// Skips leading control and space bytes, but stops at the 0 terminator.
		while ((inputChar <= ' ') && (inputChar != 0))
			inputChar = getAt(++current);

		// The current word must start with a lower case letter.
		if ((inputChar >= 'a') && (inputChar <= 'z')) {
			do {
				inputChar = getAt(++current);
			} while (inputChar > ' ');
			
			// Check if we have found a valid word
			if (inputChar <= ' ') {
				setAt(current, (byte) 0);
				result = true;
			}
		}
		return result;
	}
}
