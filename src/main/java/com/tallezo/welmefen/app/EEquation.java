/*
 * Implements an editable equation on top of Equation, adding a cursor, insert and overwrite text
 * modes, a list of template placeholders kept apart from the box tree, and a one-step undo. Mouse
 * presses move the cursor, drags build a selection rectangle, TAB cycles through the templates,
 * and any other event goes to ah. insertBox, splitBox and mergeBoxes edit the tree around the
 * cursor. insertNecessaryTemplates fills a parent up to its minimum child count from the static
 * table. storeUndoInfo must run before an edit for undo to have something to restore; undo then
 * swaps in the saved tree, cursor, templates and input handler state.
 */
package com.tallezo.welmefen.app;

import java.awt.Event;
import java.awt.Graphics;
import java.util.Hashtable;
import java.util.Vector;

import com.tallezo.welmefen.editor.Cursor;
import com.tallezo.welmefen.editor.InputHandler;
import com.tallezo.welmefen.editor.Template;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MText;
import com.tallezo.welmefen.schema.MTr;

public class EEquation extends Equation {
  
  /**
   * setCursor sets this to the same object as cursor. It is painted after the boxes, but only
   * while there is no selection.
   */
  private Cursor post_paint_box; // box to paint after drawing boxes
  // static hash tables that hold children minimums and maximums for MathML boxes
  public static Hashtable minChildren = new Hashtable();
  /**
   * Both tables are keyed by the exact getClass().getName() string. insertNecessaryTemplates
   * unboxes its lookup directly, so any parent it is given must have a class listed in
   * minChildren.
   */
  public static Hashtable maxChildren = new Hashtable();
  
  // STATIC FINAL members
  public static final int INSERT_MODE = 1;
  public static final int OVERWRITE_MODE = 2;
  
  // PUBLIC members
  public Cursor cursor;
  /**
   * Set by insertBox and replaceCurrentTemplate and read by isTainted; storeUndoInfo and undo save
   * and restore it.
   */
  public boolean tainted = false;
  public int text_mode = INSERT_MODE;
  public InputHandler ih = null;
  public Vector templates = new Vector();
  /**
   * An index into templates, where -1 means none. It may drift out of range after removals, so
   * getCurrentTemplate and gotoCurrentTemplate check or clamp it.
   */
  public int current_template = -1;
  public boolean atTop = false;        // at toplevel (ready for input)?
  
  //EEQ: save all of the above for undo().
  Box lastRoot, lastTop, lastCursor;
  boolean lastTainted;
  int lastTextMode;
  Vector lastTemplates;
  boolean lastAtTop;
  int lastCurrentTemplate;
  boolean lastCursorAtEnd, lastCursorAtBegin;
  int lastInBox;
  boolean lastCursorAddTemplate;
  boolean lastHaveSelection;
  /**
   * Stays false until the first storeUndoInfo, so undo does nothing before then.
   */
  boolean safeToRestore;
  
  static {
    // add entries for minimum children
    minChildren.put("com.tallezo.welmefen.schema.MI", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MN", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MO", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MText", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MS", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MFrac", new Integer(2));
    minChildren.put("com.tallezo.welmefen.schema.MSqrt", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MRoot", new Integer(2));
    minChildren.put("com.tallezo.welmefen.schema.MRow", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MStyle", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MError", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MPhantom", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MFenced", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MSub", new Integer(2));
    minChildren.put("com.tallezo.welmefen.schema.MSup", new Integer(2));
    minChildren.put("com.tallezo.welmefen.schema.MSubsup", new Integer(3));
    minChildren.put("com.tallezo.welmefen.schema.MUnder", new Integer(2));
    minChildren.put("com.tallezo.welmefen.schema.MOver", new Integer(2));
    minChildren.put("com.tallezo.welmefen.schema.MUnderover", new Integer(3));
    minChildren.put("com.tallezo.welmefen.schema.MMultiscripts", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.Box", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MTable", new Integer(0));
    minChildren.put("com.tallezo.welmefen.schema.MTr", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MTd", new Integer(1));
    minChildren.put("com.tallezo.welmefen.schema.MAction", new Integer(1));
    
    // add entries for maximum number of children
    maxChildren.put("com.tallezo.welmefen.schema.MI", new Integer(1));
    maxChildren.put("com.tallezo.welmefen.schema.MN", new Integer(1));
    maxChildren.put("com.tallezo.welmefen.schema.MO", new Integer(1));
    maxChildren.put("com.tallezo.welmefen.schema.MText", new Integer(1));
    maxChildren.put("com.tallezo.welmefen.schema.MS", new Integer(1));
    maxChildren.put("com.tallezo.welmefen.schema.MFrac", new Integer(2));
    maxChildren.put("com.tallezo.welmefen.schema.MSqrt", new Integer(1));
    maxChildren.put("com.tallezo.welmefen.schema.MRoot", new Integer(2));
    maxChildren.put("com.tallezo.welmefen.schema.MRow", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MStyle", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MError", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MPhantom", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MFenced", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MSub", new Integer(2));
    maxChildren.put("com.tallezo.welmefen.schema.MSup", new Integer(2));
    maxChildren.put("com.tallezo.welmefen.schema.MSubsup", new Integer(3));
    maxChildren.put("com.tallezo.welmefen.schema.MUnder", new Integer(2));
    maxChildren.put("com.tallezo.welmefen.schema.MOver", new Integer(2));
    maxChildren.put("com.tallezo.welmefen.schema.MUnderover", new Integer(3));
    maxChildren.put("com.tallezo.welmefen.schema.MMultiscripts", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.Box", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MTable", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MTr", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MTd", new Integer(256));
    maxChildren.put("com.tallezo.welmefen.schema.MAction", new Integer(256));
  }
  
  public EEquation() {
  }
  /**
   * Starts with an empty root and no edits, and is ready for input at top level.
   */
  public EEquation(Handler h) {
    handler = h;
    setRoot(new Box(this), new ContentBox(this));
    tainted = false;
    atTop = true;
    padding = 3;
  }
  public EEquation(Handler h, boolean atTop) {
    handler = h;
    setRoot(new Box(this), new ContentBox(this));
    tainted = false;
    this.atTop = atTop;
    padding = 3;
  }
  
  public void postPaint(Graphics g) {
    if(! haveSelection) {
      if(post_paint_box != null)
	post_paint_box.paint(g);
    }
  }
  
  // code to find an equivalent box copy
  public Box findMatching(Box box, Box copy, Box find) {
    // if we've hit the box, return its copy
    if(find == box)
      return copy;
    
    // keep track of the child we're looking at
    int child;
    Box nbox, ncopy, next;
    
    // Walks the original and the copy in step by child index, so the result sits at the same path
    // in the copy as find sits in box. For example, with find equal to
    // box.getChild(1).getChild(0), the result is copy.getChild(1).getChild(0). A null copy makes
    // getChild throw, which is caught so the search can continue; the result is null if find is
    // not under box.
    for(child = 0; child < box.getNumChildren(); child++) {
      nbox = box.getChild(child);
      try {
	ncopy = copy.getChild(child);
      } catch(NullPointerException e) {
	ncopy = null;
      }
      next = findMatching(nbox, ncopy, find);
      if(next != null) {
	return next;
      }
    }
    // not found
    return null;
  }
  
  
  // handle events for this panel
  public boolean handleEvent(Event e) {
    int coords[];
    
    // A ctrl-click while cutting is allowed sends the selection through root.printSelected to oh
    // instead of moving the cursor.
    if(allow_cut && e.id == Event.MOUSE_DOWN && oh != null && (e.modifiers & Event.CTRL_MASK) != 0) {
      root.printSelected("",oh);
    } else if(e.id == Event.GOT_FOCUS) {
      if(post_paint_box != null) {
	post_paint_box.gotFocus();
	repaint();
      }
    } else if(e.id == Event.LOST_FOCUS) {
      if(post_paint_box != null) {
	post_paint_box.lostFocus();
	repaint();
      }
    } else if(e.id == Event.MOUSE_DOWN) {
      // Focus is taken so that later key events, including TAB, reach this component.
      requestFocus();
      
      // clear selection if mouse button is down
      root.clearSelection();
      
      if(allow_cut) {
	cutstartx = e.x;
	cutstarty = e.y;
      }
      
      // move cursor to normalized position
      coords = normalVirtualCoords(e.x,e.y);
      // Repaints only when cursor.move reports that the cursor moved; the input handler's state
      // goes back to 0.
      if(cursor.move(coords[0],coords[1],root)) {
	if (ih != null)
	  ih.setState(0);
	redraw();
	repaint();
	handler.getComponent().repaint();
      }
      
      return true;
    } else if(allow_cut && e.id == Event.MOUSE_DRAG) {
      // draw rectangle for selection, and optionally calculate selection boxes
      cutendx = e.x;
      cutendy = e.y;
      // Both drag corners go through the same normalization as the cursor, so the rectangle and
      // the boxes share one coordinate space.
      coords = normalVirtualCoords(cutstartx,cutstarty);
      rectleft = coords[0];
      recttop = coords[1];
      coords = normalVirtualCoords(cutendx,cutendy);
      rectright = coords[0];
      rectbottom = coords[1];
      
      // flip coordinates so rectangle coordinates are always in x1,y1,x2,y2 order
      int temp;
      if(rectright < rectleft) {
	temp = rectleft;
	rectleft = rectright;
	rectright = temp;
      }
      if(rectbottom < recttop) {
	temp = rectbottom;
	rectbottom = recttop;
	recttop = temp;
      }
      
      // hilight boxes in selection rectangle
      hilight_change = false;
      haveSelection = false;
      leftmostSelection = null;
      rightmostSelection = null;
      hilight(root);
      if(hilight_change) {
	redraw();
	repaint();
	handler.getComponent().repaint();
      }
      
      return true;
      
    } else if(e.key == 9 && e.id == Event.KEY_PRESS) {
      // TAB key - move cursor to next template
      tab_template_boxes();
      if (ih != null) {
	ih.setState(0);
      }
      return true;
    }
    
    // Events not handled above go to ah; if it declines them as well, the default status text is
    // shown.
    if(! ah.handleAction(e))
      handler.showDefaultStatus();
    return false;
  }
  
  public void InsertBox(Box box) {
    // a publically visible insertBox
    insertBox(box);
  }
  
  public void insertBox(Box box) {
    Box parent, temp;
    
    // At top level the equation is empty, so the cursor box itself receives the child. Otherwise
    // the cursor box's parent does, falling back to the cursor box when it has no parent.
    if(atTop)
      parent = cursor.getBox();
    else {
      if (cursor.getParent() == null)
	parent = cursor.getBox();
      else
	parent = cursor.getParent();
    }
    
    // hack for handling TRs
    if(parent.getClass().getName().equals("com.tallezo.welmefen.schema.MTable") && !box.getClass().getName().equals("com.tallezo.welmefen.schema.MTr")) {
      temp = new MTr(parent);
      if(!box.getClass().getName().equals("com.tallezo.welmefen.schema.MTd")) {
	Box temp2;
	temp2 = new MTd(parent);
	temp2.insertChildAt(box,0);
	temp.insertChildAt(temp2,0);
	box = temp;
      } else {
	temp.insertChildAt(box,0);
	box = temp;
      }
    }
    
    // hack for handling TRs and TDs
    if(parent.getClass().getName().equals("com.tallezo.welmefen.schema.MTr") && !box.getClass().getName().equals("com.tallezo.welmefen.schema.MTd")) {
      temp = new MTd(parent);
      temp.insertChildAt(box,0);
      box = temp;
    }
    
    if(text_mode == INSERT_MODE) {
      // Inserts after the cursor box unless at top level or at its beginning. After an empty box
      // the cursor steps right; otherwise it moves to the new box's last child and leaves it.
      if(!atTop && !cursor.isAtBegin()) {
	parent.insertChildAt(box, cursor.getBox().box_id + 1);
	if(box.getNumChildren() == 0) {
	  cursor.toRight();
	} else {
	  cursor.setBox(box.getChild(box.getNumChildren()-1));
	  cursor.leave(false);
	}
      } else {
	// in insert mode, insert at this place
	parent.insertChildAt(box, cursor.getBox().box_id);
	cursor.setBox(box);
	cursor.setAtBegin(false);
      }
    } else if(text_mode == OVERWRITE_MODE) {
      // in overwrite mode, delete the child and insert
      // Business as usual (even for template boxes)
      Object obj;
      
      // Overwrite replaces the box at the cursor's index. Removing a Template shifts
      // current_template so it keeps naming the same template. Example: templates A, B, C with
      // current 2; overwriting B at index 1 makes current 1, which is still C.
      int pos = cursor.getBox().box_id;
      obj = parent.removeChildAt(pos);
      parent.insertChildAt(box, pos);
      cursor.setBox(box);
      
      if(cursor.isAtBegin())
	cursor.setAtBegin(false);
      
      if(obj != null && obj.getClass().getName().equals("com.tallezo.welmefen.editor.Template")) {
	if(templates.indexOf(obj) <= current_template)
	  current_template--;
	templates.removeElement(obj);
      }
    }
    if(atTop) {
      atTop = false;
    }
    tainted = true;
  }
  
  public void splitBox() {
    Box box = cursor.getBox();
    Box left, right, parent;
    String arbitrary, unary;
    int num_chars, i, inbox, pos;
    
    inbox = cursor.inBox();
    // Splits only text-like boxes (kind 1, kind 2 or MText), and only when the cursor is strictly
    // inside the data.
    if((box.kind == 1 || box.kind == 2 || (box instanceof MText))
       && (box.getDataLength() > inbox) && (inbox > 0)) {
      left = box.getCopy();
      right = box.getCopy();
      
      num_chars = 0;
      arbitrary = box.adata;
      unary = box.udata;
      // entity references count as a single character
      for(i = 0; num_chars < inbox; num_chars++, i++) {
	if(arbitrary.charAt(i) == '&') {
	  i = arbitrary.indexOf(';',i);
	}
      }
      
      left.setAData(arbitrary.substring(0,i));
      right.setAData(arbitrary.substring(i));
      left.setUData(unary.substring(0,inbox));
      right.setUData(unary.substring(inbox));
      left.setData();
      right.setData();
      
      parent = box.getParent();
      pos = box.box_id;
      parent.removeChildAt(pos);
      parent.insertChildAt(left, pos);
      parent.insertChildAt(right, pos+1);
      cursor.setBox(left);
    }
  }
  
  public boolean mergeBoxes() {
    Box box = cursor.getBox();
    Box p = box.getParent();
    int b = box.getBoxID();
    Box right = p.getChild(b+1);
    Box left  = p.getChild(b-1);
    Box newbox = null;
    
    // Merges with the right neighbour when both have the same kind and are kind 1 or 2, or are
    // MText whose udata is non-empty and does not start with 0xf385.
    if(right != null && box.kind == right.kind &&
       (box.kind == 1 || box.kind == 2 || (box instanceof MText && box.udata.length() > 0 && box.udata.charAt(0) != 0xf385 && right.udata.length() > 0 && right.udata.charAt(0) != 0xf385))) {
      
      // merge right
      newbox = box.getCopy();
      newbox.addData(right.adata);
      newbox.setData();
      // Removing index b twice drops the box and then the right neighbour, which has shifted into
      // b.
      p.removeChildAt(b);
      p.removeChildAt(b);
      p.insertChildAt(newbox, b);
      int pos  = cursor.inBox();
      cursor.setBox(newbox);
      cursor.setInBox(pos);
      box = newbox;
    }
    
    // Left merging uses box, which after a right merge is the merged box, and the left neighbour
    // captured before it.
    if(left != null && box.kind == left.kind &&
       (box.kind == 1 || box.kind == 2)) {
      
      // merge left
      newbox = left.getCopy();
      newbox.addData(box.adata);
      newbox.setData();
      p.removeChildAt(b-1);
      p.removeChildAt(b-1);
      p.insertChildAt(newbox, b-1);
      int pos  = cursor.inBox();
      cursor.setBox(newbox);
      // The cursor keeps its place in the text by adding the left part's length. Example: left
      // "ab" with cursor offset 1 in "c" gives offset 3 in "abc".
      cursor.setInBox(pos + left.getDataLength());
    }
    
    // Reports false when neither neighbour could be merged; otherwise only the merged box is laid
    // out again.
    if(newbox == null)
      return false;
    
    newbox.layout();
    return true;
  }
  
  public void gotoCurrentTemplate() {
    Box t;
    
    if(templates.size() == 0)
      return;
    
    // Clamps a stale index into range before using it.
    if(current_template < 0) {
      current_template = 0;
    }
    if(current_template >= templates.size()) {
      current_template = templates.size() - 1;
    }
    t = (Box) templates.elementAt(current_template);
    cursor.setBox(t);
    cursor.tunnel();
    // tunnel may move the cursor off the template. Only when it stays on a Template is the cursor
    // put at its beginning.
    if (cursor.getBox() instanceof Template) {
      cursor.setAtBegin(true);
    }
    redraw();
    repaint();
  }
  
  
  private void tab_template_boxes() {
    Box t;
    
    if(templates.size() == 0)
      return;
    
    // Wraps around: from the last template, or from any index past the end, the next TAB goes to
    // template 0. From -1 it also goes to 0.
    if(current_template >= templates.size() - 1) {
      current_template = -1;
    }
    current_template++;
    t = (Box) templates.elementAt(current_template);
    cursor.setBox(t);
    cursor.tunnel();
    redraw();
    repaint();
  }
  
  /**
   * Removes, depth first, every Template below box (but not box itself) from the list.
   * current_template is not adjusted.
   */
  public void recursiveRmTemplate(Box box) {
    // walk the box hierarchy for templates
    Box top = box;
    int i;
    
    for(i = 0; i < top.getNumChildren(); i++) {
      Box t = top.getChild(i);
      if(t instanceof Template) {
	templates.removeElement(t);
      }
      recursiveRmTemplate(t);
    }            
  }
  
  public void setCurrentTemplate(Template t) {
    current_template = templates.indexOf(t);
  }
  
  public void setCurrentTemplate(int i) {
    current_template = i;
  }
  
  public Template getCurrentTemplate() {
    if(current_template < 0 || current_template >= templates.size())
      return null;
    return (Template) templates.elementAt(current_template);
  }
  
  // put box (a cut selection) in the place of the current template, in the tree and in the list;
  // the following template, if any, becomes current
  public void replaceCurrentTemplate(Box box) {
    Template t = getCurrentTemplate();
    if(t == null || t.getParent() == null)
      return;
    // Puts box into the template's own slot in its parent, so the tree shape around it is
    // unchanged.
    t.getParent().setChild(box, t.box_id);
    templates.removeElement(t);
    if(cursor != null && cursor.getBox() == t)
      cursor.setBox(box);
    tainted = true;
  }
  
  
  // The list of templates is kept independent of the equation
  // box hierarchy, so a removed template has to be taken out of the list
  public void removeTemplate(Template t) {
    // Pointing current_template at t before removing it leaves the index on the template that
    // followed t, or one past the end, which gotoCurrentTemplate clamps.
    setCurrentTemplate(t);
    templates.removeElement(t);
  }
  
  public Template insertNecessaryTemplates(Box b) {
    // insert a template into the box hierarchy if we haven't met our
    // minimum number of children

    // test parents for min children
    Template t = null;
    Box p = b.getParent();
    String n = p.getClass().getName();
    // Looks up the parent's minimum child count from the table. Example: an MFrac holding one
    // child has kidsLeft = 2 - 1 = 1.
    int minKids = ((Integer)(minChildren.get(n))).intValue();
    int kidsLeft = minKids - p.getNumChildren();
    if(kidsLeft > 0 ) {
      // For these structured parents, each missing child becomes a new MRow holding a Template,
      // inserted at b's index and onward. Every new template becomes current in turn, so the last
      // one ends up current.
      if("com.tallezo.welmefen.schema.Box".equals(n) ||
	 "com.tallezo.welmefen.schema.MFrac".equals(n) ||
	 "com.tallezo.welmefen.schema.MSqrt".equals(n) ||
	 "com.tallezo.welmefen.schema.MRoot".equals(n) ||
	 "com.tallezo.welmefen.schema.MSub".equals(n) ||
	 "com.tallezo.welmefen.schema.MSup".equals(n) ||
	 "com.tallezo.welmefen.schema.MSubsup".equals(n) ||
	 "com.tallezo.welmefen.schema.MUnder".equals(n) ||
	 "com.tallezo.welmefen.schema.MOver".equals(n) ||
	 "com.tallezo.welmefen.schema.MUnderover".equals(n)) {
	// create as many rows as there are missing children,
	// each row holding a template as its child
        int i;
        Box rows[] = new Box[kidsLeft];
	for(i = 0; i < kidsLeft; i++) {
	  rows[i] = new MRow(p);
	  p.insertChildAt(rows[i],b.box_id + i);
	  t = new Template(rows[i]);
	  rows[i].addChild(t);
	  addTemplate(t);
	  setCurrentTemplate(t);
	}
      } else {
	// Any other parent gets a single Template at b's index, however many children are missing.
	t = new Template(p);
	p.insertChildAt(t, b.box_id);
	addTemplate(t);
	setCurrentTemplate(t);
      }
    }
    return t;
  }
  
  public int getNumTemplates() {
    return templates.size();
  }
  
  // add a template to the templates vector and make it the current one
  public void addTemplate(Template t) {
    templates.addElement(t);
    setCurrentTemplate(t);
  }
  
  public boolean isTainted() {
    return tainted;
  }
  
  public void setAllowCut(boolean b) {
    allow_cut = b;
  }
  
  public void setCursor(Cursor c) {
    cursor = c;
    // Keeping post_paint_box equal to the cursor makes postPaint draw the active cursor, including
    // the one undo creates.
    post_paint_box = cursor;
  }
  
  public void setInputHandler(InputHandler i) {
    ih = i;
  }
  
  public void setTainted(boolean t) {
    tainted = t;
  }
  
  public void setTextMode(int i) {
    text_mode = i;
  }
  
  public Cursor getECursor() {
    return cursor;
  }
  
  public int getTextMode() {
    return text_mode;
  }
  
  //EEQ: save information needed to insert a box in undo() buffer.
  public void storeUndoInfo() {
    Box b;
    //EEQ: make a copy of the root Box, find the corresponding cursor b in it.
    lastRoot = root.getCopy();
    lastCursor = findMatching(root, lastRoot, cursor.getBox());
    lastTainted = tainted;
    lastTextMode = text_mode;
    lastAtTop = atTop;
    lastHaveSelection = haveSelection;
    //EEQ: be sure to save all cursor state.
    lastCursorAtEnd = cursor.isAtEnd();
    lastCursorAtBegin = cursor.isAtBegin();
    lastInBox = cursor.inBox();
    lastCursorAddTemplate = cursor.isAddTemplate();
    //EEQ: handle the template list.
    lastTemplates = new Vector();
    for(int i = 0; i < templates.size(); i++) {
      b = findMatching(root, lastRoot, (Box)templates.elementAt(i));
      if(b != null) {
	lastTemplates.addElement(b);
      }
    }
    lastCurrentTemplate = current_template;
    ih.saveState(root, lastRoot);
    safeToRestore = true;
  }
  
  //EEQ: restore the cursor and equation state of the previous buffer.
  public void undo() {
    if(!safeToRestore) return;
    // The saved objects themselves become live: the tree and template list are not copied again,
    // while the cursor is rebuilt from lastCursor and linked back to this equation.
    root = lastRoot;
    cursor = new Cursor(lastCursor);
    cursor.setEEquation(this);
    setCursor(cursor);
    cursor.setAtEnd(lastCursorAtEnd);
    cursor.setAtBegin(lastCursorAtBegin);
    cursor.setInBox(lastInBox);
    cursor.setAddTemplate(lastCursorAddTemplate);
    tainted = lastTainted;
    haveSelection = lastHaveSelection;
    text_mode = lastTextMode;
    templates = lastTemplates;
    current_template = lastCurrentTemplate;
    atTop = lastAtTop;
    ih.restoreState();
  }
}
