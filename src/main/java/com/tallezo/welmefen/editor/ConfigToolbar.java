/*
 * Lays out buttons left to right with no gaps, keeping them in a vector whose size numButtons
 * mirrors. Buttons can report image or glyph sizes through adjustButtonAlignment, which keeps
 * running maximum ascent, descent and width that the getters return. Most toolbar-wide operations
 * loop over every button, so a change here reaches each one. Pressing on the panel background
 * leaves menu-open mode and hides every submenu, and leaving the panel clears the callback's
 * prompt.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.fonts.ExtendedChar;
import com.tallezo.welmefen.fonts.FontBroker;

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

/**
 * Toolbar panel holding a left-aligned flow layout of the menu buttons.
 */
public class ConfigToolbar extends Panel implements MouseListener {
    /**
     * Buttons are kept in the order they were added; numButtons bounds every indexed loop below,
     * so addButton and clear must update it together with this vector.
     */
    Vector buttons;
    int numButtons = 0;

    public ConfigCallback callBack;

    public Frame mainFrame;
    boolean menuOpenMode = false;
    int maxAscent;
    int maxDescent;
    int maxWidth;

    public ConfigToolbar(ConfigCallback webCall, Frame invokingFrame, Color mycolor) {
        callBack = webCall;
        mainFrame = invokingFrame;
        tracker = new MediaTracker(mainFrame);
        buttons = new Vector();
        myColor = mycolor;
        setBackground(myColor);

        // The maxima start at 1 rather than 0, so they are never zero even before any button
        // reports a size.
        maxAscent = 1;
        maxDescent = 1;
        maxWidth = 1;
        FontBroker.initialize(true);
        // Field initializers run before this constructor body, so fontsize is already 36 here.
        myfont = new Font("TimesRoman", Font.PLAIN, fontsize);

        // Left alignment with zero horizontal and vertical gaps packs the buttons edge to edge.
        FlowLayout mflay = new FlowLayout(FlowLayout.LEFT, 0, 0);
        setLayout(mflay);

        addMouseListener(this);
    }

    public ConfigButton addButton(String buttonname) {
        numButtons++;
        ConfigButton button = new ConfigButton(callBack, mainFrame, this, buttonname);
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

    /**
     * Descent is derived as height minus ascent; for example, ascent 20 and height 28 give a
     * descent of 8. Each maximum only ever grows, so the order of calls doesn't change the result.
     */
    public void adjustButtonAlignment(int addimageascent, int addimageheight, int addimagewidth) {
        int diffimageheight = addimageheight - addimageascent;

        if (maxAscent < addimageascent) {
            maxAscent = addimageascent;
        }
        if (maxDescent < diffimageheight) {
            maxDescent = diffimageheight;
        }
        if (maxWidth < addimagewidth) {
            maxWidth = addimagewidth;
        }
    }

    public void adjustButtonAlignment(ExtendedChar testimage) {
        // The font is set first, so the ascent, descent and width read below are measured with
        // myfont.
        testimage.setFont(myfont, this);

        if (maxAscent < testimage.getAscent()) {
            maxAscent = testimage.getAscent();
        }
        if (maxDescent < testimage.getDescent()) {
            maxDescent = testimage.getDescent();
        }
        if (maxWidth < testimage.getWidth()) {
            maxWidth = testimage.getWidth();
        }
    }

    MediaTracker tracker = null;
    int trackerid = -1;

    /**
     * Synchronized so that concurrent callers each get a distinct id; since trackerid starts at
     * -1, the first call returns 0.
     */
    public synchronized int getTrackerID() {
        trackerid++;
        return trackerid;
    }

    Font myfont;
    int fontsize = 36;
    Color myColor = Color.red.darker();

    public void setMenuOpenMode(boolean yon) {
        menuOpenMode = yon;
    }

    public void clearHighlights() {
        for (int i = 0; i < numButtons; i++) {
            ((ConfigButton) buttons.elementAt(i)).clearHighlight();
        }
    }

    public void hideAllSubMenus() {
        hideOtherSubMenus(null);
    }

        /**
         * A button's submenu is hidden only when the button isn't self and its palette's own
         * hideOtherSubMenus returns false; with null, no button is spared. An index exception,
         * such as one raised when the vector shrinks below numButtons mid-loop, ends the pass
         * quietly.
         */
        public void hideOtherSubMenus(ConfigButton self) {
        try {
            for (int i = 0; i < numButtons; i++) {
                ConfigButton mybutton = (ConfigButton) buttons.elementAt(i);
            if (mybutton.buttonPalette != null) {
                    if ((!mybutton.getPalette().hideOtherSubMenus(self)) && (mybutton != self)) {
                    mybutton.hideSubMenu();
                }
            }
            }
        } catch (ArrayIndexOutOfBoundsException io) {
            return;
        }
    }


    /**
     * Every button builds its images before any repaint is requested.
     */
    public void makeImages() {
        for (int i = 0; i < numButtons; i++) {
            ((ConfigButton) buttons.elementAt(i)).makeImages();
        }
        for (int i = 0; i < numButtons; i++) {
            ((ConfigButton) buttons.elementAt(i)).repaint();
        }
    }

    public void pack() {
        for (int i = 0; i < numButtons; i++) {
            ((ConfigButton) buttons.elementAt(i)).pack();
        }
    }


    public void mousePressed(MouseEvent e) {
        menuOpenMode = false;
        hideAllSubMenus();
    }

    public void mouseReleased(MouseEvent e) {  }

    public void mouseEntered(MouseEvent e) {  }

    public void mouseExited(MouseEvent e) {
        callBack.setPromptString(null);
    }

    public void mouseClicked(MouseEvent e) {  }

    /**
     * Drops the tracker and clears each palette before the button leaves the panel. numButtons is
     * reset here.
     */
    public void clear() {
        tracker = null;
        Enumeration v = buttons.elements();
        while (v.hasMoreElements()) {
            ConfigButton mb = (ConfigButton) v.nextElement();
            if (mb.buttonPalette != null)
                mb.buttonPalette.clear();
            // This only detaches the button from the panel; the vector is emptied after the loop,
            // so the enumeration still visits every button.
            remove(mb);
        }
        buttons.removeAllElements();
        numButtons = 0;
    } // clear procedure.

}//ConfigToolbar
