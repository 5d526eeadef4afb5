package com.tallezo.maplets;

import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * The interface that classes that wish to "visit" elements must implement.  This interface is used by the
 * {@link com.tallezo.maplets.ADMLInterpreter.ADMLTraversal} class.
 */
public interface Visitor {

    /**
     * The standard visit method.  In terms of the DOM, this is the node when it is first visited.
     * 
     * @param node The node to visit - this must be a pre-order visit
     * @throws MapletException pre visit exception
     */
    public void visitElementPre(MapletXmlElement node) throws MapletException;


    /**
     * The visit method for after we've visited the children of this element.  In terms of the DOM, this is the node
     * when we are leaving it.
     * 
     * @param node The node to visit - this must be a post-order visit
     * @throws MapletException post visit exception
     */
    public void visitElementPost(MapletXmlElement node) throws MapletException;
}
