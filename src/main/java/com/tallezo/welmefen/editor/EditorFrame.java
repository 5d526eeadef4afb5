package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.action.Message;
import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.constants.AttributeConstants;
import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.constants.TNormalizationException;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.jpeg.Jpeg;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.parser.mathml.P2CConverter;
import com.tallezo.welmefen.parser.mathml.P2CConverterException;
import com.tallezo.welmefen.parser.mathml.ParseException;
import com.tallezo.welmefen.png.PNGEncoder;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.schema.MRow;
import com.tallezo.welmefen.schema.MTable;
import com.tallezo.welmefen.schema.MTd;
import com.tallezo.welmefen.schema.MTr;
import com.tallezo.welmefen.util.AlertBox;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.HelpFrame;
import com.tallezo.welmefen.util.OutputHandler;
import com.tallezo.welmefen.util.Paths;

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
import java.util.Enumeration;
import java.util.Vector;

/**
 * The frame passes itself as the owner of each dialog and property frame it opens. As
 * ClipboardOwner it is told when another program takes the system clipboard.
 */
public class EditorFrame extends Frame implements EditController, AttributeConstants, CommandIDConstants,
		ClipboardOwner, ConfigCallback {
	/**
	 * Created on the first eqNewCallback, which adds it to the layout; every later EEquation is
	 * placed inside it.
	 */
	public ScrollPane scrollpane = null;
	public Editor editor = null;
	/**
	 * When the array has an element, init loads argv[0] as a file at start-up.
	 */
	public String[] argv = null;
	public Applet applet = null;

	/**
	 * Light grey used as the background of the frame, the prompt and status lines, and the error
	 * windows.
	 */
	public final static Color mycolor = new Color(0xc1, 0xc1, 0xc1);
	/**
	 * Darker grey handed to each ConfigToolbar that gets built.
	 */
	public final static Color mycolordark = new Color(0x9c, 0x9c, 0x9c);
	/**
	 * Given this frame and argv in init; the same handler is passed to the parser and to each
	 * EEquation that eq_init creates.
	 */
	protected Handler handler = new Handler();
	/**
	 * Loaded by class name in init and left null if the class cannot be instantiated.
	 */
	private Parser parser = null;
	private SymbolPaletteFrame spf;
	private AboutBox about;
	private AppletOptionFrame aof;
	private ImageOptionFrame iof;
	private MathMLExportOptionFrame mof;
	private ClipboardWindow cw;
	private GeneralPreferenceFrame gpf;
	private InsertMatrixFrame imatrixf;

	/**
	 * Rescanned from eq.root on each update_properties call; the result is pushed to the menu and
	 * to all five property frames.
	 */
	SelectionAttributes sAttribs = new SelectionAttributes();

	/**
	 * The property frames are built in the constructor because update_properties calls
	 * updateProperties on each of them with no null check, and it first runs during init.
	 */
	protected FontPropFrame fontpf;
	protected OpPropFrame oppf;
	protected LayoutPropFrame layoutpf;
	protected MatrixPropFrame matrixpf;
	protected ActionPropFrame actionpf;
	/**
	 * Kept in fields so that writeExportOptions can refresh any open SaveAs dialog after the
	 * options change.
	 */
	private SaveAs saa, sai, sam;

	/**
	 * Records which action is waiting on an AreYouSure dialog (0 new, 1 open, 2 quit); the dialog
	 * reads it back through getCallback.
	 */
	private int callback;
	/**
	 * True once the equation is tied to a file on disk, either by loading or by saving. Together
	 * with save_as_type it lets a repeat save in the same format skip the file dialog.
	 * processCommandID sets it back to false.
	 */
	private boolean was_loaded;
	private String cur_filename;
	private String cur_directory;
	/**
	 * Index into sizes rather than a point size; the start value 4 selects 24.
	 */
	int ptsize;
	// available point sizes
	int sizes[] = { 72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8 };
	private File temp;
	/**
	 * Set by configureToolbar when a custom toolbar file cannot be read; setGeneralPreferences
	 * then skips writing the options, so the failed choice does not reach .editorrc.
	 */
	private boolean config_toolbar_wrong = false;

	/**
	 * Static, so the value read from .editorrc lasts for the whole process. It is passed to
	 * HelpFrame in init and filled from HelpFrame.path in eqQuit when still null.
	 */
	static String helpPath = null;
	/**
	 * Source for eqPaste, which pastes only from this Box and never from the text placed on the
	 * system clipboard.
	 */
	private Box clipboard;
	/**
	 * Receives the string form of every cut or copy, with templates already turned into visible
	 * placeholders by convertTemplates.
	 */
	private java.awt.datatransfer.Clipboard system_clipboard = null;
	// default input handler
	private InputHandler ih = null;
	/**
	 * editorfont becomes the frame font in ui_init; menufont is passed to the menu bar.
	 */
	Font editorfont, menufont;

	private EditorMenu menubar;

	private StatuslinePanel statusline;
	private ConfigToolbar tb;
	private PromptLine promptline;

	/**
	 * Class names of the cursor box's parent before and after the latest update_menu call; the
	 * menu bar receives both, so it can react to the cursor moving into a different kind of
	 * element.
	 */
	private String current_parent, prev_parent;
	protected EEquation eq;
	/**
	 * While true, eq.root is a copy of the tree made for syntax highlighting and safeRoot holds
	 * the real root; every path that edits or exports must restore safeRoot first.
	 */
	boolean syntaxFlag;
	Box safeRoot;

	/**
	 * Format of the last save: 0 never saved, 1 applet, 2 MathML, 3 image. It picks the branch in
	 * eqSaveAs.
	 */
	private int save_as_type;
	/**
	 * Each default_* value is what the matching getter returns when def is true, so the options
	 * dialogs can offer a reset; the live field starts from it and may be replaced by
	 * readExportOptions.
	 */
	private final int default_app_pt_size = 18;
	private final String default_webeq_url = "./";
	private final String default_doc_url = "./";
	private final String default_backcolor_str = "#ffffff";
	private final String default_forecolor_str = "#000000";
	private int app_pt_size;
	private String webeq_url;
	private String doc_url;
	private String backcolor_str;
	private String forecolor_str;
	private final String default_image_type = "PNG";
	private final String default_image_dir = "";
	private final String default_image_base = "Image";
	/**
	 * Not final, unlike the other defaults: eqSaveAsImage overwrites both with the size of the
	 * last saved image, so the image-tag defaults follow that size.
	 */
	private String default_image_width = "";
	private String default_image_height = "";
	private final String default_image_url = "images/";
	private String image_type;
	private String image_dir;
	private String image_base;
	private String image_width;
	private String image_height;
	private String image_url;
	/**
	 * Null until an image has been saved; eqCopyAsImage and command 107 refuse to build an image
	 * tag before then.
	 */
	private String image_name;
	private final boolean default_mathml_content = false;
	private final boolean default_use_namespace = false;
	private final String default_namespace_prefix = "m:";
	private boolean mathml_content;
	private boolean use_namespace;
	private String namespace_prefix;
	/**
	 * Key into ConfigToolbarParser.dictionary; configureToolbar treats "custom" and "#websafe"
	 * specially.
	 */
	private String default_toolbar_name = "#standard";
	private String default_toolbar_configfile = "";
	private String toolbar_name;
	private String toolbar_configfile;

	/**
	 * Every option is set to its default before init runs, so that readExportOptions inside init
	 * can overwrite them. The five property frames must exist before init too, because the first
	 * repaint calls updateProperties on them.
	 */
	public EditorFrame(String[] argv, Editor editor) {
		was_loaded = false;
		cur_filename = "";
		cur_directory = "";
		ptsize = 4;
		this.editor = editor;
		this.argv = argv;
		syntaxFlag = false;
		save_as_type = 0;
		app_pt_size = default_app_pt_size;
		webeq_url = default_webeq_url;
		doc_url = default_doc_url;
		backcolor_str = default_backcolor_str;
		forecolor_str = default_forecolor_str;
		image_type = default_image_type;
		image_dir = default_image_dir;
		image_base = default_image_base;
		image_width = default_image_width;
		image_height = default_image_height;
		image_url = default_image_url;
		mathml_content = default_mathml_content;
		use_namespace = default_use_namespace;
		namespace_prefix = default_namespace_prefix;
		toolbar_name = default_toolbar_name;
		toolbar_configfile = default_toolbar_configfile;
		current_parent = prev_parent = "";
		editorfont = new Font("Courier", Font.PLAIN, 12);
		menufont = new Font("dialog", Font.PLAIN, 14);
		actionpf = new ActionPropFrame(this);
		fontpf = new FontPropFrame(this);
		oppf = new OpPropFrame(this);
		layoutpf = new LayoutPropFrame(this);
		matrixpf = new MatrixPropFrame(this);
		init();
		// Gives the new canvas keyboard focus, so typing goes to the input handler at once.
		eq.requestFocus();
	}

	/**
	 * One-shot init.
	 */
	public void init() {
		// Must come first: the parser and each EEquation are built with this handler.
		handler.setParameters(this, argv);

		// Runs before ui_init because configureToolbar reads toolbar_name and toolbar_configfile,
		// which this call may set.
		readExportOptions(); // ensures toolbar choice, etc. is set
		if(helpPath != null) {
			HelpFrame.setPath(helpPath);
		}
		// Creates the menu bar, toolbar, status line and prompt line; eqNewCallback adds the last
		// three to the frame and calls the menu bar, so they must exist before eqNew.
		ui_init();
		FontBroker.initialize(true);

		clipboard = null;
		// Fetched before eqNew, because eqNewCallback clears the system clipboard through this
		// reference.
		system_clipboard = getToolkit().getSystemClipboard();
		try {
			// The MathML parser is loaded by name. If instantiation or access fails, the exception
			// is printed and start-up goes on with parser null. If the class is missing, init
			// returns before any equation exists.
			String parserClass = "com.tallezo.welmefen.parser.mathml.mathml";
			Class pcl = Class.forName(parserClass);
			parser = (Parser) pcl.newInstance();
			parser.init(handler);
		} catch (InstantiationException e) {
			System.out.println(e);
		} catch (IllegalAccessException e) {
			System.out.println(e);
		} catch (ClassNotFoundException e) {
			System.out.println(e);
			return;
		}
		// eq is still null here, so eqNew goes straight to eqNewCallback, which lays out the
		// window parts once and builds an empty equation.
		eqNew();

		if (argv == null)
			return;
		// A first argument replaces the empty equation with the loaded file; any exception from
		// the repaint is ignored here.
		if (argv.length > 0) {
			cur_filename = argv[0];
			eq_load(cur_filename);
			layout();
			try {
				re_paint();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * An equation with unsaved changes (tainted) is not dropped at once: AreYouSure is shown with
	 * callback 0 and decides whether eqNewCallback runs. The dialog is centred on the frame; a
	 * frame at x 100 with width 660 and a dialog 300 wide puts the dialog at x 100 + 180 = 280.
	 */
	public void eqNew() {
		if (eq != null && eq.isTainted()) {
			callback = 0;
			AreYouSure dlg = new AreYouSure(this, callback);
			Rectangle r1 = getBounds();
			Rectangle r2 = dlg.getBounds();
			dlg.setLocation(r1.x + (r1.width - r2.width) / 2,
					r1.y + (r1.height - r2.height) / 2);
			dlg.setVisible(true);
		} else {
			eqNewCallback();
		}
	}

	/**
	 * Starts a blank document. Both clipboards are cleared, paste and undo are disabled, and the
	 * file identity is forgotten, so the next save must ask for a file name. The system clipboard
	 * gets an empty string with this frame as owner.
	 */
	public void eqNewCallback() {
		clipboard = null;
		system_clipboard.setContents(new StringSelection(
				""), this);
		menubar.disablePasteMenu();
		menubar.disableUndoMenu();
		image_name = null;
		cur_filename = "";
		was_loaded = false; // new file, so can only save as a new filename
		// first time in lay out the window parts
		if (eq == null) {
			// One constraints object is reused for all four rows. gridwidth stays REMAINDER, so
			// each part takes a full row of its own: toolbar, status line, then the scroll pane,
			// which alone gets weight 1 and takes the spare space, and last the prompt line.
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = gbc.NORTHWEST;
			gbc.fill = gbc.HORIZONTAL;

			/* tool bar (1 row) */
			gbc.weighty = 0.;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(tb, gbc);

			/* status line (1 row) */
			gbc.weighty = 0.;
			add(statusline, gbc);

			/* scrollpane */
			gbc.weightx = 1.;
			gbc.weighty = 1.;
			gbc.fill = gbc.BOTH;
			scrollpane = new ScrollPane();
			scrollpane.setBackground(Color.white);
			add(scrollpane, gbc);

			gbc.weightx = 0.;
			gbc.weighty = 0.;
			gbc.anchor = gbc.SOUTH;
			gbc.fill = gbc.HORIZONTAL;
			add(promptline, gbc);
		}
		// eq_init builds a fresh EEquation. An empty MRow goes under the root as its only child
		// and the cursor is placed in it; update_menu reads eq.root.getChild(0), so the root must
		// always have this child.
		eq_init();
		MRow root_row = new MRow(eq.root);
		eq.root.addChild(root_row);
		Cursor c = new Cursor(root_row);
		c.setEEquation(eq);
		eq.setCursor(c);
		// A ScrollPane holds a single child, so adding the new canvas replaces the previous one.
		scrollpane.add(eq);
		validate();
		re_paint();
		eq.requestFocus();
	}

	/**
	 * Same guard as eqNew, but callback 1 tells AreYouSure to continue with eqOpenCallback.
	 */
	public void eqOpen() {
		if (eq != null && eq.isTainted()) {
			callback = 1;
			AreYouSure dlg = new AreYouSure(this, callback);
			Rectangle r1 = getBounds();
			Rectangle r2 = dlg.getBounds();
			dlg.setLocation(r1.x + (r1.width - r2.width) / 2,
					r1.y + (r1.height - r2.height) / 2);
			dlg.setVisible(true);
		} else {
			eqOpenCallback();
		}
	}

	/**
	 * Asks for a file and loads it in place of the current equation. The directory starts as the
	 * working directory and afterwards as the last one used.
	 */
	public void eqOpenCallback() {
		FileDialog fd = new FileDialog(this, "WebEQ: Open", FileDialog.LOAD);
		if (cur_directory == "") {
			cur_directory = System.getProperty("user.dir");
		}
		fd.setDirectory(cur_directory);
		fd.setFile(cur_filename);
		// A null directory or file name after the modal dialog closes means the user cancelled,
		// and nothing changes.
		fd.setVisible(true); // blocks until user selects
		if (fd.getDirectory() == null || fd.getFile() == null) {
			System.out.println("no file specified");
			return;
		}
		cur_filename = fd.getFile();
		if (cur_filename.endsWith(".*.*")) {
			fd.setFile(cur_filename.substring(0, cur_filename.length() - 4));
		}

		cur_directory = fd.getDirectory();
		// The path is the dialog's directory joined directly to the file name.
		eq_load(cur_directory + cur_filename);
		layout();
		// A failure while painting the loaded tree is reported as an invalid MathML file, and the
		// editor falls back to a new empty equation.
		try {
			re_paint();
		} catch (Exception ex) {
			OutputHandler outhand = new OutputHandler(mycolor,
					"WebEQ: Editor Error");
			outhand.setSize(400, 150);
			outhand.println("WebEQ Editor ERROR:");
			outhand
					.println("The file '"
							+ cur_filename
							+ "' did not contain a valid MathML expression.");
			outhand.println("This file was not opened.");
			outhand.setVisible(true);
			eqNewCallback();
		}
		eq.requestFocus();
	}

	public void eqUndo() {
		eq.undo();
		re_paint();
	}

	/**
	 * Delegates to eqSaveAs, so a plain save uses the format of the last save, or asks for one
	 * when the equation was never saved.
	 */
	public void eqSave() {
		eqSaveAs();
	}

	/**
	 * Format 0 opens EqSaveFrame so the user can choose a format; the other values go straight to
	 * their save method.
	 */
	public void eqSaveAs() {
		int i = getSaveType();
		switch (i) {
		case 1: // applet params
			eqSaveAsApplet();
			break;
		case 2: // MathML
			eqSaveAsMathML();
			break;
		case 3: // Image
			eqSaveAsImage();
			break;
		default: // no equation format yet defined
			EqSaveFrame saveDialog = new EqSaveFrame(this);
			Rectangle r1 = getBounds();
			Rectangle r2 = saveDialog.getBounds();
			saveDialog.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			saveDialog.setVisible(true);
			saveDialog.toFront();
		}
	}

	/**
	 * Writes the applet tag from getAppletTags to a file. Saving is refused while unfilled
	 * templates remain.
	 */
	public void eqSaveAsApplet() {
		if (eq.root.hasTemplates()) {
			showTemplateWarning();
			return;
		}
		// The file dialog is skipped only when the equation was last loaded or saved in applet
		// format; otherwise the user picks a name, with the current directory and name as the
		// starting point.
		if (!was_loaded || (save_as_type != 1)) {
			FileDialog fd = new FileDialog(this, "Save As Applet",
					FileDialog.SAVE);
			if (cur_directory.length() > 0) {
				fd.setDirectory(cur_directory);
			} else {
				fd.setDirectory(System.getProperty("user.dir"));
			}
			if (cur_filename.length() > 0) {
				fd.setFile(cur_filename);
			}
			fd.setVisible(true);
			if (fd.getDirectory() == null || fd.getFile() == null) {
				return;
			}
			cur_filename = fd.getFile();
			if (cur_filename.endsWith(".*.*")) {
				fd.setFile(cur_filename.substring(0, cur_filename.length() - 4));
			}
			cur_directory = fd.getDirectory();
		}
		// write output
		OutputHandler outputHand = new OutputHandler(cur_directory
				+ cur_filename);
		outputHand.println(getAppletTags());
		outputHand.close();
		// After writing, the equation is marked clean, tied to the file as an applet save, and the
		// save menu is relabelled, so the next plain save writes here without a dialog.
		setPromptString("Saved as: " + cur_directory + cur_filename);
		eq.setTainted(false);
		was_loaded = true;
		save_as_type = 1;
		menubar.enableSaveMenu();
		menubar.updateSaveMenu("Applet");
		update_all();
	}

	/**
	 * Renders the equation into an offscreen image and writes it as JPEG or PNG. The dialog
	 * proposes image_base plus ".jpg" or ".png"; any image_type other than "JPEG" gets the PNG
	 * dialog. The chosen folder becomes both image_dir and cur_directory.
	 */
	public void eqSaveAsImage() {
		if (!was_loaded || (save_as_type != 3)) {
			FileDialog fd;
			if (image_type.equals("JPEG")) {
				fd = new FileDialog(this, "WebEQ: Save as JPEG",
						FileDialog.SAVE);
				fd.setFile(image_base + ".jpg");
			} else { // assume "PNG"
				fd = new FileDialog(this, "WebEQ: Save as PNG", FileDialog.SAVE);
				fd.setFile(image_base + ".png");
			}
			if (image_dir.length() > 0) {
				fd.setDirectory(image_dir);
			} else {
				fd.setDirectory(System.getProperty("user.dir"));
			}
			fd.setVisible(true); // blocks until user selects
			if (fd.getDirectory() == null || fd.getFile() == null) {
				return;
			}
			image_name = fd.getFile();
			cur_filename = image_name;
			image_dir = fd.getDirectory();
			cur_directory = image_dir;
		}
		// Top alignment and the background colour of the root's first child are set for this
		// render. The canvas background is put back right after redraw, so only the rendered face
		// uses the equation's own colour.
		eq.setVAlign("top");
		Color edit_back = eq.root.getChild(0).resolveColor(81);
		Color old_back = eq.getBackground();
		eq.initBG(edit_back);
		eq.root.layout();
		eq.redraw();
		eq.initBG(old_back);

		// get image size
		int wd = eq.root.getWidth() + 1;
		int ht = eq.root.getHeight() + 1;
		if (!eq.breaks.isEmpty()) {
			ht += eq.offsety; // adds room for translation of face
			// get width of broken eq
			int tempwd = wd;
			wd = 0;
			int prev_int = 0;
			int int_span = 0;
			Enumeration e = eq.breaks.elements();
			while (e.hasMoreElements()) {
				int int_new = ((Integer) e.nextElement()).intValue();
				if (int_new < 0) {
					int_new *= -1;
				}
				if (wd < int_new - prev_int) {
					wd = int_new - prev_int;
				}
				prev_int = int_new;
			}
			if (wd < tempwd - prev_int) {
				wd = tempwd - prev_int;
			}
		}
		// need room around the equation
		wd += 2 * eq.padding;
		ht += 2 * eq.padding;

		// set defaults to current sizes:
		default_image_width = "" + wd;
		default_image_height = "" + ht;
		image_width = default_image_width;
		image_height = default_image_height;

		// The image comes from the handler's component. The fill runs 10 pixels past the edges,
		// and the face is drawn offset by the padding. A drawing error is only printed, and the
		// file is still written.
		Image eq_image = eq.getHandler().getComponent().createImage(wd,
				ht);
		Graphics g = eq_image.getGraphics();
		g.setColor(edit_back);
		g.fillRect(0, 0, wd + 10, ht + 10);
		g.setColor(Color.black);
		try {
			g.drawImage(eq.getFace(), eq.padding, eq.padding, handler
					.getImageObserver());
		} catch (Exception ex) {
			System.out
					.println("graphics error while attempting to save equation image");
		}

		// save image
		if (image_type.equals("JPEG")) {
			Jpeg the_out = new Jpeg(eq_image, cur_directory + image_name, 90, 1);
		} else if (image_type.equals("PNG")) {
			PNGEncoder encoder = new PNGEncoder(eq_image);
			encoder.write(cur_directory + image_name);
		}

		// fix up panel
		eq.setVAlign("edit");
		eq.root.layout();
		eq.redraw();
		setPromptString("Saved as: " + cur_directory + cur_filename);
		eq.setTainted(false);
		was_loaded = true;
		save_as_type = 3;
		menubar.enableSaveMenu();
		menubar.updateSaveMenu("Image");
		update_all();
	}

	/**
	 * Writes getMathMLTags for the whole root. isCopy is false, so content MathML is produced when
	 * that option is on. The dialog and bookkeeping follow eqSaveAsApplet with type 2.
	 */
	public void eqSaveAsMathML() {
		if (eq.root.hasTemplates()) {
			showTemplateWarning();
			return;
		}
		if (!was_loaded || (save_as_type != 2)) {
			FileDialog fd = new FileDialog(this, "Save As MathML",
					FileDialog.SAVE);
			if (cur_directory.length() > 0) {
				fd.setDirectory(cur_directory);
			} else {
				fd.setDirectory(System.getProperty("user.dir"));
			}
			if (cur_filename.length() > 0) {
				fd.setFile(cur_filename);
			}
			fd.setVisible(true);
			if (fd.getDirectory() == null || fd.getFile() == null) {
				return;
			}
			cur_filename = fd.getFile();
			if (cur_filename.endsWith(".*.*")) {
				fd.setFile(cur_filename.substring(0, cur_filename.length() - 4));
			}
			cur_directory = fd.getDirectory();
		}
		OutputHandler outputHand = new OutputHandler(cur_directory
				+ cur_filename);
		outputHand.println(getMathMLTags(eq.root, false));
		outputHand.close();
		setPromptString("Saved as: " + cur_directory + cur_filename);
		eq.setTainted(false);
		was_loaded = true;
		save_as_type = 2;
		menubar.enableSaveMenu();
		menubar.updateSaveMenu("MathML");
		update_all();
	}

	/**
	 * Places a copy of the whole equation in the internal clipboard for pasting, and the applet
	 * tag, with templates shown as squares, on the system clipboard. The clipboard window is
	 * created here if needed; eqCopyAsMathML only updates it when it already exists.
	 */
	public void eqCopyAsApplet() {
		clipboard = eq.root.getCopy();
		menubar.enablePasteMenu();
		String tempString = convertTemplates(getAppletTags());
		StringSelection ss = new StringSelection(tempString);
		system_clipboard.setContents(ss, this);

		if (cw != null) {
			cw.setContents(tempString);
		} else {
			cw = new ClipboardWindow(this);
			cw.setContents(tempString);
		}
	}

	/**
	 * Builds an img tag for the last saved image and puts it on the system clipboard. With
	 * image_url "images/", name "Image.png" and size 120 by 40 this gives <img
	 * src="images/Image.png" width="120" height="40">. The internal clipboard is left unchanged.
	 */
	public void eqCopyAsImage() {
		if (image_name == null) {
			(new AlertBox(this, "You have to save the "
					+ "equation as an image first.")).setVisible(true);
		} else {
			// A missing slash is added to the stored image_url itself, so the change lasts for
			// later tags and for the saved options.
			if (!image_url.endsWith("/"))
				image_url += "/";
			String tempString = "<img src=\"" + image_url + image_name
					+ "\" width=\"" + image_width + "\" height=\""
					+ image_height + "\">";
			StringSelection ss = new StringSelection(tempString);
			system_clipboard.setContents(ss, this);
			if (cw != null) {
				cw.setContents(tempString);
			}
		}
	}

	public void eqCopyAsMathML() {
		clipboard = eq.root.getCopy();
		menubar.enablePasteMenu();
		String tempString = convertTemplates(getMathMLTags(eq.root, false));
		StringSelection ss = new StringSelection(tempString);
		system_clipboard.setContents(ss, this);

		if (cw != null) {
			cw.setContents(tempString);
		}
	}

	/**
	 * When no help path is known yet, the one HelpFrame has found is taken and saved with the
	 * other options before the tainted check, so it is kept even if quitting is then cancelled.
	 */
	public void eqQuit() {
		if (helpPath == null) {
			helpPath = HelpFrame.path;
			if(helpPath != null) {
				writeExportOptions();
			}
		}
		// An unsaved equation goes through AreYouSure with callback 2; otherwise the process exits
		// at once.
		if (eq != null && eq.isTainted()) {
			callback = 2;
			AreYouSure dlg = new AreYouSure(this, callback);
			Rectangle r1 = getBounds();
			Rectangle r2 = dlg.getBounds();
			dlg.setLocation(r1.x + (r1.width - r2.width) / 2,
					r1.y + (r1.height - r2.height) / 2);
			dlg.setVisible(true);
			dlg.toFront();
		} else {
			eqQuitCallback();
		}
	}

	public void eqQuitCallback() {
		System.exit(0);
	}

	/**
	 * Cuts the selection into both clipboards and repairs the tree. Undo information is stored
	 * first, so the cut can be undone. cutSelected returns null when nothing is selected.
	 */
	public void eqCut() {
		eq.storeUndoInfo();
		Box b = eq.root.cutSelected();
		if (b != null) {
			// clear the selection left after the cut
			eq.root.clearSelection();
			b.clearSelection();

			/*
			 * only need to put MathML tags around equation if the entire
			 * expression is to be put on the clip board
			 */
			String tempString;
			// The removed part is wrapped in a math element, with a two-space indent for its
			// content, only when its parent is the top-level box and is now empty, meaning the
			// whole expression was cut.
			if ((b.getParent().getParent() == null)
					&& (b.getParent().getNumChildren() == 0)) {
				StringBuffer tempBuff = new StringBuffer();
				tempBuff.append("<math>\n");
				tempBuff.append(getMathMLTags("  ", b, true));
				tempBuff.append("</math>");
				tempString = tempBuff.toString();
			} else {
				tempString = getMathMLTags(b, true);
			}

			tempString = convertTemplates(tempString);
			StringSelection ss = new StringSelection(tempString);
			system_clipboard.setContents(ss, this);
			menubar.enablePasteMenu();

			// The internal clipboard keeps the removed box itself. Its templates are unregistered,
			// and the needed placeholders are put back into the tree.
			clipboard = b;
			eq.recursiveRmTemplate(b);
			Box currentbox = eq.insertNecessaryTemplates(b);
			// The cursor target is chosen in order: a newly inserted template, then the previous
			// sibling (box_id - 1), then the sibling now at the cut position, then the parent.
			// Landing on a table row tunnels into it.
			if (currentbox == null) {
				currentbox = b.getParent().getChild(b.box_id - 1);
			}
			if (currentbox == null) {
				currentbox = b.getParent().getChild(b.box_id);
			}
			if (currentbox == null) {
				currentbox = b.getParent();
			}
			eq.getECursor().setBox(currentbox);
			if (currentbox instanceof MTr) {
				eq.getECursor().tunnel();
			}
			eq.mergeBoxes();
			// When the cut started at the first child, the cursor goes to the start of box 0;
			// otherwise it tunnels into the chosen box.
			if (b.box_id == 0) {
				eq.getECursor().setInBox(0);
				eq.getECursor().setAtBegin(true);
			} else {
				eq.getECursor().tunnel();
			}
		} else { // no selection
			// so the user can cut one character at a time
			clipboard = eq.getECursor().getBox();
			eq.getECursor().delete();
		}
		re_paint();
	}

	/**
	 * Paste is enabled before anything is copied, and an empty selection falls back to a copy of
	 * the box at the cursor. The clipboard keeps a Box and the system clipboard gets its MathML
	 * with templates shown as squares.
	 */
	public void eqCopy() {
		menubar.enablePasteMenu();
		Box savedbox = eq.root.copySelected();
		if (savedbox != null) {
			clipboard = savedbox;
			String tempString = convertTemplates(getMathMLTags(savedbox, true));
			StringSelection ss = new StringSelection(tempString);
			system_clipboard.setContents(ss, this);
		} else {
			clipboard = eq.getECursor().getBox().getCopy();
			String tempString = convertTemplates(getMathMLTags(eq.getECursor()
					.getBox().getCopy(), true));
			StringSelection ss = new StringSelection(tempString);
			system_clipboard.setContents(ss, this);
		}
	}

	/**
	 * Pastes only from the internal clipboard; if it is null nothing happens, not even an undo
	 * entry. A selection is deleted first and should_cut becomes false, which changes how a table
	 * is merged below.
	 */
	public void eqPaste() {
		boolean should_cut = true;
		boolean pasted = true;
		if (clipboard != null) {
			eq.storeUndoInfo();
			if (eq.haveSelection) {
				eq.getECursor().backSpace();
				should_cut = false;
			}
			eq.splitBox();
			// Outside tables, a box of exactly class Box is unwrapped to its first child. When
			// kind is 3 its children are inserted one by one, otherwise the box itself is
			// inserted; mergeBoxes runs only after the first and the last insertion.
			if (!(clipboard instanceof MTable)) {
				if (clipboard.getClass().getName().equals(
						"com.tallezo.welmefen.schema.Box")) {
					clipboard = clipboard.getChild(0);
				}
				Vector tempChildren;
				if (clipboard.kind == 3)
					tempChildren = clipboard.children;
				else {
					tempChildren = new Vector();
					tempChildren.addElement(clipboard);
				}
				for (int k = 0; k < tempChildren.size(); k++) {
					eq.insertBox((Box) tempChildren.elementAt(k));
					if (k == 0 || k == tempChildren.size() - 1) {
						eq.mergeBoxes();
					}
				}
			}
			// paste a table into a table.
			else { // clipboard is Table
				// is insert point in a matrix?
				Object[] matrixInfo = inMatrix(eq.getECursor().getBox());

				if (matrixInfo != null) {
					// get clipboard dimensions
					int numChildRow = clipboard.getNumChildren();
					int numChildCol = clipboard.getChild(0).getNumChildren();

					int rowNum = ((Integer) matrixInfo[0]).intValue();
					int colNum = ((Integer) matrixInfo[1]).intValue();
					int numRows = ((Integer) matrixInfo[2]).intValue();
					int numCols = ((Integer) matrixInfo[3]).intValue();
					Box current_table = (Box) matrixInfo[4];

					/*
					 * If number of rows in clipboard is the same as the number
					 * of rows in the matrix it is being inserted into and the
					 * clipboard doesn't contain a single row, insert
					 * clipboard's columns into matrix at current position.
					 */

					if ((numChildRow == numRows)
							&& !(!should_cut && numChildRow == 1)) {
						if (eq.getECursor().cutLastCol() && should_cut) {
							colNum++;
						}
						for (int i = 0; i < numChildRow; i++) {
							for (int j = numChildCol - 1; j >= 0; j--) {
								(current_table.getChild(i)).insertChildAt(
										(clipboard.getChild(i)).getChild(j),
										colNum);
							}
						}
					}
					/*
					 * If number of columns in clipboard is the same as the
					 * number of columns in the matrix it is being inserted into
					 * insert clipboard's rows into the matrix at current
					 * position.
					 */

					else if (numChildCol == numCols) {
						if (eq.getECursor().cutLastRow() && should_cut)
							rowNum++;
						for (int i = numChildRow - 1; i >= 0; i--) {
							current_table.insertChildAt(clipboard.getChild(i),
									rowNum);
						}
					}

					/*
					 * Substitution: if empty place holders (templates) fit
					 * clip-board, fill with clip board contents.
					 */

					else {
						// Substitution needs the clipboard rectangle to fit from the cursor cell
						// and each target cell to hold exactly one Template. In a 3 by 3 table
						// with the cursor at row 1, column 1, a 2 by 2 clipboard fits if those
						// four cells are empty templates.
						boolean fits = true;

						if ((numChildRow <= (numRows - rowNum))
								&& (numChildCol <= (numCols - colNum))) {
							for (int i = 0; i < numChildRow; i++) {
								for (int j = 0; j < numChildCol; j++) {
									Box tempchild = current_table.getChild(
											rowNum + i).getChild(colNum + j);
									if (tempchild.getNumChildren() != 1
											|| !(tempchild.getChild(0)
													instanceof Template)) {
										fits = false;
									}
								}
							}
						} else {
							fits = false;
						}
						if (fits) {
							for (int i = 0; i < numChildRow; i++) {
								for (int j = 0; j < numChildCol; j++) {
									Box tempchild = current_table.getChild(
											rowNum + i).getChild(colNum + j);
									Box tempclip = clipboard.getChild(i)
											.getChild(j);
									// Each template is removed and unregistered, and the matching
									// clipboard cell's children are moved into the cell.
									Box temptemp = tempchild.removeChildAt(0);
									eq.removeTemplate((Template) temptemp);
									for (int i2 = 0; i2 < tempclip
											.getNumChildren(); i2++) {
										tempchild.addChild(tempclip
												.getChild(i2));
									}
								}
							}
						} else {
							/*
							 * empty place holders (templates) don't fit
							 * clip-board, put up error message.
							 */
							setPromptString("rows and columns don't match space "
									+ "-- can't paste");
							pasted = false;
						}
					}
					// After a table merge, the cursor goes to the cell the merge started from.
					eq.getECursor().setBox(current_table.getChild(rowNum)
							.getChild(colNum));
					eq.getECursor().tunnel();

				} else { // if not inside a table
					eq.insertBox(clipboard);

				}
			}
			eq.redraw();
			eq.repaint();
			update_statusline();
			// Templates in the pasted content are registered, and the cursor jumps to one. The
			// clipboard is then replaced by a copy, so the next paste inserts new nodes, not the
			// ones now in the equation.
			if (pasted && pasteTemplates(clipboard)) {
				eq.gotoCurrentTemplate();
			}
			clipboard = clipboard.getCopy();
		}
	}

	/**
	 * Returns true when the subtree contains a box whose class is exactly Template, registering
	 * each one found. Children are visited last to first and a node after its children, so for
	 * templates that are leaves the final setCurrentTemplate falls on the first template in
	 * document order.
	 */
	private boolean pasteTemplates(Box b) {
		boolean result = false;
		for (int i = b.getNumChildren() - 1; i >= 0; i--) {
			Box child = b.getChild(i);
			if (pasteTemplates(child)) {
				result = true;
			}
		}
		if ("com.tallezo.welmefen.editor.Template".equals(b.getClass()
				.getName())) {
			eq.addTemplate((Template) b);
			eq.setCurrentTemplate((Template) b);
			result = true;
		}
		return result;
	}

	/* Statusline interface functions */
	public void setPromptString(String a) {
		// The prompt line is created in ui_init; before that, messages are dropped.
		if (promptline != null) {
			promptline.setText(a);
		}
	}

	/*
	 * Public function for causing eq to re-paint, together with the lower
	 * bar and palettes.
	 */
	public void re_paint() {
		// Redraws the canvas and refreshes the properties, status line and menu, then repaints the
		// frame itself.
		re_paint_eq();
		repaint();
	}

	public void re_paint_eq() {
		eq.redraw();
		eq.repaint();
		update_all();
	}

	public void renewFocus() {
		eq.requestFocus();
	}

	public void showStatusline(String message) {
		setPromptString(message);
	}

	/**
	 * returns null if box is not inside an MTD. Otherwise, returns an array of
	 * Object [m_id, n_id, m, n, ELEMENT MTABLE]. If inside a Table: - the
	 * cursor is inside MTR child m_id. - cursor is inside MTD child n_id. - m is
	 * number of rows inside the containing Table. - n is number of columns
	 * inside the containing Table. If "obj[4]" is cast as an ELEMENT MTABLE
	 * then the current Table is returned.
	 */
	Object[] inMatrix(Box b) {
		// Walks up parent links until it reaches an MTd, and gives null at the top of the tree.
		// For a cursor deep inside the cell at row 1, column 2 of a 3 by 4 table, the result is
		// [1, 2, 3, 4, table]; the column count comes from the cursor's own row.
		if (b == null)
			return null;
		if (b instanceof MTd) {
			Object result_elements[] = new Object[5];
			result_elements[1] = new Integer(b.box_id);
			Box par = b.getParent();
			result_elements[0] = new Integer(par.box_id);
			Box grandparent = par.getParent();
			result_elements[2] = new Integer(grandparent.getNumChildren());
			result_elements[3] = new Integer(par.getNumChildren());
			result_elements[4] = grandparent;
			return result_elements;
		} else {
			return inMatrix(b.getParent());
		}
	}

	/**
	 * Called when another program takes the system clipboard; paste is disabled even though the
	 * internal clipboard still holds a Box.
	 */
	public void lostOwnership(Clipboard cb, Transferable tr) {
		menubar.disablePasteMenu();
	}

	/**
	 * Inserts an equation into the current editor
	 * 
	 * @param equ_str
	 *            Well-formed string of MathML to be inserted.
	 * @param automerge
	 *            Set true to wrap the parsed content in a single mrow
	 *            where needed.
	 */
	public void eqInsertEquation(String equ_str, boolean automerge) {
		// Parses MathML into a holding box and inserts the result at the cursor. When the cursor
		// box has no parent, the holder is built on the cursor box itself; otherwise on the
		// cursor's parent. The ContentBox and the holder are linked through ppeer and cpeer before
		// the parser fills them.
		Box myparent = null;
		ContentBox myContentBox = null;
		try {
			/*
			 * Build a parent to insert the parsed content into.
			 */
			if (eq.getECursor().getBox().getParent() == null) {
				myparent = new Box(eq.getECursor().getBox());
				myContentBox = new ContentBox(eq.getECursor().getBox(), 0, 0);
			} else {
				myparent = new Box(eq.getECursor().getParent());
				myContentBox = new ContentBox(eq.getECursor().getParent(), 0, 0);
			}
			myContentBox.empty = false;

			/* put a ContentBox inside to grab all elements */
			myContentBox.ppeer = myparent;
			myparent.cpeer = myContentBox;
			parser.parse(equ_str, null, myContentBox, new ErrorHandler(mycolor));
		} catch (ParseException e) {
			Box emptyRoot = (Box) eq.root.cloneNode(false);
			eq.replaceChild(emptyRoot, eq.root);
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*
		 * Wrap the content in an mrow (for automerge) since multiple elements
		 * have been parsed from the current argument.
		 */
		if (automerge
				&& (myparent.getNumChildren() > 1
						|| myparent.getNumChildren() == 0 || (myparent
						.getNumChildren() == 1
						&& !myparent.getChild(0).getClass().getName()
								.equals("com.tallezo.welmefen.schema.MRow") && !myparent
						.getChild(0).getClass().getName().equals(
								"com.tallezo.welmefen.schema.MStyle")))) {
			Box mrow = new MRow(myparent);
			for (int i = myparent.children.size() - 1; i >= 0; i--) {
				mrow.insertChildAt(myparent.getChild(i), 0);
				myparent.removeChildAt(i);
			}
			myparent.addChild(mrow);
		}
		// Each child of the holder is inserted at the cursor in order.
		for (int i = 0; i < myparent.children.size(); i++) {
			eq.insertBox(myparent.getChild(i));
		}
		// every argument slot an mrow, as the editor builds them, so keys can edit inside it
		Box.unnormalize(eq.root);
		/*
		 * If only an empty mrow is left under the root, put the cursor at
		 * the top.
		 */
		if (automerge && eq.root.getNumChildren() == 1
				&& eq.root.getChild(0) instanceof MRow
				&& eq.root.getChild(0).getNumChildren() == 0) {
			eq.atTop = true;
		}
	}

	public void insertBoxFromToolbar(Box b) {
		insertBoxFromToolbar(b, false);
	}

	/**
	 * Inserts a toolbar-built box at the cursor. If syntax highlighting is active, the real tree
	 * is restored first, and the cursor is mapped from the copy back to the original through
	 * getBackPtr, keeping its position inside the box.
	 */
	public void insertBoxFromToolbar(Box b, boolean replaceTemplate) {
		Box selectedTemplate = null;
		Template currentTemplate = null;
		if (syntaxFlag) {
			eq.setRoot(safeRoot, new ContentBox(eq));
			Box b1 = eq.getECursor().getBox().getBackPtr();
			eq.getECursor().setBox(b1, eq.getECursor().inBox());
			syntaxFlag = false;
		}
		eq.storeUndoInfo();
		if (eq.haveSelection) {
			// With replaceTemplate, the selected template is cut and remembered along with the
			// current template; otherwise the selection is simply deleted.
			if (replaceTemplate) {
				currentTemplate = eq.getCurrentTemplate();
				selectedTemplate = eq.root.cutSelected();
				eq.getECursor().boxDelete(selectedTemplate);
			} else
				eq.getECursor().backSpace();
		}
		// The cursor box is split, the new box goes in between, and the pieces are merged again.
		eq.splitBox();
		eq.insertBox(b);
		eq.mergeBoxes();

		((WebEQInputHandler) ih).state_change();
		/*
		 * if a selected Template needs to be replaced by a Template, associate
		 * the selectedTemplate with the new one
		 */
		if (replaceTemplate && selectedTemplate != null) {
			eq.setCurrentTemplate(currentTemplate);
			eq.replaceCurrentTemplate(selectedTemplate);
			eq.root.clearSelection();
		}
		re_paint();
		renewFocus();
	}

	public void disableUndoMenu() {
		menubar.disableUndoMenu();
	}

	public void enableUndoMenu() {
		menubar.enableUndoMenu();
	}

	/***************************************************************************
	 * Private Functions
	 **************************************************************************/
	private void eq_init() {
		// Each call creates a new canvas, so the old one and its input handler are dropped. The
		// point size comes from sizes[ptsize], so the zoom level lasts through new and open.
		eq = new EEquation(handler);

		/* equation canvas */
		eq.setLeftMargin(10);
		eq.setPadding(0);

		eq.setAllowCut(true);
		eq.fullSize();
		eq.setVAlign("edit");
		eq.setPointSize(sizes[ptsize]);
		eq.initBG(Color.white);
		eq.setLinebreak(false);

		// Replaced on each call so the input handler always drives the current canvas; other code
		// casts ih to WebEQInputHandler.
		ih = new WebEQInputHandler(this, eq);
		eq.setInputHandler(ih);
	}

	/**
	 * Builds a fresh canvas with the cursor on the root and fills it from the file. Lines are
	 * joined with no separator, so "<math>" and "<mi>x</mi>" on two lines become
	 * "<math><mi>x</mi>".
	 */
	private void eq_load(String filename) {
		String str = "";

		eq_init();
		scrollpane.add(eq);

		/* create a cursor for the eq_panel */
		Cursor c = new Cursor(eq.root);
		c.setEEquation(eq);
		eq.setCursor(c);

		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(
					filename));
			String tempstr = "";
			while (tempstr != null) {
				str += tempstr;
				tempstr = dis.readLine();
			}
			eqInsertEquation(str, true);
		} catch (IOException ex) {
			System.out.println("Couldn't open file: " + filename);
			eqNewCallback(); // initialize new empty eq
		}
		was_loaded = true;
	}

	/**
	 * The order is properties, status line, menu; each one reads the current cursor or tree, so
	 * call this after every change that moves either.
	 */
	public void update_all() {
		update_properties();
		update_statusline();
		update_menu();
	}

	private void update_properties() {
		sAttribs.scan(eq.root);
		menubar.updateProperties(sAttribs);
		fontpf.updateProperties(sAttribs);
		oppf.updateProperties(sAttribs);
		layoutpf.updateProperties(sAttribs);
		matrixpf.updateProperties(sAttribs);
		actionpf.updateProperties(sAttribs);
	}

	// update status line
	private void update_statusline() {
		// The status line shows the chain of ancestors of the cursor box.
		statusline.ltree.setAncestry(eq.getECursor().getBox());
	}

	private void update_menu() {

		// The parent class name changes only when the cursor is not at the top; otherwise the last
		// known name is kept. The first argument tells the menu bar whether the root's row is
		// empty.
		prev_parent = current_parent;

		if (!eq.atTop) {
			Box current = eq.getECursor().getBox();
			Box current_parent_box = current.getParent();
			current_parent = current_parent_box.getClass().getName();
		}

		menubar.update(
				eq.root.getChild(0).getNumChildren() == 0 ? true : false,
				current_parent, prev_parent);
	}

	public String getMathML() {
		return getMathML(false);
	}

	public String getContentMathML() {
		return getMathML(true);
	}

	/**
	 * The output is collected in a string buffer; when content validation fails, the caller gets
	 * the text "conversion error" in place of MathML.
	 */
	public String getMathML(boolean includeAnnotations) {
		StringBuffer mathmlBuffer = new StringBuffer();
		OutputHandler oh = new OutputHandler(mathmlBuffer);
		if (!getMathMLString(oh, includeAnnotations, false)) {
			return "conversion error";
		} else {
			return mathmlBuffer.toString();
		}
	}

	public String getSelection() {
		return getSelection(false);
	}

	public String getContentSelection() {
		return getSelection(true);
	}

	public String getSelection(boolean includeAnnotations) {
		StringBuffer mathmlBuffer = new StringBuffer();
		OutputHandler oh = new OutputHandler(mathmlBuffer);
		if (!getMathMLString(oh, includeAnnotations, true)) {
			return "conversion error";
		} else {
			return mathmlBuffer.toString();
		}
	}

	/**
	 * Replaces every empty template element with an mi holding the square entity, searching again
	 * from the start after each change. "a<template></template>b" becomes "a<mi>&square;</mi>b".
	 * The loop ends because the replacement never contains the search text.
	 */
	private String convertTemplates(String mathml) {
		String newString = mathml;
		String tempTagString = "<template></template>";
		int currentIndex;
		do {
			currentIndex = newString.indexOf(tempTagString);
			if (currentIndex > -1) {
				StringBuffer newStringBuffer = new StringBuffer();
				newStringBuffer.append(newString.substring(0, currentIndex));
				newStringBuffer.append("<mi>&square;</mi>");
				newStringBuffer.append((newString.substring(currentIndex
						+ tempTagString.length())));
				newString = newStringBuffer.toString();
			}
		} while (currentIndex > -1);
		return newString;
	}

	/**
	 * Prints MathML into oh and returns false only when content validation fails. While
	 * highlighting is on, the tree on screen is already a copy and is printed as it stands.
	 */
	private boolean getMathMLString(OutputHandler oh, boolean annotated,
			boolean selectionOnly) {
		/*
		 * While a syntax error is shown, print the current tree as it is.
		 */
		if (syntaxFlag) {
			eq.root.printSelected("", oh, selectionOnly, false, "", annotated);
			return true;
		}
		/* keep the original root and work on a copy */
		safeRoot = eq.root;
		eq.setRoot(eq.root.getCopy(), new ContentBox());

		/* validate the content syntax on the copy */
		if (annotated) {
			try {
				new P2CConverter().validateSyntax(eq);
			} catch (TNormalizationException e) {
				// On a validation error the real tree is restored and highlighting is switched on,
				// which makes a new copy and attaches the error message to it.
				eq.setRoot(safeRoot, new ContentBox(eq));
				highlightSyntax(true);

				/* It is not yet ready to generate MathML for the user */
				return false;
			} catch (P2CConverterException e) {
				eq.setRoot(safeRoot, new ContentBox(eq));
				highlightSyntax(true);

				/* It is not yet ready to generate MathML for the user */
				return false;
			}
		}

		eq.root.printSelected("", oh, selectionOnly, false, "", annotated);
		eq.setRoot(safeRoot, new ContentBox(eq));
		syntaxFlag = false;
		return true;
	}

	/**
	 * With false, an active highlight is undone: the real root is restored and the cursor mapped
	 * back through getBackPtr. With true, the tree is copied, the cursor is mapped onto the copy
	 * by findMatching, and the validation result is shown on the copy, either a prompt or a
	 * message on the failing box. Calls that would not change the state do nothing.
	 */
	public void highlightSyntax(boolean flag) {
		if (!flag) {
			if (syntaxFlag) {
				eq.setRoot(safeRoot, new ContentBox(eq));
				Box b = eq.getECursor().getBox().getBackPtr();
				eq.getECursor().setBox(b, eq.getECursor().inBox());
				this.re_paint();
				syntaxFlag = false;
			}
		} else if (!syntaxFlag) {

			/*
			 * clear selection so that it doesn't highlight with equation
			 * selection colors
			 */
			eq.root.clearSelection();
			safeRoot = eq.root;
			eq.setRoot(eq.root.getCopy(), new ContentBox());

			/*
			 * map the cursor box of the original tree onto the copy
			 */
			Box codeCursor = eq.findMatching(safeRoot, eq.root, eq.getECursor()
					.getBox());
			eq.getECursor().setBox(codeCursor, eq.getECursor().inBox());

			try {
				new P2CConverter().validateSyntax(eq);
				setPromptString("Syntax Okay");
			} catch (TNormalizationException e) {
				eq.registerMessage(new Message(e.getBox(), e.getString()));
			} catch (P2CConverterException e) {
				eq.registerMessage(new Message(e.getBox(), e.getString()));
			}
			re_paint();
			syntaxFlag = true;
		}
	}

	private String getAppletTags() {
		// get unbroken height and width of physical equation
		int saved_pt_size = sizes[ptsize];
		eq.setPointSize(app_pt_size);
		eq.root.layout();
		int wd1 = eq.root.getWidth() + 2;
		int aAd = eq.root.getAscent() > eq.root.getDescent() ? eq.root
				.getAscent() : eq.root.getDescent();
		// With breaks, the width is the widest stretch between consecutive break positions
		// (absolute values) plus 2, and aAd is multiplied by breaks + 1: with two breaks, 20
		// becomes 60 and the height 122.
		if (!eq.breaks.isEmpty()) {
			// get width and height of broken equation
			Integer tempInt = null;
			int int_new = 0;
			int prev_int = 0;
			int int_span = 0;
			for (int i = 0; i < eq.breaks.size(); i++) {
				tempInt = (Integer) eq.breaks.elementAt(i);
				int_new = (tempInt.intValue() < 0) ? -tempInt.intValue()
						: tempInt.intValue();
				if (int_new - prev_int > int_span) {
					int_span = int_new - prev_int;
				}
				prev_int = int_new;
			}
			wd1 = int_span + 2;
			aAd += aAd * eq.breaks.size();
		}
		int ht1 = 2 * aAd + 2;
		eq.setPointSize(saved_pt_size);
		eq.root.layout();
		StringBuffer tempBuffer = new StringBuffer();
		OutputHandler oh = new OutputHandler(tempBuffer);

		// A selection limits the eq parameter to the selected part; otherwise the whole tree is
		// printed.
		if (eq.haveSelection) {
			eq.root.printSelected("", oh, true, false, "", false);
		} else {
			eq.root.printSelected("", oh, false, false, "", false);
		}

		// The tag names the viewer class, the mathml parser, the applet point size, the colours as
		// stored, and the printed MathML as the eq value.
		return "<APPLET CODEBASE=\""
				+ webeq_url
				+ "\" CODE=\"com.tallezo.welmefen.ViewerControl\" WIDTH="
				+ wd1
				+ " HEIGHT="
				+ ht1
				+ " align=middle>\n"
				+ "<PARAM NAME=\"parser\" VALUE=\"mathml\">\n"
				+ "<PARAM NAME=\"size\" VALUE=\""
				+ app_pt_size
				+ "\">\n"
				+ "<PARAM NAME=\"background\" VALUE=\""
				+ backcolor_str
				+ "\">\n"
				+ "<PARAM NAME=\"foreground\" VALUE=\""
				+ forecolor_str
				+ "\">\n"
				+ "<PARAM NAME=\"eq\" VALUE=\""
				+ oh.getString()
				+ "\">\n" + "</APPLET>\n";
	}

	private String getMathMLTags(Box clip, boolean isCopy) {
		return getMathMLTags("", clip, isCopy);
	}

	/**
	 * Content MathML is used only when that option is on and isCopy is false. That path prints
	 * from the whole equation through getMathMLString, ignoring clip, and ignores its result.
	 * Otherwise clip is printed, with the namespace prefix when use_namespace is set, and the
	 * selection alone whenever one exists.
	 */
	private String getMathMLTags(String indent, Box clip, boolean isCopy) {
		StringBuffer tempBuff = new StringBuffer();
		OutputHandler oh = new OutputHandler(tempBuff);
		if (mathml_content && !isCopy) {
			if (eq.haveSelection) {
				getMathMLString(oh, true, true);
			} else {
				getMathMLString(oh, true, false);
			}
		} else {
			if (use_namespace) {
				if (eq.haveSelection) {
					clip.printSelected(indent, oh, true, true,
							namespace_prefix, mathml_content);
				} else {
					clip.printSelected(indent, oh, false, true,
							namespace_prefix, mathml_content);
				}
			} else {
				if (eq.haveSelection) {
					clip.printSelected(indent, oh, true, false, "",
							mathml_content);
				} else {
					clip.printSelected(indent, oh, false, false, "",
							mathml_content);
				}
			}
		}
		return oh.getString();
	}

	/**
	 * Old-style AWT event hook; returning false lets the event pass on to the parent. Any event
	 * outside the listed mouse, focus, arrow and tab events and an Enter release first turns
	 * highlighting off, so the user edits the real tree.
	 */
	public boolean handleEvent(Event evt) {
		/* Turn off the syntax highlighter on most events */
		if (syntaxFlag && (evt.id != Event.MOUSE_MOVE)
				&& (evt.id != Event.MOUSE_ENTER)
				&& (evt.id != Event.MOUSE_EXIT) && (evt.id != Event.MOUSE_UP)
				&& (evt.id != Event.LOST_FOCUS)
				&& (evt.id != Event.GOT_FOCUS)
				&& (evt.key != Event.UP)
				&& (evt.key != Event.DOWN)
				&& (evt.key != Event.LEFT)
				&& (evt.key != Event.RIGHT)
				&& (evt.key != Event.TAB)
				&& !(evt.key == Event.ENTER && evt.id == Event.KEY_RELEASE)) {
			highlightSyntax(false);
		}

		// A mouse release repaints so clicks and drags show at once. Control and meta key presses
		// go to the shortcut tables, and other key events aimed at the canvas go to the input
		// handler.
		if (evt.id == Event.MOUSE_UP) {
			re_paint_eq();
		} else {
			if (evt.controlDown() && evt.id == Event.KEY_PRESS) {
				return control_shortcut_handler(evt);
			} else if (evt.metaDown() && evt.id == Event.KEY_PRESS) {
				return meta_shortcut_handler(evt);
			} else if (evt.target == eq
					&& (evt.id == Event.KEY_ACTION || evt.id == Event.KEY_PRESS)) {
				return ih.handleEvent(evt);
			}
		}
		// Any mouse movement closes open toolbar submenus.
		if (evt.id == Event.MOUSE_MOVE) {
			tb.hideAllSubMenus();
			tb.menuOpenMode = false;
		}
		return false;
	}

	/**
	 * Moves the cursor to the current template and lets the input handler know its state changed
	 * before the repaint.
	 */
	public void goto_template() {
		eq.gotoCurrentTemplate();
		((WebEQInputHandler) ih).state_change();
		re_paint_eq();
	}

	/**
	 * Mac command-key shortcuts; on other systems, and for unlisted keys, false is returned so the
	 * event goes on. 'w' and 'q' both quit.
	 */
	private boolean meta_shortcut_handler(Event evt) {
		// meta shortcuts are only handled on the Mac
		if (System.getProperty("os.name").startsWith("Mac")) {
			switch (evt.key) {
			case 's': // save as
				eqSave();
				break;
			case 'n': // new
				eqNew();
				break;
			case 'o': // open
				eqOpen();
				break;
			case 'a': // select all
				eq.highlightAll();
				re_paint();
				break;
			case 'c': // copy
				eqCopy();
				break;
			case 'v': // paste
				eqPaste();
				break;
			case 'x': // cut
				eqCut();
				break;
			case 'z': // undo
				eqUndo();
				break;
			case 'w': // close
				eqQuit();
				break;
			case 'q': // quit
				eqQuit();
				break;
			default:
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Returns true when the key was handled. Ctrl-S arrives as 19 and saves, for example. The
	 * Shift variants of ctrl-P, ctrl-Q and ctrl-R send other command numbers, and several keys
	 * share one command.
	 */
	private boolean control_shortcut_handler(Event evt) {
		boolean result = true;

		// control-letter keys arrive as ASCII 1-26
		switch (evt.key) {
		case 1: // ctrl-A, select all
			eq.highlightAll();
			re_paint();
			break;
		case 2: // ctrl-B
		case 31:
			processCommandID(1);
			break;
		case 3: // ctrl-C, copy
			eqCopy();
			break;
		case 6: // ctrl-F
		case (int) '/':
			processCommandID(7);
			break;
		case 14: // ctrl-N, new
			eqNew();
			break;
		case 15: // ctrl-O, open
			eqOpen();
			break;
		case 16: // ctrl-P
			if (evt.shiftDown()) {
				processCommandID(14);
				break;
			}
			processCommandID(2);
			break;
		case 17: // ctrl-Q, quit
			if (evt.shiftDown()) {
				processCommandID(8);
				break;
			}
			eqQuit();
			break;
		case 18: // ctrl-R
			if (evt.shiftDown()) {
				processCommandID(9);
				break;
			}
			processCommandID(10);
			break;
		case 19: // ctrl-S, save
			eqSave();
			break;
		case 22: // ctrl-V, paste
			eqPaste();
			break;
		case 24: // ctrl-X, cut
			eqCut();
			break;
		case 26: // ctrl-Z, undo
			eqUndo();
			break;
		case 30:
			processCommandID(2);
			break;
		case (int) ',':
		case (int) '<':
			processCommandID(88);
			break;
		case (int) '.':
		case (int) '>':
			processCommandID(87);
			break;
		default:
			result = false;
		}
		return result;
	}

	/**
	 * For the accelerator keys etc.. for JPopupMenu items
	 */

	public void processCommandID(int command) {
		// Commands without key text pass an empty string on.
		processCommandID(command, "");
	}

	public void processCommandID(int command, char character) {
		processCommandID(command, character + "");
	}

	/**
	 * ProcessCommand.process handles every command first. The switch below then handles the
	 * frame-level ones, mostly opening and centring dialogs with the same centring rule as eqNew.
	 * was_loaded is cleared after every command.
	 */
	public void processCommandID(int command, String keyString) {
		ProcessCommand.process(command, keyString, eq, this);

		was_loaded = false;
		Rectangle r1 = getBounds();
		Rectangle r2;
		switch (command) {
		// The insert-matrix frame and the other option frames are made once and reused; each
		// opening re-centres them and brings them to the front.
		case 47: // insert matrix
			if (imatrixf == null) {
				imatrixf = new InsertMatrixFrame(this);
			}
			r2 = imatrixf.getBounds();
			imatrixf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			imatrixf.setVisible(true);
			imatrixf.toFront();
			break;
		case 65: // symbol palette
			if (spf == null) {
				spf = new SymbolPaletteFrame(this);
				spf.pack();
			}
			spf.setVisible(true);
			break;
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
		// Moves ptsize one index toward 0, stopping there, and applies that size; from index 4
		// (24) it goes to 3 (30).
		case 87: // smaller point size
			ptsize--;
			ptsize = ptsize < 0 ? 0 : ptsize;
			eq.setPointSize(sizes[ptsize]);
			re_paint_eq();
			break;
		// Moves ptsize one index up, stopping at 8 (12); from index 4 (24) it goes to 5 (18).
		case 88: // larger point size
			ptsize++;
			ptsize = ptsize > 8 ? 8 : ptsize;
			eq.setPointSize(sizes[ptsize]);
			re_paint_eq();
			break;
		case 89: { // toggle syntax highlighting
			if (syntaxFlag)
				highlightSyntax(false);
			else
				highlightSyntax(true);
			break;
		}
		case 90: // help
			new HelpFrame(this, "Editor/index.htm");
			break;
		case 100: // about
			if (about == null) {
				about = new AboutBox("About WebEQ Editor");
			}
			r2 = about.getBounds();
			about.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			about.setVisible(true);
			about.toFront();
			break;
		case 101: // applet options
			if (aof == null) {
				aof = new AppletOptionFrame(this);
			}
			r2 = aof.getBounds();
			aof.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			aof.setVisible(true);
			aof.toFront();
			break;
		case 103: // image options
			if (iof == null) {
				iof = new ImageOptionFrame(this);
			}
			r2 = iof.getBounds();
			iof.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			iof.setVisible(true);
			iof.toFront();
			break;
		case 104: // MathML options
			if (mof == null) {
				mof = new MathMLExportOptionFrame(this);
			}
			r2 = mof.getBounds();
			mof.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			mof.setVisible(true);
			mof.toFront();
			break;
		case 105:
			// Commands 105 to 107 open SaveAs in tag mode (true); the reference is kept so
			// writeExportOptions can refresh it.
			saa = new SaveAs(this, "Applet Tag", true);
			r2 = saa.getBounds();
			saa.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			saa.setVisible(true);
			break;
		case 106:
			sam = new SaveAs(this, "MathML Tag", true);
			r2 = sam.getBounds();
			sam.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			sam.setVisible(true);
			break;
		case 107:
			if (image_name == null) { // need equation name to get image base
				(new AlertBox(this, "You have to save the "
						+ "equation as an image first.")).setVisible(true);
			} else {
				sai = new SaveAs(this, "Image Tag", true);
				r2 = sai.getBounds();
				sai.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
						+ (r1.height - r2.height) / 2);
				sai.setVisible(true);
			}
			break;
		// The clipboard window shows the system clipboard's text. If it holds no string data, the
		// exception is ignored and the window keeps its old text.
		case 108: { // show clipboard
			if (cw == null) {
				cw = new ClipboardWindow(this);
			}
			try {
				Transferable tempTransferable = system_clipboard
						.getContents(this);
				String tempString = (String) tempTransferable
						.getTransferData(DataFlavor.stringFlavor);
				cw.setContents(tempString);
			} catch (Exception ex) {
			}
			r2 = cw.getBounds();
			cw.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			cw.setVisible(true);
			cw.toFront();
			break;
		}
		case 109:
			if (was_loaded && save_as_type == 1) {
				eqSaveAsApplet();
				break;
			}
			// SaveAs in file mode (false) for the applet format; 110 and 111 do the same for image
			// and MathML.
			saa = new SaveAs(this, "Applet", false);
			r2 = saa.getBounds();
			saa.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			saa.setVisible(true);
			break;
		case 110:
			if (was_loaded && save_as_type == 3) {
				eqSaveAsImage();
				break;
			}
			sai = new SaveAs(this, "Image", false);
			r2 = sai.getBounds();
			sai.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			sai.setVisible(true);
			break;
		case 111:
			if (was_loaded && save_as_type == 2) {
				eqSaveAsMathML();
				break;
			}
			sam = new SaveAs(this, "MathML", false);
			r2 = sam.getBounds();
			sam.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			sam.setVisible(true);
			break;
		case 112: // font properties
			if (fontpf == null) {
				fontpf = new FontPropFrame(this);
			}
			r2 = fontpf.getBounds();
			fontpf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			fontpf.setVisible(true);
			fontpf.toFront();
			break;
		case 113: // operator properties
			if (oppf == null) {
				oppf = new OpPropFrame(this);
			}
			r2 = oppf.getBounds();
			oppf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			oppf.setVisible(true);
			oppf.toFront();
			break;
		case 114: // matrix properties
			if (matrixpf == null) {
				matrixpf = new MatrixPropFrame(this);
			}
			r2 = matrixpf.getBounds();
			matrixpf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			matrixpf.setVisible(true);
			matrixpf.toFront();
			break;
		case 115: // layout properties
			if (layoutpf == null) {
				layoutpf = new LayoutPropFrame(this);
			}
			r2 = layoutpf.getBounds();
			layoutpf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			layoutpf.setVisible(true);
			layoutpf.toFront();
			break;
		case 116: // action properties
			// actionpf is built in the constructor, so it is used without a null check, and it
			// reloads its data before being shown.
			r2 = actionpf.getBounds();
			actionpf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			actionpf.refreshData();
			actionpf.setVisible(true);
			actionpf.toFront();
			break;
		case 117: // general preferences
			if (gpf == null) {
				gpf = new GeneralPreferenceFrame(this);
			}
			r2 = gpf.getBounds();
			gpf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			gpf.setVisible(true);
			gpf.toFront();
			break;
		case 202: { // toggle action
			// Commands 202 to 204 build a template-filled action element at the cursor's parent,
			// insert it as a toolbar box, move to its first template and open the action frame
			// already loaded with the new element.
			MAction action_box = Template.makeToggle(eq.getECursor().getParent(), eq);
			insertBoxFromToolbar(action_box);
			goto_template();
			actionpf.updateProperties(action_box);
			r2 = actionpf.getBounds();
			actionpf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			actionpf.setVisible(true);
			actionpf.toFront();
			break;
		}
		case 203: { // link action
			MAction action_box = Template.makeLink(eq.getECursor().getParent(), eq);
			insertBoxFromToolbar(action_box);
			goto_template();
			actionpf.updateProperties(action_box);
			r2 = actionpf.getBounds();
			actionpf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			actionpf.setVisible(true);
			actionpf.toFront();
			break;
		}
		case 204: { // mouseover action
			MAction action_box = Template.makeMouseover(eq.getECursor().getParent(), eq);
			insertBoxFromToolbar(action_box);
			goto_template();
			actionpf.updateProperties(action_box);
			r2 = actionpf.getBounds();
			actionpf.setLocation(r1.x + (r1.width - r2.width) / 2, r1.y
					+ (r1.height - r2.height) / 2);
			actionpf.setVisible(true);
			actionpf.toFront();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Reads .editorrc line by line in the order that writeExportOptions uses. Each field is set as
	 * its line is read, so a failure part way leaves the later fields at their defaults. Any error
	 * is ignored.
	 */
	private void readExportOptions() {
		DataInputStream stream = null;
		if (Paths.prefs_path == null)
			return;
		String filename = Paths.prefs_path
				+ ".editorrc";
		try {
			stream = new DataInputStream(new FileInputStream(filename));
			app_pt_size = Integer.parseInt(stream.readLine());
			webeq_url = stream.readLine();
			doc_url = stream.readLine();
			backcolor_str = stream.readLine();
			forecolor_str = stream.readLine();
			image_type = stream.readLine();
			image_dir = stream.readLine();
			image_base = stream.readLine();
			image_width = stream.readLine();
			image_height = stream.readLine();
			image_url = stream.readLine();
			// Only the exact text "true" turns the two flags on; any other line turns them off.
			mathml_content = ((stream.readLine()).equals("true")) ? true
					: false;
			use_namespace = ((stream.readLine()).equals("true")) ? true : false;
			namespace_prefix = stream.readLine();
			toolbar_name = stream.readLine();
			toolbar_configfile = stream.readLine();
			helpPath = stream.readLine();
		} catch (FileNotFoundException f) {
		} catch (Exception e) {
		}
		return;

	}

	// Default options saved in ".editorrc" file (.editorrc)
	// app_pt_size
	// webeq_url
	// doc_url
	// backcolor_str
	// forecolor_str
	// image_type
	// image_dir
	// image_base
	// image_width
	// image_height
	// image_url
	// mathml_content (as string "true" or "false")
	// use_namespace (as string "true" or "false")
	// namespace_prefix (valid prefix or blank)
	// toolbar_name
	// toolbar_configfile
	// helpPath

	private void writeExportOptions() {
		DataOutputStream stream = null;
		if (Paths.prefs_path == null) {
			Dialog d = new Dialog(this, "Error", true);
			d.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 18));
			Label l = new Label("Can't create preference directory "
					+ "-- preferences can't be saved.");
			l.setForeground(Color.red);
			d.add(l);
			d.addWindowListener(new EditorFrameDialogCloser(this, d));
			Rectangle r = getBounds();
			d.setLocation(r.x + r.width / 2, r.y + r.height / 2);
			d.pack();
			d.show();
		} else {
			try {
				stream = new DataOutputStream(new FileOutputStream(
						Paths.prefs_path + ".editorrc"));
				stream.writeBytes("" + app_pt_size + "\n");
				stream.writeBytes(webeq_url + "\n");
				stream.writeBytes(doc_url + "\n");
				stream.writeBytes(backcolor_str + "\n");
				stream.writeBytes(forecolor_str + "\n");
				stream.writeBytes(image_type + "\n");
				stream.writeBytes(image_dir + "\n");
				stream.writeBytes(image_base + "\n");
				stream.writeBytes(image_width + "\n");
				stream.writeBytes(image_height + "\n");
				stream.writeBytes(image_url + "\n");
				stream.writeBytes(mathml_content + "\n");
				stream.writeBytes(use_namespace + "\n");
				stream.writeBytes(namespace_prefix + "\n");
				stream.writeBytes(toolbar_name + "\n");
				stream.writeBytes(toolbar_configfile + "\n");
				if(helpPath == null) {
					stream.writeBytes("");
				}
				else {
					stream.writeBytes(helpPath);
				}
				stream.flush();
				stream.close();
			} catch (Exception e) {
				System.out.println(e);
			}
		}
		// Open SaveAs dialogs are refreshed in both cases, so they show the current options.
		if (saa != null) {
			saa.refresh();
		}
		if (sai != null) {
			sai.refresh();
		}
		if (sam != null) {
			sam.refresh();
		}
	}

	/**
	 * Each setter in this group stores its values and writes the options file at once.
	 */
	public void setAppletOptions(int app_pt_size, String webeq_url,
			String doc_url, String backcolor_str, String forecolor_str) {
		this.app_pt_size = app_pt_size;
		this.webeq_url = webeq_url;
		this.doc_url = doc_url;
		this.backcolor_str = backcolor_str;
		this.forecolor_str = forecolor_str;
		writeExportOptions();
	}

	/**
	 * Each getter of this form returns the built-in default when def is true and the current value
	 * otherwise.
	 */
	public int getAppletPtSize(boolean def) {
		if (def) {
			return default_app_pt_size;
		} else {
			return app_pt_size;
		}
	}

	public String getWebEQURL(boolean def) {
		if (def) {
			return default_webeq_url;
		} else {
			return webeq_url;
		}
	}

	public String getDocURL(boolean def) {
		if (def) {
			return default_doc_url;
		} else {
			return doc_url;
		}
	}

	public void setImageOptions(String image_type, String image_dir,
			String image_base) {
		this.image_type = image_type;
		this.image_dir = image_dir;
		this.image_base = image_base;
		writeExportOptions();
	}

	public void setImageTagOptions(String image_width, String image_height,
			String image_url) {
		this.image_width = image_width;
		this.image_height = image_height;
		this.image_url = image_url;
		writeExportOptions();
	}

	public String getImageType(boolean def) {
		if (def) {
			return default_image_type;
		} else {
			return image_type;
		}
	}

	public String getImageDir(boolean def) {
		if (def) {
			return default_image_dir;
		} else {
			return image_dir;
		}
	}

	public String getImageBase(boolean def) {
		if (def) {
			return default_image_base;
		} else {
			return image_base;
		}
	}

	public String getImageWidth(boolean def) {
		if (def) {
			return default_image_width;
		} else {
			return image_width;
		}
	}

	public String getImageHeight(boolean def) {
		if (def) {
			return default_image_height;
		} else {
			return image_height;
		}
	}

	public String getImageURL(boolean def) {
		if (def) {
			return default_image_url;
		} else {
			return image_url;
		}
	}

	public String getImageName() {
		return image_name;
	}

	/**
	 * The toolbar is rebuilt when the name changes, or whenever it is "custom", since the file
	 * behind it may have changed. The new one goes in at index 0 so it stays above the status
	 * line.
	 */
	public void setGeneralPreferences(String toolbar_name,
			String toolbar_configfile) {
		boolean needNewToolbar;
		if ((!this.toolbar_name.equals(toolbar_name))
				|| this.toolbar_name.equals("custom"))
			needNewToolbar = true;
		else needNewToolbar = false;
		this.toolbar_name = toolbar_name;
		this.toolbar_configfile = toolbar_configfile;
		if(needNewToolbar)
		{
			remove(tb);
			tb.clear();
			tb = new ConfigToolbar(this, this, mycolordark);
			addMouseListener(tb);
			configureToolbar();
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.anchor = gbc.NORTHWEST;
			gbc.fill = gbc.HORIZONTAL;
			gbc.weightx = 1.;
			gbc.weighty = 0.;
			gbc.gridwidth = GridBagConstraints.REMAINDER;
			add(tb, gbc, 0);
			doLayout();
			tb.doLayout();
			tb.repaint();
		}
		// Options are written only when configureToolbar could read the custom file.
		if(!config_toolbar_wrong)
		{
			writeExportOptions();
		}
	}

	public String getToolbarName(boolean def) {
		if (def) {
			return default_toolbar_name;
		} else {
			return toolbar_name;
		}
	}

	public String getToolbarConfigFile(boolean def) {
		if (def) {
			return default_toolbar_configfile;
		} else {
			return toolbar_configfile;
		}
	}

	public void setMathMLOptions(boolean mathml_content, boolean use_namespace,
			String namespace_prefix) {
		this.mathml_content = mathml_content;
		this.use_namespace = use_namespace;
		this.namespace_prefix = namespace_prefix;
		writeExportOptions();
	}

	public boolean getUseMathMLContent(boolean def) {
		if (def) {
			return default_mathml_content;
		} else {
			return mathml_content;
		}
	}

	public boolean getUseNamespace(boolean def) {
		if (def) {
			return default_use_namespace;
		} else {
			return use_namespace;
		}
	}

	public String getNamespacePrefix(boolean def) {
		if (def) {
			return default_namespace_prefix;
		} else {
			return namespace_prefix;
		}
	}

	public String getBackColor(boolean def) {
		if (def) {
			return default_backcolor_str;
		} else {
			return backcolor_str;
		}
	}

	public String getForeColor(boolean def) {
		if (def) {
			return default_forecolor_str;
		} else {
			return forecolor_str;
		}
	}

	//
	// Adapter classes
	//
	static class EFCAdapter extends ComponentAdapter {
		private final EditorFrame ef;
		EFCAdapter(EditorFrame _ef) {
			ef = _ef;
		}

		public void componentResized(ComponentEvent e) {
			if (ef.eq != null) {
				ef.re_paint();
			}
		}
		public void componentMoved(ComponentEvent e) {
			if (ef.tb != null) {
				ef.tb.hideAllSubMenus();
				ef.tb.menuOpenMode = false;
			}
		}
	}
	/**
	 * Closing the window goes through eqQuit and its unsaved-changes prompt. Deactivation closes
	 * toolbar submenus except on systems whose name contains "windows".
	 */
	static class EFWAdapter extends WindowAdapter {
		private final EditorFrame ef;
		EFWAdapter(EditorFrame _ef) {
			ef = _ef;
		}
		public void windowClosing(WindowEvent evt) {
			ef.eqQuit();
		}
		public void windowDeactivated(WindowEvent evt) {
			if (System.getProperty("os.name").toLowerCase().indexOf("windows")
					== -1){
				ef.tb.hideAllSubMenus();
				ef.tb.menuOpenMode = false;
			}
		}
		public void windowActivated(WindowEvent e) {
		}
	}

	/**
	 * ******************************************* User Interface initialization
	 * *******************************************
	 */

	public void ui_init() {
		// The frame is shown before the toolbar, status line and prompt line are created, which is
		// why the component adapter checks for null.
		setFont(editorfont);
		menubar = new EditorMenu(this);
		menubar.initMenu(menufont);

		setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		setTitle("WebEQ Editor");
		setBackground(mycolor);
		setSize(660, 400);
		addComponentListener(new EFCAdapter(this));
		addWindowListener(new EFWAdapter(this));
		setVisible(true);

		/* add tool bar */
		tb = new ConfigToolbar(this, this, mycolordark);
		addMouseListener(tb);
		configureToolbar();
		statusline = new StatuslinePanel(this, mycolor);
		promptline = new PromptLine(mycolor);
	}

	/**
	 * Builds the toolbar markup and hands it to ConfigToolbarParser. A custom file is read with
	 * its lines joined with no separator. "#websafe" is wrapped as a small toolbar, and any other
	 * name is looked up in the dictionary and wrapped in a tb element.
	 */
	private void configureToolbar() {

		String configfileText = "";
		config_toolbar_wrong = false;
		if(toolbar_name.equals("custom") && toolbar_configfile != null
				&& toolbar_configfile.length() > 0)
		{
			try
			{
				BufferedReader inStreamReader = new
				BufferedReader(new FileReader(toolbar_configfile));
				String tempString;
				while((tempString = inStreamReader.readLine())
						!= null)
				{
					configfileText += tempString;
				}
				inStreamReader.close();
			}
			catch(Exception exc)
			{
				// If the custom file cannot be read, a separate error window is shown, the
				// "#standard" entry is used as it stands, and the failure is recorded for
				// setGeneralPreferences.
				GridBagLayout gridBag = new GridBagLayout();
				GridBagConstraints c = new GridBagConstraints();
				final Frame f = new Frame("Error");
				Panel p = new Panel();
				p.setLayout(gridBag);
				p.setBackground(mycolor);
				c.insets = new Insets(0, 5, 0, 5);
				c.weightx = 1.0;
				c.weighty = 1.0;
				c.gridy = 0;
				c.gridheight = 1;
				Label tempLabel = new Label("Can't read configuration file: "
														+ toolbar_configfile);
				tempLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
				tempLabel.setForeground(Color.red);
				p.add(tempLabel, c);
				c.gridy = 1;
				c.anchor = GridBagConstraints.WEST;
				tempLabel = new Label("Revert to standard toolbar.");
				tempLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
				tempLabel.setForeground(Color.red);
				p.add(tempLabel, c);
				c.gridy = 2;
				p.add(new Label(), c);
				c.insets = new Insets(3, 3, 3, 3);
				c.gridy = 3;
				c.weightx = 0.0;
				c.weighty = 0.0;
				c.anchor = GridBagConstraints.CENTER;
				Button tempB =  new Button("OK");
				tempB.addActionListener(new ActionListener()
						{
								public void actionPerformed(ActionEvent ae)
								{
										f.dispose();
								}
						});
				p.add(tempB, c);
				f.add(p);
				f.addWindowListener(new EditorFrameWindowCloser(this, f));
				f.pack();
				Rectangle EFbounds = getBounds();
				Rectangle FbBounds = f.getBounds();
				f.setLocation(EFbounds.x + (EFbounds.width - FbBounds.width)/2,
												EFbounds.y + (EFbounds.height - FbBounds.height)/2);
				f.show();
				configfileText = (String) ConfigToolbarParser.dictionary.get("#standard");
				config_toolbar_wrong = true;
			}
		}
		else if(toolbar_name.equals("#websafe"))
		{
			configfileText = "<tb size=s>" +
				ConfigToolbarParser.dictionary.get(toolbar_name) + "</tb>";
		}
		else
		{
			configfileText = "<tb>" +
						ConfigToolbarParser.dictionary.get(toolbar_name) + "</tb>";
		}
		ConfigToolbarParser ctbp = new ConfigToolbarParser();
		ctbp.buildToolbar(configfileText, tb);

	}

	// returns save type:
	// 0 if no type defined (never saved)
	// 1 if applet
	// 2 if MathML
	// 3 if image
	public int getSaveType() {
		return save_as_type;
	}

	// returns callback type:
	// 0 if new
	// 1 if open
	// 2 if quit
	public int getCallback() {
		return callback;
	}

	/**
	 * A separate window whose OK button disposes it. It is centred horizontally, with its top edge
	 * at the middle of the frame.
	 */
	private void showTemplateWarning() {
		GridBagLayout gridBag = new GridBagLayout();
		GridBagConstraints c = new GridBagConstraints();
		final Frame f = new Frame("Error");
		Panel p = new Panel();
		p.setLayout(gridBag);
		p.setBackground(mycolor);
		c.insets = new Insets(3, 3, 3, 3);
		c.weightx = 1.0;
		c.weighty = 1.0;
		Label tempLabel = new Label("You still have empty templates to fill in!");
		tempLabel.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
		tempLabel.setForeground(Color.red);
		p.add(tempLabel, c);
		c.gridy = 1;
		c.weightx = 0.0;
		c.weighty = 0.0;
		Button tempB = new Button("OK");
		tempB.setSize(new Dimension(15, 10));
		tempB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				f.dispose();
			}
		});
		p.add(tempB, c);
		f.add(p);
		f.addWindowListener(new EditorFrameWindowCloser(this, f));
		f.pack();
		Rectangle EFbounds = getBounds();
		Rectangle FbBounds = f.getBounds();
		f.setLocation(EFbounds.x + (EFbounds.width - FbBounds.width) / 2,
				EFbounds.y + (EFbounds.height / 2));
		f.show();
		f.toFront();
	}

}
