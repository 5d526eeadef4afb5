package com.tallezo.maplets.xml;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class ContentHandlerAdapter implements ContentHandler {
    public void setDocumentLocator(Locator locator) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void startDocument() throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void endDocument() throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void startPrefixMapping(String prefix, String uri) throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void endPrefixMapping(String prefix) throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void endElement(String uri, String localName, String qName) throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void characters(char[] ch, int start, int length) throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void processingInstruction(String target, String data) throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void skippedEntity(String name) throws SAXException { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
