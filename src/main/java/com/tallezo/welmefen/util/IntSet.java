/*
 * Holds distinct ints as Integer objects in a Vector; both adding and lookup scan linearly, so
 * each call costs time in proportion to size.
 */
package com.tallezo.welmefen.util;

import java.util.Vector;

public class IntSet {
    
    private Vector elements;

    public IntSet() {
        elements = new Vector();
    }

    /**
     * An existing value is ignored, so size() counts distinct values only.
     */
    public void addElement(int i){
        Integer j = new Integer(i);
        for(int k=0; k < elements.size(); k++){
            if (elements.elementAt(k).equals(j)) return;
        }
        elements.addElement(j);
    }

    public boolean contains(int i) {
        Integer j = new Integer(i);
        for(int k=0; k < elements.size(); k++){
            if (elements.elementAt(k).equals(j)) return true;
        }
        return false;
    }

    public int size() {
        return elements.size();
    }

    public void clear() {
        elements.removeAllElements();
    }
}
