/*
 * Drives the options dialog end to end through its static main and its constructor, finding the
 * dialog and its error boxes with the DialogDriver helpers and then reading the ini files it
 * writes. main takes one argument: the session file and the global file joined by a semicolon,
 * built here from a temporary folder. The tests do not assume a save is finished when a button
 * press returns. They poll the written file until an expected line appears and rely on the
 * per-test timeout if it never does. Every open window is disposed before and after each test.
 */
package com.tallezo.maplets.elements.tool.options;

import static com.tallezo.maplets.elements.DialogDriver.*;
import static org.junit.Assert.*;

import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OptionsDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs both before and after each test, so a window left by an earlier test cannot be matched
     * by the name-based dialog lookups.
     */
    @Before
    @After
    public void closeWindows() {
        for (Window w : Window.getWindows()) {
            w.dispose();
        }
    }

    /**
     * Fails, showing the window's title, if the dialog named Options_Dialog is some other Dialog
     * class.
     */
    private static OptionsDialog optionsDialog() throws InterruptedException {
        Dialog d = dialog("Options_Dialog");
        assertTrue(d.getTitle(), d instanceof OptionsDialog);
        return (OptionsDialog) d;
    }

    /**
     * The dialog text is trimmed before the comparison. The test then waits for the dialog to
     * close, so the next error lookup cannot match the same window.
     */
    private static void assertError(String message) throws InterruptedException {
        Dialog error = dialog("Error");
        assertEquals(message, text(error).trim());
        press(button(error, "OK"));
        waitClosed(error);
    }

    @Test(timeout = 60000)
    public void mainShowsTheSessionFileAndApplyGloballyWritesBothFiles() throws Exception {
        // The session file holds values in three sections. The global file is not created yet, so
        // applying globally must create it.
        File session = tmp.newFile("session.ini");
        File global = new File(tmp.getRoot(), "global.ini");
        Files.write(session.toPath(), Arrays.asList("[Internet Browser]", "Browser=/usr/bin/browser",
                "[Options]", "AutoSaveEnabled=true", "AutoSaveDuration=90", "Kernel Mode=2",
                "Plot Printer DPI=300", "[Numerics]", "Calculation Digits=12"), StandardCharsets.UTF_8);

        // One argument: the session path, a semicolon, then the global path.
        OptionsDialog.main(new String[] { session + ";" + global });
        final OptionsDialog dialog = optionsDialog();
        // The fields are taken by position: index 0 is the browser path and index 1 is the
        // autosave interval.
        List<JTextField> fields = all(dialog, JTextField.class);
        final JTextField browser = fields.get(0);
        assertEquals("/usr/bin/browser", browser.getText());
        assertEquals("90", fields.get(1).getText());
        // These assertions tie the file values to the controls: Kernel Mode=2 shows as Parallel
        // and a DPI of 300 shows as High.
        assertTrue(button(dialog, "Enable AutoSave").isSelected());
        assertTrue(button(dialog, "Parallel").isSelected());
        assertTrue(button(dialog, "High").isSelected());

        // The field is changed on the event thread, as a user edit would be, before the button is
        // pressed.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                browser.setText("/opt/browser");
            }
        });
        press(button(dialog, "Apply Globally"));
        // 90 minutes is beyond the limit: the panel says so and saves the limit.
        assertError("Autosave interval exceeds maximum value\nChanging to 60 minutes.");
        // Waits for the clamped value, not for any write. After that line appears, both files are
        // checked.
        while (!Files.readAllLines(session.toPath(), StandardCharsets.UTF_8).contains("AutoSaveDuration=60")) {
            Thread.sleep(50);
        }
        // Every line read in must be in both files afterwards, whether or not it was edited: the
        // new browser, the clamped interval and the untouched kernel, DPI and digits values.
        for (File f : new File[] { global, session }) {
            List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
            assertTrue(lines.toString(), lines.containsAll(Arrays.asList("Browser=/opt/browser",
                    "AutoSaveDuration=60", "Kernel Mode=2", "Plot Printer DPI=300", "Calculation Digits=12")));
        }
    }

    @Test(timeout = 60000)
    public void theExportWidthIsKeptWhereTheDecimalSeparatorIsAComma() throws Exception {
        File session = tmp.newFile("session.ini");
        Files.write(session.toPath(), Arrays.asList("[Options]", "Kernel Mode=2", "[Exports]",
                "Mathematics Width=468"), StandardCharsets.UTF_8);
        Locale locale = Locale.getDefault();
        // Under the German locale the decimal separator is a comma. The width 468 must still come
        // back exactly as written.
        Locale.setDefault(Locale.GERMANY);
        try {
            // The global file does not exist. Only Apply to Session is pressed.
            OptionsDialog.main(new String[] { session + ";" + new File(tmp.getRoot(), "global.ini") });
            press(button(optionsDialog(), "Apply to Session"));
            // the saved file has the panels' defaults too, such as the autosave interval
            List<String> lines = Collections.emptyList();
            // AutoSaveDuration=5 is not in the input file, so its appearance shows that the
            // rewrite has happened. The list starts empty so that the file is first read after one
            // sleep.
            while (!lines.contains("AutoSaveDuration=5")) {
                Thread.sleep(50);
                lines = Files.readAllLines(session.toPath(), StandardCharsets.UTF_8);
            }
            assertTrue(lines.toString(), lines.contains("Mathematics Width=468"));
        } finally {
            // The default locale is shared by every later test in the JVM, so it is restored even
            // when the test fails.
            Locale.setDefault(locale);
        }
    }

    @Test(timeout = 60000)
    public void missingOrEmptySessionFileNameGivesTheLoadError() throws Exception {
        // This file is never created.
        final File missing = new File(tmp.getRoot(), "none.ini");
        // Runs on its own thread so that the test thread stays free to answer the error dialogs
        // raised while the dialog loads.
        new Thread(new Runnable() {
            public void run() {
                new OptionsDialog(missing.getPath()).createOptionsDialog(null, null);
            }
        }).start();
        // Two errors appear in turn: first a summary naming the file's parent folder, then the
        // exception text.
        assertError("Unable to load options\nCheck read/write permissions for the directory \""
                + tmp.getRoot() + "\"");
        assertError("java.io.FileNotFoundException: " + missing + " (No such file or directory)");

        // An argument that starts with the semicolon gives an empty session name. The errors then
        // name no directory or file, and the options dialog is still shown afterwards.
        new Thread(new Runnable() {
            public void run() {
                OptionsDialog.main(new String[] { ";" + missing });
            }
        }).start();
        assertError("Unable to load options");
        assertError("java.io.FileNotFoundException:  (No such file or directory)");
        optionsDialog();
    }
}
