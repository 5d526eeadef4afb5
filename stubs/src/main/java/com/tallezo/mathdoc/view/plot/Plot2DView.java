package com.tallezo.mathdoc.view.plot;

import com.tallezo.mathdoc.model.WmiModel;
import com.tallezo.mathdoc.model.WmiModelObserver;
import com.tallezo.mathdoc.model.plot.Plot2DModel;
import com.tallezo.mathdoc.view.WmiPositionedView;
import com.tallezo.plot.PlotStructure;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;

import javax.swing.JComponent;

/*
 * Stands in for the plot renderer's 2D plot view (outside code, not part of this repository):
 * draws the current frame of a Plot2DModel - curves (red unless coloured), points (small
 * crosses), filled polygons - in the box of all its frames, with axes as its axes style says
 * (NORMAL: through zero when inside, else at the edges; BOX/BOXED: a frame; FRAME: left and
 * bottom; NONE: none) and the title above.
 */
public class Plot2DView extends JComponent implements WmiModelObserver, WmiPositionedView {
    private static final int LEFT = 45, RIGHT = 15, TOP = 25, BOTTOM = 30;

    private final Plot2DModel model;
    private WmiModelObserver nextObserver;

    public Plot2DView(Plot2DModel model) {
        this.model = model;
        model.addObserver(this);
    }

    public Plot2DModel getPlotModel() {
        return model;
    }

    public Dimension getPreferredSize() {
        return model.getSize();
    }

    public WmiModelObserver getNextObserver() {
        return nextObserver;
    }

    public void setNextObserver(WmiModelObserver next) {
        nextObserver = next;
    }

    public void modelUpdated(WmiModel m) {
        repaint();
    }

    public void forceRepaint() {
        repaint();
    }

    protected void paintComponent(Graphics g0) {
        final Graphics2D g = (Graphics2D) g0;
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final PlotStructure p = model.getStructure();
        final FontMetrics fm = g.getFontMetrics();
        if (p.getTitle() != null) {
            g.setColor(Color.black);
            g.drawString(p.getTitle(), (getWidth() - fm.stringWidth(p.getTitle())) / 2, fm.getAscent() + 4);
        }
        if (!p.hasBounds()) {
            return;
        }
        final double[] xr = range(p.getMin(0), p.getMax(0)), yr = range(p.getMin(1), p.getMax(1));
        final Scale sx = new Scale(xr[0], xr[1], LEFT, getWidth() - RIGHT);
        final Scale sy = new Scale(yr[0], yr[1], getHeight() - BOTTOM, TOP);
        drawAxes(g, p.getAxesStyle(), sx, sy);
        for (PlotStructure.Shape s : p.getFrame(model.getFrameNumber() - 1)) {
            if (s.kind == PlotStructure.POLYGONS) {
                final Polygon poly = new Polygon();
                for (double[] pt : s.points) {
                    poly.addPoint(sx.at(pt[0]), sy.at(pt[1]));
                }
                g.setColor(s.color != null ? s.color : new Color(200, 200, 230));
                g.fillPolygon(poly);
                g.setColor(Color.black);
                g.drawPolygon(poly);
            } else if (s.kind == PlotStructure.POINTS) {
                g.setColor(s.color != null ? s.color : Color.black);
                for (double[] pt : s.points) {
                    final int x = sx.at(pt[0]), y = sy.at(pt[1]);
                    g.drawLine(x - 3, y - 3, x + 3, y + 3);
                    g.drawLine(x - 3, y + 3, x + 3, y - 3);
                }
            } else {
                final Path2D.Double path = new Path2D.Double();
                for (int i = 0; i < s.points.length; i++) {
                    if (i == 0) {
                        path.moveTo(sx.at(s.points[i][0]), sy.at(s.points[i][1]));
                    } else {
                        path.lineTo(sx.at(s.points[i][0]), sy.at(s.points[i][1]));
                    }
                }
                g.setColor(s.color != null ? s.color : Color.red);
                g.setStroke(new BasicStroke(1.5f));
                g.draw(path);
                g.setStroke(new BasicStroke(1f));
            }
        }
    }

    private static double[] range(double lo, double hi) {
        return lo < hi ? new double[] { lo, hi } : new double[] { lo - 1, hi + 1 };
    }

    private void drawAxes(Graphics2D g, String style, Scale sx, Scale sy) {
        if ("NONE".equals(style)) {
            return;
        }
        g.setColor(Color.black);
        final boolean normal = !"BOX".equals(style) && !"BOXED".equals(style) && !"FRAME".equals(style);
        final int xAxisY = normal && sy.lo <= 0 && 0 <= sy.hi ? sy.at(0) : sy.p0;
        final int yAxisX = normal && sx.lo <= 0 && 0 <= sx.hi ? sx.at(0) : sx.p0;
        g.drawLine(sx.p0, xAxisY, sx.p1, xAxisY);
        g.drawLine(yAxisX, sy.p0, yAxisX, sy.p1);
        if ("BOX".equals(style) || "BOXED".equals(style)) {
            g.drawRect(sx.p0, sy.p1, sx.p1 - sx.p0, sy.p0 - sy.p1);
        }
        final FontMetrics fm = g.getFontMetrics();
        final double xs = tickStep(sx.hi - sx.lo), ys = tickStep(sy.hi - sy.lo);
        for (double t = Math.ceil(sx.lo / xs) * xs; t <= sx.hi + xs * 1e-9; t += xs) {
            final int x = sx.at(t);
            g.drawLine(x, xAxisY, x, xAxisY + 4);
            final String label = label(t, xs);
            g.drawString(label, x - fm.stringWidth(label) / 2, xAxisY + 5 + fm.getAscent());
        }
        for (double t = Math.ceil(sy.lo / ys) * ys; t <= sy.hi + ys * 1e-9; t += ys) {
            final int y = sy.at(t);
            g.drawLine(yAxisX - 4, y, yAxisX, y);
            final String label = label(t, ys);
            g.drawString(label, yAxisX - 6 - fm.stringWidth(label), y + fm.getAscent() / 2 - 1);
        }
    }

    /** A step of 1, 2 or 5 times a power of ten giving about five ticks. */
    private static double tickStep(double span) {
        final double raw = span / 5, pow = Math.pow(10, Math.floor(Math.log10(raw)));
        final double f = raw / pow;
        return pow * (f < 1.5 ? 1 : f < 3.5 ? 2 : f < 7.5 ? 5 : 10);
    }

    private static String label(double t, double step) {
        if (Math.abs(t) < step * 1e-9) {
            return "0";
        }
        final int decimals = Math.max(0, (int) -Math.floor(Math.log10(step)));
        return String.format(java.util.Locale.ROOT, "%." + decimals + "f", t);
    }

    /** A linear map from the values lo .. hi to the pixels p0 .. p1. */
    private static final class Scale {
        final double lo, hi;
        final int p0, p1;

        Scale(double lo, double hi, int p0, int p1) {
            this.lo = lo;
            this.hi = hi;
            this.p0 = p0;
            this.p1 = p1;
        }

        int at(double v) {
            return (int) Math.round(p0 + (v - lo) / (hi - lo) * (p1 - p0));
        }
    }
}
