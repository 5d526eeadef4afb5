package com.tallezo.maplets.ADMLInterpreter;

import com.tallezo.maplets.ElementCreationException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.Visitor;
import com.tallezo.maplets.acml.AcmlConstants;
import com.tallezo.maplets.elements.MMaplet;
import com.tallezo.maplets.elements.MapletElement;
import com.tallezo.maplets.elements.WindowRunnable;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * This class visits all nodes in a tree and uses the information to create maplet elements.  The visit action is
 * simply to create the element, providing it with tree information -- that is, a pointer to the current 
 * {@link com.tallezo.maplets.xml.MapletXmlElement} node (which it can then use to extract the information it needs).
 * Here also, the "id" is created for nodes that have no reference, and each created element is added to the maplet
 * context.
 */
public class ADMLVisitor implements Visitor {
    
    /** The context associated with this maplet */
    private MapletContext context;
    
    /** The id counter */
    private StringBuffer id = new StringBuffer("000000000_uniquenumber");
    

    /**
     * Create the ADMLVisitor.<br>
     * A new instance is created each time we create a Maplet.  There is no need to implement this class as a
     * singleton.
     * 
     * @param context The maplet context the elements are added to
     */
    public ADMLVisitor(MapletContext context) {
    	this.context = context;
    }
    
    
    /**
     * Visit this node.
     * The standard visit method.  In terms of the DOM, this is the node when it is first visited.
     * 
     * @param node The method to visit - this must be a pre-order visit
     * @throws ElementCreationException on pre visit exception
     */
    public void visitElementPre(MapletXmlElement node) throws ElementCreationException {    
        if (node == null) {
            throw new ElementCreationException("An unexpected error occurred while creating maplet.\nRun the maplet again by using the Display command.");
        }
        createElement(node);        
    }

    
    /**
     * Create the element.  First, it adds an element id.  Next, it asks the element factory of the context to
     * create the element and initializes it from the node.  Then, if the element has an id, it adds the element
     * to the context.  Finally, the element is registered as a maplet if it is of type MMaplet, or as a window
     * if it is a WindowRunnable.
     * 
     * @param node The node on which to create the element
     * @throws ElementCreationException on creation fail
     */
    private void createElement(MapletXmlElement node) throws ElementCreationException {
        String name = addID(node);
        String elementName = node.getNodeName();

        // The element is created from the node name, then initialized before it is registered, so
        // the context never holds an uninitialized element.
        MapletElement element = context.getMapletFactory().getElementFactory().createElement(elementName);
        element.initialize(context, node);
        // Every node gets a non-empty reference from addID, so this test only skips if an empty
        // reference is returned.
        if (name.length() > 0) {
            context.addElement(name, element);
        }

        // An MMaplet is registered only as a maplet, never also as a window.
        if (element instanceof MMaplet) {
            context.registerMaplet((MMaplet)element);
        }
	else if (element instanceof WindowRunnable) {
            context.registerWindow(element);
        }
    }

    
    public void visitElementPost(MapletXmlElement node) {
        // No op
    }
    
    
    /**
     * Add the element''s id.  This method retrieves the value in the "reference" attribute, if any.  If there
     * is none, it adds the id as an attribute and sets it.
     * 
     * @param node The node to assign the id to
     * @return String The new element id
     */
    private String addID(MapletXmlElement node) {
        String name = node.getAttribute(AcmlConstants.REFERENCE);
        String result = name;

        // Only nodes with an empty reference get a generated one, written back into the node so
        // later lookups see it.
        if (name.length() == 0) {
            result = id.toString();
            node.setAttribute(AcmlConstants.REFERENCE, result);
            // Increments the nine-digit counter with carry from the rightmost digit:
            // "000000009_..." becomes "000000010_...". After "999999999" every digit resets to
            // "0", so ids would repeat.
            for (int i=8; i>=0; i--) {
                char c = id.charAt(i);
                if (c>='9') {
                    id.setCharAt(i,'0');
                } else {
                     id.setCharAt(i,(char)((int)c+1));
                     break;
                }
            }
        }
        return result;
    }
}
