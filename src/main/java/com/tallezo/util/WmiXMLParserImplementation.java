package com.tallezo.util;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Parses an XML document into a SAX content handler, with the JDK's parser. Names are reported
 * as written (qualified names; no namespace processing).
 */
public class WmiXMLParserImplementation {
    private final ContentHandler handler;

    public WmiXMLParserImplementation(ContentHandler handler) {
        this.handler = handler;
    }

    /**
     * Builds a new factory and reader on each call, so one instance can parse several documents
     * into the same handler.
     */
    public void parse(InputSource source) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(false);
        factory.setValidating(false);
        // External entities and the external DTD are not fetched, so parsing reads nothing beyond
        // the source. setFeature throws if the factory does not know a feature.
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(source);
    }
}
