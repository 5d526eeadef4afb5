package com.tallezo.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Part of the stand-in for the math engine (the engine is a host program, not part of this
 * repository): its MathML:-ExportPresentation of a plain expression. Numbers become <mn>, names
 * <mi>, operators <mo>, a quotient <mfrac>, a power <msup>, a product an invisible times, a call
 * f(x) the function applied to its fenced arguments. Text that is not such an expression is
 * given as one <mtext>.
 */
public class PresentationMathML {
    private static final Pattern TOKEN = Pattern.compile("\\s*(\\d*\\.?\\d+\\.?|[A-Za-z_][A-Za-z0-9_]*|\\S)");

    private final List<String> tokens = new ArrayList<String>();
    private int next = 0;

    private PresentationMathML(String text) {
        Matcher m = TOKEN.matcher(text);
        while (m.lookingAt()) {
            tokens.add(m.group(1));
            m.region(m.end(), text.length());
        }
    }

    private static final class NotPlain extends RuntimeException {
    }

    /** The presentation MathML of the expression. */
    public static String export(String expression) {
        PresentationMathML p = new PresentationMathML(expression);
        String body;
        try {
            body = p.sum();
            if (p.next != p.tokens.size()) {
                throw new NotPlain();
            }
        } catch (NotPlain e) {
            body = "<mtext>" + expression.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") + "</mtext>";
        }
        return "<math xmlns='http://www.w3.org/1998/Math/MathML'>" + body + "</math>";
    }

    /** Takes the next token when it is t. */
    private boolean accept(char t) {
        if (next < tokens.size() && tokens.get(next).equals(String.valueOf(t))) {
            next++;
            return true;
        }
        return false;
    }

    private String sum() {
        String first = product();
        StringBuffer row = new StringBuffer(first);
        while (true) {
            if (accept('+')) {
                row.append("<mo>+</mo>").append(product());
            } else if (accept('-')) {
                row.append("<mo>-</mo>").append(product());
            } else {
                return row.length() == first.length() ? first : "<mrow>" + row + "</mrow>";
            }
        }
    }

    private String product() {
        String left = unary();
        while (true) {
            if (accept('*')) {
                left = "<mrow>" + left + "<mo>&InvisibleTimes;</mo>" + unary() + "</mrow>";
            } else if (accept('/')) {
                left = "<mfrac>" + left + unary() + "</mfrac>";
            } else {
                return left;
            }
        }
    }

    private String unary() {
        if (accept('-')) {
            return "<mrow><mo>-</mo>" + unary() + "</mrow>";
        }
        return power();
    }

    private String power() {
        String base = atom();
        if (accept('^')) {
            return "<msup>" + base + unary() + "</msup>";
        }
        return base;
    }

    private String atom() {
        if (accept('(')) {
            String inner = sum();
            if (!accept(')')) {
                throw new NotPlain();
            }
            return "<mrow><mo>(</mo>" + inner + "<mo>)</mo></mrow>";
        }
        String token = next < tokens.size() ? tokens.get(next++) : "";
        if (token.matches("[\\d.]+")) {
            return "<mn>" + token + "</mn>";
        }
        if (!token.matches("[A-Za-z_]\\w*")) {
            throw new NotPlain();
        }
        String name = "<mi>" + token + "</mi>";
        if (!accept('(')) {
            return name;
        }
        StringBuffer args = new StringBuffer(sum());
        while (accept(',')) {
            args.append("<mo>,</mo>").append(sum());
        }
        if (!accept(')')) {
            throw new NotPlain();
        }
        return "<mrow>" + name + "<mo>&ApplyFunction;</mo><mrow><mo>(</mo>" + args + "<mo>)</mo></mrow></mrow>";
    }
}
