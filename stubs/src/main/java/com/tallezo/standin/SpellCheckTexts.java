package com.tallezo.standin;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/*
 * Part of the stand-in for the math engine (the engine is a host program, not part of this
 * repository): its INTERFACE_SPELLCHECK procedure. A maplet's spell-check dialog (MSpellCheck)
 * calls it with each word it stops on, print(INTERFACE_SPELLCHECK("word","word",n,n)), with each
 * change the user makes, ("word","new",y,n), or y,y for Change All, and with the name of a user
 * dictionary it chose, ("name"). The engine keeps each spell check's text, read from the maplet's
 * text attribute, applies the changes to it and answers with the text as it stands; the dialog
 * shows that answer as its value.
 */
class SpellCheckTexts {
    private static final Pattern CALL = Pattern.compile(
            "print\\(INTERFACE_SPELLCHECK\\(\"(.+?)\"(?:,\"(.*?)\",([yn]),([yn]))?\\)\\)", Pattern.DOTALL);

    /** A spell check's text and where in it the word it stopped on starts (-1: none yet). */
    private static class Checked {
        String text;
        int at = -1;
        int length = 0;
    }

    private final Map texts = new HashMap();

    /** The spell checks of a maplet definition, each with its text attribute. */
    SpellCheckTexts(String definition) {
        StandInEngine.parse(definition, new DefaultHandler() {
            public void startElement(String uri, String local, String name, Attributes atts) {
                if (name.equals("MSpellCheck")) {
                    Checked checked = new Checked();
                    String text = atts.getValue("text");
                    // the dialog shows __newline__ as a line break
                    checked.text = text == null ? "" : text.replace("__newline__", "\n");
                    texts.put(atts.getValue("reference"), checked);
                }
            }
        });
    }

    /**
     * The answer to an INTERFACE_SPELLCHECK call made for the spell check reference: its text
     * with the reported change applied; null when the expression is no such call.
     */
    synchronized String answer(String expression, String reference) {
        Matcher call = CALL.matcher(expression.trim());
        Checked checked = (Checked) texts.get(reference);
        if (!call.matches() || checked == null) {
            return null;
        }
        String from = call.group(1);
        if (call.group(2) != null) {
            boolean apply = call.group(3).equals("y");
            // a change is made to the word last stopped on; a new stop lies after that word
            int i = word(checked.text, from, checked.at < 0 ? 0 : apply ? checked.at : checked.at + checked.length);
            if (i >= 0) {
                checked.at = i;
                checked.length = from.length();
                if (apply) {
                    String to = call.group(2);
                    String rest = checked.text.substring(i + from.length());
                    // Change All: every later occurrence of the word as well
                    for (int j = call.group(4).equals("y") ? word(rest, from, 0) : -1; j >= 0; j = word(rest, from, j + to.length())) {
                        rest = rest.substring(0, j) + to + rest.substring(j + from.length());
                    }
                    checked.text = checked.text.substring(0, i) + to + rest;
                    checked.length = to.length();
                }
            }
        }
        return checked.text;
    }

    /** Where the word stands as a whole word in text, from the index on; -1 when it does not. */
    private static int word(String text, String word, int from) {
        for (int i = text.indexOf(word, from); i >= 0; i = text.indexOf(word, i + 1)) {
            int end = i + word.length();
            if ((i == 0 || !isWordCharacter(text.charAt(i - 1))) && (end == text.length() || !isWordCharacter(text.charAt(end)))) {
                return i;
            }
        }
        return -1;
    }

    /** The characters the dialog takes as parts of a word. */
    private static boolean isWordCharacter(char c) {
        return Character.isLetterOrDigit(c) || c == '\'' || c == '-' || c == '_';
    }
}
