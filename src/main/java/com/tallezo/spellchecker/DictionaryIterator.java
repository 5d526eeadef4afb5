package com.tallezo.spellchecker;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The DictionaryIterator is an abstract representation of the fundamentals of
 * the structure to which a DictionaryNode may refer to look up information,
 * such as the actual existence of a word, or whether it is a leaf.  Implementing
 * classes of this interface will allow the raw data to be stored in different
 * ways.
 * <P>
 * All data lookups in the dictionary are only ever made by DictionaryIterator's
 * indicating their index, such as getLeaf(100) which would return the string representation
 * of the leaf node bound to the DictionaryNode that had 100 set in it's offset.
 */

abstract class DictionaryIterator {

    /** Maximum length for a word. **/
    static final int MAX_LEAF_LENGTH = 256;

    /** Reserve memory for the given number of levels. **/
    abstract boolean reserve(int level);

    /** Reserve memory for the specified level. **/
    abstract boolean reserve(int level, int offset);

    /** Returns the total number of levels that have been initalized already. **/
    abstract int size();
    
    /** Returns the number of spots that have been reserved on the specificied
	level. **/
    abstract int size(int offset);

    /** Returns the DictionaryNode mapped by this pair of indicies. **/
    abstract DictionaryNode getNode(int level, int offset);

    /** Returns the String mapped by this leaf index. **/
    abstract String getLeaf(int lindex);

    /** Load the leaf table from the provided pre-compiled ObjectInputStream. **/
    abstract void loadLeafTable(ObjectInputStream in);

    /** Save the leaf table into the provided ObjectOutputStream. **/
    abstract void saveLeafTable(ObjectOutputStream out);

    /** Load the case table from the provided pre-compiled ObjectInputStream. **/
    abstract void loadCaseTable(ObjectInputStream in);

    /** Save the case table into the provided ObjectOutputStream. **/
    abstract void saveCaseTable(ObjectOutputStream out);

    /** Return the unique integer corresponding second order case structure
        for this leaf if 'isLeaf' is true, non-leaf otherwise. **/
    abstract int getCaseID(int index, int wordIndex, boolean isLeaf);
}
