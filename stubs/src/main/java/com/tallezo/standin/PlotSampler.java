package com.tallezo.standin;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.client.dag.DagUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Part of the stand-in for the math engine (the engine is a host program, not part of this
 * repository): its plot commands. plot(expr, x=a..b) samples expr at 50 points of a..b and
 * answers PLOT(CURVES([[x, y], ...])); plot3d(expr, x=a..b, y=c..d) samples a 25 by 25 grid and
 * answers PLOT3D(GRID(a..b, c..d, [[z, ...], ...])). Each sample is computed by PlainEvaluator
 * with the variables replaced by their values; the answer is the structure in the engine's text
 * form (com.tallezo.client.dag.DagBuilder). An expression that does not evaluate to a number, or
 * a bad range, is the engine's error. A plot structure written in the linear syntax - PLOT(...),
 * PLOT3D(...), or INTERFACE_PLOT(...) / INTERFACE_PLOT3D(...) as a plotter's value reads back -
 * evaluates to itself (the INTERFACE_ name dropped), answered in the text form as well.
 */
public class PlotSampler {
    private static final int POINTS_2D = 50;
    private static final int POINTS_3D = 25;
    private static final Pattern CALL = Pattern.compile("(plot|plot3d)\\s*\\((.*)\\)", Pattern.DOTALL);
    private static final Pattern STRUCTURE = Pattern.compile("(?:INTERFACE_)?(PLOT|PLOT3D)\\s*\\((.*)\\)", Pattern.DOTALL);
    private static final Pattern RANGE = Pattern.compile("\\s*([A-Za-z_][A-Za-z_0-9]*)\\s*=(.*?)\\.\\.(.*)", Pattern.DOTALL);

    /** Whether the text is a call of plot or plot3d, or a plot structure. */
    public static boolean isPlotCall(String text) {
        return CALL.matcher(text).matches() || STRUCTURE.matcher(text).matches();
    }

    /** The plot structure of a plot or plot3d call, or of a plot structure, in the engine's text form. */
    public static String plot(String text) throws PlainEvaluator.EvaluationError {
        final Matcher s = STRUCTURE.matcher(text);
        if (s.matches()) {
            final Dag args;
            try {
                args = DagBuilder.parse(s.group(2));
            } catch (IllegalArgumentException e) {
                throw new PlainEvaluator.EvaluationError(e.getMessage());
            }
            return DagBuilder.encode(DagUtil.createFunctionDag(s.group(1),
                    args.getType() == Dag.EXPSEQ ? children(args) : new Dag[] { args }));
        }
        final Matcher m = CALL.matcher(text);
        m.matches();
        final String command = m.group(1);
        final List<String> args = splitArguments(m.group(2));
        final boolean is3d = command.equals("plot3d");
        if (args.size() != (is3d ? 3 : 2)) {
            throw new PlainEvaluator.EvaluationError("(in " + command + ") expects an expression and "
                    + (is3d ? "two ranges" : "a range") + ", e.g. " + (is3d ? "plot3d(x*y, x=0..1, y=0..1)" : "plot(x^2, x=0..2)"));
        }
        final String expr = args.get(0);
        final String[] names = new String[args.size() - 1];
        final double[][] ranges = new double[names.length][];
        for (int i = 0; i < names.length; i++) {
            final Matcher r = RANGE.matcher(args.get(i + 1));
            if (!r.matches()) {
                throw new PlainEvaluator.EvaluationError("(in " + command + ") not a range: " + args.get(i + 1));
            }
            names[i] = r.group(1);
            ranges[i] = new double[] { number(command, r.group(2)), number(command, r.group(3)) };
        }
        final Dag structure;
        if (!is3d) {
            // The points here are evenly spaced and fixed in number, whereas the engine's plot
            // refines its sampling adaptively. The answer also carries only the curve, without the
            // options the engine's plot adds, such as axis labels.
            final Dag[] pts = new Dag[POINTS_2D];
            for (int i = 0; i < POINTS_2D; i++) {
                final double x = at(ranges[0], i, POINTS_2D);
                final double y = sample(command, expr, names, new double[] { x });
                pts[i] = DagUtil.createListDag(new Dag[] { DagUtil.createFloatDag(x), DagUtil.createFloatDag(y) });
            }
            structure = DagUtil.createFunctionDag("PLOT", new Dag[] {
                    DagUtil.createFunctionDag("CURVES", new Dag[] { DagUtil.createListDag(pts) }) });
        } else {
            final Dag[] rows = new Dag[POINTS_3D];
            for (int i = 0; i < POINTS_3D; i++) {
                final Dag[] row = new Dag[POINTS_3D];
                for (int j = 0; j < POINTS_3D; j++) {
                    row[j] = DagUtil.createFloatDag(sample(command, expr, names,
                            new double[] { at(ranges[0], i, POINTS_3D), at(ranges[1], j, POINTS_3D) }));
                }
                rows[i] = DagUtil.createListDag(row);
            }
            structure = DagUtil.createFunctionDag("PLOT3D", new Dag[] {
                    DagUtil.createFunctionDag("GRID", new Dag[] { range(ranges[0]), range(ranges[1]), DagUtil.createListDag(rows) }) });
        }
        return DagBuilder.encode(structure);
    }

    private static Dag[] children(Dag d) {
        final Dag[] c = new Dag[d.getLength()];
        for (int i = 0; i < c.length; i++) {
            c[i] = d.getChild(i);
        }
        return c;
    }

    private static Dag range(double[] r) {
        return DagUtil.createRangeDag(DagUtil.createFloatDag(r[0]), DagUtil.createFloatDag(r[1]));
    }

    private static double at(double[] range, int i, int n) {
        return range[0] + (range[1] - range[0]) * i / (n - 1);
    }

    /** The value of expr with each name replaced by its value. */
    private static double sample(String command, String expr, String[] names, double[] values) throws PlainEvaluator.EvaluationError {
        String text = expr;
        final StringBuilder at = new StringBuilder();
        for (int i = 0; i < names.length; i++) {
            final String value = BigDecimal.valueOf(values[i]).toPlainString();
            text = text.replaceAll("\\b" + Pattern.quote(names[i]) + "\\b", Matcher.quoteReplacement("(" + value + ")"));
            at.append(i == 0 ? "" : ", ").append(names[i]).append(" = ").append(value);
        }
        final String result = PlainEvaluator.evaluate(text);
        try {
            return Double.parseDouble(result);
        } catch (NumberFormatException e) {
            throw new PlainEvaluator.EvaluationError("(in " + command + ") cannot evaluate " + expr.trim() + " to a number at " + at);
        }
    }

    private static double number(String command, String text) throws PlainEvaluator.EvaluationError {
        try {
            return Double.parseDouble(PlainEvaluator.evaluate(text));
        } catch (NumberFormatException e) {
            throw new PlainEvaluator.EvaluationError("(in " + command + ") not a number: " + text.trim());
        }
    }

    /** The arguments of a call, split at the commas outside brackets. */
    private static List<String> splitArguments(String text) {
        final List<String> args = new ArrayList<String>();
        int depth = 0, start = 0;
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            if (c == '(' || c == '[' || c == '{') {
                depth++;
            } else if (c == ')' || c == ']' || c == '}') {
                depth--;
            } else if (c == ',' && depth == 0) {
                args.add(text.substring(start, i));
                start = i + 1;
            }
        }
        args.add(text.substring(start));
        return args;
    }
}
