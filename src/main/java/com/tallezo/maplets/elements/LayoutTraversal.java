/*
 * Feeds a layout element and only its direct children to a Visitor: the start gets its pre-visit
 * first and its post-visit last, and each child, in sibling order, gets both visits back to back
 * with no descent below it.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.Visitor;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * The LayoutTraversal class provides a one-level deep recursive traversal.  
 * 
 */
public class LayoutTraversal {
	Visitor visitor;
	
	public LayoutTraversal(Visitor visitor) {
		this.visitor = visitor;
	}
	
	public void traverse(MapletXmlElement start) throws ElementCreationException {
		if (start == null) {			
			throw new ElementCreationException("Encountered null element during traversal"); 			
		}
	
		try {
			// Visit the start element and its direct children only
			visitor.visitElementPre(start);
			MapletXmlElement child = start.getFirstChild();
			while (child != null) {
				visitor.visitElementPre(child);				
				visitor.visitElementPost(child);
				child = child.getNextSibling();
			}
			visitor.visitElementPost(start);
		} catch (Exception e) {
			e.printStackTrace();
			// Only the message survives in the new exception, so the trace is printed here before
			// it is lost.
			throw new ElementCreationException(e.getLocalizedMessage());
		}		
	}	
}
