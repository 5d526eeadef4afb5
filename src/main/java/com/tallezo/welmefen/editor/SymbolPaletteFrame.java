/*
 * Opens a fixed-size window of symbol buttons, each a FrameButton given the shared callback, a
 * value string and a type of "MI" or "MO".
 */
package com.tallezo.welmefen.editor;

import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class SymbolPaletteFrame extends Frame {
	ConfigCallback callBack;
    Panel palette_panel;

    public SymbolPaletteFrame( ConfigCallback c ){
        super("WebEQ Symbol Palette");
        callBack = c;
        palette_panel = new Panel();
        // Zero rows with 7 columns lets rows grow as needed: the 28 buttons added below fill 4
        // rows, left to right in call order.
        palette_panel.setLayout(new GridLayout(0,7));
        addButton("alpha", "MI");
	addButton("beta", "MI");
	addButton("gamma", "MI");
	addButton("delta", "MI");
	addButton("epsilon", "MI");
	addButton("eta", "MI");
	addButton("lambda", "MI");
	addButton("rho", "MI");
	addButton("theta", "MI");
	addButton("phi", "MI");
	addButton("psi", "MI");

	addButton("omega", "MI");
	addButton("Omega", "MI");

	addButton("pi", "MI");
	addButton("empty", "MI");

	addButton("infin", "MI");
	addButton("plus", "MO");
	addButton("minus", "MO");
	addButton("times", "MO");
	addButton("divide", "MO");

	addButton("lt", "MO");
	addButton("gt", "MO");
	addButton("le", "MO");
	addButton("ge", "MO");

	addButton("cup", "MO");
	addButton("cap", "MO");
	addButton("sub", "MO");
	addButton("sube", "MO");

	add(palette_panel,"Center");
	setResizable(false);

	// add a window listener that hides the
	// window when it is closed
	addWindowListener( new WindowAdapter() {
		public void windowClosing( WindowEvent e ){
		// Hides rather than disposes, so the palette and its buttons can be shown again.
		hide();
	     }
     });
	}

    /**
     * The callback must be set before this is first called, since each button is built with it.
     */
    private void addButton(String value, String type){
        FrameButton button = new FrameButton(callBack, value, type);
        palette_panel.add(button);
    }
}
