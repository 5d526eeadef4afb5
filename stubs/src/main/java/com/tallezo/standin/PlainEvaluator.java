package com.tallezo.standin;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;

/*
 * Part of the stand-in for the math engine (the engine is a host program, not part of this
 * repository). The stand-in's evaluator: numbers with + - * / ^ and parentheses are computed
 * (integers and fractions exactly, like the engine; a decimal number makes the result a float
 * with 10 significant digits). Anything else comes back unchanged, as the engine returns an
 * unknown name. Division by zero is the engine's error. MathML:-ExportPresentation(V) answers
 * with the presentation MathML of V's value.
 */
public class PlainEvaluator {
    /** The call that answers with the presentation MathML of its evaluated argument. */
    private static final String EXPORT_PRESENTATION = "MathML:-ExportPresentation(";

    /** An error the engine reports for an expression (its message without "Error, "). */
    public static class EvaluationError extends Exception {
        public EvaluationError(String message) {
            super(message);
        }
    }

    /**
     * Evaluates an expression; a trailing ';' is allowed.
     *
     * @return the value in the engine's linear form, or the expression unchanged when it is not
     *         plain arithmetic
     */
    public static String evaluate(String expression) throws EvaluationError {
        String text = expression.trim();
        if (text.endsWith(";")) {
            text = text.substring(0, text.length() - 1).trim();
        }
        if (text.startsWith(EXPORT_PRESENTATION) && text.endsWith(")")) {
            return PresentationMathML.export(evaluate(text.substring(EXPORT_PRESENTATION.length(), text.length() - 1)));
        }
        if (PlotSampler.isPlotCall(text)) {
            return PlotSampler.plot(text);
        }
        Arithmetic parser = new Arithmetic(text);
        Number value = parser.parse();
        if (value == null) {
            // Any text that is not wholly numeric comes back exactly as written, so 2+x+3 stays
            // 2+x+3 here, where the engine collects the numbers and gives x+5.
            return text;
        }
        return value.toString();
    }

    /** A value: an exact fraction num/den (den > 0, lowest terms), or a float. */
    private static final class Number {
        final BigInteger num, den;
        final BigDecimal flt;

        Number(BigInteger num, BigInteger den) {
            if (den.signum() < 0) {
                num = num.negate();
                den = den.negate();
            }
            BigInteger g = num.gcd(den);
            if (g.signum() != 0 && !g.equals(BigInteger.ONE)) {
                num = num.divide(g);
                den = den.divide(g);
            }
            this.num = num;
            this.den = den;
            this.flt = null;
        }

        Number(BigDecimal flt) {
            this.num = null;
            this.den = null;
            this.flt = flt;
        }

        boolean exact() {
            return flt == null;
        }

        BigDecimal toDecimal() {
            return exact() ? new BigDecimal(num).divide(new BigDecimal(den), MathContext.DECIMAL64) : flt;
        }

        boolean isZero() {
            return exact() ? num.signum() == 0 : flt.signum() == 0;
        }

        public String toString() {
            if (exact()) {
                return den.equals(BigInteger.ONE) ? num.toString() : num + "/" + den;
            }
            BigDecimal d = flt.round(new MathContext(10)).stripTrailingZeros();
            String s = d.abs().compareTo(new BigDecimal("1e10")) >= 0 || (d.signum() != 0 && d.abs().compareTo(new BigDecimal("1e-10")) < 0)
                    ? d.toString() : d.toPlainString();
            return s.indexOf('.') < 0 && s.indexOf('E') < 0 ? s + "." : s;
        }
    }

    /** Recursive descent over the text; parse() gives null when the text is not plain arithmetic. */
    private static final class Arithmetic {
        private final String text;
        private int pos = 0;

        Arithmetic(String text) {
            this.text = text;
        }

        private static final class NotPlain extends RuntimeException {
        }

        Number parse() throws EvaluationError {
            try {
                Number n = sum();
                skipBlanks();
                if (pos != text.length()) {
                    return null;
                }
                return n;
            } catch (NotPlain e) {
                return null;
            } catch (ArithmeticException e) {
                throw new EvaluationError("numeric exception: division by zero");
            }
        }

        private void skipBlanks() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
        }

        private boolean accept(char c) {
            skipBlanks();
            if (pos < text.length() && text.charAt(pos) == c) {
                pos++;
                return true;
            }
            return false;
        }

        private Number sum() {
            Number n = product();
            while (true) {
                if (accept('+')) {
                    n = add(n, product());
                } else if (accept('-')) {
                    n = add(n, negate(product()));
                } else {
                    return n;
                }
            }
        }

        private Number product() {
            Number n = unary();
            while (true) {
                if (accept('*')) {
                    n = multiply(n, unary());
                } else if (accept('/')) {
                    n = multiply(n, reciprocal(unary()));
                } else {
                    return n;
                }
            }
        }

        private Number unary() {
            if (accept('-')) {
                return negate(unary());
            }
            if (accept('+')) {
                return unary();
            }
            return power();
        }

        private Number power() {
            Number base = atom();
            if (accept('^')) {
                return raise(base, unary());
            }
            return base;
        }

        private Number atom() {
            if (accept('(')) {
                Number n = sum();
                if (!accept(')')) {
                    throw new NotPlain();
                }
                return n;
            }
            skipBlanks();
            int start = pos;
            while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                pos++;
            }
            boolean decimal = pos < text.length() && text.charAt(pos) == '.';
            if (decimal) {
                pos++;
                while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
                    pos++;
                }
            }
            String digits = text.substring(start, pos);
            if (digits.length() == 0 || digits.equals(".")) {
                throw new NotPlain();
            }
            return decimal ? new Number(new BigDecimal(digits)) : new Number(new BigInteger(digits), BigInteger.ONE);
        }

        private static Number add(Number a, Number b) {
            if (a.exact() && b.exact()) {
                return new Number(a.num.multiply(b.den).add(b.num.multiply(a.den)), a.den.multiply(b.den));
            }
            return new Number(a.toDecimal().add(b.toDecimal()));
        }

        private static Number negate(Number a) {
            return a.exact() ? new Number(a.num.negate(), a.den) : new Number(a.flt.negate());
        }

        private static Number multiply(Number a, Number b) {
            if (a.exact() && b.exact()) {
                return new Number(a.num.multiply(b.num), a.den.multiply(b.den));
            }
            return new Number(a.toDecimal().multiply(b.toDecimal(), MathContext.DECIMAL64));
        }

        private static Number reciprocal(Number a) {
            if (a.isZero()) {
                throw new ArithmeticException("division by zero");
            }
            return a.exact() ? new Number(a.den, a.num) : new Number(BigDecimal.ONE.divide(a.flt, MathContext.DECIMAL64));
        }

        private static Number raise(Number base, Number exponent) {
            if (exponent.exact() && exponent.den.equals(BigInteger.ONE) && exponent.num.bitLength() < 31) {
                int e = exponent.num.intValue();
                Number b = e < 0 ? reciprocal(base) : base;
                int n = Math.abs(e);
                if (b.exact()) {
                    return new Number(b.num.pow(n), b.den.pow(n));
                }
                return new Number(b.flt.pow(n, MathContext.DECIMAL64));
            }
            if (base.exact() && exponent.exact()) {
                // a root of an exact number stays as it is written
                throw new NotPlain();
            }
            double v = Math.pow(base.toDecimal().doubleValue(), exponent.toDecimal().doubleValue());
            if (Double.isNaN(v) || Double.isInfinite(v)) {
                throw new NotPlain();
            }
            return new Number(new BigDecimal(v));
        }
    }
}
