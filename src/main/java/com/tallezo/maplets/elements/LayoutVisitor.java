/*
 * Adapts an AbstractMLayout to the Visitor interface so a traversal such as LayoutTraversal can
 * drive the layout: each pre-visit and post-visit is passed straight to the layout's preVisit or
 * postVisit for the same element, in whatever order the traversal calls them.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.LayoutException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.Visitor;
import com.tallezo.maplets.xml.MapletXmlElement;

class LayoutVisitor implements Visitor {
    protected MapletContext mapletContext;
    private AbstractMLayout layout;
    protected boolean traverseChildren = true;

    LayoutVisitor(MapletContext mapletContext, AbstractMLayout layout) {
        this.mapletContext = mapletContext;
        this.layout = layout;
    }

    LayoutVisitor(MapletContext mapletContext, AbstractMLayout layout,
                  boolean traverseChildren) {
        this.mapletContext = mapletContext;
        this.layout = layout;
        this.traverseChildren = traverseChildren;
    }

    public void visitElementPre(MapletXmlElement element) throws LayoutException {
        try {
            // Any exception from the layout, checked or unchecked, becomes a LayoutException that
            // carries only its localized message.
            layout.preVisit(element);
        } catch (Exception e) {
            // TODO: create a more meaningful exception here.
            throw new LayoutException(e.getLocalizedMessage());
        }
    }

    public void visitElementPost(MapletXmlElement element) throws LayoutException {
        try {
            layout.postVisit(element);
        } catch (Exception e) {
            // TODO: create a more meaningful exception here.
            throw new LayoutException(e.getLocalizedMessage());
        }
    }
}
