/*
 * Opens a small window that summarizes the current export settings for one of three output kinds.
 * From it the user can export, cancel or open a settings dialog. The kind is fixed in the
 * constructor from the title string's prefix and decides both which labels makeOptions creates and
 * which EditorFrame export method the Save or Copy button calls. Events come through the
 * handleEvent model. After the edit button opens a settings dialog, some summary labels are
 * rewritten from the editor's getters, while refresh rebuilds the whole summary panel.
 */
package com.tallezo.welmefen.editor;

import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 * A Save As frame in the WebEQ Editor.
 *
 * @see EditorFrame
 */
class SaveAs extends Frame {
	private EditorFrame editor_frame;
	private Panel options;
	private Button save, cancel, edit;
	/**
	 * Set only in the constructor, to 0 for an "Applet" prefix, 1 for "MathML" and 2 for anything
	 * else. Every switch in this class therefore sees one of those three values.
	 */
	private int file_type;
	/**
	 * Changes the title and the button text, and picks the copy methods over the save methods. For
	 * kind 2 it also picks which labels and which options dialog are used.
	 */
	private boolean use_clipboard;
	/**
	 * makeOptions creates only the labels for the current kind and clipboard mode, and the others
	 * stay null. handleEvent updates only labels created under the same conditions.
	 */
	private Label app_pt_size_label, webeq_loc_label, doc_loc_label;
	private Label backcolor_label, forecolor_label;
	private Label use_content_label;
	private Label use_namespace_label;
	private Label namespace_label;
	private Label image_type_label, image_dir_label;
	private Label image_base_label, image_width_label;
	private Label image_height_label, image_url_label;
	private Label image_name_label;

	SaveAs(EditorFrame _editor_frame, String ft, boolean use_clip) {
		super("Save As " + ft);
		setBackground(EditorFrame.mycolor);

		editor_frame = _editor_frame;
		use_clipboard = use_clip;
		if(use_clipboard) setTitle("Copy As " + ft);

		// For example, an ft beginning with "MathML" gives file_type 1, and an empty or
		// unrecognized ft falls through to 2.
		if(ft.startsWith("Applet"))
			file_type = 0;
		else
		if(ft.startsWith("MathML"))
			file_type = 1;
		else
			file_type = 2;

		Panel p = new Panel();
		p.setBackground(EditorFrame.mycolordark);
		p.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		if(use_clipboard)
			save = new Button("Copy");
		else
			save = new Button("Save...");
		cancel = new Button("Cancel");
		edit = new Button("Edit Export Options...");

		p.setLayout(new GridBagLayout());
		// One constraints object is reused for all three buttons; with the default relative gridx
		// they sit left to right as save, cancel, edit.
		gbc.insets = new Insets(3, 3, 3, 3);
		gbc.weightx = gbc.weighty = 0.0;
		gbc.gridwidth = 1; gbc.anchor = gbc.CENTER;
		p.add(save, gbc);

		p.add(cancel, gbc);

		p.add(edit, gbc);

		options = makeOptions(file_type);
		// Frame uses BorderLayout by default, so the summary fills the center and the buttons sit
		// along the bottom. pack then sizes the window to both.
		add("Center", options);

		add("South", p);

		setResizable(true);
		pack();
	}

	/**
	 * Returns true for Cancel, Save/Copy and window destroy, each of which disposes the window.
	 * The edit branch falls through to return false and leaves the window open.
	 */
	public boolean handleEvent(Event evt) {
		if(evt.target == cancel && evt.id == evt.ACTION_EVENT) {
			dispose();
			return(true);
		}
		else if(evt.target == save && evt.id == evt.ACTION_EVENT) {
			// Copy and Save choose between parallel sets of three EditorFrame methods, indexed by
			// file_type.
			if(use_clipboard) {
				switch(file_type) {
					case 0: editor_frame.eqCopyAsApplet(); break;
					case 1: editor_frame.eqCopyAsMathML(); break;
					case 2: editor_frame.eqCopyAsImage(); break;
				}
			}
			else {
				switch(file_type) {
					case 0: editor_frame.eqSaveAsApplet(); break;
					case 1: editor_frame.eqSaveAsMathML(); break;
					case 2: editor_frame.eqSaveAsImage(); break;
				}
			}
			// The window is disposed as soon as the export call returns.
			dispose();
			return(true);
		}
		else if(evt.target == edit && evt.id == evt.ACTION_EVENT) {
			// Each options dialog is centered over the editor. For an editor at x=100 with width
			// 600 and a dialog 200 wide: 100 + (600 - 200) / 2 = 300.
			Rectangle editor_bounds = editor_frame.getBounds();
			switch(file_type) {
				case 0: {
					Component appletOptions = new AppletOptionFrame(editor_frame);
					Rectangle bounds = appletOptions.getBounds();
					appletOptions.setLocation(
						editor_bounds.x + (editor_bounds.width - bounds.width) / 2,
						editor_bounds.y + (editor_bounds.height - bounds.height) / 2
					);
					appletOptions.setVisible(true);
					// The labels are re-read right after setVisible, using the same getters and
					// text as makeOptions.
					app_pt_size_label.setText("Default Point Size:           " + editor_frame.getAppletPtSize(false));
					webeq_loc_label.setText("URL to WebEQ:                 " + editor_frame.getWebEQURL(false));
					doc_loc_label.setText("URL to this document:         " + editor_frame.getDocURL(false));
					backcolor_label.setText("Background color:             " + editor_frame.getBackColor(false));
					forecolor_label.setText("Foreground color:             " + editor_frame.getForeColor(false));
					break;
				}
				case 1: {
					Component mathmlOptions = new MathMLExportOptionFrame(editor_frame);
					Rectangle bounds = mathmlOptions.getBounds();
					mathmlOptions.setLocation(
						editor_bounds.x + (editor_bounds.width - bounds.width) / 2,
						editor_bounds.y + (editor_bounds.height - bounds.height) / 2
					);
					mathmlOptions.setVisible(true);
					// This rewrite uses slightly different text from makeOptions: wider spacing
					// and no trailing period.
					if(editor_frame.getUseMathMLContent(false))
						use_content_label.setText("Output tags:   content");
					else
						use_content_label.setText("Output tags:   presentation");
					if(editor_frame.getUseNamespace(false)) {
						use_namespace_label.setText("Use namespace:  true");
						namespace_label.setText("Namespace prefix:  " + editor_frame.getNamespacePrefix(false));
					}
					else {
						use_namespace_label.setText("Use namespace:  false");
						namespace_label.setText("");
					}
					break;
				}
				case 2: {
					// In clipboard mode no labels are rewritten here; the image summary changes
					// only through refresh.
					if(use_clipboard) {
						Component imageOptions = new ImageTagOptionFrame(editor_frame);
						Rectangle bounds = imageOptions.getBounds();
						imageOptions.setLocation(
							editor_bounds.x + (editor_bounds.width - bounds.width) / 2,
							editor_bounds.y + (editor_bounds.height - bounds.height) / 2
						);
						imageOptions.setVisible(true);
					}
					else {
						Component imageOptions = new ImageOptionFrame(editor_frame);
						Rectangle bounds = imageOptions.getBounds();
						imageOptions.setLocation(
							editor_bounds.x + (editor_bounds.width - bounds.width) / 2,
							editor_bounds.y + (editor_bounds.height - bounds.height) / 2
						);
						imageOptions.setVisible(true);
						image_type_label.setText("Type of Image:        " + editor_frame.getImageType(false));
						image_dir_label.setText("Image directory:      " + editor_frame.getImageDir(false));
						image_base_label.setText("Image base name:      " + editor_frame.getImageBase(false));
					}
					break;
				}
			}
		}
		else if(evt.id == evt.WINDOW_DESTROY) {
			dispose();
			return(true);
		}
		return(false);
	}

	/**
	 * GridLayout(0, 1) means one column with as many rows as labels added, so there are five for
	 * applet, three for MathML and four or three for image.
	 */
	private Panel makeOptions(int ft) {
		Panel p = new Panel();

		p.setLayout(new GridLayout(0, 1));
		switch(ft) {
			case 0: {
				//applet
				app_pt_size_label = new Label("Default Point Size:           " + editor_frame.getAppletPtSize(false));
				webeq_loc_label = new Label("URL to WebEQ:                 " + editor_frame.getWebEQURL(false));
				doc_loc_label = new Label("URL to this document:         " + editor_frame.getDocURL(false));
				backcolor_label = new Label("Background color:             " + editor_frame.getBackColor(false));
				forecolor_label = new Label("Foreground color:             " + editor_frame.getForeColor(false));
				p.add(app_pt_size_label);
				p.add(webeq_loc_label);
				p.add(doc_loc_label);
				p.add(backcolor_label);
				p.add(forecolor_label);
				break;
			}
			case 1: {
				//MathML
				if(editor_frame.getUseMathMLContent(false))
					use_content_label = new Label("Output tags: content.");
				else
					use_content_label = new Label("Output tags: presentation.");
				// The prefix label is always created, but with empty text when no namespace is
				// used, so the row count stays at three.
				if(editor_frame.getUseNamespace(false)) {
					use_namespace_label = new Label("Use namespace:  true");
					namespace_label = new Label("Namespace prefix:  " + editor_frame.getNamespacePrefix(false));
				}
				else {
					use_namespace_label = new Label("Use namespace:  false");
					namespace_label = new Label("");
				}
				p.add(use_content_label);
				p.add(use_namespace_label);
				p.add(namespace_label);
				break;
			}
			case 2: {
				//image
				if(use_clipboard) {
					// Clipboard mode shows width, height, URL and name. File mode shows type,
					// directory and base name.
					image_width_label = new Label("Image Width:    " + editor_frame.getImageWidth(false));
					image_height_label = new Label("Image Height:    " + editor_frame.getImageHeight(false));
					image_url_label = new Label("Image URL:    " + editor_frame.getImageURL(false));
					image_name_label = new Label("Image name:    " + editor_frame.getImageName());
					p.add(image_width_label);
					p.add(image_height_label);
					p.add(image_url_label);
					p.add(image_name_label);
				}
				else {
					image_type_label = new Label("Type of Image:        " + editor_frame.getImageType(false));
					image_dir_label = new Label("Image directory:      " + editor_frame.getImageDir(false));
					image_base_label = new Label("Image base name:      " + editor_frame.getImageBase(false));
					p.add(image_type_label);
					p.add(image_dir_label);
					p.add(image_base_label);
				}
			}
		}
		return(p);
	}

	/**
	 * The old panel is removed before the new one is added so the center region holds only the new
	 * panel. validate lays out the new children, and repaint shows them.
	 */
	public void refresh() {
		remove(options);
		options = makeOptions(file_type);
		add("Center", options);

		validate();
		repaint();
	}
}
