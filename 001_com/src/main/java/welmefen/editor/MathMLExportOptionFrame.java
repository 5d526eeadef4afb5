/*
 * Shows MathML export options (content or presentation tags, whether to use a namespace, and its
 * prefix) and hands them to the owning EditorFrame. The constructor lays out the controls and
 * loads the frame's current settings through setValues. OK sends the checkbox states and prefix
 * text to setMathMLOptions and hides the window. Restore Defaults reloads the controls without
 * saving, and Cancel or closing the window hides it without calling setMathMLOptions.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

import welmefen.constants.CommandIDConstants;

/**
 * The option frame for controlling how MathML is written out.
 */
public class MathMLExportOptionFrame extends Frame implements
CommandIDConstants {

	public static final int OK = 0;
	public static final int NO = 1;
	public static final int CANCEL = 2;

	private Panel choices = new Panel();

	/**
	 * Sharing one group makes the two tag checkboxes act as radio buttons; presentation starts
	 * selected.
	 */
	private CheckboxGroup mathml_type_group = new CheckboxGroup();

	private Checkbox content_btn = new Checkbox("Content tags",
			mathml_type_group, false);

	private Checkbox presentation_btn = new Checkbox("Presentation tags",
			mathml_type_group, true);

	private Checkbox namespace_box = new Checkbox("Use Namespace");

	private Label namespace_label = new Label("Namespace prefix:");

	private TextField namespace_field = new TextField(10);

	private Panel button_panel = new Panel();

	private Button ok = new Button("OK");

	private Button cancel = new Button("Cancel");

	private Button defaults = new Button("Restore Defaults");

	private Button help = new Button("Help");

	private EditorFrame parent = null;

	public MathMLExportOptionFrame(EditorFrame parent) {
		super("MathML Export Options");

		this.parent = parent;
		setBackground(parent.mycolor);

		choices.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.insets = new Insets(2, 2, 2, 2);
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(content_btn, gbc);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(presentation_btn, gbc);

		gbc.weightx = 0;
		gbc.weighty = 0;

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(namespace_box, gbc);

		gbc.anchor = GridBagConstraints.WEST;
		gbc.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(namespace_label, gbc);

		gbc.anchor = GridBagConstraints.EAST;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(namespace_field, gbc);

		button_panel.setBackground(parent.mycolordark);
		button_panel.setLayout(new GridBagLayout());
		gbc.weightx = 0;
		gbc.weighty = 0;
		// OK, Cancel and Restore Defaults each take one cell in a single row; Help then takes the
		// rest of the row with weight 1 and an east anchor, which pushes it to the right edge.
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.CENTER;
		button_panel.add(ok, gbc);
		button_panel.add(cancel, gbc);
		button_panel.add(defaults, gbc);

		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.weightx = 1;
		gbc.weighty = 1;
		button_panel.add(help, gbc);
		// The same constraints object is reused, so insets go back to zero here and the two panels
		// are added to the frame without padding.
		gbc.insets = new Insets(0, 0, 0, 0);

		setLayout(new GridBagLayout());
		gbc.weightx = 1;
		gbc.weighty = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		this.add(choices, gbc);

		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.anchor = GridBagConstraints.WEST;
		this.add(button_panel, gbc);
		pack();
		setResizable(false);
		// The getters are called with false here and with true under Restore Defaults, so one
		// getter serves both the current and the default values.
		setValues(parent.getUseMathMLContent(false), parent
				.getUseNamespace(false), parent.getNamespacePrefix(false));
	}

	private void enablePrefix(boolean enable) {
		if (enable) {
			namespace_label.enable();
			namespace_field.enable();
		} else {
			namespace_label.disable();
			namespace_field.disable();
		}
	}

	/**
	 * Uses the older AWT event model: returning true marks the event as handled.
	 */
	public boolean handleEvent(Event evt) {
		if (evt.target == ok && evt.id == Event.ACTION_EVENT) {
			boolean content = content_btn.getState();
			boolean namespace = namespace_box.getState();
			String prefix = namespace_field.getText();
			parent.setMathMLOptions(content, namespace, prefix);
			hide();
			return true;
		}
		if (evt.target == cancel && evt.id == Event.ACTION_EVENT) {
			hide();
			return true;
		}
		if (evt.target == help && evt.id == Event.ACTION_EVENT) {
			// put up the help page
			new HelpFrame(parent, "editor/index-mep.htm");
			return true;
		}

		if (evt.target == defaults && evt.id == Event.ACTION_EVENT) {
			setValues(parent.getUseMathMLContent(true), parent
					.getUseNamespace(true), parent.getNamespacePrefix(true));
			return true;
		}

		// Toggling the namespace box only updates the prefix controls and then falls through to
		// return false.
		if (evt.target == namespace_box && evt.id == Event.ACTION_EVENT) {
			enablePrefix(namespace_box.getState());
		} else if (evt.id == Event.WINDOW_DESTROY) {
			hide();
			return true;
		}
		return false;
	}

	/**
	 * Sets both tag checkboxes explicitly, then calls enablePrefix so the prefix controls match
	 * the loaded namespace flag and not their previous state.
	 */
	public void setValues(boolean content, boolean namespace, String prefix) {
		this.content_btn.setState(content);
		this.presentation_btn.setState(!content);
		this.namespace_box.setState(namespace);
		this.namespace_field.setText(prefix);
		enablePrefix(namespace);
	}

}
