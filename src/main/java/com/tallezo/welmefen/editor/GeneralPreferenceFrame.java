/*
 * Lets the user pick one of four built-in toolbars, or a custom one loaded from a configuration
 * file, and hands the choice to the EditorFrame. Starting values come from the parent's
 * getToolbarName and getToolbarConfigFile, called with false when the frame opens and with true by
 * Restore Defaults. setValues maps the name to a choice index. handleEvent uses the older AWT
 * event model to answer the buttons: OK maps the index back to a name, calls setGeneralPreferences
 * and hides the frame, unless custom has no file. The browse button uses a listener to fill the
 * file field from a FileDialog.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.util.HelpFrame;
import com.tallezo.welmefen.util.Paths;

import java.awt.Button;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class GeneralPreferenceFrame extends Frame implements CommandIDConstants, ActionListener {
	private Panel choices = new Panel();

	private CheckboxGroup toolbar_group = new CheckboxGroup();
	private Label toolbar_label = new Label("choose a toolbar:          ");
	private Choice toolbar_choice = new Choice();

	private Panel config_panel = new Panel();
	private Label configfile_label = new Label("Config file:"); 
	private TextField toolbar_configfile = new TextField(32);
	private Button browse_input = new Button("..."); 

	private Panel button_panel = new Panel();
	private Button ok = new Button("OK");
	private Button cancel = new Button("Cancel");
	private Button defaults = new Button("Restore Defaults");
	private Button help = new Button("Help");

	private EditorFrame parent = null;

	public static final int OK = 0;
	public static final int NO = 1;
	public static final int CANCEL = 2;

	public GeneralPreferenceFrame(EditorFrame e) {
		super("Toolbar Preferences");
		parent = e;
		setBackground(EditorFrame.mycolor);
		choices.setLayout(new GridBagLayout());
		GridBagConstraints x = new GridBagConstraints();

		toolbar_choice.addItem("standard");
		toolbar_choice.addItem("extra symbols");
		toolbar_choice.addItem("basic");
		toolbar_choice.addItem("web safe");
		toolbar_choice.addItem("custom");

		x.insets = new Insets(3, 3, 3, 3);
		x.weightx = 1.0;
		x.weighty = 1.0;
		x.anchor = GridBagConstraints.WEST;
		// RELATIVE makes the choice the next-to-last cell, so the config panel, added with
		// REMAINDER, shares its row.
		x.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(toolbar_choice, x);

		config_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		config_panel.add(configfile_label);
		config_panel.add(toolbar_configfile);
		config_panel.add(browse_input);
		browse_input.addActionListener(this);

		x.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(config_panel, x);

		// layout the buttonpanel at the bottom
		button_panel.setBackground(EditorFrame.mycolordark);
		button_panel.setLayout(new GridBagLayout());

		x.weightx = 0;
		x.weighty = 0;
		x.gridwidth = 1;
		x.anchor = GridBagConstraints.CENTER;
		button_panel.add(ok, x);
		button_panel.add(cancel, x);
		button_panel.add(defaults, x);
		x.gridwidth = GridBagConstraints.REMAINDER;
		x.anchor = GridBagConstraints.EAST;
		x.weightx = 1.0;
		x.weighty = 1.0;
		button_panel.add(help, x);


		this.setLayout(new GridBagLayout());
		x.insets = new Insets(0, 0, 0, 0);
		x.weightx = 1.0;
		x.weighty = 1.0;
		x.fill = GridBagConstraints.HORIZONTAL;
		add(choices, x);

		x.weightx = 0;
		x.weighty = 0;
		x.anchor = GridBagConstraints.WEST;
		add(button_panel, x);

		pack();
		setResizable(false);

		setValues(parent.getToolbarName(false), parent.getToolbarConfigFile(false));
	}

	/**
	 * Returns true for events it handled and false otherwise, so unhandled events go on to the
	 * default handling.
	 */
	public boolean handleEvent(Event e) {
		String toolbar = "";
		boolean showWarning = false;

		if ((e.target == ok) && (e.id == Event.ACTION_EVENT)) {
			// Index 4 is "custom"; with an empty file name, OK shows the error window instead of
			// saving, and this frame stays open.
			if (toolbar_choice.getSelectedIndex()==4 && toolbar_configfile.getText().length()==0)
			{
				showWarning = true;

				GridBagLayout gblt = new GridBagLayout();
				GridBagConstraints x = new GridBagConstraints();

				// Declared final so the anonymous OK listener can dispose it.
				final Frame warning = new Frame("Error");
				Panel wPanel = new Panel();
				wPanel.setLayout(gblt);
				wPanel.setBackground(EditorFrame.mycolor);
				x.insets = new Insets(3, 3, 3, 3);
				x.weightx = 1.0;
				x.weighty = 1.0;
				Label message = new Label("Configuration file missing");
				message.setFont(new Font("Dialog",Font.BOLD | Font.ITALIC,14));
				message.setForeground(Color.red);
				wPanel.add(message, x);

				x.gridy = 1;
				x.weightx = 0;
				x.weighty = 0;
				Button warningButton = new Button("OK");
				warningButton.setSize(new Dimension(15,10));
				warningButton.addActionListener(
					new ActionListener() {
						public void actionPerformed(ActionEvent e) {
							warning.dispose();
						}
					}
				);
				wPanel.add(warningButton, x);
				
				warning.add(wPanel);
				warning.addWindowListener(new WarningWindowListener(this, warning));
	
				warning.pack();
				Rectangle b  = this.getBounds();
				Rectangle rw = warning.getBounds(); 
				// Centred horizontally on this frame with its top at the frame's vertical middle:
				// a frame at x 100 with width 400 and a warning 200 wide gives x 100 + (400 - 200)
				// / 2 = 200.
				warning.setLocation(b.x+(b.width-rw.width)/2, b.y+b.height/2);
				warning.show();
				warning.toFront();
			}
			if (!showWarning)
			{
				// Indices follow the order of items added in the constructor; built-ins get a
				// leading "#", while custom is passed as "custom" without one.
				switch (toolbar_choice.getSelectedIndex()) {
					case 0 :
						toolbar = "#standard";
						break;
					case 1 :
						toolbar = "#extrasymbols";
						break;
					case 2 :
						toolbar = "#basic";
						break;
					case 3 :
						toolbar = "#websafe";
						break;
					case 4 :
						toolbar = "custom";
						break;
				}
				// The file text is passed on even when a built-in toolbar is chosen.
				parent.setGeneralPreferences(toolbar, toolbar_configfile.getText());
				this.hide();
			}
			return true;
		} else if ((e.target == cancel) && (e.id == Event.ACTION_EVENT)) {
			this.hide();
			return true;
		} else if ((e.target == help) && (e.id == Event.ACTION_EVENT)) {
			new HelpFrame(parent, "Editor/index-tp.htm");
			return true;
		} else if ((e.target == defaults) && (e.id == Event.ACTION_EVENT)) {
			setValues(parent.getToolbarName(true), parent.getToolbarConfigFile(true));
			return true;
		} else if ((e.target == toolbar_choice) && (e.id == Event.ACTION_EVENT)) {
			String item = toolbar_choice.getSelectedItem();
			if (item != null && item.equals("custom")) {
				toolbar_configfile.setEnabled(true);
				configfile_label.setEnabled(true);
				browse_input.setEnabled(true);
			} else {
				toolbar_configfile.setEnabled(false);
				configfile_label.setEnabled(false);
				browse_input.setEnabled(false);
			}
			return true;
		} else if (e.id == Event.WINDOW_DESTROY) {
			this.hide();
			return true;
		}

		return false;
	}

	public void setValues(String toolbar, String configfile) {
		int index;

		// Any name other than the four "#" built-ins selects custom: "#basic" gives index 2, while
		// "custom" or an unknown name gives 4.
		if (toolbar.equals("#standard")) {
			index = 0;
		} else if (toolbar.equals("#extrasymbols")) {
			index = 1;
		} else if (toolbar.equals("#basic")) {
			index = 2;
		} else if (toolbar.equals("#websafe")) {
			index = 3;
		} else {
			index = 4;
		}
		toolbar_choice.select(index);
		toolbar_configfile.setText(configfile);

		// The file controls are enabled only for exactly "custom", so an unknown name selects
		// custom with them disabled.
		if (toolbar != null && toolbar.equals("custom")) {
			toolbar_configfile.setEnabled(true);
			configfile_label.setEnabled(true);
			browse_input.setEnabled(true);
		} else {
			toolbar_configfile.setEnabled(false);
			configfile_label.setEnabled(false);
			browse_input.setEnabled(false);
		}
	}

	/**
	 * Only the browse button registers this listener. The modal dialog opens in the preferences
	 * directory and blocks until closed; when it is cancelled the directory and file are null and
	 * the field keeps its text.
	 */
	public void actionPerformed(ActionEvent e) {
		FileDialog f = new FileDialog(this, "Input toolbar configuration file", FileDialog.LOAD);
		f.setDirectory(Paths.prefs_path);
		f.setVisible(true);

		String file = null;
		if (f.getDirectory() != null && f.getFile() != null) {
			file = f.getFile();
			if (file.endsWith(".*.*")) {
				f.setFile(file.substring(0, file.length() -4));
			}
			// The field receives the dialog's directory joined directly to its file name.
			toolbar_configfile.setText(f.getDirectory() + f.getFile());
		}
	}
}
