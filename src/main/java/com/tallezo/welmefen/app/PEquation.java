/*
 * Adds interactive handling to an Equation: select-all, copying the selected markup, drag
 * selection, and a shared controls popup. handleEvent tests each AWT event against these gestures
 * in turn, then offers it to the action handler ah and restores the default status if ah declines.
 * setControls(true) must run before the register, unregister and popup paths, which use the
 * controls reference it fetches.
 */
package com.tallezo.welmefen.app;

import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.datatransfer.StringSelection;

public class PEquation extends Equation
{
	// added for Controls interaction
	public boolean use_controls = false;
	public Controls controls = null;

	private static String vendor = System.getProperty("java.vendor").toLowerCase();

	public PEquation() {
	    super(); 
	}

	public PEquation(Handler h) {
		handler = h;
		setRoot(new Box(this), new ContentBox(this));
	}

	public boolean handleEvent(java.awt.Event evt) {
	    // select all (Ctrl-A)
	    if(allow_cut && evt.controlDown() && evt.id == Event.KEY_PRESS && 
	       evt.key == 1) {
	      // Ctrl-A arrives as key code 1.
	      highlightAll();
	      redraw();
	      if (applet != null) applet.repaint();
	      return true;
	    } else if( (allow_cut && (evt.id == Event.KEY_PRESS && evt.controlDown() &&
				      evt.key == 3 || 
				      evt.id == Event.KEY_ACTION && 
				      evt.controlDown() && evt.key == 1025)) ||
		       (evt.id == Event.MOUSE_DOWN && evt.controlDown())) {
			// Ctrl-C (key 3), Ctrl-Insert (action key 1025) or any control-click copies the
			// selection: into the system clipboard as text when one is available, otherwise into a
			// 400 by 300 window.
			if (haveClipboard()) {
						StringBuffer sb = new StringBuffer();
						oh = new OutputHandler(sb);
						root.printSelected("",oh);
						String s = sb.toString();
						StringSelection ss = new StringSelection(s);
						system_clipboard.setContents(ss, this);
				} else {
					oh = new com.tallezo.welmefen.util.OutputHandler(Color.lightGray,"WebEQ MathML Output");
					root.printSelected("", oh);
					oh.setSize(400,300);
					oh.setLocation(200,150);
					oh.setVisible(true);
				}
	      return true;
	    } else if (evt.id == Event.MOUSE_DOWN && evt.metaDown() && use_controls) {
	      controls.reset(pts[0]);
	      controls.openedFrom(this);
	      controls.setVisible(true);
	      return true;
	    } else if(allow_cut && evt.id == Event.MOUSE_DOWN) {
	      // A press starts a new selection and falls through, so ah still receives it and false is
	      // returned.
	      cutstart = true;
	      cutend = false;
	      cutstartx = evt.x;
	      cutstarty = evt.y;
	    } else if(allow_cut && evt.id == Event.MOUSE_DRAG && !evt.metaDown()) {
	      cutend = true;
	      cutendx = evt.x;
	      cutendy = evt.y;

	      hilight_change = false;
	      int[] v = normalVirtualCoords(cutstartx, cutstarty);
	      rectleft = v[0];
	      recttop = v[1];
	      v = normalVirtualCoords(cutendx, cutendy);
	      rectright = v[0];
	      rectbottom = v[1];
	      // Corners are ordered so that left is at most right and top at most bottom; a converted
	      // x going from 50 back to 10 gives left 10 and right 50.
	      if(rectright < rectleft) {
	        int temp = rectleft;
		rectleft = rectright;
		rectright = temp;
	      }
	      if(rectbottom < recttop) {
	        int temp = rectbottom;
		rectbottom = recttop;
		recttop = temp;
	      }
	      hilight(root);
	      if(hilight_change) {
	        redraw();
		repaint();
		handler.getComponent().repaint();
	      }
	    }
	    if(ah != null && ah.handleAction(evt)) ;
	    else handler.showDefaultStatus();
	    return false;
	}

	public void registerControls() {
	  if (use_controls) controls.registerEquation(this,pts[0]);
	}
	public void registerControls(boolean display) {
	  if (use_controls) controls.registerEquation(this,pts[0],display);
	}
	public void setControls(boolean set_controls) {
	  // Assigns and tests the flag in one step; true fetches the shared controls window and sizes
	  // it to 300 by 180.
	  if (use_controls = set_controls) {
	    if ((controls = Controls.getControls()).size()!=new Dimension(300,180))
	      controls.resize(300,180);
	  }
	}
	public void unregisterControls() {
	  if (use_controls) controls.unregisterEquation(this);
	}

	// free any allocations, especially of a popup window for controls
	public void destroy() {
	  // Clears the static Controls.controls reference as well as this one, after disposing of the
	  // window.
	  if (use_controls && controls!=null) {
	    controls.dispose();
	    controls = null;
	    Controls.controls = null;
	  }
	  super.destroy();
	}
}
