/*
 * Edits one action node in the editor, showing one of three card panels (toggle, mouseover or
 * link) chosen by the action's attribute 46. updateProperties picks the action and the card, then
 * refreshData copies the action's attributes into the fields and clears the attributes the chosen
 * kind does not use. Every change to a field is written straight back to the action by
 * textValueChanged. Button presses in actionPerformed switch the active toggle expression, flip
 * the edit mode, or start and stop a highlight simulation that copies the color fields into
 * attributes 80 and 81. The simulation flags persist between calls, and returnToNormalView ends a
 * running simulation.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.schema.MAction;
import com.tallezo.welmefen.util.HelpFrame;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
 * The frame is its own text and action listener, so every field and button in all three cards
 * reports to the two handlers below. The handlers tell sources apart by object identity or by
 * action command.
 */
public class ActionPropFrame extends PropertiesFrame implements TextListener
{
    // 0 = toggle, 1 = mouseover, 2 = link, -1 = unknown
    private int type = 0;
    /**
     * Card names are the strings passed to add() in the init methods: "toggle", "mouseover" and
     * "link". updateProperties shows the card whose name equals the action's attribute 46.
     */
    CardLayout cl = new CardLayout();
    /**
     * Null until updateProperties supplies an action. refreshData, textValueChanged and
     * actionPerformed all return at once while it is null, so the frame can exist before anything
     * is selected.
     */
    MAction myAction = null;

    private Panel toggle_pane = new Panel();
    /**
     * Holds ">>>" when the first expression is active and three spaces otherwise; its partner for
     * the second expression does the reverse.
     */
    private Label t_active_label_1 = new Label("   ");
    private Label t_cue_label_1 = new Label("Statusline cue for first expression:  ");
    private TextField t_cue_text_1 = new TextField(12);
    private Label t_active_label_2 = new Label("   ");
    private Label t_cue_label_2 = new Label("Statusline cue for second expression:");
    private TextField t_cue_text_2 = new TextField(12);
    private Panel t_button_panel = new Panel();
    /**
     * No action command is set here, so AWT uses the label as the command. actionPerformed treats
     * any command other than "mode" in the toggle card as this button.
     */
    private Button t_toggle_button = new Button("    toggle active expression      ");
    /**
     * The label names what the next press does: "show active expression only" while edit mode is
     * on, "show both expressions" while it is off.
     */
    private Button t_mode_button = new Button("show active expression only"); 
    /**
     * The Help buttons are recognised only by the command "Help", which comes from their label
     * because none is set.
     */
    private Button t_help = new Button("Help");
    
    private Panel mouseover_pane = new Panel();
    private Label m_cue_label = new Label("Statusline cue:");
    private TextField m_cue_text = new TextField(12);
    private Panel m_cue_panel = new Panel();
    private Label m_color_label = new Label("Mouseover foreground highlight color:");
    private TextField m_color_text = new TextField(12);
    private Panel m_color_panel = new Panel();
    private Label m_background_label = new Label("Mouseover background highlight color:");
    private TextField m_background_text = new TextField(12);
    private Panel m_background_panel = new Panel();
    private Button m_simulate_button = new Button("Simulate Mouseover");
    private Button m_help = new Button("Help");
    private Panel m_button_panel = new Panel();

    private Panel link_pane = new Panel();
    private Label l_url_label = new Label("URL:");
    private TextField l_url_text = new TextField(12);
    private Panel l_url_panel = new Panel();
    private Label l_cue_label = new Label("Statusline cue:");
    private TextField l_cue_text = new TextField(12);
    private Panel l_cue_panel = new Panel();
    private Label l_color_label = new Label("Mouseover foreground highlight color:");
    private TextField l_color_text = new TextField(12);
    private Panel l_color_panel = new Panel();
    private Label l_background_label = new Label("Mouseover background highlight color:");
    private TextField l_background_text = new TextField(12);
    private Panel l_background_panel = new Panel();
    private Button l_simulate_button = new Button("Simulate Mouseover");
    private Button l_help = new Button("Help");
    private Panel l_button_panel = new Panel();

    /**
     * True between the first and second press of the mouseover Simulate button. While set,
     * attributes 80 and 81 hold the highlight colors, and edits to the cue text update the
     * statusline live.
     */
    private boolean mouseoverSimOn = false;
    /**
     * Plays the same role for the link card; it is kept separate so each card tracks its own
     * simulation.
     */
    private boolean linkSimOn = false;
    
    public ActionPropFrame(EditorFrame ef)
    {
        super(ef);
        setFont(new Font("Helvetica", Font.PLAIN, 10));
        setBackground (EditorFrame.mycolor);
    
        // The frame itself uses the CardLayout, so each init method adds its pane directly to the
        // frame under a card name.
        setLayout(cl);
        initToggle();
        initMouseover();
        initLink();
        // pack runs after all three cards exist, because a CardLayout's preferred size is the
        // largest card's.
        pack();
    
        setResizable(true);
        addWindowListener(this);
    
        // Text listeners are attached here, after the panes are built. The action listeners are
        // attached inside each init method.
        t_cue_text_1.addTextListener(this);
        t_cue_text_2.addTextListener(this);
        
        m_cue_text.addTextListener(this);
        m_color_text.addTextListener(this);
        m_background_text.addTextListener(this);
    
        l_cue_text.addTextListener(this);
        l_url_text.addTextListener(this);
        l_color_text.addTextListener(this);
        l_background_text.addTextListener(this);
    }
    
    /**
    *  Sets up the Toggle Action dialog.
    */
    private void initToggle()
    {
        // Four-column grid. Each expression gets a label row, then a row with the marker and the
        // field. The button panel spans all four columns in row 4.
        toggle_pane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(1, 2, 1, 2);

        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.WEST;        
        toggle_pane.add(t_cue_label_1, gbc);
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.EAST;        
        toggle_pane.add(t_help, gbc);
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        toggle_pane.add(t_active_label_1, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 3;
        // Fill is switched on for the text field and set back to NONE right after. The same
        // constraints object is reused, so without the reset every later add would stretch too.
        gbc.fill = GridBagConstraints.HORIZONTAL;        
        toggle_pane.add(t_cue_text_1, gbc);
        gbc.fill = GridBagConstraints.NONE;        

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        toggle_pane.add(t_cue_label_2, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        toggle_pane.add(t_active_label_2, gbc);

        gbc.gridx = 1;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.HORIZONTAL;        
        toggle_pane.add(t_cue_text_2, gbc);
        gbc.fill = GridBagConstraints.NONE;        

        // The two buttons below are added without constraints, so GridBagLayout's defaults place
        // them side by side in one row.
        t_button_panel.setLayout(new GridBagLayout());

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.SOUTHWEST;        
        // Gives this button the command "mode" that actionPerformed checks for.
        t_mode_button.setActionCommand("mode");
        t_button_panel.add(t_mode_button);
        gbc.gridwidth = GridBagConstraints.REMAINDER;        
        gbc.anchor = GridBagConstraints.SOUTHEAST;        
        t_button_panel.add(t_toggle_button);

        gbc.fill = GridBagConstraints.HORIZONTAL;        
        gbc.anchor = GridBagConstraints.SOUTH;        
        // A ten-pixel top inset separates the buttons from the fields. Weights of 1.0 let row 4
        // take any extra height, and the SOUTH anchor keeps the buttons at its bottom.
        gbc.insets = new Insets(10, 2, 0, 2);

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 4;
        toggle_pane.add(t_button_panel, gbc);

        // Registers the pane under "toggle", the exact string attribute 46 must hold for this card
        // to show.
        add(toggle_pane, "toggle");

        t_toggle_button.addActionListener(this);
        t_mode_button.addActionListener(this);
        t_help.addActionListener(this);
    }

    /**
    *  Sets up the Mouseover Action dialog.
    */
    private void initMouseover()
    {
        // Three-column grid. The cue label takes one column and its field two, while each color
        // label takes two columns and its field the last one.
        mouseover_pane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(1, 2, 1, 2);

        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;        
        mouseover_pane.add(m_cue_label, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;        
        mouseover_pane.add(m_cue_text, gbc);
        gbc.fill = GridBagConstraints.NONE;        

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;        
        mouseover_pane.add(m_color_label, gbc);
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        mouseover_pane.add(m_color_text, gbc);

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;        
        mouseover_pane.add(m_background_label, gbc);
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        mouseover_pane.add(m_background_text, gbc);

        // Simulate and Help sit centered in a FlowLayout with 10-pixel horizontal gaps. The panel
        // spans all three columns of row 3.
        m_button_panel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2) );

        m_button_panel.add(m_simulate_button);
        m_button_panel.add(m_help);

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.CENTER;        
        mouseover_pane.add(m_button_panel, gbc);
        add(mouseover_pane, "mouseover");

        m_simulate_button.addActionListener(this);
        m_help.addActionListener(this);
    }
    
    /**
    *  Sets up the Link Action dialog.
    */
    private void initLink()
    {
        // Same grid as the mouseover card with a URL row added on top, which moves the cue, color
        // and button rows down by one.
        link_pane.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(1, 2, 1, 2);

        gbc.weightx = 0.0;
        gbc.weighty = 0.0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;        
        link_pane.add(l_url_label, gbc);
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;        
        link_pane.add(l_url_text, gbc);
        gbc.fill = GridBagConstraints.NONE;        

        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;        
        link_pane.add(l_cue_label, gbc);
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.HORIZONTAL;        
        link_pane.add(l_cue_text, gbc);
        gbc.fill = GridBagConstraints.NONE;        

        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;        
        link_pane.add(l_color_label, gbc);
        gbc.gridx = 2;
        gbc.gridy = 2;
        gbc.gridwidth = 1;
        link_pane.add(l_color_text, gbc);

        gbc.gridx = 0;
        gbc.gridy = 3;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;        
        link_pane.add(l_background_label, gbc);
        gbc.gridx = 2;
        gbc.gridy = 3;
        gbc.gridwidth = 1;
        link_pane.add(l_background_text, gbc);

        l_button_panel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2) );

        l_button_panel.add(l_simulate_button);
        l_button_panel.add(l_help);

        gbc.weightx = 1.0;
        gbc.weighty = 1.0;
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.gridwidth = 3;
        gbc.anchor = GridBagConstraints.CENTER;        
        link_pane.add(l_button_panel, gbc);
        add(link_pane, "link");

        l_simulate_button.addActionListener(this);
        l_help.addActionListener(this);
    }

    /**
    *  Sets specific action's params
    */
    public void refreshData()
    {
        // Runs after every updateProperties. For type -1 no case matches and nothing is changed.
        if (myAction == null) return;
        switch (type) {
            case 0:
                setTitle("Toggle Action Properties");
                // Attributes 70 and 71 back the first and second cue fields. A field is rewritten
                // only when its attribute is non-null and differs from the current text, so a null
                // attribute leaves the old text in place.
                String cue = myAction.getAttributeByIndex(70);
                String aux_cue = myAction.getAttributeByIndex(71);
                if (cue != null &&
                    !cue.equals(t_cue_text_1.getText()))
                {
                    t_cue_text_1.setText(cue);
                }
                if (aux_cue != null &&
                    !aux_cue.equals(t_cue_text_2.getText()))
                {
                    t_cue_text_2.setText(aux_cue);
                }

                // active_toggle 0 marks the first expression; any other value marks the second.
                // The prompt shows the active cue: with active_toggle 1 and a second cue of "B",
                // it reads "toggle statusline cue: B".
                if (myAction.active_toggle == 0) {
                    t_active_label_1.setText(">>>");
                    t_active_label_2.setText("   ");
                    ef.setPromptString("toggle statusline cue: " + 
                                  t_cue_text_1.getText());
                }
                else {
                    t_active_label_1.setText("   ");
                    t_active_label_2.setText(">>>");
                    ef.setPromptString("toggle statusline cue: " + 
                                   t_cue_text_2.getText());
                }
                // Syncs the mode button label with the action's edit mode, using the same rule as
                // its field comment.
                if (myAction.getEditMode()) {
                    t_mode_button.setLabel("show active expression only");
                }
                else {
                    t_mode_button.setLabel("show both expressions");
                }
                // Drops attributes only the other kinds use: both colors become null and attribute
                // 72, which the link card edits as the URL, becomes empty.
                myAction.setAttribute(68, null);
                myAction.setAttribute(69, null);
                myAction.setAttribute(72, ""); // clear all non toggle attributes
                break;
            case 1:
                setTitle("Mouseover Action Options");
                    // Copies the cue and both colors in without comparing them first, and blanks
                    // the prompt.
                    m_cue_text.setText(myAction.getAttributeByIndex(70));
                    m_color_text.setText(myAction.getAttributeByIndex(68));
                    m_background_text.setText(myAction.getAttributeByIndex(69));
                    ef.setPromptString("");
                    // Clears attribute 71 (the toggle's second cue) and 72 (the link URL), neither
                    // of which this card edits.
                    myAction.setAttribute(71, ""); // clear all non mouseover attributes
                    myAction.setAttribute(72, ""); // clear all non mouseover attributes
                   break;
            case 2:
                setTitle("Link Action Options");
                    // Loads all four link fields from attributes 70, 72, 68 and 69.
                    l_cue_text.setText(myAction.getAttributeByIndex(70));
                    l_url_text.setText(myAction.getAttributeByIndex(72));
                    l_color_text.setText(myAction.getAttributeByIndex(68));
                    l_background_text.setText(myAction.getAttributeByIndex(69));
                    ef.setPromptString("");
                    // Only the second cue is cleared, because the link card edits the URL and both
                    // colors.
                    myAction.setAttribute(71, ""); // clear all non link attributes
                   break;
        }
    }

    /**
     * Writes each field's text straight into its attribute on every change, which is why apply has
     * nothing to commit. The statusline follows a cue edit only when that cue is on show: the
     * active toggle expression, or a running simulation.
     */
    public void textValueChanged(TextEvent evt)
    {
        if (myAction == null) return;
        if (evt.getSource() == t_cue_text_1) {
            myAction.setAttribute(70, t_cue_text_1.getText());
            if (myAction.active_toggle == 0) {
                ef.setPromptString("toggle statusline cue: " + 
                                   t_cue_text_1.getText());
            }
        }
        else if (evt.getSource() == t_cue_text_2) {
            myAction.setAttribute(71, t_cue_text_2.getText());
            if (myAction.active_toggle == 1) {
                ef.setPromptString("toggle statusline cue: " + 
                                   t_cue_text_2.getText());
            }
        }
        else if (evt.getSource() == m_cue_text) {
            myAction.setAttribute(70, m_cue_text.getText());
            if (mouseoverSimOn) {
                ef.setPromptString("mouseover statusline cue: " + 
                                   m_cue_text.getText());
            }
        }
        else if (evt.getSource() == m_color_text) {
            // Color edits reach attributes 68 and 69 but not 80 and 81. A running simulation keeps
            // the colors it captured until it is stopped and started again.
            myAction.setAttribute(68, m_color_text.getText());
        }
        else if (evt.getSource() == m_background_text) {
            myAction.setAttribute(69, m_background_text.getText());
        }
        else if (evt.getSource() == l_cue_text) {
            myAction.setAttribute(70, l_cue_text.getText());
            if (linkSimOn) {
                ef.setPromptString("link statusline cue: " +  l_cue_text.getText());
            }
        }
        else if (evt.getSource() == l_url_text) {
            // The URL field writes to attribute 72, the same attribute the toggle and mouseover
            // cards clear.
            myAction.setAttribute(72, l_url_text.getText());
        }
        else if (evt.getSource() == l_color_text) {
            myAction.setAttribute(68, l_color_text.getText());
        }
        else if (evt.getSource() == l_background_text) {
            myAction.setAttribute(69, l_background_text.getText());
        }
    }

    public void actionPerformed(ActionEvent evt)
    {
        if (myAction == null) return;
        // Help is checked before the type switch, so it works from any card, even when type is -1.
        if (evt.getActionCommand().equals("Help")) {
            new HelpFrame(ef,"Editor/index-ap.htm"); 
            return;
        }
        switch (type) {
            case 0:
                 // The label is set from the current mode before the mode is negated. It therefore
                 // ends up naming the effect of the next press, matching the rule used in
                 // refreshData.
                 if (evt.getActionCommand().equals("mode")) {
                    if (myAction.getEditMode()) {
                        t_mode_button.setLabel("show both expressions");
                    }
                    else {
                        t_mode_button.setLabel("show active expression only");
                    }
                    myAction.setEditMode(!myAction.getEditMode());
                }
                else {
                    // Flips the active expression on the action. The marker labels and the prompt
                    // are then rebuilt from the new active_toggle.
                    myAction.toggle();
                    if (myAction.active_toggle == 0) {
                        t_active_label_1.setText(">>>");
                        t_active_label_2.setText("   ");
                        ef.setPromptString("toggle statusline cue: " + 
                                       t_cue_text_1.getText());
                    }
                    else {
                        t_active_label_1.setText("   ");
                        t_active_label_2.setText(">>>");
                        ef.setPromptString("toggle statusline cue: " + 
                                       t_cue_text_2.getText());
                    }
                }
                // Both branches end here. The cursor box moves to the child at active_toggle, so
                // after a toggle from 0 to 1 it lands on child 1; then tunnel and a repaint run.
                ef.eq.getECursor().setBox(myAction.getChild(myAction.active_toggle));
                ef.eq.getECursor().tunnel();
                ef.re_paint();
                break;
            case 1:
                // The first press copies the current color fields into 80 and 81, repaints with
                // them and shows the cue on the statusline. The second press sets both attributes
                // to null, repaints and blanks the prompt. The flag and the button label record
                // which press comes next.
                if (!mouseoverSimOn) {
                    myAction.setAttribute(80, m_color_text.getText()); 
                    myAction.setAttribute(81, m_background_text.getText()); 
                    ef.re_paint_eq();
                    ef.setPromptString("mouseover statusline cue: " + 
                                       m_cue_text.getText());
                    mouseoverSimOn = true;
                    m_simulate_button.setLabel("Return to normal view");
                }
                else {
                    myAction.setAttribute(80, null); 
                    myAction.setAttribute(81, null); 
                    ef.re_paint_eq();
                    ef.setPromptString("");
                    mouseoverSimOn = false;
                    m_simulate_button.setLabel("Simulate mouseover");
                }
                break;
            case 2:
                // Same two-press cycle as the mouseover card, driven by the link card's own flag
                // and fields.
                if (!linkSimOn) {
                    myAction.setAttribute(80, l_color_text.getText()); 
                    myAction.setAttribute(81, l_background_text.getText()); 
                    ef.re_paint_eq();
                    ef.setPromptString("link statusline cue: " + 
                                       l_cue_text.getText());
                    linkSimOn = true;
                    l_simulate_button.setLabel("Return to normal view");
                }
                else {
                    myAction.setAttribute(80, null); 
                    myAction.setAttribute(81, null); 
                    ef.re_paint_eq();
                    ef.setPromptString("");
                    linkSimOn = false;
                    l_simulate_button.setLabel("Simulate mouseover");
                }
                
                break;
        }
    }

    /**
    *  Picks up the action from the selection and shows its options.
    */
    public void updateProperties(SelectionAttributes sattribs)
    {
        // Prefers the selection's actionContainer over its top node. If neither gives an action,
        // the action already held is kept and refreshed again.
        this.sAttribs = sattribs;
        if (sAttribs.actionContainer != null) {
            myAction = (MAction) sAttribs.actionContainer;
        }
        else if (sAttribs.top instanceof MAction) {
            myAction = (MAction) sAttribs.top;
        }
        if (myAction != null) {
            String contentStr = myAction.getAttributeByIndex(46);
            // Attribute 46 names both the card to show and the type code. A value that is none of
            // the three names sets type to -1, which refreshData and actionPerformed ignore apart
            // from Help.
            cl.show(ActionPropFrame.this, contentStr);
            if ("toggle".equals(contentStr)) {
                type = 0;
            }
            else if ("mouseover".equals(contentStr)) {
                type = 1;
            }
            else if ("link".equals(contentStr)) {
                type = 2;
            }
            else {
                type = -1;
            }
            refreshData();
        }
    }

    /**
     * Does the same as the overload above, but takes the action directly. A null argument sets
     * myAction to null and leaves the card and type as they were.
     */
    public void updateProperties(MAction action)
    {
        myAction = action;
        if (myAction != null) {
            String contentStr = myAction.getAttributeByIndex(46);
            cl.show(ActionPropFrame.this, contentStr);
            if ("toggle".equals(contentStr)) {
                type = 0;
            }
            else if ("mouseover".equals(contentStr)) {
                type = 1;
            }
            else if ("link".equals(contentStr)) {
                type = 2;
            }
            else {
                type = -1;
            }
            refreshData();
        }
    }

    /**
     * Empty because textValueChanged already stores each edit as it happens.
     */
    void apply()
    {
        // nothing to do here
    }

    /**
     * Ends a running simulation for the current card only, using the same steps as a second
     * Simulate press. It does nothing when no simulation is running, or when type is 0 or -1.
     */
    void returnToNormalView()
    {
        switch (type) {
            case 1:
                if (mouseoverSimOn) {
                    myAction.setAttribute(80, null); 
                    myAction.setAttribute(81, null); 
                    ef.re_paint_eq();
                    ef.setPromptString("");
                    mouseoverSimOn = false;
                    m_simulate_button.setLabel("Simulate mouseover");
                }
                break;
            case 2:
                if (linkSimOn) {
                    myAction.setAttribute(80, null); 
                    myAction.setAttribute(81, null); 
                    ef.re_paint_eq();
                    ef.setPromptString("");
                    linkSimOn = false;
                    l_simulate_button.setLabel("Simulate mouseover");
                }
                break;
        }
    }
}
