/*
 * Serves as a DOM Attr node for one attribute of a Box. It keeps its value in its own field. On
 * setValue or setNodeValue it also writes the value into owner.attributes[index], when an owner is
 * set and the index is not negative. A node can be built without an owner and attached later with
 * setOwnerElement; the index it carries decides which slot of the box it writes. As a leaf it has
 * no parent, siblings, children or attributes, and every call that would add or remove a child
 * throws HIERARCHY_REQUEST_ERR.
 */
package com.tallezo.welmefen.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.TypeInfo;

import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.schema.Box;

/**
 * One attribute of a box: a view of Box.attributes[index] (index -1 for a
 * name that is not a MathML attribute known to the layout).
 */
public class MathMLDOMAttribute implements Attr, MathMLNode {

    private Equation document;
    private Box owner;
    private String name;
    private int index;
    private String value = "";

    public MathMLDOMAttribute(Equation document, Box owner, String name, int index) {
        this.document = document;
        this.owner = owner;
        this.name = name;
        this.index = index;
    }

    public MathMLDOMAttribute(Equation document, String name, int index) {
        this(document, null, name, index);
    }

    public int getIndex() {
        return index;
    }

    /** Sets the value of this node only, leaving the box alone. */
    public void setValueOnly(String value) {
        // Leaves owner.attributes untouched, so afterwards the node and its box slot can hold
        // different values.
        this.value = value;
    }

    public void setOwnerDocument(Equation document) {
        this.document = document;
    }

    public void setOwnerElement(Box owner) {
        this.owner = owner;
    }

    public String getName() {
        return name;
    }

    public boolean getSpecified() {
        // True for every attribute, including ones built with index -1.
        return true;
    }

    public String getValue() {
        return value;
    }

    /** Sets the value, and the box's attribute it stands for. */
    public void setValue(String value) throws DOMException {
        this.value = value;
        // Index -1 marks a name with no slot in the box, so the value then lives only in this
        // node; with no owner nothing is written either.
        if (owner != null && index >= 0) {
            owner.attributes[index] = value;
        }
    }

    public Element getOwnerElement() {
        return owner;
    }

    public TypeInfo getSchemaTypeInfo() {
        return null;
    }

    public boolean isId() {
        return false;
    }

    public String getNodeName() {
        return name;
    }

    public String getNodeValue() throws DOMException {
        return value;
    }

    public void setNodeValue(String nodeValue) throws DOMException {
        setValue(nodeValue);
    }

    public short getNodeType() {
        return Node.ATTRIBUTE_NODE;
    }

    public Node getParentNode() {
        return null;
    }

    public NodeList getChildNodes() {
        // A new empty list on each call, so callers always see zero children.
        return new MathMLDOMNodeList();
    }

    public Node getFirstChild() {
        return null;
    }

    public Node getLastChild() {
        return null;
    }

    public Node getPreviousSibling() {
        return null;
    }

    public Node getNextSibling() {
        return null;
    }

    public NamedNodeMap getAttributes() {
        return null;
    }

    public Document getOwnerDocument() {
        return document;
    }

    public Node insertBefore(Node newChild, Node refChild) throws DOMException {
        throw noChildren();
    }

    public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
        throw noChildren();
    }

    public Node removeChild(Node oldChild) throws DOMException {
        throw noChildren();
    }

    public Node appendChild(Node newChild) throws DOMException {
        throw noChildren();
    }

    private static DOMException noChildren() {
        return new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "an attribute has no children");
    }

    public boolean hasChildNodes() {
        return false;
    }

    /** A copy with the same name and value that belongs to no element. */
    public Node cloneNode(boolean deep) {
        // The copy keeps the index but no owner, so it writes nothing to a box until
        // setOwnerElement gives it one; deep makes no difference since there are no children.
        MathMLDOMAttribute copy = new MathMLDOMAttribute(document, name, index);
        copy.value = value;
        return copy;
    }

    public void normalize() {
    }

    public boolean isSupported(String feature, String version) {
        return false;
    }

    public String getNamespaceURI() {
        return null;
    }

    public String getPrefix() {
        return null;
    }

    public void setPrefix(String prefix) throws DOMException {
    }

    public String getLocalName() {
        return name;
    }

    public boolean hasAttributes() {
        return false;
    }
}
