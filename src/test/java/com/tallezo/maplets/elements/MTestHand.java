package com.tallezo.maplets.elements;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

/**
 * The hand of a user on a maplet under test, written as a maplet command so that it runs inside
 * the runtime's own process: {@code <MTestHand steps='STEP|STEP|...'/>} runs its steps in order
 * on a thread of its own, each waiting a bounded time:
 * <ul>
 * <li>{@code press TEXT}: waits for an enabled button or menu item showing TEXT in any window
 * (menus included) and clicks it;</li>
 * <li>{@code rightclick REF}: presses the right mouse button on element REF's component;</li>
 * <li>{@code cell REF ROW COL}: selects a cell of table element REF;</li>
 * <li>{@code unshown OUT REF...}: once the first REF shows, writes into element OUT's value the
 * REFs whose component is not showing, has no size or shows an image that did not load.</li>
 * </ul>
 */
public class MTestHand extends AbstractMCommand {

    /**
     * Each step waits at most 60 s for what it needs.
     */
    private static final long WAIT_MS = 60000;

    public void execute() {
        // Steps are split on "|" and their words on single spaces, so a double space produces an
        // empty word.
        final String[] steps = getAttribute("steps").split("\\|");
        Thread hand = new Thread(new Runnable() {
            public void run() {
                try {
                    for (String step : steps) {
                        // Steps run in order; the first one that throws ends the hand, and the
                        // exception is only printed.
                        step(step.trim().split(" "));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, "test-hand");
        // A daemon thread, so a hand still waiting does not keep the runtime process alive.
        hand.setDaemon(true);
        hand.start();
    }

    private void step(final String[] w) throws Exception {
        if (w[0].equals("press")) {
            final String text = join(w, 1);
            final AbstractButton b = waitFor(new Finder<AbstractButton>() {
                public AbstractButton find() {
                    for (Window win : Window.getWindows()) {
                        AbstractButton b = button(win, text);
                        if (b != null) {
                            return b;
                        }
                    }
                    return null;
                }
            });
            // invokeLater rather than invokeAndWait, so a click that opens a modal dialog does not
            // hold up the hand until that dialog closes.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    b.doClick();
                }
            });
        } else if (w[0].equals("rightclick")) {
            final JComponent c = component(w[1]);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Sends a right-button press at (2,2), flagged as a popup trigger.
                    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
                            InputEvent.BUTTON3_MASK, 2, 2, 1, true, MouseEvent.BUTTON3));
                }
            });
        } else if (w[0].equals("cell")) {
            final JTable t = (JTable) component(w[1]);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // ROW and COL come straight from the step; a word that is not a number ends
                    // the hand.
                    t.changeSelection(Integer.parseInt(w[2]), Integer.parseInt(w[3]), false, false);
                }
            });
        } else if (w[0].equals("unshown")) {
            // w[1] is OUT, so the REFs to check start at w[2].
            final JComponent first = component(w[2]);
            waitFor(new Finder<Object>() {
                public Object find() {
                    return first.isShowing() ? first : null;
                }
            });
            final List<String> unshown = new ArrayList<String>();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    // Runs on the event thread so sizes and showing state are read consistently.
                    for (int i = 2; i < w.length; i++) {
                        try {
                            JComponent c = component(w[i]);
                            Icon icon = c instanceof JLabel ? ((JLabel) c).getIcon() : null;
                            if (!c.isShowing() || c.getWidth() == 0 || c.getHeight() == 0
                                    || (icon != null && icon.getIconWidth() <= 0)) {
                                unshown.add(w[i]);
                            }
                        } catch (Exception e) {
                            unshown.add(w[i]);
                        }
                    }
                }
            });
            // The result is "all shown" or the REFs joined by spaces, for example "I2 I3".
            getMapletContext().setParameter(w[1], "value", unshown.isEmpty() ? "all shown" : join(unshown.toArray(new String[0]), 0));
        } else {
            throw new IllegalArgumentException("unknown step " + w[0]);
        }
    }

    private JComponent component(String ref) throws Exception {
        return ((JComponentGettable) getMapletContext().getElement(ref)).getJComponent();
    }

    /** The enabled button showing the text inside c, looking into menus too. */
    private static AbstractButton button(Container c, String text) {
        // A menu's items are not among its children, so they are reached through
        // getMenuComponents.
        Component[] children = c instanceof JMenu ? ((JMenu) c).getMenuComponents() : c.getComponents();
        for (Component child : children) {
            // Returns the first match found depth-first; disabled buttons are skipped, so waitFor
            // keeps waiting until the button is enabled.
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())
                    && child.isEnabled()) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = button((Container) child, text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private interface Finder<T> {
        T find();
    }

    /**
     * find runs on the event thread; the list carries its result back to this thread.
     */
    private static <T> T waitFor(final Finder<T> f) throws Exception {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            final List<T> found = new ArrayList<T>();
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    T t = f.find();
                    if (t != null) {
                        found.add(t);
                    }
                }
            });
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(100);
        }
        // Thrown after WAIT_MS without a match.
        throw new IllegalStateException("test hand: waited in vain");
    }

    private static String join(String[] w, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < w.length; i++) {
            // Example: {"press","Change","All"} with from=1 gives "Change All".
            sb.append(i > from ? " " : "").append(w[i]);
        }
        return sb.toString();
    }
}
