package com.tallezo.spellchecker;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * WordDictionary holds the word trie that DictionaryBuilder compiles from a
 * word list, together with the secondary (non-alphabetic) entries, and answers
 * lookups and nearest-word queries on it.
 * <P>
 * The trie is kept by a DictionaryIterator: level n holds the nodes reached
 * after n characters.  A node's child letters are flag bits, its children lie
 * on the next level from its offset on, in letter order; a leaf node keeps the
 * rest of its word in the flags or in the leaf table.
 * <P>
 * The serialized form is written by writeObject: the level count, then for
 * every level its node count and nodes, then the leaf table, the case tables
 * and the secondary entries.  readObject reads it back into a
 * DictionaryArrayIterator.
 */
public class WordDictionary implements Serializable {

    /**
     * Serialized dictionaries must carry this value; changing it makes existing files fail to
     * deserialize, and read then returns null.
     */
    static final long serialVersionUID = 1L;

    /** Number of levels the case tables cover; see DictionaryArrayIterator. **/
    private static final int CASE_LEVELS = 32;

    /** Dictionaries already loaded by getDictionary, by name. **/
    private static Hashtable dictionaries = new Hashtable();

    /** The trie. **/
    private transient DictionaryIterator contents;

    /** Secondary entries, by their lower-case form. **/
    private transient Hashtable secondary;

    WordDictionary(DictionaryIterator di) {
        contents = di;
        secondary = new Hashtable();
    }

    /**
     * Returns whether the string holds only the letters A to Z and a to z.
     */
    static boolean isAlpha(String s) {
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (!(((ch >= 'a') && (ch <= 'z')) || ((ch >= 'A') && (ch <= 'Z')))) {
                return false;
            }
        }
        return true;
    }

    /** Keeps an entry that is not a plain alphabetic word. **/
    void addSecondary(String s) {
        // The key is lower case so lookups ignore case, while the value keeps the original case
        // for the case check and for output. A later entry with the same lower-case form replaces
        // an earlier one.
        secondary.put(s.toLowerCase(), s);
    }

    /** Returns the number of nodes on the given level. **/
    int size(int level) {
        return contents.size(level);
    }

    /** Returns the node at the given level and offset. **/
    DictionaryNode getNode(int level, int offset) {
        return contents.getNode(level, offset);
    }

    /**
     * Loads a dictionary from a file; returns null when it can't be read.
     */
    public static WordDictionary Load(String file) {
        try {
            // read closes the stream and returns null on bad content, so only a failure to open
            // reaches this catch.
            return read(new FileInputStream(file));
        } catch (IOException ioe) {
            return null;
        }
    }

    /**
     * Returns the dictionary of this name at the root of the class path,
     * loading it the first time; null when there is none.
     */
    public static synchronized WordDictionary getDictionary(String name) {
        // Being synchronized, a name is loaded at most once. Failed loads are not cached and are
        // retried on the next call.
        WordDictionary result = (WordDictionary)dictionaries.get(name);

        if (result == null) {
            // The leading slash resolves the name from the class path root rather than from this
            // package.
            InputStream in = WordDictionary.class.getResourceAsStream("/" + name);
            if (in != null) {
                result = read(in);
                if (result != null) {
                    dictionaries.put(name, result);
                }
            }
        }
        return result;
    }

    private static WordDictionary read(InputStream in) {
        WordDictionary result = null;
        try {
            ObjectInputStream o = new ObjectInputStream(new BufferedInputStream(in));
            // Any failure, including a class mismatch, yields null; the finally block closes the
            // stream either way.
            result = (WordDictionary)o.readObject();
        } catch (Exception e) {
        } finally {
            try {
                in.close();
            } catch (IOException ioe) {
            }
        }
        return result;
    }

    /**
     * Returns whether the word is in the dictionary.  With level 0 the stored
     * case is honoured: each letter stored in upper case must be upper case in
     * the word (a word stored in lower case may be typed capitalized); any
     * other level ignores case.
     */
    public boolean find(String word, int level) {
        int caseID;

        if (!isAlpha(word)) {
            String entry = (String)secondary.get(word.toLowerCase());
            if (entry == null) {
                return false;
            }
            caseID = caseOf(entry);
        } else {
            // The trie holds lower-case letters only.
            caseID = lookup(word.toLowerCase());
            if (caseID < 0) {
                return false;
            }
        }
        // For example, "Paris" is stored with case 0b1. "paris" gives 0 & 1 = 0 and fails, while
        // "PARIS" gives 0b11111 & 1 = 1 and passes. A word stored with case 0 always passes.
        return (level != 0) || ((caseOf(word) & caseID) == caseID);
    }

    /**
     * Walks the trie with a lower-case word; returns the stored case of the
     * word, or -1 when it is absent.
     */
    private int lookup(String word) {
        int len = word.length();
        int offset = 0;

        // The loop runs to level == len because the end-of-word flag for a full word sits on the
        // node reached after its last letter.
        for (int level = 0; level <= len; level++) {
            DictionaryNode node = contents.getNode(level, offset);

            if (node.isLeaf()) {
                // A leaf holds the whole rest of its word, which must match exactly.
                if (word.substring(level).equals(node.getLeaf(contents))) {
                    return caseID(level, offset, true);
                }
                // With a different suffix, the word can still end right here if the leaf node also
                // ends a word.
                return node.isEndOfWord() && (level == len) ? caseID(level, offset, false) : -1;
            }
            if (level == len) {
                return node.isEndOfWord() ? caseID(level, offset, false) : -1;
            }
            long next = node.nextOffset(word.charAt(level));
            if (next < 0) {
                return -1;
            }
            offset = (int)next;
        }
        return -1;
    }

    private int caseID(int level, int offset, boolean leaf) {
        // The case tables cover only the first 32 letters, one int bit each; deeper nodes report
        // no upper-case letters.
        return (level < CASE_LEVELS) ? contents.getCaseID(level, offset, leaf) : 0;
    }

    /** Case mask as DictionaryBuilder makes it: bit n for an upper-case letter at n. **/
    private static int caseOf(String word) {
        // After 32 shifts mask becomes 0, so later letters add nothing, in line with CASE_LEVELS.
        int mask = 0x01;
        int result = 0;

        for (int i = 0; i < word.length(); i++) {
            if (Character.isUpperCase(word.charAt(i))) {
                result |= mask;
            }
            mask <<= 1;
        }
        return result;
    }

    /**
     * Returns at most max dictionary words (Strings, in their stored case)
     * whose edit distance from the word is at most threshold, nearest first.
     * The distance counts inserted, deleted and changed letters and swapped
     * neighbours, regardless of case; words equally near come in order of how
     * many letters they differ in when the order is ignored.
     */
    public Vector findNearest(String word, int max, int threshold) {
        Nearest search = new Nearest(word.toLowerCase(), max, threshold);
        // row[j] is the distance from the empty prefix to the first j target letters, which is j.
        int[] row = new int[word.length() + 1];

        for (int j = 0; j < row.length; j++) {
            row[j] = j;
        }
        search.walk(0, 0, null, row);

        // Secondary entries are not in the trie, so each one is scored in full with distance.
        for (Enumeration e = secondary.elements(); e.hasMoreElements(); ) {
            String entry = (String)e.nextElement();
            search.consider(entry, search.distance(entry.toLowerCase()));
        }

        Vector result = new Vector();
        PriorityQueue queue = search.queue;
        // The queue pops the farthest word first.
        while (queue.getSize() > 0) {
            // Inserting at the front reverses the pop order, so the result comes out nearest
            // first.
            result.insertElementAt(queue.peekValue(0), 0);
            queue.pop();
        }
        return result;
    }

    /**
     * One nearest-word search: walks the trie one edit-distance row per
     * character and keeps the best words in a PriorityQueue.
     */
    private class Nearest {
        private String target;
        private int max;
        private int threshold;
        private PriorityQueue queue;
        /** The letters on the path to the current node. **/
        private char[] path = new char[DictionaryIterator.MAX_LEAF_LENGTH];

        Nearest(String target, int max, int threshold) {
            this.target = target;
            this.max = max;
            this.threshold = threshold;
            // With capacity max the queue keeps the max smallest keys; max must be positive.
            queue = new PriorityQueue(max);
        }

        /** Largest distance a word may still have to get into the queue. **/
        private int bound() {
            // Once the queue is full, a word must not be farther than the current farthest key.
            // The cast drops the bag fraction (3.004 becomes 3), so an equal distance still passes
            // and push decides.
            return (queue.getSize() == max) ? Math.min(threshold, (int)queue.peekKey(0)) : threshold;
        }

        /**
         * Visits node (level, offset), whose path ends in the rows before and
         * row; before is null at the root.
         */
        void walk(int level, int offset, int[] before, int[] row) {
            DictionaryNode node = contents.getNode(level, offset);
            int flags = node.flags;
            int childOffset = node.offset;
            int n = target.length();

            if (node.isEndOfWord()) {
                // row[n] is the distance from the whole path to the whole target.
                consider(word(level, 0, caseID(level, offset, false)), row[n]);
            }
            // A leaf has no children; its letters extend the path and the rows directly, with no
            // pruning.
            if (node.isLeaf()) {
                String leaf = node.getLeaf(contents);
                int[] last = before;
                int[] cur = row;
                for (int i = 0; i < leaf.length(); i++) {
                    path[level + i] = leaf.charAt(i);
                    int[] next = step(last, cur, path, level + i);
                    last = cur;
                    cur = next;
                }
                consider(word(level, leaf.length(), caseID(level, offset, true)), cur[n]);
                return;
            }
            int child = childOffset;
            for (char ch = 'a'; ch <= 'z'; ch++) {
                if ((flags & (1 << (ch - 'a'))) != 0) {
                    path[level] = ch;
                    int[] next = step(before, row, path, level);
                    // A later row can't drop below these minimums (a swap reaches back two rows).
                    if ((min(next) <= bound()) || (min(row) + 1 <= bound())) {
                        walk(level + 1, child, row, next);
                    }
                    // child advances only for letters that are present, because children lie
                    // consecutively in letter order.
                    child++;
                }
            }
        }

        /** The word on the path with 'extra' leaf letters, in its stored case. **/
        private String word(int level, int extra, int caseID) {
            char[] w = new char[level + extra];
            for (int i = 0; i < w.length; i++) {
                // Bit i of caseID upper-cases letter i; letters beyond CASE_LEVELS stay lower
                // case.
                w[i] = ((i < CASE_LEVELS) && ((caseID & (1 << i)) != 0)) ? Character.toUpperCase(path[i]) : path[i];
            }
            return new String(w);
        }

        /** Edit distance of a lower-case string from the target. **/
        int distance(String s) {
            char[] chars = s.toCharArray();
            int[] last = null;
            int[] cur = new int[target.length() + 1];
            for (int j = 0; j < cur.length; j++) {
                cur[j] = j;
            }
            for (int i = 0; i < chars.length; i++) {
                int[] next = step(last, cur, chars, i);
                last = cur;
                cur = next;
            }
            return cur[target.length()];
        }

        /**
         * The distance row after letter chars[i], from the rows after
         * chars[i-1] (row) and chars[i-2] (before).
         */
        private int[] step(int[] before, int[] row, char[] chars, int i) {
            int[] next = new int[row.length];
            char ch = chars[i];

            // Column 0 is the cost of deleting every path letter so far.
            next[0] = row[0] + 1;
            for (int j = 1; j < next.length; j++) {
                char tc = target.charAt(j - 1);
                // The three terms are deletion, insertion and substitution.
                int d = Math.min(Math.min(row[j] + 1, next[j - 1] + 1), row[j - 1] + ((tc == ch) ? 0 : 1));
                // A swap of neighbours: the last two path letters are the last two target letters
                // reversed, so "ab" against "ba" costs 1.
                if ((before != null) && (j > 1) && (ch == target.charAt(j - 2)) && (chars[i - 1] == tc)) {
                    d = Math.min(d, before[j - 2] + 1);
                }
                next[j] = d;
            }
            return next;
        }

        private int min(int[] row) {
            int result = row[0];
            for (int j = 1; j < row.length; j++) {
                result = Math.min(result, row[j]);
            }
            return result;
        }

        /** Offers a word at the given distance to the queue. **/
        void consider(String w, int distance) {
            if (distance <= threshold) {
                // Distance 2 with bag distance 2 gives key 2.002. The fraction only orders words
                // of equal edit distance while the bag distance stays below 1000.
                queue.push(distance + bagDistance(w.toLowerCase()) / 1000.0, w);
            }
        }

        /** Number of letters the word and the target differ in, order ignored. **/
        private int bagDistance(String w) {
            // Characters are counted by their low 8 bits.
            int[] count = new int[0x100];
            int result = 0;
            for (int i = 0; i < w.length(); i++) {
                count[w.charAt(i) & 0xff]++;
            }
            for (int i = 0; i < target.length(); i++) {
                count[target.charAt(i) & 0xff]--;
            }
            for (int i = 0; i < count.length; i++) {
                result += Math.abs(count[i]);
            }
            return result;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        // Both fields are transient, so the trie and the secondary entries are written by hand
        // after this.
        out.defaultWriteObject();

        int levels = contents.size();
        out.writeInt(levels);
        for (int level = 0; level < levels; level++) {
            int count = contents.size(level);
            out.writeInt(count);
            for (int i = 0; i < count; i++) {
                contents.getNode(level, i).Save(out);
            }
        }
        contents.saveLeafTable(out);
        contents.saveCaseTable(out);

        out.writeInt(secondary.size());
        for (Enumeration e = secondary.elements(); e.hasMoreElements(); ) {
            out.writeUTF((String)e.nextElement());
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();

        // The trie is always rebuilt as a DictionaryArrayIterator, whatever iterator was written.
        contents = new DictionaryArrayIterator();
        secondary = new Hashtable();

        int levels = in.readInt();
        // The read order must mirror writeObject: level count, nodes per level, leaf table, case
        // table, then the secondary entries.
        contents.reserve(levels);
        for (int level = 0; level < levels; level++) {
            int count = in.readInt();
            contents.reserve(level, count);
            for (int i = 0; i < count; i++) {
                DictionaryNode.Load(this, level, i, in);
            }
        }
        contents.loadLeafTable(in);
        contents.loadCaseTable(in);

        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            addSecondary(in.readUTF());
        }
    }
}
