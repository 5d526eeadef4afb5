/*
 * A toolbar preferences window where the user picks a toolbar by name and, for "custom", the path
 * of a configuration file. The parent EditorFrame supplies the current values (getters called with
 * false) and the defaults (with true), and takes the result through setGeneralPreferences. OK,
 * Cancel, Help, Restore Defaults, the toolbar choice and window closing go through handleEvent.
 * The browse button alone goes through actionPerformed, which opens a file dialog that fills the
 * path field.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.CheckboxGroup;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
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
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.CommandIDConstants;

/** 
 * Dialog Box that presents a set of user-preferences for the toolbars.
 */
public class GeneralPreferenceFrame extends Frame
  implements CommandIDConstants, ActionListener {

  // return codes
  public static final int OK = 0;
  public static final int NO = 1;
  public static final int CANCEL = 2;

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

  /**
   * The parent supplies the initial and default values and the preferences directory, and receives
   * the chosen toolbar on OK.
   */
  private EditorFrame parent = null;

  /** Set up the preferences dialog  */
  public GeneralPreferenceFrame(EditorFrame pf) {
    super("Toolbar Preferences");

    this.parent = pf;
    
    setBackground(EditorFrame.mycolor);

    // Layout for the dialog window is 2 panels: choices panel and
    // buttons panel. The toolbar choices are on one line on the 
    // first line of the choices panel.
    choices.setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    // toolbar choice
    toolbar_choice.addItem("standard");
    // These labels must match what the parent's getters return, because setValues selects by
    // label; only "custom" enables the file controls.
    toolbar_choice.addItem("extra symbols");
    toolbar_choice.addItem("basic");
    toolbar_choice.addItem("web safe");
    toolbar_choice.addItem("custom");
    c.insets = new Insets(3,3,3,3);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.anchor = GridBagConstraints.WEST; 
    // RELATIVE puts the choice first on the row; the config panel then ends the row with
    // REMAINDER.
    c.gridwidth = GridBagConstraints.RELATIVE;
    choices.add(toolbar_choice, c);
    // custom file name field
    config_panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    // The FlowLayout with zero gaps keeps the label, path field and browse button packed together
    // on one line.
    config_panel.add(configfile_label);
    config_panel.add(toolbar_configfile);
    config_panel.add(browse_input);
    browse_input.addActionListener(this);

    // Reused constraints are fine because GridBagLayout copies them on each add.
    c.gridwidth = GridBagConstraints.REMAINDER;
    choices.add(config_panel, c);

    // bottom button panel with "OK", "Cancel", "Restore Defaults" and "Help"
    button_panel.setBackground(EditorFrame.mycolordark);
    GridBagLayout gridbag = new GridBagLayout();
    button_panel.setLayout(gridbag);
    // Buttons do not stretch; only Help, added last with weight 1 and EAST anchor, absorbs the
    // spare width and sits at the right.
    c.weightx = 0.0; // reset to the default 
    c.weighty = 0.0; // reset to the default 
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

    // overall dialog box
    setLayout(new GridBagLayout());

    // gridwidth is still REMAINDER, so the choices panel and the button panel go in separate rows.
    c.insets = new Insets(0,0,0,0);
    c.weightx = 1.0;
    c.weighty = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    add(choices, c);	// top
    c.weightx = 0.0; 
    c.weighty = 0.0; 
    c.anchor = GridBagConstraints.WEST; 
    add(button_panel, c);	

    pack();
    setResizable(false);

    // set initial values
    setValues(parent.getToolbarName(false),
              parent.getToolbarConfigFile(false));
  }

  /** Handle particular events sent from this dialog box  */
  public boolean handleEvent(Event evt) {
    // 0 means the input is accepted; 1 means a custom toolbar has no file, which blocks saving.
    int retval = 0;

    // case 1: "OK" button
    if(evt.target == (Object)ok &&
        evt.id ==  Event.ACTION_EVENT) {

      String toolbarname = toolbar_choice.getSelectedItem();
      String inputconfigfile = toolbar_configfile.getText();

      // make sure user has entered the config filename info 
      if(toolbarname.equals("custom") && inputconfigfile.length()==0) {
        // The dialog stays open, and nothing reaches the parent until a file name is entered.
        retval = 1;

        GridBagLayout gb = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        // The warning is a separate Frame; its OK button and its window close both dispose it.
        final Frame warning = new Frame("Error");
        Panel panel = new Panel();
        panel.setLayout(gb);
        panel.setBackground(EditorFrame.mycolor);

        c.insets = new Insets(3,3,3,3);
        c.weightx = 1;
        c.weighty = 1;
        Component msg = new Label("Configuration file missing");
        msg.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
        msg.setForeground(Color.red);
        panel.add(msg, c);
        c.gridy = 1;
        c.weightx = 0;
        c.weighty = 0;
        Button close = new Button("OK");
        close.setSize(new Dimension(15,10));
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              warning.dispose();
            }});
        panel.add(close, c);

        warning.add(panel);
        warning.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                warning.dispose();
            }});		
        warning.pack();

        // get main dialog box info and center error dialog on parent
        Rectangle d = this.getBounds();
        Rectangle r = warning.getBounds();
        // Centered horizontally, with its top at the dialog's vertical middle. For example, a
        // dialog at x=100 and width 400 with a warning 200 wide puts the warning at
        // x=100+(400-200)/2=200.
        warning.setLocation(d.x + (d.width - r.width)/2, d.y + d.height/2); 
        warning.show();
        warning.toFront();
      } 
      // Only accepted input is passed to the parent; the frame is then hidden, not disposed, so it
      // can be shown again.
      if(retval == 0) {
        parent.setGeneralPreferences(toolbarname,
                                     inputconfigfile);
        hide();
      }
      return true;
    }

    // case 2: "Cancel" button
    else if(evt.target == (Object)cancel && 
        evt.id == Event.ACTION_EVENT) {
      // Nothing is sent to the parent, and the fields are not reset here.
      hide(); // discard the users latest selection
      return true;
    }

    // case 3: "Help" button
    else if(evt.target == (Object)help && 
        evt.id == Event.ACTION_EVENT) {	 
      // Each click opens a new help window on this page.
      new HelpFrame(parent, "editor/index-tp.htm");
      return true;
    }

    // case 4: "Restore Defaults" button
    else if(evt.target == (Object)defaults && 
        evt.id == Event.ACTION_EVENT) {	 
      // Only the fields are refilled with the default values; nothing is saved until OK.
      setValues(parent.getToolbarName(true),
                parent.getToolbarConfigFile(true));
      return true;
    }

    // case 5: user selects a toolbar name
    else if(evt.target == (Object)toolbar_choice && 
        evt.id == Event.ACTION_EVENT) {
      // Same enable rule as setValues, applied as the user changes the selection.
      String toolbarname = toolbar_choice.getSelectedItem();
      if(toolbarname != null && toolbarname.equals("custom")) {
        toolbar_configfile.setEnabled(true);
        configfile_label.setEnabled(true);
        browse_input.setEnabled(true);
      } else {
        toolbar_configfile.setEnabled(false);
        configfile_label.setEnabled(false);
        browse_input.setEnabled(false);
      }
      return true;
    }

    // case 6: window closing event
    else if(evt.id == Event.WINDOW_DESTROY) {  
      // Closing the window behaves like Cancel.
      hide(); // discard the users latest selection
      return true;
    }

    // Returning false leaves all other events to the default handling.
    return false;
  } 

  /** Set the values shown in the dialog */
  public void setValues(String toolbarname, String inputconfigfile) {
    toolbar_choice.select(toolbarname);
    toolbar_configfile.setText(inputconfigfile);
    // A null name is checked before comparing it, and is treated like any name other than
    // "custom".
    if(toolbarname != null && toolbarname.equals("custom")) {
      toolbar_configfile.setEnabled(true);
      configfile_label.setEnabled(true);
      browse_input.setEnabled(true);
    } else {
      toolbar_configfile.setEnabled(false);
      configfile_label.setEnabled(false);
      browse_input.setEnabled(false);
    }
  }

  public void actionPerformed(ActionEvent evt) {
    // Only the browse button has this listener, so every action event here is a browse request;
    // the dialog starts in the parent's preferences path.
    FileDialog fd = new FileDialog(this, 
      "Input toolbar configuration file", FileDialog.LOAD);
    fd.setDirectory(parent.getPrefPath());
    fd.setVisible(true);
    // Cancelling leaves the directory or file null, and the path field keeps its text.
    if(fd.getDirectory() != null && fd.getFile() != null) {
      String file = fd.getFile();
      // A name ending in ".*.*" loses those last four characters. For example, "bar.cfg.*.*"
      // becomes "bar.cfg".
      if(file.endsWith(".*.*")) {
        fd.setFile(file.substring(0, file.length() - 4));
      }
      // The stored path is the directory string followed directly by the file name.
      toolbar_configfile.setText(fd.getDirectory()+fd.getFile());	
    } 
  }
}
