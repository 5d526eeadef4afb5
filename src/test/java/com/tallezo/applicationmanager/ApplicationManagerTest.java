package com.tallezo.applicationmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.standin.StandInEngine;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

/**
 * The runtime as the engine runs it: the stand-in engine starts ApplicationManager in its own JVM
 * with a maplet and talks to it over the two connections.
 */
public class ApplicationManagerTest {

    /** Shows a window; its start-up evaluates TF1 into L1 and sets L2 locally. */
    private static final String EVALUATE_MAPLET =
        "<MMaplet reference='M1' abnormalshutdown='closed' onstartup='A0'>"
        + "<MWindow reference='W1' title='Runtime test' layout='BL1'/>"
        + "<MBoxLayout reference='BL1'><MBoxRow reference='R1'>"
        + "<MTextField reference='TF1' value='1+2*3'/><MLabel reference='L1' caption='none'/>"
        + "<MLabel reference='L2' caption='none'/></MBoxRow></MBoxLayout>"
        + "<MAction reference='A0'><MCommandRunWindow reference='RW1' window='W1'/>"
        + "<MCommandSetParameter reference='SO1' target='L2' option='caption' value='set here'/>"
        + "<MCommandEvaluate reference='E1' function='' target='L1' option='caption'>"
        + "<MArgument reference='ARG1' source='TF1' quotedtext='false'/></MCommandEvaluate></MAction>"
        + "</MMaplet>";

    /**
     * The engine of the current test. It is kept here so stop() can close it even when an
     * assertion fails.
     */
    private StandInEngine engine;

    private StandInEngine start(String maplet) throws Exception {
        return start(maplet, false);
    }

    /**
     * The maplet goes through a temporary file that is removed when the JVM exits. With hostMode
     * true, the engine runs the maplet through the host program instead.
     */
    private StandInEngine start(String maplet, boolean hostMode) throws Exception {
        File file = File.createTempFile("maplet", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), maplet.getBytes("UTF-8"));
        engine = StandInEngine.start(file, System.out, hostMode);
        return engine;
    }

    /** A maplet whose start-up shows W1 and then runs the given commands. */
    private static String onStartup(String commands, String more) {
        return "<MMaplet reference='M1' abnormalshutdown='closed' onstartup='A0'>"
            + "<MWindow reference='W1' title='Runtime test' layout='BL1'/>"
            + "<MBoxLayout reference='BL1'><MBoxRow reference='R1'><MTextField reference='TF1' value='1+2*3'/>"
            + "</MBoxRow></MBoxLayout>"
            + "<MAction reference='A0'><MCommandRunWindow reference='RW1' window='W1'/>" + commands + "</MAction>"
            + more + "</MMaplet>";
    }

    /** Waits until the element's parameter has the value; returns the last value read. */
    private String awaitValue(String reference, String parameter, String expected) throws Exception {
        String value = null;
        // Polls up to 50 times, 100 ms apart, so about 5 s. A null read, such as from an element
        // not built yet, just keeps the loop going. On timeout the last value read is returned, so
        // the caller's assertion shows what was there.
        for (int i = 0; i < 50 && !expected.equals(value); i++) {
            value = engine.get(reference, parameter);
            if (!expected.equals(value)) {
                Thread.sleep(100);
            }
        }
        return value;
    }

    @After
    public void stop() {
        if (engine != null) {
            engine.close();
        }
    }

    @Test(timeout = 90000)
    public void startShowsTheWindowAndQuitEndsTheProcess() throws Exception {
        // the README's command with its example maplet
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        Process p = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
            StandInEngine.class.getName(), "stubs/examples/evaluate.xml").redirectErrorStream(true).start();
        try {
            String windows = awaitWindow("\"Evaluate\"");
            assertTrue(windows, windows.indexOf("\"Evaluate\"") >= 0);
            // A <quit> line on the engine's standard input ends it with exit status 0.
            p.getOutputStream().write("<quit>\n".getBytes());
            p.getOutputStream().flush();
            assertTrue(p.waitFor(30, TimeUnit.SECONDS));
            assertEquals(0, p.exitValue());
        } finally {
            // Kills the process if quit did not end it, so a failed run leaves no engine behind.
            p.destroyForcibly();
        }
    }

    @Test(timeout = 90000)
    public void evaluateSendsItsCommandAndTheResultLandsInTheTarget() throws Exception {
        start(EVALUATE_MAPLET);
        assertEquals("7", awaitValue("L1", "caption", "7"));
    }

    @Test(timeout = 90000)
    public void engineReadsAndSetsElementValues() throws Exception {
        start(EVALUATE_MAPLET);
        // The value holds <, & and quotes, so this checks that it survives the exchange with the
        // runtime unchanged.
        assertTrue(engine.set("TF1", "value", "x<y & 'z'"));
        assertEquals("x<y & 'z'", engine.get("TF1", "value"));
        // an unknown element or parameter gets no value back
        assertNull(engine.get("NOSUCH", "value"));
        assertNull(engine.get("TF1", "nosuchparameter"));
        assertTrue(!engine.set("NOSUCH", "value", "1"));
    }

    @Test(timeout = 90000)
    public void anErrorReplyShowsTheRuntimesErrorDialog() throws Exception {
        start(onStartup("<MCommandEvaluate reference='E1' function='' target='TF1' option='value'>"
            + "<MArgument reference='ARG1' source='TF1' quotedtext='false'/></MCommandEvaluate>", "")
            .replace("value='1+2*3'", "value='1/0'"));
        String windows = awaitWindow("\"Evaluation error\"");
        assertTrue(windows, windows.indexOf("\"Evaluation error\"") >= 0);
    }

    /** Waits up to 20 s for a window of that name; returns the windows xwininfo lists. */
    private static String awaitWindow(String name) throws Exception {
        return awaitWindow(name, true);
    }

    /** Waits up to 20 s until a window of that name is shown (or gone). */
    private static String awaitWindow(String name, boolean shown) throws Exception {
        String windows = windowNames();
        // Loops while the window's presence differs from shown. 100 tries, 200 ms apart, make the
        // 20 s. On timeout the last listing is returned for the assertion message.
        for (int i = 0; i < 100 && (windows.indexOf(name) < 0) == shown; i++) {
            Thread.sleep(200);
            windows = windowNames();
        }
        return windows;
    }

    /** The names of the windows on the display, as xwininfo lists them. */
    private static String windowNames() throws Exception {
        // xwininfo lists the windows of the X display with their names and classes, so these tests
        // need an X display.
        Process p = new ProcessBuilder("xwininfo", "-root", "-tree").redirectErrorStream(true).start();
        StringBuffer names = new StringBuffer();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = r.readLine()) != null) {
            names.append(line).append('\n');
        }
        // The listing is read to the end before waiting, so the child cannot block on a full pipe.
        p.waitFor();
        return names.toString();
    }

    @Test(timeout = 90000)
    public void setOptionSetsAParameterLocally() throws Exception {
        start(EVALUATE_MAPLET);
        // the evaluation comes after the SetOption in the start-up action
        awaitValue("L1", "caption", "7");
        assertEquals("set here", engine.get("L2", "caption"));
    }

    @Test(timeout = 90000)
    public void shutdownReturnsTheListedValues() throws Exception {
        start(onStartup("<MCommandShutdown reference='S1' value='done' return='RET1'/>",
            "<MReturn reference='RET1'><MReturnItem reference='RI1' item='TF1' option='value'/></MReturn>"));
        // The shutdown value comes first, then one line per return item with its element and
        // parameter.
        assertEquals("returned value: done\nreturned TF1 value: 1+2*3\n", engine.waitForReturn(60000));
        assertEquals(0, engine.waitForExit(30000));
    }

    @Test(timeout = 90000)
    public void closingTheLastWindowReturnsTheAbnormalShutdownReply() throws Exception {
        start(onStartup("<MCommandCloseWindow reference='C1' window='W1'/>", ""));
        assertEquals("returned value: closed\n", engine.waitForReturn(60000));
    }

    @Test(timeout = 90000)
    public void anActionWithAnUnknownReferenceEndsTheMapletWithItsError() throws Exception {
        // MAction's error reply holds the element's name in angle brackets: no well-formed XML
        start(onStartup("", "").replace("<MTextField reference='TF1' value='1+2*3'/>",
            "<MButton reference='B1' caption='Go' onclick='NOSUCHACTION'/>"));
        String returned = engine.waitForReturn(60000);
        assertTrue(returned, returned.startsWith("maplet error: ") && returned.indexOf("<NOSUCHACTION>") > 0);
        assertEquals(0, engine.waitForExit(30000));
    }

    @Test(timeout = 90000)
    public void interruptStopsTheRunningMaplet() throws Exception {
        start(EVALUATE_MAPLET);
        awaitValue("L1", "caption", "7");
        engine.send("<interrupt>");
        assertEquals(0, engine.waitForExit(30000));
    }

    @Test(timeout = 90000)
    public void closingTheEnginesConnectionEndsTheRuntime() throws Exception {
        start(EVALUATE_MAPLET);
        awaitValue("L1", "caption", "7");
        // the engine goes away: its end of the connection that sent the maplet closes
        Field control = StandInEngine.class.getDeclaredField("control");
        control.setAccessible(true);
        ((OutputStream) control.get(engine)).close();
        assertEquals(0, engine.waitForExit(30000));
    }

    @Test(timeout = 90000)
    public void aHostProgramRunsTheMapletInItsOwnProcessThroughMapletListener() throws Exception {
        // the engine starts the host program MapletHost and sends it the maplet as ADML events
        start(EVALUATE_MAPLET, true);
        // the window's class names the host's main class: it is the host's process
        String hosts = "\"Runtime test\": (\"com-tallezo-standin-MapletHost\"";
        String windows = awaitWindow(hosts);
        assertTrue(windows, windows.indexOf(hosts) >= 0);
        assertEquals("7", awaitValue("L1", "caption", "7"));
        engine.send("<interrupt>");
        windows = awaitWindow("\"Runtime test\"", false);
        assertTrue(windows, windows.indexOf("\"Runtime test\"") < 0);
        // the host goes on until the engine closes its connection
        assertEquals(-1, engine.waitForExit(0));
        engine.send("<quit>");
        assertEquals(0, engine.waitForExit(30000));
    }
}
