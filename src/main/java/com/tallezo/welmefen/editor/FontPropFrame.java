/*
 * Dialog that shows and edits the font variant, size, colour and background of the editor's
 * current selection. When the defaults box is checked, it works on an MStyle that wraps the whole
 * equation instead. updateProperties fills the controls from the selection's top box or from that
 * root MStyle, turning attribute values such as "sans-serif-bold" into spaced display names. apply
 * reverses that translation, writes the four values back through checkUpdate and repaints the
 * editor. The item and text listeners set a tainted flag on edits, which apply clears; while it is
 * set, toggling the defaults box does not reload the fields over unsaved input.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.MI;
import com.tallezo.welmefen.schema.MN;
import com.tallezo.welmefen.schema.MO;
import com.tallezo.welmefen.schema.MStyle;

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

public class FontPropFrame extends PropertiesFrame implements ItemListener, TextListener {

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
	 * Remembered checkbox state: apply and itemStateChanged store it, and updateProperties writes
	 * it back into the checkbox after refilling the fields.
	 */
	boolean useDefState = false;
	private Box topbox = null;

	private Panel done = new Panel();

	private Button ok = new Button("Done");
	private Button apply = new Button("Apply");
	private Button cancel = new Button("Cancel");
	private Button help = new Button("Help");

	/**
	 * True once the user edits a text field or the variant choice after the last apply; while
	 * true, toggling the defaults box does not reload the fields.
	 */
	private boolean tainted = false;

	public FontPropFrame(EditorFrame f) {
		super(f);
		init();
		pack();
		setResizable(false);

		// Every editable control reports to this frame, so edits mark it tainted and the defaults
		// checkbox can trigger a reload.
		usedefaults.addItemListener(this);
		fontstyle.addItemListener(this);
		fontsize.addTextListener(this);
		fontcolor.addTextListener(this);
		background.addTextListener(this);
	}

	private void init() {
		setTitle("Font Properties");
		setBackground(EditorFrame.mycolordark);
		setFont(new Font("Helvetica", Font.PLAIN, 10));

		try {
			// Display names only; apply and updateProperties translate the spaced ones to and from
			// hyphenated attribute values, and "automatic" stands for an empty value.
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
		} catch (NullPointerException npe) {
		}

		setBackground(EditorFrame.mycolordark);
		setLayout(new GridBagLayout());

		GridBagConstraints x = new GridBagConstraints();
		// layout the panel with the labelled choice and text fields

		choices.setLayout(new GridBagLayout());
		choices.setBackground(EditorFrame.mycolor);

		x.weightx = 1.0;
		x.weighty = 1.0;
		x.insets = new Insets(1, 2, 1, 2);
		x.anchor = GridBagConstraints.WEST;

		// Each row puts a label at WEST with the default or RELATIVE width, then its control at
		// EAST with REMAINDER, which ends the row, giving a two-column grid.
		choices.add(fontstylelabel, x);
		x.anchor = GridBagConstraints.EAST;
		x.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(fontstyle, x);

		x.weightx = 0;
		x.weighty = 0;
		x.anchor = GridBagConstraints.WEST;
		x.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(fontsizelabel, x);
		x.anchor = GridBagConstraints.EAST;
		x.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(fontsize, x);

		x.anchor = GridBagConstraints.WEST;
		x.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(fontcolorlabel, x);
		x.anchor = GridBagConstraints.EAST;
		x.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(fontcolor, x);

		x.anchor = GridBagConstraints.WEST;
		x.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(backgroundlabel, x);
		x.anchor = GridBagConstraints.EAST;
		x.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(background, x);

		x.anchor = GridBagConstraints.WEST;
		// The checkbox keeps REMAINDER width, so it sits alone on the last row.
		choices.add(usedefaults, x);

		// layout the buttonpanel at the bottom
		done.setBackground(EditorFrame.mycolordark);
		done.setLayout(new GridBagLayout());

		x.weightx = 0;
		x.weighty = 0;
		x.gridwidth = 1;
		x.anchor = GridBagConstraints.CENTER;
		// The three buttons take one cell each; Help takes the rest of the row with weight 1, so
		// it is pushed to the right edge.
		done.add(ok, x);
		done.add(apply, x);
		done.add(cancel, x);
		x.gridwidth = GridBagConstraints.REMAINDER;
		x.anchor = GridBagConstraints.EAST;
		x.weightx = 1.0;
		x.weighty = 1.0;
		done.add(help, x);

		x.weightx = 1.0;
		x.weighty = 1.0;
		x.fill = GridBagConstraints.HORIZONTAL;
		x.insets = new Insets(0, 0, 0, 0);
		// gridwidth is still REMAINDER from the Help button, so the button panel added next stacks
		// below the choices panel.
		add(choices, x);

		x.weightx = 0;
		x.weighty = 0;
		x.anchor = GridBagConstraints.WEST;
		add(done, x);

		// The buttons are handled by the ActionListener this frame inherits from PropertiesFrame.
		ok.addActionListener(this);
		apply.addActionListener(this);
		cancel.addActionListener(this);
		help.addActionListener(this);

	}

	/**
	 * Writes the dialog's values into the document. Without defaults, they go into each text box
	 * and each operator of the selection; with defaults, they go into an MStyle at the equation
	 * root, created if needed. It ends by repainting and clearing tainted.
	 */
	void apply() {

		String styledata;

		useDefState = usedefaults.getState();

		styledata = fontstyle.getSelectedItem();
		// Translate display name to attribute value: "sans serif bold" becomes "sans-serif-bold"
		// and "automatic" becomes the empty string, while names without spaces such as "bold" or
		// "fraktur" pass unchanged.
		if (styledata.equals("automatic")) {
			styledata = "";
		} else if (styledata.equals("bold italic")) {
			styledata = "bold-italic";
		} else if (styledata.equals("double struck")) {
			styledata = "double-struck";
		} else if (styledata.equals("sans serif")) {
			styledata = "sans-serif";
		} else if (styledata.equals("sans serif bold")) {
			styledata = "sans-serif-bold";
		} else if (styledata.equals("sans serif italic")) {
			styledata = "sans-serif-italic";
		} else if (styledata.equals("sans serif bold italic")) {
			styledata = "sans-serif-bold-italic";
		}
		// An empty field stays empty; any other text is passed on as typed.
		String size = fontsize.getText().length() > 0 ? fontsize.getText() : "";
		String fontc = fontcolor.getText().length() > 0 ? fontcolor.getText() : "";
		String background1 = background.getText().length() > 0 ? background.getText() : "";

		// attribute indices: 83 mathvariant, 82 font size, 80 font color, 81 background
		if (!usedefaults.getState()) {
			//### we are not setting defaults
			Enumeration e = this.sAttribs.getText();
			while (e.hasMoreElements()) {
				Box b = (Box) e.nextElement();
				// Text boxes are rebuilt from their adata before the update; the operator boxes
				// handled below are updated without this reset.
				resetUdata(b);

				checkUpdate(b, 83, styledata);
				checkUpdate(b, 82, size);
				checkUpdate(b, 80, fontc);
				checkUpdate(b, 81, background1);
			}
			e = this.sAttribs.getOp();
			while (e.hasMoreElements()) {
				Box l = (Box) e.nextElement();
				checkUpdate(l, 83, styledata);
				checkUpdate(l, 82, size);
				checkUpdate(l, 80, fontc);
				checkUpdate(l, 81, background1);
			}
		} else {
			//### we are setting defaults###, handled diffrently
			MStyle b1s = null;
			// The root's first child decides the target: a row is wrapped in a new MStyle, an
			// existing MStyle is reused, and anything else, or no child, leaves b1s null so
			// nothing is written.
			Box bbase = ef.eq.root.getChild(0);
			String rootChildKind = bbase != null ? bbase.getClass().getName() : "";
			// Comparing exact class names means subclasses of MRow or MStyle do not match either
			// branch.
			if (rootChildKind.equals("com.tallezo.welmefen.schema.MRow")) {
				b1s = new MStyle(ef.eq.root);
				// The row becomes the new MStyle's child before removeChild and addChild put the
				// MStyle under the root.
				b1s.addChild(bbase);
				ef.eq.root.removeChild();
				ef.eq.root.addChild(b1s);
			} else if (rootChildKind.equals("com.tallezo.welmefen.schema.MStyle")) {
				b1s = (MStyle) bbase;
			}
			if (b1s != null) {
				// The whole subtree under the MStyle is reset, not only the style box itself.
				resetAllUdata(b1s);
				checkUpdate(b1s, 83, styledata);
				checkUpdate(b1s, 82, size);
				checkUpdate(b1s, 80, fontc);
				checkUpdate(b1s, 81, background1);
			}
		}

		ef.re_paint();
		// Cleared after the write, so a later toggle of the defaults box may reload the fields.
		tainted = false;
	}

	/**
	 * Loads the controls from a selection. sAttribs is kept for later apply calls and for the
	 * reload triggered by the defaults checkbox.
	 */
	public void updateProperties(SelectionAttributes sa) {
		sAttribs = sa;
		Box tophox = sAttribs.top;

		// if defaults checked, check for mstyle at root (kind 6)
		if (usedefaults.getState()) {
			Box rootbox = ef.eq.root.getChild(0);
			// Requiring exactly one root child means the MStyle wraps the whole equation.
			if (rootbox != null && rootbox.kind == 6 && ef.eq.root.getNumChildren() == 1) {
				tophox = rootbox;
			}
		}

		// Only MStyle-kind boxes and MI, MO and MN tokens are read; anything else, or no top box,
		// shows "automatic" and "inherited".
		if (tophox == null ||
				(tophox.kind != 6 && !(tophox instanceof MI) && !(tophox instanceof MO) && !(tophox instanceof MN))) {
			//no mstyle to get properties from, so display default
			//properties
			fontstyle.select("automatic");
			fontsize.setText("inherited");
			fontcolor.setText("inherited");
			background.setText("inherited");
			usedefaults.setState(useDefState);
			return;
		}
		// Reverse of apply's translation: "double-struck" shows as "double struck", and an empty
		// value as "automatic".
		String styledata = tophox.getAttributeByIndex(83);
		if (styledata.equals("")) {
			styledata = "automatic";
		} else if (styledata.equals("bold-italic")) {
			styledata = "bold italic";
		} else if (styledata.equals("double-struck")) {
			styledata = "double struck";
		} else if (styledata.equals("sans-serif")) {
			styledata = "sans serif";
		} else if (styledata.equals("sans-serif-bold")) {
			styledata = "sans serif bold";
		} else if (styledata.equals("sans-serif-italic")) {
			styledata = "sans serif italic";
		} else if (styledata.equals("sans-serif-bold-italic")) {
			styledata = "sans serif bold italic";
		}

		// Operators always show "automatic" and cannot change variant here; the choice is
		// re-enabled for every other box.
		if (tophox instanceof MO) {
			styledata = "automatic";
			fontstyle.setEnabled(false);
		} else {
			fontstyle.setEnabled(true);
		}
		fontstyle.select(styledata);

		// A null or empty attribute displays as "inherited"; the same local is reused for the
		// colour and background values.
		String size = tophox.getAttributeString(82);
		if (size == null || size.equals("")) {
			size = "inherited";
		}
		fontsize.setText(size);
		size = tophox.getAttributeString(80);
		if (size == null || size.equals("")) {
			size = "inherited";
		}
		fontcolor.setText(size);
		size = tophox.getAttributeString(81);
		if (size == null || size.equals("")) {
			size = "inherited";
		}
		background.setText(size);
		usedefaults.setState(useDefState);
		return;
	}

	/**
	 * Clears both adata and udata, then feeds the saved adata back through addData, so the box is
	 * rebuilt from adata alone and its previous udata is dropped.
	 */
	private void resetUdata(Box b) {
		String originaladata = b.adata;
		b.adata = "";
		b.udata = "";
		b.addData(originaladata);
	}

	/**
	 * Depth-first: the box itself first, then each child recursively.
	 */
	private void resetAllUdata(Box b) {
		resetUdata(b);
		for (int i = 0; i < b.getNumChildren(); i++) {
			resetAllUdata(b.getChild(i));
		}
	}

	public void itemStateChanged(ItemEvent e) {
		// Toggling defaults changes which box the fields describe, so they are reloaded unless
		// there are unsaved edits; any other item change, which can only be the variant choice,
		// marks the dialog tainted.
		if (e.getSource() == usedefaults) {
			useDefState = usedefaults.getState();
			if (!tainted) {
				updateProperties(sAttribs);
			}
		} else
			tainted = true;
	}

	public void textValueChanged(TextEvent e) {
		tainted = true;
	}

}
