/*
 * Dialog window that edits three image export settings held by the owning EditorFrame: the format
 * (PNG or JPEG), a directory URL and a base name. The constructor lays out one row per setting
 * plus a row of buttons, then fills the widgets through setValues from the parent's getters called
 * with false. handleEvent uses the older AWT event model to route button and window-close events.
 * OK writes the widgets back through setImageOptions and hides the frame, while Restore Defaults
 * refills them from the same getters called with true.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.util.HelpFrame;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class ImageOptionFrame extends Frame implements CommandIDConstants
{
	public static final int OK = 0;
	public static final int NO = 1;   	// not used here
	public static final int CANCEL = 2;

	private Panel choices = new Panel();

	private Label image_type_label = new Label("Type of Image:      ");
	private Choice image_type_choice = new Choice();
	private Label image_dir_label = new Label("Image directory URL: ");
	private TextField image_dir_field = new TextField(20);
	private Label image_base_label= new Label("Image base name:    ");
	private TextField image_base_field = new TextField(20);

	private Panel button_panel = new Panel();

	private Button ok = new Button("OK");
	private Button cancel = new Button("Cancel");
    private Button defaults = new Button("Restore Defaults");
	private Button help = new Button("Help");

	/**
	 * Owning editor: read for the initial and default values, written on OK, and passed as owner
	 * to help windows.
	 */
	private EditorFrame parent = null;


	public ImageOptionFrame(EditorFrame parent) {
		super("Image Export Options");
		this.parent = parent;
		this.setBackground(EditorFrame.mycolor);

		GridBagConstraints c;

		choices.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.insets = new Insets(3,3,3,3);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.WEST;
		// RELATIVE makes each label the next-to-last cell and the REMAINDER below ends the row
		// with its widget, so every label/widget pair forms its own row.
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_type_label, c);
		image_type_choice.addItem("PNG");
		image_type_choice.addItem("JPEG");
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_type_choice, c);

		// Only the first row gets weight 1.0, so extra panel space goes to that row while later
		// rows keep their preferred size.
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_dir_label, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_dir_field, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_base_label, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_base_field, c);


		button_panel.setBackground(EditorFrame.mycolordark);
		button_panel.setLayout(new GridBagLayout());
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		button_panel.add(ok, c);
		button_panel.add(cancel, c);
		button_panel.add(defaults, c);
		// Help ends the button row, and with weight 1.0 and an EAST anchor it takes the spare
		// width and sits at the right edge.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		button_panel.add(help, c);

		// gridwidth is still REMAINDER from the help button, so the settings panel and the button
		// panel each take a full row and stack vertically; HORIZONTAL fill stretches both to the
		// frame width.
		this.setLayout(new GridBagLayout());
		c.insets = new Insets(0,0,0,0);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(choices, c);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		this.add(button_panel, c);

		this.pack();
		this.setResizable(false);
		
		// Runs after every widget exists and is laid out, so setValues can select and fill them.
		setValues(parent.getImageType(false), parent.getImageDir(false), parent.getImageBase(false));
	}

	
	/**
	 * Returning true marks the event handled; anything not matched falls through to false for
	 * default handling.
	 */
	public boolean handleEvent(Event evt) {
		// type_of_event is not changed anywhere in this method, so the check after saving always
		// hides the frame.
		int type_of_event = OK;
		String new_type;
		String new_dir;
		String new_base;

		if (evt.target == ok && evt.id == Event.ACTION_EVENT) {
			new_type = image_type_choice.getSelectedItem();
			new_dir = image_dir_field.getText();
			new_base = image_base_field.getText();
			// The parent receives the raw selection and texts; nothing here trims or validates
			// them.
			parent.setImageOptions(new_type, new_dir, new_base);

			if (type_of_event == OK)
				this.hide();
			return true;
		}
		else if (evt.target == cancel && evt.id == Event.ACTION_EVENT) {
			// Hides without calling the parent, so edits stay only in this frame's widgets.
			this.hide();
			return true;
		}
		else if (evt.target == help && evt.id == Event.ACTION_EVENT) {
			new HelpFrame(parent, "Editor/index-iep.htm");
			return true;
		}
        else if (evt.target == defaults && evt.id == Event.ACTION_EVENT) {
          // Refills the widgets only; the parent is not updated until OK is pressed.
          setValues(parent.getImageType(true), parent.getImageDir(true),
                    parent.getImageBase(true));
          return true;
        }
		else if (evt.id == Event.WINDOW_DESTROY) {
			this.hide();
			return true;
		}
		
		return false;
	}

	
	/**
	 * Only an exact "PNG" selects item 0; any other string, e.g. "png" or "JPEG", selects item 1,
	 * JPEG.
	 */
	private void setValues(String type, String dir, String base) {
		if (type.equals("PNG"))
			image_type_choice.select(0);
		else
			image_type_choice.select(1);
		
		image_dir_field.setText(dir);
		image_base_field.setText(base);
	}
		
}
