/*
 * Hosts an AWT equation editor window: it builds the toolbar, status line, scrolling equation view
 * and prompt line, and turns menu, toolbar and keyboard commands into edits of an EEquation tree.
 * Key events pass through handleEvent and control_shortcut_handler into processCommandID, which
 * first hands each command to ProcessCommand and then opens the matching dialog or runs a file,
 * clipboard or undo action here. Equations are loaded from MathML files and saved as applet tags,
 * MathML or PNG/JPEG images, and the remembered format, file name and was_loaded flag decide
 * whether a later save asks for a name again. Export options live in fields that are read from and
 * written to a preferences file in one fixed line order. Syntax highlighting swaps a copy of the
 * tree in for the real root, which is kept in safeRoot, so the entry points that edit or export
 * restore that root first.
 */
package welmefen.editor;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

import welmefen.action.Message;
import welmefen.app.EEquation;
import welmefen.app.Handler;
import welmefen.constants.AttributeConstants;
import welmefen.constants.CommandIDConstants;
import welmefen.constants.TNormalizationException;
import welmefen.fonts.FontBroker;
import welmefen.jpeg.Jpeg;
import welmefen.parser.Parser;
import welmefen.parser.mathml.P2CConverter;
import welmefen.parser.mathml.P2CConverterException;
import welmefen.parser.mathml.ParseException;
import welmefen.png.PNGEncoder;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MAction;
import welmefen.schema.MRow;
import welmefen.schema.MTable;
import welmefen.schema.MTd;
import welmefen.schema.MTr;
import welmefen.util.AlertBox;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * The frame is its own EditController, clipboard owner and toolbar config callback, so dialogs,
 * the toolbar and the input handler all call back into this one object and share its state.
 */
public class EditorFrame extends Frame implements EditController, AttributeConstants, CommandIDConstants, ClipboardOwner, ConfigCallback {
	public ScrollPane scrollpane = null;
	public Editor editor = null;
	public String argv[] = null;
	public Applet applet = null;

	/**
	 * Light grey used as the background of the frame and of every popup and alert it builds;
	 * mycolordark is passed to the toolbar.
	 */
	public static final Color mycolor = new Color (193, 193, 193);
	public static final Color mycolordark = new Color (156, 156, 156);

	/**
	 * Handler given the frame and command-line arguments in init; the parser and every EEquation
	 * created in eq_init are built with it.
	 */
	protected Handler handler = new Handler();
	
	private Parser parser = null;
	private AboutBox about;
	private AppletOptionFrame aof;
	private ImageOptionFrame iof;
	private MathMLExportOptionFrame mof;
	private ClipboardWindow cw;
	private GeneralPreferenceFrame gpf;
	private InsertMatrixFrame imatrixf;
	/**
	 * Filled by update_properties from the current tree and handed to the menu bar and all five
	 * property frames, so they all show the same attribute state.
	 */
	SelectionAttributes sAttribs = new SelectionAttributes();
	protected FontPropFrame fontpf;
	protected OpPropFrame oppf;
	protected LayoutPropFrame layoutpf;
	protected MatrixPropFrame matrixpf;
	protected ActionPropFrame actionpf;

	private SaveAs saa;
	private SaveAs sai;
	private SaveAs sam;
	
	/**
	 *  Variable used as a flag for callback functions.
	 */
	private int callback;
	
	/**
	 * Set after a load or a successful save and cleared by eqNewCallback and by every
	 * processCommandID call; together with save_as_type it decides whether the next save of the
	 * same kind reuses cur_directory and cur_filename without a file dialog.
	 */
	private boolean was_loaded = false;
	/**
	 * File name and directory of the last open or save; the save methods build the target path by
	 * plain concatenation, so cur_directory keeps the trailing separator that
	 * FileDialog.getDirectory returns.
	 */
	private String cur_filename = "";
	private String cur_directory = "";

	// values of default char and equation sizes for text or control
	int ptsize = 4; // default char size
	/**
	 * ptsize indexes this table; the point size commands move it between 0 and 8, so the editor
	 * uses sizes from 72 down to 12, with 24 at the default index 4.
	 */
	int[] sizes = { 72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8 };  // values of default char and equation sizes for text
	
	static String username = System.getProperty("user.name"); 
	static String slash = System.getProperty("file.separator");
	/**
	 * Lowercased here and rewritten by init into the base directory for the preferences tree.
	 */
	static String home = System.getProperty("java.home").toLowerCase();

	// subdirectories for preferences
	private File temp;
	private File prefs_dir;
	/**
	 * Stays null when the preferences directory can't be made or isn't a directory;
	 * readExportOptions then loads nothing and writeExportOptions shows an error instead of
	 * writing.
	 */
	private String prefs_path = null;
	
	// used to revert to standard toolbar in case of error
	private boolean config_toolbar_wrong = false;
	
	/**
	 * Editor-internal copy of the last cut or copied box tree; eqPaste inserts from this and only
	 * reads the system clipboard as text, so text pasted from other programs is not parsed into
	 * the equation.
	 */
	private Box clipboard = null;
	private Clipboard system_clipboard = null;

	/**
	 * Created with each new EEquation in eq_init; handleEvent forwards key events on the equation
	 * to it.
	 */
	private InputHandler ih = null;

	Font editorfont = new Font("Courier", Font.PLAIN, 12);
	Font menufont = new Font("dialog", Font.PLAIN, 14);
	
	private EditorMenu menubar;
	private StatuslinePanel statusline;
	private ConfigToolbar tb;
	private PromptLine promptline;
	/**
	 * current_parent holds the class name of the cursor box's parent and prev_parent the value
	 * before the last update_menu, letting the menu bar compare the two.
	 */
	private String current_parent = "";
	private String prev_parent = "";
	protected EEquation eq;

	// syntax highlighting
	boolean syntaxFlag = false;
	/**
	 * While syntaxFlag is true the equation shows a highlighted copy of its tree and safeRoot
	 * holds the real root; restoring it means calling setRoot(safeRoot, ...) and mapping the
	 * cursor back.
	 */
	Box safeRoot;

	/**
	 * 0 means no save yet, 1 applet tag, 2 MathML, 3 image; eqSaveAs dispatches on it and the save
	 * methods set it.
	 */
	private int save_as_type = 0;
	
	// default values for export options
	private final int default_app_pt_size = 18;
	private final String default_webeq_url = "./";
	private final String default_doc_url = "./";
	private final String default_backcolor_str = "#ffffff";
	private final String default_forecolor_str = "#000000";
	private int app_pt_size = default_app_pt_size;
	private String webeq_url = default_webeq_url;
	private String doc_url = default_doc_url;
	private String backcolor_str = default_backcolor_str;
	private String forecolor_str = default_forecolor_str;

	private final String default_image_type = "PNG";
	private final String default_image_dir = "";
	private final String default_image_base = "Image";
	/**
	 * Not final: eqSaveAsImage overwrites it with the size of the last exported image, so
	 * getImageWidth(true) and getImageHeight(true) report that size.
	 */
	private String default_image_width = "";
	private String default_image_height = "";
	private final String default_image_url = "images/";
	private String image_type = default_image_type;
	private String image_dir = default_image_dir;
	private String image_base = default_image_base;
	private String image_width = default_image_width;
	private String image_height = default_image_height;
	private String image_url = default_image_url;
	private String image_name;

	private final boolean default_mathml_content = false;
	private final boolean default_use_namespace = false;
	private final String default_namespace_prefix = "m:";
	private boolean mathml_content = default_mathml_content;
	private boolean use_namespace = default_use_namespace;
	private String namespace_prefix = default_namespace_prefix;

	// default toolbar
	private String default_toolbar_name = "standard";
	private String default_toolbar_configfile = "";
	private String toolbar_name = default_toolbar_name;
	private String toolbar_configfile = default_toolbar_configfile;
	
/**
 * The property frames are created before init because init ends in eqNew, whose repaint calls
 * update_properties and pushes attributes into all five frames.
 */
public EditorFrame(String[] arg, Editor inEditor) {
	super();
	editor = inEditor;
	argv = arg;
	
	actionpf = new ActionPropFrame(this);
	fontpf = new FontPropFrame(this);
	oppf = new OpPropFrame(this);
	layoutpf = new LayoutPropFrame(this);
	matrixpf = new MatrixPropFrame(this);
	
	init();
	
	// eq exists only after init has run eqNew, so focus can be requested only here.
	eq.requestFocus();
}



/**
 * Order matters: the export options must be read before ui_init builds the toolbar from
 * toolbar_name, and ui_init, the system clipboard and the parser must exist before eqNew, which
 * writes to the clipboard and lays out the toolbar, status and prompt lines.
 */
public void init() { 
	handler.setParameters(this, argv);

	// get path of starting directory for user; if running in a bundled jre,
	// use the installation directory instead
	if (home != null) {
		// For a java.home such as "/opt/app/jre" the base becomes "/opt/app/3.0"; without "jre" in
		// the path the user's home directory is used instead.
		int x = home.indexOf("jre");
		if (x > -1) home = home.substring(0, x) + "3.0";
		else home = System.getProperty("user.home");
	}	

	if (!home.endsWith(slash)) home += slash;

	// check if preference directories exist, make them if not	

	// <home>/preferences/<username>
	prefs_dir = new File(home+"preferences"+slash+username);
	// mkdirs creates any missing parent directories; if it fails only an error is printed, and the
	// isDirectory check below keeps prefs_path null.
	if (!prefs_dir.exists()) {
		if (!prefs_dir.mkdirs())
			(new ErrorHandler(Color.lightGray)).print("Can't create directory: " + prefs_dir.getName());
	}
	if (prefs_dir.isDirectory()) {
		prefs_path = prefs_dir.getPath();
		if (!prefs_path.endsWith(slash)) prefs_path += slash;
	}
	readExportOptions();
		
	ui_init();
   FontBroker.initialize(true);

	clipboard = null;
	system_clipboard = getToolkit().getSystemClipboard();

	// The MathML parser is loaded by class name through reflection; if the class is missing init
	// returns before eqNew, so no equation or layout is built.
	try {
		parser = (Parser)Class.forName ("welmefen.parser.mathml.mathml").newInstance();
		parser.init (handler);
	}catch (java.lang.InstantiationException ie) {
		System.out.println(ie);
	}catch (java.lang.IllegalAccessException iae) {
		System.out.println(iae);
	}catch (java.lang.ClassNotFoundException cnfe) {
		System.out.println(cnfe);
		return;
	}
	eqNew();

    /* Read a file, if there is one. */
    if (argv != null && argv.length > 0) {
		cur_filename = argv[0];
		eq_load(cur_filename);
		layout();
		try {
			re_paint();
		} catch (java.lang.Exception e) {
		}
	}
}
/**
 * callback records which action the confirmation dialog was opened for (0 new, 1 open, 2 quit) and
 * getCallback exposes it. Only a changed (tainted) equation asks for confirmation; otherwise the
 * new equation is created at once.
 */
public void eqNew() {
	if (eq != null && eq.isTainted()) {
		callback = 0;
		Component dialog = new AreYouSure(this, callback);
		Rectangle parent_rect = this.getBounds();
		Rectangle dialog_rect = dialog.getBounds();
		// Centers the dialog over the frame: a frame at x 100 that is 660 wide and a dialog 300
		// wide gives x = 100 + (660 - 300) / 2 = 280.
		dialog.setLocation(
			parent_rect.x + (parent_rect.width - dialog_rect.width) / 2,
			parent_rect.y + (parent_rect.height - dialog_rect.height) / 2);
		dialog.setVisible(true);
	} else eqNewCallback();
}
/**
 * Resets the editor to one empty equation: empties both clipboards, disables paste and undo,
 * forgets the image name and file name, and on the first call builds the frame layout around the
 * scroll pane.
 */
public void eqNewCallback() {
	clipboard = null;
	// Setting an empty selection with this frame as owner replaces whatever another program had
	// placed there, so lostOwnership fires again later when someone else takes the clipboard.
	system_clipboard.setContents(new StringSelection(""), this);
	menubar.disablePasteMenu();
	menubar.disableUndoMenu();

	image_name = null;

	cur_filename = "";
	was_loaded = false;

	if (eq == null) {
		GridBagConstraints gbcon = new GridBagConstraints();

		// put toolbar at top of frame
		gbcon.anchor = GridBagConstraints.NORTHWEST;
		gbcon.fill = GridBagConstraints.HORIZONTAL;
		gbcon.weighty = 0;
		// REMAINDER stays set for every add below, so the toolbar, status line, scroll pane and
		// prompt line each take a full row; only the scroll pane gets vertical weight and absorbs
		// resizing.
		gbcon.gridwidth = GridBagConstraints.REMAINDER;
		add(tb, gbcon);

		// put statusline below toolbar
		gbcon.weighty = 0;
		add(statusline, gbcon);
	
		gbcon.weightx = 1.0;
		gbcon.weighty = 1.0; 
		gbcon.fill = GridBagConstraints.BOTH;

		scrollpane = new ScrollPane();
		scrollpane.setBackground(java.awt.Color.white);

		add (scrollpane, gbcon);

		gbcon.weightx = 0;
		gbcon.weighty = 0;
		gbcon.anchor = GridBagConstraints.SOUTH; 
		gbcon.fill = GridBagConstraints.HORIZONTAL;
		add(promptline, gbcon);
	}

	eq_init();

	// A fresh equation root holds one empty MRow and the cursor is placed in it, which is the
	// state update_menu treats as empty (first child of root with no children).
	MRow row = new MRow(eq.root);
	eq.root.addChild(row);
	Cursor cursor = new Cursor(row);
	cursor.setEEquation(eq);
	eq.setCursor(cursor);

	// An AWT ScrollPane holds a single child and adding removes the previous one, so the old
	// equation component is replaced rather than stacked.
	scrollpane.add(eq);
	validate();
	re_paint();
	eq.requestFocus();
}
public void eqOpen() {
	if (eq != null && eq.isTainted()) {
		callback = 1;
		Component dialog = new AreYouSure(this, callback);
		Rectangle parent_rect = this.getBounds();
		Rectangle dialog_rect = dialog.getBounds();
		dialog.setLocation(
			parent_rect.x + (parent_rect.width - dialog_rect.width) / 2,
			parent_rect.y + (parent_rect.height - dialog_rect.height) / 2);
		dialog.setVisible(true);
	} else {
		eqOpenCallback();
	}
}
/**
 * Asks for a file, loads it into a new equation and lays it out; if painting the loaded tree
 * throws, the file is reported as not valid MathML and the editor falls back to an empty equation.
 */
public void eqOpenCallback() {
	FileDialog fd = new FileDialog(this, "WebEQ: Open", FileDialog.LOAD);
	if (cur_directory == "") cur_directory = System.getProperty("user.dir");
	fd.setDirectory(cur_directory);
	if (cur_filename == "") cur_filename = "";
	fd.setFile(cur_filename);
	fd.setVisible(true);

	// Both getDirectory and getFile return null when the dialog is cancelled, which only prints a
	// message and leaves the current equation.
	if (fd.getDirectory() != null && fd.getFile() != null) {
		cur_filename = fd.getFile();
		if (cur_filename.endsWith(".*.*")) {
			fd.setFile(cur_filename.substring(0, cur_filename.length() - 4));
		}
		cur_directory = fd.getDirectory();
		eq_load(cur_directory + cur_filename);
		layout();
		try {
			re_paint();
		} catch (java.lang.Exception e) {
			OutputHandler alert = new OutputHandler(mycolor, "WebEQ: Editor Error");
			alert.setSize(400, 150);
			alert.println("WebEQ Editor ERROR:");
			alert.println("The file '" + cur_filename
				+ "' did not contain a valid MathML expression.");
			alert.println("This file was not opened.");
			alert.setVisible(true);
			eqNewCallback();
		}
		eq.requestFocus();
	} else System.out.println("no file specified");
}
public void eqUndo() {
	eq.undo();
	re_paint();
}
/**
 * Saving always goes through eqSaveAs, so the format and the need for a file dialog are decided
 * there from save_as_type.
 */
public void eqSave() {
	eqSaveAs();
}
public void eqSaveAs() {
	String path = cur_directory + cur_filename;
	// The prompt is set from the name known before the save runs, ahead of any file dialog.
	setPromptString("Saved as: " + path);
	
	switch (save_as_type) {
		case 1:	
			eqSaveAsApplet();
			break;
		case 2:
			eqSaveAsMathML();
			break;
		case 3:
			eqSaveAsImage();
			break;
		default:
			EqSaveFrame esf = new EqSaveFrame(this);
			Rectangle parent_rect = this.getBounds();
			Rectangle esf_rect = esf.getBounds();
			esf.setLocation(
				parent_rect.x + (parent_rect.width - esf_rect.width) / 2,
				parent_rect.y + (parent_rect.height - esf_rect.height) / 2);
			esf.setVisible(true);
			esf.toFront();
	}
}
/**
 * Writes the applet tag for the equation to a file. An equation that still holds empty templates
 * is not written; a warning window is shown instead.
 */
public void eqSaveAsApplet() {
	if (eq.root.hasTemplates()) {
	    // Warning popup
	    GridBagLayout g = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	
	    final Frame warning = new Frame("Error");
	    Panel inside = new Panel();
	    inside.setLayout(g);
	    inside.setBackground(mycolor);
	    
	c.insets = new Insets(3, 3, 3, 3);	
	c.weightx = 1.0; c.weighty = 1.0;
	Label l = new Label("You still have empty templates to fill in!");	
	l.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
        l.setForeground(Color.red);
	inside.add(l, c);
	
	c.gridy = 1; c.weightx = 0.0; c.weighty = 0.0;
	Button b = new Button("OK");
	b.setSize(new Dimension(15, 10));
	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			warning.dispose();
		}
	    });
	inside.add(b, c);
	
	warning.add(inside);
	warning.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    warning.dispose();
		}});
	warning.pack();
	
	Rectangle parent_rect = this.getBounds();
	Rectangle warning_rect = warning.getBounds();
	// Horizontally centered, but the top edge is placed at the vertical middle of the frame rather
	// than centered.
	warning.setLocation(
			    parent_rect.x + (parent_rect.width - warning_rect.width) / 2,
			    parent_rect.y + parent_rect.height / 2);
	warning.show();
	warning.toFront();
	} else {
		// The file dialog is skipped only when the last save was also an applet save and nothing
		// cleared was_loaded since.
		if (!was_loaded || save_as_type != 1) {
			FileDialog fd = new FileDialog(this, "Save As Applet", FileDialog.SAVE);
			if (cur_directory.length() > 0) fd.setDirectory(cur_directory);
			else fd.setDirectory(System.getProperty("user.dir"));
			if (cur_filename.length() > 0) fd.setFile(cur_filename);
			fd.setVisible(true);

			if (fd.getDirectory() != null && fd.getFile() != null) {
				cur_filename = fd.getFile();
				if (cur_filename.endsWith(".*.*")) {
					fd.setFile(cur_filename.substring(0, cur_filename.length() - 4));
				}
				cur_directory = fd.getDirectory();
			} else return;
		}

		// The file is overwritten with the applet tag text, and the equation is then marked
		// untainted so new, open and quit stop asking for confirmation.
		OutputHandler  oh = new OutputHandler (cur_directory + cur_filename);
		oh.println (getAppletTags());
		oh.close();
		eq.setTainted(false);
		
		was_loaded = true;
		save_as_type = 1;
		menubar.enableSaveMenu();
		menubar.updateSaveMenu("Applet");

		update_all();
	}
}
/**
 * Renders the equation to an offscreen image and writes it as JPEG or PNG according to image_type;
 * the image size becomes the default width and height used later for image tags.
 */
public void eqSaveAsImage() {

    FileDialog fd = null;
	
	/* Filename. */
	if (!was_loaded || save_as_type != 3) {
		// The suggested file name is image_base plus an extension matching the format, e.g.
		// "Image.png" with the defaults.
		if (image_type.equals("JPEG")) {
			fd = new FileDialog(this, "WebEQ: Save as JPEG", FileDialog.SAVE);
			fd.setFile(image_base + ".jpg");
		} else {
			fd = new FileDialog(this, "WebEQ: Save as PNG", FileDialog.SAVE);
			fd.setFile(image_base + ".png");
		}		

		if (image_dir.length() > 0) fd.setDirectory(image_dir);
		else fd.setDirectory(System.getProperty("user.dir"));

		fd.setVisible(true);
		
		if (fd.getDirectory() != null && fd.getFile() != null) {
			image_name = fd.getFile();
			cur_filename = image_name;
			image_dir = fd.getDirectory();
			cur_directory = image_dir;
		} else return;
	}

	eq.root.setLeft(eq.leftMargin);
	// Using the larger of ascent and descent for both halves centers the baseline: ascent 20 and
	// descent 8 give an image 2 * 20 + 2 = 42 pixels high.
	int newAscDesc = eq.root.getAscent() > eq.root.getDescent() ? eq.root.getAscent() : eq.root.getDescent();

	// export with a white background instead of the editor's highlight color
	String cur_bg_color = (String) eq.root.attribute_stack[17].pop();
	String exportColor = cur_bg_color;
	if ("#fff5c5".equals(cur_bg_color)) {
		exportColor = "#ffffff";
	}
	eq.root.attribute_stack[17].push(exportColor);
	
	// Layout and redraw must follow the color change so the painted tree uses the export value.
	eq.root.layout();
	eq.redraw();

	Image image = eq.getHandler().getComponent().createImage(eq.root.getWidth() + 2, 2 * newAscDesc + 2);

	Graphics g = image.getGraphics();
	
	default_image_width = "" + (eq.root.getWidth() + 2);
	default_image_height = "" + (2 * newAscDesc + 2);
	image_width = default_image_width;
	image_height = default_image_height;
	
	/* Background */
	g.setColor(eq.root.getChild(0).resolveColor(80));
	g.fillRect(0, 0, eq.root.getWidth() + 2, 2 * newAscDesc + 2);

	g.setColor(Color.black);

	try {
		eq.offsetx = 0;
		// Shifts the tree so its baseline lands at newAscDesc + 1: with ascent 20 and descent 8
		// the offset is 1, with ascent 8 and descent 20 it is 13, leaving equal space above and
		// below.
		eq.offsety = newAscDesc + 1 - eq.root.getAscent();
		eq.root.paint(g, 0, 0);
	} catch (java.lang.Exception e) {
		e.printStackTrace();
	}

	/* Write the file. */
	if (image_type.equals("JPEG")) {
		// Only "JPEG" and "PNG" are written; any other image_type value produces no file although
		// the save state below is still updated.
		new Jpeg(image, cur_directory + image_name, 90, 1);
	} else if (image_type.equals("PNG")) {
		(new PNGEncoder(image)).write(cur_directory + image_name);
	}

	g.dispose();

	/* Restore color. */
	eq.root.attribute_stack[17].pop();
	eq.root.attribute_stack[17].push(cur_bg_color);
	
	// Repainting after the color is restored shows the editor's own background again.
	re_paint_eq();
	
	eq.setTainted(false);
	was_loaded = true;
	save_as_type = 3;
	menubar.enableSaveMenu();
	menubar.updateSaveMenu("Image");

	update_all();
	
}
/**
 * Writes the MathML for the equation, or the current selection, to a file using the same template
 * check and file dialog rules as the applet save, with save_as_type 2.
 */
public void eqSaveAsMathML() {
	if (eq.root.hasTemplates()) {
	    // Warning popup
	    GridBagLayout g = new GridBagLayout();
	    GridBagConstraints c = new GridBagConstraints();
	
	    final Frame warning = new Frame("Error");
	    Panel inside = new Panel();
	    inside.setLayout(g);
	    inside.setBackground(mycolor);
	    
	c.insets = new Insets(3, 3, 3, 3);	
	c.weightx = 1.0; c.weighty = 1.0;
	Label l = new Label("You still have empty templates to fill in!");	
	l.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
        l.setForeground(Color.red);
	inside.add(l, c);
	
	c.gridy = 1; c.weightx = 0.0; c.weighty = 0.0;
	Button b = new Button("OK");
	b.setSize(new Dimension(15, 10));
	b.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			warning.dispose();
		}
	    });
	inside.add(b, c);
	
	warning.add(inside);
	warning.addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent e) {
		    warning.dispose();
		}});
	warning.pack();
	
	Rectangle parent_rect = this.getBounds();
	Rectangle warning_rect = warning.getBounds();
	warning.setLocation(
			    parent_rect.x + (parent_rect.width - warning_rect.width) / 2,
			    parent_rect.y + parent_rect.height / 2);
	warning.show();
	warning.toFront();
	} else {
		if (!was_loaded || save_as_type != 2) {
			FileDialog fd = new FileDialog(this, "Save As MathML", FileDialog.SAVE);
			if (cur_directory.length() > 0) fd.setDirectory(cur_directory);
			else fd.setDirectory(System.getProperty("user.dir"));
			if (cur_filename.length() > 0) fd.setFile(cur_filename);

			fd.setVisible(true);

			if (fd.getDirectory() != null && fd.getFile() != null){
				cur_filename = fd.getFile();
				if (cur_filename.endsWith(".*.*")) {
					fd.setFile(cur_filename.substring(0, cur_filename.length() - 4));
				}
				cur_directory = fd.getDirectory();
			} else return;
		}

		OutputHandler  oh = new OutputHandler (cur_directory + cur_filename);
		// clip is false, so getMathMLTags may switch to content MathML when that option is on.
		oh.println(getMathMLTags(eq.root, false));
		oh.close();
		eq.setTainted(false);

		was_loaded = true;
		save_as_type = 2;
		menubar.enableSaveMenu();
		menubar.updateSaveMenu("MathML");
		
		update_all();
	}
}
/**
 * Puts the whole equation on the internal clipboard and its applet tag, with templates rewritten
 * as squares, on the system clipboard and into the clipboard window, creating that window if
 * needed.
 */
public void eqCopyAsApplet() {
	clipboard = eq.root.getCopy();
	menubar.enablePasteMenu();
	String appletStr = getAppletTags();
	appletStr = convertTemplates(appletStr);		// user can paste into WYSIWYG HTML editor;
													// change to equivalent <mi>&square;</mi>
	StringSelection selection = new StringSelection(appletStr);
	system_clipboard.setContents(selection, this);

	if (cw != null) cw.setContents(appletStr);
	else {
		cw = new ClipboardWindow(this);
		cw.setContents(appletStr);
	}
}
/**
 * Builds an HTML img tag from the last saved image; before any image save, or after a new equation
 * clears image_name, only an alert is shown.
 */
public void eqCopyAsImage() {
	if (image_name == null)	{
		new AlertBox(this, "You have to save the equation as an image first.").setVisible(true);
		return;
	}

	// A URL such as "images" becomes "images/", giving for example src="images/Image.png" with the
	// stored width and height.
	if (!image_url.endsWith("/")) image_url += "/";
	String imageStr = "<img src=\"" + image_url + image_name +
								"\" width=\"" + image_width + "\" height=\"" + image_height + "\">";

	StringSelection selection = new StringSelection(imageStr);
	system_clipboard.setContents(selection, this);

	if (cw != null)	{	// renew clipboard window display, but don't create one if not already there
		cw.setContents(imageStr);
	}
}
/**
 * Unlike eqCopyAsApplet this updates the clipboard window only if it is already open.
 */
public void eqCopyAsMathML() {
	clipboard = eq.root.getCopy();
	menubar.enablePasteMenu();
	String mathmlStr = getMathMLTags(eq.root, false);
	mathmlStr = convertTemplates(mathmlStr);		// user can paste into WYSIWYG HTML editor; change to
											// equivalent <mi>&square;</mi>
	StringSelection selection = new StringSelection(mathmlStr);
	system_clipboard.setContents(selection, this);

	if (cw != null)	cw.setContents(mathmlStr);
}
public void eqQuit() {
	if (eq != null && eq.isTainted()) {
		callback = 2;
		AreYouSure dialog = new AreYouSure(this, callback);
		Rectangle parent_rect = this.getBounds();
		Rectangle dialog_rect = dialog.getBounds();
		dialog.setLocation(
			parent_rect.x + (parent_rect.width - dialog_rect.width) / 2,
			parent_rect.y + (parent_rect.height - dialog_rect.height) / 2);
		dialog.setVisible(true);
		dialog.toFront();
	} else {
		eqQuitCallback();
	}
}
/**
 * Ends the whole JVM with status 0, not only this frame.
 */
public void eqQuitCallback() {
	System.exit(0);
}
/**
 * Cut the selection (or the box at the cursor) to the clipboard.
 */
public void eqCut() {
	// Undo information is stored before the tree changes, so eqUndo returns to the state before
	// the cut.
	eq.storeUndoInfo();
	Box box = eq.root.cutSelected();
	if (box != null) {
		eq.root.clearSelection();
		box.clearSelection();
		// The cut box is exported as MathML for the system clipboard after its selection marks are
		// cleared, and it is also kept as the internal clipboard for eqPaste.
		String cutStr = getMathMLTags(box, true);
		cutStr = convertTemplates(cutStr);									// user can paste into WYSIWYG HTML editor;
																			// change to equivalent <mi>&square;</mi>
		StringSelection selection = new StringSelection(cutStr);
		system_clipboard.setContents(selection, this);
		menubar.enablePasteMenu();
		
		clipboard = box;
		
		// The cut box's templates are removed from the equation's template list since they no
		// longer belong to the tree.
		eq.recursiveRmTemplate(box);

		//-----------------------------------------------------------
		// Start by updating the cursor edge case in which you cut
		// the only child of the equation's root node.
		//-----------------------------------------------------------
		if (box.getParent().getParent() == null &&
						box.getParent().getNumChildren() == 1) {
			eq.atTop = true;
			eq.getECursor().setBox(box.getParent());
			eq.insertBox(Template.makeMRow(box.getParent(), eq));
		} else {
			// The cursor goes to the first box found in this order: a template inserted to fill
			// the gap, the previous sibling, the box now at the cut position, the parent.
			Box temp = eq.insertNecessaryTemplates(box);
			if (temp == null) {
				temp = box.getParent().getChild(box.box_id - 1);
			}
			if (temp == null) {
				temp = box.getParent().getChild(box.box_id);
			}
			if (temp == null) {
				temp = box.getParent();
			}
			eq.getECursor().setBox(temp);
			// A cursor landing on a table row is moved further inward by tunnel.
			if (temp instanceof MTr) {
				eq.getECursor().tunnel();
			}
		
			eq.mergeBoxes();
			
			//-----------------------------------------------------
			// If you cut at the first position, the cursor
			// must be at the front of the inner box where it
			// now is.  Otherwise, it's after the box.
			//-----------------------------------------------------
			if (box.box_id == 0) {
				eq.getECursor().setInBox(0);
				eq.getECursor().setAtBegin(true);
			} else {
				eq.getECursor().tunnel();
			}
		}
	} else {
		// With no selection the box at the cursor is stored as the clipboard and deleted at the
		// cursor.
		clipboard = eq.getECursor().getBox();
		eq.getECursor().delete();
	}
	re_paint();
}
/**
 * Copy the selection (or the box at the cursor) to the clipboard.
 */
public void eqCopy() {
	menubar.enablePasteMenu();
	// With a selection its copy becomes the clipboard; otherwise the box at the cursor is copied.
	// Either way the system clipboard gets its MathML with templates shown as squares.
	Box box = eq.root.copySelected();
	if (box != null) {
		clipboard = box;
		String copyStr = getMathMLTags(box, true);
		copyStr = convertTemplates(copyStr);								// user can paste into WYSIWYG HTML editor;
																			// change to equivalent <mi>&square;</mi>
		StringSelection selection = new StringSelection(copyStr);
		system_clipboard.setContents(selection, this);
	} else {
		clipboard = eq.getECursor().getBox().getCopy();
		String copyStr = getMathMLTags(eq.getECursor().getBox().getCopy(), true);
		copyStr = convertTemplates(copyStr);								// user can paste into WYSIWYG HTML editor;
																			// change to equivalent <mi>&square;</mi>
		StringSelection selection = new StringSelection(copyStr);
		system_clipboard.setContents(selection, this);
	}
}
/**
 * Paste the clipboard into the equation.
 */
public void eqPaste() {
	// The system clipboard text is read and lowercased, but the paste below uses only the internal
	// clipboard; any failure reading it is ignored.
	Transferable t;
	String temp = null;
	try {
		t = system_clipboard.getContents(this);
		temp = (String) t.getTransferData(DataFlavor.stringFlavor);
		temp = temp.toLowerCase();
	} catch (Exception e) {

	}
	
	// popup stays true unless a selection was deleted first; pasted turns false only when a table
	// can't be placed.
	boolean popup = true;
	boolean pasted = true;

	if (clipboard != null) {
		eq.storeUndoInfo();

		/* If a box is selected, delete it */
		if (eq.haveSelection) {
			eq.getECursor().backSpace();
			popup = false;
		}

		// The cursor position is split so the clipboard boxes can be inserted between its parts.
		eq.splitBox();

		// if clipboard box is not a table then ...
		if (!(clipboard instanceof MTable)) {
			
			Vector chill;
			// A box of kind 3 has its children pasted one by one instead of the box itself; the
			// first and last inserts are merged with their neighbours so the split made above is
			// rejoined.
			if (clipboard.kind == 3) {
				chill = clipboard.children;
			} else {
				chill = new Vector();
				chill.addElement(clipboard);
			}

			for (int i = 0; i < chill.size(); i++) {

				eq.insertBox((Box) chill.elementAt(i));

				if ((i == 0) || (i == chill.size() - 1))
					eq.mergeBoxes();
			}

		} else {	// if clipboard box is a table

		    // inMatrix reports where the cursor sits inside an enclosing table; outside any table
		    // the table box is inserted whole.
		    Object [] store = inMatrix(eq.getECursor().getBox());

		    if (store != null) {

			int num_rows_clip = clipboard.getNumChildren();
			int num_cols_clip = clipboard.getChild(0).getNumChildren();
			int old_row = ((Integer) store[0]).intValue();
			int old_col = ((Integer) store[1]).intValue();
			int num_rows = ((Integer) store[2]).intValue();
			int num_cols = ((Integer) store[3]).intValue();
			Box tab;

			tab = (Box) store[4];

			// Same row count: each clipboard row's columns are inserted into the matching table
			// row at the cursor column. Walking j backwards keeps order, e.g. clipboard columns
			// c0, c1 inserted at column 2 end up as c0 at 2 and c1 at 3.
			if ((num_rows_clip == num_rows) && (popup || (num_rows_clip != 1))) {
			    if (eq.getECursor().cutLastCol() && !popup) {
				old_col++;
			    }

			    // same number of rows: insert the clipboard columns into each row
			    
			    for (int i = 0; i < num_rows_clip; i++) {
				for (int j = num_cols_clip - 1; j >= 0; j--) {
				    tab.getChild(i).insertChildAt(clipboard.getChild(i).getChild(j), old_col);
				}
			    }

			} else if (num_cols_clip == num_cols) {
			    if (eq.getECursor().cutLastRow() && !popup) {
				old_row++;
			    }
			    // same number of columns: insert the clipboard rows
			    
			    for (int i = num_rows_clip - 1; i >= 0; i--) {
				tab.insertChildAt(clipboard.getChild(i), old_row);
			    }

			} else {

			    // otherwise fill empty cells, if the clipboard fits into them
			    boolean ok = true;
			    // Otherwise the clipboard must fit inside the table from the cursor cell: a 2x2
			    // clipboard at row 1, column 1 of a 3x3 table fits (2 <= 3 - 1), and every covered
			    // cell must hold exactly one Template.
			    if ((num_rows_clip > (num_rows - old_row)) ||
				(num_cols_clip > (num_cols - old_col))) {
				ok = false;
			    } else {
				for (int i = 0; i < num_rows_clip; i++) {
				    for (int j = 0; j < num_cols_clip; j++) {
					Box td = tab.getChild(old_row+i).getChild(old_col+j);
					if (!((td.getNumChildren() == 1) &&
					      (td.getChild(0) instanceof Template))) {
					    ok = false;
					}
				    }
				}
			    }
			    if (ok) {
				for (int i = 0; i < num_rows_clip; i++) {
				    for (int j = 0; j < num_cols_clip; j++) {

					// Each covered cell loses its template, both from the cell and from the
					// equation's template list, and receives the clipboard cell's children.
					Box td = tab.getChild(old_row+i).getChild(old_col+j);
					Box td_clip = clipboard.getChild(i).getChild(j);
					Box old_tmpl = td.removeChildAt(0);
					eq.removeTemplate((Template) old_tmpl);
					for (int k = 0; k < td_clip.getNumChildren(); k++) {
					    td.addChild(td_clip.getChild(k));
					}
				    }
				}
			    } else {
				setPromptString("rows and columns don't match space -- can't paste");
				pasted = false;
			    }
			}
			// After a table paste the cursor moves into the cell at the original row and column,
			// which the row or column insert may have shifted by one.
			eq.getECursor().setBox(tab.getChild(old_row).getChild(old_col));
			eq.getECursor().tunnel();
		    } else {	// just insert table as is, without fussing w/ fancy template repositioning
			eq.insertBox(clipboard);
		    }
		}

		eq.redraw();
		eq.repaint();
		update_statusline();

		//
		// Now we've pasted from the clipboard into the equation.
		// But wait!  There may be templates on the clipboard!
		//
		if (pasted && pasteTemplates(clipboard)) {
		    eq.gotoCurrentTemplate();
		}
		// The clipboard is replaced by what getCopy returns, so the next paste does not insert the
		// boxes that were just linked into the equation.
		clipboard = clipboard.getCopy();
	}
}
/**
 * Registers the templates found in the pasted box with the equation.
 * @return boolean true if any template was found
 * @param bx welmefen.schema.Box
 */
private boolean pasteTemplates(welmefen.schema.Box bx) {
    // Visits children from last to first before the box itself, so with sibling templates A then
    // B, B is made current first and A last; the current template ends as the first one in tree
    // order. Only boxes whose class is exactly Template count, not subclasses.
    boolean result = false;
    for (int i = bx.getNumChildren() - 1; i >= 0; i--) {
	if (pasteTemplates(bx.getChild(i))) result = true;
    }
    if (Template.class.getName().equals(bx.getClass().getName())) {
	eq.addTemplate((Template) bx);
	eq.setCurrentTemplate((Template) bx);
	result = true;
    }
    return result;
}
/**
 * @param s java.lang.String
 */
public void setPromptString(String s) {
	// The prompt line is built in ui_init, so calls made before that are ignored.
	if (promptline != null) promptline.setText(s);
}
/**
 * re_paint_eq redraws the equation and refreshes properties, status line and menu; re_paint also
 * repaints the frame.
 */
public void re_paint () {
	re_paint_eq();
	repaint();
}
public void re_paint_eq () {
	eq.redraw();
	eq.repaint();
	update_all();
}
public void renewFocus () {
	eq.requestFocus();
}

/**
 * Walks up the parents until a table cell is found and returns, in this order, the row index, the
 * column index, the table's row count, the row's column count and the table box; returns null once
 * the walk passes the root.
 */
Object [] inMatrix(Box bx) {
	Object [] result;
	if (bx == null) {
		return null;
	} else if (bx instanceof MTd) {
		result = new Object[5];
		result[1] = new Integer(bx.box_id);
		result[0] = new Integer(bx.getParent().box_id);
		result[2] = new Integer(bx.getParent().getParent().getNumChildren());
		result[3] = new Integer(bx.getParent().getNumChildren());
		result[4] = bx.getParent().getParent();
		return result;
	} else {
		return inMatrix(bx.getParent());
	}
}


/**
 * Ownership of the contents has been lost.
 * This is called when the contents of the
 * Clipboard are changed to a new content.
 *
 * @param clipboard the clipboard where content
 *  ownership was lost.
 * @param contents the contents that this owner had transferred
 *  to the clipboard.
 */
public void lostOwnership(Clipboard clipboard, Transferable contents) {
	// Another program took the system clipboard, so the paste menu is disabled even though the
	// internal clipboard may still hold a box.
	menubar.disablePasteMenu();
	return;
}

	/**
	 * Parses a MathML string into a temporary box whose parent is the cursor box (or its parent)
	 * and inserts the result at the cursor; a parse error replaces the root with what
	 * cloneNode(false) returns.
	 */
	public void eqInsertEquation(String eqn, boolean unwraprows) {

		Box here = null;
		Object o=null;

		try {

			// At the root the cursor box itself becomes the parent; otherwise the cursor's parent
			// does, so the parsed boxes get a parent in the live tree.
			if (eq.getECursor().getBox().getParent() == null) {
				here = new Box(eq.getECursor().getBox());
				o = new ContentBox(eq.getECursor().getBox(), 0, 0);
			} else {
				here = new Box(eq.getECursor().getParent());
				o = new ContentBox(eq.getECursor().getParent(), 0, 0);
			}

			((ContentBox) o).empty = false;
			((ContentBox) o).ppeer = here; 
			here.cpeer = (ContentBox) o;

			parser.parse (eqn, null, (ContentBox) o, new ErrorHandler(mycolor));
		} catch (ParseException e) {
			Box bx = (Box) eq.root.cloneNode(false);
			eq.replaceChild(bx, eq.root);
		} catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		// wrap the parsed content in a single mrow unless it already
		// is one (or an mstyle)
		if (unwraprows && (here.getNumChildren() > 1 || here.getNumChildren() == 0 ||
			(here.getNumChildren() == 1 &&
			!here.getChild(0).getClass().getName().equals("welmefen.schema.MRow") && 
			!here.getChild(0).getClass().getName().equals("welmefen.schema.MStyle")))) {
			Box here2 = new MRow(here);
			for (int i = here.children.size() - 1; i >= 0; i--) {
				here2.insertChildAt(here.getChild(i), 0);
				here.removeChildAt(i);
			}
			here.addChild(here2);
		}

		// now we have a nice toplevel mrow to pull from ...
		// we assume that EVERYTHING begins with an mrow

		for (int i = 0; i < here.children.size(); i++) {
			eq.insertBox ((Box) here.getChild(i));
		}

		// undo nesting of silly mrows
		if (unwraprows && eq.root.getNumChildren() == 1 && eq.root.getChild(0) instanceof MRow &&
			eq.root.getChild(0).getNumChildren() == 0) {
			eq.atTop = true;
		}
	}

	/**
	 * Inserts a toolbar-built box at the cursor. Any highlighted copy is dropped first and the
	 * cursor mapped back to the real tree with getBackPtr, so the edit lands on the real root.
	 */
	public void insertBoxFromToolbar(Box targ) {

		if (syntaxFlag) {
			eq.setRoot(safeRoot, new ContentBox(eq));
			Box bx = eq.getECursor().getBox().getBackPtr(); 
			eq.getECursor().setBox(bx, eq.getECursor().inBox());
			syntaxFlag = false;
		}

		// The same order as paste: store undo, replace any selection, split, insert, then merge
		// the split parts back.
		eq.storeUndoInfo();

		/* If a box is selected, delete it */
		if (eq.haveSelection) {
			eq.getECursor().backSpace();
		}
		eq.splitBox();

		eq.insertBox(targ);
		
		eq.mergeBoxes();
		((WebEQInputHandler) ih).state_change();
		re_paint();
		renewFocus();
	}

	public void disableUndoMenu() {
		menubar.disableUndoMenu();
	}

	public void enableUndoMenu() {
		menubar.enableUndoMenu();
	}

	/**
	 * Builds a fresh equation component at the current point size (24 for the default index 4) and
	 * a new input handler bound to it; the previous equation and handler are dropped.
	 */
	private void eq_init() {
		eq = new EEquation(handler);
		eq.setLeftMargin(10);
		eq.setPadding(0);
		eq.setAllowCut(true);
		eq.fullSize();
		eq.setVAlign("edit");
		eq.setPointSize(sizes[ptsize]);
		eq.initBG(Color.white);
		eq.setLinebreak(false);
		ih = new WebEQInputHandler(this, eq);
		eq.setInputHandler(ih);
	}
	
	/**
	 * Loads a MathML file into a new equation: the cursor starts on the root and the file text is
	 * inserted with unwraprows on.
	 */
	private void eq_load(String filename) {
		eq_init();

		scrollpane.add(eq);

		Cursor cursor = new Cursor(eq.root);
		cursor.setEEquation(eq);
		eq.setCursor(cursor);

		try {
			/* Open the file. */
			DataInputStream reader = new DataInputStream(new FileInputStream(filename));
			String line = "", mathml = "";

			// Lines are joined with no separator, so text split across lines is fused; tags are
			// unaffected.
			do {
				line = reader.readLine();
				if (line != null)
					mathml += line;
			} while (line != null);

			eqInsertEquation(mathml, true);

		} catch (IOException ioe) {
			/* Leave a blank equation window. */
			System.out.println("Couldn't open file: " + filename);
			// A file that can't be read leaves a new empty equation.
			eqNewCallback();
		}
		was_loaded = true;
	}

	public void update_all() {
		update_properties();
		update_statusline();
		update_menu();
	}

	/* Update the properties. */
	private void update_properties() {
		// Scans the whole tree and pushes the collected attributes to the menu bar and each
		// property frame.
		sAttribs.scan(eq.root);
		menubar.updateProperties(sAttribs);
		fontpf.updateProperties(sAttribs);
		oppf.updateProperties(sAttribs);
		layoutpf.updateProperties(sAttribs);
		matrixpf.updateProperties(sAttribs);
		actionpf.updateProperties(sAttribs);
	}

	/* Update statusline. */
	private void update_statusline() {
		statusline.ltree.setAncestry(eq.getECursor().getBox());
	}
	
	private void update_menu() {
		prev_parent = current_parent;
		// At the top of the tree the cursor box has no useful parent, so current_parent keeps its
		// previous value.
		if (!eq.atTop) {
			current_parent = eq.getECursor().getBox().getParent().getClass().getName();
		}
		// The first argument tells the menu whether the equation is empty, i.e. the root's first
		// child has no children.
		menubar.update((eq.root.getChild(0).getNumChildren() == 0), current_parent, prev_parent);
	}

	/**
	 * Resizing repaints the equation; moving the frame closes any open toolbar submenus so they
	 * don't stay at the old position.
	 */
	static class EFCAdapter extends ComponentAdapter {
		private final EditorFrame frame;
		EFCAdapter(EditorFrame obj) {
			frame = obj;
		}

		public void componentResized(ComponentEvent event) {
			if (frame.eq != null) frame.re_paint();
		}

		public void componentMoved(ComponentEvent event) {
			if (frame.tb != null) {
				frame.tb.hideAllSubMenus();
				frame.tb.menuOpenMode = false;
			}
		}
	}

	/**
	 * Closing the window goes through eqQuit so a changed equation asks for confirmation before
	 * the JVM exits.
	 */
	static class EFWAdapter extends WindowAdapter {
		private final EditorFrame frame;
		EFWAdapter(EditorFrame obj) {
			frame = obj;
		}

		public void windowClosing(WindowEvent event) {
			frame.eqQuit();
		}
		
		public void windowActivated(WindowEvent event) {
		}
		
		/**
		 * On systems whose name doesn't contain "windows", losing focus closes the toolbar
		 * submenus.
		 */
		public void windowDeactivated(WindowEvent event) {
			// close toolbar submenus except on Windows
			if (System.getProperty("os.name").toLowerCase().indexOf("windows") == -1) {
				frame.tb.hideAllSubMenus();
				frame.tb.menuOpenMode = false;
			}
		}
	}

	/**
	 * Builds the menu bar, layout, listeners, toolbar, status line and prompt line; the components
	 * are only added to the frame by the first eqNewCallback.
	 */
	public void ui_init() {
		setFont(editorfont);

		menubar = new EditorMenu(this);
		menubar.initMenu(menufont);

		setLayout(new GridBagLayout());
		GridBagConstraints gbcon = new GridBagConstraints();

		setTitle("WebEQ Equation Editor");
		setBackground(mycolor);
		setSize(660, 400);

		addComponentListener(new EFCAdapter(this));
		addWindowListener(new EFWAdapter(this));

		setVisible(true);

		tb = new ConfigToolbar(this, this, mycolordark);
		// The toolbar listens to mouse events on the frame.
		addMouseListener(tb);
		
		configureToolbar();
		
		statusline = new StatuslinePanel(this, mycolor);
		promptline = new PromptLine(mycolor);
	}

	// when the custom toolbar config file can't be read, just put up standard toolbar

	private void configureToolbar() {
		// Toolbar text comes from the built-in dictionary by toolbar_name unless the name is
		// "custom" and a config file is set; that file is read line by line and joined without
		// separators.
		String toolbar_config = "";												// config file contents
		config_toolbar_wrong = false;
		
		// use a built-in toolbar unless a custom config file is set
		if (!toolbar_name.equals("custom") || toolbar_configfile == null 
				|| toolbar_configfile.length() <= 0) {
			toolbar_config = (String) ConfigToolbarParser.dictionary.get(toolbar_name);
		} else {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(toolbar_configfile));
				String line;
				while ((line = reader.readLine()) != null) toolbar_config += line;
				reader.close();
			} catch (Exception e) {
				// on error, reset toolbar to standard configuration
				
				// popup error window
				GridBagLayout g = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();

				final Frame warning = new Frame("Error");
				Panel inside = new Panel();
				inside.setLayout(g);
				inside.setBackground(mycolor);
				    
				c.insets = new Insets(0, 5, 0, 5);	
				c.weightx = 1.0;
				c.weighty = 1.0;
				c.gridy = 0;
				c.gridheight = 1;

	            Label l = new Label("Can't read configuration file: " + toolbar_configfile);
				l.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
				l.setForeground(Color.red);
				inside.add(l, c);

				c.gridy = 1;
				c.anchor = GridBagConstraints.WEST;
	            l = new Label("Revert to standard toolbar.");
				l.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
				l.setForeground(Color.red);
				inside.add(l, c);
				
				c.gridy = 2;
				l = new Label();
				inside.add(l, c);
				
				c.insets = new Insets(3, 3, 3, 3);	
				c.gridy = 3;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.anchor = GridBagConstraints.CENTER;
				Button b = new Button("OK");
				b.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent ae) {
						warning.dispose();
					} });
				inside.add(b, c);

				warning.add(inside);
				warning.addWindowListener(new WindowAdapter() {
						public void windowClosing(WindowEvent e) {
							warning.dispose(); }
				    });
				warning.pack();

				Rectangle r = getBounds();
				Rectangle wr = warning.getBounds();
				warning.setLocation(r.x + (r.width - wr.width) / 2,
				    r.y + (r.height - wr.height) / 2);
				warning.show();

				// A config file that can't be read falls back to the built-in "standard" toolbar,
				// and config_toolbar_wrong stops setGeneralPreferences from saving that fallback.
				toolbar_config = (String) ConfigToolbarParser.dictionary.get("standard");
				config_toolbar_wrong = true;
			}
		}

		// no matter where config stuff came from, parse it and build toolbar
		ConfigToolbarParser ctp = new ConfigToolbarParser();
		// Whatever its source, the text is parsed into buttons on tb, which must already exist.
		ctp.buildToolbar(toolbar_config, tb);
	}
	/**
	 * @return int
	 */
	public int getSaveType() {
		return save_as_type;
	}
	/**
	 * @return int
	 */
	public int getCallback() {
		return callback;
	}
	
	/**
	 * @see welmefen.editor.EditController#getMathML()
	 */
	public String getMathML() {
		return getMathML(false);
	}

	/**
	 * @see welmefen.editor.EditController#getContentMathML()
	 */
	public String getContentMathML() {
		return getMathML(true);
	}
	
	/**
	 * Returns the whole equation as MathML, as content MathML when content is true; a failed
	 * syntax check returns "conversion error" and leaves the failing parts highlighted.
	 */
	public String getMathML(boolean content) {
		StringBuffer result = new StringBuffer();
		if (!getMathMLString(new OutputHandler(result), content, false)) {
			return "conversion error";
		}
		return result.toString();
	}
	
	/**
	 * @see welmefen.editor.EditController#getSelection()
	 */
	public String getSelection() {
		return getSelection(false);
	}

	/**
	 * @see welmefen.editor.EditController#getContentSelection()
	 */
	public String getContentSelection() {
		return getSelection(true);
	}
	
	/**
	 * Like getMathML but printing only the selected part of the tree.
	 */
	public String getSelection(boolean content) {
		StringBuffer result = new StringBuffer();
		if (!getMathMLString(new OutputHandler(result), content, true)) {
			return "conversion error";
		}
		return result.toString();
	}

	private String convertTemplates(String retval) {
		String innerRetval = retval;
		
		//------------------------------------------------------------
		// Map <template></template> to <mi>&square;</mi>
		//------------------------------------------------------------
		int index;
		String matchString = "<template></template>";
		String newval;
		// Each pass searches from the start again. The loop ends because the replacement never
		// contains the matched text. Two "<template></template>" become two "<mi>&square;</mi>".
		do {
			index = innerRetval.indexOf(matchString);
			if (index > -1) {
				newval = innerRetval.substring(0, index) + "<mi>&square;</mi>";
				innerRetval = newval + innerRetval.substring(index + matchString.length());
			}
		} while (index > -1);
		
		return innerRetval;
	}
	
	/**
	 * While highlighting is on the root is already a copy and is printed directly. Otherwise a
	 * copy is installed, checked when content is requested, printed and then swapped back, so
	 * neither the check nor the printing touches the real tree.
	 */
	private boolean getMathMLString(OutputHandler oh, boolean content, boolean selected) {
		if (syntaxFlag) {
			eq.root.printSelected("", oh, selected, false, "", content);
			return true;
		}
		
		// work on a copy of the tree; if content, validate its syntax first
		safeRoot = eq.root;
		eq.setRoot(eq.root.getCopy(), new ContentBox());
		if (content) {
			P2CConverter conv = new P2CConverter();

			try {
				conv.validateSyntax(eq);
			} catch (TNormalizationException tne) {
				eq.setRoot(safeRoot, new ContentBox(eq));
				highlightSyntax(true);
				return false;
			} catch (P2CConverterException c) {
				eq.setRoot(safeRoot, new ContentBox(eq));
				highlightSyntax(true);
				return false;
			}
		}
		
		eq.root.printSelected("", oh, selected, false, "", content);
		
		// restore the original root
		eq.setRoot(safeRoot, new ContentBox(eq));
		// Highlighting is reported off after a plain export.
		syntaxFlag = false;
		return true;
	}
	
	/**
	 * Turning on installs a copy of the tree, maps the cursor into it with findMatching, validates
	 * it and attaches the error message to the failing box of the copy. Turning off restores
	 * safeRoot and maps the cursor back with getBackPtr. Repeated calls in the same direction do
	 * nothing.
	 */
	public void highlightSyntax(boolean highlight) {
		if (!highlight) {
			if (syntaxFlag) {
				// Remove highlighting
				eq.setRoot(safeRoot, new ContentBox(eq));
				Box bx = eq.getECursor().getBox().getBackPtr(); 
				eq.getECursor().setBox(bx, eq.getECursor().inBox());

				re_paint();
				syntaxFlag = false;
			}
			return;
		} else {
			if (syntaxFlag) {
				return;
			}
			
			eq.root.clearSelection();
			safeRoot = eq.root;
			eq.setRoot(eq.root.getCopy(), new ContentBox());
			Box bx = eq.findMatching(safeRoot, eq.root, eq.getECursor().getBox());
			eq.getECursor().setBox(bx, eq.getECursor().inBox());
			
			P2CConverter conv = new P2CConverter();
			try {
				conv.validateSyntax(eq);
				setPromptString("Syntax Okay");
			} catch (TNormalizationException tne) {
				eq.registerMessage(new Message(tne.getBox(), tne.getString()));
			} catch (P2CConverterException c) {
				eq.registerMessage(new Message(c.getBox(), c.getString()));
			}

			re_paint();
			syntaxFlag = true;
		}
	}
	
	/**
	 * Lays the equation out at the applet point size to measure it, then restores the editor size
	 * before printing the MathML into the applet tag.
	 */
	private String getAppletTags() {
		int savePtSize = sizes[ptsize];

		eq.setPointSize(app_pt_size);
		eq.root.layout();
		int newWidth = eq.root.getWidth() + 2;
		int newHeight = (int) (1.1 * 5.0);
		int newAscDesc = eq.root.getAscent() > eq.root.getDescent() ? eq.root.getAscent() : eq.root.getDescent();
		
		// With line breaks the width is the largest gap between consecutive break positions, taken
		// as absolute values: breaks 100, -250, 300 give gaps 100, 150, 50, so width 152; the
		// ascent-descent value is multiplied by the number of breaks plus one.
		if (!eq.breaks.isEmpty()) {

			Object z = null;
			int x = 0, last = 0, best = 0;
			for (int i = 0; i < eq.breaks.size(); i++) {
				z = eq.breaks.elementAt(i);
				if (((Integer) z).intValue() < 0)
					x = -((Integer) z).intValue();
				else
					x = ((Integer) z).intValue();

				if ((x - last) > best)
					best = x - last;
				last = x;
			}

			newWidth = best + 2;
			newAscDesc += newAscDesc * eq.breaks.size();

		}

		// Height uses the same centered baseline as the image export: 2 * max(ascent, descent) +
		// 2.
		newHeight = 2 * newAscDesc + 2;

		eq.setPointSize(savePtSize);
		eq.root.layout();
		
		StringBuffer returnVal = new StringBuffer();
		OutputHandler oh = new OutputHandler(returnVal);
		if (eq.haveSelection) {
			eq.root.printSelected("", oh, true, false, "", false);
		} else {
			eq.root.printSelected("", oh, false, false, "", false);
		}

		// The MathML is inserted as the eq parameter's value without escaping, next to the stored
		// codebase, size and colors.
		String retval = ("<APPLET CODEBASE=\"" + webeq_url + "\" CODE=\"welmefen.ViewerControl\"" +
			" WIDTH=" + newWidth + " HEIGHT=" + newHeight + " align=middle>\n" +
			"<PARAM NAME=\"parser\" VALUE=\"mathml\">\n" +
			"<PARAM NAME=\"size\" VALUE=\"" + app_pt_size + "\">\n" +
			"<PARAM NAME=\"background\" VALUE=\"" + backcolor_str + "\">\n" +
			"<PARAM NAME=\"foreground\" VALUE=\"" + forecolor_str + "\">\n" +
			"<PARAM NAME=\"eq\" VALUE=\"" + oh.getString() + "\">\n" +
			"</APPLET>\n");
		
		return retval;
	}
	
	/**
	 * Chooses the output mode: content MathML through getMathMLString when that option is on and
	 * clip is false (toUse is then not used), else presentation MathML with or without the
	 * namespace prefix; eq.haveSelection decides whether only the selection is printed.
	 */
	private String getMathMLTags(Box toUse, boolean clip) {
		StringBuffer mathmlStr = new StringBuffer();
		OutputHandler oh = new OutputHandler(mathmlStr);

		if (mathml_content && !clip) {
			if (eq.haveSelection) {
				getMathMLString(oh, true, true);
			} else {
				getMathMLString(oh, true, false);
			}
		} else if (use_namespace) {
			if (eq.haveSelection) {
				toUse.printSelected("", oh, true, true, namespace_prefix, mathml_content);
			} else {
				toUse.printSelected("", oh, false, true, namespace_prefix, mathml_content);
			}
		} else {
			if (eq.haveSelection) {
				toUse.printSelected("", oh, true, false, "", mathml_content);
			} else {
				toUse.printSelected("", oh, false, false, "", mathml_content);
			}
		}
		
		return oh.getString();
	}
	/**
	 * Old AWT event model handler: removes syntax highlighting on editing
	 * events and dispatches key presses to shortcuts or the input handler.
	 *
	 * @param  evt event to be processed
	 * @return     boolean if event was handled, then true else false
	 */

	public boolean handleEvent (Event evt) {
		boolean rc = false;

		// Any event except mouse move, enter, exit and up, focus changes, arrow keys, key code 9
		// and a released key code 10 drops the highlighted copy before it is handled, so edits go
		// to the real tree.
		if (syntaxFlag && evt.id != Event.MOUSE_MOVE &&
			evt.id != Event.MOUSE_ENTER && evt.id != Event.MOUSE_EXIT &&
			evt.id != Event.MOUSE_UP && evt.id != Event.LOST_FOCUS &&
			evt.id != Event.GOT_FOCUS &&
			evt.key != Event.UP && evt.key != Event.DOWN &&
			evt.key != Event.LEFT && evt.key != Event.RIGHT &&
			evt.key != 9 && !(evt.key == 10 && evt.id == Event.KEY_RELEASE)) {
			highlightSyntax(false);
		}

		if (evt.id == Event.MOUSE_UP) {
			re_paint_eq();
		} else if (evt.controlDown() && evt.id == Event.KEY_PRESS) {
			rc = control_shortcut_handler(evt);
		} else if (evt.target == eq &&
			(evt.id == Event.KEY_ACTION || evt.id == Event.KEY_PRESS)) {
			rc = ih.handleEvent(evt);
		} 

		// Close any toolbar submenus when the mouse moves.
		if (evt.id == Event.MOUSE_MOVE) {
			tb.hideAllSubMenus();
			tb.menuOpenMode = false;
		}
		
		return rc;
	}

	/**
	 * Moves the cursor to the current template and tells the input handler its state changed
	 * before repainting.
	 */
	public void goto_template() {
		eq.gotoCurrentTemplate();
		((WebEQInputHandler) ih).state_change();
		re_paint_eq();
	}

	// evt.key holds the control character code of the pressed key
	private boolean control_shortcut_handler(Event evt) {
		boolean rc = false;

		// A case with only an empty statement falls through to the next one, so two keys share a
		// command, e.g. Ctrl-B and key code 31 both run command 1.
		switch (evt.key) {
			case 1:		// Ctrl-A
				eq.highlightAll();
				re_paint();
				rc = true;
				break;
			case 2:		// Ctrl-B
				;
			case 31:
				processCommandID(1);
				rc = true;
				break;
			case 3:		// Ctrl-C
				eqCopy();
				rc = true;
				break;
			case 6:		// Ctrl-F
				;
			case 47:
				processCommandID(7);
				rc = true;
				break;
			case 14:	// Ctrl-N
				eqNew();
				rc = true;
				break;
			case 15:	// Ctrl-O
				eqOpen();
				rc = true;
				break;
			case 16:	// Ctrl-P
				// Shift chooses between two commands, e.g. Ctrl-Shift-P runs command 14 and Ctrl-P
				// command 2.
				processCommandID((evt.shiftDown()) ? 14 : 2);
				rc = true;
				break;
			case 17:	// Ctrl-Q
				if (evt.shiftDown()) {
					processCommandID(8);
				} else {
					eqQuit();
				}
				rc = true;
				break;
			case 18:	// Ctrl-R
				processCommandID((evt.shiftDown()) ? 9 : 10);
				rc = true;
				break;
			case 19:	// Ctrl-S
				eqSave();
				rc = true;
				break;
			case 22:	// Ctrl-V
				eqPaste();
				rc = true;
				break;
			case 24:	// Ctrl-X
				eqCut();
				rc = true;
				break;
			case 26:	// Ctrl-Z
				eqUndo();
				rc = true;
				break;
			case 30:
				processCommandID(2);
				rc = true;
				break;
			case 44:	// ','
				;
			case 60:	// '<'
				processCommandID(88);
				rc = true;
				break;
			case 46:	// '.'
				;
			case 62:	// '>'
				processCommandID(87);
				rc = true;
				break;
			default:
				break;
		}

		return rc;
	}

	/**
	 * 
	 * @see welmefen.editor.EditController#processCommandID(int)
	 */
	public void processCommandID(int cmd) {
		processCommandID(cmd, "");
	}

	/**
	 * 
	 * @see welmefen.editor.EditController#processCommandID(int, char)
	 */
	public void processCommandID(int cmd, char c) {
		processCommandID(cmd, "" + c);
	}
	
	/**
	 * Every command is first handled by ProcessCommand and clears was_loaded; the switch then adds
	 * the frame-level work such as dialogs, clipboard, point size and saves.
	 */
	public void processCommandID(int cmd, String s) {
		ProcessCommand.process(cmd, s, eq, this);
		was_loaded = false;

		Rectangle parent_rect = this.getBounds();
		Rectangle frame_rect;
		
		switch (cmd) {
			// Insert matrix
			case 47:
				if (imatrixf == null) {
					imatrixf = new InsertMatrixFrame(this);
				}
			
				frame_rect = imatrixf.getBounds();
				imatrixf.setLocation(
				parent_rect.x + (parent_rect.width - frame_rect.width) / 2,
				parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				imatrixf.setVisible(true);
				imatrixf.toFront();
				break;

			// Edit Menu
			case 83:
				eqCut();
				break;
			case 84:
				eqCopy();
				break;
			case 85:
				eqPaste();
				break;
			case 86:
				eqUndo();
				break;

			// larger point size
			case 87:
				// Lower index means larger size: from index 4 (24) this goes to 3 (30); at 0 (72)
				// the predecrement gives -1 and is clamped back to 0.
				ptsize = (--ptsize < 0) ? 0 : ptsize;
				eq.setPointSize(sizes[ptsize]);
				re_paint_eq();
				break;
			// smaller point size
			case 88:
				// Goes toward smaller sizes but stops at index 8 (12): from 8 the increment gives
				// 9 and is set back to 8.
				ptsize = (++ptsize > 8) ? 8 : ptsize;
        			eq.setPointSize(sizes[ptsize]);
        			re_paint_eq();
				break;
			// toggle syntax highlighting
			case 89:
				if (syntaxFlag) {
					highlightSyntax(false);
				} else {
					highlightSyntax(true);
				}
				break;
	        // Help
	        case 90:
	        	new HelpFrame(this, "editor/index.htm");
	        	break;
	            
	        // About 
	        case 100:
	        	if (about == null) about = new AboutBox("WebEQ: About");
	        	frame_rect = about.getBounds();
                about.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				about.setVisible(true);
				about.toFront();
	            break;
	            
	        // Applet options
	        case 101:
	            if (aof == null) aof = new AppletOptionFrame(this);
	        	frame_rect = aof.getBounds();
                aof.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				aof.setVisible(true);
				aof.toFront();
	            break;
	            
	        // Image options
	        case 103:
	        	if (iof == null) iof = new ImageOptionFrame(this);
	        	frame_rect = iof.getBounds();
                iof.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				iof.setVisible(true);
				iof.toFront();
	        	break;
	        
	        // MathML options
	        case 104:
	        	if (mof == null) mof = new MathMLExportOptionFrame(this);
	        	frame_rect = mof.getBounds();
                mof.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				mof.setVisible(true);
				mof.toFront();
				break;
	        
	        // Save As Applet Tag
	        case 105:
	        	// A new SaveAs dialog is made on each request and kept in saa, sai or sam so
	        	// writeExportOptions can refresh it.
	        	saa = new SaveAs(this, "Applet Tag", true);
				frame_rect = saa.getBounds();
				saa.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
	        	saa.setVisible(true);
	            break;

	        // Save As MathML Tag
	        case 106:
  	        	sam = new SaveAs(this, "MathML Tag", true);
				frame_rect = sam.getBounds();
				sam.setLocation(
				        parent_rect.x + (parent_rect.width - frame_rect.width) / 2,
                        parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
	        	sam.setVisible(true);
	        	break;

	        // Save As Image Tag (only once the equation was saved as an image)
	        case 107:
        		if (image_name == null) {
        			new AlertBox(this, "You have to save the equation as an image first.").setVisible(true);
        			break;
        		}
	        	sai = new SaveAs(this, "Image Tag", true);
				frame_rect = sai.getBounds();
				sai.setLocation(
                        parent_rect.x + (parent_rect.width - frame_rect.width) / 2,
                        parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
	        	sai.setVisible(true);
	        	break;

	        // Clipboard Window
	        case 108:
	            if (cw == null) cw = new ClipboardWindow(this);
	            try{
				    // The clipboard window shows the current system clipboard text; a clipboard
				    // without text is ignored and the window keeps its old contents.
				    Transferable t = system_clipboard.getContents(this);
				    String temp = (String) t.getTransferData(DataFlavor.stringFlavor);
					cw.setContents(temp);
				} catch (Exception e) {}
	            frame_rect = cw.getBounds();
                cw.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				cw.setVisible(true);
				cw.toFront();
	            break;

	        // Save As Applet (save directly if already saved as applet)
	        case 109:
	        	if (was_loaded && save_as_type == 1) eqSaveAsApplet();
	        	else {
		        	saa = new SaveAs(this, "Applet", false);
					frame_rect = saa.getBounds();
					saa.setLocation(
				        parent_rect.x + (parent_rect.width - frame_rect.width) / 2,
                        parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
		        	saa.setVisible(true);
	        	}
	        	break;
	        
	        // Save As Image (save directly if already saved as image)
	        case 110:
	        	if (was_loaded && save_as_type == 3) eqSaveAsImage();
	        	else {
	        		sai = new SaveAs(this, "Image", false);
					frame_rect = sai.getBounds();
					sai.setLocation(
				        parent_rect.x + (parent_rect.width - frame_rect.width) / 2,
                        parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
	        		sai.setVisible(true);
	        	}
	        	break;
	        
	        // Save As MathML (save directly if already saved as MathML)
	        case 111:
	        	if (was_loaded && save_as_type == 2) eqSaveAsMathML();
	        	else {
  	        		sam = new SaveAs(this, "MathML", false);
					frame_rect = sam.getBounds();
					sam.setLocation(
				        	parent_rect.x + (parent_rect.width - frame_rect.width) / 2,
                        	parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
	        		sam.setVisible(true);
	        	}
	            break;
	            
	        // property frames
	        case 112:
				if (fontpf == null) fontpf = new FontPropFrame(this);				
				frame_rect = fontpf.getBounds();
				fontpf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				fontpf.setVisible(true);
				fontpf.toFront();
				break;
	        case 113:
				if (oppf == null) oppf = new OpPropFrame(this);				
				frame_rect = oppf.getBounds();
				oppf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				oppf.setVisible(true);
				oppf.toFront();
				break;
	        case 114:
				if (matrixpf == null) matrixpf = new MatrixPropFrame(this);			
				frame_rect = matrixpf.getBounds();
				matrixpf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				matrixpf.setVisible(true);
				matrixpf.toFront();
				break;
	        case 115:
				if (layoutpf == null) layoutpf = new LayoutPropFrame(this);			
				frame_rect = layoutpf.getBounds();
				layoutpf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				layoutpf.setVisible(true);
				layoutpf.toFront();
				break;
			// Unlike the other property frames actionpf is never created lazily here; it comes
			// from the constructor and is refreshed before it is shown.
			case 116:
				frame_rect = actionpf.getBounds();
				actionpf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				actionpf.refreshData();
				actionpf.setVisible(true);
				actionpf.toFront();
				break;
	            
	        // Preferences Window
	        case 117:
	        	if (gpf == null) gpf = new GeneralPreferenceFrame(this);
	        	frame_rect = gpf.getBounds();
                gpf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				gpf.setVisible(true);
				gpf.toFront();
	            break;
				
			// toggle action
			case 202:
				// The action box is built under the cursor's parent, inserted like a toolbar box,
				// the cursor moved to its template, and the action frame is shown loaded with that
				// box.
				MAction toggle = Template.makeToggle(eq.getECursor().getParent(), eq);
				insertBoxFromToolbar(toggle);
				goto_template();
				actionpf.updateProperties(toggle);
				frame_rect = actionpf.getBounds();
				actionpf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				actionpf.setVisible(true);
				actionpf.toFront();
				break;
							
			// link action
			case 203:
				MAction link = Template.makeLink(eq.getECursor().getParent(), eq);
				insertBoxFromToolbar(link);
				goto_template();
				actionpf.updateProperties(link);
				frame_rect = actionpf.getBounds();
				actionpf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				actionpf.setVisible(true);
				actionpf.toFront();
				break;
			
			// mouseover action
			case 204:
				MAction mouseover = Template.makeMouseover(eq.getECursor().getParent(), eq);
				insertBoxFromToolbar(mouseover);
				goto_template();
				actionpf.updateProperties(mouseover);
				frame_rect = actionpf.getBounds();
				actionpf.setLocation(parent_rect.x + (parent_rect.width - frame_rect.width) / 2, parent_rect.y + (parent_rect.height - frame_rect.height) / 2);
				actionpf.setVisible(true);
				actionpf.toFront();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Reads the preferences file as 16 lines in the same fixed order that writeExportOptions
	 * writes them. Any failure, including a missing file, is ignored; fields read before the
	 * failure keep their new values and the rest keep the defaults.
	 */
	private void readExportOptions() {
    	if (prefs_path != null){
			try {
				/* Open the file. */
				DataInputStream reader = new DataInputStream(new FileInputStream(prefs_path + ".editorrc"));
				app_pt_size = Integer.parseInt(reader.readLine());
				webeq_url = reader.readLine();
				doc_url = reader.readLine();
				backcolor_str = reader.readLine();
				forecolor_str = reader.readLine();
				image_type = reader.readLine();
				image_dir = reader.readLine();
				image_base = reader.readLine();
				image_width = reader.readLine();
				image_height = reader.readLine();
				image_url = reader.readLine();
				// The boolean lines are true only for exactly "true".
				mathml_content = ((reader.readLine()).equals("true")) ? true : false;
				use_namespace = ((reader.readLine()).equals("true")) ? true : false;
				namespace_prefix = reader.readLine();
				toolbar_name = reader.readLine();
				toolbar_configfile = reader.readLine();
			} catch (FileNotFoundException fe) {
				// ignore
			} catch (java.lang.Exception e) {
				// ignore
			}
		}	
	}	
	
	/**
	 * Without a preferences directory a modal error dialog is shown and nothing is written;
	 * otherwise every option is written one per line, with booleans as "true" or "false".
	 */
	private void writeExportOptions() {
		if (prefs_path == null) { 	// couldn't create preference directory
			final Dialog dialog = new Dialog(this, "Error", true);
			dialog.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 18));
			Component z = new Label("Can't create preference directory," +
				      				"\npreferences can't be saved.");
			z.setForeground(Color.red);
			dialog.add(z);
			dialog.addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					dialog.setVisible(false);
					dialog.dispose();
				}
			});
			Rectangle r = getBounds();
			dialog.setLocation(r.x + r.width / 2, r.y + r.height / 2);
			dialog.pack();
			dialog.show();
		} else{
			
			/* Write the file. */

			try {
				/* Open the file. */
				DataOutputStream writer = new DataOutputStream(new FileOutputStream(prefs_path + ".editorrc"));
				
				writer.writeBytes("" + app_pt_size + "\n");
				writer.writeBytes(webeq_url + "\n");
				writer.writeBytes(doc_url + "\n");
				writer.writeBytes(backcolor_str + "\n");
				writer.writeBytes(forecolor_str + "\n");
				writer.writeBytes(image_type + "\n");
				writer.writeBytes(image_dir + "\n");
				writer.writeBytes(image_base + "\n");
				writer.writeBytes(image_width + "\n");
				writer.writeBytes(image_height + "\n");
				writer.writeBytes(image_url + "\n");
				writer.writeBytes("" +  mathml_content + "\n");
				writer.writeBytes("" +  use_namespace + "\n");
				writer.writeBytes(namespace_prefix + "\n");
				writer.writeBytes("" +  toolbar_name + "\n");
				writer.writeBytes("" + toolbar_configfile + "\n");
				writer.flush();
				writer.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		
		// Open SaveAs dialogs are refreshed whether or not the write succeeded.
		if (saa != null) saa.refresh();
		if (sai != null) sai.refresh();
		if (sam != null) sam.refresh();
	}

	/**
	 * Each setter stores its options and saves the whole preferences file at once.
	 */
	public void setAppletOptions(int appsize, String weburl, String docurl, String backcolor, String forecolor) {
		this.app_pt_size = appsize;
		this.webeq_url = weburl;
		this.doc_url = docurl;
		this.backcolor_str = backcolor;
		this.forecolor_str = forecolor;
		
		writeExportOptions();
	}
	/**
	 * @param format java.lang.String
	 * @param dir java.lang.String
	 * @param base java.lang.String
	 */
	public void setImageOptions(String format, String dir, String base) {
		this.image_type = format;
		this.image_dir = dir;
		this.image_base = base;
		
		writeExportOptions();
	}
	
	/**
	 * Sets Image tag Options
	 * @param wid java.lang.String
	 * @param hght java.lang.String
	 * @param url java.lang.String
	 */
	public void setImageTagOptions(String wid, String hght, String url) {
		this.image_width = wid;
		this.image_height = hght;
		this.image_url = url;
		
		writeExportOptions();
	}
	
	public int getAppletPtSize(boolean def) {
		return (def) ? default_app_pt_size : app_pt_size;
	}
	public String getBackColor(boolean def) {
		return (def) ? default_backcolor_str : backcolor_str;
	}
	public String getDocURL(boolean def) {
		return (def) ? default_doc_url : doc_url;
	}
	public String getForeColor(boolean def) {
		return (def) ? default_forecolor_str : forecolor_str;
	}
	public String getImageBase(boolean def) {
		return (def) ? default_image_base : image_base;
	}
	public String getImageDir(boolean def) {
		return (def) ? default_image_dir : image_dir;
	}	
	public String getImageURL(boolean def) {
		return (def) ? default_image_url : image_url;
	}	
	public String getImageHeight(boolean def) {
		return (def) ? default_image_height : image_height;
	}
	public String getImageWidth(boolean def) {
		return (def) ? default_image_width : image_width;
	}	
	public String getWebEQURL(boolean def) {
		return (def) ? default_webeq_url : webeq_url;
	}
	public String getImageType(boolean def) {
		return (def) ? default_image_type : image_type;
	}
	/**
	 * @return java.lang.String
	 */
	public String getImageName() {
		return image_name;
	}
   /**
    * Rebuilds the toolbar when the name changes or is "custom", since a custom file may have
    * changed even if the name didn't.
    */
   public void setGeneralPreferences(String toolbar_id, String config_file) {
   
		int startOver = 0;
		if (!toolbar_name.equals(toolbar_id) || toolbar_name.equals("custom")) startOver = 1;
		toolbar_name = toolbar_id;
		toolbar_configfile = config_file;

		if (startOver == 1) {
			// The old toolbar is removed and cleared, a new one is built from the new settings and
			// added at index 0 so it stays the first row above the status line.
			remove(tb);
			tb.clear();

			tb = new ConfigToolbar(this, this, mycolordark);
			addMouseListener(tb);
		
			configureToolbar();
		
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(tb, gbc, 0);			
		
			doLayout();
			tb.doLayout();			
			tb.repaint();			
		}
		
		// don't write if config file was non-standard and standard toolbar used as a default
		if (!config_toolbar_wrong) writeExportOptions();
	}
	/**
	 * @return java.lang.String
	 * @param def boolean
	 */
	public String getToolbarName(boolean def) {
		return (def) ? default_toolbar_name : toolbar_name;
	}
	/**
	 * @return java.lang.String
	 * @param def boolean
	 */
	public String getToolbarConfigFile(boolean def) {
		return (def) ? default_toolbar_configfile : toolbar_configfile;
	}
	public void setMathMLOptions(boolean cont, boolean ns, String nsurl) {
		this.mathml_content = cont;
		this.use_namespace = ns;
		this.namespace_prefix = nsurl;
		
		writeExportOptions();
	}
	public boolean getUseMathMLContent(boolean def) {
		return (def) ? default_mathml_content : mathml_content;
	}
	public boolean getUseNamespace(boolean def) {
		return (def) ? default_use_namespace : use_namespace;
	}
	public String getNamespacePrefix(boolean def) {
		return (def) ? default_namespace_prefix : namespace_prefix;
	}
	/**
	 * @return java.lang.String
	 */
	public String getPrefPath() {
		return prefs_path;
	}
}
