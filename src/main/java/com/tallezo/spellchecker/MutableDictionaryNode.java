/*
 * Sets bits in the flags word inherited from DictionaryNode: 0x80000000 marks a leaf and
 * 0x40000000 marks the end of a word.
 */
package com.tallezo.spellchecker;

public class MutableDictionaryNode extends DictionaryNode {

	MutableDictionaryNode() {
	}

	MutableDictionaryNode(DictionaryNode n) {
		super(n);
	}

	void setLeaf() {
		flags = flags | 0x80000000;
	}
	
	boolean setLeaf(DictionaryVectorIterator div, byte buf[], int startPos) {
		boolean suffixOk = true;
		boolean endWord = isEndOfWord();
		
		// Determine how long the string is.
		int posLimit = 0;
		for (int pos=startPos; buf[pos] != 0; ++pos)
			++posLimit;
		
		// Suffixes under four bytes are packed into flags one normalized byte each, starting from
		// the low end, with the length stored from bit 28 up. Longer suffixes are stored by the
		// iterator and flags takes its result, so the end-of-word bit saved above has to be set
		// again afterward.
		if (posLimit < 4) {
			int bitValue = 1;
			int result   = 0;
			for (int pos=startPos; buf[pos] != 0; ++pos) {
				char bufChar = (char) buf[pos];
				int  setVal  = Normalize(bufChar);
				if (setVal < 0) {
					suffixOk   = false;
					break;
				}
				result += setVal * bitValue;
				bitValue = bitValue << 8;
			}
			if (suffixOk) {
				flags = result;
				flags |= (posLimit << 28);
			}
				
		}
		else {
			flags = div.addLeaf(new String(buf, startPos, posLimit));
		}
		
		if (endWord)
			setEndOfWord();
		setLeaf();
		return suffixOk;
	}
	
	void setEndOfWord() {
		flags = flags | 0x40000000;
	}
	
	boolean set(char c) {
		boolean success = false;
		int	 bitPos  = computeBit(c);
		if (bitPos >= 0) {
			flags |= bitPos;
			success = true;
		}
		return success;
	}
	
}
