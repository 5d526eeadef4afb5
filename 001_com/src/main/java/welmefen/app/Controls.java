/*
 * Shows a single shared window for picking the point size of registered equations, and applies the
 * choice to either all of them or only one. Equations enter a table through registerEquation and
 * leave it through unregisterEquation. A size picked in the menu is pushed to every registered
 * equation when the checkbox is ticked, or otherwise only to the one recorded by openedFrom. Each
 * affected equation is resized, redrawn and its handler repainted. The menu is filled from a fixed
 * descending list of sizes, and reset snaps a requested size down to the nearest entry in that
 * list. Callers get the shared window through getControls.
 */
package welmefen.app;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Hashtable;

public class Controls extends Frame {

    /**
     * The shared instance; getControls builds it on first use.
     */
    static Controls controls = null;

    /**
     * Each equation is stored as both key and value, so registering the same equation again
     * replaces its entry rather than adding a second one.
     */
    Hashtable equations = new Hashtable();

    Panel sizep = new Panel();
    Panel allp = new Panel();
    Panel textp = new Panel();
    Panel controlp = new Panel();

    Label copyright = new Label("WebEQ Viewer Control Panel");
    Label copyright2 = new Label("Copyright (c) 2001 Example Vendor");
    Label point_size_label = new Label("Point size: ");
    Choice pointsize = new Choice();
    Label all_applets_label = new Label("Apply to all applets in page: ");
    Checkbox all_applets = new Checkbox();

    /**
     * Zero means no size has been fixed yet; the first registerEquation fixes it through reset.
     */
    int current_size = 0;
    /**
     * Parallel to the menu items: menu index i shows realsizes[i], which reset relies on to select
     * the matching item.
     */
    int realsizes[] = new int[11];
    int numfonts = 0;

    PEquation currentEquation;

    public Controls() {
	int sizes[] = new int[] { 72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8 };

	for (int i = 0; i < sizes.length; i++) {
	    Font f1 = new Font("TimesRoman", Font.PLAIN, sizes[i]);
	    Font f2 = new Font("TimesRoman", Font.ITALIC, sizes[i]);

	    // A constructor never yields null, so this test always passes and all eleven sizes are
	    // added.
	    if (f1 != null && f2 != null) {
		pointsize.addItem(String.valueOf(sizes[i]));
		realsizes[numfonts] = sizes[i];
		numfonts++;
	    }
	}

	try {
	    pointsize.select(0);
	} catch (Exception e) { }

	setLayout(new GridLayout(2,1,2,5));

	textp.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	textp.add(copyright);
	textp.add(copyright2);
	add(textp);

	controlp.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	add(controlp);

	sizep.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	sizep.add(point_size_label);
	sizep.add(pointsize);
	controlp.add(sizep);

	allp.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
	allp.add(all_applets_label);
	allp.add(all_applets);
	controlp.add(allp);

	setTitle("WebEQ Viewer Controls");
	resize(300,180);

	repaint();
    }

    public synchronized static Controls getControls() {
	if (controls == null) controls = new Controls();

	return controls;
    }

    public boolean handleEvent(Event e) {
	// Events that arrive before the shared instance exists are ignored.
	if (controls == null)
	    return false;

	if (e.target == pointsize && e.id == Event.ACTION_EVENT) {
	    current_size = Integer.valueOf(pointsize.getSelectedItem()).intValue();
	    for (Enumeration en = equations.elements(); en.hasMoreElements();) {
		Equation eq = (PEquation) en.nextElement();
		// With the checkbox cleared, only the equation recorded by openedFrom is resized.
		if (all_applets.getState() == false && currentEquation != eq)
		    continue;

		eq.setPointSize(current_size);
		eq.redraw();
		eq.getHandler().repaint();
	    }

	    return true;
	} else if (e.id == Event.WINDOW_DESTROY) {
	    // Closing only hides the window, so getControls keeps returning the same frame with its
	    // state intact.
	    controls.hide();
	    return true;
	}

	return false;
    }

    public synchronized void registerEquation(PEquation eq, int pointSize) {
	registerEquation(eq, pointSize, false);
    }

    public synchronized void registerEquation(PEquation eq, int pointSize,
					      boolean noredraw) {
	// Example: the first equation registers at 20, so reset scans 72, 48, 36, 30, 24, 18 and fixes
	// 18. Because 20 differs from 18, that equation is then resized to 18.
	if (current_size == 0)
	    reset(pointSize);

	equations.put(eq ,eq);
	if (! noredraw && pointSize != current_size) {
	    eq.setPointSize(current_size);
	    eq.redraw();
	    eq.getHandler().repaint();
	}
    }

    public void reset(int size) {
	// Picks the first, and therefore largest, entry not above size. A size below 8 matches nothing
	// and leaves current_size unchanged.
	if (current_size != size) {
	    for (int i = 0; i < numfonts; i++)
		if (size >= realsizes[i]) {
		    current_size = realsizes[i];
		    try {
			pointsize.select(i);
		    } catch (Exception e) {
		    }

		    break;
		}
	}
    }

    /**
     * Unlike the menu path, this ignores the checkbox and does not change current_size or the menu
     * selection.
     */
    public synchronized void setAllSizes(int pointSize) {
	for (Enumeration en = equations.elements(); en.hasMoreElements();) {
	    Equation eq = (PEquation) en.nextElement();
	    eq.setPointSize(pointSize);
	    eq.redraw();
	    eq.getHandler().repaint();
	}
    }

    public synchronized void unregisterEquation(PEquation eq) {
	try {
	    equations.remove(eq);
	} catch (Exception e) {
	}
    }

    /**
     * Sets the equation targeted when "apply to all" is off.
     */
    public synchronized void openedFrom(PEquation eq) {
	currentEquation = eq;
    }
}
