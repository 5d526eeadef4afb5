/*
 * Turns key events into edits of the equation tree held by EEquation. '^' and '_' wrap the box at
 * the cursor in a superscript or subscript template. Arrow, backspace and delete keys go to the
 * cursor. Letters, space, newline and '$' become identifiers or text, digits and '.' become
 * numbers, and listed punctuation becomes operators. Each edit path checks the parent's child
 * limit, stores undo info, backspaces over any selection, splits the current box and inserts the
 * new one, then repaints through the EditController and marks the equation tainted.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MI;
import com.tallezo.welmefen.schema.MN;
import com.tallezo.welmefen.schema.MO;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MStyle;
import com.tallezo.welmefen.schema.MText;

import java.awt.Event;

public class WebEQInputHandler 
  extends InputHandler 
  implements AttributeConstants {
  /**
   * Controller that receives repaint, undo-menu and full-update requests.
   */
  private EditController ef;
  private EEquation eq;

  public WebEQInputHandler(EditController ef, EEquation eq) {
    this.ef = ef;
    this.eq = eq;  
  }

  /**
   * The box arguments are ignored; saving only enables the undo menu.
   */
  public void saveState(Box begin_move, Box end_move) {
    ef.enableUndoMenu();
  }

  public void restoreState() {
    ef.disableUndoMenu();
  }
    
  public boolean handleEvent(Event evt) {
    boolean rebuild = false;
    // Keys 94 and 95 are '^' and '_' in ASCII. They are tested before is_mo, so '^' never reaches
    // state_mo even though is_mo lists it.
    if(evt.key == 94 || evt.key == 95) {
      // With a selection, the key only clears it and is consumed, so no template is built.
      if(eq.haveSelection) {
        eq.root.clearSelection();
        return(true);
      }

      // splitBox runs before the cursor box is read, so the base is the box current after the
      // split.
      eq.splitBox();
      Box currBox = eq.getECursor().getBox();
      Box parent = currBox.getParent();
      // The position is saved before the tree changes so the template lands where the current box
      // was.
      int box_id = currBox.box_id;
      eq.storeUndoInfo();

      // At top level no template is built, but the key is still consumed and undo info has already
      // been stored.
      if (!eq.atTop) {
        Box newBox = null;
        Box tmpBox = null;
        switch(evt.key) {
        case 95:
          newBox = Template.makeMSub(parent, eq);
          break;
        case 94:
          newBox = Template.makeMSup(parent, eq);
          break;
        }

        /* put a msup/msub in the parent at the current box's position.
         * the msup/msub holds the index or power of the expression;
         * the original box then becomes its base child.
         */
        parent.insertChildAt(newBox, box_id);
        parent.removeChildAt(currBox.box_id);
        // The old box is moved into a new MRow, reparented first, and this row becomes the
        // template's child 0.
        tmpBox = new MRow(newBox);
        currBox.setParent(tmpBox);
        tmpBox.addChild(currBox);
		
        // Whatever setChild returns is the box passed to recursiveRmTemplate.
        tmpBox = newBox.setChild(tmpBox, 0);
        eq.recursiveRmTemplate(tmpBox);

        /* now we have built our template, puts the cursor in the power/index slot
         * of the template
         */

        eq.getECursor().setBox(newBox.getChild(1));
        // Child 1 is the script slot, so typing continues in the power or index.
        eq.getECursor().tunnel();

        ef.re_paint_eq();
      }
      return(true);
    }
    else if(is_movement(evt))
      return(state_movement(evt));
    else if(is_mi(evt)) return(state_mi(evt));
    else if(is_mn(evt)) return(state_mn(evt));
    else if(is_mo(evt)) return(state_mo(evt));
    else return(false);
  }

  public void state_change() {
    ef.update_all();
  }
    
  public void setState(int s) {}

  /**
   * Arrow keys only move the cursor and repaint. Backspace (8) and delete (127) also store undo
   * info and taint the equation. HOME and END pass is_movement but reach the final else here and
   * return false.
   */
  private boolean state_movement(Event evt) {
    if(evt.key == Event.LEFT) {
      boolean ret = eq.getECursor().moveLeft();
      ef.re_paint_eq();
      return(ret);
    }
    else if(evt.key == Event.RIGHT) {
      boolean ret = eq.getECursor().moveRight();
      ef.re_paint_eq();
      return(ret);
    }
    else if(evt.key == Event.DOWN) {
      boolean ret = eq.getECursor().moveDown();
      ef.re_paint_eq();
      return(ret);
    }
    else if(evt.key == Event.UP) {
      boolean ret = eq.getECursor().moveUp();
      ef.re_paint_eq();
      return(ret);
    }
    else if(evt.key == 8) {
      eq.storeUndoInfo();      
      boolean ret = eq.getECursor().backSpace();
      eq.setTainted(true);      
      ef.re_paint_eq();
      return(ret);

    } else if(evt.key == 127) {
      eq.storeUndoInfo();            
      boolean ret = eq.getECursor().delete();
      eq.setTainted(true);      
      ef.re_paint_eq();
      return(ret);
    }
    else return(false);
  }
    
  // mi = MathML identifier
  // spaces and newlines are handled here as well

  private boolean state_mi(Event evt) {
    Cursor curs = eq.getECursor();
    Box parent = curs.getParent();
    Box newBox = null;

    // The limit comes from maxChildren, keyed by the parent's fully qualified class name. A full
    // parent refuses the key before any undo info is stored. Text mode 2 skips the check.
    if(parent != null && eq.getTextMode() != 2)
      if(parent.children.size() >= ((Integer)EEquation.maxChildren.get(parent.getClass().getName())).intValue()) return(false);

    eq.storeUndoInfo();
    // A selection is removed by backspacing, so the typed character replaces it.
    if(eq.haveSelection) eq.getECursor().backSpace();

    // Key 10 is newline.
    if(evt.key == 10) {
      // we want to insert a new line so we find first parent we can
      // use to hold a newLine character.
      while(!validNewLineLoc(parent)) {
        // The cursor walks right until its parent is a valid newline holder, or stops when it can
        // move no further.
        if(!curs.moveRight()) break;
        parent = curs.getParent();
      }
      // The loop also exits when the cursor cannot move further right, which leaves no valid
      // location.
      if(!validNewLineLoc(parent)) {
        System.out.println("couldn't find valid location for NewLine");
        return(false);
        }
      newBox = new MText(parent);
      newBox.addData("&NewLine;");
      eq.splitBox();
      eq.insertBox(newBox);
      state_change();
    } else if(evt.key == 0x20 && !(curs.getBox() instanceof MText)) { // handle space
      if((!curs.getBox().isEmbellishedOp()) &&
         (!curs.getBox().isSpaceLike()) &&
         !curs.isAtBegin() &&
         (curs.getBox().kind != 4)
        ) {
        // An invisible-times operator is used only when the cursor box is not an embellished
        // operator, not space-like, not at its beginning, and its kind is not 4. Otherwise a
        // thin-space text box is used.
        newBox = new MO(parent);
        newBox.addData("&InvisibleTimes;");
      } else {
        newBox = new MText(parent);
        newBox.addData("&ThinSpace;");
      }
      // split box
      eq.splitBox();
      // insert the box
      eq.insertBox(newBox);
      state_change();
    } else if(((curs.getBox().kind != 1) && !(curs.getBox() instanceof MText)) ||
              ((curs.getBox() instanceof MText) &&
               // isAtBegin is not a member of Box so we have to do this
               (((curs.getBox().getBoxID() == 0) &&
                 (curs.getBox().adata.length() > 0) &&
                 curs.isAtBegin()) ||
                ((curs.getBox().udata.length() > 0) &&
                 (curs.getBox().udata.charAt(0) == '\uf385')
                )
               )
              )
             ) {
      Box tmpBox = curs.getBox();

      // a unicode-entity text box that follows another text box
      // gets a text box rather than an identifier
      if((tmpBox instanceof MText) && (tmpBox.udata.charAt(0) == '\uf385') &&
         tmpBox.getBoxID() > 0 && 
         (tmpBox.getParent().getChild(tmpBox.getBoxID()-1) instanceof MText)
        )
        newBox = new MText(parent);
      else
        newBox = new MI(parent);
      // The key code is cast to a char and stored as the box's data.
      newBox.addData((new Character((char)evt.key)).toString());
      eq.splitBox();
      eq.insertBox(newBox);
      // After inserting, mergeBoxes runs, which operator insertion does not do.
      eq.mergeBoxes();
    } else {
      // The character goes into the current box at the cursor offset, and the offset advances by
      // insertData's return value: offset 2 and a return of 1 give 3.
      curs.setInBox(curs.inBox()+curs.getBox().insertData((new Character((char)evt.key)).toString(), curs.inBox()));
      if(curs.isAtBegin()) curs.setAtBegin(false);
      eq.root.clearSelection();
    }

    ef.re_paint_eq();
    eq.setTainted(true);    
    return(true);
  }

  private boolean state_mn(Event evt) {
    Cursor curs = eq.getECursor();
    Box parent = curs.getParent();
    Box newBox = null;

    if(parent != null && eq.getTextMode() != 2)
      if(parent.children.size() >= ((Integer)EEquation.maxChildren.get(parent.getClass().getName())).intValue()) return(false);
    eq.storeUndoInfo();
    if(eq.haveSelection) eq.getECursor().backSpace();

    // A new number box is made unless the cursor box's kind is 2, in which case the digit is added
    // to it in place.
    if(curs.getBox().kind != 2) {
      newBox = new MN(parent);
      newBox.addData(((new Character((char)evt.key)).toString()));
      eq.splitBox();
      eq.insertBox((MN)newBox);
      eq.mergeBoxes();
    } else {
      curs.setInBox(curs.inBox()+curs.getBox().insertData((new Character((char)evt.key)).toString(), curs.inBox()));
      if(curs.isAtBegin()) curs.setAtBegin(false);
      eq.root.clearSelection();
    }

    ef.re_paint_eq();    
    eq.setTainted(true);    
    return(true);
  }

  // mo = MathML operator
  private boolean state_mo(Event evt) {
    Box parent = eq.getECursor().getParent();
    Box newBox = null;

    // A null parent skips the limit check, and the operator is then attached to eq.root.
    if(parent != null && eq.getTextMode() != 2)
      if(parent.children.size() >= ((Integer)EEquation.maxChildren.get(parent.getClass().getName())).intValue()) return(false);

    eq.storeUndoInfo();
    if(eq.haveSelection) eq.getECursor().backSpace();

    // insert operator
    if(parent == null)
      newBox = new MO(eq.root);
    else
      newBox = new MO(parent);

    // '<', '>' and '&' are stored as entities, and an apostrophe becomes a prime.
    if(evt.key == '<')
      newBox.addData("&lt;");
    else if(evt.key == '>')
      newBox.addData("&gt;");
    else if(evt.key == '&')
      newBox.addData("&amp;");
    else if(evt.key == '\'')
      newBox.addData("&prime;");
    else
      newBox.addData(((new Character((char)evt.key)).toString()));
    eq.splitBox();
    eq.insertBox(newBox);
    ef.re_paint_eq();    
    eq.setTainted(true);    
    return(true);
  }

  // we use these methods to determine what kind of boxes we're going to
  // create
  public boolean is_movement(char key) {
    // These public char overloads do the classifying; the private Event versions below cast
    // evt.key and delegate.
    return((key == Event.LEFT) ||
           (key == Event.RIGHT) ||
           (key == Event.UP) ||
           (key == Event.DOWN) ||
           (key == 8) || (key == 127) ||
           (key == Event.HOME) ||
           (key == Event.END));
  }

  public boolean is_mi(char key) {
    return(Character.isLowerCase(key) ||
           Character.isUpperCase(key) ||
           Character.isSpaceChar(key) ||
           (key == 10) ||
           (key == '$')
           );
  }

  public boolean is_mn(char key) {
    return(Character.isDigit(key) ||
           (key == '.'));
  }

  public boolean is_mo(char key) {
    return((key == '+') ||
           (key == '-') ||
           (key == '*') ||
           (key == '/') ||
           (key == '(') ||
           (key == ')') ||
           (key == '[') ||
           (key == ']') ||
           (key == '{') ||
           (key == '}') ||
           (key == '=') ||
           (key == '>') ||
           (key == '<') ||
           (key == '!') ||
           (key == '~') ||
           (key == ':') ||
           (key == ';') ||
           (key == '^') ||
           (key == '|') ||
           (key == ',') ||
           (key == '?') ||
           (key == '%') ||
           (key == '&') ||
           (key == '\'')
           );
  }

  private boolean is_movement(Event evt) {
    return(is_movement((char)evt.key));
  }

  private boolean is_mi(Event evt) {
    return(is_mi((char)evt.key));
  }

  private boolean is_mn(Event evt) {
    return(is_mn((char)evt.key));
  }

  private boolean is_mo(Event evt) {
    return(is_mo((char)evt.key));
  }

  boolean validNewLineLoc(Box box) {
    if(box == null) return(false);
    // An MStyle defers to its parent, so a newline may sit inside styles that lead up to the root.
    if((box instanceof MStyle) && (box.getParent() != null))
      return(validNewLineLoc(box.getParent()));
    else if(box.getClass().getName().equals("com.tallezo.welmefen.schema.Box") &&
            box.getParent() == null)
      return(true);
    else
      return(false);
  }
}
