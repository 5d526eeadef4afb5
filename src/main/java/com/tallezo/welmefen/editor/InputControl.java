/*
 * Hosts an applet equation editor: it builds a toolbar and an EEquation inside a scroll pane,
 * routes control-key shortcuts and toolbar command ids to editing operations, and offers public
 * methods a page script can call to set, insert, read, measure and render the equation. Every edit
 * works on the box tree under eq.root and the cursor from eq.getECursor(). Cut, copy and paste
 * keep an internal Box clipboard, and they also put MathML text on the system clipboard when one
 * can be had. Syntax highlighting swaps a throwaway copy of the tree into eq.root and keeps the
 * real tree in safeRoot until highlighting is turned off; handleEvent and insertBoxFromToolbar
 * undo it before editing. Point size is kept as an index into the sizes table, and the measuring
 * and image methods set a size briefly, lay out, and then restore it. init must run first, because
 * ui_init is what creates eq.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.action.Message;
import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.constants.ColorDictionary;
import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.constants.TNormalizationException;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.parser.mathml.P2CConverter;
import com.tallezo.welmefen.parser.mathml.P2CConverterException;
import com.tallezo.welmefen.parser.mathml.ParseException;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MTr;
import com.tallezo.welmefen.schema.Normalizer;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.ScrollPane;
import java.awt.TextField;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

public class InputControl extends Applet implements EditController, 
        AttributeConstants, CommandIDConstants, ClipboardOwner,
        ConfigCallback
{
    /**
     * Light gray used for the applet background and for the output, error and help windows; it is
     * static, so every instance in the same JVM shares it.
     */
    public static Color mycolor = new Color(193, 193, 193);
    /**
     * Darker gray used for the toolbar and the Mac title panel; init replaces this static value
     * with the maccolor parameter when ColorDictionary can resolve that parameter.
     */
    public static Color mycolordark = new Color(156, 156, 156);
    protected Handler handler = new Handler();
    private Parser parser = null;
    private SymbolPaletteFrame spf;
    private SimpleHelpFrame hf;
    URL documentBase;
    URL codeBase;
    /**
     * Index into sizes, not a point size. 4 selects 24, which matches the size eq_init gives the
     * equation, and a smaller index means a larger size.
     */
    int ptsize = 4;
    /**
     * Point sizes in descending order, so index 0 is 72 and index 10 is 8; setPointSize snaps any
     * request onto one of these entries.
     */
    int[] sizes = {72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8};
    /**
     * Internal clipboard holding the boxes from the last cut or copy; eqPaste inserts them and
     * then replaces this field with a fresh copy.
     */
    private Box clipboard = null;
    ClipboardWindow cw = null;
    /**
     * Cached system clipboard. It stays null until haveClipboard obtains it, and lostOwnership
     * resets it to null so that the next call asks the toolkit again.
     */
    private Clipboard system_clipboard = null;
    
    final int VENDOR_NETSCAPE = 1;
    final int VENDOR_MICROSOFT = 2;
    final int VENDOR_OTHER = 0;
    /**
     * Holds one of the VENDOR_ values, set in init from the java.vendor property.
     */
    private int vendor;
    
    /**
     * When true, getMathMLTags prints content MathML; for output that is not a selection it
     * converts the whole equation instead of the box it is given.
     */
    boolean mathml_content = false;
    /**
     * When true, getMathMLTags prints each element with namespace_prefix in front.
     */
    boolean use_namespace = false;
    String namespace_prefix = "m:";
    /**
     * True while syntax highlighting is on. During that time eq.root is a marked-up copy of the
     * tree and safeRoot holds the real one.
     */
    boolean syntaxFlag=false;
    Box safeRoot;
    private InputHandler ih=null;
    ConfigToolbar tb;
    String toolbar_config_string;
    /**
     * Title field that ui_init creates only on Mac systems; MacButtonAdapter reads it when
     * building the submit URL.
     */
    TextField mac_t;
    
    Font editorfont = new Font("Courier", Font.PLAIN, 12);
    Font menufont = new Font("TimesRoman", Font.BOLD, 14);
    
    /**
     * The editor component. eq_init creates it inside ui_init, so every method that uses it
     * depends on init having reached that point.
     */
    public EEquation eq;

    private boolean PopUpLicense = false;
   
    /**
     * Reads the page parameters and builds the editor in a fixed order. The parser must exist
     * before the eq parameter is parsed, and ui_init must create eq before the color and
     * displaystyle parameters are applied to it.
     */
    public void init() {
        documentBase = getDocumentBase();
        codeBase = getCodeBase();
        
        handler.setParameters(this);
        FontBroker.initialize(true);
        try {
            // If the parser class is missing, init ends here before any UI exists. The other two
            // reflection failures are only printed, and setup then continues with parser left
            // null.
            parser = (Parser) Class.forName(
                    "com.tallezo.welmefen.parser.mathml.mathml").newInstance();
            parser.init(handler);
        } catch (InstantiationException instE) { 
            System.out.println(instE);
        } catch (IllegalAccessException accessE) {
            System.out.println(accessE);
        } catch (ClassNotFoundException classE) {
            System.out.println(classE);
            return;
        }

        Color c = ColorDictionary.resolveColor( getParameter("maccolor"));
        mycolordark = (c == null) ?  mycolordark : c;
        
        //initialize toolbar config string
        toolbar_config_string = getParameter("toolbar");
        
        ui_init();

        // Lower-casing the property makes the substring tests ignore case.
        String os = System.getProperty("java.vendor").toLowerCase();
        if (os.indexOf("netscape") != -1) {
            vendor = VENDOR_NETSCAPE;
        } else if (os.indexOf("microsoft") != -1) {
            vendor = VENDOR_MICROSOFT;
        } else {
            vendor = VENDOR_OTHER;
        }
        
        // An initial equation from the eq parameter is parsed in at the cursor, and tunnel then
        // repositions the cursor inside it.
        String eqt = getParameter("eq");
        if(eqt!=null){
            eqInsertEquation(eqt);
            eq.getECursor().tunnel();
        }
        String fore, back, displaystyle;
        
        fore = getParameter("foreground");
        // Each color parameter is applied only when ColorDictionary resolves it, so an unknown
        // name leaves the default colors in place.
        if ((fore != null) &&
           (ColorDictionary.resolveColor(fore) != null)) {
            eq.initFG(ColorDictionary.resolveColor(fore));
        }
        back = getParameter("background");
        if ((back != null) && 
            (ColorDictionary.resolveColor(back) != null)) {
            // The background goes both to the component and to the equation's own initial
            // background.
            eq.setBackground(ColorDictionary.resolveColor(back));
            eq.initBG(ColorDictionary.resolveColor(back));
        }

        displaystyle = getParameter("displaystyle");
        // attribute 21 carries the displaystyle setting
        eq.root.getChild(0).setAttribute(21,displaystyle);
        
        // Layout, repaint and focus come last, after every parameter has finished changing the
        // tree.
        validate();
        setVisible(true);
        re_paint();
        renewFocus();
    }
    
    public void start() {
        if (PopUpLicense) {
            eq.requestFocus();
        }
    }
    
    /**
     * Disposes the help frame and releases the toolbar and the equation. hf, tb and eq are checked
     * for null because init can stop before ui_init creates them.
     */
    public void destroy() {
        if (hf!=null){
            hf.dispose();
            hf=null;
        }
        sizes = null;
        
        if (tb != null){
            tb.clear();
        }
        tb = null;
       
	if (eq != null) {
	    eq.destroy();
	    eq = null;
	}
        
        ih = null;
    }
    
    /**
     * Restores the state saved by the last storeUndoInfo call. Cut, paste, toolbar insertion,
     * setMathML and the template shortcuts all call storeUndoInfo before they change the tree.
     */
    public void eqUndo() {
        eq.undo();
        re_paint();
    }
    
    /* The system clipboard gets a MathML string.  The complex
     * part is reconstructing boxes, templates and equation editor
     * highlight state after the paste
     */
    
    public void eqCut() {
        Box selection_copy=null;
        String s;
	// Undo info is saved before cutSelected changes the tree, so that eqUndo can bring the cut
	// boxes back.
	eq.storeUndoInfo();
	// cutSelected returns null when nothing is selected. In that case the final else branch moves
	// the cursor's whole box to the clipboard and deletes it from the tree.
	selection_copy = eq.root.cutSelected();
        
        if (selection_copy != null) {
            
            if (haveClipboard()) {                                
                String s2;
                // Root mode applies when the cut took the last child of a box sitting directly
                // under the top; the text is then wrapped in a math element, indented by two
                // spaces.
                if (selection_copy.getParent().getParent()==null && 
                    selection_copy.getParent().getNumChildren()==0) { 
                    // put it in root mode
                    s2 = "<math>\n" + getMathMLTags("  ", selection_copy, true)
                            + "</math>";
                } else { 
                    s2 = getMathMLTags(selection_copy, true);
                }
                
                // Before the text leaves the editor, each empty template element is turned into a
                // placeholder square.
                s = convertTemplates(s2);
                StringSelection ss = new StringSelection(s);
                system_clipboard.setContents(ss, this);
            } else {
                // Without a system clipboard, for example when the security manager refuses
                // access, the MathML is shown in a window so it can be copied by hand.
                OutputHandler st = new OutputHandler(mycolor, "WebEQ MathML Output");
                if (selection_copy.getParent().getParent()==null && 
                    selection_copy.getParent().getNumChildren()==0) { 
                    // put it in root mode
                    st.println("<math>");
                    selection_copy.printSelected("  ", st);
                    st.println("</math>");
                } else { 
                    selection_copy.printSelected("", st);
                }
                st.setSize(400, 400);
                st.setLocation(200, 150);
                st.setVisible(true);
            }
            
            // Put the old one back the way it was
	    eq.root.clearSelection();
	    // Both the editor tree and the cut boxes lose their selection marks before the cut boxes
	    // become the clipboard.
	    selection_copy.clearSelection();
            clipboard = selection_copy;
            // The templates inside the cut boxes are removed from the equation's list, since those
            // boxes no longer sit in the tree; pasteTemplates registers them again on paste.
            eq.recursiveRmTemplate(selection_copy);
                        
            Box post = eq.insertNecessaryTemplates(selection_copy);
            
            // The cursor target falls back in turn: the box returned by insertNecessaryTemplates,
            // then the child at box_id - 1 of the cut boxes' parent, then the child at box_id,
            // then the parent itself.
            if (post==null) {
                post = selection_copy.getParent().getChild(selection_copy.box_id-1);
            }
            
            if (post==null) {
                post = selection_copy.getParent().getChild(selection_copy.box_id);
            }
            
            if (post==null) {
                post = selection_copy.getParent();
            }
            
            eq.getECursor().setBox(post);

            // When the target is a table row, tunnel moves the cursor further in from the row.
            if (post instanceof MTr) {
                eq.getECursor().tunnel();
            }
                        
	    eq.mergeBoxes();

            // A cut taken from index 0 leaves the cursor at the beginning of child 0; any other
            // cut lets tunnel place the cursor.
            if (selection_copy.box_id==0) {
                eq.getECursor().setInBox(0);
                eq.getECursor().setAtBegin(true);
            } else { 
                eq.getECursor().tunnel();
            }
        } else {
            // The box is stored without calling getCopy, so the deleted box itself is what a later
            // paste inserts.
            clipboard = eq.getECursor().getBox();
            eq.getECursor().delete();
        }
        ((WebEQInputHandler) ih).state_change();
        re_paint();
    }
    
    /**
     * Puts the selection, or the cursor's box when nothing is selected, into the internal
     * clipboard and as MathML onto the system clipboard. With no selection and no system
     * clipboard, only the internal clipboard is set and no window appears.
     */
    public void eqCopy() {
        Box selection_copy=null;
        
	selection_copy = eq.root.copySelected();
        if (selection_copy!=null){      
            clipboard = selection_copy;
            String s = convertTemplates(getMathMLTags(selection_copy, true));
            StringSelection ss = new StringSelection(s);
            if (haveClipboard()) {
                system_clipboard.setContents(ss, this);
            } else {
                OutputHandler st = new OutputHandler(mycolor, "WebEQ MathML Output");
                st.println(s);                
                st.setSize(400, 400);
                st.setLocation(200, 150);
                st.setVisible(true);
            }
        } else { 
            clipboard = eq.getECursor().getBox().getCopy();
            
            String s = convertTemplates(getMathMLTags(eq.getECursor().getBox().getCopy(), true));
            StringSelection ss = new StringSelection(s);
            if (haveClipboard()) {
                system_clipboard.setContents(ss, this);
            }
        }
    }
    
    /**
     * Inserts the internal clipboard at the cursor and does nothing when nothing has been cut or
     * copied. A selection is deleted first, a table is merged into a surrounding matrix when the
     * sizes allow it, and templates in the pasted boxes are registered so the cursor can jump to
     * one of them.
     */
    public void eqPaste() {
        Vector v;
        if ( clipboard != null) {
	    eq.storeUndoInfo();
            // replacing stays true only when there was no selection; the matrix branch uses it to
            // decide whether cutLastCol or cutLastRow moves the insertion index.
            boolean replacing = true;
            boolean pasted = true;
            
            if (eq.haveSelection) {
                eq.getECursor().backSpace();
                replacing = false;
            }           
            eq.splitBox();
            
            if (!(clipboard instanceof MTable)) {
                
                // An object whose class is exactly Box, and not a subclass, is treated as a
                // wrapper, so its first child is pasted in its place.
                if (clipboard.getClass().getName().equals("com.tallezo.welmefen.schema.Box")) {
                    clipboard = clipboard.getChild(0);
                }
                
                // kind 3: an mrow, paste its children
                if (clipboard.kind==3 ) {
                    v = clipboard.children;
                } else {
                    v = new Vector();
                    v.addElement(clipboard);
                }
            			
                // Boxes go in one at a time. mergeBoxes runs only after the first and the last
                // insertion, the two ends where the pasted run meets the existing boxes.
                for (int i = 0; i < v.size(); i++) {
                    eq.insertBox( (Box) v.elementAt(i));
                    if (i==0 || i==v.size()-1) { 
                        eq.mergeBoxes();
                    }                
                }
                
            } else { 
                // handle matrix case, where the clipboard holds an MTable.
                // Try to integrate with current matrix
                Object []os = inMatrix(eq.getECursor().getBox());
                // os is null when no table cell encloses the cursor, and the table is then
                // inserted as an ordinary box.
                if (os != null) { 
                    // we're in a matrix
                    int rows = clipboard.getNumChildren();
                    int cols = clipboard.getChild(0).getNumChildren();
                    int mrow = ((Integer)os[0]).intValue();
                    int mcol = ((Integer)os[1]).intValue();
                    int mrows = ((Integer)os[2]).intValue();
                    int mcols = ((Integer)os[3]).intValue();
                    Box mb = (Box) os[4];
                    
                    // Columns are pasted when the row counts match. The exception is a one-row
                    // table pasted over a selection, which falls through to the row and fit tests
                    // instead.
                    if (rows == mrows && (replacing || rows != 1)) {
                        // same number of rows --- insert the columns
                        if (eq.getECursor().cutLastCol() && !replacing) {
                            // When cutLastCol returns true after a selection was deleted, the new
                            // columns go in one place further right.
                            mcol++;
                        }
                        for (int i = 0; i < rows; i++) {
                            // Columns are inserted from last to first at the same index so that
                            // they end up in order. Clipboard columns a and b at mcol 1 go in as b
                            // and then a, which leaves a at 1 and b at 2.
                            for (int j = cols - 1; j >= 0; j--) {
                                mb.getChild(i).insertChildAt(
                                        clipboard.getChild(i).getChild(j),
                                        mcol);
                            }
                        }
                    } else if (cols == mcols) {
                            // same number of columns --- insert the rows
                            if (eq.getECursor().cutLastRow() && !replacing) {
                                mrow++;
                            }
                            // Rows are inserted in reverse at index mrow for the same reason, so
                            // the clipboard's first row ends up at mrow.
                            for (int i = rows - 1; i >= 0; i--) {
                                mb.insertChildAt(clipboard.getChild(i), mrow);
                            }
                    } else { 
                        // dimensions don't match
                        boolean allTemplates = true;
                        // The block fits when it stays inside the matrix starting from the cursor
                        // cell. A 2x2 clipboard at row 1, column 1 of a 3x3 matrix fits, since 2
                        // <= 3-1 both ways; at row 2 it does not, since 2 > 3-2.
                        if (rows <= mrows-mrow && cols <= mcols-mcol) {
                            // rows and columns fit ok
                           
                            for (int i = 0; i < rows; i++) {
                                for (int j = 0; j < cols; j++) {
                                    Box mbb = mb.getChild(mrow+i).getChild(mcol+j);
                                    // A cell may be overwritten only if it holds exactly one child
                                    // and that child is a Template.
                                    if (mbb.getNumChildren()!=1 || 
                                        !(mbb.getChild(0) instanceof Template)) {
                                        allTemplates = false;
                                    }
                                }
                            }
                        } else { 
                            allTemplates = false;
                        }
                        
                        if (allTemplates) {
                            // we can do it by replacing templates
                            for (int i = 0; i < rows; i++) {
                                for (int j = 0; j < cols; j++) {
                                    Box mbb = mb.getChild(mrow+i).getChild(mcol+j);
                                    Box mic = clipboard.getChild(i).getChild(j);
                                    // Each placeholder template is taken out of its cell and out
                                    // of the equation's template list before the clipboard cell's
                                    // children move in.
                                    Template tmp = (Template) mbb.removeChildAt(0);
                                    eq.removeTemplate(tmp);
                                    for (int k = 0; k < mic.getNumChildren(); k++) {
                                        mbb.addChild(mic.getChild(k));
                                    }
                                }
                            }
                        } else { 
                            // the clipboard doesn't fit, give up
                            showStatus("rows and columns don't match space -- can't paste");
                            // With pasted false, the template registration below is skipped, since
                            // nothing went into the tree.
                            pasted = false;
                        }                        
                    }
                    
                    // put cursor at beginning of first cell
                    eq.getECursor().setBox(mb.getChild(mrow).getChild(mcol));
                    eq.getECursor().tunnel();            
                
                } else {
                    // not in a matrix --- treat as normal
                    eq.insertBox(clipboard);
                }
            }
            eq.redraw();
            eq.repaint();
            // The cursor jumps to the current template only when something was pasted and the
            // pasted boxes contain a template.
            if (pasted && pasteTemplates(clipboard)) {
                eq.gotoCurrentTemplate();
            }
            // The inserted boxes are now part of the tree, so the clipboard is replaced by a copy;
            // pasting again then inserts new boxes instead of moving the same ones.
            clipboard = clipboard.getCopy();
        }
    }

    /**
     * Walks up from b to the nearest table cell and returns, in order, its row index, its column
     * index, the table's row count, its column count and the table box, reading box_id as the
     * index within the parent. Returns null when no ancestor is an MTd. Example: a cursor in the
     * second cell of the first row of a 2x3 table gives [0, 1, 2, 3, table].
     */
    Object[] inMatrix(Box b) { 
        if (b==null) return null;
        
        if (b instanceof MTd) {
            // we're in a matrix
            Object[] os = new Object[5];
            os[1] = new Integer(b.box_id);
            os[0] = new Integer(b.getParent().box_id);
            os[2] = new Integer(b.getParent().getParent().getNumChildren());
            os[3] = new Integer(b.getParent().getNumChildren());
            os[4] = b.getParent().getParent();
            return os;
        } else { 
            return inMatrix(b.getParent());
        }
    }
    
    /**
     * Registers every Template in the subtree with the equation and returns whether any was found.
     * Children are visited from last to first and each node after its children, which is the
     * reverse of document order, so the last setCurrentTemplate call, and hence the current
     * template, falls on the first template in document order.
     */
    private boolean pasteTemplates(Box b) { 
	boolean r = false;
	
	for (int i = b.getNumChildren()-1; i>=0; i--) {
	    if (pasteTemplates(b.getChild(i))) r = true;				
	}
	
	
	// The exact class name is compared, so subclasses of Template are not registered here.
	if ("com.tallezo.welmefen.editor.Template".equals(b.getClass().getName())) {
	    eq.addTemplate((Template) b);
	    eq.setCurrentTemplate((Template) b);
	    r = true;
	}
	
	
	return r;
    }
        
    /**
     * Redraws and repaints the equation first, then repaints the applet itself.
     */
    public void re_paint() {
        // paint all components 
	re_paint_eq();
	repaint();
    }
    
    public void re_paint_eq() {
        eq.redraw();
	eq.repaint();
	update_menu();
    }
    
    public void renewFocus() {
        eq.requestFocus();
    }

    public void showStatusline(String msg) {
        showStatus(msg);
    }
    
    public void disableUndoMenu() {}
    public void enableUndoMenu() {}
        
    public void update_all() {}
    
    public void disablePasteMenu() {}
    
    
    public void enablePasteMenu() {}
    
    
    /**
     * Creates the editor at 24 points, matching the default ptsize index, and attaches the input
     * handler that handleEvent forwards key events to. The tree is left without a row or a cursor;
     * ui_init adds both right after this call.
     */
    private void eq_init() {
        eq = new EEquation(handler);
        eq.applet = this;
        eq.leftMargin = 10;
        eq.setPadding(0);
        eq.setAllowCut(true);
        eq.fullSize();
        eq.setVAlign("edit");
        eq.setPointSize(24);
        eq.initBG(Color.white);
                
        ih = new WebEQInputHandler(this,eq);
        eq.setInputHandler(ih);
    }
    
    
    private void update_menu() {}
    
    /**
     * Called by AWT when this applet stops owning the system clipboard's contents.
     */
    public void lostOwnership(Clipboard clip, Transferable t) {
        system_clipboard = null; 
    }
    
    /**
     * Fetches the system clipboard on first use and caches it. A SecurityException, such as a
     * sandboxed applet gets, makes the method report false and leaves the cache empty so the next
     * call tries again. Every vendor value reaches the same default branch.
     */
    boolean haveClipboard() {
        if (system_clipboard==null) { 
            switch (vendor) {
                default:
                    try {
                        system_clipboard = getToolkit().getSystemClipboard();
                    } catch (SecurityException e) { 
                        return false;
                    }
            }
        }
        return (system_clipboard != null);
    }
    

    /**
     * Parses MathML text into a scratch Box/ContentBox pair, tied to the cursor's box when that
     * box is the root and to its parent otherwise, and then inserts the parsed top-level boxes at
     * the cursor. A ParseException empties the scratch box so that nothing is inserted; other
     * exceptions are printed, and whatever was already parsed is still inserted.
     */
    public void eqInsertEquation(String eqText){
        Box b = null;
        ContentBox c_peer = null;
        
        try {
            if (eq.getECursor().getBox().getParent()==null)	{
                b = new Box(eq.getECursor().getBox());
                c_peer = new ContentBox(eq.getECursor().getBox(),0,0);
            } else {
                b = new Box(eq.getECursor().getParent());
                c_peer = new ContentBox(eq.getECursor().getParent(),0,0);
            }
            
            // The parse fills c_peer, while the result is read from b's children, so the two peers
            // are linked in both directions first.
            c_peer.empty = false;
            c_peer.ppeer = b;
            b.cpeer = c_peer;

	    ErrorHandler errh = new ErrorHandler(mycolor);
            parser.parse(eqText, null, c_peer, errh);
        } catch (ParseException e) {
            // drop what was parsed, leaving the equation as it was
            b.children.removeAllElements();
        } catch (Exception e2) {
            e2.printStackTrace(); 
        }
        
        for (int c = 0; c < b.children.size(); c++) {
            eq.insertBox(b.getChild(c));
        }
        // After unnormalize, a root that holds only one empty MRow sets atTop, the same flag
        // setMathML sets for a fresh equation.
        Box.unnormalize(eq.root);
        if ((eq.root.getNumChildren() == 1) &&
            (eq.root.getChild(0) instanceof MRow) &&
            (eq.root.getChild(0).getNumChildren() == 0)) {
            eq.atTop=true;
        }
    }
    
    public void insertBoxFromToolbar(Box b){
        insertBoxFromToolbar(b, false);
    }

    
    /**
     * Inserts a toolbar box at the cursor. In replace mode a selection is cut out and placed into
     * the template that was current before the insertion; otherwise a selection is just deleted.
     */
    public void insertBoxFromToolbar(Box b, boolean replace){
        // Syntax highlighting is undone first so the box goes into the real tree rather than the
        // throwaway copy; getBackPtr maps the cursor back to the real tree.
        if (syntaxFlag)
        {
            eq.setRoot(safeRoot,new ContentBox(eq));
            Box stale = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().setBox(stale,eq.getECursor().inBox());
            syntaxFlag=false;
        }
        
        eq.storeUndoInfo();
        
        Box selection = null;
        Template template = null;

        if (eq.haveSelection) {
            if (replace) {
                // The current template is read before cutSelected and boxDelete change the tree.
                template = eq.getCurrentTemplate();
                selection = eq.root.cutSelected();
                eq.getECursor().boxDelete(selection);
            } else {
                eq.getECursor().backSpace();
            }
        }
	
        eq.splitBox();
        eq.insertBox(b);
        eq.mergeBoxes();
        ((WebEQInputHandler) ih).state_change();
        
        // put the cut selection into the template
        if (replace && (selection != null)) {
            eq.setCurrentTemplate(template);
            eq.replaceCurrentTemplate(selection);
            eq.root.clearSelection();
        }
        
        re_paint();
        renewFocus();
    }
 
    public String getEscapedMathML(){
        return getEscapedMathML(false);
    }    
    
    public String getEscapedContentMathML(){
        return getEscapedMathML(true);
    }

    /**
     * URL-encodes the MathML for a query string. + & ? = < > % # " and the kept whitespace
     * become %XX, and whitespace right after a '>' is dropped up to the next other character.
     * For example "<mi> x y</mi>" becomes "%3Cmi%3Ex%20y%3C/mi%3E".
     */
    public String getEscapedMathML(boolean content) {
	StringBuffer mathml = new StringBuffer();
	StringBuffer result = new StringBuffer();
	
	// A failed content conversion returns the text "conversion error" instead of MathML; by then
	// getMathMLString has also turned syntax highlighting on.
	if (!getMathMLString(new OutputHandler(mathml), content, false)) { 
            return "conversion error";
        }

	// inText is true from a '>' up to the next character that is not whitespace.
	boolean inText = false;
	for (int i = 0; i < mathml.length(); ++i) {
	    
	    // The reset comes before the '>' test, so a '>' sets inText and it stays true across any
	    // run of whitespace after that character.
	    if (mathml.charAt(i) != '>' && !Character.isWhitespace(mathml.charAt(i)))
		inText = false;
	    if (mathml.charAt(i) == '>') 
		inText = true;

	    if (mathml.charAt(i) == '+')
		result.append("%2B");
	    else if (mathml.charAt(i) == '&')
		result.append("%26");
	    else if (mathml.charAt(i) == '?')
		result.append("%3F");
	    else if (mathml.charAt(i) == '=')
		result.append("%3D");
	    else if (mathml.charAt(i) == '<')
		result.append("%3C");
	    else if (mathml.charAt(i) == '>')
		result.append("%3E");
	    else if (mathml.charAt(i) == '%')
		result.append("%25");
	    else if (mathml.charAt(i) == '#')
		result.append("%23");
	    else if (mathml.charAt(i) == '"')
		result.append("%22");
	    else if (Character.isWhitespace(mathml.charAt(i)) && (inText))
		;
	    else if (Character.isWhitespace(mathml.charAt(i)))
		result.append("%20");
	    else
		result.append(mathml.charAt(i));
	    	
	}
	
	
	return result.toString();
    }
	    
    public String getPackedMathML(){
        return getPackedMathML(false);
    }
    
    public String getPackedContentMathML(){
        return getPackedMathML(true);
    }
    
    /**
     * Uses the same whitespace rule as getEscapedMathML but escapes nothing. "<mrow>\n
     * <mi>x</mi>" becomes "<mrow><mi>x</mi>", while "<mi>a b</mi>" keeps its space because that
     * space does not follow a '>'.
     */
    public String getPackedMathML(boolean content){
	StringBuffer mathml = new StringBuffer();
	StringBuffer result = new StringBuffer();
	
	if (!getMathMLString(new OutputHandler(mathml), content, false)) { 
            return "conversion error";
        }

	boolean inText = false;
	for (int i = 0; i < mathml.length(); ++i) {
	    if (mathml.charAt(i) != '>' && !Character.isWhitespace(mathml.charAt(i)))
		inText = false;
	    if (mathml.charAt(i) == '>') 
		inText = true;

	    if (Character.isWhitespace(mathml.charAt(i)) && (inText))
		;
	    else
		result.append(mathml.charAt(i));
	    	
	}
	
	
	return result.toString();
    }
    
    public String getMathML(){
        return getMathML(false);
    }
    
    public String getContentMathML(){
        return getMathML(true);
    }
    
    /**
     * Returns the whole equation as MathML text with the printed indentation left in; with content
     * true it returns content MathML.
     */
    public String getMathML(boolean content){
	StringBuffer mathml = new StringBuffer();
        if (!getMathMLString(new OutputHandler(mathml), content, false)) { 
            return "conversion error";
        }
        return mathml.toString();
    }
    
    public String getSelection(){
        return getSelection(false);
    }
    
    
    public String getContentSelection(){
        return getSelection(true);
    }


    /**
     * Same as getMathML, except that printSelected is asked for the selection only.
     */
    public String getSelection(boolean content){
        StringBuffer mathml = new StringBuffer();
        if (!getMathMLString(new OutputHandler(mathml), content, true)) { 
            return "conversion error";
        } 
        return mathml.toString();
    }

    /**
     * Both spellings return the size at the current index. That is the value getEquationImage and
     * the measuring methods restore, which need not match a size set on eq elsewhere.
     */
    public int getPointSize(){
	return sizes[ptsize];
    }

    public int getPointsize(){
	return sizes[ptsize];
    }

   
    /**
     * Snaps size to an entry of sizes. Within each band the lower entry wins up to a fixed
     * distance and the next larger entry wins beyond it. For 40, 40-36=4 <= 6 gives index 2 (36),
     * while 44 gives 8 > 6 and index 1 (48); for 28, 4 > 3 gives 30. From 16 down, each band maps
     * straight to its lower entry, and anything under 10 becomes 8.
     */
    public void setPointSize(int size){
        if ( size >= 72) {
            ptsize=0;
        } else if ( size >= 48) {
            if ((size-48) <= 12) {
                ptsize=1;
            } else {
                ptsize=0;
            }
        } else if ( size >= 36) {
            if ((size-36) <= 6) {
                ptsize=2;
            } else {
                ptsize=1;
            }
        } else if ( size >= 30) {
            if ((size-30) <= 3) {
                ptsize=3;
            } else {
                ptsize=2;
            }
        } else if ( size >= 24) { 
            if ((size-24) <= 3) {
                ptsize=4;
            } else {
                ptsize=3;
            }
        } else if ( size >= 18) {
            if ((size-18) <= 3) {
                ptsize=5;
            } else {
                ptsize=4;
            }
        } else if ( size >= 16) {
            ptsize=6;
        } else if ( size >= 14) {
            ptsize=7;
        } else if ( size >= 12) {
            ptsize=8;
        } else if (size >= 10) {
            ptsize=9;
        } else {
            ptsize=10;       
        }
        eq.setPointSize(sizes[ptsize]);
        re_paint_eq();
    }
    
    public void setPointsize(int size){
        setPointSize(size);
    }
    
    public void setPromptString(String msg){
	showStatus(msg);
    }
    
    /**
     * Turning it on clears the selection, keeps the real tree in safeRoot, installs a copy as
     * eq.root with the cursor moved to the matching box, and registers a Message for any error
     * that validateSyntax reports. Turning it off restores safeRoot and moves the cursor back
     * through getBackPtr. A call that asks for the state already in effect does nothing.
     */
    public void highlightSyntax(boolean b)
    {
	if (!b) {
	    if (syntaxFlag) {
		eq.setRoot(safeRoot,new ContentBox(eq));
		Box stale = eq.getECursor().getBox().getBackPtr();
		eq.getECursor().setBox(stale,eq.getECursor().inBox()); 
		re_paint();
		syntaxFlag = false;
	    }
	} else {
	    if (syntaxFlag) return;
	    eq.root.clearSelection();
	    safeRoot = eq.root;

	    eq.setRoot(eq.root.getCopy(),new ContentBox());
	    // The cursor still points into the real tree, so findMatching locates the corresponding
	    // box in the copy.
	    Box tmp = eq.findMatching(safeRoot, eq.root, eq.getECursor().getBox());
	    eq.getECursor().setBox(tmp, eq.getECursor().inBox());
	    
	    // mark syntax errors in the copy
	    P2CConverter converter = new P2CConverter();
	    try
		{    
		 	// At most one error is marked per call, because the exception ends validateSyntax at
		 	// the first problem it throws for.
		 	converter.validateSyntax(eq);
		} 
	    catch (TNormalizationException tnxe)
		{
		    Message msg = new Message(tnxe.getBox(), tnxe.getString());
		    eq.registerMessage(msg);
		} 
	    catch (P2CConverterException pcxe)
		{
		    Message msg = new Message(pcxe.getBox(), pcxe.getString());
		    eq.registerMessage(msg);
		}

	    re_paint();
	    syntaxFlag = true;
	}
    }

    public Image getEquationImage(){
	return getEquationImage(sizes[ptsize],"#ffffff");
    }

    public Image getEquationImage(int size){
	return getEquationImage(size,"#ffffff");
    }

    /**
     * Renders the equation at the given size into a new image with the given background. Both are
     * set only for this call: the color is pushed onto attribute_stack[17] and popped after
     * painting, and the point size goes back to sizes[ptsize]. A bg_color that ColorDictionary
     * cannot resolve fills the image white. The image is 2 pixels larger each way, so a 100 by 30
     * root gives 102 by 32.
     */
    public Image getEquationImage(int size, String bg_color)
    {
	// cache size
	// set new size
        int oldptsize = sizes[ptsize];
        eq.setPointSize(size);
        Color c = ColorDictionary.resolveColor(bg_color);
        if (c == null) {
            c = Color.white;
            // push in the default background color
            eq.root.attribute_stack[17].push("#ffffff");
        } else {
            // assume the attribute was good
            eq.root.attribute_stack[17].push(bg_color);
        }
        // Layout has to follow the size change so that the width and height used for the image
        // match the new size.
        eq.root.setLeft(eq.leftMargin);
        eq.root.layout();
        eq.redraw();
        Image im = eq.getHandler().getComponent().createImage(eq.root.getWidth()+2,eq.root.getHeight()+2);
        // fill image
        Graphics g = im.getGraphics();
	// could use "getBackGround()" but that's not accesable to the JS call
	// "c" is the color if this function is called from the JS interface
        g.setColor(c);
        g.fillRect(0,0,eq.root.getWidth()+2,eq.root.getHeight()+2);
        g.setColor(Color.black);
        //draw im
        try {
            // Painting starts one pixel down, inside the 2-pixel margin added to the image height.
            eq.offsetx = 0;
            eq.offsety = 1;
            eq.root.paint(g,0,0);
        } catch (Exception ge) {
            System.out.println("graphics error generating equation image");
        }
	// clean up
	g.dispose();
        // This pop pairs with the push above and still runs when painting throws, because that
        // exception is caught.
        eq.root.attribute_stack[17].pop();
        //restore eq.root
        eq.setPointSize(oldptsize);
        re_paint_eq();
	return im;
    }

    /**
     * Replaces the whole equation with a new root holding one empty MRow, puts the cursor in it,
     * and parses the text in through eqInsertEquation. Undo info is saved first, so eqUndo brings
     * back the previous equation. Exceptions are printed rather than thrown.
     */
    public void setMathML(String mathml)
    {
        try
        {
            eq.storeUndoInfo();
            eq.root = new Box(eq);
            MRow newrow = new MRow(eq.root);
            eq.root.addChild(newrow);
            // set cursor
            Cursor cursor = eq.getECursor();
            cursor.setBox(newrow);
            cursor.setAtEnd(false);
            cursor.setAddTemplate(true);
            eq.setTextMode(1);
            eq.setTainted(false);
	    eq.atTop = true;
	    // bulk insert
	    eqInsertEquation(mathml);
	    eq.initBG(Color.white);
	    eq.initFG();
	    // put cursor at first template
	    cursor.tunnel();
            re_paint();
            eq.requestFocus();
        } catch (Exception e) {
            System.out.println("Problem with JavaScript setMathML call:"+e);
        }
    }

    /**
     * Parses MathML in at the current cursor position and keeps the rest of the equation;
     * exceptions are printed rather than thrown.
     */
    public void insertMathMLAtCursor(String mathml)
    { 
        try
        {
            eq.storeUndoInfo();
	    // bulk insert
	    eqInsertEquation(mathml);
            eq.requestFocus();
        } catch (Exception e) {
            System.out.println("Problem with JavaScript insertMathMLAtCursor call:"+e);
        }
    }   
        
        /**
         * Twice the larger of ascent and descent places the baseline at the vertical centre.
         * Ascent 20 and descent 8 give 2*20+2 = 42.
         */
        public int appletHeight() {
	    int height = eq.root.getAscent() > eq.root.getDescent() ? eq.root.getAscent() : eq.root.getDescent();
	    // add a pixel on top and a pixel on bottom for a 1 point margin around the equation
	    return 2*height + 2;
        }

	/**
	 * A size that does not parse falls back to the value at the current size; every String
	 * overload below uses the same fallback.
	 */
	public int appletHeight(String base_font_size) {
	    int font_size = 24;
	    try {
		font_size = Integer.parseInt(base_font_size);
	    } catch (Exception e) {
		System.out.println("number format is wrong, return applet height for current base font size");
		return appletHeight();
	    }
	    return appletHeight(font_size);
	}

	/**
	 * Lays out at font_size, measures, then restores sizes[ptsize] and lays out again so later
	 * painting uses the current size. The int overloads of the preferred methods below follow the
	 * same steps.
	 */
	public int appletHeight(int font_size) {
	    // cache font size
	    int oldptsize = sizes[ptsize];
	    // set requested font size
	    eq.setPointSize(font_size);
            // do the layout
            eq.root.layout();
	    int height = eq.root.getAscent() > eq.root.getDescent() ? eq.root.getAscent() : eq.root.getDescent();
	    // put font size back
	    eq.setPointSize(oldptsize);
	    eq.root.layout();
	    return 2*height + 2;
        }

	/**
	 * Gives the same value as preferredEqHeight; both read the root's height from the most recent
	 * layout.
	 */
	public int preferredHeight() {
	    return eq.root.getHeight();	   
	}

	 public int preferredHeight(String base_font_size) {
	    int font_size = 24;
	    try {
		font_size = Integer.parseInt(base_font_size);
	    } catch (Exception e) {
		System.out.println("number format is wrong, return equation height for current base font size");
		return preferredHeight();
	    }
	    return preferredHeight(font_size);
	}


	public int preferredHeight(int font_size) {
	    // cache font size
	    int oldptsize = sizes[ptsize];
	    //set requested font size
	    eq.setPointSize(font_size);
	    // do the layout
	    eq.root.layout();
	    int height = eq.root.getHeight();
	    // put font size back
	    eq.setPointSize(oldptsize);
	    eq.root.layout();
	    return height;
	}

	public int preferredEqHeight() {
	    return eq.root.getHeight();
	}


	public int preferredEqHeight(String base_font_size) {
	    int font_size = 24;
	    try {
		font_size = Integer.parseInt(base_font_size);
	    } catch (Exception e) {
		System.out.println("number format is wrong, return equation height for current base font size");
		return preferredEqHeight();
	    }
	    return preferredEqHeight(font_size);
	}


	public int preferredEqHeight(int font_size) {
	    // cache font size
	    int oldptsize = sizes[ptsize];
	    //set requested font size
	    eq.setPointSize(font_size);
	    // do the layout
	    eq.root.layout();
	    int height = eq.root.getHeight();
	    // put font size back
	    eq.setPointSize(oldptsize);
	    eq.root.layout();
	    return height;
	}

	public int preferredWidth() {
	    return eq.root.getWidth();
	}

	 public int preferredWidth(String base_font_size) {
	    int font_size = 24;
	    try {
		font_size = Integer.parseInt(base_font_size);
	    } catch (Exception e) {
		System.out.println("number format is wrong, return equation width for current base font size");
		return preferredWidth();
	    }
	    return preferredWidth(font_size);
	}


	public int preferredWidth(int font_size) {
	    // cache font size
	    int oldptsize = sizes[ptsize];
	    //set requested font size
	    eq.setPointSize(font_size);
	    // do the layout
	    eq.root.layout();
	    int width = eq.root.getWidth();
	    // put font size back
	    eq.setPointSize(oldptsize);
	    eq.root.layout();
	    return width;
	}

	public int preferredEqWidth() {
	    return eq.root.getWidth();
	}

	 public int preferredEqWidth(String base_font_size) {
	    int font_size = 24;
	    try {
		font_size = Integer.parseInt(base_font_size);
	    } catch (Exception e) {
		System.out.println("number format is wrong, return equation width for current base font size");
		return preferredEqWidth();
	    }
	    return preferredEqWidth(font_size);
	}


	public int preferredEqWidth(int font_size) {
	    // cache font size
	    int oldptsize = sizes[ptsize];
	    //set requested font size
	    eq.setPointSize(font_size);
	    // do the layout
	    eq.root.layout();
	    int width = eq.root.getWidth();
	    // put font size back
	    eq.setPointSize(oldptsize);
	    eq.root.layout();
	    return width;
	}


	/**
	 * Returns only the part of the equation above the baseline, as measured by the most recent
	 * layout.
	 */
	public int preferredAscent() {
	    return eq.root.getAscent();	   
	}

	public int preferredAscent(String base_font_size) {
	    int font_size = 24;
	    try {
		font_size = Integer.parseInt(base_font_size);
	    } catch (Exception e) {
		System.out.println("number format is wrong, return equation ascent for current base font size");
		return preferredAscent();
	    }
	    return preferredAscent(font_size);
	}

	public int preferredAscent(int font_size) {
	    // cache font size
	    int oldptsize = sizes[ptsize];
	    // set requested font size
	    eq.setPointSize(font_size);
	    // do the layout
	    eq.root.layout();
	    int ascent = eq.root.getAscent();
	    // put font size back
	    eq.setPointSize(oldptsize);
	    eq.root.layout();
	    return ascent;
	}

    
    /*******************************************************/
    /************* Accessors (Get) *************************/
    /*******************************************************/
    
    public Equation getMathMLDocument(){
	return eq;
    }

    /**
     * Rewrites every empty template element, one at a time, until none remain.
     * "a<template></template>b" becomes "a<mi>&square;</mi>b".
     */
    private String convertTemplates(String s) { 
        String s2 = s;
        String key = "<template></template>";
        int index;
        // Replace each empty template with a placeholder square
        do { 
            // Each search starts from the beginning of the updated string. The replacement never
            // contains the key, so the loop makes one pass per empty template and then stops.
            index = s2.indexOf(key);
            if (index > -1) {
                s2 = s2.substring(0, index)
                        + "<mi>&square;</mi>"
                        + s2.substring(index+key.length());
            }
        } while (index > -1);
        return s2;
    }
  
    private String getMathMLTags(Box b, boolean selection) { 
        return getMathMLTags("", b, selection);
    }
    
    /**
     * Prints b with printSelected and returns the text; tab indents each line, as eqCut's root
     * mode uses it. In content mode without a selection, b is ignored and the whole equation is
     * converted.
     */
    private String getMathMLTags(String tab, Box b, boolean selection) {
        StringBuffer mathml = new StringBuffer();
        OutputHandler ps = new OutputHandler(mathml);
        if (mathml_content && !selection) { 
            // content just uses the unselect conversion function
            this.getMathMLString(ps, true, false);
        } else if (use_namespace) {
            b.printSelected(tab, ps, false, true, namespace_prefix, mathml_content);
        } else {
            b.printSelected(tab, ps, false, false,"", mathml_content);
        }
        return ps.getString();
    }

    /**
     * Writes the equation to out as presentation or content MathML and reports success. Content
     * output works on a copy, which is laid out, normalized, converted and printed before the
     * original root is put back. On a conversion error the original is restored, syntax
     * highlighting is turned on to mark the error, and false is returned.
     */
    public boolean getMathMLString(OutputHandler out, boolean content, boolean selection) {
	Box eqroot = null;

	// While highlighting is on, eq.root is already the throwaway copy, and it is printed as it
	// stands with content passed through.
	if (syntaxFlag) {
	    eq.root.printSelected("", out, selection, false,"", content);
	    return true;
	}
	
	if (content) {
		try {
		    eqroot = eq.root;
		    Box copy = eq.root.getCopy();
		    eq.setRoot(copy, new ContentBox(eq));
		    eq.initBG(Color.white);
		    eq.root.layout();
		    Normalizer.normalize(eq.root);
		    P2CConverter converter = new P2CConverter();
		    converter.convert(eq.root, eq.markupRoot);
		} catch (TNormalizationException tnxe) {
		    if (!content) { 
			// wrong way to call content -- try presentation
			eq.setRoot(eqroot, new ContentBox(eq));
			eq.root.printSelected("", out, selection, false, "", content);
			syntaxFlag=false;
			return true;
		    }
                    
		    System.out.println(tnxe);
		    eq.setRoot(eqroot, new ContentBox(eq));
		    highlightSyntax(true); 

		    return false;		    		   
		} catch (P2CConverterException pcxe) { 
		    if (!content) { 
			// wrong way to call content -- try presentation
			eq.setRoot(eqroot, new ContentBox(eq));
			eq.root.printSelected("", out, selection, false, "", content);
			syntaxFlag=false;
			return true;
		    }

		    System.out.println(pcxe);
		    eq.setRoot(eqroot, new ContentBox(eq));
		    highlightSyntax(true);

		    return false;		    		    
		}
		// The copy is printed before the original root is restored, so the output comes from the
		// normalized and converted tree.
		eq.root.printSelected("", out, selection, false,"", content);		
		eq.setRoot(eqroot, new ContentBox(eq));
		syntaxFlag=false;
		return true;
	    }
	eq.root.printSelected("", out, selection, false, "", content);
	return true;
    }

    /**
     * While syntax highlighting is on, any event other than a mouse move, enter, exit or up, a
     * focus change, an arrow key, Tab or an Enter release turns highlighting off, and that event
     * is not forwarded. Otherwise control-key presses go to control_shortcut_handler and key
     * events on the equation go to the input handler. Mouse moves also close the toolbar's
     * submenus, and returning false leaves the event to AWT.
     */
    public boolean handleEvent(Event e) {
        
	if (syntaxFlag && 
	    (e.id!=Event.MOUSE_MOVE && e.id!=Event.MOUSE_ENTER && e.id!=Event.MOUSE_EXIT && e.id!=Event.MOUSE_UP)
	    && (e.id!=Event.LOST_FOCUS && e.id!=Event.GOT_FOCUS)
	    && (e.key!=Event.UP && e.key!=Event.DOWN && e.key!=Event.LEFT && e.key!=Event.RIGHT)
	    && !(e.key==Event.TAB || (e.key==Event.ENTER && e.id==Event.KEY_RELEASE))
            ){
	    highlightSyntax(false);
	} else {
            if (e.controlDown() && e.id == Event.KEY_PRESS) {
                // capture the control key here
                return control_shortcut_handler(e);

            } else if ((e.target == eq) &&
                    ((e.id==Event.KEY_ACTION) || (e.id==Event.KEY_PRESS))) {
                // pass editing keys on to the input handler
                return ih.handleEvent(e);
            }
        }
        if (e.id == Event.MOUSE_MOVE) {
            tb.hideAllSubMenus();
            tb.menuOpenMode = false;
        }
	return false;
    }
  
    public void processCommandID(int command_id) {
        processCommandID(command_id, "");
    }
    
    public void processCommandID(int command_id, char command_string) {
        processCommandID(command_id, ""+command_string);
    }

    /**
     * ProcessCommand.process receives every id first. The switch then handles the ids that need
     * this applet, and focus returns to the equation after any command.
     */
    public void processCommandID(int command_id, String command_string) {
        ProcessCommand.process(command_id, command_string, eq,this);

        switch (command_id) {

            case 65: // symbol palette
                if (spf == null) {
                    spf = new SymbolPaletteFrame(this);
                    spf.pack();
                }
                spf.setVisible(true);
                break;
            case 83: // cut
                eqCut();
                break;
            case 84: // copy
                eqCopy();
                break;
            case 85: // paste
                eqPaste();
                break;
            case 86: // undo
                eqUndo();
                break;
            case 87: // step to the next larger point size
                // Lowering the index moves to a larger entry of sizes and stops at index 0, 72
                // points.
                ptsize = --ptsize<0 ? 0 : ptsize;
                eq.setPointSize(sizes[ptsize]);
                re_paint_eq();
                break;
            case 88: // step to the next smaller point size
                // Raising the index moves to smaller sizes but stops at index 8, 12 points,
                // whereas the ',' shortcut goes down to index 10.
                ptsize = ++ptsize>8 ? 8 : ptsize;
                eq.setPointSize(sizes[ptsize]);
                re_paint_eq();
                break;
            case 89: // toggle syntax highlighting
                if (syntaxFlag) {
		    highlightSyntax(false);
                } else {
                    highlightSyntax(true);
                }
                break;
            case 90: // help
                String url,url2="not initialized yet";
                String os = System.getProperty("java.vendor").toLowerCase();            
                if (os.indexOf("netscape") != -1) {
                }
                // The helppath parameter gets an http prefix and a trailing slash when either is
                // missing; without the parameter the page is looked up under the code base.
                String helpPath=getParameter("helppath");
                String hostname = "";
                if(helpPath!=null){
                    if (!helpPath.startsWith("http://")){
                        helpPath="http://"+helpPath;
                    }
                    if (!helpPath.endsWith("/")){
                        helpPath=helpPath+"/";
                    }
                    url = helpPath+"com.tallezo.welmefen/html/InputControl/index.htm";
                } else {
                    url = codeBase+"com.tallezo.welmefen/html/InputControl/index.htm";
                }
		URL page=null;
		Object content=null;
		try {
                    page = new URL(url);
                    // Fetching the content tests whether the page can be read. If it cannot, a
                    // built-in help frame is shown instead of a browser window.
                    content = page.getContent();
                } catch (MalformedURLException mue) {
                    System.out.println("Malformed URL: "+url);
                } catch (IOException ioe) {
                    System.out.println("can't find the page:\n"+url);
                }
                if(content != null) {
                    getAppletContext().showDocument(page,"_blank");
                } else {
                    if (hf==null){
                        hf = new SimpleHelpFrame(mycolor);
                        hf.setLocation(150,100);
                    }
                    hf.setVisible(true);
                    hf.toFront();
                }
                break;
        }

        renewFocus();
    }
    
    public void goto_template() { 
        eq.gotoCurrentTemplate();
        ((WebEQInputHandler) ih).state_change();
        re_paint_eq();
    }

    private void goto_template_after_symbol() {
        goto_template();
    }

    /********************************************************/
    /******************** Keyboard events *******************/
    /********************************************************/
    
    private boolean control_shortcut_handler(Event e)	{
	// Returns true for each key it handles, so handleEvent consumes that key, and false for any
	// other key. Keys arrive as control codes, apart from the literal '/', ',', '<', '.' and '>'
	// cases.
	Box tmp = null;
        
	switch (e.key) {
            case 1: // Ctrl-A
		// Select All
		eq.highlightAll();
		re_paint();
		break;
		
            case 2: // Ctrl-B
            case 31: // Ctrl-_
                eq.storeUndoInfo();
                // Each template shortcut saves undo info, builds its template under the cursor's
                // parent, inserts it, and moves the cursor to the current template.
                tmp = Template.makeMSub(eq.getECursor().getParent(), eq);
                eq.insertBox(tmp);
                goto_template();
                break;
		
            case 3: // Ctrl-C
		// copy the selection to clipboard
		eqCopy();
		break;
		
            case 6: // Ctrl-F
            case (int) ('/'):
                eq.storeUndoInfo();
                tmp = Template.makeMFrac(eq.getECursor().getParent(), eq);
                eq.insertBox(tmp);
                goto_template();
                break;
                
            case 16: // Ctrl-P
                eq.storeUndoInfo();
                if (e.shiftDown()) { 
                    tmp = Template.makeParen(eq.getECursor().getParent(), eq);
                    eq.insertBox(tmp);
                    goto_template_after_symbol();
                    re_paint_eq();
                } else {
                    tmp = Template.makeMSup(eq.getECursor().getParent(), eq);
                    eq.insertBox(tmp);
                    goto_template();
                }
                break;
            case 17: // Ctrl-Q
                // Without Shift, Ctrl-Q changes nothing but still returns true, so the key is
                // consumed.
                if (e.shiftDown()) { 
                    eq.storeUndoInfo();
                    tmp = Template.makeMSqrt(eq.getECursor().getParent() ,eq);
                    eq.insertBox(tmp);
                    goto_template();
                }
                break;
            case 18: // Ctrl-R
                // With Shift, the root template is inserted and break skips the row template
                // below; without Shift, only the row template is inserted.
                if (e.shiftDown()) { 
                    eq.storeUndoInfo();
                    tmp = Template.makeMRoot(eq.getECursor().getParent(), eq);
                    eq.insertBox(tmp);
                    goto_template();
                    break;
                } 
                eq.storeUndoInfo();
                tmp = Template.makeMRow(eq.getECursor().getParent(), eq);
                eq.insertBox(tmp);
                goto_template();
                break;
		
            case 22: // Ctrl-V
                eqPaste();
		break;
		
            case 24: // Ctrl-X
		eqCut();
		break;
		
            case 26: // Ctrl-Z
                // undo operation
		eqUndo();
		break;
               
            case 30: // Ctrl-^
                eq.storeUndoInfo();
                tmp = Template.makeMSup(eq.getECursor().getParent(), eq);
                eq.insertBox(tmp);
                goto_template();
                break;
                
            case (int) (','):
            case (int) ('<'):
		// ',' and '<' step to smaller sizes down to index 10 (8 points), and '.' and '>' below
		// step to larger ones up to index 0 (72 points).
		ptsize = ++ptsize>10 ? 10 : ptsize;
		eq.setPointSize(sizes[ptsize]);
		re_paint();
		break;
		
            case (int) ('.'):
            case (int) ('>'):
		ptsize = --ptsize<0 ? 0 : ptsize;
		eq.setPointSize(sizes[ptsize]);
		re_paint();
		break;
            default:
                return false;
        }
        return true;
    }
    
    
    /****************************************************************
    *    GUI Initializer
    ****************************************************************/
    
    
    public void ui_init() {
        // Builds the layout: the toolbar to the north, the equation in a scroll pane in the
        // centre, and on Mac systems a title and submit panel to the south. eq_init must run
        // before the root row and the cursor are added.
        Component my_parent;
        
        setFont(editorfont);
        setBackground(mycolor);
        setLayout(new BorderLayout());
        
        // get a reference to the enclosing frame
        my_parent = this.getParent();
        // Climbs the container chain to the enclosing Frame, ending at null if there is none; the
        // toolbar receives whichever it finds.
        while (!(my_parent instanceof Frame) && my_parent != null) {
            my_parent = my_parent.getParent();
        }
        
        // build toolbar first, so it's placed on the north of the default layout
        tb = new ConfigToolbar(this,
                (Frame) my_parent,
                mycolordark);
        add(tb, "North");
        
        // use the standard toolbar if no value is given
        if (this.toolbar_config_string == null) { 
            // A missing toolbar parameter, and a configuration that throws while the toolbar is
            // built, both fall back to the parser dictionary's standard entry.
            this.toolbar_config_string = (String) ConfigToolbarParser.dictionary.get("#standard");
        }

        ConfigToolbarParser ctbp = new ConfigToolbarParser();
        try { 
            ctbp.buildToolbar(this.toolbar_config_string, tb);
        } catch (Exception e) { 
            // revert to the standard toolbar
            this.toolbar_config_string = (String) ConfigToolbarParser.dictionary.get("#standard");
            ctbp.buildToolbar(toolbar_config_string, tb);
        }

        eq_init();
        
        clipboard=null;
                
        // The root gets one empty MRow that holds the cursor, the same shape setMathML builds and
        // eqInsertEquation treats as the top.
        MRow tmp = new MRow(eq.root);
        eq.root.addChild(tmp);
        Cursor tmpc = new Cursor(tmp);
        tmpc.setEEquation(eq);
	eq.setCursor(tmpc);
        
        ScrollPane sp = new ScrollPane();        
        sp.setBackground(Color.white);
        add(sp,"Center");
        
        sp.add(eq);
        
        // on the Mac, add a title field and a submit button
        String os = System.getProperty("os.name").toLowerCase();
        
        if (os.startsWith("mac")) {
            Panel p = new Panel();
            p.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
            p.setBackground(mycolordark);
            p.add(new Label("Title: "));
            mac_t = new TextField(30);
            String str = getParameter("title");
            if (str != null) {
                mac_t.setText(str);
            }
            p.add(mac_t);
            Button b = new Button("submit");
            p.add(b);
            b.addMouseListener(new MacButtonAdapter(this,this));
            add(p,"South");
        }
    }
            
    /**
     * On a click, sends the escaped equation and the title field to the page named by the url
     * parameter. The query starts with '?' unless the url already has a '?' after its first
     * character, in which case it starts with '&': a base ending in ?x=1 gives
     * ?x=1&eq=...&title=.... Nothing happens without a url parameter, and any exception is
     * dropped.
     */
    static class MacButtonAdapter extends MouseAdapter
    {
        Applet my_applet;
        String baseURL;
        URL u;
        private final InputControl control;
            
        public MacButtonAdapter(InputControl control, Applet applet)
        {
            this.control = control;
            baseURL = null;
            u=null;
            my_applet=applet;
            baseURL=control.getParameter("url");
        }
           
        public void mouseClicked(MouseEvent e)
        {
            if(baseURL==null || "".equals(baseURL)) return;
                  
            try
            {
                String q = "?" ;
                if (baseURL.indexOf("?") > 0)
                    q = "&";
                // A failed conversion sends the text "conversion error" as the eq value.
                String str = q+"eq="+control.getEscapedMathML();
                
		StringBuffer st = new StringBuffer(control.mac_t.getText());
		StringBuffer st2 = new StringBuffer();

		// The title escapes fewer characters than getEscapedMathML does: only + & ? = < > and the
		// plain space, so '%', '#', '"' and other whitespace pass through unchanged.
		for (int i = 0; i < st.length(); ++i) {

		    if (st.charAt(i) == '+')
			st2.append("%2B");
		    else if (st.charAt(i) == '&')
			st2.append("%26");
		    else if (st.charAt(i) == '?')
			st2.append("%3F");
		    else if (st.charAt(i) == '=')
			st2.append("%3D");
		    else if (st.charAt(i) == '<')
			st2.append("%3C");
		    else if (st.charAt(i) == '>')
			st2.append("%3E");
		    else if (st.charAt(i) == ' ')
			st2.append("%20");
		    else
			st2.append(st.charAt(i));
		}
		
                str += "&title="+ st2.toString();
                
                u = new URL(baseURL+str);
                my_applet.getAppletContext().showDocument(u);
            } catch (Exception it) { /* do nothing*/ }
        }
    }
}
