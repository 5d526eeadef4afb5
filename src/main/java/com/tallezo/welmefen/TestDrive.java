/*
 * An AWT test bench that loads MathML test cases, each a description line plus markup, from a file
 * or from six built-in cases, and shows one at a time in a PEquation. setEquation parses the
 * current case into eq.markupRoot and keeps a raw copy. When conversion testing is on, paint
 * normalizes a copy of eq.root and converts it into content markup, then dumps each tree to its
 * own output frame. The "write answers" button runs the same steps over every case and writes the
 * dumps to a file. The current index idx and the two parallel vectors are shared with the button
 * adapter, and start must build the widgets, eq and the parser before any test is loaded.
 */
package com.tallezo.welmefen;

import com.tallezo.welmefen.app.Handler;
import com.tallezo.welmefen.app.PEquation;
import com.tallezo.welmefen.fonts.FontBroker;
import com.tallezo.welmefen.parser.Parser;
import com.tallezo.welmefen.parser.mathml.P2CConverter;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.schema.ContentBox;
import com.tallezo.welmefen.schema.Normalizer;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.OutputHandler;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

/*
  This is a rudimentary front end to the TestDrive tests.
  The tests are read from a file in the following format:
  - a non-empty line is the description
  - the following lines up to </math> are the mathML

  The first command line argument, if any, names the test file.
*/
public class TestDrive extends Frame implements ActionListener, ItemListener {
    /**
     * Parallel lists: element i of descVector describes element i of mathMLVector, and idx indexes
     * both.
     */
    Vector mathMLVector = new Vector();
    Vector descVector   = new Vector();
    /**
     * Index of the test on display; TDButtonAdapter changes it directly, then calls setEquation.
     */
    int idx     = 0;

    Parser    parser;
    P2CConverter p2cconverter;
    PEquation eq;
    Handler   handler;
    ErrorHandler err;

    Button nextButton;
    Button prevButton;
    Button speedButton;
    TextField ansInput;
    TextField numInput;
    Label description;

    /**
     * Each OutputHandler below writes into its own frame, and the View menu brings that frame up.
     */
    Frame rawframe = new Frame("Raw MathML Source");
    Frame presentationframe = new Frame("Presentation Source");
    Frame normalizedframe = new Frame("Normalized Presentation Source");
    Frame contentframe = new Frame("Converted Content Source");
    OutputHandler oh_raw            = new OutputHandler(rawframe);
    OutputHandler oh_presentation   = new OutputHandler(presentationframe);
    OutputHandler oh_normalized     = new OutputHandler(normalizedframe);
    OutputHandler oh_content        = new OutputHandler(contentframe);

    /**
     * Start time set in main; start prints its progress as milliseconds elapsed since this value.
     */
    static long time = 0;

    Runtime rt       = Runtime.getRuntime();
    /**
     * When true, setEquation prints parse time, and paint prints redraw time and memory use.
     */
    boolean report   = false;
    /**
     * Set from the "Test Content Conversion" menu checkbox; it gates the normalize and convert
     * steps in paint.
     */
    boolean testConversion = false;

    /**
     * Tree snapshots made with getCopy: rawRoot right after parsing, the other three during paint
     * or answer writing.
     */
    Box rawRoot;
    Box presentationRoot;
    Box normalizedRoot;
    Box contentRoot;

    /**
     * Default answer file, replaced by the answer text field's contents when that field is
     * non-empty.
     */
    String ansfile = "answers.txt";

    static class TDWindowAdapter extends WindowAdapter {
	private final TestDrive owner;
	TDWindowAdapter(TestDrive frame) { owner = frame; }
	public void windowClosing(WindowEvent e) {
	    System.exit(0);
	}
    }

    /**
     * One adapter per button; the name passed in picks the action, so it must match the button
     * label given in start.
     */
    static class TDButtonAdapter extends MouseAdapter {
	String name;
	private final TestDrive owner;
	public TDButtonAdapter(TestDrive owner, String name) {
	    this.owner = owner;
	    this.name  = name;
	}
    

	/**
	 * Every branch falls through to setEquation and repaint at the end, so the shown test always
	 * follows idx.
	 */
	public void mouseClicked(MouseEvent evt) {
	    // Wraps forward, so with six tests idx 5 becomes 6, which equals size(), and is reset to
	    // 0.
	    if (name.equals("next")) {
		owner.idx++;
		if (owner.idx==owner.mathMLVector.size())
		    owner.idx = 0;
	    } else if (name.equals("prev")) {
		// Wraps backward, so with six tests idx 0 becomes -1 and is set to size()-1, which is 5.
		owner.idx--;
		if (owner.idx<0)
		    owner.idx = owner.mathMLVector.size()-1;
	    } else if (name.equals("write answers")) {
		// One StringBuffer-backed handler is reused, and it is reset before each print so
		// getString returns only one tree's dump.
		StringBuffer sbuf = new StringBuffer();
		OutputHandler oh_answer = new OutputHandler(sbuf);
		String s = owner.ansInput.getText();
		if (s != null && s.length() > 0) {
		    owner.ansfile = s;
		}
		DataInputStream dis = null;
		PrintStream answerfile;
		// If the file cannot be opened, the method returns before idx is touched, so the current
		// test stays on screen.
		try {
		    answerfile = new PrintStream
			(new FileOutputStream(owner.ansfile));
		} catch (IOException e) {
		    System.out.println("problems opening answer file...");
		    return;
		}
	    
		// Walks every test from 0; setEquation re-parses each one, so rawRoot and eq.markupRoot
		// belong to the test being written.
		owner.idx = 0;
		while (owner.idx<owner.mathMLVector.size()) {
		    owner.setEquation(owner.idx);
		    // redraw runs before eq.root is copied, in the same order that paint uses.
		    owner.eq.redraw();
		    owner.presentationRoot = owner.eq.root.getCopy();
		    try {
			// Normalization works on a copy, so eq.root itself is left as it was.
			owner.normalizedRoot = owner.eq.root.getCopy();
			Normalizer.normalize(owner.normalizedRoot);
		    } catch(Exception e) {
			System.out.println
			    ("Normalization failed: "+e);
			// A normalization failure skips the test completely, and no description or dumps are
			// written for it; idx must advance before continue, or the loop would retry the same
			// test forever.
			owner.idx++;
			continue;
		    }
		    try {
			// A conversion failure is only printed; the test is still written, with contentRoot
			// copied from whatever eq.markupRoot then holds.
			owner.p2cconverter.convert(owner.normalizedRoot, 
						   owner.eq.markupRoot);
		    } catch(Exception e) {
			System.out.println
			    ("Conversiont failed: "+e);
		    }
		    owner.contentRoot = owner.eq.markupRoot.getCopy();
		    // Each entry is a blank line and the description, then the raw, normalized and content
		    // dumps in that order.
		    answerfile.println
			("\n"+(String)(owner.descVector.elementAt(owner.idx)));
		    oh_answer.reset();
		    owner.rawRoot.print("",oh_answer);
		    answerfile.print(oh_answer.getString());
		    oh_answer.reset();
		    owner.normalizedRoot.print("",oh_answer);
		    answerfile.print(oh_answer.getString());
		    oh_answer.reset();
		    owner.contentRoot.print("",oh_answer);
		    answerfile.print(oh_answer.getString());
		    owner.idx++;
		}
		answerfile.close();
		// Back to the first test once the file is closed, and the shared setEquation below shows
		// it.
		owner.idx = 0;
	    }
	    owner.setEquation(owner.idx);
	    owner.repaint();
	}
    }

    /**
     * Menu items are told apart by their label text; the test-number field's Enter reaches the
     * final branch.
     */
    public void actionPerformed(ActionEvent evt) {
	String command = evt.getActionCommand();
	if (command.equals("Open")) {
	    FileDialog fd = new FileDialog(this, "WebEQ: Open", FileDialog.LOAD);
	    fd.setDirectory("d:\\gangdu\\work\\webeq-tests\\");
	    fd.show();
  
	    if ((fd.getDirectory() != null) && (fd.getFile() != null)) {
		String filename = fd.getFile();
		if (filename.endsWith(".*.*"))
		    fd.setFile(filename.substring(0, filename.length()-4));

		String just_dir = fd.getDirectory();	    
		System.out.println("Loading from file: " +
				   just_dir + filename);
		// initFromFile replaces both vectors and resets idx to 0.
		this.initFromFile(just_dir+filename);
		this.repaint();
	    }
	} else if (command.equals("Raw MathML Source")) {
	    oh_raw.show();
	} else if (command.equals("Presentation Source")) {
	    oh_presentation.show();
	} else if (command.equals("Normalized Source")) {
	    oh_normalized.show();
	} else if (command.equals("Content Source")) {
	    oh_content.show();
	} else if (command.equals("Exit")) {
	    System.exit(0);
	} else if ((evt.getID()&8)!=0) {
	    // the test number was entered in the text field
	    idx = Integer.parseInt(command);
	    setEquation(idx);
	    this.repaint();
	}
    }

    /**
     * Line-based state machine: readdescription 1 waits for a non-empty description line, and 0
     * gathers markup lines until one contains "</math>". If the file ends before a closing tag,
     * descVector ends up one entry longer than mathMLVector.
     */
    private void initFromFile(String filename) {
	int    readdescription  = 1;
	int    i;
	String orig="", orig2="";
	idx=0;
	try {
	    DataInputStream dis =
		new DataInputStream
		    (new FileInputStream(filename));
	    // The vectors are cleared only after the file opened, so a file that cannot be opened
	    // leaves the old tests in place.
	    descVector.removeAllElements();
	    mathMLVector.removeAllElements();
	    // readLine drops the line terminator, so the markup lines are joined with nothing between
	    // them.
	    String str = dis.readLine();
	    while (str != null) {
		if (readdescription == 1) {
		    if (!("".equals(str))) {
			descVector.addElement(str);
			readdescription = 0;
		    }
		} else {
		    // </math> might not be at end of line and
		    // there might be no orig2
		    i = str.indexOf("</math>");
		    if (i != -1) {
			// The 7 added to i is the length of "</math>", so the tag is kept. For
			// "<math><mi>x</mi></math>tail", orig ends at the tag and "tail" starts the next
			// test's markup.
			orig += str.substring(0,i+7);
			orig2 = str.substring(i+7);
			mathMLVector.addElement(orig);
			orig = orig2;
			readdescription = 1;
		    } else {
			orig += str;
		    }
		}
		str = dis.readLine();
	    }
	} catch (IOException e) {
	    System.out.println("Problems reading options from file: " +
			       filename);
	    System.out.println("Going on anyway...");
	}
	// A test is only shown if at least one was read; idx is 0 here.
	if (mathMLVector.size() > 0)
	    setEquation(idx);
    }

    /**
     * The first argument, if any, names the test file. With no arguments, or when no tests could be
     * read, six built-in tests are used.
     */
    void initTests(String[] args) {
	if (args.length > 0)
	    initFromFile(args[0]);
	if (mathMLVector.size() == 0) {
	    // mathML test string
	    descVector.addElement("x + y z");
	    mathMLVector.addElement
		("<math>><mi>x</mi><mo>+</mo><mi>y</mi><mi>z</mi></math>");

	    // mathML test string
	    descVector.addElement("x + 2");
	    mathMLVector.addElement
		("<math><mrow><mi>x</mi><mo>+</mo><mn>2</mn></mrow></math>");

	    // mathML test string
	    descVector.addElement("2 ^ 2");
	    mathMLVector.addElement
		("<math><mrow><msup><mn>2</mn><mn>2</mn></msup></mrow></math>");

	    // mathML test string
	    descVector.addElement("a + b - c");
	    mathMLVector.addElement
		("<apply><plus/><ci>a</ci><apply><minus/><ci>b</ci><ci>c</ci></apply></apply>");

	    // mathML test string
	    descVector.addElement("sin(a + b)");
	    mathMLVector.addElement
		("<apply><sin/><apply><plus/><ci>a</ci><ci>b</ci></apply></apply>");

	    // mathML test string
	    descVector.addElement("(x + y) ^ (n - 3)");
	    mathMLVector.addElement
		("<apply><power/><apply><plus/><ci> x </ci><ci> y </ci></apply><apply><minus/><cn> n </cn><cn> 3 </cn></apply></apply>");
	}


    }

    /**
     * The checkbox is found by its label, which must match the labels given in start; repaint lets
     * paint pick up the new setting.
     */
    public void itemStateChanged(ItemEvent evt) {
	CheckboxMenuItem item = (CheckboxMenuItem)evt.getSource();
	if (item.getLabel().equals("Linebreaks"))
	    eq.linebreak = item.getState();
	else if (item.getLabel().equals("Allow Cut"))
	    eq.allow_cut = item.getState();
	else if (item.getLabel().equals("Test Content Conversion"))
	    testConversion = item.getState();

	repaint();
    }

    public static void main(String[] args) {
	// Recorded before the frame is built, so the times start prints include construction.
	time = System.currentTimeMillis();
	TestDrive peqned = new TestDrive();
	peqned.start(args);
    }

    /**
     * Every paint redraws the equation and refreshes the raw dump. With testConversion on, it also
     * rebuilds the presentation, normalized and content snapshots and dumps each one to its frame.
     */
    public void paint(Graphics g) {
	long b= System.currentTimeMillis(), e;
	eq.redraw();
	eq.repaint();
	if (testConversion) {
	    presentationRoot = eq.root.getCopy();
	    try {
		normalizedRoot = eq.root.getCopy();
		// If normalize throws, normalizedRoot keeps the copy as normalize left it, and conversion
		// still runs on it.
		Normalizer.normalize(normalizedRoot);
	    } catch(Exception ee) {
		System.out.println
		    ("Normalization failed: "+ee);
	    }
	    try {
		p2cconverter.convert(normalizedRoot, eq.markupRoot);
	    } catch(Exception ee) {
		System.out.println
		    ("Conversion failed: "+ee);
	    }
	    // contentRoot is copied from eq.markupRoot after convert, which received that tree as its
	    // second argument.
	    contentRoot = eq.markupRoot.getCopy();
	    oh_presentation.reset();
	    presentationRoot.printDebug("",oh_presentation);
	    oh_normalized.reset();
	    normalizedRoot.printDebug("",oh_normalized);
	    oh_content.reset();
	    contentRoot.print("", oh_content);
	}
	oh_raw.reset();
	rawRoot.print("", oh_raw);
	if (report) {
	    e = System.currentTimeMillis();
	    System.out.println("   redraw/repaint: " + (e - b));
	    // gc runs first, so freeMemory reports memory after a collection.
	    rt.gc();
	    System.out.println("      free memory: " + rt.freeMemory() +
			       " out of " + rt.totalMemory());
	}
    }

    /**
     * Loads test i into the display. i must be a valid index into both vectors, or elementAt
     * throws.
     */
    public void setEquation(int i) {
	numInput.setText(""+i);
	String dstr = (String)descVector.elementAt(i);
	// pad description string to look nice
	int lengthdesc = 200;
	if (dstr.length()<lengthdesc)
	    for (int j=0;j<lengthdesc-dstr.length();j++)
		dstr += " ";
	description.setText(dstr);
	String s = (String)mathMLVector.elementAt(i);
	// Fresh Box and ContentBox roots for each test, so nothing from the previous parse carries
	// over.
	eq.setRoot(new Box(eq), new ContentBox(eq));
	eq.initBG();
	long b= System.currentTimeMillis(), e;
	try {
	    // A parse exception is printed and swallowed, and rawRoot below is still copied from
	    // whatever markupRoot then holds.
	    parser.parse(s,"",eq.markupRoot,err);
	    eq.registerActions();
	} catch(Exception ee) {
	    System.out.println(ee);
	    ee.printStackTrace();
	}
	if (report) {
	    e = System.currentTimeMillis();
	    System.out.println("   parsing took: " + (e - b));
	}
	// Taken right after parsing, before paint's conversion uses markupRoot, so the raw view shows
	// the parser's output.
	rawRoot = eq.markupRoot.getCopy();
    }


    /**
     * Order matters: numInput and description must exist before any setEquation call, and eq and
     * the parser before initTests, because initFromFile may load a test. Elapsed-time lines mark
     * each phase.
     */
    void start(String[] args) {
	System.out.println("  starting GUI init: "+(System.currentTimeMillis()-time));
	addWindowListener(new TDWindowAdapter(this));
	this.setLayout(new BorderLayout(5,5));
	this.setSize(600,400);
	this.setBackground(Color.white);
	// MenuBar
	MenuBar mb = new MenuBar();
	// Menu File
	Menu m1 = new Menu("File");
	m1.add(new MenuItem("Open"));
	m1.add(new MenuItem("-"));
	m1.add(new MenuItem("Exit"));
	m1.addActionListener(this);
	mb.add(m1);
	// Menu Parameters
	Menu m2 = new Menu("Parameters");
	CheckboxMenuItem cbmi = new CheckboxMenuItem("Linebreaks");
	cbmi.addItemListener(this);
	m2.add(cbmi);
	cbmi = new CheckboxMenuItem("Allow Cut");
	cbmi.addItemListener(this);
	m2.add(cbmi);
	cbmi = new CheckboxMenuItem("Test Content Conversion");
	cbmi.addItemListener(this);
	m2.add(cbmi);
	mb.add(m2);
	// Menu View
	Menu m3 = new Menu("View");
	m3.add(new MenuItem("Raw MathML Source"));
	m3.add(new MenuItem("Presentation Source"));
	m3.add(new MenuItem("Normalized Source"));
	m3.add(new MenuItem("Content Source"));
	m3.addActionListener(this);
	mb.add(m3);
	this.setMenuBar(mb);
	Color src_bg_color = new Color(255, 245, 197);
	oh_raw.setBackground(src_bg_color);
	oh_raw.setColor(src_bg_color);
	oh_raw.setTitle("Raw MathML Source");
	oh_raw.setSize(400, 300);
	oh_presentation.setBackground(src_bg_color);
	oh_presentation.setColor(src_bg_color);
	oh_presentation.setTitle("Presentation Source");
	oh_presentation.setSize(400, 300);
	oh_normalized.setBackground(src_bg_color);
	oh_normalized.setColor(src_bg_color);
	oh_normalized.setTitle("Normalized Source");
	oh_normalized.setSize(400, 300);
	oh_content.setBackground(src_bg_color);
	oh_content.setColor(src_bg_color);
	oh_content.setTitle("Content Source");
	oh_content.setSize(400, 300);
	// Button panel at the North
	Panel np = new Panel();
	np.setLayout(new FlowLayout(FlowLayout.LEFT));
	np.setBackground(new Color(220,220,220));
	// Button Previous
	String label = "prev";
	prevButton = new Button(label);
	prevButton.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	TDButtonAdapter tda = new TDButtonAdapter(this,label);
	prevButton.addMouseListener(tda);
	np.add(prevButton);
	// Button Next
	label = "next";
	nextButton = new Button(label);
	nextButton.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	tda = new TDButtonAdapter(this,label);
	nextButton.addMouseListener(tda);
	np.add(nextButton);
	// Button Write Answers
	label = "write answers";
	speedButton = new Button(label);
	speedButton.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	tda = new TDButtonAdapter(this,label);
	speedButton.addMouseListener(tda);
	np.add(speedButton);
	// Current test number and input area
	Label curNum = new Label("Test #");
	curNum.setAlignment(Label.RIGHT);
	np.add(curNum);
	numInput   = new TextField(3);
	numInput.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	numInput.addActionListener(this);
	np.add(numInput);
	// Answer file name and input area
	np.add(new Label("Answer File:"));
	ansInput = new TextField(20);
	ansInput.setFont(new Font("TimesRoman", Font.PLAIN, 14));
	np.add(ansInput);
	// Test description
	description = new Label();
	description.setAlignment(Label.LEFT);
	np.add(description);
	this.add(np,BorderLayout.NORTH);
	
	System.out.println("  starting WebEQ init: "+(System.currentTimeMillis()-time));
	handler = new Handler();
	handler.setParameters(this, args);
	err = new ErrorHandler();
	eq = new PEquation(handler);
	eq.linebreak = false;
	eq.setControls(true);
	eq.setPadding(5);
	eq.allow_cut = false;
	eq.registerControls();
	eq.setPointSize(36);
	eq.setVAlign("top");
	eq.fullSize();
	eq.setBackground(Color.blue);
	FontBroker.initialize(true);
	this.add(eq,BorderLayout.CENTER);
	
	try {
	    // The parser class is loaded by name; if loading fails the error is printed and parser
	    // stays null.
	    parser = (Parser) Class.forName
		("com.tallezo.welmefen.parser.mathml.mathml").newInstance();
	    parser.init(handler);
	    
	} catch (InstantiationException e) {
	    System.out.println(e);
	} catch (IllegalAccessException e) {
	    System.out.println(e);
	} catch (ClassNotFoundException e) {
	    System.out.println(e);
	}
	p2cconverter = new P2CConverter();
	
	// initTests may already have shown test 0 through initFromFile; setEquation(idx) then reloads
	// test 0 either way.
	this.initTests(args);
	System.out.println("  finished reading test file: "+(System.currentTimeMillis()-time));
	setEquation(idx);
	this.show();
	System.out.println("  finished all initialization: "+(System.currentTimeMillis()-time));
	this.repaint();
	System.out.println("total elapsed time: "+(System.currentTimeMillis()-time));
    }
    
}
