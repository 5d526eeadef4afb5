package com.tallezo.maplets.elements;

import static com.tallezo.maplets.elements.DialogDriver.*;
import static org.junit.Assert.*;

import com.tallezo.applicationmanager.ApplicationManagerMapletFactory;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletKernelConnection;
import com.tallezo.maplets.Target;
import com.tallezo.mathobject.MathObject;
import com.tallezo.mathobject.MathObjectFactory;
import com.tallezo.standin.StandInEngine;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The spell-check dialog of a maplet run in this process, with a connection that keeps what the
 * dialog sends to the engine (and answers nothing, so the dialog's text stays its own).
 */
public class MSpellCheckTest {

    /**
     * Records only the string expressions the dialog evaluates, while MathObject evaluations and
     * lifecycle calls do nothing; since it never answers, the dialog's text changes only through
     * the dialog itself.
     */
    static class SentCommands extends MapletKernelConnection {
        /**
         * Synchronized because the maplet's threads add to it while the test thread reads it.
         */
        final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

        SentCommands() {
            super(0, 0);
        }

        public void evaluate(String expression, Target[] targets) {
            sent.add(expression);
        }

        public void evaluate(String expression, Target target) {
            sent.add(expression);
        }

        public void evaluate(MathObject expression, Target[] targets) {
        }

        public void evaluate(MathObject expression, Target target) {
        }

        public void setAuthenticationCode(String authCode) {
        }

        public void initialize() {
        }

        public void interrupt() {
        }

        public void shutdown(String reason) {
        }

        public void setMapletContext(MapletContext ctx) {
        }

        public void setMathObjectFactory(MathObjectFactory factory) {
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs both before and after each test so windows left by an earlier or failed test in this
     * JVM are not found by dialog lookups.
     */
    @Before
    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Expected commands must match the sent strings exactly, so they go through the same
     * makeStringXMLClean; spellCheck("smal", "small", true) cleans
     * print(INTERFACE_SPELLCHECK("smal","small",y,n)).
     */
    private static String spellCheck(String word, String to, boolean apply) {
        return MapletContext.makeStringXMLClean("print(INTERFACE_SPELLCHECK(\"" + word + "\",\"" + to + "\","
                + (apply ? 'y' : 'n') + ",n))");
    }

    @Test(timeout = 60000)
    public void marksAMisspelledWordAndChangesItToTheChosenSuggestion() throws Exception {
        SentCommands engine = new SentCommands();
        final MapletContext maplet = new MapletContext("-adml", "<MMaplet reference='M' onstartup='START'>"
                + "<MWindow reference='W' title='Text' layout='BL'/><MBoxLayout reference='BL'><MBoxRow reference='R'>"
                + "<MLabel reference='L' caption='text'/></MBoxRow></MBoxLayout>"
                + "<MSpellCheck reference='SC' text='A smal test.' dictionary=''/>"
                + "<MAction reference='START'><MCommandRunWindow reference='RW' window='W'/>"
                + "<MCommandRunDialog reference='RD' dialog='SC'/></MAction></MMaplet>", engine);
        maplet.setMapletFactory(new ApplicationManagerMapletFactory());
        // The maplet runs on a separate thread so the test thread can find and drive its dialog
        // meanwhile.
        new Thread(new Runnable() {
            public void run() {
                maplet.run();
            }
        }).start();

        final Dialog dialog = dialog("");
        final JTextArea text = all(dialog, JTextArea.class).get(0);
        final JList suggestions = all(dialog, JList.class).get(0);
        // Both conditions are awaited: the first misspelled word is selected and the dialog has
        // sent its first command.
        while (!"smal".equals(text.getSelectedText()) || engine.sent.isEmpty()) {
            Thread.sleep(50);
        }
        // Exactly one command so far: a check of "smal" against itself with the apply flag n.
        assertEquals(Arrays.asList(spellCheck("smal", "smal", false)), engine.sent);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Selection and click happen on the event thread, as a user's click would.
                suggestions.setSelectedValue("small", false);
                suggestions.dispatchEvent(new MouseEvent(suggestions, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 1, 1, 1, false));
            }
        });
        assertEquals("small", suggestions.getSelectedValue());
        press(button(dialog, "Change"));

        // A dialog titled Spellchecker opens once checking completes; the text already shows the
        // change, since the engine answered nothing.
        Dialog complete = dialog("Spellchecker");
        assertEquals("A small test.", text.getText());
        // The second command carries the chosen word and the apply flag y.
        assertEquals(spellCheck("smal", "small", true), engine.sent.get(1));
        press(button(complete, "OK"));
        waitClosed(dialog);
    }

    @Test(timeout = 60000)
    public void changeAllLeavesALongerWordAtTheEndOfTheText() throws Exception {
        SentCommands engine = new SentCommands();
        final MapletContext maplet = new MapletContext("-adml", "<MMaplet reference='M' onstartup='START'>"
                + "<MWindow reference='W' title='Text' layout='BL'/><MBoxLayout reference='BL'><MBoxRow reference='R'>"
                + "<MLabel reference='L' caption='text'/></MBoxRow></MBoxLayout>"
                + "<MSpellCheck reference='SC' text='A smal smalx' dictionary=''/>"
                + "<MAction reference='START'><MCommandRunWindow reference='RW' window='W'/>"
                + "<MCommandRunDialog reference='RD' dialog='SC'/></MAction></MMaplet>", engine);
        maplet.setMapletFactory(new ApplicationManagerMapletFactory());
        new Thread(new Runnable() {
            public void run() {
                maplet.run();
            }
        }).start();

        final Dialog dialog = dialog("");
        final JTextArea text = all(dialog, JTextArea.class).get(0);
        final JList suggestions = all(dialog, JList.class).get(0);
        while (!"smal".equals(text.getSelectedText()) || engine.sent.isEmpty()) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                suggestions.setSelectedValue("small", false);
                suggestions.dispatchEvent(new MouseEvent(suggestions, MouseEvent.MOUSE_CLICKED,
                        System.currentTimeMillis(), 0, 1, 1, 1, false));
            }
        });
        press(button(dialog, "Change All"));
        // the change goes to the engine once the text shows it
        while (engine.sent.size() < 2) {
            Thread.sleep(50);
        }
        // Only the whole word "smal" changed; the longer word at the end is kept.
        assertEquals("A small smalx", text.getText());
    }

    @Test(timeout = 120000)
    public void theStandInEngineAnswersWithTheTextAsChanged() throws Exception {
        // the hand changes "smal" to the first suggestion and ignores "jumpd"; Done waits for the test
        File file = tmp.newFile("spell.xml");
        Files.write(file.toPath(), Collections.singletonList("<MMaplet reference='M' onstartup='START'>"
                + "<MWindow reference='W' title='Text' layout='BL'/><MBoxLayout reference='BL'><MBoxRow reference='R'>"
                + "<MButton reference='B' caption='Done' onclick='DONE' enabled='false'/></MBoxRow></MBoxLayout>"
                + "<MSpellCheck reference='SC' text='A smal fox jumpd.' dictionary=''/>"
                + "<MAction reference='START'><MCommandRunWindow reference='RW' window='W'/>"
                + "<MCommandRunDialog reference='RD' dialog='SC'/>"
                + "<MTestHand reference='H' steps='press Change|press Ignore|press OK|press Done'/></MAction>"
                + "<MAction reference='DONE'><MCommandShutdown reference='S' return='RET'/></MAction>"
                + "<MReturn reference='RET'><MReturnItem reference='RI' item='SC' option='value'/></MReturn>"
                + "</MMaplet>"), StandardCharsets.UTF_8);
        // The engine's printed output goes to the console, where a failing run can be read.
        StandInEngine engine = StandInEngine.start(file, System.out);
        try {
            // the text area shows the text, then the text as changed (the engine's answers end with a newline)
            String corrected = "A small fox jumpd.\n";
            List<String> shown = new ArrayList<String>();
            // Up to 300 reads, 100 ms apart, about 30 s, keeping every value seen.
            for (int i = 0; i < 300 && !shown.contains(corrected); i++) {
                shown.add(engine.get("SC", "value"));
                Thread.sleep(100);
            }
            for (String value : shown) {
                // Every read must be either the original text (trim allows the trailing newline)
                // or the corrected one.
                assertTrue(shown.toString(), value.trim().equals("A smal fox jumpd.") || value.equals(corrected));
            }
            assertTrue(shown.toString(), shown.contains(corrected));
            // The hand's last step waits for an enabled button, so enabling Done lets it press
            // Done, whose action shuts down returning SC's value.
            assertTrue(engine.set("B", "enabled", "true"));
            assertEquals("returned SC value: " + corrected.trim(), engine.waitForReturn(60000).trim());
        } finally {
            // Closed in finally so a failed assertion does not leave the runtime process running.
            engine.close();
        }
    }
}
