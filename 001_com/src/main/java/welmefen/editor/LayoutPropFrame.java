package welmefen.editor;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

import welmefen.schema.Box;
import welmefen.schema.MRow;
import welmefen.schema.MStyle;

/**
 * LayoutPropFrame.java
 * 
 * This class creates the Layout Properties Frame, which modifies
 * layout attributes.
 */





public class LayoutPropFrame extends PropertiesFrame
{ 
  // top panel with properties choices
  private Panel choices = new Panel();

   // the layout in displaystyle properties interface
  private Label displaystylelabel = new Label("Layout in Display Style");
  private Choice displaystyle = new Choice();

  // the foreground color properties interface
  private Label foregroundlabel = new Label("Foreground Color");
  /**
   * Shows "inherited" when no value is set; apply() treats that text the same as an empty field.
   */
  private TextField foreground = new TextField(8);

  // the background color properties interface
  private Label backgroundlabel = new Label("Background Color");
  private TextField background = new TextField(8);

  // the script level properties interface
  private Label scriptlevellabel = new Label("Script Level");
  private Choice scriptlevel = new Choice();

  // the line thickness properties interface
  private Label linethicknesslabel = new Label("Fraction Line Thickness");
  private TextField linethickness = new TextField(8);

  // ways to treat the elements being layed out
  private Choice accentunder  = new Choice();
  private Label accentunderlabel = new Label("Treat Underscript as Accent");
  private Choice accent  = new Choice();
  private Label accentlabel = new Label("Treat Overscript as Accent");

  // bottom panel with done/help buttons
  private Panel done = new Panel();
  private Button ok = new Button("Done");
  private Button apply = new Button("Apply");
  private Button cancel = new Button("Cancel");
  private Button help = new Button("Help");


  /**
   * LayoutPropFrame CONSTRUCTOR
   */
  public LayoutPropFrame(EditorFrame ef) {
    super(ef);   
    // init() must run before pack() so the frame is sized to the components it adds.
    init();
    pack();
    setResizable(false);
  }

  /**
   * init method, which constructs frame
   */
  private void init() {

    setTitle("Layout Properties");
    setBackground(ef.mycolor);
    setFont(new Font("Helvetica", Font.PLAIN, 10));

    // create choice content
    try {
      // "automatic" is added first so it is the initial selection. apply() writes an empty
      // attribute for it and the selected text otherwise, so these item strings are the attribute
      // values written.
      displaystyle.addItem("automatic"); 
      displaystyle.addItem("true"); 
      displaystyle.addItem("false");      
      
      accent.addItem("automatic");  
      accent.addItem("true");  
      accent.addItem("false"); 
      
      accentunder.addItem("automatic"); 
      accentunder.addItem("true"); 
      accentunder.addItem("false");        

      scriptlevel.addItem("automatic");  
      scriptlevel.addItem("0");  
      scriptlevel.addItem("1");  
      scriptlevel.addItem("2"); 
    }
    catch (NullPointerException npe) {
      // ignored
    }

    setLayout(new GridBagLayout());  
    GridBagConstraints gbc = new GridBagConstraints();

    // add choices to choices panel
    choices.setLayout(new GridBagLayout());
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.insets = new Insets(4,4,4,4);

    gbc.anchor = GridBagConstraints.WEST;
    // RELATIVE followed by REMAINDER puts each label and its control on one row, label to the west
    // and control to the east.
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(displaystylelabel,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(displaystyle,gbc);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(scriptlevellabel,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(scriptlevel,gbc);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(foregroundlabel,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(foreground,gbc);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(backgroundlabel,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(background,gbc);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(linethicknesslabel,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(linethickness,gbc);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(accentunderlabel,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(accentunder,gbc);

    gbc.anchor = GridBagConstraints.WEST;
    gbc.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(accentlabel,gbc);
    gbc.anchor = GridBagConstraints.EAST;
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(accent,gbc);

    // add buttons to buttons panel
    done.setBackground(ef.mycolordark);
    done.setLayout(new GridBagLayout());

    // The first buttons get no weight, so they stay together. Help takes the remaining width and
    // the east anchor, which pushes it to the right end.
    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.CENTER;
    done.add(ok,gbc);
    done.add(apply,gbc);
    done.add(cancel,gbc);
    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.EAST;
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    done.add(help,gbc);
    // The outer panels sit flush. gridwidth is still REMAINDER from the help button, so choices
    // and done each take a full row, one above the other.
    gbc.insets = new Insets(0,0,0,0);

    // add subpanels to the top panel, which becomes the frame
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    add(choices, gbc);

    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbc.anchor = GridBagConstraints.WEST;
    add(done,gbc);

    // add action listener
    ok.addActionListener(this);
    apply.addActionListener(this);
    cancel.addActionListener(this);
    help.addActionListener(this);
  }


  /**
   * apply method, which reads in the chosen options and signals 
   * the EF to update and repaint
   */
   void apply() {

    // Without a selection context nothing is changed, but the editor is still repainted.
    if (sAttribs!=null) {

      // if top is already properly bracketed, we still want to
      // be able to reapply layout settings.  Therefore, we think of
      // the style header immediately prior to top as the top.

      Box top = sAttribs.top;
      Box parent = (top!=null) ? top.getParent() : null;

      // An MStyle whose only child is top already brackets it. Making that MStyle the top lets
      // settings be reapplied to it instead of wrapping top a second time.
      if (parent!=null && parent.getClass().getName().equals("welmefen.schema.MStyle")
	  && parent.getNumChildren()==1) {

	parent.setReverseVideo(top.getReverseVideo());
	sAttribs.addRow(parent); 
	sAttribs.top = parent;
      }

      // Only the four row-level settings need a wrapping mstyle; thickness and accents are written
      // onto the fraction, under and over boxes themselves. No wrap happens when top is already an
      // MStyle, including after the substitution above.
      if (( (background.getText().length()>0 &&
	     !background.getText().equals("inherited")) ||      
	    (foreground.getText().length()>0 &&
	     !foreground.getText().equals("inherited")) ||
	    !scriptlevel.getSelectedItem().equals("automatic") ||
	    !displaystyle.getSelectedItem().equals("automatic"))
	  && sAttribs.top!=null 
	  && !sAttribs.top.getClass().getName().equals("welmefen.schema.MStyle")  ) {
      
	// wrap top in a new mstyle, adding an mrow unless top is one already
	Box newbox = new MStyle(parent);

	// An existing MRow goes straight under the new mstyle. Any other box gets an MRow placed
	// between them, so the mstyle always holds exactly one row.
	if (top.getClass().getName().equals("welmefen.schema.MRow")) { 
	  newbox.addChild(top);
	  // The new mstyle takes top's slot in parent, identified by top.box_id.
	  parent.setChild(newbox,top.box_id); 
	}
	else {
	  Box mrow = new MRow(newbox);
	  newbox.addChild(mrow);
	  parent.setChild(newbox,top.box_id);
	  mrow.addChild(top);	  
	}

	// sAttribs.top is still top here. The substitution above always leaves an MStyle top, and an
	// MStyle top skips this block.
	newbox.setReverseVideo(sAttribs.top.getReverseVideo());
	// Registering the wrapper as a row lets the loop below set its attributes.
	sAttribs.addRow(newbox); 
      }

      // attribute ids: 80 background, 79 foreground, 20 script level, 21 display style
      Enumeration rows = sAttribs.getRow();

      // An empty string is written for blank, "inherited" or "automatic" values, so each setting
      // is cleared rather than left at its old value. Only outermost MStyle rows are written;
      // nested ones keep their own settings.
      while (rows.hasMoreElements()) {
	Box nextbox = (Box) rows.nextElement();

	if (isStyleWrapper(nextbox)) {
	
	  if (background.getText().length() > 0  &&  
	      !background.getText().equals("inherited")) 
	    nextbox.setAttribute(80,background.getText());
	  else
	    nextbox.setAttribute(80,"");
	
	  if (foreground.getText().length() > 0  &&  
	      !foreground.getText().equals("inherited"))
	    nextbox.setAttribute(79,foreground.getText());
	  else
	    nextbox.setAttribute(79,"");
	  
	  if (!scriptlevel.getSelectedItem().equals("automatic")) 
	    nextbox.setAttribute(20,scriptlevel.getSelectedItem());
	  else
	    nextbox.setAttribute(20,"");
	  
	  if (!displaystyle.getSelectedItem().equals("automatic")) {
	    nextbox.setAttribute(21,displaystyle.getSelectedItem());
	  }
	  else
	    nextbox.setAttribute(21,"");	
	}
      }

      // handle underscripts
      Enumeration under = sAttribs.getUnder();
      while (under.hasMoreElements()) {
	Box nextbox = (Box) under.nextElement();

	if (!accentunder.getSelectedItem().equals("automatic"))
	  nextbox.setAttribute(27, accentunder.getSelectedItem());
	else
	  nextbox.setAttribute(27, "");
      }
      
      // handle overscripts
      Enumeration over = sAttribs.getOver();
      while (over.hasMoreElements()) {
	Box nextbox = (Box) over.nextElement();

	if (!accent.getSelectedItem().equals("automatic"))
	  nextbox.setAttribute(28, accent.getSelectedItem());
	else
	  nextbox.setAttribute(28, "");
      }
      
      // handle fractions
      Enumeration frac = sAttribs.getFrac();
      while (frac.hasMoreElements()) {
	Box nextbox = (Box) frac.nextElement();

	// With several fractions selected the field starts blank, so Apply without typing clears the
	// thickness on all of them.
	if (linethickness.getText().length() > 0)
	  nextbox.setAttribute(24,linethickness.getText());
	else
	  nextbox.setAttribute(24,"");
      }
    }
    else
      System.out.println("!!! can't figure out to which elements properties apply");

    ef.re_paint();
  }


  /**
   * sets up frame for specific selection context
   */
  public void updateProperties(SelectionAttributes newSAttribs) {

    sAttribs = newSAttribs;
    Box selected = sAttribs.top;    
    // The style box is either the top itself or, as in apply(), a style parent whose only child is
    // the top.
    Box styleSet = null;

    // kind 6 marks a style box
    if (selected!=null && selected.kind==6)
      styleSet = selected;
    else if (selected!=null && selected.getParent()!=null && selected.getParent().kind==6 
	     && selected.getParent().getNumChildren()==1)
      styleSet = selected.getParent();

    // Find out what the background is currently
    if (styleSet != null) {
      
      String attr = styleSet.getAttributeString(17);

      // check if the backgound attributes is set
      String ss = styleSet.getAttributeString(80);
	    
      // no background attr set anywhere
      if (ss==null || "".equals(ss)) {
	ss = "inherited";
      }
	  
      background.setText(ss);
      
      attr = styleSet.getAttributeString(4);

      // check if the foregound attribute is set
      ss = styleSet.getAttributeString(79);
	  
      // if the attribute isnt set anywhere
      if (ss==null || "".equals(ss)) { 
	ss = "inherited";
      }

      foreground.setText(ss);
      
      // get the script level
      attr = styleSet.getAttributeString(20);
      // Choice.select(String) ignores a value that is not among the items, so the choice is reset
      // to "automatic" first and an unset or unlisted value shows as automatic.
      scriptlevel.select("automatic");
      scriptlevel.select(attr);
      
      // get the display style
      attr = styleSet.getAttributeString(21);
      displaystyle.select("automatic");
      displaystyle.select(attr); 
    }
    else {
      // if no background found, assume inherited
      background.setText("inherited");
      // if no foreground found, assume inherited
      foreground.setText("inherited");
      // if no scriptlevel found, assume automatic
      scriptlevel.select("automatic");
      // if no displaystyle found, assume automatic
      displaystyle.select("automatic");
    }


    if (sAttribs.hasFrac) {
      linethickness.setEnabled(true);
      linethicknesslabel.setEnabled(true);
      
      Box frac = null;
      int fracCount = 0;
      Enumeration fracs = sAttribs.getFrac();
      while (fracs.hasMoreElements()) {
	frac = (Box) fracs.nextElement();
	fracCount++;
      }

      // Thickness is shown only when exactly one fraction is selected; otherwise the field is
      // blank.
      if (fracCount==1 && frac!=null) {
	linethickness.setText(frac.getAttributeString(24));
      }
      else linethickness.setText("");


    }
    else {
      linethickness.setEnabled(false);
      linethicknesslabel.setEnabled(false);
      linethickness.setText("");
    }

    if (sAttribs.hasUnder) {
      accentunder.setEnabled(true);
      accentunderlabel.setEnabled(true);

      Box under = null;
      int underCount = 0;
      Enumeration unders = sAttribs.getUnder();
      while (unders.hasMoreElements()) {
	under = (Box) unders.nextElement();
	underCount++;
      }

      if (underCount==1 && under!=null) {            
	String s = under.getAttributeByIndex(27);

	// A missing accent attribute reads as "automatic", the same choice that apply() maps back to
	// clearing it.
	if (s==null) s = "automatic"; 
	accentunder.select(s);      
      }
      else accentunder.select("automatic");
      
    }
    else {
      accentunder.setEnabled(false);
      accentunderlabel.setEnabled(false);    
      accentunder.select("automatic");
    }

    if (sAttribs.hasOver) {
      accent.setEnabled(true);
      accentlabel.setEnabled(true);   
      
      Box over = null;
      int overCount = 0;
      Enumeration overs = sAttribs.getOver();
      while (overs.hasMoreElements()) {
	over = (Box) overs.nextElement();
	overCount++;
      }

      if (overCount==1 && over!=null) {            
	String s = over.getAttributeByIndex(28);
	
	if (s==null) 
	  s = "automatic";

	accent.select(s);      
      }
      else accent.select("automatic");
    }
    else {
      accent.setEnabled(false);
      accentlabel.setEnabled(false);    
      accent.select("automatic");
    }
  }


  /**
   * determines if the passed box is an MStyle that is not wrapped by
   * any other row in the selection context
   */
  private boolean isStyleWrapper(Box box) {

    // True only for an MStyle that has no other selected row among its ancestors.
    if (box instanceof MStyle) {
      Enumeration rows = sAttribs.getRow();      

      // the box is not a wrapper if another selected row
      // is an ancestor of it
      while (rows.hasMoreElements()) {
	Box nextbox = (Box) rows.nextElement();
      
	// isAncestorOf counts a box as its own ancestor, so the box itself is excluded here.
	if (nextbox!=box && isAncestorOf(nextbox, box)) {
	  return false;
	}
      }
      return true;
    }
    else
      return false;
  }

  
  /**
   * Walks descendant's parent chain up to the root. Returns true also when both are the same box.
   */
  private boolean isAncestorOf(Box ancestor, Box descendant) {

    if (descendant == ancestor) 
      return true;
    else if (descendant.getParent()!=null)
      return isAncestorOf(ancestor,descendant.getParent());
    else
      return false;
  }
}
