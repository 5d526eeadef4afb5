package welmefen.wizard;

import java.awt.Button;
import java.awt.Choice;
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

/**
 * General Options dialog containing formatting preferences.
 * These include Font size, foreground and background colors,
 * image padding, as well as some nifty vertical alignment
 * alternatives :-).
 * 
 * Changes to these options are applied to the static settings of
 * Publisher.  For documentation on the individual flags, look there.
 */
public class WizardGeneralOptions extends WizardOptionFrame 
                                  implements ActionListener {

    Publisher GS;

    Panel choices = new Panel();
    Label l_fontsize = new Label("Base font size:");
    Label l_bgcolor = new Label("Background color:");
    Label l_fgcolor = new Label("Foreground color:");
    Label l_padsize = new Label("Pad dimensions by:");
    Label l_valign = new Label("Vertical alignment:");
    TextField t_fontsize = new TextField(3);
    TextField t_bgcolor = new TextField(6);
    TextField t_fgcolor = new TextField(6);
    Choice c_padsize = new Choice();
    Choice c_valign = new Choice();

    Panel button_bar = new Panel();
    Button b_ok = new Button("OK");
    Button b_apply = new Button("Apply");
    Button b_cancel = new Button("Cancel");
    Button b_help = new Button("Help");

    //Buffered previous state
    String last_fontsize;
    String last_bgcolor;
    String last_fgcolor;
    String last_padsize;
    String last_valign;

    /**
     * Creates a new General Options dialog from scratch.
     * No preceding dialogs are required.
     */
    public WizardGeneralOptions() {
        // The steps run in a fixed order: init_ui fills both Choices before setDefaults selects in
        // them, and saveState runs after the defaults so that an early Cancel goes back to the
        // loaded values.
        super();

        this.setTitle("Appearance Options");
        this.setResizable(false);
        init_ui();
        setDefaults();
        saveState();
        pack();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    // Add user interface components to GUI
    private void init_ui() {
        b_ok.addActionListener(this);
        b_apply.addActionListener(this);
        b_cancel.addActionListener(this);
        b_help.addActionListener(this);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        choices.setLayout(new GridBagLayout());
        choices.setBackground(color);

        c.insets = new Insets(4, 4, 4, 4);
        c.weightx = 1.0; c.weighty = 1.0; 
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;

        choices.add(l_fontsize, c);

        c.weightx = 0.0; c.weighty = 0.0; 
        choices.add(t_fontsize, c);

        choices.add(l_bgcolor, c);
        // REMAINDER ends the row, so each row holds two label/field pairs. gridwidth goes back to
        // 1 afterwards, or every later component would take a whole row.
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(t_bgcolor, c);
        c.gridwidth = 1;

        choices.add(l_padsize, c);
        // getFields turns the index of the selected item into a scale, so the order of these items
        // is part of that calculation.
        c_padsize.addItem("None");
        c_padsize.addItem("1%");  
        c_padsize.addItem("5%");
        c_padsize.addItem("10%");
        c_padsize.addItem("15%");
        c_padsize.addItem("20%");
        c_padsize.addItem("25%");
        choices.add(c_padsize, c);

        choices.add(l_fgcolor, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(t_fgcolor, c);
        c.gridwidth = 1;

        choices.add(l_valign, c);
        c_valign.addItem("baseline on centerline of bounding box ");
        c_valign.addItem("use true bounding box");

        // Only the alignment Choice stretches across its row. fill goes back to NONE so the
        // buttons keep their natural size.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(c_valign, c);
        c.fill = GridBagConstraints.NONE;

        button_bar.setLayout(new GridBagLayout());
        button_bar.setBackground(darkcolor);

        c.insets = new Insets(3, 5, 3, 2);
        c.weightx = 0.0; c.weighty = 0.0; 
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.CENTER;
        button_bar.add(b_ok, c);

        c.insets = new Insets(3, 2, 3, 2);
        button_bar.add(b_apply, c);
        button_bar.add(b_cancel, c);

        c.anchor = GridBagConstraints.EAST;
        // Weight on the last button pulls the spare width into its cell, which pushes Help to the
        // east edge.
        c.weightx = 1.0; c.weighty = 1.0; 
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(3, 2, 3, 3);
        button_bar.add(b_help, c);

        c.insets = new Insets(0, 0, 1, 0);
        c.weightx = 1.0; c.weighty = 1.0; 
        c.anchor = GridBagConstraints.CENTER;
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(choices, c);

        c.weightx = 0.0; c.weighty = 0.0; 
        c.fill = GridBagConstraints.HORIZONTAL;
        add(button_bar, c);
    }

    /**
     * Sets the defaults for this dialog from the loaded preferences,
     * falling back to built-in values.
     */
    private void setDefaults() {
        setDefault(t_fontsize, "size", "18");
        setDefault(t_bgcolor, "bg", "white");
        setDefault(t_fgcolor, "fg", "black");
        // The stored value has to match an item label exactly, such as "10%", because getFields
        // saves the label and not the index.
        setDefault(c_padsize, "padsize", "None");
        String valign = ((String)opts.get("valign"));
        // Any stored value that does not start with "baseline", including the "top" that getFields
        // writes, selects the true bounding box.
        if ( valign == null ) valign = "baseline";

        if ( valign.startsWith("baseline") ) {
            // This string has to equal the item text exactly, including its trailing space.
            c_valign.select("baseline on centerline of bounding box ");
        } else {
            c_valign.select("use true bounding box");
        }
    }

    /** 
     * Assigns the values in the data fields of this dialog window 
     * to the corresponding settings in the Publisher.
     * <p>
     * The padding choice is turned into a scale factor of
     * (1 + percentage chosen / 100).
    */
    public void getFields() {
        // Text that is not an integer throws NumberFormatException here, before any Publisher
        // setting has changed.
        Publisher.point = Integer.parseInt(t_fontsize.getText());
        Publisher.bg = t_bgcolor.getText();
        Publisher.fg = t_fgcolor.getText();

        // The index runs from 0 to 6. Index 0 gives 1.0 and index 1 gives 1.01. From index 2 on
        // the else branch applies: 2 gives 1.05, 3 gives 1.10 and 6 gives 1.25.
        float padsz = (float)c_padsize.getSelectedIndex();

        if (padsz < 2) {
            Publisher.xscale = 1.0f + padsz / 100.0f;
            Publisher.yscale = 1.0f + padsz / 100.0f;
        } else {
            // from the third entry on, each step adds 5%
            Publisher.xscale = 
                1.0 + (padsz - 1.0f) * 0.05;
            Publisher.yscale = 
                1.0 + (padsz - 1.0f) * 0.05;
        }
        Publisher.padsize = c_padsize.getSelectedItem();

        String valign = c_valign.getSelectedItem();

        // "baseline" and "top" are the two values that setDefaults tells apart by prefix.
        if (valign.startsWith("baseline") ) {
            Publisher.valign = "baseline" ;
        } else if (valign.startsWith("use true") ) {
            Publisher.valign = "top" ;
        }
    }

    /**
     * Processes all action events (button clicks) generated by this dialog.
     * The OK and Cancel buttons cause it to hide itself.
     */
    public void actionPerformed(ActionEvent e) {
        e.getActionCommand();
        Object  src = e.getSource();

        switch (e.getID()) {
            case ActionEvent.ACTION_PERFORMED :
                if (src == b_ok) {
                    getFields();
                    // The applied values are buffered right away, so a later Cancel returns to
                    // them and not to the ones from before.
                    saveState();
                    setVisible(false);
                } else if (src  == b_help) {
                    showHelp("publisher/index-ao.htm");
                } else if (src == b_apply) {
                    getFields();
                    saveState();
                } else if (src == b_cancel) {
                    // Cancel only resets the fields from the buffer. Publisher keeps whatever the
                    // last OK or Apply set.
                    setVisible(false);
                    restoreState();
             }
            default:
        }
    }

    /** Sets the data fields of this dialog to their values as buffered
     *  by the saveState() method.
     */
    public void restoreState() {
        t_fontsize.setText(last_fontsize);
	t_bgcolor.setText(last_bgcolor);
	t_fgcolor.setText(last_fgcolor);
        // The selection is made by label, so this depends on the item texts staying the same as
        // when they were saved.
        c_padsize.select(last_padsize);
        c_valign.select(last_valign);
    }

    /** Gets the values of the fields of this dialog and
     *  buffers them, so that they can be retrieved by 
     *  restoreState().
     */
    public void saveState() {
        last_fontsize = t_fontsize.getText();
	last_bgcolor = t_bgcolor.getText();
	last_fgcolor = t_fgcolor.getText();
        last_padsize = c_padsize.getSelectedItem();
        last_valign = c_valign.getSelectedItem();
    }
}
