/*
 * Builds a word list from command-line arguments taken in order. "+file" adds the file's words,
 * "-file" removes them, and any other argument writes the current list to that file, so each dump
 * reflects only the arguments before it. Words are kept in a TreeMap from lowercase form to the
 * spelling to write, which sorts the output by lowercase key.
 */
package com.tallezo.spellchecker;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.TreeMap;

public class WordListCombiner {

	protected TreeMap words;
	
	public static void main(String args[]) {

		WordListCombiner wlc = new WordListCombiner();

		for (String s : args) {
			switch (s.charAt(0)) {
			case '+':
				wlc.addWords(s.substring(1));
				break;
			case '-':
				wlc.removeWords(s.substring(1));
				break;
			default:
				wlc.dump(s);
				break;
			}
		}
	}

	public WordListCombiner() {
		words = new TreeMap();
	}

	public boolean addWords(String fileName) {
		return processFile(fileName, true);
	}

	public boolean removeWords(String fileName) {
		return processFile(fileName, false);
	}

	public boolean dump(String dictFileName) {
		boolean success = true;
		try {
			FileWriter fw = new FileWriter(dictFileName);
			for (String s : (Collection<String>) words.values()) {
				// CR LF input leaves an empty entry from each LF, and that entry is skipped here.
				if (s.length() > 0) {
					fw.write(s);
					fw.write("\r\n");
					fw.flush();
				}
			}
		} catch (IOException e) {
			System.out.println("Exception thrown in dump()");
			success = false;
		}
		return success;
	}

	protected boolean processFile(String fileName, boolean add) {
		boolean success = true;
		try {
			byte lineBuffer[] = new byte[256];
			FileInputStream fis = new FileInputStream(fileName);

			while (true) {
				int pos = 0;
				int inputChar;
				do {
					inputChar = fis.read();
					lineBuffer[pos++] = (byte) inputChar;
				} while (inputChar >= ' ');

				// A line cut off by the end of the file without a line break is not added.
				if (inputChar == -1) {
					fis.close();
					break;
				} else {
					--pos; // do not copy the new-line char
					lineBuffer[pos] = 0;
					String word = new String(lineBuffer, 0, pos);
					String wordLow = word.toLowerCase();
					boolean idPresent = (words.get(wordLow) != null);
					if (add) {
						// An existing entry is replaced only by an all-lowercase spelling: after
						// "Paris", "paris" wins, but after "paris", "Paris" is ignored.
						if (!idPresent || word.equals(wordLow)) {
							words.put(wordLow, word);
						}
					} else {
						if (idPresent) {
							words.remove(wordLow);
						}
					}
				}
			}

		} catch (IOException e) {
			System.out.println("Exception thrown in processFile()");
			success = false;
		}
		return success;
	}

}
