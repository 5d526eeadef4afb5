package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.schema.MFrac;
import com.tallezo.welmefen.schema.MI;
import com.tallezo.welmefen.schema.MN;
import com.tallezo.welmefen.schema.MO;
import com.tallezo.welmefen.schema.MOver;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MText;
import com.tallezo.welmefen.schema.MTr;
import com.tallezo.welmefen.schema.MUnder;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class Cursor extends Box implements AttributeConstants {
	private EEquation eq = null;
	private Box b = null;
	boolean dbg = false;

	private boolean at_begin = true;
	private boolean cutLastCol = false;
	private boolean cutLastRow = false;
	private boolean focus = false;
	private int in_box = 0;
	private Rectangle cursorLoc;

	// CursorLocationListeners
	private Vector clListeners = new Vector();

	public Cursor(Box b) {
		this.b = b;
	}

	public void setAtEnd(boolean atEnd) {
	}

	public void setAtBegin(boolean atBegin) {
		at_begin = atBegin;
	}

	// XXX I don't think this method ever does anything.
	public void setAddTemplate(boolean addTemplate) {
	}

	public void setEEquation(EEquation eq) {
		this.eq = eq;
	}

	/**
	 * Adds a CursorLocationListener which will be notified whenever the location of this cursor changes
	 */
	public void addCursorLocationListener(CursorLocationListener listener) {
		clListeners.addElement(listener);
	}

	public void removeCursorLocationListener(CursorLocationListener listener) {
		clListeners.removeElement(listener);
	}
	
	public void setBox(Box B) {
		b = B;
		in_box = B.getDataLength();
		if (in_box > 0)
			at_begin = false;
		text_mode_check();
		if (dbg) System.out.println("setBox: " + b);
	}

	public void setBox(Box B, int I) {
		setBox(B);
		setInBox(I);
	}

	public Box getBox() {
		return b;
	}

	public Box getParent() {
		return b.getParent();
	}

	// XXX I don't think this routine ever does anything.
	public boolean isAtEnd() {
		return false;
	}

	public boolean isAtBegin() {
		return at_begin;
	}

	public int inBox() {
		return in_box;
	}

	public boolean setInBox(int inbox) {
		if ((inbox > b.getDataLength()) || (inbox < 0)) {
			return false;
		}

		if (inbox == 0) {
			at_begin = true;
		}

		in_box = inbox;
		return true;
	}

	// XXX I don't think this method ever does anything
	public boolean isAddTemplate() {
		return false;
	}

	public boolean cutLastRow() {
		return cutLastRow;
	}
	
	public boolean cutLastCol() {
		return cutLastCol;
	}

	/**
	* Walks the box tree hierarchy looking for the deepest box that contains
	* the given coordinates. When finished, the Cursor is parked inside that
	* box, and its appropriate to insert template.
	*/
	public boolean move(int x, int y, Box canvas) {
		if (dbg) System.out.println("\nentering move with x=" + x + " y=" + y + " b=" + canvas + "and current_template=" + ((EEquation)b.my_view).current_template);
		// If the click is off to the right, put the cursor at the end,
		// so that clicking in the blank space to the right works.
		if (x > eq.root.absleft + eq.root.getWidth()) {
			x = eq.root.absleft + eq.root.getWidth();
		}
		
		Box targetBox = move_recurse(x, y, canvas);

		if (targetBox != null) {
			// The previous call to move_recurse() shouldn't entail
			// changes to the syntax tree, so the following call is
			// safe (ie. the current template and the box that
			// move_recurse() has returned should match).
			setBox(targetBox);
			
			if (dbg) System.out.println("found closest: box=" + b + " w=" + b.getWidth() + " x=" + x + " l=" + b.absleft
											+ " id=" + b.box_id + " pc=" + (b.getParent().getNumChildren() - 1)
											+ " and current_template=" + ((EEquation)b.my_view).current_template);

			if (b.getNumChildren() == 0) {
				// Any real distance in pixels is smaller than this start value, so index 0 always
				// wins when nothing else is closer.
				int min_dist = 100000;

				// The bound is inclusive: a token with N characters has N+1 caret positions, from
				// before the first character to after the last.
				for (int idx = 0; idx <= b.getDataLength(); idx++) {
					int dist = Math.abs(x - (b.absleft + b.getDataWidth(idx)));

					if (dist < min_dist) {
						if (dbg) System.out.println("setting min idx to " + idx + " (dist=" + dist + ")");
						min_dist = dist;
						in_box = idx;
					}
				}
				if (dbg) System.out.println("closest in_box pos = " + in_box);

				// Position 0 inside a box that is not first among its siblings is treated as the
				// end of the left sibling, so the caret is moved there rather than left at the
				// start of this box.
				if (in_box == 0) {
					if (b instanceof Template) {
						at_begin = true;
						return true;
					} else if (b.box_id == 0) {
						at_begin = true;
						return true;
					} else {
						at_begin = false;
						return moveLeft();
					}
				} else {
					at_begin = false; 
				}

			} else {
				// True when x is nearer the right edge of the box than the left, so the cursor
				// enters from whichever side the click was closer to.
				boolean goToRightmost = ((x - b.absleft) >= (b.absleft + b.getWidth() - x));
				boolean success = enter(goToRightmost);
				// Containers are entered repeatedly until the cursor sits in a box whose parent is
				// an MRow or MTd; the loop stops as soon as an enter fails.
				while (success && !this.validInsertionPoint(b)) {
					success &= enter(goToRightmost);
				}
				return success;
			}
			return true;
		} 
		if (dbg) System.out.println("found no box");
		return false;
	}

	/**
	 * Children are tested from last to first, so where boxes overlap the later child wins. Returns
	 * null only when the point is outside this box.
	 */
	private Box move_recurse(int x, int y, Box b) {
		/* Check out the doc tree and find the closest match. */
		if ((x >= b.absleft) && (y >= b.abstop)
				&& (x <= b.absleft + b.getWidth())
				&& (y <= b.abstop + b.getHeight())) {
			/* If you're over a box, check out the children. */
			for (int i = b.children.size() - 1; i >= 0; i--) {
				Box new_b = move_recurse(x, y, b.getChild(i));

				if (new_b != null) {
					return new_b;
				}
			}
			/* None of the children match, so return your big self. */
			return b;
		}
		/* If you're not above it, no need to bother checking out the kids' feelings. */
		return null;
	}

	public boolean moveLeft() {
		if (dbg) System.out.println( "\nmoveLeft cursor starts on box " + b + " at_begin=" + at_begin + " in_box=" + in_box);

		if (eq.haveSelection) {
			// We are coming out of a selection
			if (dbg) System.out.println("moveLeft exiting selection = " + eq.leftmostSelection);
			this.setBox(eq.leftmostSelection);
			// A plain Box at the edge of a selection is a wrapper; the cursor drops to the first
			// display child of its first child so that it lands on a real token.
			if (b.getClass().getName().equals("com.tallezo.welmefen.schema.Box")) {
				this.setBox(b.getChild(0).getDisplayChild(0));
				at_begin = true;
			}
			eq.root.clearSelection();
			
			// A leaf is handled by placing the caret at position 1 and running moveLeft again, so
			// the ordinary leaf rules decide where it ends up.
			if (b.getNumChildren() == 0) {
				at_begin = false;
				in_box = 1;
				return this.moveLeft();
			}
			boolean success = leave(true);
			if (!success && b.box_id > 0) {
				at_begin = false;
				return toLeft();
			}
			// The loop stops when leave fails, reaches a valid box or clears at_begin.
			while (at_begin && success && !this.validInsertionPoint(b)) {
				success &= leave(true);
			}
			return success;
		} else if (at_begin) {
			if (dbg) System.out.println("moveLeft at_begin case");
			boolean success = leave(true);
			// First climb out while the caret stays at the start of an invalid box, then enter
			// downward until a valid insertion point is reached.
			while (at_begin && success && !this.validInsertionPoint(b)) {
				success &= leave(true);
			}
			while (success && !this.validInsertionPoint(b)) {
				success &= enter(true);
			}
			return success;
		}
		else if (b.getNumChildren() > 0) {
			if (dbg) System.out.println( "moveLeft into container");
			boolean success = enter(true);
			while (success && !this.validInsertionPoint(b)) {
				success &= enter(true);
			}
				return success;
		}
		else if (in_box > 1) {
				if (dbg) System.out.println( "moveLeft doing in_box>1 case");
				// For an operator the whole glyph is one step, so the caret jumps to the previous
				// box instead of moving one character, except in a first leaf operator.
				if (b instanceof MO) {
					if (b.box_id == 0 && b.getNumChildren() == 0) {
						in_box = 1;
						at_begin = true;
						return toLeftInBox();
					}
					return toLeft();
				}
				return toLeftInBox();
			}
		else if (in_box <= 1 && b.box_id == 0 && b.getNumChildren() == 0) {
				if (dbg) System.out.println( "moveLeft doing in_box=1 to in_box=0 case");
				at_begin = true;
				return toLeftInBox();
			}
		else {
			if (dbg) System.out.println( "moveLeft doing in_box=1 case");
			return toLeft();
		}
	}

	public boolean toLeftInBox() {
		if (in_box < 1) {
			return false;
		}
		in_box--;
		return true;
	}

	public boolean toLeft() {
		if (dbg) System.out.println("doing toLeft");
		eq.root.clearSelection();

		// The caller must make sure box_id is greater than 0; otherwise this asks the parent for
		// child -1.
		setBox(b.getParent().getChild(b.box_id - 1));
		// Entering a template from the right places the caret at its start, since a template holds
		// no characters to step over.
		if (b instanceof Template) at_begin = true;
		// If placeholderCheck has already redirected or left the box, no further entering is done.
		boolean placeholderCheck = placeholderCheck(true);
		boolean success = true;
		if (!placeholderCheck) {
			while (success && !placeholderCheck &&
				   !this.validInsertionPoint(b)) {
				success &= enter(true);
			}
		}
		text_mode_check();
		return success;
	}

	public boolean moveRight() {
		if (dbg) System.out.println("\nentering moveRight cursor on " + b +
						" at_begin=" + at_begin + " in_box=" + in_box +
						" children=" + b.getNumChildren() +
						" box.dl=" + b.getDataLength());

		/* The only reason we didn't have a selection before was so's
		* we could get here. Now clear it if it's there. */	  
	  if (eq.haveSelection) {
		  if (dbg) System.out.println("moveRight exiting selection");
		  setBox(eq.rightmostSelection);
		  if (b.getClass().getName().equals("com.tallezo.welmefen.schema.Box")) {
			  setBox(b.getChild(0).getDisplayChild(b.getChild(0).getNumDisplayChildren() - 1));
		  }
		  eq.root.clearSelection();
		  
		  boolean success = true;
		  if (b.getNumChildren() != 0) success = leave(false);
		  while (at_begin && success && !this.validInsertionPoint(b)) {
			  success &= leave(false);
		  }
		  at_begin = false;
		  return success;
		} else if (at_begin) {
			if (b.getNumChildren() > 0) {
				if (dbg) System.out.println("moveRight from at_begin case");
				boolean success = enter(false);
				while (success && !this.validInsertionPoint(b)) {
					success &= enter(false);
				}
				return success;
			} else {
				at_begin = false;
				// An operator is passed over in one step, so the caret goes to its full data
				// length; other leaves advance by one position.
				if (b instanceof MO) in_box = b.getDataLength();
				else in_box = 1;
				return true;
			}
		} else if (!at_begin && (in_box >= b.getDataLength()) && (b.box_id == b.getParent().getNumChildren() - 1)) {
			Box gp = b.getParent().getParent();

			// In an MRoot, moving right past the end of child 1 wraps to child 0 instead of
			// leaving the root.
			if (gp.getClass().getName().equals("com.tallezo.welmefen.schema.MRoot") && (b.getParent().box_id == 1)) {
				// moveRight should move to first child for MRoot elements with headoffs.
				if (dbg) System.out.println("move right root headoff");
				setBox(gp.getChild(0));
				boolean success = enter(false);
				while (success && !this.validInsertionPoint(b)) {
					success &= enter(false);
				}
				return success;
			} else {
				if (dbg) System.out.println("moveRight at end of parent case");
				boolean success = leave(false);
				// Climbing continues only while the box is still the last child of its parent; a
				// box that has a right sibling stops the loop.
				while (!at_begin && b.box_id == b.getParent().getNumChildren() - 1 && !this.validInsertionPoint(b)) {
					if (dbg) System.out.println("looping: at_begin=" + at_begin + " box.box_id=" + b.box_id + " nc=" + (b.getParent().getNumChildren()-1) + " vip=" + this.validInsertionPoint(b));
					success &= leave(false);
				}
				// If you leave and leave and end up somewhere invalid,
				// you went too far and should call moveRight() again.
				if (!this.validInsertionPoint(b)) {
					return moveRight();
				}
				return success;
			}
		} else if (in_box < b.getDataLength()) {
			if (dbg) System.out.println("moveRight within token case");
			return toRightInBox();
		} else {
			if (dbg) System.out.println("moveRight between boxes case");
			return toRight();
		}

	}

	public boolean toRightInBox() {
		if (in_box >= b.getDataLength()) {
			return false;
		}
		in_box++;
		at_begin = false;
		return true;
	}

	public boolean toRight() {
		if (dbg) System.out.println("toRight not rightmost child case");
		eq.root.clearSelection();

		// The caller must make sure a right sibling exists.
		setBox(b.getParent().getChild(b.box_id + 1));
		boolean success = true;
		boolean placeholderCheck = placeholderCheck(false);
		if (!placeholderCheck) {
			success &= enter(false);
		}
		while (success &&
			   !this.validInsertionPoint(b)) {
			success &= enter(false);
		}

		text_mode_check();
		return success;
	}

	public boolean enter() {
		  return enter(false);
	  }

	/**
	 * atEnd true means the box is entered from the right. Returns false for a leaf, after setting
	 * the caret position when entering from the left; callers use false to end their loops.
	 */
	public boolean enter(boolean atEnd) {
		if (dbg) System.out.println("enter (goingLeft=" + atEnd + ") box=" + b);
		eq.root.clearSelection();

		// search through box to first valid insertion point.
		if (b.getNumChildren() == 0) {
			if (dbg) System.out.println("enter found no children to go into");
			if (!atEnd) {
				if (b.box_id == 0) {
					at_begin = true;
					in_box = 0;
				} else {
					at_begin = false;
					if (b instanceof MO) in_box = b.getDataLength();
					else in_box = 1;
				}
			}
			
			eq.redraw();
			eq.repaint();

			return false;
		} else if (b instanceof MTable) {
			if (dbg) System.out.println("enter moving cursor to middle matrix row");
			// Integer division picks the middle row, for example row 1 of 3 rows or row 2 of 4.
			int middle = b.getNumChildren() / 2;
			setBox(b.getChild(middle));
		} else if (b instanceof MAction) {
			// attribute index 46 holds the action type
			String toggle_attribute = b.getAttributeByIndex(46);
			if (dbg) System.out.println("looking at MAction in enter()");
			if ("toggle".equals(toggle_attribute)) {
				if (dbg) System.out.println("enter moving cursor into active child");
				// For a toggle, only the active child is shown, so the cursor enters that child
				// and recurses until it reaches a non-MAction box.
				int active = ((MAction) b).active_toggle;
				setBox(b.getChild(active));
				return this.enter(atEnd);
			} else {
				if (dbg) System.out.println("enter moving cursor into only child");
				setBox(b.getChild(0));
				return this.enter(atEnd);
			}
		} else if (atEnd) {
			if (dbg) System.out.println("enter moving cursor to rightmost child");
			setBox(b.getChild(b.getNumChildren() - 1));
			this.placeholderCheck(atEnd);
			this.at_begin = false;
			// A template has only one caret position after its start, so position 1 is its end.
			if (b instanceof Template) this.in_box = 1;
			else this.in_box = b.getDataLength();
		} else {
			if (dbg) System.out.println("enter moving cursor to leftmost child");
			setBox(b.getChild(0));
			at_begin = true;
			in_box = 0;
		}

		text_mode_check();
		return true;
	}

	public boolean leave() {
		return leave(false);
	}

	public boolean leave(boolean atEnd) {

		eq.root.clearSelection();

		Box gp = b.getParent().getParent();

		if (dbg) System.out.println("leave: box=" + b.getClass().getName()+ " par=" + b.getParent().getClass().getName() + " gpar=" + gp.getClass().getName() + " gp=" + gp);

		// The cursor refuses to leave when the grandparent is missing or is the plain Box wrapper,
		// so it can never rise above the top of the equation.
		if ((gp == null) || (gp.getClass().getName().equals("com.tallezo.welmefen.schema.Box"))) {
			if (dbg) System.out.println( "refusing to leave");
			eq.redraw();
			eq.repaint();
			return false;
		} else if (gp.getClass().getName().equals("com.tallezo.welmefen.schema.MStyle")){
			Box ggp = gp.getParent();
			if (ggp == null || (ggp.getClass().getName().equals("com.tallezo.welmefen.schema.Box"))) {
				if (dbg) System.out.println("refusing to leave top-level style wrapper");
				eq.redraw();
				eq.repaint();
				return false;
			} // else, we're OK
		} 

		setBox(b.getParent());

		if (dbg) System.out.println("leave setting box to " + b + " box_id=" + b.box_id);
		// When the new box's parent is an MAction, leaving happens once more so the cursor never
		// rests directly inside the action.
		if (gp instanceof MAction) {
			// A cursor leaving an MAction should go into its parent, not the MAction
			if (dbg) System.out.println( "leave() is intervening with MAction");
			return leave(atEnd);
		}
		if (atEnd) {
			// When moving left from a child that is not first, the lower and secondary parts of
			// these layouts are left entirely instead of stepping to a sibling.
			if (b.box_id > 0) {
				// Moving left from the lower part of an Under should leave it as well
				if ((gp instanceof MUnder) && (b.box_id == 1)) {
					return leave(atEnd);
				} else if (gp.getClass().getName().equals("com.tallezo.welmefen.schema.MUnderover") && b.box_id >= 1) {
					return leave(atEnd);
					// moving left from the index should leave Root
				} else if (gp.getClass().getName().equals("com.tallezo.welmefen.schema.MRoot")) {
					return leave(atEnd);
					// moving left from denominator should leave Frac
				} else if ((gp instanceof MFrac) && (b.box_id == 1)) {
					return leave(atEnd);
					// table rows are left as a whole
				} else if (b instanceof MTr) {
					return leave(atEnd);
				}
				if (dbg) System.out.println("leave moving cursor over to left sibling of parent");
				// box_id here belongs to the box just left, so this selects the sibling to its
				// left inside gp.
				setBox(gp.getChild(b.box_id - 1));
				placeholderCheck(atEnd);
				at_begin = false;
				in_box = b.getDataLength();
			} else {
				if (dbg) System.out.println("leave moving cursor over to left edge of parent");
				placeholderCheck(atEnd);
				at_begin = true;
				in_box = 0;
			}
		} else {
			// A table row is never a resting place; leaving goes on until the cursor is outside
			// the row.
			if (b instanceof MTr) return leave(atEnd);
			if (dbg) System.out.println("leave moving cursor to right edge of parent");
			at_begin = false;
			in_box = b.getDataLength();
		}

		text_mode_check();
		return true;
	}

	/**
	* Moves the cursor up one line in the current expression.
	* (Up means closer to the top of the line.)
	*/
	public boolean moveUp() {
		Box upperNeighbor = getUpperNeighbor(b);
		if (upperNeighbor != null) {
			setBox(upperNeighbor);
			boolean success = enter();
			while (success && !validInsertionPoint(b)) {
				success &= enter();
			}
			text_mode_check();
			return success;
		}
		return false;
	}
	
	private Box getUpperNeighbor(Box b) {
		Box gp = b.getParent();
		String gpName = gp.getClass().getName();
		// At the top level there is nothing above to move to; null ends moveUp without any change.
		if (gp.getParent().getParent() == null) {
			return null;
		}
		// from the lower part, move up to child 0
		if (((gp instanceof MFrac) && (b.box_id == 1)) ||
			((gp instanceof MUnder) && (b.box_id == 1)) ||
			((gp instanceof MAction) && (b.box_id == 1)
			 && (((MAction) gp).type == 2)
			 && (((MAction) gp).getEditMode() == true)) ||
			(gpName.equals("com.tallezo.welmefen.schema.MUnderover") && b.box_id == 1)) {
			return gp.getChild(0);
		} else if (gpName.equals("com.tallezo.welmefen.schema.MRoot") && b.box_id == 0) {
			return gp.getChild(1);
			// move up to the upper script
		} else if (((gp instanceof MOver) && (b.box_id == 0)) ||
					(gpName.equals("com.tallezo.welmefen.schema.MSubsup") && (b.box_id < 2)) ||
					(gpName.equals("com.tallezo.welmefen.schema.MUnderover") && (b.box_id == 0))) {
			return gp.getChild(2);
		} else if (gp instanceof MTd) {
			// Inside a table cell, up means the same column in the previous row.
			return moveMtdUp(b);
		} else {
			// When the parent has no vertical partner, the search climbs one level and tries
			// again.
			return getUpperNeighbor(gp);
		}
	}
	
	/**
	* Moves the cursor down one line in the current expression.
	* (Down means closer to the bottom of the line.)
	*/
	public boolean moveDown() {
		Box lowerNeighbor = getLowerNeighbor(b);
		if (dbg) System.out.println("moveDown found lowerNeighbor="+lowerNeighbor);
		if (lowerNeighbor != null) {
			setBox(lowerNeighbor);
			if (dbg) System.out.println("moveDown should tunnel now");
			boolean success = enter();
			while (success && !validInsertionPoint(b)) {
				success &= enter();
			}
			text_mode_check();
			return success;
		}
		return false;
	}
	
	private Box getLowerNeighbor(Box b) {
		Box gp = b.getParent();
		String gpName = gp.getClass().getName();
		// As with the upper neighbour, the top level has no lower neighbour.
		if (gp.getParent().getParent() == null) {
			if (dbg) System.out.println("gln thinks its at the top -- returning null");
			return null;
		}
		if (((gp instanceof MFrac) && (b.box_id == 0)) ||
			((gp instanceof MUnder) && (b.box_id == 0)) ||
			((gp instanceof MAction) && (b.box_id == 0) 
			 && (((MAction) gp).type == 2) 
			 && (((MAction) gp).getEditMode() == true)) ||
			(gpName.equals("com.tallezo.welmefen.schema.MSubsup") && b.box_id == 0) ||
			(gpName.equals("com.tallezo.welmefen.schema.MUnderover") && b.box_id == 0)) {
			return gp.getChild(1);
		} else if (gpName.equals("com.tallezo.welmefen.schema.MRoot") && b.box_id == 1) {
			return gp.getChild(0);
		} else if (((gp instanceof MOver) && (b.box_id == 2)) || 
					(gpName.equals("com.tallezo.welmefen.schema.MUnderover") && (b.box_id == 2))) {
			return gp.getChild(0);
		} else if (gpName.equals("com.tallezo.welmefen.schema.MSubsup") && b.box_id == 2) {
			return gp.getChild(1);
		} else if (gp instanceof MTd) {
			return moveMtdDown(b);
		} else {
			return getLowerNeighbor(gp);
		}
	}
	
	/**
	* Performs a backspace edit operation which deletes backwards.
	*/
	public boolean backSpace() {

		if (dbg) System.out.println("\nbackSpace cursor starts on box " + b + " at_begin=" + at_begin + " in_box=" + in_box);

        Box sel = eq.root.cutSelected();
        if (dbg) System.out.println("backspace got " + sel + " from cutSelected()");
		if (sel == null) {
			if (at_begin) {
				return false;
			} else if (b.getDataLength() > 1) {
				if (dbg) System.out.println( "pre del In position " + in_box + " of "
						+ b.getDataLength() + ", in a box: "
						+ b.getClass().getName());
				// Guards against deleting before the first character when the caret is at position
				// 0.
				if (in_box < 1)
					return false;
				b.remove_datum(in_box - 1);
				in_box--;
				if (dbg) {
					System.out.println( "post del In position " + in_box + " of "
							+ b.getDataLength() + ", in a box: "
							+ b.getClass().getName());
				}
				return true;

			} else {
				// A container is not deleted at once; it is first highlighted, so a second
				// backspace deletes the selection.
				if (b.getNumChildren() > 0) {
				/* Highlight all children recursively. */
					highLight(b);
					eq.redraw();
					eq.repaint();
				
					return true;
				} else return boxDelete();
			}
		} else {
			// sel != null
            return boxDelete(sel);

		}
	}
	
	/**
	* Performs an edit operation which forwardly deletes.
	*/
	public boolean delete() {
		if (dbg) System.out.println("\ndelete cursor starts on box " + b + " at_begin=" + at_begin + " in_box=" + in_box);

		Box sel = eq.root.cutSelected();	

		if (sel == null) {
			if ((b != null) && b.remove_datum(in_box)) {
				if (dbg) System.out.println("deleted datum b.dl=" + b.getDataLength() + " in_box=" + in_box + " box=" + b + " b.nc=" +  b.getNumChildren());

				// If the token has become empty and has no children, the box itself is removed so
				// no empty leaf stays in the tree.
				if ((b.getDataLength() == 0) && (in_box == 0) && (b.getNumChildren() == 0)) {
					if (dbg) System.out.println( "and then removing box");
					boolean success = boxDelete();
					if (!success) {
						return success;
					}
					in_box = 0;
				}
				if (dbg) System.out.println( "returning after datum delete");
				return true;
			} else if (b.box_id < b.getParent().getNumChildren() - 1) {
				Box bx = b.getParent().getChild(b.box_id + 1);

				if (dbg) System.out.println( "next box delete:" + bx);
				if (bx.getNumChildren() > 0) {
					/* Highlight all children. */
					highLight(bx);
					eq.redraw();
					eq.repaint();
			
					return true;
				} else {
					if (dbg) System.out.println( "moveRight and backSpace");
					// Forward delete on a leaf to the right is done by stepping into it and
					// deleting backwards.
					moveRight();
					return backSpace();
				}
			} else
				return false;
		} else {
			return boxDelete(sel);
		}
	}
	
	/**
	* Removes the given Box (or the current one) from the syntax tree and
	* places the cursor next to where it was.
	*/
	public boolean boxDelete() {
		return boxDelete(null);
	}

	/**
	 * With null, the current box is detached from its parent; otherwise the cut selection is used.
	 * The cursor then goes to the last inserted template, a table cell, the left sibling, the same
	 * slot, or the parent, in that order.
	 */
	public boolean boxDelete(Box sel) {
		if (sel == null) {
			if ((b == null) || (b.getParent() == null)) return false;
			sel = b.getParent().removeChildAt(b.box_id);
		}

		// When we remove a box, it's possible that the box we're removing
		// came from already being auto-inserted, and that it's the only
		// box in the template.  In that case, we have to delete the 
		// template as well.
		eq.recursiveRmTemplate(sel);

		// This will also take care of anything else that needs to be
		// fixed up.
		Box last = eq.insertNecessaryTemplates(sel);
		
		if (last == null) {
			if (sel.getParent() instanceof MTable) {
				// See which cell was selected in the table (savedCursor[Top|Left])
				// and move the cursor into that
				int cursorTop = ((MTable) sel.getParent()).savedCursorTop;
				int cursorLeft = ((MTable) sel.getParent()).savedCursorLeft;
				this.cutLastRow = false;
				this.cutLastCol = false;
				// Row and column are clamped to the last remaining ones; the cut flags report that
				// the saved position was past the end.
				if (cursorTop > sel.getParent().getNumChildren() - 1) {
					cursorTop = sel.getParent().getNumChildren() - 1;
					// flag for removal
					this.cutLastRow = true;
				}
				if (cursorLeft > sel.getParent().getChild(cursorTop).getNumChildren() - 1) {
					cursorLeft = sel.getParent().getChild(cursorTop).getNumChildren() - 1;
					// flag for removal
					this.cutLastCol = true;
				}
				// The cursor lands in the first child of the saved cell, for example row 2 column
				// 1 in a table that still has that cell.
				last = sel.getParent().getChild(cursorTop).getChild(cursorLeft).getChild(0);
			} else {
				last = sel.getParent().getChild(sel.box_id - 1);
				at_begin = false;
			}
		}
		if (last == null) {
			// went to beginning
			last = sel.getParent().getChild(sel.box_id);
		}
		if (last == null) {
			// went to beginning of box
			last = sel.getParent();
		}
		this.setBox(last);
		eq.mergeBoxes();
		// A removed first child leaves the cursor at the start of whatever now holds its place.
		if (sel.box_id == 0) {
			in_box = 0;
			at_begin = true;
		}
		eq.root.clearSelection();
		return true;
	}

	// ====== Box operations

	private void highLight(Box bx) {
		int left = bx.absleft;
		int right = left + bx.getWidth();

		eq.haveSelection = true;
		bx.setReverseVideo(true);
		// The selection bounds grow to the leftmost left edge and the rightmost right edge among
		// all highlighted boxes.
		if ((eq.leftmostSelection == null) || (left < eq.leftmostSelection.absleft))
			eq.leftmostSelection = bx;

		if ((eq.rightmostSelection == null) || (right > eq.rightmostSelection.absleft + eq.rightmostSelection.getWidth()))
			eq.rightmostSelection = bx;

		for (int i = 0; i < bx.getNumDisplayChildren(); i++) {
			highLight(bx.getChild(i));
		}
	}

	// ====== Intelligence

	public void tunnel() {
		tunnel(false);
	}

	public void tunnel (boolean atEnd) {
		if (dbg) System.out.println("tunnel() into " + b);
		// Only boxes with neither of the two low type bits set are descended into; the descent
		// goes down one side until such a bit is set or no children remain.
		if ((b.type & 2) == 0 && 
				(b.type & 1) == 0 && 
				b.children.size() > 0) {
			if (atEnd) {
				setBox(b.getChild(b.children.size() - 1));
			} else {
				setBox(b.getChild(0));
			}
			tunnel(atEnd);
		} else {
			text_mode_check();
		}
	}

	/**
	* Grossly tries to move in a spatially meaningful way for
	*  matrices. 
	*/
	public Box moveMtdUp(Box b) {
		if (dbg) System.out.println("entering moveMtdUp");
		Box gp = b.getParent();
		int id = gp.box_id;
		int grid_id = gp.getParent().box_id;
		if (grid_id > 0) {
			// The new cell is in the same column of the row above; this assumes the row above has
			// at least as many cells.
			return gp.getParent().getParent().getChild(grid_id - 1).getChild(id);
		}
		return null;
	}

	public Box moveMtdDown(Box b) {
		if (dbg) System.out.println("entering moveMtdDown");
		Box gp = b.getParent();
		int id = gp.box_id;
		int grid_id = gp.getParent().box_id;
		// This gives null on the last row, so moving down there does nothing.
		if (grid_id < gp.getParent().getParent().getNumChildren() - 1) {
			return gp.getParent().getParent().getChild(grid_id + 1).getChild(id);
		}
		return null;
	}

	// ====== Rendering

	public void paint(Graphics g) {
		if (dbg) System.out.println("\n--------");
		int theight, h, w;

		if (dbg) System.out.println("painting cursor box=" + b);
		if (dbg) System.out.println("at_begin=" + at_begin);
		if (dbg) System.out.println("my_view=" + b.my_view);

		w = b.getWidth();

		Box p = b.getParent();

		int absleft = b.absleft;
		int outlineBox = -1;
		boolean bool = true;
		int loff = b.my_view.canvas_xoff;
		int toff = b.my_view.canvas_yoff;

		// move to the next line if there are breaks before this point
		int loffd = 5 + b.my_view.root.getHeight();

		for (int i = 0; i < b.my_view.breaks.size(); i++)
		{
			Integer ibreaki = (Integer) b.my_view.breaks.elementAt(i);

			int ibreak = 0;

			// breaks can be negative
			if (ibreaki.intValue() < 0) {
				ibreak = -ibreaki.intValue();
			}
			else {
				ibreak = ibreaki.intValue();
			}
			// outlineBox keeps the first break after the last one already passed; if none remains
			// it becomes 100000, so the outline is not clipped.
			if (bool) // set 1st break as outlineBox
			{
				outlineBox = ibreak;
				bool = false;
			}
			if (dbg) System.out.println("looking at break["+i+"]=" + ibreak + " absleft=" + absleft);
			// Take the lspace of the next box into account, or of
			// this box if it is an operator.
			int lspace = 0;
			int tlspace = 0;
			// An operator to the right adds its leading space, so a break just before it still
			// counts as before the cursor.
			if ((p != null) && (b.box_id < p.getNumChildren()-1))
			{
				Box bn = p.getChild(b.box_id+1);
				if (bn instanceof MO)
				{
					tlspace = ((MO) bn).getLSpace();
					lspace = tlspace;
				}
			}
			if ((b instanceof MO) && (tlspace == 0))
			{
				lspace = ((MO) b).getLSpace();
			}
			if (ibreak <= absleft+lspace) {
			  loff = b.my_view.canvas_xoff - ibreak;
			  toff += loffd;
			  bool = true;
			}
		}

		if (bool == true) {
			outlineBox = 100000;
		}

		int indent;
		// kinds 1 and 2 hold data, so the cursor goes inside the data
		if ((b.kind == 1) || (b.kind == 2) || (b instanceof MText)) {
			indent = b.getDataWidth(in_box);
		} else {
			indent = at_begin ? 0 : w;
		}

		if ((b.kind == 4) || (b instanceof MFrac) || (b instanceof MTr)) {
			h = b.getHeight();
			theight = b.abstop;
		} else if (b instanceof MI || b instanceof MN || (b instanceof MO && !((MO)b).isStretched())) {
			// For a tall parent the caret is limited to about 2.4 times the x-height around the
			// baseline instead of taking the full parent height.
			if (p.getAscent() > 1.7 * b.getXHeight() 
				&& p.getDescent() > .7 * b.getXHeight()) {
				float asc = (float) p.getAscent() / b.getXHeight();
				float desc = (float) p.getDescent() / b.getXHeight();
				h = (int) (2.4 * b.getXHeight());
				theight = p.abstop + p.getAscent() - (int)(1.7*b.getXHeight());

			} else {
				h = p.getHeight();
				theight = p.abstop;
			}
		} else {
			h = p.getHeight();
			theight = p.abstop;
		}
			
		// A zero-height box still gets a visible caret 20 pixels tall, drawn above its top.
		if (h < 1) {
			h = 20;
			theight -= h;
		}

		g.setColor(pickGoodColor());
		
		g.drawLine(absleft + indent + loff - 1, theight + toff, 
				absleft + indent + loff - 1, theight + h + toff);
		g.drawLine(absleft + indent + loff, theight + toff, 
				absleft + indent + loff, theight + h + toff);
		// The caret is two pixels wide, one column left of the computed x and one on it, matching
		// the two lines drawn above.
		Rectangle temp = new Rectangle(absleft + indent + loff -1, theight + toff, 2, h);
		// Fire a cursor location change notification, unless the location is the same as it was last time
		if (clListeners.size() > 0 && !temp.equals(cursorLoc)) {
			synchronized (clListeners) {
				for (int i = 0; i < clListeners.size(); i++) {
					((CursorLocationListener) clListeners.elementAt(i)).cursorLocationChanged(new CursorLocationEvent(this, temp));
				}
			}
		}

		// Save the cursor location so that we can check it against the next one
		// to see if it has changed or not
		cursorLoc = temp;

		if (dbg) System.out.println("absleft=" + absleft + " in_offset=" + indent + " ofx=" + loff);
		if (dbg) System.out.println("drawing cursor at"
					+ (absleft + indent + loff) + ", "
					+ (theight + toff) + ", " + (absleft + indent + loff) + ", "	+ (theight + h + toff));

		if (b instanceof com.tallezo.welmefen.schema.MText) {
			g.drawLine(absleft + indent + loff - 3, theight + toff,
					absleft + indent + loff + 2, theight + toff);
			g.drawLine(absleft + indent + loff - 3,
					theight + toff - 1, absleft + indent + loff + 2,
					theight + toff - 1);
			g.drawLine(absleft + indent + loff - 3, theight + h + toff,
					absleft + indent + loff + 2, theight + h + toff);
			g.drawLine(absleft + indent + loff - 3, theight + h + toff + 1,
					absleft + indent + loff + 2, theight + h + toff + 1);
		} else if ((b.kind == 1 && in_box < b.getDataLength() && in_box > 0)
					|| (b.kind == 2 && in_box < b.getDataLength() && in_box > 0)) {
			g.drawLine(absleft + loff, theight + h + toff, absleft + w + loff, theight + h + toff);
			g.drawLine(absleft + loff, theight + h + toff + 1, absleft + w
					+ loff, theight + h + toff + 1);
        }

		if (p != null && p.getSyntaxInfo() == null) {
			// XOR drawing lets the outline be erased by drawing it a second time.
			g.setXORMode(Color.lightGray);

			g.setColor(Color.white);
			if (dbg) {
				System.out.println("\n***********************");
				System.out.println("drawing outline for " + b);
				System.out.println("Its parent is " + p);
				System.out.println("Its EEquation is " + b.my_view);
			}
			// Outline the parent, cut off at the first break if it crosses it.
			if ((p.absleft + loff + p.getWidth()) > outlineBox)
			{
			  int vertXOff = outlineBox - p.absleft;
			  g.drawRect(p.absleft + loff, p.abstop + toff, vertXOff, p.getHeight());
			  g.drawLine(p.absleft + loff + vertXOff, p.abstop + toff, p.absleft + loff + vertXOff, p.abstop + toff + p.getHeight());
			  
			}
			else {
			  g.drawRect(p.absleft + loff, p.abstop + toff, p.getWidth(), p.getHeight());
			}
		}
	}

	public String toString() {
		return b.make_head() + "</" + b.make_tag() + ">";
	}

	/**
	 * Only children of an MRow or MTd count as places where input may go; every navigation loop
	 * keeps entering or leaving until this holds for the current box, or until a step fails.
	 */
	private boolean validInsertionPoint(Box b) {
		if ((b.getParent() instanceof MRow) || (b.getParent() instanceof MTd)) return true;
		return false;
	}
	
	private void text_mode_check () {
		if (eq != null) {
			if (b.getClass().getName().equals("com.tallezo.welmefen.editor.Template")) {
				// template mode
				eq.text_mode = 2;
				eq.setCurrentTemplate((Template)b);
			} else {
				// math mode
				eq.text_mode = 1;
			}
		}
	}

	/**
	 * Returns true when it has already moved the cursor out of the parent layout. Otherwise it may
	 * shift the cursor to another slot of a script, fraction or root layout so it does not stop on
	 * a secondary part, and returns false.
	 */
	private boolean placeholderCheck(boolean atEnd) {
		boolean leftOrEntering = false;
		String gpname = b.getParent().getClass().getName();
		int newid = b.box_id;
		// In an MSup, child 1 is skipped in the direction of travel, so moving left lands on 0 and
		// moving right lands on 2.
		if (gpname.equals("com.tallezo.welmefen.schema.MSup")) {
			if (b.box_id == 1) { 
				if (dbg) System.out.println("doing msup correction ");
				if (atEnd) newid--;
				else newid++;
			}
		} else if (gpname.equals("com.tallezo.welmefen.schema.MOver")) {
			if (dbg) System.out.println("doing mover correction ");
			if ((newid >= 1) && (!atEnd)) {
				// Moving right into an MOver leaves it again.
				leave(leftOrEntering);
				return true;
			} if (atEnd) {
				// if at 1, leave parent when going left.
				if (b.box_id == 1) {
					leave(atEnd);
					return true;
				} else if (b.box_id == 2) {
					newid = 0;
				}
			}
		} else if (gpname.equals("com.tallezo.welmefen.schema.MSub")) {
			if (b.box_id == 2) {
				// leave parent if at 2 && entering right, otherwise step back.
				if (dbg) System.out.println("doing msub correction");
				if (!atEnd) {
					leave(atEnd);
					return true;
				}
				newid--;
			}
		} else if (gpname.equals("com.tallezo.welmefen.schema.MUnder")) {
			if (dbg) System.out.println("doing munder correction newid=" + newid);
			if ((newid >= 1) && (!atEnd)) {
				// Moving right into an MUnder leaves it again.
				if(dbg) System.out.println("leaving...");
				leave(leftOrEntering);
				return true;
			} else if (atEnd && (newid == 2)) {
				// If at 2, skip back to 0
				newid = 0;
			}
		} else if (gpname.equals("com.tallezo.welmefen.schema.MSubsup")) {
			if (dbg) System.out.println("doing MSubsup superscript correction");
			if (b.box_id == 1) {
				// MSup correction with newid
				if (atEnd) newid--; else newid++;
			} else if ((b.box_id == 2) && (!atEnd)) {
				leave(atEnd);
				return true;
			}
		} else if (gpname.equals("com.tallezo.welmefen.schema.MUnderover")) {
			if (dbg) System.out.println("doing Underover correction ");
			if ((b.box_id >= 1) && (atEnd)) {
				newid = 0;
			} else if ((b.box_id >= 1)&& (!atEnd)) {
				leave(atEnd);
				return true;
			}
		} else if (gpname.equals("com.tallezo.welmefen.schema.MSqrt")) {
			if (dbg) System.out.println("doing msqrt correction ");
			if (b.box_id == 1) {
				if (!atEnd) { 
					leave(atEnd);
					return true;
				} else {
					newid--;
				}
			} 
		} else if (gpname.equals("com.tallezo.welmefen.schema.MRoot")) {
			// MRoot should go to 0 when moving left onto 1, and leave when moving right onto 1
			if (dbg) System.out.println("doing mroot correction ");
			if (atEnd) {
				if (b.box_id == 1) {
					newid = 0;
				}
			} else if ((b.box_id == 1) && (!atEnd)) {
				leave(false);
				return true;
			}
		} else if (gpname.equals("com.tallezo.welmefen.schema.MFrac")) {
			// keep cursor from overlapping subnodes of frac.
			if ((b.box_id == 1) && (atEnd)) {
				newid--;
			} else if ((b.box_id == 1) && (!atEnd)) {
				leave(false);
				return true;
			}
		}
		
		if (newid != b.box_id) {
			this.setBox(b.getParent().getChild(newid));
		}
		return false;
	}
	
	private Color pickGoodColor() {
		Color bg = b.getBG();
		Color fg = b.getFG();
		
		// Without focus the caret is always dark gray, whatever the colours of the box.
		if (!focus) {
			return Color.darkGray;
		}

		if ((bg == null) || (fg == null)) {
			return Color.red;
		}

		int bgRed = bg.getRed();
		int fgRed = fg.getRed();
		int bgGreen = bg.getGreen();
		int fgGreen = fg.getGreen();
		int bgBlue = bg.getBlue();
		int fgBlue = fg.getBlue();

		boolean bgIsRed = false;
		boolean bgIsBlue = false;
		boolean fgIsRed = false;
		boolean fgIsBlue = false;

		// A colour counts as red or blue when that channel is above 200 and the other two are
		// below 100. Red is used as the caret colour unless the box already uses red.
		if ((bgRed > 200) && (bgGreen < 100) && (bgBlue < 100)) bgIsRed = true;
		if ((fgRed > 200) && (fgGreen < 100) && (fgBlue < 100)) fgIsRed = true;
		if ((bgBlue > 200) && (bgRed < 100) && (bgGreen < 100)) bgIsBlue = true;
		if ((fgBlue > 200) && (fgRed < 100) && (fgGreen < 100)) fgIsBlue = true;

		if (bgIsRed) {
			if (fgIsBlue) return Color.green;
			return Color.blue;
		}

		if (fgIsRed) {
			if (bgIsBlue) return Color.green;
			return Color.blue;
		}

		return Color.red;
	}
	
	public void lostFocus() {
		this.focus = false;
	}
	
	public void gotFocus() {
		this.focus = true;
	}
	
	public void destroy() {
		// Listeners are dropped before the list is nulled; calling any listener method after
		// destroy fails because the list is null.
		if (clListeners != null && !clListeners.isEmpty())
			clListeners.removeAllElements();
		clListeners = null;
		attributes = null;
		children = null;
	}
	
}
