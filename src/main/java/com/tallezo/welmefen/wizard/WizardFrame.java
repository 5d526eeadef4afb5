/*
 * Builds and runs the publisher's main AWT window, with menus, a source panel for a file or typed
 * markup, an output panel for a file or the screen plus the equation and image format, and a
 * "Process now" button. The constructor builds the menus, lays out the widgets, loads saved
 * defaults into them and then creates the four option dialogs. Processing reads the screen back
 * into static fields on Publisher through getFields, and the option dialogs fill in their own
 * settings. saveDefaults writes the same settings to a preferences file as key=value lines.
 */
package com.tallezo.welmefen.wizard;

import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;
import com.tallezo.welmefen.util.Paths;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;

/**
 * Handles events for its own menu items, buttons, checkboxes and output-format choice, dispatching
 * menu items by their label text and buttons by source object.
 */
public class WizardFrame extends WizardOptionFrame implements ActionListener, ItemListener {

  /**
   * Owner whose start() is called when "Process now" is pressed.
   */
  Publisher wiz;
  /**
   * Replaced by a new WizardAbout each time About is chosen.
   */
  WizardAbout adialog;
 
  /**
   * The four option dialogs are created in the constructor; actionPerformed recreates one only if
   * it is null, and getFields and saveDefaults call into all four without null checks.
   */
  WizardGeneralOptions wgo = null;
  WizardAppletOptions wao = null;
  WizardTranslationOptions wto = null;
  WizardImageOptions wio = null;

  private MenuBar m_menubar;
  private Menu m_file;
  private Menu m_options;
  private Menu m_help;

  Panel p_source_title = new Panel();
  Panel input_choices = new Panel();
  Panel p_from_file = new Panel();
  Panel p_from_text = new Panel();
  Panel p_encoding = new Panel();
  Label l_input = new Label("Source Document");
  Label l_input_language = new Label("Math encoding:");
  TextField t_infile = new TextField(40);
  TextArea t_src = new TextArea("Enter source markup here.  Include delimiters around equation markup.",3,45,TextArea.SCROLLBARS_VERTICAL_ONLY);
  Choice c_input_language = new Choice();
  /**
   * The two input checkboxes are not in a CheckboxGroup; itemStateChanged keeps exactly one of
   * them checked by setting the other to the opposite state.
   */
  Checkbox cb_inputfile = new Checkbox("Input from file");
  Checkbox cb_textarea = new Checkbox("Input from screen");
  Button b_browse_input = new Button("...");


  Panel p_output_title = new Panel();
  Panel output_choices = new Panel();
  Panel p_to_file = new Panel();
  Panel p_to_screen = new Panel();
  Panel p_output_type = new Panel();
  Label l_output = new Label("Output Document");
  Label l_output_type = new Label("Equation format:");
  Label l_image_type = new Label("  Image type:", Label.RIGHT);
  TextField t_outfile = new TextField(40);
  Choice c_output_type = new Choice();
  Choice c_image_type = new Choice();
  /**
   * Output-mode pair, kept mutually exclusive the same way as the input pair.
   */
  Checkbox cb_outputfile = new Checkbox("Output to file");
  Checkbox cb_screen = new Checkbox("Output to screen   ");
  Button b_browse_output = new Button("...");


  Panel button_bar = new Panel();
  /**
   * Its label is also its action command, so it must not begin with any menu prefix tested in
   * actionPerformed, such as "Image" or "Save".
   */
  Button b_ok = new Button("Process now");


  /***************************************************************************/


  public WizardFrame(Publisher wiz) {
    // Order matters: setDefaults calls the update methods on widgets that init_ui has already laid
    // out, and pack() runs after the menubar is installed so the window is sized with it.
    this.wiz = wiz;
    setTitle("WebEQ Publisher");
    setResizable(false);
    setUpMenus();
    init_ui();
    setDefaults();
    // Created after the defaults are loaded; getFields relies on all four existing.
    wgo = new WizardGeneralOptions();
    wao = new WizardAppletOptions();
    wto = new WizardTranslationOptions();
    wio = new WizardImageOptions();
    pack();
    setVisible(true);
    // Registered after the window is shown; closing the window ends the whole JVM, not just this
    // frame.
    addWindowListener(new WindowAdapter() {
	public void windowClosing(WindowEvent we) {
	  System.exit(0);
	}
      });
  }

  /**
   * Each menu's item labels double as action commands, so renaming an item here means changing the
   * matching test in actionPerformed.
   */
  private void setUpMenus() {
    // ---- File Menu -------------------

    m_file = new Menu("File");
    m_file.setFont(menufont);
    m_file.add(new MenuItem("Select source file"));
    m_file.add(new MenuItem("Select output file"));
    m_file.addSeparator();
    // The String overload creates the MenuItem internally.
    m_file.add("Quit");
    // Listeners go only to items already added, so any item added after this call receives no
    // events.
    setListener(m_file);

    // set menu font
    for (int i = 0; i < m_file.getItemCount(); i++)
      m_file.getItem(i).setFont(menufont);

    // ---- Options Menu ------------------

    m_options = new Menu("Options");
    m_options.setFont(menufont);
    m_options.add(new MenuItem("Appearance Options..."));
    m_options.add(new MenuItem("Viewer Control Options..."));
    m_options.add(new MenuItem("Translation Options..."));
    m_options.add(new MenuItem("Image Options..."));
    m_options.addSeparator();
    m_options.add(new MenuItem("Save current settings as defaults"));
    setListener(m_options);


    // set menu font
    for (int i = 0; i < m_options.getItemCount(); i++)
      m_options.getItem(i).setFont(menufont);

    // ---- Help Menu -------------------

    m_help = new Menu("Help");
    m_help.setFont(menufont);
    m_help.add(new MenuItem("Help"));
    m_help.addSeparator();
    m_help.add(new MenuItem("About"));
    setListener(m_help);

    // set menu font
    for (int i = 0; i < m_help.getItemCount(); i++)
      m_help.getItem(i).setFont(menufont);

    // ---- Menubar -------------------------

    m_menubar = new MenuBar();

    m_menubar.add(m_file);
    m_menubar.add(m_options);
    m_menubar.add(m_help);

    // Marks Help as the menubar's help menu, which some platforms place at the far right.
    m_menubar.setHelpMenu(m_help);     // sets Help menu as menubar help

    // install the completed menubar
    setMenuBar(m_menubar);
  }

  private void setListener(Menu menu) {
    // AWT separators are MenuItems labelled "-", so they also get the listener, but that command
    // matches no branch in actionPerformed.
    for (int i = 0; i < menu.countItems(); i++)
      menu.getItem(i).addActionListener(this);
  }


  /**
   * Lays out five full-width rows: source title, input choices, output title, output choices and
   * the button bar. A single GridBagConstraints is reused throughout, and constrain only
   * overwrites position, span and anchor. Fill, insets and weightx carry over to later calls,
   * which is why each block resets the ones it needs.
   */
  private void init_ui() {

    b_browse_input.addActionListener(this);
    b_browse_output.addActionListener(this);
    b_ok.addActionListener(this);

    // Only the output-format choice is watched; the input encoding and image type are read only
    // when getFields runs.
    c_output_type.addItemListener(this);
    cb_inputfile.addItemListener(this);
    cb_textarea.addItemListener(this);
    cb_outputfile.addItemListener(this);
    cb_screen.addItemListener(this);


    setLayout(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.weightx = 1;
    c.weighty = 1;

    p_source_title.setBackground(Color.orange);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(9,5,0,5);
    // Width 2 makes each top-level row span both grid columns.
    constrain(this, p_source_title, 0, 0, 2, 1, GridBagConstraints.CENTER, c);
    input_choices.setBackground(color);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0,5,2,5);
    constrain(this, input_choices, 0, 1, 2, 1, GridBagConstraints.CENTER, c);

    p_output_title.setBackground(Color.orange);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(2,5,0,5);
    constrain(this, p_output_title, 0, 2, 2, 1, GridBagConstraints.CENTER, c);
    output_choices.setBackground(color);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.insets = new Insets(0,5,5,5);
    constrain(this, output_choices, 0, 3, 2, 1, GridBagConstraints.CENTER, c);

    button_bar.setBackground(darkcolor);
    c.fill = GridBagConstraints.HORIZONTAL;
    constrain(this, button_bar, 0, 4, 2, 1, GridBagConstraints.CENTER, c);

 // + + + + + + + + + + + + + + + + + +
    // title
    p_source_title.setLayout(new GridBagLayout());
    l_input.setFont(titlefont);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2,3,2,1);
    constrain(p_source_title, l_input, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, c);

    // input choices
    input_choices.setLayout(new GridBagLayout());

    // messy but it works

    c.insets = new Insets(4,3,2,3);
    // The encoding choice is wrapped in a left-aligned FlowLayout panel so the horizontal fill
    // stretches the panel rather than the Choice itself.
    constrain(input_choices, l_input_language, 0, 0, 1, 1, GridBagConstraints.WEST, c);
    c_input_language.addItem("Auto detect");
    c_input_language.addItem("WebTex only");
    c_input_language.addItem("MathML only");
    Container p_input_language = new Panel();
    p_input_language.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
    p_input_language.add(c_input_language);
    c.fill = GridBagConstraints.HORIZONTAL;
    constrain(input_choices, p_input_language, 1, 0, 2, 1, GridBagConstraints.WEST, c);


    c.fill = GridBagConstraints.NONE;
    // A zero weight keeps the checkbox column narrow, so extra width goes to the field column
    // beside it.
    c.weightx = 0;
    c.insets = new Insets(2,5,2,3);
    constrain(input_choices, cb_inputfile, 0, 1, 1, 1, GridBagConstraints.WEST, c);
    p_from_file.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
    p_from_file.add(t_infile);
    p_from_file.add(b_browse_input);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    c.insets = new Insets(2,3,2,3);
    constrain(input_choices, p_from_file, 1, 1, 1, 1, GridBagConstraints.WEST, c);

    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    c.insets = new Insets(2,5,2,3);
    // NORTHWEST keeps this checkbox level with the top of the three-row text area instead of
    // centred beside it.
    constrain(input_choices, cb_textarea, 0, 2, 1, 1, GridBagConstraints.NORTHWEST, c);
    p_from_text.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
    p_from_text.add(t_src);
    c.insets = new Insets(2,3,8,3);
    c.fill = GridBagConstraints.HORIZONTAL;
    constrain(input_choices, p_from_text, 1, 2, 1, 1, GridBagConstraints.WEST, c);


    // + + + + + + + + + + + + + + + + + +
   // output specification
    p_output_title.setLayout(new GridBagLayout());
    l_output.setFont(titlefont);
    c.fill = GridBagConstraints.NONE;
    c.insets = new Insets(2,3,2,1);
    // The input block left weightx at 0, so it is set back to 1 here.
    c.weightx = 1;
    constrain(p_output_title, l_output, 0, 0, 1, 1, GridBagConstraints.NORTHWEST, c);

    // + + + + + + + + + + + + + + + + + +
    // output choices
    output_choices.setLayout(new GridBagLayout());

    // messy but it works
    c.insets = new Insets(2,3,2,3);
    c.fill = GridBagConstraints.NONE;
    constrain(output_choices, l_output_type, 0, 0, 1, 1, GridBagConstraints.WEST, c);

    // This nested grid holds the format choice, the image label and the image choice. The label
    // takes weight 1, fills horizontally and is right-aligned, which pushes the image choice to
    // the right edge.
    p_output_type.setLayout(new GridBagLayout());

    c_output_type.addItem("Viewer Control Applets");
    c_output_type.addItem("Applets with fallback images");
    c_output_type.addItem("Strict MathML");
    c_output_type.addItem("Images Only");
    c.insets = new Insets(3,1,3,1);
    constrain(p_output_type, c_output_type, 0, 0, 1, 1, GridBagConstraints.WEST, c);

    c_image_type.addItem("PNG");
    c_image_type.addItem("JPEG");
    c.insets = new Insets(3,1,3,6);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    constrain(p_output_type, l_image_type, 1, 0, 1, 1, GridBagConstraints.EAST, c);
    c.weightx = 0;
    c.fill = GridBagConstraints.NONE;
    constrain(p_output_type, c_image_type, 2, 0, 1, 1, GridBagConstraints.EAST, c);
    c.insets = new Insets(3,1,3,1);
    // At this point c still has fill NONE and weightx 0 from the image choice above.
    constrain(output_choices, p_output_type, 1, 0, 1, 1, GridBagConstraints.WEST, c);

    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    c.insets = new Insets(2,5,2,3);
    constrain(output_choices, cb_outputfile, 0, 1, 1, 1, GridBagConstraints.WEST, c);
    p_to_file.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
    p_to_file.add(t_outfile);
    p_to_file.add(b_browse_output);
    c.fill = GridBagConstraints.HORIZONTAL;
    c.weightx = 1;
    c.insets = new Insets(3,1,3,1);

    constrain(output_choices, p_to_file, 1, 1, 1, 1, GridBagConstraints.WEST, c);


    c.fill = GridBagConstraints.NONE;
    c.weightx = 0;
    c.insets = new Insets(2,5,2,3);
    // Screen output has no field of its own, so this row holds only the checkbox.
    constrain(output_choices, cb_screen, 0, 2, 1, 1, GridBagConstraints.WEST, c);


    // + + + + + + + + + + + + + + + + + +
    // button_bar
    button_bar.setLayout(new FlowLayout(FlowLayout.CENTER));
    button_bar.add(b_ok);
  }

  /**
   * readDefaults must run first so the setDefault calls see the saved values; the third arguments
   * are fallbacks. Both panels are then forced into file mode whatever was saved.
   * Checkbox.setState fires no ItemEvent, so each update method is called explicitly afterwards.
   */
  private void setDefaults() {
    // set the dialog to contain the saved defaults, as much as possible

    readDefaults();
    setDefault(fd_infile, "sourcedir");
    setDefault(fd_outfile, "outputdir");
    cb_inputfile.setState(true);
    cb_textarea.setState(false);
    setDefault(c_input_language, "intype", "Auto");
    update_input_choices();
    setDefault(c_output_type, "outtype", "Strict MathML");
    setDefault(c_image_type, "imgtype", "PNG");
    // Enables or disables the image type to match the output format just restored.
    update_outtype();
    cb_outputfile.setState(true);
    cb_screen.setState(false);
    update_output_choices();

  }

  /**
   * A null Publisher.outfile stands for screen output, and exactly one of Publisher.src and
   * Publisher.eq is set, depending on the input mode. outfile is assigned before getURL can throw
   * ParameterException, so on that failure outfile is already updated while src, eq and the dialog
   * fields are not.
   */
  void getFields() throws ParameterException {
    if (cb_outputfile.getState())
      Publisher.outfile = t_outfile.getText();
    else
      Publisher.outfile = null;
    if (cb_inputfile.getState()) {
      Publisher.src = getURL("Source file", t_infile.getText(), (URL) null);
      Publisher.eq = null;
    }
    else {
      Publisher.eq = t_src.getText();
      Publisher.src = null;
    }
    // Worked example: "WebTex only" lowercases to "webtex only", which matches the second test and
    // gives "webtex"; "Auto detect" matches neither test and gives "auto".
    String p = c_input_language.getSelectedItem().toLowerCase();
    if (p.startsWith("mathml"))
      Publisher.par = "mathml";
    else if (p.startsWith("webtex"))
      Publisher.par = "webtex";
    else Publisher.par = "auto";
    Publisher.delims = Publisher.par;
    Publisher.outtype = c_output_type.getSelectedItem();
    // imgtype is updated only for "Applets with fallback images" and "Images Only"; for the other
    // formats it keeps its previous value. For example, JPEG gives "jpeg".
    if (Publisher.outtype.toLowerCase().startsWith("applets with") ||
	Publisher.outtype.toLowerCase().startsWith("images")) {
      Publisher.imgtype = c_image_type.getSelectedItem().toLowerCase();
    }
    // Quality and colour space are fixed here rather than taken from a widget.
    Publisher.quality = "excellent";
    Publisher.colorspace = "colors";
    wgo.getFields();
    wao.getFields();
    wto.getFields();
    wio.getFields();
  }

  /**
   * Menu items are matched by their labels, some by prefix, so the first matching branch wins.
   * Buttons fall through to the source tests because their labels, "Process now" and "...", match
   * none of the strings.
   */
  public void actionPerformed(ActionEvent ae) {
    String arg = ae.getActionCommand();
    // Replacing null with "" keeps the startsWith and equals calls from throwing.
    if (arg == null) arg = "";
    Object obj = ae.getSource();
    switch (ae.getID()) {
    case ActionEvent.ACTION_PERFORMED: {
      if (arg.startsWith("Appearance")) {
	if (wgo == null) wgo = new WizardGeneralOptions();
	wgo.setVisible(true);
      }
      else if (arg.startsWith("Viewer")) {
	if (wao == null) wao = new WizardAppletOptions();
	wao.setVisible(true);
      }
      else if (arg.startsWith("Translation")) {
	if (wto == null) wto = new WizardTranslationOptions();
	wto.setVisible(true);
      }
      else if (arg.startsWith("Image")) {
	if (wio == null) wio = new WizardImageOptions();
	wio.setVisible(true);
      }
      else if (arg.equals("Select source file")) {
	// The menu switches to file mode before browsing; setState fires no event, so the enablement
	// is refreshed by hand.
	cb_inputfile.setState(true);
	cb_textarea.setState(false);
	update_input_choices();
	WizardOptionFrame.fbrowse(fd_infile, t_infile);
      }
      else if (arg.equals("Select output file")) {
	cb_outputfile.setState(true);
	cb_screen.setState(false);
	update_output_choices();
	WizardOptionFrame.fbrowse(fd_outfile, t_outfile);
      }
      else if (arg.equals("Quit"))
        System.exit(0);
      else if (arg.startsWith("Save"))
	saveDefaults();
      else if (arg.equals("Help"))
        showHelp("Publisher/index.htm");
      else if (arg.equals("About"))
        adialog = new WizardAbout(this, color, font);
      else if (obj == b_ok) {
	// The wait cursor and "working..." label are restored as soon as start() returns.
	setCursor(new Cursor(Cursor.WAIT_CURSOR));
	b_ok.setLabel("working...");
	wiz.start();
	b_ok.setLabel("Process now");
	setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
      }
      else if (obj == b_browse_input)
	WizardOptionFrame.fbrowse(fd_infile, t_infile);
      else if (obj == b_browse_output)
	WizardOptionFrame.fbrowse(fd_outfile, t_outfile);

      break;
    }
    case WindowEvent.WINDOW_CLOSING: {
      System.exit(0);
    }
    break;
    default:
    }
  }

  /**
   * Toggling one checkbox of a pair sets its partner to the opposite state. For example,
   * unchecking "Input from file" checks "Input from screen" and enables the text area. setState
   * does not fire events, so this does not recurse.
   */
  public void itemStateChanged(ItemEvent ie) {
    Object obj = ie.getSource();
    if (obj == c_output_type)
      update_outtype();
    if (obj == cb_inputfile || obj == cb_textarea) {
      if (obj == cb_inputfile)
	cb_textarea.setState(!cb_inputfile.getState());
      else
	cb_inputfile.setState(!cb_textarea.getState());
      update_input_choices();
    }
    if (obj == cb_outputfile || obj == cb_screen) {
      if (obj == cb_outputfile)
        cb_screen.setState(!cb_outputfile.getState());
      else
	cb_outputfile.setState(!cb_screen.getState());
      update_output_choices();
    }
  }

  /**
   * Images are used only by "Applets with fallback images" and "Images Only", so only those two
   * enable the image type label and choice. The other two formats disable them.
   */
  void update_outtype() {
    String intype = c_output_type.getSelectedItem().toLowerCase();
    c_image_type.getSelectedItem().toLowerCase();
    if (intype.startsWith("viewer control")) {
      l_image_type.setEnabled(false);
      c_image_type.setEnabled(false);
    }
    else if (intype.startsWith("applets with")) {
      l_image_type.setEnabled(true);
      c_image_type.setEnabled(true);
    }
    else if (intype.startsWith("strict")) {
      l_image_type.setEnabled(false);
      c_image_type.setEnabled(false);
    }
    else if (intype.startsWith("images")) {
      l_image_type.setEnabled(true);
      c_image_type.setEnabled(true);
    }
  }

  /**
   * Enables the widgets of the chosen source and disables the other's. The unchosen checkbox label
   * is greyed.
   */
  void update_input_choices() {
    if (cb_inputfile.getState()) {
      t_infile.setEnabled(true);
      b_browse_input.setEnabled(true);
      t_src.setEnabled(false);
      cb_inputfile.setForeground(Color.black);
      cb_textarea.setForeground(Color.gray);
    } else {
      t_infile.setEnabled(false);
      b_browse_input.setEnabled(false);
      t_src.setEnabled(true);
      cb_inputfile.setForeground(Color.gray);
      cb_textarea.setForeground(Color.black);
    }
  }

  /**
   * Screen output has no widgets, so only the file field and its browse button are toggled.
   */
  void update_output_choices() {
    if (cb_outputfile.getState()) {
      t_outfile.setEnabled(true);
      b_browse_output.setEnabled(true);
      cb_outputfile.setForeground(Color.black);
      cb_screen.setForeground(Color.gray);
    } else {
      t_outfile.setEnabled(false);
      b_browse_output.setEnabled(false);
      cb_outputfile.setForeground(Color.gray);
      cb_screen.setForeground(Color.black);
    }
  }

  /**
   * Save the defaults on the preferences menu to disk.  This is invoked from the
   * Options->Save current settings as defaults
   */
  public void saveDefaults() {
    // A ParameterException, for example from a source field that cannot become a URL, is discarded
    // so saving goes on. In that case getFields stops before reaching the dialogs, which is why
    // their getFields calls are repeated below.
    try {
      getFields(); // just in case...
    } catch (ParameterException ex) {
    }

    // get field values from all the pages
    wgo.getFields();         
    wao.getFields();
    wto.getFields();
    wio.getFields();

    // write data to file
    PrintWriter defaults = null;
    // If the file under Paths.prefs_path cannot be opened, the error is shown through ErrorHandler
    // and nothing is written.
    try {
      defaults = new PrintWriter
         (new FileOutputStream(Paths.prefs_path + ".wizardrc"));
    } catch (IOException ioe) {
      OutputHandler err = new ErrorHandler(this);
      err.println("Cannot write defaults file: ");
      err.println(Paths.prefs_path + ".wizardrc");
      return;
    }
    // Each setting is one key=value line. The settings guarded by a null check are left out when
    // unset, and the rest are always written. Some keys differ from the field names, such as
    // errors, size and breakwidth, so a reader must use the key names.
    defaults.println("sourcedir=" + fd_infile.getDirectory());
    defaults.println("outputdir=" + fd_outfile.getDirectory());
    if (Publisher.bg != null)
      defaults.println("bg=" + Publisher.bg);
    if (Publisher.fg != null)
      defaults.println("fg=" + Publisher.fg);
    if (Publisher.codebase != null)
      defaults.println("codebase=" + Publisher.codebase);
    if (Publisher.code != null)
      defaults.println("code=" + Publisher.code);
    if (Publisher.docbase != null)
      defaults.println("docbase=" + Publisher.docbase);
    if (Publisher.archive != null)
      defaults.println("archive=" + Publisher.archive);
    if (Publisher.cabbase != null)
      defaults.println("cabbase=" + Publisher.cabbase);
    if (Publisher.installdir != null)
      defaults.println("installdir=" + Publisher.installdir);
    if (Publisher.lmacro != null)
	defaults.println("lmacro=" + Publisher.lmacro);
    if (Publisher.macro != null)
	defaults.println("macro=" + Publisher.macro);
    if (Publisher.errfile != null)
      defaults.println("errors=" + Publisher.errfile);
    if (Publisher.prefix != null)
      defaults.println("prefix=" + Publisher.prefix);
    if (Publisher.usersimgdir != null)
	defaults.println("usersimgdir=" + Publisher.usersimgdir);
    if (Publisher.imgname != null)
	defaults.println("imgname=" + Publisher.imgname);
    if (Publisher.padsize != null)
      defaults.println("padsize=" + Publisher.padsize);
    defaults.println("size=" + Publisher.point);
    defaults.println("xscale=" + Publisher.xscale);
    defaults.println("yscale=" + Publisher.yscale);
    defaults.println("valign=" + Publisher.valign);
    defaults.println("leading=" + Publisher.leading);
    defaults.println("htmlerrors=" + Publisher.htmlerrors);
    defaults.println("expand=" + Publisher.expand);
    defaults.println("mathmlcomments=" + Publisher.mathmlcomments);
    defaults.println("domathml=" + Publisher.domathml);
    defaults.println("iehead=" + Publisher.iehead);
    defaults.println("namespace=" + Publisher.namespace);
    defaults.println("allow_selection=" + Publisher.allow_selection);
    defaults.println("linebreak=" + Publisher.linebreak);
    defaults.println("breakwidth=" + Publisher.breakWidth);
    defaults.println("controls=" + Publisher.controls);
    defaults.println("install=" + Publisher.install);
    defaults.println("unicode=" + Publisher.unicode);
    defaults.println("parser=" + Publisher.par);
    // delims is written from par, the same value getFields copies into Publisher.delims.
    defaults.println("delims=" + Publisher.par);
    defaults.println("outtype=" + Publisher.outtype);
    defaults.println("imgtype=" + Publisher.imgtype);
    defaults.println("quality=" + Publisher.quality);
    defaults.println("colorspace=" + Publisher.colorspace);
    // Closing flushes the buffered lines to disk.
    defaults.close();
  }

  /**
   * Sets position, span and anchor on the shared constraints before adding. GridBagLayout stores a
   * copy of the constraints, so changing c afterwards does not move components already added.
   */
  public void constrain(Container cont, Component comp,
			int gx, int gy, int gw, int gh,
			int fx, GridBagConstraints c) {
    c.gridx = gx;
    c.gridy = gy;
    c.gridwidth = gw;
    c.gridheight = gh;
    c.anchor = fx;
    cont.add(comp, c);
  }


}


/* end of WizardFrame.java */
