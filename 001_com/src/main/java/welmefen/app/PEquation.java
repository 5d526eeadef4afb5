/*
 * Adds keyboard and mouse handling to Equation for selecting, copying and opening a shared
 * controls window. handleEvent tests events in a fixed order: a ctrl key press with code 1 selects
 * everything, copy gestures print the selected part of the root, a meta click opens the controls,
 * and press-then-drag builds a rectangle that hilight applies to the box tree. Events that do not
 * return early are passed to the action handler. The constructor taking a Handler sets handler and
 * the root boxes that later calls rely on.
 */
package welmefen.app;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.datatransfer.StringSelection;

import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.util.OutputHandler;

public class PEquation extends Equation {

	public boolean use_controls = true;
	public Controls controls = null;

	public PEquation() {
		super();
	}

	public PEquation(Handler h) {
		super();
		handler = h;
		setRoot(new Box(this), new ContentBox(this));
	}

	public boolean handleEvent(Event evt) {
		StringBuffer sb;
		// Checked first, so this key press never reaches the copy branch.
		if (allow_cut && evt.controlDown() && evt.id == Event.KEY_PRESS
				&& evt.key == 1) {
			highlightAll();
			redraw();
			if (applet != null)
				applet.repaint();
			return true;

		} else if (allow_cut && (evt.id == Event.KEY_PRESS
				&& evt.controlDown() && evt.key == 3 // ctrl-c
				|| evt.id == Event.KEY_ACTION
				&& evt.controlDown() && evt.key == 1025)
				|| evt.id == Event.MOUSE_DOWN && evt.controlDown()) {

			if (haveClipboard()) {
				sb = new StringBuffer();
				// oh is a field, so the most recent output handler stays referenced after the
				// event.
				oh = new OutputHandler(sb);

				root.printSelected("", oh);
				String s = sb.toString();
				StringSelection ss = new StringSelection(s);

				system_clipboard.setContents(ss, this);

			} else {
				// Without clipboard access the printed selection is shown in a 400x300 window
				// instead.
				oh = new OutputHandler(Color.lightGray,
						"WebEQ MathML Output");
				root.printSelected("", oh);
				oh.setSize(400, 300);
				oh.setLocation(200, 150);
				oh.setVisible(true);
			}
			return true;
		} else if (evt.id == Event.MOUSE_DOWN && evt.metaDown() && use_controls) {

			// controls must already be set by setControls(true); use_controls starts true but
			// controls starts null, so an earlier meta click would throw.
			controls.reset(pts[0]);
			controls.openedFrom(this);
			controls.setVisible(true);
			return true;
		} else if (allow_cut && evt.id == Event.MOUSE_DOWN) {
			// A press only records the anchor; cutend stays false until a drag arrives.
			cutstart = true;
			cutend = false;
			cutstartx = evt.x;
			cutstarty = evt.y;
		} else if (allow_cut && evt.id == Event.MOUSE_DRAG
				&& !evt.metaDown()) {
			cutend = true;
			cutendx = evt.x;
			cutendy = evt.y;
			// Cleared so only changes made by hilight(root) below trigger a repaint.
			hilight_change = false;
			int[] coords;
			coords = normalVirtualCoords(cutstartx, cutstarty);
			rectleft = coords[0];
			recttop = coords[1];

			coords = normalVirtualCoords(cutendx, cutendy);
			rectright = coords[0];
			rectbottom = coords[1];

			int swap;
			// After conversion the corners are swapped into order: dragging from (50,40) back to
			// (10,20) gives left 10, top 20, right 50, bottom 40.
			if (rectright < rectleft) {
				swap = rectleft;
				rectleft = rectright;
				rectright = swap;
			}
			if (rectbottom < recttop) {
				swap = rectbottom;
				rectbottom = recttop;
				recttop = swap;
			}
			hilight(root);

			if (hilight_change) {
				redraw();
				repaint();
				handler.getComponent().repaint();
			}
		}
		// Presses and drags fall through to here as well; if the action handler does not take the
		// event, the status reverts to the default.
		if (!ah.handleAction(evt)) {
			handler.showDefaultStatus();
		}

		// Returning false lets the event keep propagating after it has been handled here.
		return false;
	}

	/**
	 * The register and unregister calls do nothing when use_controls is false.
	 */
	public void registerControls() {
		if (use_controls)
			controls.registerEquation(this, pts[0]);
	}

	public void registerControls(boolean update_history) {
		if (use_controls)
			controls.registerEquation(this, pts[0], update_history);
	}

	/**
	 * Fetches the shared controls through Controls.getControls and resizes them to 300x180 only
	 * when their size differs.
	 */
	public void setControls(boolean u) {
		use_controls = u;
		if (use_controls) {
			controls = Controls.getControls();
			if (!controls.size().equals(new Dimension(300, 180)))
				controls.resize(300, 180);
		}
	}

	public void unregisterControls() {
		if (use_controls)
			controls.unregisterEquation(this);
	}

} // PEquation
