package com.tallezo.welmefen.action;

import java.util.Vector;

import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.schema.Box;

/**
 * Shows the messages registered on an equation: each message's box is
 * marked as an error (SyntaxInfo colours) and the text goes to the status
 * line. dispose takes the marks away again.
 */
public class MessageHandler {

    private Equation eq;
    private Vector messages = new Vector();
    /** the boxes marked and the syntax info each had before */
    private Vector marked = new Vector();
    private Vector saved = new Vector();
    private boolean started = false;

    public MessageHandler(Equation eq) {
        this.eq = eq;
    }

    public void registerMessage(Message msg) {
        messages.addElement(msg);
        // A new message clears started, so the next startIfNecessary marks its box.
        started = false;
    }

    public boolean hasMessages() {
        return !messages.isEmpty();
    }

    /** marks the boxes of messages not yet shown, and shows the last text */
    public void startIfNecessary() {
        if (started) {
            return;
        }
        started = true;
        String text = null;
        for (int i = 0; i < messages.size(); i++) {
            Message m = (Message) messages.elementAt(i);
            Box b = m.getBox();
            // A box already marked keeps the info saved at its first mark, so dispose restores
            // what it had before any mark.
            if (b != null && !marked.contains(b)) {
                marked.addElement(b);
                // marked and saved run in parallel. dispose gives entry i of saved back to box i
                // of marked.
                saved.addElement(b.getSyntaxInfo());
                SyntaxInfo si = new SyntaxInfo(SyntaxInfo.ERROR);
                si.setError(SyntaxInfo.ERROR);
                si.setBlink(false);
                si.setFrame(si.framestyle); // applies the error colours
                b.setSyntaxInfo(si);
            }
            if (m.getText() != null) {
                // Of several texts, the last one registered is shown.
                text = m.getText();
            }
        }
        if (text != null && eq.getHandler() != null) {
            eq.getHandler().showStatus(text);
        }
        if (!marked.isEmpty()) {
            eq.redraw();
            eq.repaint();
        }
    }

    /** takes the marks away and forgets the messages */
    public void dispose() {
        for (int i = 0; i < marked.size(); i++) {
            ((Box) marked.elementAt(i)).setSyntaxInfo((SyntaxInfo) saved.elementAt(i));
        }
        marked.removeAllElements();
        saved.removeAllElements();
        messages.removeAllElements();
        started = false;
    }
}
