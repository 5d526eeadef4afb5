package com.tallezo.maplets.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Finds the windows a test opened and works their controls on the event thread, the way a user
 * would, waiting a bounded time for each window.
 */
public final class DialogDriver {

    /**
     * Upper bound for every wait here: 15 s.
     */
    private static final long WAIT_MS = 15000;

    private DialogDriver() {
    }

    /** Waits for a showing dialog whose title equals the given one (any title when null). */
    public static Dialog dialog(String title) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()
                        && (title == null || title.equals(((Dialog) w).getTitle()))) {
                    return (Dialog) w;
                }
            }
            Thread.sleep(50);
        }
        // On timeout the message lists every window, with dialog titles and hidden ones marked, so
        // the failure shows what did open.
        StringBuilder open = new StringBuilder();
        for (Window w : Window.getWindows()) {
            open.append(w instanceof Dialog ? " '" + ((Dialog) w).getTitle() + "'" : " " + w.getClass().getName())
                    .append(w.isShowing() ? "" : " (hidden)");
        }
        throw new AssertionError("no dialog titled " + title + " appeared; windows:" + open);
    }

    /**
     * Waits (a bounded time) until the showing window with this title is the active one, so that
     * what opens next does not lose the focus to it.
     */
    public static void waitActive(String title) throws InterruptedException {
        // A timeout here returns quietly instead of failing, and the caller carries on.
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // Only dialogs and frames have a title; other windows never match.
                String t = w instanceof Dialog ? ((Dialog) w).getTitle() : w instanceof Frame ? ((Frame) w).getTitle() : null;
                if (w.isShowing() && w.isActive() && title.equals(t)) {
                    return;
                }
            }
            Thread.sleep(50);
        }
    }

    /** Waits until the window is no longer showing. */
    public static void waitClosed(Window w) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        // Unlike waitActive, a timeout here is a test failure.
        while (w.isShowing()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("window " + w.getName() + " stays open");
            }
            Thread.sleep(50);
        }
    }

    /** All components of the given type inside the container, in tree order. */
    public static <T> List<T> all(Container c, Class<T> type) {
        // Depth-first: a match comes before matches among its own children, and nested ones are
        // all included.
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    /** The button (or check box, radio button) showing the given text. */
    public static AbstractButton button(Container c, String text) {
        for (AbstractButton b : all(c, AbstractButton.class)) {
            // The first match in tree order wins. A button with null text never matches.
            if (text.equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** Presses a button later on the event thread, so that a modal dialog it opens blocks no test. */
    public static void press(final AbstractButton b) {
        // Returns before the click happens. Callers wait for its effect with dialog or waitClosed.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                b.doClick();
            }
        });
    }

    /** The joined text of the text components in the container. */
    public static String text(Container c) {
        StringBuilder sb = new StringBuilder();
        for (JTextComponent t : all(c, JTextComponent.class)) {
            sb.append(t.getText()).append('\n');
        }
        return sb.toString();
    }
}
