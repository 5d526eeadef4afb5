package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.text.AttributedString;
import java.util.Hashtable;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * DESCRIPTION:
 * A customized JComponent to render 2D graphics.
 *
 */
class MaplePlotter extends JComponent {

    /** The current graphics data */
    private String graphicsScript;
    /** The graphics data converted to an array */
    private String[] gscripts;
    /** The background color */
    private Color bgcolor;
    /** The cache of colors for reuse */
    private Hashtable colorCache = new Hashtable(10);
    /** The cache of strokes for reuse */
    private Hashtable strokeCache = new Hashtable(10);
    /** Stroke used for text */
    private final BasicStroke hairLine = new BasicStroke(0.5f);
    /** Stroke used for points */
    private final BasicStroke pointSize = new BasicStroke(4.0f);
    /** Stroke used for polygons */
    private final BasicStroke narrowLine = new BasicStroke(2.0f);
    /** The view port width */
    private int viewWidth;
    /** The view port height */
    private int viewHeight;
    /** High quality anti-aliasing */
    private boolean highQuality = true;
    /** The logging category */
    private static final Category category = new Category("maplets.elements.MPlotter");


    /**
     * Constructor.
     */
    public MaplePlotter() {
        this.bgcolor = Color.white;
        this.graphicsScript = "";
    }


    /**
     * Constructor.
     */
    public MaplePlotter(String script) {
        this.bgcolor = Color.white;
        // The script is copied and split into per-frame scripts before painting, so getScript
        // returns exactly the text given here.
        this.graphicsScript = new String(script);
        prepareScript();
    }


    /**
     * Set the graphics script.
     * @param script the graphics script
     */
    public void setScript(String script) {
        // Stop first and wait for any paint in progress, so the frame arrays are not rebuilt while
        // paintComponent reads them.
        WMILogging.info(category, script);
        this.setStop(true);
        // This is a busy wait on a field written by the painting thread; it spins until
        // paintComponent clears the flag.
        while(this.paintInProgress) {
            //just wait for thread to finish
        }
        this.graphicsScript = new String(script);
        prepareScript();
        this.repaint();
        // Play only restarts a timer when the new script has more than one frame, because the play
        // action needs the animation flag.
        this.setPlay(true);
    }


    /**
     * Set plot's background color.
     * @param aBgColor the new background color
     */
    public void setPlotBackground(Color aBgColor)  {
        this.bgcolor = aBgColor;
        this.repaint();
    }


    /**
     * Get plot's background color.
     * @return the current background color
     */
    public Color getPlotBackground() {
        return bgcolor;
    }


    /**
     * Get the current graphics script.
     * @return the current graphics script
     */
    public String getScript() {
        return this.graphicsScript;
    }


    /*animation*/

    private int totalframes = 1;
    private int displayedframe = 1;
    private boolean restart = false;
    private boolean animation = false;
    private boolean cyclic = false;
    private boolean continuous = true;
    private long animationdelay = 100;
    private int direction = 1;
    private TimerThread timerThread = null;
    private boolean paintInProgress = false;

    protected int clickedX = 0;
    protected int clickedY = 0;
    protected MAction mouseaction;

    /**
     * DESCRIPTION:
     * 
     * Thread class to manage animation.
     */
    static class TimerThread extends Thread {

        /** The plotter we are animating */
        private final MaplePlotter plotter;


        /**
         * Constructor.
         * @param plotter the plotter we are associated with
         */
        public TimerThread(MaplePlotter plotter) {
            this.plotter = plotter;
        }


        /**
         * The main thread code.
         */
        public void run() {
            try {
                while (true) {
                    // Reads the frame shared with the component; an out-of-range value (0 or
                    // beyond the last frame) is reset to 1 before stepping.
                    int frameNumber = plotter.displayedframe;
                    if (frameNumber > plotter.totalframes) {
                        plotter.displayedframe = 1;
                    }
                    if (frameNumber == 0) {
                        plotter.displayedframe = 1;
                    }
                    Thread.sleep(plotter.animationdelay);
                    // Never advance while a paint is running, so each frame is fully drawn before
                    // the next frame number is set.
                    while (plotter.paintInProgress) {
                        Thread.sleep(plotter.animationdelay);
                    }
                    // In non-continuous mode the thread ends after showing the last frame, and
                    // restart makes the next play begin at frame 1.
                    if (!plotter.continuous && frameNumber == plotter.totalframes) {
                        plotter.restart = true;
                        break;
                    }
                    // Direction is +1 or -1. Example with 5 frames, not cyclic: after frame 5 the
                    // direction flips to -1, so the sequence is 4, 5, 4, 3, 2, 1, 2.
                    int next = frameNumber + plotter.direction;
                    if (next > plotter.totalframes) {
                        if (plotter.cyclic) {
                            next = 1;
                        } else {
                            plotter.direction = -1;
                            next = plotter.totalframes;
                        }
                    }
                    // Stepping below frame 1 either wraps to the last frame (cyclic) or turns the
                    // direction back to forward.
                    if (next == 0) {
                        if (plotter.cyclic) {
                            next = plotter.totalframes;
                        } else {
                            plotter.direction = 1;
                            next = 1;
                        }
                    }
                    plotter.displayedframe = next;
                    plotter.repaint();
                }
                // nothing to do since we ran out of frames
            } catch (InterruptedException e) {
                // nothing to do since we simply want to terminate the thread now
            }
        }
    }


    /**
     * Set the animation delay.
     * @param delay the new delay
     */
    public void setDelay(int delay) {
        // The delay is clamped to 100..5000 ms; for example 20 becomes 100 and 9000 becomes 5000.
        animationdelay = delay;
        if (animationdelay < 100) {
            animationdelay = 100;
        }
        if (animationdelay > 5000) {
            animationdelay = 5000;
        }
    }


    /**
     * Get the animation delay.
     * @return the current delay
     */
    public int getDelay() {
        return (int) animationdelay;
    }


    /**
     * Set the reverse flag.
     * @param reverse enable or disable reverse
     */
    public void setReverse(boolean reverse) {
        if (reverse) {
            direction = -1;
        } else {
            direction = 1;
        }
    }


    /**
     * Query on the state of the reverse flag.
     * @return <code>true</code> if reverse is enabled;
     * <code>false</code> otherwise
     */
    public boolean isReverse() {
        // Any direction other than 1 counts as reverse.
        if (direction == 1) {
            return false;
        }
        return true;
    }


    /**
     * Set the continuous flag.
     * @param continuous enable or disable continuous
     */
    public void setContinuous(boolean continuous) {
        this.continuous = continuous;
    }


    /**
     * Query on the state of the continuous flag.
     * @return <code>true</code> if continuous is enabled;
     * <code>false</code> otherwise
     */
    public boolean isContinuous() {
        return continuous;
    }


    /**
     * Set the cyclic flag.
     * @param cyclic enable or disable cyclic mode
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }


    /**
     * Query on the state of the cyclic flag.
     * @return <code>true</code> if cyclic is enabled;
     * <code>false</code> otherwise
     */
    public boolean isCyclic() {
        return cyclic;
    }


    /**
     * Start animation.
     * @param enable the action is performed only if <code>true</code>
     */
    public void setPlay(boolean enable) {
        // All animation controls do nothing unless the script had more than one frame.
        if (enable && animation) {
            if (restart) {
                displayedframe = 1;
            }
            restart = false;
            if (timerThread == null) {
                timerThread = new TimerThread(this);
                timerThread.start();
            }
            // A finished thread cannot be started again, so a fresh one replaces a dead thread.
            if (!timerThread.isAlive()) {
                timerThread = new TimerThread(this);
                timerThread.start();
            }
        }
    }


    /**
     * Stop animation.
     * @param enable the action is performed only if <code>true</code>
     */
    public void setStop(boolean enable) {
        if (enable && animation) {
            if (timerThread != null) {
                // Interrupting ends the timer's run loop; restart makes the next play begin at
                // frame 1.
                timerThread.interrupt();
            }
            restart = true;
        }
    }


    /**
     * Pause animation.
     * @param enable the action is performed only if <code>true</code>
     */
    public void setPause(boolean enable) {
        if (enable && animation) {
            // Unlike stop, this keeps the current frame because restart is cleared; it assumes a
            // timer thread exists.
            timerThread.interrupt();
            restart = false;
        }
    }


    /**
     * Go to first animation frame.
     * @param enable the action is performed only if <code>true</code>
     */
    public void setToStart(boolean enable) {
        if (enable && animation) {
            if (timerThread != null) {
                timerThread.interrupt();
            }
            displayedframe = 1;
            repaint();
        }
    }


    /**
     * Go to last animation frame.
     * @param enable the action is performed only if <code>true</code>
     */
    public void setToEnd(boolean enable) {
        if (enable && animation) {
            if (timerThread != null) {
                timerThread.interrupt();
            }
            displayedframe = totalframes;
            repaint();
        }
    }


    /**
     * Go to next animation frame.
     * @param enable the action is performed only if <code>true</code>
     */
    public void setFrameForward(boolean enable) {
        if (enable && animation) {
            if (timerThread != null) {
                timerThread.interrupt();
            }
            // Manual stepping clamps at the ends instead of wrapping, whatever the cyclic flag is.
            int nextFrame = displayedframe + 1;
            if (nextFrame > totalframes) {
                nextFrame = totalframes;
            }
            displayedframe = nextFrame;
            repaint();
        }
    }


    /**
     * Go to previous animation frame.
     * @param enable the action is performed only if <code>true</code>
     */
    public void setFrameBackwards(boolean enable) {
        if (enable && animation) {
            if (timerThread != null) {
                timerThread.interrupt();
            }
            int previousFrame = displayedframe - 1;
            if (previousFrame < 1) {
                previousFrame = 1;
            }
            displayedframe = previousFrame;
            repaint();
        }
    }


    /**
     * Plot with anti-aliasing.
     * @param highQuality enable or disable anti-aliasing
     */
    public void setHighQuality(boolean highQuality) {
        if (highQuality != this.highQuality) {
            this.highQuality = highQuality;
            // The hint is applied to the last painted context at once; paintComponent clears g2d
            // on each paint.
            if (g2d != null) {
                if (this.highQuality) {
                    this.g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                              RenderingHints.VALUE_ANTIALIAS_ON);
                } else {
                    this.g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                              RenderingHints.VALUE_ANTIALIAS_OFF);
                }
            }
            repaint();
        }
    }


    /**
     * Query on the state of anti-aliasing.
     * @return <code>true</code> if anti-aliasing is enabled;
     * <code>false</code> otherwise
     */
    public boolean getHighQuality() {
        return highQuality;
    }


    /**
     * Constants for point symbols, line styles, thickness and text alignment.
     */
    private static final int MPA_SYMBOL_DEFAULT = 0;
    private static final int MPA_SYMBOL_CROSS = 1;
    private static final int MPA_SYMBOL_DIAMOND = 2;
    private static final int MPA_SYMBOL_BOX = 3;
    private static final int MPA_SYMBOL_CIRCLE = 4;
    private static final int MPA_SYMBOL_POINT = 5;
    private static final int MPA_LINESTYLE_SOLID = 1;
    private static final int MPA_LINESTYLE_DOTTED = 2;
    private static final int MPA_LINESTYLE_DASHED = 3;
    private static final int MPA_LINESTYLE_DASH_DOT = 4;
    private static final int MPA_THICKNESS_THIN = 1;
    private static final int MPA_THICKNESS_MEDIUM = 2;
    private static final int MPA_THICKNESS_THICK = 3;
    private static final int ALIGN_TO_LEFT = 1;
    private static final int ALIGN_TO_RIGHT = 2;
    /**
     * Alignment values are bit flags, so they can be combined, for example 9 = left and above.
     */
    private static final int ALIGN_BELOW = 4;
    private static final int ALIGN_ABOVE = 8;
    //default font size
    private static final int minFontSize = 36;


    /**
     * Set the default font size.
     * @param graphics the graphics context
     */
    private void setdefaultFontSize(Graphics2D graphics) {
        Font font = graphics.getFont();
        String name = font.getName();
        int style = font.getStyle();
        int size = minFontSize;
        font = new Font(name, style, size);
        graphics.setFont(font);
    }


    /**
     * Convert the clicked X-Y coordinate to a percentage coordinate
     * in 0 to 1 space.
     * @return the coordinate formatted as [x,y]
     */
    public String getCoordinateString() {
        double plotX = clickedX;
        double plotY = clickedY;
        // Without a painted view there is no transform, so the raw pixel position is returned.
        if (this.g2d != null && viewArea != null) {
            try {
                Point2D.Double viewCoords = new Point2D.Double(clickedX, clickedY);
                Point2D.Double plotCoords = new Point2D.Double(0, 0);
                // The inverse of the paint transform maps the click from pixels back to view-port
                // units.
                g2d.getTransform().inverseTransform(viewCoords, plotCoords);
                plotX = plotCoords.getX();
                plotY = plotCoords.getY();
                // TODO : This assumes that this is a Maplet with y=0 at the bottom,
                // while java plots with y=0 at top
                plotY = viewArea.getHeight() - plotY;
                // Example: a 400x300 view area clicked at plot (100, 75) after the flip gives
                // [0.25,0.75].
                plotX = plotX / viewArea.getWidth();
                plotY = plotY / viewArea.getHeight();
            } catch (NoninvertibleTransformException e) {
                Debug.assert__2(false, "Transform is supposed to be invertible");
            }
        }

        return "[" + plotX + "," + plotY + "]";
    }

    /**
     * Split the data into one script per frame, each prefixed with the common head.
     */
    private void prepareScript() {
        // Reset all state first, so an empty or malformed script leaves a single, non-animated
        // plot.
        totalframes = 1;
        displayedframe = 1;
        animation = false;
        viewArea = null;
        g2d = null;
        if (timerThread != null && timerThread.isAlive()) {
            timerThread.interrupt();
        }
        if (graphicsScript.equals("")) {
            return;
        }
        StringTokenizer tokenizer = null;
        String tempS;

        //count frames
        tempS = graphicsScript;
        try {
            tokenizer = new StringTokenizer(tempS, "\n|");
            while (tokenizer.hasMoreTokens()) {
                String str = tokenizer.nextToken();
                // START is followed by width, height, background color and the frame count; only
                // the count is used here.
                if (str.equalsIgnoreCase("START")) {
                    //ignore width, height and background color
                    str = tokenizer.nextToken();
                    str = tokenizer.nextToken();
                    str = tokenizer.nextToken();
                    //frame number
                    str = tokenizer.nextToken();
                    totalframes = Integer.parseInt(str);
                }
            }
            // Frame numbers in FRAME markers are 1-based indices into this array; a number above
            // the count overflows it.
            gscripts = new String[totalframes];
            int currentframe = -1;
            tokenizer = new StringTokenizer(tempS, "\n|");
            StringBuffer sb = new StringBuffer();
            StringBuffer sbFrame = null;
            while (tokenizer.hasMoreTokens()) {
                String str = tokenizer.nextToken();
                if (str.equalsIgnoreCase("FRAME")) {
                    if (currentframe != -1) {
                        // Each frame script ends when the next FRAME marker begins; the last one
                        // is stored after the loop.
                        gscripts[currentframe-1] = sbFrame.toString();
                    }
                    String frameNumber = tokenizer.nextToken();
                    currentframe = Integer.parseInt(frameNumber);
                    sbFrame = new StringBuffer();
                    //include head
                    sbFrame.append(sb);
                    sbFrame.append(new StringBuffer().append(str).append("\n").append(frameNumber).append("\n").toString());
                } else if (currentframe != -1) {
                    sbFrame.append(new StringBuffer().append(str).append("\n").toString());
                } else {
                    //store head
                    sb.append(new StringBuffer().append(str).append("\n").toString());
                }
            }
            if (currentframe != -1) {
                gscripts[currentframe - 1] = sbFrame.toString();
            }

        } catch (NumberFormatException e) {
            System.out.println("Bad number format.");
        }
        // A timer runs only for multi-frame scripts; prepareScript interrupted any old thread,
        // which then cannot be restarted.
        if (totalframes > 1) {
            animation = true;
            timerThread = new TimerThread(this);
            timerThread.start();
        }
    }

    private Graphics2D g2d = null;

    //used for aspect ratio and dimension in X:Y view port coordinate system
    private Rectangle viewArea = null;

    /**
     * Paint the plot in the MapleScript graphics language.
     * @param graphics the graphics context
     */
    public void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        // The context is rebuilt on every paint because the Graphics object passed in is valid
        // only during this call.
        g2d = null;
        viewArea = null;
        if (graphicsScript.equals("") || gscripts == null) {
            return;
        }
        // setScript and the timer thread check this flag to avoid changing the script while it is
        // being drawn.
        this.paintInProgress = true;
        if (g2d == null) {
            g2d = (Graphics2D) graphics;
            this.setdefaultFontSize(g2d);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                                 highQuality ? RenderingHints.VALUE_ANTIALIAS_ON
                                             : RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        StringTokenizer tokenizer = null;

        String fontName;
        String fontStyle;
        int fontSize;
        String text;
        AttributedString as;
        Font font = null;
        int j = displayedframe;
        Polygon poly = null;
        // A single-frame script always draws index 0, whatever the frame number says.
        if (totalframes == 1) {
            if (gscripts[0] == null) {
                this.paintInProgress = false;
                return;
            }
            tokenizer = new StringTokenizer(gscripts[0], "\n|");
        } else {
            if (gscripts[j-1] == null) {
                this.paintInProgress = false;
                return;
            }
            tokenizer = new StringTokenizer(gscripts[j-1], "\n|");
        }
        try {
            while (tokenizer.hasMoreTokens()) {
                String str = tokenizer.nextToken();
                if (str.equalsIgnoreCase("FRAME")) {
                    str = tokenizer.nextToken();
                } else if (str.equalsIgnoreCase("END")) {
                    break;
                } else if (str.equalsIgnoreCase("START")) {
                    // The transform is set up only at the first START, so a repeated START does
                    // not scale the view twice.
                    if (g2d != null && viewArea == null) {
                        str = tokenizer.nextToken();
                        viewWidth = Integer.parseInt(str);
                        str = tokenizer.nextToken();
                        viewHeight = Integer.parseInt(str);
                        // The view-port origin is offset to (-45, 20). The last translate moves
                        // that corner to the component's origin.
                        viewArea = new Rectangle(-45, 20, viewWidth, viewHeight);
                        Rectangle rectArea = this.getBounds();

                        // re-calc viewing transform
                        double xScale = rectArea.width / viewArea.getWidth();
                        double yScale = rectArea.height / viewArea.getHeight();
                        g2d.transform(AffineTransform.getTranslateInstance((rectArea.width - viewArea.getWidth() * xScale) / 2, (rectArea.height - viewArea.getHeight() * yScale) / 2));
                        g2d.transform(AffineTransform.getScaleInstance(xScale, yScale));
                        g2d.transform(AffineTransform.getTranslateInstance(-viewArea.getX(), -viewArea.getY()));

                        // the script's background color is decoded but not applied
                        str = tokenizer.nextToken();
                        decodeColor(str);
                    } else {
                        str = tokenizer.nextToken();
                        str = tokenizer.nextToken();
                        str = tokenizer.nextToken();
                    }

                    // General aspects
                    // clear view
                    if (g2d != null) {
                        g2d.setColor(bgcolor);
                        g2d.fill(viewArea);
                    }
                    // This skips the frame count field of START.
                    str = tokenizer.nextToken();

                } else if (str.equalsIgnoreCase("LINE")) {
                    str = tokenizer.nextToken();
                    int x1 = Integer.parseInt(str);
                    str = tokenizer.nextToken();
                    // Script y grows upward while Java's y grows downward, so every y is flipped
                    // against the view height.
                    int y1 = viewHeight - Integer.parseInt(str);
                    str = tokenizer.nextToken();
                    int x2 = Integer.parseInt(str);
                    str = tokenizer.nextToken();
                    int y2 = viewHeight - Integer.parseInt(str);

                    str = tokenizer.nextToken();
                    g2d.setColor(decodeColor(str));

                    // stroke
                    str = tokenizer.nextToken();
                    g2d.setStroke(decodeStroke(str));

                    g2d.drawLine(x1, y1, x2, y2);
                } else if (str.equalsIgnoreCase("POLYGON")) {
                    poly = new Polygon();
                    str = tokenizer.nextToken();
                    int n = Integer.parseInt(str);
                    for (int i = 0; i < n; i++) {
                        str = tokenizer.nextToken();
                        int m = Integer.parseInt(str);
                        str = tokenizer.nextToken();
                        int nPoint = Integer.parseInt(str);
                        poly.addPoint(m, (viewHeight - nPoint));
                    }

                    str = tokenizer.nextToken();
                    g2d.setColor(decodeColor(str));

                    g2d.setStroke(narrowLine);
                    g2d.fillPolygon(poly);
                    // draw border
                    g2d.drawPolygon(poly);

                } else if (str.equalsIgnoreCase("POINT")) {
                    // Example: size 25 becomes 25*2/10 = 5, so a cross extends 5 units each way
                    // and a circle has diameter 5.
                    final int defaultPointSize = 20;
                    str = tokenizer.nextToken();
                    int x1 = Integer.parseInt(str);
                    str = tokenizer.nextToken();
                    int y1 = viewHeight - Integer.parseInt(str);
                    // color
                    str = tokenizer.nextToken();
                    g2d.setColor(decodeColor(str));
                    g2d.setStroke(pointSize);
                    // symbol and size
                    str = tokenizer.nextToken();
                    int pointStyle = Integer.parseInt(str);
                    str = tokenizer.nextToken();
                    int pointIntSize = Integer.parseInt(str);
                    pointIntSize *= 2;
                    pointIntSize /= 10;
                    int pointHalfSize = pointIntSize / 2;

                    switch(pointStyle) {
                    case MPA_SYMBOL_CROSS :
                        g2d.drawLine(x1, y1 + pointIntSize, x1, y1 - pointIntSize);
                        g2d.drawLine(x1 - pointIntSize, y1, x1 + pointIntSize, y1);
                        break;
                    case MPA_SYMBOL_DIAMOND : //"DIAMOND"
                        g2d.drawLine(x1, y1 + pointIntSize, x1 - pointIntSize, y1);
                        g2d.drawLine(x1 - pointIntSize, y1, x1, y1 - pointIntSize);
                        g2d.drawLine(x1, y1 - pointIntSize, x1 + pointIntSize, y1);
                        g2d.drawLine(x1 + pointIntSize, y1, x1, y1 + pointIntSize);
                        break;
                    case MPA_SYMBOL_BOX : //"BOX"
                        g2d.drawLine(x1 - pointIntSize, y1 - pointIntSize, x1 + pointIntSize, y1 - pointIntSize);
                        g2d.drawLine(x1 + pointIntSize, y1 - pointIntSize, x1 + pointIntSize, y1 + pointIntSize);
                        g2d.drawLine(x1 + pointIntSize, y1 + pointIntSize, x1 - pointIntSize, y1 + pointIntSize);
                        g2d.drawLine(x1 - pointIntSize, y1 + pointIntSize, x1 - pointIntSize, y1 - pointIntSize);
                        break;
                    case MPA_SYMBOL_CIRCLE : //"CIRCLE"
                        g2d.drawOval(x1 - pointHalfSize, y1 - pointHalfSize, pointIntSize, pointIntSize);
                        break;
                    case MPA_SYMBOL_DEFAULT :
                    case MPA_SYMBOL_POINT :
                    default:
                        g2d.drawLine(x1, y1, x1, y1);
                        break;
                    }


                } else if (str.equalsIgnoreCase("TEXT")) {
                    text = null;
                    str = tokenizer.nextToken();
                    int x1 = Integer.parseInt(str);
                    str = tokenizer.nextToken();
                    int y1 = viewHeight - Integer.parseInt(str);
                    str = tokenizer.nextToken();
                    int nPoint = Integer.parseInt(str);
                    str = tokenizer.nextToken();
                    g2d.setColor(decodeColor(str));
                    text = tokenizer.nextToken();
                    // font name, style and size
                    fontName = tokenizer.nextToken();
                    fontStyle = tokenizer.nextToken();
                    str = tokenizer.nextToken();
                    // Script font sizes are tripled to match the scaled view-port units.
                    fontSize = Integer.parseInt(str) * 3;
                    fontName = MFont.mapFontFamilyName(fontName);
                    // Fonts that are not recognised here fall back to serif.
                    if (!MFont.isMapleFontClone(fontName)) {
                        fontName = Font.SERIF;
                    }
                    int fStylePlatform = Font.PLAIN;
                    if (fontStyle.equalsIgnoreCase("BOLD")) {
                        fStylePlatform = Font.BOLD;
                    } else if (fontStyle.equalsIgnoreCase("ITALIC")) {
                        fStylePlatform = Font.ITALIC;
                    } else if (fontStyle.equalsIgnoreCase("BOLDITALIC")) {
                        fStylePlatform = Font.BOLD | Font.ITALIC;
                    } else if (fontStyle.equalsIgnoreCase("OBLIQUE")) {
                        fStylePlatform = Font.ITALIC;
                    } else if (fontStyle.equalsIgnoreCase("BOLDOBLIQUE")) {
                        fStylePlatform = Font.BOLD | Font.ITALIC;
                    }
                    font = new Font(fontName, fStylePlatform, fontSize);
                    g2d.setFont(font);
                    as = new AttributedString(text);
                    if (font != null) {
                        as.addAttribute(TextAttribute.FONT, font);
                    }
                    g2d.setStroke(hairLine);
                    Rectangle r2D = getTextExtents(g2d, x1, y1, nPoint, text);
                    // The text is drawn at the rectangle corner, moved from the anchor by the
                    // alignment offsets.
                    g2d.drawString(as.getIterator(), (float) r2D.x, (float) r2D.y);

                }
            }
        } catch (NumberFormatException e) {
            System.out.println("Bad number format.");
        } finally {
            this.paintInProgress = false;
        }
    }


    /**
     * Convert an RRR,GGG,BBB code into its <code>Color</code> object.
     * @param str the RRR,GGG,BBB code
     * @return a <code>Color</code> object for the given color
     */
    private Color decodeColor(String str) {
        Color color = (Color) colorCache.get(str);
        if (color == null) {
            StringTokenizer tokenizer = new StringTokenizer(str, ",");
            try {
                // Values are passed to Color unchecked, so each must be in 0..255. A parse failure
                // gives black, which is not cached.
                int r = Integer.parseInt(tokenizer.nextToken());
                int g = Integer.parseInt(tokenizer.nextToken());
                int b = Integer.parseInt(tokenizer.nextToken());
                color = new Color(r, g, b);
                this.colorCache.put(str, color);
            } catch (NumberFormatException e) {
                color = Color.black;
            }
        }
        return color;
    }


    /**
     * Convert a WWW,SS code into a <code>BasicStroke</code>, where
     * WWW is the width and SS is the dashing style.
     * @param str the WWW,SS code
     * @return a <code>BasicStroke</code> for the given code
     */
    private BasicStroke decodeStroke(String str) {
        BasicStroke stroke = (BasicStroke) strokeCache.get(str);
        if (stroke == null) {
            StringTokenizer tokenizer = new StringTokenizer(str, ",");
            try {
                int width = Integer.parseInt(tokenizer.nextToken());
                int dashtype = Integer.parseInt(tokenizer.nextToken());

                float[] dashPattern = null;
                switch (dashtype) {
                case MPA_LINESTYLE_DOTTED: // Dotted
                    dashPattern = new float[2];
                    dashPattern[0] = 0.5f;
                    dashPattern[1] = 8;
                    break;
                case MPA_LINESTYLE_DASHED: // Dashed
                    dashPattern = new float[2];
                    dashPattern[0] = 10;
                    dashPattern[1] = 5;
                    break;
                case MPA_LINESTYLE_DASH_DOT: // DashDot
                    dashPattern = new float[4];
                    dashPattern[0] = 10;
                    dashPattern[1] = 10;
                    dashPattern[2] = 2;
                    dashPattern[3] = 10;
                    break;
                }

                if (dashPattern != null) {
                    // Every stroke is one unit wider than the given width, so a width of 0 still
                    // gives a visible line.
                    stroke = new BasicStroke(width + 1, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 10, dashPattern, 0);
                } else {
                    stroke = new BasicStroke(width + 1);
                }
                this.strokeCache.put(str, stroke);
            } catch (NumberFormatException e) {
                // A stroke from a failed parse is not cached, so the same bad code is parsed again
                // on each use.
                stroke = new BasicStroke();
            }
        }
        return stroke;
    }


    /**
     * Unpack the alignment code and compute where the text is drawn.
     * @param graphics the graphics context
     * @param x the anchor x coordinate
     * @param y the anchor y coordinate
     * @param nPoint the alignment flags
     * @param str the text
     * @return a <code>Rectangle</code>
     */
    private Rectangle getTextExtents(Graphics2D graphics, int x, int y, int nPoint, String str) {
        boolean alignLeft = false;
        boolean alignRight = false;
        boolean alignBelow = false;
        boolean alignAbove = false;
        Rectangle r;

        // check for vertical justification
        if ((nPoint & ALIGN_ABOVE) != 0) {
            alignAbove = true;
        } else if ((nPoint & ALIGN_BELOW) != 0) {
            alignBelow = true;
        }
        // check for horizontal justification
        if ((nPoint & ALIGN_TO_LEFT) != 0) {
            alignLeft = true;
        } else if ((nPoint & ALIGN_TO_RIGHT) != 0) {
            alignRight = true;
        }
        if (graphics == null) {
            JPanel jp = new JPanel();
            graphics = (Graphics2D) jp.getGraphics();
        }
        graphics.setStroke(hairLine);
        FontMetrics fm = graphics.getFontMetrics();
        int nWidth = fm.stringWidth(str);

        // Ascent minus descent is used as the text height, which puts the baseline offset in
        // view-port units.
        int nheight = fm.getAscent() - fm.getDescent();
        int x2, y2;
        if (alignLeft) {
            // The left flag puts the text to the left of the anchor, so it ends at x; the right
            // flag makes it start at x.
            x2 = -nWidth;
        } else if (alignRight) {
            x2 = 0;
        } else {
            x2 = -nWidth / 2;
        }
        if (alignAbove) {
            y2 = 0;
        } else if (alignBelow) {
            y2 = nheight;
        } else {
            y2 = nheight / 2;
        }

        r = new Rectangle(x, y, nWidth, nheight);
        r.translate(x2, y2);
        return r;
    }

}
