/*
 * Gives a MathML document fixed answers for the DOM Level 3 Document members: no encoding, URI or
 * configuration, XML version 1.0, not standalone, strict checking on. Every setter, adoptNode,
 * renameNode and normalizeDocument throws NOT_SUPPORTED_ERR through MathMLNode.notSupported, so a
 * class implementing this interface need not define these members.
 */
package com.tallezo.welmefen.dom;

import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A MathML document of the document object model.
 */
public interface MathMLDocument extends Document, MathMLNode {

    default String getInputEncoding() {
        return null;
    }

    default String getXmlEncoding() {
        return null;
    }

    default boolean getXmlStandalone() {
        return false;
    }

    default void setXmlStandalone(boolean xmlStandalone) throws DOMException {
        throw MathMLNode.notSupported();
    }

    default String getXmlVersion() {
        return "1.0";
    }

    default void setXmlVersion(String xmlVersion) throws DOMException {
        throw MathMLNode.notSupported();
    }

    default boolean getStrictErrorChecking() {
        // Reported as on, although setStrictErrorChecking cannot change it.
        return true;
    }

    default void setStrictErrorChecking(boolean strictErrorChecking) {
        throw MathMLNode.notSupported();
    }

    default String getDocumentURI() {
        return null;
    }

    default void setDocumentURI(String documentURI) {
        throw MathMLNode.notSupported();
    }

    default Node adoptNode(Node source) throws DOMException {
        throw MathMLNode.notSupported();
    }

    default DOMConfiguration getDomConfig() {
        return null;
    }

    default void normalizeDocument() {
        throw MathMLNode.notSupported();
    }

    default Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
        throw MathMLNode.notSupported();
    }
}
