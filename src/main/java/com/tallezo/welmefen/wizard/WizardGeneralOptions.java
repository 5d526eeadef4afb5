/*
 * Presents a non-resizable options window for appearance settings (base font size, background and
 * foreground colors, dimension padding and vertical alignment) and copies the chosen values into
 * static fields of Publisher. The constructor lays out the controls, fills them from the shared
 * opts table inherited from WizardOptionFrame, then snapshots them with saveState. OK and Apply
 * push the fields through getFields and take a new snapshot. Cancel hides the window and
 * restoreState puts back the last snapshot, so edits made since the last OK or Apply are dropped.
 */
package com.tallezo.welmefen.wizard;

import java.awt.Button;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class WizardGeneralOptions extends WizardOptionFrame implements ActionListener {

    Publisher GS;

    Panel         choices = new Panel();
    Label	  l_fontsize = new Label("Base font size:");
    Label         l_bgcolor = new Label("Background color:");
    Label         l_fgcolor = new Label("Foreground color:");
    Label         l_padsize = new Label("Pad dimensions by:");
    Label         l_valign = new Label("Vertical alignment:");
    TextField     t_fontsize = new TextField(3);
    TextField     t_bgcolor = new TextField(6);
    TextField     t_fgcolor = new TextField(6);
    Choice        c_padsize = new Choice();
    Choice        c_valign = new Choice();


    Panel   button_bar = new Panel();
    Button  b_ok       = new Button("OK");
    Button  b_apply    = new Button("Apply");
    Button  b_cancel   = new Button("Cancel");
    Button  b_help     = new Button("Help");

	String 		    last_fontsize;
	String 		    last_bgcolor;
	String 		    last_fgcolor;
	String 		    last_padsize;
    String              last_valign;
	
    /**
     * saveState must follow setDefaults so that a Cancel before any Apply returns to the loaded
     * defaults rather than to empty fields. Closing the window only hides it, so any unapplied
     * edits stay in the fields.
     */
    public WizardGeneralOptions(){

		this.setTitle("Appearance Options");
		setResizable(false);

		init_ui();
		setDefaults();
		saveState();
		pack();

		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
				setVisible(false);
			}	
		});
    }
    
    /**
     * Each REMAINDER gridwidth ends a row. Font size and background share the first row, padding
     * and foreground the second, and alignment sits alone on the last. In the button bar Help is
     * anchored east with weight, so it takes the leftover width.
     */
    private void init_ui(){
		b_ok.addActionListener(this);
		b_apply.addActionListener(this);
		b_cancel.addActionListener(this);
		b_help.addActionListener(this);

		setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();

		choices.setLayout(new GridBagLayout());
		choices.setBackground(color);
		gc.insets = new Insets(4,4,4,4);
		gc.weightx = 1.0; gc.weighty = 1.0;
		gc.gridwidth = 1;
		gc.anchor=GridBagConstraints.WEST;
		choices.add(l_fontsize, gc);
		gc.weightx = 0.0; gc.weighty = 0.0;
		choices.add(t_fontsize, gc);
		choices.add(l_bgcolor, gc);
		gc.gridwidth = gc.REMAINDER;
		choices.add(t_bgcolor, gc);
		gc.gridwidth = 1;
		choices.add(l_padsize, gc);
		// Item order matters: getFields derives the scale from the selected index, not from the
		// item text.
		c_padsize.addItem("None");
		c_padsize.addItem("1%");
		c_padsize.addItem("5%");
		c_padsize.addItem("10%");
		c_padsize.addItem("15%");
		c_padsize.addItem("20%");
		c_padsize.addItem("25%");
		choices.add(c_padsize, gc);
		choices.add(l_fgcolor, gc);
		gc.gridwidth = gc.REMAINDER;
		choices.add(t_fgcolor, gc);
	
		gc.gridwidth = 1;
		choices.add(l_valign, gc);
		c_valign.addItem("baseline on centerline of bounding box ");
		c_valign.addItem("use true bounding box");
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.gridwidth = gc.REMAINDER;
		choices.add(c_valign, gc);
		gc.fill = GridBagConstraints.NONE;

		button_bar.setLayout(new GridBagLayout());
		button_bar.setBackground(darkcolor);
		gc.insets = new Insets(3,5,3,2);
		gc.weightx = 0.0; gc.weighty = 0.0;
		gc.gridwidth = 1;
		gc.anchor=GridBagConstraints.CENTER;
		
		button_bar.add(b_ok, gc);
		gc.insets = new Insets(3,2,3,2);
		button_bar.add(b_apply, gc);
		button_bar.add(b_cancel, gc);

		gc.anchor=GridBagConstraints.EAST;
		gc.weightx = 1.0; gc.weighty = 1.0;
		gc.gridwidth = gc.REMAINDER;
		gc.insets = new Insets(3,2,3,3);
		button_bar.add(b_help, gc);

		gc.insets = new Insets(0,0,1,0);
		gc.weightx = 1.0; gc.weighty = 1.0;
		gc.anchor=GridBagConstraints.CENTER;
		gc.gridwidth = gc.REMAINDER;
		add(choices, gc);
		gc.weightx = 0.0; gc.weighty = 0.0;
		gc.fill = GridBagConstraints.HORIZONTAL;
		add(button_bar, gc);
		
    }

    private void setDefaults(){
		setDefault(t_fontsize, "size", "18");
		setDefault(t_bgcolor,  "bg", "white");
		setDefault(t_fgcolor,  "fg", "black");
		setDefault(c_padsize,  "padsize", "None");
        // A stored alignment starting with baseline picks the first item, and every other value,
        // including top, picks the bounding-box item. The strings here must match those added in
        // init_ui exactly, trailing space included.
        String valign = (String)opts.get("valign");
        if (valign == null)
            valign="baseline";
        if (valign.startsWith("baseline")) {
            c_valign.select("baseline on centerline of bounding box ");
        } else {
            c_valign.select("use true bounding box");
        }
    }

    public void getFields(){
            // A non-numeric font size makes parseInt throw before any other Publisher field is
            // set. The action handler then skips saveState and the window stays open.
            Publisher.point = Integer.parseInt(t_fontsize.getText());
        
			Publisher.bg = t_bgcolor.getText();
			Publisher.fg = t_fgcolor.getText();
        
			// Indexes 0 and 1 map to 1.0 and 1.01. From index 2 each step adds 0.05, so 5% (index
			// 2) gives 1 + 1*0.05 = 1.05 and 25% (index 6) gives 1 + 5*0.05 = 1.25.
			float f = (float)c_padsize.getSelectedIndex();
			if(f < 2f){
				Publisher.xscale=1f+(f/100f);
				Publisher.yscale=1f+(f/100f);
			} else {
				Publisher.xscale=1f+(f-1f)*(0.05);
				Publisher.yscale=1f+(f-1f)*(0.05);
			}
			Publisher.padsize = c_padsize.getSelectedItem();

        // The Choice text is turned into the short alignment keyword Publisher expects, baseline
        // or top.
        String val = c_valign.getSelectedItem();
        if(val.startsWith("baseline"))
            Publisher.valign = "baseline";
        else if (val.startsWith("use true"))
            Publisher.valign = "top";
    }

    /**
     * Buttons are told apart by source identity. Cancel hides the window before reloading the
     * snapshot, which discards anything typed since the last OK or Apply.
     */
    public void actionPerformed(ActionEvent evt){
		evt.getActionCommand();
		Object src = evt.getSource();

		switch(evt.getID()){
		case ActionEvent.ACTION_PERFORMED:
			if(src == b_ok){		
				getFields();
				saveState();
				setVisible(false);
			} else if(src == b_help){
				showHelp("Publisher/index-ao.htm");
			} else if(src == b_apply){		
				getFields();
				saveState();
			} else if(src == b_cancel){
				setVisible(false);
				restoreState();
			}
			break;
		default:
			break;
		}

    }

    /**
     * Choice items are reselected by their text, so the snapshot matches only while init_ui adds
     * the same item strings.
     */
    public void restoreState(){
		t_fontsize.setText(last_fontsize);
		t_bgcolor.setText(last_bgcolor);
		t_fgcolor.setText(last_fgcolor);
		c_padsize.select(last_padsize);
        c_valign.select(last_valign);
    }

    public void saveState(){
		last_fontsize=t_fontsize.getText();
		last_bgcolor=t_bgcolor.getText();
		last_fgcolor=t_fgcolor.getText();
		last_padsize=c_padsize.getSelectedItem();
        last_valign=c_valign.getSelectedItem();
    }

}
