/*
 * Holds a row of ConfigButtons laid out left to right with no gaps, in a background color chosen
 * by the caller. The largest ascent, descent and width reported by the buttons are kept so that
 * they can line up. MediaTracker ids are handed out in increasing order. Highlight clearing,
 * submenu hiding, image building and packing are passed on to each added button in order. Pressing
 * on the bar itself closes all submenus, and leaving it clears the callback's prompt.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;

public class ConfigToolbar extends Panel implements MouseListener {
	Vector buttons;
	/**
	 * Loops below run up to this count, not the vector size, so it must rise with each addButton
	 * and drop to zero in clear.
	 */
	int numButtons = 0;
	public Frame mainFrame;
	public ConfigCallback callBack;

	boolean menuOpenMode = false;

	int maxAscent;
	int maxDescent;
	int maxWidth;

	int fontsize = 36;
	Font myfont;
	MediaTracker tracker = null;
	int trackerid = -1;

	Color myColor = Color.red.darker();

	public ConfigToolbar(ConfigCallback callBack, Frame mainFrame, Color myColor) {
		super();
		this.callBack = callBack;
		this.mainFrame = mainFrame;
		tracker = new MediaTracker(this.mainFrame);

		buttons = new Vector();
		this.myColor = myColor;
		setBackground(this.myColor);

		// These maxima only grow: each adjustButtonAlignment call can raise them and nothing
		// lowers them.
		maxAscent = 1;
		maxDescent = 1;
		maxWidth = 1;

		//load font
		FontBroker.initialize(true);
		myfont = new Font("TimesRoman", Font.PLAIN, fontsize);

		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		addMouseListener(this);
	}
	public ConfigButton addButton(String label) {
		numButtons++;
		ConfigButton button =
			new ConfigButton(callBack, mainFrame, this, label);
		buttons.addElement(button);
		add(button);
		return button;
	}
	public int getMaxAscent() {
		return maxAscent;
	}
	public int getMaxDescent() {
		return maxDescent;
	}
	public int getMaxWidth() {
		return maxWidth;
	}

	public void adjustButtonAlignment(
		int ascent,
		int height,
		int width) {
		// Descent is derived from the full height, e.g. ascent 28 and height 36 give descent 8.
		int descent = height - ascent;
		if (maxAscent < ascent)
			maxAscent = ascent;
		if (maxDescent < descent)
			maxDescent = descent;
		if (maxWidth < width)
			maxWidth = width;
	}

	public void adjustButtonAlignment(ExtendedChar ec) {
		// The character is measured in the toolbar's 36-point font before its metrics are
		// compared.
		ec.setFont(myfont, this);
		if (maxAscent < ec.getAscent())
			maxAscent = ec.getAscent();
		if (maxDescent < ec.getDescent())
			maxDescent = ec.getDescent();
		if (maxWidth < ec.getWidth())
			maxWidth = ec.getWidth();
	}

	public synchronized int getTrackerID() {
		// Pre-increment makes the first id 0, and synchronized keeps two callers from getting the
		// same id.
		return ++trackerid;
	}

	public void clearHighlights() {
		for (int i = 0; i < numButtons; ++i)
			((ConfigButton) buttons.elementAt(i)).clearHighlight();
	}
	public void hideAllSubMenus() {
		hideOtherSubMenus(null);
	}
	public void hideOtherSubMenus(ConfigButton otherSubMenu) {
		try {
			ConfigButton b;
			for (int i = 0; i < numButtons; ++i) {
				b = ((ConfigButton) buttons.elementAt(i));
				if (b.buttonPalette != null) {
					// A submenu is hidden only when its palette's hideOtherSubMenus returns false
					// and the button is not the one to keep; passing null keeps none.
					if (!b.getPalette().hideOtherSubMenus(otherSubMenu)
						&& b != otherSubMenu)
						b.hideSubMenu();
				}
			}
		} catch (ArrayIndexOutOfBoundsException e) {
		}
	}

	public void makeImages() {
		// Every button builds its images before any button repaints.
		for (int i = 0; i < numButtons; ++i)
			((ConfigButton) buttons.elementAt(i)).makeImages();
		for (int i = 0; i < numButtons; ++i)
			((ConfigButton) buttons.elementAt(i)).repaint();
	}
	public void pack() {
		for (int i = 0; i < numButtons; ++i)
			((ConfigButton) buttons.elementAt(i)).pack();
	}

	//---------------------------
	// MouseListener methods
	public void mousePressed(MouseEvent evt) {
		menuOpenMode = false;
		hideAllSubMenus();
	}
	public void mouseReleased(MouseEvent evt) {
	}
	public void mouseEntered(MouseEvent evt) {
	}
	public void mouseExited(MouseEvent evt) {
		//turn off prompt string
		callBack.setPromptString(null);
	}
	public void mouseClicked(MouseEvent evt) {
	}

	public void clear() {
	    // Each palette is cleared before its button leaves the panel, then the list and count are
	    // emptied together.
	    tracker = null;
	    Enumeration enumeration = buttons.elements();
		while (enumeration.hasMoreElements()) {
			ConfigButton button = (ConfigButton)enumeration.nextElement();
			if (button.buttonPalette != null)
				button.buttonPalette.clear();
			remove(button);
		}
		buttons.removeAllElements();
		numButtons = 0;
	}
	//---------------------------
}
