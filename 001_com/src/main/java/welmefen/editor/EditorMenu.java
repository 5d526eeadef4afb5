/*
 * Builds the editor's AWT menu bar and routes every menu click back to the owning EditorFrame.
 * initMenu installs the bar on the frame and fills six menus. While it does so it records, in int
 * fields, the position of each item that later needs enabling, disabling or relabelling, and
 * setUpMenu attaches this object as listener. actionPerformed maps each action command string, by
 * exact or prefix match, either to a direct eq* method or to processCommandID with a numeric ID.
 * The enable, disable and update methods read the recorded positions, so they only work after
 * initMenu has run.
 */
package welmefen.editor;

import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import welmefen.schema.MAction;
import welmefen.schema.MO;

/*
 *  This class is the EditorMenu
 */

public class EditorMenu implements ActionListener {
  /**
   * Frame that owns the menu bar and receives every dispatched command; set once by the
   * constructor.
   */
  private EditorFrame editor_frame;
  /**
   * Item positions, counting separators, filled in while the menus are built: UNDO, CUT, COPY and
   * PASTE index the Edit menu, SAVE the File menu, and LAYOUTS, SCRIPTS and MTABLE the Insert
   * menu.
   */
  private int UNDO_MENU,CUT_MENU,COPY_MENU,PASTE_MENU,SAVE_MENU,LAYOUTS_MENU;
  /**
   * MROW, MFRAC, MSQRT, MROOT and the other layout fields index inside the Layouts submenu, while
   * MSUB through MUNDEROVER index inside the Scripts submenu; update first finds the submenu in
   * Insert, then the item in it.
   */
  private int SCRIPTS_MENU,MROW_MENU,MFRAC_MENU,MSQRT_MENU,MROOT_MENU,MSUB_MENU;
  private int MSUP_MENU,MSUBSUP_MENU,MUNDER_MENU,MOVER_MENU,MUNDEROVER_MENU;
  private int MTABLE_MENU,MSTYLE_MENU,MTEXT_MENU,PAREN_MENU;
  private int SUM_MENU,PRODUCT_MENU,INTEGRAL_MENU,DEF_INTEGRAL_MENU, ACTION_MENU;

  /**
   * Installed on the frame by initMenu before any menu is filled.
   */
  private MenuBar menubar = new MenuBar();

  /**
   * The trailing numbers are each menu's position on the bar, fixed by the add order in initMenu.
   */
  private Menu file = new Menu("File"); // 0
  private Menu edit = new Menu("Edit"); // 1
  private Menu insert = new Menu("Insert"); // 2 -- insert mathml
  private Menu properties = new Menu("Properties"); // 3
  private Menu preferences = new Menu("Preferences"); //4
  private Menu help = new Menu("Help"); //5

  /*
   * Know who the parent is
   */
  public EditorMenu(EditorFrame p) {
    // Only stores the frame; no menu exists until initMenu runs.
    editor_frame = p;
  }

  /**
   * Checks run top to bottom and the first match wins, so a command that begins with another
   * command's text needs an exact test or an earlier place. Copy uses equals so that Copy MathML
   * reaches its own branch, and Save uses equals so the Save As entries fall through to their
   * prefix tests. An unmatched command does nothing.
   */
  public void actionPerformed(ActionEvent e) {
    // Items built without setActionCommand report their label here, which is why Quit, About,
    // Table or Toggle are matched by visible text, and why the label Save As Image... is caught by
    // the prefix Save As Image.
    String arg = e.getActionCommand();

    // FILE MENU
    if (arg.startsWith("New")) editor_frame.eqNew();
    else if (arg.startsWith("Open MathML")) editor_frame.eqOpen();
    else if (arg.equals("Save")) editor_frame.eqSave();
    else if (arg.startsWith("Save As HTML Applet")) editor_frame.processCommandID(109);
    else if (arg.startsWith("Save As Image")) editor_frame.processCommandID(110);
    else if (arg.startsWith("Save As MathML")) editor_frame.processCommandID(111);
    else if (arg.equals("Quit")) editor_frame.eqQuit();
    // EDIT MENU
    else if (arg.startsWith("Undo")) editor_frame.eqUndo();
    else if (arg.startsWith("Cut")) editor_frame.eqCut();
    else if (arg.equals("Copy")) editor_frame.eqCopy();
    else if (arg.startsWith("Paste")) editor_frame.eqPaste();
    // PROPERTIES MENU
    else if (arg.startsWith("Font Properties")) editor_frame.processCommandID(112);
    else if (arg.startsWith("Operator Properties")) editor_frame.processCommandID(113);
    else if (arg.startsWith("Matrix Properties")) editor_frame.processCommandID(114);
    else if (arg.startsWith("Layout Properties")) editor_frame.processCommandID(115);
    else if (arg.startsWith("Action Properties")) editor_frame.processCommandID(116);
    // COPY SPECIAL AND CLIPBOARD
    else if (arg.startsWith("Copy MathML")) editor_frame.processCommandID(106);
    else if (arg.startsWith("Copy HTML Image")) editor_frame.processCommandID(107);
    else if (arg.startsWith("Copy HTML Applet")) editor_frame.processCommandID(105);
    else if (arg.startsWith("Show System Clipboard")) editor_frame.processCommandID(108);
    // PREFERENCES MENU
    else if (arg.startsWith("Image Export")) editor_frame.processCommandID(103);
    else if (arg.startsWith("MathML Export")) editor_frame.processCommandID(104);
    else if (arg.startsWith("Applet Export")) editor_frame.processCommandID(101);
    else if (arg.startsWith("Toolbar")) editor_frame.processCommandID(117);
    else if (arg.equals("About")) editor_frame.processCommandID(100);
    // EDITOR HELP MENU
    else if (arg.equals("Editor Help")) new HelpFrame(editor_frame, "editor/index.htm");
    // INSERT MENU
    else if (arg.startsWith("Expression group")) editor_frame.processCommandID(10);
    else if (arg.startsWith("Fraction")) editor_frame.processCommandID(7);
    else if (arg.startsWith("Square Root")) editor_frame.processCommandID(8);
    else if (arg.startsWith("Radical")) editor_frame.processCommandID(9);
    else if (arg.startsWith("Subscript")) editor_frame.processCommandID(1);
    else if (arg.startsWith("Superscript")) editor_frame.processCommandID(2);
    else if (arg.startsWith("Sub- and superscript")) editor_frame.processCommandID(3);
    else if (arg.startsWith("Underscript")) editor_frame.processCommandID(4);
    else if (arg.startsWith("Overscript")) editor_frame.processCommandID(5);
    else if (arg.startsWith("Under- and overscript")) editor_frame.processCommandID(6);
    else if (arg.startsWith("Table")) editor_frame.processCommandID(47);
    else if (arg.startsWith("Style Change")) editor_frame.processCommandID(11);
    else if (arg.startsWith("Text")) editor_frame.processCommandID(12);
    else if (arg.startsWith("Parenthesized Expression")) editor_frame.processCommandID(14);
    //"Actions"
    else if (arg.startsWith("Toggle")) editor_frame.processCommandID(202);
    else if (arg.startsWith("Link")) editor_frame.processCommandID(203);
    else if (arg.startsWith("Mouseover")) editor_frame.processCommandID(204);
  }

  /**
   * Positions come from fields set during the build, so these enable and disable calls need
   * initMenu to have run first.
   */
  public void disablePasteMenu() { edit.getItem(PASTE_MENU).disable(); }

  public void disableSaveMenu() { file.getItem(SAVE_MENU).disable(); }

  public void disableUndoMenu() { edit.getItem(UNDO_MENU).disable(); }

  public void enablePasteMenu() { edit.getItem(PASTE_MENU).enable(); }

  public void enableSaveMenu() { file.getItem(SAVE_MENU).enable(); }

  /**
   * Only the label changes; the action command stays Save, so the exact Save test in
   * actionPerformed still matches. For example, str "abc" gives the label Save abc.
   */
  public void updateSaveMenu(String str) {file.getItem(SAVE_MENU).setLabel("Save " + str); }

  public void enableUndoMenu() { edit.getItem(UNDO_MENU).enable(); }

  /**
   * Sets the bar on the frame, fills each menu, then adds the menus left to right; setHelpMenu
   * marks Help as the bar's help menu. A second call appends every item again to the same menus.
   */
  public void initMenu(Font font) {
    editor_frame.setMenuBar(menubar);
    menubar.setFont(font);

    // Each make method records the positions of its own items as it adds them, so the index fields
    // follow any reordering made inside a make method.
    makeFileMenu(font);
    makeEditMenu(font);
    makeInsertMenu(font);
    makePropertyMenu(font);
    makePreferenceMenu(font);
    makeHelpMenu(font);

    menubar.add(file);
    menubar.add(edit);
    menubar.add(insert);
    menubar.add(properties);
    menubar.add(preferences);
    menubar.add(help);
    menubar.setHelpMenu(help);
  }

  /**
   * Edit layout, separators counted: Undo 0, separator 1, Cut 2, Copy 3, Copy Special 4, Paste 5,
   * separator 6, Show System Clipboard 7, which is why setUpMenu is given 8.
   */
  private void makeEditMenu(Font font) {
    edit.setFont(font);
    MenuItem tmp;
    MenuShortcut mc;

    mc = new MenuShortcut('Z');
    tmp = new MenuItem("Undo", mc);
    tmp.setActionCommand("Undo");
    edit.add(tmp);
    // countItems minus one is the index of the item just added; here it is 0.
    UNDO_MENU = edit.countItems() - 1;

    edit.addSeparator();
    mc = new MenuShortcut('X');
    tmp = new MenuItem("Cut", mc);
    tmp.setActionCommand("Cut");
    edit.add(tmp);
    CUT_MENU = edit.countItems() - 1;

    mc = new MenuShortcut('C');
    tmp = new MenuItem("Copy", mc);
    tmp.setActionCommand("Copy");
    edit.add(tmp);
    COPY_MENU = edit.countItems() - 1;

    // Copy Special is a submenu of three items whose commands reach the Copy HTML Applet, Copy
    // HTML Image and Copy MathML branches.
    Menu copy_special = new Menu("Copy Special");
    tmp = new MenuItem("Copy HTML Applet Tag");
    tmp.setActionCommand("Copy HTML Applet Tag");
    copy_special.add(tmp);
    tmp = new MenuItem("Copy HTML Image Tag");
    tmp.setActionCommand("Copy HTML Image Tag");
    copy_special.add(tmp);
    tmp = new MenuItem("Copy MathML");
    tmp.setActionCommand("Copy MathML");
    copy_special.add(tmp);

    // The submenu's items get the font and listener before it is nested; setUpMenu on edit later
    // also reaches the submenu entry itself as item 4.
    setUpMenu(copy_special, font,3);
    edit.add(copy_special);
    mc = new MenuShortcut('V');
    tmp = new MenuItem("Paste", mc);
    tmp.setActionCommand("Paste");
    edit.add(tmp);
    PASTE_MENU = edit.countItems() - 1;

    edit.addSeparator();
    tmp = new MenuItem("Show System Clipboard");
    edit.add(tmp);

    // The count must equal the items added above; a smaller count leaves the last items without a
    // listener and a larger one makes getItem throw.
    setUpMenu(edit,font, 8); // set number of items
  }

  /**
   * File layout: New 0, separator 1, Open MathML 2, Save 3, separator 4, three Save As entries 5
   * to 7, separator 8, Quit 9, giving the count 10.
   */
  private void makeFileMenu(Font font) {
    file.setFont(font);

    MenuItem tmp;

    MenuShortcut mc;

    mc = new MenuShortcut('N');
    // The label carries trailing spaces, but the action command is the plain word New.
    tmp = new MenuItem("New   ", mc);
    tmp.setActionCommand("New");
    file.add(tmp);
    file.addSeparator();

    mc = new MenuShortcut('O');
    tmp = new MenuItem("Open MathML", mc);
    tmp.setActionCommand("Open MathML");
    file.add(tmp);

    mc = new MenuShortcut('S');
    tmp = new MenuItem("Save", mc);
    tmp.setActionCommand("Save");
    file.add(tmp);
    SAVE_MENU = file.countItems() - 1;
    file.addSeparator();

    tmp = new MenuItem("Save As HTML Applet...");
    file.add(tmp);
    tmp = new MenuItem("Save As Image...");
    file.add(tmp);
    tmp = new MenuItem("Save As MathML...");
    file.add(tmp);
    file.addSeparator();

    tmp = new MenuItem("Quit");
    file.add(tmp);
    // Save starts disabled; this must follow the SAVE_MENU assignment above, since disableSaveMenu
    // looks the item up by that index.
    disableSaveMenu();
    setUpMenu(file, font, 10); // set number of items
  }

  /**
   * Editor Help and About have no explicit command, so actionPerformed matches their labels
   * exactly.
   */
  private void makeHelpMenu(Font font) {
    help.setFont(font);
    help.add(new MenuItem("Editor Help"));
    help.addSeparator();
    help.add(new MenuItem("About"));
    setUpMenu(help, font,3);
  }

  /**
   * Insert ends up as Layouts 0, Scripts 1, Table 2, separator 3 and Actions 4; each submenu is
   * fully built and wired before it is added.
   */
  private void makeInsertMenu(Font font) {
    insert.setFont(font);

    Menu scripts;
    Menu layouts;
    MenuItem tmp;
    MenuShortcut mc;

    // Layouts
    layouts = new Menu("Layouts");

    mc = new MenuShortcut('F');
    tmp = new MenuItem("Fraction", mc);
    tmp.setActionCommand("Fraction");
    layouts.add(tmp);
    MFRAC_MENU = layouts.countItems() - 1;

    // The second argument true makes the shortcut need Shift, so Shift+R for Radical differs from
    // plain R for Expression group below.
    mc = new MenuShortcut('Q',true);
    tmp = new MenuItem("Square Root", mc);
    tmp.setActionCommand("Square Root");
    layouts.add(tmp);
    MSQRT_MENU = layouts.countItems() - 1;

    mc = new MenuShortcut('R',true);
    tmp = new MenuItem("Radical", mc);
    tmp.setActionCommand("Radical");
    layouts.add(tmp);
    MROOT_MENU = layouts.countItems() - 1;

    tmp = new MenuItem("Style Change");
    layouts.add(tmp);
    MSTYLE_MENU = layouts.countItems() - 1;

    tmp=new MenuItem("Text");
    layouts.add(tmp);
    MTEXT_MENU = layouts.countItems() - 1;

    mc = new MenuShortcut('R');
    tmp = new MenuItem("Expression group", mc);
    tmp.setActionCommand("Expression group");
    layouts.add(tmp);
    MROW_MENU = layouts.countItems() - 1;

    // Shift+P, distinct from the plain 'P' used for Superscript.
    mc = new MenuShortcut('P',true); // Shift P
    // The label has a trailing space; the action command set next is matched without it.
    tmp = new MenuItem("Parenthesized Expression ", mc);
    tmp.setActionCommand("Parenthesized Expression");
    layouts.add(tmp);
    PAREN_MENU = layouts.countItems() - 1;
    // Passing the live count keeps the wiring in step with however many layouts were added.
    setUpMenu(layouts, font, layouts.countItems());
    insert.add(layouts);
    // Taken right after adding, so it is the submenu's own position in Insert, here 0.
    LAYOUTS_MENU = insert.countItems() - 1;

    // Scripts
    scripts = new Menu("Scripts");

    mc = new MenuShortcut('B');
    tmp = new MenuItem("Subscript", mc);
    tmp.setActionCommand("Subscript");
    scripts.add(tmp);
    MSUB_MENU = scripts.countItems() - 1;

    mc = new MenuShortcut('P');
    tmp = new MenuItem("Superscript", mc);
    tmp.setActionCommand("Superscript");
    scripts.add(tmp);
    MSUP_MENU = scripts.countItems() - 1;

    tmp = new MenuItem("Sub- and superscript");
    scripts.add(tmp);
    MSUBSUP_MENU = scripts.countItems() - 1;

    tmp = new MenuItem("Underscript");
    scripts.add(tmp);
    MUNDER_MENU = scripts.countItems() - 1;

    tmp = new MenuItem("Overscript");
    scripts.add(tmp);
    MOVER_MENU = scripts.countItems() - 1;

    tmp = new MenuItem("Under- and overscript");
    scripts.add(tmp);
    MUNDEROVER_MENU = scripts.countItems() - 1;
    setUpMenu(scripts, font, scripts.countItems());
    insert.add(scripts);
    SCRIPTS_MENU = insert.countItems() - 1;

    // Tables
    tmp = new MenuItem("Table");
    insert.add(tmp);
    MTABLE_MENU = insert.countItems() - 1;

    insert.addSeparator();
    Menu actions = new Menu("Actions");
    actions.setFont(font);
    ACTION_MENU = insert.countItems() - 1;
    actions.add(new MenuItem("Toggle"));
    actions.add(new MenuItem("Link"));
    actions.add(new MenuItem("Mouseover"));
    setUpMenu(actions, font, 3);
    insert.add(actions);

    // Besides Table, this also attaches the listener to the Layouts, Scripts and Actions submenu
    // entries themselves, whose items were wired earlier.
    setUpMenu(insert, font, insert.countItems());
  }

  /**
   * The add order fixes the indices 0 to 4 that updateProperties uses: Font, Operator, Layout,
   * Matrix, Action; reordering here needs a matching change there.
   */
  private void makePropertyMenu(Font font) {
    properties.setFont(font);
    properties.add(new MenuItem("Font Properties..."));
    properties.add(new MenuItem("Operator Properties..."));
    properties.add(new MenuItem("Layout Properties..."));
    properties.add(new MenuItem("Matrix Properties..."));
    properties.add(new MenuItem("Action Properties..."));

    setUpMenu(properties, font, 5);
  }

  /**
   * Applet, Image and MathML export sit at 0 to 2, the separator at 3 and Toolbar at 4, hence the
   * count 5. These labels are matched by prefix, so the trailing Preferences... text does not
   * matter.
   */
  private void makePreferenceMenu(Font font) {
    preferences.setFont(font);
    preferences.add(new MenuItem("Applet Export Preferences..."));
    preferences.add(new MenuItem("Image Export Preferences..."));
    preferences.add(new MenuItem("MathML Export Preferences..."));
    preferences.addSeparator();
    preferences.add(new MenuItem("Toolbar Preferences..."));
    setUpMenu(preferences, font, 5);
  }

  /**
   * Applies the font and this listener to items 0 to n-1; n must not exceed the menu's item count.
   */
  private void setUpMenu(Menu menu, Font font, int n) {
    for (int i = 0; i < n; i++) {
      menu.getItem(i).setFont(font);
      menu.getItem(i).addActionListener(this);
    }
  }

  /**
   * Switches the insert items as the selection moves from an element of class from_class to one of
   * class to_class; both strings must be non-null. Leaving an MRow, MStyle, Box or MTd disables
   * the items and entering one enables them. Because enabling runs second, a move between two such
   * classes ends enabled. A move between two other classes leaves every item as it was.
   */
  public void update(boolean cut, String to_class, String from_class) {
    // Compares fully qualified class names, so a subclass of these types does not match.
    if ((from_class.equals("welmefen.schema.MRow")) || (from_class.equals("welmefen.schema.MStyle")) ||
       (from_class.equals("welmefen.schema.Box")) || (from_class.equals("welmefen.schema.MTd"))) {

      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MROW_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MFRAC_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MSQRT_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MROOT_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MSTYLE_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MTEXT_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(PAREN_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(SUM_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(PRODUCT_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(INTEGRAL_MENU).disable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(DEF_INTEGRAL_MENU).disable();

      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MSUB_MENU).disable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MSUP_MENU).disable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MSUBSUP_MENU).disable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MUNDER_MENU).disable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MOVER_MENU).disable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MUNDEROVER_MENU).disable();
      // Table sits directly in Insert, so it is looked up without a submenu cast.
      insert.getItem(MTABLE_MENU).disable();
    }
    if ((to_class.equals("welmefen.schema.MRow")) || (to_class.equals("welmefen.schema.MStyle")) ||
       (to_class.equals("welmefen.schema.Box")) || (to_class.equals("welmefen.schema.MTd"))) {
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MROW_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MFRAC_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MSQRT_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MROOT_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MSTYLE_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(MTEXT_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(SUM_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(PRODUCT_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(INTEGRAL_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(DEF_INTEGRAL_MENU).enable();


      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MSUB_MENU).enable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MSUP_MENU).enable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MSUBSUP_MENU).enable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MUNDER_MENU).enable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MOVER_MENU).enable();
      ((Menu)insert.getItem(SCRIPTS_MENU)).getItem(MUNDEROVER_MENU).enable();
      ((Menu)insert.getItem(LAYOUTS_MENU)).getItem(PAREN_MENU).enable();

      insert.getItem(MTABLE_MENU).enable();
    }
  }

  /**
   * Each Properties item is either enabled or disabled here, so one call resets all five from the
   * current flags; sa must be non-null.
   */
  public void updateProperties(SelectionAttributes sa) {
    if (sa.hasText) properties.getItem(0).enable();
    else properties.getItem(0).disable();

    // hasOp alone is not enough: the top element must also be an MO.
    if (sa.hasOp && sa.top instanceof MO) {
      properties.getItem(1).enable();
    } else
      properties.getItem(1).disable();

    // Layout Properties is offered for rows, fractions, underscripts and overscripts.
    if (sa.hasRow || sa.hasFrac || sa.hasUnder || sa.hasOver) {
      properties.getItem(2).enable();
    } else
      properties.getItem(2).disable();

    if (sa.hasMatrix) properties.getItem(3).enable();
    else properties.getItem(3).disable();

    // Enabled when the top element is itself an MAction or when actionContainer is non-null.
    if (sa.top instanceof MAction || sa.actionContainer != null) properties.getItem(4).enable();
    else properties.getItem(4).disable();
  }

}
