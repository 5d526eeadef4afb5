package com.tallezo.welmefen.action;

import java.awt.Event;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.app.PEquation;
import com.tallezo.welmefen.constants.ActionConstants;
import com.tallezo.welmefen.schema.MAction;

/**
 * Mouse handling of the maction boxes of an equation: a link opens its
 * URL when clicked, a statusline shows its text while the mouse is over
 * it, a toggle switches its child when clicked, and the highlights change
 * colour while the mouse is over them.
 */
public class ActionHandler implements ActionConstants {

    private Equation eq;
    private Vector actions = new Vector();
    /** the action the mouse is over, or null */
    private MAction over = null;

    public ActionHandler(Equation eq) {
        this.eq = eq;
    }

    public void registerAction(MAction action) {
        // An action registered twice is kept once, so find sees each box only once.
        if (!actions.contains(action)) {
            actions.addElement(action);
        }
    }

    /** forgets the actions (a new tree is coming) */
    public void reset() {
        // leave runs before the list is cleared, so the colours pushed on the action under the
        // mouse are popped again.
        leave();
        actions.removeAllElements();
    }

    public void destroy() {
        reset();
        eq = null;
    }

    /** true if the event was taken by an action */
    public boolean handleAction(Event e) {
        if (eq == null || actions.isEmpty()) {
            return false;
        }
        if (e.id != Event.MOUSE_MOVE && e.id != Event.MOUSE_DOWN && e.id != Event.MOUSE_DRAG
            && e.id != Event.MOUSE_ENTER && e.id != Event.MOUSE_EXIT) {
            return false;
        }
        MAction hit = null;
        // On MOUSE_EXIT hit stays null, which makes the code below leave the current action.
        if (e.id != Event.MOUSE_EXIT) {
            int[] v = eq.normalVirtualCoords(e.x, e.y);
            hit = find(v[0], v[1]);
        }
        // enter and leave run only when the action under the mouse changes, so every push in enter
        // is matched by exactly one pop in leave.
        if (hit != over) {
            leave();
            if (hit != null) {
                enter(hit);
            }
        }
        // Events outside every action are not taken, so the caller can handle them.
        if (hit == null) {
            return false;
        }
        if (e.id == Event.MOUSE_DOWN) {
            if (hit.type == ACTION_LINK) {
                follow(hit);
            } else if (hit.type == ACTION_TOGGLE) {
                hit.toggle();
                eq.redraw();
                eq.repaint();
                showText(hit);
            }
        }
        return true;
    }

    /** the innermost registered action at the point (root coordinates) */
    private MAction find(int x, int y) {
        MAction best = null;
        for (int i = 0; i < actions.size(); i++) {
            MAction a = (MAction) actions.elementAt(i);
            // The right and bottom edges are exclusive, so boxes that only touch never both
            // contain the point.
            if (x >= a.absleft && x < a.absleft + a.getWidth() && y >= a.abstop
                && y < a.abstop + a.getHeight()) {
                // The smallest area counts as innermost. On equal areas the action registered
                // first is kept.
                if (best == null || a.getWidth() * a.getHeight() < best.getWidth() * best.getHeight()) {
                    best = a;
                }
            }
        }
        return best;
    }

    private void enter(MAction a) {
        over = a;
        showText(a);
        if (!(eq instanceof PEquation)) {
            return; // highlights are shown by viewers only
        }
        // leave pops under the same recolors test. The attributes must not change while the mouse
        // is over the action, or the pushes and pops go out of step.
        if (recolors(a, 68, ACTION_FGHILIGHT)) {
            String c = a.getAttributeString(68);
            // An empty colour attribute is possible only for the single highlight types, which
            // then fall back to red or yellow.
            a.pushAttribute(80, c.length() > 0 ? c : "red");
        }
        if (recolors(a, 69, ACTION_BGHILIGHT)) {
            String c = a.getAttributeString(69);
            a.pushAttribute(81, c.length() > 0 ? c : "yellow");
        }
        eq.redraw();
        eq.repaint();
    }

    private void leave() {
        MAction a = over;
        // over is cleared first, so a second call does nothing.
        over = null;
        if (a == null) {
            return;
        }
        if (eq instanceof PEquation) {
            if (recolors(a, 68, ACTION_FGHILIGHT)) {
                a.popAttribute(80);
            }
            if (recolors(a, 69, ACTION_BGHILIGHT)) {
                a.popAttribute(81);
            }
            eq.redraw();
            eq.repaint();
        }
        // The default status comes back in viewers and editors alike.
        if (eq != null && eq.getHandler() != null) {
            eq.getHandler().showDefaultStatus();
        }
    }

    /**
     * true if the mouse over a changes a colour: always for the one
     * highlight of that colour (type single), and for highlight and link
     * actions when their colour attribute (dsi:color 68, dsi:background 69)
     * is set
     */
    private static boolean recolors(MAction a, int attr, int single) {
        // && binds tighter than ||, so the attribute test applies only to highlight and link
        // actions.
        return a.type == single || (a.type == ACTION_HIGHLIGHT || a.type == ACTION_LINK)
            && a.getAttributeString(attr).length() > 0;
    }

    private void showText(MAction a) {
        if (a.active_text != null && a.active_text.length() > 0 && eq.getHandler() != null) {
            eq.getHandler().showStatus(a.active_text);
        }
    }

    /** opens the link's URL (dsi:href), relative to the document */
    private void follow(MAction a) {
        String href = a.getAttributeString(72);
        Handler h = eq.getHandler();
        if (href.length() == 0 || h == null) {
            return;
        }
        try {
            URL base = h.getDocumentBase();
            // With no document base, href must be an absolute URL, or it ends in the "Bad link"
            // status.
            h.showDocument(base == null ? new URL(href) : new URL(base, href));
        } catch (MalformedURLException ex) {
            h.showStatus("Bad link: " + href);
        }
    }
}
