/*
 * Works out which kinds of schema boxes make up the current selection, sorting each into a
 * per-kind list with a matching flag and choosing one top box. scan walks the whole tree from the
 * given box and treats every box with reverse video on as selected, while setBox treats one given
 * container as the selection, classifies only that box and then looks up its nearest enclosing
 * MAction. Both entry points clear the flags and lists first, so the results describe only the
 * latest call. Callers read the flags directly and the lists through the Enumeration getters.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.schema.MFrac;
import com.tallezo.welmefen.schema.MI;
import com.tallezo.welmefen.schema.MN;
import com.tallezo.welmefen.schema.MO;
import com.tallezo.welmefen.schema.MOver;
import com.tallezo.welmefen.schema.MStyle;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MText;
import com.tallezo.welmefen.schema.MTr;
import com.tallezo.welmefen.schema.MUnder;

import java.util.Enumeration;
import java.util.Vector;

public class SelectionAttributes{


// I want to keep track of these elements
private Vector textElements = new Vector();
private Vector opElements = new Vector();
private Vector rowElements = new Vector();
private Vector fracElements = new Vector();
private Vector underElements = new Vector();
private Vector overElements = new Vector();
private Vector matrixElements = new Vector();
private Vector mtrElements = new Vector();
private Vector actionElements = new Vector();

// and these flags.
boolean hasSelection = false;
boolean hasRow = false;
boolean hasOp = false;
boolean hasText = false;
boolean hasFrac = false;
boolean hasUnder = false;
boolean hasOver = false;
boolean hasMatrix = false;
boolean hasMTr = false;
boolean hasAction = false;

/**
 * Starts true on each scan and is tested once the walk ends.
 */
private boolean isAlone;

// This is used to get things right so I don't
// need to figure it out every time.  If we ask for a text only
// selection, we get what we want
public Box top;
/**
 * Nearest MAction strictly above the box given to setBox, or null after reset or when no ancestor
 * is an MAction.
 */
public Box actionContainer = null;

/**
* Scan the entire document for selection
*/
public void scan( Box box ){
   // clear out all flags
   hasSelection = false;
   hasRow = false;
   hasOp = false;
   hasText = false;
   hasFrac = false;
   hasUnder = false;
   hasOver = false;
   hasMatrix = false;
   hasMTr = false;
   hasAction = false;
   // Clears the lists and actionContainer; top is cleared just below because reset leaves it
   // alone.
   reset();

   top=null;
   isAlone = true;

   recursive_scan( box );

   if( isAlone==false){
    top=null;
   }else if ( top != null &&  top.getClass().getName().equals("com.tallezo.welmefen.schema.Box") ){
    if( top.getNumChildren() == 1)
      top = top.getChild(0);
    else
      top = null;
   }
}

// Uses the given box as the selection instead of scanning for
// highlighted boxes
public void setBox(Box container){
    // clear out all flags

    hasSelection = false;
    hasRow = false;
    hasOp = false;
    hasText = false;
    hasFrac = false;
    hasUnder = false;
    hasOver = false;
    hasMatrix = false;
    hasMTr = false;
    hasAction = false;
    reset();

    // container must be non-null, because determineTypes calls getClass on it.
    top = container;

    determineTypes( top );

        findActionContainer( top );
}


private void recursive_scan( Box box ){

    // Selection is marked by reverse video; the first such box in pre-order becomes top.
    if ( box.getReverseVideo() ) {
       hasSelection = true;
       if ( top==null )
         top =  box;

      determineTypes( box );
    }

    // Children are visited even below a selected box, so selected descendants are classified too
    // and may appear in the lists next to their ancestor.
    for (int i = 0; i < box.children.size(); i++) {
      recursive_scan( box.getChild(i));
    }
}

/**
 * The tests are separate ifs, not else-ifs, so one box can fall into several lists. The method
 * appends without clearing, so calling it twice on a box records that box twice.
 */
public void determineTypes( Box box ){
   if( box instanceof MStyle){
      hasRow = true;
      rowElements.addElement( box );
   }
   if( box instanceof MI || box instanceof MN || box instanceof MText){
     textElements.addElement( box );
     hasText = true;
   }
   // MUnderover is matched by exact class name here and again in the over test below, so such a
   // box is put in both the under and over lists.
   if( (box instanceof MUnder) || box.getClass().getName().equals("com.tallezo.welmefen.schema.MUnderover") ){
      hasUnder = true;
      underElements.addElement( box );
   }
   if( (box instanceof MOver) || box.getClass().getName().equals("com.tallezo.welmefen.schema.MUnderover") ){
      hasOver = true;
      overElements.addElement( box );
   }
   if( box instanceof MO ){
      hasOp = true;
      opElements.addElement( box );
   }
   if( box instanceof MFrac){
      hasFrac = true;
      fracElements.addElement( box );
   }
   if( box instanceof MTable){
      hasMatrix = true;
      matrixElements.addElement( box );
   }
   // Rows and cells share one list and one flag.
   if( (box instanceof MTr) || (box instanceof MTd)){
      hasMTr = true;
      mtrElements.addElement( box );
   }
   if( box instanceof MAction){
      hasAction = true;
      actionElements.addElement( box );
   }
}

public String toString(){
   return (" hasSelection =" + hasSelection
       + " hasRow="+hasRow
       + " hasOp="+hasOp
       + " hasText="+hasText
       + " hasFrac="+hasFrac
       + " hasUnder=" + hasUnder
       + " hasOver=" + hasOver
       + " hasMatrix=" + hasMatrix
       + " hasAction=" + hasAction
       + " top=" + top + "\n");
}


public Enumeration getText(){
   return textElements.elements();
}
public Enumeration getOp(){
   return opElements.elements();
}
public Enumeration getRow(){
   return rowElements.elements();
}
public Enumeration getFrac(){
   return fracElements.elements();
}
public Enumeration getUnder(){
   return underElements.elements();
}
public Enumeration getOver(){
   return overElements.elements();
}
public Enumeration getMatrix(){
   return matrixElements.elements();
}
public Enumeration getMTr(){
   return mtrElements.elements();
}
public Enumeration getAction(){
   return actionElements.elements();
}

/**
 * Appends to the row list only; hasRow is left as it was.
 */
public void addRow( Box box ){
   rowElements.addElement( box );
}

/**
 * Flags and top are not touched here; scan and setBox clear those themselves.
 */
public void reset(){
   textElements.removeAllElements();
   opElements.removeAllElements();
   rowElements.removeAllElements();
   fracElements.removeAllElements();
   underElements.removeAllElements();
   overElements.removeAllElements();
   matrixElements.removeAllElements();
   mtrElements.removeAllElements();
   actionElements.removeAllElements();

   actionContainer = null;
}

// iterative procedure
// walks up the ancestors and keeps the nearest MAction as the
// action container
public void findActionContainer( Box box ){
   // Set at the first MAction met, so later, farther ones cannot replace it.
   boolean possible = false;

   // The walk starts at the parent, so the box itself is never taken even if it is an MAction.
   Box parent = box;

   // Climbs to the root every time; with MAction ancestors at depths 3 and 1 above the box, the
   // one at depth 1 (the closer) is kept.
   while (parent.getParent() != null) {
    parent = parent.getParent();
    if ( parent instanceof MAction) {
      if (possible == false) {
         actionContainer = parent;
      }
      possible = true;
    }
   }
}


}  // end class SelectionAttributes
