/*
 * Shows a message in a modal dialog with an OK button; OK hides and disposes it, while closing the
 * window only hides it.
 */
package com.tallezo.welmefen.util;

import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

public class AlertBox extends Dialog {

	Label alert_text;
	Button ok;

    public AlertBox(Frame parent, String msg) {
	super(parent, "Alert", true);
	// The parent must be non-null, since its bounds are read here.
	Rectangle r = parent.getBounds();
	// Width and height of 1 are placeholders that pack() replaces. The position is a quarter of
	// the parent's width right and a third of its height down, so a parent at (0,0) sized 800x600
	// puts the dialog at (200,200).
	setBounds(r.x + r.width/4, r.y + r.height/3, 1, 1);	
	setFont(new Font("TimesRoman", Font.PLAIN, 16));
	alert_text = new Label(msg);
	Container p = new Panel();
	ok = new Button("OK");
	ok.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	p.add(ok);
	add("South", p);
	add("Center", alert_text);
	pack();
    }


    public boolean handleEvent(Event event) {
        switch (event.id) {
	    case Event.ACTION_EVENT :
		if (event.target == ok) {
		    hide();
		    this.dispose();
		    return true;
		}
		else
		    return false;

	    case Event.WINDOW_DESTROY :
		hide();
		return true;

	    default : return false;
        }
    }
}
