package com.tallezo.spellchecker;

import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * DictionaryBuilder populates a dictionary from a simple word list.
 */
public class DictionaryBuilder extends FileConverter {
    /**
     * Words must fit in 79 bytes plus the terminator. processLine does not check this length.
     */
    static final int MAX_STRING_LENGTH = 80;

    /** The WordDictionary instance being populated. */
    private WordDictionary dictionary;
    /** The DictionaryIterator that is updated as add-node calls are made. */
    private DictionaryVectorIterator contents = new DictionaryVectorIterator();
    /** An array to hold the current word so that it may be iterated through the
        DictionaryVectorIterator that's being built. */
    private byte[] word;
    /** The case state to be associated with the word that is currently rooted
        by 'word'. **/
    private int lastCaseID;

    /**
     * Create an instance of the DictionaryBuilder...
     */
    public DictionaryBuilder() {
        dictionary = new WordDictionary(contents);

        // Level 0 starts with one empty root node, so insert can always fetch node (0,0).
        contents.addLevel();
        contents.addNode(0, null);
        
        word = new byte[MAX_STRING_LENGTH];
        // A leading 0 means no word is buffered yet, so the first line inserts nothing.
        word[0] = 0;
        lastCaseID = 0;
    }


    /**
     * Command-line entry point.
     * <P>
     * Syntax: DictionaryBuilder sourcefile targetfile
     *
     * @param args an array of strings containing the arguments supplied to this
     * program.
     */
    public static void main(String[] args) {
        FileConverter cvt = new DictionaryBuilder();

        if (args.length < 2) {
            System.out.println("Usage: DictionaryBuilder sourcefile targetfile\n");
        } else {
            System.out.println("Source: " + args[0]);
            System.out.println("Target: " + args[1]);
            cvt.processFile(args[0], args[1]);
        }
    }

    /**
     * Processes one line of the word list; the previously buffered word is
     * inserted and the current line becomes the buffered word.
     */
    public boolean processLine() {
        int len = -1;

        // A blank line ends processing.
        if (getAt(0) == 0) {
            return false;
        }
        
        do {
            len++;
        } while (inputBuffer[len] != 0);
        String stringBuffer = new String(inputBuffer, 0, len);

        // Non-alphabetic lines bypass the trie and leave the buffered word untouched.
        if (!WordDictionary.isAlpha(stringBuffer)) {
            addSecondary(stringBuffer);
            return true;
        }

        if (word[0] != 0) {
            int offset = 0;
            byte inChar;
            
            // Measures the prefix the buffered word shares with the new line, ignoring case. The
            // list must be sorted in lowercase order for the shared nodes to be reused.
            while (((inChar = getAt(offset)) != 0) && (word[offset] != 0)) {
                if ((inChar >= 'A') && (inChar <= 'Z')) {
                    inChar = (byte)((inChar - 'A') + 'a');
                }

                if (word[offset] == inChar) {
                    offset++;
                } else {
                    break;
                }
            }

            int limit = offset;

            while (word[limit] != 0) {
                ++limit;
            }
            // The previous word is inserted only now, because leaf squashing needs to know how
            // much of it is shared with the next word.
            insert(offset, limit, lastCaseID);
        }

        int mask = 0x01;
        lastCaseID = 0x00;
            
        int offset = 0;
        byte inChar;
        while ((inChar = getAt(offset)) != 0) {
            if ((inChar >= 'A') && (inChar <= 'Z')) {
                inChar = (byte)((inChar - 'A') + 'a');
                // Bit n marks position n as uppercase. For example, "McD" gives 0b101 = 5.
                // Positions past 31 wrap when the mask shifts.
                lastCaseID |= mask;
            }
            mask <<= 1;
            word[offset++] = inChar;
        }
        word[offset] = 0;

        return true;
    }
    
    public boolean writeLine() {
        return true;
    }
    
    /**
     * Called to insert the last word and save the dictionary to the output.
     */
    public boolean writeFinal() {
        int len = -1;
        do {
            len++;
        } while (word[len] != 0);
        // Passing offset 0 lets the last word's tail be squashed into a leaf right after its first
        // character.
        insert(0, len, lastCaseID);
        
        try {
            // Stream errors make a failed write return false.
            ObjectOutputStream o = new ObjectOutputStream(out);
            o.writeObject(dictionary);
            o.flush();
        } catch (IOException ioe) {
            return false;
        }

        return true;
    }

    /**
     * Adds a secondary (non-alphabetic) entry to the dictionary.
     * @param secondary  The secondary entry.
     */
    protected void addSecondary(String secondary) {
        dictionary.addSecondary(secondary);
    }


    /**
     * Inserts the buffered word into the dictionary...
     *
     * @param offset - length of the prefix the word shares with the next one.
     * @param limit - length of the word.
     * @param caseID - case information of the word.
     */
    private void insert(int offset, int limit, int caseID) {
        int next = 0;
        long nodeIndex = 0;
        long lastNodeIndex = 0;
        
        try {
            // The loop runs limit+1 times; the last pass marks the end of the word on the final
            // node.
            while (limit >= 0) {
		MutableDictionaryNode node = (MutableDictionaryNode)contents.getNode(next, (int)nodeIndex);

		if (limit > 0) {
		    lastNodeIndex = nodeIndex;
                    nodeIndex = node.nextOffset((char)word[next]);
                    
                    if (nodeIndex < 0) {
                        // The word didn't traverse to its entirety, and a node
                        // must be created as the leaf, so squash this.
                        if ((next > offset) && node.isClear()) {
                            node.setLeaf(contents, word, next);
                            break;
                        } else {
                            node.set((char)word[next]);
                            nodeIndex = node.nextOffset((char)word[next]);
                            
                            // An offset of 0 means this node has no children yet, so the next
                            // level may not exist.
                            if (nodeIndex == 0) {
                                // Then we need to add a new level to the data-structure.
                                contents.addLevel();
                            }
                            int tmp = dictionary.size(next+1);
                            // The new child takes its offset from the last node on the next level,
                            // which keeps each level's child offsets contiguous.
                            MutableDictionaryNode lastnode = (tmp > 0) ? (MutableDictionaryNode)contents.getNode(next+1, tmp - 1) : null;
                            contents.addNode(next+1, lastnode);
                        }
                    }
		} else {
                    // There are no more characters to parse, mark the end of the word.
                    node.setEndOfWord();
                }
                next++;
                limit--;
            }

            // Add the case information to the appropriate case table
            if (caseID != 0) {
                boolean leaf = false;
                // A negative index means the loop ended by squashing a leaf, so the case is
                // recorded against the parent node.
                if (nodeIndex < 0) {
                    nodeIndex = lastNodeIndex;
                    leaf = true;
                } else {
                    // Correct for the last loop-iteration
                    next--;
                }

                contents.addCase(next, (int)nodeIndex, caseID, leaf);
            }
        } catch (Throwable t) {
            System.out.print("Error processing word: ");
            for (int i = 0; word[i] != 0; i++) {
                System.out.print((char)word[i]);
            }
            System.out.println("");
            return;
        }
        return;
    }

    
}
