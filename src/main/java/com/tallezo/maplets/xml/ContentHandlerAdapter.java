/*
 * Implements every SAX ContentHandler callback as an empty method, so a subclass can override only
 * the events it needs and still be handed to an XMLReader. Each ignored event just returns without
 * throwing.
 */
package com.tallezo.maplets.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A SAX content handler that ignores every event; subclasses override the events they need.
 */
public class ContentHandlerAdapter implements ContentHandler {
    /**
     * The parser may call this before startDocument; the locator is dropped here.
     */
    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() throws SAXException {
    }

    public void endDocument() throws SAXException {
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
    }

    public void endPrefixMapping(String prefix) throws SAXException {
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
    }

    /**
     * Character data may arrive split across several calls, and only ch[start..start+length) is
     * valid.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
    }

    public void processingInstruction(String target, String data) throws SAXException {
    }

    public void skippedEntity(String name) throws SAXException {
    }
}
