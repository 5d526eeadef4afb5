/*
 * Builds the editor's AWT menu bar and turns menu selections into calls on the editor frame. After
 * construction, initMenu must run once: it attaches the bar, fills each menu, records the
 * positions of items that are later toggled, and registers this object as the listener for them.
 * actionPerformed maps each action command string to a direct editor call, a numeric command ID
 * passed to processCommandID, or a help window. The editor frame later calls the enable, disable
 * and update methods to grey items out or re-enable them, based on the selection, the clipboard
 * and the save state.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.schema.MO;
import com.tallezo.welmefen.util.HelpFrame;

import java.awt.Font;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

/**
 *  This class is responsible for the creation of the menu for
 *  the editor.
 */
public class EditorMenu implements ActionListener{

    /**
     * The frame that receives every command from this menu and that owns the menu bar.
     */
    private EditorFrame editor_frame;

    /**
     * Positions of items within their parent menu, each taken as countItems() - 1 right after the
     * item is added. They stay 0 until initMenu has built the menus, so the toggle methods must
     * not run before it.
     */
    private int UNDO_MENU;
    private int CUT_MENU;
    private int COPY_MENU;
    private int PASTE_MENU;

    private int SAVE_MENU;

    /**
     * Positions of the Layouts and Scripts submenus inside the insert menu; update reads these
     * items back and casts them to Menu to reach their children.
     */
    private int LAYOUTS_MENU;
    private int SCRIPTS_MENU;

    private int MROW_MENU;
    private int MFRAC_MENU;
    private int MSQRT_MENU;
    private int MROOT_MENU;
    private int MSUB_MENU;
    private int MSUP_MENU;
    private int MSUBSUP_MENU;
    private int MUNDER_MENU;
    private int MOVER_MENU;
    private int MUNDEROVER_MENU;
    private int MTABLE_MENU;
    private int MSTYLE_MENU;
    private int MTEXT_MENU;
    private int PAREN_MENU;

    private int SUM_MENU;
    private int PRODUCT_MENU;
    private int INTEGRAL_MENU;
    private int DEF_INTEGRAL_MENU;

    private int ACTION_MENU;
    private Menu file, edit, insert, help, properties, preferences;

    /**
     * Created here but shown only once initMenu hands it to the frame.
     */
    private MenuBar menubar = new MenuBar();

    /**
     * Creates only the empty top-level menus; their items and listeners come from initMenu.
     */
    public EditorMenu(EditorFrame editor_frame){
        file = new Menu("File");
        edit = new Menu("Edit");
        properties = new Menu("Properties");
        preferences = new Menu("Preferences");
        insert = new Menu("Insert");
        help = new Menu("Help");
        this.editor_frame = editor_frame;
    }


    public void actionPerformed(ActionEvent ae)
    {
        // Branches are tried in order, mostly by prefix. Items built without setActionCommand
        // report their label, so "Save As Image..." matches "Save As Image". A command no branch
        // matches, such as a separator's, does nothing.
        final String s = ae.getActionCommand();
        if(s.startsWith("New"))
        {
            editor_frame.eqNew();
        }
	else if(s.startsWith("Open MathML"))
            editor_frame.eqOpen();
	else if(s.equals("Save"))
	{
            // Matched with equals, so the "Save As ..." items fall through to their own branches
            // below.
            editor_frame.eqSave();
	}
	else if(s.startsWith("Save As HTML Applet"))
	{
            // Item-specific actions are passed to the frame as numeric command IDs rather than
            // direct method calls.
            editor_frame.processCommandID(109);
	}
	else if(s.startsWith("Save As Image"))
	{
            editor_frame.processCommandID(110);
	}
	else if(s.startsWith("Save As MathML"))
	{
            editor_frame.processCommandID(111);
	}
	else if(s.equals("Quit"))
            editor_frame.eqQuit();
	else if(s.startsWith("Undo"))
            editor_frame.eqUndo();
	else if(s.startsWith("Cut"))
            editor_frame.eqCut();
	else if(s.equals("Copy"))
            editor_frame.eqCopy();
	else if(s.startsWith("Paste"))
            editor_frame.eqPaste();
        else if(s.startsWith("Font Properties"))
	{
            editor_frame.processCommandID(112);
	}
	else if(s.startsWith("Operator Properties"))
	{
            editor_frame.processCommandID(113);
	}
	else if(s.startsWith("Matrix Properties"))
	{
            editor_frame.processCommandID(114);
	}
	else if(s.startsWith("Layout Properties"))
	{
            editor_frame.processCommandID(115);
	}
	else if(s.startsWith("Action Properties"))
	{
            editor_frame.processCommandID(116);
	}
	else if(s.startsWith("Copy MathML"))
            editor_frame.processCommandID(106);
	else if(s.startsWith("Copy HTML Image"))
            editor_frame.processCommandID(107);
	else if(s.startsWith("Copy HTML Applet"))
            editor_frame.processCommandID(105);
        else if(s.startsWith("Show System Clipboard"))
	    editor_frame.processCommandID(108);
	else if(s.startsWith("Image Export"))
	{
            // The preferences item "Image Export Preferences..." lands here by prefix, as do the
            // MathML and Applet export preference items in the next branches.
            editor_frame.processCommandID(103);
	}
	else if(s.startsWith("MathML Export"))
            editor_frame.processCommandID(104);
	else if(s.startsWith("Applet Export"))
            editor_frame.processCommandID(101);
        else if(s.startsWith("Toolbar"))
	    editor_frame.processCommandID(117);
	else if(s.equals("About"))
            editor_frame.processCommandID(100);
	else if(s.equals("Editor Help"))
	{
            // Opens a separate help window on a page path relative to the help content.
            new HelpFrame(editor_frame, "Editor/index.htm");
	}
	else if(s.startsWith("Expression group"))
	{
            editor_frame.processCommandID(10);
	}
	else if(s.startsWith("Fraction"))
	{
            editor_frame.processCommandID(7);
	}
	else if(s.startsWith("Square Root"))
	{
            editor_frame.processCommandID(8);
	}
	else if(s.startsWith("Radical"))
            editor_frame.processCommandID(9);
        else if(s.startsWith("Subscript"))
	{
            // Checked before "Sub- and superscript"; that label does not start with "Subscript",
            // so the two never collide.
            editor_frame.processCommandID(1);
	}
	else if(s.startsWith("Superscript"))
	{
            editor_frame.processCommandID(2);
	}
	else if(s.startsWith("Sub- and superscript"))
            editor_frame.processCommandID(3);
	else if(s.startsWith("Underscript"))
            editor_frame.processCommandID(4);
	else if(s.startsWith("Overscript"))
            editor_frame.processCommandID(5);
	else if(s.startsWith("Under- and overscript"))
            editor_frame.processCommandID(6);
	else if(s.startsWith("Table"))
	    editor_frame.processCommandID(47);
	else if(s.startsWith("Style Change"))
            editor_frame.processCommandID(11);
	else if(s.startsWith("Text"))
            editor_frame.processCommandID(12);
	else if(s.startsWith("Parenthesized Expression"))
            editor_frame.processCommandID(14);
	else if(s.startsWith("Toggle"))
            editor_frame.processCommandID(202);
	else if(s.startsWith("Link"))
            editor_frame.processCommandID(203);
	else if(s.startsWith("Mouseover"))
            editor_frame.processCommandID(204);
    }

    /**
     * Like the other toggle methods below, this looks the item up by the index recorded in
     * initMenu, so it needs the menus already built.
     */
    public void disablePasteMenu()
    {
	edit.getItem(PASTE_MENU).disable();
    }

    public void disableSaveMenu()
    {
	file.getItem(SAVE_MENU).disable();
    }

    public void disableUndoMenu()
    {
	edit.getItem(UNDO_MENU).disable();
    }

    public void enablePasteMenu()
    {
	edit.getItem(PASTE_MENU).enable();
    }

    public void enableSaveMenu()
    {
	file.getItem(SAVE_MENU).enable();
    }


    /**
     * Only the label changes, for example to "Save report" for "report". The action command stays
     * "Save", so the equals test in actionPerformed still matches.
     */
    public void updateSaveMenu(String file_name)
    {
	file.getItem(SAVE_MENU).
	    setLabel("Save " + file_name);
    }


    public void enableUndoMenu()
    {
	edit.getItem(UNDO_MENU).enable();
    }

    /**
     * The file menu is built first; its builder disables Save, so the menu must already be filled
     * at that point. The menus are then added in display order. setHelpMenu lets the platform
     * place Help in its usual spot.
     */
    public void initMenu(Font menuFont)
    {
	editor_frame.setMenuBar(menubar);
        menubar.setFont(menuFont);

        makeFileMenu(menuFont);
	makeEditMenu(menuFont);
	makeInsertMenu(menuFont);
	makePropertyMenu(menuFont);
        makePreferenceMenu(menuFont);
	makeHelpMenu(menuFont);

	menubar.add(file);
	menubar.add(edit);
	menubar.add(insert);
	menubar.add(properties);
        menubar.add(preferences);

	menubar.add(help);
	menubar.setHelpMenu(help);
    }

    private void makeEditMenu(Font menuFont)
    {
	edit.setFont(menuFont);
	MenuShortcut ms = new MenuShortcut(KeyEvent.VK_Z);
	MenuItem menu_item = new MenuItem("Undo", ms);
	menu_item.setActionCommand("Undo");
	edit.add(menu_item);

	// Undo is the first edit item, so UNDO_MENU is 0; Cut becomes 2 because the separator also
	// counts as an item.
	UNDO_MENU = edit.countItems() - 1;

	edit.addSeparator();

	ms = new MenuShortcut(KeyEvent.VK_X);

	menu_item = new MenuItem("Cut", ms);
	menu_item.setActionCommand("Cut");
	edit.add(menu_item);
	CUT_MENU = edit.countItems() - 1;

	ms = new MenuShortcut(KeyEvent.VK_C);
	menu_item = new MenuItem("Copy", ms);
	menu_item.setActionCommand("Copy");
	edit.add(menu_item);
	COPY_MENU = edit.countItems() - 1;

	Menu special = new Menu("Copy Special");
        menu_item = new MenuItem("Copy HTML Applet Tag");
	menu_item.setActionCommand("Copy HTML Applet Tag");
	special.add(menu_item);

	menu_item = new MenuItem("Copy HTML Image Tag");
	menu_item.setActionCommand("Copy HTML Image Tag");
	special.add(menu_item);

	menu_item = new MenuItem("Copy MathML");
	menu_item.setActionCommand("Copy MathML");
	special.add(menu_item);

	// The submenu's items need this listener registered on them directly; registering it on the
	// edit menu's own items does not reach them.
	setUpMenu(special, menuFont, 3);
	edit.add(special);

	ms = new MenuShortcut(KeyEvent.VK_V);
	menu_item = new MenuItem("Paste", ms);
	menu_item.setActionCommand("Paste");
	edit.add(menu_item);
	// Paste ends up at index 5: Undo, separator, Cut, Copy, Copy Special, then Paste.
	PASTE_MENU = edit.countItems() - 1;

	edit.addSeparator();

	// No action command is set, so the label itself is what actionPerformed matches.
	edit.add(new MenuItem("Show System Clipboard"));

	// 8 counts every edit entry, including both separators and the Copy Special submenu: Undo,
	// separator, Cut, Copy, Copy Special, Paste, separator, Show System Clipboard. Adding an item
	// means raising this count.
	setUpMenu(edit, menuFont, 8);
    }

    private void makeFileMenu(Font menuFont)
    {
	file.setFont(menuFont);
	MenuShortcut mnu_item = new MenuShortcut(KeyEvent.VK_N);
	// The label has trailing spaces, but the action command is plain "New".
	MenuItem mnu = new MenuItem("New   ", mnu_item);
	mnu.setActionCommand("New");
	file.add(mnu);

	file.addSeparator();

	mnu_item = new MenuShortcut(KeyEvent.VK_O);
	mnu = new MenuItem("Open MathML", mnu_item);
	mnu.setActionCommand("Open MathML");
	file.add(mnu);

	mnu_item = new MenuShortcut(KeyEvent.VK_S);
	mnu = new MenuItem("Save", mnu_item);
	mnu.setActionCommand("Save");
	file.add(mnu);
	// Save sits at index 3, after New, a separator and Open MathML.
	SAVE_MENU = file.countItems() - 1;

	file.addSeparator();

	file.add(new MenuItem("Save As HTML Applet..."));
	file.add(new MenuItem("Save As Image..."));
	file.add(new MenuItem("Save As MathML..."));

	file.addSeparator();
	file.add(new MenuItem("Quit"));

	/* when we start up there is nothing in
	   the buffer, so we disable the save item */
	disableSaveMenu();

	// 10 covers New, a separator, Open, Save, a separator, the three Save As items, a separator
	// and Quit.
	setUpMenu(file, menuFont, 10);
    }

    private void makeHelpMenu(Font menuFont)
    {
	help.setFont(menuFont);
	MenuItem menu_item = new MenuItem("Editor Help");

	help.add(menu_item);
	help.addSeparator();
	help.add(new MenuItem("About"));

	// 3 covers Editor Help, the separator and About.
	setUpMenu(help, menuFont, 3);
    }


    private void makeInsertMenu(Font menuFont)
    {
	insert.setFont(menuFont);
	Menu layouts = new Menu("Layouts");
	MenuShortcut mnu_item = new MenuShortcut(KeyEvent.VK_F);
	MenuItem mnu = new MenuItem("Fraction", mnu_item);
	mnu.setActionCommand("Fraction");
	layouts.add(mnu);
	MFRAC_MENU = layouts.countItems() - 1;

	// The second argument requests Shift. So Shift+Q is Square Root, Shift+R is Radical, and plain
	// R, set below, is Expression group.
	mnu_item = new MenuShortcut(KeyEvent.VK_Q, true);
	mnu = new MenuItem("Square Root", mnu_item);
	mnu.setActionCommand("Square Root");
	layouts.add(mnu);
	MSQRT_MENU = layouts.countItems() - 1;

	mnu_item = new MenuShortcut(KeyEvent.VK_R, true);
	mnu = new MenuItem("Radical", mnu_item);
	mnu.setActionCommand("Radical");
	layouts.add(mnu);
	MROOT_MENU = layouts.countItems() - 1;

	mnu = new MenuItem("Style Change");
	layouts.add(mnu);
	MSTYLE_MENU = layouts.countItems() - 1;

	mnu = new MenuItem("Text");
	layouts.add(mnu);
	MTEXT_MENU = layouts.countItems() - 1;

	mnu_item = new MenuShortcut(KeyEvent.VK_R);
	mnu = new MenuItem("Expression group", mnu_item);
	mnu.setActionCommand("Expression group");
	layouts.add(mnu);
	MROW_MENU = layouts.countItems() - 1;

	mnu_item = new MenuShortcut(KeyEvent.VK_P, true);
	// The label ends in a space, but the action command is set without it, matching the prefix
	// test in actionPerformed.
	mnu = new MenuItem("Parenthesized Expression ", mnu_item);
	mnu.setActionCommand("Parenthesized Expression");
	layouts.add(mnu);
	PAREN_MENU = layouts.countItems() - 1;

	// Passing countItems() covers exactly the items added so far, so this count needs no manual
	// update when layouts are added above.
	setUpMenu(layouts, menuFont, layouts.countItems());

	insert.add(layouts);
	LAYOUTS_MENU = insert.countItems() - 1;

	Menu scripts = new Menu("Scripts");

	mnu_item = new MenuShortcut(KeyEvent.VK_B);
	mnu = new MenuItem("Subscript", mnu_item);
	mnu.setActionCommand("Subscript");
	scripts.add(mnu);
	MSUB_MENU = scripts.countItems() - 1;

	mnu_item = new MenuShortcut(KeyEvent.VK_P);
	// Plain P is Superscript, while Shift+P, above, is Parenthesized Expression.
	mnu = new MenuItem("Superscript", mnu_item);
	mnu.setActionCommand("Superscript");
	scripts.add(mnu);
	MSUP_MENU = scripts.countItems() - 1;

	mnu = new MenuItem("Sub- and superscript");
	scripts.add(mnu);
	MSUBSUP_MENU = scripts.countItems() - 1;

	mnu = new MenuItem("Underscript");
	scripts.add(mnu);
	MUNDER_MENU = scripts.countItems() - 1;

	mnu = new MenuItem("Overscript");
	scripts.add(mnu);
	MOVER_MENU = scripts.countItems() - 1;

	mnu = new MenuItem("Under- and overscript");
	scripts.add(mnu);
	MUNDEROVER_MENU = scripts.countItems() - 1;

	setUpMenu(scripts, menuFont, scripts.countItems());
	insert.add(scripts);
	SCRIPTS_MENU = insert.countItems() - 1;

	// Table is added straight to the insert menu, not to a submenu; its label serves as its
	// command.
	insert.add(new MenuItem("Table"));
	MTABLE_MENU = insert.countItems() - 1;

	insert.addSeparator();

	Menu actions = new Menu("Actions");
	actions.setFont(menuFont);
	ACTION_MENU = insert.countItems() - 1;

	actions.add(new MenuItem("Toggle"));
	actions.add(new MenuItem("Link"));
	actions.add(new MenuItem("Mouseover"));

	setUpMenu(actions, menuFont, 3);
	insert.add(actions);
	// Counts everything in the insert menu: both submenus, Table, the separator and the Actions
	// submenu.
	setUpMenu(insert, menuFont, insert.countItems());

    }

    private void makePropertyMenu(Font menuFont)
    {
	properties.setFont(menuFont);
	// The order here fixes the indices 0 to 4 that updateProperties uses: Font, Operator, Layout,
	// Matrix, Action. Reordering these items would toggle the wrong entries.
	properties.add(new MenuItem("Font Properties..."));
	properties.add(new MenuItem("Operator Properties..."));
	properties.add(new MenuItem("Layout Properties..."));
	properties.add(new MenuItem("Matrix Properties..."));
	properties.add(new MenuItem("Action Properties..."));

	setUpMenu(properties, menuFont, 5);
    }


    private void makePreferenceMenu(Font menuFont)
    {
	preferences.setFont(menuFont);
	preferences.add(new MenuItem("Applet Export Preferences..."));
	preferences.add(new MenuItem("Image Export Preferences..."));
	preferences.add(new MenuItem("MathML Export Preferences..."));
	preferences.addSeparator();
        // actionPerformed matches this item by its "Toolbar" prefix.
        preferences.add(new MenuItem("Toolbar Preferences..."));
	// 5 includes the separator between the export items and Toolbar.
	setUpMenu(preferences, menuFont, 5);
    }

    /**
     * Gives the first num_items entries the font and registers this object as their listener.
     * num_items must not exceed the menu's item count. Items added afterwards are not covered, and
     * a second call on the same menu would register the listener twice, so each selection would be
     * handled twice.
     */
    private void setUpMenu(Menu menu_ref,
			   Font menuFont, int num_items)
    {
	for (int i=0; i < num_items; i++)
	{
	    menu_ref.getItem(i).setFont(menuFont);
	    menu_ref.getItem(i).addActionListener(this);
	}
    }

    /**
     * Item state depends on two class names. Layout, script and table items are disabled when
     * op_par_name is one of the listed container classes, and enabled when op_name is one.
     * can_paste is not read here.
     */
    public void update(boolean can_paste, String op_name, String op_par_name)
    {
	if(op_par_name.equals("com.tallezo.welmefen.schema.MRow") ||
	    op_par_name.equals("com.tallezo.welmefen.schema.MStyle") ||
	    op_par_name.equals("com.tallezo.welmefen.schema.Box") ||
	   op_par_name.equals("com.tallezo.welmefen.schema.MTd"))

	{
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MROW_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MFRAC_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MSQRT_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MROOT_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MSTYLE_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MTEXT_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(PAREN_MENU).disable();

	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(SUM_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(PRODUCT_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(INTEGRAL_MENU).disable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(DEF_INTEGRAL_MENU).disable();

	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MSUB_MENU).disable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MSUP_MENU).disable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MSUBSUP_MENU).disable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MUNDER_MENU).disable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MOVER_MENU).disable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MUNDEROVER_MENU).disable();

	    insert.getItem(MTABLE_MENU).disable();
	}
	// This block runs second, so when both names match, the items end up enabled. When neither
	// matches, the items keep whatever state they had before.
	if(op_name.equals("com.tallezo.welmefen.schema.MRow") ||
	   op_name.equals("com.tallezo.welmefen.schema.MStyle") ||
	   op_name.equals("com.tallezo.welmefen.schema.Box") ||
	   op_name.equals("com.tallezo.welmefen.schema.MTd")
	   )
	{
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MROW_MENU).enable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MFRAC_MENU).enable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MSQRT_MENU).enable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MROOT_MENU).enable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MSTYLE_MENU).enable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(MTEXT_MENU).enable();

	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(SUM_MENU).enable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(PRODUCT_MENU).enable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(INTEGRAL_MENU).enable();
	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(DEF_INTEGRAL_MENU).enable();

	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MSUB_MENU).enable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MSUP_MENU).enable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MSUBSUP_MENU).enable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MUNDER_MENU).enable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MOVER_MENU).enable();
	    ((Menu)(insert.getItem(SCRIPTS_MENU))).getItem(MUNDEROVER_MENU).enable();

	    ((Menu)(insert.getItem(LAYOUTS_MENU))).getItem(PAREN_MENU).enable();

	    insert.getItem(MTABLE_MENU).enable();
	}
    }


    /**
     * Each Properties item is enabled only when the current selection has something that item can
     * edit.
     */
    public void updateProperties( SelectionAttributes attributes ) {
      if ( attributes.hasText ) {
        properties.getItem( 0 ).enable();
      } else {
        properties.getItem( 0 ).disable();
      }

      // A selection flagged as an operator is not enough; the top node must also be an MO.
      if ( attributes.hasOp && (attributes.top instanceof MO) ) {
        properties.getItem( 1 ).enable();
      } else {
        properties.getItem( 1 ).disable();
      }

      // The Layout item serves several structures: a row, a fraction, an under-structure or an
      // over-structure.
      if ( attributes.hasRow || attributes.hasFrac || attributes.hasUnder || attributes.hasOver ) {
        properties.getItem( 2 ).enable();
      } else {
        properties.getItem( 2 ).disable();
      }

      if ( attributes.hasMatrix ) {
        properties.getItem( 3 ).enable();
      } else {
        properties.getItem( 3 ).disable();
      }

      // The Action item applies when the top node is itself an MAction or when it sits inside an
      // action container.
      if ( attributes.top instanceof MAction || attributes.actionContainer != null ) {
        properties.getItem( 4 ).enable();
      } else {
        properties.getItem( 4 ).disable();
      }
    }
}
