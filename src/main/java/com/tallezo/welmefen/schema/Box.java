/*
 * Box is the base node of a MathML layout tree. It holds child boxes in a Vector, its own
 * attribute strings, and a set of per-index stacks of inherited values that every box in one tree
 * shares. Leaf text is kept twice: encoded as typed (adata) and decoded (udata). Layout runs as
 * layout(), which resets the metrics, then size(), which resolves colours and the font, lays out
 * the children and takes the largest ascent and descent and the sum of widths, then position(),
 * which places the children on a shared baseline. paint() draws backgrounds and children and has a
 * separate path for line breaking. The same class supplies selection cut/copy, MathML output and
 * the DOM Node/Element methods; those methods copy incoming nodes into the tree and then redraw
 * the owning Equation.
 */
package com.tallezo.welmefen.schema;

import com.tallezo.welmefen.action.SyntaxInfo;
import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.app.Equation;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.constants.ColorDictionary;
import com.tallezo.welmefen.constants.EntityNames;
import com.tallezo.welmefen.constants.FontMapper;
import com.tallezo.welmefen.constants.SemanticConstants;
import com.tallezo.welmefen.dom.MathMLDOMAttribute;
import com.tallezo.welmefen.dom.MathMLDOMNamedNodeMap;
import com.tallezo.welmefen.dom.MathMLDOMNodeList;
import com.tallezo.welmefen.dom.MathMLElement;
import com.tallezo.welmefen.dom.MathMLMathElement;
import com.tallezo.welmefen.editor.Template;
import com.tallezo.welmefen.fonts.ExtendedChar;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.PrintStream;
import java.util.EmptyStackException;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Arrays such as attribute_names, defaultValue and hasUnits are used unqualified below, so they
 * come from the implemented interfaces.
 */
public class Box implements AttributeConstants, SemanticConstants, MathMLMathElement {

    /** Useful strings for determining the running jvm version and vendor */
    protected static String vendor = System.getProperty("java.vendor").toLowerCase();
    /**
     * Both values are read once, when the class loads. unicodeCheck reads the vendor property
     * again instead of using this field.
     */
    protected static String version = System.getProperty("java.version").toLowerCase();

    /**
     * Mirrors the non-empty entries of attributes as DOM attribute nodes. Only the Box(Box)
     * constructor, getCopy and the attribute setters build it. A root made with Box(Equation)
     * therefore starts with a null map, and hasAttribute returns false on it until an attribute is
     * set.
     */
    public MathMLDOMNamedNodeMap attribute_map; //Implementing Attributes interface
    /**
     * Holds the text of the most recent DOMException raised by the DOM methods. Each throw
     * overwrites it.
     */
    String message = null; //DOM error message

    /**
     * Every constructor shown replaces this default with 68.
     */
    public int type = 1;
    /**
     * hasTemplates tests this value only on boxes that have no children.
     */
    public int kind = 0; /* 4 marks a template */

    //used for processUnits
    static final int TO_EM = 0;
    /**
     * Targets for processUnits. With TO_EM the em value is kept. TO_EX rescales it by em width
     * over x-height. TO_PT multiplies it by the point size.
     */
    static final int TO_EX = 1;
    static final int TO_PT = 2;

    /*
     * one stack of inherited values per attribute index
     */
    public Stack[] attribute_stack;

    /*
     * this box's own attribute values, by attribute index
     */
    public String[] attributes = new String[87];

    /*
     * the parent in the tree structure
     */
    Box parent;

    /*
     * back pointer to the box this one was copied from
     */
    Box backPtr;

    /**
     * Children in display order. Each child's box_id is kept equal to its index by insertChildAt,
     * addChild, removeChildAt and setChild.
     */
    public Vector children;
    /**
     * The owning view. It supplies point sizes, display width, paint offsets, line breaks and
     * redraws, and its root holds the attribute stacks.
     */
    public Equation my_view;

    public Box ppeer = null;

    /**
     * When semantic output is requested and this peer is attached (it has a parent or children),
     * printSelected writes the peer instead of this box. The DOM mutators apply the same change to
     * it.
     */
    public ContentBox cpeer = null;

    /**
     * This box's index in its parent's children. normalize, the DOM sibling getters and
     * replaceChild locate the box by it, so it must be renumbered after every insertion or
     * removal.
     */
    public int box_id = 0;

    public String udata = ""; //the unicode data associated with this box

    /**
     * Caches the udata last converted into data, so setData can skip the rebuild when the text has
     * not changed.
     */
    private String udata_old = ""; //the last udata

    /**
     * Keeps entity references such as "&alpha;" exactly as added. remove_datum maps udata
     * positions back onto this string.
     */
    public String adata = ""; //the original (encoded) data associated with this box

    /**
     * One ExtendedChar per udata character, rebuilt by setData. Font choice and getDataWidth read
     * it, so it must be refreshed after udata changes.
     */
    ExtendedChar[] data = new ExtendedChar[0];

    /**
     * left and top are offsets from the parent's origin and are set by the parent's position().
     * paint adds them to the coordinates it is given.
     */
    protected int left = 0;

    protected int top = 0;

    protected int width = 0;

    protected int height = 0;

    /**
     * height is always recomputed as ascent + descent. ascent is measured above the baseline and
     * descent below it.
     */
    protected int ascent = 0;

    protected int descent = 0;

    /**
     * Recorded at the end of paint as x + left and y + top. paintBreakingChildren compares a
     * child's absleft with the view's break positions.
     */
    public int absleft = 0; //absolute, i.e. relative to root

    public int abstop = 0;

    int baseleft = 0;

    int basetop = 0;

    /**
     * Copied from the parent in size() and passed to standardPointsize, so every box in a row gets
     * the same point size as its parent unless a subclass changes it.
     */
    protected int depth = 0;

    protected Font fn = null;

    protected FontMetrics fm = null;

    protected Color fgcolor = null;

    protected Color bgcolor = null;

    /**
     * Set by set_font_internal to 0.63 of the font ascent. It is used to convert em values to ex
     * values.
     */
    protected int xheight = 0;

    /**
     * Set to true when the resolved font is italic.
     */
    protected boolean italic = false;

    /**
     * Marks selected boxes. cutSelected, copySelected and printSelected test it, and the paint
     * code fills the background with fgcolor when it is set.
     */
    protected boolean reverse_video = false;

    /**
     * layout() clears this flag. stretchTo and widthTo recurse only into children that have it
     * set, and opLookupString descends through boxes that have it set.
     */
    protected boolean embellished_op = false;

    protected boolean is_spacelike = false;

    /**
     * The semantic fields are copied by getCopy. The isAFence..isOperator tests compare
     * semantic_type against fixed values.
     */
    protected int semantic_type = 0;

    protected int semantic_form = 0;

    protected int semantic_prec = 0;

    protected int semantic_fencetype = 0;

    /**
     * When this is set, resolveColor returns its colours ahead of any attribute, and
     * setReverseVideo also passes the selection state to backPtr.
     */
    protected SyntaxInfo syntax_info = null; // for syntax coloring of input
                                             // boxes when required

    /**
     * Used to set syntax information for input cursors
     * 
     * @param si
     *            SyntaxInfo
     */
    public void setSyntaxInfo( SyntaxInfo si )
    {
        syntax_info = si;
    }

    /**
     * Used to return syntax coloring information for input cursors
     * 
     * @return SyntaxInfo -- null if this is not an input cursor
     */
    public SyntaxInfo getSyntaxInfo()
    {
        return syntax_info;
    }

    /**
     * Starts true. setData clears it once the data exceeds 10 characters, and nothing shown sets
     * it back.
     */
    protected boolean atomic = true;

    /**
     * setLookAhead sets this value on a whole subtree. paintBreakingChildren saves it before
     * painting a child and restores it before the repaint.
     */
    public int breakLookAhead = 0;

    //turn me to 2 to see the bounding boxes and coords
    //3 to see the debugging output
    int debug = 0;

    PrintStream out = System.out;

    /*
     * one empty stack per attribute; the first gets a placeholder value
     */
    void stack_init()
    {
        // One stack per attribute index, all initially empty. The placeholder pushed at index 0
        // means a peek on that stack never throws EmptyStackException.
        for( int ii = 0; ii < 87; ii++ ) {
            attribute_stack[ii] = new Stack();
        }
        attribute_stack[0].push( "X" );
    }

    /** make a root Box with a pointer to the view */
    public Box( Equation mv )
    {
        // Only this constructor creates stacks. Boxes made with Box(Box), or attached through
        // addChild, insertChildAt or setChild, receive the same array, so the whole tree peeks the
        // same stacks.
        my_view = mv;
        children = new Vector();
        parent = null;
        attribute_stack = new Stack[87];
        stack_init();
        type = 68;
    }

    /**
     * Makes a box under the given parent, sharing its view and attribute
     * stacks.
     * 
     * @param p
     *            The parent node of this node.
     */
    public Box( Box p )
    {
        // This constructor does not add the new box to p's children. The caller must still use
        // addChild or insertChildAt, and those set box_id.
        children = new Vector();
        parent = p;
        my_view = p.my_view;
        attribute_stack = p.attribute_stack;
        makeAttributeMap();
        type = 68;
    }

    public Box()
    {
        // Used through reflection by getCopy. The attribute stacks and the attribute map stay null
        // until getCopy, an add method or setOwnerDocument fills them in.
        children = new Vector();
        parent = null;
        attribute_stack = null;
        type = 68;
    }

    public boolean hasAttributes()
    {
        // Returns false no matter what attribute_map holds.
        return false;
    }

    /**
     * Tests whether the DOM implementation implements a specific feature and
     * that feature is supported by this node.
     * 
     * @param feature
     *            The name of the feature to test.
     * @param version
     *            This is the version number of the feature to test.
     * @return Returns <code>true</code> if the specified feature is supported
     *         on this node, <code>false</code> otherwise.
     */

    public boolean isSupported( String feature, String version )
    {
        return false;
    }

    /**
     * Any exception, including an index out of range, is swallowed, so callers receive null for a
     * missing child. The checks such as getChild(0) != null in the DOM mutators depend on this.
     */
    public final Box getChild( int pos )
    {
        Box child = null;
        try {

            child = (Box) children.elementAt( pos );
        } catch( Exception e ) {

        }
        return child;
    }

    /**
     * Display children and stored children are the same list, so a display index equals a child
     * index.
     */
    public Box getDisplayChild( int pos )
    {
        /* for now, display children and real children are the same */
        return getChild( pos );
    }

    public void insertChildAt( Box child, int pos )
    {
        // The new child takes this box as parent and shares its attribute stacks. Every sibling
        // after it is then renumbered. For example, inserting x at 1 into [a,b,c] gives [a,x,b,c],
        // with b becoming 2 and c becoming 3.
        child.setParent( this );
        child.attribute_stack = this.attribute_stack;
        child.box_id = pos;
        children.insertElementAt( child, pos );
        for( int p = pos + 1; p < children.size(); p++ ) {
            getChild( p ).box_id = p;
        }
    }

    /**
     * Appends with box_id equal to the old size. The child is not removed from the children list
     * of any earlier parent.
     */
    public void addChild( Box child )
    {
        child.setParent( this );
        child.attribute_stack = this.attribute_stack;
        child.box_id = children.size();
        children.addElement( child );
    }

    public Box removeChildAt( int pos )
    {
        // Returns null when there are no children. For an index past the end, getChild yields
        // null, removeElementAt throws, the exception is printed and null is returned. The removed
        // child keeps its parent field.
        Box child = null;
        try {
            if( children.size() <= 0 ) {
                System.out.println( this + " has no children." );
                return null;
            }
            child = getChild( pos );
            children.removeElementAt( pos );
            for( int j = pos; j < children.size(); j++ ) {
                getChild( j ).box_id = j;
            }
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return child;
    }

    public Box removeChild()
    {
        // Removes the last child. On an empty box this calls removeChildAt(-1), which hits the
        // empty check and returns null.
        return removeChildAt( children.size() - 1 );
    }

    public Box setChild( Box child, int index )
    {
        // Returns the replaced child, or null when this box has no children. The replaced child
        // keeps its parent and box_id, while the new child takes over index and stacks.
        Box ans = null;
        try {
            if( children.size() <= 0 ) {
                System.out.println( this + "has no children." );
                return null;
            }
            ans = (Box) children.elementAt( index );
            children.setElementAt( child, index );
            child.setParent( this );
            child.attribute_stack = this.attribute_stack;
            child.box_id = index;
        } catch( Exception e ) {
            e.printStackTrace();
        }
        return ans;
    }

    /**
     * Moves the children of box from index on, in order, under _new.
     */
    private void moveTail( Box box, int index, Box _new )
    {
        // Children are removed from the end so that the remaining indices stay valid. They are
        // then re-added in reverse to restore their order. For example, with [a,b,c,d] and index
        // 2, d and then c are removed, v becomes [d,c], and c then d are appended to _new.
        Vector v = new Vector();
        Box temp = null;
        int size = box.getNumChildren();
        for( int i = index; i < size; i++ ) {
            temp = box.removeChild();
            temp.setParent( _new );
            temp.attribute_stack = _new.attribute_stack;
            v.addElement( temp );
        }
        for( int i = v.size() - 1; i >= 0; i-- ) {
            _new.addChild( (Box) v.elementAt( i ) );
        }
    }

    public Box getParent()
    {
        return parent;
    }

    public final void setParent( Box p )
    {
        parent = p;
    }

    public Box getBackPtr()
    {
        return backPtr;
    }

    public Box getCopy()
    {
        // Deep copy through the class's no-arg constructor. The copy points at the same parent but
        // is not in that parent's children list. backPtr links the copy to the original. Geometry,
        // the data array, kind, syntax_info and cpeer keep their defaults, so the copy needs
        // setData and layout before it can be painted.
        Box b = null;
        try {
            b = (Box) this.getClass().newInstance();
        } catch( Exception e ) {
            System.out.println( e );
            e.printStackTrace();
        }

        b.parent = this.parent;
        b.backPtr = this;
        b.my_view = this.my_view;
        b.attribute_stack = this.attribute_stack;
        // Each attribute is copied into a new array, so later edits to the copy's attributes leave
        // the original untouched.
        b.attributes = new String[87];
        for( int i = 0; i < 87; i++ ) {
            b.attributes[i] = this.attributes[i];
        }
        // The map is built only after the attributes have been copied, so it reflects them.
        b.makeAttributeMap();
        b.udata = this.udata;
        b.adata = this.adata;

        // copy semantics
        b.semantic_type = this.semantic_type;
        b.semantic_form = this.semantic_form;
        b.semantic_prec = this.semantic_prec;
        b.semantic_fencetype = this.semantic_fencetype;
        b.embellished_op = this.embellished_op;
        b.is_spacelike = this.is_spacelike;

        b.reverse_video = this.reverse_video;

        // Child copies are attached through addChild, which sets each copy's parent to b and gives
        // it a fresh box_id.
        for( int ii = 0; ii < getNumChildren(); ii++ ) {
            b.addChild( this.getChild( ii ).getCopy() );
        }
        return b;
    }

    /**
     * Replaces every mrow with a single child by that child, passing on the
     * mrow's attributes where the child has none.
     * 
     * @param b
     */
    public static void normalize( Box b )
    {
        // Works post-order, so nested single-child rows collapse from the bottom up. Each collapse
        // puts the child back at the same index in the parent, so the parent's loop over its
        // children stays aligned. A root (no parent) is never collapsed. The class-name check is
        // exact, so subclasses of MRow are left in place.
        int i;

        for( i = 0; i < b.children.size(); i++ )
            normalize( b.getChild( i ) );

        if( b.children.size() == 1 && b.getParent() != null ) {
            if( b.getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) ) {

                // The index is saved because removeChildAt renumbers the siblings that follow.
                int pos = b.box_id;
                b.getParent().removeChildAt( b.box_id );
                Box c = b.removeChildAt( 0 );
                //just copy this box's attribute
                //blindly replace its child's attributes.
                for( int ii = 0; ii < 87; ii++ ) {
                    // The child's own non-empty values win. For example, an attribute set only on
                    // the row is passed down to the child, but a value the child already has is
                    // kept.
                    if( c.attributes[ii] == null || "".equals( c.attributes[ii] ) ) {
                        c.attributes[ii] = b.attributes[ii];
                    }
                }
                // Reattaching the child through insertChildAt sets its parent and stacks and
                // renumbers its new siblings.
                b.getParent().insertChildAt( c, pos );

            }
        }
    }

    public void addData( String s )
    {
        // The raw text always goes to adata. udata gets the decoded form: each "&name;" is looked
        // up in EntityNames. For example, "a&alpha;b" appends "a", the value for "alpha", then
        // "b". The name runs to the next ';' anywhere later in s. data is not rebuilt here, so
        // call setData afterwards.
        StringBuffer strbuf = new StringBuffer();
        adata += s;

        for( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt( i );
            if( c == '&' ) {
                int ez = s.indexOf( ';', i );
                if( ez > -1 ) {
                    /* a special character */
                    strbuf.append( EntityNames.get( s.substring( i + 1, ez ) ) );
                    i = ez;
                }
                else {
                    i++;
                }
            }
            else {
                strbuf.append( c );
            }
        }
        udata += strbuf;
    }

    /**
     * The same offset indexes both adata and udata, and it is clamped against getDataLength, which
     * is 1 whenever this box has children. The return value is the number of decoded characters
     * inserted. Call setData afterwards to refresh data.
     */
    public int insertData( String s, int offset )
    {
        StringBuffer strbuf = new StringBuffer();
        if( offset <= 0 ) {
            adata = s + adata;
        }
        else if( offset >= getDataLength() ) {
            adata += s;
        }
        else {
            adata = adata.substring( 0, offset ) + s + adata.substring( offset );
        }

        for( int i = 0; i < s.length(); i++ ) {
            char c = s.charAt( i );
            if( c == '&' ) {
                // As in addData, a lone '&' with no later ';' is dropped together with the
                // character after it.
                int ez = s.indexOf( ';', i );
                if( ez > -1 ) {
                    /* a special character */
                    strbuf.append( EntityNames.get( s.substring( i + 1, ez ) ) );
                    i = ez;
                }
                else {
                    i++;
                }
            }
            else {
                strbuf.append( c );
            }
        }

        if( offset <= 0 ) {
            udata = strbuf.toString() + udata;
        }
        else if( offset >= getDataLength() ) {
            udata += strbuf.toString();
        }
        else {
            udata = udata.substring( 0, offset ) + strbuf.toString() + udata.substring( offset );
        }

        return strbuf.length();
    }

    /**
     * setAData and setUData change only their own string. data is refreshed only when setData
     * runs.
     */
    public void setAData( String s )
    {
        adata = s;
    }

    public void setUData( String s )
    {
        udata = s;
    }

    public void setData()
    {
        // The rebuild happens when the length or the content has changed. Each character is mapped
        // through FontMapper.
        if( ( udata.length() != data.length ) || !udata_old.equals( udata ) ) {
            data = new ExtendedChar[udata.length()];
            for( int i = 0; i < udata.length(); i++ ) {
                data[i] = FontMapper.get( udata.charAt( i ) );
            }
            udata_old = udata;
        }
        // Ten characters keep the box atomic; an eleventh clears the flag.
        if( data.length > 10 ) atomic = false;
    }

    public boolean remove_datum( int offset )
    {
        // An offset at or past the end of udata returns false and changes nothing. data must
        // already match udata in length, because one entry is cut from each at the same offset.
        if( udata.length() <= offset ) return false;

        ExtendedChar[] dat = new ExtendedChar[data.length - 1];

        System.arraycopy( data, 0, dat, 0, offset );
        System.arraycopy( data, offset + 1, dat, offset, ( data.length - 1 - offset ) );
        data = dat;

        String udat = udata.substring( 0, offset );
        udata = udat + udata.substring( offset + 1 );

        // ya walks adata in step with udata: each "&name;" entity in adata counts as one udata
        // character. For example, with adata "a&alpha;b" and offset 2, ya ends at index 8 ('b').
        int ya = 0, yb = 0;
        for( int i = 0; i < offset; i++ ) {
            if( adata.charAt( ya ) == '&' ) {
                ya = adata.indexOf( ';', ya );
            }
            ya++;
        }
        // If the character at ya starts an entity, yb moves to its ';' and then past it, so the
        // whole entity is cut. For example, with adata "a&alpha;b" and offset 1, ya is 1, yb
        // becomes 8, and adata becomes "ab".
        if( adata.charAt( ya ) == '&' ) {
            yb = adata.indexOf( ';', ya );
        }
        else {
            yb = ya;
        }
        yb++;
        String adat = adata.substring( 0, ya );
        adata = adat + adata.substring( yb );

        return true;
    }

    /**
     * Called on a table whose children are rows and whose grandchildren are cells. Three
     * strategies are tried in order: whole selected rows, then whole selected columns, then the
     * bounding rectangle of all selected cells. When replacing is true, the chosen cells are
     * removed (or, for a rectangle, swapped for empty template cells). Otherwise they are copied.
     * Returns null when no cell is selected.
     */
    Box processMatrixSelection( boolean replacing )
    {
        MTable table = null;

        // 1000 and -1 act as sentinels. min_col_idx stays at 1000 only when no cell anywhere is
        // selected.
        int minimum = 1000;
        int min_row_idx = 1000;
        int min_col_idx = 1000;

        int max_row_idx = -1;
        int max_col_idx = -1;

        // try searching for rows where all boxes in the row are highlighted
        for( int ii = getNumChildren() - 1; ii >= 0; ii-- ) {
            Box child = getChild( ii );
            boolean rv_found = true;

            // minimum records the shortest row, so the column scan never asks for a cell past the
            // end of any row.
            if( child.getNumChildren() < minimum ) {
                minimum = child.getNumChildren();
            }
            for( int jj = 0; jj < child.getNumChildren(); jj++ ) {
                if( child.getChild( jj ).getReverseVideo() ) {
                    if( jj < min_col_idx ) min_col_idx = jj;
                    if( ii < min_row_idx ) min_row_idx = ii;

                    if( jj > max_col_idx ) max_col_idx = jj;
                    if( ii > max_row_idx ) max_row_idx = ii;

                    rv_found &= true;
                }
                else {
                    rv_found = false;
                }
            }

            // if this row is completely selected, take the row
            if( rv_found == true ) {
                if( table == null ) {
                    table = new MTable( this );
                }
                if( replacing == true ) {
                    table.insertChildAt( removeChildAt( ii ), 0 );
                }
                else {
                    table.insertChildAt( getChild( ii ).getCopy(), 0 );
                }
            }
        }

        // if an entire row has been taken, we are done
        if( table != null ) {
            // Only the row path clears the whole selection. The saved cursor is the top-left
            // selected cell, which may lie in a row that was not taken.
            my_view.root.clearSelection();
            table.savedCursorLeft = min_col_idx;
            table.savedCursorTop = min_row_idx;
            return table;
        }

        // otherwise, look for columns where all boxes are highlighted
        for( int ii = minimum - 1; ii >= 0; ii-- ) {
            boolean rv_found = true;
            for( int jj = 0; jj < getNumChildren(); jj++ ) {
                rv_found &= getChild( jj ).getChild( ii ).getReverseVideo();
            }

            // if this column is completely selected, take the column
            if( rv_found == true ) {
                if( table == null ) {
                    table = new MTable( this );
                    for( int jj = 0; jj < getNumChildren(); jj++ ) {
                        table.addChild( new MTr( table ) );
                    }
                }
                for( int jj = 0; jj < getNumChildren(); jj++ ) {
                    if( replacing == true ) {
                        table.getChild( jj ).insertChildAt( getChild( jj ).removeChildAt( ii ), 0 );
                    }
                    else {
                        table.getChild( jj ).insertChildAt( getChild( jj ).getChild( ii ).getCopy(), 0 );
                    }
                }
            }
        }

        if( table != null ) {

            table.savedCursorLeft = min_col_idx;
            table.savedCursorTop = min_row_idx;
            return table;
        }

        // Rectangle fallback. For example, with selected cells at (1,2) and (2,3), a 2x2 table is
        // built from rows 1-2 and columns 2-3, which also takes the unselected cells (1,3) and
        // (2,2).
        if( min_col_idx < 1000 ) {
            if( table == null ) {
                table = new MTable( this );
                for( int row = 0; row <= max_row_idx - min_row_idx; row++ ) {
                    table.addChild( new MTr( table ) );
                }
            }

            for( int row = min_row_idx; row <= max_row_idx; row++ ) {
                for( int col = min_col_idx; col <= max_col_idx; col++ ) {
                    if( replacing == true ) {
                        // When cutting, each cell is swapped for a new MTd that holds a fresh
                        // Template registered with the view. setChild returns the old cell, which
                        // moves into the new table. This path requires the view to be an
                        // EEquation, and the last template created becomes the current one.
                        Box new_cell = new MTd( getChild( row ) );
                        Template new_template = new Template( new_cell );
                        new_cell.addChild( new_template );
                        ( (EEquation) my_view ).addTemplate( new_template );
                        ( (EEquation) my_view ).setCurrentTemplate( new_template );
                        table.getChild( row - min_row_idx ).addChild( getChild( row ).setChild( new_cell, col ) );
                    }
                    else {
                        table.getChild( row - min_row_idx ).addChild( getChild( row ).getChild( col ).getCopy() );
                    }
                }
            }

            table.savedCursorLeft = min_col_idx;
            table.savedCursorTop = min_row_idx;
            return table;
        }

        return null;
    }

    /**
     * Used to cut selected boxes from this Box and its descendents and return
     * them in a (minimal) subtree. *
     * 
     * @return Box containing the selected (and clipped) items in displayable
     *         order.
     */
    public Box cutSelected()
    {
        // A selected box that has a parent removes itself, using box_id, and is returned whole. A
        // selected root is not removed and falls through to its children.
        if( this.getReverseVideo() && this.getParent() != null ) {
            return this.getParent().removeChildAt( box_id );
        }

        // Tables first try cell-level selection. Only when that finds nothing do their rows get
        // the ordinary recursive treatment below.
        if( this instanceof MTable ) {
            Box res = processMatrixSelection( true );
            if( res != null ) {
                return res;
            }
        }

        Vector cut_vec = new Vector();
        int last_cut = this.getNumChildren();

        // Children are visited from last to first, so a removal never shifts a child still to be
        // visited. cut_vec therefore ends up in reverse order, and last_cut ends at the smallest
        // index that was cut.
        for( int ii = this.getNumChildren() - 1; ii >= 0; ii-- ) {
            Box child = this.getChild( ii );
            Box child_ans = child.cutSelected();
            if( child_ans != null ) {
                cut_vec.addElement( child_ans );
                last_cut = ii;
            }
        }

        if( cut_vec.size() > 0 ) {
            if( cut_vec.size() > 1 ) //more than one ==> make a new box, insert it
            {
                // The new MRow names this box as parent but is not added to its children. It is
                // handed up to the caller.
                Box new_this = new MRow( this );
                for( int ii = cut_vec.size() - 1; ii >= 0; ii-- ) {
                    new_this.addChild( (Box) cut_vec.elementAt( ii ) );
                }
                new_this.box_id = last_cut;
                // finally send the cut stuff back up the
                // tree
                return new_this;
            }
            else //one or less, just return it
            {
                return (Box) cut_vec.elementAt( 0 );
            }
        }
        else {
            return null;
        }
    }

    /**
     * Used to copy selected boxes from this Box and its descendents and return
     * them in a (minimal) subtree. *
     * 
     * @return Box containing the selected (and clipped) items in displayable
     *         order.
     */
    public Box copySelected()
    {
        // Non-destructive counterpart of cutSelected. A selected box is deep-copied whole.
        // Otherwise copies of the selected descendants are gathered in a temporary MRow. A single
        // result is detached and returned alone; two or more are returned wrapped in the row.
        if( this.getReverseVideo() ) {
            return this.getCopy();
        }

        if( !( this instanceof MTable ) ) {
            Box parent = this.getParent();
            // Box(Box) reads its argument's view, so a root uses itself as the row's parent.
            if( parent == null ) {
                parent = this;
            }

            Box t = new MRow( parent );
            for( int ii = 0; ii < this.getNumChildren(); ii++ ) {
                Box a = this.getChild( ii ).copySelected();
                if( a != null ) {
                    t.addChild( a );
                }
            }
            if( t.getNumChildren() > 0 ) {
                if( t.getNumChildren() > 1 ) {
                    return t;
                }
                else {
                    return t.removeChild();
                }
            }
            else {
                return null;
            }

        }
        else {
            // For tables, only whole selected cells are considered. Selections nested deeper
            // inside a cell are not reached from here.
            Box res = processMatrixSelection( false );
            if( res != null ) {
                return res;
            }
            else {
                return null;
            }
        }

    }

    public void clearSelection()
    {
        // Every box in the subtree also resets the view's selection fields, so calling this on any
        // subtree clears the view's selection state.
        this.setReverseVideo( false );
        for( int ii = 0; ii < children.size(); ii++ ) {
            this.getChild( ii ).clearSelection();
        }
        my_view.haveSelection = false;
        my_view.leftmostSelection = null;
        my_view.rightmostSelection = null;
    }

    public void print( String prefix, OutputHandler out )
    {
        // print writes the whole tree with do_semantic set to true and no namespace declaration.
        printSelected( prefix, out, false, false, "", true );
    }

    public void print( String prefix, OutputHandler out, boolean xmlns, String default_prefix )
    {
        printSelected( prefix, out, false, xmlns, default_prefix, true );
    }

    public void printSelected( String prefix, OutputHandler out )
    {
        printSelected( prefix, out, true, false, "", true );
    }

    public void printSelected( String prefix, OutputHandler out, boolean selected )
    {
        printSelected( prefix, out, selected, false, "", true );
    }

    /**
     * This overload passes do_semantic as false, unlike print and the two- and three-argument
     * printSelected overloads, which pass true.
     */
    public void printSelected( String prefix, OutputHandler out, boolean selected, boolean xmlns, String default_prefix )
    {
        printSelected( prefix, out, selected, xmlns, default_prefix, false );
    }

    public void printSelected( String prefix, OutputHandler out, boolean selected, boolean xmlns, String default_prefix,
            boolean do_semantic )
    {
        printSelected( prefix, out, selected, xmlns, default_prefix, do_semantic, 0 );
    }

    public void printSelected( String prefix, OutputHandler out, boolean selected, boolean xmlns, String default_prefix,
            boolean do_semantic, int level )
    {
        // In selected mode an unselected box writes nothing of its own and only visits its
        // children. Selected subtrees are therefore written one after another without their
        // unselected ancestors' tags.
        if( selected == true && this.reverse_video == false ) {
            for( int ii = 0; ii < this.getNumDisplayChildren(); ii++ ) {
                this.getDisplayChild( ii ).printSelected( prefix, out, selected, xmlns, default_prefix, do_semantic, level );
            }
            return;
        }

        // The content peer takes this box's place only when semantic output is on and the peer is
        // attached to a parent or has children.
        boolean iscpeer = do_semantic && cpeer != null && ( cpeer.getParent() != null || cpeer.getNumChildren() > 0 );

        if( iscpeer == true ) {
            cpeer.printSelected( prefix, out, selected, xmlns, default_prefix, do_semantic, level );
        }
        else if( children.size() != 0 ) {
            // Each nesting level adds two spaces to the prefix. Leaves are written on one line.
            out.println( prefix + make_head( xmlns, default_prefix ) );

            String next_prefix = prefix + "  ";
            for( int ii = 0; ii < this.getNumChildren(); ii++ ) {
                this.getChild( ii ).printSelected( next_prefix, out, selected, xmlns, default_prefix, do_semantic, level );
            }
            out.println( prefix + "</" + make_tag( default_prefix ) + ">" );
        }
        else {
            // When unicodeCheck is true, leaf text is hex-escaped (mode 1). Otherwise level is
            // used as the mode. Level 0 selects the adata path, which returns adata unchanged
            // because do_xml_special is false here.
            out.println( prefix + make_head( xmlns, default_prefix ) + unicodeData( unicodeCheck() ? 1 : level ) + "</" + make_tag( default_prefix ) + ">" );
        }
    }

    /** print self */
    public String make_head()
    {
        return make_head( false, "" );
    }

    /** print self and attributes */
    public String make_head( boolean use_xmlns, String prepend_tag )
    {
        // The namespace is declared only on a plain Box, which is the math element. A prefix "m:"
        // gives xmlns:m, and no prefix gives a default xmlns. Attributes follow in index order as
        // name='value'.
        String ret = "";
        ret += "<" + make_tag( prepend_tag );
        if( ( this.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) && use_xmlns == true ) {
            if( !"".equals( prepend_tag ) ) {
                ret += " xmlns:" + ( prepend_tag.endsWith( ":" ) ? prepend_tag.substring( 0, prepend_tag.length() - 1 ) : prepend_tag ) +
                    "=\"http://www.w3.org/1998/Math/MathML\"";
            }
            else {
                ret += " xmlns=\"http://www.w3.org/1998/Math/MathML\"";
            }
        }

        for( int ii = 0; ii < 87; ii++ ) {
            // Values are written between single quotes exactly as stored. Only the attributes
            // array is read here, not attribute_map.
            if( ( attributes[ii] != null ) && !attributes[ii].equals( "" ) ) {
                ret += " " + attribute_names[ii] + "='" + attributes[ii] + "'";
            }
        }
        ret += ">";
        return ret;
    }

    /** the tag name of this box */
    public String make_tag()
    {
        return make_tag( "" );
    }

    /** the tag name of this box, with the given namespace prefix */
    public String make_tag( String prepend_tag )
    {
        // The tag is the class name with the package removed, in lower case. For example, MRow
        // gives "mrow" and MUnderover gives "munderover"; a plain Box gives "math".
        String ret = "";
        String cls_name = this.getClass().getName();

        // A prefix without a trailing colon gets one added, so "m" and "m:" both produce "m:mrow".
        if( !"".equals( prepend_tag ) && ( prepend_tag.charAt( prepend_tag.length() - 1 ) != ':' ) ) prepend_tag += ":";

        if( ( cls_name.equals( "com.tallezo.welmefen.schema.Box" ) ) ) {
            ret = prepend_tag + "math";
        }
        else {
            ret = prepend_tag + ( cls_name.substring( "com.tallezo.welmefen.schema.".length() ) ).toLowerCase();
        }
        return ret;
    }

    /** print unicode data */
    public String unicodeData( int esc_type )
    {
        return unicodeData( esc_type, false );
    }

    /**
     * print unicode data: 2 gives the raw unicode, 1 hex-escapes characters
     * outside printable ASCII, anything else gives the original encoded data
     */
    public String unicodeData( int esc_type, boolean do_xml_special )
    {
        if( esc_type == 2 ) {
            return udata;
        }
        else if( esc_type == 1 ) {
            String ret = "";
            for( int ii = 0; ii < udata.length(); ii++ ) {
                char cc = udata.charAt( ii );

                // Space (32) and every control character are escaped as well as non-ASCII, so "a
                // b" becomes "a&#x0020;b".
                if( ( (int) cc <= 32 ) || ( (int) cc >= 128 ) ) {
                    int cp = udata.codePointAt( ii );
                    String zz = Integer.toHexString( cp );
                    // Left-pads the hex code to four digits, e.g. a tab (9) becomes "0009" and
                    // 0x3b1 becomes "03b1". A surrogate pair is written as its one code point
                    // above 0xFFFF, e.g. "1d400".
                    zz = ( "0000" + zz ).substring( Math.min( zz.length(), 4 ) );
                    ii += Character.charCount( cp ) - 1;
                    ret += "&#x" + zz + ";";
                }
                else {
                    ret += cc;
                }
            }
            return ret;
        }
        else {
            // Entity references such as "&alpha;" pass through unchanged, because adata keeps the
            // text exactly as added.
            String zing = adata;

            // escape the ampersand of the first &amp;, &lt; and &gt;
            if( do_xml_special == true ) {
                // Only the first occurrence of each entity is rewritten; "&amp;" becomes
                // "&amp;amp;" by inserting "amp;" just after its ampersand.
                int idx = zing.indexOf( "&amp;" );
                if( idx > -1 ) {
                    zing = zing.substring( 0, idx + 1 ) + "amp;" + zing.substring( idx + 1 );
                }

                idx = zing.indexOf( "&lt;" );
                if( idx > -1 ) {
                    zing = zing.substring( 0, idx + 1 ) + "amp;" + zing.substring( idx + 1 );
                }

                idx = zing.indexOf( "&gt;" );
                if( idx > -1 ) {
                    zing = zing.substring( 0, idx + 1 ) + "amp;" + zing.substring( idx + 1 );
                }

            }
            return zing;
        }
    }

    /*
     * see if a non-alternate renderer is needed
     */
    protected boolean unicodeCheck()
    {
        // The property is read on every call. The result is true only for a JVM whose vendor
        // string starts with the checked prefix and whose udata contains a space, a control
        // character or a non-ASCII character. printSelected then forces hex escaping.
        if( System.getProperty( "java.vendor" ).toLowerCase().startsWith( "microsoft" ) ) {
            for( int ii = 0; ii < udata.length(); ii++ ) {
                char cc = udata.charAt( ii );
                if( ( (int) cc <= 32 ) || ( (int) cc >= 128 ) ) {
                    return true;
                }
            }
            return false;
        }
        else {
            return false;
        }
    }

    /** print self and attributes and children */
    public void printDebug( OutputHandler out )
    {
        printDebug( "", out );
    }

    /** print self and attributes and children */
    public void printDebug( String prefix, OutputHandler out )
    {
        // The debug tree goes to the handler. A box with children gets a full open tag with
        // attributes, followed by its children.
        if( children.size() != 0 ) {
            out.println( prefix + make_head() + otherstuff() );
            String next_prefix = prefix + "  ";
            for( int ii = 0; ii < this.getNumChildren(); ii++ ) {
                this.getChild( ii ).printDebug( next_prefix, out );
            }
            out.println( prefix + "</" + make_tag( "" ) + ">" );
        }
        else {
            // Leaves of these four token classes are printed with their encoded text. Any other
            // leaf prints only a closing tag.
            if( this.getClass().getName().equals( "com.tallezo.welmefen.schema.MI" ) || this.getClass().getName().equals( "com.tallezo.welmefen.schema.MN" )
                    || this.getClass().getName().equals( "com.tallezo.welmefen.schema.MO" )
                    || this.getClass().getName().equals( "com.tallezo.welmefen.schema.MS" ) ) {
                out.println( prefix + make_head() + adata + "</" + make_tag() + "> " + otherstuff() );
            }
            else {
                if( children.size() == 0 ) {
                    out.println( prefix + "</" + make_tag( "" ) + "> " + otherstuff() );
                }
            }
        }
    }

    /** print self and attributes and children */
    public void printDebug()
    {
        printDebug( "" );
    }

    /** print self and attributes and children */
    public void printDebug( String prefix )
    {
        // Console variant. The opening line shows toString(), the adata in brackets and, for a
        // ContentBox, its name. Display children are then walked. The closing tag drops the first
        // 14 characters of the class name.
        String tagname = this.getClass().getName();
        tagname = tagname.substring( 14 );
        if( children.size() != 0 ) {
            System.out.print( prefix + "<" + this );

            if( !"".equals( adata ) ) {
                System.out.print( " [" + adata + "]" );
            }

            if( this instanceof ContentBox ) {
                System.out.println( " " + ( (ContentBox) this ).name + "> " + otherstuff() );
            }
            else {
                System.out.println( "> " + otherstuff() );
            }

            String next_prefix = prefix + "  ";
            for( int ii = 0; ii < this.getNumDisplayChildren(); ii++ ) {
                this.getDisplayChild( ii ).printDebug( next_prefix );
            }
            System.out.println( prefix + "</" + tagname + ">" );

        }
        else {
            System.out.print( prefix + "<" + this );
            if( !"".equals( adata ) ) System.out.print( " [" + adata + "]" );
            if( this instanceof ContentBox ) {
                System.out.println( " " + ( (ContentBox) this ).name + "> " + otherstuff() );
            }
            else {
                System.out.println( "> " + otherstuff() );
            }

        }
    }

    private String otherstuff()
    {
        return "";
    }

    public void diagnostic( Graphics g, int x, int y, int boxnum )
    {
        // The outline is drawn in view coordinates, so the view offsets are added. boxnum only
        // picks the outline colour, and the colour is reset to black afterwards.
        int ox = x + my_view.offsetx;
        int oy = y + my_view.offsety;

        if( debug > 1 ) {
            switch( boxnum ) {
            case 1:
                g.setColor( Color.red );
                break;
            case 2:
                g.setColor( Color.green );
                break;
            case 3:
                g.setColor( Color.blue );
                break;
            case 4:
                g.setColor( Color.white );
                break;
            default:
                g.setColor( Color.black );
                break;
            }
            g.drawLine( ox + left, oy + top, ox + left + width, oy + top );
            g.drawLine( ox + left + width, oy + top, ox + left + width, oy + top + height );
            g.drawLine( ox + left + width, oy + top + height, ox + left, oy + top + height );
            g.drawLine( ox + left, oy + top + height, ox + left, oy + top );

            if( debug > 2 ) {
                System.out.println( "-----------------------------------------" );
                System.out.print( this.getClass().getName() );
                System.out.print( " nchld = " + children.size() );
                System.out.print( " left = " + left );
                System.out.print( " baseleft = " + x );
                System.out.println( " ofx = " + my_view.offsetx );
                System.out.print( "width = " + width );
                System.out.print( " height = " + height );
                System.out.print( " ascent = " + ascent );
                System.out.println( " descent = " + descent );
            }

            g.setColor( Color.black );
        }
    }

    /** the layout method, taking void */
    public void layout()
    {
        // Position and the vertical and horizontal metrics start from zero each time. The two
        // flags are cleared so values from an earlier layout do not persist. height is not reset
        // here because size() always recomputes it.
        left = 0;
        top = 0;
        width = 0;
        ascent = 0;
        descent = 0;
        embellished_op = false;
        is_spacelike = false;
        size();
        position();
    }

    public void size()
    {
        // Colours are resolved before the font, and the font before the children, so each box has
        // its font metrics when its children are laid out.
        bgcolor = resolveColor( 17 );
        fgcolor = resolveColor( 4 );

        setfont( depth );

        int np = children.size();
        // Starting at -1000 lets the first child's descent win even when it is negative. For
        // example, child descents of -3 and 5 give 5. A box with no children keeps the 0 set by
        // layout().
        if( np > 0 ) descent = -1000;
        for( int ii = 0; ii < np; ii++ ) {
            Box child = this.getChild( ii );
            // Each child takes this box's depth before laying itself out, so point size follows
            // the parent.
            child.depth = this.depth;
            child.layout();
            if( ascent < child.getAscent() ) ascent = child.getAscent();
            if( descent < child.getDescent() ) descent = child.getDescent();
            width += child.getWidth();
        }
        height = ascent + descent;
        // The math element holds an inferred mrow: its fences stretch as in a row.
        if( parent == null && getClass() == Box.class ) Glyphs.stretchRow( this );
    }

    public void position()
    {
        // Children are placed end to end. Each child's top is this box's ascent minus the child's
        // ascent, which aligns the baselines. For example, a row ascent of 12 and a child ascent
        // of 8 give a top of 4.
        int xpos = 0, ni, nc = children.size();
        for( ni = 0; ni < nc; ni++ ) {
            Box p = this.getChild( ni );
            p.setLeft( xpos );
            p.setTop( ascent - p.getAscent() );
            xpos += p.getWidth();
        }
    }

    /**
     * Only embellished-operator children are stretched, and after each one this box grows to cover
     * it. Because stretched is cumulative, once any child reports stretching, every later
     * embellished MO child is also marked noLayout. Returns whether any child stretched.
     */
    public boolean stretchTo( int asc, int des )
    {
        int np = children.size();
        boolean stretched = false;
        for( int ii = 0; ii < np; ii++ ) {
            Box child = this.getChild( ii );
            if( child.embellished_op == true ) {
                stretched |= child.stretchTo( asc, des );
                if( ascent < child.getAscent() ) ascent = child.getAscent();
                if( descent < child.getDescent() ) descent = child.getDescent();
                if( stretched == true ) {
                    if( child instanceof MO ) {
                        ( (MO) child ).noLayout = true;
                    }
                }
            }
        }
        height = ascent + descent;
        return stretched;
    }

    /*
     * Horizontal counterpart of stretchTo(int,int) for embellished operator
     * children.
     */
    public boolean widthTo( int wid )
    {
        // Horizontal version of stretchTo. This box's own width is not updated here.
        boolean stretched = false;
        int np = children.size();
        for( int ii = 0; ii < np; ii++ ) {
            Box child = this.getChild( ii );
            if( child.embellished_op == true ) {
                stretched |= child.widthTo( wid );
                if( stretched == true ) {
                    if( child instanceof MO ) {
                        ( (MO) child ).noLayout = true;
                    }
                }
            }
        }
        return stretched;
    }

    /** The paint method. */
    public void paint( Graphics g, int x, int y )
    {
        // Without forced breaks or view line breaking, the children are simply painted at this
        // box's offset.
        int youpaint = 0;
        boolean painted = false;
        paintBackground( g, x, y );
        if( !MStyle.allowForcedBreaks && !my_view.linebreak ) {

            for( int ii = 0; ii < children.size(); ii++ ) {
                getChild( ii ).paint( g, x + left, y + top );
            }
            
        }
        else {

            // The overflow past the display width decides how many extra line strips get a
            // background. For example, with display width 400, a right edge at 900 and an indent
            // of 50, maxWidth goes 500, then 150, then below zero, so two strips are painted.
            if( needBGPaint() == true ) {
                youpaint = y + top + my_view.offsety;
                int sat = my_view.getDisplayWidth();
                int atw = x + left + my_view.offsetx + width;
                for( int maxWidth = atw - sat; maxWidth > 0; ) {
                    youpaint += 5 + my_view.root.getHeight();
                    rvPaint( g, 0, youpaint, sat, height );
                    maxWidth -= ( sat - my_view.indent );
                    painted = true;
                }
            }
            // The non-short-circuit | makes paintBreakingChildren run even when strips were
            // already painted. The area to the right of the box is then cleaned up if either
            // painted anything.
            if( painted | paintBreakingChildren( g, x, y, 0, children.size(), youpaint ) ) {
                paintCleanup( g, x + left + my_view.offsetx + width, y + top + my_view.offsety, my_view.getSize().width, height );
            }

        }
        // The absolute position is recorded after the children, so a child's absleft is set before
        // its parent's.
        absleft = x + left;
        abstop = y + top;
    }

    /**
     * Paints children start..end-1. When breaking is active and a child's paint moved offsety past
     * youpaint (that is, the child started a new line), this box's background is filled on the
     * lines it spans. The view offsets, the break list and the child's lookahead are then
     * restored, and the child is painted again over the fill. Returns whether any fill happened.
     */
    boolean paintBreakingChildren( Graphics g, int x, int y, int start, int end, int youpaint )
    {
        boolean painted = false;
        int sat = my_view.getDisplayWidth();

        for( int n = start; n < end; n++ ) {
            // The math element holds an inferred mrow: a new line may start before each child.
            if( parent == null && getClass() == Box.class ) Glyphs.breakBefore( this, getChild( n ), x );
            // The view offsets, the break count and the lookahead are saved before the paint, so
            // the second paint starts from the same state.
            int ty = my_view.offsety;
            int tx = my_view.offsetx;
            int break_size = my_view.breaks.size();
            int bsize = getChild( n ).breakLookAhead;
            Box child = getChild( n );
            child.paint( g, x + left, y + top );
            if( ( MStyle.allowForcedBreaks || my_view.linebreak ) && youpaint < my_view.offsety && needBGPaint() == true ) {
                if( bgcolor != null ) {
                    if( reverse_video == true ) {
                        g.setColor( fgcolor );
                    }
                    else {
                        g.setColor( bgcolor );
                    }
                }
                else if( reverse_video == true ) {
                    g.setColor( Color.black );
                }
                // Fills from this box's top down to youpaint, one row per line step of root height
                // plus 5.
                for( int i = y + top + ty; i <= youpaint; i += ( 5 + my_view.root.getHeight() ) ) {
                    g.fillRect( x + left + tx + child.getLeft(), i, sat, height );
                }
                //fill enough rectangles from current youpaint untill you reach my_view.offsety
                while( youpaint < my_view.offsety ) {
                    youpaint += ( 5 + my_view.root.getHeight() );
                    //the following loop finds the zone that breaks with the element on the right side
                    int lva = 0;
                    int vv = 0;
                    // lva ends as the last break whose absolute value exceeds the child's absleft,
                    // or 0 when there is none.
                    for( int bnum = 0; bnum < my_view.breaks.size(); bnum++ ) {
                        if( child.absleft < Math.abs( ( (Integer) my_view.breaks.elementAt( bnum ) ).intValue() ) ) {
                            lva = bnum;
                        }
                    }
                    vv = ( (Integer) my_view.breaks.elementAt( lva ) ).intValue();
                    if( vv < 0 ) {
                        g.fillRect( 0, youpaint, sat, height );
                    }
                    else {
                        g.fillRect( 0, youpaint, sat, height );
                    }
                    painted = true;
                }
                my_view.offsetx = tx;
                my_view.offsety = ty;
                int size = my_view.breaks.size();

                // Breaks appended during the first paint are dropped, so the repaint adds them
                // again without duplicates.
                for( int jj = ( size - 1 ); jj >= break_size; jj-- ) {
                    my_view.breaks.removeElementAt( jj );
                }
                child.setLookAhead( bsize );
                child.paint( g, x + left, y + top );
            }
        }
        return painted;
    }

    /**
     * Called with x at this box's right edge and width equal to the view width, so the fill covers
     * the rest of the line. It fills only when the colour or the selection differs from the
     * parent's, or always for a root. A root that is not reverse video fills with whatever colour
     * g already holds.
     */
    void paintCleanup( Graphics g, int x, int y, int width, int height )
    {
        Color bgc = null;
        boolean oldrv = false;

        Box parent = getParent();

        bgc = ( parent == null ) ? bgcolor : parent.bgcolor;
        oldrv = ( parent == null ) ? reverse_video : parent.reverse_video;
        if( !bgc.equals( bgcolor ) || oldrv != reverse_video || parent == null ) {

            if( parent != null ) {
                if( oldrv == true ) {
                    g.setColor( fgcolor );
                }
                else {
                    g.setColor( bgc );
                }
            }
            else {
                if( oldrv == true ) {
                    g.setColor( bgc );
                }
            }

            g.fillRect( x, y, width, height );
        }
    }

    /**
     * With no background colour nothing is painted. A root needs paint only when selected, because
     * it is compared with itself and an unselected state. A child needs paint when its colour
     * differs from the parent's, when its selection state differs, or when its parent is an
     * MAction. If the parent has no colour, the child's own colour is used.
     */
    public boolean needBGPaint()
    {
        Color bgc = null;
        boolean oldrv = false;
        Box parent = getParent();
        if( parent == null ) {
            bgc = bgcolor;
            oldrv = false;
        }
        else {
            bgc = ( ( parent.bgcolor == null ) ? bgcolor : parent.bgcolor );
            oldrv = parent.reverse_video;
        }
        if( bgc == null ) return false;

        if( !bgc.equals( bgcolor ) || ( reverse_video != oldrv || parent instanceof MAction ) ) {
            return true;
        }
        else {
            return false;
        }
    }

    public void paintBackground( Graphics g, int x, int y )
    {
        // The fill is given in view coordinates, so the view offsets are added to the box
        // position.
        rvPaint( g, x + left + my_view.offsetx, y + top + my_view.offsety, width, height );
    }

    /**
     * A selected box is filled with its foreground colour, or black when it has no background
     * colour. An unselected box with no background colour of its own is filled with whatever
     * colour g already holds.
     */
    void rvPaint( Graphics g, int x, int y, int width, int height )
    {
        if( needBGPaint() == true ) {
            if( bgcolor != null ) {
                if( reverse_video == true ) {
                    g.setColor( fgcolor );
                }
                else {
                    g.setColor( bgcolor );
                }
            }
            else if( reverse_video == true ) {
                g.setColor( Color.black );
            }
            g.fillRect( x, y, width, height );
        }
    }

    /**
     * The same value is set on every box in the subtree.
     */
    public void setLookAhead( int look_ahead )
    {
        this.breakLookAhead = look_ahead;
        for( int ii = 0; ii < children.size(); ii++ ) {
            getChild( ii ).setLookAhead( look_ahead );
        }
    }

    /**
     * return this attribute string: the box's own value, else the inherited
     * one, else the default
     */
    public String getAttributeString( int attr_constant )
    {
        // Resolution order: the box's own non-empty value, then the top of the shared stack, then
        // the default. The default is returned untrimmed, while the other two are trimmed.
        String s = null;
        if( ( attributes[attr_constant] != null ) && ( attributes[attr_constant].length() > 0 ) ) {
            s = attributes[attr_constant];
        }
        else {
            try {
                s = (String) attribute_stack[attr_constant].peek();
            } catch( EmptyStackException ex ) {
                s = defaultValue[attr_constant];
                return s;
            }
        }

        if( s != null ) {
            s.toLowerCase();
        }
        return s.trim();
    }

    /**
     * return this attribute string as inherited, else the default
     */
    public String getInheritedAttributeString( int attr_constant )
    {
        // Ignores the box's own value. convertToUnit uses it to resolve percentages against the
        // inherited value.
        String s = null;
        try {
            s = (String) attribute_stack[attr_constant].peek();
        } catch( EmptyStackException ex ) {
            s = defaultValue[attr_constant];
            return s;
        }

        if( s != null ) {
            s.toLowerCase();
        }
        return s.trim();
    }

    /**
     * return the raw (unprocessed) attribute string, without the trim call
     */
    public String getRawAttribute( int attr_constant )
    {
        // May return null or untrimmed text, unlike getAttributeString.
        return attributes[attr_constant];
    }

    /**
     * hasUnits decides the conversion: 'v' converts to ex, 'h' to em and 'p' to points. Other
     * attributes are returned as resolved. For example, "2em" on an 'h' attribute becomes "2.0".
     */
    public String getAttributeByIndex( int attr_constant )
    {
        String attr = getAttributeString( attr_constant );
        if( hasUnits[attr_constant] == 'v' ) {
            attr = processUnits( attr, TO_EX, attr_constant );
        }
        else if( hasUnits[attr_constant] == 'h' ) {
            attr = processUnits( attr, TO_EM, attr_constant );
        }
        else if( hasUnits[attr_constant] == 'p' ) {
            attr = processUnits( attr, TO_PT, attr_constant );
        }
        return attr;
    }

    public void setfont( int d )
    {
        // The view maps depth to a point size. setrawfont skips that step and takes the size
        // directly.
        int ps = my_view.standardPointsize( d );
        set_font_internal( ps );
    }

    public void setrawfont( int ps )
    {
        set_font_internal( ps );
    }

    private void set_font_internal( int pointsize )
    {
        // Resolution order. First, the box's own or inherited mathvariant picks face, weight and
        // style. Without one, the inherited face, weight and style are taken from stacks 3, 1 and
        // 2, or from their defaults. Finally, when the box has no mathvariant of its own, its own
        // values at 3, 1 and 2 override the result. An unrecognised mathvariant leaves all three
        // null.
        String face = null, weight = null, style = null;
        // mathvariant
        String T = attributes[83];

        if( T == null || T.length() == 0 ) {
            try {
                T = (String) attribute_stack[83].peek();
            } catch( EmptyStackException e ) {
                T = "";
            }
        }

        if( T != null && T.length() > 0 ) {
            if( "normal".equals( T ) ) {
                face = "TimesRoman";
                weight = "";
                style = "normal";
            }
            else if( "bold".equals( T ) ) {
                face = "TimesRoman";
                weight = "bold";
                style = "normal";
            }
            else if( "italic".equals( T ) ) {
                face = "TimesRoman";
                weight = "normal";
                style = "italic";
            }
            else if( "bold-italic".equals( T ) ) {
                face = "TimesRoman";
                weight = "bold";
                style = "italic";
            }
            else if( "sans-serif".equals( T ) ) {
                face = "Helvetica";
                weight = "normal";
                style = "normal";
            }
            else if( "bold-sans-serif".equals( T ) ) {
                face = "Helvetica";
                weight = "bold";
                style = "normal";
            }
            else if( "sans-serif-italic".equals( T ) ) {
                face = "Helvetica";
                weight = "normal";
                style = "italic";
            }
            else if( "sans-serif-bold-italic".equals( T ) ) {
                face = "Helvetica";
                weight = "bold";
                style = "italic";
            }
            else if( "monospace".equals( T ) ) {
                face = "Courier";
                weight = "normal";
                style = "normal";
            }
            else if( "script".equals( T ) || "bold-script".equals( T ) ) {
                face = "script";
                style = "normal";
                if( "bold-script".equals( T ) ) {
                    weight = "bold";
                }
                else {
                    weight = "normal";
                }

            }
            else if( "fraktur".equals( T ) || "bold-fraktur".equals( T ) ) {
                face = "fraktur";
                style = "normal";
                if( "bold-fraktur".equals( T ) ) {
                    weight = "bold";
                }
                else {
                    weight = "normal";
                }
            }
            else if( "double-struck".equals( T ) ) {
                face = "double-struck";
                style = "normal";
                weight = "normal";
            }
        }
        else {
            try {
                // Concatenating with "" turns a null stack entry into the text "null" instead of a
                // null face.
                face = "" + (String) attribute_stack[3].peek();
            } catch( EmptyStackException e ) {
                face = defaultValue[3];
            }

            try {
                weight = "" + (String) attribute_stack[1].peek();
            } catch( EmptyStackException e ) {
                weight = defaultValue[1];
            }
            try {
                style = "" + (String) attribute_stack[2].peek();
            } catch( EmptyStackException e ) {
                style = defaultValue[2];
            }
        }
        // without a mathvariant of its own, the box's own face, weight and style win
        String attr_test = attributes[83];
        if( attr_test == null || attr_test.length() == 0 ) {
            attr_test = attributes[3];
            if( attr_test != null && attr_test.length() > 0 ) {
                face = attr_test;
            }
            attr_test = attributes[1];
            if( attr_test != null && attr_test.length() > 0 ) {
                weight = attr_test;
            }
            attr_test = attributes[2];
            if( attr_test != null && attr_test.length() > 0 ) {
                style = attr_test;
            }
        }
        // These three faces are drawn by moving the characters themselves (convertFont) and then
        // using TimesRoman. udata and data are rewritten each time this runs.
        if( "script".equals( face ) ) {
            convertFont( 0 );
            face = "TimesRoman";
        }
        else if( "fraktur".equals( face ) ) {
            convertFont( 1 );
            face = "TimesRoman";
        }
        else if( "double-struck".equals( face ) ) {
            convertFont( 2 );
            face = "TimesRoman";
        }

        // bold gives BOLD, and "italic" adds ITALIC. Any other style, including null or empty,
        // adds ITALIC only for an MI with exactly one character. For example, an MI holding "x"
        // with no style is italic.
        int fontstyle = Font.PLAIN;
        if( "bold".equals( weight ) ) {
            fontstyle = Font.BOLD;
        }
        if( "italic".equals( style ) ) {
            fontstyle += Font.ITALIC;
        }
        else if( "normal".equals( style ) ) {
            // just leave font style as is
        }
        else {
            // make single character variables italic
            if( data != null && this instanceof MI && data.length == 1 ) {
                fontstyle += Font.ITALIC;
            }
        }

        // An empty box is treated as if it held 'a'. Italic is kept for ASCII letters, for digits
        // only when the style is explicitly italic, and for code points 946 to 968; otherwise the
        // ITALIC bit is cleared.
        char ec = 'a';
        if( ( data != null ) && ( data.length > 0 ) ) {
            ec = data[0].getChar();
        }

        // The key combines face, size and Font style bits. For example, italic TimesRoman at 12
        // points gives "TimesRoman-p12-s2".
        String subloc = face + "-p" + pointsize + "-s" + fontstyle;

        if( ( ( ec >= 'A' ) && ( ec <= 'Z' ) ) || ( ( ec >= 'a' ) && ( ec <= 'z' ) ) || ( "italic".equals( style ) && ( ( ec >= '0' ) && ( ec <= '9' ) ) )
                || ( ( ec > 945 ) && ( ec < 969 ) ) ) { //not non-italic greek symbols either
            fn = FontBroker.getFont( subloc );
        }
        else {
            //disable italics
            subloc = face + "-p" + pointsize + "-s" + ( fontstyle & ~Font.ITALIC );
            fn = FontBroker.getFont( subloc );
        }

        if( fn.isItalic() ) {
            italic = true;
        }

        // Metrics are cached in FontBroker under the same key. On the first miss they are taken
        // from the view's component and registered.
        fm = FontBroker.getFontMetrics( subloc );
        if( fm == null ) {
            fm = my_view.getHandler().getComponent().getFontMetrics( fn );
            FontBroker.registerFontMetrics( subloc, fm );
        }

        // For example, a font ascent of 10 gives an x-height of 6.
        xheight = (int) ( .63 * FontBroker.getAscent( fm ) );
    }

    /**
     * Shifts letters into the math alphabet range of the given variant
     * (0 script, 1 fraktur, 2 double-struck): upper case for all of them,
     * lower case only for fraktur.
     */
    private void convertFont( int type )
    {
        // Any type other than 0, 1 or 2 leaves both offsets at 0, so udata is rebuilt unchanged.
        // Only udata and data change; adata keeps the original letters.
        StringBuffer buff = new StringBuffer();
        int offset_uc = 0;
        int offset_lc = 0;
        if( type == 1 ) {
            offset_uc = 58563;
            offset_lc = 58557;
        }
        else if( type == 2 ) {
            offset_uc = 58615;
        }
        else if( type == 0 ) {
            offset_uc = 58459;
        }

        for( int i = 0; i < udata.length(); i++ ) {
            if( Character.isUpperCase( udata.charAt( i ) ) ) {
                buff.append( (char) ( udata.charAt( i ) + offset_uc ) );
            }
            else if( ( type == 1 ) && Character.isLowerCase( udata.charAt( i ) ) ) {
                buff.append( (char) ( udata.charAt( i ) + offset_lc ) );
            }
            else {
                buff.append( udata.charAt( i ) );
            }
        }
        setUData( buff.toString() );
        setData();
    }

    /**
     * Only the index pairs 4/80 and 17/81 are resolved. For any other index Cname stays null, and
     * the resulting exception is swallowed, so the result is null.
     */
    public Color resolveColor( int attrib )
    {
        Color c = null;

        /*
         * first check the syntax information to see if it overrides the default
         * colors
         */
        if( syntax_info != null ) {
            // A syntax colour wins only when it is non-null. Otherwise the attribute lookup below
            // runs.
            if( ( attrib == 4 ) || ( attrib == 80 ) ) {
                if( syntax_info.getFGcolor() != null ) {
                    return syntax_info.getFGcolor();
                }
            }
            else if( attrib == 17 || attrib == 81 ) {
                if( syntax_info.getBGcolor() != null ) {
                    return syntax_info.getBGcolor();
                }
            }
        }

        /* otherwise look up the color attribute */
        String Cname = null;

        if( ( attrib == 4 ) || ( attrib == 80 ) ) {
            Cname = getDeprecatedAttributePair( 4, 80 );
        }
        else if( attrib == 17 || attrib == 81 ) {
            Cname = getDeprecatedAttributePair( 17, 81 );
        }

        String buf = "";

        try {
            // Lookup order: the parsed-colour cache, then "#rrggbb", then "#rgb", then named
            // colours. Each parse is cached under the name as written.
            if( ColorDictionary.attribTable.containsKey( Cname.toLowerCase() ) ) {
                c = (Color) ColorDictionary.attribTable.get( Cname.toLowerCase() );
            }
            else if( ( Cname.length() == 7 ) && ( Cname.startsWith( "#" ) ) ) {
                c = new Color( Integer.parseInt( Cname.substring( 1 ), 16 ) );
                ColorDictionary.attribTable.put( Cname, c );
            }
            else if( ( Cname.length() == 4 ) && ( Cname.startsWith( "#" ) ) ) {
                // Each digit is doubled. For example, "#f80" becomes "ff8800".
                buf = "" + Cname.charAt( 1 );
                buf += Cname.charAt( 1 );

                buf += Cname.charAt( 2 );
                buf += Cname.charAt( 2 );

                buf += Cname.charAt( 3 );
                buf += Cname.charAt( 3 );

                c = new Color( Integer.parseInt( buf, 16 ) );
                ColorDictionary.attribTable.put( Cname, c );
            }
            else if( ColorDictionary.ColorTable.containsKey( Cname.toLowerCase() ) ) {
                c = new Color( Integer.parseInt( (String) ColorDictionary.ColorTable.get( Cname.toLowerCase() ), 16 ) );
                ColorDictionary.attribTable.put( Cname, c );
            }
            else {
                // An unknown name produces gray. The thrown exception only leaves the try and is
                // swallowed by the catch below.
                c = Color.gray;
                throw new Exception();
            }

        } catch( java.lang.NumberFormatException ee ) {
            // Malformed hex such as "#zzzzzz" is printed, and c stays null.
            System.out.println( ee );
        } catch( Exception ee ) {
        }
        return c;
    }

    /**
     * Resolution order: own accepted value, own base value, inherited accepted value, inherited
     * base value, accepted default, base default. When the accepted stack is empty but the base
     * stack is not, the base's inherited value is used and no default is consulted.
     */
    public String getDeprecatedAttributePair( int base_idx, int accept_idx )
    {
        String retval = null;

        if( ( attributes[accept_idx] != null ) && attributes[accept_idx].length() > 0 ) {
            retval = attributes[accept_idx];
        }
        else if( ( attributes[base_idx] != null ) && ( attributes[base_idx].length() > 0 ) ) {
            retval = ( attributes[base_idx] );
        }
        else {
            try {
                retval = (String) attribute_stack[accept_idx].peek();
            } catch( EmptyStackException ex ) {
            }
            if( retval == null || retval.length() == 0 ) {
                try {
                    retval = (String) attribute_stack[base_idx].peek();
                } catch( EmptyStackException ex ) {
                    retval = defaultValue[accept_idx];
                    //fall back to the base attribute's default
                    if( retval == null || retval.length() == 0 ) {
                        retval = defaultValue[base_idx];
                    }
                }
            }
        }

        if( retval != null ) {
            retval.toLowerCase();
            retval = retval.trim();
        }

        return retval;
    }

    /**
     * Returns "" for empty input, and "infinity" unchanged for index 9. Otherwise the leading
     * number is split from its units and converted. TO_PT results are truncated to an int; the
     * other targets are returned as float text.
     */
    public String processUnits( String attr, int to_units, int rndx )
    {
        if( "".equals( attr ) ) {
            return "";
        }

        int tn = 0;
        String units = "";
        float val = 1;

        if( ( rndx == 9 ) && attr.trim().equals( "infinity" ) ) {
            return attr;
        }

        /* pull off the units */
        for( tn = 0; tn < attr.length(); tn++ ) {
            // The split point is the first letter or '%'. For example, "1.5em" gives 1.5 and "em",
            // and "-2 em" gives -2 and "em".
            if( ( Character.isLetter( attr.charAt( tn ) ) ) || ( attr.charAt( tn ) == '%' ) ) {
                break;
            }
        }
        // When no number precedes the units, val stays 1 and the whole string is taken as units.
        if( tn == 0 ) { //no number found
            units = ( attr.toString() );
        }
        else if( tn == attr.length() ) {//no units found
            val = Float.valueOf( attr.trim() ).floatValue();
            // Two spaces mark a bare number. convertToUnit returns such a value unchanged, without
            // any target conversion.
            units = "  ";
        }
        else { //split the units from the number
            units = attr.substring( tn );
            val = Float.valueOf( attr.substring( 0, tn ).trim() ).floatValue();
        }

        if( to_units == TO_PT ) {
            int newval = (int) convertToUnit( val, units, to_units, rndx );
            return Integer.toString( newval );
        }
        else {
            float newval = convertToUnit( val, units, to_units, rndx );
            return Float.toString( newval );
        }
    }

    /**
     * Converts to ems, where one em is the width of 'M' in the current font, and then to the
     * target unit. Absolute units assume one em equals ps points. For example, with ps 12, "6pt"
     * becomes 0.5 em and then 6 for TO_PT. Bare numbers and the non-MPadded percentage cases
     * return before the final conversion.
     */
    private float convertToUnit( float val, String units, int to_units, int attr_idx )
    {
        //use the relevant em-width and em-height from the current font
        float retval = val;
        int ps = my_view.standardPointsize( depth );
        int em_width = 0;

        // A box that has not been laid out yet gets the depth-0 font first, so em_width can be
        // measured. This also sets fn, fm, xheight and italic, and may rewrite udata through
        // convertFont.
        if( fm == null ) {
            set_font_internal( my_view.standardPointsize( 0 ) );
        }

        em_width = fm.charWidth( 'M' );

        switch( units.charAt( 0 ) ) {
        case ' ':
            return val;
        case '%':
            //a hack for mpadded widths, etc.
            if( this instanceof MPadded && ( attr_idx == 14 || attr_idx == 15 || attr_idx == 16 || attr_idx == 5 ) ) {

                int pos = 1;
                while( ( pos < units.length() ) && ( units.charAt( pos ) == ' ' ) )
                    pos++;

                if( units.length() == 1 ) pos = 0;

                if( fm == null ) {
                    set_font_internal( my_view.standardPointsize( 0 ) );
                }

                switch( units.charAt( pos ) ) {
                case 'w':
                    retval = val * .01f * ( (float) width ) / em_width;
                    break;
                case 'h':
                    retval = val * .01f * ( (float) ascent ) / em_width;
                    break;
                case 'd':
                    retval = val * .01f * ( (float) descent ) / em_width;
                    break;
                case 'l':
                    retval = 0;
                    break;
                default:

                    switch( attr_idx ) {
                    case 14:
                        retval = val * .01f * ( (float) width ) / em_width;
                        break;
                    case 15:
                        retval = val * .01f * ( (float) ascent ) / em_width;
                        break;
                    case 16:
                        retval = val * .01f * ( (float) descent ) / em_width;
                        break;
                    case 5:
                        retval = 0;
                        break;
                    }

                }
                break;
            }
            else {
                // Other percentages are taken of the inherited value. "infinity" becomes 10000,
                // indices 0 and 82 use the point size, and a percentage of a percentage becomes 0.
                // In every other case the inherited value is converted into the target units first
                // and then scaled by val.
                String com = getInheritedAttributeString( attr_idx );

                if( com.equals( "infinity" ) ) {
                    return 10000;
                }
                else if( ( attr_idx == 0 ) || ( attr_idx == 82 ) ) {
                    return val * .01f * ps;
                }
                else if( ( com.indexOf( '%' ) >= 0 ) ) //a percentage of a percentage is not resolved
                {
                    return 0;
                }
                else {
                    if( hasUnits[attr_idx] == 'v' ) {
                        com = processUnits( com, TO_EX, attr_idx );
                    }
                    else if( hasUnits[attr_idx] == 'h' ) {
                        com = processUnits( com, TO_EM, attr_idx );
                    }
                    else if( hasUnits[attr_idx] == 'p' ) {
                        com = processUnits( com, TO_PT, attr_idx );
                    }
                    return val * .01f * Float.valueOf( com ).floatValue();

                }
            }
        case 'm':
            // Any unit starting with 'm' is read as millimetres, at 2.83 points each.
            retval = 2.83f * val / ps;
            break;
        case 'e':
            switch( units.charAt( 1 ) ) {
            case 'm':
                retval = val;
                break;
            case 'x':
                retval = val * getXHeight() / em_width;
                break;
            }
            break;
        case 'p':
            switch( units.charAt( 1 ) ) {
            case 't':
                retval = val * 1 / ps;
                break;
            case 'c':
                // A pica is counted as 12 points. Pixels are divided by the em width.
                retval = val * 12 / ps;
                break;
            case 'x':
                retval = val / em_width;
                break;
            }
            break;
        case 'i':
            retval = val * 72 / ps;
            break;
        case 'c':
            retval = val * 28.3f / ps;
            break;
        case 'w':
            // w, h and d measure against this box's width, ascent or descent, expressed in ems.
            retval = val * width / em_width;
            break;
        case 'h':
            retval = val * ascent / em_width;
            break;
        case 'd':
            retval = val * descent / em_width;
            break;
        default:
            retval = val;
            break;
        }

        // For example, 1 em with em_width 10 and xheight 6 gives about 1.667 ex. TO_EM leaves the
        // em value as it is.
        switch( to_units ) {
        case TO_EX:
            retval = ( retval * em_width ) / getXHeight();
            break;
        case TO_EM:
            break;
        case TO_PT:
            retval = retval * ps;
            break;
        }
        return retval;
    }

    public void setSemanticType( int T )
    {
        this.semantic_type = T;
    }

    public void setSemanticForm( int T )
    {
        this.semantic_form = T;
    }

    public void setSemanticPrecedence( int T )
    {
        semantic_prec = T;
    }

    public void setSemanticFenceType( int T )
    {
        semantic_fencetype = T;
    }

    public int semanticType()
    {
        return this.semantic_type;
    }

    public int semanticForm()
    {
        return this.semantic_form;
    }

    public int semanticPrecedence()
    {
        return semantic_prec;
    }

    public int semanticFenceType()
    {
        return semantic_fencetype;
    }

    /**
     * For example, semantic type 5 gives "{5}".
     */
    public String semanticString()
    {
        return ( "{" + semantic_type + "}" );
    }

    /**
     * Scripts, under/over forms and fractions always pass the check. Style, padded and phantom
     * wrappers pass only when they are embellished operators.
     */
    protected boolean base_check( Box child )
    {
        if( child instanceof MUnder || child instanceof MOver || child instanceof MUnderover || child instanceof MSubsup || child instanceof MSub
                || child instanceof MSup || child instanceof MFrac ) {
            return true;
        }
        else if( ( ( child instanceof MStyle ) || ( child instanceof MPadded ) || ( child instanceof MPhantom ) ) && child.embellished_op ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * For an embellished operator, the first child is followed through each wrapper to reach the
     * core operator's text. Empty text is replaced by a zero-width space, so the lookup key is
     * never empty.
     */
    public String opLookupString()
    {
        Box child = this;
        if( this.embellished_op == true ) {

            while( base_check( child ) ) {
                child = child.getChild( 0 );
            }
        }
        String ret = child.udata;
        if( "".equals( child.udata ) ) {
            ret = ( new Character( '\u200b' ) ).toString();
        }
        return ret;
    }

    /**
     * A node with no owner is adopted first, which also gives it the root's stacks. A copy of the
     * node is appended, not the node itself, and the copy is returned. If the node was already a
     * child, it is first removed from its old position.
     */
    public Node appendChild( Node e ) throws DOMException
    {
        if( e.getOwnerDocument() == null ) {
            ( (Box) e ).setOwnerDocument( my_view );
        }
        // wrong document problem
        else if( e.getOwnerDocument() != my_view ) {
            message = "Atempting to append a node created from other document";
            throw new DOMException( DOMException.WRONG_DOCUMENT_ERR, message );
        }
        // check if the node to be inserted is of Box type.
        if( !( e instanceof Box ) ) {
            message = "Appended node must be of type Box.";
            throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
        }
        // make sure that we don't insert a root node
        if( e.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
            message = "Atempting to append a root node";
            throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
        }
        // make sure that we don't insert ancestor of this node
        Box p = this.parent;
        while( p != null ) {
            if( p == e ) {
                message = "Attempting to insert an ancestor of this node";
                throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
            }
            p = p.parent;
        }
        boolean found = false;
        // removing node if already appended to this node
        for( int i = 0; i < children.size() && found == false; i++ ) {
            if( children.elementAt( i ) == e ) {
                found = true;
            }
        }
        if( found == true ) {
            this.removeChildAt( children.indexOf( e ) );
        }

        // The content peer receives a separate copy of the same node.
        Box append_child = ( (Box) e ).getCopy();
        append_child.setAllOwner( my_view );
        this.addChild( append_child );
        if( this.cpeer != null ) {
            this.cpeer.addChild( ( (Box) e ).getCopy() );
        }
        // In an editable view, content appended under the math element is moved into its leading
        // MRow. The move uses the DOM removeChild, which also moves the cursor and redraws before
        // the child is re-added. The cursor then moves to the new box. atTop is set only for an
        // empty MRow, and tunnel() runs last.
        if( my_view instanceof EEquation ) {
            if( this.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
                if( ( this.getChild( 0 ) != null ) && ( this.getChild( 0 ).getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) ) ) {
                    unnormalize( append_child );
                    this.removeChild( append_child );
                    this.getChild( 0 ).addChild( append_child );
                }
                else {
                    unnormalize( append_child.getParent() );
                }
            }
            else {
                unnormalize( append_child.getParent() );
            }
            ( (EEquation) my_view ).getECursor().setBox( append_child );
            if( append_child.getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) && !append_child.hasChildNodes() ) {
                ( (EEquation) my_view ).atTop = true;
            }
            else {
                ( (EEquation) my_view ).atTop = false;
            }
            ( (EEquation) my_view ).getECursor().tunnel();
        }

        my_view.redraw();
        my_view.repaint();
        if( my_view.applet != null ) my_view.applet.repaint();
        my_view.requestFocus();

        return append_child;

    }

    /**
     * The copy is always made deep. A shallow clone simply discards its children afterwards.
     * Clearing the owner sets my_view to null but leaves the attribute stacks in place, and
     * appendChild or insertBefore adopt the clone again.
     */
    public Node cloneNode( boolean deep )
    {
        Box cp = null;
        cp = this.getCopy();
        if( !deep ) {
            cp.children.removeAllElements();
        }
        cp.setOwnerDocument( null ); //the clone has no owner document
        return (Node) cp;
    }

    public MathMLElement createMathMLElement( String name )
    {
        return null;
    }

    /**
     * Reads attribute_map, not the attributes array, and returns "" when the attribute is absent.
     */
    public String getAttribute( String name )
    {
        String attr = "";
        MathMLDOMAttribute attribute = null;
        if( attribute_map != null ) {
            attribute = (MathMLDOMAttribute) attribute_map.getNamedItem( name );
        }
        if( attribute != null ) {
            attr = attribute.getValue();
        }
        return attr;
    }

    /**
     * The attribute is stored in both places, and the view is then redrawn.
     */
    public void setAttribute( String name, String value ) throws DOMException
    {
        setAttributeByName( name, value );
        my_view.redraw();
        my_view.repaint();
        if( my_view.applet != null ) my_view.applet.repaint();
    }

    /**
     * Only attribute_map is changed. The attributes array, which layout and make_head read, keeps
     * its value.
     */
    public void removeAttribute( String name ) throws DOMException
    {
        if( attribute_map == null ) { //empty attribute
            throw new DOMException( DOMException.NOT_FOUND_ERR, "no attributes" );
        }
        attribute_map.removeNamedItem( name );
    }

    public NamedNodeMap getAttributes()
    {
        return (NamedNodeMap) attribute_map;
    }

    /**
     * The namespace variants are not supported: getters return null or false, and setters do
     * nothing.
     */
    public String getAttributeNS( String namespaceURI, String localName )
    {
        return null;
    }

    public void setAttributeNS( String namespaceURI, String qualifiedName, String value ) throws DOMException
    {
    }

    public void removeAttributeNS( String namespaceURI, String localName ) throws DOMException
    {
    }

    public Attr getAttributeNode( String name )
    {
        Attr attr1 = null;
        if( attribute_map != null ) {
            attr1 = (Attr) attribute_map.getNamedItem( name );
        }
        return attr1;
    }

    /**
     * An attribute with no owner document or owner element is adopted by this view and this
     * element. Attributes from another document or element are rejected. Returns the attribute it
     * replaced, or null.
     */
    public Attr setAttributeNode( Attr newAttr ) throws DOMException
    {
        String name = newAttr.getName();
        Attr attr1 = null;
        if( newAttr != null ) {
            if( newAttr.getOwnerDocument() == null ) {
                ( (MathMLDOMAttribute) newAttr ).setOwnerDocument( my_view );
            }
            if( newAttr.getOwnerElement() == null ) {
                ( (MathMLDOMAttribute) newAttr ).setOwnerElement( this );
            }
            if( newAttr.getOwnerDocument() != my_view ) {
                message = "This attribute was created from a different document";
                throw new DOMException( DOMException.WRONG_DOCUMENT_ERR, message );
            }
            if( newAttr.getOwnerElement() != this ) {
                message = "This attribute is already is use by another element.\nTo re-use it, you must explicitly clone it first.";
                throw new DOMException( DOMException.INUSE_ATTRIBUTE_ERR, message );
            }
            if( hasAttribute( name ) ) {
                attr1 = (Attr) attribute_map.getNamedItem( name );
                attribute_map.setNamedItem( newAttr );
            }
            else {
                if( attribute_map != null ) {
                    attribute_map.setNamedItem( newAttr );
                }
                else {
                    this.makeAttributeMap();
                    attribute_map.setNamedItem( newAttr );
                }

            }
        }
        return attr1;
    }

    public Attr removeAttributeNode( Attr oldAttr ) throws DOMException
    {
        if( attribute_map == null ) {
            throw new DOMException( DOMException.NOT_FOUND_ERR, "no attributes" );
        }
        return (Attr) attribute_map.removeNamedItem( oldAttr.getName() );
    }

    public Attr getAttributeNodeNS( String namespaceURI, String localName )
    {
        return null;
    }

    public Attr setAttributeNodeNS( Attr newAttr ) throws DOMException
    {
        return null;
    }

    /**
     * Plain Box children, which are math elements, are left out. A fresh list is built on every
     * call, so it does not track later changes.
     */
    public NodeList getChildNodes()
    {
        MathMLDOMNodeList nl = new MathMLDOMNodeList();
        int np = children.size();
        for( int ii = 0; ii < np; ii++ ) {
            if( !children.elementAt( ii ).getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
                nl.addNode( (Node) children.elementAt( ii ) );
            }
        }
        return nl;
    }

    /**
     * "*" matches every element. The search starts at this box, so this box itself can be
     * included. Results are in pre-order.
     */
    public NodeList getElementsByTagName( String tagname )
    {
        boolean isAll = false;
        if( tagname.equals( "*" ) ) {
            isAll = true;
        }
        MathMLDOMNodeList nl = new MathMLDOMNodeList();
        makeElementList( this, nl, tagname, isAll );
        return nl;
    }

    public NodeList getElementsByTagNameNS( String namespaceURI, String localName )
    {
        return null;
    }

    /**
     * Plain Box children are skipped in the same way as in getChildNodes.
     */
    public final Node getFirstChild()
    {
        Object obj = null;
        if( children.size() > 0 ) {
            int jj = 0;
            obj = children.elementAt( 0 );
            while( obj.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
                jj++;
                obj = children.elementAt( jj );
            }
        }
        return (Node) obj;
    }

    public final Node getLastChild()
    {
        Object obj = null;
        if( children.size() > 0 ) {
            int jj = children.size() - 1;
            obj = children.elementAt( jj );
            while( obj.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
                jj--;
                obj = children.elementAt( jj );
            }
        }
        return (Node) obj;
    }

    public String getLocalName()
    {
        return make_tag( "" );
    }

    public String getNamespaceURI()
    {
        return null;
    }

    /**
     * The sibling is found through box_id, so it depends on the ids being current. Plain Box
     * siblings are skipped.
     */
    public final Node getNextSibling()
    {
        Object obj = null;
        if( parent != null ) {
            if( this.box_id < parent.getNumChildren() - 1 ) {
                int jj = this.box_id + 1;
                obj = parent.getChild( jj );
                while( obj.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
                    jj++;
                    obj = parent.getChild( jj );
                }
                return (Node) obj;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    public String getNodeName()
    {
        return make_tag( "" );
    }

    public final short getNodeType()
    {
        return Node.ELEMENT_NODE;
    }

    /**
     * Returns the encoded text. setNodeValue stores the same string in both adata and udata, so
     * entity references are not decoded there.
     */
    public String getNodeValue() throws DOMException
    {
        String str = this.adata;
        return str;
    }

    public void setNodeValue( String nodeValue ) throws DOMException
    {
        this.adata = nodeValue;
        this.udata = nodeValue;
        setData();
        my_view.redraw();
        my_view.repaint();
        if( my_view.applet != null ) my_view.applet.repaint();
    }

    public final Document getOwnerDocument()
    {
        return (Document) my_view;
    }

    /**
     * Adopting a document also adopts its root's attribute stacks, so inherited lookups then
     * follow the new tree. The document must be an Equation.
     */
    public void setOwnerDocument( Document document )
    {
        if( document != null ) {
            my_view = (Equation) document;
            attribute_stack = my_view.root.attribute_stack;
        }
        else {
            my_view = null;
        }
    }

    public final Node getParentNode()
    {
        return this.parent;
    }

    public final Node getPreviousSibling()
    {
        Object obj = null;
        if( parent != null ) {
            if( this.box_id > 0 ) {
                int jj = this.box_id - 1;
                obj = parent.getChild( jj );
                while( obj.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
                    jj--;
                    obj = parent.getChild( jj );
                }
                return (Node) obj;
            }
            else {
                return null;
            }
        }
        else {
            return null;
        }
    }

    public String getPrefix()
    {
        return null;
    }

    public void setPrefix( String prefix ) throws DOMException
    {
    }

    public String getTagName()
    {
        return make_tag( "" );
    }

    /**
     * Answers from attribute_map only.
     */
    public boolean hasAttribute( String name )
    {
        if( attribute_map == null || ( attribute_map != null && attribute_map.getNamedItem( name ) == null ) ) {
            return false;
        }
        else {
            return true;
        }
    }

    public boolean hasAttributeNS( String namespaceURI, String localName )
    {
        return false;
    }

    public final boolean hasChildNodes()
    {
        if( children.size() > 0 ) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * The checks run in a different order from appendChild: the type is checked before the owner.
     * A null refNode delegates to appendChild. A node already under this tree is removed from it
     * first. A copy is inserted at refNode's index, but the original newNode is returned.
     */
    public Node insertBefore( Node newNode, Node refNode ) throws DOMException
    {
        // check if the node to be inserted is of Box type.
        if( !( newNode instanceof Box ) ) {
            message = "Inserted node must be of type Box or subtype of Box.";
            throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
        }
        // make sure that we don't insert a root node
        if( newNode.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
            message = "Atempting to insert a root node";
            throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
        }
        if( newNode.getOwnerDocument() == null ) {
            ( (Box) newNode ).setOwnerDocument( my_view );
        }
        // wrong document problem
        else if( newNode.getOwnerDocument() != my_view ) {
            message = "Attemping to insert node created from other document";
            throw new DOMException( DOMException.WRONG_DOCUMENT_ERR, message );
        }
        // make sure that we don't insert ancestor of this node
        Box p = this.parent;
        while( p != null ) {
            if( p == newNode ) {
                message = "Attempting to insert an ancestor of this node";
                throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
            }
            p = p.parent;
        }

        boolean found = false;
        if( refNode != null ) {
            for( int i = 0; i < children.size() && found == false; i++ ) {
                if( children.elementAt( i ) == refNode ) {
                    found = true;
                }
            }
            if( found == false ) {
                message = "Reference node is not a child of this node";
                throw new DOMException( DOMException.NOT_FOUND_ERR, message );
            }
        }
        // without a reference node, insert at the end of the list of children
        if( refNode == null ) {
            return this.appendChild( newNode );
        }

        // The search below looks only at newNode's parent, this box and the chain of first
        // children.
        boolean findFlag = findChildInTree( this, (Box) newNode );
        if( findFlag == true ) {
            // if insert node is found in the tree,
            // remove the node from the tree first
            removeChildFromTree( this, (Box) newNode );
        }

        int pos = this.children.indexOf( refNode );
        Box insert_child = ( (Box) newNode ).getCopy();
        insert_child.setAllOwner( my_view );
        this.insertChildAt( insert_child, pos );
        if( this.cpeer != null ) {
            // The content peer receives its own copy at the same index.
            this.cpeer.insertChildAt( ( (Box) newNode ).getCopy(), pos );
        }
        if( my_view instanceof EEquation ) {
            if( this.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
                if( ( this.getChild( 0 ) != null ) && ( this.getChild( 0 ).getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) ) ) {
                    unnormalize( insert_child );
                    this.removeChild( insert_child );
                    this.getChild( 0 ).addChild( insert_child );
                }
                else {
                    unnormalize( insert_child.getParent() );
                }
            }
            else {
                unnormalize( insert_child.getParent() );
            }
            ( (EEquation) my_view ).getECursor().setBox( insert_child );
            if( insert_child.getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) && !insert_child.hasChildNodes() ) {
                ( (EEquation) my_view ).atTop = true;
            }
            else {
                ( (EEquation) my_view ).atTop = false;
            }
            ( (EEquation) my_view ).getECursor().tunnel();
        }
        my_view.redraw();
        my_view.repaint();
        if( my_view.applet != null ) my_view.applet.repaint();
        my_view.requestFocus();

        return newNode;
    }

    /**
     * DOM no-op. The single-child row collapse is the static normalize(Box).
     */
    public void normalize()
    {
    }

    /**
     * The child is matched by identity and removed from this box and from the content peer at the
     * same index. The cursor moves to the previous sibling, or to this box with atTop set when the
     * first child was removed. The child's parent is cleared only after the redraw.
     */
    public Node removeChild( Node oldChild ) throws DOMException
    {
        int pos = -1;
        boolean found = false;
        for( int i = 0; i < children.size() && found == false; i++ ) {
            if( children.elementAt( i ) == oldChild ) {
                found = true;
            }
        }
        if( found == false ) {
            message = "Child is not in the tree of this node";
            throw new DOMException( DOMException.NOT_FOUND_ERR, message );
        }
        pos = this.children.indexOf( oldChild );
        this.removeChildAt( pos );
        if( this.cpeer != null ) {
            cpeer.removeChildAt( pos );
        }
        if( my_view instanceof EEquation ) {
            if( pos > 0 ) {
                ( (EEquation) my_view ).getECursor().setBox( getChild( pos - 1 ) );
            }
            else {
                ( (EEquation) my_view ).getECursor().setBox( this );
                ( (EEquation) my_view ).atTop = true;
            }
            ( (EEquation) my_view ).getECursor().tunnel();
        }
        my_view.redraw();
        my_view.repaint();
        if( my_view.applet != null ) my_view.applet.repaint();
        my_view.requestFocus();
        ( (Box) oldChild ).setParent( null );
        return oldChild;
    }

    /**
     * Rejects null, non-Box nodes, a math element, foreign documents and ancestors. A copy is then
     * placed at oldChild's box_id. Unlike appendChild, the move into the math element's leading
     * MRow happens only when the math element has more than one child. Returns oldChild with its
     * parent cleared.
     */
    public Node replaceChild( Node newChild, Node oldChild ) throws DOMException
    {
        if( newChild == null ) {
            message = "Attempting to replace with a null node.";
            throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
        }
        // check if the node inserted is of Box type and is not a root node
        if( !( newChild instanceof Box ) ) {
            message = "Attempting to replace with a node of the wrong type.\nThe node must be of type Box or subtype of Box.";
            throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
        }
        if( ( (Box) newChild ).getTagName().equals( "math" ) ) {
            message = "Attempting to replace with a node of the wrong type.\nA equation can't have more than two <math> nodes";
            throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
        }
        if( newChild.getOwnerDocument() == null ) {
            ( (Box) newChild ).setOwnerDocument( my_view );
        }
        // wrong document problem
        else if( newChild.getOwnerDocument() != my_view ) {
            message = "Atempting to replace with a node created from other document";
            throw new DOMException( DOMException.WRONG_DOCUMENT_ERR, message );
        }
        // make sure that we don't insert ancestor of this node
        Box p = this.parent;
        while( p != null ) {
            if( p == newChild ) {
                message = "Attempting to replace with an ancestor of this node";
                throw new DOMException( DOMException.HIERARCHY_REQUEST_ERR, message );
            }
            p = p.parent;
        }
        boolean found = false;
        for( int i = 0; i < children.size() && found == false; i++ ) {
            if( children.elementAt( i ) == oldChild ) {
                found = true;
            }
        }
        if( found == false ) {
            throw new DOMException( DOMException.NOT_FOUND_ERR, "Node to replace is not a child of this node" );
        }
        int pos = ( (Box) oldChild ).box_id;
        Box replace_child = ( (Box) newChild ).getCopy();
        replace_child.setAllOwner( my_view );
        this.setChild( replace_child, pos );
        if( this.cpeer != null ) {
            this.cpeer.setChild( ( (Box) newChild ).getCopy(), pos );
        }
        if( my_view instanceof EEquation ) {
            if( this.getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) {
                if( ( this.getChild( 0 ) != null ) && ( this.getChild( 0 ).getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) )
                        && ( this.getNumChildren() > 1 ) ) {
                    unnormalize( replace_child );
                    this.removeChild( replace_child );
                    this.getChild( 0 ).addChild( replace_child );
                }
                else {
                    unnormalize( replace_child.getParent() );
                }
            }
            else {
                unnormalize( replace_child.getParent() );
            }
            ( (EEquation) my_view ).getECursor().setBox( replace_child );
            if( replace_child.getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) && !replace_child.hasChildNodes() ) {
                ( (EEquation) my_view ).atTop = true;
            }
            else {
                ( (EEquation) my_view ).atTop = false;
            }
            ( (EEquation) my_view ).getECursor().tunnel();
        }
        my_view.redraw();
        my_view.repaint();
        if( my_view.applet != null ) my_view.applet.repaint();
        my_view.requestFocus();
        ( (Box) oldChild ).setParent( null );
        return oldChild;
    }

    /**
     * The MathMLMathElement argument methods are empty: they return null or do nothing.
     */
    public boolean supports( String feature, String version )
    {
        return false;
    }

    //Implementing MathMLMathElement interface
    public MathMLElement getArgument( long n )
    {
        return null;
    }

    public MathMLElement setArgument( MathMLElement newArg, long n )
    {
        return null;
    }

    public MathMLElement insertArgument( MathMLElement newArg, long n )
    {
        return null;
    }

    public void deleteArgument( long n )
    {
    }

    public MathMLElement removeArgument( long n )
    {
        return null;
    }

    //following method creates attribute_map from attributes string array.
    private void makeAttributeMap()
    {
        // The map is rebuilt from scratch, replacing the old one. Attributes held only in the map,
        // such as names with no index, are lost.
        attribute_map = new MathMLDOMNamedNodeMap( this );
        MathMLDOMAttribute mml_attr = null;
        for( int i = 0; i < 87; i++ ) {
            String attr = null;
            if( ( attributes[i] != null ) && ( attributes[i].length() > 0 ) ) {
                attr = attributes[i];
            }
            if( attr != null && attr.length() > 0 ) {
                mml_attr = new MathMLDOMAttribute( my_view, this, attribute_names[i], i );
                mml_attr.setValueOnly( attr );
                attribute_map.addNode( mml_attr );
            }
        }
    }

    //sets a named attribute in both the attributes array and the attribute_map
    public final void setAttributeByName( String name, String value ) throws DOMException
    {
        if( name != null ) {
            // lookupIndex returns -1 for names outside the index table. Such attributes are kept
            // only in the map.
            int attr_constant = my_view.lookupIndex( name );
            if( attr_constant > -1 ) {
                attributes[attr_constant] = value;
            }
            if( hasAttribute( name ) ) { //attribute already exists
                MathMLDOMAttribute attr = (MathMLDOMAttribute) attribute_map.getNamedItem( name );
                attr.setValueOnly( value );
                attribute_map.setNamedItem( attr );
            }
            else { //appending new attribute 
                MathMLDOMAttribute new_attr = new MathMLDOMAttribute( my_view, this, name, attr_constant );
                new_attr.setValueOnly( value );
                if( attribute_map != null ) {
                    attribute_map.setNamedItem( new_attr );
                }
                else {
                    this.makeAttributeMap();
                    attribute_map.setNamedItem( new_attr );
                }

            }
        }

    }

    /**
     * Pre-order walk that adds every box whose tag matches, or every box when isAll is set.
     */
    private void makeElementList( Box node, MathMLDOMNodeList nl, String tagname, boolean isAll )
    {
        if( node != null ) {
            if( isAll || node.make_tag( "" ).equals( tagname ) ) {
                nl.addNode( (Node) node );
            }
            if( node.children.size() > 0 ) {
                for( int jj = 0; jj < node.children.size(); jj++ ) {
                    makeElementList( (Box) node.children.elementAt( jj ), nl, tagname, isAll );
                }
            }
        }
    }

    /**
     * Finds node by identity anywhere under root and removes it through its parent's DOM
     * removeChild, which also moves the cursor and redraws.
     */
    private void removeChildFromTree( Box root, Box node )
    {
        if( node != root ) {
            for( int jj = 0; jj < root.children.size(); jj++ ) {
                removeChildFromTree( (Box) root.children.elementAt( jj ), node );

            }
        }
        else {
            root.parent.removeChild( node );
        }
    }

    /**
     * Returns true when node's parent is root or one of root's first-child descendants, and false
     * when node has no parent.
     */
    private boolean findChildInTree( Box root, Box node )
    {
        if( node.getParentNode() == null ) {
            return false;
        }
        if( node.getParentNode() == root ) {
            return true;
        }
        else {
            if( !root.hasChildNodes() ) {
                return false;
            }
            else {
                // only the first child's subtree is searched
                return findChildInTree( (Box) root.children.elementAt( 0 ), node );
            }
        }
    }

    /**
     * Gives this box and every descendant the same view and the root's attribute stacks. Both
     * branches set this box's own owner.
     */
    public void setAllOwner( Equation my_view )
    {
        /*
         * run down to children tree and set their owner to my_view
         */
        if( this.hasChildNodes() ) {
            this.setOwnerDocument( my_view );
            for( int i = 0; i < this.getNumChildren(); i++ ) {
                ( this.getChild( i ) ).setAllOwner( my_view );
            }
        }
        else {
            this.setOwnerDocument( my_view );
        }
    }

    public final int getLeft()
    {
        return left;
    }

    public final int getTop()
    {
        return top;
    }

    public final int getWidth()
    {
        return width;
    }

    public final int getHeight()
    {
        return height;
    }

    public final int getAscent()
    {
        return ascent;
    }

    public final int getDescent()
    {
        return descent;
    }

    public final int getXHeight()
    {
        return xheight;
    }

    public final int getNumChildren()
    {
        return children.size();
    }

    public final int getDataLength()
    {
        // A box with children counts as one unit. For a leaf, the length is the udata length.
        // insertData clamps its offset against this value.
        return ( children.size() > 0 ) ? 1 : udata.length();
    }

    public final Color getFG()
    {
        return fgcolor;
    }

    public final Color getBG()
    {
        return bgcolor;
    }

    public final int getBoxID()
    {
        return box_id;
    }

    public boolean isItalic()
    {
        return italic;
    }

    public boolean isAtomic()
    {
        return atomic;
    }

    public boolean isEmbellishedOp()
    {
        return embellished_op;
    }

    public boolean isSpaceLike()
    {
        return is_spacelike;
    }

    public boolean getReverseVideo()
    {
        return reverse_video;
    }

    public boolean isAFence()
    {
        return semantic_type == 6;
    }

    public boolean isLFence()
    {
        return semantic_type == 2;
    }

    public boolean isRFence()
    {
        return semantic_type == 3;
    }

    public boolean isOperand()
    {
        return semantic_type == 5;
    }

    public boolean isOperator()
    {
        return semantic_type == 1;
    }

    public int getNumDisplayChildren()
    {
        /* for now, display children and real children are the same */
        return ( children.size() );
    }

    public final void setLeft( int v )
    {
        left = v;
    }

    public final void setTop( int v )
    {
        top = v;
    }

    /**
     * Writes the array and then edits the map's vector directly. An existing node with the same
     * name is replaced in place; otherwise the new node is appended. A map is built first if none
     * exists.
     */
    public final void setAttribute( int attrCode, String attrValue )
    {
        if( attrCode > -1 ) {
            this.attributes[attrCode] = attrValue;
        }

        boolean found = false;
        String attrName = attribute_names[attrCode];

        MathMLDOMAttribute attr = new MathMLDOMAttribute( this.my_view, this, attrName, attrCode );

        attr.setValueOnly( attrValue );

        if( this.attribute_map == null ) {
            makeAttributeMap();
        }

        Vector amap = this.attribute_map.map;
        for( int ii = 0; ii < amap.size() && found == false; ii++ ) {
            Node test = (Node) amap.elementAt( ii );
            if( ( test != null ) && test.getNodeName().equals( attrName ) ) {
                amap.setElementAt( attr, ii );
                found = true;
            }
        }

        if( found == false ) {
            amap.addElement( attr );
        }

    }

    public final void setAttributeVec( String[] v )
    {
        // The array itself is kept, not a copy, so later changes the caller makes to it show up
        // here. The map is then rebuilt from it.
        attributes = v;
        this.makeAttributeMap();
    }

    public final String[] getAttributeVec()
    {
        // Returns the live array, so writes to it bypass attribute_map.
        return attributes;
    }

    public void setReverseVideo( boolean rv )
    {
        this.reverse_video = rv;
        // Only boxes with syntax information pass the state to the box they were copied from, so
        // that original follows the same selection.
        if( backPtr != null && ( syntax_info != null ) ) {
            backPtr.setReverseVideo( rv );
        }
    }

    public final int getDataWidth( int offset )
    {
        // Pixel width of the first offset characters. The first character counts advance plus left
        // side bearing when there are several characters, or its full width when it is alone. The
        // last character counts its full width, and characters in between count their advance. For
        // example, with 3 characters, offset 2 gives data[0].advance + lsb + data[1].advance. An
        // offset out of range gives 0.
        int i, width = 0;

        if( offset <= data.length && offset >= 0 ) {
            for( i = 0; i < offset; i++ ) {
                if( i == 0 ) {
                    if( data.length > 1 ) {
                        width += data[i].getAdvance() + data[i].getLSB();
                    }
                    else {
                        width += data[i].getWidth();
                    }
                }
                else if( i == data.length - 1 ) {
                    width += data[i].getWidth();
                }
                else {
                    width += data[i].getAdvance();
                }
            }
            return width;
        }
        else {
            return 0;
        }

    }

    public int getDepth()
    {
        return depth;
    }

    /**
     * Reverse of normalize. Inside any box other than mrow, mstyle or table parts, each child that
     * is not an mrow, mstyle or plain Box is wrapped in its own MRow. For example, msup(mi, mn)
     * becomes msup(mrow(mi), mrow(mn)). The pass then recurses into every child with children; new
     * wrappers are skipped by the first test but their contents are still visited.
     */
    public static void unnormalize( Box root )
    {
        if( !( root.getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) )
                && !( root.getClass().getName().equals( "com.tallezo.welmefen.schema.MStyle" ) ) && !( root instanceof MTable ) && !( root instanceof MTr )
                && !( root instanceof MTd ) ) {
            int i = 0;
            while( i < root.getNumChildren() ) {
                if( !( root.getChild( i ).getClass().getName().equals( "com.tallezo.welmefen.schema.MRow" ) )
                        && !( root.getChild( i ).getClass().getName().equals( "com.tallezo.welmefen.schema.MStyle" ) )
                        && !( root.getChild( i ).getClass().getName().equals( "com.tallezo.welmefen.schema.Box" ) ) ) {
                    // addChild moves the child's parent to the wrapper, and setChild then puts the
                    // wrapper at the same index in root.
                    MRow temp_mrow = new MRow( root );
                    temp_mrow.addChild( root.getChild( i ) );
                    root.setChild( temp_mrow, i );
                }
                i++;
            }
        }
        for( int i = 0; i < root.getNumChildren(); i++ ) {
            if( root.getChild( i ).getNumChildren() > 0 ) {
                Box.unnormalize( root.getChild( i ) );
            }
        }

    }

    /**
     * return true if the equation has any templates in it and false otherwise.
     * 
     * @return whether a template is found in this subtree
     */
    public boolean hasTemplates()
    {
        // Only leaves are tested for kind 4. A box with children contains a template only through
        // its descendants.
        if( children.size() != 0 ) {
            for( int i = 0; i < children.size(); i++ ) {
                if( this.getChild( i ).hasTemplates() ) {
                    return true;
                }
            }
        }
        else {
            if( this.kind == 4 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * releases the references held by this box and its children
     */
    public void destroy()
    {
        // The box is unusable afterwards. Clearing attribute_stack only drops this box's
        // reference, so other boxes keep the shared stacks. The subtree is destroyed before the
        // list is emptied.
        attribute_map = null;
        attribute_stack = null;
        attributes = null;
        if( children == null || ( children != null && children.isEmpty() ) ) {
            //do nothing
        }
        else {
            for( int i = 0; i < this.getNumChildren(); i++ ) {
                this.getChild( i ).destroy();
            }
            if( children != null ) {
                children.removeAllElements();
            }
            children = null;
        }
        data = null;
    }

}
