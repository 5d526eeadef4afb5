/*
 * Hosts a Maplet element that edits MathML equations through an EEquation viewer placed inside a
 * scroll pane on a Swing panel. createJComponent builds the viewer with eqNewCallback, applies the
 * element attributes, and loads the initial value either by parsing MathML directly or by asking
 * Maple to export a presentation. AWT mouse and key events from the viewer pass through eventPipe,
 * which turns them into legacy Event objects, runs Ctrl shortcuts and the right-click palette
 * popup, and hands the rest to the viewer and then the input handler. getParameter and
 * setParameter read and change colours, size, visibility and the MathML value, and
 * ConfigCallbackPanel sends toolbar and shortcut commands back into the same viewer.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.mathobject.MapleObject.MapleObject;
import com.tallezo.mathobject.MathObject;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import welmefen.app.EEquation;
import welmefen.app.Handler;
import welmefen.constants.CommandIDConstants;
import welmefen.editor.ConfigCallback;
import welmefen.editor.ConfigToolbar;
import welmefen.editor.ConfigToolbarParser;
import welmefen.editor.Cursor;
import welmefen.editor.InputControl;
import welmefen.editor.ProcessCommand;
import welmefen.editor.WebEQInputHandler;
import welmefen.fonts.FontBroker;
import welmefen.parser.mathml.ParseException;
import welmefen.parser.mathml.mathml;
import welmefen.schema.Box;
import welmefen.schema.ContentBox;
import welmefen.schema.MRow;
import welmefen.util.ErrorHandler;
import welmefen.util.OutputHandler;

/**
 * MathMLEditor element.
 */
public class MMathMLEditor extends AbstractJComponentGettableMElement implements ParameterGettable,
		ParameterSettable, MathObjectSettable, SyntaxExportable, CommandIDConstants {

	/**
	 * Logging category for the info messages written by createJComponent, getParameter,
	 * setParameter and setMathObject.
	 */
	private static final Category category = new Category( "maplets.elements.MathMLEditor" );

	/**
	 * The same Handler is passed to the viewer created here and to the one eq_init creates, and
	 * eq_init also calls setParameters on it.
	 */
	private Handler handler = new Handler();

	private ErrorHandler err = new ErrorHandler();

	// Parent Frame
	Frame parent = null;

	// The MathML viewer
	EEquation theViewer = new EEquation(handler);

	// Input controller
	private InputControl ic = new InputControl();

	// Input handler
	private WebEQInputHandler ih = new WebEQInputHandler(ic, theViewer);

	// Canvas Panel
	ConfigCallbackPanel aPanel;
	
	Box safeRoot;
	
	// Toolbar and selection menu
	JPopupMenu popup = null;
	ConfigToolbar tb;

	// The Parser
	private mathml parser;

	// A String containing the tool bar xml-like setup information
	private static String sc = "<tb><btn>LAYOUTPALETTE</btn>"
			+ "<sub cols=3><btn>SUB</btn><btn>SUP</btn><btn>SUBSUP</btn><btn>FRAC</btn><btn>SQRT</btn><btn>ROOT</btn></sub><sep/>"
			+ "<btn>FENCEPALETTE</btn><sub size=w cols=3><btn>PARENS</btn><btn>BRACKETS</btn>"
			+ "<btn>BRACES</btn><btn>ABSBARS</btn><btn>CEILS</btn><btn>FLOORS</btn></sub><sep/>"
			+ "<btn>TRIGPALETTE</btn><sub size=w cols=3><btn>SIN</btn><btn>COS</btn><btn>TAN</btn>"
			+ "<btn>SEC</btn><btn>CSC</btn><btn>COT</btn></sub><sep/>"
			+ "<btn>CALCPALETTE</btn><sub cols=3><btn>DDX</btn><btn>PRIME</btn><btn>BAR</btn>"
			+ "<btn>INDEFINT</btn><btn>DEFINT</btn><btn>infin</btn><btn>SUM</btn><btn>PROD</btn>"
			+ "<btn>LIMIT</btn><btn>DIV</btn><btn>GRAD</btn><btn>CURL</btn></sub><sep/>"
			+ "<btn>OPERATORPALETTE</btn><sub size=ws cols=3>"
			+ "<btn>plus</btn><btn>minus</btn><btn>times</btn><btn>divide</btn><btn>sdot</btn><btn>compfn</btn></sub><sep/>"
			+ "<btn>RELATIONPALETTE</btn><sub size=s cols=4>"
			+ "<btn>lt</btn><btn>gt</btn><btn>le</btn><btn>ge</btn><btn>nlt</btn><btn>ngt</btn><btn>nle</btn><btn>nge</btn>"
			+ "<btn>lne</btn><btn>gne</btn><btn>equals</btn><btn>neq</btn></sub><sep/>"
			+ "<btn>SETTHEORYPALETTE</btn><sub size=s cols=3>"
			+ "<btn>cup</btn><btn>cap</btn><btn>sub</btn><btn>sube</btn><btn>nsub</btn><btn>nsube</btn>"
			+ "<btn>isin</btn><btn>notin</btn><btn>nsupe</btn><btn>nsup</btn><btn>setmn</btn><btn>empty</btn>"
			+ "<btn>Zopf</btn><btn>Ropf</btn><btn>Copf</btn></sub><sep/>"
			+ "<btn>LOGICPALETTE</btn><sub size=s cols=5>"
			+ "<btn>not</btn><btn>or</btn><btn>and</btn><btn>rArr</btn><btn>lArr</btn>"
			+ "</sub><sep/>"
			+ "<btn>LCGREEKPALETTE</btn><sub size=ws><incl name=#greek/></sub><sep/>"
			+ "<btn>UCGREEKPALETTE</btn><sub size=s><incl name=#Greek/></sub>" + "</tb>";
	private Box clipboard = null;

	private Clipboard system_clipboard = null;
	boolean popupShown = false;

	/**
	 * Only fonts and the system clipboard are set up here; the viewer, listeners and panel are
	 * built later in createJComponent.
	 */
	public MMathMLEditor() {
		FontBroker.initialize(true);
		system_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard(); // To put
																			// the
																			// copy
																			// on
																			// the
																			// clipboard
	}

	/**
	 * Builds a fresh popup on each call and fills it with a toolbar parsed from the sc markup,
	 * using aPanel as the callback. If building the toolbar throws, the stack trace is printed and
	 * an empty popup is returned, although tb may already hold the new toolbar.
	 */
	final JPopupMenu createPopup() {
		popup = new JPopupMenu();

		try {
			Color back = new Color(193, 193, 193);
			Color back2 = new Color(156, 156, 156);
			tb = new ConfigToolbar(aPanel, parent, back);
			ConfigToolbarParser ctp = new ConfigToolbarParser();
			ctp.buildToolbar(sc, tb);
			popup.add(tb);
		}
		catch (Exception e) {
			e.printStackTrace();
		} // catch

		return popup;
	}

	/**
	 * Bridges AWT events to the legacy Event API that EEquation.handleEvent and
	 * WebEQInputHandler.handleEvent use. The new Event keeps the source and id but has no
	 * modifiers set. Mouse events carry their x and y, and key events carry a key taken from the
	 * key code or the typed character.
	 */
	public void eventPipe(AWTEvent jev) {
		Event ev;
		int id = jev.getID();
		if (id == 506)
			id = 506;
		ev = new Event(jev.getSource(), id, null);

		if (jev instanceof MouseEvent) {
			ev.x = ((MouseEvent)jev).getX();
			ev.y = ((MouseEvent)jev).getY();
			// Any mouse press first closes open toolbar submenus and the popup, so a click in the
			// equation dismisses the palette.
			if ((((MouseEvent)jev).getID() == java.awt.event.MouseEvent.MOUSE_PRESSED)) {

				tb.hideAllSubMenus();
				if (popup.isVisible()) {

					popup.setVisible(false);
				}

				// A right-button press is swallowed here so that only the matching release opens
				// the popup. The modifiers must equal BUTTON3_MASK exactly, so a right click with
				// Shift held does not count.
				if (((MouseEvent)jev).getModifiers() == MouseEvent.BUTTON3_MASK)
					return;
			}

			// Right button released: show the popup toolbar
			if (((MouseEvent)jev).getModifiers() == MouseEvent.BUTTON3_MASK
					&& ((MouseEvent)jev).getID() == java.awt.event.MouseEvent.MOUSE_RELEASED) {

				// The popup opens at the click position within the clicked component, and the
				// method returns so the viewer never sees this release.
				popup.show(((MouseEvent)jev).getComponent(), ((MouseEvent)jev).getX(), ((MouseEvent)jev)
						.getY());
				tb.setVisible(true);

				return;
			}
		}
		else if (jev instanceof KeyEvent) {
			char c = ((KeyEvent)jev).getKeyChar();
			// Arrow keys are mapped to the Event.LEFT, UP, RIGHT and DOWN constants that the
			// viewer's key handling uses. Every other key falls through to the default branch and
			// uses its typed character.
			switch (((KeyEvent)jev).getKeyCode()) {
				case 0x25:
					ev.key = Event.LEFT;
					break;
				case 0x26:
					ev.key = Event.UP;
					break;
				case 0x27:
					ev.key = Event.RIGHT;
					break;
				case 0x28:
					ev.key = Event.DOWN;
					break;
				case 0x09:
					((KeyEvent)jev).setKeyChar((char)0);
					((KeyEvent)jev).setKeyCode(401);
				default:
					ev.key = c;
					break;
			}
			// Only a bare Ctrl modifier sends the key to control_shortcut_handler. When it reports
			// the key as handled, the event stops here.
			if (((KeyEvent)jev).getModifiers() == java.awt.event.InputEvent.CTRL_MASK
					&& control_shortcut_handler(ev))
				return;
		}

		// The viewer gets the first chance at the event, and the input handler receives it only
		// when handleEvent returns false.
		if (!theViewer.handleEvent(ev))
			ih.handleEvent(ev);
	}

	// clears the editor
	public void eqReset() {
		if (theViewer == null)
			eq_init();
		// A fresh layout root and markup root are created and linked both ways through ppeer and
		// cpeer, so later edits on one tree can reach its peer. The layout root gets a single
		// empty MRow that holds the new cursor.
		theViewer.root = new Box(theViewer);
		theViewer.markupRoot = new ContentBox(theViewer);
		theViewer.root.cpeer = theViewer.markupRoot;
		theViewer.markupRoot.ppeer = theViewer.root;
		theViewer.initBG();
		theViewer.initFG();
		MRow r = new MRow(theViewer.root);
		theViewer.root.addChild(r);
		Cursor cursor = new Cursor(r);
		cursor.setEEquation(theViewer);
		theViewer.setCursor(cursor);
	}

	/**
	 * Rolls back to the last state saved by storeUndoInfo, then redraws so the change shows at
	 * once.
	 */
	public void eqUndo() {
		theViewer.undo();
		re_paint_eq();
	}

	/**
	 * Replaces theViewer with a newly configured EEquation, so anything still holding the old
	 * viewer is left behind. Callers such as createJComponent must point ic.eq at the new viewer
	 * afterwards.
	 */
	private void eq_init() {
		theViewer = new EEquation(handler);
		handler.setParameters(theViewer, new String[] {});
		theViewer.setPadding(0);
		theViewer.setAllowCut(true);
		theViewer.setLinebreak(true);
		theViewer.fullSize();
		theViewer.setVAlign("edit");
		theViewer.setPointSize(18);
		theViewer.initBG(Color.white);
		theViewer.initFG();
		theViewer.setLeftMargin(0);
		// A new input handler is needed because the field initializer's handler was bound to the
		// viewer created at construction.
		ih = new WebEQInputHandler(ic, theViewer);
		theViewer.setInputHandler(ih);
		theViewer.addMouseListener(new MouseAdapter() {

			public void mousePressed(MouseEvent e) {
				eventPipe(e);
			}

			public void mouseReleased(MouseEvent e) {
				eventPipe(e);
			}
		});

		theViewer.addMouseListener(tb);
		theViewer.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseDragged(MouseEvent e) {
				eventPipe(e);
			}
		});
		// keyTyped skips the tab character, while keyPressed forwards VK_TAB, arrows and Delete,
		// so a Tab reaches eventPipe only once, from keyPressed. All other characters arrive
		// through keyTyped.
		theViewer.addKeyListener(new KeyAdapter() {

			public void keyTyped(KeyEvent e) {
				if (e.getKeyChar() != 0x09) {
					eventPipe(e);
				}
			}

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_UP || e.getKeyCode() == KeyEvent.VK_DOWN
						|| e.getKeyCode() == KeyEvent.VK_LEFT || e.getKeyCode() == KeyEvent.VK_RIGHT
						|| e.getKeyCode() == KeyEvent.VK_DELETE || e.getKeyCode() == KeyEvent.VK_TAB) {
					eventPipe(e);
				}
			}
		});
	}

	/**
	 * Copying is delegated to the input control, which works on whatever viewer ic.eq currently
	 * references.
	 */
	public void eqCopyAsMathML() {
		ic.eqCopy();
	}

	/**
	 * Creates and wires a new viewer, then clears it to one empty row with a cursor.
	 */
	public void eqNewCallback() {
		eq_init();
		eqReset();
	}

	/**
	 * Parses a MathML string into a temporary box tree and then inserts that tree's top-level
	 * children one by one at the viewer's cursor, so the equation is added to existing content
	 * rather than replacing it.
	 */
	public void eqInsertEquation(boolean iseq, String eqstring) {
		Object o = null;
		Box newbox = null;

		try {
			// When the cursor's box has no parent, that box serves as the parent of the temporary
			// tree; otherwise the cursor's parent does.
			if (theViewer.getECursor().getBox().getParent() == null) {
				newbox = new Box(theViewer.getECursor().getBox());
				o = new ContentBox(theViewer.getECursor().getBox(), 0, 0);
			}
			else {
				newbox = new Box(theViewer.getECursor().getParent());
				o = new ContentBox(theViewer.getECursor().getParent(), 0, 0);
			}

			((ContentBox)o).empty = false;
			((ContentBox)o).ppeer = newbox;
			newbox.cpeer = (ContentBox)o;

			// A new parser is made for each insert, and it fills the ContentBox peer that is
			// linked to newbox just above.
			parser = new mathml();

			parser.parse(eqstring, null, (ContentBox)o, new ErrorHandler(Color.white));

		}catch (ParseException e) {
			System.out.println("parse equation failed.");
			Box b = (Box)theViewer.root.cloneNode(false);
			theViewer.replaceChild(b, theViewer.root);
		}
		catch (Exception e) {
			System.out.println(e);
			e.printStackTrace();
		}

		// insert the parsed boxes at the cursor
		for (int i = 0; i < newbox.children.size(); i++) {
			Box child = newbox.getChild(i);
			theViewer.insertBox(child);
		}
	}

	public void re_paint_eq() {
		theViewer.redraw();
		theViewer.repaint();
		theViewer.repaint();
	}

	/**
	 * Handles Ctrl shortcuts by the typed character in e.key. It returns true when the key was
	 * consumed, which makes eventPipe stop, and false for unmapped keys, which then go on to the
	 * viewer. Numeric command ids are run through aPanel and ProcessCommand, while copy, paste,
	 * cut, select-all and undo call the editor directly.
	 */
	private boolean control_shortcut_handler(Event e) {
		Object o = null;
		switch (e.key) {
			case 0x2C:
			case 0x3C:
				aPanel.processCommandID(88);
				break;
			case 0x2E:
			case 0x3E:
				aPanel.processCommandID(87);
				break;
			case 0x01:
				theViewer.highlightAll();
				re_paint_eq();
				break;
			case 0x02:
			case 0x1F:
				aPanel.processCommandID(1);
				break;
			case 0x06:
			case 0x2F:
				aPanel.processCommandID(7);
				break;
			case 0x03:
				ic.eqCopy();
				break;
			case 0x1A:
				eqUndo();
				break;
			case 0x10:
				if (e.shiftDown())
					aPanel.processCommandID(14);
				else
					aPanel.processCommandID(2);
				break;
			case 0x12:
				if (e.shiftDown())
					aPanel.processCommandID(9);
				else
					aPanel.processCommandID(10);
				break;
			case 0x1E:
				aPanel.processCommandID(2);
				break;
			case 0x11:
				aPanel.processCommandID(8);
				break;
			case 0x16:
				ic.eqPaste();
				break;
			case 0x18:
				ic.eqCut();
				break;
			default:
				return false;
		}
		return true;
	}

	/**
	 * Builds the viewer, panel and scroll pane, then applies the element attributes. When width or
	 * height is empty, the size falls back to 300 by 100. A non-numeric width or height makes
	 * Integer.parseInt throw NumberFormatException, which is not caught here.
	 */
	public JComponent createJComponent() throws ComponentAccessException {

		eqNewCallback();
		// This must come after eqNewCallback, because eq_init replaces theViewer and the input
		// control has to act on the new instance.
		ic.eq = theViewer;

		aPanel = new ConfigCallbackPanel(this);
		ScrollPane sp = new ScrollPane(java.awt.ScrollPane.SCROLLBARS_AS_NEEDED);
		sp.add(theViewer);
		aPanel.add(sp);
		int w = 300;
		int h = 100;
		WMILogging.info(category, "Called createJComponent.");
		try {

			// Look at the background attribute.
			String attribute = this.getAttribute("background");
			Color color;
			// An empty background falls back to white. initBG then applies the colour now set on
			// the viewer.
			if (ElementAttributes.isAttributeNonEmpty(attribute)) {
				color = ElementAttributes.stringToColor(attribute);
				theViewer.setBackground(color);
			}
			else {
				theViewer.setBackground(Color.white);
			}
			theViewer.initBG();

			// Look at the enabled attribute.
			String enabledString = this.getAttribute("enabled");
			if (ElementAttributes.isAttributeNonEmpty(enabledString)) {
				boolean enabledValue = ElementAttributes.stringToBoolean(enabledString, true);
				theViewer.setEnabled(enabledValue);
			}

			// Look at the foreground attribute.
			attribute = this.getAttribute("foreground");
			if (ElementAttributes.isAttributeNonEmpty(attribute)) {
				color = ElementAttributes.stringToColor(attribute);
				theViewer.setForeground(color);
			}
			else {
				theViewer.setForeground(Color.black);
			}
			theViewer.initFG();

			// Look at the height attribute.
			String hString = this.getAttribute("height");
			if (ElementAttributes.isAttributeNonEmpty(hString)) {
				h = Integer.parseInt(hString);
			}

			// set the value of the Equation Editor.
			String val = null;
			String valString = this.getAttribute("value");
			if (ElementAttributes.isAttributeNonEmpty(valString)) {
				// Attribute values cannot hold raw newlines, so the marker "__newline__" is turned
				// back into "\n" before parsing, for example "<math>__newline__<mi>x</mi></math>".
				val = ElementAttributes.replace(valString, "__newline__", "\n");
			}
			else {
				val = "";
			}

			// Look at the width attribute.
			String wString = this.getAttribute("width");
			if (ElementAttributes.isAttributeNonEmpty(wString)) {
				w = Integer.parseInt(wString);
			}

			// Look at the visible attribute.
			String visibleString = this.getAttribute("visible");
			if (ElementAttributes.isAttributeNonEmpty(visibleString)) {
				boolean visibleValue = ElementAttributes.stringToBoolean(visibleString);
				theViewer.setVisible(visibleValue);
			}

			sp.setSize(w, h);
			aPanel.setVisible(true);
			theViewer.setSize(w, h);
			theViewer.setPreferredSize(w, h);

			// Both markers must be present to take the direct path, so "<math><mi>x</mi></math>"
			// is parsed here, while "x^2" is sent to Maple.
			if (val.length() > 0) {
				// If val contains <math and a math> it is parsed directly;
				// otherwise Maple is asked to convert it.

				if (val.indexOf("<math") > -1 && val.indexOf("math>") > -1) {
					eqInsertEquation(true, val);
				}
				else {

					Target[] target = { new Target(this.getAttribute("reference"), "value") };
					if (val != null) {
						// The value is passed through makeStringXMLClean before it is placed
						// inside the evaluate command.
						val = getMapletContext().makeStringXMLClean(val);
					}
					// Let Maple export the presentation and send it back as the value
					getMapletContext().evaluate(
							"MathML:-ExportPresentation(" + val + ");", target);
				}
			}
			theViewer.invalidate();
			theViewer.requestFocus();
		}
		catch (ExecutionException ex) {
			WMILogging.info(category, ex.toString());
			throw new ComponentAccessException(ex.getLocalizedMessage());
		}

		theViewer.addComponentListener(new MMathMLEditorClosure4(this));

		return aPanel;
	}

	/**
	 * Forces the component into existence, then reads the named property from the viewer. Names
	 * are matched without regard to case, and unknown names throw ParameterNotFoundException.
	 * Every result is returned through makeStringXMLClean, which performs the entity replacement
	 * described for the value branch.
	 */
	public String getParameter(String parameterName) throws ComponentAccessException,
			ParameterNotFoundException, ParameterAccessException {

		String parameterValueString = null;
		WMILogging.info(category, "Called getParameter on parameter " + "\"" + parameterName + "\".");

		Debug.precondition(parameterName != null);
		Debug.precondition(!parameterName.equals(""));

		// Make sure the component has been created.
		this.getJComponent();
		Dimension componentDimensions = null;

		EEquation eqnComponent = theViewer;

		// What parameter do they want?
		if (parameterName.equalsIgnoreCase("background")) {
			Color color;

			// It's a color parameter.
			color = eqnComponent.getBackground();
			parameterValueString = ElementAttributes.colorToString(color);
		}
		else if (parameterName.equalsIgnoreCase("foreground")) {
			Color color;

			// It's a color parameter.
			color = eqnComponent.getForeground();
			parameterValueString = ElementAttributes.colorToString(color);
		}
		else if (parameterName.equalsIgnoreCase("height")) {

			// It's an integer parameter; they want the height of the component.
			componentDimensions = eqnComponent.getSize();
			parameterValueString = Integer.toString(componentDimensions.height);
		}
		else if (parameterName.equalsIgnoreCase("value")) {

			// Just the MathML string formatted to become a Maple string

			eqnComponent.storeUndoInfo();

			// The root is printed into mml first as a fallback. If the input control's
			// getMathMLString returns true, its output in buf is used instead. Exceptions from
			// that call are ignored and leave the fallback in place.
			boolean ca = true;
			StringBuffer buf = new StringBuffer();
			StringBuffer mml = new StringBuffer();
			StringBuffer new_mml = new StringBuffer();
			OutputHandler h = new OutputHandler(mml);

			// mathml frag
			theViewer.root.printSelected("", h, false, false, "", ca == false);

			// Prefer the MathML string from the input control; if it is not
			// available, fall back to the whole root.
			StringBuffer mmlFrag = mml;

			try {
				OutputHandler ph = new OutputHandler(buf);
				if (ic.getMathMLString(ph, ca, false)) {
					mmlFrag = buf;
				}
			}
			catch (Exception ex) {
			}
			
			// Drop whitespace between tags, keep it inside text content
			int index = 0;
			
			// index is 1 after '>' and 0 after any other character but whitespace. Whitespace is
			// dropped only while index is 1. For example "<mi>\n x</mi>" becomes "<mi>x</mi>", while
			// "a b" inside text is kept because 'a' comes before the space.
			for (int i=0;i<mmlFrag.length();i++) {
				// Whitespace after text is kept even before a closing tag. In "<mi>x </mi>" the
				// 'x' sets index to 0, so the space survives and the result stays "<mi>x </mi>".
				if (mmlFrag.charAt(i) == '<') {
					index = 0;
				}
				if (mmlFrag.charAt(i) == '>') {
					index = 1;
				}
				else if (!Character.isWhitespace(mmlFrag.charAt(i))) {
					index = 0;
				}
				if (Character.isWhitespace(mmlFrag.charAt(i))==false || index == 0) {
					new_mml.append(mmlFrag.charAt(i));
				}
			}

			// Since the string contained may include XML special characters these
			// need to be replaced by their character entity strings.
			parameterValueString = new_mml.toString();

		}
		else if (parameterName.equalsIgnoreCase("visible")) {

			// It's a boolean parameter; they want to know if the given component
			// is visible.
			boolean visibility = eqnComponent.isVisible();
			parameterValueString = String.valueOf(visibility);
		}
		else if (parameterName.equalsIgnoreCase("width")) {

			// It's an integer parameter; they want the width of the component.
			componentDimensions = eqnComponent.getSize();
			parameterValueString = Integer.toString(componentDimensions.width);
		}
		else {
			throw new ParameterNotFoundException(this, parameterName);
		}

		Debug.postcondition(parameterValueString != null);
		// A second null check so the failure still becomes a ParameterAccessException when
		// Debug.postcondition does not stop execution.
		if (parameterValueString == null) {
			throw new ParameterAccessException(this, parameterName);
		}

		WMILogging.info(category, "getParameter returned " + "\"" + parameterValueString + "\".");
		return getMapletContext().makeStringXMLClean(parameterValueString);
	}

	/**
	 * Changes a property on the viewer after making sure the component exists. Unknown names throw
	 * before the final invalidate, repaint and focus steps, so those steps run only for
	 * background, foreground, value and visible.
	 */
	public void setParameter(String parameterName, String parameterValue)
			throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException,
			IllegalValueException {

		WMILogging.info(category, "Called setParameter(" + "\"" + parameterName + "\", " + "\""
				+ parameterValue + "\").");

		Debug.precondition(parameterName != null);
		Debug.precondition(!parameterName.equals(""));
		Debug.precondition(parameterValue != null);

		// Make sure the component has been created.
		this.getJComponent();
		Debug.assert_(theViewer != null);

		EEquation eqnComponent = theViewer;

		// Set the parameter.
		if (parameterName.equalsIgnoreCase("background")) {

			// initBG is called with the colour just set, so the viewer's background drawing picks
			// up the change.
			Color color = ElementAttributes.stringToColor(parameterValue);
			eqnComponent.setBackground(color);
			eqnComponent.initBG(eqnComponent.getBackground());

		}
		else if (parameterName.equalsIgnoreCase("foreground")) {

			Color fcolor = ElementAttributes.stringToColor(parameterValue);
			eqnComponent.setForeground(fcolor);

		}
		else if (parameterName.equalsIgnoreCase("value")) {

			// Clear the old equation
			if (parameterValue.indexOf("<math") > -1 && parameterValue.indexOf("math>") > -1) {
				// The editor is cleared first because eqInsertEquation adds at the cursor; without
				// the reset, setting a value would append to the old equation.
				this.eqReset();

				// Now insert the equation

				eqInsertEquation(true, parameterValue);
			}
			else {

				// Non-MathML text is sent to Maple with this element's reference and the "value"
				// parameter as the target.
				Target[] target = { new Target(this.getAttribute("reference"), "value") };
				String val = parameterValue;
				if (val != null) {

					MapletContext mc = this.getMapletContext();
					val = mc.makeStringXMLClean(val);
				}
				// Let Maple export the presentation and send it back as the value
				this.getMapletContext().evaluate(
						"MathML:-ExportPresentation(" + val + ");", target);
			}
		}
		else if (parameterName.equalsIgnoreCase("visible")) {

			boolean visible = ElementAttributes.stringToBoolean(parameterValue);
			eqnComponent.setVisible(visible);

		}
		else {
			throw new ParameterNotFoundException(this, parameterName);
		}

		eqnComponent.invalidate();
		re_paint_eq();

		eqnComponent.requestFocus();
	}

	/**
	 * Accepts only MapleObject values and sends their expression text through setParameter, so the
	 * value rules there apply, for example MathML parsed directly and other text sent to Maple.
	 */
	public void setMathObject(String parameterName, MathObject mathObject) {

		Debug.precondition(parameterName != null);
		Debug.precondition(!parameterName.equals(""));
		Debug.precondition(mathObject != null);

		// Grab the expression.
		String parameterValue = null;
		if (mathObject instanceof MapleObject) {
			MapleObject mapleObject = (MapleObject)mathObject;
			parameterValue = mapleObject.getExpression();
		}
		else {
			Debug.assert_(false);
		}
		Debug.assert_(parameterValue != null);

		WMILogging.info(category, "Calling setMathObject with expression: " + parameterValue);

		// setParameter's checked exceptions are turned into assertion failures instead of being
		// passed on to the caller.
		try {
			this.setParameter(parameterName, parameterValue);
		}
		catch (ComponentAccessException ex) {
			Debug.assert_(false);
		}
		catch (ParameterNotFoundException ex) {
			Debug.assert_(false);
		}
		catch (ParameterAccessException ex) {
			Debug.assert_(false);
		}
		catch (IllegalValueException ex) {
			Debug.assert_(false);
		}
	}

	public String getAbbreviatedName() {
		return "MathMLEditor";
	}

	/**
	 * Lists the attributes this element accepts. The height and width entries carry "100" and
	 * "300", the same sizes createJComponent starts from when those attributes are empty.
	 */
	public Attribute[] getAttributes() {

		Attribute[] attributes = new Attribute[] {
				new Attribute("background", null, null, 1,
						"Maplets:-Tools:-Attributes:-color", null),
				new Attribute("height", "posint", null,
						1, null, "100"),
				new Attribute("foreground", null, null, 1,
						"Maplets:-Tools:-Attributes:-color", null),
				new Attribute("reference", null, "ID",
						1, null, null),
				new Attribute("visible", "truefalse", null,
						1, null, "true"),
				new Attribute("value", null, null, 1,
						"Maplets:-Tools:-Attributes:-MathMLViewer:-value", null),
				new Attribute("width", "posint", null,
						1, null, "300") };

		return attributes;
	}

	/**
	 * The content list is null, so the element declares no nested content.
	 */
	public Content getContent() {
		Content content = new Content() {

			public String[] getContentList() {
				return null;
			}
		};

		return content;
	}

	public String getMapleProcedure() {
		return "Maplets:-Tools:-Elements:-MathMLEditor";
	}

	public String getMapleCleanUpProcedure() {
		return null;
	}

	/**
	 * Only the swing presentation is offered.
	 */
	public String[] getPresentations() {
		String[] presentations = new String[] { "swing" };
		return presentations;
	}

	/**
	 * Panel that holds the scroll pane and also acts as the ConfigCallback that the toolbar and
	 * ProcessCommand call back into, working on the owning editor's fields.
	 */
	static class ConfigCallbackPanel extends JPanel implements ConfigCallback, CommandIDConstants {

		private final MMathMLEditor editor;

		ConfigCallbackPanel(MMathMLEditor editor) {

			this.editor = editor;
		}

		/**
		 * Inserts a palette template at the cursor. It first closes the popup, then saves undo
		 * state so the insert can be undone in one step.
		 */
		public void insertBoxFromToolbar(Box child) {

			if (editor.popup.isVisible()) {
				editor.popup.setVisible(false);
				editor.tb.hideAllSubMenus();
			}

			editor.theViewer.storeUndoInfo();
			// A selected region is deleted first, so the inserted box replaces the selection.
			if (editor.theViewer.haveSelection) {
				editor.theViewer.getECursor().backSpace();
			}
			// The current box is split at the cursor before the child goes in, and the pieces are
			// merged afterwards, so the template lands inside existing content. The input handler
			// is then told that its state changed.
			editor.theViewer.splitBox();
			editor.theViewer.insertBox(child);
			editor.theViewer.mergeBoxes();
			editor.ih.state_change();
			editor.re_paint_eq();
			editor.theViewer.requestFocus();
		}

		public void processCommandID(int id) {

			processCommandID(id, "");
		}

		public void processCommandID(int id, char c) {

			processCommandID(id, c + "");
		}

		/**
		 * All three overloads end here; the int form passes an empty string, and the char form
		 * passes the character as a one-character string.
		 */
		public void processCommandID(int id, String c) {

			ProcessCommand.process(id, c, editor.theViewer, this);
		}

		/**
		 * Moves the cursor to the current template in the viewer, updates the input handler state,
		 * and redraws.
		 */
		public void goto_template() {

			editor.theViewer.gotoCurrentTemplate();
			editor.ih.state_change();
			editor.theViewer.redraw();
			editor.theViewer.repaint();
		}

		/**
		 * Prompt strings are ignored by this callback.
		 */
		public void setPromptString(String s) {
		}
	}

}
