/*
 * Walks a layout DOM element for a Visitor. The visitor's pre hook runs on the given element, then
 * pre and post run on each direct element child in document order, and finally post runs on the
 * given element. Grandchildren are not reached by this traversal, and any exception surfaces as an
 * ElementCreationException.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.Visitor;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * This class implements the default traversal of layout XML
 * 
 */
public class LayoutTraversal {

    private static final Category MAPLETS_PARSINGTRAVERSAL = new Category("maplets.elements.LayoutTraversal");

    /**
     * The visitor that receives every callback; it is set once in the constructor.
     */
    Visitor visitor;

    public LayoutTraversal(Visitor visitor) {

        WMILogging.info(
            MAPLETS_PARSINGTRAVERSAL,
            "Creating LayoutTraversal object"
        );

        this.visitor = visitor;
    }

    /**
     * Visits the given element and each of its direct children.
     */
    public void traverse(Node e) throws ElementCreationException {

        // A null or non-Element node is rejected before any visitor call is made.
        if (e == null || !(e instanceof Element)) {
            // this really shouldn't happen
            WMILogging.error(
                MAPLETS_PARSINGTRAVERSAL,
                "Encountered null element in traversal of document tree"
            );
            throw new ElementCreationException("Encountered null element during traversal");
        }

        WMILogging.info(
            MAPLETS_PARSINGTRAVERSAL,
            new StringBuffer(
                "Traversing document tree, element:"
            ).append(e.getNodeName()).toString()
        );

        try {
            visitor.visitElementPre((Element) e);

            for (Node child = e.getFirstChild(); child != null; child = child
                    .getNextSibling()) {
                // Only element children are visited; text and comment nodes between
                // elements are skipped.
                if (!(child instanceof Element)) {
                    continue;
                }
                Element current = (Element) child;
                visitor.visitElementPre(current);
                visitor.visitElementPost(current);
            }

            visitor.visitElementPost((Element) e);
        } catch (Exception ex) {
            // Any exception from the visitor, including an ElementCreationException, is rethrown
            // as a new ElementCreationException that carries only its localized message. When a
            // child fails, the post call on the parent is skipped.
            WMILogging.error(
                MAPLETS_PARSINGTRAVERSAL,
                "Error encountered while traversing DOM tree."
            );
            throw new ElementCreationException(ex.getLocalizedMessage());
        }
    }

}
