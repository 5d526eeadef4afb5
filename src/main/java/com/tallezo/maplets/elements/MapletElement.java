package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.xml.MapletXmlElement;

/**
 * A maplet element built from an XML element and bound to a MapletContext; elements can be copied.
 */
public interface MapletElement extends Cloneable {
    /**
     * Initializes our data structure with our MapletContext and XML tree
     * element.
     * 
     * @param mapletContext
     *            The MapletContext we belong to.
     * @param elem
     *            An MapletXmlElement representing the XML tree structure rooted
     *            at our element.
     */
    public void initialize(MapletContext mapletContext, MapletXmlElement elem);

    /**
     * @return The MapletContext we belong to.
     */
    public MapletContext getMapletContext();

    /**
     * @return The MapletXmlElement representing our XML tree structure.
     */
    public MapletXmlElement getElement();

    /**
     * Returns a string attribute of the element.
     * 
     * @return the value of the attribute
     */
    public String getAttribute(String attributeName);

    /**
     * Copies this MapletElement.
     * 
     * @return The newly created copy of the MapletElement.
     */
    MapletElement copy();
}
