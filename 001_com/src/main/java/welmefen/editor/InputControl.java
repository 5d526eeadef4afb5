/*
 * Runs a MathML equation editor applet. init reads the applet parameters. ui_init builds the
 * toolbar and a scrolled EEquation with its cursor and input handler, and init can then load a
 * starting equation. Keystrokes and toolbar commands reach the equation through handleEvent,
 * control_shortcut_handler and processCommandID, which edit the Box tree and repaint. Cut, copy
 * and paste share a private Box clipboard and, when the toolkit grants it, also put MathML text on
 * the system clipboard. The string, image and size methods serialize or lay out that same tree,
 * and the sized variants switch point size and then restore the one held in ptsize. syntaxFlag and
 * safeRoot hold the shared state while syntax highlighting has swapped in a copied root.
 */
package welmefen.editor;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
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
import java.net.URLConnection;
import java.util.Vector;

import welmefen.action.Message;
import welmefen.app.EEquation;
import welmefen.app.Handler;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.TNormalizationException;
import welmefen.dom.MathMLDOMApplet;
import welmefen.dom.MathMLDOMNodeList;
import welmefen.fonts.FontBroker;
import welmefen.parser.Parser;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.Normalizer;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * InputControl: A WYSIWYG MathML editor applet.
 * Provides the toplevel GUI for the editor.
 *
 */

public class InputControl extends MathMLDOMApplet
                     implements EditController, 
                                AttributeConstants,
                                CommandIDConstants,
                                ClipboardOwner,
                                ConfigCallback {

    Button b1;

    boolean buttonList[]=new boolean[22];

    /**
     * Static, so every instance shares it; it is the applet background and is passed to
     * ErrorHandler and the help frame.
     */
    public static Color mycolor = new Color(193,193,193);
    /**
     * Static default for the toolbar and Mac panel; init overwrites it when the maccolor parameter
     * resolves to a color.
     */
    public static Color mycolordark=new Color(156,156,156);

    /**
     * Handed to the parser in init and to every EEquation created by eq_init.
     */
    protected Handler handler = new Handler();
    private Parser parser = null;
    private SimpleHelpFrame hf;
    boolean showImageLoadingStatus = true ;
    URL documentBase;
    URL codeBase;

    /**
     * An index into sizes, not a point size; the default 4 selects 24.
     */
    int ptsize = 4;
    /**
     * Ordered from largest to smallest, so lowering ptsize enlarges the equation.
     */
    int sizes[] = { 72,48,36,30,24,18,16,14,12,10,8 };
	
    // cut/copy/paste
    private Box 		clipboard = null;
    ClipboardWindow 	cw = null;
    /**
     * Fetched lazily by haveClipboard and set back to null by lostOwnership, so it is fetched
     * again on the next copy.
     */
    private Clipboard 	system_clipboard = null;
    final int VENDOR_NETSCAPE = 1;
    final int VENDOR_MICROSOFT = 2;
    final int VENDOR_OTHER = 0;
    /**
     * Set once in init from the java.vendor system property.
     */
    private int vendor;

	// encoding related -- content markup and namespace prefix
    boolean mathml_content = false;
    /**
     * Only getMathMLTags reads this and namespace_prefix, so they affect only the text put on the
     * system clipboard.
     */
    boolean use_namespace = false;
    String namespace_prefix = "m:";

    /**
     * True while highlightSyntax has put a copy of the tree into eq.root; safeRoot then holds the
     * original so it can be put back.
     */
    boolean syntaxFlag = false;
    Box safeRoot ;
    
    // input handler of the equation
    private InputHandler ih = null; 

	GridBagLayout gridbag = null;
	GridBagConstraints constraints = null;


    ConfigToolbar tb;
    /**
     * Comes from the toolbar parameter; ui_init uses the standard dictionary entry when it is null
     * or when building from it throws.
     */
    String toolbar_config_string;
    
	/**
	 * Created only when the OS name starts with "mac"; MacButtonAdapter reads its text.
	 */
	TextField mac_t;

    Font editorfont = new Font("Courier",Font.PLAIN,12);
	Font menufont = new Font("TimesRoman", Font.BOLD,14);

    private String current_parent = "";
    private String prev_parent = "";

    
    /**
     * Null until ui_init runs eq_init, so every method that touches eq needs init to have run
     * first.
     */
    public EEquation eq;

    private boolean PopUpLicense = false;

    public void init ()
    {
		// set up handler params, parser
		documentBase = getDocumentBase();
		codeBase = getCodeBase();
		// Parameters are set on the handler before parser.init receives it.
		handler.setParameters(this);

		FontBroker.initialize(true);
		try {
			// The parser is loaded by class name. A missing class ends init here, before any UI is
			// built, while the other two failures only print and leave parser null.
			parser = (Parser) 
				Class.forName("welmefen.parser.mathml.mathml").newInstance();
			parser.init(handler);
		}
        catch(InstantiationException e) {
			System.out.println(e);
		}
        catch(IllegalAccessException e) {
            System.out.println(e);
		}
        catch(ClassNotFoundException e) {
            System.out.println(e);
            return;
        }

		// set up the color
		String mc = getParameter("maccolor");
		// An absent or unresolvable maccolor leaves the static default dark color in place.
		Color mcc = resolveColor(mc);
		mycolordark=(mcc==null)?mycolordark:mcc;

		// get toolbar config string set up
		toolbar_config_string = getParameter("toolbar");

        // set up the ui & related stuff
        ui_init();


		// determine what vendor we are!
		String jv = System.getProperty("java.vendor").toLowerCase();
		// Vendor is matched by lowercase substring, and anything unmatched counts as other.
		if (jv.indexOf("netscape") != -1) {
			vendor = VENDOR_NETSCAPE;
		}
		else if (jv.indexOf("microsoft") != -1) {
			vendor = VENDOR_MICROSOFT;
		}
		else {
			vendor = VENDOR_OTHER;
		}

        // insert the equation if applicable...
        String eqn = getParameter("eq");
        // The eq parameter is parsed into the empty row that ui_init created, and tunnel then
        // moves the cursor into the result.
        if(eqn != null) {
            eqInsertEquation(eqn);
            eq.getECursor().tunnel();
        }
		// grab basic parameters and set whole-equation attributes
		// color, background, [displaystyle (inline/display)]
		String fore = getParameter("foreground");
		// Each value goes into attribute slots 4, 17 and 21 of the top-level row exactly as
		// getParameter returned it, including null when the parameter is absent.
		eq.root.getChild(0).setAttribute(4, fore);
		String back = getParameter("background");
		eq.root.getChild(0).setAttribute(17, back);
		String inline = getParameter("displaystyle");
		eq.root.getChild(0).setAttribute(21, inline);

		// make sure we're visible!
        validate();
        setVisible(true);
        re_paint();
		renewFocus();
    }


    public void start() {
        if(PopUpLicense) eq.requestFocus();
    }

    public void eqUndo() {
        // Restores the tree saved by the most recent storeUndoInfo; every editing path here calls
        // that before it changes anything.
        eq.undo();
        re_paint();
    }

    public void eqCut() {
		// Undo information is saved before the tree changes, so undo restores the equation as it
		// was before the cut.
		eq.storeUndoInfo();
		enablePasteMenu();

		// cutSelected gives null when nothing is selected, which sends control to the branch that
		// cuts only the box at the cursor.
		Box source_box = eq.root.cutSelected();
		if (source_box != null) {
			eq.root.clearSelection();
			source_box.clearSelection();
			
			// cut box was the only child of the toplevel row: put the
			// cursor there and insert a template into the emptied row
			Box parent = source_box.getParent();
			if (parent.getParent() == null && 
				parent.getNumChildren() == 0) {
				eq.getECursor().setBox(source_box.getParent());
				eq.getECursor().setAtEnd(false);
				Box temp = Template.makeMRow(source_box.getParent(), eq);
				eq.insertBox(temp);
			}
				
			// The clipboard keeps the removed box itself; eqPaste swaps in a fresh copy after each
			// paste.
			clipboard = source_box;
			// put MathML on clipboard if we're allowed
			if (haveClipboard()) {
				// The text is built before recursiveRmTemplate runs, so templates inside the cut
				// part still show as placeholder squares through convertTemplates.
				String content = convertTemplates(getMathMLTags(source_box, true));
				StringSelection st = new StringSelection( content );
				system_clipboard.setContents( st, this  );
			}
			
			eq.recursiveRmTemplate(source_box);

			// refill the parent up to its minimum number of children
			Box sb_parent = source_box.getParent();
			String parentname = sb_parent.getClass().getName();
			// minChildren maps class names to Integer minimums; needed counts the missing
			// children, e.g. a minimum of 2 with 1 child left gives 1.
			Integer min = (Integer) EEquation.minChildren.get(parentname);
			int needed = min.intValue() - sb_parent.getNumChildren();

			if (needed > 0) {
				String thisclass = sb_parent.getClass().getName();
				// special class:  fill with MRows
				if ("welmefen.schema.MFrac".equals(thisclass) ||
					"welmefen.schema.MSqrt".equals(thisclass) ||
					"welmefen.schema.MRoot".equals(thisclass) ||
					"welmefen.schema.MSub".equals(thisclass) ||
					"welmefen.schema.MSup".equals(thisclass) ||
					"welmefen.schema.MSubsup".equals(thisclass) ||
					"welmefen.schema.MUnder".equals(thisclass) ||
					"welmefen.schema.MOver".equals(thisclass) ||
					"welmefen.schema.MUnderover".equals(thisclass)) {
					// Each missing slot gets an MRow holding one Template, inserted from the cut
					// position onward; the last one created becomes the current template.
					for (int i=0; i<needed; i++) {
						Box mrow1 = new MRow(sb_parent);
						sb_parent.insertChildAt(mrow1, source_box.box_id+i);

						Template mrowtemp = new Template(mrow1);
						mrow1.addChild(mrowtemp);
						eq.addTemplate(mrowtemp);
						eq.setCurrentTemplate(mrowtemp);
					}
				}
				else {
					// Any other parent gets one bare Template at the cut position, even if needed
					// is larger than 1.
					Template parenttemp = new Template(sb_parent);
					sb_parent.insertChildAt(parenttemp, source_box.box_id);
					eq.addTemplate((Template) parenttemp);
					eq.setCurrentTemplate((Template) parenttemp);
				}
			}

			// The cursor goes to the box now at the cut position, else to its left neighbour, else
			// to the parent itself.
			Box newbox = sb_parent.getChild(source_box.box_id);
			
			if (newbox == null) {
				newbox = source_box.getParent().getChild(source_box.box_id - 1);
			}
			
			if (newbox == null) {
				newbox = source_box.getParent();
			}
			
			// Make cursor go after the cut if cut from end
			if (newbox.box_id == source_box.getParent().getNumChildren()-1) {
				eq.getECursor().setAtEnd(true);
			}
			
			eq.getECursor().setBox(newbox);
			eq.getECursor().tunnel();
		}
		// otherwise it's just the small case, no selection
		else {
			// store up
			clipboard = eq.getECursor().getBox();
			// delete
			eq.getECursor().delete();
		}
		
		((WebEQInputHandler) ih).state_change();
		// Repaints after either branch, so the toolbar state and the equation both reflect the
		// cut.
		re_paint();
    }

    public void eqCopy() {
		// copySelected gives an independent copy, so later edits to the equation don't change the
		// clipboard.
		Box selection = eq.root.copySelected();
		
		if (selection != null) {

			clipboard = selection;
			String content = convertTemplates(getMathMLTags(selection, true));
			StringSelection st = new StringSelection( content );
			// The internal clipboard is set even when the system clipboard is refused, so pasting
			// within the applet still works.
			if (haveClipboard()) {
				system_clipboard.setContents( st, this  );
			}

		}
		// no selection -- copy the box at the cursor
		else {
			// Two separate copies are taken: one is kept for pasting and one is only serialized.
			clipboard = eq.getECursor().getBox().getCopy();
			String content = convertTemplates(getMathMLTags(eq.getECursor().getBox().getCopy(), true));
			StringSelection st = new StringSelection( content );
			if (haveClipboard()) {
				system_clipboard.setContents( st, this  );	
			}
		}
    }


    public void eqPaste() {
		// With nothing cut or copied yet, paste does nothing and saves no undo state.
		if (clipboard != null) {
			eq.storeUndoInfo();

			boolean cursor_upper = true;
			boolean pasted = true;

			// A selection is deleted first, and cursor_upper records that, because the table paste
			// below shifts its target by one after a replaced selection.
			if(eq.haveSelection){
				//throw away the selection
				eq.getECursor().backSpace();
				cursor_upper = false;
			}

			// The box at the cursor is split so that the clipboard lands between its two halves.
			eq.splitBox();		
            // pasting a table, possibly into a table cell
        	if (clipboard instanceof MTable ) {
            	// A null result means the cursor is outside every table cell, and the clipboard
            	// table is then inserted as one box.
            	Object mtable_info[] = inMatrix(eq.getECursor().getBox());
            	if(mtable_info != null){
					int clip_rows = clipboard.getNumChildren();
					int clip_cols = clipboard.getChild(0).getNumChildren();
					int dest_row = ((Integer) mtable_info[0]).intValue();
					int dest_col = ((Integer) mtable_info[1]).intValue();
					int dest_rows = ((Integer) mtable_info[2]).intValue();
					int dest_cols = ((Integer) mtable_info[3]).intValue();
					Box mtable = (Box) mtable_info[4];
					// There are three strategies. Equal row counts insert whole columns, equal
					// column counts insert whole rows, and otherwise cells are overwritten. E.g. a
					// 2x1 clipboard into a 2x3 table at column 1 inserts one new cell into each
					// row at column 1.
					if(clip_rows == dest_rows && (cursor_upper || (clip_rows != 1))){

						// After a replaced selection, a true result from cutLastCol moves the
						// insert column one to the right.
						if(eq.getECursor().cutLastCol() && !cursor_upper)
							dest_col++;
						for(int i = 0; i < clip_rows; i++){
							// Inserting from right to left at a fixed index keeps the clipboard
							// cells in their left-to-right order.
							for(int j = clip_cols - 1; j >= 0; j--){
								mtable.getChild(i).insertChildAt((clipboard.getChild(i)).getChild(j),dest_col);
							}
						}
					}
					// Check for cols match
					else if(clip_cols == dest_cols){
						if(eq.getECursor().cutLastRow() && !cursor_upper)
							dest_row++;
						// Rows are inserted bottom to top at dest_row for the same reason, keeping
						// their top-to-bottom order.
						for (int i = clip_rows - 1; i >= 0; i--)
							mtable.insertChildAt(clipboard.getChild(i),dest_row);
					}
					else{ // do overwrite only
		
						boolean match = true;
						// The block must fit between the cursor cell and the table edges, e.g.
						// with the cursor in row 1 of a 3-row table at most 2 clipboard rows fit.
						if(clip_rows <= (dest_rows - dest_row) && clip_cols <= (dest_cols - dest_col)){
							for(int i = 0; i < clip_rows; i++){
								for(int j = 0; j < clip_cols; j++){
									// only cells holding just a template may be overwritten
									Box cur_cell = mtable.getChild(i + dest_row);
									Box dest_cell = cur_cell.getChild(j + dest_col);
									if(dest_cell.getNumChildren() != 1 || !(dest_cell.getChild(0) instanceof Template))
										match = false;
								}
							}
						}
						else
							match = false;
		
						if(match){
							for(int i = 0; i < clip_rows; i++){
								for(int j = 0; j < clip_cols; j++){
									Box cur_cell = mtable.getChild(i + dest_row);
									Box dest_cell = cur_cell.getChild(j + dest_col);
									Box clip_cell = (clipboard.getChild(i)).getChild(j);
									// The placeholder template is taken out of both the cell and
									// the equation's template list before the clipboard cell's
									// children move in.
									Box dest_template = dest_cell.removeChildAt(0);
									eq.removeTemplate((Template)dest_template);
		
									for(int k = 0; k < clip_cell.getNumChildren(); k++)
										dest_cell.addChild(clip_cell.getChild(k));
								}
							}
						}
						else {
							showStatus("rows and columns don't match space -- can't paste");
							pasted = false;
						}
					}
					// The cursor ends in the destination cell, which is the top-left corner of the
					// pasted block.
					Box row = (Box) mtable.getChild(dest_row);
					Box cursor_box = (Box) row.getChild(dest_col);
                    eq.getECursor().setBox(cursor_box);
                    eq.getECursor().tunnel();					
            	}
            	else{
					eq.insertBox(clipboard);
            	}
        	}
        	else{
				Vector v ;
				// A clipboard box of kind 3 is pasted child by child; any other box is pasted as a
				// single element.
				if (clipboard.kind == 3 ) {
					v = clipboard.children;
				} 
				else {
					v = new Vector();
					v.addElement(clipboard);
				}
                for (int i = 0; i < v.size(); i++) {
                    eq.insertBox((Box) v.elementAt(i));
                    // Merging after only the first and last insert joins the pasted run with its
                    // neighbours at both ends.
                    if (i == 0 || i == v.size()-1) {
                        eq.mergeBoxes();
                    }
                }
			}

			eq.redraw();
			eq.repaint();
			
			// go to template if present
			if (pasted && pasteTemplates(clipboard)) {
				eq.gotoCurrentTemplate();
			}
			// The boxes just pasted now belong to the equation, so a fresh copy is kept for the
			// next paste.
			clipboard = clipboard.getCopy();
        }
    }

	/**
	 * Walks up the parents until it reaches an MTd. It returns {row index, column index, row
	 * count, column count, table}, e.g. {1,2,3,4,table} for the cell at row 1, column 2 of a 3x4
	 * table. It returns null at the top when no cell is found.
	 */
	Object[] inMatrix(Box test){
		if(test == null) return null;
		if(test instanceof MTd){
			Object [] obj = new Object[5];
			obj[1] = new Integer(test.box_id);
			obj[0] = new Integer((test.getParent()).box_id);
			obj[2] = new Integer((test.getParent()).getParent().getNumChildren());
			obj[3] = new Integer((test.getParent()).getNumChildren());
			obj[4] = (test.getParent()).getParent();
			return obj;
		}
		else 
			return inMatrix(test.getParent());		
	}

    /**
     * Visits the children from last to first and then the box itself. The template set current
     * last is therefore the box itself when it is a template, otherwise the earliest one in
     * document order. The result is true if any template was found.
     */
    private boolean pasteTemplates(Box b) {
		boolean result = false;
		// traverse children
		for (int x=b.getNumChildren() - 1; x >= 0; x--) { 
			if (pasteTemplates(b.getChild(x))) {
				result = true;
			}
		}
	   
		String bn = b.getClass().getName();
		if ("welmefen.editor.Template".equals(bn)) {
			eq.addTemplate((Template) b);
			eq.setCurrentTemplate((Template) b);
			result = true;
		}
		return result;
    }

    public void re_paint() {
        // re_paint_eq redraws only the equation; the extra repaint also refreshes the applet
        // around it.
        re_paint_eq();
        repaint();
    }

    public void re_paint_eq() {
        eq.redraw(); 
        eq.repaint();
        update_menu();
    }
	
	public void renewFocus()
	{
		eq.requestFocus();
	}

    public void disableUndoMenu() {}
    public void enableUndoMenu() {}

	public void update_all() {}

    public void disablePasteMenu() {}

    public void enablePasteMenu() {}

    private void eq_init() {
        // document and dom_children are inherited DOM fields; eq is the same object as document,
        // cast to EEquation.
        document = new EEquation(handler);
        dom_children = new MathMLDOMNodeList();
        dom_children.addNode(document);
        eq = (EEquation) document;
        MathMLDOMApplet parent = (MathMLDOMApplet) eq.getParent(); 
        eq.applet = this;
        eq.leftMargin = 10;
        eq.setPadding(0);
        eq.setAllowCut(true);
        eq.fullSize();
        eq.setVAlign("edit");
        eq.setPointSize(24);
        eq.initBG(Color.white);

        // handleEvent forwards key events aimed at eq to this handler, and cut and insert call its
        // state_change.
        ih = new WebEQInputHandler(this,eq);     // set up default input handler
        eq.setInputHandler(ih);
    }

    private void update_menu() {
    }
		 
    public void lostOwnership (Clipboard clip, Transferable trans) {
        // Clearing the cached clipboard makes haveClipboard fetch it again on the next copy or
        // cut.
        system_clipboard = null ;
    }

	boolean haveClipboard() {
		// A SecurityException is printed and leaves the field null, so the fetch is tried again on
		// every later call.
		if (system_clipboard == null) {
			try {
				system_clipboard = getToolkit().getSystemClipboard();
			}
			catch (SecurityException e) {
				(new ErrorHandler(mycolor)).print(
					"couldn't get system clipboard: "+e);
			}
		}
		return (system_clipboard != null);
	}


    public void eqInsertEquation(String s) {

		Box unnorm_root = null;

		try {
            ContentBox c = null;

            // A cursor box with no parent is the root itself, so the temporary parse root hangs
            // off it; otherwise it hangs off the cursor's parent.
            if (eq.getECursor().getBox().getParent() == null) {
                unnorm_root = new Box(eq.getECursor().getBox());
                c = new ContentBox((Box) eq.getECursor().getBox(),0,0);
            }
            else {
                unnorm_root = new Box(eq.getECursor().getParent());
                c = new ContentBox((Box) eq.getECursor().getParent(),0,0);
            }
            // The ContentBox and unnorm_root are linked as peers, so the parser's output ends up
            // as children of unnorm_root.
            c.empty = false;
            c.ppeer = (Box) unnorm_root;
            unnorm_root.cpeer = c;
			parser.parse(s, null, c, new ErrorHandler(mycolor));
		} catch(ParseException p){
			// On a parse error whatever the parser built is discarded, and the existing equation
			// stays as it was.
			unnorm_root.children.removeAllElements();
        } catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
        }

        // Each parsed top-level box is inserted at the cursor in order, so several parsed boxes
        // end up side by side.
        for (int x=0; x<unnorm_root.children.size(); x++)
			eq.insertBox(unnorm_root.getChild(x));

		// Runs over the whole equation root, not just the inserted boxes.
		Box.unnormalize(eq.root);

		// empty mrow at top level
		if (eq.root.getNumChildren() == 1 && 
			eq.root.getChild(0) instanceof MRow &&
			eq.root.getChild(0).getNumChildren() == 0) {
			// Marks the case where nothing was inserted and the top-level row is still empty.
			eq.atTop = true;
		}
    }

	/**
	 * Follows the same order as paste: save undo, replace any selection, split, insert, merge. It
	 * then hands focus back to the equation after the toolbar click.
	 */
	public void insertBoxFromToolbar(Box b) {
		eq.storeUndoInfo();
		if(eq.haveSelection){
			eq.getECursor().backSpace();
		}
		
		eq.splitBox();
		eq.insertBox(b);
		eq.mergeBoxes();
		((WebEQInputHandler)ih).state_change();
		re_paint();
		renewFocus();
	}

    /**
     * Accepts #rrggbb, #rgb or a keyword from ColorDictionary, looked up in lowercase with its
     * value read as hex. It returns null for null input, for an unknown word, or after printing a
     * message on bad hex.
     */
    Color resolveColor(String s) {
        // here deal with hexstring or color key word
        if (s == null) return null;
        Color c = null;
        try {
            if (s.length() == 7 && s.startsWith("#")) {
                c = new Color(Integer.parseInt(s.substring(1),16));
            }
            else if (s.length() == 4 && s.startsWith("#")) {
            // 12bit...
                String t = "";
                // Each digit is doubled, e.g. "#abc" becomes "aabbcc".
                for (int x=1; x<4; x++) {
                    t = t + s.charAt(x);
                    t = t + s.charAt(x);
                }
                return new Color(Integer.parseInt(t,16));
            }
            else if (ColorDictionary.ColorTable.containsKey(s.toLowerCase())) {
            // if keyword:
                c = new Color(Integer.parseInt((String) ColorDictionary.ColorTable.get(s.toLowerCase()),16));
            }
        } catch(Exception e) {
            System.out.println("Color Format Error: use color=#rrggbb or color=keyword");
        }
        return c;
    }


    /** Returns complete MathML document as a String with
     * URL-reserved characters escaped and whitespace between tags stripped.
     */
    public String getEscapedMathML() {
		return getEscapedMathML(false);
    }

    public String getEscapedContentMathML(){
		return getEscapedMathML(true);
    }
    
	/**
	 * Serializes through getMathMLString and returns the literal text "conversion error" if that
	 * fails. Reserved characters become percent codes, e.g. "a+b" becomes "a%2Bb".
	 */
	public String getEscapedMathML(boolean content) {
        StringBuffer strbuf = new StringBuffer();
        StringBuffer finbuf = new StringBuffer();
        if (!getMathMLString(new OutputHandler(strbuf),content, false)) {
            return "conversion error";
        }

        boolean space = false;
        // After a '>' whitespace is dropped up to the next other character, so text keeps its
        // spaces, e.g. "<mi> x </mi>" keeps "x " (escaped as "x%20").
        for (int i=0; i<strbuf.length(); i++) {
            if (strbuf.charAt(i) != '>' && !Character.isWhitespace(strbuf.charAt(i))) {
                space = false;
            }
            // The '>' itself is escaped below, but it turns on stripping for the whitespace that
            // follows it.
            if (strbuf.charAt(i) == '>') {
                space = true;
            }
            
            // escape illegal chars
            if (strbuf.charAt(i) == '+') {
                finbuf.append("%2B");
            }
            else if (strbuf.charAt(i) == '%') {
                finbuf.append("%25");
            }
            else if (strbuf.charAt(i) == '#') {
                finbuf.append("%23");
            }
            else if (strbuf.charAt(i) == '"') {
                finbuf.append("%22");
            }
            else if (strbuf.charAt(i) == '&') {
                finbuf.append("%26");
            }
            else if (strbuf.charAt(i) == '?') {
                finbuf.append("%3F");
            }
            else if (strbuf.charAt(i) == '=') {
                finbuf.append("%3D");
            }
            else if (strbuf.charAt(i) == '<') {
                finbuf.append("%3C");
            }
            else if (strbuf.charAt(i) == '>') {
                finbuf.append("%3E");
            }
            //  handle whitespace
            else if (Character.isWhitespace(strbuf.charAt(i)) && space) {
                // do nothing: strip whitespace 
            }
            else if (Character.isWhitespace(strbuf.charAt(i))) {
                finbuf.append("%20");
            }
            else {
                finbuf.append(strbuf.charAt(i));
            }
        }
        return finbuf.toString();
    }

    /** Returns packed MathML value of completed equation.
     */
    public String getPackedMathML() {
		return getPackedMathML(false);
    }

    public String getPackedContentMathML() {
		return getPackedMathML(true);
    }
    /**
     * Strips whitespace the same way as getEscapedMathML but escapes nothing, e.g. "<mrow>\n
     * <mi>x</mi>" becomes "<mrow><mi>x</mi>".
     */
    public String getPackedMathML(boolean content) {
        StringBuffer b = new StringBuffer();
        StringBuffer out = new StringBuffer();
        if (!getMathMLString(new OutputHandler(b),content, false)) {
            return "conversion error";
        }

        boolean space = false;
        for (int i=0; i<b.length(); i++) {
            if (b.charAt(i) != '>' && !Character.isWhitespace(b.charAt(i))) {
                space = false;
            }
            if (b.charAt(i) == '>') {
                space = true;
            }

            if (Character.isWhitespace(b.charAt(i)) && space) {
                // do nothing: strip whitespace 
            }
            else {
                out.append(b.charAt(i));
            }
        }
        return new String(out);
    }

    public String getMathML() {
		return getMathML(false);
    }

    public String getContentMathML() {
		return getMathML(true);
    }
    /** Returns complete MathML document as a String 
     */
    public String getMathML(boolean content) {
        // Returns the serializer output unchanged, indentation included.
        StringBuffer strbuf = new StringBuffer();
        if (!getMathMLString(new OutputHandler(strbuf),content, false)) {
            return "conversion error";
        }
        return strbuf.toString();
    }

    public String getSelection() {
		return getSelection(false);
    }

    public String getContentSelection() {
		return getSelection(true);
    }


    /** Returns complete MathML document as a String with selection 
     * possibilities enabled.
     */
    public String getSelection(boolean content) {
        StringBuffer strbuf = new StringBuffer();
        // The third argument asks printSelected to emit the selection as well.
        if (!getMathMLString(new OutputHandler(strbuf), content, true)) {
            return "conversion error";
        }
        return strbuf.toString();
    }

    /** Get the current pointsize for the equation.
    */
    public int getPointSize() {
        // Returns the snapped size from the table, which can differ from the last value passed to
        // setPointSize.
        return sizes[ptsize];
    }

    public int getPointsize() {
        return sizes[ptsize];
    }

    /** Set the pointsize for the equation.
    */
    public void setPointSize(int size) {
        // snap to one of the available sizes
        if (size >= 72) { 
            ptsize=0;
        }
        else if (size >= 48) {
            if (size - 48 <= 12) {  
                ptsize = 1;
            }
            else {
                ptsize = 0;
            }
        }
        else if (size >= 36) {
            if (size - 36 <= 6) {  
                ptsize = 2;
            }
            else {
                ptsize = 1;
            }
        }
        else if (size >= 30) {  
            if (size - 30 <= 3) {  
                ptsize = 3;
            }
            else {
                ptsize = 2;
            }
        }
        else if (size >= 24) {  
            if (size - 24 <= 3) {  
                ptsize = 4;
            }
            else {
                ptsize = 3;
            }
        }
        else if (size >= 18) {  
            if (size - 18 <= 3) {  
                ptsize = 5;
            }
            else {
                ptsize = 4;
            }
        }
        else if (size >= 16) {  
            ptsize = 6;
        }
        else if (size >= 14) {  
            ptsize = 7;
        }
        else if (size >= 12) {  
            ptsize = 8;
        }
        else if (size >= 10) {  
            ptsize = 9;
        }
        else {
            ptsize = 10;
        }

        eq.setPointSize(sizes[ptsize]);
        re_paint_eq();
    }

    public void setPointsize(int size) {
        setPointSize(size);
    }

	public void setPromptString(String s) {
		showStatus(s);
	}

    /**
     * Turning it on keeps the original root in safeRoot, edits a copy, maps the cursor into the
     * copy with findMatching, and registers a message for the box that fails validation. Turning
     * it off restores safeRoot and maps the cursor back through getBackPtr. A request for the mode
     * already in force does nothing.
     */
    public void highlightSyntax(boolean f) {
    	Box match;
    	if (!f) {
			if (syntaxFlag) {
				eq.setRoot(safeRoot, new ContentBox(eq));
				Box b = eq.getECursor().getBox().getBackPtr();
				eq.getECursor().setBox(b,eq.getECursor().inBox());
				re_paint();
				syntaxFlag = false;			
			}
			return;
		}
		if (syntaxFlag) {
			return;
		}

		// The selection is cleared before copying so the copy starts with none.
		eq.root.clearSelection();
    	safeRoot = eq.root;
		eq.setRoot(eq.root.getCopy(), new ContentBox());
		match = (Box) eq.findMatching(safeRoot, (Box) eq.root, eq.getECursor().getBox());
		eq.getECursor().setBox(match, eq.getECursor().inBox());
		
		// do validation
		P2CConverter p2c = new P2CConverter();
		try {
			p2c.validateSyntax(eq);
		}
		catch (TNormalizationException n) {
			eq.registerMessage(new Message(n.getBox(), n.getString()));
		}
		catch (P2CConverterException p) {
			eq.registerMessage(new Message(p.getBox(), p.getString()));
		}
		re_paint();
		syntaxFlag = true;			
    }
	
	// Public accessor methods

	public Image getEquationImage() {
		return getEquationImage(sizes[ptsize], "#ffffff");
	}

	public Image getEquationImage(int size) {
		return getEquationImage(size, "#ffffff");
	}

	/**
	 * The size and background are changed only for this render. The background goes onto attribute
	 * stack slot 17 and is popped afterwards, and the size is set back to the current table size.
	 * The image is 2 pixels larger than the root, e.g. 102x32 for a 100x30 layout.
	 */
	public Image getEquationImage(int size, String bgcolor) {
		int sz = sizes[ptsize];
		eq.setPointSize(size);

		Color usecolor = resolveColor(bgcolor);

		// An unresolvable color falls back to white, and "#ffffff" is pushed so the equation
		// paints on white too.
		if (usecolor == null) {
			usecolor = Color.white;
			eq.root.attribute_stack[17].push("#ffffff");
		}
		else {
			eq.root.attribute_stack[17].push(bgcolor);
		}
		
		eq.root.setLeft(eq.leftMargin);
		eq.root.layout();
		eq.redraw();
		Image im = eq.getHandler().getComponent().createImage(eq.root.getWidth()+2, eq.root.getHeight()+2);
		Graphics equ_graphics = im.getGraphics();
		equ_graphics.setColor(usecolor);
		equ_graphics.fillRect(0,0,eq.root.getWidth()+2, eq.root.getHeight()+2);

		equ_graphics.setColor(Color.black);
		try {
			eq.offsetx=0;
			eq.offsety=1;
			eq.root.paint(equ_graphics,0,0);
		} catch (Exception e) { e.printStackTrace(); }		
		equ_graphics.dispose();
		
		// put back the previous background
		eq.root.attribute_stack[17].pop();
			
		eq.setPointSize(sz);
		re_paint_eq();
		return im;
	}

	public void setMathML(String s) {
	  try {
		// Undo is saved before the root is replaced, so the whole replacement can be undone.
		eq.storeUndoInfo();

		// A new empty root with one MRow replaces the old tree, and the cursor sits at its start,
		// so the parsed equation fills an empty document.
		eq.root = new Box(eq);
		Box row = new MRow(eq.root);
		eq.root.addChild(row);
		Cursor ic = eq.getECursor();
		ic.setBox(row);
		ic.setAtEnd(false);
		ic.setAddTemplate(true);
		eq.setTextMode(1);
		eq.setTainted(false);
		eq.atTop = true;
		eqInsertEquation(s);
		eq.initBG(Color.white);
		eq.initFG();
		ic.tunnel();
		re_paint();
		eq.requestFocus();
	  }
	  catch (Exception e) {
	  	System.out.println("Problem with JavaScript setMathML call:" + e);
	  	e.printStackTrace();
	  }
	}
	
	public void insertMathMLAtCursor(String s) {
	  try {
		// Unlike setMathML, the parsed equation is added at the current cursor and the existing
		// tree is kept.
		eq.storeUndoInfo();
		eqInsertEquation(s);
		eq.requestFocus();
	  }
	  catch (Exception e) {
	  	System.out.println("Problem with JavaScript insertMathMLAtCursor call:" + e);
	  	e.printStackTrace();
	  }
	}

	// Size queries; the size variants lay out at the given size and restore the current one
	
	public int appletHeight() {
		// The height is twice the larger of ascent and descent plus 2, so it stays symmetric about
		// the baseline; e.g. ascent 20 and descent 8 give 42.
		return 2* ((eq.root.getAscent() > eq.root.getDescent()) ? eq.root.getAscent() : eq.root.getDescent()) + 2;
	}

    public int appletHeight(String s) {
		// Text that is not an integer falls back to 18, e.g. "abc" measures at 18 points.
		int size = 18;
		try { 
			size = Integer.parseInt(s);
		} 
		catch ( Exception e ) { }
		return appletHeight(size);
		
    }
    
    public int appletHeight(int size) {
		// The equation is laid out at the requested size, measured, then set back to the table
		// size and laid out again, so the display is unchanged afterwards.
		int sz = sizes[ptsize];
		eq.setPointSize(size);
		eq.root.layout();

		int h = 2* ((eq.root.getAscent() > eq.root.getDescent()) ? eq.root.getAscent() : eq.root.getDescent()) + 2;
	
		eq.setPointSize(sz);
		eq.root.layout();
	
		return h;
	}

	/**
	 * Reads the current layout without laying it out again.
	 */
	public int preferredHeight() {
		return eq.root.getHeight();
	}

	public int preferredHeight(String s) {
		int size = 18;
		try { 
			size = Integer.parseInt(s);
		} 
		catch ( Exception e ) { System.out.println("string version"); }
		return preferredHeight(size);
	}

	public int preferredHeight(int size) {
		int sz = sizes[ptsize];
		eq.setPointSize(size);
		eq.root.layout();

		int h = eq.root.getHeight();
	
		eq.setPointSize(sz);
		eq.root.layout();
	
		return h;
	}

	public int preferredWidth() {
		return eq.root.getWidth();
	}

	public int preferredWidth(String s) {
		int size = 18;
		try { 
			size = Integer.parseInt(s);
		} 
		catch ( Exception e ) { }
		return preferredWidth(size);
	}

	public int preferredWidth(int size) {
		int sz = sizes[ptsize];
		eq.setPointSize(size);
		eq.root.layout();

		int h = eq.root.getWidth();
	
		eq.setPointSize(sz);
		eq.root.layout();
	
		return h;
	}

	public int preferredAscent() {
		return eq.root.getAscent();
	}

	public int preferredAscent(String s) {
		int size = 18;
		try { 
			size = Integer.parseInt(s);
		} 
		catch ( Exception e ) { }
		return preferredAscent(size);
		
	}
	
	public int preferredAscent(int size) {
		int sz = sizes[ptsize];
		eq.setPointSize(size);
		eq.root.layout();

		int h = eq.root.getAscent();
	
		eq.setPointSize(sz);
		eq.root.layout();
	
		return h;
	}

	// Return version suitable for clipboard copying:
	// empty templates become a square placeholder

    private String convertTemplates(String content){

		// Each search starts over from the beginning of the text and the loop ends when none is
		// left, e.g. "<mrow><template></template></mrow>" becomes
		// "<mrow><mi>&square;</mi></mrow>".
		String emptyTemp = "<template></template>";
		int template = -1;

		do {
			template = content.indexOf(emptyTemp);
			if (template > -1) {
				String start = content.substring(0,template);
				content = start +
					"<mi>&square;</mi>" +
					content.substring(template+emptyTemp.length());
			}
		} while (template > -1);
		return(content);
    }
    
    /**
     * When content markup is on and the whole document is wanted, b is ignored and the full
     * equation is converted. Every caller in this class passes true, so one of the printSelected
     * branches runs.
     */
    private String getMathMLTags (Box b, boolean selectionOnly) {
		
		StringBuffer fora = new StringBuffer();
		OutputHandler outa = new OutputHandler(fora);

		// if we want to serialize content markup, we'll want to convert
		// properly first ... and strip selection
		
		if (mathml_content && !selectionOnly) {
			getMathMLString(outa, true, false);
		}
		else if (use_namespace) {
			b.printSelected("", outa, false, true, namespace_prefix,
							mathml_content);
		}
		else {
			b.printSelected("", outa, false, false, "",mathml_content);
		}
	
		return (outa.getString());
	}
  
	public boolean getMathMLString(OutputHandler out, boolean returnContent, boolean returnSelection) {
		   
		Box save = null;
		Box saveCompare = null;

		// while syntax is highlighted, print the current tree as is
		if (syntaxFlag) {
			eq.root.printSelected("", out, returnSelection, false, "", returnContent);
			return (true);
		}
		// Presentation output is printed straight from the live tree, with no conversion.
		if (!returnContent) {
			eq.root.printSelected("", out, returnSelection, false, "", returnContent);			
			return (true);
		}
	
		try {
			save = eq.root;
			// Normalizing and converting a copy leaves the tree being edited untouched.
			saveCompare = eq.root.getCopy();
			eq.setRoot(saveCompare, new ContentBox(eq));
			eq.initBG(Color.white);
			eq.root.layout();
			Normalizer.normalize(eq.root);

			P2CConverter p2c = new P2CConverter();
			p2c.convert(eq.root, eq.markupRoot);
		}	
		catch (TNormalizationException n) {
			if (!returnContent) {
				eq.setRoot(save, new ContentBox(eq));
				eq.root.printSelected("", out, returnSelection, false, "", returnContent);
				syntaxFlag = false;			
				return (true);
			}
			else {
				// On failure the original root is restored and syntax highlighting is switched on
				// to show the error. The caller gets false and reports "conversion error".
				System.out.println(n);
				eq.setRoot(save, new ContentBox(eq));
				highlightSyntax(true);
				return (false);
			}
		}
		
		catch (P2CConverterException p) {
			p.printStackTrace();
			if (!returnContent) {
				eq.setRoot(save, new ContentBox(eq));
				eq.root.printSelected("", out, returnSelection, false, "", returnContent);
				syntaxFlag = false;			
				return (true);
			}
			else {
				System.out.println(p);
				eq.setRoot(save, new ContentBox(eq));
				highlightSyntax(true);
				return (false);
			}
		}

		// now that we've got content, serialize it and restore the root
		eq.root.printSelected("", out, returnSelection, false, "", returnContent);
		// The converted copy is thrown away once printed, and syntaxFlag is cleared.
		eq.setRoot(save, new ContentBox(eq));
		syntaxFlag = false;	
			
		return (true);
	}
	
    /**
     * In syntax mode, any event other than mouse motion, focus changes, arrow, Tab or the release
     * of Enter leaves the mode. That event is otherwise unhandled apart from the mouse-move check.
     * Control key presses go to the shortcut table, and other key events aimed at the equation go
     * to the input handler. Returning false lets AWT keep passing the event on.
     */
    public boolean handleEvent (Event evt) {
		if (syntaxFlag && 
			(evt.id != Event.MOUSE_MOVE) &&
			(evt.id != Event.MOUSE_ENTER) &&
			(evt.id != Event.MOUSE_EXIT) &&
			(evt.id != Event.MOUSE_UP) &&
			(evt.id != Event.LOST_FOCUS) &&
			(evt.id != Event.GOT_FOCUS) &&
			(evt.key != Event.UP) &&
			(evt.key != Event.DOWN) &&
			(evt.key != Event.LEFT) &&
			(evt.key != Event.RIGHT) &&
			(evt.key != Event.TAB) &&
			(evt.key != Event.ENTER || evt.id != Event.KEY_RELEASE)
			) {
			highlightSyntax(false);
		}
		else if (evt.controlDown() && evt.id == Event.KEY_PRESS) {
			return (control_shortcut_handler(evt));
		}
		else if (evt.target == eq && 
			(evt.id == Event.KEY_ACTION || 
			evt.id == Event.KEY_PRESS)) {
			return (ih.handleEvent(evt));
		}
		// Any mouse move over the applet closes the toolbar's open submenus.
		if (evt.id == Event.MOUSE_MOVE) {
			tb.hideAllSubMenus();
			tb.menuOpenMode=false;
		}
		
		return (false);
    }

   // little wrapper functions to simplify menu actions
    public void processCommandID (int CommandID) {
		processCommandID (CommandID,"");
    }
    
    public void processCommandID (int CommandID, char c) {
		processCommandID (CommandID, "" + c);
    }
    
    /**
     * ProcessCommand.process sees every command first; this switch then handles the clipboard,
     * undo, size, syntax and help IDs. Focus goes back to the equation after every command.
     */
    public void processCommandID (int CommandID, String param) {		

		// let ProcessCommand handle the command first
		ProcessCommand.process(CommandID, param, eq, this);

		switch (CommandID) {
		case 83:		
			eqCut();
			break;
		case 84:
			eqCopy();
			break;
		case 85:
			eqPaste();
			break;
		case 86:
			eqUndo();
			break;
		case 87:
			// A lower index means a larger font, and the index stops at 0, which is 72 points.
			ptsize=--ptsize<0?0:ptsize;
			eq.setPointSize(sizes[ptsize]);
			re_paint_eq();
			break;
		case 88:
			// A higher index means a smaller font, and here the index stops at 8, which is 12
			// points.
			ptsize=++ptsize>8?8:ptsize;
			eq.setPointSize(sizes[ptsize]);  
			re_paint_eq();
			break;
		case 89:
			if (syntaxFlag) {
				highlightSyntax(false);
			}
			else { 
				highlightSyntax(true);			
			}
			break;			
		case 90:
			AppletContext a1 = getAppletContext();
			URL u = null;
			String fileloc =null; 
			String s = "not initialized yet";
			String jv = System.getProperty("java.vendor").toLowerCase();
			String html_path = getParameter("helppath");
			if(html_path != null){
                if (!html_path.startsWith("http://"))
                    html_path = "http://" + html_path;
				if (!html_path.endsWith("/"))
					html_path = html_path + "/";
				String file_name = html_path + "welmefen/html/inputcontrol/index.htm";
				try {
					u = new URL(file_name);
				} catch (MalformedURLException a){}
				a1.showDocument(u, "_blank");	
			}
			else{
				String file_separator = System.getProperty("file.separator");
				String code_prot = codeBase.getProtocol();
				// For a file codebase the path is joined with the platform file separator; for
				// http it is joined with '/'.
				if(code_prot.equals("file")) {
					fileloc = codeBase + "welmefen" + file_separator +
						"html" + file_separator + "inputcontrol" +
						file_separator + "index.htm";
				}
				else if (code_prot.equals("http")) {
					fileloc = codeBase + "welmefen" + "/html" + "/inputcontrol" +
						"/index.htm";
				}
				try {
					u = new URL(fileloc);
				} catch (MalformedURLException a){}
				if(code_prot.equals("file")){
					a1.showDocument(u, "_blank");	
				}
				else if (code_prot.equals("http")) {
					URLConnection uc = null;
					try {
						uc = u.openConnection();
						uc.connect();
					} catch (IOException e ) { System.out.println("An error occured during the connection"); }
					// no content length: fall back to the built-in help frame
					if(uc.getContentLength() == -1) {
						if (hf == null) hf = new SimpleHelpFrame(mycolor);
						hf.setLocation(new Point(150,100));
						hf.show();
					}
					else {
						a1.showDocument(u, "_blank");
					}
				}
			}
			break;
		}
		renewFocus();
    }
	
	public void goto_template() {
		// Moves the cursor to the current template, refreshes the input handler's state and
		// redraws only the equation.
		eq.gotoCurrentTemplate();
		((WebEQInputHandler) ih).state_change();
		re_paint_eq();
    }

    private void goto_template_after_symbol() {
		
		goto_template();
	
    }
   
    /**
     * Returns true for keys it handled, so handleEvent reports the event as consumed, and false
     * for any other key. Keys 2 and 31 share an action, as do 6 and 47. Each insertion saves undo
     * first.
     */
    private boolean control_shortcut_handler(Event evt) {
  		Box temp = null;

		switch(evt.key) {
		case 1:
			eq.highlightAll();
			re_paint();
			break;
		case 2:
		case 31:
			eq.storeUndoInfo();
			temp = Template.makeMSub(eq.getECursor().getParent(), eq);
			eq.insertBox(temp);
			goto_template();
			break;
		case 3:
			eqCopy();
			break;
		case 6:
		case 47:
			eq.storeUndoInfo();
			temp = Template.makeMFrac(eq.getECursor().getParent(), eq);
			eq.insertBox(temp);
			goto_template();
			break;
		case 16:
			eq.storeUndoInfo();
			// With Shift this key inserts parentheses; without it, a superscript.
			if (evt.shiftDown()) {
				temp = Template.makeParen(eq.getECursor().getParent(), eq);
				eq.insertBox(temp);
				goto_template_after_symbol();
				re_paint_eq();
			}

			else {
				temp = Template.makeMSup(eq.getECursor().getParent(), eq);
				eq.insertBox(temp);
				goto_template();
			}
			break;
		case 17:
			// This key acts only with Shift held; otherwise it is consumed without an action.
			if (evt.shiftDown()) {
				eq.storeUndoInfo();
				temp = Template.makeMSqrt(eq.getECursor().getParent(), eq);
				eq.insertBox(temp);
				goto_template();
			}
			break;
		case 18: 
			if (evt.shiftDown()) {
				eq.storeUndoInfo();
				temp = Template.makeMRoot(eq.getECursor().getParent(), eq);
				eq.insertBox(temp);
				goto_template();
			}
			else{
				eq.storeUndoInfo();
				temp = Template.makeMRow(eq.getECursor().getParent(), eq);
				eq.insertBox(temp);
				goto_template();	
			}
			break;
		case 22:
			eqPaste();
			break;
		case 24:
			eqCut();
			break;
		case 26:
			eqUndo();
			break;
		case 30:
			eq.storeUndoInfo();
			temp = Template.makeMSup(eq.getECursor().getParent(), eq);
			eq.insertBox(temp);
			goto_template();
			break;
		case 43: 
			ptsize=--ptsize<0?0:ptsize;
			eq.setPointSize(sizes[ptsize]);
			re_paint();
			break;
		case 45: 
			// Here the index is allowed to reach 10, the smallest size, 8 points.
			ptsize=++ptsize>10?10:ptsize;
			eq.setPointSize(sizes[ptsize]);
			re_paint();
			break;
    	
	    default:
	    	return (false);	   
		}

		return (true);
    }

    public void ui_init() {

		setFont(editorfont);
		setBackground(mycolor);
		setLayout(new BorderLayout());

		// Climbs the container chain to the enclosing Frame for the toolbar; f stays null if there
		// is none.
		Component f =getParent();
		while (!(f instanceof Frame) && f != null) {
			f = f.getParent();
		}

		tb = new ConfigToolbar(this, (Frame) f, mycolordark); 
		add(tb, BorderLayout.NORTH);
		if (toolbar_config_string == null) {
			toolbar_config_string = (String) ConfigToolbarParser.dictionary.get("standard");
		}
		ConfigToolbarParser ctp = new ConfigToolbarParser();
		try {
			ctp.buildToolbar(toolbar_config_string, tb);
		} 
		catch (Exception e) {
			// If building from the configured string throws, the toolbar is rebuilt from the
			// standard entry.
			toolbar_config_string = (String) ConfigToolbarParser.dictionary.get("standard");
			ctp.buildToolbar(toolbar_config_string, tb);
		}

		// The equation exists only after this call, so the root row and cursor can be added only
		// after it.
		eq_init();
 
		clipboard = null;

		Box rw = new MRow(eq.root);
		eq.root.addChild(rw);
		// The cursor starts in the new empty top-level row, which is where init inserts its eq
		// parameter.
		Cursor ic = new Cursor(rw);
		ic.setEEquation(eq);
        eq.setCursor(ic);
		
		ScrollPane sp = new ScrollPane();
		sp.setBackground(Color.white);
		add(sp, BorderLayout.CENTER);
		boolean is_mac = false;
		String osname = System.getProperty("os.name").toLowerCase();
		is_mac  = osname.startsWith("mac");
		
        sp.add(eq);	

		// Mac systems get a title field and a submit button that posts the equation through
		// MacButtonAdapter.
		if (is_mac) {
			Panel p = new Panel();
			p.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
			p.setBackground(mycolordark);
			p.add(new Label("Title: "));
			mac_t = new TextField(30);
			String x = getParameter("title");
			if (x != null) {
				mac_t.setText(x);	
			}
			p.add(mac_t);
			Button submit = new Button("submit"); 	
			p.add(submit);
			submit.addMouseListener(new MacButtonAdapter(this,this));
			add(p,BorderLayout.SOUTH);
		}
	}

	// some code for mac button
	static class MacButtonAdapter extends MouseAdapter {
		Applet my_applet;
		String baseURL = null;
		URL u = null;
		private final InputControl owner;

		/**
		 * The url parameter is read once when the adapter is built.
		 */
		public MacButtonAdapter(InputControl tb, Applet a) {
			super();
			owner = tb;
			my_applet = a;
			baseURL = tb.getParameter("url");
		}
		/**
		 * Builds baseURL plus "eq=" and the escaped MathML, then "&title=" and the escaped title.
		 * For example "base?x=1" gets "&eq=..." and "base" gets "?eq=...". The result opens in the
		 * browser, and any exception is ignored.
		 */
		public void mouseClicked(MouseEvent e) {
			
			// ignore if blank...
			if (baseURL == null || "".equals(baseURL)) {
				return;
			}
			
			try {
				String leader = "?";
				// base URL already carries a query string
				if (baseURL.indexOf("?") > 0) {
					leader = "&";	
				}
				String eq = leader + "eq=" + 
					owner.getEscapedMathML();
				// escape the title text
				StringBuffer tbuf = new StringBuffer(owner.mac_t.getText());
				StringBuffer newtbuf = new StringBuffer();
				for (int i=0; i<tbuf.length(); i++) {
					if (tbuf.charAt(i) == '+') {
						newtbuf.append("%2B");
					}
					else if (tbuf.charAt(i) == '&') {
						newtbuf.append("%26");
					}
					else if (tbuf.charAt(i) == '?') {
						newtbuf.append("%3F");
					}
					else if (tbuf.charAt(i) == '=') {
						newtbuf.append("%3D");
					}
					else if (tbuf.charAt(i) == '<') {
						newtbuf.append("%3C");
					}
					else if (tbuf.charAt(i) == '>') {
						newtbuf.append("%3E");
					}
					else if (tbuf.charAt(i) == ' ') {
						newtbuf.append("%20");
					}
					else {
						newtbuf.append(tbuf.charAt(i));
					}
				}
				String title = "&title=" + newtbuf.toString(); 
				u = new URL(baseURL + eq + title);

				my_applet.getAppletContext().showDocument(u);
			}
			catch (Exception a){}
		}
	}
}
