/*
 * Drives EditorFrame without its dialogs. The test sets the private fields that the Save dialogs
 * would fill, through reflection, then calls the save methods and reads back the files. Keystrokes
 * are posted as old-style AWT Events to the editor's equation on the event thread, and the
 * resulting MathML is checked. Error text is collected from the TextAreas of frames titled Error.
 * One test points the static preferences path at a temporary folder and restores it afterwards,
 * because other code shares that field.
 */
package com.tallezo.welmefen.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tallezo.welmefen.app.EEquation;
import com.tallezo.welmefen.parser.mathml.MathMLTrees;
import com.tallezo.welmefen.schema.Box;
import com.tallezo.welmefen.util.ErrorHandler;
import com.tallezo.welmefen.util.Paths;

import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EditorFrameTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@After
	public void closeWindows() {
		for (Window w : Window.getWindows())
			w.dispose();
	}

	@Test(timeout = 120000)
	public void opensAndSavesMathMLAnAppletPageAndAnImage() throws Exception {
		String src = "<math><mfrac><mi>a</mi><mi>b</mi></mfrac><mo>+</mo><mroot><mi>x</mi><mn>3</mn></mroot>"
				+ "<mo>+</mo><mtable><mtr><mtd><mn>1</mn></mtd><mtd><mn>2</mn></mtd></mtr></mtable></math>";
		File in = dir.newFile("in.xml");
		Files.write(in.toPath(), src.getBytes("UTF-8"));
		// The file is opened as a command-line argument.
		EditorFrame frame = new EditorFrame(new String[] { in.getPath() }, null);
		String outDir = dir.getRoot().getPath() + File.separator;

		// what the Save dialogs would set: the directory, the file name and the kind of save
		set(frame, "cur_directory", outDir);
		set(frame, "cur_filename", "out.xml");
		set(frame, "save_as_type", 2);
		// Each save method is paired with its own save_as_type, set just before the call: 2 for
		// MathML, 1 for the applet page and 3 for the image.
		frame.eqSaveAsMathML();
		String saved = new String(Files.readAllBytes(new File(outDir, "out.xml").toPath()), "UTF-8");
		// The saved text is parsed back, and both trees are normalized before their shapes are
		// compared. Only the normalized structure has to agree.
		Box back = MathMLTrees.parse(saved, new ErrorHandler(new StringBuffer())).root;
		Box.normalize(back);
		Box opened = frame.eq.root.getCopy();
		Box.normalize(opened);
		assertEquals(MathMLTrees.shape(opened), MathMLTrees.shape(back));
		// After normalization, the children of math sit in one mrow.
		assertEquals("math(mrow(mfrac(mi[a] mi[b]) mo[+] mroot(mi[x] mn[3]) mo[+] mtable(mtr(mtd(mn[1]) mtd(mn[2])))))",
				MathMLTrees.shape(back));

		set(frame, "cur_filename", "page.html");
		set(frame, "save_as_type", 1);
		frame.eqSaveAsApplet();
		String page = new String(Files.readAllBytes(new File(outDir, "page.html").toPath()), "UTF-8");
		// The tag is matched in any letter case, and the MathML must be embedded as markup.
		assertTrue(page, page.toLowerCase().contains("<applet") && page.contains("<mfrac>"));

		set(frame, "image_name", "eq.png");
		set(frame, "save_as_type", 3);
		frame.eqSaveAsImage();
		BufferedImage image = ImageIO.read(new File(outDir, "eq.png"));
		// Only the size of the image is checked: it must be over 20 pixels each way.
		assertTrue(image.getWidth() > 20 && image.getHeight() > 20);
	}

	@Test(timeout = 120000)
	public void malformedMathMLShowsTheParsersMessage() {
		EditorFrame frame = new EditorFrame(null, null);
		// The <mo> is never closed. The parser's message must appear in a frame titled Error.
		frame.eqInsertEquation("<math><mi>x</mi><mo>+</math>", true);
		String shown = "";
		for (Window w : Window.getWindows())
			if (w instanceof Frame && "Error".equals(((Frame) w).getTitle()))
				shown += text(w);
		assertTrue(shown, shown.contains("end tag </math> does not match <mo>"));
		// A valid equation is still accepted after the failure.
		frame.eqInsertEquation("<math><mi>y</mi></math>", true);
		assertTrue(frame.getMathML(), frame.getMathML().contains("<mi>y</mi>"));
	}

	@Test(timeout = 120000)
	public void preferencesAreSavedAndReadBack() throws Exception {
		// The static path is saved so that the finally block can restore it even if an assertion
		// fails.
		String prefs = Paths.prefs_path;
		Paths.prefs_path = dir.getRoot().getPath() + File.separator;
		try {
			// Setting the options writes .editorrc in the preferences folder. A new frame must
			// read all three values back.
			new EditorFrame(null, null).setMathMLOptions(true, true, "mml:");
			assertTrue(new File(dir.getRoot(), ".editorrc").isFile());
			EditorFrame again = new EditorFrame(null, null);
			assertTrue(again.getUseMathMLContent(false) && again.getUseNamespace(false));
			assertEquals("mml:", again.getNamespacePrefix(false));
		} finally {
			Paths.prefs_path = prefs;
		}
	}

	@Test(timeout = 120000)
	public void arrowKeysCrossASuperscript() throws Exception {
		// z^2+1 opened; the caret goes to its start, its end, its start again, then into the
		// superscript after the 2, where a 3 is typed
		File in = dir.newFile("z2.xml");
		Files.write(in.toPath(), "<math><msup><mi>z</mi><mn>2</mn></msup><mo>+</mo><mn>1</mn></math>".getBytes("UTF-8"));
		EditorFrame frame = new EditorFrame(new String[] { in.getPath() }, null);
		// The typed 3 joins the 2 into one mn holding 23, which shows the caret ended inside the
		// superscript, after the 2.
		keys(frame.eq, "←←←←←←←←→→→→→→→→←←←←←←←←→→→→3");
		set(frame, "cur_directory", dir.getRoot().getPath() + File.separator);
		set(frame, "cur_filename", "z.xml");
		set(frame, "save_as_type", 2);
		frame.eqSaveAsMathML();
		String saved = new String(Files.readAllBytes(new File(dir.getRoot(), "z.xml").toPath()), "UTF-8");
		// Whitespace is removed because the saved layout may vary. The exponent must now read 23,
		// with z and +1 unchanged.
		assertTrue(saved, saved.replaceAll("\\s+", "")
				.contains("<mrow><msup><mrow><mi>z</mi></mrow><mrow><mn>23</mn></mrow></msup><mo>+</mo><mn>1</mn></mrow>"));
	}

	@Test(timeout = 120000)
	public void upArrowInsideATableCellGoesToTheCellAbove() throws Exception {
		// the caret goes into the square root in the lower right cell, then up, where a y is typed
		File in = dir.newFile("t.xml");
		Files.write(in.toPath(), ("<math><mtable><mtr><mtd><mn>1</mn></mtd><mtd><mn>2</mn></mtd></mtr>"
				+ "<mtr><mtd><mn>3</mn></mtd><mtd><msqrt><mi>b</mi></msqrt></mtd></mtr></mtable></math>").getBytes("UTF-8"));
		EditorFrame frame = new EditorFrame(new String[] { in.getPath() }, null);
		// The caret moves three steps left from the end into the square root. ↑ then moves it to
		// the cell above, where y goes in front of the 2.
		keys(frame.eq, "←←←↑y");
		String mathml = frame.getMathML().replaceAll("\\s+", "");
		// b must still be inside the root, so moving up did not edit the lower cell.
		assertTrue(mathml, mathml.contains("<mtd><mi>y</mi><mn>2</mn></mtd>") && mathml.contains("<mi>b</mi>"));
	}

	/** the keys as the equation gets them on the event thread; ← → ↑ stand for the arrow keys */
	static void keys(EEquation eq, String keys) throws Exception {
		// All keys are posted inside one invokeAndWait, so the method returns only after every
		// postEvent call has run.
		EventQueue.invokeAndWait(() -> {
			for (char k : keys.toCharArray()) {
				// An arrow character becomes its AWT key code and is posted as KEY_ACTION. Any
				// other character is posted as KEY_PRESS, with the character itself as the key.
				int arrow = k == '←' ? Event.LEFT : k == '→' ? Event.RIGHT : k == '↑' ? Event.UP : 0;
				eq.postEvent(new Event(eq, System.currentTimeMillis(), arrow != 0 ? Event.KEY_ACTION : Event.KEY_PRESS, 0, 0,
						arrow != 0 ? arrow : k, 0));
			}
		});
	}

	/**
	 * Recursive: collects the text of every TextArea inside c, at any depth, in component order.
	 * Other components add nothing.
	 */
	static String text(java.awt.Container c) {
		String s = "";
		for (java.awt.Component k : c.getComponents()) {
			if (k instanceof TextArea)
				s += ((TextArea) k).getText();
			else if (k instanceof java.awt.Container)
				s += text((java.awt.Container) k);
		}
		return s;
	}

	/**
	 * name must be a field declared by EditorFrame itself, not by a superclass, or
	 * getDeclaredField throws. setAccessible lets private fields be written.
	 */
	static void set(Object o, String name, Object value) throws Exception {
		Field f = EditorFrame.class.getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}
}
