/*
 * Builds a fixed-size dialog for the spacing, stretching and limit placement attributes of
 * operator boxes and moves values between it and the selection. updateProperties keeps the
 * selection and fills each widget from the top box, showing "automatic" for every empty attribute.
 * apply writes each widget to every box from getOp, storing an empty string wherever the widget
 * shows "automatic", then repaints the editor frame. The two methods mirror each other, so a value
 * that apply stores as empty comes back as "automatic" on the next update.
 */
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
import welmefen.schema.MO;

public class OpPropFrame extends PropertiesFrame {

  /**
   * Holds one label and value row per operator attribute. init adds the size rows before the
   * stretching choices, an order that differs from these field declarations.
   */
  private Panel choices     = new Panel();
  private Label formlabel  = new Label("Form");
  private Choice form    = new Choice();
  private Label lspacelabel  = new Label("Space to left of operator");
  private TextField lspace    = new TextField(8);
  private Label rspacelabel  = new Label("Space to right of operator");
  private TextField rspace    = new TextField(8);

  private Label stretchylabel  = new Label("Allow stretching");
  private Choice stretchy    = new Choice();
  private Label symmetriclabel  = new Label("Stretch symmetrically");
  private Choice symmetric    = new Choice();
  private Label maxsizelabel  = new Label("Max Size");
  private TextField maxsize    = new TextField(8);
  private Label minsizelabel  = new Label("Min Size");
  private TextField minsize    = new TextField(8);

  private Label largeoplabel  = new Label("Enlarge in display style");
  private Choice largeop    = new Choice();
  private Label moveablelabel  = new Label("Move limits to script positions in inline style");
  private Choice moveablelimits    = new Choice();
  private Label  accentlabel = new Label("Treat as an accent for positioning");
  private Choice  accent = new Choice();
  private Panel done       = new Panel();
  private Button ok       = new Button("Done");
  private Button apply      = new Button("Apply");
  private Button cancel      = new Button("Cancel");
  private Button help      = new Button("Help");

  /**
   * init must finish before pack sizes the window from the panels built there, after which the
   * size is fixed.
   */
  public OpPropFrame(EditorFrame ef) {
    super(ef);
    init();
    pack();
    setResizable(false);
  }

  private void init() {
    GridBagConstraints c;
    
    setTitle("Operator Properties");
    setBackground(EditorFrame.mycolordark);
    
    setFont(new Font("Helvetica",Font.PLAIN, 10));

    // Each Choice starts with "automatic", which a new Choice shows and which apply turns into an
    // empty attribute. The remaining items are the literal values stored.
    try {
      form.addItem("automatic"); 
      form.addItem("prefix");
      form.addItem("infix"); 
      form.addItem("postfix"); 

      stretchy.addItem("automatic");
      stretchy.addItem("true"); 
      stretchy.addItem("false");
      symmetric.addItem("automatic");
      symmetric.addItem("true"); 
      symmetric.addItem("false");

      largeop.addItem("automatic");
      largeop.addItem("true"); 
      largeop.addItem("false");

      moveablelimits.addItem("automatic");
      moveablelimits.addItem("true"); 
      moveablelimits.addItem("false");

      accent.addItem("automatic");
      accent.addItem("true");
      accent.addItem("false");
    } catch (NullPointerException e) {}
 
    // This overrides the darker background set above, so the window is lighter while done keeps
    // the darker color.
    setBackground(EditorFrame.mycolor);

    setLayout(new GridBagLayout());    
    // One constraints object serves every add, and GridBagLayout copies it at each add. Each
    // setting carries over to later components until reassigned, so the order of assignments
    // shapes every cell.
    c = new GridBagConstraints();

    choices.setLayout(new GridBagLayout());    

    // Only the form row gets weight 1, so spare panel space goes there. The rows after it reset
    // the weight to zero.
    c.weightx = 1; c.weighty = 1;
    c.insets = new Insets(4,4,4,4);
    c.anchor = GridBagConstraints.WEST; // label left aligned
    // RELATIVE followed by REMAINDER gives each row one label cell and one widget cell that ends
    // the row.
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(formlabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(form, c);


    c.weightx = 0; c.weighty = 0;
    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(lspacelabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(lspace, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(rspacelabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(rspace, c);

    // The max and min size rows come before the stretching choices they relate to, unlike the
    // field order above.
    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(maxsizelabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(maxsize, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(minsizelabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(minsize, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(stretchylabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(stretchy, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(symmetriclabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(symmetric, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(largeoplabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(largeop, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(moveablelabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(moveablelimits, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(accentlabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(accent, c);


    done.setBackground(EditorFrame.mycolordark);
    done.setLayout(new GridBagLayout());    

    // Done, Apply and Cancel sit side by side in single cells. Help closes the row with weight 1
    // and an EAST anchor, which pushes it to the right edge.
    c.weightx = 0; c.weighty = 0;
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    done.add(ok, c);
    done.add(apply, c);
    done.add(cancel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1; c.weighty = 1;
    done.add(help, c);

    // Gridwidth is still REMAINDER from Help, so choices and done each take a full row, one under
    // the other. Horizontal fill carries over to done.
    c.insets = new Insets(0,0,0,0);
    c.weightx = 1; c.weighty = 1;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(choices, c);
    c.weightx = 0; c.weighty = 0;
    c.anchor = GridBagConstraints.WEST; // button panel left aligned
    add(done, c);

    // All four buttons report to this frame as their ActionListener.
    ok.addActionListener(this);
    apply.addActionListener(this);
    cancel.addActionListener(this);
    help.addActionListener(this);
  }

  // attribute indices: 13 form, 5 lspace, 6 rspace, 7 stretchy, 8 symmetric,
  // 9 maxsize, 10 minsize, 11 largeop, 12 moveablelimits, 28 accent
  void apply() {
    // Every operator box from getOp gets all ten attributes, not only the top box.
    if(sAttribs != null) {
      Enumeration e = sAttribs.getOp();
      while(e.hasMoreElements()) {
        Box box = (Box) e.nextElement();
        // Each value is stored as shown unless it is exactly "automatic", which becomes an empty
        // string. The comparison is exact, so typed text such as "Automatic" is stored literally.
        if(!form.getSelectedItem().equals("automatic")) box.setAttribute(13, form.getSelectedItem());
        else box.setAttribute(13, "");
        if(!lspace.getText().equals("automatic")) box.setAttribute(5, lspace.getText());
        else box.setAttribute(5, "");
        if(!rspace.getText().equals("automatic")) box.setAttribute(6, rspace.getText());
        else box.setAttribute(6, "");
        if(!stretchy.getSelectedItem().equals("automatic")) box.setAttribute(7, stretchy.getSelectedItem());
        else box.setAttribute(7, "");
        if(!symmetric.getSelectedItem().equals("automatic")) box.setAttribute(8, symmetric.getSelectedItem());
        else box.setAttribute(8, "");
        // Max size also treats "infinity" as empty, and min size treats "0" as empty. Example: a
        // min size of "0" stores "", and the next updateProperties shows "automatic" instead.
        if(!(maxsize.getText().equals("automatic") || maxsize.getText().equals("infinity"))) box.setAttribute(9, maxsize.getText());
        else box.setAttribute(9, "");
        if(!(minsize.getText().equals("automatic") || minsize.getText().equals("0"))) box.setAttribute(10, minsize.getText());
        else box.setAttribute(10, "");
        if(!largeop.getSelectedItem().equals("automatic")) box.setAttribute(11, largeop.getSelectedItem());
        else box.setAttribute(11, "");
        if(!moveablelimits.getSelectedItem().equals("automatic")) box.setAttribute(12, moveablelimits.getSelectedItem());
        else box.setAttribute(12, "");
        if(!accent.getSelectedItem().equals("automatic")) box.setAttribute(28, accent.getSelectedItem());
        else box.setAttribute(28, "");
      }
    } else {
      // Without a selection, nothing is written apart from this console message, and the repaint
      // below still runs.
      System.out.println("!!! can't figure out to which elements properties apply");
    }
    ef.re_paint();
  }

  /**
   * Stores the selection and sets each widget from its top box. sAttribs must not be null, since
   * top is read from it at once.
   */
  public void updateProperties(SelectionAttributes sAttribs) {
    this.sAttribs = sAttribs;
    Box top = this.sAttribs.top;

    // Only an operator top is read. Any other top, null included, shows "automatic" in every
    // widget.
    if(top instanceof MO) {
      // Choices are read with getAttributeByIndex and text fields with getAttributeString, and an
      // empty result shows as "automatic". Choice.select with a string that is not in the list
      // leaves the previous selection in place.
      String s = top.getAttributeByIndex(13);
      form.select(s.equals("") ? "automatic" : s);
      s = top.getAttributeString(5);
      lspace.setText(s.equals("") ? "automatic" : s);
      s = top.getAttributeString(6);      
      rspace.setText(s.equals("") ? "automatic" : s);
      s = top.getAttributeByIndex(7);
      stretchy.select(s.equals("") ? "automatic" : s);
      s = top.getAttributeByIndex(8);
      symmetric.select(s.equals("") ? "automatic" : s);
      s = top.getAttributeString(9);
      maxsize.setText(s.equals("") ? "automatic" : s);
      s = top.getAttributeString(10);
      minsize.setText(s.equals("") ? "automatic" : s);
      s = top.getAttributeByIndex(11);
      largeop.select(s.equals("") ? "automatic" : s);
      s = top.getAttributeByIndex(12);
      moveablelimits.select(s.equals("") ? "automatic" : s);
      s = top.getAttributeByIndex(28);
      accent.select(s.equals("") ? "automatic" : s);
    } else {
      form.select("automatic");
      lspace.setText("automatic");
      rspace.setText("automatic");
      stretchy.select("automatic");
      symmetric.select("automatic");
      maxsize.setText("automatic");
      minsize.setText("automatic");
      largeop.select("automatic");
      moveablelimits.select("automatic");
      accent.select("automatic");
    }
  }
}
