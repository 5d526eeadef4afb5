package com.tallezo.plot;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagUtil;
import com.tallezo.plot.util.PlotStructureError;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

/*
 * Stands in for the plot renderer's reading of a plot structure (outside code, not part of this
 * repository): the argument sequence of a PLOT (2 dimensions) or PLOT3D (3 dimensions) read into
 * frames of curves, points and polygons. Read are CURVES, POINTS, POLYGONS, in 3D also GRID and
 * MESH (as the lines of their wire frame), each with an optional COLOR(RGB, r, g, b); ANIMATE,
 * whose arguments are the lists of objects of the frames (the other objects show in every frame);
 * AXESSTYLE and TITLE. Other options are passed over.
 */
public class PlotStructure {
    public static final int CURVES = 0;
    public static final int POINTS = 1;
    public static final int POLYGONS = 2;

    /** One curve, set of points or polygon; color null when the structure gives none. */
    public static final class Shape {
        public final int kind;
        public final double[][] points;
        public final Color color;

        Shape(int kind, double[][] points, Color color) {
            this.kind = kind;
            this.points = points;
            this.color = color;
        }
    }

    private final int dims;
    private final List<List<Shape>> frames = new ArrayList<List<Shape>>();
    private final double[] min;
    private final double[] max;
    private String axesStyle = "NORMAL";
    private String title;

    private PlotStructure(int dims) {
        this.dims = dims;
        min = new double[dims];
        max = new double[dims];
        java.util.Arrays.fill(min, Double.POSITIVE_INFINITY);
        java.util.Arrays.fill(max, Double.NEGATIVE_INFINITY);
    }

    /** Reads the argument sequence of a plot structure with points of dims coordinates. */
    public static PlotStructure read(Dag args, int dims) throws PlotStructureError {
        final PlotStructure p = new PlotStructure(dims);
        final List<Shape> common = new ArrayList<Shape>();
        List<List<Shape>> animated = null;
        for (int i = 0; i < args.getLength(); i++) {
            final Dag arg = args.getChild(i);
            if (arg.getType() != Dag.FUNCTION) {
                throw new PlotStructureError("not a plot object: " + arg);
            }
            if (DagUtil.isFunctionNamed(arg, "ANIMATE")) {
                animated = new ArrayList<List<Shape>>();
                final Dag frames = arg.getChild(1);
                for (int f = 0; f < frames.getLength(); f++) {
                    final Dag objects = frames.getChild(f);
                    if (objects.getType() != Dag.LIST) {
                        throw new PlotStructureError("a frame of ANIMATE is not a list: " + objects);
                    }
                    final List<Shape> frame = new ArrayList<Shape>();
                    for (int j = 0; j < objects.getLength(); j++) {
                        p.readObject(objects.getChild(j), frame);
                    }
                    animated.add(frame);
                }
            } else {
                p.readObject(arg, common);
            }
        }
        if (animated == null || animated.isEmpty()) {
            p.frames.add(common);
        } else {
            for (List<Shape> frame : animated) {
                frame.addAll(0, common);
                p.frames.add(frame);
            }
        }
        return p;
    }

    private void readObject(Dag obj, List<Shape> into) throws PlotStructureError {
        if (obj.getType() != Dag.FUNCTION) {
            throw new PlotStructureError("not a plot object: " + obj);
        }
        final String name = obj.getChild(0).getData();
        final Dag args = obj.getChild(1);
        final Color color = readColor(args);
        if (name.equals("CURVES") || name.equals("POLYGONS")) {
            final int kind = name.equals("CURVES") ? CURVES : POLYGONS;
            for (int i = 0; i < args.getLength(); i++) {
                if (args.getChild(i).getType() == Dag.LIST) {
                    into.add(new Shape(kind, readPoints(args.getChild(i)), color));
                }
            }
        } else if (name.equals("POINTS")) {
            final List<Dag> pts = new ArrayList<Dag>();
            for (int i = 0; i < args.getLength(); i++) {
                final Dag a = args.getChild(i);
                if (a.getType() == Dag.LIST && a.getLength() > 0 && a.getChild(0).getType() == Dag.LIST) {
                    for (int j = 0; j < a.getLength(); j++) {
                        pts.add(a.getChild(j));
                    }
                } else if (a.getType() == Dag.LIST) {
                    pts.add(a);
                }
            }
            into.add(new Shape(POINTS, readPoints(pts), color));
        } else if (name.equals("GRID") && dims == 3) {
            readGrid(args, color, into);
        } else if (name.equals("MESH") && dims == 3) {
            if (args.getLength() < 1 || args.getChild(0).getType() != Dag.LIST) {
                throw new PlotStructureError("MESH needs a list of lists of points: " + args);
            }
            final Dag rows = args.getChild(0);
            final List<double[][]> mesh = new ArrayList<double[][]>();
            for (int i = 0; i < rows.getLength(); i++) {
                mesh.add(readPoints(rows.getChild(i)));
            }
            addWireFrame(mesh, color, into);
        } else if (name.equals("AXESSTYLE") && args.getLength() == 1) {
            axesStyle = args.getChild(0).getData();
        } else if (name.equals("TITLE") && args.getLength() > 0) {
            title = args.getChild(0).toString();
        }
    }

    /** GRID(a..b, c..d, [[z, ...], ...]): row i at x = a + i (b - a) / (rows - 1), column j likewise in y. */
    private void readGrid(Dag args, Color color, List<Shape> into) throws PlotStructureError {
        if (args.getLength() < 3 || args.getChild(0).getType() != Dag.RANGE || args.getChild(1).getType() != Dag.RANGE
                || args.getChild(2).getType() != Dag.LIST) {
            throw new PlotStructureError("GRID needs two ranges and a list of lists: " + args);
        }
        final double a = number(args.getChild(0).getChild(0)), b = number(args.getChild(0).getChild(1));
        final double c = number(args.getChild(1).getChild(0)), d = number(args.getChild(1).getChild(1));
        final Dag zs = args.getChild(2);
        final List<double[][]> mesh = new ArrayList<double[][]>();
        for (int i = 0; i < zs.getLength(); i++) {
            final Dag row = zs.getChild(i);
            final double[][] pts = new double[row.getLength()][];
            for (int j = 0; j < pts.length; j++) {
                pts[j] = new double[] { a + (b - a) * i / Math.max(1, zs.getLength() - 1),
                        c + (d - c) * j / Math.max(1, pts.length - 1), number(row.getChild(j)) };
                include(pts[j]);
            }
            mesh.add(pts);
        }
        addWireFrame(mesh, color, into);
    }

    /** The lines of a mesh: each row, and each column. */
    private static void addWireFrame(List<double[][]> mesh, Color color, List<Shape> into) {
        int columns = Integer.MAX_VALUE;
        for (double[][] row : mesh) {
            into.add(new Shape(CURVES, row, color));
            columns = Math.min(columns, row.length);
        }
        for (int j = 0; j < columns && !mesh.isEmpty(); j++) {
            final double[][] col = new double[mesh.size()][];
            for (int i = 0; i < col.length; i++) {
                col[i] = mesh.get(i)[j];
            }
            into.add(new Shape(CURVES, col, color));
        }
    }

    private static Color readColor(Dag args) throws PlotStructureError {
        for (int i = 0; i < args.getLength(); i++) {
            final Dag a = args.getChild(i);
            if ((DagUtil.isFunctionNamed(a, "COLOR") || DagUtil.isFunctionNamed(a, "COLOUR"))
                    && a.getChild(1).getLength() == 4 && DagUtil.isNameNamed(a.getChild(1).getChild(0), "RGB")) {
                final Dag v = a.getChild(1);
                return new Color(unit(number(v.getChild(1))), unit(number(v.getChild(2))), unit(number(v.getChild(3))));
            }
        }
        return null;
    }

    private static float unit(double x) {
        return (float) Math.max(0, Math.min(1, x));
    }

    private double[][] readPoints(Dag list) throws PlotStructureError {
        final List<Dag> pts = new ArrayList<Dag>();
        for (int i = 0; i < list.getLength(); i++) {
            pts.add(list.getChild(i));
        }
        return readPoints(pts);
    }

    private double[][] readPoints(List<Dag> pts) throws PlotStructureError {
        final double[][] r = new double[pts.size()][];
        for (int i = 0; i < r.length; i++) {
            final Dag pt = pts.get(i);
            if (pt.getType() != Dag.LIST || pt.getLength() != dims) {
                throw new PlotStructureError("not a point with " + dims + " coordinates: " + pt);
            }
            r[i] = new double[dims];
            for (int k = 0; k < dims; k++) {
                r[i][k] = number(pt.getChild(k));
            }
            include(r[i]);
        }
        return r;
    }

    private static double number(Dag d) throws PlotStructureError {
        try {
            return DagUtil.toDouble(d);
        } catch (NumberFormatException e) {
            throw new PlotStructureError("not a number: " + d);
        }
    }

    private void include(double[] pt) {
        for (int k = 0; k < dims; k++) {
            min[k] = Math.min(min[k], pt[k]);
            max[k] = Math.max(max[k], pt[k]);
        }
    }

    /** The number of coordinates of a point: 2 or 3. */
    public int getDimensions() {
        return dims;
    }

    public int getFrameCount() {
        return frames.size();
    }

    /** The shapes of frame f (0-based). */
    public List<Shape> getFrame(int f) {
        return frames.get(f);
    }

    /** Whether the structure has any point (an empty plot has none, and no bounds). */
    public boolean hasBounds() {
        return min[0] <= max[0];
    }

    /** The least value of coordinate k over all frames. */
    public double getMin(int k) {
        return min[k];
    }

    public double getMax(int k) {
        return max[k];
    }

    public String getAxesStyle() {
        return axesStyle;
    }

    /** The title, or null. */
    public String getTitle() {
        return title;
    }
}
