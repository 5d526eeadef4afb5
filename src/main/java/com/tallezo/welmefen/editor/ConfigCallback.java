/*
 * Receives toolbar button events; buttons and palettes call processCommandID with a command id and
 * entity label, and setPromptString on hover.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.schema.Box;

public interface ConfigCallback {  

	public void processCommandID(int commandID);
	public void processCommandID(int commandID, char c);
	public void processCommandID(int commandID, String s);
	public void insertBoxFromToolbar(Box b);
	public void insertBoxFromToolbar(Box b, boolean s);
	public void goto_template();
	public void setPromptString(String s);
}
