package com.tallezo.maplets.elements;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * The user of a maplet under test, written as a maplet command so that it runs inside the
 * runtime's own process. {@code <MTestUser await='TITLE'/>} waits until the window with that
 * title is active (the user looks at it) before the action goes on. {@code <MTestUser dialog='TITLE' type='..' color='#rrggbb' file='..'
 * select='..' report='REF' press='BUTTON'/>} waits for the dialog with that title, then (each step
 * only when its attribute is given) puts text in its first text field, a colour in its colour
 * chooser or a file in its file chooser, clicks a list entry, writes what the dialog shows (text
 * and list entries) into element REF's value, and presses the button.
 */
public class MTestUser extends AbstractMCommand {

    private static final long SETTLE_MS = 500;

    public void execute() {
        String window = given("await");
        if (window != null) {
            try {
                DialogDriver.waitActive(window);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return;
        }
        Thread user = new Thread(new Runnable() {
            public void run() {
                try {
                    final Dialog dialog = DialogDriver.dialog(getAttribute("dialog"));
                    // as a person would, let the dialog finish opening before answering it
                    Thread.sleep(SETTLE_MS);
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
            DialogDriver.all(dialog, JTextField.class).get(0).setText(value);
        }
        if ((value = given("color")) != null) {
            DialogDriver.all(dialog, JColorChooser.class).get(0).setColor(Color.decode(value));
        }
        if ((value = given("file")) != null) {
            DialogDriver.all(dialog, JFileChooser.class).get(0).setSelectedFile(new File(value));
        }
        if ((value = given("select")) != null) {
            JList list = DialogDriver.all(dialog, JList.class).get(0);
            list.setSelectedValue(value, false);
            list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false));
        }
        if ((value = given("report")) != null) {
            StringBuilder seen = new StringBuilder();
            for (JTextComponent t : DialogDriver.all(dialog, JTextComponent.class)) {
                String selected = t.getSelectedText();
                seen.append(selected != null ? "[" + selected + "] " : "");
            }
            for (JList list : DialogDriver.all(dialog, JList.class)) {
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (list.getModel().getElementAt(i) != null) {
                        seen.append(list.getModel().getElementAt(i)).append(' ');
                    }
                }
            }
            try {
                getMapletContext().setParameter(value, "value", seen.toString().trim());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if ((value = given("press")) != null) {
            DialogDriver.press(DialogDriver.button(dialog, value));
        }
    }
}
