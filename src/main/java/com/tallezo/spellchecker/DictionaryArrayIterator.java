package com.tallezo.spellchecker;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * DictionaryArrayIterator implements the DictionaryIterator interface using simple
 * arrays.
 */
class DictionaryArrayIterator extends DictionaryIterator {
    /**
     * The stream holds exactly this many levels of case data for each case table, so the value
     * must match the writer.
     */
    private static final int CASE_LENGTH = 32;

    /** The dictionary structure **/
    private int[][] contents = null;
    /** There are two different case tables:
        leafCaseTable - one for leaf words
        nonleafCaseTable - one for non-leaf words
      Each table is an array of arrays indexed by level.  Each
      inner array represents a map from the offset of a word (string)
      to a (compressed) identifier of it's case specification. **/
    private int[][] leafCaseTable = new int[CASE_LENGTH][];
    private int[][] nonleafCaseTable = new int[CASE_LENGTH][];
    /** This just maps a leaf index into
     * a string of values in leafTable.  The leaf table is an ordered list where
     * each leaf (in string form) is seperated by a 0.. **/
    private int[] leafIndexMapping = null;
    private byte[] leafTable = null;
    /** A flyweight to return whenever the getNode function is called **/
    private DictionaryNodeProxy proxy = null;

    /**
     * This class is used to reduce the object overhead for DictionaryArrayIterator,
     * so that one single object is instantiated and then repetitively used to
     * do whatever the DictionaryArrayIterator wants to do to it.
     */
    static class DictionaryNodeProxy extends DictionaryNode {
        
        private int level;
        private int index;

        private final DictionaryArrayIterator outer;

        DictionaryNodeProxy(DictionaryArrayIterator o) {
            super();
            outer = o;
            level = 0;
            index = 0;
        }
        
        void setPos(int l, int i) {
            level = l;
            index = i;
            // Each node takes two ints, with the flags at index i and the offset at i+1, so i must
            // be even.
            super.setFlags(outer.contents[level][index]);
            super.setOffset(outer.contents[level][index+1]);
        }

        /**
         * Writes go both to the proxy and to the backing array, so changes survive after the proxy
         * is moved.
         */
        protected void setFlags(int f) { 
            super.setFlags(f);
            outer.contents[level][index] = f;
        }
        
        protected void setOffset(int o) {
            super.setOffset(o);
            outer.contents[level][index+1] = o;
        }
    }

    DictionaryArrayIterator() {
        // There is only one proxy. Every getNode call moves it, so a node returned earlier changes
        // with the next call.
        proxy = new DictionaryNodeProxy(this);
    }

    protected boolean reserve(int levels) {
        // Levels can be allocated only once; later calls return false and leave the contents
        // unchanged.
        boolean result = (contents == null);
        if (result) {
            contents = new int[levels][];
        }
        return result;
    }

    protected boolean reserve(int level, int entries) {
        // A level can be reserved only once. For example, entries=5 allocates 10 ints: a flag and
        // an offset for each node.
        boolean result = (level >= 0) && (size() > level) && (size(level) <= 0);

        if (result) {
            contents[level] = new int[(entries << 1)];
        }
        return result;
    }

    protected int size() {
        return (contents != null) ? contents.length : -1;
    }

    protected int size(int level) {
        int result = -1;
        
        if ((level >= 0) && (level < size())) {
            result = (contents[level] != null) ? contents[level].length : -1;
        }
        return result;
    }

    protected DictionaryNode getNode(int level, int node) {
        DictionaryNodeProxy result = null;

        // Throws NullPointerException if contents or the level has not been reserved yet.
        if ((level >= 0) && (node >= 0) && (level < contents.length) &&
            ((node << 1) < contents[level].length)) {
            
            proxy.setPos(level, (node << 1));
            result = proxy;
        }
        return result;
    }


    protected String getLeaf(int leaf) {
        // Leaves longer than 256 bytes overflow the buffer.
        byte[] buffer = new byte[DictionaryIterator.MAX_LEAF_LENGTH]; /* 256 */
        String result = "";

        if ((leaf >= 0) && (leaf < leafIndexMapping.length)) {
            int index = leafIndexMapping[leaf];
            int i = 0;
            // A leaf ends at a zero byte, so the table must end in 0, or the read runs past the
            // end.
            while (leafTable[index] != 0) {
                buffer[i] = leafTable[index++];
                i++;
            }
            // Decodes with the platform default charset.
            result = new String(buffer, 0, i);
        }
        return result;
    }

    protected void loadLeafTable(ObjectInputStream in) {
        try {
            int leafCount = in.readInt();
            int tableSize = in.readInt();
            int i = 0;
            boolean startOfNewWord = true;

            leafIndexMapping = new int[leafCount];
            leafTable = new byte[tableSize];

            // Records the start index of each zero-terminated word. For example, the bytes
            // "ab\0c\0" give the mapping [0,3].
            for (int index = 0; index < tableSize; index++) {
                if (startOfNewWord) {
                    leafIndexMapping[i++] = index;
                    startOfNewWord = false;
                }
                byte b = in.readByte();
                leafTable[index] = b;
                if (b == 0) {
                    startOfNewWord = true;
                }
            }
        } catch (IOException ioe) {
            throw new IllegalStateException("Unable to load leaf table", ioe);
        }
        return;
    }

    protected void loadCaseTable(ObjectInputStream in) {
        // The leaf table comes first in the stream, so the order must match the writer.
        loadCaseTable(in, leafCaseTable);
        loadCaseTable(in, nonleafCaseTable);
    }

    protected void loadCaseTable(ObjectInputStream in, int[][] caseTable) {
        try {
            for (int level = 0; level < CASE_LENGTH; level++) {
                int dim = in.readInt();
                int[] entry = caseTable[level] = new int[dim];
                for (int i = 0; i < dim; i++) {
                    entry[i] = in.readInt();
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Unable to load case table", e);
        }
    }

    protected void saveLeafTable(ObjectOutputStream out) {
    }

    protected void saveCaseTable(ObjectOutputStream out) {
    }

    
    int getCaseID(int node, int word, boolean leaf) {
	int[][] caseTable = leaf ? leafCaseTable : nonleafCaseTable;
        int result = 0;
        int[] table = caseTable[node];
        // The entries are (word offset, case id) pairs sorted by offset. This binary search
        // returns 0 when the offset is absent.
        int dim = table.length >> 1;
        
        if (dim > 0) {
            int start = 0;
            int end = dim;
            int index = ((start + end) >> 1);

            int entry = table[(index << 1)];
            while (entry != word) {
                // The search exits when the range can no longer shrink, which prevents an endless
                // loop between two adjacent indices.
                if (entry > word) {
                    if (index == end) {
                        break;
                    }
                    end = index;
                } else {
                    if (index == start) {
                        break;
                    }
                    start = index;
                }
                index = ((start + end) >> 1);
                entry = table[(index << 1)];
            }
            if (entry == word) {
                result = table[(index << 1) + 1];
            }
        }
        return result;
    }
}
