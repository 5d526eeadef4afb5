/*
 * Adds defaults to Element for its DOM Level 3 members: there is no schema type info, and each of
 * the three setIdAttribute methods throws NOT_SUPPORTED_ERR from MathMLNode.notSupported.
 */
package com.tallezo.welmefen.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.TypeInfo;

/**
 * A MathML element of the document object model.
 */
public interface MathMLElement extends Element, MathMLNode {

    default TypeInfo getSchemaTypeInfo() {
        return null;
    }

    default void setIdAttribute(String name, boolean isId) throws DOMException {
        throw MathMLNode.notSupported();
    }

    default void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
        throw MathMLNode.notSupported();
    }

    default void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
        throw MathMLNode.notSupported();
    }
}
