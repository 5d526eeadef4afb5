/*
 * Runs small maplets inside this JVM through a MapletContext whose engine comes from the engine
 * server, with no connection to another process. Each test writes its maplet to a temporary file
 * and starts the context on a daemon thread. It then polls for about 10 s for the result, whether
 * that is L1's caption, a dialog's text, or the expressions and text messages the result listener
 * recorded. After each test, every window and the context are disposed on the event thread.
 */
package com.tallezo.maplets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tallezo.applicationmanager.ApplicationManagerMapletFactory;
import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine;
import com.tallezo.mathconnection.MapleOEMEngine.MapleOEMEngineServer;
import com.tallezo.mathconnection.MathEngine;
import com.tallezo.mathconnection.MathEngineResultAdapter;
import com.tallezo.mathconnection.MathEngineResultEvent;
import com.tallezo.mathconnection.MathEngineTextMessageEvent;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Test;

/**
 * The in-process engine path: a MapletContext run without a connection evaluates through
 * MapleConnection, MapleLocalOEMEngine and the stand-in native engine library.
 */
public class InProcessEngineTest {

    /** Start-up shows W1 and evaluates TF1 into L1's caption. */
    private static String maplet(String expression) {
        // The expression goes into a single-quoted attribute as is, so it must hold no quote, '<'
        // or '&'; the tests pass "1+2*3" and "1/0".
        return "<MMaplet reference='M1' abnormalshutdown='closed' onstartup='A0'>"
            + "<MWindow reference='W1' title='In-process test' layout='BL1'/>"
            + "<MBoxLayout reference='BL1'><MBoxRow reference='R1'><MTextField reference='TF1' value='" + expression
            + "'/><MLabel reference='L1' caption='none'/></MBoxRow></MBoxLayout>"
            + "<MAction reference='A0'><MCommandRunWindow reference='RW1' window='W1'/>"
            + "<MCommandEvaluate reference='E1' function='' target='L1' option='caption'>"
            + "<MArgument reference='ARG1' source='TF1' quotedtext='false'/></MCommandEvaluate></MAction></MMaplet>";
    }

    /**
     * Set by run and read by close and the tests, so a test must call run before reading them.
     */
    private MathEngine engine;
    private MapletContext context;
    /**
     * Filled from the engine listener's callbacks in the order they arrive: commands gets each
     * evaluation's expression, texts each text message.
     */
    private final List commands = new ArrayList();
    private final List texts = new ArrayList();

    /** Runs the maplet in a MapletContext built from a file, with an engine from the server. */
    private void run(String maplet) throws Exception {
        File file = File.createTempFile("maplet", ".xml");
        file.deleteOnExit();
        Files.write(file.toPath(), maplet.getBytes("UTF-8"));
        engine = new MapleOEMEngineServer(new String[0]).createMathEngine();
        // Fails at once if the server hands out some other engine kind, so every test goes through
        // the local engine.
        assertTrue(engine instanceof MapleLocalOEMEngine);
        engine.addMathEngineResultListener(new MathEngineResultAdapter() {
            public void beginEvaluation(MathEngineResultEvent e) {
                commands.add(e.getResult().getExpression());
            }

            public void text(MathEngineTextMessageEvent e) {
                texts.add(e.getMessage());
            }
        });
        // The same "-file" argument pair a command line would give.
        context = new MapletContext("-file", file.getPath());
        context.setMapletFactory(new ApplicationManagerMapletFactory());
        context.setMathEngine(engine);
        // the start-up action evaluates on this thread; an error dialog is modal
        Thread runner = new Thread(new Runnable() {
            public void run() {
                context.run();
            }
        });
        // Daemon, so that a runner still blocked in a modal dialog does not keep the JVM alive.
        runner.setDaemon(true);
        // run returns right after this, so callers poll for results instead of waiting on the
        // thread.
        runner.start();
    }

    /** L1's caption; null while the maplet is not built yet. */
    private String caption() throws Exception {
        try {
            // Before the maplet is built, L1 does not exist; returning null here lets the polling
            // loops keep waiting instead of failing.
            return context.getParameter("L1", "caption");
        } catch (ElementNotFoundException e) {
            return null;
        }
    }

    /** A showing dialog whose text contains the given text, or null after the timeout. */
    private static JDialog awaitDialog(String text) throws Exception {
        // 100 rounds of 100 ms give a timeout of about 10 s.
        for (int i = 0; i < 100; i++) {
            Window[] windows = Window.getWindows();
            for (int w = 0; w < windows.length; w++) {
                if (windows[w] instanceof JDialog && windows[w].isShowing() && contains(windows[w], text)) {
                    return (JDialog) windows[w];
                }
            }
            Thread.sleep(100);
        }
        return null;
    }

    private static boolean contains(Component c, String text) {
        // Only text components are searched, so text shown in a plain label is not matched.
        if (c instanceof JTextComponent && ((JTextComponent) c).getText().indexOf(text) >= 0) {
            return true;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                if (contains(children[i], text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @After
    public void close() throws Exception {
        // invokeAndWait makes disposal finish on the event thread before the next test starts;
        // context stays null when run was never reached.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    windows[i].dispose();
                }
                if (context != null) {
                    context.dispose();
                }
            }
        });
    }

    @Test(timeout = 30000)
    public void evaluateGoesThroughTheNativeEngineIntoItsTarget() throws Exception {
        run(maplet("1+2*3"));
        for (int i = 0; i < 100 && !"7".equals(caption()); i++) {
            Thread.sleep(100);
        }
        assertEquals("7", caption());
        // The first recorded expression is the dispatch call that wraps the text field's input,
        // not "1+2*3" itself.
        assertTrue(commands.get(0).toString().startsWith("Maplets:-Tools:-Dispatch("));
    }

    @Test(timeout = 30000)
    public void aRefusedExpressionReachesTheMapletAsAnEngineError() throws Exception {
        run(maplet("1/0"));
        JDialog dialog = awaitDialog("division by zero");
        assertNotNull("no error dialog", dialog);
        assertEquals("Evaluation error", dialog.getTitle());
        // The failed evaluation leaves L1's caption at its initial value.
        assertEquals("none", caption());
    }

    @Test(timeout = 30000)
    public void aReturnedValueWithNonAsciiTextReachesTheEngineWhole() throws Exception {
        // The XML character reference in the value attribute is decoded when the maplet is parsed;
        // this maplet has no window.
        run("<MMaplet reference='M1' onstartup='A0'><MAction reference='A0'>"
            + "<MCommandShutdown reference='S1' value='gr&#252;n'/></MAction></MMaplet>");
        for (int i = 0; i < 100 && texts.isEmpty(); i++) {
            Thread.sleep(100);
        }
        // The bracketed form is the list's toString, so exactly one text message must arrive, with
        // the non-ASCII character intact inside the reply.
        assertEquals("[<acml><reply_modal value='gr\u00fcn'/></acml>]", texts.toString());
    }
}
