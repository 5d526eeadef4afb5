package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;

import org.w3c.dom.Element;

/**
 * DESCRIPTION:
 * Interface required to be an element that can be used in a Maplet.  A note for
 * when creating new elements:  
 * The XML element that is used in the initialize() method can be
 * a nicer representation of the XML that is stored in the Element, and can
 * therefore be custom tailored to the element.  However, the one that is 
 * retrieved and/or set by the Maplet must be the transport version 
 * of the Element.
 */
public interface MapletElement {
    
    /**
     * The element passed here can be a custom form; getElement must return the transport form.
     */
    void initialize(MapletContext context, Element element);
    
    MapletContext getMapletContext();
    public Element    getElement();
    
    String getAttribute(String attributeName);
    
}
