/*
 * Builds a tree of MapletXmlElement nodes from SAX events and calls the visitor twice per element.
 * visitElementPre runs once the node is created and linked to its parent, and visitElementPost
 * runs at its end tag. currentParent and currentElement track the open element, so events must
 * arrive in document order.
 */
package com.tallezo.maplets.xml;

import com.tallezo.maplets.MapletException;
import com.tallezo.maplets.Visitor;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MapletContentHandler extends ContentHandlerAdapter
{

    private MapletXmlElement currentParent  = null;

    private MapletXmlElement currentElement = null;

    private Visitor          visitor;

    public MapletContentHandler(Visitor visitor)
    {
        this.visitor = visitor;
    }

    public void startElement(String namespaceURI, String localName,
            String qname, Attributes attributes) throws SAXException
    {
        // Stays null when the tag has no attributes; the element reads a null map as having none.
        Map attMap = null;
        if (attributes.getLength() > 0)
        {
            attMap = new HashMap(attributes.getLength());
            for (int i = 0; i < attributes.getLength(); i++)
            {
                attMap.put(attributes.getQName(i), attributes.getValue(i));
            }
        }
        currentElement = new MapletXmlElement(qname, attMap, currentParent);
        if (currentParent != null)
        {
            currentParent.appendChild(currentElement);
        }
        try
        {
            this.visitor.visitElementPre(currentElement);
        }
        catch (MapletException e)
        {

            // A visitor failure is printed and parsing carries on.
            e.printStackTrace();
        }
        currentParent = currentElement;
    }

    public void characters(char[] ch, int start, int length)
            throws SAXException
    {
        if (currentElement != null)
        {
            // SAX may split one run of text across several calls, so the pieces are appended.
            currentElement.appendData(new String(ch, start, length));
        }
    }

    public void endElement(String namespaceURI, String localName, String qname)
            throws SAXException
    {
        currentParent = currentParent.getParentNode();
        try
        {
            this.visitor.visitElementPost(currentElement);
        }
        catch (MapletException e)
        {

            e.printStackTrace();
        }
        // From here, text between a child's end tag and its parent's end tag is appended to the
        // parent.
        currentElement = currentElement.getParentNode();
    }

}
