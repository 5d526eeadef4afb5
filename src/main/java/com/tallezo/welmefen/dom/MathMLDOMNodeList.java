/*
 * Keeps nodes in a Vector in the order added; item returns null for any index outside 0 to
 * getLength() - 1.
 */
package com.tallezo.welmefen.dom;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An ordered list of nodes.
 */
public class MathMLDOMNodeList implements NodeList {

    private Vector nodes = new Vector();

    public MathMLDOMNodeList() {
    }

    public void addNode(Node node) {
        nodes.addElement(node);
    }

    public Node item(int index) {
        if (index < 0 || index >= nodes.size()) {
            return null;
        }
        return (Node) nodes.elementAt(index);
    }

    public int getLength() {
        return nodes.size();
    }
}
