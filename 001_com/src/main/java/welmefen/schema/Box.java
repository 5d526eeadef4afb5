package welmefen.schema;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.PrintStream;
import java.util.EmptyStackException;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import welmefen.action.SyntaxInfo;
import welmefen.app.EEquation;
import welmefen.app.Equation;
import welmefen.constants.AttributeConstants;
import welmefen.constants.ColorDictionary;
import welmefen.constants.EntityNames;
import welmefen.constants.FontMapper;
import welmefen.constants.SemanticConstants;
import welmefen.dom.MathMLDOMAttribute;
import welmefen.dom.MathMLDOMNamedNodeMap;
import welmefen.dom.MathMLDOMNodeList;
import welmefen.dom.MathMLElement;
import welmefen.dom.MathMLMathElement;
import welmefen.editor.Template;
import welmefen.fonts.ExtendedChar;
import welmefen.fonts.FontBroker;
import welmefen.util.OutputHandler;

/**
 * Box is the base class for all elements in a MathML DOM tree
 * MRow, MAction, etc are children of Box
 *
 */
public class Box implements AttributeConstants, SemanticConstants,	MathMLMathElement {

/****************************************************************/
/*                    State for Box.java                        */
/****************************************************************/
	
  //The JVM version and vendor
  protected static String vendor = System.getProperty("java.vendor").toLowerCase();
  protected static String version = System.getProperty("java.version").toLowerCase();

  public MathMLDOMNamedNodeMap  attribute_map; //the Attribute object for this node used to implement the Node interface methods
  String   message = null;
  public int type = Node.ELEMENT_NODE; //the constructors set this to 68

  /**
   * kind is name of the kind of Box, this applies to EBox
   * MBox and Template.
   */
	
  public int       kind          = 0;
  final static int TO_EM         = 0;
  final static int TO_EX         = 1;
  final static int TO_PT         = 2;

  public Stack[]   attribute_stack   ;   // Attribute stack
  /**
   * Local attribute values by index; null or empty means not set locally.
   */
  public String[]  attributes    =  new String[86];  // Attribute value list
	
  Box			   parent	        ;   // Parent node
  Box              backPtr       ;   //the box this box was copied from
  public Vector    children      ;   //the display children by default although there may be a separate 
                                     //logically correct content version of this being maintained as
                                     //(along with the DOM with which it is synchronized)

  public Equation   my_view       ;   // the Equation this box belongs to
  public Box        ppeer  = null   ;
  public ContentBox cpeer  = null   ;
  public          int    box_id    = 0   ;   //the index in parent
  public String   udata       = "" ;   //unicode of this Box
  private String  udata_old   = "" ;   //old unicode of this Box, it is used by
                                     //setData(), this checks the change
                                     //of udata string and saves
                                     //the FontMapper.get every time it is called

  public String   adata       = "" ;   //Actually TEXT
  ExtendedChar[]  data        = new ExtendedChar[ 0 ] ;

  protected int    left   = 0   ;   // Upper left on layout
  protected int    top    = 0   ;
  protected int    width  = 0   ;   // Width, Height
  protected int    height = 0   ;
  protected int    ascent = 0   ;   // Ascent
  protected int    descent= 0   ;   // Descent
	  public int    absleft= 0   ;   // Absolute X on screen
	  public int    abstop = 0   ;   // Absolute Y on screen
          int    baseleft = 0   ;   // left of base box (for pos reset)
          int    basetop  = 0   ;   // top of base box (for pos reset)

	  protected int    depth  = 0   ;// depth of Font

  protected Font        fn     = null;
  protected FontMetrics fm     = null;
  protected Color       fgcolor= null;
  protected Color       bgcolor= null;

  
  protected int       xheight = 0 ;
  protected boolean   italic  = false;
  protected boolean   reverse_video = false;
  protected boolean   embellished_op = false ;
  protected boolean   is_spacelike = false ;

	
  protected int semantic_type      = 0;
  protected int semantic_form      = 0;
  protected int semantic_prec      = 0;
  protected int semantic_fencetype = 0;


	protected SyntaxInfo syntax_info = null;
	public void setSyntaxInfo(SyntaxInfo inSyntax){syntax_info = inSyntax;}
	public SyntaxInfo getSyntaxInfo(){return syntax_info;}

  
  protected boolean atomic = true;   // whether it's breakable
  public int   breakLookAhead = 0;   // break look ahead
	

/****************************************************************/
/*                Debug state for Box.java                      */
/****************************************************************/
  int  	debug = 0	; // debug level
  PrintStream out =System.out;
  
/****************************************************************/
/*            Methods for Box.java                              */
/****************************************************************/
		
	void stack_init(){
		// Creates one stack per attribute index; attribute_stack must already be allocated.
		for (int i=0; i<86;i++)
			attribute_stack[ i ] = new Stack();
		attribute_stack[0].push( "X" ); //keeps the first stack from being empty
  }
	
	/**
	 * Creating a box
	 * 	
	 * 
	 */
	public Box(Equation v){
		// This is the only constructor that creates fresh attribute stacks.
		my_view = v;
		children = new Vector();
		parent   = null	;
		attribute_stack = new Stack[ 86 ];	
		stack_init();

		type = 68;
	}
	
	
	/**
	 * Creating a box 
     * takes on the attribute_stack of other
	 * 	
	 * 
	 */
	public Box( Box other ){

		// The new box shares other's stacks and names it as parent, but is not added to its
		// children; the caller must do that.
		children  = new Vector();
		parent    = other ; 
		my_view = other.my_view;
		attribute_stack = other.attribute_stack;
		makeAttributeMap();
		type        = 68;

	}

	
	/**
	 * Version of constructor without parameters, for this to work correctly
     * must call the setParent(Box p) right after constructing the object
	 * 	
	 * 
	 */
	public Box(){
		// attribute_stack stays null until the box is added to a parent or given an owner
		// document. Attribute lookups fail before then.
		children = new Vector();
		parent   = null	;
		attribute_stack = null;
		type        = 68;
	}

	/**
	 * returns the child at the specified index of this Box;
         * If the box doesn't have a  Box at the specified index,
     * null object is returned.
	 * 	
	 * @param i
	 * @return Box
	 */
	public final Box getChild( int i ){
        // Any index out of range yields null rather than an exception.
        try{
            return (Box)(children.elementAt( i ));
        }catch(Exception e){
        }
	   return null;
	}

        /**
         * returns the child at the specified index of this Box;
     * If the box doesn't have a  Box at the specified index,
     * null object is returned.
         * a ONLY for these Boxes which have two parallel versions:
         *  one for data display and another for Box logical structure
         * @param i
         * @return Box
         */
        public Box getDisplayChild( int i ){
//in most cases children is same as display children
	return getChild(i);
        }

    /**
     * inserts Box box at the index specified by index;
     *
     * each component in this vector with an index greater or equal to the
     * specified index is shifted upward to have an index one greater than
     * the value it had previously.
     *
     * The index must be a value greater than or equal to 0 and less
     * than or equal to the current size of the vector. 
     *
     * @param box the Box to be inserted
     * @param index where to insert the new component
     */
    public void insertChildAt(Box box,int index){
      int i;
      // The child takes this box's attribute stacks, and every later sibling's box_id is shifted
      // to its new index.
      box.setParent( this );
      box.attribute_stack = attribute_stack;
      box.box_id = index;
      children.insertElementAt(box,index);
      for(i = index+1;i<children.size();i++){
        Box tb = (Box)(children.elementAt(i));
        tb.box_id = i;
      }
    }

    /**
     * Appends a Box to the end of the vector.
     * @param b the box to be added
     */
    public void addChild(Box b){
      b.setParent( this );
      b.attribute_stack = attribute_stack;
      // box_id equals the index the child is appended at.
      b.box_id = children.size();
      children.addElement( b );
    }
		
    /** 
     * Removes the element at index i
     * @param i index where to remove child
     * @return Box the removed node, or null
     */
    public Box removeChildAt( int i ){
        Box retval=null,tb;
        int j;
        try {
          // An empty box prints a note and returns null. A bad index is caught, printed, and also
          // gives null. Later siblings are renumbered.
          if (children.size() <= 0){
            out.println("has no child");
            return null;
          }
          retval = getChild(i);
          children.removeElementAt( i );
          for(j = i;j<children.size();j++){
            tb = getChild(j);
            tb.box_id = j;
          }
        }catch (Exception e ) {e.printStackTrace(); } 
        return retval;
    }
    /**
     * Remove last element of vector and return it.
     * @return Box the last child. Or null if no child left.
     */
    public Box removeChild(){
        return removeChildAt( children.size()-1 );
    }
    /**
     * sets the specified Box b to be the element of this vector
     * at the specified index.
     * @param b the box to be set
     * @param i the index position of the box to be replaced
     * @return the previous box 
     */
    public Box setChild( Box b, int i ){
        Box retval=null;
        try {
          // On an empty box nothing is replaced and null is returned.
          if (children.size() <= 0){
            out.println("has no child");
            return null;
          }
          retval = (Box)children.elementAt(i);
          children.setElementAt( b, i );
          b.setParent( this );
          b.attribute_stack = attribute_stack;
          b.box_id = i;
        }catch (Exception e ) {e.printStackTrace(); }
        return retval;
      }

      private void moveTail(Box b,int from,Box to){
      /*This one is for moving all children that should be part of an
      MRow nested within a superscript or subscript example:(x)^((a+b+c)*d)
      If you hit ESCAPE when the cursor is in the subscript, then all of the
      "+c)*d)" part is in the tail and must get moved into an appropriate MRow
      within the  superscript.
            */
        Vector  tail = new Vector();
        int  i,j,k;
        Box        bi;
            j = b.getNumChildren();
            for(i = from;i<j;i++){

              bi = b.removeChild();
              bi.setParent(to);
              bi.attribute_stack = to.attribute_stack;
              tail.addElement(bi);
            }
        // Children were taken off the end, so tail holds them in reverse, and adding from its last
        // entry restores the order. With children a, b, c, d and from = 1, tail is d, c, b and the
        // target receives b, c, d.
        for(k = tail.size()-1;k>=0;k--){
          to.addChild( (Box)tail.elementAt(k));
        }
      }
	
	
    /**
     * Returns the parent Box of this Box object. If this node has no
     * parent node, null is returned.
     * @return parent the Box object, null if no parent node
     */
    public Box getParent(){
	    return parent;
    }

  /**
   * sets the parent of this Box object 
   * 
   * @param Box b parent Box
   */
  public final void setParent(Box b){
    parent = b;
  }

  /**
   * returns the back ptr of this Box object. If 
   * this node has no back pointer, null is returned.
   * @return backPtr the Box object, null if no back pointre
   */
  public Box getBackPtr(){
    return backPtr;
  }

  /**
   * returns the deep copy of this Box object.
   * @return deep copy the Box object
   */
	public Box getCopy(){
		// The runtime class needs an accessible no-argument constructor; a failure is only
		// printed.
		Box c =null;
        
		try{
		 c = (Box)getClass().newInstance();
		  }catch(Exception e){
		      out.println (e);
		      e.printStackTrace();
		   }
    // copy the attributes and other instant variables
		c.parent = parent;
		// The copy points back to its source, keeps the same parent and shares the attribute
		// stacks, but gets its own attributes array. Layout metrics, the glyph array, kind, cpeer
		// and syntax_info keep the new instance's initial values.
		c.backPtr = this;
		c.my_view = my_view;

		c.attribute_stack = attribute_stack;

		c.attributes = new String[86];
		for ( int i=0; i<86; i++ )
			c.attributes[ i ] = attributes[ i ];
			
		c.makeAttributeMap();
		

		c.udata = udata;
		c.adata = adata;
		
		c.semantic_type = semantic_type ;
		c.semantic_form = semantic_form ;
		c.semantic_prec = semantic_prec ;
		c.semantic_fencetype = semantic_fencetype ;
		c.embellished_op = embellished_op ;
		c.is_spacelike = is_spacelike ;
		
		c.reverse_video = reverse_video;

    // deepcopy children
		for ( int i=0; i<getNumChildren(); i++ ){
			// addChild reparents each child copy to c and gives it c's attribute stacks.
			c.addChild( getChild( i ).getCopy() );
		}

    return c;
  }
	
	
  /**
   * normalizes the node and all its descendants. An MRow with only
   * one child is replaced in its parent by that child; the child
   * takes over the MRow's attributes that it does not set itself.
   * @param b the Box 
   */

  public  static void normalize(Box b){
    Box    tc;
    int j,i;
    // Children are normalized first. A replacement lands at the same index, so the loop count
    // stays valid.
    for ( i=0; i<b.children.size(); i++ )
        normalize( b.getChild( i ) );
    if( b.children.size() == 1){
      if (b.getParent() != null)
           if (b.getClass().getName().equals("welmefen.schema.MRow")){
        // The class name must match exactly, so subclasses of MRow are not collapsed, and a
        // parentless MRow is kept. box_id is read before removal because removing renumbers the
        // siblings.
        i = b.box_id;
        b.getParent().removeChildAt(b.box_id); //remove MRow
        tc = b.removeChildAt(0);//remove MRow's sub(only one Box in MRow)
        // The child keeps its own non-empty attributes and takes the MRow's value for the rest.
        for(j = 0;j<86;j++){
          if(tc.attributes[j] == null || "".equals(tc.attributes[j]))
            tc.attributes[j] = b.attributes[j];
        } 
        b.getParent().insertChildAt(tc,i);
      }
    }
  }

  /**
   * Adds the string data to  string data.
   * A less important method because the Mathml representation that is
   * stored offers more information
   * @param txt the text string to be added
   */
  public void addData(String txt){
	  // Appends txt to adata as written, and to udata with each "&name;" replaced by
	  // EntityNames.get(name). For "a&alpha;b", adata grows by 9 characters, while udata gains
	  // 'a', the looked-up value and 'b'. Every '&' must be followed by a ';', or the substring
	  // call throws.
	  StringBuffer sb = new StringBuffer();
	  adata = adata +txt;
	  int p;
	  for(int j = 0;j < txt.length(); j++){
		  char c = txt.charAt(j);	
		  if (c == '&'){
			  p = txt.indexOf(';',j);
			  String val = EntityNames.get(txt.substring(j+1,p));
			  sb.append(val);
			  j = p;
		  }
		  else sb.append(c);
	  } 
	  udata = udata +(sb.toString());
  }

  /**
   * Inserts the data at specified position into adata
   * @param txt the text string to be inserted
   * @param pos the index position where txt is to be inserted
   */
  public int insertData(String txt,int pos){
    // Inserts raw text into adata and its entity-decoded form into udata, at the same offset pos
    // in both. Returns the number of decoded characters added. A lone '&' with no later ';' is
    // dropped together with the character after it.
    int p;
    StringBuffer sb = new StringBuffer();
    if(pos <=0)
      adata = txt + adata;
    else if (pos >= getDataLength())
      adata = adata + txt ;
    else
      adata = adata.substring(0,pos) + txt +adata.substring(pos);

	  for(int j = 0;j < txt.length(); j++){
		  char c = txt.charAt(j);	
		  if (c == '&'){
			  p = txt.indexOf(';',j);
			  if (p > -1){
			    String val = EntityNames.get(txt.substring(j+1,p));
			    sb.append(val);
			    j = p;
			  }
			  else j++;
		  }
		  else sb.append(c);
	  } 
    // getDataLength() reads udata, which is still unchanged at this point, so these tests see the
    // same length as the ones above.
    if(pos <=0)
      udata = sb.toString() + udata;
    else if (pos >= getDataLength())
      udata = udata + sb.toString() ;
    else
      udata = udata.substring(0,pos) + sb.toString() +udata.substring(pos);

    return sb.length();
  }

	/**
	 * Sets the data
	 * 
	 * @param txt
	 */
	public void setAData(String txt){
		adata = txt ;
	}

	/**
	 * Sets the Unicode data
	 * @param uTxt
	 */
	public void setUData(String uTxt){
		udata = uTxt ;
	}


	/**
	 * Maps the unicode data to the array of font characters
	 */
	public void setData(){

		// this checks the change of udata string and saves
        // the FontMapper.get every time it is called
	   if(udata.length() != data.length || !udata_old.equals(udata)){ 
		// The glyph array holds one FontMapper glyph per udata character. Below, atomic is only
		// ever cleared, so a box that once held 11 glyphs stays breakable after shrinking.
		data = new ExtendedChar[ udata.length() ];

		for(int j = 0;j < udata.length(); j++)
			data[ j ] = FontMapper.get( udata.charAt(j) );
			udata_old = udata;
		}

		// If we have more than 10 characters, we will break the Box
		if ( data.length > 10) atomic = false;
	}

  /**
   * Deletes one data
   * @param i the i index position of the txt to be deleted
   */
	public boolean remove_datum(int i){
		// Removes the i-th character from udata and the glyph array, and the matching source from
		// adata, where an entity reference "&name;" counts as one character. For adata "x&alpha;y"
		// and i = 2, the walk skips 'x' and the reference to reach k = 8, and adata becomes
		// "x&alpha;". The glyph array must already match udata, as setData leaves it. Returns
		// false when i is past the end of udata.
		if(udata.length() <= i)return false;
		ExtendedChar[] newdata = new ExtendedChar[data.length-1];
		System.arraycopy(data,0,newdata,0,i);
		System.arraycopy(data,i+1,newdata,i,data.length - 1 - i);
		data = newdata;
		
		String newudata = udata.substring(0,i);
		udata = newudata+udata.substring(i+1);
		int k=0,nl;
		for(int j = 0;j < i; j++){
                    if(adata.charAt(k) == '&') k = adata.indexOf(';',k);
                    k++;
                }
                if(adata.charAt(k) == '&') nl = adata.indexOf(';',k); else nl = k;
		newudata = adata.substring(0,k);
		adata = newudata+adata.substring(nl+1);
		return true;
	}

  /**
   * Layout metrics of this Box
   */
  public final int getLeft(){	 return left;  }
  public final int getTop(){ 	 return top;   }
  public final int getWidth(){ return width;   }
  public final int getHeight(){ return height; }
  public final int getAscent(){ return ascent; }
  public final int getDescent(){ return descent; }
  public final int getXHeight(){ return xheight;}
	
  public final int getNumChildren(){ return children.size(); }
  /**
   * A box with children counts as a single position, whatever its udata holds.
   */
  public final int getDataLength(){
    if(children.size() > 0) return 1;
    return udata.length();
  }
	
  public final Color getFG(){ return fgcolor; }
  public final Color getBG(){ return bgcolor; }

  public final int getBoxID(){ return box_id; }
  public boolean isItalic(){ return italic; }
  public boolean isAtomic(){ 
	  return atomic;
  }

  public boolean isEmbellishedOp(){ return embellished_op; }
  public boolean isSpaceLike(){ return is_spacelike; }
  public boolean getReverseVideo(){ return reverse_video;}
  
  public boolean isAFence(){return semantic_type==  6;}
  public boolean isLFence(){return semantic_type==  2;} 
  public boolean isRFence(){return semantic_type==  3;} 

  public boolean isOperand(){ return semantic_type == 5; }  
  public boolean isOperator(){ return semantic_type == 1; }  
  

  public int getNumDisplayChildren(){return children.size();}

  public final void  setLeft(int o){ left = o;  }
  public final void  setTop(int o){ top = o;   }
	

  public final void  setAttribute( int idx, String val ){
    Node              n;
    boolean           done = false;
    MathMLDOMAttribute      a;
    String            name;

    // idx must be a valid index, because the name lookup below indexes attribute_names directly. A
    // map entry with the same name is replaced; otherwise the new one is appended.
    if(idx > -1) attributes[idx] = val;
    name = AttributeConstants.attribute_names[idx];
    a = new MathMLDOMAttribute(my_view,this,name,idx); 
    a.setValueOnly(val); 
    if(attribute_map == null) makeAttributeMap();
    Vector v = attribute_map.map;
    for(int i = 0; i < v.size() && !done; i++){
      n = (Node)v.elementAt(i);
      if(n != null && n.getNodeName().equals(name)){
        v.setElementAt(a,i);
        done = true;
      }
    }
    if(!done){
      v.addElement(a);
    }
  }

  public final void  setAttributeVec(String[] vec){
    // The array is kept, not copied, and the map is rebuilt from it.
    attributes = vec;
    makeAttributeMap();
  }
  public final String[] getAttributeVec(){  return attributes; }

  public void setReverseVideo(boolean rv) { 
    reverse_video = rv;
    // The source of a copy is updated too, but only when syntax_info is set.
    if(backPtr != null && syntax_info != null)
      backPtr.setReverseVideo(rv); 
  }
	

  /**
   * widen the width by the widths of chars in [0 ~ (s-1)]
   */
  public final int getDataWidth( int s ){
    // Sums glyph widths for the first s glyphs. The first glyph uses advance plus left side
    // bearing, unless it is the only glyph. The last glyph of the data uses its full width, and
    // the rest use their advance. For three glyphs and s = 2 that is advance0 + lsb0 + advance1.
    // Any s outside 0..data.length gives 0.
    int w = 0;

    if ( s <= data.length && s >= 0 ){
      for( int i = 0; i < s; i ++ ){
        if ( i == 0 ){
          if ( data.length > 1 )
            w +=  data[ i ].getAdvance() + data[ i ].getLSB();
          else w +=  data[ i ].getWidth();
        }
        else if ( i == data.length - 1 )
          w +=  data[ i ].getWidth();
        else  w +=  data[ i ].getAdvance();
      }
    } else 
			return 0; 
	
    return w;
  }

  
  /**
   * Builds an MTable from the selection in this table: first whole rows, then whole columns, then
   * the bounding rectangle of the selected cells. With rem the selection is removed from this
   * table; otherwise copies are taken. Returns null when no cell is selected. The 1000 and -1
   * starting values mean nothing has been found yet.
   */
  Box processMatrixSelection(boolean rem){
  	int min_children = 1000, min_cols = 1000, max_cols = -1,
  		min_rows = 1000, max_rows = -1;
        int j;
  	MTable Table = null;
        boolean Side;
        
        // Rows are scanned from the bottom and inserted at index 0, so the new table keeps their
        // order. A row with no cells leaves Side true and is taken as wholly selected.
        for (int i=this.getNumChildren()-1;i>=0;i--){
          Box child = this.getChild(i);
          Side = true;
          // min_children limits the column pass to columns that every row has.
          if (child.getNumChildren() < min_children) min_children = child.getNumChildren();
          //determine if a whole row is selected
          for (j=0;j<child.getNumChildren();j++){
            if (child.getChild(j).getReverseVideo()){
              min_cols = (j < min_cols) ? j : min_cols;
              min_rows = (i < min_rows) ? i : min_rows;
              max_cols = (j > max_cols) ? j : max_cols;
              max_rows = (i > max_rows) ? i : max_rows;
              Side &= true;
            }else
              Side = false;
          }
          if (Side) { 
            if (Table == null) Table = new MTable(this);
            if (rem)
              Table.insertChildAt(this.removeChildAt(i),0);
            else
              Table.insertChildAt(this.getChild(i).getCopy(),0);
          }
        }
        if (Table != null){ 
          my_view.root.clearSelection();
          // The saved cursor is the top-left selected cell.
          Table.savedCursorLeft = min_cols;
          Table.savedCursorTop  = min_rows;
          return Table;
          }

  	//no whole rows selected, try for some columns
        for (int i=min_children-1;i>=0;i--){
          // Columns are scanned right to left and inserted at index 0, for the same ordering
          // reason as the rows.
          Side = true;
          for (j=0;j<this.getNumChildren();j++){
            Side &= this.getChild(j).getChild(i).getReverseVideo();
          }
          if (Side){
            if (Table == null) {
              Table = new MTable(this);
              for(int k=0;k<this.getNumChildren();k++)
                Table.addChild(new MTr(Table));
            }	    		    			
            for (int k=0; k < this.getNumChildren(); k++)
              if (rem)
                Table.getChild(k).insertChildAt(this.getChild(k).removeChildAt(i),0);
              else
                Table.getChild(k).insertChildAt(this.getChild(k).getChild(i).getCopy(),0);
            
          }
        }
	
        if (Table != null){
          Table.savedCursorLeft = min_cols;
          Table.savedCursorTop  = min_rows;

  	  return Table;
        }
        
  	//no whole columns selected either, try for some cells
  	if (min_cols < 1000){ 
          // The cell pass takes the whole rectangle from min_rows/min_cols to max_rows/max_cols,
          // including unselected cells inside it. The table gets max_rows - min_rows + 1 rows.
          if (Table==null) {
            Table = new MTable(this);
            for(int k=0;k<=max_rows-min_rows;k++)
              Table.addChild(new MTr(Table));
          }
          for(int k=min_rows;k<=max_rows;k++){
            for (j=min_cols;j<=max_cols;j++){
              if (rem){
                // A removed cell is replaced by an MTd holding a new Template, which becomes the
                // current template, so the source table keeps its shape. This path requires
                // my_view to be an EEquation.
                Box mtd = new MTd(this.getChild(k));
                Template t = new Template(mtd);
                mtd.addChild(t);
                ((EEquation)my_view).addTemplate(t);
                ((EEquation)my_view).setCurrentTemplate(t);
                Box removed = this.getChild(k).setChild(mtd,j);
                Table.getChild(k-min_rows).addChild(removed);
              }else{
                Table.getChild(k-min_rows).addChild(this.getChild(k).getChild(j).getCopy());
              }
            }
          }
          Table.savedCursorLeft = min_cols;
          Table.savedCursorTop  = min_rows;

  	  return Table;
        }
        return null;
      }

  
    /**
     * This method removes a selection from the tree and returns it
     * This is used for the function of cutting items from an expression
     * 
     * The algorithm works like this:
     * if you've got a child that's selected , return it as removed
     * if not, iterate over the children of the current box and when
     * you find a box that "hasSelected", return that box as selected
     * 
     * @return Box the selected Box
     */
  
    public Box cutSelected(){  
      // A selected box detaches itself from its parent and is returned whole. A selected root with
      // no parent falls through to its children.
      int i,j;
      java.util.Vector children_to_remove = new Vector();
      Box b;
      if (this.getReverseVideo() && (this.getParent() != null))
        return this.getParent().removeChildAt(this.box_id); 

      if (this instanceof MTable){
        Box temp = processMatrixSelection(true);
        if (temp != null) return temp;
      }

      j = this.getNumChildren();
      // Children are visited from last to first because each selected child removes itself from
      // this box, which shifts only later indices. children_to_remove therefore fills in reverse,
      // and j ends at the lowest index cut.
      for (i=this.getNumChildren()-1;i>=0;i--){
  	if ((b = this.getChild(i).cutSelected()) != null){
          children_to_remove.addElement(b);
          j = i;
      	}
      }
      if (children_to_remove.size() > 0){
        if (children_to_remove.size() > 1){
          MRow sel = new MRow(this);
          // Adding from the end restores document order, and sel.box_id records where the cut
          // started.
          for (i=children_to_remove.size()-1;i>=0;--i)
    		{
            sel.addChild((Box)children_to_remove.elementAt(i));
          }
          sel.box_id = j;
  	  	return sel;
  		}else
        return (Box)children_to_remove.elementAt(0);
      }
      return null;
    }
	
	
    /**
     * This method returns a copy selection.
     * This is used for the function of copying items from an expression
     * 
     * @return Box the selected Box
     */
  
    public Box copySelected(){  
      if (this.getReverseVideo()) return this.getCopy(); 
  	  // For an MTable only processMatrixSelection is consulted; its cells are not searched any
  	  // further.
  	  if (this instanceof MTable){
        Box temp = processMatrixSelection(false);
  	    if(temp != null) return temp;
  	  }else{
        Box copy;
  	  	// Copies of selected descendants are gathered in a temporary MRow. When there is a single
  	  	// result, it is returned without the wrapper.
  	  	Box parent = this.getParent();
        if (parent == null) parent = this;
        copy = new MRow(parent);
        Box b;
  	  	for (int i=0; i < this.getNumChildren();i++){
        if ((b = this.getChild(i).copySelected()) != null){
          copy.addChild(b);
  	  		}
  	  	}
  	  	if (copy.getNumChildren() > 0){
  	  		if (copy.getNumChildren() > 1)
  	  			return copy;
  	  		else
  	  			return copy.removeChild();
  	  	}
      }	
      return null;
    }
	
  /**
   * This method clears any selection that this expression might currently have.
   * Specifialized in some subclasses
   */
  public void clearSelection(){  
    int i;
    this.setReverseVideo(false);
    for (i=0; i < children.size();i++)
      this.getChild(i).clearSelection();
    // Every node in the subtree also resets the view's selection state.
    my_view.haveSelection = false;
    my_view.leftmostSelection  = null;
    my_view.rightmostSelection = null;
  }
  
  /**
   * This method prints out the current data starting from this node
   * Specifialized in some subclasses
   */
  public void print(String ind,OutputHandler out){
    printSelected(ind,out,false,false,"",true);
  } 

  /**
   * This method prints out the current data starting from this node
   * with an optional namespace declaration and prefix
   * Specifialized in some subclasses
   */
  public void print(String ind,OutputHandler out, boolean xmlns, String prefix){
    printSelected(ind,out,false,xmlns,prefix,true);
  } 

 
  public void printSelected(String s,OutputHandler out_strm){
    printSelected(s,out_strm,true,false,"",true);
  } 

  public void printSelected(String s,OutputHandler out_strm, boolean sel){
    printSelected(s,out_strm,sel,false,"",true);
  } 

  /**
   * Unlike the other overloads, this one passes allchild as false.
   */
  public void printSelected(String s,OutputHandler out_strm, boolean sel,boolean xmlns, String prefix){
    printSelected(s,out_strm,sel,xmlns,prefix,false);
  } 

  public void printSelected(String s,OutputHandler out_strm, boolean sel,boolean xmlns, String prefix,boolean allchild){
    printSelected(s,out_strm,sel,xmlns,prefix,allchild,0);
  } 
	
  /**
   * With sel set, an unselected box prints nothing itself and passes the call to its display
   * children, so only selected subtrees are written. With allchild, a content peer that is
   * attached or non-empty is printed in place of this box.
   */
  public void printSelected(String s,OutputHandler out_strm, boolean sel,boolean xmlns, String prefix,boolean allchild, int level){
    Box t;
    String ss;
  		  
    if(((sel) && (!reverse_video))){
      for(int i=0;i < getNumDisplayChildren();i++){
        t = getDisplayChild(i);
        t.printSelected(s,out_strm,sel,xmlns,prefix,allchild,level);
      }
      return;
      }
    if(allchild && cpeer != null && (cpeer.getParent()!=null || cpeer.getNumChildren()>0)){
      cpeer.printSelected(s, out_strm,sel,xmlns,prefix,allchild,level);
    }else 
    if (children.size()==0){
      ss = s + make_head(xmlns,prefix)+"</"+make_tag(prefix) + ">";
      out_strm.println(ss);
      }
	else{
    	  ss = s + make_head(xmlns,prefix);
    	  out_strm.println(ss);
    	  String ind = s + "  ";    		
          for(int i=0;i < getNumChildren();i++){
    		  t = getChild(i);
    		  t.printSelected(ind,out_strm,sel,xmlns,prefix,allchild,level);
    	  }
		  ss = s + "</"	+make_tag(prefix) + ">";
		  out_strm.println(ss);
	}
  }

  /**
   * This method retrives MathML tag (to make head)
   */
  public String make_head(){ return make_head(false,""); }
  /**
   * Attributes are written in index order, skipping null and empty values. Only the plain Box root
   * gets the namespace declaration.
   */
  public String make_head(boolean xmlns, String prefix){
    String head = "<"+make_tag(prefix);
    if(getClass().getName().equals("welmefen.schema.Box") && xmlns)
      if(!"".equals(prefix)) 
      head=head+" xmlns:"+(prefix.endsWith(":") ? prefix.substring(0,prefix.length()-1) : prefix)+"='http://www.w3.org/1998/Math/MathML' ";
      else head=head+" xmlns='http://www.w3.org/1998/Math/MathML' ";
	
    for(int j=0;j<86;j++)
      if(attributes[j] != null && !attributes[j].equals(""))
        head=head+ " " + AttributeConstants.attribute_names[j] + 
          "='"+attributes[j]+"'";
    return head+">";
  }

  /** make MathML tag  
   * @param p XMLNS prefix
   */ 
  public String make_tag() { return make_tag(""); }
  /**
   * A prefix gets a ':' appended if it lacks one. The tag is the class name without
   * "welmefen.schema." (14 characters), lowercased: MRow with prefix "m" gives "m:mrow". The plain
   * Box is written as the math element.
   */
  public String make_tag(String p){
    String name = getClass().getName();
    if(!"".equals(p) && p.charAt(p.length()-1) != ':') p= p+":";
    return (name.equals("welmefen.schema.Box"))?( p+ "math" ):(p+ name.substring( 14 ).toLowerCase()) ;
  }

  /** retrive data in unicode format
   * @param chars 2 for unicode, 1 for numeric character references
   * return String unicode string
   */
  public String unicodeData(int chars) {
    // chars 2 gives udata. chars 1 gives udata with every character outside 0x21..0x7f, space
    // included, written as a four-digit hex reference such as "&#x03b1;". Any other value gives
    // adata.
    if(chars == 2)
      return udata;
    else 
    if(chars == 1){
      String mdata="";
      char c;
      for(int i=0;i<udata.length();i++)
        if((c = udata.charAt(i)) > 0x20 && c < 0x80)
          mdata=mdata+udata.charAt(i);
      else{
        String hex = "0000"+Integer.toHexString(c);
        hex = hex.substring(hex.length()-4);
        mdata += "&#x"+ hex +";";
      }
      return mdata; 
      }
    else return adata;
    }

  /** 
   * if running on Microsoft VM, it could not handle 
   * with unicode, if there are some unicode character
   * this fuction return true.
   */
  protected boolean unicodeCheck(){
    // Returns true only when the vendor check matches and udata holds a character outside
    // 0x21..0x7f.
    char c;
    if(System.getProperty("java.vendor").toLowerCase().startsWith("microsoft"))
      for(int i=0;i<udata.length();i++)
        if((c = udata.charAt(i)) > 0x20 && c < 0x80){
          continue;
          }
        else
        return true;
    return false;
  }
  /**
   * This method prints out the current data starting from this node
   * Specifialized in some subclasses
   */
  public void printDebug(OutputHandler out_strm){ printDebug("",out_strm); } 
  public void printDebug(String s, OutputHandler out_strm){
    String ss;
    Box t;
    if (children.size()!=0){
	  ss = s + make_head() + otherstuff();
	  out_strm.println(ss);
	  String ind = s + "  ";
	  for(int i=0;i<getNumChildren();i++){
	    t = getChild(i);
	    t.printDebug(ind,out_strm);
	      }
	  ss = s + "</"+make_tag("") + ">";
	  out_strm.println(ss);
	  return;
    }
      // Only MI, MN, MO and MS leaves print their text between tags; other leaves print a closing
      // tag alone.
      if( getClass().getName().equals("welmefen.schema.MI") || getClass().getName().equals("welmefen.schema.MN")||
	  getClass().getName().equals("welmefen.schema.MO") || getClass().getName().equals("welmefen.schema.MS")){
        ss = s + make_head()+adata+"</"+make_tag() + "> " + otherstuff();
	out_strm.println(ss);
      }else
	if(children.size() == 0){
	  ss = s + "</"+make_tag("") + "> " + otherstuff();
	  out_strm.println(ss);
        }
    }

  /**
   * This method prints out the data starting   node
   * Specifialized in some subclasses  (for Debug)
   */
  public void printDebug(){ printDebug(""); } 
  public void printDebug(String s){

    Box b;
    int i;
    String mt = getClass().getName();
    String mtag  = mt.substring(14);
    if(children.size() == 0){
      System.out.print(s+"<"+this);
      if(!"".equals(adata))
        System.out.print(" ["+adata+"]");
      if(this instanceof ContentBox)
        out.println(" "+((ContentBox)this).name+"> " + otherstuff());
      else
        out.println("> " + otherstuff());
      }
    else{
    System.out.print(s+"<"+this);
      if(!"".equals(adata))
        System.out.print(" ["+adata+"]");
      if(this instanceof ContentBox)
        out.println(" "+((ContentBox)this).name+"> " + otherstuff());
      else
        out.println("> " + otherstuff());
      String ns = s+"  ";
      for(i = 0;i<getNumDisplayChildren();i++){
        b = (Box)getDisplayChild(i);
        b.printDebug(ns);
      }
      out.println(s+"</"+mtag+">");
          }
      }

      /**
       * Extra debug information, empty here
       */
      private String otherstuff(){return ""; }
      

      /**
     * This method paints into a graphics context a rectangle around 
     * the layout box determined during layout
     * 
     * 
     * @param 	g - Graphics context
     * @param 	ofx - X Offset
     * @param 	ofy - Y Offset
     * @param 	style - selects the color of the rectangle
     * 
     */
      public void diagnostic(Graphics g,int ofx, int ofy,int style){
        int x = ofx + my_view.offsetx;
        int y = ofy + my_view.offsety;
        // Draws only when debug exceeds 1 and prints metrics when it exceeds 2; debug starts at 0.
        if (debug > 1){
          switch (style){
            case 0  : g.setColor(Color.black); break;
            case 1  : g.setColor(Color.red); break;
            case 2  : g.setColor(Color.green); break;
            case 3  : g.setColor(Color.blue); break;
            case 4  : g.setColor(Color.white); break;
            default : g.setColor(Color.black);
          }
          g.drawLine(x + left,y+top,x + left + width,y+top);  //top
          g.drawLine(x + left + width,y+top,x + left + width,y+top+height);  //right
          g.drawLine(x + left + width,y+top+height,x + left,y+top+height); //bottom
          g.drawLine(x + left,y+top+height,x + left,y+top); //left
          if (debug > 2){
            System.out.println("-----------------------------------------");
            System.out.print(getClass().getName());
            System.out.print(" nchld = "+children.size());
            System.out.print(" left = "+left);
            System.out.print(" baseleft = "+ofx);
            System.out.println(" ofx = "+my_view.offsetx);
            System.out.print("width = "+width);
            System.out.print(" height = "+height);
            System.out.print(" ascent = "+ascent);
            System.out.println(" descent = "+descent);
          }
          g.setColor(Color.black);
        }
      }

		/**
     * This general method does the layout of a Box
     * <br> First it sets up a couple of things
	 * <br> Layout is a two pass process:
     * <br> (1) size() method will be called first. Its primary 
     *     purpose is to determine the sizes and baselines 
     *     of each of the boxes.
     * <br> (2) position() method will then be called to position all 
     *     of the boxes that make up the expressions. 
     *
     * 
     */
		
	public void layout(){
			
	   // height is left for size() to set. size() must run before position(), which reads the
	   // ascent it computes.
	   left = 0; top = 0; width = 0; ascent = 0; descent = 0;
       embellished_op = false; is_spacelike = false;
 	   size();
	   position();
	   
	}
	
	/**
     * This general method does the layout of a Box
     * <br>Should be specialized in the subclasses, in most cases, set ascent,descent,width,height
     * <br>The general case does a left to right ordering of contained Boxes
     */
	public void size(){
	   // Colors are resolved before the font. Width is added onto the value layout() reset, so
	   // size() should run through layout().
	   bgcolor = resolveColor(17);
	   fgcolor = resolveColor(4);
	   setfont(depth);

	   Box b;
	   int nchld = children.size();
	   // Starting descent at -1000 lets the first child's descent win even when it is negative; a
	   // leaf keeps 0.
	   if(nchld > 0) descent = -1000;
	   for (int i=0;i<nchld;i++){
      b = (Box)(children.elementAt(i));
      // Children start from this box's depth before laying out.
      b.depth = depth; // set default depth for children
		  b.layout();
		  if (ascent < b.getAscent())
			 ascent = b.getAscent();
		  if (descent < b.getDescent())
			 descent = b.getDescent();
		  width = width + b.getWidth();
	   }
	   // For children with ascents 10 and 12, descents 3 and 5, and widths 20 and 7, this box gets
	   // ascent 12, descent 5, height 17 and width 27.
	   height = ascent + descent;
	}
		
	/**
     * This method is the same for all expressions when a box is layed out
     * left is incremented the left by the bounding box values
     */
	public void position(){
	   // Children sit side by side on a shared baseline. In the example in size(), their lefts are
	   // 0 and 20 and their tops 2 and 0.
	   int l = 0;
	   Box b;
	   int nchld = children.size();	
	   for (int i=0;i<nchld;i++){
		  b = (Box)children.elementAt(i);
		  b.setLeft(l);
		  b.setTop(ascent - b.getAscent());
		  l+= b.getWidth();
	   }
	}

/**
 * This method increases ascent and descent 
 * so the embellished operator at least as large as the equation.
 * (Operator may be over/under/above, etc.)
 */
   public boolean stretchTo(int w,int h){

	   // Only embellished-operator children are stretched, and this box's ascent and descent only
	   // grow.
	   Box 						b;
	   boolean 					stretched = false;
	   int 						i;

       int nchld = children.size();
	   for (i=0;i<nchld;i++){
		  b = (Box)children.elementAt(i);

		  if (b.embellished_op){ //here will search the specified MO
		     //stretch self!
  		     stretched |= b.stretchTo(w,h);
			 if (ascent < b.getAscent()) ascent = b.getAscent();
			 if (descent < b.getDescent()) descent = b.getDescent();
			 // stretched is cumulative, so once any child has stretched, every later MO child is
			 // flagged as well.
			 if(stretched && b instanceof MO) {
				 ((MO)b).noLayout=true; //stretched by here
			 }
	  	  }
	  	}
		height = ascent + descent;
		
		return stretched;
	}
		
/**
 * This method increases width 
 * so the embellished operator at least as large as the equation.
 * (Operator may be over/under/above, etc.)
*/

	public boolean widthTo(int w){
		boolean stretched = false;
		Box b;
	
        int nchld = children.size();
		for (int i=0;i<nchld;i++){
			b = (Box)children.elementAt(i);
			if (b.embellished_op){
				
			   stretched |= b.widthTo(w);
			   // As in stretchTo, the flag is cumulative over the children.
			   if(stretched && b instanceof MO) 
				  ((MO)b).noLayout=true; //stretched by here
			}
		}
			
		return stretched;
	}	


  public void paint(Graphics g,int ofsx,int ofsy){
    int        b_ps = 0;
    boolean    did_br = false;

    paintBackground(g,ofsx,ofsy);

    // With line breaking, a background that differs from the parent is painted again on each
    // continuation line.
    if (MStyle.allowForcedBreaks || my_view.linebreak){
      if (needBGPaint()){
        b_ps = ofsy + top + my_view.offsety;
        int w = my_view.getDisplayWidth();
        int start = ofsx + left + my_view.offsetx + width - w ;
        // Each pass moves down one line of root height plus 5 and removes one usable line width,
        // the display width minus the indent. With a right edge of 900, a display width of 400 and
        // an indent of 20, start goes 500, 120, -260: two extra strips.
        while(start > 0){
          b_ps = b_ps + 5 + my_view.root.getHeight();
          rvPaint(g,0,b_ps,w,height);
          start = start - (w-my_view.indent);
          did_br = true;
          }
      }
      // The non-short-circuit | makes sure the children are painted even when did_br is already
      // true.
      if(did_br | paintBreakingChildren(g,ofsx,ofsy,0,
				       children.size(),b_ps))
        paintCleanup(g,ofsx +left+my_view.offsetx+width,
		     ofsy +top+my_view.offsety,
		     my_view.getSize().width,height);
      } 
    else
      for (int i=0;i<children.size();i++){
  	Box b2 = (Box)(children.elementAt(i));
	  b2.paint(g,ofsx + left,ofsy + top);
      }	

    // The absolute position is stored after the children are painted.
    absleft = ofsx + left;
    abstop  = ofsy + top;
  }

  boolean paintBreakingChildren(Graphics g,int ofsx,int ofsy,
			     int start,int stop,int b_ps){
    boolean    did_br = false;
	
    int line_length = my_view.getDisplayWidth();

    for (int i=start;i<stop;i++){ 
      // Offsets and the break count are saved before each child, so its paint can be rolled back
      // if it crosses a line break.
      int ofx = my_view.offsetx;// remember for
      int ofy = my_view.offsety;// removal of any
      int s   = my_view.breaks.size();// linebreaks
      //pass on the break value of this or preceeding box
      int own_breakLookAhead = ((Box)(getChild(i))).breakLookAhead;

      // paint the chld inside the parent
      Box  b  = (Box)(getChild(i));
      b.paint(g,ofsx + left,ofsy + top);
			
      // When the child wrapped past b_ps, the background is filled on each line it covered. Then
      // the offsets and the breaks it added are rolled back, and the child is painted again over
      // the fill with its own look-ahead.
      if ((MStyle.allowForcedBreaks || my_view.linebreak) && 
	  b_ps < my_view.offsety && needBGPaint()){
	Color mc = bgcolor;
	if (mc != null){
	  if (reverse_video) g.setColor(fgcolor);
	  else g.setColor(bgcolor);
	}else{
	  if (reverse_video)g.setColor(Color.black);
	}
	int bs = ofsy + top + ofy ;
	while(bs <= b_ps){
	  g.fillRect(ofsx + left + ofx + b.getLeft(),
		     bs,line_length ,height);
	  bs = bs + 5 + my_view.root.getHeight();
	}
	while(b_ps < my_view.offsety){
	  b_ps = b_ps + 5 + my_view.root.getHeight();
	  int ix = 0;
	  // ix ends at the last break whose absolute value exceeds the child's absolute left.
	  for(int cl = 0;cl<my_view.breaks.size();cl++){
	    if(b.absleft <Math.abs(((Integer)
				    my_view.breaks.elementAt(cl)).intValue()))
	      ix=cl;
	  }
	  if(((Integer)my_view.breaks.elementAt(ix)).intValue()<0){
	    g.fillRect(0,b_ps,line_length,height);
	  } else g.fillRect(0,b_ps,line_length,height);
	  did_br = true;
	  }
	my_view.offsetx = ofx;
	my_view.offsety = ofy; //restore offsets from the break pipeline
	for(int cl = my_view.breaks.size()-1;cl >= s;cl--)
	  my_view.breaks.removeElementAt(cl); 
	b.setLookAhead(own_breakLookAhead);
	b.paint(g,ofsx + left,ofsy + top);
	}
      }
    return did_br;
  }

  void paintCleanup(Graphics g,int x, int y, int w,int h){
		
    // Nothing is filled when the parent has the same background and reverse state. The compared
    // color must not be null.
    Box bb = getParent();
    Color p = (bb==null)?bgcolor:bb.bgcolor;
    Color q = (bb==null)?fgcolor:bb.fgcolor;
    boolean rvp = (bb==null)?reverse_video:
      (bb.reverse_video);
    if (p.equals(bgcolor) && rvp == reverse_video
	&& bb!=null) return;
									  
    if (bb!=null){
      if (rvp) g.setColor(fgcolor);
      else g.setColor(p);
    }else{
      if (rvp)
	g.setColor(p);
    }
    g.fillRect(x,y,w,h);
  }

  public boolean needBGPaint(){
    boolean rvp;
    Color p;
    // Requires bgcolor to be set; a missing parent color falls back to this box's own. An MAction
    // parent always forces a background paint.
    p = (parent==null)?bgcolor:((parent.bgcolor==null)?bgcolor:parent.bgcolor);
    rvp = (parent==null)?false:(parent.reverse_video);
    if ((!p.equals(bgcolor)) || reverse_video != rvp || parent instanceof MAction){
    	return true;
    }
    return false;
  } 
 
  public void paintBackground(Graphics g,int ofsx,int ofsy){
     rvPaint(g,ofsx + left + my_view.offsetx,ofsy + top + my_view.offsety,width, height);
  } 
 
  void rvPaint(Graphics g, int dx, int dy, int w,int h){
    if (needBGPaint()){
      Color mc = bgcolor;
      if (mc != null){
        if (reverse_video) g.setColor(fgcolor);
        else g.setColor(bgcolor);
      }else{
        if (reverse_video)g.setColor(Color.black);
      }
      g.fillRect(dx,dy,w,h);
    }
  } 

  public void setLookAhead(int i){
    // Applies to the whole subtree.
    breakLookAhead = i;
    for(int j=0;j<children.size();j++)
    (getChild(j)).setLookAhead(i);
  }
  

  /***************************************************************/
  /*                        Other....                            */
  /***************************************************************/

 /**
  * Returns the value of an attribute: the local value if set,
  * otherwise the value on top of the attribute stack, otherwise
  * the default value
  *
  * @param n - index of the attribute
  */

  public  String getAttributeString( int n ){
  // Lookup order is the local non-empty value, then the stack top, then the default. The default
  // is used only when the stack is empty. The value is returned with its stored case; only
  // surrounding whitespace is trimmed.
  String a = null;

  if ( attributes[ n ] != null && attributes[ n ].length() > 0 ){
    a = attributes[ n ];
  }else{
    try{
       a = (String) attribute_stack[n].peek();
    }catch ( EmptyStackException e ){
       return AttributeConstants.defaultValue[ n ]; 
      }
    }

  if (a != null) a.toLowerCase();

  return a.trim();
}

	
  /**
  * Returns the value on top of the attribute stack, ignoring the
  * local value, or the default value if the stack is empty
  * @param n - index of the attribute
  */

	public  String getDefaultAttributeString( int n ){
	  // Ignores the local value; the stack and default rule is the same as in getAttributeString.
	  String a = null;

	    try{
	       a = (String) attribute_stack[n].peek();
	    }catch ( EmptyStackException e ){
	       return AttributeConstants.defaultValue[ n ]; 
	      }

	  if (a != null) a.toLowerCase();

		return a.trim();
	}
	
  /**
   * This method retrieves the locally set value of attribute
   * by index
   * @param n - index of the attribute
   */	
		
  public   String getRawAttribute(int n) {
    return attributes[n];
  }
	
  /**
   * This method retrieves the value of attribute
   * by index
   * It will automatically process units, etc. 
   * @param n - index of the attribute
   */

  public   String getAttributeByIndex(int n) {
    String a = getAttributeString(n);
    if(AttributeConstants.hasUnits[n] == 'v')
      a = processUnits(a,TO_EX,n);
    else if(AttributeConstants.hasUnits[n] == 'h')
      a = processUnits(a,TO_EM,n); 
    else if(AttributeConstants.hasUnits[n] == 'p')
      a = processUnits(a,TO_PT,n); 
    return a;
  }
	
  /** 
   * This method retrieves the value of attribute on top of the
   * stack by index
   * It will automatically process units, etc.
   * @param n - index of the attribute
   */
  public String getDefaultAttribute(int n) {
    String a = getDefaultAttributeString(n);
    if(AttributeConstants.hasUnits[n] == 'v')
      a = processUnits(a,TO_EX,n);
    else if(AttributeConstants.hasUnits[n] == 'h')
      a = processUnits(a,TO_EM,n);
    else if(AttributeConstants.hasUnits[n] == 'p')
      a = processUnits(a,TO_PT,n);
    return a;
  }
	
	
  /**
   * Sets the font according to fontname, ...
   * @param d the font's depth
   */
  public void setfont( int d ){ 
    depth 	= resolveDepth(d);
    int pt	= my_view.standardPointsize( depth );
    set_font_internal(pt);
  }
  public void setrawfont(int i){
    set_font_internal(i);
  }

  /**
   * Chooses family, weight and style, then the font, metrics and x-height. A variant value, local
   * or inherited, fixes all three, and an unknown variant leaves them null. Without a variant, the
   * inherited family, weight and style are used, falling back to their defaults.
   */
  private void set_font_internal( int pt){
		
    String	family = null, weight = null, style = null ;
    int		style_n = 0 ;
	  char c = 'a';
    String	variant = attributes[ 82 ];
    if (variant == null || variant.length() == 0){
      try{
        variant = (String) attribute_stack[82].peek();
      }catch ( EmptyStackException e ){
        variant = "";
      }
    }
    if (variant != null && variant.length() > 0 ){
      if ( "normal".equals( variant ) ){
	family = "TimesRoman";
	weight = "";
	style = "normal" ;
      }
      else if ( "bold".equals( variant ) ){
	family = "TimesRoman";
	weight = "bold"; 
	style = "normal" ;
      }
      else if ( "italic".equals( variant ) ){
	family = "TimesRoman";
	weight = "normal"; 
	style = "italic" ;
      }
      else if ( "bold-italic".equals( variant ) ){
	family = "TimesRoman";
	weight = "bold"; 
	style = "italic" ;
      }
      else if ( "sans-serif".equals( variant ) ){
	family = "Helvetica";
	weight = "normal"; 
	style = "normal" ;
      }
      else if ( "bold-sans-serif".equals( variant ) ){
	family = "Helvetica";
	weight = "bold"; 
	style = "normal" ;
      }
      else if ( "sans-serif-italic".equals( variant ) ){
	family = "Helvetica";
	weight = "normal"; 
	style = "italic" ;
      }
      else if ( "sans-serif-bold-italic".equals( variant ) ){
	family = "Helvetica";
	weight = "bold"; 
	style = "italic" ;
      }
      else if ( "monospace".equals( variant ) ){
	family = "Courier";
	weight = "normal"; 
	style = "normal" ;
      }
      else if ( "script".equals( variant ) || 
	"bold-script".equals( variant ) ){
	family = "script";  
	style = "normal" ; 
	weight = "bold-script".equals( variant ) ? 
	  "bold" : "normal" ;
      }
      else if ( "fraktur".equals( variant ) || 
	"bold-fraktur".equals( variant ) ){
	family = "fraktur";  
	style = "normal" ; 
	weight = "bold-fraktur".equals( variant ) ? 
	  "bold" : "normal" ;
      }
      else if ( "double-struck".equals( variant ) ){
				
	family = "double-struck";  
	style = "normal" ;  
	weight = "normal" ;
      }
        }else{
	  try{
	    family = "" + 
	      (String) attribute_stack[3].peek();
	  }catch ( EmptyStackException e ){
	    family =  AttributeConstants.defaultValue[ 3 ];
	  }
	 
	  try{
	    weight = "" +
	      (String) attribute_stack[1].peek();
	  }catch ( EmptyStackException e ){
	    weight = AttributeConstants.defaultValue[ 1 ];
	  }
	   
	  try{
	    style = "" +
	      (String) attribute_stack[2].peek();
	  }catch ( EmptyStackException e ){
	    style = AttributeConstants.defaultValue[ 2 ];
	  }
	}
	
	
	//------------------------------------------------------
	// Without a local variant, local font attributes win
	//------------------------------------------------------			
	
	if ( attributes[82] == null || attributes[82].length() == 0 ){ 
		
		// This runs whenever no variant is set locally, even if one came from the stack. So local
		// family, weight and style can still override an inherited variant.
		if ( attributes[3] != null && attributes[3].length() > 0 )
			family = attributes[3];
			
		if ( attributes[1] != null && attributes[1].length() > 0)
			weight = attributes[1];
			
		if ( attributes[2] != null && attributes[2].length() > 0 )
			style = attributes[2];
		
	}	
	
	// The script, fraktur and double-struck families rewrite udata into their glyph ranges and
	// then render with TimesRoman.
	if ( "script".equals( family ) ){ convertFont(0); family = "TimesRoman";}
	else if ( "fraktur".equals( family ) ){ convertFont(1); family = "TimesRoman" ; }
	else if ( "double-struck".equals( family ) ){ convertFont(2); family = "TimesRoman" ; }
	
    // style_n is a bit set: bold adds 1 and italic adds 2, so bold italic gives 3.
    if ( "bold".equals( weight ) ) style_n += 1;
    if ( "italic".equals( style ) ) style_n += 2;
      else if (! "normal".equals(style)){
         if(data != null 
             && this instanceof MI
             && data.length == 1)style_n += 2;
         }
    // With no glyphs, c stays 'a', so an empty box keeps the italic bit.
    if(data != null && data.length > 0) c = data[ 0 ].getChar();
    // Fonts and metrics are keyed by strings such as "TimesRoman-p12-s3".
    String f = family + "-p" + pt + "-s" + style_n ;
    // The italic bit is kept only in three cases: the first glyph is an ASCII letter, it is a
    // digit in italic style, or it lies strictly between 0x3b1 and 0x3c9. Otherwise the bit is
    // masked off, turning s3 into s1.
    if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') 
      || ("italic".equals(style) && c >= '0' && c <= '9') 
    || (c > 0x3b1 && c < 0x3c9)  ){
      fn = FontBroker.getFont( f );
      }else{
        f = family + "-p" + pt + "-s" + (style_n & ~2) ;
        fn = FontBroker.getFont( f );
        }
    // italic is only ever set here, never cleared.
    if ( fn.isItalic() ) italic = true ;

   // Metrics are looked up under the final key. On a miss they come from the view's component and
   // are registered for later boxes.
   fm = FontBroker.getFontMetrics( f );
   if ( fm == null )
	 {
	  fm = my_view.getHandler().getComponent().getFontMetrics( fn );
	  FontBroker.registerFontMetrics( f, fm ); 
	 }
   // The x-height is taken as 63% of the ascent, truncated: an ascent of 12 gives 7.
   xheight = (int) (0.63 * FontBroker.getAscent(fm));
				  
}
   
  /**
   * This method shifts the letters of the current unicode data
   * into the code ranges used for script, fraktur and
   * double-struck glyphs
   * 
   * @param script 0 = script, 1 = fraktur, 2 = double-struck
   */
  
  private void convertFont(int script){
    // Shifts uppercase letters by a fixed offset for each family, and lowercase letters only for
    // fraktur; every other character is kept. Only udata and the glyph array change, while adata
    // keeps the source text.
    StringBuffer sb = new StringBuffer();
    int lc_offset = 0, uc_offset = 0;
    if (script == 1){ lc_offset = 58557; uc_offset = 58563;}
    else if (script == 2) uc_offset = 58615;
    else if (script == 0) uc_offset = 58459;

    for(int j=0; j < udata.length(); j++){
      if(Character.isUpperCase(udata.charAt(j))) 
        sb.append((char)(udata.charAt(j) + uc_offset));
			  else if((script == 1) && Character.isLowerCase(udata.charAt(j))) 
			    sb.append((char)(udata.charAt(j) + lc_offset));
			  else 
				  sb.append(udata.charAt(j));
    } 
    setUData( sb.toString() );
    setData();
  }
  
  
  
  
  /**
   * This method resolves the string denoting a color to a color object  
   * use for foreground and background
   * @param n - the attribute to be resolved
   */
	
  public  Color resolveColor(int n)
	{  
		
	  // Colors from syntax_info take precedence for foreground (4, 79) and background (17, 80)
	  // requests.
	  Color color = null;
		
	  if(syntax_info != null){
		  if ((n==4 || n == 79)&& (syntax_info.getFGcolor() != null))
		  	return  syntax_info.getFGcolor();
		  else if ((n==17 || n==80) && 
		  	(syntax_info.getBGcolor() != null)){
		  	return  syntax_info.getBGcolor();
		  }
	  }
	  
		String colorDescriptor = null;
		
	  // Only these four indices are resolved. For any other index the descriptor stays null and
	  // the method returns null.
	  if (n==4 || n == 79)
    	colorDescriptor = getDeprecatedAttributePair( 4, 79 ); 
    	
      if (n==17 || n==80)
      	colorDescriptor = getDeprecatedAttributePair( 17, 80 ); 
		
	    // Names are matched without regard to case, and parsed hex values are cached in
	    // attribTable under the descriptor as written. A malformed hex value prints the error and
	    // gives null.
	    try{
		//--------------------------------------------------
		// Check to see if the name is defined in the table
		//--------------------------------------------------
		if (ColorDictionary.attribTable.containsKey( colorDescriptor.toLowerCase() )){
		  color = (Color)ColorDictionary.attribTable.get( colorDescriptor.toLowerCase() );
		}
		//-----------------------------------
		// If this is a hexadecimal 24bit color value
		// convert it into Java Color.
		//-----------------------------------
		else if (colorDescriptor.length() == 7 && (colorDescriptor.startsWith("#"))){
				color = new Color( Integer.parseInt( colorDescriptor.substring( 1 ), 16 ) );
				ColorDictionary.attribTable.put( colorDescriptor,color );  //add to attributeTable
				
		}
		//-----------------------------------------
        //  Expand a three digit hexadecimal value
		//-----------------------------------------
		else if(colorDescriptor.length()==4 && (colorDescriptor.startsWith("#")) ){					
		
				// "#f0a" expands to "ff00aa".
				String expanded =""+ colorDescriptor.charAt(1)+colorDescriptor.charAt(1)+
									 colorDescriptor.charAt(2)+colorDescriptor.charAt(2)+
									 colorDescriptor.charAt(3)+colorDescriptor.charAt(3);
										
				color = new Color(Integer.parseInt( expanded, 16 ));
				ColorDictionary.attribTable.put( colorDescriptor,color );  //add to attributeTable
				
		}else if( ColorDictionary.ColorTable.containsKey( colorDescriptor.toLowerCase() )){
		
					color = new Color( Integer.parseInt( (String)
							ColorDictionary.ColorTable.get( colorDescriptor.toLowerCase()
			 												),16 ));
					ColorDictionary.attribTable.put( colorDescriptor,color );  //add to attributeTable

					}else{
						// An unknown name yields gray; the throw only leaves the try block.
						color = Color.gray;
						throw new java.lang.Exception();
					}
								
		}catch (java.lang.NumberFormatException e ){
		  out.println(e);
		}catch (java.lang.Exception e1){
		}
		
		return color;		
	}

	

  /**
   * This method returns deprecated attribute pair
   * if there is one, otherwise the normal one if
   * set, otherwise it returns the default
   */
	
public  String getDeprecatedAttributePair( int deprecated, int attrib )
	{
		// Order: local attrib, local deprecated, stack top of attrib, stack top of deprecated,
		// default of attrib, default of deprecated. An empty string on top of the attrib stack
		// also moves on to the deprecated stack. Defaults are reached only when the deprecated
		// stack is empty.
		String								val = null ;


  if ( attributes[ attrib ] != null && attributes[ attrib ].length() > 0 ){
    val = attributes[ attrib ];
		}
		else if ( attributes[ deprecated ] != null && attributes[ deprecated ].length() > 0 ){
			val = attributes[ deprecated ];
		}	
		else  
		 {
			try{
   			val = (String) attribute_stack[ attrib ].peek();
   	   }catch ( EmptyStackException e ) {}
			
			if ( val == null || val.length() == 0 ){
				try{
		   			val = (String) attribute_stack[ deprecated ].peek();
		   	   }catch ( EmptyStackException e ) 
		   	   {
		   	   		val = AttributeConstants.defaultValue[ attrib ];
		   	   		
		   	   		if ( val == null || val.length() == 0 )
		   	   		{
		   	   			val = AttributeConstants.defaultValue[ deprecated ];
		   	   			
		   	   		}
		   	   }
		   	 }
			
		 }
	
		if ( val != null )  val.toLowerCase();
		
		return val.trim();
	}
	
  /**
   * This method resolves the depth the font is to be rendered
   * in
   */

  public int resolveDepth(int d){
          // A numeric value of attribute 20 replaces d. Anything else, including an empty value,
          // keeps d.
          String temp = getAttributeByIndex(20);
          if(temp.length() > 0)
                  try{
                          d = Integer.parseInt(temp);
                  }catch(NumberFormatException e){}
          return d;
  }

	/**
	 * This method processes attribute units and 
	 * converts to EM, Pt ex whatever
	 * 
	 *   @param attribute string to be processed
	 *   @param output type (refer to static var in Box
	 *   @param identifier of attribute
	 *   @return string with processed units
	 */
	
public  String processUnits(String attribute,int output,int idx){
	// Splits the value at the first letter or '%' into a number and a unit, then converts through
	// convertToEM. "2.5em" gives 2.5 and "em". "12" gives 12 and a two-space unit, which
	// convertToEM returns unchanged. A value starting with a letter keeps 1.0 as its number and
	// the whole string as its unit.
	String unit="",cval="";
	float val = 1.0f;

	// Empty input returns an empty string before any parsing.
	if (""  .equals(attribute))return "";

	// For index 9 the word "infinity" passes through unconverted.
	if (idx == 9 && attribute.trim().equals("infinity") ){
	  cval = attribute;
	}else{
  	//Accounting for the inability to handle percentages statically (percentages have no "units")
	  int i=0;
	  while( i <attribute.length() && !(Character.isLetter(attribute.charAt(i))|| 
	  attribute.charAt(i) == '%')	) i++;
	
	  if(i == 0) unit = attribute.toString();
	  else if(i == attribute.length()){val = Float.valueOf(attribute.trim()).floatValue();unit = "  ";}
	  else{	  
	    unit = attribute.substring(i);
	    // The part before the unit must parse as a float; otherwise NumberFormatException reaches
	    // the caller.
	    val = Float.valueOf(attribute.substring(0,i).trim()).floatValue();
	   }	
	  // TO_PT results are truncated to a whole number, so 10.9 points becomes "10". The other
	  // outputs keep the float text, such as "2.0".
	  if (output == TO_PT ) cval = Integer.toString((int) convertToEM(val,unit,output,idx));
	  else cval = Float.toString(convertToEM(val,unit,output,idx));
	}
	return cval;
  }
	
  /**
   * Converts val from the given unit to ems at this box's point size, then to the requested
   * output. With a 12 pt font, "24pt" is 2 em, returned as 2.0 for TO_EM and 24.0 for TO_PT, and
   * "1in" is 72/12 = 6 em. Units starting with 'p' or 'e' need a second character, because it is
   * read without a length check.
   */
  public float convertToEM(float val,String unit,int output,int idx){
	  float val_ = val;        //Convert to Em, then ...
	  int fontsize = my_view.standardPointsize( depth ); 
			
	  // Only the first character of the unit is switched on. Unlisted units fall to the default
	  // and return val unchanged, so "thick" from processUnits comes back as 1.0.
	  switch( unit.charAt( 0 ) ){
        case ' ' : return val;         //no unit given
        case 'p' :
          switch( unit.charAt( 1 ) ){
          // Metrics are created on demand from the depth-0 point size. This also sets fn, xheight
          // and possibly italic.
          case 'x': if (fm == null)  set_font_internal(my_view.standardPointsize( 0 ));
            val_ = val / fm.charWidth('M');
            break;
          case 'c':
            val_= 12.f * val / fontsize;
            break;
          case 't':
            val_ = 1.f * val / fontsize;
            break;
          }
          break;
        // The h, w and d units scale by this box's current ascent, width or descent. They only
        // give sensible values after size() has run.
        case 'h' :  //relative to the ascent of this box
          if (fm ==null)
            set_font_internal(my_view.standardPointsize(0));
          val_ = val * ascent/fm.charWidth('M');
          break;
        case 'w' :  //relative to the width of this box
          if (fm ==null)
            set_font_internal(my_view.standardPointsize(0));
          val_ = val * width/fm.charWidth('M');
          break;
        case 'd' :  //relative to the descent of this box
          if (fm ==null)
            set_font_internal(my_view.standardPointsize(0));
          val_ = val * descent/fm.charWidth('M'); 
          break;
        case 'c' :  //one cm is 28.3 pt
          val_ = 28.3f * val/fontsize;
          break;
        case 'm' :  //one mm is 2.83pt
          val_ = 2.83f * val/fontsize;
          break;
        case 'i' : 
          val_ = 72.0f * val/fontsize;
          break;
        case 'e' :  // look below
          switch( unit.charAt( 1 ) ){
          case 'x': if (fm ==null)
            set_font_internal(my_view.standardPointsize(0));
          val_ = val * getXHeight()/fm.charWidth('M');
          break;
          case 'm': val_ = val;
            break;
          }
          break;
            case '%' :
              {
              // For indices other than 14, 15, 16 and 5, a percentage is taken of the inherited
              // value, after that value's own unit conversion. 50% of an inherited 2.0 gives 1.0,
              // and an inherited "infinity" gives 10000.
              if ( 	idx != 14 && idx != 15 && idx != 16 && idx != 5 )
               {
                  if (getDefaultAttributeString( idx ).equals( "infinity" ))
                  	return 10000.0f;
                  return 0.01f*val*Float.valueOf(getDefaultAttribute(idx)).floatValue();
               }
                  // percentages of particular dimensions of the box
                  int i=1;
                  while(i < unit.length() && unit.charAt(i) == ' ') i++;
                  // A lone "%" makes i point at the '%' itself, which reaches the default branch
                  // and picks the dimension from idx.
                  if (unit.length() == 1) i = 0;
                  switch( unit.charAt( i ) ){
                  case 'h' : if (fm ==null)
                      set_font_internal(my_view.standardPointsize(0));
                  val_ = 0.01f * val * ascent/fm.charWidth('M');
                  break;
                  case 'w' : if (fm ==null)
                      set_font_internal(my_view.standardPointsize(0));
                  val_ = 0.01f * val * width/fm.charWidth('M');
                  break;
                  case 'd' : if (fm ==null)
                      set_font_internal(my_view.standardPointsize(0));
                  val_ = 0.01f * val * descent/fm.charWidth('M'); 
                  break;
                  case 'l' :
                     val_ = 0;
                     break;
                  default:
                    // Without an h, w, d or l letter, the dimension follows idx: 14 uses width, 15
                    // ascent, 16 descent, and 5 gives zero.
                    switch(idx){
                      case 5:
                        val_ = 0; break;
                      case 14:
                        if (fm ==null) set_font_internal(my_view.standardPointsize(0));
                        val_ = 0.01f * val * width/fm.charWidth('M'); break;
                      case 15:
                        if (fm ==null) set_font_internal(my_view.standardPointsize(0));
                        val_ = 0.01f * val * ascent/fm.charWidth('M'); break;
                      case 16:
                        if (fm ==null) set_font_internal(my_view.standardPointsize(0));
                        val_ = 0.01f * val * descent/fm.charWidth('M'); break;
                      }
                      break;
                  }
                  break;
              }
                default :
                	val_ = val;
                	break;
                }
		
		//Convert appropriately
		switch( output ){
			
			case 0: return val_;               //em
			// Ex output multiplies by the 'M' width and divides by the x-height, so xheight must
			// be nonzero here.
			case 1: if (fm ==null) set_font_internal(my_view.standardPointsize(0));
			 	  return val_ * fm.charWidth('M')/getXHeight();     //ex
			case 2: return val_ * fontsize;                    //pt
			default : return val_;
		}
  
		
	}
	
  /*************************************************************************/
  /*                      Methods for Semantic Values                      */
  /*************************************************************************/
  /**
   * This method sets the semantic type of the layout expression
   * 
   * 
   */
  public void  setSemanticType(int t) {semantic_type = t;}

  /**
   * This method sets the semantic form of the layout expression
   * 
   * 
   */
  public void  setSemanticForm(int t) {semantic_form = t;}
				

  /**
   * This method sets the semantic precedence of the layout expression
   * 
   * 
   */
  public void  setSemanticPrecedence(int t) {semantic_prec = t;}
    
  /**
   * This method sets the semantic fence type of the layout expression
   * 
   * 
   */
  public void  setSemanticFenceType(int t) {semantic_fencetype = t;}
	
	
  /**
   * This method retrieves semantic type of the layout expression
   * 
   * 
   */
  public int  semanticType() {return semantic_type;}
	

  /**
   * This method retrieves semantic form of the layout expression
   * 
   * 
   */
  public int   semanticForm() {return semantic_form;}
	

  /**
   * This method retrieves semantic precedence of the layout expression
   * 
   * 
   */
  public int   semanticPrecedence() {return semantic_prec;}
	

  /**
   * This method retrieves semantic fence type of the layout expression
   * 
   * 
   */
  public int   semanticFenceType() {return semantic_fencetype;}
	
	
	public String semanticString(){return "{"+semantic_type+"}";}

   // only known base
  static protected Hashtable baseCheck = new Hashtable();
  static {
    // Only the keys matter; the table stores itself as each value.
    baseCheck.put("welmefen.schema.MSubsup", baseCheck);
    baseCheck.put("welmefen.schema.MSub",    baseCheck);
    baseCheck.put("welmefen.schema.MSup",    baseCheck);
    baseCheck.put("welmefen.schema.MUnderover", baseCheck);
    baseCheck.put("welmefen.schema.MUnder",     baseCheck);
    baseCheck.put("welmefen.schema.MOver",      baseCheck);
    baseCheck.put("welmefen.schema.MFrac",      baseCheck);
    }

  protected boolean base_check(Box b){
    String mt = b.getClass().getName();
      if("welmefen.schema.MRow".equals(mt) && b.embellished_op)
        return true;
      return baseCheck.containsKey(mt);
    }
        
  public String opLookupString(){
     Box b = this;
     // For an embellished operator, this descends through the first child of scripts, fractions
     // and embellished MRows to the core whose udata is the lookup key. An empty key becomes
     // U+200B, a zero-width space.
     if (embellished_op)
     while(base_check(b)){
        b = b.getChild(0);
     }
     String r = b.udata;
     if ("".equals(b.udata))
        r = new Character((char)0x200b).toString();
     return r;
  }

  public Node appendChild(Node newChild)throws DOMException{
    Box     newNode;
    boolean f;
    int     i;
    Box     t;

    // A node without an owner is adopted into this document before the checks below.
    if(newChild.getOwnerDocument() == null)
       ((Box)newChild).setOwnerDocument(my_view);
    else if(newChild.getOwnerDocument() != my_view){
      message = "Atempting to append a node created from other document";
      throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,message);
    }
    if(newChild instanceof Box == false) {
      message = "Appended node must be of type Box.";
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
    }
    // Ancestors are found by walking up from this box's parent.
    t = parent;
    while(t != null){
      if(t == newChild){
        message = "Attempting to insert an ancestor of this node";
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
      }
      t = t.parent;
    }
    f = false;
    for(i=0;i<children.size()&&f==false;i++)
      if(children.elementAt(i) == newChild)
        f = true;
    // An existing child is removed first, so appending it moves it to the end.
    if(f){
     removeChildAt(children.indexOf(newChild));
    }
    // A copy is inserted, not newChild itself, and that copy is returned. The content peer gets a
    // separate copy.
    newNode = ((Box)newChild).getCopy();
    newNode.setAllOwner(my_view);
    addChild(newNode);
    if(cpeer != null) 
      cpeer.addChild(((Box)newChild).getCopy());
    if(my_view instanceof EEquation){
      // In the editor, a node appended to the root goes inside the root's MRow when there is one.
      // The affected subtree is unnormalized, and the cursor moves to the new node.
      if(this.getClass().getName().equals("welmefen.schema.Box")){
        if(this.getChild(0) != null &&
           this.getChild(0).getClass().getName().equals("welmefen.schema.MRow")){
          Box.unnormalize(newNode); //must replace MRow/...
          this.removeChild(newNode);
          this.getChild(0).addChild(newNode);
        }else{
          Box.unnormalize(newNode.getParent());
        }
      }else{
        Box.unnormalize(newNode.getParent());
      }
      ((EEquation)my_view).getECursor().setBox(newNode);
      ((EEquation)my_view).getECursor().tunnel();
    }
    my_view.redraw();
    my_view.repaint();
    my_view.applet.repaint();
    my_view.requestFocus();
    //returns the inserted copy
    return newNode;
  }

  public Node cloneNode(boolean deep){
    Box nnode = getCopy();
    // A shallow clone drops the children of the copy. The clone keeps the source's parent and
    // backPtr from getCopy and has no owner.
    if(!deep) nnode.children.removeAllElements();
    nnode.setOwnerDocument(null);
    return nnode;
    }

  //not implemented, always returns null
  public MathMLElement createMathMLElement(String name){
    return null;
  }


  /** Get attribute by name in the map */
  public String getAttribute(String name){
    MathMLDOMAttribute attr = null;
    if(attribute_map != null)  
       attr = (MathMLDOMAttribute)attribute_map.getNamedItem(name);
    if(attr != null)
       return attr.getValue();
    else return "";
  }

  /** Set attribute by name in the map */
  public void setAttribute(String name, String value) throws DOMException{
    setAttributeByName(name,value);
    my_view.redraw();
    my_view.repaint();
    my_view.applet.repaint();
  }

  public void  removeAttribute(String name) throws DOMException{
    if(attribute_map != null){
      attribute_map.removeNamedItem(name);
      } 
    else throw new DOMException(DOMException.NOT_FOUND_ERR,"no attributes");
  }

  public NamedNodeMap getAttributes(){
    return attribute_map;
  }

  public String getAttributeNS(String namespaceURI, String localName){
    //have not planed to implement it yet
    return null;
  }
  public void setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException{
    //have not planed to implement it yet
  }
  public void removeAttributeNS(String namespaceURI, String localName) throws DOMException{
    //have not planed to implement it yet
  }
  public Attr getAttributeNode(String name){
    if(attribute_map != null)  
    return (Attr)attribute_map.getNamedItem(name);
    return null;
  }
  public Attr setAttributeNode(Attr newAttr) throws DOMException{
   Attr oa = null;
   String name = newAttr.getName();
   if(newAttr != null){
      if(newAttr.getOwnerDocument() == null)
         ((MathMLDOMAttribute)newAttr).setOwnerDocument(my_view);
      if(newAttr.getOwnerElement() == null)
         ((MathMLDOMAttribute)newAttr).setOwnerElement(this);
      if(newAttr.getOwnerDocument() != my_view){
        message = "This attribute was created from a different document";
        throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,message);
      }
      if(newAttr.getOwnerElement() != this){
        message = "This attribute is already is use by another element.\n"+
                  "To re-use it, you must explicitly clone it first.";
        throw new DOMException(DOMException.INUSE_ATTRIBUTE_ERR,message);
      }
      if(hasAttribute(name)) {
        oa = (Attr)attribute_map.getNamedItem(name);
        attribute_map.setNamedItem(newAttr);
      }
      else if(attribute_map != null)  attribute_map.setNamedItem(newAttr);
      else{ makeAttributeMap(); attribute_map.setNamedItem(newAttr);}
    }
    return oa;
  }
  public Attr removeAttributeNode(Attr oldAttr) throws DOMException{
    if(attribute_map == null)
      throw new DOMException(DOMException.NOT_FOUND_ERR,"no attributes");
    else
      return (Attr)attribute_map.removeNamedItem(oldAttr.getName());
  }
  public Attr getAttributeNodeNS(String namespaceURI, String localName){
    //have not planed to implement it yet
    return null; 
  }
  public Attr setAttributeNodeNS(Attr newAttr) throws DOMException{
    //have not planed to implement it yet
    return null; 
  }
  public NodeList getChildNodes(){
    MathMLDOMNodeList list = new MathMLDOMNodeList();
    Node c;
    int nnodes = children.size();
    for(int i=0;i< nnodes;i++){
      c = ((Node)(children.elementAt(i)));
      list.addNode(c);
    }
    return list;
  }
  public NodeList getElementsByTagName(String name){
    MathMLDOMNodeList list;
    boolean all = false;
    // "*" matches every element, this one included, in pre-order.
    if(name.equals("*")) all = true;
    
    list = new MathMLDOMNodeList();
    makeElementList(this,list,name,all);
    return list;
  } 

  public NodeList getElementsByTagNameNS(String namespaceURI, String localName){
    //have not planed to implement it yet
    return null;
  } 
  public final Node getFirstChild(){
    if(children.size() > 0)
      return (Node)children.firstElement();
    return null;
  }
  public final Node getLastChild(){
    if(children.size() > 0)
      return (Node)children.lastElement();
    return null;
  }

  public  String getLocalName(){
    return "#element";
  }

  public  String getNamespaceURI(){
    return null;
  }

  public final Node getNextSibling(){
    if(parent != null){
      // Siblings are found by box_id, which the child mutators keep equal to the index in the
      // parent.
      if(box_id < parent.getNumChildren() - 1)
         return parent.getChild(box_id + 1);
    }
    return null;
  }

  public  String getNodeName(){
    return "#element";
  }

  public final short getNodeType(){
    return Node.ELEMENT_NODE;
  }
  public  String getNodeValue() throws DOMException{
    return adata;
  }
  public void setNodeValue(String value) throws DOMException{
    adata = value;
    udata = value;
    setData();
    my_view.redraw();
    my_view.repaint();
    my_view.applet.repaint();
  }

  public final Document getOwnerDocument(){
    return my_view;
  }
  public void setOwnerDocument(Document d){
    // Setting an owner also rebinds the attribute stacks to the owner's root; clearing it keeps
    // the current stacks.
    if(d != null) {my_view = (Equation)d;attribute_stack=my_view.root.attribute_stack; }
    else my_view = null;
  }

  public final Node getParentNode(){
     return (Node)parent;
  }

  public final Node getPreviousSibling(){
    if(parent != null){
      if(box_id > 0)
         return parent.getChild(box_id - 1);
    }
    return null;
  }

  public  String getPrefix(){
    return null;
  }
  public  void setPrefix(String prefix) throws DOMException{}
  public  String getTagName(){
    return make_tag("");
  }

  public  boolean hasAttribute(String name){
      if(attribute_map == null) return false;
      else if(attribute_map.getNamedItem(name) != null) return true;
      return false;
  }
  public  boolean hasAttributeNS(String namespaceURI, String localName){
    //have not planed to implement it yet
    return false;
  }
  public final boolean hasChildNodes(){
    if(children.size() > 0)
      return true;
    return false;
  }
  public  Node insertBefore(Node newChild, Node refChild) throws DOMException{
    Box    newNode;
    boolean f;
    int     i;
    Box     p;
    int       id;

    if(newChild instanceof Box == false) {
      message = "Inserted node must be of type Box or subtype of Box.";
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
    }
    if(newChild.getOwnerDocument() == null)
       ((Box)newChild).setOwnerDocument(my_view);
    else if(newChild.getOwnerDocument() != my_view){
      message = "Attemping to insert node created from other document";
      throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,message);
      }
    p = parent;
    while(p != null){
      if(p == newChild){
        message = "Attempting to insert an ancestor of this node";
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
        }
        p = p.parent;
        }
    if(refChild != null){
       f = false;
       for(i=0;i<children.size()&&f==false;i++)
          if(children.elementAt(i) == refChild){ f = true;}
          if(!f){
            message = "Reference node is not a child of this node";
            throw new DOMException(DOMException.NOT_FOUND_ERR,message);
          }
    }
    if(refChild == null){ //if null, then insert at end of children list
      return appendChild(newChild);
    }else{
      // If newChild is anywhere below this box, it is taken out first, and the reference index is
      // read afterwards.
      if(findChildInTree(this,(Box)newChild))
         removeChildFromTree(this,(Box)newChild);
      id = children.indexOf(refChild);
      newNode = ((Box)newChild).getCopy();
      newNode.setAllOwner(my_view);
      insertChildAt(newNode,id);
    }
    if(cpeer != null) 
      cpeer.insertChildAt(((Box)newChild).getCopy(),id);
    if(my_view instanceof EEquation){
      if(this.getClass().getName().equals("welmefen.schema.Box")){
        if(this.getChild(0) != null &&
           this.getChild(0).getClass().getName().equals("welmefen.schema.MRow")){
          Box.unnormalize(newNode); //must replace MRow/...
          this.removeChild(newNode);
          this.getChild(0).addChild(newNode);
        }else{
          Box.unnormalize(newNode.getParent());
        }
      }else{
        Box.unnormalize(newNode.getParent());
      }
      ((EEquation)my_view).getECursor().setBox(newNode);
      ((EEquation)my_view).getECursor().tunnel();
    }
    my_view.redraw();
    my_view.repaint();
    my_view.applet.repaint();
    my_view.requestFocus();
    // Unlike appendChild, this returns the argument, not the inserted copy.
    return newChild;
  }
  public  void normalize(){
  }
  public Node removeChild(Node oldChild) throws DOMException{
    int i;
    boolean f = false;

   for(i=0;i<children.size()&&f==false;i++)
      if(children.elementAt(i) == oldChild)
          f = true;
    if(f){
      int id = children.indexOf(oldChild);
      removeChildAt(id); 
      if(cpeer != null) 
        cpeer.removeChildAt(id);
      // The cursor moves to the previous sibling; getChild returns null when the first child was
      // removed.
      if(my_view instanceof EEquation){
        ((EEquation)my_view).getECursor().setBox(getChild(id - 1));
        ((EEquation)my_view).getECursor().tunnel();
      }
      my_view.redraw();
      my_view.repaint();
      my_view.applet.repaint();
      my_view.requestFocus();
      ((Box)oldChild).setParent(null);
    }else{
      message = "Child is not in the tree of this node";
      throw new DOMException(DOMException.NOT_FOUND_ERR,message);
      }
    return oldChild;
  }
  public  Node replaceChild(Node newChild, Node oldChild) throws DOMException{
    int     i;
    boolean found;
    Box     n,p;
    String    tag;

    if(newChild == null){
      message = "Attempting to replace with a null node.";
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
      }
    if(newChild instanceof Box == false) {
      message = "Attempting to replace with a node of the wrong type."+
        "\nThe node must be of type Box or subtype of Box.";
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
      }
    tag = ((Box)newChild).getTagName();
    // A math root cannot be placed inside the tree.
    if(tag.equals("math")){
      message = "Attempting to replace with a node of the wrong type."+
        "\nA equation can't have more than two <math> node";
      throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
      }
    if(newChild.getOwnerDocument() == null)
       ((Box)newChild).setOwnerDocument(my_view);
    else if(newChild.getOwnerDocument() != my_view){
      message = "Atempting to replace with a node created from other document";
      throw new DOMException(DOMException.WRONG_DOCUMENT_ERR,message);
      }
    p = parent;
    while(p != null){
      if(p == newChild){
        message = "Attempting to replace with an ancestor of this node";
        throw new DOMException(DOMException.HIERARCHY_REQUEST_ERR,message);
        }
        p = p.parent;
       }
      for(i=0,found=false;i<children.size()&&found==false;i++)
         if(children.elementAt(i) == oldChild)  found = true;
         if(!found){
           throw new DOMException(DOMException.NOT_FOUND_ERR,
             "Node to replace is not a child of this node");
        }
      n = ((Box)newChild).getCopy();
      n.setAllOwner(my_view);
      // The copy takes oldChild's index, which relies on box_id matching its position.
      setChild(n,((Box)oldChild).box_id);
      if(cpeer != null) 
          cpeer.setChild(((Box)newChild).getCopy(),((Box)oldChild).box_id);
      if(my_view instanceof EEquation){
        if(this.getClass().getName().equals("welmefen.schema.Box")){
          if(this.getChild(0) != null &&
             this.getChild(0).getClass().getName().equals("welmefen.schema.MRow")){
            Box.unnormalize(n); //must replace MRow/...
            this.removeChild(n);
            this.getChild(0).addChild(n);
          }else{
            Box.unnormalize(n.getParent());
          }
        }else{
          Box.unnormalize(n.getParent());
        }
        ((EEquation)my_view).getECursor().setBox(n);
        ((EEquation)my_view).getECursor().tunnel();
      }
      my_view.redraw();
      my_view.repaint();
      my_view.applet.repaint();
      my_view.requestFocus();
      ((Box)oldChild).setParent(null); //remove parent for oldChild, then it can be add to others.
    return oldChild;
    }

  public  boolean supports(String feature, String version){
    return false;
  }

  public  boolean isSupported(String feature, String version){
     return false;
  }

  public boolean hasAttributes(){
    return false;
  }

  public  MathMLElement getArgument(long index){
    return null;
  }
  public MathMLElement setArgument(MathMLElement arg, long index){
    return null;
  }
  public MathMLElement insertArgument(MathMLElement arg, long index){
    return null;
  }
  public void  deleteArgument(long index){
  }
  public MathMLElement removeArgument(long index){
    return null;
  }
  private void makeAttributeMap(){
    int       i;
    String    val;
    MathMLDOMAttribute n;
    // Only non-empty local values become attribute nodes; inherited and default values are not in
    // the map.
    attribute_map = new MathMLDOMNamedNodeMap(this);

    for(i=0;i<86;i++){
      val = null;
      if(attributes[i] != null && attributes[i].length() > 0){
        val = attributes[i];
        }
      //defaults cannot be determined with this class alone
      if(val != null && val.length() > 0){
        n = new MathMLDOMAttribute(my_view,this,AttributeConstants.attribute_names[i],i);
        n.setValueOnly(val);
        attribute_map.addNode(n); //data, but no need to get value
      }
    }
  }

  // set attribute (with the name), delete or create
  public final void setAttributeByName(String name,String val) throws DOMException{
    int idx;
    if(name != null){
      // A name without an index (-1) still enters the map but not the attributes array, so
      // make_head does not write it.
      idx=my_view.lookupIndex(name);
      if(idx>-1) attributes[idx] = val;
      if(hasAttribute(name)){
        Object ob = attribute_map.getNamedItem(name);
        MathMLDOMAttribute n = (MathMLDOMAttribute)ob;
        n.setValueOnly(val);
        attribute_map.setNamedItem((Node)n);
      }else{
        MathMLDOMAttribute n = new MathMLDOMAttribute(my_view,this,name,idx); 
        n.setValueOnly(val);
        if(attribute_map != null) attribute_map.setNamedItem((Node)n);
        else{ makeAttributeMap(); attribute_map.setNamedItem((Node)n);}
      }
    }
  }
  // find all elements specified by tag (make list) 
  private void makeElementList(Box root,MathMLDOMNodeList list,String tag,boolean allTags){
    int i,k;
    Box t;
    if(root != null){
       if(allTags || root.make_tag("").equals(tag)) list.addNode(root);
       if(root.children.size() > 0){
         k = root.children.size();
         for(i=0;i<k;i++){
           t = (Box)root.children.elementAt(i);
           makeElementList(t,list,tag,allTags);
         }
       } 
     } 
    }

  private void removeChildFromTree(Box root,Box oldChild){
    int i;
    Box t;
    
    // When found, the node is removed through its parent's DOM removeChild, which also moves the
    // cursor.
    if(oldChild != root){
      for(i=0;i<root.children.size();i++){
        t = (Box)root.children.elementAt(i);
        removeChildFromTree(t,oldChild);
      } 
    }else  root.parent.removeChild(oldChild);
    }


   private boolean findChildInTree(Box root,Box oldChild){
     int i;
     Box t;
     // True when oldChild's parent is root or a descendant of root, that is, when oldChild lies
     // below root.
     if(oldChild.getParentNode() == null) return false;
     if(oldChild.getParentNode() == root)
        return true;
     else{
        if(!root.hasChildNodes()) return false;
        for(i=0;i<root.children.size();i++){
          t = (Box)root.children.elementAt(i);
          if(findChildInTree(t,oldChild)) return true;
          }
        return false;
        }
    }

  public int getDepth(){return depth;}

  public void setAllOwner(Equation root){
    if(hasChildNodes()){
       setOwnerDocument(root);
       int nc = getNumChildren();
       for(int i=0;i<nc;i++){
         Box cn = (Box)getChild(i);
         cn.setAllOwner(root);
         }
    }else
       setOwnerDocument(root);
    }

  public static void unnormalize(Box node){ //temporary hack
    // Wraps every child that is not an MRow, MStyle or plain Box in a new MRow, except inside an
    // MRow or MStyle, then recurses into children that have children. An MFrac holding an MI and
    // an MN becomes an MFrac holding two MRows.
    int i;
    Box c,mt;
    if(node.getClass().getName().equals("welmefen.schema.MRow") ||
       node.getClass().getName().equals("welmefen.schema.MStyle")){
    }else
       for(i=0;i<node.getNumChildren();i++){
         c = node.getChild(i);
         if(c.getClass().getName().equals("welmefen.schema.MRow") ||
            c.getClass().getName().equals("welmefen.schema.MStyle") ||
            c.getClass().getName().equals("welmefen.schema.Box")){
         continue;
         }else{
           mt = new MRow(node);
           mt.addChild(node.getChild(i));
           node.setChild(mt,i);
         }
       }
    for(i=0;i<node.getNumChildren();i++){
      c = node.getChild(i);
      if(c.getNumChildren() > 0)
         unnormalize(c);
      }
   }

  public boolean hasTemplates(){
    if(children.size() != 0){
      for(int i=0;i<children.size();i++)
         if(getChild(i).hasTemplates()) return true;
        return false; 
    }else{
      // A leaf of kind 4 counts as a template.
      if(kind == 4) return true;
      return false;
    }
  }

	

}
