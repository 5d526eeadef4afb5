/*
 * Disposes the warning frame when its window is closed, so the close box dismisses the error just
 * as its OK button does.
 */
package com.tallezo.welmefen.editor;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WarningWindowListener extends WindowAdapter
{
	private final Frame warningFrame;
	private final GeneralPreferenceFrame owner;
	
	WarningWindowListener(GeneralPreferenceFrame owner, Frame warningFrame){
		this.owner = owner;
		this.warningFrame = warningFrame;
	}
	public void windowClosing(WindowEvent e) {
		warningFrame.dispose();
	}
}
