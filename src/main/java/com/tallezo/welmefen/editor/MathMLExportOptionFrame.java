/*
 * Shows a frame for choosing whether MathML export uses content or presentation tags and whether,
 * and with which prefix, a namespace is used. The constructor builds the layout and fills the
 * controls from the parent EditorFrame's settings; handleEvent, using the older AWT Event model,
 * sends the chosen values to the parent on OK, reloads the parent's defaults on Restore Defaults,
 * and hides the frame on OK, Cancel or window close. setValues and enablePrefix keep the prefix
 * controls enabled only while the namespace box is checked.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.util.HelpFrame;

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

public class MathMLExportOptionFrame extends Frame implements CommandIDConstants
{
	public final static int OK = 0;
	public final static int NO = 1;
	public final static int CANCEL = 2;

	private Panel choices = new Panel();
	/**
	 * Radio group: checking one of the two tag kinds unchecks the other.
	 */
	private CheckboxGroup mathml_type_group = new CheckboxGroup();
	private Checkbox content_btn = new Checkbox("Content tags",mathml_type_group, false);
	private Checkbox presentation_btn = new Checkbox("Presentation tags",mathml_type_group, true);
	private Checkbox namespace_box = new Checkbox("Use Namespace");
	private Label namespace_label = new Label("Namespace prefix:");
	private TextField namespace_field= new TextField(10);

	private Panel button_panel = new Panel();

	private Button ok = new Button("OK");
	private Button cancel = new Button("Cancel");
	private Button defaults = new Button("Restore Defaults");
	private Button help = new Button("Help");


	/**
	 * Supplies the initial and default option values and receives the chosen ones.
	 */
	private EditorFrame parent = null;

	public MathMLExportOptionFrame(EditorFrame parent)
	{
		super("MathML Export Options");
		this.parent = parent;
		setBackground(EditorFrame.mycolor);
		choices.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2,2,2,2);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.WEST;
		// A RELATIVE then REMAINDER pair puts both tag radios on one row; the namespace box alone
		// takes the next row, and its label and field share the third.
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(content_btn, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(presentation_btn, c);

		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(namespace_box, c);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		choices.add(namespace_label, c);
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.REMAINDER;
		choices.add(namespace_field, c);


		button_panel.setBackground(EditorFrame.mycolordark);
		button_panel.setLayout(new GridBagLayout());
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.gridwidth = 1;
		c.anchor = GridBagConstraints.CENTER;
		button_panel.add(ok, c);
		button_panel.add(cancel, c);
		button_panel.add(defaults, c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.anchor = GridBagConstraints.EAST;
		c.weightx = 1.0;
		c.weighty = 1.0;
		// Help, with REMAINDER and weight 1, takes the spare width at the east end of the button
		// row.
		button_panel.add(help, c);

		c.insets = new Insets(0,0,0,0);

		setLayout(new GridBagLayout());
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// gridwidth is still REMAINDER from Help, so the options panel and the button panel stack
		// as two full-width rows.
		add(choices, c);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		add(button_panel, c);
		pack();
		setResizable(false);
		// Runs after the controls exist; the false argument asks the parent for its current
		// values, while Restore Defaults asks with true.
		setValues(parent.getUseMathMLContent(false),
			parent.getUseNamespace(false),
			parent.getNamespacePrefix(false));
	}

	/**
	 * Enables or greys out the prefix label and field together.
	 */
	private void enablePrefix(boolean enable)
	{
		if (enable)
		{
			namespace_label.enable();
			namespace_field.enable();

		} else {
			namespace_label.disable();
			namespace_field.disable();
		}
	}

	public boolean handleEvent(Event evt)
	{
		if ((evt.target == ok) && (evt.id == Event.ACTION_EVENT))
		{
			boolean content_state = content_btn.getState();
			boolean namespace_state = namespace_box.getState();
			String namespace = namespace_field.getText();
			this.parent.setMathMLOptions(content_state, namespace_state, namespace);
			// Hides rather than disposes, so the same frame and its control values remain for the
			// next showing.
			this.hide();

			return true;
		} else if ((evt.target == cancel) && (evt.id == Event.ACTION_EVENT))
		{
			this.hide();
			return true;

		} else if ((evt.target == help) && (evt.id == Event.ACTION_EVENT))
		{
		    new HelpFrame(this.parent, "Editor/index-mep.htm");
			return true;
		} else if ((evt.target == defaults) && (evt.id == Event.ACTION_EVENT))
		{
			setValues(this.parent.getUseMathMLContent(true),
				this.parent.getUseNamespace(true),
				this.parent.getNamespacePrefix(true));
			return true;

		} else if ((evt.target == namespace_box) && (evt.id == Event.ACTION_EVENT))
		{
			// Toggling the checkbox updates the prefix controls; this branch does not return true,
			// so the method falls through to return false.
			this.enablePrefix(namespace_box.getState());

		} else if (evt.id == Event.WINDOW_DESTROY) {
			this.hide();
			return true;
		}
		return false;
	}

	public void setValues(boolean content, boolean use_namespace, String namespace_prefix)
	{
		this.content_btn.setState(content);
		// Both radios are set explicitly so the group matches the content flag exactly.
		this.presentation_btn.setState(!content);
		this.namespace_box.setState(use_namespace);
		this.namespace_field.setText(namespace_prefix);

		this.enablePrefix(use_namespace);
	}

}
