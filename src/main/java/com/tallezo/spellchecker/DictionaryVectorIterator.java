/*
 * Holds the dictionary trie as a Vector of levels, each a Vector of MutableDictionaryNode,
 * together with a Vector of leaf strings and per-level case tables, so a builder can grow it one
 * node at a time. A level must exist through addLevel before addNode or reserve(level, n) can fill
 * it. addLeaf returns the index a leaf is stored under, and addCase appends pairs to a case table.
 * The save methods write leaf and case tables in the same layout the load methods read back:
 * counts first, then data. getCaseID here answers 0 for any input.
 */
package com.tallezo.spellchecker;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Vector;

/**
 * DictionaryVectorIterator implements the DictionaryIterator interface using
 * Vectors, to allow compiled words to easily exist in memory for fast
 * and easy access.
 */
class DictionaryVectorIterator extends DictionaryIterator {
    /**
     * Both load and save walk exactly this many levels per case table, so addCase needs a level
     * below 32.
     */
    private static final int CASE_LENGTH = 32;

    /**
     * Stays null until addLevel runs, directly or through reserve(level) with level above 0;
     * size(), size(level), getNode and addNode dereference it without a check.
     */
    private Vector contents = null;
    private Vector leafTable = new Vector();
    private Vector[] leafCaseTable = new Vector[CASE_LENGTH];
    private Vector[] nonleafCaseTable = new Vector[CASE_LENGTH];


    /**
     * Acts only while no level exists: reserve(3) on a fresh iterator adds three empty levels and
     * returns true, and a second call returns false and adds nothing.
     */
    protected boolean reserve(int level) {
        boolean result = (contents == null);

        if (result) {
            for (int i = 0; i < level; i++) {
                addLevel();
            }
        }
        return result;
    }

    protected boolean reserve(int level, int dimension) {
        // Succeeds only for an existing level that is still empty; e.g. with two levels,
        // reserve(1, 4) fills level 1 with four blank nodes.
        boolean result = (level >= 0) && (size() > level) && (size(level) <= 0);

        if (result) {
            Vector cur = (Vector)contents.elementAt(level);
            for (int i = 0; i < dimension; i++) {
                cur.add(new MutableDictionaryNode(null));
            }
        }
        return result;
    }

    protected int size() {
        return contents.size();
    }

    protected int size(int level) {
        int result = -1;
        
        if ((level >= 0) && (level < contents.size())) {
            result = ((Vector)contents.elementAt(level)).size();
        }
        return result;
    }

    /**
     * Hands back the stored node itself, so the builder's changes through it land in the trie; an
     * out-of-range level or offset gives null.
     */
    protected DictionaryNode getNode(int level, int offset) {
        DictionaryNode result = null;
        if ((level >= 0) && (level < contents.size())) {
            Vector cur = (Vector)contents.elementAt(level);
            if ((offset >= 0) && (offset < cur.size())) {
                result = (DictionaryNode)cur.elementAt(offset);
            }
        }
        return result;
    }

    /**
     * An out-of-range index yields an empty string rather than null.
     */
    protected String getLeaf(int lindex) {
        return ((lindex >= 0) && (lindex < leafTable.size())) ? (String)leafTable.elementAt(lindex) : "";
    }


    protected void loadLeafTable(ObjectInputStream in) {
        try {
            byte [] buffer = new byte[DictionaryIterator.MAX_LEAF_LENGTH];
            int dim = in.readInt();
            int[] leafLookup = new int[dim];

            // This is the total size of the array, not needed by the Vector
            in.readInt();

            for (int i = 0; i < dim; i++) {
                int bufferIndex = 0;
                // Bytes up to the next zero form one leaf, so each stored leaf must be shorter
                // than MAX_LEAF_LENGTH bytes to fit the buffer.
                while ((buffer[bufferIndex] = in.readByte()) != 0) {
                    bufferIndex++;
                }
                leafTable.add(new String(buffer, 0, bufferIndex));
            }
        } catch (IOException ioe) {
        }
        return;
    }

    protected void saveLeafTable(ObjectOutputStream out) {
        try {
            byte[] buffer = new byte[DictionaryIterator.MAX_LEAF_LENGTH];
            int length = leafTable.size();

            // Leaf count, followed by the total byte size of the table
            out.writeInt(length);

            int totalTableSize = 0;
            for (int i = 0; i < length; i++) {
                totalTableSize += ((String)leafTable.elementAt(i)).length();
            }
            // Each leaf costs its length plus one zero terminator; leaves "ab" and "xyz" give 2 +
            // 3 + 2 = 7.
            out.writeInt(totalTableSize + length);

            for (int i = 0; i < length; i++) {
                String word = (String)leafTable.elementAt(i);
                int index;
                int slen = word.length();
                for (index = 0; index < slen; index++) {
                    // writeByte keeps only the low eight bits of each char.
                    out.writeByte(word.charAt(index));
                }
                out.writeByte(0);
            }
        } catch (IOException ioe) {
        }
        return;
    }

    protected void loadCaseTable(ObjectInputStream in) {
        loadCaseTable(in, leafCaseTable);
        loadCaseTable(in, nonleafCaseTable);
    }

    /**
     * Expects, for each of the 32 levels, an element count followed by that many ints, as
     * saveCaseTable writes them.
     */
    protected void loadCaseTable(ObjectInputStream in, Vector[] caseTable) {
        try {
            for (int level = 0; level < CASE_LENGTH; level++) {
                int dim = in.readInt();
                Vector entry = caseTable[level] = new Vector();

                for (int i = 0; i < dim; i++) {
                    entry.add(new Integer(in.readInt()));
                }
            }
        } catch (IOException ioe) {
        }
        return;
    }

    protected void saveCaseTable(ObjectOutputStream out) {
        saveCaseTable(out, leafCaseTable);
        saveCaseTable(out, nonleafCaseTable);
    }

    protected void saveCaseTable(ObjectOutputStream out, Vector[] caseTable) {
        try {
            for (int level = 0; level < CASE_LENGTH; level++) {
                Vector l = caseTable[level];

                if (l != null) {
                    int size = l.size();
                    
                    out.writeInt(size);
                    for (int i = 0; i < size; i++) {
                        out.writeInt(((Integer)l.elementAt(i)).intValue());
                    }
                } else {
                    // A level that never received a case is still written with count 0, so the
                    // reader stays aligned on the next level.
                    out.writeInt(0);
                }
            }
        } catch (IOException ioe) {
        }
        return;
    }

    protected void addLevel() {
        if (contents == null) {
            contents = new Vector();
        }
        contents.add(new Vector());
    }
    
    /**
     * The builder passes the level's last node, or null for an empty level, and the new node
     * derives its own offset from it; returns false when the level has not been added.
     */
    protected boolean addNode(int level, DictionaryNode value) {
        boolean result = false;

        if ((level >= 0) && (level < contents.size())) {
            ((Vector)contents.elementAt(level)).add(new MutableDictionaryNode(value));
            result = true;
        }
        return result;
    }


    protected int addLeaf(String word) {
        leafTable.add(word);

        // The index under which getLeaf later finds this word; the first leaf added gets 0.
        return leafTable.size() - 1;
    }


    /**
     * Each call appends two elements, the node index then the case ID, so a level holding n pairs
     * has 2n elements, and that is the count saveCaseTable writes.
     */
    protected void addCase(int level, int wordstart, int caseID, boolean isLeaf) {
	Vector[] caseTable = isLeaf ? leafCaseTable : nonleafCaseTable;
        Vector l;
         
        if ((l = caseTable[level]) == null) {
            caseTable[level] = l = new Vector();	    
        }
        l.add(new Integer(wordstart));
        l.add(new Integer(caseID));
    }


    int getCaseID(int index, int word, boolean leaf) {
        // Default is no case information
        return 0;
    }
}
