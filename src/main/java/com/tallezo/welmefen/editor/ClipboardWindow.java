/*
 * Resizable window that shows text passed to setContents in a non-editable area, with a Close
 * button that hides it.
 */
package com.tallezo.welmefen.editor;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClipboardWindow
        extends Frame
        implements ActionListener
{
    TextArea clipboard_text;
    Button close;

    ClipboardWindow(Component parent)
    {
        super("System Clipboard Contents");
        setBackground(EditorFrame.mycolor);
        setResizable(true);
        pack();
        // 15 rows by 50 columns; the second pack sizes the window around this area and the button
        // panel.
        clipboard_text = new TextArea(15, 50);
        clipboard_text.setBackground(Color.white);
        clipboard_text.setEditable(false);
        Panel bottom = new Panel();
        close = new Button("Close");
        bottom.add(close);
        close.addActionListener(this);
        // The Frame's default BorderLayout puts the button panel below the text area.
        add("South", bottom);
        add("Center", clipboard_text);
        pack();
    }

    public void actionPerformed(ActionEvent e)
    {
        setVisible(false);
    }

    public boolean handleEvent(Event evt)
    {
        // The close-button branch disposes as well as hiding, while the window close box only
        // hides.
        if (((evt.target == close)) &&
                (evt.id == Event.ACTION_EVENT))
        {

            hide();
            dispose();

            return true;
        }

        else if (evt.id == Event.WINDOW_DESTROY)
        {
            hide();
            return true;
        }

        return false;
    }


    public void setContents(String xml)
    {
        clipboard_text.setText(xml);
    }
}
