package com.tallezo.maplets.elements;

import com.tallezo.welmefen.app.EEquation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;

import javax.swing.SwingUtilities;

/**
 * The user of a MathML element under test, written as a maplet command so that it runs inside
 * the runtime's own process:
 * <ul>
 * <li>{@code <MTestMathUser editor='REF' keys='TEXT'/>} waits (bounded) until editor element REF
 * shows its equation, then types the text into it key by key, and returns;</li>
 * <li>{@code <MTestMathUser dialog='TITLE' report='REF'/>} returns at once; on a thread of its own
 * it waits for the dialog with that title, writes its text into element REF's value and presses
 * its OK button.</li>
 * </ul>
 */
public class MTestMathUser extends AbstractMCommand {

    /**
     * The most time typing waits for the equation to show.
     */
    private static final long WAIT_MS = 20000;

    public void execute() {
        try {
            // A non-empty keys attribute selects typing; otherwise the command works as a dialog
            // reader.
            if (ElementAttributes.isAttributeNonEmpty(getAttribute("keys"))) {
                // Typing happens inside execute, so the action goes on only after the keys are
                // posted.
                type(getAttribute("editor"), getAttribute("keys"));
            } else {
                // The reader runs on its own thread so that execute returns and the action can go
                // on to open the dialog.
                Thread reader = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Dialog d = DialogDriver.dialog(getAttribute("dialog"));
                            getMapletContext().setParameter(getAttribute("report"), "value", DialogDriver.text(d));
                            DialogDriver.press(DialogDriver.button(d, "OK"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, "test-dialog-reader");
                // A daemon thread, so a reader still waiting does not keep the runtime alive.
                reader.setDaemon(true);
                reader.start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void type(String editor, final String keys) throws Exception {
        Component c = ((JComponentGettable) getMapletContext().getElement(editor)).getJComponent();
        long end = System.currentTimeMillis() + WAIT_MS;
        EEquation eq;
        // Waits until the editor contains an equation and it is showing, giving up after WAIT_MS.
        while ((eq = equation(c)) == null || !eq.isShowing()) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("no equation shows in " + editor);
            }
            Thread.sleep(100);
        }
        final EEquation target = eq;
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (char k : keys.toCharArray()) {
                    // Each character is posted as an old-style AWT KEY_PRESS event; all are posted
                    // in one event-thread task, in order.
                    target.postEvent(new Event(target, System.currentTimeMillis(), Event.KEY_PRESS, 0, 0, k, 0));
                }
            }
        });
    }

    private static EEquation equation(Component c) {
        if (c instanceof EEquation) {
            return (EEquation) c;
        }
        // Searches depth-first and returns the first equation found.
        for (Component child : c instanceof Container ? ((Container) c).getComponents() : new Component[0]) {
            EEquation eq = equation(child);
            if (eq != null) {
                return eq;
            }
        }
        return null;
    }
}
