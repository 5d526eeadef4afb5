package com.tallezo.maplets.elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallezo.client.dag.Dag;
import com.tallezo.client.dag.DagBuilder;
import com.tallezo.client.dag.DagUtil;
import com.tallezo.standin.StandInEngine;

import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.rules.Timeout;

/**
 * The plotter element in a maplet run by the stand-in engine, as a user runs one: the test reads
 * the plotter's value through the engine and looks at the screen (the runtime is another process
 * on the same display).
 */
public class MDagPlotterTest {
    @Rule
    public Timeout timeout = Timeout.seconds(120);
    /**
     * Each test gets a fresh folder, so run's fixed file name does not collide across tests;
     * calling run twice in one test would fail, since newFile refuses a name that already exists.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A label the maplet's first command (needed before the engine's data requests) fills. */
    private static final String LABEL = "<MLabel reference='L1' caption=' '/><MTextField reference='T1' value='1+1' visible='false'/>";

    /** The pink of the error dialog's icon (nothing else on the screen has it in that test). */
    private static final Colour ERROR_PINK = (r, g, b) -> r > 220 && g > 130 && g < 170 && b > 130 && b < 170;

    /**
     * Set by run and closed in end; it stays null when a test fails before run reaches the engine
     * start.
     */
    private StandInEngine engine;

    @After
    public void end() {
        if (engine != null) {
            engine.close();
        }
    }

    /**
     * Wraps body in a root whose startup action is A0 and whose window uses layout BL1, so every
     * body must define an MAction A0 and a layout BL1; the engine's printed output goes to a
     * discarded in-memory stream.
     */
    private void run(String body) throws Exception {
        File f = folder.newFile("maplet.xml");
        Files.write(f.toPath(), ("<MMaplet reference='M1' abnormalshutdown='closed' onstartup='A0'>"
                + "<MWindow reference='W1' title='Plots' layout='BL1'/>" + body + "</MMaplet>").getBytes("UTF-8"));
        engine = StandInEngine.start(f, new PrintStream(new ByteArrayOutputStream()));
    }

    /** Reads the element's value through the engine until it starts with prefix. */
    private String valueStartingWith(String ref, String prefix) throws Exception {
        String v = null;
        // Polls every 200 ms for up to 30 s, with the sleep in the loop update so it follows each
        // failed read; a null value counts as not yet there rather than as a failure.
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(200)) {
            v = engine.get(ref, "value");
            if (v != null && v.startsWith(prefix)) {
                return v;
            }
        }
        // The message carries the last value read, possibly null, to show what the element held
        // instead.
        throw new AssertionError(ref + " value stays " + v);
    }

    private static BufferedImage screen() throws Exception {
        // The runtime's windows belong to another process, but a full-screen capture of the same
        // display includes them.
        return new Robot().createScreenCapture(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
    }

    private interface Colour {
        boolean is(int r, int g, int b);
    }

    private static int count(BufferedImage img, Colour c) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                // getRGB packs ARGB into one int, so shifting by 16 and 8 and masking with 255
                // gives red and green, and the low byte is blue; alpha is ignored, e.g. 0xFFFF0000
                // gives r=255, g=0, b=0.
                if (c.is((p >> 16) & 255, (p >> 8) & 255, p & 255)) {
                    n++;
                }
            }
        }
        return n;
    }

    private static boolean same(BufferedImage a, BufferedImage b) {
        // Compares every packed pixel; captures of different sizes give arrays of different length
        // and so count as different.
        return Arrays.equals(a.getRGB(0, 0, a.getWidth(), a.getHeight(), null, 0, a.getWidth()),
                b.getRGB(0, 0, b.getWidth(), b.getHeight(), null, 0, b.getWidth()));
    }

    @Test
    public void evaluateShowsA2DAndA3DPlotAndTheValueReadsBack() throws Exception {
        // The plot expressions sit in hidden text fields T1 and T2; E1 and E2 evaluate them into
        // P1 and P2 after RW1 opens the window.
        run("<MBoxLayout reference='BL1'><MBoxRow reference='R1'>"
                + "<MPlotter reference='P1' width='300' height='300'/><MPlotter reference='P2' width='300' height='300'/>"
                + "<MTextField reference='T1' value='plot(x^2, x=0..2)' visible='false'/>"
                + "<MTextField reference='T2' value='plot3d(x*y, x=0..1, y=0..1)' visible='false'/>"
                + "</MBoxRow></MBoxLayout>"
                + "<MAction reference='A0'><MCommandRunWindow reference='RW1' window='W1'/>"
                + "<MCommandEvaluate reference='E1' function='' target='P1'><MArgument reference='G1' source='T1'/></MCommandEvaluate>"
                + "<MCommandEvaluate reference='E2' function='' target='P2'><MArgument reference='G2' source='T2'/></MCommandEvaluate>"
                + "</MAction>");
        // plot(x^2, x=0..2) must start at point (0,0) and end at (2,4); only the two ends are
        // checked, not the points between.
        String v2 = valueStartingWith("P1", "INTERFACE_PLOT(CURVES([[0.0,0.0],");
        assertTrue(v2, v2.endsWith(",[2.0,4.0]]));"));
        String v3 = valueStartingWith("P2", "INTERFACE_PLOT3D(GRID(0.0..1.0,0.0..1.0,[[0.0,");
        assertTrue(v3, v3.endsWith(",1.0]]));"));
        // a value read back is engine input again: P1 takes P2's 3D plot
        assertTrue(engine.set("P1", "value", v3));
        // Polled, not read once, because the new value lands asynchronously; equality shows the
        // value survives the round trip.
        assertEquals(v3, valueStartingWith("P1", "INTERFACE_PLOT3D("));
        assertTrue(engine.set("P1", "value", v2));
        // Restoring the 2D plot leaves one 2D and one 3D plot on screen for the pixel checks.
        assertEquals(v2, valueStartingWith("P1", "INTERFACE_PLOT("));
        Thread.sleep(1000);
        BufferedImage shot = screen();
        // More than 200 matching pixels are required, so a few stray pixels of a similar colour
        // cannot pass the check.
        assertTrue("the red curve of the 2D plot shows", count(shot, (r, g, b) -> r > 200 && g < 60 && b < 60) > 200);
        assertTrue("the blue low end of the 3D wire frame shows", count(shot, (r, g, b) -> r < 60 && g < 120 && b > 180) > 200);
    }

    private static Dag list(Dag... elements) {
        return DagUtil.createListDag(elements);
    }

    private static Dag integer(long n) {
        return DagUtil.createIntegerDag(n);
    }

    @Test
    public void animationsPlayAndStopThroughThePlotterAttributes() throws Exception {
        // 2D: a line turning in 8 frames; 3D: a grid tilting in 8 frames
        Dag[] lines = new Dag[8], grids = new Dag[8];
        for (int i = 0; i < 8; i++) {
            // Frame i draws a segment from (0,i) to (7,7-i): frame 0 is [[0,0],[7,7]] and frame 7
            // is [[0,7],[7,0]], the first and last frames the value check expects.
            lines[i] = list(DagUtil.createFunctionDag("CURVES", new Dag[] { list(list(integer(0), integer(i)), list(integer(7), integer(7 - i))) }));
            // Frame i is a grid over 0..1 by 0..1 with rows [0,i] and [7-i,7], so frame 0 is
            // [[0,0],[7,7]].
            grids[i] = list(DagUtil.createFunctionDag("GRID", new Dag[] { DagUtil.createRangeDag(integer(0), integer(1)),
                    DagUtil.createRangeDag(integer(0), integer(1)), list(list(integer(0), integer(i)), list(integer(7 - i), integer(7))) }));
        }
        // Encoded once here, then escaped by xml so the text can sit inside a single-quoted
        // attribute.
        String anim2d = DagBuilder.encode(DagUtil.createFunctionDag("PLOT", new Dag[] { DagUtil.createFunctionDag("ANIMATE", lines) }));
        String anim3d = DagBuilder.encode(DagUtil.createFunctionDag("PLOT3D", new Dag[] { DagUtil.createFunctionDag("ANIMATE", grids) }));
        run("<MBoxLayout reference='BL1'><MBoxRow reference='R1'>"
                + "<MPlotter reference='P1' width='300' height='300' delay='50' value='" + xml(anim2d) + "'/>"
                + "<MPlotter reference='P2' width='300' height='300' delay='50' value='" + xml(anim3d) + "'/>"
                + LABEL + "</MBoxRow></MBoxLayout>"
                + "<MAction reference='A0'><MCommandRunWindow reference='RW1' window='W1'/>"
                + "<MCommandEvaluate reference='E1' function='' target='L1' option='caption'><MArgument reference='G1' source='T1'/></MCommandEvaluate>"
                + "</MAction>");
        // Integer dags read back without decimal points, unlike the evaluated plots of the first
        // test.
        String v = valueStartingWith("P1", "INTERFACE_PLOT(ANIMATE([CURVES([[0,0],[7,7]])],");
        assertTrue(v, v.endsWith("[CURVES([[0,7],[7,0]])]));"));
        valueStartingWith("P2", "INTERFACE_PLOT3D(ANIMATE([GRID(0..1,0..1,[[0,0],[7,7]])],");
        Thread.sleep(1000);
        // The baseline is taken after a 1 s settle; an unchanged screen 400 ms later shows that
        // nothing animates before play is set.
        BufferedImage still = screen();
        Thread.sleep(400);
        assertTrue("nothing moves before play", same(still, screen()));
        // For P2 the baseline is the screen taken after P1 stopped, so P1's last frame stays part
        // of it.
        for (String plotter : new String[] { "P1", "P2" }) {
            assertTrue(engine.set(plotter, "play", "true"));
            boolean moved = false;
            // Up to 20 tries, 100 ms apart, about 2 s in all, for any pixel to differ from the
            // baseline.
            for (int i = 0; i < 20 && !moved; i++) {
                Thread.sleep(100);
                moved = !same(still, screen());
            }
            assertTrue(plotter + "'s frames change while playing", moved);

            assertTrue(engine.set(plotter, "stop", "true"));
            // Setting stop must also turn the play attribute back to "false".
            assertEquals("false", engine.get(plotter, "play"));
            // The wait lets the last frame finish drawing before the new baseline is taken.
            Thread.sleep(500);
            still = screen();
            Thread.sleep(500);
            assertTrue(plotter + " stands still after stop", same(still, screen()));
        }
    }

    @Test
    public void aPlotTheEngineRefusesShowsAnErrorAndKeepsTheEmptyPlot() throws Exception {
        run("<MBoxLayout reference='BL1'><MBoxRow reference='R1'>"
                + "<MPlotter reference='P1' width='300' height='300'/>" + LABEL + "</MBoxRow></MBoxLayout>"
                + "<MAction reference='A0'><MCommandRunWindow reference='RW1' window='W1'/>"
                + "<MCommandEvaluate reference='E1' function='' target='L1' option='caption'><MArgument reference='G1' source='T1'/></MCommandEvaluate>"
                + "</MAction>");
        // P1 is given no value, so this default empty plot is kept as the value the refused plot
        // must leave in place.
        String empty = valueStartingWith("P1", "INTERFACE_PLOT(AXESSTYLE(NONE))");
        Thread.sleep(1000);
        BufferedImage before = screen();
        assertEquals("no error shows yet", 0, count(before, ERROR_PINK));

        // The value is raw expression text rather than a plot structure, so the engine must
        // evaluate it and refuse it.
        assertTrue(engine.set("P1", "value", "plot(foo(x), x=0..1)"));
        int errorIcon = 0;
        // Waits up to 50 × 100 ms for the error dialog's icon colour to appear.
        for (int i = 0; i < 50 && errorIcon == 0; i++) {
            Thread.sleep(100);
            errorIcon = count(screen(), ERROR_PINK);
        }
        assertTrue("an error dialog shows", errorIcon > 0);
        // the user closes it (its OK button has the focus)
        Robot robot = new Robot();
        // Robot key events go to whichever window has the focus on the display, here the dialog's
        // OK button.
        robot.keyPress(KeyEvent.VK_ENTER);
        robot.keyRelease(KeyEvent.VK_ENTER);
        for (int i = 0; i < 50 && errorIcon > 0; i++) {
            Thread.sleep(100);
            errorIcon = count(screen(), ERROR_PINK);
        }
        assertEquals("the dialog closes", 0, errorIcon);
        // The refused expression did not replace the earlier value.
        assertEquals("the runtime still answers, with the empty plot", empty, engine.get("P1", "value"));
        // waitForExit returns -1 when the runtime is still running after 100 ms.
        assertEquals("the runtime runs on", -1, engine.waitForExit(100));
    }

    /**
     * & is replaced first so the entities added afterwards are not escaped again; "<" becomes
     * "&lt;", not "&amp;lt;".
     */
    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&apos;").replace("\"", "&quot;");
    }
}
