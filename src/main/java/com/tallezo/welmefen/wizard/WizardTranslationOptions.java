/*
 * A dialog that gathers translation options (error output, namespace prefix, symbol export and the
 * WebTeX macro file), fills them from stored options and copies them into static Publisher fields
 * on OK or Apply. A snapshot of every control is kept in the last_ fields. saveState takes it
 * after the defaults are loaded and after each OK or Apply, and Cancel restores it, so unconfirmed
 * edits are dropped. Item listeners keep the dependent controls consistent: the prefix field
 * follows the namespace choice, and the two error checkboxes are always opposites.
 */
package com.tallezo.welmefen.wizard;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

public class WizardTranslationOptions extends WizardOptionFrame implements ActionListener, ItemListener {

	Publisher GS;

	Panel errors_panel = new Panel(); 
	Checkbox cb_file_errors = new Checkbox("Send error output to file:");
	TextField t_error_file = new TextField(40);
	Button b_browse_error = new Button("...");

	Checkbox cb_HTML_errors = new Checkbox("Send error output to HTML");

	Panel namespace_panel = new Panel(); 
	Label l_prefix = new Label("Use namespace prefix:", Label.RIGHT);
	Choice c_use_namespace = new Choice();
	TextField t_prefix = new TextField(3);

	Label l_unicode_export = new Label("Export symbols as:");
	Choice c_unicode_export = new Choice();

	Panel webtex_panel = new Panel();
	Label l_webtex_macro = new Label("Local macro file for WebTeX:");
	TextField t_webtex_macro = new TextField(40);
	Button b_browse_macro = new Button("...");	

	Checkbox cb_translate = new Checkbox("Translate WebTeX to MathML in applets");
	
	Panel button_bar = new Panel();
	Button b_ok = new Button("OK"), b_apply = new Button("Apply"), 
			b_cancel = new Button("Cancel"), b_help = new Button("Help");
	
	
	/**
	 * Snapshot of the control values as of the last confirm, read back by restoreState when Cancel
	 * is pressed.
	 */
	boolean last_file_errors, last_HTML_errors, last_translate;
	String last_error_file, last_prefix, last_webtex_macro;
	int last_use_namespace, last_unicode_export;


	/**
	 * The order matters: init_ui must add the Choice items before setDefaults selects them by
	 * index. saveState then runs so that an early Cancel returns to the defaults, and pack comes
	 * last, once the layout is complete.
	 */
	public WizardTranslationOptions(){
		setTitle("Translation Options");
		setResizable(false);
		init_ui();
		setDefaults();
		saveState();
		pack();
		addWindowListener(new WindowAdapter(){
				public void windowClosing(WindowEvent we){
					setVisible(false);
				}
		});
	}
	
// Create everything...
	private void init_ui(){

	// link up all the listeners		
		b_browse_error.addActionListener(this);
		b_browse_macro.addActionListener(this);
		b_ok.addActionListener(this);
		b_apply.addActionListener(this);
		b_cancel.addActionListener(this);
		b_help.addActionListener(this);
		c_use_namespace.addItemListener(this);
		cb_file_errors.addItemListener(this);
		cb_HTML_errors.addItemListener(this);

		
		setLayout(new GridBagLayout());
		
		// A single constraints object is reused for every panel, so each setting carries over
		// until it is changed; each section resets the fields it relies on.
		GridBagConstraints gbc = new GridBagConstraints();

		//  Error output stuff...
		errors_panel.setLayout(new GridBagLayout());
		errors_panel.setBackground(color);
		gbc.insets = new Insets(3, 3, 3, 3);
		// REMAINDER ends the row, so the HTML checkbox sits alone above the file checkbox, the
		// file field and the browse button.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;		
		errors_panel.add(cb_HTML_errors, gbc);	
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		errors_panel.add(cb_file_errors, gbc);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = 2;
		errors_panel.add(t_error_file, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		errors_panel.add(b_browse_error, gbc);

		// namespace prefix stuff
		namespace_panel.setLayout(new GridBagLayout());
		namespace_panel.setBackground(color);
		gbc.gridwidth = 1;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.anchor = GridBagConstraints.WEST;		
		namespace_panel.add(c_use_namespace, gbc);
		// The item order is significant. Its index becomes Publisher.namespace, index 0 means no
		// prefix, and index 4 forces a fixed prefix in update_namespace.
		c_use_namespace.addItem("No namespace prefixes");
		c_use_namespace.addItem("Mozilla namespace declarations");
		c_use_namespace.addItem("Viewer Control namespace declarations");
		c_use_namespace.addItem("MathPlayer namespace declarations");
		c_use_namespace.addItem("Techexplorer namespace declarations");
		gbc.weightx = 1.0;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		namespace_panel.add(l_prefix, gbc);
		gbc.weightx = 0.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.NONE;
		namespace_panel.add(t_prefix, gbc);

		Panel fl0 = new Panel();
		fl0.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		fl0.add(l_unicode_export);
		// Indices 0, 1 and 2 line up with the stored unicode codes, so getSelectedIndex writes
		// back the same code that setDefaults reads.
		c_unicode_export.addItem("MathML entity names");
		c_unicode_export.addItem("Numerical references");
		c_unicode_export.addItem("Unicode characters");
		fl0.add(c_unicode_export);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		namespace_panel.add(fl0, gbc);

		//  WebTeX stuff...
		webtex_panel.setLayout(new GridBagLayout());
		webtex_panel.setBackground(color);
		gbc.fill = GridBagConstraints.NONE;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.WEST;		
		webtex_panel.add(cb_translate, gbc);
		gbc.gridwidth = 1;
		webtex_panel.add(l_webtex_macro, gbc);
		gbc.gridwidth = 2;
		webtex_panel.add(t_webtex_macro, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		webtex_panel.add(b_browse_macro, gbc);

		button_bar.setLayout(new GridBagLayout());
		button_bar.add(b_ok, gbc);
		button_bar.add(b_apply, gbc);
		button_bar.add(b_cancel, gbc);
		button_bar.add(b_help, gbc);
		
		button_bar.setLayout(new GridBagLayout());
		button_bar.setBackground(darkcolor);
		gbc.insets = new Insets(2, 3, 2, 3);
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		button_bar.add(b_ok, gbc);
		button_bar.add(b_apply, gbc);
		button_bar.add(b_cancel, gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		button_bar.add(b_help, gbc);

		//add in the top level
		gbc.insets = new Insets(0,0,1,0);  // push up one from bottom
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;

		add(errors_panel, gbc);
		add(namespace_panel, gbc);
		add(webtex_panel, gbc);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(button_bar, gbc);

	}
	
	private void setDefaults(){
		setDefault(t_error_file, "errors", "");		
		setDefault(cb_HTML_errors, "htmlerrors", "true");	
		update_errors();
		setDefault(t_webtex_macro, "lmacro", "");
		setDefault(cb_translate, "domathml", "true");
		setDefault(t_prefix, "prefix", "m:");
		// A missing or non-numeric namespace option falls back to index 2. For example, "x" fails
		// to parse and i stays 2.
		String s = (String)opts.get("namespace");
		if ( s == null)
			s = "2";
		int i = 2;
		try{
			i = Integer.parseInt(s);
		}
		catch (NumberFormatException nfe){} // do nothing
		c_use_namespace.select(i);
		update_namespace();
		String s2 = (String)opts.get("unicode");
		if ( s2 == null)
			s2 = "0";
		// Codes map to labels: "2" gives Unicode characters, "1" gives numerical references, and
		// anything else, including a missing value, gives entity names.
		if ( "2".equals(s2))
			c_unicode_export.select("Unicode characters");
		else if ( "1".equals(s2))
			c_unicode_export.select("Numerical references");
		else
			c_unicode_export.select("MathML entity names");
		
	}


	/**
	 * Publishes the current controls into Publisher's static fields. It does not touch the
	 * snapshot, so callers follow it with saveState.
	 */
	public void getFields(){
		Publisher.errfile = t_error_file.getText();
		Publisher.namespace = c_use_namespace.getSelectedIndex();
		// With no namespace chosen, the prefix is cleared whatever the text field holds.
		if ( Publisher.namespace != 0)
			Publisher.prefix = t_prefix.getText();
		else
			Publisher.prefix = "";
		// If getURL throws, the assignment never happens and Publisher.lmacro keeps its previous
		// value.
		try{
			Publisher.lmacro = getURL("Local macros", t_webtex_macro.getText(), (URL)null);
		}
		catch (Exception me){}  // some error; nothing to be done
		Publisher.htmlerrors = cb_HTML_errors.getState();
		Publisher.domathml = cb_translate.getState();
		Publisher.unicode = c_unicode_export.getSelectedIndex();
	}


	/**
	 * OK is Apply followed by hiding the window. Cancel hides the window and then rolls the
	 * controls back to the last snapshot.
	 */
	public void actionPerformed(ActionEvent ae){
		ae.getActionCommand();
		Object src = ae.getSource();
		int eid = ae.getID();
		switch (eid){
			case ActionEvent.ACTION_PERFORMED:
				if ( src == b_ok){
					getFields();
					saveState();
					setVisible(false);
				}
				else if ( src == b_help){
					showHelp("Publisher/index-to.htm");
				}
				else if ( src == b_apply){
					getFields();
					saveState();
				}
				else if ( src == b_cancel){
					setVisible(false);
					restoreState();
				}
				else if ( src == b_browse_error){
					fbrowse(fd_infile, t_error_file);
				}
				else if ( src == b_browse_macro){
					fbrowse(fd_outfile, t_webtex_macro);
				}
				break;
		}
	}	


	public void itemStateChanged(ItemEvent ie){
		Object src = ie.getSource();
		if ( src == c_use_namespace)
			update_namespace();
		// The two checkboxes behave as a radio pair: ticking file output unticks HTML output, and
		// unticking it ticks HTML again. update_errors then enables or disables the file field to
		// match.
		if ( src == cb_file_errors || src == cb_HTML_errors){
			if ( src == cb_file_errors)
				cb_HTML_errors.setState(!cb_file_errors.getState());
			else
				cb_file_errors.setState(!cb_HTML_errors.getState());
			update_errors();
		}
	}	


	void update_namespace(){
		int i = c_use_namespace.getSelectedIndex();
		if ( i != 0){
			l_prefix.setEnabled(true);
			// Choosing index 4 overwrites the prefix with "mml:" and locks the field. Switching
			// back to another entry re-enables it but leaves "mml:" in place.
			if ( i == 4){  // techexplorer always uses same prefix
				t_prefix.setText("mml:");
				t_prefix.setEnabled(false);
			}
			else
				t_prefix.setEnabled(true);
		}
		else{
			l_prefix.setEnabled(false);
			t_prefix.setEnabled(false);
		}
	}	


	/**
	 * Enables the file path and browse button only when HTML output is off, and greys out the
	 * label of whichever option is inactive.
	 */
	void update_errors(){
		if ( !cb_HTML_errors.getState()){
			t_error_file.setEnabled(true);
			b_browse_error.setEnabled(true);
			cb_file_errors.setForeground(Color.black);
			cb_HTML_errors.setForeground(Color.gray);
		}
		else{
			t_error_file.setEnabled(false);
			b_browse_error.setEnabled(false);
			cb_file_errors.setForeground(Color.gray);
			cb_HTML_errors.setForeground(Color.black);
		}
	}	


	void saveState(){
		last_file_errors = cb_file_errors.getState();
		last_error_file = t_error_file.getText();
		last_HTML_errors = cb_HTML_errors.getState();
		last_use_namespace = c_use_namespace.getSelectedIndex();
		last_prefix = t_prefix.getText();
		last_unicode_export = c_unicode_export.getSelectedIndex();
		last_webtex_macro = t_webtex_macro.getText();
		last_translate = cb_translate.getState();
	}


	/**
	 * Setting AWT controls from code fires no item events, so the two update methods are called
	 * explicitly to re-sync the enabled states and colours.
	 */
	void restoreState(){
		cb_file_errors.setState(last_file_errors);
		t_error_file.setText(last_error_file);
		cb_HTML_errors.setState(last_HTML_errors);
		c_use_namespace.select(last_use_namespace);
		t_prefix.setText(last_prefix);
		c_unicode_export.select(last_unicode_export);
		t_webtex_macro.setText(last_webtex_macro);
		cb_translate.setState(last_translate);
		update_errors();
		update_namespace();
	}
	
}
