/*
 * Window for five applet export settings: a default point size, two URLs, and background and
 * foreground colors. The constructor fills its text fields from the editor's current values,
 * calling the getters with false. Restore Defaults refills the fields from the getters called with
 * true but commits nothing. OK parses the point size and hands all five values to the editor's
 * setAppletOptions. Events arrive through the AWT 1.0 handleEvent method, matched by target
 * component and event id.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;
import com.tallezo.welmefen.util.HelpFrame;

import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class AppletOptionFrame extends Frame implements CommandIDConstants
{
    //return states
    public final static int OK = 0;
    public final static int NO = 1;
    public final static int CANCEL = 2;

    private Panel choices = new Panel();
    private Label pt_size_label = new Label("Default Point Size:          ");
    private TextField pt_size_field = new TextField(2);
    private Label webeq_loc_label = new Label("URL to WebEQ:              ");
    private TextField webeq_loc_field = new TextField(20);
    private Label doc_loc_label = new Label("URL to this document:  ");
    private TextField doc_loc_field = new TextField(20);
    private Label backcolor_label = new Label("Background color:      ");
    private TextField backcolor_field = new TextField(7);
    private Label forecolor_label = new Label("Foreground color:      ");
    private TextField forecolor_field = new TextField(7);
    private Panel button_panel = new Panel();
    private Button ok = new Button("OK");
    private Button cancel = new Button("Cancel");
    private Button defaults = new Button("Restore Defaults");
    private Button help = new Button("Help");

    private EditorFrame parent = null;

    public AppletOptionFrame(EditorFrame p)
    {
        super("Applet Export Options");

        parent = p;

        setBackground(EditorFrame.mycolor);

        // Each row is a label with gridwidth RELATIVE followed by a field with REMAINDER, which
        // ends the row, so the pairs line up in two columns. Only the first row gets nonzero
        // weights; they are reset to zero for the rest.
        choices.setLayout(new GridBagLayout());
        choices.setBackground(EditorFrame.mycolor);
        GridBagConstraints cons = new GridBagConstraints();
        cons.insets = new Insets(3, 3, 3, 3);
        cons.weightx = 1;
        cons.weighty = 1;
        cons.anchor = GridBagConstraints.WEST;
        cons.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(pt_size_label, cons);
        cons.anchor = GridBagConstraints.EAST;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(pt_size_field, cons);
        cons.weightx = 0;
        cons.weighty = 0;

        cons.anchor = GridBagConstraints.WEST;
        cons.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(webeq_loc_label, cons);
        cons.anchor = GridBagConstraints.EAST;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(webeq_loc_field, cons);

        cons.anchor = GridBagConstraints.WEST;
        cons.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(doc_loc_label, cons);
        cons.anchor = GridBagConstraints.EAST;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(doc_loc_field, cons);

        cons.anchor = GridBagConstraints.WEST;
        cons.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(backcolor_label, cons);
        cons.anchor = GridBagConstraints.EAST;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(backcolor_field, cons);

        cons.anchor = GridBagConstraints.WEST;
        cons.gridwidth = GridBagConstraints.RELATIVE;
        choices.add(forecolor_label, cons);
        cons.anchor = GridBagConstraints.EAST;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        choices.add(forecolor_field, cons);

        button_panel.setBackground(EditorFrame.mycolordark);
        button_panel.setLayout(new GridBagLayout());

        // The first three buttons sit side by side. Help takes REMAINDER and weight 1, so it
        // absorbs the spare width and is pushed to the right edge.
        cons.weightx = 0;
        cons.weighty = 0;
        cons.gridwidth = 1;
        cons.anchor = GridBagConstraints.CENTER;
        button_panel.add(ok, cons);
        button_panel.add(cancel, cons);
        button_panel.add(defaults, cons);
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.anchor = GridBagConstraints.EAST;
        cons.weightx = 1;
        cons.weighty = 1;

        button_panel.add(help, cons);
        // The shared constraints still carry gridwidth REMAINDER from the Help button, so choices
        // and button_panel each fill a whole row and stack vertically, both stretched
        // horizontally.
        setLayout(new GridBagLayout());
        cons.insets = new Insets(0, 0, 0, 0);
        cons.weightx = 1;
        cons.weighty = 1;
        cons.fill = GridBagConstraints.HORIZONTAL;
        add(choices, cons);
        cons.weightx = 0;
        cons.weighty = 0;
        cons.anchor = GridBagConstraints.WEST;
        add(button_panel, cons);

        // Size is fixed from the packed layout; field widths come from their column counts, not
        // from the values set next.
        pack();
        setResizable(false);
        setValues(parent.getAppletPtSize(false),
                parent.getWebEQURL(false),
                parent.getDocURL(false),
                parent.getBackColor(false),
                parent.getForeColor(false));
    }

    public boolean handleEvent(Event evt)
    {
        boolean wrongNumberFormatExcept = false;
        Button err_b = null;

        if ((evt.target == ok) &&
                (evt.id == Event.ACTION_EVENT))
        {
            // parse the fields
            int pt_size = parent.getAppletPtSize(false);
            try
            {
                // Empty text, spaces or non-digits throw NumberFormatException, while a signed
                // integer such as -3 parses.
                pt_size = Integer.parseInt(pt_size_field.getText());
            }
            catch (NumberFormatException e)
            {
                wrongNumberFormatExcept = true;

                // Builds a small error window with a message and an OK button; either that button
                // or the window's close box disposes it.
                GridBagLayout g_bag = new GridBagLayout();
                GridBagConstraints cons = new GridBagConstraints();
                final Frame err_fr = new Frame("Error");

                Panel inf_p = new Panel();
                inf_p.setLayout(g_bag);
                inf_p.setBackground(EditorFrame.mycolor);
                cons.insets = new Insets(3, 3, 3, 3);
                cons.weightx = 1.0;
                cons.weighty = 1.0;

                Label inf_l = new Label("Wrong number format!!!");
                inf_l.setFont(new Font("Dialog", Font.BOLD | Font.ITALIC, 14));
                inf_l.setForeground(Color.red);

                inf_p.add(inf_l, cons);
                cons.gridy = 1;
                cons.weightx = 0;
                cons.weighty = 0;

                err_b = new Button("OK");
                err_b.setSize(new Dimension(15, 10));

                err_b.addActionListener(new ActionListener()
                {
                    public void actionPerformed(ActionEvent e1)
                    {
                        err_fr.dispose();
                    }
                });

                inf_p.add(err_b, cons);

                err_fr.add(inf_p);
                err_fr.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent e)
                    {
                        err_fr.dispose();
                    }
                });

                err_fr.pack();
                // Centers the error window over this one: with this window at x 100 and 300 wide,
                // and the error window 200 wide, x = 100 + (300 - 200) / 2 = 150, and y is worked
                // out the same way.
                Rectangle r = getBounds();
                Rectangle r_err_fr = err_fr.getBounds();
                err_fr.setLocation(r.x +
                        (r.width - r_err_fr.width) / 2, r.y +
                        (r.height - r_err_fr.height) / 2);

                err_fr.show();
                err_fr.toFront();

            }

            String url_webeq = webeq_loc_field.getText();
            String url_doc = doc_loc_field.getText();
            String back_color = backcolor_field.getText();
            String fore_color = forecolor_field.getText();

            // This runs whether or not the size parsed, so the other four values are applied even
            // after an error, with the size left at the fallback.
            parent.setAppletOptions(pt_size,
                    url_webeq,
                    url_doc,
                    back_color,
                    fore_color);

            // After a parse error the window stays open so the size can be corrected.
            if (!wrongNumberFormatExcept) hide();
            return true;
        }

        else if ((evt.target == cancel) &&
                (evt.id == Event.ACTION_EVENT))
        {
            // Cancel and the window close box hide rather than dispose, so the frame and its field
            // contents survive.
            hide();
            return true;
        }
        else if ((evt.target == help) &&
                (evt.id == Event.ACTION_EVENT))
        {
            // Opens help at a path given relative to the help location; the new frame is not kept.
            new HelpFrame(parent, "Editor/index-aep.htm");
            return true;
        }

        else if ((evt.target == defaults) &&
                (evt.id == Event.ACTION_EVENT))
        {
            // Only the fields change; the defaults reach the editor only if OK is pressed
            // afterwards.
            setValues(parent.getAppletPtSize(true),
                    parent.getWebEQURL(true),
                    parent.getDocURL(true),
                    parent.getBackColor(true),
                    parent.getForeColor(true));
            return true;
        }

        else if (evt.id == Event.WINDOW_DESTROY)
        {
            hide();
            return true;
        }
        // Unhandled events return false so AWT gives them default handling.
        return false;
    }


    private void setValues(int pt_size,
                           String url_webeq,
                           String url_doc,
                           String back_color,
                           String fore_color)
    {
        // Concatenating with an empty string turns the int into its decimal text.
        pt_size_field.setText("" + pt_size);
        webeq_loc_field.setText(url_webeq);
        doc_loc_field.setText(url_doc);
        backcolor_field.setText(back_color);
        forecolor_field.setText(fore_color);

    }


}
