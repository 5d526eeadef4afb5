/*
 * Opens a help window that shows a fixed, read-only guide to templates, cursor movement, cut and
 * paste, and shortcut keys in a scrolling text area filling the frame; closing the window hides it
 * instead of disposing it.
 */
package com.tallezo.welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * This class defines a simple, compact help window
 * of the equation editor
 */
public class SimpleHelpFrame extends Frame {
    /**
     * the construction of the help window is handled here
     * 
     */
    public SimpleHelpFrame( Color c ){
	setTitle( "WebEQ Help" );
	setSize( 500, 450 );
	// The passed color shows only around the text area, which gets its own white background.
	setBackground( c );

	// The text area sets no font of its own, so AWT gives it this monospaced frame font, which
	// keeps the padded shortcut table below in columns.
	setFont(new Font("Courier", Font.PLAIN, 12));
	setLayout( new BorderLayout() );
	String old;

	// Rows 4 and columns 30 are only size hints; the Center position of BorderLayout stretches the
	// area to the 500 by 450 frame, and no horizontal scrollbar is shown.
	TextArea conttext = new TextArea("",4,30,TextArea.SCROLLBARS_VERTICAL_ONLY);
	conttext.setBackground( Color.white );
	// All text is built in this one accumulator and appended once; each section heading is
	// underlined with dashes and followed by a blank line.
	old="WebEQ Help\n==========\n\n";
	old+="Templates\n---------\n\n";
	old+="Equations are built up out of templates.  Create a new ";
	old+="template by clicking on its icon in the toolbar.\n\n";
	old+="Blank ";
	old+="templates have 'slots' represented by small squares that ";
	old+="can be filled in.  To select a slot, click on it with the ";
	old+="mouse, or use TAB to cycle between empty slots.\n\n";
	old+="If you highlight an expression, and then click on a template, ";
	old+="the highlighted expression will automatically be placed in the ";
	old+="main template slot.  For example, selecting an 'x' and hitting the ";
	old+="superscript template will fill the x in as the base of the superscript.\n\n";
	old+="When the cursor is in a slot, the parent template is faintly ";
	old+="outlined in gray.  Since many templates can be nested in a ";
	old+="single equation, this helps you keep track of where you are.\n\n";

	old+="Cursor Movement\n---------------\n\n";
	old+="Use the mouse or the arrow keys to move the cursor\n\n";
	old+="The left and right arrows move the cursor between characters ";
	old+="in a template slot.  When you get to the end of a slot, the ";
	old+="cursor will try to automatically jump to the next reasonable ";
	old+="spot.\n\n";
	old+="The up and down arrows move the cursor vertically in ";
	old+="templates where that is appropriate.\n\n";

	old+="Characters are automatically grouped together as you type. ";
	old+="When the cursor is on a group, an underline appears beneath the whole group";
	old+="Use the space bar to separate characters you don't want grouped together.\n\n";


	old+="Cutting and Pasting\n-------------------\n\n";
	old+="Use the mouse to hilight text.  Then use the Cut, Copy and Paste ";
	old+="buttons on the tools bar in the normal way.  The Undo is also useful.\n\n";
	old+=("Selection respects ");
	old+="the nested structure of your templates.  In other words, you can't ";
	old+="select part of one template and a part of another. \n\n";

	old+="Shortcut Keys\n-------------\n\n";
	old+="If you use the editor much, you will want to learn a few shortcut keys.";
	old+="The '^' character is a shortcut for creating a superscript template and ";
	old+="putting the last thing you typed in for the base.  Thus 'x^2' entered x ";
	old+="with a superscript 2.\n\n";

	old+="Other useful shortcut keys are:\n\n";
	// Key names are padded with spaces to a fixed column, which lines up only in the monospaced
	// font.
	old+="ctrl-,             decrease magnification\n";
	old+="ctrl-.             increase magnification\n\n";

	old+="ctrl-a             select all\n";
	old+="ctrl-c             copy\n";
	old+="ctrl-x             cut\n";
	old+="ctrl-v             paste\n";
	old+="ctrl-z             undo\n\n";

	old+="ctrl-f             fraction template\n";
	old+="ctrl-p             superscript template\n";
	old+="ctrl-b             subscript template\n\n";

	old+="ctrl-Q             square root template\n";
	old+="ctrl-R             general root template\n";
	old+="ctrl-P             parenthesis template\n\n\n";


	conttext.append( old );
	// Made read-only after the append, so the user can scroll and select but not change the text.
	conttext.setEditable( false );
	add(conttext,"Center");

	//
	// add a window listener that hides the
	// window when it is closed
	//
	addWindowListener( new WindowAdapter() {
	        // hide() is the older form of setVisible(false); the frame and its text stay alive and
	        // can be shown again by whoever holds it.
	        public void windowClosing( WindowEvent e ){
	        hide();
	     }
        });
    }

}
