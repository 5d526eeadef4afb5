/*
 * Renders a MathML box tree into an off-screen image sized to its layout, then copies that image
 * onto an AWT canvas at offsets chosen by the align and valign strings. The same object is the DOM
 * document whose single child is the root box. redraw lays out the root, sizes the image, fills it
 * with the colour resolved from attribute slot 17 and paints the tree into it; paint later draws
 * that image and starts any queued message animation. Selection works by setting a rectangle
 * (rectleft..rectbottom) and calling hilight, which sets reverse video on boxes and records the
 * leftmost and rightmost selected box. appendChild and replaceChild install a copy of a math box
 * as root through setRoot, then reset colours, set up the editing cursor for an EEquation, and
 * repaint. The line-break positions kept in breaks tie together image sizing, preferred size and
 * the mapping of mouse points back to equation coordinates.
 */
package welmefen.app;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

import welmefen.action.ActionHandler;
import welmefen.action.Message;
import welmefen.action.MessageHandler;
import welmefen.constants.AttributeConstants;
import welmefen.dom.MathMLDOMApplet;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.dom.MathMLDOMNodeList;
import welmefen.dom.MathMLDocument;
import welmefen.editor.Cursor;
import welmefen.fonts.FontBroker;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MError;
import welmefen.schema.MFenced;
import welmefen.schema.MFrac;
import welmefen.schema.MI;
import welmefen.schema.MMultiscripts;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MOver;
import welmefen.schema.MPadded;
import welmefen.schema.MPhantom;
import welmefen.schema.MRoot;
import welmefen.schema.MRow;
import welmefen.schema.MS;
import welmefen.schema.MSpace;
import welmefen.schema.MSqrt;
import welmefen.schema.MStyle;
import welmefen.schema.MSub;
import welmefen.schema.MSubsup;
import welmefen.schema.MSup;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MText;
import welmefen.schema.MTr;
import welmefen.schema.MUnder;
import welmefen.schema.MUnderover;
import welmefen.util.OutputHandler;

/**
 * Instances of the Equation class hold an equation and handle
 * displaying it on demand.  An Equation also serves as the
 * DOM document of the equation it holds.
 */

public class Equation extends Canvas implements AttributeConstants, 
						MathMLDocument, 
						ClipboardOwner {
    public MathMLDOMApplet applet; 		// the applet that houses the equation
    /**
     * Holds the text of the last DOMException built by appendChild or replaceChild just before it
     * is thrown.
     */
    private String message = null;		//Message to be throw in Exception
    public Box root = null;			// root node of the equation
    /**
     * setRoot links this to root in both directions through root.cpeer and markupRoot.ppeer;
     * appendChild and replaceChild create a fresh ContentBox for each new root.
     */
    public ContentBox markupRoot = null;	// markup hierarchy (?)

    /**
     * Filled by FontBroker.setPointSizes in setPointSize; standardPointsize reads it with the
     * index clamped to 0..2, and the edit valign uses pts[0].
     */
    protected int pts[] = new int[3];		// standard point sizes for the equation

    // the Handler supplies the component, colours and image observer
    // used when drawing this Equation.
    public Handler handler; 
    
    /**
     * Created eagerly, so resetMessagesAndActions can usually just reset it; registerActions feeds
     * it every MAction box in the tree.
     */
    public ActionHandler ah = new ActionHandler(this); // action handler
    /**
     * Created lazily by registerMessage and discarded by resetMessagesAndActions and dispose;
     * paint starts its animation only while it holds messages.
     */
    public MessageHandler mh; 			// message handler

    public OutputHandler oh = null;		// output handler (pop-up)

    /**
     * Sized by verifyFaceSize or adjustBrokenFaceSize and recreated only when its width or height
     * must change; paint draws it at canvas_xoff+padding, canvas_yoff+padding.
     */
    Image my_face = null;			// generated image used by equation
    Graphics my_graphics = null;

    public boolean WizardIsRunning = false;	// is the Wizard GUI already running?
    public boolean linebreak = false;		// is linebreaking enabled?
    public boolean allow_cut = false;		// are we allowed to do selection?
    /**
     * align recognises center and right, and anything else uses leftMargin; valign recognises
     * baseline, edit, center, top or an integer pixel offset, as handled in checkCanvasOffsets.
     */
    public String align = "left";
    public String valign = "baseline";
    public int leftMargin = 2;			// margin=2;
    public int padding = 0;			// padding=0;
    public boolean fixed_size = false;		// fixed_size=false;
    public boolean full_size = false;		// full_size=false; 
    /**
     * Read only while fixed_size is set, by verifyFaceSize and getMinimumSize.
     */
    int preferredWidth = 0;			// initialized by setPreferredSize
    int preferredHeight = 0;

    public boolean overflowMarkers = false;	// overflowMarkers=false;
    public int indent = 0;			// indent=0; 
    /**
     * Subtracted from mouse coordinates when no line breaks apply; redraw zeroes both before each
     * paint.
     */
    public int offsetx = 0;			// offsetx=0;
    public int offsety = 0;			// offsety=0;
    /**
     * Each entry is an Integer horizontal position in root coordinates where a line is broken;
     * Math.abs gives the position, and a positive value means the indent is added to the line
     * measurements, a negative one means it is not.
     */
    public Vector breaks = new Vector();	// empty vector of breaks
						// in linebreaking layout

    public boolean haveSelection = false;

    public boolean cutstart = false;
    public boolean cutend = false;
    /**
     * Written by hilight: hilight_change records whether any reverse-video flag was flipped, and
     * leftmostSelection and rightmostSelection hold the selected boxes with the smallest left edge
     * and largest right edge seen.
     */
    public boolean hilight_change = false;
    public Box leftmostSelection = null;
    public Box rightmostSelection = null;

    public int cutstartx = 0;
    public int cutstarty = 0;
    public int cutendx = 0;
    public int cutendy = 0;

    public int canvas_xoff = 0;
    public int canvas_yoff = 0;

    /**
     * Selection rectangle in absolute equation coordinates tested by hilight; highlightAll widens
     * it to 0..Integer.MAX_VALUE on both axes.
     */
    public int rectleft = 0;
    public int rectright = 0;
    public int recttop = 0;
    public int rectbottom = 0;

    /**
     * Fetched lazily by haveClipboard and cleared in lostOwnership, so the next haveClipboard call
     * fetches it again.
     */
    public Clipboard system_clipboard = null;

    final int VENDOR_NETSCAPE = 1;
    final int VENDOR_MICROSOFT = 2;
    final int VENDOR_OTHER = 0;

    /**
     * Set by getVendor to one of the three VENDOR_ constants above.
     */
    private int vendor;

    public Equation(){}

    // set the current handler used by this Equation
    public Equation( Handler handler ){
        this.handler = handler;
    }

    /**
     * Both arguments must be non-null; the new tree is marked non-empty and cross-linked before
     * the action and message state of the old tree is discarded.
     */
    public void setRoot(Box root, ContentBox markupRoot ){
	this.root = root;
	this.markupRoot = markupRoot;	
	this.markupRoot.empty = false;

	this.root.cpeer = this.markupRoot;
	this.markupRoot.ppeer = this.root;
	resetMessagesAndActions();
    }
    
    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public Handler getHandler(){
        return handler;
    }

    // initialize the background color of the Equation
    public void initBG(){
        // Falls back to white when the handler reports no background; the colour is pushed as a
        // #rrggbb string onto stack 17, the slot redraw resolves to fill the image.
        Color background = handler.getBackground();
	if(background == null) {
	    background = Color.white;
	}
	String red 	= toHexString(background.getRed());
	String green 	= toHexString(background.getGreen());	
	String blue 	= toHexString(background.getBlue());

	String hexColor = new StringBuffer("#").append(red).append(green).
	    append(blue).toString();

	root.attribute_stack[17].push(hexColor);	
    }

    /**
     * Same as initBG() but with the colour supplied, which must be non-null; appendChild and
     * replaceChild call it with white.
     */
    public void initBG( Color background ){
        String red 	= toHexString(background.getRed());
	String green 	= toHexString(background.getGreen());	
	String blue 	= toHexString(background.getBlue());

	String hexColor = new StringBuffer("#").append(red).append(green).
	    append(blue).toString();
	
	root.attribute_stack[17].push(hexColor);	
    }

     public void initFG(){
         // Falls back to black when the handler reports none; the #rrggbb string is pushed onto
         // stack 4 of the root.
         Color foreground = handler.getForeground();
	 if(foreground == null){
	     foreground = Color.black;
	 }	
	 String red 	= toHexString(foreground.getRed());
	 String green 	= toHexString(foreground.getGreen());	
	 String blue 	= toHexString(foreground.getBlue());

	 String hexColor = new StringBuffer("#").append(red).append(green).
	     append(blue).toString();

	 root.attribute_stack[4].push(hexColor);
     }

    /**
     * Same as initFG() with the colour supplied, which must be non-null.
     */
    public void initFG( Color foreground){
         String red 	= toHexString(foreground.getRed());
	 String green 	= toHexString(foreground.getGreen());	
	 String blue 	= toHexString(foreground.getBlue());

	 String hexColor = new StringBuffer("#").append(red).append(green).
	     append(blue).toString();

	 root.attribute_stack[4].push(hexColor);
     }

     public int getVendor() {
	 // Case-insensitive substring match on the java.vendor property; a vendor containing neither
	 // of the two recognised names is printed and recorded as VENDOR_OTHER.
	 String vendorName = System.getProperty("java.vendor").toLowerCase();
	 if((vendorName.indexOf("netscape")) != -1) {
	     vendor = VENDOR_NETSCAPE;
	 } else if((vendorName.indexOf("microsoft")) != -1) {
	     vendor = VENDOR_MICROSOFT;
	 } else {
	     System.out.println("Non netscape, non microsoft java.vendor: "
				+vendorName);
	     vendor = VENDOR_OTHER;
	 }

	 return vendor;
     }

     /**
      * Dropping the cached clipboard makes haveClipboard fetch it again on its next call.
      */
     public void lostOwnership( Clipboard clipboard, Transferable contents ){
	system_clipboard = null;
    }

    protected boolean haveClipboard() {
	if(system_clipboard == null) {
	try {
	    // Any failure from the toolkit is printed and leaves the field null, so the method returns
	    // false.
	    system_clipboard = this.getToolkit().getSystemClipboard();
	} catch(Exception e) {
	    System.out.println("couldn't get system clipboard: "+e);
	}
  }
  return (system_clipboard != null);
    }

 /**
  * Recursively marks boxes that touch the selection rectangle. l, r, t and b are the box's
  * absolute edges; the first test rejects a box lying wholly outside the rectangle, or one that
  * strictly encloses the rectangle while still having display children to descend into. Any other
  * box, including one that only partly overlaps, is taken whole. For example, highlightAll sets
  * the rectangle to 0..MAX_VALUE, so a root at 0,0 is not rejected and is selected with all
  * descendants.
  */
 protected void hilight(Box cur) {
     int w = cur.getWidth();
     int h = cur.getHeight();
     int t = cur.abstop;
          int b = t+h;
     int l = cur.absleft;
          int r = l+w;

     // really should delegate this testing to the Rectangle() class...
          if (r<rectleft || l>rectright || t>rectbottom || b<recttop || // reject box not in area
          (rectleft>l && rectright<r && recttop>t && rectbottom<b
           && cur.getNumDisplayChildren()!=0)) {    // reject box overlap, but seq of nodes
         // A rejected box loses its own highlight first; the code below may turn it back on once
         // its children have been examined.
         if(cur.getReverseVideo()) {
         cur.setReverseVideo(false);
             hilight_change = true;
         }
         // Children are processed before the parent is counted, so their reverse-video flags are
         // current when the counts below read them.
         for(int i=0; i<cur.getNumDisplayChildren(); i++) {
             hilight(cur.getDisplayChild(i));
         }

         // if at least one child is selected then we want to highlight the current sup/sub/etc
         // structure.  We also want to highlight the whole row (if all children are selected.)
         int count=0;
         // For a table, selected cells are counted across all rows and the rows themselves are
         // un-highlighted; the table is selected only when every cell is, so 2 rows of 3 cells
         // need a count of 6.
         if(cur instanceof MTable) {
         int childCount = 0;
         for(int i=0; i<cur.getNumChildren(); i++) {
                 Box mtr = cur.getChild(i);
             childCount += mtr.getNumChildren();
             mtr.setReverseVideo(false);
             for(int j=0; j<mtr.getNumChildren(); j++) {
             if(mtr.getChild(j).getReverseVideo()) {
             ++count;
             }
             }
         }
         if(count==childCount && count>0) {
         highLightChildren(cur);
             cur.setReverseVideo(true);
             hilight_change = true;
             // These bounds use <= and >=, so a box whose edge ties the current extreme replaces
             // it, letting a parent take the place of a child already recorded.
             if(leftmostSelection==null || l<=leftmostSelection.absleft) {
             leftmostSelection = cur;
             }
             if(rightmostSelection==null || r>=rightmostSelection.absleft+rightmostSelection.getWidth()) {
             rightmostSelection = cur;
             }
         }
         } else {

         // lastSelected is the index of the most recent selected child, and hole is set once an
         // unselected child follows it.
         int lastSelected=-1;
         boolean hole=false;
         for(int i=0; i<cur.getNumChildren(); i++) {
                // -- If we see a reverseVideo, turn it on if theres a hole to fill
                 if(cur.getChild(i).getReverseVideo()) {
             // Only MStyle fills gaps: with children [on, off, off, on], reaching index 3 turns on
             // children 1 and 2 with their descendants. The filled children are not added to
             // count, so in that example count ends at 2 of 4.
             if(hole && (cur instanceof MStyle)) {
             // -- Fill in the holes
             for(int j=lastSelected+1; j<i; j++) {
             cur.getChild(j).setReverseVideo(true);
                     highLightChildren(cur.getChild(j));
             }
             hole=false;
             }
             lastSelected=i;
             ++count;
         } else if(lastSelected>=0) {
         hole=true;
             }
         }
         // A row is never selected as a whole here; tables are handled through their own cell
         // count above.
         if(count==cur.children.size() && count>0 && !(cur instanceof MTr)) {
         highLightChildren(cur);
             cur.setReverseVideo(true);
             hilight_change = true;
             if(leftmostSelection==null || l<=leftmostSelection.absleft) {
             leftmostSelection = cur;
             }
             if(rightmostSelection==null || r>=rightmostSelection.absleft+rightmostSelection.getWidth()) {
             rightmostSelection = cur;
             }
         } else {
             // For these five structures, selecting all children but exactly one is enough to mark
             // the structure itself, without highlighting the remaining child.
             String clname = cur.getClass().getName();
             if(count==cur.children.size()-1 &&
                                 (clname.equals("welmefen.schema.MSub") ||
                      clname.equals("welmefen.schema.MSup") ||
                      clname.equals("welmefen.schema.MUnder") ||
                         clname.equals("welmefen.schema.MOver") ||
                      clname.equals("welmefen.schema.MSqrt"))) {
             cur.setReverseVideo(true);
                     hilight_change = true;
                 if(leftmostSelection==null || l<=leftmostSelection.absleft) {
                 leftmostSelection = cur;
                 }
                 if(rightmostSelection==null || r>=rightmostSelection.absleft+rightmostSelection.getWidth()) {
                 rightmostSelection = cur;
                 }
             }
         }
         }
     } else {
         // A row touched by the rectangle is never taken whole; its cells are tested one by one
         // instead.
         if(cur instanceof MTr) {
         for(int i=0; i<cur.getNumDisplayChildren(); i++) {
             hilight(cur.getDisplayChild(i));
         }
         } else if(!cur.getReverseVideo()) {
	 cur.setReverseVideo(true);
	 hilight_change = true;
	 highLightChildren(cur);
         }
         // haveSelection is set only in this branch, and the extremes use strict comparisons,
         // unlike the branch above, so on a tie the box recorded first is kept.
         if(cur.getReverseVideo()) {
         haveSelection = true;
         if(leftmostSelection==null || l<leftmostSelection.absleft) {
         leftmostSelection = cur;
         }
         if(rightmostSelection==null || r>(rightmostSelection.absleft+rightmostSelection.getWidth())) {
         rightmostSelection = cur;
         }
         }
     }
 }

    /**
     * Sets reverse video on every display descendant of cur but not on cur itself, and touches
     * neither hilight_change nor the selection extremes.
     */
    private void highLightChildren(Box cur) {
	Box curChild = null;
        for(int j=0; j<cur.getNumDisplayChildren(); j++) {
		curChild = cur.getDisplayChild(j);
		curChild.setReverseVideo(true);
        	highLightChildren(curChild);
	}	
    }

    /**
     * Maps a point on the canvas to equation coordinates by undoing the drawing offset and
     * padding. The simple path is taken when forced breaks and linebreak are both off, or when
     * breaks is empty, since && binds tighter than ||.
     */
    public int[] normalVirtualCoords(int x, int y) {
        int rx = x - (canvas_xoff + padding);
        int ry = y - (canvas_yoff + padding);

        if (!MStyle.allowForcedBreaks&&!linebreak || breaks.isEmpty()) {
            rx -= offsetx;
	    ry -= offsety;
	} else {
            // Each broken line occupies the root height plus 5 pixels, so row is the line index of
            // ry; for rows 1..breaks.size() ry is made relative to that line.
            int delta = root.getHeight()+5;

	    int row = ry / delta;
	    if (row > 0 && row <= breaks.size()) {
                ry = ry - row*delta;
	    }
	    
	    // startInt is the break that opens this line, 0 for the first line, and endInt the break
	    // that closes it, or the root width for the last line.
	    Integer startInt = null;
	    if ( row > 0 && row <= breaks.size() ) {
	        startInt = (Integer)breaks.elementAt(row-1);
		}
	    if ( startInt == null )
		startInt = new Integer( 0 );
	    Integer endInt = null;
	    if ( row>= 0 && row < breaks.size() ) {
	        endInt = (Integer)breaks.elementAt(row);
	    }
	    if ( endInt == null ) {
	        endInt = new Integer(root.getWidth());
	    }

	    // endBound is the line's width in local coordinates and startBound its left edge, both
	    // shifted by indent when the opening break is positive. Example: height 20 gives delta 25;
	    // with breaks [100], indent 10, root width 180 and a click at (30, 30), row is 1 and ry 5,
	    // endBound is 180-100+10 = 90, startBound 10, so rx becomes 30+100-10 = 120.
	    int endBound = Math.abs(endInt.intValue());
	    int startBound;

	    endBound -= Math.abs(startInt.intValue());

	    startBound = startInt.intValue();
	    if ( startBound > 0 ) endBound += indent;
	    startBound = 0;
	    if ( startInt.intValue() > 0 ) startBound += indent;
                
	    // A point past either end of the line is pushed a whole root width further out, so it
	    // lands outside the equation.
	    if ( rx > endBound ) {
	      rx = rx+root.getWidth();
	}
	    else if (rx < startBound) {
		rx = rx-root.getWidth();
	    }
	    else if (row > 0) {
		if (row <= breaks.size()) {
                    if (startInt.intValue()<0)
		    rx = rx - startInt.intValue();
		    else
		    rx = rx + startInt.intValue()-indent;
		}
		else
		rx = rx + root.getWidth();
	    }
        } 
	return(new int[]{rx, ry});
    }

    /**
     * Same as redraw: it rebuilds the image but does not ask the canvas to repaint.
     */
    public void directRedraw(){
        redraw();
    }

     // Paint the equation onto the graphics context whenever the
     // applet or page is refreshed.
     public void paint(Graphics graphics) {

         // Nothing is drawn until redraw has created the image; the offsets are recomputed on
         // every paint because they depend on the current canvas size.
         if (my_face != null) {            
	   checkCanvasOffsets();
           graphics.drawImage(my_face,
                           canvas_xoff+padding,
                           canvas_yoff+padding,
                           handler.getImageObserver());
         }
         
         // postPaint runs on every paint, whether or not an image exists, so a subclass can draw
         // over the equation.
         postPaint(graphics);
         
         // if message holder has any messages start the animator
         if( mh != null){
             if(mh.hasMessages()){
                 mh.startIfNecessary();
             }
         }
     }
     
     // Redraw the ghost backing bitmap (my_face)
     public void redraw() {
         try{
             // A layout failure is printed, and painting goes on with whatever sizes the tree
             // already holds.
             root.layout();	
         } catch (Exception e) {
             System.out.println("layout errors -- rendering failed\n"+e);
             e.printStackTrace();
         }
         
         // Do the following only if the Equation is being placed
         // in a scroll pane.
         if (getParent() instanceof java.awt.ScrollPane){
             // The scroll pane is laid out again so that it sees the new size before the image is
             // sized.
             getParent().doLayout();	
         }
         
         // determine what size we should be, and notify
         // the layout manager / possible scrollpane parent if necessary
         verifyFaceSize();
         
         // paint the Equation into the internal Image
         my_graphics = my_face.getGraphics();
	 // Slot 17 is the stack initBG pushes to, so the image is filled with the background before
	 // the tree paints over it.
	 my_graphics.setColor(root.resolveColor(17));
         
         my_graphics.fillRect(0, 0, size().width, size().height);
         my_graphics.setColor( Color.black );
         
         // Offsets and breaks are reset before each paint, so positions from a previous layout do
         // not remain.
         offsetx = 0;
         offsety = 0;
        
         breaks.removeAllElements();
         
         try {
             root.paint(my_graphics, 0, 0);
         } catch (Exception e ) {
             e.printStackTrace();
         }

	// Resize if needed and repaint otherwise things get clipped
	// and display incorrectly.
	if	( 	(  ( (!align.equals("left")) || (!valign.equals("top")) ) // These conditions happen 
					   )			  // when breaking Equation
		  && (!breaks.isEmpty())
		  ) 
	{
	    // When breaks remain after painting and the equation is not both left and top aligned, the
	    // image is resized to the bounding box of the broken lines, and the fill, reset and paint
	    // are repeated into the new image.
	    if (adjustBrokenFaceSize()) {
         	my_graphics = my_face.getGraphics();
    	        my_graphics.setColor(root.resolveColor(17));
        	my_graphics.fillRect(0, 0, size().width, size().height);
         	my_graphics.setColor( Color.black );
         
	        offsetx = 0;
        	offsety = 0;
        
	          breaks.removeAllElements();
         
        	try {
	            root.paint(my_graphics, 0, 0);
        	} catch (Exception e ) {
	            e.printStackTrace();
        	}
	    };
    	}
         
         // Releases the graphics of the image; paint uses only the image itself.
         my_graphics.dispose();
     }

     /**
      * Sets canvas_xoff and canvas_yoff from align, valign, the canvas size and the image size;
      * horizontal centring is clamped at 0.
      */
     private void checkCanvasOffsets() {		// for positioning

      if (this.align.equals("center")) {
         this.canvas_xoff = ((size().width - 2*this.padding - 
                             this.my_face.getWidth(handler.getComponent()))/2);

         if (this.canvas_xoff < 0)
           this.canvas_xoff = 0;
      } else if (this.align.equals("right")) {
         this.canvas_xoff = (size().width - this.padding - 
                             this.my_face.getWidth(handler.getComponent()));
      } else {
         this.canvas_xoff = this.leftMargin;
      }

      if (this.valign.equals("baseline")) {
         this.canvas_yoff = (size().height/2 - root.getAscent());
      } else if (this.valign.equals("edit")) {
         // The edit valign leaves room above the equation for about 1.5 times the base point size,
         // clamped to 17..55: with pts[0] 12 and ascent 14, optimal is 18 and canvas_yoff is
         // 18-14+5 = 9.
         int optimal = (int)(1.5*this.pts[0]);
         if (optimal < 17)
              optimal = 17;
         if (optimal > 55)
              optimal = 55;

         this.canvas_yoff = 5;
         if (optimal > root.getAscent())
            this.canvas_yoff = optimal - root.getAscent()+5;
      } else if (this.valign.equals("center")) {
         this.canvas_yoff = ((size().height-2*this.padding - 
                             this.my_face.getHeight(handler.getComponent()))/2);
      } else if (this.valign.equals("top")) {
         this.canvas_yoff = 0;
      } else {
         int offset;
          try {
             // Any other valign is taken as a pixel offset; a non-numeric string gives 0.
             offset=Integer.parseInt( this.valign );
          } catch (NumberFormatException err ) {
             offset = 0;
          }
          canvas_yoff=offset;
      } 
     }

    /**
     * Chooses the image size by the first case that applies: fixed size (which also resizes the
     * canvas), scroll pane, full size, a line-broken equation wider than the canvas, or the root's
     * own size. One pixel is added on each axis and both are kept at least 1; the image is
     * recreated only when its size differs, and any exception is printed and leaves the old image.
     */
    private void verifyFaceSize(){
     int extra_width=0;
        int extra_height=0;

        try{
        int wd,ht;
        
	if(fixed_size){
	  wd = preferredWidth  - 2*padding;
	  ht = preferredHeight - 2*padding;

	  this.setSize(preferredWidth  , preferredHeight);
	} 
        else 
            if (getParent() instanceof java.awt.ScrollPane){
	  wd = this.getPreferredWidth();
                ht = this.getPreferredHeight();
            } 
            else 
            if(full_size) {
                wd=handler.size().width;
                ht=handler.size().height;
            } 
            else 
                if (linebreak && root.getWidth()>this.getSize().width){
                    wd = this.getSize().width - 2*padding;
                    ht = this.getSize().height - 2*padding;
                } 
                else {
                    wd=root.getWidth();
                    ht=root.getHeight();
                }

	wd++;
	ht++;
	if(wd <= 0){
	    wd = 1;
	}	
	
	if(ht <= 0){
	    ht = 1;
	}
	
        if( my_face == null || 
            my_face.getWidth( handler.getComponent() ) != (wd + extra_width) ||
            my_face.getHeight( handler.getComponent() ) != (ht + extra_height))
             {
            my_face = handler.getComponent().
              createImage(wd + extra_width, ht + extra_height );
        }
        }
        catch(Exception e){
            System.out.println("caught exception " + e);
            e.printStackTrace();
        }
    }

     /**
      * Returns false without change for fixed, scroll-pane or full-size layouts, or on any
      * exception; otherwise makes sure the image fits all broken lines and returns true.
      */
     private boolean adjustBrokenFaceSize(){

        int extra_width=0;
        int extra_height=0;

        try{
            int wd,ht;

            if	((fixed_size)
                  || (getParent() instanceof java.awt.ScrollPane)
                  || (full_size)
                )
              return(false);

		// Compute correct bounding box.
              ht = 5 + root.getHeight();
              Integer b = null;
              int a=0;
              int lastb=0;
              wd=0;
              // Each line is the root height plus 5 pixels tall, and the width is the widest span
              // between consecutive break positions, plus indent when the break closing that span
              // is positive. Example: root 300 by 20, breaks [120, -250], indent 10: spans are 120
              // (+10 = 130), 130 and 50, so wd is 130 and ht 75, giving a 131 by 76 image.
              for ( int i=0;i<breaks.size();i++ ) {
                b = (Integer)breaks.elementAt(i);
                a=b.intValue();

                if (a<0) a = (-a);
                if ((a-lastb)>wd) {
        	          wd = a-lastb;
                    if (b.intValue()>0) wd = wd+indent;
                };

                ht += 5 + root.getHeight();
                lastb = a;
             }

             // The final span runs from the last break to the root width and uses the sign of the
             // last break for the indent.
             a = root.getWidth();
             if ((a-lastb)>wd) {
                wd = a-lastb;
                if (b.intValue()>0) wd = wd+indent;
             };

                wd++;
                ht++;
                if(wd <= 0) wd = 1;
                if(ht <= 0) ht = 1;
	        if ( (my_face != null) 
 			  && (my_face.getWidth( handler.getComponent() ) == (wd + extra_width)) 
			  && ( my_face.getHeight( handler.getComponent() ) == (ht + extra_height))
			  ) {
    	               // An image already of the right size is kept; true is returned either way,
    	               // so redraw paints again.
    	               return(true);
        		}
            	my_face = handler.getComponent().createImage(wd + extra_width, ht + extra_height );
    	        return(true);
            }
            catch(Exception e){
                System.out.println("caught exception " + e);
                e.printStackTrace();
            }
            return(false);
        
    }

    /**
     * Called at the end of every paint; empty here.
     */
    public void postPaint(Graphics graphics){
    }

    public Image getFace() {
	return(my_face);
    }

    /**
     * Hands every box whose runtime class is exactly MAction, found by a depth-first walk from
     * root, to the action handler.
     */
    public void registerActions(){
       recursiveRegActions(root);
    }
    
    private void recursiveRegActions(Box b ){
        int num = b.children.size();
        String cname = b.getClass().getName();
        
        if(cname.equals("welmefen.schema.MAction")){
            ah.registerAction((MAction)b);
        }
        for (int i = 0; i < num; i++ ) {
            recursiveRegActions( b.getChild( i ) );
        }
    }

     /**
      * Creates the message handler on first use.
      */
     public void registerMessage(Message msg){
	if( mh == null ){
	    mh = new MessageHandler( this );
	}	
	mh.registerMessage( msg );
    }
    
    /**
     * Called from setRoot so that a new tree starts with no messages and no registered actions;
     * the action handler is reset in place, or rebuilt if it is null.
     */
    public void resetMessagesAndActions(){
        if( mh != null ){
            mh.dispose();
	mh = null;	
        }
        if(ah != null) {
            ah.reset();
        } else {
            ah = new ActionHandler( this );
        }
    }
    
    /**
     * Unlike resetMessagesAndActions, this leaves the action handler as it is.
     */
    public void dispose(){
        if( mh != null ){
            mh.dispose();
	mh = null;	
        }
    }

     public void setAlign(String a) {
         align = a;
     }

     public void setVAlign(String a) {
         valign = a;
     }

     public void setLeftMargin(int left) {
         leftMargin = left;
     } 

     public void setPadding(int pad) {
         padding = pad;
     }

     public void setLinebreak(boolean linebreak) {
         this.linebreak = linebreak;
     }

     public void setSelection(boolean allow_cut) {
         this.allow_cut = allow_cut;
     }

     public void setOverflow(boolean v) {
         overflowMarkers = v;
     }

    /**
     * Fills pts from the minimum size and sets indent to 1.3 times the width of M in plain
     * TimesRoman at that size, so an M width of 10 gives indent 13. Metrics are cached in
     * FontBroker under a key such as TimesRoman-p12-s0 and measured through the handler's
     * component only when the key is missing, so the handler must be set.
     */
    public void setPointSize(int min_point_size){
        
        FontBroker.setPointSizes( min_point_size, pts);
        
        // Make sure metrics for the base font at this size are registered,
        // then derive the line break indent from its M width.
        String key = new StringBuffer().
          append( "TimesRoman" ).append( "-" ).
                    append( "p" ).append( min_point_size ).
                    append( "-" ).append( "s" ).
                    append( 0 ).toString();
                    
        FontMetrics fm;
        fm = FontBroker.getFontMetrics( key );
        
        if( fm == null ){
            Font fnt = new Font("TimesRoman", Font.PLAIN, min_point_size);
            fm = getHandler().getComponent().getFontMetrics( fnt );
            FontBroker.registerFontMetrics( key, fm );
        }
        indent = (int)(1.3*FontBroker.getMWidth( fm ));
    }


     /**
      * Delegates to FontBroker, passing the array to fill and the handler's component.
      */
     public  void getPointsize(int assumed_point_size, int stated_point_sizes[]){
       FontBroker.findPointSizes( assumed_point_size, stated_point_sizes, handler.getComponent());
     }

     /**
      * Also stores the preferred size, which verifyFaceSize applies as the canvas size on the next
      * redraw; no method of this class clears the flag.
      */
     public void fixSize(int w, int h) {
         fixed_size = true;
	 setPreferredSize( w, h );
     }

     /**
      * Makes verifyFaceSize size the image to the handler's size, unless fixed size or a scroll
      * pane takes precedence.
      */
     public void fullSize() {
         full_size = true;
     }
     
    // Store the preferred size; it is used when the size is fixed.
    public void setPreferredSize( int w, int h ){
	preferredWidth 	= w;
	preferredHeight = h;
    }

    /**
     * Width available inside the padding on both sides.
     */
    public int getDisplayWidth() {
	return( size().width - 2*padding);
    }
    
    /**
     * Return the standard point size at position which (clamped to
     * between 0 and 2 inclusive)
     */
    public int standardPointsize( int which ){
        if(which < 0){
            which = 0;
        }
        
        if(which > 2){
            which = 2;
        }
        
        // Example: which 5 is clamped to 2 and returns pts[2].
        return pts[which];
    }
    
    /**
     * Preferred and minimum sizes are the same, so layout managers get exactly the equation's
     * size.
     */
    public Dimension getPreferredSize() {
          return getMinimumSize();
      }

      public Dimension getMinimumSize() {
          if (fixed_size) {
              return new Dimension( preferredWidth, preferredHeight);
          }
          return new Dimension(getPreferredWidth(),
                               getPreferredHeight());
      }

      /**
       * With baseline alignment the equation is centred on its baseline, so the reported ascent is
       * the larger of ascent and descent, matching getPreferredHeight.
       */
      public int getPreferredAscent() {
          if (valign.equals("baseline")) {
              int asz = root.getAscent();
              int dsc = root.getDescent();

              int half = (asz > dsc ? asz : dsc);
              return (int)(1*half)+padding+1;
          }
          return root.getAscent()+padding+1;
      }

      public int getPreferredHeight() { 
          // Baseline alignment reserves the larger of ascent and descent on both sides of the
          // baseline: ascent 14, descent 6 and padding 2 give 2*14+4+1 = 33.
          if (valign.equals("baseline")) {
              int asz = root.getAscent();
              int dsc = root.getDescent();

              int half = (asz > dsc ? asz : dsc);
              return (int)(2*half)+2*padding+1;
          }
          // Inside a scroll pane the height covers all breaks.size()+1 lines, each the root height
          // plus 5, plus the vertical canvas offset.
          if ((getParent() instanceof java.awt.ScrollPane)) {
              return (root.getHeight()+5)*(breaks.size()+1)+2*padding+1+canvas_yoff;
          }
          return root.getHeight()+2*padding+1;
      }

      public int getPreferredWidth(){

          // Inside a scroll pane the width follows the viewport.
          if ((getParent() instanceof java.awt.ScrollPane)){
	  	 if (getParent() instanceof java.awt.ScrollPane) {
			return ( (java.awt.ScrollPane) getParent() ).getViewportSize().width;
		 } else {
               // if it is in a ScrollPane, scroll horizontally only 
               // when Equation length is longer than ScrollPane's width.
               int last = 0;
               int max = 0;
               int next = 0;
               Object o = null;
               for (Enumeration e = breaks.elements(); e.hasMoreElements(); ) {
                   o = e.nextElement();
                   next = Math.abs(((Integer)o).intValue());
                   if ((next-last)>max)
                       max = next-last;
                   last = next;
               };
               if ((root.getWidth()-last)>max)
                   max = root.getWidth()-last;
               return max+2*padding+1+2*leftMargin;
         }
          }

         // The extra pixel matches the one verifyFaceSize adds to the image.
         return root.getWidth()+2*padding+1;
     }

     /**
      * Answers through size(), the same call the rest of this class uses for the canvas
      * dimensions.
      */
     public Dimension getSize(){
         return size();
     }

    // hexadecimal calculation
    private static String toHexString(int c) {
        // Clamps c to 0..255 and returns two lowercase hex digits: 200 gives index 12, the digit
        // c, and a remainder of 8, so c8; a colour of 255, 128, 0 becomes #ff8000 in initBG.
        String strings[] = {"0", "1", "2", "3", "4", "5", "6", "7",
                            "8", "9", "a", "b", "c", "d", "e", "f"};
        int index;
        
        if( c > 255 )
            c = 255;
        
        if( c < 0 )
            c = 0;
        
        index = (int)( c / 16 );
        
        return new StringBuffer().append(strings[index]).
        append(strings[ c - 16 * index]).toString();
    }

     /**
      * Installs a copy of newChild as the new root, replacing any existing one. The exact runtime
      * class must be Box, not a subclass, with tag math, as createElement("math") produces; a node
      * without an owner is adopted and one from another document is refused. The return value is
      * the copy, not the argument, and the handler and applet must be set, since the foreground is
      * read from one and the other is repainted.
      */
     public Node appendChild(Node newChild)
		 throws DOMException {
         if ( newChild == null 
         		|| !newChild.getClass().getName().equals("welmefen.schema.Box")
		 		|| !((Box)newChild).getTagName().equals("math") )
  		 {
		 	message  = "The child must not be null and must be a <math> node";
                 throw (new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message));
         	 } else {
	                   // check whether the node is a new node
   				if (newChild.getOwnerDocument() == null)
       	   			((Box)newChild).setOwnerDocument(this);
           		 else 
       	
           			 if (newChild.getOwnerDocument() != this)
               		{
               			message = "Atempting to append a node created from another document";
	        		throw (new DOMException(DOMException.WRONG_DOCUMENT_ERR, message));
               		}
				// The tree is copied and every node is given this document as owner before setRoot
				// links it with a fresh ContentBox.
				Box child = ((Box)newChild).getCopy();
				child.setAllOwner(this);
				this.setRoot(child, new ContentBox(this));
				// The background is forced to white, while the foreground comes from the handler.
				initBG(Color.white);
				initFG();
			// Set up the editing cursor when this is an EEquation.
				if (this instanceof EEquation) {
                    // An EEquation's cursor expects the root to hold a single MRow: several
                    // children, or one child that is not an MRow, are moved into a new MRow.
                    int numrc = this.root.getNumChildren();
	  		        if (numrc>0) {
            			if  (numrc>1 ||
			    			(numrc==1 &&
				 				!this.root.getChild(0).getClass().getName().equals("welmefen.schema.MRow")
			     				)
			     			)
   			 			{
         	   				// Make MROW in the rest of the expression:
	     	   				MRow tmprow = new MRow(this.root);

   		 		   		int ii;
     		 		   // Walking backwards and inserting at 0 keeps the order: [a, b, c] becomes
     		 		   // c, then b c, then a b c inside the row.
     		 		   for (ii=this.root.children.size()-1 ; ii>=0; ii--) {
         	     				tmprow.insertChildAt(this.root.getChild(ii), 0);
		     	     	    		this.root.removeChildAt(ii);
		     				  };
     	   	 					this.root.addChild(tmprow);
                				};      
								// After unnormalize the cursor is placed on the root's first child
								// and then tunnel is called.
								Box.unnormalize(this.root);
								((EEquation)this).getECursor().setBox((Box)this.root.getFirstChild());
	            				((EEquation)this).getECursor().tunnel();
         				} else {
							// If the root node is empty, add a new MROW element.
			            	MRow newmrow = new MRow(this.root);
   		               	// An empty root gets an empty MRow with a new cursor placed on it.
   		               	this.root.addChild(newmrow);
              			   Cursor cursor = new Cursor(newmrow);
			     	   	cursor.setEEquation((EEquation)this);
              			   ((EEquation)this).setCursor(cursor);
         	   			}
				};
         // The image is rebuilt before both the canvas and the enclosing applet are asked to
         // repaint.
         this.redraw();
         this.repaint();
         applet.repaint();
         this.requestFocus();
	 
	 // return the box just added
	 return(child);
	 }
    }
    /**
     * Returns null for either argument.
     */
    public Node cloneNode(boolean deep) {
        return(null);
    }
    //--- Methods creating a new Node ---
    	public Attr createAttribute(String name)
                    throws DOMException {
	     	  // A name missing from the attribute table gets index -1 from lookupIndex and still
	     	  // yields an attribute object.
	     	  int index = lookupIndex(name);
		      Attr attribute = new MathMLDOMAttribute(this, name, index);
        	return attribute;	
                    	}
    	/**
    	 * This and the other factory and lookup methods below that return null build nothing; only
    	 * createElement and createAttribute create nodes.
    	 */
    	public Attr createAttributeNS(String namespaceURI,
                                  String qualifiedName)
                           throws DOMException {
             return(null);
         		}
    	public Comment createComment(String data) {
             return(null); 
         		}
    	public CDATASection createCDATASection(String data)
                               throws DOMException {
             return(null);
         		}
    	public DocumentFragment createDocumentFragment() {
             return(null);
         		}
    	public Element createElement(String tagName)
                         throws DOMException {
	          Box elem = null;
     			// Matching is case-insensitive; math yields a plain Box, the only class
     			// appendChild and replaceChild accept as root, and any unlisted tag raises
     			// NOT_SUPPORTED_ERR.
     			tagName = tagName.toLowerCase();
		if      (tagName.equals("math"))
     	   			elem = new Box();
     	else if (tagName.equals("mrow"))
         		elem = new MRow();
     	else if (tagName.equals("mi"))
         		elem = new MI();
     	else if (tagName.equals("mn"))
         		elem = new MN();
     	else if (tagName.equals("mo"))
         		elem = new MO();
     	else if (tagName.equals("maction"))
         		elem = new MAction();
     	else if (tagName.equals("merror"))
         		elem = new MError();
     	else if (tagName.equals("mfenced"))
         		elem = new MFenced();
     	else if (tagName.equals("mfrac"))
         		elem = new MFrac();
     	else if (tagName.equals("mmultiscripts"))
         		elem = new MMultiscripts();
     	else if (tagName.equals("mover"))
         		elem = new MOver();
     	else if (tagName.equals("mpadded"))
         		elem = new MPadded();
     	else if (tagName.equals("mphantom"))
         		elem = new MPhantom();
     	else if (tagName.equals("mroot"))
         		elem = new MRoot();
     	else if (tagName.equals("ms"))
         		elem = new MS();
     	else if (tagName.equals("mspace"))
         		elem = new MSpace();
     	else if (tagName.equals("msqrt"))
         		elem = new MSqrt();
     	else if (tagName.equals("mstyle"))
         		elem = new MStyle();
     	else if (tagName.equals("msub"))
         		elem = new MSub();
     	else if (tagName.equals("msubsup"))
         		elem = new MSubsup();
     	else if (tagName.equals("msup"))
         		elem = new MSup();
     	else if (tagName.equals("mtable"))
         		elem = new MTable();
     	else if (tagName.equals("mtd"))
         		elem = new MTd();
     	else if (tagName.equals("mtext"))
         		elem = new MText();
     	else if (tagName.equals("mtr"))
         		elem = new MTr();
     	else if (tagName.equals("munder"))
         		elem = new MUnder();
     	else if (tagName.equals("munderover"))
         		elem = new MUnderover();
     	else
         		throw(new DOMException(DOMException.NOT_SUPPORTED_ERR,
                           "Unknown MathML tag"));
         // The new element is owned by this document but not yet attached to any tree.
         elem.setOwnerDocument(this);

         return(elem);
     }
    	public Element createElementNS(String namespaceURI,
                               String qualifiedName)
                        throws DOMException {
             return(null);
         }
    	public EntityReference createEntityReference(String name)
                                     throws DOMException {
             return(null);
         }
    	public ProcessingInstruction createProcessingInstruction(String target,
                                                     String data)
                                              throws DOMException {
             return(null);
          }
    	public Text createTextNode(String data) {
             return(null);
         }
    //--- Attributes ---
    	public NamedNodeMap getAttributes() {
             return(null);
         }
    //--- Pointers to other nodes ---
    	public NodeList getChildNodes( ) {
			// The document's only child is the root box, which is null until a root has been set.
			MathMLDOMNodeList list = new MathMLDOMNodeList();
			list.addNode(this.root);
			return list;
         }
    	public DocumentType getDoctype() {
             return(null);
         }
    	public Element getDocumentElement(){
	    	return this.root;
	 }
    	public Element getElementById(String elementId 
                                  ) {
             return(null);
         }
    	public NodeList getElementsByTagName(String tagname) {
			return this.root.getElementsByTagName(tagname);
         }
    	public NodeList getElementsByTagNameNS(String namespaceURI,
                                       String localName) {
             return(null);
         }
    	public Node  getFirstChild() {
			return(this.root);
         }
    	public  DOMImplementation getImplementation() {
             return(null);
		}
    	public  Node  getLastChild(){
   			return this.root;
         }
    	public  String  getLocalName() {
			return(getNodeName());
         }
    	public  String  getNamespaceURI() {
			return(null);
         }
    	public  Node  getNextSibling() {
			return(null);
         }
    	public  String  getNodeName() {
			return("#document");
         }
    	public  short  getNodeType() {
             return(Node.DOCUMENT_NODE);
         }
    	public  String  getNodeValue()
                         throws DOMException {
             return(null);
         }
    	public void  setNodeValue(String nodeValue)
		 throws DOMException {
	   		throw (new DOMException(DOMException.NOT_SUPPORTED_ERR, "Document doesn't have a value property"));
         }
    	public  Document  getOwnerDocument() {
             return(null);
         }
    	public  Node  getParentNode() {
             return(null);
         }
    	public  String  getPrefix() {
             return(null);
         }
    	/**
    	 * Any prefix passed in is ignored.
    	 */
    	public  void setPrefix(String prefix)
                    throws DOMException {
         }
    	public  Node  getPreviousSibling() {
             return(null);
         }
    	public  boolean  hasChildNodes() {
			return(this.root!=null);
         }
    	public  Node  importNode(Node importedNode, 
                         boolean deep)
                  throws DOMException {
             return(null);
         }
    	public  Node  insertBefore(Node newChild, 
                       Node refChild)
                throws DOMException {
	   		// Only appendChild and replaceChild change the root.
	   		throw (new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Cannot insert an additional root node into the document"));
         }
    	public  void  normalize() {
	 }
    	public  Node  replaceChild(Node newChild, 
                       Node oldChild)
                throws DOMException {
         // Applies the same checks and setup as appendChild, and oldChild must also be the current
         // root by identity; the copy of newChild becomes the root, and oldChild is returned.
         if ( newChild == null 
         		|| !newChild.getClass().getName().equals("welmefen.schema.Box")
		 		|| !((Box)newChild).getTagName().equals("math") )
  		 {
		 	message  = "Attempting to replace with a null node or the node of the wrong type.\n"
				+ "The node must be a <math> node.";
                 throw (new DOMException(DOMException.HIERARCHY_REQUEST_ERR, message));
         	 } else {
	                   // check whether the node is a new node
   				if (newChild.getOwnerDocument() == null)
       	   			((Box)newChild).setOwnerDocument(this);
           		 else 
       	
           			 if (newChild.getOwnerDocument() != this)
               		{
               			message = "Atempting to replace with a node created from other document";
	        		throw (new DOMException(DOMException.WRONG_DOCUMENT_ERR, message));
               		}
				if (oldChild != this.root) 
           		{
               		message = "Node to replace is not the root node of this document";
	        		throw (new DOMException(DOMException.NOT_FOUND_ERR, message));
               		}
				Box child = ((Box)newChild).getCopy();
				child.setAllOwner(this);
				this.setRoot(child, new ContentBox(this));
				initBG(Color.white);
				initFG();
			// Set up the editing cursor when this is an EEquation.
				if (this instanceof EEquation) {
                    int numrc = this.root.getNumChildren();
	  		        if (numrc>0) {
            			if  (numrc>1 ||
			    			(numrc==1 &&
				 				!this.root.getChild(0).getClass().getName().equals("welmefen.schema.MRow")
			     				)
			     			)
   			 			{
         	   				// Make MROW in the rest of the expression:
	     	   				MRow tmprow = new MRow(this.root);

   		 		   		int ii;
						// Same backwards move as in appendChild, which keeps the children in
						// order.
						for (ii=this.root.children.size()-1; ii>=0; ii--) {
         	     				tmprow.insertChildAt(this.root.getChild(ii),0);
							this.root.removeChildAt(ii);
						};
     	   	 					this.root.addChild(tmprow);
                			};      
							Box.unnormalize(this.root);
							((EEquation)this).getECursor().setBox((Box)this.root.getFirstChild());
	           				((EEquation)this).getECursor().tunnel();
         				} else {
							// If the root node is empty, add a new MROW element.
			           		MRow newmrow = new MRow(this.root);
   		               	this.root.addChild(newmrow);
            	  			Cursor cursor = new Cursor(newmrow);
			     	   	cursor.setEEquation((EEquation)this);
             				((EEquation)this).setCursor(cursor);
	         			}
				};
	         	this.redraw();
     	     	this.repaint();
         		applet.repaint();
         		this.requestFocus();

				// return the child we just removed
				((Box)oldChild).setParent(null);
             	// The old root has been detached from its parent before it is returned.
             	return(oldChild);
         }
      }
    	public  Node  removeChild(Node oldChild)
                        throws DOMException {
	   		throw (new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Can't remove the root node"));
         }
    //--- Customizating Document Nodes ---
    	public boolean supports(String feature, 
                        String version) {
            // Both feature queries report every feature as unsupported.
            return(false);
         }
    	public boolean isSupported(String feature, 
                           String version) {
            return(false);
         }
    	public boolean hasAttributes() {
            return(false);
         }
    //--- Extras to Document ---
      public int lookupIndex(String name) {

          // Linear search through the first 86 entries of attribute_names; returns the index of
          // the first exact, case-sensitive match, or -1.
          boolean found=false;
          for (int i=0; i<86 && !found; i++) {
              if (name.equals(attribute_names[i])){
                  found=true;
                  return i;
              }
          }
	return(-1);
    }
    public boolean attributeInUse(MathMLDOMAttribute mAttr) {
        // True when this exact attribute object, compared by reference, is stored in the attribute
        // map of root or any descendant.
        return(findAttribute(this.root, mAttr));
    }
    private boolean findAttribute(Box box, MathMLDOMAttribute mAttr) {
        // First look at this item:
        if (box.attribute_map!=null) {
            // The map is looked up by name, so a different attribute object with the same name
            // does not count.
            MathMLDOMAttribute tmpAttr = (MathMLDOMAttribute)box.attribute_map.getNamedItem(mAttr.getName());
            if ((tmpAttr!=null)&&(tmpAttr==mAttr)){
                return(true);
            }
        }
        // and now look at all it's children:
        for (int i=0; i<box.getNumChildren(); i++)
            if (findAttribute(box.getChild(i), mAttr))
                return(true);
        return(false);
    }

    /**
     * Selects the whole equation: the rectangle spans everything from 0,0, the selection state is
     * cleared, and hilight walks the tree from root.
     */
    public void highlightAll() {
        rectleft = 0;
        recttop = 0;
        rectright = Integer.MAX_VALUE;
        rectbottom = Integer.MAX_VALUE;
        hilight_change=false;
        haveSelection = false;
        leftmostSelection = null;
        rightmostSelection = null;
        hilight(root);
    }

    }
