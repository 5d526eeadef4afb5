/*
 * Dialog window that edits the width, height and image URL that the owning EditorFrame stores as
 * image tag export options. Construction builds one label/field row per value and a button row in
 * the same GridBag pattern as the image export dialog. It then fills the fields from the parent's
 * getters called with false. handleEvent routes AWT 1.0 events: OK sends the three texts to
 * setImageTagOptions after making the URL end in a slash, and Restore Defaults refills the fields
 * from the getters called with true. Cancel or closing the window only hides the frame.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.util.HelpFrame;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class ImageTagOptionFrame extends Frame implements CommandIDConstants
{
	public static final int OK = 0;
	public static final int NO = 1;   	// not used here
	public static final int CANCEL = 2;

	private Panel choices = new Panel();

	private Label image_width_label = new Label("Image Width:  ");
	/**
	 * The column count sets the field's preferred width, not a limit on how much text can be
	 * typed.
	 */
	private TextField image_width_field = new TextField(8);
	private Label image_height_label = new Label("Image Height:  ");
	private TextField image_height_field = new TextField(8);
	private Label image_url_label = new Label("Image url:         ");
	private TextField image_url_field = new TextField(20);

	private Panel button_panel = new Panel();
	
	private Button ok = new Button("OK");
	private Button cancel = new Button("Cancel");
    private Button defaults = new Button("Restore Defaults");
	private Button help = new Button("Help");

	private EditorFrame parent = null;

	public ImageTagOptionFrame(EditorFrame parent) {
		super("Image Tag Export Options");
		this.parent = parent;
		this.setBackground(EditorFrame.mycolor);

		GridBagConstraints c;

		choices.setLayout(new GridBagLayout());

		c = new GridBagConstraints();
		c.insets = new Insets(3,3,3,3);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.WEST;
		// Each RELATIVE/REMAINDER pair puts a label and its field on a row of their own.
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_width_label, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_width_field, c);

		// Later rows get zero weight, so the first row absorbs any extra space.
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_height_label, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_height_field, c);

		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(image_url_label, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(image_url_field, c);


		button_panel.setBackground(EditorFrame.mycolordark);
		button_panel.setLayout(new GridBagLayout());
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		button_panel.add(ok, c);
		button_panel.add(cancel, c);
		button_panel.add(defaults, c);
		// Help ends the button row, and its weight pushes it to the right edge.
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		button_panel.add(help, c);

		// gridwidth remains REMAINDER here, so the two panels stack in separate full-width rows.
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
		
		// Values are shown exactly as the getters return them; no slash is added at this point.
		setValues(parent.getImageWidth(false), parent.getImageHeight(false), parent.getImageURL(false));
	}

	
	public boolean handleEvent(Event evt) {
		String new_width = "";
		String new_height = "";
		String new_url = "";

		
		if (evt.target == ok && evt.id == Event.ACTION_EVENT) {
			// Width and height stay text; no numeric check happens before they reach the parent.
			new_width = image_width_field.getText();
			new_height = image_height_field.getText();
			new_url = image_url_field.getText();

			// add a "/" to the end of path if necessary
			if (!new_url.endsWith("/")) {
				// For example "images" becomes "images/", "images/" is left alone, and an empty
				// field becomes "/".
				new_url = new_url + "/";
			}
			
			// The parent is updated before the frame hides.
			parent.setImageTagOptions(new_width, new_height, new_url);
			this.hide();
			return true;
		}
		else if (evt.target == cancel && evt.id == Event.ACTION_EVENT) {
			// Skips setImageTagOptions, so the parent keeps its previous values while the edited
			// text stays in the fields.
			this.hide();
			return true;
		}
		else if (evt.target == help && evt.id == Event.ACTION_EVENT) {
			new HelpFrame(parent, "Editor/index-itep.htm");
			return true;
		}
        else if (evt.target == defaults && evt.id == Event.ACTION_EVENT) {
          // Defaults go only into the fields; the slash rule applies to them only if OK is pressed
          // afterwards.
          setValues(parent.getImageWidth(true), parent.getImageHeight(true),
                    parent.getImageURL(true));
          return true;
        }
        else if (evt.id == Event.WINDOW_DESTROY) {
			this.hide();
			return true;
		}

		return false;
	}

	
	/**
	 * Copies the strings into the fields unchanged.
	 */
	private void setValues(String width, String height, String url) {
		image_width_field.setText(width);
		image_height_field.setText(height);
		image_url_field.setText(url);
	}

	
}
