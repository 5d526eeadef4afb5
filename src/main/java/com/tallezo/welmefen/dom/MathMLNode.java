/*
 * Supplies default bodies for the DOM Level 3 Node members, so implementing classes compile
 * against the Level 3 interfaces. Lookups answer with null or false, and isSameNode compares
 * references. The members that would need real support throw NOT_SUPPORTED_ERR built by
 * notSupported, which MathMLDocument and MathMLElement use too.
 */
package com.tallezo.welmefen.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.UserDataHandler;

/**
 * The DOM Level 3 members of a node, which the equation's nodes (written
 * against DOM Level 2) do not support.
 */
public interface MathMLNode extends Node {

    default String getBaseURI() {
        return null;
    }

    default short compareDocumentPosition(Node other) throws DOMException {
        throw notSupported();
    }

    default String getTextContent() throws DOMException {
        throw notSupported();
    }

    default void setTextContent(String textContent) throws DOMException {
        throw notSupported();
    }

    default boolean isSameNode(Node other) {
        return this == other;
    }

    default String lookupPrefix(String namespaceURI) {
        return null;
    }

    default boolean isDefaultNamespace(String namespaceURI) {
        return false;
    }

    default String lookupNamespaceURI(String prefix) {
        return null;
    }

    default boolean isEqualNode(Node arg) {
        throw notSupported();
    }

    default Object getFeature(String feature, String version) {
        return null;
    }

    default Object setUserData(String key, Object data, UserDataHandler handler) {
        throw notSupported();
    }

    /**
     * Returns null for every key, since setUserData never stores anything.
     */
    default Object getUserData(String key) {
        return null;
    }

    static DOMException notSupported() {
        return new DOMException(DOMException.NOT_SUPPORTED_ERR, "DOM Level 3 is not supported");
    }
}
