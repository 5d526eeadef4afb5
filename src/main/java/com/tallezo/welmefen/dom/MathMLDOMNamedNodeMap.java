/*
 * Holds the attribute nodes of one Box in a Vector in insertion order and finds them by a linear
 * scan on node name. setNamedItem replaces a same-named node in place, keeping its position.
 * removeNamedItem also clears the box slot of a removed MathMLDOMAttribute. The namespace variants
 * ignore the namespace URI and treat the local name as the plain name.
 */
package com.tallezo.welmefen.dom;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NamedNodeMap;

import com.tallezo.welmefen.schema.Box;

/**
 * The attributes of one box, in the order they were set.
 */
public class MathMLDOMNamedNodeMap implements NamedNodeMap {

    /** The attribute nodes; Box edits it directly. */
    public Vector map = new Vector();

    private Box owner;

    public MathMLDOMNamedNodeMap(Box owner) {
        this.owner = owner;
    }

    public void addNode(MathMLDOMAttribute attr) {
        // Appends with no name check; lookups by name find only the first node of a name.
        map.addElement(attr);
    }

    private int indexOf(String name) {
        for (int i = 0; i < map.size(); i++) {
            Node n = (Node) map.elementAt(i);
            // Null entries are skipped, and the first match wins.
            if (n != null && n.getNodeName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public Node getNamedItem(String name) {
        int i = indexOf(name);
        return (i < 0) ? null : (Node) map.elementAt(i);
    }

    /** Adds the node, or replaces the one of the same name, which is returned. */
    public Node setNamedItem(Node arg) throws DOMException {
        if (!(arg instanceof Attr)) {
            throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "only attributes");
        }
        int i = indexOf(arg.getNodeName());
        if (i < 0) {
            // Only the vector changes here; the box's attributes array is not written.
            map.addElement(arg);
            return null;
        }
        Node old = (Node) map.elementAt(i);
        map.setElementAt(arg, i);
        return old;
    }

    /** Removes the named attribute, from the map and from the box. */
    public Node removeNamedItem(String name) throws DOMException {
        int i = indexOf(name);
        if (i < 0) {
            throw new DOMException(DOMException.NOT_FOUND_ERR, "no attribute " + name);
        }
        Node old = (Node) map.elementAt(i);
        map.removeElementAt(i);
        if (old instanceof MathMLDOMAttribute) {
            int index = ((MathMLDOMAttribute) old).getIndex();
            // A node with index -1, or a map with no owner, has no slot to clear.
            if (owner != null && index >= 0) {
                owner.attributes[index] = null;
            }
        }
        return old;
    }

    public Node item(int index) {
        // Out of range gives null rather than an exception.
        if (index < 0 || index >= map.size()) {
            return null;
        }
        return (Node) map.elementAt(index);
    }

    public int getLength() {
        return map.size();
    }

    public Node getNamedItemNS(String namespaceURI, String localName) {
        return getNamedItem(localName);
    }

    public Node setNamedItemNS(Node arg) throws DOMException {
        return setNamedItem(arg);
    }

    public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
        return removeNamedItem(localName);
    }
}
