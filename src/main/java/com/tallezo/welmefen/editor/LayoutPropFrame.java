/*
 * Presents a dialog that edits the style, colour, script level, accent and fraction line-thickness
 * settings of the current editor selection. updateProperties loads the controls from a
 * SelectionAttributes object, reading style values from a node of kind 6 at or just above the
 * selection top, and enables the fraction, underscript and overscript controls only when the
 * selection contains such boxes. apply then writes the values back: it reuses or creates an MStyle
 * wrapper around the selection top when a style value is set, copies the values onto the outermost
 * MStyle boxes of the selection row and onto every selected under, over and fraction box, and
 * repaints the editor. updateProperties must run first, because apply only repaints while the
 * shared sAttribs is null.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.ColorDictionary;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MStyle;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Enumeration;

/**
 * Set all the layout properties.      
 */

public class LayoutPropFrame extends PropertiesFrame {

	/**
	 * Upper panel holding the label/control pairs; init() places it above the button panel done.
	 */
	private Panel choices = new Panel();
	private Label displaystylelabel = new Label("Layout in Display Style");
	/**
	 * Offers automatic, true and false; choosing automatic makes apply() write an empty string
	 * instead of a value.
	 */
	private Choice displaystyle = new Choice();

	private Label foregroundlabel = new Label("Foreground Color");
	/**
	 * Free text; both empty and the word inherited make apply() clear the colour, and
	 * updateProperties shows inherited when the node has no colour.
	 */
	private TextField foreground = new TextField(8);
	private Label backgroundlabel = new Label("Background Color");
	private TextField background = new TextField(8);

	private Label scriptlevellabel = new Label("Script Level");
	/**
	 * Offers automatic, 0, 1 and 2; automatic makes apply() write an empty string to the
	 * script-level slot.
	 */
	private Choice scriptlevel = new Choice();

	private Label linethicknesslabel = new Label("Fraction Line Thickness");
	/**
	 * Enabled only when the selection contains fractions; its text is written unchecked into every
	 * selected fraction.
	 */
	private TextField linethickness = new TextField(8);
	
	private Choice accentunder = new Choice();
	private Label accentunderlabel = new Label("Treat Underscript as Accent");
	
	private Choice accent = new Choice();
	private Label accentlabel = new Label("Treat Overscript as Accent");
	
	private Panel done = new Panel();
	private Button ok = new Button("Done");
	private Button apply = new Button("Apply");
	private Button cancel = new Button("Cancel");
	private Button help = new Button("Help");

	// Constructor
	public LayoutPropFrame(EditorFrame Parent) {
		super(Parent);
		// init must run before pack so that pack sizes the frame around the controls init adds.
		init();
		pack();
		setResizable(false);
	}


	// Internal initialization
	private void init() {

		setTitle("Layout Properties");
		setBackground(EditorFrame.mycolor);
		setFont(new Font("Helvetica", Font.PLAIN, 10));

		try {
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
		} catch (NullPointerException e) {
	
		}

		// Now layout the controls 
		setLayout(new GridBagLayout());
		// One constraints object is reused for every add, so each setting stays in force until
		// changed and later groups rely on values left by earlier ones.
		GridBagConstraints c = new GridBagConstraints();

		choices.setLayout(new GridBagLayout());

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.insets = new Insets(4,4,4,4);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		// RELATIVE makes the label the next-to-last cell and REMAINDER ends the row with its
		// control, giving one label/control pair per row.
		choices.add(displaystylelabel, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(displaystyle, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(scriptlevellabel, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(scriptlevel, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(foregroundlabel, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(foreground, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(backgroundlabel, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(background, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(linethicknesslabel, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(linethickness, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(accentunderlabel, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(accentunder, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(accentlabel, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(accent, c);

		// Now for all of the buttons at the bottom of the dialog
		done.setBackground(EditorFrame.mycolordark);
		done.setLayout(new GridBagLayout());
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		// The three action buttons take single cells with no weight, while Help, added last with
		// REMAINDER and weight 1, absorbs the spare width at the east edge.
		done.add(ok, c);
		done.add(apply, c);
		done.add(cancel, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		done.add(help, c);

		// gridwidth is still REMAINDER from the Help button, so choices and done each take a whole
		// row and stack vertically.
		c.insets = new Insets(0,0,0,0);

		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(choices, c);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		add(done, c);
		// Every button reports to this frame as its ActionListener.
		ok.addActionListener(this);
		apply.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);
	}


	// Actually apply the properties to the structure
	void apply() {
		// Without a selection there is nothing to write, so only the editor is repainted.
		if (sAttribs == null) {
			ef.re_paint();
			return;
		}

		// Create a new style node if needed, or reuse an enclosing
		// mstyle node that only wraps the current node.


		Box oldtop = sAttribs.top;
		// top is the parent of the selection's top box, or null when there is no top box.
		Box top = (oldtop != null) ? oldtop.getParent() : null;

		// If that parent is an MStyle whose only child is the old top, it is reused as the
		// wrapper: it takes the old top's reverse-video state, joins the row set and becomes
		// sAttribs.top, so the wrapping step below is skipped.
		if ((top != null) && (top.getClass().getName().equals("com.tallezo.welmefen.schema.MStyle")) && (top.getNumChildren() == 1)) {
			top.setReverseVideo(oldtop.getReverseVideo());
			sAttribs.addRow(top);
			sAttribs.top = top;
			top = oldtop.getParent();
		}

		// A wrapper is built only when some style value is set (a colour other than empty or
		// inherited, or a non-automatic script level or display style) and the top is not already
		// an MStyle; e.g. foreground red over a non-MStyle top creates one, while all-default
		// fields leave the tree unchanged.
		if ((((background.getText().length() > 0) && (!background.getText().equals("inherited"))) ||
		     ((foreground.getText().length() > 0) && (!foreground.getText().equals("inherited"))) ||
		     ((!scriptlevel.getSelectedItem().equals("automatic"))) ||
		     ((!displaystyle.getSelectedItem().equals("automatic")))) &&
		    ((sAttribs.top != null) && (!sAttribs.top.getClass().getName().equals("com.tallezo.welmefen.schema.MStyle")))) {
			Box newtop = new MStyle(top);
			// An MRow top goes directly under the new MStyle at the old top's index; any other box
			// is first placed in a fresh MRow, giving MStyle, then MRow, then the old top.
			if (oldtop.getClass().getName().equals("com.tallezo.welmefen.schema.MRow")) {
				top.setChild(newtop, oldtop.box_id);
				newtop.addChild(oldtop);

			} else {
				Box mrow = new MRow(newtop);
				newtop.addChild(mrow);
				top.setChild(newtop, oldtop.box_id);
				mrow.addChild(oldtop);
			}
			// The wrapper copies reverse video from the current top and joins the row set so the
			// loop below gives it the attributes.
			newtop.setReverseVideo(sAttribs.top.getReverseVideo());
			sAttribs.addRow(newtop);
		}
 

		Enumeration e = sAttribs.getRow();
		while (e.hasMoreElements()) {

			Box a = (Box) e.nextElement();
			// Only MStyle boxes with no other selected row box above them are written, so nested
			// selected styles are not set a second time.
			if (isStyleWrapper(a)) {
				// Set the two color attributes
				if ((background.getText().length() > 0) && (!background.getText().equals("inherited"))) {
					a.setAttribute(81, background.getText());
					// When the styled box is the first child of its view's root, the background
					// also goes to the view and its parent container; an unresolvable colour name
					// leaves both unchanged, while clearing resets them to white.
					if (a == a.my_view.root.getChild(0)) {
						Color newbg = ColorDictionary.resolveColor(background.getText());
						if (newbg != null) {
							a.my_view.getParent().setBackground(newbg);
							a.my_view.initBG(newbg);
						}
					}
				} else {
					a.setAttribute(81, ""); // clear it
					if (a == a.my_view.root.getChild(0)) {
						a.my_view.getParent().setBackground(Color.white);
						a.my_view.initBG(Color.white);
					}
				}
	
				if ((foreground.getText().length() > 0) && (!foreground.getText().equals("inherited"))) {
					a.setAttribute(80, foreground.getText());
				} else {
					a.setAttribute(80, ""); // clear it
				}
		
				// Each control maps to one attribute slot; automatic writes an empty string, which
				// updateProperties later reads back as automatic.
				if (!scriptlevel.getSelectedItem().equals("automatic")) {
					a.setAttribute(20, scriptlevel.getSelectedItem());
				} else {
					a.setAttribute(20, "");
				}
		
				if (!displaystyle.getSelectedItem().equals("automatic")) {
					a.setAttribute(21, displaystyle.getSelectedItem());
				} else {
					a.setAttribute(21, "");
				}
			}
		}

		// Accent choices go to every selected underscript and overscript box, not just the
		// outermost ones.
		e = sAttribs.getUnder();
		while (e.hasMoreElements()) {
			Box a = (Box) e.nextElement();
			if (!accentunder.getSelectedItem().equals("automatic")) {
				a.setAttribute(27, accentunder.getSelectedItem());
			} else {
				a.setAttribute(27, "");
			}
		}

		e = sAttribs.getOver();
		while (e.hasMoreElements()) {
			Box a = (Box) e.nextElement();
			if (!accent.getSelectedItem().equals("automatic")) {
				a.setAttribute(28, accent.getSelectedItem());
			} else {
				a.setAttribute(28, "");
			}
		}

		
		e = sAttribs.getFrac();
		while (e.hasMoreElements()) {
			Box a = (Box) e.nextElement();
			// An empty field clears the value on every selected fraction; since updateProperties
			// leaves the field blank when several fractions are selected, Apply without typing
			// clears all of them.
			if (linethickness.getText().length() > 0) {
				a.setAttribute(24, linethickness.getText());
			} else {
				a.setAttribute(24, "");
			}
		}

		ef.re_paint();
	}

	/**
	 * Loads the controls from a new selection and keeps it in sAttribs for apply(); style fields
	 * come from a style node, the rest from the selected fraction, under and over boxes.
	 */
	public void updateProperties(SelectionAttributes newsel) {
		sAttribs = newsel;

		Box a = sAttribs.top;
		// style is the top itself when its kind is 6, else its parent when that parent has kind 6
		// and this single child; e.g. a top inside a two-child kind-6 parent finds no style and
		// shows defaults.
		Box style = null;

		// It only matters if the current level is an mstyle node,
		// or it's parent is a style node that only contains a 
		// single child.

		if (a != null && a.kind == 6) style = a;
		else if (a != null && a.getParent() != null && a.getParent().kind == 6 && a.getParent().getNumChildren() == 1) style = a.getParent();

		if (style != null) {
			String c = "";
			a = style;
			a.getAttributeString(17);
			c = a.getAttributeString(81);
			// Empty or missing colours display as inherited, the word apply() treats as no colour,
			// so loading then applying keeps the attribute cleared.
			if (c == null || "".equals(c)) c = "inherited";
			background.setText(c);
			a.getAttributeString(4);
			c = a.getAttributeString(80);
			if (c == null || "".equals(c)) c = "inherited";
			foreground.setText(c);
			c = a.getAttributeString(20);
			if (c == null || "".equals(c)) c = "automatic";
			scriptlevel.select(c);

			c = a.getAttributeString(21);
			if (c == null || "".equals(c)) c = "automatic";
			displaystyle.select(c);

		} else {
		
			// With no style node every style control shows its neutral value, so Apply adds a
			// wrapper only if the user changes one.
			background.setText("inherited");
			foreground.setText("inherited");
			scriptlevel.select("automatic");
			displaystyle.select("automatic");
		}

		// Counts the selected fractions; only exactly one fills the field with its thickness, e.g.
		// two selected fractions leave it blank.
		if (sAttribs.hasFrac == true) {
			linethickness.setEnabled(true);
			linethicknesslabel.setEnabled(true);
			Box b = null;
			int count = 0;
			Enumeration e = sAttribs.getFrac();
			while (e.hasMoreElements()) {
				b = (Box)e.nextElement();
				count++;
			}

			if ((count == 1) && (b != null)) {
				linethickness.setText(b.getAttributeString(24));
			} else {
				linethickness.setText("");
			}
		} else {
			linethickness.setEnabled(false);
			linethicknesslabel.setEnabled(false);
			linethickness.setText("");
		}
		
		// The underscript block and the overscript block below follow the same counting rule, and
		// a missing accent value shows as automatic.
		if (sAttribs.hasUnder == true) {
			accentunder.setEnabled(true);
			accentunderlabel.setEnabled(true);
			Box b = null;
			int count = 0;
			Enumeration e = sAttribs.getUnder();
			while (e.hasMoreElements()) {
				b = (Box)e.nextElement();
				count++;
			}

			if ((count == 1) && (b != null)) {
				String s = b.getAttributeByIndex(27);
				if (s == null) s = "automatic";
				accentunder.select(s);
			} else {
				accentunder.select("automatic");
			}
		} else {
			accentunder.setEnabled(false);
			accentunderlabel.setEnabled(false);
			accentunder.select("automatic");
		}
		if (sAttribs.hasOver == true) {
			accent.setEnabled(true);
			accentlabel.setEnabled(true);
			Box b = null;
			int count = 0;
			Enumeration e = sAttribs.getOver();
			while (e.hasMoreElements()) {
				b = (Box)e.nextElement();
				count++;
			}

			if ((count == 1) && (b != null)) {
				String s = b.getAttributeByIndex(28);
				if (s == null) s = "automatic";
				accent.select(s);
			} else {
				accent.select("automatic");
			}

		} else {
			accent.setEnabled(false);
			accentlabel.setEnabled(false);
			accent.select("automatic");
		}
	}
 


	// Test if this node is an mstyle node that has no other node of the
	// current selection as an ancestor.

	private boolean isStyleWrapper(Box a) {
		// Any other selected row box lying on a's parent chain disqualifies a; the b != a test is
		// needed because isAncestorOf counts a box as its own ancestor.
		if (a instanceof MStyle) {
			Enumeration e = sAttribs.getRow();
			while (e.hasMoreElements()) {
				Box b = (Box) e.nextElement();
				if (b != a) {
					if (isAncestorOf(b, a)) return false;
				}			
			}
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Walks p's parent chain upward comparing by identity, returning true if anc is p itself or
	 * any box above it and false on reaching a box with no parent.
	 */
	private boolean isAncestorOf(Box anc, Box p) {
		if (p == anc) return true;
		if (p.getParent() != null) {
			return isAncestorOf(anc, p.getParent());
		} else {
			return false;
		}
	}
}
