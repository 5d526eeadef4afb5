/*
 * Shows and edits four font settings (variant, size, color, background) for the selected part of
 * the equation and writes them back into the equation's boxes. updateProperties must run first: it
 * stores the selection in sAttribs and fills the fields from one box, which apply later reads.
 * apply turns the fields into attribute values. It then writes them either onto each selected text
 * and operator box, or onto a single MStyle box at the top of the equation when "Set as defaults"
 * is checked. Edits to the fields set tainted, which stops a checkbox toggle from overwriting them
 * until apply clears it.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.util.Enumeration;

import welmefen.schema.Box;
import welmefen.schema.MI;
import welmefen.schema.MN;
import welmefen.schema.MO;
import welmefen.schema.MStyle;

/**
 * The font properties dialog box. allows user to set attributes for selected
 * text within the EquationEditor
 */
public class FontPropFrame extends PropertiesFrame
  implements ItemListener, TextListener {
  private Panel tokens = new Panel();
  private Panel choices = new Panel();
  private Label fontstylelabel = new Label("Font Variant"); 
  private Choice fontstyle = new Choice();
  private Label fontsizelabel = new Label("Font Size");
  private TextField fontsize = new TextField(8);
  private Label fontcolorlabel = new Label("Font Color");
  private TextField fontcolor = new TextField(8);
  private Label backgroundlabel = new Label("Background Color");
  private TextField background = new TextField(8);
  private Checkbox usedefaults = new Checkbox("Set as defaults for equation");
  /**
   * Holds the checkbox state between selections, because updateProperties resets the checkbox from
   * this value each time it refills the fields.
   */
  boolean useDefState = false;
  private Box topbox = null;

  private Panel done = new Panel();
  private Button ok = new Button("Done");
  private Button apply = new Button("Apply");
  private Button cancel = new Button("Cancel");
  private Button help = new Button("Help");

  /** Set when the user has changed a field since the last apply */
  private boolean tainted = false;

  /**
   * The field listeners are added only after init has built the layout, so every later edit to a
   * field marks the dialog tainted.
   */
  public FontPropFrame(EditorFrame f) {
    super(f);
    init();
    pack();
    setResizable(false);

    // add the listeners
    usedefaults.addItemListener(this);
    fontstyle.addItemListener(this);
    fontsize.addTextListener(this);
    fontcolor.addTextListener(this);
    background.addTextListener(this);
  }

  /** Set up the dialog box */
  private void init() {
    setTitle("Font Properties");
    setBackground(EditorFrame.mycolordark);
    setFont(new Font("Helvetica", Font.PLAIN, 10));

    // add choices to the dropdown
    try {
      // If adding an item throws NullPointerException, the choice keeps the items already added
      // before the exception.
      fontstyle.addItem("automatic");
      fontstyle.addItem("normal");
      fontstyle.addItem("bold");
      fontstyle.addItem("italic");
      fontstyle.addItem("bold italic");
      fontstyle.addItem("fraktur");
      fontstyle.addItem("script");
      fontstyle.addItem("double struck");
      fontstyle.addItem("sans serif");
      fontstyle.addItem("sans serif bold");
      fontstyle.addItem("sans serif italic");
      fontstyle.addItem("sans serif bold italic");
      fontstyle.addItem("monospace");
    }
    catch(NullPointerException e) {} //use default

    setBackground(EditorFrame.mycolordark);
    GridBagLayout gridbag = new GridBagLayout();
    setLayout(gridbag);
    // One constraints object is reused for every add, because GridBagLayout copies the constraints
    // on each add; later changes to c never move components that were added earlier.
    GridBagConstraints c = new GridBagConstraints(); 

    choices.setLayout(new GridBagLayout());
    choices.setBackground(EditorFrame.mycolor);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.insets = new Insets(1, 2, 1, 2); 
    c.anchor = GridBagConstraints.WEST; 
    choices.add(fontstylelabel, c);
    c.anchor = GridBagConstraints.EAST; 
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(fontstyle, c);
    c.weightx = 0.0;
    c.weighty = 0.0;
    c.anchor = GridBagConstraints.WEST; 
    // A label gets RELATIVE width and the next field gets REMAINDER, so each label and its field
    // share one row and the field ends it.
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(fontsizelabel, c);
    c.anchor = GridBagConstraints.EAST; 
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(fontsize, c);
    c.anchor = GridBagConstraints.WEST; 
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(fontcolorlabel, c);
    c.anchor = GridBagConstraints.EAST; 
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(fontcolor, c);
    c.anchor = GridBagConstraints.WEST; 
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(backgroundlabel, c);
    c.anchor = GridBagConstraints.EAST; 
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(background, c);
    c.anchor = GridBagConstraints.WEST; 
    // gridwidth is still REMAINDER here, so the checkbox gets a row of its own.
    choices.add(usedefaults, c);

    // DONE button 
    done.setBackground(EditorFrame.mycolordark);
    GridBagLayout gb = new GridBagLayout();
    done.setLayout(gb);
    c.weightx = 0.0; // reset to the default 
    c.weighty = 0.0; // reset to the default 
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    done.add(ok, c);
    done.add(apply, c);
    done.add(cancel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1.0;
    c.weighty = 1.0;
    done.add(help, c);

    // overall dialog box
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0, 0, 0, 0); 
    // gridwidth is still REMAINDER, so the choices panel and the button panel stack in two rows.
    this.add(choices, c);	
    c.weightx = 0.0; 
    c.weighty = 0.0; 
    c.anchor = GridBagConstraints.WEST; 
    this.add(done, c);	

    // add the listeners
    ok.addActionListener(this);
    apply.addActionListener(this);
    cancel.addActionListener(this);
    help.addActionListener(this);
  }

  /** Update equation with the new data */
  void apply() {
    // Saved before anything else so that the later call to updateProperties keeps the checkbox as
    // the user left it.
    useDefState = usedefaults.getState();
    
    // get font style value
    String style = "";
    // Turns a menu label into the attribute value by joining its words with hyphens. For example,
    // "sans serif bold" becomes "sans-serif-bold" and "automatic" becomes the empty string;
    // one-word labels such as "bold" pass through unchanged.
    String s = fontstyle.getSelectedItem();
    if(s.equals("automatic")) {
      style = "";
    } else if(s.equals("bold italic")) {
      style = "bold-italic";
    } else if(s.equals("double struck")) {
      style = "double-struck";
    } else if(s.equals("sans serif")) {
      style = "sans-serif";
    } else if(s.equals("sans serif bold")) {
      style = "sans-serif-bold";
    }	else if(s.equals("sans serif italic")) {
        style = "sans-serif-italic";
    } else if(s.equals("sans serif bold italic")) {
      style = "sans-serif-bold-italic";
    } else style = s;

    // udate adata with values selected
    String size = "";
    // An empty field stays as the empty string; any other text, including "inherited", is passed
    // to checkUpdate as typed.
    if(fontsize.getText().length() > 0)
      size = fontsize.getText();
      String color = "";
      if(fontcolor.getText().length() > 0)
        color = fontcolor.getText();
      String bcolor = "";
      if(background.getText().length() > 0)
        bcolor = background.getText();

      if(!usedefaults.getState()) {// just reset selected tokens

      // Text boxes first have their udata rebuilt from adata, then receive style, size, color and
      // background, in the same index order as the operator loop below.
      Enumeration myelements = sAttribs.getText(); 
      while(myelements.hasMoreElements()) {
        Box b = (Box)myelements.nextElement();
        resetUdata(b);
        checkUpdate(b, 82, style);
        checkUpdate(b, 81, size);
        checkUpdate(b, 79, color);
        checkUpdate(b, 80, bcolor);
      }
      // Operator boxes get the same four attributes but skip the udata reset.
      Enumeration operator = sAttribs.getOp(); 
      while(operator.hasMoreElements()) {
        Box b = (Box)operator.nextElement();
        checkUpdate(b, 82, style);
        checkUpdate(b, 81, size);
        checkUpdate(b, 79, color);
        checkUpdate(b, 80, bcolor);
      }
    } else { // use mstyle
      Box current = null;
      // The root's first child decides the case. An MRow gets wrapped in a new MStyle, an existing
      // MStyle is reused, and any other child (or none) leaves the equation unchanged apart from
      // the repaint.
      Box b = ef.eq.root.getChild(0);
      String name = b != null? b.getClass().getName() : "";
      // The full class names are compared as strings, so a subclass of MRow or MStyle does not
      // match either branch.
      if(name.equals("welmefen.schema.MRow")) { //wrap in mstyle
        current = new MStyle(ef.eq.root);
        // do not lose the mrow box - just move it
        current.addChild(b);
        // The mrow is added to the new MStyle before it leaves the root, so the root ends up with
        // the MStyle as its child and the mrow beneath it.
        ef.eq.root.removeChild(); //remove mrow box, add mstyle box
        ef.eq.root.addChild(current);
      } else if(name.equals("welmefen.schema.MStyle")) {	
        current = (MStyle)b;
      }
      if(current != null) {
        // first reset the udata for all sub nodes
        resetAllUdata(current);
        checkUpdate(current, 82, style);
        checkUpdate(current, 81, size);
        checkUpdate(current, 79, color);
        checkUpdate(current, 80, bcolor);
      } 
    }

    // redraw the equation with the new font property values
    ef.re_paint();

    // changes are applied, so the fields are clean again
    tainted = false;
  }

  /** Set properties to reflect current selection */
  public void updateProperties(SelectionAttributes sAttribs) {
    // Stored so that a later apply works on this same selection.
    this.sAttribs = sAttribs;
    String current = "";
    Box b = sAttribs.top;
    // With defaults on, the fields show the root's MStyle only when it is the root's one and only
    // child; otherwise they show the selection's top box.
    if(usedefaults.getState()) {
      Box b1 = ef.eq.root.getChild(0);
      // kind 6 is an mstyle box
      if(b1 != null && b1.kind == 6 
            && ef.eq.root.getNumChildren() == 1)	{
        b = b1;
      }
    }
    // Any box that is not an MStyle, MI, MO or MN resets the fields to "automatic" and
    // "inherited".
    if(b == null || !(b.kind == 6 || (b instanceof MI)
          || (b instanceof MO) || (b instanceof MN)) ) {		
      fontstyle.select("automatic");
      fontsize.setText("inherited");
      fontcolor.setText("inherited");
      background.setText("inherited");
      usedefaults.setState(useDefState);
    } else {

      // style
      current = b.getAttributeByIndex(82);
      // This reverses the mapping in apply. For example, "double-struck" is shown as "double
      // struck", and an empty value is shown as "automatic".
      if(current.equals("")) {
        current = "automatic";
      } else if(current.equals("bold-italic")) {
        current = "bold italic";
      } else if(current.equals("double-struck")) {
        current = "double struck";
      } else if(current.equals("sans-serif")) {
        current = "sans serif";
      } else if(current.equals("sans-serif-bold")) {
        current = "sans serif bold";
      } else if(current.equals("sans-serif-italic")) {
        current = "sans serif italic";
      }	else if(current.equals("sans-serif-bold-italic")) {
        current = "sans serif bold italic";
      }
      // For an operator the variant always shows "automatic" and the choice is disabled, whatever
      // the stored value is.
      if(b instanceof MO) {
        current = "automatic";
        fontstyle.setEnabled(false);
      } else {
        fontstyle.setEnabled(true);
      }
      fontstyle.select(current);


      // size
      current = b.getAttributeString(81);
      // A null or empty attribute is shown as "inherited".
      if(current == null || "".equals(current)) {
      current = "inherited";
      }
      fontsize.setText(current);

      // color
      current = b.getAttributeString(79);
      if(current == null || "".equals(current)) {
      current = "inherited";
      }
      fontcolor.setText(current);


      // background color
      current = b.getAttributeString(80);
      if(current == null || "".equals(current)) {
      current = "inherited";
      }
      background.setText(current);
      usedefaults.setState(useDefState);
    }
  }

  /**
   * Keeps only what adata holds. Both strings are cleared and the saved adata is fed back through
   * addData, so any udata content beyond that is dropped.
   */
  private void resetUdata(Box b) {
    String d = b.adata;
    b.adata = "";
    b.udata = "";
    b.addData(d); // this will set the udata as well 
  }

  /**
   * Depth-first: the box is reset first, then each child subtree in index order.
   */
  private void resetAllUdata(Box b) {
    resetUdata(b);
    for(int i=0; i<b.getNumChildren(); i++) {
      resetAllUdata(b.getChild(i));
    }
  }

  /** Listen for item events  */
  public void  itemStateChanged(ItemEvent e) {
    // Toggling the checkbox refreshes the fields from the new target, but only when nothing is
    // unapplied, so pending edits are kept.
    if(e.getSource() == (Object)usedefaults) {
      // are we storing the state?
      useDefState = usedefaults.getState();
      // retrieve current token's properties
      if(!tainted)
      updateProperties(sAttribs);
    } else {
      // Any other item event, here a change of font variant, counts as an unapplied edit.
      tainted = true;
    }
  }	
  
  /**
   * Any text change in size, color or background marks the fields as unapplied.
   */
  public void textValueChanged(TextEvent e) {
    tainted = true;
  }
}
