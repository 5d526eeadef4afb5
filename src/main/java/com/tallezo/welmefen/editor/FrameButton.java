/*
 * Draws one character glyph as a fixed 45 by 40 canvas button with raised and sunken bevels. On
 * release it passes the label to the callback as an entity reference, under a command ID picked
 * from the token type. The glyph is looked up by entity name, rendered to an image once in the
 * constructor, and centred. paint redraws the background, the image and the bevel from the isDown
 * and isHighlighted flags that the mouse handlers set.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.constants.EntityNames;
import com.tallezo.welmefen.constants.FontMapper;
import com.tallezo.welmefen.fonts.CharRender;
import com.tallezo.welmefen.fonts.ExtendedChar;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/*
 * Button showing a single character glyph; releasing it sends the
 * character's entity to the callback
 */
public class FrameButton extends Canvas implements CommandIDConstants, MouseListener {

	ConfigCallback callBack = null;
	String label = "";
	ExtendedChar glyph = null;
	int commandID = -1;
	Image image = null;
	static int width = 45;
	static int height = 40;
	int rtWidth;
	int rtHeight;
	int xoffset = 0;
	int yoffset = 0;
	public static Color mycolor = ConfigButton.mycolor;
	/**
	 * The bevel shades are derived from the shared base colour when the class loads.
	 */
	static Color mycolordark = FrameButton.mycolor.darker();
	static Color mycolorlight = FrameButton.mycolor.brighter();
	boolean isDown = false;
	boolean isHighlighted = false;

	public FrameButton(ConfigCallback cb, String txt, String Type) {
		callBack = cb;
		label = txt;

		// "MI" maps to 205, "MN" to 206, and any other type to 207.
		if (Type.equals("MI"))
			commandID = 205;
		else if (Type.equals("MN"))
			commandID = 206;
		else
			commandID = 207;

		glyph = FontMapper.get(EntityNames.get(label));
		// The callback must be a Component, since it is cast and passed to setFont and
		// getCharImage.
		glyph.setFont(new Font("TimesRoman", Font.PLAIN, 36), (Component) callBack);
		image = CharRender.getCharImage(glyph, Color.black, mycolor, (Component) callBack);
		rtWidth = glyph.getCharInfo().w;
		rtHeight = glyph.getCharInfo().h;
		// Centring uses integer division: a glyph 21 pixels wide gets xoffset (45 - 21) / 2 = 12.
		xoffset = (width - rtWidth) / 2;
		yoffset = (height - rtHeight) / 2;
		this.setSize(width, height);
		addMouseListener(this);
	}

	public void paint(Graphics g) {
		if (image == null)
			return;
		g.setColor(mycolor);
		g.fillRect(0, 0, width, height);
		g.drawImage(image, xoffset, yoffset, this);
		setHighlight();
	}

	/**
	 * Pressed draws dark top and left edges with light bottom and right ones, two pixels thick, so
	 * the button looks sunken; hovering reverses the shades for a raised look; otherwise nothing
	 * is drawn.
	 */
	public void setHighlight() {
		Graphics g = this.getGraphics();
		if (this.isDown) {
			g.setColor(mycolordark);
			g.drawLine(0, 0, width, 0);
			g.drawLine(1, 1, width - 1, 1);
			g.drawLine(0, 0, 0, height);
			g.drawLine(1, 1, 1, height - 1);
			g.setColor(mycolorlight);
			g.drawLine(0, height, width, height);
			g.drawLine(1, height - 1, width - 1, height - 1);
			g.drawLine(width, 0, width, height);
			g.drawLine(width - 1, 1, width - 1, height - 1);
		} else if (this.isHighlighted) {
			g.setColor(mycolorlight);
			g.drawLine(0, 0, width, 0);
			g.drawLine(0, 0, 0, height);
			g.setColor(mycolordark);
			g.drawLine(0, height, width, height);
			g.drawLine(1, height - 1, width - 1, height - 1);
			g.drawLine(width, 0, width, height);
			g.drawLine(width - 1, 1, width - 1, height - 1);
		}
	}

	/**
	 * Paints both two-pixel edge bands in the background colour, erasing any bevel.
	 */
	public void clearHighlight() {
		Graphics g = this.getGraphics();
		if (g == null)
			return;
		g.setColor(mycolor);
		g.drawLine(0, 0, width, 0);
		g.drawLine(1, 1, width - 1, 1);
		g.drawLine(0, 0, 0, height);
		g.drawLine(1, 1, 1, height - 1);
		g.drawLine(0, height, width, height);
		g.drawLine(1, height - 1, width - 1, height - 1);
		g.drawLine(width, 0, width, height);
		g.drawLine(width - 1, 1, width - 1, height - 1);
	}

	public void mousePressed(MouseEvent e) {
		isDown = true;
		// The raised hover bevel is erased first so only the sunken one shows.
		clearHighlight();
		paint(this.getGraphics());
	}

	/** ** mouseListener Methods****** */
	public void mouseClicked(MouseEvent e) {

	}

	public void mouseReleased(MouseEvent e) {
		isDown = false;
		paint(this.getGraphics());

		// Sends the label as an entity reference, for example "alpha" becomes "&alpha;".
		callBack.processCommandID(commandID, "&" + label + ";");

		//renew focus
		if (callBack instanceof EditorFrame)
			((EditorFrame) callBack).renewFocus();
		else if (callBack instanceof InputControl)
			((InputControl) callBack).renewFocus();
	}

	public void mouseEntered(MouseEvent e) {
		isHighlighted = true;
		setHighlight();
		if (glyph != null)
			callBack.setPromptString("&" + label + ";");

	}

	/**
	 * clearHighlight runs after setHighlight so any bevel left from hovering is erased.
	 */
	public void mouseExited(MouseEvent e) {
		isHighlighted = false;
		setHighlight();
		clearHighlight();
	}
}
