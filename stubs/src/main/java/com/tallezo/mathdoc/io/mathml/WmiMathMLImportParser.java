package com.tallezo.mathdoc.io.mathml;

import com.tallezo.mathdoc.exception.WmiModelIndexOutOfBoundsException;
import com.tallezo.mathdoc.exception.WmiNoReadAccessException;
import com.tallezo.mathdoc.exception.WmiNoUpdateAccessException;
import com.tallezo.mathdoc.exception.WmiNoWriteAccessException;
import com.tallezo.mathdoc.exception.WmiParseException;
import com.tallezo.mathdoc.model.WmiMathDocumentModel;
import com.tallezo.mathdoc.model.WmiMathModel;
import com.tallezo.welmefen.app.EquationException;

import java.awt.Color;
import java.io.IOException;
import java.io.Reader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Stands in for the document library's MathML import parser (outside code, not part of this
 * repository). formatInput puts the colour and point size on the root math element (mathcolor,
 * mathsize); parse takes them off again and puts the math into the document as a WmiMathModel,
 * which this repository's MathML parser (through DEquationFactory) must accept.
 */
public class WmiMathMLImportParser {
    private static final Pattern MATH_TAG = Pattern.compile("<math(?=[\\s/>])[^>]*>");
    private static final Pattern STYLE = Pattern.compile("\\s+(mathcolor|mathsize)\\s*=\\s*(\"[^\"]*\"|'[^']*')");
    private static final int DEFAULT_SIZE = 12;

    /**
     * Reads the MathML and inserts it into the document at the offset (the end of its children),
     * then updates the document's views. Needs the document's write lock.
     */
    public void parse(Reader in, WmiMathDocumentModel doc, int offset) throws WmiParseException, WmiNoReadAccessException,
            WmiNoWriteAccessException, WmiModelIndexOutOfBoundsException {
        if (offset != doc.getChildCount()) {
            throw new WmiModelIndexOutOfBoundsException("math goes after the last of " + doc.getChildCount() + " children, not at " + offset);
        }
        StringBuffer text = new StringBuffer();
        char[] buf = new char[4096];
        int n;
        try {
            while ((n = in.read(buf)) > 0) {
                text.append(buf, 0, n);
            }
        } catch (IOException e) {
            throw new WmiParseException(e.getMessage());
        }
        String mathML = text.toString().trim();
        Color color = Color.black;
        int size = DEFAULT_SIZE;
        Matcher tag = MATH_TAG.matcher(mathML);
        if (tag.find()) {
            Matcher style = STYLE.matcher(tag.group());
            while (style.find()) {
                String value = style.group(2).substring(1, style.group(2).length() - 1).trim();
                try {
                    if (style.group(1).equals("mathcolor")) {
                        color = Color.decode(value);
                    } else {
                        size = Integer.parseInt(value.replace("pt", "").trim());
                    }
                } catch (NumberFormatException e) {
                    throw new WmiParseException("bad " + style.group(1) + " \"" + value + "\"");
                }
            }
            mathML = mathML.substring(0, tag.start()) + STYLE.matcher(tag.group()).replaceAll("") + mathML.substring(tag.end());
        }
        WmiMathModel math = new WmiMathModel(mathML, size, color);
        try {
            math.getEquation();
            doc.appendChild(math);
        } catch (EquationException e) {
            throw new WmiParseException(e.getMessage());
        } finally {
            try {
                doc.update(null);
            } catch (WmiNoUpdateAccessException e) {
                // the write lock, checked above, allows the update
            }
        }
    }

    /** The MathML with the colour and point size set on its root math element. */
    public static String formatInput(String mathml, Color color, int fontSize) {
        Matcher tag = MATH_TAG.matcher(mathml);
        if (!tag.find()) {
            return mathml;
        }
        String start = STYLE.matcher(tag.group()).replaceAll("");
        int close = start.endsWith("/>") ? start.length() - 2 : start.length() - 1;
        String style = String.format(" mathcolor=\"#%06x\" mathsize=\"%dpt\"", color.getRGB() & 0xffffff, fontSize);
        return mathml.substring(0, tag.start()) + start.substring(0, close) + style + start.substring(close) + mathml.substring(tag.end());
    }
}
