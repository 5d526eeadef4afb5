/*
 * Keeps an editing position in a tree of Box objects: the current box b, a character offset in_box
 * inside token boxes, and an at_begin flag for the left edge. Moves by keys or by pixel pick a box
 * through setBox, then call enter() to go down and leave() to go up until validInsertionPoint
 * accepts the box (its parent is an MRow or MTd); placeholderCheck reroutes moves inside script,
 * fraction and root layouts. Editing (backSpace, delete, boxDelete) removes characters or whole
 * boxes and uses the EEquation's selection, template and merge calls, so setEEquation must run
 * before any move or edit. paint draws the cursor, outlines the parent box and tells
 * CursorLocationListeners when the drawn rectangle changes. After most moves, text_mode_check sets
 * the equation's text_mode to 2 on a Template and to 1 elsewhere.
 */
package welmefen.editor;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

import welmefen.app.EEquation;
import welmefen.constants.AttributeConstants;
import welmefen.schema.Box;
import welmefen.schema.MAction;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MRow;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;

/**
 * Although Cursor extends Box, the position it tracks lives in the separate field b; paint and
 * toString work on b, not on the cursor's own box state.
 */
public class Cursor extends Box implements AttributeConstants
{
    /**
     * Null until setEEquation; the move, edit and paint paths dereference it without a check, and
     * only text_mode_check guards against null.
     */
    private EEquation eq = null;
    /**
     * The box the cursor is on; it is a token when it has no children and a container otherwise.
     */
    private Box b = null;
    /**
     * When true, most methods print a trace of their decisions to standard output; it does not
     * change the outcome.
     */
    boolean dbg = false;

    /**
     * True when the cursor sits at the left edge of the current box.
     */
    private boolean at_begin = true;

    /**
     * Initialized to false. Set to true if the last column of a table is cut
     */
    private boolean cutLastcol = false;

    /**
     * Initialized to false. Set to true if the last row of a table is cut
     */
    private boolean cutLastrow = false;

    /**
     * Cleared by lostFocus and set by gotFocus; pickGoodColor uses it to choose the cursor colour.
     */
    private boolean focus = true;

    /**
     * Gap index within a token: 0 is before the first character and getDataLength() is after the
     * last.
     */
    private int in_box = 0;

    /**
     * Rectangle from the last paint, compared against the new one so listeners only hear of real
     * moves.
     */
    private Rectangle cursorLoc;
    /**
     * Listeners receive a CursorLocationEvent from paint; paint iterates them inside a block
     * synchronized on this Vector.
     */
    private Vector clListeners = new Vector();

    /**
     * Sets only the box; in_box stays 0 and at_begin stays true until a move or setBox changes
     * them.
     */
    public Cursor (Box b)
    {
        this.b = b;
    }

    /**
     * No-op; the end-of-row state is not tracked.
     */
    public void setAtEnd (boolean state)
    {
    }

    /**
     * Sets a flag indicating at beginning of row
     */
    public void setAtBegin (boolean state)
    {
        at_begin = state;
    }

    /**
     * No-op; the addTemplate state is not tracked.
     */
    public void setAddTemplate (boolean flag) { }

    /**
     * Sets the EEquation
     */
    public void setEEquation (EEquation eq)
    {
        this.eq = eq;
    }

    /**
     * Add a listener to CursorLocationListeners.
     */
    public void addCursorLocationListener (CursorLocationListener listener)
    {
        clListeners.addElement (listener);
    }

    /**
     * Remove a listener from listening to CursorLocationListeners.
     */
    public void removeCursorLocationListener (CursorLocationListener listener)
    {
        clListeners.removeElement (listener);
    }

    /**
     * Move to a new box.
     */
    public void setBox (Box b)
    {
        // The cursor lands after the last character: a box with 3 characters gets in_box 3 and
        // at_begin false. An empty box leaves at_begin as it was.
        this.b = b;
        in_box = b.getDataLength();

        if (in_box > 0)
            at_begin = false;

        text_mode_check();
        if (dbg) System.out.println ("setBox: " + this.b);
    }

    /**
     * If in_box is out of range, setInBox returns false (ignored here) and the cursor stays at the
     * end of the box set by setBox.
     */
    public void setBox (Box b, int in_box)
    {
        setBox (b);
        setInBox (in_box);
    }

    /**
     * Returns the current box that the cursor is on.
     */
    public Box getBox()
    {
        return b;
    }

    /**
     * Returns the getParent() of the current box
     */
    public Box getParent()
    {
        return b.getParent();
    }

    /**
     * Always false; the end-of-box state is not tracked.
     */
    public boolean isAtEnd()
    {
        return false;
    }

    /**
     * Returns a boolean indicating whether or not the cursor is at the beginning
     * of the box.
     */
    public boolean isAtBegin()
    {
        return at_begin;
    }

    /**
     * Returns the int in_box, representing position of cursor within a token
     * box.
     */
    public int inBox()
    {
        return in_box;
    }

    /**
     * Set in_box to given int.
     */
    public boolean setInBox (int in_box)
    {
        // Valid offsets run from 0 to getDataLength() inclusive; 0 sets at_begin, but a nonzero
        // value does not clear it.
        if (in_box > b.getDataLength() || in_box < 0) return false;
        if (in_box == 0) at_begin = true;
        this.in_box = in_box;
        return true;
    }

    /**
     * Always false; no template-adding state is kept.
     */
    public boolean isAddTemplate()
    {
        return false;
    }

    /**
     * This function returns true if the last row of a table was cut
     */
    public boolean cutLastRow()
    {
        return cutLastrow;
    }

    /**
     * This function returns true if the last column of a table was cut
     */
    public boolean cutLastCol()
    {
        return cutLastcol;
    }

    /**
     * Moves the cursor to a physical location. can be one of: leaf, addtemplate
     * begin or end location.
     */
    public boolean move (int x, int y, Box p)
    {
        // Returns true when a box under the point (x, y) within p is found and the cursor settles
        // on it; returns false when no box contains the point.
        if (dbg) System.out.println ("\nentering move with x=" + x + " y=" + y + " b=" + p + "and current_template=" + ((EEquation)b.my_view).current_template);

        // Clamp x to the right edge of the root
        if (x > eq.root.absleft + eq.root.getWidth()) x = eq.root.absleft + eq.root.getWidth();

        // Finds the deepest box whose bounds contain the (clamped) point.
        Box found = move_recurse (x, y, p);

        if (found != null)
        {
            setBox (found);

            if (dbg) System.out.println ("found closest: box=" + b + " w=" + b.getWidth() + " x=" + x + " l=" + b.absleft + " id=" + b.box_id + " pc=" + (b.getParent().getNumChildren()-1) + " and current_template=" + ((EEquation)b.my_view).current_template);

            // Token box: choose the gap between characters nearest to x.
            if (b.getNumChildren() == 0) // Token Box
            {
                // On a token box: pick the character position closest to x.

                int min = 100000;
                int min_at = 0;

                // Every gap from 0 to getDataLength() is tried, and strict < keeps the first on a
                // tie. Example: absleft 10, gap widths 0, 8, 16, x = 21 gives distances 11, 3, 5,
                // so in_box becomes 1.
                for (int i=0; i<=b.getDataLength(); i++)
                {
                    int dist = Math.abs (x - (b.absleft + b.getDataWidth(i)));
                    if (dist < min)
                    {
                        if (dbg) System.out.println ("setting min idx to " + i + " (dist=" + dist + ")");
                        min = dist;
                        in_box = i;
                    }
                }
                if (dbg) System.out.println ("closest in_box pos = " + in_box);

                // If the cursor is at the leftmost edge, it might be at the beginning
                // of the equation...
                if (in_box == 0)
                {
                    // At offset 0 a Template or the first child of its parent keeps the cursor at
                    // its left edge.
                    if (b instanceof Template)
                    {
                        at_begin = true;
                        return true;
                    }
                    else if (b.box_id == 0)
                    {
                        at_begin = true;
                        return true;
                    }
                    else
                    {
                        // A later sibling at offset 0 hands off to moveLeft, which puts the cursor
                        // at the right end of the previous sibling.
                        at_begin = false;
                        return moveLeft();
                    }
                }
                else
                {
                    at_begin = false;
                }

                return true;
            }
            else
            {
                boolean result = true;
                // True when x lies at or right of the box midpoint, so enter(true) takes the
                // rightmost child. Example: absleft 100, width 40, x = 125 gives 25 >= 15, so
                // goingLeft is true.
                boolean goingLeft = ((x - b.absleft) >= (b.absleft + b.getWidth()) - x);

                // Enter the box before testing for a valid insertion point
                result &= enter (goingLeft);
                while (result && ! validInsertionPoint (b)) result &= enter (goingLeft);

                return result;
            }
        }
        else
        {
            if (dbg) System.out.println ("found no box");
        }

        return false;
    }

    // Return the box with the smallest area which bounds each pixel
    // location of interest.
    private Box move_recurse (int x, int y, Box b)
    {
        // Bounds are inclusive on all four edges; a point outside b returns null for the whole
        // subtree.
        if (x >= b.absleft && y >= b.abstop && x <= b.absleft + b.getWidth() && y <= b.abstop + b.getHeight())
        {
            // Children are searched last to first, so where bounds overlap the later child wins;
            // if no child holds the point, b itself is returned.
            for (int i=b.children.size()-1; i>=0; i--)
            {
                Box child = move_recurse (x, y, b.getChild(i));
                if (child != null)
                    return child;
            }
            return b;
        }
        return null;
    }

    /**
     * Moves one step left. The branches are: an active selection, the left edge of a box, the
     * right of a container, or a position within a token.
     */
    public boolean moveLeft()
    {
        if (dbg) System.out.println ("\nmoveLeft cursor starts on box " + b + " at_begin=" + at_begin + " in_box=" + in_box);

        // If there is a selection, clear it and position
        // the cursor to the left of the highlighted area.
        if (eq.haveSelection)
        {
            if (dbg) System.out.println ("moveLeft exiting selection = " + eq.leftmostSelection);
            // The cursor goes to the left end of the selection before the selection is cleared.
            setBox (eq.leftmostSelection);

            // If cursor is on top-level row box, drill down to left most leaf
            if (b.getClass().getName().equals ("welmefen.schema.Box"))
            {
                // The class-name test matches only a plain Box, not a subclass, and drops to the
                // first display child of its first child.
                setBox (b.getChild(0).getDisplayChild(0));
                at_begin = true;
            }

            eq.root.clearSelection();

            if (b.getNumChildren() == 0)
            {
                /**
                 * but if we're moving to the left of a part of a selection
                 * on top of an entire token, then we need to move into the
                 * token at an offset of one.
                 */
                at_begin = false;
                // With offset 1 on the token, the recursive call can take the token branch and
                // step to offset 0 or to the left sibling.
                in_box = 1;
                return moveLeft(); // To handle move to in_box=0
            }

            boolean result = true;
            // For a container, the first leave(true) moves up and left past it.
            result &= leave (true);

            // If leaving is refused but the box has a left sibling, go to that sibling's end
            // instead.
            if (!result && b.box_id>0)
            {
                at_begin = false;
                return toLeft();
            }

            // Keep climbing while still at a left edge and not yet on a valid insertion point.
            while (at_begin && result && ! validInsertionPoint (b))
            {
                result &= leave (true);
            }

            return result;
        }

        if (at_begin)
        {
            // Climb the tree until a valid insertion point to the left is reached.

            if (dbg) System.out.println ("moveLeft at_begin case");

            boolean result = true;
            // At a left edge the cursor must climb at least one level to move left at all.
            result &= leave (true);

            while (at_begin && result && ! validInsertionPoint (b))
            {
                result &= leave (true);
            }

            // Arrived at a box which is neither a tokenbox nor a VIP
            while (result && ! validInsertionPoint (b))
            {
                // After the climb, if the box is a container without a valid position, descend
                // toward its rightmost child.
                result &= enter (true);
            }

            return result;
        }

        else if (b.getNumChildren() > 0)
        {
            if (dbg) System.out.println ("moveLeft into container");

            boolean result = true;
            // Not at the left edge of a container means the cursor is after it, so a left move
            // enters it from the right.
            result &= enter (true);

            while (result && ! validInsertionPoint (b))
            {
                result &= enter (true);
            }

            return result;
        }

        else // We are on a token Box
        {
            if (in_box > 1)
            {
                if (dbg) System.out.println ("moveLeft doing in_box>1 case");
                // Ordinary tokens step back one character inside the token.
                if (!(b instanceof MO))
                {
                    return toLeftInBox();
                }
                else
                {
                    if (b.box_id==0 && b.getNumChildren()==0)
                    {
                        // An MO that is its parent's first token goes straight to offset 0 (1 then
                        // decremented) and marks the left edge.
                        in_box=1;
                        at_begin=true;
                        return toLeftInBox();
                    }
                    else
                    {
                        // Any other MO is skipped as a unit to the previous sibling, so a
                        // multi-character operator is never split by the cursor.
                        return toLeft();
                    }
                }
            }

            // Leftmost token child: step to its very start.
            else if (in_box <= 1 && b.box_id==0 && b.getNumChildren() == 0)
            {
                if (dbg) System.out.println ("moveLeft doing in_box=1 to in_box=0 case");
                // The first token of a row goes to offset 0; from offset 0 toLeftInBox fails and
                // nothing moves.
                at_begin=true;
                return toLeftInBox();
            }

            /* classic case */
            else
            {
                if (dbg) System.out.println ("moveLeft doing in_box=1 case");
                // A later token at offset 0 or 1 moves to the end of the previous sibling.
                return toLeft();
            }
        }
    }

    /**
     * Return false if Cursor is already at far-most left position in the
     * current box.
     */
    public boolean toLeftInBox()
    {
        // Does not touch at_begin; callers set it where they need to.
        if (in_box < 1) return false;
        in_box--;
        return true;
    }

    /**
     * Requires box_id above 0; the left sibling becomes the box, with the cursor at its end via
     * setBox.
     */
    public boolean toLeft()
    {
        if (dbg) System.out.println ("doing toLeft");
        eq.root.clearSelection();
        setBox (b.getParent().getChild (b.box_id-1));

        // A Template is treated as empty space and gets the left-edge flag.
        if (b instanceof Template) setAtBegin (true);

        // Check for an offset child in this case.
        boolean toReturn=placeholderCheck (true);
        // placeholderCheck returns true after it has already called leave(), and then the descent
        // loop is skipped.
        boolean result = true;
        while (result && ! toReturn && ! validInsertionPoint (b))
        {
            result &= enter (true);
        }

        text_mode_check();
        return result;
    }

    /**
     * Moves one step right. The branches are: an active selection, the left edge of a box, the end
     * of the last child, within a token, or across to the next sibling.
     */
    public boolean moveRight()
    {
        if (dbg) System.out.println ("\nentering moveRight cursor on " + b + " at_begin=" + at_begin + " in_box=" + in_box + " children=" + b.getNumChildren() + " box.dl=" + b.getDataLength());

        if (eq.haveSelection)
        {
            if (dbg) System.out.println ("moveRight exiting selection");
            // The cursor goes to the right end of the selection before the selection is cleared.
            setBox (eq.rightmostSelection);

            // If cursor is on top-level row box, drill down to right most leaf
            if (b.getClass().getName().equals ("welmefen.schema.Box"))
            {
                // For a plain Box, drop to the last display child of its first child.
                int num_display = b.getChild(0).getNumDisplayChildren();
                setBox (b.getChild(0).getDisplayChild (num_display-1));
            }

            eq.root.clearSelection();

            boolean result = true;

            if (b.getNumChildren() != 0)
            {
                // A container selection climbs once so the cursor ends up past its right edge.
                result &= leave (false);
            }

            while (at_begin && result && ! validInsertionPoint (b))
            {
                result &= leave (false);
            }

            // Whatever leave() left behind, after a selection the cursor is never flagged as at a
            // left edge.
            at_begin = false;
            return result;
        }

        if (at_begin)
        {
            // At the left edge of a container, step into its leftmost child.
            if (b.getNumChildren() > 0)
            {
                if (dbg) System.out.println ("moveRight from at_begin case");

                boolean result = true;
                result &= enter (false);

                while (result && ! validInsertionPoint (b))
                {
                    result &= enter (false);
                }

                return result;
            }
            else
            {
                // At the left edge of a token, step over the first character; an MO is crossed as
                // a whole. Example: "abc" goes to in_box 1, and a two-character MO goes to in_box
                // 2.
                at_begin = false;
                if (b instanceof MO)
                {
                    in_box = b.getDataLength();
                }
                else
                {
                    in_box = 1;
                }
                return true;
            }
        }
        else if (!at_begin && in_box >=  b.getDataLength() && b.box_id == b.getParent().getNumChildren()-1)
        {
            // Handle the rightmost case -- a series of leave() move up the tree.

            Box parent = b.getParent().getParent();

            // From the end of child 1 of an MRoot, the cursor jumps to the start of child 0
            // instead of leaving the MRoot.
            if (parent.getClass().getName().equals ("welmefen.schema.MRoot")
                && 	b.getParent().box_id == 1)
            {
                if (dbg) System.out.println ("move right root headoff");
                // Child 0 of the MRoot is entered from its left, using the same descent loop as
                // other moves.
                setBox (parent.getChild(0));
                boolean result = true;
                result &= enter (false);

                while (result && ! validInsertionPoint (b))
                {
                    result &= enter (false);
                }

                return result;
            }

            if (dbg) System.out.println ("moveRight at end of parent case");

            boolean result = true;
            // Otherwise climb out while the cursor is still at the end of a last child and not on
            // a valid point.
            result &= leave (false);

            while (! at_begin
                && b.box_id == b.getParent().getNumChildren()-1
                && ! validInsertionPoint (b))
            {
                if (dbg) System.out.println ("looping: at_begin=" + at_begin + " box.box_id=" + b.box_id + " nc=" + (b.getParent().getNumChildren()-1) + " vip=" + validInsertionPoint (b));

                result &= leave (false);
            }

            // If climbing stops on an unsuitable box, the whole right move is tried again from
            // there.
            if (! validInsertionPoint (b)) return moveRight();
            else return result;
        }

        else if (in_box < b.getDataLength())
        {
            if (dbg) System.out.println ("moveRight within token case");
            // In the middle of a token the cursor moves one character.
            return toRightInBox();
        }

        else // Handle the case where we move to the right sibling
        {
            if (dbg) System.out.println ("moveRight between boxes case");
            // At the end of a token that has a right sibling, toRight crosses into that sibling.
            return toRight();
        }
    }

    public boolean  toRightInBox()
    {
        // Returns false at the end of the box; success also clears the left-edge flag.
        if (in_box >= b.getDataLength()) return false;
        in_box++;
        at_begin = false;
        return true;
    }

    /**
     * Requires a right sibling. The cursor moves into it and then down to a position past its
     * first element.
     */
    public boolean toRight()
    {
        if (dbg) System.out.println ("toRight not rightmost child case");
        eq.root.clearSelection();
        // setBox first places the cursor at the end of the sibling; the enter calls below adjust
        // that.
        setBox (b.getParent().getChild(b.box_id+1));

        boolean result = true;

        boolean toReturn=placeholderCheck (false);

        if (!toReturn)
        {
            // On a token, enter(false) sets offset 0 for a first child, or 1 (the whole length for
            // an MO), and returns false.
            result &= enter (false);
        }

        while (result && ! validInsertionPoint (b))
        {
            result &= enter (false);
        }

        text_mode_check();
        return result;
    }

    /**
     * Defaults to entering from the left.
     */
    public boolean enter()
    {
        return enter (false);
    }

    /**
     * Return true if successful operation.
     *
     */
    public boolean enter (boolean goingLeft)
    {

        // Descends one level, taking the leftmost or rightmost child. Returns false on a token,
        // and callers' while loops use that to stop.
        if (dbg) System.out.println ("enter (goingLeft=" + goingLeft + ") box=" + b);
        eq.root.clearSelection();

        // A token cannot be entered; only a rightward entry changes the offset within it.
        if (b.getNumChildren() == 0)
        {
            if (dbg) System.out.println ("enter found no children to go into");

            // A box without children cannot be entered; when moving right,
            // reposition within it instead.
            if (! goingLeft)
            {
                // A first child is entered at its start; other tokens at offset 1, or after a
                // whole MO.
                if (b.box_id == 0)
                {
                    at_begin = true;
                    in_box = 0;
                }

                else
                {
                    at_begin = false;
                    if (b instanceof MO)
                    {
                        in_box = b.getDataLength();
                    }
                    else
                    {
                        in_box = 1;
                    }
                }
            }

            // Redraws even though nothing was entered, so the offset change above is shown.
            eq.redraw();
            eq.repaint();
            return false;
        }
        else // we have children
        {
            if (b instanceof MTable) // Will move to the middle matrix row
            {
                if (dbg) System.out.println ("enter moving cursor to middle matrix row");
                // Middle row by integer division: 3 rows give row 1, 4 rows give row 2. The
                // caller's loop then continues into that row.
                int box_position= b.getNumChildren() / 2;
                setBox (b.getChild (box_position));
            }

            else if (b instanceof MAction)
            {
                // Reads attribute 46 and compares it with "toggle".
                String toggle=b.getAttributeByIndex (46);
                if (dbg) System.out.println ("looking at MAction in enter()");

                /* this is the toggle case */
                if ("toggle".equals (toggle))
                {
                    /* Enter behavior for toggles should enter the ACTIVE child. */
                    if (dbg) System.out.println ("enter moving cursor into active child");
                    // The active_toggle index picks the child, and entering recurses so the cursor
                    // never rests on the MAction itself.
                    int active_toggle=((MAction)b).active_toggle;
                    setBox (b.getChild (active_toggle));
                    return enter (goingLeft);
                }
                else
                {
                    if (dbg) System.out.println ("enter moving cursor into only child");
                    setBox (b.getChild (0));
                    return enter (goingLeft);
                }
            }
            else if (goingLeft)
            {
                if (dbg) System.out.println ("enter moving cursor to rightmost child");
                // Entering from the right takes the last child.
                setBox (b.getChild (b.getNumChildren()-1));

                // May switch to another child or call leave(); the offset below is set in either
                // case.
                placeholderCheck (goingLeft);

                at_begin = false;
                if (b instanceof Template)
                {
                    in_box = 1;
                }
                else
                {
                    in_box = b.getDataLength();
                }
            }
            else
            {
                if (dbg) System.out.println ("enter moving cursor to leftmost child");
                // Entering from the left takes the first child, at its left edge.
                setBox (b.getChild (0));
                at_begin = true;
                in_box = 0;
            }
        }

        // Now check to see if the new box is a template.
        text_mode_check();

        return true;
    }

    /**
     * Defaults to leaving toward the right.
     */
    public boolean leave()
    {
        return leave (false);
    }

    /**
     * Climbs from b to its parent, then places the cursor beside or at the edge of that parent
     * according to the direction. Returns false when the parent is top level.
     */
    public boolean leave (boolean goingLeft)
    {
        eq.root.clearSelection();

        // This is the grandparent of b; a null one or a plain Box means b's parent is a top-level
        // row, and leaving is refused.
        Box parent = b.getParent().getParent();
        if (dbg) System.out.println ("leave: box=" + b.getClass().getName() + " par=" + b.getParent().getClass().getName() + " gpar=" + parent.getClass().getName() + " gp=" + parent);
        if (parent == null || parent.getClass().getName().equals ("welmefen.schema.Box"))
        {
            if (dbg) System.out.println ("refusing to leave");
            eq.redraw();
            eq.repaint();
            return false;
        }
        else if (parent.getClass().getName().equals ("welmefen.schema.MStyle"))
        {
            // An MStyle whose own parent is top level acts as part of the top level, and is not
            // left either.
            Box gp = parent.getParent();
            if (gp == null || gp.getClass().getName().equals ("welmefen.schema.Box"))
            {
                if (dbg) System.out.println ("refusing to leave top-level style wrapper");
                eq.redraw();
                eq.repaint();
                return false;
            }
        }

        // b becomes the former parent; in the branches below, parent is that box's parent.
        setBox (b.getParent());
        if (dbg) System.out.println ("leave setting box to " + b + " box_id=" + b.box_id);

        // An MAction is left entirely.
        if (parent instanceof MAction)
        {
            // An MAction never holds the cursor, so leave again in the same direction.
            if (dbg) System.out.println ("leave() is intervening with MAction");
            return leave (goingLeft);
        }
        else if (parent.getClass().getName().equals ("welmefen.schema.MStyle"))
        {
        }

        // Now we have moved up a level
        if (goingLeft)
        {
            // The box just reached has a left sibling; some layouts climb further instead of
            // stopping beside it.
            if (b.box_id > 0)
            {
                if (parent instanceof MUnder && b.box_id == 1)
                {
                    // Cases that climb again: child 1 of MUnder, children 1 and up of MUnderover,
                    // any child of MRoot, child 1 of MFrac, or an MTr row.
                    return leave (goingLeft);
                }
                else if (parent.getClass().getName().equals ("welmefen.schema.MUnderover") && b.box_id>=1)
                {
                    return leave (goingLeft);
                }
                else if (parent.getClass().getName().equals ("welmefen.schema.MRoot"))
                {
                    return leave (goingLeft);
                }
                else if (parent instanceof MFrac && b.box_id == 1)
                {
                    return leave (goingLeft);
                }
                else if (b instanceof MTr)
                {
                    return leave (goingLeft);
                }
                else
                {
                    if (dbg) System.out.println ("leave moving cursor over to left sibling of parent");
                    // Stops at the end of the left sibling; placeholderCheck may redirect it, and
                    // the offset is then set to that box's end.
                    setBox (parent.getChild (b.box_id-1));
                    placeholderCheck (goingLeft);

                    at_begin = false;
                    in_box = b.getDataLength();
                }
            }
            else
            {
                if (dbg) System.out.println ("leave moving cursor over to left edge of parent");
                // A first child leaves the cursor at the left edge of the box just reached.
                placeholderCheck (goingLeft);

                at_begin = true;
                in_box = 0;
            }
        }
        else
        {
            // Leaving right past a table row climbs again so the cursor exits the row.
            if (b instanceof MTr)
            {
                return leave (goingLeft);
            }

            if (dbg) System.out.println ("leave moving cursor to right edge of parent");
            at_begin = false;
            in_box = b.getDataLength();
        }

        // Now that leave() is finishing, correct for a possible template.
        text_mode_check();

        return true;
    }

    /**
     * Moves to the box above via getUpperNeighbor and descends into it from the left; returns
     * false if none is found.
     */
    public boolean moveUp()
    {
        Box b2 = getUpperNeighbor (b);
        if (b2 != null)
        {
            setBox (b2);
            boolean result = true;
            result &= enter (false);

            while (result && ! validInsertionPoint (b))
            {
                result &= enter (false);
            }
            text_mode_check();
            return result;
        }
        return false;
    }

    /**
     * Climbs from b until an ancestor sits in a layout with a box above it. Returns null near the
     * top of the tree or at a table's top row.
     */
    private Box getUpperNeighbor (Box b)
    {
        Box parent = b.getParent();
        String pclass = parent.getClass().getName();

        // A grandparent with no parent means b is at the top level.
        if (parent.getParent().getParent() == null) return null;
        else if ((parent instanceof MFrac && b.box_id == 1)
            || (parent instanceof MUnder && b.box_id == 1)
            || (parent instanceof MAction && (b.box_id == 1 && ((MAction)parent).type == 2 && ((MAction)parent).getEditMode()))
            || (pclass.equals ("welmefen.schema.MUnderover") && b.box_id == 1))
        {
            // Child 1 moves up to child 0 in MFrac, MUnder and MUnderover, and in an MAction of
            // type 2 in edit mode.
            return parent.getChild (0);
        }
        else if (pclass.equals ("welmefen.schema.MRoot") && b.box_id == 0)
        {
            // In MRoot, child 0 moves up to child 1.
            return parent.getChild (1);
        }
        else if ((parent instanceof MOver && b.box_id == 0)
            || (pclass.equals ("welmefen.schema.MSubsup") && b.box_id <= 1)
            || (pclass.equals ("welmefen.schema.MUnderover") && b.box_id == 0))
        {
            // Child 0 of MOver or MUnderover, and children 0 and 1 of MSubsup, move up to child 2.
            return parent.getChild (2);
        }
        else if (parent instanceof MTd)
        {
            // Within a table cell the column is kept; a null from the top row ends the search
            // without climbing further.
            return moveMtdUp(b);
        }
        else return getUpperNeighbor (parent);
    }

    /**
     * Mirror of moveUp, using getLowerNeighbor.
     */
    public boolean moveDown()
    {
        Box b2 = getLowerNeighbor (b);

        if (dbg) System.out.println ("moveDown found lowerNeighbor=" + b2);

        if (b2 != null)
        {
            setBox (b2);
            if (dbg) System.out.println ("moveDown should tunnel now");
            boolean result = true;
            result &= enter (false);

            while (result && ! validInsertionPoint (b))
            {
                result &= enter (false);
            }

            text_mode_check();
            return result;
        }
        return false;
    }

    /**
     * Mirror of getUpperNeighbor: the same layouts, mapped downward.
     */
    private Box getLowerNeighbor (Box b)
    {
        Box parent = b.getParent();
        String pclass = parent.getClass().getName();

        if (parent.getParent().getParent() == null)
        {
            if (dbg) System.out.println ("gln thinks its at the top -- returning null");
            return null;
        }
        else if ((parent instanceof MFrac && b.box_id == 0)
            || (parent instanceof MUnder && b.box_id == 0)
            || (parent instanceof MAction && (b.box_id == 0 && ((MAction)parent).type == 2 && ((MAction)parent).getEditMode()))
            || (pclass.equals ("welmefen.schema.MSubsup") && b.box_id == 0)
            || (pclass.equals ("welmefen.schema.MUnderover") && b.box_id == 0))
        {
            // Child 0 moves down to child 1 in MFrac, MUnder, MSubsup and MUnderover, and in a
            // type-2 MAction in edit mode.
            return parent.getChild (1);
        }
        else if (pclass.equals ("welmefen.schema.MRoot") && b.box_id == 1)
        {
            // In MRoot, child 1 moves down to child 0.
            return parent.getChild (0);
        }
        else if ((parent instanceof MOver && b.box_id == 2)
            || (pclass.equals ("welmefen.schema.MUnderover") && b.box_id == 2))
        {
            // Child 2 of MOver or MUnderover moves down to child 0.
            return parent.getChild (0);
        }
        else if (pclass.equals ("welmefen.schema.MSubsup") && b.box_id == 2)
        {
            // Child 2 of MSubsup moves down to child 1.
            return parent.getChild (1);
        }
        else if (parent instanceof MTd)
        {
            return moveMtdDown(b);
        }
        else return getLowerNeighbor (parent);
    }

    /**
     * Removes what lies left of the cursor: the selection if cutSelected returns one, otherwise a
     * character, a whole single-character token, or it highlights a container.
     */
    public boolean backSpace()
    {
        if (dbg) System.out.println ("\nbackSpace cursor starts on box " + b + " at_begin=" + at_begin + " in_box=" + in_box);
        // A selection, if present, is cut and deleted instead.
        Box bToDelete = eq.root.cutSelected();
        if (dbg) System.out.println ("backspace got " + bToDelete + " from cutSelected()");
        // At a left edge with no selection, nothing lies to the left, and the result is false.
        if (bToDelete == null)
        {
            if (! at_begin)
            {
                // Tokens longer than one character lose one character; a token of length one falls
                // through to the branch that removes the whole box.
                if (b.getDataLength() > 1)
                {
                    if (dbg) System.out.println ("pre del In position " + in_box + " of " + b.getDataLength() + ", in a box: " + b.getClass().getName());

                    if (in_box < 1)
                    {
                        return false;
                    }

                    // Removes the character before the gap. Example: "abc" with in_box 2 removes
                    // index 1, leaving "ac" with in_box 1.
                    b.remove_datum (in_box-1);
                    in_box--;

                    if (dbg) System.out.println ("post del In position " + in_box + " of " + b.getDataLength() + ", in a box: " + b.getClass().getName());

                }
                // A container is only highlighted, not deleted outright.
                else if (b.getNumChildren() > 0)
                {
                    // A container is only marked, as selection and in reverse video, not removed.
                    highLight (b);
                    eq.redraw();
                    eq.repaint();
                    return true;
                }
                else
                {
                    // A childless box with at most one character is removed as a box.
                    return boxDelete();
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return boxDelete (bToDelete);
        }

        return true;
    }

    /**
     * Removes what lies right of the cursor: the selection, the next character, or it moves into
     * the next box and reuses backSpace.
     */
    public boolean delete()
    {
        if (dbg) System.out.println ("\ndelete cursor starts on box " + b + " at_begin=" + at_begin + " in_box=" + in_box);

        Box bToDelete = eq.root.cutSelected();
        if (bToDelete == null)
        {
            // remove_datum(in_box) removes the character after the gap; a false result means there
            // was none.
            if (b != null && b.remove_datum (in_box))
            {
                if (dbg) System.out.println ("deleted datum b.dl=" + b.getDataLength() + " in_box=" + in_box + " box=" + b + " b.nc=" + b.getNumChildren());

                // A token emptied from offset 0 is removed entirely.
                if (b.getDataLength() == 0 && in_box == 0 && b.getNumChildren() == 0)
                {
                    if (dbg) System.out.println ("and then removing box");

                    boolean result = boxDelete();
                    if (!result) return result;

                    in_box = 0;
                }

                if (dbg) System.out.println ("returning after datum delete");
                return true;
            }

            // At the end of a box, the next sibling, if any, is what gets deleted.
            if (b.box_id < b.getParent().getNumChildren()-1)
            {
                Box newbox = b.getParent().getChild (b.box_id+1);

                if (dbg) System.out.println ("next box delete:" + newbox);

                if (newbox.getNumChildren() > 0)
                {
                    // A next container is only highlighted, as in backSpace.
                    highLight (newbox);
                    eq.redraw();
                    eq.repaint();
                    return true;
                }
                else
                {
                    if (dbg) System.out.println ("moveRight and backSpace");
                    // For a next token, step one character into it and then delete backwards,
                    // which removes its first character.
                    moveRight();
                    return backSpace();
                }
            }
            else
            {
                return false;
            }
        }
        else
        {
            return boxDelete (bToDelete);
        }

    }

    /**
     * Removes the current box.
     */
    public boolean boxDelete()
    {
        return boxDelete (null);
    }

    /**
     * Detaches b_in (or the current box when b_in is null), lets the equation fix templates, then
     * picks where the cursor goes and merges neighbouring tokens.
     */
    public boolean boxDelete (Box b_in)
    {
        Box oldbox = null;

        if (b_in == null)
        {
            if (b == null) return false;
            if (b.getParent() == null) return false;
            // Removal uses box_id, so the cursor box must still be at that index in its parent.
            oldbox = b.getParent().removeChildAt (b.box_id);
        }
        else
        {
            oldbox = b_in;
        }

        // Templates in the removed subtree are dropped, and insertNecessaryTemplates may return a
        // box for the cursor.
        eq.recursiveRmTemplate (oldbox);
        Box tmp_b = eq.insertNecessaryTemplates (oldbox);

        if (tmp_b == null)
        {
            if (oldbox.getParent() instanceof MTable)
            {
                // Within a table, the cursor returns to the saved row and column, clamped to the
                // table's current size.
                int savedrow = ((MTable)oldbox.getParent()).savedCursorTop;
                int savedcol = ((MTable)oldbox.getParent()).savedCursorLeft;
                cutLastrow = false;
                cutLastcol = false;

                // setting the cursor row and column
                if (savedrow > (oldbox.getParent().getNumChildren()-1))
                {
                    // Clamping after row removal: savedrow 3 with 3 rows becomes 2, and cutLastrow
                    // is set.
                    savedrow = oldbox.getParent().getNumChildren()-1;
                    cutLastrow = true;
                }

                if (savedcol > (oldbox.getParent().getChild (savedrow).getNumChildren()-1))
                {
                    // The column is clamped against the chosen row; cutLastcol records that it
                    // was.
                    savedcol = oldbox.getParent().getChild (savedrow).getNumChildren()-1;
                    cutLastcol = true;
                }

                // The cursor goes to the first child of the cell at the clamped row and column.
                tmp_b = oldbox.getParent().getChild (savedrow).getChild (savedcol).getChild (0);

            }
            else
            {
                // Outside a table, the cursor goes to the removed box's left neighbour, at its
                // right side.
                tmp_b = oldbox.getParent().getChild (oldbox.box_id-1);
                at_begin = false;
            }
        }
        // If no box was chosen yet, fall back to the box now at the removed index, and then to the
        // parent.
        if (tmp_b == null)
        {
            tmp_b = oldbox.getParent().getChild (oldbox.box_id);
        }
        if (tmp_b==null)
        {
            tmp_b = oldbox.getParent();
        }

        // setBox puts the cursor at the end of the chosen box before merging.
        setBox (tmp_b);

        // Merge the new cursor box with neighbouring tokens.
        eq.mergeBoxes();

        // When the first child was removed, the cursor sits at the start of the new box instead.
        if (oldbox.box_id == 0)
        {
            in_box = 0;
            at_begin = true;
        }

        eq.root.clearSelection();

        return true;
    }

    /**
     * this function will highlight the boxes for use with deletion
     * similar to the highlight commands, but just highlight
     * current parent box and all children beneath it (recursively)
     */
    private void highLight (Box box)
    {
        // Horizontal extent used to widen the selection's leftmost and rightmost boxes.
        int lowX = box.absleft;
        int highX = lowX + box.getWidth();

        // Marks that a selection exists, which the next move or delete acts on.
        eq.haveSelection = true;

        // The box is shown in reverse video; its children get the same treatment by recursion
        // below.
        box.setReverseVideo (true);

        if (eq.leftmostSelection == null || lowX < eq.leftmostSelection.absleft)
            eq.leftmostSelection = box;

        if (eq.rightmostSelection == null || highX > (eq.rightmostSelection.absleft+eq.rightmostSelection.getWidth()))
            eq.rightmostSelection = box;

        // Recurses over display children, so every visible descendant is marked too.
        for (int i=0; i < box.getNumDisplayChildren(); i++)
        {
            highLight (box.getChild (i));
        }
    }

    /**
     * Descends toward the leftmost leaf.
     */
    public void tunnel()
    {
        tunnel (false);
    }

    /**
     * Descends while bits 1 and 2 of type are both clear and the box has children; text mode is
     * set once, at the final box.
     */
    public void tunnel (boolean goingLeft)
    {
        if (dbg) System.out.println ("tunnel() into " + b);

        // Both bits clear and at least one child are needed to go down another level.
        if ((b.type & 2) == 0 && (b.type & 1) == 0 && b.children.size() > 0)
        {
            if (goingLeft)
            {
                setBox (b.getChild (b.children.size()-1));
            }
            else
            {
                setBox (b.getChild (0));
            }

            tunnel (goingLeft);
        }
        else
        {
            text_mode_check();
        }
    }

    /**
     * Returns the cell in the same column one row up, or null on the top row. Example: a cell in
     * row 2, column 1 gives row 1, column 1.
     */
    public Box moveMtdUp(Box b)
    {
        if (dbg) System.out.println ("entering moveMtdUp");
        Box parent = b.getParent(); // the enclosing cell
        int current_row = parent.box_id; // position of the cell within its row
        int current_table = parent.getParent().box_id; // position of the row within the table

        // The row index must be above 0 for a row to exist above.
        if (current_table > 0)
        {
            return parent.getParent().getParent().getChild (current_table-1).getChild (current_row);
        }
        else // already on the top row
        {
            return null;
        }
    }

    /**
     * Returns the cell in the same column one row down, or null on the last row.
     */
    public Box moveMtdDown(Box b)
    {
        if (dbg) System.out.println ("entering moveMtdDown");
        Box parent = b.getParent(); // the enclosing cell
        int current_row = parent.box_id; // position of the cell within its row
        int current_table = parent.getParent().box_id; // position of the row within the table
        // The row index is compared with the number of rows in the table.
        if (current_table < (parent.getParent().getParent().getNumChildren()-1) ) // not on the lowest row
        {
            return parent.getParent().getParent().getChild (current_table+1).getChild (current_row);
        }
        else // already on the lowest row
        {
            return null;
        }
    }

    /**
     * Usual box paint method.
     */
    public void paint (Graphics g)
    {
        if (dbg) System.out.println ("\n--------");
        if (dbg)
        {
            System.out.println ("painting cursor box=" + b);
            System.out.println ("at_begin=" + at_begin);
            System.out.println ("my_view=" + b.my_view);
        }

        // Draws the cursor, reports its rectangle to listeners, and outlines the parent box; the
        // drawing offsets are shifted onto the line of a line-broken equation.
        int width = b.getWidth();
        Box p = b.getParent();
        int absleft = b.absleft;
        int ofx = b.my_view.canvas_xoff;
        int ofy = b.my_view.canvas_yoff;
        int in_offset = 0;
        int lineEnd = -1;
        int newLine = 1;
        // Each line wrapped by a break moves the drawing down by the root height plus 5 pixels.
        int lineStep = 5 + b.my_view.root.getHeight();

        // Move the drawing offsets onto the line that holds the box.
        for (int i=0; i < b.my_view.breaks.size(); i++)
        {
            // A negative break entry counts by its absolute value.
            Integer brk = (Integer) b.my_view.breaks.elementAt (i);
            int brkval;
            if (brk.intValue() < 0)
                brkval = -brk.intValue();
            else
                brkval = brk.intValue();

            // Remember where the current line ends
            if (newLine != 0)
            {
                // After each line shift, the next break seen marks where the current line ends.
                lineEnd = brkval;
                newLine = 0;
            }

            if (dbg) System.out.println ("looking at break[" + i + "]=" + brkval + " absleft=" + absleft);

            // The left spacing of a following MO, or else of this MO, lets a break inside that
            // spacing count as before the box.
            int lSpace = 0;
            if (p != null && b.box_id < p.getNumChildren()-1)
            {
                Box next = p.getChild (b.box_id+1);
                if (next instanceof MO)
                {
                    lSpace = ((MO)next).getLSpace();
                }
            }
            if (b instanceof MO && lSpace == 0)
            {
                lSpace = ((MO)b).getLSpace();
            }

            // Example: breaks 300, 600, absleft 350, lSpace 0: the first break shifts ofx by -300
            // and one line down; 600 > 350 does not, so lineEnd is 600.
            if (brkval <= absleft + lSpace)
            {
                ofx = b.my_view.canvas_xoff - brkval;
                ofy += lineStep;
                newLine = 1;
            }
        }
        // When the last break was consumed, the line has no end limit.
        if (newLine == 1)
        {
            lineEnd = 100000;
        }

        // Horizontal offset of the cursor inside the box
        if (b.kind != 1 && b.kind != 2 && !(b instanceof MText))
        {
            // Boxes other than kind 1, kind 2 and MText put the cursor before the whole box, or
            // after it when not at the left edge.
            if (!at_begin)
            {
                in_offset = width;
            }
        }
        else
        {
            // Kind 1, kind 2 and MText place the cursor after in_box characters.
            in_offset = b.getDataWidth (in_box);
        }

        int height;
        int abstop;
        // Kind 4 boxes, MFrac and MTr take their own height; other boxes are measured from their
        // parent.
        if (b.kind != 4 && !(b instanceof MFrac) && !(b instanceof MTr))
        {
            // Boxes other than MI, MN and an unstretched MO span the whole parent height.
            if (!(b instanceof MI) && !(b instanceof MN) && (!(b instanceof MO) || ((MO)b).isStretched()))
            {
                height = p.getHeight();
                abstop = p.abstop;
            }
            else if (p.getAscent() > 1.7 * b.getXHeight() && p.getDescent() > 0.7 * b.getXHeight())
            {
                // Tall parent: limit the cursor to the height of the token itself.
                float ascentRatio = (float) p.getAscent() / b.getXHeight();
                float descentRatio = (float) p.getDescent() / b.getXHeight();
                // Example: x-height 10, parent abstop 0, ascent 40 and descent 15 gives height 24
                // and top 23, so the line runs 17 pixels above the baseline and 7 below.
                height = (int) (2.4 * b.getXHeight());
                // The top is placed 1.7 x-heights above the parent's baseline (abstop plus
                // ascent).
                abstop = p.abstop + p.getAscent() - (int) (1.7 * b.getXHeight());
            }
            else
            {
                height = p.getHeight();
                abstop = p.abstop;
            }
        }
        else
        {
            height = b.getHeight();
            abstop = b.abstop;
        }

        // Boxes without height still get a visible cursor.
        if (height < 1)
        {
            // A box with no height gets a 20-pixel line ending at its top.
            height = 20;
            abstop -= height;
        }

        g.setColor (pickGoodColor());
        // Two adjacent lines give a cursor 2 pixels wide, matching the rectangle built below.
        g.drawLine (absleft + in_offset + ofx - 1, abstop + ofy, absleft + in_offset + ofx - 1, abstop + height + ofy);
        g.drawLine (absleft + in_offset + ofx, abstop + ofy, absleft + in_offset + ofx, abstop + height + ofy);

        // Get the rectangle of the vertical cursor line.
        Rectangle curLoc = new Rectangle (absleft + in_offset + ofx - 1, abstop + ofy, 2, height);

        // clListeners must be synchronized.
        if (clListeners.size() > 0 && !curLoc.equals(cursorLoc))
        {
            // cursorLoc starts null, so the first paint with listeners always notifies; each
            // listener gets its own event.
            synchronized (clListeners)
            {
                for (int i = 0; i < clListeners.size(); i++)
                {
                    ((CursorLocationListener)clListeners.elementAt(i)).cursorLocationChanged(new CursorLocationEvent(this, curLoc));
                }
            }
        }
        // Saved so the next paint can tell whether the cursor moved.
        cursorLoc = curLoc;

        if (dbg) System.out.println ("absleft=" + absleft + " in_offset=" + in_offset + " ofx=" + ofx);
        if (dbg) System.out.println ("drawing cursor at" + (absleft + in_offset + ofx) + ", " + (abstop + ofy) + ", " + (absleft + in_offset + ofx) + ", " + (abstop + height + ofy));

        if (b instanceof MText)
        {
            // Short horizontal bars at the top and bottom give an MText cursor an I-beam shape.
            g.drawLine (absleft + in_offset + ofx - 3, abstop + ofy, absleft + in_offset + ofx + 2, abstop + ofy);
            g.drawLine (absleft + in_offset + ofx - 3, abstop + ofy - 1, absleft + in_offset + ofx + 2, abstop + ofy - 1);
            g.drawLine (absleft + in_offset + ofx - 3, abstop + height + ofy, absleft + in_offset + ofx + 2, abstop + height + ofy);
            g.drawLine (absleft + in_offset + ofx - 3, abstop + height + ofy + 1, absleft + in_offset + ofx + 2, abstop + height + ofy + 1);
        }
        // Underline a token when the cursor is inside it.
        else if ((b.kind == 1 && in_box < b.getDataLength() && in_box > 0)
            || (b.kind == 2 && in_box < b.getDataLength() && in_box > 0))
        {
            // Kind 1 and kind 2 tokens are underlined only while the cursor is strictly inside
            // them.
            g.drawLine (absleft + ofx, abstop + height + ofy, absleft + width + ofx, abstop + height + ofy);
            g.drawLine (absleft + ofx, abstop + height + ofy + 1, absleft + width + ofx, abstop + height + ofy + 1);
        }

        // Outline the parent box
        if (p != null && p.getSyntaxInfo() == null)
        {
            // The outline is drawn only when the parent has no syntax info, and it is drawn in XOR
            // mode.
            g.setXORMode (Color.lightGray);
            g.setColor (Color.white);
            if (dbg)
            {
                System.out.println ("\n***********************");
                System.out.println ("drawing outline for " + b);
                System.out.println ("Its parent is " + p);
                System.out.println ("Its EEquation is " + b.my_view);
            }
            // An outline that would run past the line end is cut there and closed with a vertical
            // edge.
            if (p.absleft + ofx + p.getWidth() > lineEnd)
            {
                // Clip the outline at the end of the line
                int temp = lineEnd - p.absleft;
                g.drawRect (p.absleft + ofx, p.abstop + ofy, temp, p.getHeight());
                g.drawLine (p.absleft + ofx + temp, p.abstop + ofy,
                        p.absleft + ofx + temp, p.abstop + ofy + p.getHeight());
            }
            else
            {
                g.drawRect (p.absleft + ofx, p.abstop + ofy, p.getWidth(), p.getHeight());
            }
        }
    }

    public String toString()
    {
        // Renders the cursor's box as its opening markup followed immediately by its closing tag.
        StringBuffer buf = new StringBuffer();
        buf.append (b.make_head()).append ("</").append (b.make_tag()).append (">");
        return buf.toString();
    }

    /**
     * Check to see if the current box is a valid insertion point.
     */
    private boolean validInsertionPoint (Box b)
    {
        // Only children of MRow or MTd, including subclasses, can hold the cursor after a move.
        if (b.getParent () instanceof MRow)
        {
            return true;
        }
        else if (b.getParent () instanceof MTd)
        {
            return true;
        }

        return false;
    }

    /**
     * Set the equation's text mode depending on whether the cursor is on a template.
     */
    private void text_mode_check()
    {
        // Does nothing until setEEquation has run.
        if (eq != null)
        {
            // The test matches the exact Template class only, so a subclass gets text mode 1.
            if (b.getClass().getName().equals ("welmefen.editor.Template"))
            {
                eq.text_mode = 2;
                eq.setCurrentTemplate ((Template)b);
            }
            else
            {
                eq.text_mode = 1;
            }
        }
    }

    /**
     * Adjusts the cursor within script, fraction and root layouts after it lands on a child. It
     * returns true only when it has called leave(), which tells callers to stop descending.
     */
    private boolean placeholderCheck (boolean goingLeft)
    {
        int newid = b.box_id;
        String p = b.getParent().getClass().getName();

        if (p.equals ("welmefen.schema.MSup"))
        {
            // In MSup, child 1 is skipped toward child 0 when going left, or child 2 when going
            // right.
            if (newid == 1)
            {
                if (dbg) System.out.println ("doing msup correction ");
                if (goingLeft) newid--;
                else newid++;
            }
        }

        else if (p.equals ("welmefen.schema.MOver"))
        {
            if (dbg) System.out.println ("doing mover correction ");
            // In MOver, going right from child 1 or later leaves the whole layout; going left,
            // child 1 leaves and child 2 moves to child 0.
            if (newid >= 1 && !goingLeft){
                leave (false);
                return true;
            }
            else if (goingLeft)
            {
                if (newid==1){
                    leave (goingLeft);
                    return true;
                }
                else if (newid == 2) newid = 0;
            }
        }

        else if (p.equals ("welmefen.schema.MSub"))
        {
            // In MSub, child 2 leaves when going right and moves to child 1 when going left.
            if (newid == 2)
            {
                if (dbg) System.out.println ("doing msub correction");
                if (!goingLeft){
                    leave (goingLeft);
                    return true;
                }
                else newid--;
            }
        }

        else if (p.equals ("welmefen.schema.MUnder"))
        {
            if (dbg) System.out.println ("doing munder correction newid=" + newid);

            // In MUnder, going right from child 1 or later leaves; going left, child 2 moves to
            // child 0.
            if (newid >= 1 && !goingLeft)
            {
                if (dbg) System.out.println ("leaving...");
                leave (false);
                return true;
            }
            else if (goingLeft)
            {
                if (newid == 2) newid = 0;
            }
        }

        else if (p.equals ("welmefen.schema.MSubsup"))
        {


            if (dbg) System.out.println ("doing MSubsup superscript correction");
            // In MSubsup, child 1 is skipped to its neighbour in the direction of travel, and
            // going right from child 2 leaves.
            if (b.box_id == 1)
            {
                if (goingLeft) newid--;
                else newid++;
            }

            // leave case
            else if (b.box_id == 2 && !goingLeft)
            {
                leave (goingLeft);
                return true;
            }

        }

        else if (p.equals ("welmefen.schema.MUnderover"))
        {
            if (dbg) System.out.println ("doing Underover correction ");
            // In MUnderover, any child after the first goes to child 0 when going left and leaves
            // when going right.
            if (b.box_id >= 1 && goingLeft)
            {
                newid = 0;
            }
            // leave case
            else if (b.box_id >= 1 && !goingLeft)
            {
                leave (goingLeft);
                return true;
            }
        }

        else if (p.equals ("welmefen.schema.MSqrt"))
        {
            if (dbg) System.out.println ("doing msqrt correction ");
            // In MSqrt, child 1 leaves when going right and moves to child 0 when going left.
            if (b.box_id == 1)
            {
                if (!goingLeft) {
                    leave (goingLeft);
                    return true;
                }
                else newid--;
            }
        }

        else if (p.equals ("welmefen.schema.MRoot"))
        {
            if (dbg) System.out.println ("doing mroot correction ");
            // In MRoot, child 1 moves to child 0 going left and leaves going right.
            if (goingLeft)
            {
                if (b.box_id == 1)
                {
                    newid = 0;
                }
            }
            else if (b.box_id == 1 && !goingLeft){
                leave (false);
                return true;
            }
        }

        else if (p.equals ("welmefen.schema.MFrac"))
        {

            // In MFrac, child 1 moves to child 0 going left and leaves going right.
            if (b.box_id == 1 && goingLeft) newid--;
            else if (b.box_id == 1 && !goingLeft) {
                leave (false);
                return true;
            }

        }

        // A changed index moves the cursor to the end of that sibling via setBox.
        if (newid != b.box_id) setBox (b.getParent().getChild (newid));
        return false;
    }

    /**
     * Picks a cursor colour that stands out from the box colours; with focus lost, the foreground
     * colour is used as is.
     */
    private Color pickGoodColor(){
        Color bg=b.getBG();
        Color fg=b.getFG();
        // Without focus the cursor simply takes the foreground colour.
        if (!focus) return fg;
        if (bg==null || fg==null) return Color.red;
        int r1=bg.getRed();
        int r2=fg.getRed();
        int g1=bg.getGreen();
        int g2=fg.getGreen();
        int b1=bg.getBlue();
        int b2=fg.getBlue();
        boolean redColor1=false;
        boolean blueColor1=false;
        boolean redColor2=false;
        boolean blueColor2=false;
        // A colour counts as red when R > 200 and G, B < 100, and as blue when B > 200 and R, G <
        // 100.
        if (r1>200 && g1<100 && b1<100) redColor1=true;
        if (r2>200 && g2<100 && b2<100) redColor2=true;
        if (b1>200 && r1<100 && g1<100) blueColor1=true;
        if (b2>200 && r2<100 && g2<100) blueColor2=true;

      /* Distinguish between several fairly simple colors */
        if (redColor1)
        {
            // A red colour on either side gives blue, or green when the other side is blue.
            // Example: red background with white text gives blue; white on black gives red.
            return (blueColor2)?Color.green:Color.blue;
        }
        else if (redColor2)
        {
            return (blueColor1)?Color.green:Color.blue;
        }
        return Color.red;
    }

    /**
     * Only the cursor colour depends on focus.
     */
    public void lostFocus(){
        focus = false;
    }
    /**
     * With focus back, pickGoodColor again picks a contrasting colour.
     */
    public void gotFocus(){
        focus = true;
    }

}
