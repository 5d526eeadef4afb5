package com.tallezo.maplets.ADMLInterpreter;

import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.Visitor;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * Implements pre-order dom traversal.  This class is platform independent in that it traverses
 * a MapletXmlTree rather than an actual dom tree.  A Visitor class can be given to this transversal 
 * for each node visit
 */
public class ADMLTraversal {
    
    /** A Visitor to perform actions on the node */
    Visitor visitor;
    
    /**
     * Default constructor.
     * 
     * @param visitor The tree traversal visitor
     */
    public ADMLTraversal(Visitor visitor) {
        this.visitor = visitor;
    }
    
    
    /**
     * Traverses a tree with pre-order traversal.  Visit the current node, then visit each child.
     * 
     * @param rootNode The root node of the tree
     * @throws ElementCreationException if visiting any node fails
     */
    public void traverse(MapletXmlElement rootNode) throws ElementCreationException {
        // A null child or root ends recursion quietly.
        if (rootNode == null) {
            return;
        }

	    try {
	        // Pre-visit runs before any child, so a parent element exists before its children are
	        // built.
	        visitor.visitElementPre(rootNode);
	        
	        MapletXmlElement child = rootNode.getFirstChild();
	        while (child != null) {
	            // Recursion depth equals tree depth.
	            traverse(child);
	            child = child.getNextSibling();
	        }

	        // Post-visit runs only after all children finished.
	        visitor.visitElementPost(rootNode);
	    }
	    catch (Exception e) {
	        e.printStackTrace();
	        // Every failure, including from deep recursion, is rewrapped as
	        // ElementCreationException, keeping only the localized message.
	        throw new ElementCreationException (e.getLocalizedMessage());
	    }
    }

}
