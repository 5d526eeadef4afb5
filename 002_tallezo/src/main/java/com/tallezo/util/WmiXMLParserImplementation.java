package com.tallezo.util;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;

public class WmiXMLParserImplementation {
    public WmiXMLParserImplementation(ContentHandler handler) { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
    public void parse(InputSource source) throws Exception { throw new UnsupportedOperationException("NOT WRITTEN YET"); }
}
