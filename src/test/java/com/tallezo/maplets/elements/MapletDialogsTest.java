/*
 * Tests each maplet dialog element by writing a maplet into a temporary folder, running it in the
 * engine and comparing the text the engine prints when the maplet returns. The helper answer
 * builds a maplet whose start action opens a window, waits for it, runs dialog D, and has the test
 * user answer D by its title. ANSWERS wires each answer to a shutdown with its own value or return
 * element, so the printed line shows which action ran. The last test instead calls
 * MapletError.showQuestion on its own thread and presses Yes through DialogDriver.
 */
package com.tallezo.maplets.elements;

import static org.junit.Assert.*;

import com.tallezo.maplets.MapletError;
import com.tallezo.standin.StandInEngine;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Dialogs run from maplet files by the stand-in engine. MTestUser, a command in each maplet,
 * answers the dialog inside the runtime; what the maplet returns to the engine shows where the
 * answer went.
 */
public class MapletDialogsTest {

    /**
     * Each test gets a fresh root folder, and every answer call in a test writes into it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The actions a dialog's answers run: each ends the maplet with its own value or return. */
    static final String ANSWERS = "<MAction reference='YES'><MCommandShutdown reference='S1' value='approved'/></MAction>"
            + "<MAction reference='NO'><MCommandShutdown reference='S2' value='declined'/></MAction>"
            + "<MAction reference='CANCEL'><MCommandShutdown reference='S3' value='cancelled'/></MAction>"
            + "<MAction reference='RETURN'><MCommandShutdown reference='S4' return='RET'/></MAction>"
            + "<MReturn reference='RET'><MReturnItem reference='RI' item='D' option='value'/></MReturn>";

    /**
     * Runs a maplet that opens window W (a text field TF), then
     * runs dialog D from its start action while the test user answers it; returns what the engine
     * printed of the maplet's return.
     */
    static String answer(File dir, String dialog, String title, String user) throws Exception {
        // The same file name is used on every call, so each call overwrites the previous maplet
        // before its engine starts.
        File maplet = new File(dir, "maplet.xml");
        // U0 waits for the window titled Dialogs (W's title) before the dialog runs. U then finds
        // the dialog by title, which must equal the title attribute inside the dialog string. The
        // user string is spliced in as raw attributes, e.g. "press='OK'".
        String xml = "<MMaplet reference='M' onstartup='START'>"
                + "<MWindow reference='W' title='Dialogs' layout='BL'/>"
                + "<MBoxLayout reference='BL'><MBoxRow reference='R'><MTextField reference='TF' value='' width='40'/>"
                + "</MBoxRow></MBoxLayout>"
                + "<MAction reference='START'><MCommandRunWindow reference='RW' window='W'/>"
                + "<MTestUser reference='U0' await='Dialogs'/>"
                + "<MCommandRunDialog reference='RD' dialog='D'/>"
                + "<MTestUser reference='U' dialog='" + title + "' " + user + "/></MAction>"
                + dialog + ANSWERS + "</MMaplet>";
        // The whole maplet is written as a single line followed by a line terminator.
        Files.write(maplet.toPath(), Collections.singletonList(xml), StandardCharsets.UTF_8);
        StandInEngine engine = StandInEngine.start(maplet, System.out);
        try {
            // The result is the engine's printed return text, such as "returned value:
            // approved\n", waited for up to 60000 ms.
            return engine.waitForReturn(60000);
        } finally {
            // Closing in finally stops the engine even when waitForReturn throws or times out.
            engine.close();
        }
    }

    /**
     * Maps approve, decline and cancel to the YES, NO and CANCEL actions in ANSWERS, whose
     * shutdowns print approved, declined and cancelled.
     */
    static final String ACTIONS = "onapprove='YES' ondecline='NO' oncancel='CANCEL'";

    /**
     * For example, pressing OK on the Alert runs onapprove, then YES, then S1, giving "returned
     * value: approved\n". Pressing No on Confirm or Question runs ondecline, giving declined.
     */
    @Test(timeout = 240000)
    public void theButtonPressedRunsItsAction() throws Exception {
        assertEquals("returned value: approved\n", answer(tmp.getRoot(),
                "<MAlertDialog reference='D' title='Alert' caption='Go on?' " + ACTIONS + "/>", "Alert", "press='OK'"));
        assertEquals("returned value: declined\n", answer(tmp.getRoot(),
                "<MConfirmDialog reference='D' title='Confirm' caption='Sure?' " + ACTIONS + "/>", "Confirm", "press='No'"));
        assertEquals("returned value: declined\n", answer(tmp.getRoot(),
                "<MQuestionDialog reference='D' title='Question' caption='Really?' " + ACTIONS + "/>", "Question",
                "press='No'"));
        assertEquals("returned value: approved\n", answer(tmp.getRoot(),
                "<MMessageDialog reference='D' title='Message' caption='Done.' " + ACTIONS + "/>", "Message", "press='OK'"));
    }

    /**
     * onapprove='RETURN' runs S4, whose return element RET holds item D with option value. The
     * printed line therefore names D, as in "returned D value: hello world\n".
     */
    @Test(timeout = 240000)
    public void theValueGivenIsReturnedToTheEngine() throws Exception {
        assertEquals("returned D value: hello world\n", answer(tmp.getRoot(),
                "<MInputDialog reference='D' title='Input' caption='Name?' onapprove='RETURN' oncancel='CANCEL'/>",
                "Input", "type='hello world' press='OK'"));
        assertEquals("returned D value: #336699\n", answer(tmp.getRoot(),
                "<MColorDialog reference='D' title='Colour' onapprove='RETURN' oncancel='CANCEL'/>",
                "Colour", "color='#336699' press='OK'"));
        // A real file is created so the chooser can select it; the expected text uses the file's
        // path as File.toString gives it.
        File chosen = tmp.newFile("chosen.txt");
        assertEquals("returned D value: " + chosen + "\n", answer(tmp.getRoot(),
                "<MFileDialog reference='D' title='File' approvecaption='Choose' directory='" + tmp.getRoot()
                        + "' onapprove='RETURN' oncancel='CANCEL'/>",
                "File", "file='" + chosen + "' press='Choose'"));
    }

    /**
     * return='NONE' names no element in the maplet. U2 answers the dialog titled "Error in
     * Shutdown" with OK, and the value done is still expected to be printed.
     */
    @Test(timeout = 120000)
    public void aShutdownWhoseReturnElementIsMissingStillReturnsItsValue() throws Exception {
        assertEquals("returned value: done\n", answer(tmp.getRoot(),
                "<MMessageDialog reference='D' title='Message' caption='Done.' onapprove='END'/>"
                        + "<MAction reference='END'><MTestUser reference='U2' dialog='Error in Shutdown' press='OK'/>"
                        + "<MCommandShutdown reference='S5' value='done' return='NONE'/></MAction>",
                "Message", "press='OK'"));
    }

    @Test(timeout = 120000)
    public void theOptionsDialogShowsTheSessionFileAndWritesItBack() throws Exception {
        // The session file has two sections, so the check below can see that a line outside the
        // edited entry is kept.
        File session = tmp.newFile("session.ini");
        Files.write(session.toPath(), Arrays.asList("[Internet Browser]", "Browser=/usr/bin/browser", "[Options]",
                "Kernel Mode=2"), StandardCharsets.UTF_8);
        assertEquals("returned value: approved\n", answer(tmp.getRoot(), "<MWorksheetOptionsDialog reference='D' value='"
                + session + "' onapprove='YES' oncancel='CANCEL'/>", "File Preferences",
                "type='/opt/browser' press='Apply to Session'"));
        // the dialog saves the file after its approve action has run
        List<String> lines = Collections.emptyList();
        // Polls at most 100 times, 50 ms apart (about 5 s), because the return can be printed
        // before the file is rewritten.
        for (int i = 0; i < 100 && !lines.contains("Browser=/opt/browser"); i++) {
            Thread.sleep(50);
            lines = Files.readAllLines(session.toPath(), StandardCharsets.UTF_8);
        }
        // Requires both the new browser line and the untouched "Kernel Mode=2"; the message shows
        // the file's lines on failure.
        assertTrue(lines.toString(), lines.containsAll(Arrays.asList("Browser=/opt/browser", "Kernel Mode=2")));
    }

    @Test(timeout = 60000)
    public void aQuestionThatIsNotModalWaitsForTheAnswer() throws Exception {
        // A one-element array lets the lambda store the answer, since a lambda cannot assign a
        // local variable.
        final boolean[] yes = new boolean[1];
        // The call runs on its own thread because the test expects it to return only once
        // answered, and the test thread must be free to press the button.
        Thread asking = new Thread(() -> yes[0] = MapletError.showQuestion("Go on?", "Question", false, null));
        asking.start();
        DialogDriver.press(DialogDriver.button(DialogDriver.dialog("Question"), "Yes"));
        // Waits at most 15 s. If the thread is still running, yes[0] stays false and the assertion
        // fails.
        asking.join(15000);
        assertTrue("the answer Yes is given back", yes[0]);
    }
}
