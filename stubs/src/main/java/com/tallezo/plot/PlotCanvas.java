package com.tallezo.plot;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JComponent;

/*
 * Stands in for the 3D plot renderer's PlotCanvas (outside code, not part of this repository):
 * draws the current frame of a PlotManager's structure as a wire frame seen from a fixed
 * direction, each coordinate scaled to the box of the plot, in a bounding box unless the axes
 * style is NONE. Lines without a colour of their own are coloured by height. With caching on,
 * a drawn frame is kept as an image until the size or the frame changes.
 */
public class PlotCanvas extends JComponent {
    private static final double TURN = Math.toRadians(-50);
    private static final double TILT = Math.toRadians(30);

    private final PlotManager manager;
    private boolean caching = true;
    private BufferedImage cache;
    private PlotStructure.Shape highlighted;

    PlotCanvas(PlotManager manager) {
        this.manager = manager;
        setOpaque(true);
        addMouseMotionListener(new MouseMotionAdapter() {
            public void mouseMoved(MouseEvent e) {
                final PlotStructure.Shape s = PlotCanvas.this.manager.isHighlightEnabled() ? shapeAt(e.getX(), e.getY()) : null;
                if (s != highlighted) {
                    highlighted = s;
                    frameChanged();
                }
            }
        });
    }

    /** Whether a drawn frame is kept as an image. */
    public void setCaching(boolean b) {
        caching = b;
        cache = null;
    }

    void frameChanged() {
        cache = null;
        repaint();
    }

    protected void paintComponent(Graphics g) {
        if (!caching) {
            draw((Graphics2D) g);
            return;
        }
        if (cache == null || cache.getWidth() != getWidth() || cache.getHeight() != getHeight()) {
            cache = new BufferedImage(Math.max(1, getWidth()), Math.max(1, getHeight()), BufferedImage.TYPE_INT_RGB);
            final Graphics2D cg = cache.createGraphics();
            draw(cg);
            cg.dispose();
        }
        g.drawImage(cache, 0, 0, null);
    }

    private void draw(Graphics2D g) {
        g.setColor(getBackground() == null ? Color.white : getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        final PlotStructure p = manager.getStructure();
        if (p.getTitle() != null) {
            g.setColor(Color.black);
            g.drawString(p.getTitle(), (getWidth() - g.getFontMetrics().stringWidth(p.getTitle())) / 2, g.getFontMetrics().getAscent() + 2);
        }
        if (!p.hasBounds()) {
            return;
        }
        if (!"NONE".equals(p.getAxesStyle())) {
            drawBox(g);
        }
        for (PlotStructure.Shape s : p.getFrame(manager.getCurrentFrame())) {
            g.setStroke(new BasicStroke(s == highlighted ? 3f : 1f));
            final Point2D[] q = new Point2D[s.points.length];
            for (int i = 0; i < q.length; i++) {
                q[i] = project(s.points[i]);
            }
            for (int i = 0; i < q.length; i++) {
                g.setColor(s.color != null ? s.color : heightColor(s.points[i][dims() - 1]));
                if (s.kind == PlotStructure.POINTS) {
                    g.fillRect((int) q[i].getX() - 2, (int) q[i].getY() - 2, 4, 4);
                } else if (i + 1 < q.length || (s.kind == PlotStructure.POLYGONS && q.length > 2)) {
                    final Point2D r = q[(i + 1) % q.length];
                    g.drawLine((int) q[i].getX(), (int) q[i].getY(), (int) r.getX(), (int) r.getY());
                }
            }
        }
    }

    private void drawBox(Graphics2D g) {
        final PlotStructure p = manager.getStructure();
        g.setColor(Color.gray);
        final int corners = 1 << dims();
        for (int c = 0; c < corners; c++) {
            for (int k = 0; k < dims(); k++) {
                if ((c & (1 << k)) == 0) {
                    final Point2D a = project(corner(p, c)), b = project(corner(p, c | (1 << k)));
                    g.drawLine((int) a.getX(), (int) a.getY(), (int) b.getX(), (int) b.getY());
                }
            }
        }
    }

    private double[] corner(PlotStructure p, int c) {
        final double[] pt = new double[dims()];
        for (int k = 0; k < pt.length; k++) {
            pt[k] = (c & (1 << k)) == 0 ? p.getMin(k) : p.getMax(k);
        }
        return pt;
    }

    private int dims() {
        return manager.getStructure().getDimensions();
    }

    /** Scales each coordinate to -1 .. 1 in the plot's box, turns and tilts, and fits the canvas. */
    private Point2D project(double[] pt) {
        final PlotStructure p = manager.getStructure();
        final double[] u = new double[3];
        for (int k = 0; k < pt.length; k++) {
            final double span = p.getMax(k) - p.getMin(k);
            u[k] = span == 0 ? 0 : 2 * (pt[k] - p.getMin(k)) / span - 1;
        }
        final double sx = u[0] * Math.cos(TURN) - u[1] * Math.sin(TURN);
        final double depth = u[0] * Math.sin(TURN) + u[1] * Math.cos(TURN);
        final double sy = u[2] * Math.cos(TILT) + depth * Math.sin(TILT);
        final double scale = Math.min(getWidth(), getHeight()) / 3.2;
        return new Point2D.Double(getWidth() / 2.0 + scale * sx, getHeight() / 2.0 - scale * sy);
    }

    private Color heightColor(double z) {
        final PlotStructure p = manager.getStructure();
        final int k = dims() - 1;
        final double span = p.getMax(k) - p.getMin(k);
        final double t = span == 0 ? 0.5 : (z - p.getMin(k)) / span;
        return Color.getHSBColor((float) (0.66 * (1 - t)), 0.9f, 0.85f);
    }

    /** The shape with a point projected within 4 pixels of (x, y), or null. */
    private PlotStructure.Shape shapeAt(int x, int y) {
        final PlotStructure p = manager.getStructure();
        if (!p.hasBounds()) {
            return null;
        }
        final List<PlotStructure.Shape> frame = p.getFrame(manager.getCurrentFrame());
        for (PlotStructure.Shape s : frame) {
            for (double[] pt : s.points) {
                if (project(pt).distance(x, y) <= 4) {
                    return s;
                }
            }
        }
        return null;
    }
}
