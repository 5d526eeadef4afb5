/*
 * Builds and drives an AWT window that collects settings for converting math markup, then hands
 * them to Publisher through its static fields. The constructor builds the menus and the grid-bag
 * layout, applies stored defaults, and creates the four option dialogs. After that, listener
 * callbacks keep paired checkboxes mutually exclusive and enable only the widgets that fit the
 * current choice. Before processing, getFields copies the source, output, encoding and format
 * choices into Publisher and asks each option dialog to do the same. saveDefaults reuses that copy
 * step and writes the resulting values as key=value lines to a preferences file.
 */
package welmefen.wizard;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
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

import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * Note: The m_ prefix means the member of a class, t_ indicates
 * a textfield etc.
 */
public class WizardFrame extends WizardOptionFrame implements ActionListener, ItemListener {
    /**
     * The Publisher that does the conversion; this window only calls its start method, when the
     * process button is pressed.
     */
    Publisher wiz;
    /**
     * Holds the most recent About dialog; a new one is created each time About is chosen from the
     * Help menu.
     */
    WizardAbout adialog;
    /**
     * The four option dialogs start null, but the constructor fills all of them, so getFields and
     * saveDefaults call them directly; actionPerformed still recreates any that are null before
     * showing it.
     */
    WizardGeneralOptions wgo = null;
    WizardAppletOptions wao = null;
    WizardTranslationOptions wto = null;
    WizardImageOptions wio = null;
    private MenuBar	m_menubar;
    private Menu  	m_file;
    private Menu  	m_options;
    private Menu  	m_help;

    // source and output panels
    Panel p_source_title = new Panel(); // source panel
    Panel input_choices = new Panel();
    Panel p_from_file = new Panel();
    Panel p_from_text = new Panel();
    Panel p_encoding = new Panel();
    Label l_input = new Label("Source Document");
    Label l_input_language = new Label("Math encoding:");
    TextField t_infile = new TextField(40);
    /**
     * The starting text is only a prompt; if screen input is chosen and the text is left
     * unchanged, getFields passes this prompt on as the source markup.
     */
    TextArea t_src = new TextArea("Enter source markup here.  Include delimiters around equation markup.",3,45,TextArea.SCROLLBARS_VERTICAL_ONLY);
    Choice c_input_language = new Choice();
    Checkbox cb_inputfile = new Checkbox("Input from file");
    Checkbox cb_textarea = new Checkbox("Input from screen");
    Button b_browse_input = new Button("...");

    Panel p_output_title = new Panel(); // output panel
    Panel output_choices = new Panel();
    Panel p_to_file = new Panel();
    Panel p_to_screen = new Panel();
    Panel p_output_type = new Panel();
    Label l_output = new Label("Output Document");
    Label l_output_type = new Label("Equation format:");
    /**
     * Right-aligned so that, when this label takes the spare width of its row, its text sits next
     * to the image-type choice.
     */
    Label l_image_type = new Label("  Image type:",Label.RIGHT);
    TextField t_outfile = new TextField(40);
    Choice c_output_type = new Choice();
    /**
     * Read by getFields only when the equation format is one that produces images.
     */
    Choice c_image_type = new Choice();
    Checkbox cb_outputfile = new Checkbox("Output to file");
    Checkbox cb_screen = new Checkbox("Output to screen   ");
    Button b_browse_output = new Button("...");

    // button bar
    Panel button_bar = new Panel(); // actions panel
    /**
     * actionPerformed recognises this button by object identity, not by its label, since the label
     * changes while processing runs.
     */
    Button b_ok = new Button("Process now");

    public WizardFrame(Publisher wiz) {
        this.wiz = wiz;
        setTitle("WebEQ Publisher");
        setResizable(false);

        // Order matters: init_ui adds the Choice items before setDefaults selects among them, and
        // update_outtype lower-cases the selected item, which an empty Choice would not have.
        setUpMenus();
        init_ui();
        setDefaults();
        wgo = new WizardGeneralOptions();
        wao = new WizardAppletOptions();
        wto = new WizardTranslationOptions();
        wio = new WizardImageOptions();
        // pack sizes the frame to the preferred sizes once every component and the menu bar exist;
        // with resizing turned off, that size is kept.
        pack();
        setVisible(true);
        // Closing the window ends the whole JVM rather than just disposing the frame.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });
    }
    /**
     * Builds the File, Options and Help menus. Each item's action command defaults to its label,
     * which actionPerformed matches by exact text or by prefix, so renaming an item means changing
     * the matching test there as well.
     */
    private void setUpMenus()
    {
        m_file = new Menu("File");
        m_file.setFont(menufont);
        m_file.add(new MenuItem("Select source file"));
        m_file.add(new MenuItem("Select output file"));
        m_file.addSeparator();
        // The string form of add creates the Quit item as well, so it gets the listener and font
        // like the others.
        m_file.add("Quit");
        // Listeners are attached only after all items are added, because setListener covers just
        // the items present when it runs.
        setListener(m_file);
        for (int i = 0; i < m_file.getItemCount(); i++)
            m_file.getItem(i).setFont(menufont);

        m_options = new Menu("Options");
        m_options.setFont(menufont);
        m_options.add(new MenuItem("Appearance Options..."));
        m_options.add(new MenuItem("Viewer Control Options..."));
        m_options.add(new MenuItem("Translation Options..."));
        m_options.add(new MenuItem("Image Options..."));
        m_options.addSeparator();
        m_options.add(new MenuItem("Save current settings as defaults"));
        setListener(m_options);
        for (int i = 0; i < m_options.getItemCount(); i++)
            m_options.getItem(i).setFont(menufont);

        m_help = new Menu("Help");
        m_help.setFont(menufont);
        m_help.add(new MenuItem("Help"));
        m_help.addSeparator();
        m_help.add(new MenuItem("About"));
        setListener(m_help);
        for (int i = 0; i < m_help.getItemCount(); i++)
            m_help.getItem(i).setFont(menufont);

        m_menubar = new MenuBar();
        m_menubar.add(m_file);
        m_menubar.add(m_options);
        m_menubar.add(m_help);

        // Marks Help as the help menu, which some platforms place at the far end of the menu bar.
        m_menubar.setHelpMenu(m_help);
        setMenuBar(m_menubar);
    }

    /**
     * Registers this frame on every item in the menu, separators included.
     */
    private void setListener(Menu menu) {
        for (int i = 0; i < menu.countItems(); i++)
            menu.getItem(i).addActionListener(this);
    }


    // construct user interface
    private void init_ui()
    {
        // Uses a single GridBagConstraints object for every add. constrain sets only position,
        // span and anchor, so fill, insets and weights carry over from the previous call unless
        // reset, which is why each block sets them again. GridBagLayout copies the constraints on
        // add, so later changes do not move components already placed.
        b_browse_input.addActionListener(this);
        b_browse_output.addActionListener(this);
        b_ok.addActionListener(this);

        // Only the output-format Choice gets an item listener, because the image-type controls
        // depend on it; the encoding and image-type choices are read only when getFields runs.
        c_output_type.addItemListener(this);
        cb_inputfile.addItemListener(this);
        cb_textarea.addItemListener(this);
        cb_outputfile.addItemListener(this);
        cb_screen.addItemListener(this);

        setLayout(new GridBagLayout());
        GridBagConstraints constraints= new GridBagConstraints();
        constraints.weightx = 1.0;
        // weighty is set once here and never reset, so every row in each grid gets vertical
        // weight.
        constraints.weighty = 1.0;
        // x and y stay 0 throughout; positions are written as offsets such as y+2, giving rows 0
        // to 4 in the frame.
        int x=0,y=0,w=1,h=1;

        p_source_title.setBackground(Color.orange);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(9,5,0,5);
        // Each of the five frame rows spans two columns: source title, source choices, output
        // title, output choices and the button bar.
        constrain(this,p_source_title,x,y,2,h,GridBagConstraints.CENTER,
                  constraints);

        input_choices.setBackground(color);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0,5,2,5);
        constrain(this,input_choices,x,(int)y+1,2,h,GridBagConstraints.CENTER,
                  constraints);

        p_output_title.setBackground(Color.orange);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(2,5,0,5);
        constrain(this,p_output_title,x,(int)y+2,2,h,GridBagConstraints.CENTER,
                  constraints);

        output_choices.setBackground(color);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constraints.insets = new Insets(0,5,5,5);
        constrain(this,output_choices,x,(int)y+3,2,h,GridBagConstraints.CENTER,
                  constraints);

        button_bar.setBackground(darkcolor);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constrain(this,button_bar,x,(int)y+4,2,h,GridBagConstraints.CENTER,constraints);

        // Filling source panel
        p_source_title.setLayout(new GridBagLayout());
        l_input.setFont(titlefont);
        constraints.fill = (int)GridBagConstraints.NONE;
        constraints.insets = new Insets(2,3,2,1);
        constrain(p_source_title,l_input,x,y,w,h,GridBagConstraints.NORTHWEST,constraints);

        input_choices.setLayout(new GridBagLayout());
        constraints.insets = new Insets(4,3,2,3);
        constrain(input_choices,l_input_language,x,(int)y,w,h,GridBagConstraints.WEST,constraints);
        c_input_language.addItem("Auto detect");
        c_input_language.addItem("WebTex only");
        c_input_language.addItem("MathML only");

        // consume extra space to the right
        Container tc = new Panel();
        // The encoding Choice sits in a left-aligned FlowLayout panel that fills the row
        // horizontally, so the panel absorbs spare width while the Choice keeps its preferred size
        // at the left.
        tc.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        tc.add(c_input_language);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constrain(input_choices,tc,(int)x+1,y,(int)w+1,h,GridBagConstraints.WEST,constraints);

        constraints.fill = (int)GridBagConstraints.NONE;
        // Zero weight on the checkbox column sends all extra width to the field column at x+1.
        constraints.weightx = 0.0;
        constraints.insets = new Insets(2,5,2,3);
        constrain(input_choices,cb_inputfile,x,(int)y+1,w,h,GridBagConstraints.WEST,constraints);
        p_from_file.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        p_from_file.add(t_infile);
        p_from_file.add(b_browse_input);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(2,3,2,3);
        constrain(input_choices,p_from_file,x+1,(int)y+1,w,h,GridBagConstraints.WEST,constraints);

        constraints.fill = (int)GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.insets = new Insets(2,5,2,3);
        // NORTHWEST keeps this checkbox at the top of the taller row that holds the text area.
        constrain(input_choices,cb_textarea,x,(int)y+2,w,h,GridBagConstraints.NORTHWEST,constraints);
        p_from_text.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        p_from_text.add(t_src);
        constraints.insets = new Insets(2,3,8,3);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constrain(input_choices,p_from_text,x+1,(int)y+2,w,h,GridBagConstraints.WEST,constraints);

        // Filling output panel
        p_output_title.setLayout(new GridBagLayout());
        l_output.setFont(titlefont);
        constraints.fill = (int)GridBagConstraints.NONE;
        constraints.insets = new Insets(2,3,2,1);
        // weightx was left at 0.0 by the last source-panel call, so it is set back to 1.0 for the
        // output title.
        constraints.weightx = 1.0;
        constrain(p_output_title,l_output,x,y,w,h,GridBagConstraints.NORTHWEST,constraints);

        output_choices.setLayout(new GridBagLayout());
        constraints.insets = new Insets(2,3,2,3);
        constraints.fill = (int)GridBagConstraints.NONE;
        constrain(output_choices,l_output_type,x,y,w,h,GridBagConstraints.WEST,constraints);
        // The output-format row is its own three-column grid: format choice, image-type label and
        // image-type choice.
        p_output_type.setLayout(new GridBagLayout());
        c_output_type.addItem("Viewer Control Applets");
        c_output_type.addItem("Applets with fallback images");
        c_output_type.addItem("Strict MathML");
        c_output_type.addItem("Images Only");
        constraints.insets = new Insets(3,1,3,1);
        constrain(p_output_type,c_output_type,x,y,w,h,GridBagConstraints.WEST,constraints);
        c_image_type.addItem("PNG");
        c_image_type.addItem("JPEG");
        constraints.insets = new Insets(3,1,3,6);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        // The label takes weight 1 and fills horizontally, so it soaks up spare width and pushes
        // the image-type choice to the right edge.
        constraints.weightx = 1.0;
        constrain(p_output_type,l_image_type,(int)x+1,y,w,h,GridBagConstraints.EAST,constraints);
        constraints.weightx = 0.0;
        constraints.fill = (int)GridBagConstraints.NONE;
        constrain(p_output_type,c_image_type,(int)x+2,y,w,h,GridBagConstraints.EAST,constraints);
        constraints.insets = new Insets(3,1,3,1);
        // With weightx still 0 and fill NONE from the image-type choice, this sub-grid keeps its
        // preferred size at column 1 of row 0.
        constrain(output_choices,p_output_type,x+1,(int)y,w,h,GridBagConstraints.WEST,constraints);

        constraints.fill = (int)GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.insets = new Insets(2,5,2,3);
        constrain(output_choices,cb_outputfile,x,(int)y+1,w,h,GridBagConstraints.WEST,constraints);
        p_to_file.setLayout(new FlowLayout(FlowLayout.LEFT,1,1));
        p_to_file.add(t_outfile);
        p_to_file.add(b_browse_output);
        constraints.fill = (int)GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(3,1,3,1);
        constrain(output_choices,p_to_file,(int)x+1,(int)y+1,w,h,GridBagConstraints.WEST,constraints);
        constraints.fill = (int)GridBagConstraints.NONE;
        constraints.weightx = 0.0;
        constraints.insets = new Insets(2,5,2,3);
        // Screen output needs no path, so this checkbox has no field beside it.
        constrain(output_choices,cb_screen,x,(int)y+2,w,h,GridBagConstraints.WEST,constraints);

        // Filling buttons
        button_bar.setLayout(new FlowLayout(FlowLayout.CENTER));
        button_bar.add(b_ok);
    }


    /**
     * Loads stored defaults and applies them to the widgets. The keys sourcedir, outputdir,
     * outtype and imgtype match lines that saveDefaults writes.
     */
    private void setDefaults()
    {
        readDefaults();
        setDefault(fd_infile,"sourcedir");
        setDefault(fd_outfile,"outputdir");

        // File input and file output are switched on at every start whatever was saved; the update
        // calls then bring the enabled widgets into line with these states.
        cb_inputfile.setState(true);
        cb_textarea.setState(false);
        setDefault(c_input_language,"intype","Auto");
        update_input_choices();

        setDefault(c_output_type,"outtype","Strict MathML");
        setDefault(c_image_type,"imgtype","PNG");
        // Runs after both format choices are set, so the image-type controls match the stored
        // format.
        update_outtype();
        cb_outputfile.setState(true);
        cb_screen.setState(false);
        update_output_choices();
    }


    /**
     * Copies the main window's choices into Publisher's static fields, then calls getFields on
     * each option dialog. Exactly one of src and eq is set, and the other is null. If getURL
     * throws ParameterException, nothing after it runs, including the dialogs' copies.
     */
    void getFields() throws ParameterException {
        // A null outfile is what marks output to the screen.
        if (cb_outputfile.getState()) Publisher.outfile = t_outfile.getText();
        else Publisher.outfile = null;
        if (cb_inputfile.getState()) {
            Publisher.src = getURL("Source file",t_infile.getText(),(URL)null);
            Publisher.eq = null;
        } else {
            Publisher.eq = t_src.getText();
            Publisher.src = null;
        }
        // The encoding is picked by the prefix of the lower-cased label: "MathML only" gives
        // "mathml", "WebTex only" gives "webtex", and "Auto detect" falls through to "auto".
        // delims takes the same value.
        String lang = c_input_language.getSelectedItem().toLowerCase();

        if (lang.startsWith("mathml")) Publisher.par = "mathml";
        else if (lang.startsWith("webtex")) Publisher.par = "webtex";
        else Publisher.par = "auto";
        Publisher.delims = Publisher.par;
        Publisher.outtype = c_output_type.getSelectedItem();
        // imgtype changes only for the two image-producing formats. For example, "Images Only"
        // with "JPEG" sets "jpeg", while "Strict MathML" leaves imgtype at its previous value.
        if (Publisher.outtype.toLowerCase().startsWith("applets with")
                || Publisher.outtype.toLowerCase().startsWith("images"))
            Publisher.imgtype = c_image_type.getSelectedItem().toLowerCase();

        // quality and colorspace are fixed here regardless of any other setting.
        Publisher.quality = "excellent";
        Publisher.colorspace="colors";

        wgo.getFields();
        wao.getFields();
        wto.getFields();
        wio.getFields();
    }

    /**
     * Handles menu items and buttons. Menu commands are tested first, some by prefix: "Image
     * Options..." matches "Image". Buttons are then matched by source object. Button commands
     * default to their labels, "Process now" and "...", which none of the menu tests match.
     */
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // A null command is replaced with an empty string so the startsWith and equals tests below
        // cannot throw.
        if (command == null) command = "";
        Object src = e.getSource();
        // ActionEvent.ACTION_PERFORMED has the same numeric id as Event.ACTION_EVENT, so actions
        // from these components land in the second case.
        switch (e.getID()) {
            case Event.WINDOW_DESTROY:
                System.exit(0);
                break;
            case Event.ACTION_EVENT:
                // Each options entry recreates its dialog only if the field is null, then shows
                // it.
                if (command.startsWith("Appearance")) {
                    if (wgo == null) wgo= new WizardGeneralOptions();
                    wgo.setVisible(true);
                } else if (command.startsWith("Viewer")) {
                    if (wao == null) wao= new WizardAppletOptions();
                    wao.setVisible(true);
                } else if (command.startsWith("Translation")) {
                    if (wto == null) wto= new WizardTranslationOptions();
                    wto.setVisible(true);
                } else if (command.startsWith("Image")) {
                    if (wio == null) wio= new WizardImageOptions();
                    wio.setVisible(true);
                } else if (command.equals("Select source file")) {
                    // Choosing a file from the menu first switches to file input, so the chosen
                    // path is the one getFields will read.
                    cb_inputfile.setState(true);
                    cb_textarea.setState(false);
                    update_input_choices();
                    fbrowse(fd_infile,t_infile);
                } else if (command.equals("Select output file")) {
                    cb_outputfile.setState(true);
                    cb_screen.setState(false);
                    update_output_choices();
                    fbrowse(fd_outfile,t_outfile);
                } else if (command.equals("Quit")) {
                    System.exit(0);
                } else if (command.startsWith("Save")) {
                    saveDefaults();
                } else if (command.equals("Help")) {
                    showHelp("publisher/index.htm");
                } else if (command.equals("About")) {
                    adialog = new WizardAbout(this,color,font);
                } else if (src == b_ok) {
                    // Shows a wait cursor and a "working..." label while Publisher.start runs;
                    // both are restored as soon as start returns.
                    this.setCursor(new Cursor(Cursor.WAIT_CURSOR));
                    b_ok.setLabel("working...");
                    wiz.start();
                    b_ok.setLabel("Process now");
                    this.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
                } else if (src == b_browse_input) {
                    fbrowse(fd_infile,t_infile);
                } else if (src == b_browse_output) {
                    fbrowse(fd_outfile,t_outfile);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Keeps each checkbox pair mutually exclusive by setting the partner to the opposite of the
     * clicked box, so unchecking "Input from file" checks "Input from screen". It then refreshes
     * which widgets are enabled.
     */
    public void itemStateChanged(ItemEvent e) {
        Object src = e.getSource();
        if (src == c_output_type) update_outtype();
        if (src == cb_inputfile || src == cb_textarea) {
            if  (src == cb_inputfile) cb_textarea.setState(!cb_inputfile.getState());
            else cb_inputfile.setState(!cb_textarea.getState());
            update_input_choices();
        }
        if (src == cb_outputfile || src == cb_screen) {
            if  (src == cb_outputfile) cb_screen.setState(!cb_outputfile.getState());
            else cb_outputfile.setState(!cb_screen.getState());
            update_output_choices();
        }
    }
    /**
     * Enables the image-type label and choice for "Applets with fallback images" and "Images
     * Only", and disables them for "Strict MathML"; matching is by lower-cased prefix.
     */
    void update_outtype() {
        String s = c_output_type.getSelectedItem().toLowerCase();
        c_image_type.getSelectedItem().toLowerCase();
        if (s.startsWith("math")) {
            l_image_type.setEnabled(false);
            c_image_type.setEnabled(false);
        } else if(s.startsWith("applets with")) {
            l_image_type.setEnabled(true);
            c_image_type.setEnabled(true);
        } else if(s.startsWith("strict")) {
            l_image_type.setEnabled(false);
            c_image_type.setEnabled(false);
        } else if (s.startsWith("images")) {
            l_image_type.setEnabled(true);
            c_image_type.setEnabled(true);
        }
    }

    /**
     * Enables only the widgets for the chosen input route and greys the text of the unused
     * checkbox; the text area is disabled while file input is on.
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
     * Screen output has no widgets of its own, so only the file field and its browse button are
     * toggled, along with the checkbox colours.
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
     * Copies the current values into Publisher, ignoring ParameterException so that an unreadable
     * source path does not block saving. Such an exception stops getFields before it reaches the
     * dialogs, so their getFields are called again here. The values are then written as key=value
     * lines.
     */
    public void saveDefaults() {
        try { getFields(); } catch (ParameterException ignore) {}
        wgo.getFields();
        wao.getFields();
        wto.getFields();
        wio.getFields();
        PrintWriter out;
        try {
            // The file is prefs_path plus ".wizardrc"; if it cannot be opened, an error window
            // shows the path and nothing is written.
            out = new PrintWriter(new FileOutputStream(prefs_path+".wizardrc"));
        } catch (IOException ioe) {
            OutputHandler err = new ErrorHandler(this);
            err.println("Cannot write defaults file: ");
            err.println(prefs_path+".wizardrc");
            return;
        }
        // The two file dialogs' current directories are saved, matching the sourcedir and
        // outputdir keys that setDefaults applies.
        out.println("sourcedir=" + fd_infile.getDirectory());
        out.println("outputdir=" + fd_outfile.getDirectory());

        // Optional string settings are written only when set; the settings from size onward are
        // written every time.
        if (Publisher.bg != null) out.println("bg=" + Publisher.bg);
        if (Publisher.fg != null) out.println("fg=" + Publisher.fg);
        if (Publisher.codebase != null) out.println("codebase=" + Publisher.codebase);
        if (Publisher.code != null) out.println("code=" + Publisher.code);
        if (Publisher.docbase != null) out.println("docbase=" + Publisher.docbase);
        if (Publisher.archive != null) out.println("archive=" + Publisher.archive);
        if (Publisher.cabbase != null) out.println("cabbase=" + Publisher.cabbase);
        if (Publisher.installdir != null) out.println("installdir=" + Publisher.installdir);
        if (Publisher.lmacro != null) out.println("lmacro=" + Publisher.lmacro);
        if (Publisher.macro != null) out.println("macro=" + Publisher.macro);
        if (Publisher.errfile != null) out.println("errors=" + Publisher.errfile);
        if (Publisher.prefix != null) out.println("prefix=" + Publisher.prefix);
        if (Publisher.usersimgdir != null) out.println("usersimgdir=" + Publisher.usersimgdir);
        if (Publisher.imgname != null) out.println("imgname=" + Publisher.imgname);
        if (Publisher.padsize != null) out.println("padsize=" + Publisher.padsize);

        out.println("size=" + Publisher.point);
        out.println("xscale=" + Publisher.xscale);
        out.println("yscale=" + Publisher.yscale);
        out.println("valign=" + Publisher.valign);
        out.println("leading=" + Publisher.leading);
        out.println("htmlerrors=" + Publisher.htmlerrors);
        out.println("expand=" + Publisher.expand);
        out.println("mathmlcomments=" + Publisher.mathmlcomments);
        out.println("domathml=" + Publisher.domathml);
        out.println("iehead=" + Publisher.iehead);
        out.println("namespace=" + Publisher.namespace);
        out.println("allow_selection=" + Publisher.allow_selection);
        out.println("linebreak=" + Publisher.linebreak);
        out.println("breakwidth=" + Publisher.breakWidth);
        out.println("controls=" + Publisher.controls);
        out.println("install=" + Publisher.install);
        out.println("unicode=" + Publisher.unicode);
        // parser and delims both take Publisher.par, the same value getFields gives delims.
        out.println("parser=" + Publisher.par);
        out.println("delims=" + Publisher.par);
        out.println("outtype=" + Publisher.outtype);
        out.println("imgtype=" + Publisher.imgtype);
        out.println("quality=" + Publisher.quality);
        out.println("colorspace=" + Publisher.colorspace);

        // Closing flushes the buffered lines to the file.
        out.close();
    }
    /**
     * Sets position, span and anchor on the shared constraints and adds the component; the other
     * fields keep whatever the caller set last. Because GridBagLayout copies the constraints on
     * add, the same object can be reused for every component.
     */
    public void constrain(Container container, Component component,
                          int grid_x, int grid_y,
                          int grid_width, int grid_height,
                          int place,
                          GridBagConstraints gbc)
    {
        gbc.gridx = grid_x;
        gbc.gridy = grid_y;
        gbc.gridwidth = grid_width;
        gbc.gridheight = grid_height;
        gbc.anchor = place;
        container.add(component, gbc);
    }
}
