package welmefen.wizard;

import java.awt.Button;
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
 * Image Options dialog for the directory in which images are saved
 * and the base filename used for them.
 * 
 * Changes to these options are applied to the static settings of
 * Publisher.  For documentation on the individual flags, look there.
 */
public class WizardImageOptions extends WizardOptionFrame 
                                  implements ActionListener {

    Publisher GS;

    Panel choices = new Panel();
    Label l_image_dir = new Label("Save images in directory:");
    TextField t_image_dir = new TextField(30);
    Button b_browse_image = new Button("...");
    Label l_basename = new Label("Base filename for images:");
    TextField t_basename = new TextField(30);

    Panel button_bar = new Panel();
    Button b_ok = new Button("OK");
    Button b_apply = new Button("Apply");
    Button b_cancel = new Button("Cancel");
    Button b_help = new Button("Help");

    //Buffered previous state
    String last_image_dir;
    String last_basename;

    /**
     * Creates a new Image Options dialog from scratch.
     * No preceding dialogs are required.
     */
    public WizardImageOptions() {
        // init_ui, setDefaults and saveState follow the same order as in the other option dialogs,
        // so Cancel can always restore the loaded values.
        super();

        this.setTitle("Image Options");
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
        b_browse_image.addActionListener(this);
        b_ok.addActionListener(this);
        b_apply.addActionListener(this);
        b_cancel.addActionListener(this);
        b_help.addActionListener(this);

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        choices.setLayout(new GridBagLayout());
        choices.setBackground(color);

        c.insets = new Insets(6, 3, 3, 3);
        c.weightx = 1.0; c.weighty = 1.0; 
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.WEST;

        choices.add(l_image_dir, c);

        c.weightx = 1.0; c.weighty = 1.0; 
        c.anchor = GridBagConstraints.WEST;
        choices.add(t_image_dir, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        // REMAINDER puts the browse button at the end of the first row, after the directory field.
        choices.add(b_browse_image, c);
        c.gridwidth = 1;
        c.insets  = new Insets(3,3,6,3);
        c.anchor = GridBagConstraints.WEST;

        choices.add(l_basename, c);
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.anchor = GridBagConstraints.WEST;
        // The filename field stretches to the row width. fill goes back to NONE before the buttons
        // are laid out.
        c.fill = GridBagConstraints.HORIZONTAL;
        choices.add(t_basename, c);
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
        c.weightx = 1.0; c.weighty = 1.0; 
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.insets = new Insets(3, 2, 3, 3);
        button_bar.add(b_help, c);

        c.insets = new Insets(0, 0, 1, 0);
        c.anchor = GridBagConstraints.WEST;
        c.gridwidth = GridBagConstraints.REMAINDER;
        // The options panel fills the width but takes no extra weight. The button bar added after
        // it receives the spare space.
        c.fill = GridBagConstraints.HORIZONTAL;
        c.weightx = 0.0; c.weighty = 0.0; 
        c.gridwidth = GridBagConstraints.REMAINDER;
        add(choices, c);

        c.weightx = 1.0; c.weighty = 1.0; 
        add(button_bar, c);
    }

    /**
     * Sets the defaults for this dialog from the loaded preferences,
     * falling back to empty values.
     */
    private void setDefaults() {
        //Defaults
        setDefault(t_image_dir, "usersimgdir", "");
        // Both fall back to empty text when the preferences hold no entry for them.
        setDefault(t_basename, "imgname", "");
    }

    /** 
     * Assigns the values in the data fields of this dialog window 
     * to the corresponding settings in the Publisher.
     */
    public void getFields() {
        // Both texts are copied exactly as typed, empty or not, without any check on the path.
        Publisher.usersimgdir = t_image_dir.getText();              
        Publisher.imgname = t_basename.getText();              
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
                    // Buffering after the assignment means a later Cancel returns to these applied
                    // values.
                    saveState();
                    setVisible(false);
                } else if (src  == b_help) {
                    showHelp("publisher/index-io.htm");
                } else if (src == b_apply) {
                    getFields();
                    saveState();
                } else if (src == b_cancel) {
                    // Cancel only resets the fields. The Publisher settings from the last OK or
                    // Apply stay as they are.
                    setVisible(false);
                    restoreState();
                } else if (src == b_browse_image) {
                    // The chosen directory replaces the field text. If the dialog is cancelled,
                    // the field keeps its old text.
                    dbrowse(fd_dir, t_image_dir);
                }
                default:
        }
    }

    /** Sets the data fields of this dialog to their values as buffered
     *  by the saveState() method.
     */
    public void restoreState() {
        t_image_dir.setText(last_image_dir);
        t_basename.setText(last_basename);
    }

    /** Gets the values of the fields of this dialog and
     *  buffers them, so that they can be retrieved by 
     *  restoreState().
     */
    public void saveState() {
        last_image_dir = t_image_dir.getText();
        last_basename = t_basename.getText();
    }
}
