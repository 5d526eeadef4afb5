package com.tallezo.spellchecker;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Base class for nodes in the dictionary data-structure
 *
 */

public class DictionaryNode {
    /**
     * The high bits are for leaf, end of word and inline length. Bits 0 to 25 are the children a
     * to z.
     */
    protected static final int LeafBit = 0x80000000;
    protected static final int EndOfWordBit = 0x40000000;
    /**
     * The field holds 0 to 3 characters stored inline, as used by getLeaf.
     */
    protected static final int LengthBits = 0x30000000;

    /** Defines the array bounds for wildcard searches **/
    protected static final int LOWWILDCARD = 0x00;
    protected static final int HIGHWILDCARD = 0x1b;
    
    protected int flags;
    protected int offset;

    private static int[] bitLookup = null;
    private static int[] normalizeLookup = null;
    private static int refcount = 0;

    public DictionaryNode(DictionaryNode db) {
        init();
        if (db != null) {
            offset = db.offset;
            if (!(db.isLeaf())) {
                // Skips past the children of db: 0x04000000 is bit 26, so every letter bit is
                // counted.
                offset += db.numSetBits(0x04000000);
            }
        }
    }

    public DictionaryNode() {
        init();
    }

    void init() {
        // The lookup tables are shared and built once; refcount tracks the live nodes so finalize
        // can free them. Both are guarded by the class lock.
        synchronized (DictionaryNode.class) {
            if (refcount++ == 0) {
                initLookupTable();
                initNormalizeTable();
            }
        }
        // These aren't static vars, but rather are used the same way for both types.
        offset = 0;
        flags = 0;
    }
    
    public void finalize() {
        synchronized (DictionaryNode.class) {
            if (--refcount == 0) {
                bitLookup = null;
                normalizeLookup = null;
            }
        }
    }

    /**
     * Returns whether this node is a terminal leaf in the dictionary.
     */
    boolean isLeaf() {
        return ((flags & LeafBit) != 0);
    }

    /**
     * Returns whether this node is an end-node, meaning the currently parsed string
     * while matching the tree results in real English word.
     */
    boolean isEndOfWord() {
        return ((flags & EndOfWordBit) != 0);
    }
    
    /**
     * Returns the String value this node stores, in the case there is no
     * case structure imbedded.
     *
     * <p>
     * Short leaves are packed directly into the flags; otherwise the identifier
     * is taken by striping the leaf bits and then indexing the iterator.
     */
    String getLeaf(DictionaryIterator di) {
        // inline leaves hold up to 3 characters packed into the flags
        char[] lbuf = new char[5];
        String result;
        
        // A nonzero length means the characters are packed 8 bits apart, 5 bits each, as 'a' plus
        // the value.
        int len = ((flags & LengthBits) >> 28);

        if (len != 0) {
            long tmp = flags;
            int i = 0;
            while (len != 0) {
                lbuf[i++] = (char)(((tmp & 0x001f) + 'a'));
                tmp >>= 8;
                len--;
            }  
            result = new String(lbuf, 0, i);
        } else {
            // Otherwise the low 30 bits index the iterator's leaf table.
            result = di.getLeaf((flags & 0x3fffffff));
        }
        
        return result;
    }

            
    /**
     * Returns whether the specified character exists as a non-leaf node underneath this one.
     */
    boolean isSet(char ch) {
        boolean result = false;
        int bit = computeBit(ch);
        
        if (bit >= 0) {
            result = ((flags & bit) != 0);
        }
        return result;
    }

    boolean isClear() {
        // This ignores the leaf and end-of-word bits, so it tests only the length and child bits.
        return (flags & 0x3fffffff) == 0;
    }

    /**
     * Returns the offset of the child node for the given character, or -1.
     */
    public long nextOffset(char ch) {
        long result = -1;
        int bit = computeBit(ch);
        
        if ((bit >= 0) && ((flags & bit) != 0)) {
            // Children are stored in letter order from offset. For example, with a and c set, 'c'
            // gives offset+1.
            result = offset + numSetBits(bit);
        } else if (bit == 0) {
            result = offset;
        }
        return result;
    }

    /**
     * Save this DictionaryNode instance into the provided ObjectOutputStream.
     */
    void Save(ObjectOutputStream o) {
        try {
            o.writeInt(flags);
            o.writeInt(offset);
        } catch (IOException ioe) {
        }
    }

    /**
     * Option for using a specific DictionaryNode object as a flyweight to perform
     * operatoins on the given ObjectInputStream.
     */
    static void Load(WordDictionary dict, int level, int offset, ObjectInputStream in) {
        try {
            DictionaryNode result = dict.getNode(level, offset);
        
            result.setFlags(in.readInt());
            result.setOffset(in.readInt());
        } catch (IOException ioe) {
        }
    }

    /** Overridden by the DictionaryNodeProxy class to write the value through
     * to its backing array. */
    protected void setFlags(int val) { flags = val; }

    /** Overridden by the DictionaryNodeProxy class to write the value through
     * to its backing array. **/
    protected void setOffset(int val) { offset = val; }

    
    /**
     * Normalize a character into an integer.  This is distinct from ASCII 
     * ordering because it needs to order the alphabet on a single line so
     * flags apply correcly.
     * <P>
     * Negative return values are invalid characters.
     */
    protected int Normalize(char ch) {
        // A char of 0x100 or above is outside the table and is invalid.
        return (ch < normalizeLookup.length) ? normalizeLookup[ch] : -1;
    }

    protected int numSetBits(int mask) {
        int result = 0;
        
        // Count only the set flag bits below the given bit
        mask--;
        mask = (mask & flags);
        // A negative value stops the loop, so a mask with bit 31 set counts nothing.
        while (mask > 0) {        
            result += bitLookup[(mask & 0xff)];
            mask >>= 8;
        }
        return result;
    }

    /**
     * Calculate the flag bit of this character, or -1 for an invalid
     * character.
     */
    protected int computeBit(char ch) {
        int index = Normalize(ch);

        return (index >= 0) ? (1 << index) : -1;
    }

    private void initLookupTable() {
        if (bitLookup == null) {
            int end = 0x100;
            int step = 0x100;
            int portion = (end >> 1);
            int index;
            int subindex;
            int limit;

            bitLookup = new int[end];

            for (index = 0; index < end; index++) {
                bitLookup[index] = 0;
            }
            
            // For each power-of-two portion, every block of that bit's set values gains one. This
            // leaves the popcount of every byte.
            while (portion != 0) {
                index = portion;
                while (index < end) {
                    for (subindex = index, limit = 0; limit < portion; limit++, subindex++) {
                        bitLookup[subindex]++;
                    }
                    index += step;
                }
                portion = (portion >> 1);
                step = (step >> 1);
            }
        }
    }

    private void initNormalizeTable() {
	// Create a lookup table so that text can be normalized by a process of elimination
        char index = 0;
        normalizeLookup = new int[0x100];

        for (index = 0; index < 0x100; index++) {
            normalizeLookup[index] = -1;
        }
	// UPPER case characters
	for (index = 'A'; index <= 'Z'; index++) {
	    normalizeLookup[index] = (index - 'A');
	}
	// lower case characters
	for (index = 'a'; index <= 'z'; index++) {
	    // Upper and lower case map to the same bit, so lookups are case-insensitive.
	    normalizeLookup[index] = (index - 'a');
	}
    }

}
