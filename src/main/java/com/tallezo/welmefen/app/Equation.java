/*
 * Renders a MathML box tree into an offscreen image on an AWT canvas, and acts as the DOM Document
 * that owns that tree. A tree is installed through setRoot, appendChild or replaceChild. redraw
 * lays it out, sizes the buffer with verifyFaceSize (and adjustBrokenFaceSize when lines wrap) and
 * paints into it; paint then copies the buffer onto the canvas at offsets from checkCanvasOffsets.
 * Painting refills the shared breaks vector, which the sizing methods and normalVirtualCoords read
 * back to map canvas points onto wrapped lines. Selection works by setting the rect fields and
 * calling hilight, which toggles reverse video across the tree. setPointSize must run before
 * standardPointsize or the "edit" valign read pts.
 */
package com.tallezo.welmefen.app;

import com.tallezo.welmefen.action.ActionHandler;
import com.tallezo.welmefen.action.Message;
import com.tallezo.welmefen.action.MessageHandler;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.dom.MathMLDOMAttribute;
import com.tallezo.welmefen.dom.MathMLDOMNodeList;
import com.tallezo.welmefen.dom.MathMLDocument;
import com.tallezo.welmefen.editor.Cursor;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.schema.MError;
import com.tallezo.welmefen.schema.MFenced;
import com.tallezo.welmefen.schema.MFrac;
import com.tallezo.welmefen.schema.MI;
import com.tallezo.welmefen.schema.MMultiscripts;
import com.tallezo.welmefen.schema.MN;
import com.tallezo.welmefen.schema.MO;
import com.tallezo.welmefen.schema.MOver;
import com.tallezo.welmefen.schema.MPadded;
import com.tallezo.welmefen.schema.MPhantom;
import com.tallezo.welmefen.schema.MRoot;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MS;
import com.tallezo.welmefen.schema.MSpace;
import com.tallezo.welmefen.schema.MSqrt;
import com.tallezo.welmefen.schema.MStyle;
import com.tallezo.welmefen.schema.MSub;
import com.tallezo.welmefen.schema.MSubsup;
import com.tallezo.welmefen.schema.MSup;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MText;
import com.tallezo.welmefen.schema.MTr;
import com.tallezo.welmefen.schema.MUnder;
import com.tallezo.welmefen.schema.MUnderover;
import com.tallezo.welmefen.util.OutputHandler;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.ScrollPane;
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

public class Equation extends Canvas implements AttributeConstants, MathMLDocument, ClipboardOwner {

    /**
     * Root of the display tree, paired with markupRoot through cpeer/ppeer by setRoot; the drawing
     * and sizing methods dereference it without a null check, so a tree must be installed before
     * they run.
     */
    public    Box           root = null;
    public    ContentBox    markupRoot = null;
    /**
     * Three point sizes filled by FontBroker.setPointSizes in setPointSize; read by
     * standardPointsize and by the "edit" vertical alignment.
     */
    protected int[]         pts = new int[3];    

    public Handler		    handler;

    public    Applet	    applet;
    public    ActionHandler ah = new ActionHandler(this);
    public    MessageHandler mh;
    public    OutputHandler oh = null;
    /**
     * Recreated only when the wanted size differs from the current one; if it stays null, redraw
     * returns before painting and paint draws nothing from it.
     */
    Image                   my_face = null;      //the offscreen buffer
    Graphics                my_graphics = null;
    public  boolean         WizardIsRunning = false;
    public  boolean         linebreak = false;   //linebreaking mode
    public  boolean         allow_cut = false; //are selections allowed
    public  String          align     = "left";
    public  String          valign    = "baseline";
    public  int             leftMargin = 2;
    public  int             padding    = 0;
    private String          message = null;    // temporary error message
    public  boolean         fixed_size = false;
    public  boolean         full_size = false;
    /**
     * Only consulted when fixed_size is set, by verifyFaceSize and getMinimumSize;
     * setPreferredSize and fixSize fill them.
     */
    int                     preferredWidth = 0;
    int                     preferredHeight = 0;
    public  boolean         overflowMarkers = false;
    public  int             indent = 0;
    /**
     * Subtracted from canvas points in normalVirtualCoords only when no line wrapping is in
     * effect; redraw zeroes both before each paint pass.
     */
    public  int             offsetx = 0;  
    public  int             offsety = 0;
    /**
     * Horizontal positions of line breaks recorded while the root paints; redraw empties it before
     * each pass. Entries are used by absolute value, and a negative entry is treated as a break on
     * an overflow marker.
     */
    public  Vector          breaks = new Vector();
    public  boolean         haveSelection = false;
    public  boolean         cutstart = false;
    public  boolean         cutend = false;
    public  boolean         hilight_change = false;
    /**
     * Outermost highlighted boxes found by hilight, compared by absleft and by absleft plus width;
     * highlightAll resets both to null before a new pass.
     */
    public  Box             leftmostSelection = null;
    public  Box             rightmostSelection = null;
    public  int             cutstartx = 0, cutstarty = 0;
    public  int             cutendx = 0, cutendy = 0;
    /**
     * Position of the buffer inside the canvas, recomputed by checkCanvasOffsets on each paint and
     * subtracted (with padding) by normalVirtualCoords.
     */
    public  int             canvas_xoff = 0;
    public  int             canvas_yoff = 0;
    /**
     * Selection rectangle that hilight tests each box against, in the same coordinates as the
     * boxes' absleft and abstop.
     */
    public int              rectleft = 0;
    public int              rectright = 0;
    public int              recttop = 0;
    public int              rectbottom = 0;
    /**
     * Cached once fetched by haveClipboard; lostOwnership clears it so the next call fetches it
     * again.
     */
    public  Clipboard 
                            system_clipboard = null;
	/**
	 * Values getVendor stores, chosen by a substring of the lower-cased java.vendor property.
	 */
	final	int 			VENDOR_NETSCAPE = 1;
	final 	int				VENDOR_MICROSOFT = 2;
	final 	int				VENDOR_OTHER = 0;
	private int				vendor;

  
    public Equation() {
    }

    public Equation(Handler h) {
        this.handler = h;
    }

    
    public boolean hasAttributes() {
	    return false;
    };

    public boolean isSupported(String feature, String version) {
	    return false;
    };
    
    /**
     * Links the two trees to each other and then drops message and action state registered for any
     * earlier tree. markupRoot.empty is cleared before the peers are set, so contentRoot must be
     * non-null.
     */
    public void setRoot(Box boxRoot, ContentBox contentRoot) {
        root = boxRoot;
        markupRoot = contentRoot;
	    markupRoot.empty = false;
        root.cpeer = markupRoot;
        markupRoot.ppeer = root;
        resetMessagesAndActions();
    }

    public void setHandler(Handler h) {
        this.handler = h;
    }

    public Handler getHandler(){
        return handler;
    }

    /**
     * Builds a "#rrggbb" string from the handler's background, with white when it is null, and
     * pushes it on stack 17 of the root, the slot redraw resolves to fill the buffer. Needs root
     * set first.
     */
    public void initBG() {
        Color c = handler.getBackground();
        String color_string;
        
        if (c == null) c = Color.white;
        color_string = "#" + toHexString(c.getRed()) +
        toHexString(c.getGreen()) +
        toHexString(c.getBlue()); 
        root.attribute_stack[17].push(color_string);
    }
    
    /**
     * Same as initBG() but takes the colour directly; c must be non-null since its channels are
     * read without a check.
     */
    public void initBG(Color c) {
        String color_string;
        color_string = "#" + toHexString(c.getRed()) +
        toHexString(c.getGreen()) +
        toHexString(c.getBlue()); 
        root.attribute_stack[17].push(color_string);
    }

    /**
     * Pushes the handler's foreground as "#rrggbb" on stack 4 of the root, using black when the
     * handler returns null.
     */
    public void initFG() {
        Color c = handler.getForeground();
        String color_string;
        
        if (c == null) c = Color.black;
        color_string = "#" + toHexString(c.getRed()) +
        toHexString(c.getGreen()) +
        toHexString(c.getBlue()); 
        root.attribute_stack[4].push(color_string);
    }
    
    /**
     * Takes the colour directly; c must be non-null.
     */
    public void initFG(Color c) {
        String color_string;
        color_string = "#" + toHexString(c.getRed()) +
        toHexString(c.getGreen()) +
        toHexString(c.getBlue()); 
        root.attribute_stack[4].push(color_string);
    }

	/**
	 * Sets and returns the vendor field; anything that is neither netscape nor microsoft is
	 * printed to stdout and recorded as VENDOR_OTHER.
	 */
	public int getVendor(){
		String sVendor = (System.getProperty("java.vendor")).toLowerCase();
		if (sVendor.indexOf("netscape") != -1){
			vendor = VENDOR_NETSCAPE;
		}
		else if (sVendor.indexOf("microsoft") != -1) {
			vendor = VENDOR_MICROSOFT;
	    }
	    else {
	    	System.out.println("Non netscape, non microsoft java.vendor: " + sVendor);
	    	vendor = VENDOR_OTHER;
		}
	    return vendor;
    }

    	
    /**
     * Dropping the cached reference makes haveClipboard ask the toolkit again next time.
     */
    public void lostOwnership(Clipboard clipboard, Transferable contents) {
        system_clipboard = null;
    }

    /**
     * Fetches the toolkit's system clipboard lazily and reports whether one is cached; a failed
     * fetch is printed and leaves the cache null, giving false.
     */
    protected boolean haveClipboard(){
        if (system_clipboard == null){
			vendor = getVendor();
			// The switch has only a default branch, so every vendor value takes the same fetch
			// path.
			switch (vendor) {
			 default:	
				try {
				    system_clipboard =  getToolkit().getSystemClipboard();
				    } catch (Exception e ){
			 			System.out.println("couldn't get system clipboard: " + e);
			 			system_clipboard = null;
					}
			    }
        }
        if (system_clipboard == null) return false;
        else return true;
    }

    /**
     * Recursively sets reverse video on boxes against the selection rectangle. A box wholly
     * outside the rectangle, or one with display children that strictly contains it, is cleared
     * and its children are examined; the box itself is then highlighted only if enough of its
     * children ended up highlighted. Any other box overlaps the rectangle edge and is highlighted
     * with all its descendants. hilight_change records whether anything toggled.
     */
    protected void hilight(Box root){
        int rwidth = root.getWidth();
        int rheight = root.getHeight();
        int ytop = root.abstop;
        int ybot = ytop + rheight;
        int xleft = root.absleft;
        int xright = xleft + rwidth;

        // Non-overlap test on both axes, or the rectangle lies strictly inside this box; a leaf
        // box (no display children) inside which the rectangle lies falls to the overlap branch
        // instead and gets highlighted.
        if (xright < rectleft || xleft > rectright || ytop > rectbottom || ybot < recttop || 
                 ( rectleft > xleft && rectright < xright && recttop > ytop && rectbottom < ybot && root.getNumDisplayChildren() != 0)){
            if (root.getReverseVideo()){
                root.setReverseVideo( false);
                hilight_change = true;
            }
            // Children are processed first so their reverse-video flags are final before this box
            // counts them below.
            for (int tmp = 0; tmp < root.getNumDisplayChildren(); tmp++){
                hilight(root.getDisplayChild(tmp));
            } 
            int fullycovered = 0;

            // Tables count cells, not rows: the table is highlighted only when every cell of every
            // row is highlighted. Row flags are cleared here, so a row itself never stays
            // highlighted.
            if (root instanceof MTable){
                int numchildren = 0;

                /* now see if single cell is not selected. */
               for (int tmp = 0; tmp < root.getNumChildren(); tmp++){
                    Box mtr = root.getChild(tmp);
                    numchildren += mtr.getNumChildren();
                    // Clearing the row flag keeps the selection expressed through cells or the
                    // whole table.
                    mtr.setReverseVideo( false);
                    for (int t2 = 0; t2 < mtr.getNumChildren(); t2++){
                        if (mtr.getChild(t2).getReverseVideo())
                            fullycovered++;
                    }
                }
                // The fullycovered > 0 test keeps a table with no cells from counting as fully
                // selected.
                if (fullycovered == numchildren && fullycovered > 0){
                    highLightChildren(root);
                    root.setReverseVideo( true);
                    hilight_change = true;
                    
                    // some of these decisions look wrong, but it gets 
                    // the selection to work properly... go figure!
                    if (leftmostSelection == null ||  xleft <= leftmostSelection.absleft)
                        leftmostSelection = root;
                    if(rightmostSelection == null || xright >= rightmostSelection.absleft + rightmostSelection.getWidth())
                        rightmostSelection = root;
                }
            }
            else {
                // skippedOne marks an unhighlighted child after some highlighted child;
                // lastCovered is the index of the latest highlighted child.
                boolean skippedOne = false;
                int lastCovered = -1;
                
                /* now see if single object is not selected. */
                for (int tmp = 0; tmp < root.getNumChildren(); tmp++){
                    if (root.getChild(tmp).getReverseVideo()){
                        /* we need to bridge gaps between highlighted mstyle's */
                        if (skippedOne && (root instanceof MStyle)){
                            int tmp2;
                            // Fills the gap inside an mstyle: if children 0 and 3 are highlighted
                            // and 1 and 2 are not, reaching 3 marks 1 and 2 and their descendants,
                            // so the selection stays contiguous.
                            for (tmp2 = lastCovered + 1; tmp2 < tmp; tmp2++){
                                root.getChild(tmp2).setReverseVideo( true);
                                highLightChildren(root.getChild(tmp2));
                                }
                            skippedOne = false;
                        }
                        
                        fullycovered++;
                        lastCovered = tmp;
                    }
                    else 
                        if (lastCovered >= 0) skippedOne = true;
                }
                // Rows are excluded so that a fully selected row leaves the decision to the
                // enclosing table.
                if (fullycovered == root.children.size() && fullycovered > 0
                        && !(root instanceof MTr)){
                    highLightChildren(root);
                    root.setReverseVideo( true);
                    hilight_change = true;
                    // some of these decisions look wrong, but it gets 
                    // the selection to work properly... go figure!
                    if (leftmostSelection == null ||  xleft <= leftmostSelection.absleft)
                          leftmostSelection = root;
                    if (rightmostSelection == null || xright >= rightmostSelection.absleft + rightmostSelection.getWidth())
                        rightmostSelection = root;
                }

                else {
                    // Comparing interned class names with == works because string literals are
                    // interned; it matches only these exact classes, not subclasses.
                    String R2C = root.getClass().getName();
                    String R2CA = R2C.intern();
                    
                    // For these scripted or radical forms, all children but one being highlighted
                    // selects the whole box, though only the box flag is set here, not its
                    // children's.
                    if(fullycovered == (root.children.size() - 1)
                             && (R2CA == "com.tallezo.welmefen.schema.MSub"
                                || R2CA == "com.tallezo.welmefen.schema.MSup" 
 			                    || R2CA == "com.tallezo.welmefen.schema.MUnder" 
 			                    || R2CA == "com.tallezo.welmefen.schema.MOver" 
 			                    || R2CA == "com.tallezo.welmefen.schema.MSqrt" )){
                        root.setReverseVideo( true);
                        hilight_change = true;
                        
                        if(leftmostSelection == null ||  xleft <= leftmostSelection.absleft)
                              leftmostSelection = root;
                        if(rightmostSelection == null || xright >= rightmostSelection.absleft + rightmostSelection.getWidth())
                            rightmostSelection = root;

                       
                    }
                }
            }
        }
        else {
            // A row touching the rectangle edge is never highlighted itself; its cells are tested
            // one by one.
            if (root instanceof MTr){
                for (int tmp = 0; tmp < root.getNumDisplayChildren(); tmp++){
                    hilight(root.getDisplayChild(tmp));
                }
            }
            else if (!root.getReverseVideo()){
                // The check avoids setting hilight_change when the box was already highlighted.
                root.setReverseVideo( true);
                hilight_change = true;
                highLightChildren(root);
            }
            // Only this overlap branch sets haveSelection; its extent comparisons are strict,
            // unlike the full-cover branches above.
            if (root.getReverseVideo()){
                haveSelection = true;
                if (leftmostSelection == null ||  xleft < leftmostSelection.absleft)
                      leftmostSelection = root;
                if (rightmostSelection == null || xright > rightmostSelection.absleft + rightmostSelection.getWidth())
                    rightmostSelection = root;
            }
        }
    }  
  
    /**
     * Marks every display descendant of rootP, depth first; rootP itself is left as it is.
     */
    private void  highLightChildren(Box rootP){
        Box mc = null;
        for(int ind = 0; ind < rootP.getNumDisplayChildren(); ind++){
            mc = rootP.getDisplayChild(ind);
            mc.setReverseVideo( true);
            highLightChildren(mc);
        }
    }

    public int[] normalVirtualCoords(int x, int y) {
    	int x2;
    	int y2;
        x2 = x - (canvas_xoff + padding);
        y2 = y - (canvas_yoff + padding);
        // Wrapped mapping is used only when forced breaks or linebreak are on and painting
        // actually recorded breaks.
        if ((!MStyle.allowForcedBreaks && !linebreak) || breaks.isEmpty()){
            x2 -= offsetx;
            y2 -= offsety;
        }
        else {
        	int which;
        	Integer x0;
        	Integer x1;
        	int    z;
        	int    zleft;
            int lineH = root.getHeight() + 5;
            // Integer division picks the line; y2 is reduced only for lines that exist after a
            // break.
            which = y2 / lineH; // which line?
            if ((which>0) && (which <= breaks.size()))
                y2 -= (which * lineH); // was some lines above us
            x0 = null;
            if ((which>0) && (which <= breaks.size()))
                x0 = (Integer) breaks.elementAt(which - 1);
            else x0 = null;
            if (x0 == null) x0 = new Integer(0);
            x1 = null;
            if ((which >= 0) && (which < breaks.size()))
                x1 = (Integer) breaks.elementAt(which);
            else
                x1 = null;
            if (x1 == null) x1 = new Integer(root.getWidth());
            // z is the line's drawn width, plus the indent on lines after a positive break, since
            // those lines are drawn indented; zleft is where content begins on such a line.
            z = Math.abs(x1.intValue()) - Math.abs(x0.intValue());
            if (x0.intValue() >0)
                z += indent;
            zleft = 0;
            if (x0.intValue() > 0)
                zleft += indent;
            // Points right or left of the line's content are pushed a full root width outside, so
            // they land beyond the equation rather than on a box.
            if (x2 >  z){
                x2 += root.getWidth(); // move right
            }
            else if (x2 < zleft)
                x2 -= root.getWidth();
            else if (which > 0){
                if (which <= breaks.size()){
                    if (x0.intValue()  <0) // break on OverflowMarker
                        x2 -= x0.intValue();
                    else                    // regular line break
                        x2 += x0.intValue() - indent;
                }
                else 
                    x2 += root.getWidth();
            }
        }
        return new int[]{x2, y2};
    }

    public void directRedraw() {
        redraw();
    }

    /**
     * The buffer is only copied here; it must already have been produced by redraw. Offsets are
     * recomputed first because they depend on the current canvas size and buffer size.
     */
    public void paint(Graphics g) {
        if (my_face != null) {
            checkCanvasOffsets();
            g.drawImage(my_face, canvas_xoff + padding, canvas_yoff + padding, handler.getImageObserver());
        }
        postPaint(g);
        if (mh != null && mh.hasMessages())
            mh.startIfNecessary();
    }

    // lays out the equation and paints it into the offscreen buffer
    public void redraw() {
        try {
           // Layout failures are printed and drawing carries on with whatever sizes the boxes
           // hold.
           root.layout();
            }
            catch (Exception e){
                System.out.println("layout errors -- rendering failed\n" + e);
                e.printStackTrace();
            }
        // A scrolling parent sizes from getPreferredWidth and getPreferredHeight, which change
        // with the new layout, so it is laid out again here.
        if ((getParent()) instanceof ScrollPane)
                    getParent().doLayout();

        verifyFaceSize();

        if (my_face == null) // no offscreen buffer available
            return;
        my_graphics = my_face.getGraphics();
        
        // The background is the colour resolved from stack 17 of the root, so initBG must have
        // pushed one or an ancestor style must provide it.
        my_graphics.setColor(root.resolveColor(17));
        my_graphics.fillRect(0, 0, size().width, size().height);
        my_graphics.setColor(Color.black);

        offsetx = 0; //where we pick up if a break occurs mid-row
        offsety = 0;
        // The break check below relies on the root's paint filling breaks afresh.
        breaks.removeAllElements();
        try {
        root.paint(my_graphics, 0, 0);
        }
        catch (Exception e){
            System.out.println("graphics error painting equation");
        }

        // Only when wrapping produced breaks and the buffer position depends on its size is the
        // buffer resized to the wrapped shape and painted a second time from a clean state.
        if ((!align.equals("left") || !valign.equals("top")) &&
        		!breaks.isEmpty()){
            if (adjustBrokenFaceSize()){ // image sized for the line breaks
                // Graphics are fetched again because adjustBrokenFaceSize may have replaced
                // my_face.
                my_graphics = my_face.getGraphics();
                my_graphics.setColor(root.resolveColor(17));
                my_graphics.fillRect(0, 0, size().width, size().height);
                my_graphics.setColor(Color.black);


                offsetx = 0; //where we pick up if a break occurs mid-row
                offsety = 0;
                breaks.removeAllElements();
                try {
                		root.paint(my_graphics, 0, 0);
                }
                catch (Exception e){
                    System.out.println("graphics error painting equation");
                }
            }
        }

        my_graphics.dispose();
    }

    /*
     * Shifts the starting point within the canvas where we place the
     * offscreen image according to the align and valign parameters.
     */
    private void checkCanvasOffsets() { 
        // Example for center: canvas width 300, padding 5, buffer width 200 gives (300 - 10 - 200)
        // / 2 = 45; a negative result is clamped to 0. Any align other than center, middle or
        // right uses leftMargin.
        if (align.equals("center") || align.equals("middle")) {
            canvas_xoff = (size().width - (2 * padding) - (my_face.getWidth(handler.getComponent()))) / 2;
            if (canvas_xoff < 0) canvas_xoff = 0;
        }
        else if (align.equals("right")){
            canvas_xoff = size().width - padding - (my_face.getWidth(handler.getComponent()));
        }
        else 
            canvas_xoff = leftMargin;

        // Puts the baseline at the canvas midline; getPreferredHeight reserves twice the larger of
        // ascent and descent for this.
        if (valign.equals("baseline"))
            canvas_yoff = size().height / 2 - root.getAscent();
        else if (valign.equals("edit")){ 
            // Offset from the base point size clamped to 17..55: with pts[0] = 12, yoff = 18, and
            // an ascent of 14 gives 18 - 14 + 5 = 9; an ascent of 18 or more gives 5.
            int yoff = (int) (1.5 * pts[0]);
            if (yoff < 17) yoff = 17;
            if (yoff > 55) yoff= 55;
            canvas_yoff = (yoff > root.getAscent())? (yoff - root.getAscent() + 5) : 5;
        }
        else if (valign.equals("center") || valign.equals("middle"))
            canvas_yoff = (size().height - (2 * padding) - (my_face.getHeight(handler.getComponent()))) / 2;
        else if (valign.equals("top"))
            canvas_yoff = 0;
        else if (valign.equals("bottom"))
            canvas_yoff = size().height - padding - (my_face.getHeight(handler.getComponent()));
        else {
            // A valign that names no keyword is read as a pixel offset; text that is not an
            // integer gives 0.
            int tmpOffset;
            try {
                tmpOffset = Integer.parseInt(valign);
            }catch (NumberFormatException nfe){
                tmpOffset = 0;
            }
            canvas_yoff = tmpOffset;
        }
    }


    // update the size of our offscreen buffer to match the equation
    private void verifyFaceSize() {
        int facew = 0;
        int faceh = 0;

        try {
            // Fixed mode sizes the buffer to the preferred size less padding on both sides and
            // also forces the canvas to that size.
            if (fixed_size){
                facew = preferredWidth;
                faceh = preferredHeight;
                facew -= (2 * padding);
                faceh -= (2 * padding);
                setSize(preferredWidth, preferredHeight);
            }
            else if ((getParent()) instanceof ScrollPane){      // we're scrolling
                facew = getPreferredWidth();
                faceh = getPreferredHeight();
            }
            else if (full_size) {
                facew = handler.size().width;
                faceh = handler.size().height;
            }
            else {
                // With wrapping on and an equation wider than the canvas, the buffer takes the
                // canvas size less padding.
                if (linebreak && root.getWidth() > getSize().width)
                {
                    facew = getSize().width - (2 * padding);
                    faceh = getSize().height - (2 * padding);
                }
                else {
                    facew = root.getWidth();
                    faceh = root.getHeight();
                }
            }

            // One extra pixel each way, then a floor of 1, since an image cannot be created with a
            // zero or negative size.
            facew += 1;
            faceh += 1;
            if (facew <= 0) facew = 1;
            if (faceh <= 0) faceh = 1;
            
            // Reusing a same-sized image keeps the buffer from being reallocated on every redraw.
            if (my_face == null ||
                    my_face.getWidth(handler.getComponent()) != facew ||
                    my_face.getHeight(handler.getComponent()) != faceh) {
                my_face = handler.getComponent().createImage(facew, faceh);
            }
        }
        catch (Exception e){
            System.out.println("error verifying equation image size");
            return;
        }
    }
    
    /* Called after verifyFaceSize to fit the offscreen buffer to an
     * equation drawn with line breaks: one line height per line, and
     * wide enough for the longest line including the indent.
     * Returns false in fixed, scrolling or full size mode or on error,
     * true otherwise.
     */

    private boolean adjustBrokenFaceSize() {
        int indentmax = 0;
        int previousEnd = 0;
        int facew = 0;
        int faceh = 0;
        
        try {
            if (fixed_size){
            	return false;
            }
            else if ((getParent()) instanceof ScrollPane){      // we're scrolling
            	return false;
            }
            else if (full_size) {
            	return false;
            }

            Integer which_edge = null;
            // One line of root height plus 5 for the first segment, and one more per break.
            // Example: height 20 and two breaks give 25 + 25 + 25 = 75, then 76 after the extra
            // pixel.
            faceh = 5 + root.getHeight();
            for (int ind = 0; ind < breaks.size(); ind++){
                which_edge = (Integer) breaks.elementAt(ind);
                Integer absedge;
                if (which_edge.intValue() < 0)
                    absedge = new Integer(-which_edge.intValue());
                else
                    absedge = which_edge;
                // Width is the widest segment between consecutive break positions. A segment after
                // a positive break gets the indent added, except the first. Example: breaks {100,
                // 180}, width 250, indent 10: segments 100, 80 + 10 and 70 + 10, so facew = 101.
                if ((absedge.intValue() - previousEnd) > indentmax){
                    indentmax = which_edge.intValue() > 0 && previousEnd > 0?
                            (absedge.intValue() - previousEnd + indent) :
                                (absedge.intValue() - previousEnd);
                }
                faceh += 5 + root.getHeight();
                previousEnd = absedge.intValue();
            }
            
            facew = root.getWidth();
            // The last segment runs from the final break to the root width; which_edge is read
            // here, so breaks must be non-empty, as redraw ensures before calling.
            if ((facew - previousEnd) > indentmax){
                indentmax = which_edge.intValue() > 0?
                        (facew - previousEnd + indent) :
                            (facew - previousEnd);
            }
            
            facew = indentmax + 1;
            faceh += 1;
            
            if (facew <= 0) facew = 1;
            if (faceh <= 0) faceh = 1;
            
            // Both outcomes return true; the image is only recreated when the size changed.
            if (my_face == null ||
                    my_face.getWidth(handler.getComponent()) != facew ||
                    my_face.getHeight(handler.getComponent()) != faceh) {
                my_face = handler.getComponent().createImage(facew, faceh);
                return true;
            }
            else
            	return true;
        }
        catch (Exception e){
            System.out.println("error adjusting equation size for linewrapping");
            return false;
        }
    }

    // hook for subclasses to paint over the equation
    public void postPaint(Graphics g) {
    }

    public Image getFace() {
        return my_face;
    }

    public void registerActions() {
        recursiveRegActions(root);
    }

    /**
     * Walks the whole tree depth first and registers each box whose class is exactly MAction;
     * subclasses do not match the name test.
     */
    private void recursiveRegActions(Box parent) {
        int nchildren = parent.children.size();
 
        if (parent.getClass().getName().equals("com.tallezo.welmefen.schema.MAction")) {
            ah.registerAction((MAction)parent);
        }
        for (int i = 0; i < nchildren; ++i) {
            recursiveRegActions( parent.getChild(i));
        }
    }

    /**
     * The handler is created on first use; resetMessagesAndActions and dispose discard it.
     */
    public void registerMessage(Message msg) {
        if (mh == null)
            mh = new MessageHandler(this);
        mh.registerMessage(msg);

    }

    /**
     * Called from setRoot so messages and actions from an earlier tree do not carry over; ah is
     * recreated if destroy had nulled it.
     */
    public void resetMessagesAndActions() {
        if (mh != null) {
            mh.dispose();
            mh = null;
        }

        if (ah != null ) {
            ah.reset();
        }
        else {
            ah = new ActionHandler(this);
        }
    }

    public void dispose(){
        if (mh != null){
            mh.dispose();
            mh = null;
        }
    }

    /**
     * Releases the trees, handlers, buffer and graphics; afterwards root, breaks and pts are null,
     * so drawing and sizing cannot be used until a new tree is set.
     */
    public void destroy(){
        if (root != null)
            root.destroy();
        if (markupRoot != null)
            markupRoot.destroy();
        root = null;
        markupRoot = null;
		if (ah != null)
			ah.destroy();
        ah = null;
		if (breaks != null && !breaks.isEmpty())
			breaks.removeAllElements();
		breaks = null;
		pts = null;

        if (my_face != null){
            my_face.flush();
            my_face = null;
        }
        if (my_graphics != null){
            my_graphics.dispose();
            my_graphics = null;
        }
    }

    public void setAlign(String horizontal) {
        align = horizontal;
    }

    public void setVAlign(String vertical) {
        valign = vertical;
    }

    public void setLeftMargin(int mleft) {
        leftMargin = mleft;
    }

        //padding sets the width and height padding around the offscreen buffer
    public void setPadding(int pad) {
        padding = pad;
    }

    public void setLinebreak(boolean linebreak_state) {
        linebreak = linebreak_state;
    }
    
    public void setSelection(boolean state) {
        allow_cut = state;
    }

    public void setOverflow(boolean state) {
        overflowMarkers = state;
    }

    /**
     * Fills pts for the requested size and sets the indent used by wrapped lines to 1.3 em of a
     * plain TimesRoman font at that size, e.g. an M width of 10 gives 13.
     */
    public void setPointSize(int ptsize) {

        FontBroker.setPointSizes(ptsize,pts);

        String fndID = "TimesRoman-p"+ptsize+"-s"+Font.PLAIN;

        // Metrics are cached in FontBroker under this key, so the component is asked only once per
        // point size.
        FontMetrics fm = FontBroker.getFontMetrics( fndID);
        if(fm == null){
            Font fnt = new Font("TimesRoman", Font.PLAIN, ptsize);
            fm =  getHandler().getComponent().getFontMetrics(fnt);
            FontBroker.registerFontMetrics( fndID, fm);
        }
        indent = (int) (1.3 * FontBroker.getMWidth( fm));
    }

    /**
     * Writes the point sizes into renderpts rather than returning them; nothing here reads them
     * back.
     */
    public void getPointsize(int ptsize, int[] renderpts) {

    	FontBroker.findPointSizes( ptsize, renderpts, handler.getComponent());

    }
    /**
     * Nothing here clears fixed_size, so fixed mode stays on once set; fullSize behaves the same
     * way.
     */
    public void fixSize(int w, int h) {    	
        fixed_size = true;
        setPreferredSize(w, h);
    }
    
    public void fullSize() {
        full_size = true;
    }
    
    public void setPreferredSize (int w, int h) {
        preferredWidth = w;
        preferredHeight = h;
    }
    
	public int getDisplayWidth(){
		return ((size().width) - (2 * padding));
	}

	/**
	 * Preferred and minimum sizes are always equal, both from getMinimumSize.
	 */
	public Dimension getPreferredSize () {
        return  getMinimumSize();
    }
    
	public Dimension getMinimumSize () {
        if (fixed_size){
            return  new Dimension (preferredWidth, preferredHeight);
        }
        else 
            return  new Dimension (getPreferredWidth(), getPreferredHeight());
    }

    /**
     * In baseline mode the larger of ascent and descent is used, matching the symmetric height of
     * getPreferredHeight.
     */
    public int getPreferredAscent(){
        if (valign.equals("baseline")){
            int largestMetric = (root.getAscent() > root.getDescent()) ?
                    root.getAscent() :
                        root.getDescent();
            return (1 * largestMetric) + padding + 1;
        }
        else
            return root.getAscent() + padding + 1;
    }

	/**
	 * Baseline mode reserves twice the larger of ascent and descent so the baseline can sit at
	 * mid-height. Example: ascent 14, descent 6, padding 2 gives 28 + 4 + 1 = 33.
	 */
	public int getPreferredHeight(){
        /* if we're baselined, we don't fill the height */
	    if (valign.equals("baseline")){
            int largestMetric = (root.getAscent() > root.getDescent()) ?
                    root.getAscent() :
                        root.getDescent();
            return (2 * largestMetric) + (2 * padding) + 1;
        }
        else {
            // In a scroll pane the height covers one line per break plus one, each root height
            // plus 5, plus the current vertical offset.
            if ((getParent()) instanceof ScrollPane){
                return (root.getHeight() + 5) * (breaks.size() + 1)+
                2 * padding + 1 + canvas_yoff;
            }
            else 
                return root.getHeight() + 2 * padding + 1; 
        }
    }
    
	/**
	 * In a scroll pane the width is the widest segment between break positions, without the
	 * indent, plus padding, margins and one pixel; elsewhere it is the unbroken root width.
	 */
	public int getPreferredWidth () {
        if ((getParent()) instanceof ScrollPane){
            int whichEdge, previousEnd = 0;
            int indentmax = 0;
            Enumeration e = breaks.elements();
            // previousEnd takes the absolute break value after each step, so segments are measured
            // between consecutive breaks regardless of sign.
            for (whichEdge = 0; e.hasMoreElements(); previousEnd = whichEdge){
                whichEdge = Math.abs(((Integer) e.nextElement()).intValue());
                if ((whichEdge - previousEnd) > indentmax){
                    indentmax = whichEdge - previousEnd;
                }
            }
            if ((root.getWidth() - previousEnd) > indentmax){
                indentmax = root.getWidth() - previousEnd;
            }
            return indentmax + (2 * padding) + 1 + (2 * leftMargin);
        }
        else
            return root.getWidth() + (2 * padding) + 1;
    }
    
    public Dimension getSize () {
        return  size();
    }
    
    /**
     * Indices above 2 are clamped to 2. A negative index extrapolates geometrically from the first
     * two sizes: with pts = {12, 10, 8}, which = -1 gives 12 * (10 / 12)^-1 = 14.4, truncated to
     * 14.
     */
    public int standardPointsize(int which){
        int retVal = 0;
        if (which > 2) which = 2;
        if (which < 0) retVal = (int) (pts[0] * Math.pow((double) pts[1]/pts[0], which));
        else retVal = pts[which];
        return retVal;
    }

    /**
     * Two lower-case hex digits of a value clamped to 0..255, e.g. 200 gives b = 12 and remainder
     * 8, so "c8".
     */
    private static String toHexString(int i) {
        String hexchar[] = {"0","1","2","3","4","5","6","7","8","9","a","b","c","d","e","f"};
        int b;

        if (i >255 ) i = 255;
        if (i < 0)   i = 0;

        b = i  / 16;
        i -= (b  * 16);
        return hexchar[b] + hexchar[i];
    }

    /**
     * Accepts only a node whose exact class is Box with tag "math", which is what
     * createElement("math") builds. It installs a copy made by getCopy as the new root and returns
     * that copy, not the argument.
     */
    public Node appendChild(Node newChild) throws DOMException {
        if( newChild == null ||
	        !newChild.getClass().getName().equals("com.tallezo.welmefen.schema.Box") ||
	        !((Box)newChild).getTagName().equals("math") ) {
              throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "The child must not be null and must be a <math> node");
        }
        
        // An ownerless node is adopted; one owned by another document is rejected before any state
        // changes.
        if( newChild.getOwnerDocument() == null ) {
            ((Box)newChild).setOwnerDocument(this);
        }
        else if( newChild.getOwnerDocument() != this ) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, 
            "Atempting to append a node created from another document");
        }
 
        Box theChildCopy = ((Box)newChild).getCopy();
        theChildCopy.setAllOwner(this);
	    setRoot(theChildCopy, new ContentBox(this));

        // Editing subclasses get extra setup: the root's content is gathered into one MRow and the
        // edit cursor is placed in it.
        if (this instanceof EEquation) {
	    if (root.getNumChildren() > 0) {
            // Wrapping is skipped only when the single child is exactly an MRow.
            if (root.getNumChildren() > 1 || (root.getNumChildren() == 1 && !root.getChild(0).getClass().getName().equals("com.tallezo.welmefen.schema.MRow"))){
                Box mrw = new MRow(root);
                // Moving from the last child down and inserting at 0 keeps the order: children [a,
                // b] end up as [a, b] in the new row.
                for (int i2 = root.children.size() - 1; i2 >=0 ; i2--){
                    mrw.insertChildAt(root.getChild(i2), 0);
                    root.removeChildAt(i2);
                }
                root.addChild(mrw);
            }
    	    // After unnormalizing, the cursor goes on the row's last child, or on the row itself
    	    // when empty, and atTop records which.
    	    Box.unnormalize(root); 
    	    if (root.getFirstChild().hasChildNodes()){
        		((EEquation)this).getECursor().setBox((Box)root.getFirstChild().getLastChild());
        		((EEquation)this).atTop = false;
        	    }
    		else {
    		    ((EEquation)this).getECursor().setBox((Box)root.getFirstChild());
                ((EEquation)this).atTop = true;
            }
            ((EEquation)this).getECursor().tunnel();
        }
        else {
	    // An empty math root gets an empty MRow and a fresh cursor bound to this equation.
	    MRow mw = new MRow(root);
    	    root.addChild(mw);
            Cursor curs = new Cursor(mw);
            curs.setEEquation((EEquation) this);
            ((EEquation)this).setCursor(curs);
            ((EEquation)this).atTop = true;
        }
	    }

    	redraw();
    	repaint();
        if (applet != null)
            applet.repaint();
        return theChildCopy;
  }  

  /**
   * Returns null; the same holds for the other create and lookup methods below that return null
   * outright.
   */
  public Node cloneNode(boolean deep) {
    return null;
  };

  public Attr createAttribute(String name) throws DOMException {
    // An unknown name still yields an attribute, carrying index -1 from lookupIndex.
    int index =  lookupIndex(name);
    return new MathMLDOMAttribute(this, name, index);
  };

  public Attr createAttributeNS(String namespaceURI, String qualifiedName)
      throws DOMException {
    return null;
  };

  public Comment createComment(String data) {
    return null;
  };
 
  public CDATASection createCDATASection(String data) throws DOMException {
    return null;
  };

  public DocumentFragment createDocumentFragment() {
    return null;
  };

  /**
   * Maps a case-insensitive MathML tag to its box class and makes this document its owner; unknown
   * tags throw NOT_SUPPORTED_ERR. "math" gives a plain Box, which appendChild and replaceChild
   * require.
   */
  public Element createElement(String tagName) throws DOMException {
    Object newEl = null;
    
    tagName=tagName.toLowerCase();
    if (tagName.equals("math")) {
      newEl = new Box();
    }
    else if (tagName.equals("mrow")) {
      newEl = new MRow();
    }
    else if (tagName.equals("mi")) {
      newEl = new MI();
    }
    else if (tagName.equals("mn")) {
      newEl = new MN();
    }
    else if (tagName.equals("mo")) {
      newEl = new MO();
    }
    else if (tagName.equals("maction")) {
      newEl = new MAction();
    }
    else if (tagName.equals("merror")) {
      newEl = new MError();
    }
    else if (tagName.equals("mfenced")) {
      newEl = new MFenced();
    }
    else if (tagName.equals("mfrac")) {
      newEl = new MFrac();
    }
    else if (tagName.equals("mmultiscripts")) {
      newEl = new MMultiscripts();
    }
    else if (tagName.equals("mover")) {
      newEl = new MOver();
    }
    else if (tagName.equals("mpadded")) {
      newEl = new MPadded();
    }
    else if (tagName.equals("mphantom")) {
      newEl = new MPhantom();
    }
    else if (tagName.equals("mroot")) {
      newEl = new MRoot();
    }
    else if (tagName.equals("ms")) {
      newEl = new MS();
    }
    else if (tagName.equals("mspace")) {
      newEl = new MSpace();
    }
    else if (tagName.equals("msqrt")) {
      newEl = new MSqrt();
    }
    else if (tagName.equals("mstyle")) {
      newEl = new MStyle();
    }
    else if (tagName.equals("msub")) {
      newEl = new MSub();
    }
    else if (tagName.equals("msubsup")) {
      newEl = new MSubsup();
    }
    else if (tagName.equals("msup")) {
      newEl = new MSup();
    }
    else if (tagName.equals("mtable")) {
      newEl = new MTable();
    }
    else if (tagName.equals("mtd")) {
      newEl = new MTd();
    }
    else if (tagName.equals("mtext")) {
      newEl = new MText();
    }
    else if (tagName.equals("mtr")) {
      newEl = new MTr();
    }
    else if (tagName.equals("munder")) {
      newEl = new MUnder();
    }
    else if (tagName.equals("munderover")) {
      newEl = new MUnderover();
    }
    else {
      throw new DOMException(DOMException.NOT_SUPPORTED_ERR,"Unknown MathML tag");
    }
    
    ((Box)newEl).setOwnerDocument(this);
    return (Element)newEl;
  };

  public Element createElementNS(String namespaceURI, String qualifiedName)
      throws DOMException {
    return null;
  };

  public EntityReference createEntityReference(String name)
      throws DOMException {
    return null;
  };
 
  public ProcessingInstruction createProcessingInstruction(
      String target, String data) throws DOMException {
    return null;
  };
 
  public Text createTextNode(String data) {
    return null;
  };
 
  public NamedNodeMap getAttributes() {
    return null;
  };
 
  /**
   * The document has at most the one root node, so the list holds just root.
   */
  public NodeList getChildNodes() {
    MathMLDOMNodeList list = new MathMLDOMNodeList();
    
    list.addNode(root);
    return list;
  };
 
  public DocumentType getDoctype() {
    return null;
  };
 
  public Element getDocumentElement() {
    return root;
  };

  public Element getElementById(String elementId) {
    return null;
  };
 
  public NodeList getElementsByTagName(String tagname) {
    return root.getElementsByTagName(tagname);
  };
 
  public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
    return null;
  };
 
  /**
   * First and last child are both the root, as the document holds a single element.
   */
  public Node getFirstChild() {
    return root;
  };
 
  public DOMImplementation getImplementation() {
    return null;
  };
 
  public Node getLastChild() {
    return root;
  };

  public String getLocalName() {
    return getNodeName();
  }

  public  String getNamespaceURI() {
    return null;
  };
 
  public Node getNextSibling() {
    return null;
  };
 
  /**
   * getLocalName returns this same fixed name.
   */
  public String getNodeName() {
    return "#mathml_document";
  };
 
  public short getNodeType() {
    return Node.DOCUMENT_NODE;
  }
  
  public String getNodeValue() throws DOMException {
    return null;
  }

  public void setNodeValue(String nodeValue)
                            throws DOMException{
    throw new DOMException(DOMException.NOT_SUPPORTED_ERR,"Document doesn't have a value property");
  }
 
  public Document getOwnerDocument() {
    return null;
  };
 
  public Node getParentNode() {
    return null;
  };
 
  public String getPrefix() {
    return null;
  };

  public void setPrefix(String Prefix) throws DOMException {
  };
 
  public Node getPreviousSibling() {
    return null;
  };
 
  /**
   * True once a root is installed and false after destroy.
   */
  public boolean hasChildNodes() {
    return (root != null);
  };
 
  public Node importNode(Node importedNode, boolean deep)
      throws DOMException {
    return null;
  };
 
  public Node insertBefore(Node newChild, Node refChild)
      throws DOMException {
    // Insertion always fails since the document holds exactly one root; use replaceChild instead.
    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Cannot insert an additional root node into the document");
  };

  public void normalize() {
  };

  /**
   * Same checks and setup as appendChild, plus oldChild must be the current root by identity. The
   * copy becomes the root and the old root is returned detached from its parent.
   */
  public Node replaceChild(Node newChild, Node oldChild)
                            throws DOMException {
    if( newChild == null ||
	        !newChild.getClass().getName().equals("com.tallezo.welmefen.schema.Box") ||
	        !((Box)newChild).getTagName().equals("math") ) {
              throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Attempting to replace with a null node or the node of the wrong type.\nThe node must be a <math> node.");
        }
        
        if( newChild.getOwnerDocument() == null ) {
            ((Box)newChild).setOwnerDocument(this);
        }
        else if( newChild.getOwnerDocument() != this ) {
            throw new DOMException(DOMException.WRONG_DOCUMENT_ERR, 
            "Atempting to replace with a node created from other document");
        }

        // The owner checks above run before this, so an adopted newChild keeps its owner even when
        // this check throws.
        if ( oldChild != root ){
            throw new DOMException(DOMException.NOT_FOUND_ERR,
            "Node to replace is not the root node of this document");
        }
 
        Box theChildCopy = ((Box)newChild).getCopy();
        theChildCopy.setAllOwner(this);
	    setRoot(theChildCopy, new ContentBox(this));

        if (this instanceof EEquation) {
	    if (root.getNumChildren() > 0) {
            if (root.getNumChildren() > 1 || (root.getNumChildren() == 1 && !root.getChild(0).getClass().getName().equals("com.tallezo.welmefen.schema.MRow"))){
                Box mrw = new MRow(root);
                for (int i2 = root.children.size() - 1; i2 >=0 ; i2--){
                    mrw.insertChildAt(root.getChild(i2), 0);
                    root.removeChildAt(i2);
                }
                root.addChild(mrw);
            }
    	    Box.unnormalize(root); 
    	    if (root.getFirstChild().hasChildNodes()){
        		((EEquation)this).getECursor().setBox((Box)root.getFirstChild().getLastChild());
        		((EEquation)this).atTop = false;
        	    }
    		else {
    		    ((EEquation)this).getECursor().setBox((Box)root.getFirstChild());
                ((EEquation)this).atTop = true;
            }
            ((EEquation)this).getECursor().tunnel();
        }
        else {
	    MRow mw = new MRow(root);
    	    root.addChild(mw);
            Cursor curs = new Cursor(mw);
            curs.setEEquation((EEquation) this);
            ((EEquation)this).setCursor(curs);
            ((EEquation)this).atTop = true;
        }
	    }

    	redraw();
    	repaint();
        if (applet != null)
            applet.repaint();
        // Focus is requested after redraw so the canvas can take input at once; the old root's
        // parent is cleared before it is returned.
        requestFocus();
        ((Box)oldChild).setParent(null);
        return oldChild;
  };
 


  public Node removeChild(Node oldChild) throws DOMException {
    // Removal always throws; the root can only be replaced.
    throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR, "Can't remove the root node");
  };


  public boolean supports(String feature, String version) {
    return false;
  };

  /**
   * Linear scan of the first 87 attribute_names from AttributeConstants; returns the first exact,
   * case-sensitive match, or -1.
   */
  public int lookupIndex(String name) {
    int i = 0;
    boolean done = false;
    
    while (i < 87 && !done) {
      if (name.equals(attribute_names[i])) {
	done = true;
	return i;
      };
      i++;
    };
    
    return -1;
  };
  
  public boolean attributeInUse(MathMLDOMAttribute attr) {
    return findAttribute(root, attr);
  };

  /**
   * Depth-first search for this exact attribute object; a different object with the same name does
   * not count. Boxes without an attribute map are still searched below.
   */
  private boolean findAttribute(Box root, MathMLDOMAttribute attr) {
    MathMLDOMAttribute rootAttr;
    
    if (root.attribute_map != null ) {
	  rootAttr = (MathMLDOMAttribute)root.attribute_map.getNamedItem(attr.getName());
      if (rootAttr != null && (rootAttr == attr)) {
       	return true;
      };
      for (int i=0;i<root.getNumChildren();i++) {
	    if ( findAttribute(root.getChild(i), attr) ) { 
          return true;
		}
	  }
      return false;
    }
    else {
       for (int i=0; i < root.getNumChildren(); i++) {
	    if ( findAttribute(root.getChild(i), attr) ) { 
          return true;
		}
      }
      return false;
    }
  };
  
  /**
   * Selects everything: a rectangle from the origin to the largest int covers every box, so
   * hilight takes the overlap branch and the resulting selection state starts from empty.
   */
  public void highlightAll(){
  	rectleft = 0;
  	recttop = 0;
  	rectright = java.lang.Integer.MAX_VALUE;
  	rectbottom = java.lang.Integer.MAX_VALUE;
  	hilight_change = false;
  	haveSelection = false;
  	leftmostSelection = null;
  	rightmostSelection = null;
  	
  	hilight(root);
  	
  }
}
