package com.tallezo.maplets.elements;

import java.awt.Color;
import java.awt.Dialog;
import java.io.File;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * The user of a maplet under test, written as a maplet command so that it runs inside the
 * runtime's own process. {@code <MTestUser await='TITLE'/>} waits until the window with that
 * title is active (the user looks at it) before the action goes on.
 * {@code <MTestUser dialog='TITLE' type='..' color='#rrggbb' file='..' press='BUTTON'/>} waits for
 * the dialog with that title, then (each step only when its attribute is given) puts text in its
 * first text field, a colour in its colour chooser or a file in its file chooser, and presses the
 * button.
 */
public class MTestUser extends AbstractMCommand {

    /**
     * How long the user waits after the dialog appears before answering it.
     */
    private static final long SETTLE_MS = 500;

    public void execute() {
        String window = given("await");
        // Await mode blocks the action until the window is active, so the next command runs
        // against that window.
        if (window != null) {
            try {
                DialogDriver.waitActive(window);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the action then goes on without the window having
                // become active.
                Thread.currentThread().interrupt();
            }
            return;
        }
        // Answers on its own thread so that execute returns and the action can go on to open the
        // dialog.
        Thread user = new Thread(new Runnable() {
            public void run() {
                try {
                    final Dialog dialog = DialogDriver.dialog(getAttribute("dialog"));
                    // as a person would, let the dialog finish opening before answering it
                    Thread.sleep(SETTLE_MS);
                    // The dialog's components are changed on the event thread.
                    SwingUtilities.invokeAndWait(new Runnable() {
                        public void run() {
                            act(dialog);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "test-user");
        user.setDaemon(true);
        user.start();
    }

    /** The attribute's value, null when it is absent or empty. */
    private String given(String name) {
        String value = getAttribute(name);
        return ElementAttributes.isAttributeNonEmpty(value) ? value : null;
    }

    private void act(Dialog dialog) {
        String value;
        if ((value = given("type")) != null) {
            // Fails if the dialog has no text field; the step only runs when "type" is given.
            DialogDriver.all(dialog, JTextField.class).get(0).setText(value);
        }
        if ((value = given("color")) != null) {
            // Color.decode reads "#336699" as red 0x33, green 0x66, blue 0x99.
            DialogDriver.all(dialog, JColorChooser.class).get(0).setColor(Color.decode(value));
        }
        if ((value = given("file")) != null) {
            DialogDriver.all(dialog, JFileChooser.class).get(0).setSelectedFile(new File(value));
        }
        // Pressing comes last, so the field values above are already set when the button acts.
        if ((value = given("press")) != null) {
            DialogDriver.press(DialogDriver.button(dialog, value));
        }
    }
}
