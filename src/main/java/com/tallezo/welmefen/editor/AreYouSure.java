/*
 * Asks whether to save a changed equation before a pending new, open or quit action, picked by the
 * callback code: 0 for new, 1 for open, 2 for quit. OK saves, then continues the action only if
 * the editor's getSaveType() is nonzero afterwards. Discard Changes continues without saving.
 * Cancel or closing the window drops the action, and every choice disposes the window.
 */
package com.tallezo.welmefen.editor;

import java.awt.Button;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;

class AreYouSure extends Frame
{
    //return states
    public final static int OK = 0;
    public final static int NO = 1;
    public final static int CANCEL = 2;

    private int state = -1;

    private Button ok = new Button("OK");
    private Button cancel = new Button("Cancel");
    private Button no = new Button("Discard Changes");

    private Label label = new Label("Equation has changed.  Do you want to save the changes?");
    private Panel p = new Panel();
    private EditorFrame parent = null;
    private int callback = 0;

    public AreYouSure(EditorFrame parent, int callback)
    {
        super("WebEQ: Are you sure?");
        this.parent = parent;
        this.callback = callback;

        setBackground(EditorFrame.mycolor);
        p.setLayout(new FlowLayout());
        p.add(ok);
        p.add(cancel);
        p.add(no);
        // Two equal rows: the message above the button panel.
        setLayout(new GridLayout(2, 1));
        add(label);
        add(p);
        pack();
        setResizable(false);
    }


    public int getAction()
    {
        return state;
    }


    /**
     * Each button answers either an action event or a key press whose key is 10, a newline.
     */
    public boolean handleEvent(Event evt)
    {
        // callback: 0 = new, 1 = open, 2 = quit
        if (evt.target == ok && (evt.id == Event.ACTION_EVENT || (evt.id == Event.KEY_PRESS && evt.key == 10)))
        {
            parent.eqSave();
            // The save runs first, and a save type of 0 afterwards stops the pending action. A
            // callback outside 0 to 2 matches no case and only closes the window.
            switch (callback)
            {
                case 0:
                    if (parent.getSaveType() != 0)
                    {
                        parent.eqNewCallback();
                    }
                    break;
                case 1:
                    if (parent.getSaveType() != 0)
                    {
                        parent.eqOpenCallback();
                    }
                    break;
                case 2:
                    if (parent.getSaveType() != 0)
                    {
                        parent.eqQuitCallback();
                    }
                    break;
            }
            dispose();
            return true;
        }
        else if (evt.target == no && (evt.id == Event.ACTION_EVENT || (evt.id == Event.KEY_PRESS && evt.key == 10)))
        {
            // Continues directly, skipping the save.
            switch (callback)
            {
                case 0:
                    parent.eqNewCallback();
                    break;
                case 1:
                    parent.eqOpenCallback();
                    break;
                case 2:
                    parent.eqQuitCallback();
                    break;
            }
            dispose();
            return true;
        }
        else if ((evt.target == cancel) && (evt.id == Event.ACTION_EVENT || (evt.id == Event.KEY_PRESS && evt.key == 10)))
        {
            dispose();
            return true;
        }
        else if (evt.id == Event.WINDOW_DESTROY)
        {
            dispose();
            return true;
        }
        return false;
    }

}
