/*
 * An AWT options dialog that edits how the viewer control is published: line wrapping and its
 * width, size control, cut and paste, the codebase URL, and an installer prompt with its URL. At
 * construction the widgets get their defaults, and a snapshot of them is saved. OK and Apply copy
 * the widget values into Publisher's static fields through getFields and then take a new snapshot;
 * Cancel hides the dialog and puts the widgets back to that snapshot. Two checkboxes enable or
 * disable their dependent label and text field through item events.
 */
package welmefen.wizard;

import java.awt.Button;
import java.awt.Checkbox;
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

public class WizardAppletOptions extends WizardOptionFrame
       implements ActionListener, ItemListener {

	Publisher GS;

	// Line breaking UI
	Panel linebreak_panel = new Panel();
	Checkbox cb_linebreaking = new Checkbox("Enable automatic linebreaking");
	Label l_wrap_width = new Label("Wrap lines to width:");
	TextField t_wrap_width = new TextField(5);

	// size control and cut-and-paste UI
	Panel choices = new Panel();
	Checkbox cb_sizecontrol = new Checkbox("Enable size control (overrides base font size)");
	Checkbox cb_cutnpaste = new Checkbox("Enable Cut and Paste");

	// codebase URL
	Panel url_panel = new Panel();
	Label l_codebase_url = new Label("Codebase URL");
	TextField t_codebase_url = new TextField(40);

	// Extra code UI
	Panel install_panel = new Panel();
	Checkbox cb_install_prompt = new Checkbox(
							"Generate code to prompt readers to install the Viewer Contol");
	Label l_installer_URL = new Label("URL to installer");
	TextField t_installer_URL = new TextField(40);

	// buttons
	Panel button_bar = new Panel();
	Button b_ok = new Button("OK");
	Button b_apply = new Button("Apply");
	Button b_cancel = new Button("Cancel");
	Button b_help = new Button("Help");

	// saved values for cancellation
	String last_wrap_width;
	String last_codebase_url;
	String last_installer_url;
	boolean last_sizecontrol;
	boolean last_linebreaking;
	boolean last_install_prompt;
	boolean last_cutnpaste;

	/**
	 * The order matters: the widgets are laid out and given listeners first, then filled with
	 * defaults, then snapshotted. Because of this, a Cancel before any OK or Apply returns to the
	 * defaults. pack runs last so it sizes the frame around the finished layout.
	 */
	public WizardAppletOptions() {
		setTitle("Viewer Control Options");
		setResizable(false);
		init_ui();
		setDefaults();
		saveState();
		pack();
		// Closing the window only hides it. Unlike Cancel, it does not revert edited widgets, so
		// those values remain when the dialog is reopened and are applied by the next OK or Apply.
		addWindowListener (new WindowAdapter() {
			public void windowClosing(WindowEvent e) { 
				setVisible(false);
			}
		});
	}

	private void init_ui() {

		b_ok.addActionListener(this);
		b_apply.addActionListener(this);
		b_cancel.addActionListener(this);
		b_help.addActionListener(this);

		cb_linebreaking.addItemListener(this);
		cb_install_prompt.addItemListener(this);

		setLayout(new GridBagLayout());
		// One constraints object is reused for every panel, so any field not reset carries over
		// from the previous add; for example, fill stays at its default until the final layout
		// sets it to HORIZONTAL.
		GridBagConstraints gbc = new GridBagConstraints();

		// Linebreaking UI
		linebreak_panel.setLayout(new GridBagLayout());
		linebreak_panel.setBackground(color);
		gbc.insets = new Insets(4,4,2,4);
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		linebreak_panel.add(cb_linebreaking, gbc);
		gbc.weightx = 0.0;
		linebreak_panel.add(l_wrap_width, gbc);
		// REMAINDER ends the row, so the checkbox, label and field share one line, and only the
		// checkbox has horizontal weight.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		linebreak_panel.add(t_wrap_width, gbc);

		// size control and cut-and-paste checkboxes
		choices.setLayout(new GridBagLayout());
		choices.setBackground(color);
		gbc.insets = new Insets(2,4,2,4);
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(cb_sizecontrol, gbc);
		gbc.weightx = 0; gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(cb_cutnpaste, gbc);

		// code to install the Control
		install_panel.setLayout(new GridBagLayout());
		install_panel.setBackground(color);
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		install_panel.add(cb_install_prompt, gbc);
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		install_panel.add(l_installer_URL, gbc);
		// The label was added with gridwidth 1 and not ended with REMAINDER, so the installer URL
		// field sits on the same row as its label, below the checkbox.
		gbc.gridwidth = 2;
		gbc.insets = new Insets(0,4,6,4);
		install_panel.add(t_installer_URL, gbc);

		// codebase URL
		url_panel.setLayout(new GridBagLayout());
		url_panel.setBackground(color);
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.gridwidth = 1;
		gbc.gridwidth = 1;
		gbc.insets = new Insets(4,4,4,4);
		url_panel.add(l_codebase_url, gbc);
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.gridwidth = 2;
		url_panel.add(t_codebase_url, gbc);

		// button bar
		button_bar.setLayout(new GridBagLayout());
		button_bar.setBackground(darkcolor);
		gbc.insets = new Insets(3,5,3,2);
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		button_bar.add(b_ok, gbc);
		gbc.insets = new Insets(3,2,3,2);
		button_bar.add(b_apply, gbc);
		button_bar.add(b_cancel, gbc);
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.insets = new Insets(3,2,3,3);
		button_bar.add(b_help, gbc);

		// Final layout
		gbc.insets = new Insets(0,0,1,0);
		gbc.weightx = 0.0; gbc.weighty = 0.0;
		gbc.anchor = gbc.WEST;
		// REMAINDER with horizontal fill stacks each panel on its own row, stretched to the
		// frame's width.
		gbc.gridwidth = gbc.REMAINDER;
		gbc.fill = gbc.HORIZONTAL;
		add(url_panel, gbc);
		gbc.insets = new Insets(0,0,0,0);
		add(linebreak_panel, gbc);
		add(choices, gbc);
		gbc.insets = new Insets(1,0,0,0);
		add(install_panel, gbc);
		// Only the button bar gets weight, so it takes any extra space when the frame is larger
		// than its preferred size.
		gbc.weightx = 1.0; gbc.weighty = 1.0;
		gbc.insets = new Insets(0,0,0,0);
		add(button_bar, gbc);
	}

	private void setDefaults() {
		setDefault(cb_linebreaking, "linebreak", "false");
		setDefault(t_wrap_width, "breakwidth", "400");
		// The dependent widgets' enabled state is set here directly so that it matches the loaded
		// checkbox value from the start.
		l_wrap_width.setEnabled(cb_linebreaking.getState());
		t_wrap_width.setEnabled(cb_linebreaking.getState());

		setDefault(cb_sizecontrol, "controls", "false");
		setDefault(cb_cutnpaste, "allow_selection", "true");

		setDefault(t_codebase_url, "codebase", "./");

		setDefault(cb_install_prompt, "install", "false");
		setDefault(t_installer_URL, "installdir", "./webeqInstall.js");
		l_installer_URL.setEnabled(cb_install_prompt.getState());
		t_installer_URL.setEnabled(cb_install_prompt.getState());
	}

	/**
	 * Copies the fields into Publisher's static settings. The wrap width is parsed only when
	 * linebreaking is on; otherwise it is stored as 0. Text that is not an integer, such as
	 * "400px", keeps the previous width, and the later fields are still assigned.
	 */
	public void getFields() {
		Publisher.linebreak = cb_linebreaking.getState();
		// Wrapping switched off stores 0 even if the field shows, say, "400"; the text itself
		// stays in the field and in the snapshot.
		if (Publisher.linebreak) {
			try {
				Publisher.breakWidth = Integer.parseInt(t_wrap_width.getText());
			}
			catch (NumberFormatException e) {
				// keep the previous width
			}
		}
		else {Publisher.breakWidth = 0;}
		Publisher.controls = cb_sizecontrol.getState();
		Publisher.allow_selection = cb_cutnpaste.getState();
		Publisher.codebase = t_codebase_url.getText();
		Publisher.install = cb_install_prompt.getState();
		Publisher.installdir = t_installer_URL.getText();
	}

	public void actionPerformed(ActionEvent e) {
		String cmd = e.getActionCommand();
		Object src = e.getSource();
		switch (e.getID()) {
		case ActionEvent.ACTION_PERFORMED :
			// OK and Apply both apply and then snapshot, so a later Cancel returns to the values
			// just applied; the only difference is that OK also hides the dialog.
			if (src == b_ok) {
				getFields();
				saveState();
				setVisible(false);
			}
			else if (src == b_help) {
				showHelp("publisher/index-mvo.htm");
			}
			else if (src == b_apply) {
				getFields();
				saveState();
			}
			else if (src == b_cancel) {
				// Cancel does not touch Publisher, which keeps whatever the last OK or Apply
				// stored.
				setVisible(false);
				restoreState();
			}
			break;
		}
	}

	/**
	 * Only the two checkboxes that control other widgets are registered for item events; the size
	 * control and cut-and-paste boxes have no dependents.
	 */
	public void itemStateChanged(ItemEvent e) {
		Object src = e.getSource();
		if (src == cb_linebreaking) {
			update_linebreaking();
		}
		else if (src == cb_install_prompt) {
			update_install();
		}
	}

	void update_linebreaking() {
		l_wrap_width.setEnabled(cb_linebreaking.getState());
		t_wrap_width.setEnabled(cb_linebreaking.getState());
	}

	void update_install() {
		l_installer_URL.setEnabled(cb_install_prompt.getState());
		t_installer_URL.setEnabled(cb_install_prompt.getState());
	}

	void saveState() {
		last_linebreaking = cb_linebreaking.getState();
		last_wrap_width = t_wrap_width.getText();
		last_sizecontrol = cb_sizecontrol.getState();
		last_cutnpaste = cb_cutnpaste.getState();
		last_codebase_url = t_codebase_url.getText();
		last_install_prompt = cb_install_prompt.getState();
		last_installer_url = t_installer_URL.getText();
	}

	/**
	 * AWT's setState does not fire item events, so the enabled state of the dependent label and
	 * field has to be refreshed explicitly at the end.
	 */
	void restoreState() {
		cb_linebreaking.setState(last_linebreaking);
		t_wrap_width.setText(last_wrap_width);
		cb_sizecontrol.setState(last_sizecontrol);
		cb_cutnpaste.setState(last_cutnpaste);
		t_codebase_url.setText(last_codebase_url);
		cb_install_prompt.setState(last_install_prompt);
		t_installer_URL.setText(last_installer_url);
		update_linebreaking();
		update_install();
	}

}
