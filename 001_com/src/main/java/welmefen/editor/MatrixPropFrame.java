/*
 * Builds a fixed-size dialog for matrix layout properties and copies values between its widgets
 * and the selected table, row or cell boxes. The constructor lays out the label and widget grid
 * above a button row. updateProperties stores the selection and fills the widgets from its top
 * box. apply writes the widgets back through checkUpdate and setAttribute, then asks the editor
 * frame to repaint. apply touches no box until updateProperties has stored a selection. When the
 * top box is a row or cell, only the two alignment fields stay editable.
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
import java.util.Enumeration;

import welmefen.schema.Box;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;

public class MatrixPropFrame extends PropertiesFrame {

  /**
   * Holds one label and value pair per row. init fills it, and it becomes the upper part of the
   * dialog.
   */
  private Panel choices     = new Panel();
  private Label alignlabel  = new Label("Alignment");
  private Choice align    = new Choice();
  private Label rowalignlabel  = new Label("Row Alignment");
  private TextField rowalign    = new TextField(10);
  private Label columnalignlabel  = new Label("Column Alignment");
  private TextField columnalign    = new TextField(10);
  private Label rowspacinglabel  = new Label("Row Spacing");
  private TextField rowspacing    = new TextField(10);
  private Label columnspacinglabel  = new Label("Column Spacing");
  private TextField columnspacing    = new TextField(10);
  private Label rowlineslabel  = new Label("Row Lines");
  private Choice rowlines    = new Choice();
  private Label columnlineslabel  = new Label("Column Lines");
  private Choice columnlines    = new Choice();
  private Label framelabel  = new Label("Frame");
  private Choice frame    = new Choice();
  private Label framespacinglabel  = new Label("Frame Spacing");
  private TextField framespacing    = new TextField(10);

  private Checkbox  equalrows    = new Checkbox("Equal Rows");
  private Checkbox  equalcolumns    = new Checkbox("Equal Columns");

  /**
   * Button row placed under choices. All four buttons get the same listener at the end of init.
   */
  private Panel done       = new Panel();
  private Button ok       = new Button("Done");
  private Button apply      = new Button("Apply");
  private Button cancel      = new Button("Cancel");
  private Button help      = new Button("Help");

  /**
   * init must finish before pack, which sizes the window from the preferred sizes of the panels
   * built there. The size is then fixed.
   */
  public MatrixPropFrame(EditorFrame ef) {
    super(ef);
    init();
    pack();
    setResizable(false);
  }

  private void init() {
    GridBagConstraints c;
    
    setTitle("Matrix Properties");
    setBackground(EditorFrame.mycolordark);
    
    setFont(new Font("Helvetica",Font.PLAIN, 10));

    // Items go in a fixed order, and a fresh Choice shows its first item until updateProperties
    // selects another. updateProperties resets by selecting "axis" and "none", so those items must
    // stay in the lists.
    try {
      align.addItem("axis");
      align.addItem("top"); 
      align.addItem("center"); 
      align.addItem("bottom"); 
      align.addItem("baseline");
      frame.addItem("none");
      frame.addItem("solid");
      frame.addItem("dashed");
      rowlines.addItem("none");
      rowlines.addItem("solid");
      rowlines.addItem("dashed");
      columnlines.addItem("none");
      columnlines.addItem("solid");
      columnlines.addItem("dashed");
    } catch (NullPointerException e) {}
 
    // This replaces the darker background set above, so the window ends up with the lighter color
    // while done keeps the darker one.
    setBackground(EditorFrame.mycolor);

    setLayout(new GridBagLayout());    
    // One constraints object serves every add, and GridBagLayout copies it at each add. A setting
    // therefore stays in force for later components until it is reassigned, so the order of these
    // assignments decides each cell.
    c = new GridBagConstraints();

    choices.setLayout(new GridBagLayout());    

    // Only the first row gets weight 1, so spare space in the panel goes to the alignment row.
    // Every later row is set back to zero weight.
    c.weightx = 1; c.weighty = 1;
    c.insets = new Insets(4,4,4,4);
    c.anchor = GridBagConstraints.WEST; // label left aligned
    // RELATIVE puts the label in the next-to-last cell and REMAINDER ends the row with the widget,
    // giving one label and widget pair per row.
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(alignlabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(align, c);


    c.weightx = 0; c.weighty = 0;
    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(rowalignlabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(rowalign, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(columnalignlabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(columnalign, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(rowspacinglabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(rowspacing, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(columnspacinglabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(columnspacing, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(rowlineslabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(rowlines, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(columnlineslabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(columnlines, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(framelabel, c);
    c.anchor = GridBagConstraints.EAST; // choice right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(frame, c);

    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(framespacinglabel, c);
    c.anchor = GridBagConstraints.EAST; // textfield right aligned
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(framespacing, c);

    // The two checkboxes share one row, equalrows in the relative cell and equalcolumns closing
    // it. Both keep the WEST anchor.
    c.anchor = GridBagConstraints.WEST; // label left aligned
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(equalrows, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(equalcolumns, c);

    done.setBackground(EditorFrame.mycolordark);
    done.setLayout(new GridBagLayout());    

    c.weightx = 0; c.weighty = 0;
    // Gridwidth 1 puts Done, Apply and Cancel side by side. Help closes the row with weight 1 and
    // an EAST anchor, so it takes the spare width and sits at the right edge.
    c.gridwidth = 1;
    c.anchor = GridBagConstraints.CENTER;
    done.add(ok, c);
    done.add(apply, c);
    done.add(cancel, c);
    c.gridwidth = GridBagConstraints.REMAINDER;
    c.anchor = GridBagConstraints.EAST;
    c.weightx = 1; c.weighty = 1;
    done.add(help, c);

    // Gridwidth is still REMAINDER from the Help button, so choices and done each fill a whole row
    // of the window, stacked top to bottom. Fill HORIZONTAL carries over to done as well.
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

  // attribute indices: 29 align, 30 rowalign, 31 columnalign, 32 rowspacing,
  // 33 columnspacing, 34 rowlines, 35 columnlines, 36 frame, 37 framespacing,
  // 38 equalrows, 39 equalcolumns
  void apply() {
    // With no selection stored, no box is changed, though the repaint at the end still runs.
    if(sAttribs != null) {
      // Of the rows from getMTr, only the one that is also the selection's top receives the row
      // and column alignment. All other rows are passed over.
      Enumeration e = sAttribs.getMTr();
      while(e.hasMoreElements()) {
        Box box = (Box) e.nextElement();
        if(box == sAttribs.top) {
          checkUpdate(box, 30, rowalign.getText());
          checkUpdate(box, 31, columnalign.getText());
        }
      }
      // A selected cell gets the same row and column alignment values.
      if(sAttribs.top instanceof MTd) {
        checkUpdate(sAttribs.top, 30, rowalign.getText());
        checkUpdate(sAttribs.top, 31, columnalign.getText());
      }
      // Every box from getMatrix gets all eleven matrix attributes, whatever kind of box the top
      // is. For a row or cell top, the disabled widgets hold the defaults set by updateProperties,
      // so those defaults are what checkUpdate receives here.
      e = sAttribs.getMatrix();
      while(e.hasMoreElements()) {
        Box box = (Box) e.nextElement();
        checkUpdate(box, 29, align.getSelectedItem());
        checkUpdate(box, 30, rowalign.getText());
        checkUpdate(box, 31, columnalign.getText());
        checkUpdate(box, 32, rowspacing.getText());
        checkUpdate(box, 33, columnspacing.getText());
        checkUpdate(box, 34, rowlines.getSelectedItem());
        checkUpdate(box, 35, columnlines.getSelectedItem());
        checkUpdate(box, 36, frame.getSelectedItem());
        checkUpdate(box, 37, framespacing.getText());
        // A stored value counts as true only when it equals "true", so null, empty and "false" all
        // read as false, and the attribute is written only when the checkbox disagrees. Example:
        // with a stored "" and the box unchecked, false equals false, so nothing is written and
        // the attribute stays empty rather than becoming "false".
        if(equalrows.getState() != ("true".equals(box.getAttributeByIndex(38)))) {
          if(equalrows.getState()) box.setAttribute(38, "true");
          else box.setAttribute(38, "false");
        }
        if(equalcolumns.getState() != ("true".equals(box.getAttributeByIndex(39)))) {
          if(equalcolumns.getState()) box.setAttribute(39, "true");
          else box.setAttribute(39, "false");
        }
      }
    }
    // Runs whether or not any attribute was applied.
    ef.re_paint();
  }

  /**
   * Stores the selection for later apply calls and sets every widget from its top box. sAttribs
   * must not be null, since its top is read at once.
   */
  public void updateProperties(SelectionAttributes sAttribs) {
    this.sAttribs = sAttribs;
    Box top = this.sAttribs.top;
    
    // A row or cell may set only its own row and column alignment, so every other widget and its
    // label is disabled and reset to its default.
    if(top != null && (top instanceof MTr || top instanceof MTd)) {
        align.setEnabled(false); alignlabel.setEnabled(false);
      rowalign.setEnabled(true); rowalignlabel.setEnabled(true);
    columnalign.setEnabled(true); columnalignlabel.setEnabled(true);
    rowspacing.setEnabled(false); rowspacinglabel.setEnabled(false);
    columnspacing.setEnabled(false); columnspacinglabel.setEnabled(false);
      rowlines.setEnabled(false); rowlineslabel.setEnabled(false);
    columnlines.setEnabled(false); columnlineslabel.setEnabled(false);
          frame.setEnabled(false); framelabel.setEnabled(false);
    framespacing.setEnabled(false); framespacinglabel.setEnabled(false);
    equalrows.setEnabled(false);
    equalcolumns.setEnabled(false);
    // A missing or empty raw value shows as "inherited". Otherwise the field shows the value from
    // getAttributeString, which is a different getter from the one used in the check.
    if(top.getRawAttribute(30) != null && top.getRawAttribute(30).length() > 0) {
      rowalign.setText(top.getAttributeString(30));
    } else {
      rowalign.setText("inherited");
    }
    if(top.getRawAttribute(31) != null && top.getRawAttribute(31).length() > 0) {
      columnalign.setText(top.getAttributeString(31));
    } else {
      columnalign.setText("inherited");
    }
    align.select("axis");
    rowspacing.setText("");
    columnspacing.setText("");
    rowlines.select("none");
    columnlines.select("none");
    frame.select("none");
    framespacing.setText("");
    equalrows.setState(false);
    equalcolumns.setState(false);
    } else {
        align.setEnabled(true); alignlabel.setEnabled(true);
      rowalign.setEnabled(true); rowalignlabel.setEnabled(true);
    columnalign.setEnabled(true); columnalignlabel.setEnabled(true);
    rowspacing.setEnabled(true); rowspacinglabel.setEnabled(true);
    columnspacing.setEnabled(true); columnspacinglabel.setEnabled(true);
      rowlines.setEnabled(true); rowlineslabel.setEnabled(true);
    columnlines.setEnabled(true); columnlineslabel.setEnabled(true);
          frame.setEnabled(true); framelabel.setEnabled(true);
    framespacing.setEnabled(true); framespacinglabel.setEnabled(true);
    equalrows.setEnabled(true);
    equalcolumns.setEnabled(true);
  
    Object m = null;
    // Only a table top fills the widgets from its attributes. A checkbox is ticked only for the
    // exact string "true".
    if(top != null && top instanceof MTable) {
      align.select(top.getAttributeString(29));
      rowalign.setText(top.getAttributeString(30));
      columnalign.setText(top.getAttributeString(31));
      rowspacing.setText(top.getAttributeString(32));
      columnspacing.setText(top.getAttributeString(33));
      rowlines.select(top.getAttributeString(34));
      columnlines.select(top.getAttributeString(35));
      frame.select(top.getAttributeString(36));
      framespacing.setText(top.getAttributeString(37));
      equalrows.setState("true".equals(top.getAttributeString(38)));
      equalcolumns.setState("true".equals(top.getAttributeString(39)));
    } else {
      align.select("axis");
      rowalign.setText("");
      columnalign.setText("");
      rowspacing.setText("");
      columnspacing.setText("");
      rowlines.select("none");
      columnlines.select("none");
      frame.select("none");
      framespacing.setText("");
      equalrows.setState(false);
      equalcolumns.setState(false);
    }
    }
  }
}
