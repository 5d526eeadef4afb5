package com.tallezo.maplets;

import org.w3c.dom.Element;

/**
 * Base for DOM tree walks. Both hooks do nothing by default, so subclasses override only the ones
 * they need.
 */
public abstract class Visitor {
    public Visitor () {}

    /**
     * Visit an Element before all of its children.
     */
    public void visitElementPre(Element element) throws MapletException {}
    /**
     * Visit an Element after all of its children.
     */
    public void visitElementPost(Element element) throws MapletException {}
}
