/*
 * Provides a dialog that shows and edits the matrix layout attributes of the editor's current
 * selection. The constructor creates every widget, then init fills the drop-downs, lays the
 * label/control pairs out in a grid and registers this frame as the listener for the buttons.
 * updateProperties must be called with a selection before apply: it stores the selection in the
 * inherited sAttribs field, loads the widgets from the selection's top box and enables only the
 * fields that fit that box's kind. apply later writes the widget values back as numbered
 * attributes 29 through 39 and asks the editor frame to repaint.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MTr;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

/** MatrixPropFrame
  * Properties frame to allow users to change matrix properties.
  */

public class MatrixPropFrame extends PropertiesFrame
{

	/**
	 * Holds one row per attribute, each a label on the left and its control on the right, above
	 * the button row.
	 */
	private Panel       choices;
	private Label  alignlabel;
	private Choice align;
	private Label  rowalignlabel;
	private TextField rowalign;
	private Label  columnalignlabel;
	private TextField columnalign;
	private Label  rowspacinglabel;
	private TextField  rowspacing;
	private Label  columnspacinglabel;
	private TextField  columnspacing;
	private Label  rowlineslabel;
	private Choice rowlines;
	private Label  columnlineslabel;
	private Choice columnlines;
	private Label  framelabel;
	private Choice frame;
	private Label  framespacinglabel;
	private TextField  framespacing;
	/**
	 * The checkbox states map to attributes 38 and 39, which apply stores as the strings "true" or
	 * "false".
	 */
	private Checkbox   equalrows;
	private Checkbox   equalcolumns;
	/**
	 * Button row; all four buttons report to this frame's action listener, registered at the end
	 * of init.
	 */
	private Panel      done;
	private Button     ok;
	private Button     apply;
	private Button     cancel;
	private Button     help;

	/**
	 * Constructor,  used to initialize all of the class's members.
	 */
	public MatrixPropFrame(EditorFrame ef){
		super(ef);
		choices= new Panel();
		alignlabel= new Label("Alignment");
		align = new Choice();
		rowalignlabel= new Label("Row Alignment");
		rowalign = new TextField(10);
		columnalignlabel= new Label("Column Alignment");
		columnalign = new TextField(10);
		rowspacinglabel= new Label("Row Spacing");
		rowspacing = new TextField(10);
		columnspacinglabel= new Label("Column Spacing");
		columnspacing = new TextField(10);
		rowlineslabel= new Label("Row Lines");
		rowlines = new Choice();
		columnlineslabel= new Label("Column Lines");
		columnlines = new Choice();
		framelabel= new Label("Frame");
		frame = new Choice();
		framespacinglabel= new Label("Frame Spacing");
		framespacing = new TextField(10);
		equalrows= new Checkbox("Equal Rows");
		equalcolumns= new Checkbox("Equal Columns");
		done=new Panel();
		ok   = new  Button("Done");
		apply= new  Button("Apply");
		cancel=new  Button("Cancel");
		help =new  Button("Help");
		// init reads every field set above, so it must run after them, and pack follows so the
		// frame is sized to the finished layout.
		init();
		pack();
		this.setResizable(false); // can't resize.
	}

	private void init(){
		this.setTitle("Matrix Properties");
		this.setBackground(EditorFrame.mycolordark);
		this.setFont(new Font("Helvetica", Font.PLAIN, 10));
		try{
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
		}catch(NullPointerException e){
			// ignore possible null pointer exception at startup
		}

		this.setBackground(EditorFrame.mycolor);
		this.setLayout(new GridBagLayout());
		// One constraints object is reused for every add, so each setting stays in force until it
		// is reassigned, and the order of the assignments below decides each component's
		// placement.
		GridBagConstraints c=new GridBagConstraints();

		choices.setLayout(new GridBagLayout());
		c.weightx=1.0f;
		c.weighty=1.0f;
		c.insets=new java.awt.Insets(4,4,4,4);
		c.anchor=GridBagConstraints.WEST;
		// RELATIVE puts the label in the next-to-last cell and REMAINDER ends the row with its
		// control, so each pair forms one grid row; only this first row has weight 1, so the
		// grid's spare space goes to it.
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(alignlabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(align,c);
		c.weightx=0.0f;
		c.weighty=0.0f;
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(rowalignlabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(rowalign,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(columnalignlabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(columnalign,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(rowspacinglabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(rowspacing,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(columnspacinglabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(columnspacing,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(rowlineslabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(rowlines,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(columnlineslabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(columnlines,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(framelabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(frame,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(framespacinglabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(framespacing,c);
		// The two checkboxes share the last row: equalrows takes the RELATIVE cell and
		// equalcolumns ends the row, and both keep the WEST anchor because it is not reassigned in
		// between.
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(equalrows,c);
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(equalcolumns,c);

		done.setBackground(EditorFrame.mycolordark);
		done.setLayout(new GridBagLayout());
		c.weightx=0.0f;
		c.weighty=0.0f;
		c.gridwidth=1;
		c.anchor=GridBagConstraints.CENTER;
		done.add(ok,c);
		done.add(apply,c);
		done.add(cancel,c);
		// Help ends the button row and takes weight 1, so its column absorbs the spare width and
		// it sits at the right edge while the other three stay grouped at the left.
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.anchor=GridBagConstraints.EAST;
		c.weightx=1.0f;
		c.weighty=1.0f;
		done.add(help,c);

		// gridwidth is still REMAINDER from the help button, so choices and then done each take a
		// full row of the frame, and fill HORIZONTAL stretches both to the frame's width.
		c.insets=new java.awt.Insets(0,0,0,0);
		c.weightx=1.0f;
		c.weighty=1.0f;
		c.fill=GridBagConstraints.HORIZONTAL;
		add(choices,c);
		c.weightx=0.0f;
		c.weighty=0.0f;
		c.anchor=GridBagConstraints.WEST;
		add(done,c);

		ok.addActionListener(this);
		apply.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);
	}

	/**
	 * Writes the widget values back into the selection, or does nothing but repaint when no
	 * selection has been set; the field values go through the inherited checkUpdate, while the two
	 * checkboxes are compared here.
	 */
	void apply(){
		if (sAttribs!=null){
			// Among the rows and cells, only the one that is the selection top itself gets the row
			// and column alignment values. No other field is applied to rows or cells.
			Enumeration e=sAttribs.getMTr();
			while(e.hasMoreElements()){
				Box b=(Box)e.nextElement();
				if (b==sAttribs.top){
					checkUpdate(b,30,rowalign.getText());
					checkUpdate(b,31,columnalign.getText());
				}
			}
			if (sAttribs.top instanceof MTd){
				checkUpdate(sAttribs.top,30,rowalign.getText());
				checkUpdate(sAttribs.top,31,columnalign.getText());
			}
			// If getMatrix yields matrices while the top is a row or cell, the disabled widgets
			// still hold the defaults set by updateProperties, and those are the values passed
			// along.
			e=sAttribs.getMatrix();
			while(e.hasMoreElements()){
				Box b=(Box)e.nextElement();
				checkUpdate(b,29,align.getSelectedItem());
				checkUpdate(b,30,rowalign.getText());
				checkUpdate(b,31,columnalign.getText());
				checkUpdate(b,32,rowspacing.getText());
				checkUpdate(b,33,columnspacing.getText());
				checkUpdate(b,34,rowlines.getSelectedItem());
				checkUpdate(b,35,columnlines.getSelectedItem());
				checkUpdate(b,36,frame.getSelectedItem());
				checkUpdate(b,37,framespacing.getText());
				// Writes only on a change: the checkbox is compared with whether attribute 38
				// currently equals "true". Example: attribute unset and box unchecked gives false
				// != false, so nothing is written and the attribute stays unset; box checked and
				// attribute "false" gives true != false, so "true" is stored.
				if (equalrows.getState()!="true".equals(b.getAttributeByIndex(38))){
					if (equalrows.getState()) b.setAttribute(38,"true");
					else                     b.setAttribute(38,"false");
				}
				if (equalcolumns.getState()!="true".equals(b.getAttributeByIndex(39))){
					if (equalcolumns.getState()) b.setAttribute(39,"true");
					else                         b.setAttribute(39,"false");
				}
			}
		}
		ef.re_paint();
	}

	/**
	 * Loads the widgets from s.top and decides which fields are editable; s itself must not be
	 * null, since its top is read at once.
	 */
	public void updateProperties(SelectionAttributes s){
		sAttribs=s;
		Box b=sAttribs.top;
		// For a row or cell only the two alignment fields stay enabled; every other widget is
		// disabled and reset to its default.
		if (b!=null && (b instanceof MTr || b instanceof MTd)){
			// neutralize
			align.setEnabled(false);          alignlabel.setEnabled(false);
			rowalign.setEnabled(true);        rowalignlabel.setEnabled(true);
			columnalign.setEnabled(true);     columnalignlabel.setEnabled(true);
			rowspacing.setEnabled(false);     rowspacinglabel.setEnabled(false);
			columnspacing.setEnabled(false);  columnspacinglabel.setEnabled(false);
			rowlines.setEnabled(false);       rowlineslabel.setEnabled(false);
			columnlines.setEnabled(false);    columnlineslabel.setEnabled(false);
			frame.setEnabled(false);          framelabel.setEnabled(false);
			framespacing.setEnabled(false);   framespacinglabel.setEnabled(false);
			equalrows.setEnabled(false);
			equalcolumns.setEnabled(false);
			// set to values of top level
			if (b.getRawAttribute(30)!=null && b.getRawAttribute(30).length()>0) rowalign.setText(b.getAttributeString(30));
			else                                                                  rowalign.setText("inherited");
			if (b.getRawAttribute(31)!=null && b.getRawAttribute(31).length()>0) columnalign.setText(b.getAttributeString(31));
			else                                                                  columnalign.setText("inherited");
			align.select("axis");
			rowspacing.setText("");
			columnspacing.setText("");
			rowlines.select("none");
			columnlines.select("none");
			frame.select("none");
			framespacing.setText("");
			equalrows.setState(false);
			equalcolumns.setState(false);
		}else{
			// normal
			align.setEnabled(true);           alignlabel.setEnabled(true);
			rowalign.setEnabled(true);        rowalignlabel.setEnabled(true);
			columnalign.setEnabled(true);     columnalignlabel.setEnabled(true);
			rowspacing.setEnabled(true);      rowspacinglabel.setEnabled(true);
			columnspacing.setEnabled(true);   columnspacinglabel.setEnabled(true);
			rowlines.setEnabled(true);        rowlineslabel.setEnabled(true);
			columnlines.setEnabled(true);     columnlineslabel.setEnabled(true);
			frame.setEnabled(true);           framelabel.setEnabled(true);
			framespacing.setEnabled(true);    framespacinglabel.setEnabled(true);
			equalrows.setEnabled(true);
			equalcolumns.setEnabled(true);
			MTable t=null;
			// A table shows its own stored values for all eleven attributes, and a checkbox is
			// ticked only when its attribute is exactly "true".
			if (b!=null && b instanceof MTable){
				align.select(b.getAttributeString(29));
				rowalign.setText(b.getAttributeString(30));
				columnalign.setText(b.getAttributeString(31));
				rowspacing.setText(b.getAttributeString(32));
				columnspacing.setText(b.getAttributeString(33));
				rowlines.select(b.getAttributeString(34));
				columnlines.select(b.getAttributeString(35));
				frame.select(b.getAttributeString(36));
				framespacing.setText(b.getAttributeString(37));
				equalrows.setState("true".equals(b.getAttributeString(38)));
				equalcolumns.setState("true".equals(b.getAttributeString(39)));
			}else{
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
