package com.tallezo.welmefen.util;

import java.awt.Color;
import java.awt.Frame;
import java.awt.TextArea;

/**
 * ErrorHandler handles any error messages passed to it.
 * Like OutputHandler, but with a smaller default window of 10 lines.
 */

public class ErrorHandler extends OutputHandler {

    /**
     * This becomes true on any print and returns to false only on reset(), so callers can check
     * whether anything was reported.
     */
    public boolean errorOccurred = false;

	/**
	 * Default constructor, multiple options:
	 *   * filename specified, output print out to specified file location
	 *   * Frame (parent) specified, output format: AWT popup window
	 *   * neither specified, output to the command line
	 * Default: popup Window with 10 lines, at 45 chars/line  
	 * @param	fileout	file path of file to write to 
	 */

	public ErrorHandler(String fileout, Frame parent, int lines, int chars_per_line) {
		super(fileout,parent);							
		setTitle("Error"); 	
		// Only the popup form gets a text area sized by lines and chars_per_line; file and
		// command-line output have no text area to replace.
		if (!this.fileout && !this.comline) {
			remove(outtext);
			outtext = new TextArea(lines, chars_per_line);
			outtext.setEditable(false);
			add("Center", outtext);
			// pack() runs again because the new text area changes the preferred size of the
			// window.
			pack();
		}			
	}
	
	public ErrorHandler(Frame parent, int lines, int chars_per_line) {
		this(null, parent, lines, chars_per_line);
	}

	public ErrorHandler(String fileout, Frame parent) {
		this(fileout, parent, 10, 45);
	}

	public ErrorHandler(Frame parent) {
		this(null, parent, 10, 45);
	}
	
	public ErrorHandler(String fileout) {
		this(fileout, null);
	}

	// for writing to a string buffer instead
	public ErrorHandler(StringBuffer sb) {
		super(sb);
	}

	/**
	 * Creates the default PrintWriter that prints to stdout
	 * unless overriding options specified.
	 */
	public ErrorHandler() {
		this(null, null);
	}

	/** Creates a window of a specified color */
	public ErrorHandler(Color c) {
		super(c, "Error");
	}

	public void print(String message) {
	
		// File and console output are flushed on every message, so errors show up at once instead
		// of waiting for close().
		if (this.fileout || this.comline ) {
			outstrm.print(message);
			outstrm.flush();
		} else {
			sb.append(message);
			if (!stringout) {
				outtext.appendText(message);
				// The window pops up on the first message and stays in view for later ones.
				if (!this.isShowing()) this.setVisible(true);
			}
		}
        	errorOccurred = true;
	}

	public void reset() {
        	errorOccurred = false;
		sb = new StringBuffer();

		if (stringout || fileout || comline) return;

		outtext.setText("");	
	}
}
