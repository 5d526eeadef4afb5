/*
 * Hosts an interactive MathML equation editor in an AWT panel. The panel owns an EEquation inside
 * a ScrollPane, a toolbar, a parser and an input handler. Toolbar commands and keystrokes reach
 * processCommandID or handleEvent. From there they go to ProcessCommand or to private cut, copy,
 * paste and undo helpers, which store undo information and then edit the box tree through the
 * equation's cursor. getMathMLString writes MathML that the public getters return raw, packed or
 * URL-escaped; for content MathML it first converts a copy of the tree. The host calls
 * getContentPane, then notifyComponentShown, which builds the toolbar and starts editing, and
 * notifyComponentHidden releases it all.
 */
package com.tallezo.welmefen.app;

import com.tallezo.welmefen.action.Message;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.constants.ColorDictionary;
import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.constants.TNormalizationException;
import com.tallezo.welmefen.editor.ConfigCallback;
import com.tallezo.welmefen.editor.ConfigToolbar;
import com.tallezo.welmefen.editor.ConfigToolbarParser;
import com.tallezo.welmefen.editor.Cursor;
import com.tallezo.welmefen.editor.EditController;
import com.tallezo.welmefen.editor.InputHandler;
import com.tallezo.welmefen.editor.ProcessCommand;
import com.tallezo.welmefen.editor.SimpleHelpFrame;
import com.tallezo.welmefen.editor.SymbolPaletteFrame;
import com.tallezo.welmefen.editor.Template;
import com.tallezo.welmefen.editor.WebEQInputHandler;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.parser.mathml.P2CConverter;
import com.tallezo.welmefen.parser.mathml.P2CConverterException;
import com.tallezo.welmefen.parser.mathml.ParseException;
import com.tallezo.welmefen.parser.mathml.mathml;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MTr;
import com.tallezo.welmefen.schema.Normalizer;
import com.tallezo.welmefen.util.BrowserLauncher;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.ScrollPane;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * Being a ClipboardOwner lets the system clipboard call lostOwnership, which makes haveClipboard
 * fetch the clipboard again on its next use.
 */
public class EditorPanel
    extends Panel
    implements EditController, AttributeConstants,
 CommandIDConstants,
 ClipboardOwner, ConfigCallback, EditorComponent, Serializable
{

        /**
         * Made in the constructor and shared: it is given to the parser's init and to the
         * EEquation before either is used.
         */
        Handler handler = null;
        InputHandler ih = null;
        ErrorHandler err = new ErrorHandler();
        EEquation eq = null;
        Parser parser = null;
        /**
         * An index into sizes, not a point size. The start value 4 selects sizes[4] = 24, which
         * matches the 24 that startEditing sets and defaultPointSize.
         */
        int ptsize = 4;
        /**
         * Sizes run from large to small, so a higher ptsize index gives smaller type. There are 11
         * entries, so valid indexes are 0 to 10.
         */
        int[] sizes = {72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8};
        /**
         * Holds the box tree that eqPaste inserts. Paste reads only this field and never the
         * system clipboard, which only ever receives MathML text from cut and copy.
         */
        private Box clipboard = null;
        /**
         * Fetched lazily by haveClipboard and set back to null by lostOwnership.
         */
        private Clipboard system_clipboard = null;
        final int VENDOR_NETSCAPE = 1;
        final int VENDOR_MICROSOFT = 2;
        final int VENDOR_OTHER = 0;
        /**
         * Set once in the constructor from the java.vendor property. Of these methods, only the
         * help command reads it.
         */
        private int vendor;
        /**
         * These three settings are read only by getMathMLTags, which builds the text that cut and
         * copy place on the system clipboard.
         */
        boolean mathml_content = false;
        boolean use_namespace = false;
        String namespace_prefix = "m:";
        /**
         * True while eq.root is a copy under syntax checking and safeRoot holds the real tree.
         * Leaving this mode puts safeRoot back, so edits made to the copy are dropped.
         */
        boolean syntaxFlag = false;
        Box safeRoot;
        /**
         * Background colour for the pop-up windows made here: the OutputHandler window, the parse
         * ErrorHandler and SimpleHelpFrame.
         */
        Color mycolor = new Color(0xc1, 0xc1, 0xc1);
        ConfigToolbar tb;
        /**
         * When null, addToolbar uses the standard toolbar definition.
         */
        String toolbar_config_string = null;
        private SymbolPaletteFrame spf = null;
        /**
         * An empty string makes the help command open the built-in SimpleHelpFrame instead of a
         * URL.
         */
        String helpURL = "";
        /**
         * Set by getContentPane. addToolbar uses it as the toolbar's frame and getCurrentEquation
         * passes it to the equation factory.
         */
        Frame frame;

        static EquationProvider emptyEq;
        /**
         * These three defaults are the values that clearCurrentEquation restores.
         */
        int defaultPointSize = 24;
        Color defaultFgColor = Color.black;
        Color defaultBgColor = Color.white;        


    public EditorPanel()
    {
                super();
                
                // The handler is created first because parser.init and the EEquation constructor
                // both take it.
                handler = new Handler();
                handler.setParameters(this, null);

                FontBroker.initialize(true);

                // The parser is set up here once and reused by every eqInsertEquation call, so
                // setMathML and insertMathMLAtCursor share it.
                parser = new mathml();
                parser.init(handler);

                // The equation must exist before the input handler, which is given it. The
                // equation is then given the handler back, so each refers to the other.
                eq = new EEquation(handler);
                ih = new WebEQInputHandler(this, eq);
                eq.setInputHandler(ih);
                
                // The root starts with one empty MRow that holds the cursor. eqInsertEquation
                // tests for this same shape to set atTop, and clearCurrentEquation and setMathML
                // rebuild it.
                MRow mr = new MRow(eq.root); 
                eq.root.addChild(mr);
                Cursor c = new Cursor(mr); 
                c.setEEquation(eq); 
                eq.setCursor(c);
                // Marked tainted so that the first re_paint call does a full redraw and not just a
                // repaint.
                eq.setTainted(true);

                // Lower-casing lets the substring checks below match any capitalisation of the
                // vendor name.
                String vendorName = System.getProperty("java.vendor").toLowerCase();

                if (vendorName.indexOf("netscape") != -1)
                {
                     vendor = VENDOR_NETSCAPE;
                }
                else if (vendorName.indexOf("microsoft") != -1)
                {
                     vendor = VENDOR_MICROSOFT;
                }
                else
                {
                     vendor = VENDOR_OTHER;
                }

                // The ScrollPane takes CENTER. addToolbar later puts the toolbar in NORTH of the
                // same BorderLayout.
                setLayout(new BorderLayout());

                Container cont = new ScrollPane();
                add(cont, BorderLayout.CENTER);
                cont.add(eq);                
    }


    
    /**
     * Must be called before notifyComponentShown, because addToolbar builds the toolbar with the
     * frame stored here.
     */
    public Component getContentPane(Frame frame) {
      this.frame = frame;
            return this;
    }


    /**
     * The toolbar is added before editing starts. startEditing ends with getParent().repaint(), so
     * the panel has to be in a container by then.
     */
    public void notifyComponentShown() {
      addToolbar(frame);
      startEditing();
            
    }

    /**
     * Releases the toolbar, the equation and the input handler. Afterwards eq, ih, tb and sizes
     * are all null.
     */
    public void notifyComponentHidden() {
      if (sizes != null) {
        sizes = null;
      }
      if (tb != null) {
        tb.clear();
      }
      tb = null;
      
      if (eq!= null) {
        eq.destroy();
        eq = null;
      }
      ih = null;
    }

    
    /**
     * Builds a separate EquationProvider from this editor's MathML text, point size and resolved
     * foreground and background colours. The returned equation does not share boxes with the
     * editor.
     */
    public EquationProvider getCurrentEquation()
    {
      EquationProvider currEquation = null;
      
      String currEquationString = this.getMathML();
      int currPointSize = this.getPointSize();
      
      String currFgColorStr = this.getEquationForeground();
      Color currFgColor = ColorDictionary.resolveColor(currFgColorStr);
      
      String currBgColorStr = this.getEquationBackground();
      Color currBgColor = ColorDictionary.resolveColor(currBgColorStr);
      
      try {
        currEquation = DEquationFactory.instantiateEquationProvider(currEquationString, 
                                                                    currPointSize, 
                                                                    currFgColor, 
                                                                    currBgColor, 
                                                                    this.frame);
      }
      catch (EquationException exception) {
        // If the factory throws EquationException, the trace is printed and the method returns
        // null.
        System.out.println("can't get the current equation");
        exception.printStackTrace();
      }
      
      return currEquation;
    }
    
    public void setCurrentEquation(EquationProvider eqProvider)
    {
      // A null provider changes nothing; it only prints a console message.
      if (eqProvider == null) {
        System.out.println("can't set equation to null");
        return;
      }
      
      // The provider's clone is cast to DEquation, so any provider passed here must clone to that
      // class.
      DEquation eqToSet = (DEquation)(eqProvider.cloneEquation());
      
      if (eqToSet != null) {
        // Undo information is stored before the change, so an undo goes back to the content as it
        // was before the call.
        eq.storeUndoInfo();
        // The clone's root is deep-copied again with cloneNode(true) before it is handed to
        // appendChild. The point size comes from the clone, and the colours come from the provider
        // itself.
        eq.appendChild(eqToSet.root.cloneNode(true));
        this.setPointSize(eqToSet.getFontPointSize());
        this.updateColors(eqProvider.getFgColor(), eqProvider.getBgColor());
        this.re_paint();
      }
    }

    public void clearCurrentEquation()
    {
      // Builds the same shape the constructor makes, a Box holding one empty MRow. It then resets
      // size and colours to the default fields and gives the editing area focus so typing can
      // start at once.
      Box box = new Box(eq);
      MRow mrow = new MRow(box);
      box.addChild(mrow);
      eq.appendChild(box);
      this.setPointSize(defaultPointSize);
      updateColors(defaultFgColor,defaultBgColor);
      this.re_paint();

      eq.requestFocus();
    }

    
    public void updateEquationProperties(int ptsize, Color fgColor, Color bgColor)
    {
      // Goes through setPointSize, so ptsize is snapped to the nearest entry in sizes and not
      // stored as given.
      this.setPointSize(ptsize);
      updateColors(fgColor, bgColor);
      this.re_paint();
    }


    public String getToolbarString() {
      return toolbar_config_string;
    }

    /**
     * Only a toolbar built by a later addToolbar call uses the new string. A toolbar already shown
     * is not rebuilt.
     */
    public void setToolbarString(String toolbarString) {
      this.toolbar_config_string = toolbarString;
    }
    
    //************* Private Init Functions ************

    // sets the equation colors through initFG(Color) and initBG(Color)
    private void updateColors(Color fgColor, Color bgColor) {
      // Sets the AWT component background as well as the equation's own background, so the area
      // around the formula matches it.
      this.eq.setBackground(bgColor);
      this.eq.initFG(fgColor);
      this.eq.initBG(bgColor);
    }


    private void startEditing()
    {
        // These display settings are for editing. The size 24 is the value that ptsize's start
        // index 4 selects, so getPointSize agrees with what is shown.
        eq.setLeftMargin(10);
        eq.setPadding(0);
        eq.setSelection(true);
        eq.fullSize();
        eq.setVAlign("edit");
        // Copies the panel's background, so this overrides any background the equation had before
        // editing started.
        eq.setBackground(this.getBackground());//try keeping the same color as the entire panel
        eq.setPointSize(24);
        eq.setLinebreak(false);
        // initBG runs after setBackground so it picks up the colour just set. redraw then lays out
        // with all of the settings above.
        eq.initBG();
        eq.redraw();
        this.getParent().repaint();
    }

    private void addToolbar(Frame frame) {
        // The toolbar gets its own grey, separate from the panel's colour.
        tb = new ConfigToolbar(this, frame, new Color(0x9c, 0x9c, 0x9c));
          
        add(tb, BorderLayout.NORTH);
          
        if (toolbar_config_string == null) {
          toolbar_config_string = "<tb><incl name=#standard/></tb>";
        }
          
        ConfigToolbarParser parser = new ConfigToolbarParser();
        
        // If the configured string fails to parse, the standard definition is built instead. That
        // second call is not in a try, so an exception from it propagates to the caller.
        try {
          parser.buildToolbar(toolbar_config_string, tb);
        } catch (Exception e) {
          // fall back to the standard toolbar
          toolbar_config_string = "<tb><incl name=#standard/></tb>";
          parser.buildToolbar(toolbar_config_string, tb);
        }
        
        // The panel is laid out again because the toolbar was added after the panel was first
        // shown. Without this the NORTH area would get no space.
        doLayout();
        tb.doLayout();
        tb.repaint();
    }

            private void eqUndo()
            {
                    // Undo goes through the equation, and re_paint redraws because the restored
                    // tree is marked tainted.
                    eq.undo();
                    re_paint();
            }

            private void eqCut()
            {
                    Box b;
        
                    // Undo information is stored before cutSelected changes the tree. cutSelected
                    // returns null when there is no selection, which leads to the final else
                    // branch.
                    eq.storeUndoInfo();
                    b = eq.root.cutSelected();

                    if (b != null) {
                            // When the system clipboard can be reached, it receives the cut as
                            // MathML text, with empty templates turned into squares by
                            // convertTemplates.
                            if (haveClipboard()) {
                                    String s = convertTemplates(getMathMLTags(b, true));
                                    // The text is wrapped in a math element only when b's parent
                                    // has no parent of its own and no children left.
                                    if (b.getParent().getParent() == null && (b.getParent().getNumChildren() == 0)) {
                                            s = "<math>"+s+"</math>";
                                    }

                                    StringSelection ss = new StringSelection(s);
                                    system_clipboard.setContents(ss, this);
                            } else {
                                    // Without system clipboard access, the cut MathML is shown in
                                    // a 400 by 400 window at (200, 150), with the same math
                                    // wrapping rule as above.
                                    OutputHandler oh = new OutputHandler(mycolor, "WebEQ MathML Output");
                                    if (b.getParent().getParent() == null && (b.getParent().getNumChildren() == 0)) {
                                            oh.println("<math>");
                                            b.printSelected("  ", oh);
                                            oh.println("</math>");
                                    } else
                                            b.printSelected("", oh);
                                    oh.setSize(400, 400);
                                    oh.setLocation(200, 150);
                                    oh.setVisible(true);
          
                            }

                            // The cut tree is kept as the internal clipboard for eqPaste. Its
                            // templates are then taken out of the equation's template list by
                            // recursiveRmTemplate.
                            eq.root.clearSelection();
                            b.clearSelection();
                            clipboard = b;
                            eq.recursiveRmTemplate(b);

                            // Picks where the cursor goes, in order: a box returned by
                            // insertNecessaryTemplates, then the sibling before b's old index,
                            // then the sibling now at that index, then the parent. For example,
                            // after cutting the child with box_id 2 it tries child 1 first and
                            // then child 2.
                            Box p = eq.insertNecessaryTemplates(b);
                            if (p == null) {
                                    p = b.getParent().getChild(b.box_id - 1);
                            }

                            if (p == null) {
                                    p = b.getParent().getChild(b.box_id);
                            }
							
                            if (p == null)
                                    p = b.getParent();


                            // A table row cannot hold the cursor directly, so the cursor tunnels
                            // into it.
                            eq.getECursor().setBox(p);
                            if (p instanceof MTr)
                                    eq.getECursor().tunnel();

                            eq.mergeBoxes();
                            // When the cut began at index 0, the cursor goes to the start of child
                            // 0. Otherwise it tunnels into the box chosen above.
                            if (b.box_id == 0) {
                                    eq.getECursor().setInBox(0);
                                    eq.getECursor().setAtBegin(true);

                            } else {
                                    eq.getECursor().tunnel();
                            }
        
                    } else {
                            // With no selection, the cursor's box itself, not a copy, becomes the
                            // clipboard and is then deleted from the equation.
                            clipboard = eq.getECursor().getBox();
                            eq.getECursor().delete();
                    }

                    ((WebEQInputHandler)ih).state_change();
                    // Lets the input handler update its state before the redraw.
                    re_paint();
            }

            private void eqCopy()
            {
                    StringSelection ss;
                    // copySelected gives a copy, so later edits to the equation do not change the
                    // clipboard. The internal clipboard is set whether or not the system clipboard
                    // can be reached.
                    Box b = eq.root.copySelected();
                    String s;
                    if (b != null) {
                            clipboard = b;
                            s = convertTemplates(getMathMLTags(b, true));
                            ss = new StringSelection(s);
                            if (haveClipboard()) {
                                    system_clipboard.setContents(ss, this);
                            }
                    } else {

                            // With no selection, the cursor's box is copied twice: one copy is
                            // kept as the clipboard and a separate one is turned into the MathML
                            // text.
                            clipboard = eq.getECursor().getBox().getCopy();
                            s = convertTemplates(getMathMLTags(eq.getECursor().getBox().getCopy(), true));
                            ss = new StringSelection(s);
          
                            if (haveClipboard()) {
                                    system_clipboard.setContents(ss, this);
                            }
                    }
            }

        
            private void eqPaste()
            {
                    // Does nothing when nothing has been cut or copied yet.
                    if (clipboard != null) {
                            int i;
                            boolean have_sel = false;
                            boolean pasted = true;

                            eq.storeUndoInfo();

                            // remove selection first
                            if (eq.haveSelection) {
                                    // A selection is removed first, so paste replaces it. have_sel
                                    // records this because it changes where table cells go below.
                                    eq.getECursor().backSpace();
                                    have_sel = true;
                            }
                           
                            // Splits the box at the cursor, so the pasted boxes go in between the
                            // two parts.
                            eq.splitBox();
        

                            if (!(clipboard instanceof MTable)) {
                                    Vector chld;
                                    // When the clipboard's kind is 3, its children are inserted
                                    // one at a time; otherwise the clipboard box itself is the
                                    // only item.
                                    if (clipboard.kind == 3) {
                                            chld = clipboard.children;
                                    } else {
                                            chld = new Vector();
                                            chld.addElement(clipboard);
                                    }
                                    // mergeBoxes runs only after the first and last insertions,
                                    // where the pasted run meets the content that splitBox
                                    // divided.
                                    for (i = 0; i < chld.size(); i++) {
                                            eq.insertBox((Box)chld.elementAt(i));
        
                                            if ((i == 0) || (i == chld.size()-1))
                                                    eq.mergeBoxes();
                                    }

                            } else {
                                    // Table pastes are placed by cell only when the cursor sits
                                    // inside a table cell. inMatrix returns null otherwise.
                                    Object [] o = inMatrix(eq.getECursor().getBox());
                                    if (o != null) {
                                            int clrow, clcol;
                                            int row, col, rows, cols;
                                            Box m;
                                            boolean overwrite;
                                            // Clipboard rows and the cell count of its first row
                                            // are compared with the target table's size. The
                                            // target position and size come from inMatrix.
                                            clrow = clipboard.getNumChildren();
                                            clcol = clipboard.getChild(0).getNumChildren();
                                            row = ((Integer)o[0]).intValue();
                                            col = ((Integer)o[1]).intValue();
                                            rows = ((Integer)o[2]).intValue();
                                            cols = ((Integer)o[3]).intValue();
                                            m = (Box)o[4];
        
                                            // a single row pasted over a selection is not inserted as columns
                                            if (clrow == rows && !(have_sel && clrow == 1)) {
                                                    // insert the clipboard columns at column col
                                                    if (eq.getECursor().cutLastCol() && have_sel)
                                                            col++;
        
                                                    // Each clipboard row's cells are inserted at col
                                                    // from last to first, so they end up in their
                                                    // original order. For example, cells A and B
                                                    // inserted at col 1 take B first and then A, which
                                                    // leaves A at 1 and B at 2.
                                                    for (i = 0; i < clrow; i++) {
                                                            for (int j = clcol-1; j >= 0; j--) {
                                                                    m.getChild(i).insertChildAt(clipboard.getChild(i).getChild(j), col);
                                                            }
                                                    }
                                            } else if (clcol == cols){
                                                    // insert the clipboard rows at row row
                                                    if (eq.getECursor().cutLastRow() && have_sel)
                                                            row++;
        
                                                    // Rows are inserted at row from last to first for
                                                    // the same reason, so clipboard row 0 ends up at
                                                    // index row.
                                                    for (i = clrow-1; i >= 0; i--) {
                                                            m.insertChildAt(clipboard.getChild(i), row);
                                                    }
        
                                            } else {
                                                    overwrite = true;

                                                    // only overwrite cells that hold nothing but an empty template
                                                    if (clrow <= rows - row && clcol <= cols - col) {
                                                            // Stops at the first target cell that holds anything
                                                            // other than a single Template. For example, a 2 by
                                                            // 2 paste at row 1, col 1 of a 3 by 3 table fits,
                                                            // since 2 <= 3 - 1.
                                                            for (i = 0; i < clrow && overwrite; i++)
                                                                    for (int j = 0; j < clcol && overwrite; j++) {				
                                                                            Box mtd = m.getChild(row+i).getChild(col+j);
                                                                            if (!(mtd.getNumChildren() == 1 && mtd.getChild(0) instanceof Template)) {
                                                                                    overwrite = false;
                                                                            }	
                                                                    }
                                                    } else {
                                                            overwrite = false;
                                                    }

                                                    if (overwrite) {
                                                            for (i = 0; i < clrow; i++) {
                                                                    for (int j = 0; j < clcol; j++) {
                                                                            // In each target cell the template is removed from
                                                                            // both the cell and the equation's template list.
                                                                            // The clipboard cell's children are then added to
                                                                            // it.
                                                                            Box mtd = m.getChild(row+i).getChild(col+j);
                                                                            Box mtdc = clipboard.getChild(i).getChild(j);
                                                                            Box t = mtd.removeChildAt(0);
                                                                            eq.removeTemplate((Template) t);
                                                                            for (int k = 0; k < mtdc.getNumChildren(); k++) {
                                                                                    mtd.addChild(mtdc.getChild(k));
                                                                            }
        
                                                                    }
                                                            }
                                                            
                                                    } else {
                                                            // Nothing is placed in the table. pasted becomes
                                                            // false, so no templates are registered below.
                                                            System.out.println("rows and columns don't match space -- can't paste");
                                                            pasted = false;
                                                    }
                                            }
        
                                            // The cursor moves into the cell at (row, col), using
                                            // the values after any row++ or col++ above, and
                                            // tunnels into it.
                                            eq.getECursor().setBox(m.getChild(row).getChild(col));
                                            eq.getECursor().tunnel();
        
                                    } else {
                                            // A table pasted outside any table cell is inserted as
                                            // a single box.
                                            eq.insertBox(clipboard);
                                    }
                            }

                            eq.redraw();
                            eq.repaint();
                            // Templates in the pasted tree are registered only when the paste
                            // happened. The cursor jumps to the current template only if at least
                            // one was found.
                            boolean pastedTemplate = pasted && pasteTemplates(clipboard);
                            if (pastedTemplate) {
                                    eq.gotoCurrentTemplate();
                            }
                            // The clipboard's boxes now belong to the equation tree, so a fresh
                            // copy is kept. Each later paste then inserts new boxes.
                            clipboard = clipboard.getCopy();
                    }
            }

            /**
             * Walks up from b to the nearest MTd and returns {row index, column index, row count,
             * cells in that row, table}. For a cell with box_id 2 in a row with box_id 1 of a
             * table with 3 rows of 4 cells, it gives {1, 2, 3, 4, table}. The result is null if
             * the walk reaches null first.
             */
            Object[] inMatrix(Box b)
            {
                    if (b == null) return null;

                    if (b instanceof MTd) {
                            Object [] o = new Object[5];
                            o[1] = new Integer(b.box_id);
                            o[0] = new Integer(b.getParent().box_id);
                            o[2] = new Integer(b.getParent().getParent().getNumChildren());
                            o[3] = new Integer(b.getParent().getNumChildren());
                            o[4] = b.getParent().getParent();

                            return o;
                    } 

                    return inMatrix(b.getParent());

            }

            // register the pasted templates so they can be filled
            private boolean pasteTemplates(Box b)
            {
                    // Returns true when any Template was found in b or below it.
                    boolean ret = false;

                    // Children are visited from last to first and each Template found becomes
                    // current. The last one set is therefore the first template in tree order,
                    // with children ahead of their parent.
                    for (int i = b.getNumChildren()-1; i >= 0; i--) {
                            if (pasteTemplates(b.getChild(i))) {
                                    ret = true;
                            }
                    }

                    // The exact class name is compared, so instances of Template subclasses are
                    // not registered here.
                    if ("com.tallezo.welmefen.editor.Template".equals(b.getClass().getName())) {
                            eq.addTemplate((Template)b);
                            eq.setCurrentTemplate((Template)b);
                            ret = true;
                    }

                    return ret;
            }

            public void lostOwnership(Clipboard c, Transferable t)
            {
                    
                    // Clearing the reference makes haveClipboard call getSystemClipboard again on
                    // the next cut or copy.
                    system_clipboard = null;

            }

            private boolean haveClipboard()
            {
                    if (system_clipboard == null) {
                            // The switch has only a default branch, so every vendor value takes
                            // the same path.
                            switch (vendor) {
                            default:
                                    try {
                                            // A SecurityException returns false and leaves the
                                            // field null, so a later call tries again.
                                            system_clipboard = this.getToolkit().getSystemClipboard();
                                    } catch (SecurityException se) {
                                            return false;
                                    }    
                            }
                    }

                    return (system_clipboard != null);
            }

            private void eqInsertEquation(String s)
            {
                    Box b = null;

                    try {
                            ContentBox cb;
                                    
                            // The temporary box is parented to the cursor's box when that box is
                            // the root, and to the cursor's parent otherwise. This is only its
                            // parent link; it is not added to the tree here.
                            if (eq.getECursor().getBox().getParent() == null) {
                                    b = new Box(eq.getECursor().getBox());
                                    cb = new ContentBox(eq.getECursor().getBox(), 0,0);
                            } else {
                                    b = new Box(eq.getECursor().getParent());
                                    cb = new ContentBox(eq.getECursor().getParent(), 0,0);
                            }
                
                            // b and cb are linked both ways before parsing; the boxes the parser
                            // builds are then read from b's children by the loop below.
                            cb.empty = false;
                            cb.ppeer = b;
                            b.cpeer = cb;
                            // Each call gets a new ErrorHandler in the panel's pop-up colour.
                            parser.parse(s,null,cb, new ErrorHandler(mycolor));
                    } catch (ParseException pe) {
                            // On a parse error whatever the parser had already produced is
                            // discarded, so the loop below inserts nothing and the equation is
                            // left as it was.
                            b.children.removeAllElements();
                         
                    } catch (Exception e) {
                            // Other exceptions are only printed. Whatever b holds at that point is
                            // still inserted by the loop below.
                            System.out.println(e);

                            e.printStackTrace();
                    }

                    // Each parsed top-level box is inserted at the cursor in order.
                    for (int i = 0; i < b.children.size(); i++) {
                            eq.insertBox(b.getChild(i));
                    }


                    // unnormalize runs on the whole root, not only on the inserted boxes.
                    Box.unnormalize(eq.root);
                  
                                
                    // atTop is set only when the equation is still the start-up shape, a single
                    // empty MRow.
                    if (eq.root.getNumChildren() == 1 && eq.root.getChild(0) instanceof MRow && eq.root.getChild(0).getNumChildren() == 0) {
                            eq.atTop = true;
                    }
                
            }

   

    public void insertBoxFromToolbar(Box b)
    {
        // The one-argument form never replaces the selection; a selection is deleted by backspace
        // instead.
        insertBoxFromToolbar(b, false);
    }

    public void insertBoxFromToolbar(Box b, boolean replace_selection)
    {
        // Restores the tree saved by highlightSyntax with the same steps as
        // highlightSyntax(false), but without a repaint, because this method repaints at the end.
        if (syntaxFlag) {
            //note that this will also disable and undo this operation
            eq.setRoot(safeRoot, new ContentBox(eq));
            Box w = eq.getECursor().getBox().getBackPtr();
            eq.getECursor().setBox(w, eq.getECursor().inBox());
            syntaxFlag = false;
        }

        // Undo information is stored once, before both the selection removal and the insertion.
        eq.storeUndoInfo();

        Template oldSelectedCurrTemplate = null;
        Box oldSelectedGetRoot = null;

        // With replace_selection, the selected boxes are cut and kept along with the current
        // template so they can be put back below; otherwise the selection is simply deleted by
        // backspace.
        if (eq.haveSelection) {
            if (replace_selection == true)
            {
                oldSelectedCurrTemplate = eq.getCurrentTemplate();
                oldSelectedGetRoot =   eq.root.cutSelected();
                eq.getECursor().boxDelete(oldSelectedGetRoot);
            }
            else
                eq.getECursor().backSpace();
        }
        // Same split, insert and merge sequence as a single-box paste.
        eq.splitBox();
        
        eq.insertBox(b);
        eq.mergeBoxes();
        
        ((WebEQInputHandler) ih).state_change();

        // put the cut selection into the template it was replaced by
        if (replace_selection == true)
        {
            // The remembered template is made current again and replaced by the boxes that were
            // cut, then the selection highlight is cleared.
            if (oldSelectedGetRoot != null)
            {
                eq.setCurrentTemplate(oldSelectedCurrTemplate);
                eq.replaceCurrentTemplate(oldSelectedGetRoot);
                eq.root.clearSelection();
            }
        }

        this.re_paint();
        this.renewFocus();
    }


    //stubs

    public void enableUndoMenu() {
            // do nothing here
    }

    public void disableUndoMenu() {
            // do nothing here
    }

    public void update_all()
    {
    }

    public void showStatusline(String s)
    {
    }

    public void re_paint()
    {
        // A full redraw happens only when the equation reports it is tainted. Otherwise it is only
        // repainted, together with the panel.
        if (eq.isTainted()) {
                eq.redraw();
        }
        eq.repaint();
        this.repaint();
    }

    public void re_paint_eq()
    {
        // The same as re_paint; this panel has no separate equation-only repaint path.
        this.re_paint();
    }


    public void renewFocus() {
            // Focus goes to the equation component, because handleEvent passes key events to the
            // input handler only when their target is eq.
            eq.requestFocus();
    }

    public void setPromptString(String s)
    {
    }


            public void processCommandID(int id)
            {
                    // Commands with no argument pass an empty string to the three-argument form.
                    processCommandID(id, "");
            }

            public void processCommandID(int id, char c)
            {
                    // A character argument is turned into a one-character string.
                    processCommandID(id, c+"");
            }

            public void processCommandID(int id, String s)
            {
                    // Every id goes through ProcessCommand.process first, and then through the
                    // panel's own handling below. Ids not listed below are handled only by
                    // ProcessCommand.
                    ProcessCommand.process(id, s, eq, this);
          
                    switch (id) {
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
                    case 88:
                            // Raises the index, which shrinks the type, capped at index 8 (12 pt).
                            // For example, starting at index 4 (24 pt) gives index 5 (18 pt).
                            ptsize = (++ptsize > 8) ? 8 : ptsize;
                            eq.setPointSize(sizes[ptsize]);
                            re_paint_eq();
                            break;
                    case 87:
                            // Lowers the index, which enlarges the type, with a floor of 0 (72
                            // pt).
                            ptsize = (--ptsize < 0) ? 0 : ptsize;
                            eq.setPointSize(sizes[ptsize]);
                            re_paint_eq();

                            break;
                    case 65:
                            // The palette window is made and packed once, then shown again on
                            // later requests.
                            if (spf == null) {
                                    spf = new SymbolPaletteFrame(this);
                                    spf.pack();
                            }
                            spf.setVisible(true);
                            break;
                    case 89:
                            // Turns syntax highlighting on or off.
                            if (syntaxFlag) {
                                    highlightSyntax(false);
                            } else {
                                    highlightSyntax(true);
                            }
                            break;
                    case 90:
                            if (! "".equals(helpURL)) {
                                try {
                                    // A helpURL that is not a valid URL throws
                                    // MalformedURLException and opens the built-in help frame
                                    // instead.
                                    URL url = new URL(helpURL);
				    System.out.println("url="+url);
                                    Component pan = this;
                                    // Walks up the parent chain to find an enclosing Applet. pan
                                    // ends as null when there is none.
                                    for (; !(pan instanceof Applet) && pan != null; 
                                        pan = pan.getParent());
                                    if (pan != null) {	
                                      AppletContext ac = ((Applet)pan).getAppletContext();

                                      if (vendor == VENDOR_NETSCAPE) {
                                      }
                                      // In an applet, the browser is asked to show the help page
                                      // in a new window.
                                      ac.showDocument(url, "_blank");
                                    } else {
                                      try { // not running in an applet: use the system browser
                                      // Outside an applet, the system browser opens the page. An
                                      // IOException only shows an error message.
                                      BrowserLauncher.openURL(helpURL);
                                      }catch (IOException exc){
                                           //tell the user if they can't find the help file
                                           new ErrorHandler(Color.lightGray).print("Couldn't find help file");
                                      }
                                    }
                                } catch (MalformedURLException mue) {
                                    //pop up a dialog to show them the manual
                                    SimpleHelpFrame shf = new SimpleHelpFrame(mycolor);
                                    // Both the fallback paths open the built-in help frame at
                                    // (150, 100).
                                    shf.setLocation(new Point(150,100));
				    shf.show();
                                }
                            } else {
                                //pop up a dialog to show them the manual
                                SimpleHelpFrame shf = new SimpleHelpFrame(mycolor);
                                shf.setLocation(new Point(150,100));
				shf.show();
                            }
                            break;
                    }


                    // Focus goes back to the equation after every command, so typing goes on after
                    // a toolbar click.
                    renewFocus();
            }

            public boolean handleEvent(Event e)
            {
                    // any other event ends syntax highlighting; mouse moves, focus changes, arrows and tab keep it
                    if (syntaxFlag && (e.id != Event.MOUSE_MOVE) && (e.id != Event.MOUSE_ENTER) &&
                        (e.id != Event.MOUSE_EXIT) && (e.id != Event.MOUSE_UP) &&
                        (e.id != Event.LOST_FOCUS) && (e.id != Event.GOT_FOCUS) &&
                        (e.key != Event.UP) && (e.key != Event.DOWN) &&
                        (e.key != Event.LEFT) && (e.key != Event.RIGHT) &&
                        (e.key != Event.TAB) &&
                        !((e.key == Event.ENTER) && (e.id == Event.KEY_RELEASE))) {
                            // The event that ends highlighting is not passed on to the shortcut
                            // handler or the input handler; the method goes on to return false.
                            highlightSyntax(false);
                    } else {
                            // Control key presses are handled as shortcuts before the input
                            // handler sees them.
                            if (e.controlDown() && (e.id == Event.KEY_PRESS)) {
                                return control_shortcut_handler(e);
                            }

                            // Only key events aimed at the equation component go to the input
                            // handler, and its return value is passed back.
                            if (e.target == eq && ((e.id == Event.KEY_ACTION) || (e.id == Event.KEY_PRESS))) {
                                  return ih.handleEvent(e);
                            }
                    }

                    // Any mouse move over the panel closes the toolbar's open submenus.
                    if (e.id == Event.MOUSE_MOVE && tb != null) {
                            tb.hideAllSubMenus();
                            tb.setMenuOpenMode(false);
                    }

                    // Returning false lets AWT keep passing the event along.
                    return false;
            }

            public void goto_template()
            {

                    // The cursor jumps to the current template and the input handler state is
                    // updated before repainting.
                    eq.gotoCurrentTemplate();
                    ((WebEQInputHandler)ih).state_change();
                    re_paint_eq();
                    
            }


            private void goto_template_after_symbol()
            {
                    goto_template();
            }
//Use this for keyboard shortcuts

            private boolean control_shortcut_handler(Event e)
            {
              //this was reached if control is pressed
              switch (e.key) {
                    // Each case returns true so the key press is consumed. Insertion cases store
                    // undo information first and then move the cursor into the new template.
                    case (1):    // ^a select all
                      eq.highlightAll();
                      re_paint();
                      break;
              case (2):
              case (31):    // insert MSub template
                      eq.storeUndoInfo();
                      eq.insertBox(Template.makeMSub(eq.getECursor().getParent(), eq));
                      goto_template();
                      break;
              case (6):
              case (47):    // ^/ insert MFrac template
                      eq.storeUndoInfo();
                      eq.insertBox(Template.makeMFrac(eq.getECursor().getParent(), eq));
                      goto_template();
                      break;
              case (22):    // ^v
                      eqPaste();
                      break;
              case (3):    // ^c
                      eqCopy();
    
                      break;
              case (24):    // ^x
                      eqCut();
                      break;
              case (26):    // ^z
                      eqUndo();
                      break;
              case (16):   // ^p insert MSup template, with shift parentheses
                      eq.storeUndoInfo();
                      if (e.shiftDown()) {
                              eq.insertBox(Template.makeParen(eq.getECursor().getParent(), eq));
                              goto_template_after_symbol();
                              re_paint_eq();
                      } else {
                              eq.insertBox(Template.makeMSup(eq.getECursor().getParent(), eq));
                              goto_template();
                      }
                      break;
              // Without shift this key does nothing, but it still reaches return true, so the
              // press is consumed.
              case (17):  // shift-^q insert MSqrt template
                      if (e.shiftDown()) {
                              eq.storeUndoInfo();
                              eq.insertBox(Template.makeMSqrt(eq.getECursor().getParent(), eq));
                              goto_template();
                      }
                      break;
              case (18):   // ^r insert MRow template, with shift MRoot
                      if (e.shiftDown()) {
                              eq.storeUndoInfo();
                              eq.insertBox(Template.makeMRoot(eq.getECursor().getParent(), eq));
                              goto_template();
                      } else {
                              eq.storeUndoInfo();
                              eq.insertBox(Template.makeMRow(eq.getECursor().getParent(), eq));
                              goto_template();
                      }

                      break;
              case (30):   // insert MSup template
                      eq.storeUndoInfo();
                      eq.insertBox(Template.makeMSup(eq.getECursor().getParent(), eq));
                      goto_template();
                      break;
              case (44):
              case (60):
                      // smaller font
                      ptsize = (++ptsize > 10) ? 10 : ptsize;
                      eq.setPointSize(sizes[ptsize]);
                      re_paint();
                      break;
              case (46):
              case (62):
                      // larger font
                      ptsize = (--ptsize < 0) ? 0 : ptsize;
                      eq.setPointSize(sizes[ptsize]);
                      re_paint();
                      break;
              default:
                      // An unhandled control key returns false, which handleEvent returns as is.
                      return false;
              }
                        
              return true;
        }


            // returns a URLEncoded MathML string which may be used as a query string
        public String getEscapedMathML()
        {
                    // Presentation MathML; getEscapedContentMathML asks for content MathML.
                    return getEscapedMathML(false);
        }

        public String getEscapedContentMathML()
        {
                    return getEscapedMathML(true);
        }

        /**
         * Escapes + & ? = < > % # " and the kept whitespace as percent codes, and drops whitespace
         * that follows a closing bracket up to the next other character, so the markup packs
         * together while text inside elements keeps its spaces. Other characters are not
         * URL-encoded. The tracking uses the raw characters before escaping.
         */
        public String getEscapedMathML(boolean content)
        {
                    StringBuffer tmp = new StringBuffer();
                    StringBuffer sb = new StringBuffer();
                    // When conversion fails, the text "conversion error" is returned in place of
                    // MathML, and the caller has to check for it.
                    if (! getMathMLString(new OutputHandler(tmp), content, false)) {
                            return "conversion error";
                    }

                        
              boolean found = false;
              // For example, "<mi>a b</mi>\n  <mo>+</mo>" becomes
              // "%3Cmi%3Ea%20b%3C/mi%3E%3Cmo%3E%2B%3C/mo%3E". The space after 'a' is kept because
              // found was reset by 'a', while the newline and spaces after "</mi>" are dropped.
              // The '/' is not escaped.
              for (int i = 0; i < tmp.length(); i++) {
                if (tmp.charAt(i) != '>' && !Character.isWhitespace(tmp.charAt(i)))
                  found = false;
                if (tmp.charAt(i) == '>')
                  found = true;
                if (tmp.charAt(i) == '+')
                  sb.append("%2B");
                else if (tmp.charAt(i) == '&')
                  sb.append("%26");
                else if (tmp.charAt(i) == '?')
                  sb.append("%3F");
                else if (tmp.charAt(i) == '=')
                  sb.append("%3D");
                else if (tmp.charAt(i) == '<')
                  sb.append("%3C");
                else if (tmp.charAt(i) == '>')
                  sb.append("%3E");
                else if (tmp.charAt(i) == '%')
                  sb.append("%25");
                else if (tmp.charAt(i) == '#')
                  sb.append("%23");
                else if (tmp.charAt(i) == '"')
                  sb.append("%22");
                else if (Character.isWhitespace(tmp.charAt(i)) && found)
                  continue;
                else if (Character.isWhitespace(tmp.charAt(i)))
                  sb.append("%20");
                else sb.append(tmp.charAt(i));
              }

                    return sb.toString();
            }

            public String getPackedMathML()
            {
                    return getPackedMathML(false);
            }

            public String getPackedContentMathML()
            {
                    return getPackedMathML(true);
            }



            public String getPackedMathML(boolean content)
            {
                    StringBuffer tmp = new StringBuffer();
                    StringBuffer sb = new StringBuffer();
                    if (! getMathMLString(new OutputHandler(tmp), content, false)) {
                            return "conversion error";
                    }

                        
              // The same packing as getEscapedMathML but without escaping. Whitespace is dropped
              // only right after a closing bracket, up to the next other character.
              boolean found = false;
              // For example, "<mi>a b</mi>\n  <mo>" packs to "<mi>a b</mi><mo>".
              for (int i = 0; i < tmp.length(); i++) {
                if (tmp.charAt(i) != '>' && !Character.isWhitespace(tmp.charAt(i)))
                  found = false;
                if (tmp.charAt(i) == '>')
                  found = true;
                if (Character.isWhitespace(tmp.charAt(i)) && found)
                  continue;
                else sb.append(tmp.charAt(i));
              }

                    return sb.toString();
            }


            public String getMathML()
            {
                    return getMathML(false);
            }

            public String getContentMathML()
            {
                    return getMathML(true);
            }

        // returns a MathML string
            public String getMathML(boolean content)
            {
                    StringBuffer tmp = new StringBuffer();
                    // The full equation is written unpacked, and the same error text is returned
                    // on failure.
                    if (! getMathMLString(new OutputHandler(tmp), content, false)) {
                            return "conversion error";
                    }

                    return tmp.toString();
            }

            public String getSelection()
            {
                    return getSelection(false);
            }

            public String getContentSelection()
            {
                    return getSelection(true);
            }

            public String getSelection(boolean content)
            {
                    StringBuffer tmp = new StringBuffer();
                    // Passing true limits the output to the selected part of the equation.
                    if (! getMathMLString(new OutputHandler(tmp), content, true)) {
                            return "conversion error";
                    }

                    return tmp.toString();
            }

        public int getPointSize()
        {
                // Returns the size of the current index, not the last value passed in. For
                // example, setPointSize(20) followed by getPointSize gives 18.
                return sizes[ptsize];
        }

        public void setPointSize(int sz)
        {
                // Snaps sz to an entry of sizes. From 18 up, a value at or below the midpoint of
                // two entries goes to the lower one: 60 becomes 48, 61 becomes 72, 42 becomes 36,
                // 43 becomes 48, 21 becomes 18 and 22 becomes 24. Below 18 it takes the next entry
                // down, so 17 becomes 16 and 15 becomes 14.
                if (sz >= 72)
			        {
				      ptsize = 0;
			        }
            else
			        {
				    if (sz >= 48)
				        {
				        if (sz - 48 <= 12)
                    {
							      ptsize = 1;
						      }
                else
                {
							      ptsize = 0;
						      }
				        }
				    else
				        {
				        if (sz >= 36)
				            {
					          if (sz - 36 <= 6)
					              {
						          ptsize = 2;
					              }
					          else {
						        ptsize = 1;
					              }
				            }
				        else {
				            if (sz >= 30)
				                {
						         if (sz - 30 <= 3)
                     {
							        ptsize = 3;
						            }
                   else {
							        ptsize = 2;
						             }
				                }
				            else 
				                {
						        if (sz >= 24)
                             {
							          if (sz - 24 <= 3) {
								    ptsize = 4;
							            }
                        else {
							      ptsize = 3;
							      }
				                     }
						        else
				                     {
						          if (sz >= 18) {
							        if (sz - 18 <= 3){
								  ptsize = 5;
							        }
                      else {
								  ptsize = 4;
							        }
					                  }
                          else
                              {    
							        if (sz >= 16) {
							          ptsize = 6;
							        }
                        else {
                          if (sz >= 14) {
                            ptsize = 7;
                          }
                          else {
                            if (sz >= 12) {
                              ptsize = 8;
                            }
                            else {
                              if (sz >= 10) {
                                ptsize = 9;
                              }
                              else {
                                // Anything below 10, including zero and negative values, selects
                                // the smallest entry, 8 pt.
                                ptsize = 10;
                              }
                            }
                          }
                        }
					              }
				                     }
				                }
				            }
				        }
			        }

          // The equation is given the snapped size, not the requested one.
          eq.setPointSize(sizes[ptsize]);
          re_paint_eq();
        }
        
        public void setPointsize(int sz)
        {
          // Another spelling of the same call.
          this.setPointSize(sz);
        }


            public void highlightSyntax(boolean turnOn)
            {
                // Turning off restores the saved tree and maps the cursor back to its box through
                // getBackPtr. It does nothing if highlighting is already off.
                if (turnOn == false) {
                    if (syntaxFlag) {
                            eq.setRoot(safeRoot, new ContentBox(eq));
                            Box w = eq.getECursor().getBox().getBackPtr();
                            eq.getECursor().setBox(w, eq.getECursor().inBox());
                            re_paint();
                            syntaxFlag = false;
                    }
                    return;
                }

                // Turning on while already on does nothing, so safeRoot is never overwritten by
                // the copy.
                if (syntaxFlag) { 
                    return;
                }

                                
                // The selection is cleared before copying, so the copy carries no selection.
                eq.root.clearSelection();
                safeRoot = eq.root;
                // The copy becomes the visible root. Any edits to it are thrown away when safeRoot
                // is restored.
                eq.setRoot(eq.root.getCopy(), new ContentBox());
                                
                // The cursor moves to the box in the copy that matches its box in the real tree.
                Box w = eq.findMatching(safeRoot, eq.root, eq.getECursor().getBox());
                eq.getECursor().setBox(w, eq.getECursor().inBox());
                                
                try {
                    // Either kind of failure registers a message at the box that failed.
                    // Highlighting is turned on whether validation passes or not.
                    new P2CConverter().validateSyntax(eq);
                } catch (TNormalizationException e) {
                    eq.registerMessage(new Message(e.getBox(), e.getString()));
                } catch (P2CConverterException e) {
                    eq.registerMessage(new Message(e.getBox(), e.getString()));
                }
                            
                re_paint();
                syntaxFlag = true;
            }

            public Image getEquationImage()
            {
                    // Uses the current size and "#ffffff" as the colour.
                    return getEquationImage(sizes[ptsize], "#ffffff");
            }

            public Image getEquationImage(int ps)
            {
                    return getEquationImage(ps, "#ffffff");
            }

            public Image getEquationImage(int ps, String fg)
            {
                    // The old size is read from ptsize and is put back on the equation at the end,
                    // so rendering the image at another size does not change the editor's display.
                    int oldps = sizes[ptsize];
                    Color c;
                    eq.setPointSize(ps);

                    // 17 is the background attribute stack
                    c = ColorDictionary.resolveColor(fg);
                    // A colour string that ColorDictionary cannot resolve is replaced by white,
                    // both for the fill and for the value pushed on the stack.
                    if (c == null) {
                            c = Color.white;
                            eq.root.attribute_stack[17].push("#ffffff");
                    } else {
                            eq.root.attribute_stack[17].push(fg);
                    }

                    // The root is laid out again at the requested size, so getWidth and getHeight
                    // below match it.
                    eq.root.setLeft(eq.leftMargin);

                    eq.root.layout();
                    eq.redraw();


                    // The image is two pixels wider and taller than the laid-out root. For a root
                    // 100 by 30, it is 102 by 32, all filled with the chosen colour.
                    Image i = eq.getHandler().getComponent().createImage(eq.root.getWidth()+2, eq.root.getHeight()+2);
                    Graphics g = i.getGraphics();
                    g.setColor(c);
                    g.fillRect(0, 0, eq.root.getWidth()+2, eq.root.getHeight()+2);
                        
                    g.setColor(Color.black);
                        
                    try {
                            // The equation is painted with a one-pixel vertical offset inside the
                            // image. Painting exceptions are printed, and the partly drawn image
                            // is still returned.
                            eq.offsetx = 0;
                            eq.offsety = 1;
                            eq.root.paint(g, 0, 0);
                    }  catch (Exception e) {
                            e.printStackTrace();
                    }

                    g.dispose();

                    // Pops the value pushed above, so the attribute stack is back to its earlier
                    // state.
                    eq.root.attribute_stack[17].pop();
                    eq.setPointSize(oldps);
                    re_paint_eq();
                        
                    return i;
            }

            public void setMathML(String s)
            {
                    try {

						// Undo information is stored before the root is replaced, so undo brings
						// back the previous equation.
						eq.storeUndoInfo();
                        // The old tree is dropped for a new root holding one empty MRow. The
                        // cursor is placed there so eqInsertEquation inserts into the new tree.
                        eq.root = new Box(eq);
                        MRow row = new MRow(eq.root);
                        eq.root.addChild(row);
                        Cursor c = eq.getECursor();
                        c.setBox(row);
                        c.setAtEnd(false);
                        c.setAddTemplate(true);
						                                        
                        eq.setTextMode(1);
                        eq.setTainted(false);
                        eq.atTop = true;

                        // A parse error leaves the new, empty equation in place.
                        eqInsertEquation(s);

                        // The background is set to white after loading, whatever it was before.
                        eq.initBG(Color.white);
						eq.initFG();
                        c.tunnel();
                        
                        re_paint();
                        eq.requestFocus();
                         
                    } catch (Exception e) {
                            // Any exception from loading or repainting is only printed; the caller
                            // gets no error.
                            System.out.println("Problem with JavaScript setMathML call:"+e);
                            e.printStackTrace();
                    }
            }

            public void insertMathMLAtCursor(String s)
            {
                    try {
						// Unlike setMathML, the existing tree is kept and the parsed boxes go in
						// at the cursor.
						eq.storeUndoInfo();
                        eqInsertEquation(s);
                        eq.requestFocus();
                    } catch (Exception e) {
                            System.out.println("Problem with JavaScript insertMathMLAtCursor call:"+e);
                            e.printStackTrace();
                    }
            }

            public Equation getMathMLDocument()
            {
                    // Returns the live equation object; changes made through it affect the editor
                    // directly.
                    return eq;
            }

            private String convertTemplates(String s)
            {
                    int i;
                    String tmp = s;
                    String ts = "<template></template>";


                    // Every "<template></template>" is replaced by "<mi>&square;</mi>". For
                    // example, "<mi>x</mi><template></template>" becomes
                    // "<mi>x</mi><mi>&square;</mi>".
                    do {
                            i = tmp.indexOf(ts);
                            if (i > -1) {
                                    tmp = tmp.substring(0, i) + "<mi>&square;</mi>" + tmp.substring(i+ts.length());
                            }
                    } while (i > -1);

                    return tmp;
            }

            private String getMathMLTags(Box b, boolean selected)
            {
                    StringBuffer tmp = new StringBuffer();
                    OutputHandler oh = new OutputHandler(tmp);


                    // With content output on and selected false, the whole equation's content
                    // MathML is written and b is not used. Otherwise b's selection is printed,
                    // with the namespace prefix when use_namespace is set.
                    if (mathml_content && (! selected)) {
                            getMathMLString(oh, true, false);
                    } else if (use_namespace) {
                            b.printSelected("", oh, false, true, namespace_prefix, mathml_content);
                    } else {
                            b.printSelected("", oh, false, false, "", mathml_content);
                    }

                    return oh.getString();
            }

            // writes the equation to oh, as content MathML if displayedAsContent;
            // selected restricts the output to the selection
            private boolean getMathMLString(OutputHandler oh, boolean displayedAsContent, boolean selected)
            {
                Box b = null, w;

                // While syntax highlighting is on, the visible copy is printed as it is, with no
                // conversion.
                if (syntaxFlag) {
                   eq.root.printSelected("", oh, selected, false, "", displayedAsContent);
                   return true;
                }
    
                if (displayedAsContent) {
                    try {
                        // The conversion works on a copy made the visible root, so normalizing and
                        // converting it leave the user's tree untouched. Laying out the copy
                        // before Normalizer.normalize runs gives the converter a laid-out tree.
                        b = eq.root;
                        w = eq.root.getCopy();
                        eq.setRoot(w, new ContentBox(eq));
    
                        eq.initBG(Color.white);
                        eq.root.layout();
    
                        Normalizer.normalize(eq.root);
                        
                        new P2CConverter().convert(eq.root, eq.markupRoot);
                    } catch (TNormalizationException e) {
                        if (! displayedAsContent) {
                            eq.setRoot(b, new ContentBox(eq));
                            eq.root.printSelected("", oh, selected, false, "", displayedAsContent);
                            syntaxFlag = false;
                            return true;
                        }
                        // On a conversion failure the original root is put back, syntax
                        // highlighting is turned on so the failing box gets a message, and false
                        // is returned. The public getters turn that into "conversion error".
                        System.out.println(e);
                        eq.setRoot(b, new ContentBox(eq));
                        highlightSyntax(true);
                        return false;
                    } catch (P2CConverterException e) {
                        if (! displayedAsContent) {
                            eq.setRoot(b, new ContentBox(eq));
                            eq.root.printSelected("", oh, selected, false, "", displayedAsContent);
                            syntaxFlag = false;
                            return true;
                        }
                        System.out.println(e);
                        eq.setRoot(b, new ContentBox(eq));
                        highlightSyntax(true);
                        return false;
                    }
    
                    // The converted copy is printed, the original root is restored, and syntaxFlag
                    // is cleared before returning true.
                    eq.root.printSelected("", oh, selected, false, "", displayedAsContent);
                    eq.setRoot(b, new ContentBox(eq));
                    syntaxFlag = false;
                    return true;
                } else {
                    // Presentation output prints the current root directly, selected or not.
                    eq.root.printSelected("", oh, selected, false, "", displayedAsContent);
                    return true;
                }
            }

            public String getEquationForeground()
            {
                    try {
                            // Reads attribute pair (4, 80) from the root's first child. Any
                            // exception, such as the root having no child, gives "black".
                            return eq.root.getChild(0).getDeprecatedAttributePair(4, 80);
                    } catch (Exception e) {}

                    return "black";
            }

            public void setEquationForeground(String s)
            {
                    // Strings that ColorDictionary cannot resolve are ignored, so only known
                    // colours are stored.
                    if (ColorDictionary.resolveColor(s) == null) {
                            return; // change nothing
                    }
                    eq.root.getChild(0).setAttribute(80, s);
            }

            public String getEquationBackground()
            {
                    try {
                            // Reads attribute pair (17, 81) from the root's first child, with
                            // "white" when that fails.
                            return eq.root.getChild(0).getDeprecatedAttributePair(17, 81);
                    } catch (Exception e) {}
                    return "white";
            }

            public void setEquationBackground(String s)
            {
                    // The same check as setEquationForeground: a colour that cannot be resolved is
                    // ignored.
                    if (ColorDictionary.resolveColor(s) == null) {
                            return; // change nothing
                    }
                    eq.root.getChild(0).setAttribute(81, s);
            }

            public String getDisplaystyle()
            {
                    try {
                            // An empty string is returned when the attribute cannot be read.
                            return eq.root.getChild(0).getAttributeString(21);
                    } catch (Exception e) {}
                    return "";
            }

            public void setDisplaystyle(String s)
            {
                    // The value is stored on the root's first child with no check.
                    eq.root.getChild(0).setAttribute(21, s);
            }


            public void setHelpURL(String s)
            {
                    // An empty string makes the help command open the built-in help frame.
                    helpURL = s;
            }
            public String getHelpURL()
            {
              return helpURL;
            }

}
