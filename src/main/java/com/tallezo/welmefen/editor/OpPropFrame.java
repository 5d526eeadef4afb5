/*
 * Provides a dialog that shows and edits the operator attributes of the editor's current
 * selection. The constructor creates all widgets, and init fills the drop-downs with "automatic"
 * plus the allowed values, lays out the label/control rows and registers this frame as the
 * listener for the four buttons. updateProperties reads the selection top into the widgets,
 * showing an empty attribute as "automatic". apply writes every widget back to each operator from
 * getOp, turning "automatic" into an empty attribute, and then asks the editor frame to repaint.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MO;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

/** OpPropFrame
  * Properties frame to allow users to change operator properties.
  */

public class OpPropFrame extends PropertiesFrame {


	/**
	 * Label/control rows for the ten operator attributes, laid out above the button panel.
	 */
	private Panel      choices;
	private Label  formlabel;
	private Choice form;
	private Label  lspacelabel;
	private TextField  lspace;
	private Label  rspacelabel;
	private TextField  rspace;
	private Label  stretchylabel;
	private Choice stretchy;
	private Label  symmetriclabel;
	private Choice symmetric;
	private Label  maxsizelabel;
	private TextField  maxsize;
	private Label  minsizelabel;
	private TextField  minsize;
	private Label  largeoplabel;
	private Choice largeop;
	private Label  moveablelabel;
	private Choice moveablelimits;
	private Label  accentlabel;
	private Choice accent;
	/**
	 * Button row; each button reports to this frame's action listener.
	 */
	private Panel      done;
	private Button     ok;
	private Button     apply;
	private Button     cancel;
	private Button     help;

	/**
	 * Constructor,  used to initialize all of the class's members.
	 */
	public OpPropFrame(EditorFrame ef){
		super(ef);
		choices= new Panel();
		formlabel= new Label("Form");
		form = new Choice();
		lspacelabel= new Label("Space to left of operator");
		lspace = new TextField(8);
		rspacelabel= new Label("Space to right of operator");
		rspace = new TextField(8);
		stretchylabel= new Label("Allow stretching");
		stretchy = new Choice();
		symmetriclabel= new Label("Stretch symmetrically");
		symmetric = new Choice();
		maxsizelabel= new Label("Max Size");
		maxsize = new TextField(8);
		minsizelabel= new Label("Min Size");
		minsize = new TextField(8);
		largeoplabel= new Label("Enlarge in display style");
		largeop = new Choice();
		moveablelabel= new Label("Move limits to script positions in inline style");
		moveablelimits = new Choice();
		accentlabel= new Label("Treat as an accent for positioning");
		accent = new Choice();
		done=new Panel();
		ok   = new  Button("Done");
		apply= new  Button("Apply");
		cancel=new  Button("Cancel");
		help =new  Button("Help");
		// init uses every widget created above, so it must come after them; pack then sizes the
		// frame to the finished layout.
		init();
		pack();
		this.setResizable(false); // can't resize.
	}

	private void init(){
		this.setTitle("Operator Properties");
		this.setBackground(EditorFrame.mycolordark);
		this.setFont(new Font("Helvetica", Font.PLAIN, 10));
		try{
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
		}catch(NullPointerException e){
			// ignore possible null pointer exception at startup
		}

		this.setBackground(EditorFrame.mycolor);
		this.setLayout(new GridBagLayout());
		// The same constraints object is reused for every add, so each setting carries forward
		// until it is reassigned, and the order of the assignments below matters.
		GridBagConstraints c=new GridBagConstraints();

		choices.setLayout(new GridBagLayout());
		c.weightx=1.0f;
		c.weighty=1.0f;
		c.insets=new java.awt.Insets(4,4,4,4);
		c.anchor=GridBagConstraints.WEST;
		// Each label takes the next-to-last cell (RELATIVE) and its control ends the row
		// (REMAINDER); only this first row carries weight 1, so the spare space goes there.
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(formlabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(form,c);
		c.weightx=0.0f;
		c.weighty=0.0f;
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(lspacelabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(lspace,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(rspacelabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(rspace,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		// The rows appear in this order, not in field order: the size fields come right after the
		// spacing fields and before the stretch choices.
		choices.add(maxsizelabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(maxsize,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(minsizelabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(minsize,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(stretchylabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(stretchy,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(symmetriclabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(symmetric,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(largeoplabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(largeop,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(moveablelabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(moveablelimits,c);
		c.anchor=GridBagConstraints.WEST;
		c.gridwidth=GridBagConstraints.RELATIVE;
		choices.add(accentlabel,c);
		c.anchor=GridBagConstraints.EAST;
		c.gridwidth=GridBagConstraints.REMAINDER;
		choices.add(accent,c);
		done.setBackground(EditorFrame.mycolordark);
		done.setLayout(new GridBagLayout());
		c.weightx=0.0f;
		c.weighty=0.0f;
		c.gridwidth=1;
		c.anchor=GridBagConstraints.CENTER;
		done.add(ok,c);
		done.add(apply,c);
		done.add(cancel,c);
		// Help ends the button row with weight 1, taking the spare width and sitting at the right
		// edge.
		c.gridwidth=GridBagConstraints.REMAINDER;
		c.anchor=GridBagConstraints.EAST;
		c.weightx=1.0f;
		c.weighty=1.0f;
		done.add(help,c);

		// gridwidth is still REMAINDER from help, so choices and done each fill a whole frame row,
		// stretched horizontally.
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
	 * Every operator from getOp gets all ten attributes written, whether or not a value changed;
	 * with no selection set, it only logs a message before the repaint.
	 */
	void apply(){
		if (sAttribs!=null){
			Enumeration e=sAttribs.getOp();
			while(e.hasMoreElements()){
				Box b=(Box)e.nextElement();
				// apply properties.
				if (!form.getSelectedItem().equals("automatic")) b.setAttribute(13,form.getSelectedItem());
				else                                             b.setAttribute(13,"");
				if (!lspace.getText().equals("automatic")) b.setAttribute(5,lspace.getText());
				else                                       b.setAttribute(5,"");
				if (!rspace.getText().equals("automatic")) b.setAttribute(6,rspace.getText());
				else                                       b.setAttribute(6,"");
				if (!stretchy.getSelectedItem().equals("automatic")) b.setAttribute(7,stretchy.getSelectedItem());
				else                                                 b.setAttribute(7,"");
				if (!symmetric.getSelectedItem().equals("automatic")) b.setAttribute(8,symmetric.getSelectedItem());
				else                                                  b.setAttribute(8,"");
				// maxsize also treats "infinity" as empty. Example: typing "infinity" stores ""
				// for attribute 9, while "3em" is stored unchanged.
				if (!maxsize.getText().equals("automatic") && !maxsize.getText().equals("infinity")) b.setAttribute(9,maxsize.getText());
				else                                                                                 b.setAttribute(9,"");
				// minsize also treats "0" as empty, so "0" clears attribute 10 while "0.0" is kept
				// as typed.
				if (!minsize.getText().equals("automatic") && !minsize.getText().equals("0")) b.setAttribute(10,minsize.getText());
				else                                                                          b.setAttribute(10,"");
				if (!largeop.getSelectedItem().equals("automatic")) b.setAttribute(11,largeop.getSelectedItem());
				else                                                b.setAttribute(11,"");
				if (!moveablelimits.getSelectedItem().equals("automatic")) b.setAttribute(12,moveablelimits.getSelectedItem());
				else                                                       b.setAttribute(12,"");
				// accent maps to attribute 28, outside the 5 to 13 block used by the other fields.
				if (!accent.getSelectedItem().equals("automatic")) b.setAttribute(28,accent.getSelectedItem());
				else                                               b.setAttribute(28,"");
			}

		}else System.out.println("!!! can't figure out to which elements properties apply");
		// This runs on both branches, so the editor repaints even when nothing was applied.
		ef.re_paint();
	}

	/**
	 * Loads the widgets from s.top only, although apply writes to every operator in the selection;
	 * s must not be null, since its top is read at once.
	 */
	public void updateProperties(SelectionAttributes s){
		sAttribs=s;
		Box b=sAttribs.top;
		if (b instanceof MO){
			String prop;
			// Choices read through getAttributeByIndex and text fields through getAttributeString;
			// in both cases an empty value is shown as "automatic", the same text that apply turns
			// back into an empty attribute.
			prop=b.getAttributeByIndex(13); form.select(prop.equals("")?"automatic":prop);
			prop=b.getAttributeString(5);   lspace.setText(prop.equals("")?"automatic":prop);
			prop=b.getAttributeString(6);   rspace.setText(prop.equals("")?"automatic":prop);
			prop=b.getAttributeByIndex(7);  stretchy.select(prop.equals("")?"automatic":prop);
			prop=b.getAttributeByIndex(8);  symmetric.select(prop.equals("")?"automatic":prop);
			prop=b.getAttributeString(9);   maxsize.setText(prop.equals("")?"automatic":prop);
			prop=b.getAttributeString(10);  minsize.setText(prop.equals("")?"automatic":prop);
			prop=b.getAttributeByIndex(11); largeop.select(prop.equals("")?"automatic":prop);
			prop=b.getAttributeByIndex(12); moveablelimits.select(prop.equals("")?"automatic":prop);
			prop=b.getAttributeByIndex(28); accent.select(prop.equals("")?"automatic":prop);
		}else{
			// A top that is not an operator, including null, shows "automatic" everywhere, so
			// applying without edits clears all ten attributes on the operators.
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
