/*
 * Dialog window that asks for the row and column counts of a matrix to insert into the equation
 * held by the owning EditorFrame. Unlike the image option dialogs, it uses listener callbacks. The
 * constructor builds the layout, registers this object as action listener on all four buttons, and
 * adds a window listener that hides the frame on close. On OK, actionPerformed parses the two
 * counts, builds the table with Template.makeMTable at the parent of the equation cursor, inserts
 * it through insertBoxFromToolbar and hides the frame.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.util.HelpFrame;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class InsertMatrixFrame extends Frame implements CommandIDConstants, ActionListener
{
    public static final int OK = 0;
    public static final int NO = 1;   	// not used here
    public static final int CANCEL = 2;
	
	private int state = -1;
	
    private Panel dims = new Panel();
	
	private Label row_label = new Label("Rows:");
	/**
	 * The 2 is the display width in columns; both fields start with no text because the
	 * constructor sets none.
	 */
	private TextField row_size = new TextField(2);
        private Label col_label = new Label("Columns:");
	private TextField col_size = new TextField(2);

	private Panel button_panel = new Panel();

	private Button ok = new Button("OK");
	private Button cancel = new Button("Cancel");
        private Button defaults = new Button("Restore Defaults");
	private Button help = new Button("Help");

    private EditorFrame parent = null;
	
	public InsertMatrixFrame(EditorFrame parent) {
		super("Insert Matrix");
		this.parent = parent;
		this.setBackground(EditorFrame.mycolor);


		GridBagConstraints c;

		dims.setLayout(new GridBagLayout());
		dims.setBackground(EditorFrame.mycolor);

		c = new GridBagConstraints();
		c.insets = new Insets(3,3,3,3);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.RELATIVE;
		// Labels are anchored EAST and fields WEST, so each label sits right beside its field.
		dims.add(row_label, c);
		c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
                dims.add(row_size, c);
                c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.EAST;
		c.gridwidth = GridBagConstraints.RELATIVE;
                dims.add(col_label, c);
                c.anchor = GridBagConstraints.WEST;
		c.gridwidth = GridBagConstraints.REMAINDER;
                dims.add(col_size, c);
		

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
		button_panel.add(help, c);

		// gridwidth is still REMAINDER from the help button, so the dimension panel and the button
		// panel stack vertically.
		this.setLayout(new GridBagLayout());
		c.insets = new Insets(0,0,0,0);
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(dims, c);
		c.weightx = 0.0;
		c.weighty = 0.0;
		c.anchor = GridBagConstraints.WEST;
		this.add(button_panel, c);

		this.pack();
		this.setResizable(false);

		// add listener to buttons
		ok.addActionListener(this);
		// All four buttons report to actionPerformed, which tells them apart by event source.
		cancel.addActionListener(this);
		defaults.addActionListener(this);
		help.addActionListener(this);

        // closing the window hides it
        this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
                // Closing from the title bar only hides the frame, the same as Cancel.
                setVisible(false);
			}
        });
	}

	
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == ok) {
			// Both counts start at 2, and rows are parsed first, so a bad row entry skips the
			// column parse. For example "x","4" gives 2x2, "3","x" gives 3x2, and the empty fields
			// present after construction give 2x2.
			int r = 2;
			int c = 2;
			try {
				// No range check happens here, so values such as 0 or -1 reach makeMTable
				// unchanged.
				r = Integer.parseInt(row_size.getText());
				c = Integer.parseInt(col_size.getText());
			} catch (NumberFormatException nfe) {
				/* keep the sizes parsed so far, default 2 */
			}
                        // The table is built for the parent of the cursor in parent.eq, then
                        // handed to insertBoxFromToolbar to be placed.
                        parent.insertBoxFromToolbar(Template.makeMTable(parent.eq.getECursor().getParent(), parent.eq, r, c));

			// The fields keep the last counts, so they show again the next time the frame is made
			// visible.
			this.hide();
		}
		else if (e.getSource() == cancel) { // close
			setVisible(false);
		}
        else if (e.getSource() == defaults) {
          // Resets only the text; nothing is inserted until OK.
          row_size.setText("2");
          col_size.setText("2");
        }
		else if (e.getSource() == help) {
			new HelpFrame(parent, "Editor/index-insertT.htm");
		}
	}

}
