/*
 * Presents a non-resizable window for choosing the directory that images are saved in and the base
 * name for image files, and copies both into static Publisher fields. Defaults come from the
 * shared opts table, with an empty string when a key is missing, and are snapshotted at
 * construction. OK and Apply copy the fields out and re-snapshot. Cancel hides the window and
 * reloads the snapshot. The browse button fills the directory field through the inherited
 * directory dialog.
 */
package com.tallezo.welmefen.wizard;

import java.awt.Button;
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

public class WizardImageOptions extends WizardOptionFrame implements ActionListener {

    Publisher GS;

    Panel         choices=new Panel();

    Label	  l_image_dir=new Label("Save images in directory:");
    TextField     t_image_dir=new TextField(30);
    Button        b_browse_image = new Button("...");

    Label	  l_basename=new Label("Base filename for images:");
    TextField     t_basename=new TextField(30);

    Panel   button_bar = new Panel();
    Button  b_ok       = new Button("OK");
    Button  b_apply    = new Button("Apply");
    Button  b_cancel   = new Button("Cancel");
    Button  b_help     = new Button("Help");

    String 	last_image_dir;
    String 	last_basename;

    public WizardImageOptions(){

	this.setTitle("Image Options");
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
     * The directory row holds label, field and browse button, with the button's REMAINDER ending
     * the row. The basename field stretches horizontally to fill its row. Both the choices panel
     * and the button bar fill the frame's width.
     */
    private void init_ui(){
	b_browse_image.addActionListener(this);

	b_ok.addActionListener(this);
	b_apply.addActionListener(this);
	b_cancel.addActionListener(this);
	b_help.addActionListener(this);

	setLayout(new GridBagLayout());
	GridBagConstraints gc = new GridBagConstraints();

	choices.setLayout(new GridBagLayout());
	choices.setBackground(color);
	gc.insets = new Insets(6,3,3,3);
	gc.weightx = 1.0; gc.weighty = 1.0;
	gc.gridwidth = 1;
	gc.anchor=gc.WEST;
	choices.add(l_image_dir, gc);
	gc.weightx = 1.0; gc.weighty = 1.0;
	gc.anchor=gc.WEST;
	choices.add(t_image_dir, gc);
	gc.gridwidth = gc.REMAINDER;
	choices.add(b_browse_image, gc);
	gc.gridwidth = 1;
	gc.insets = new Insets(3,3,6,3);
	gc.anchor=gc.WEST;
	choices.add(l_basename, gc);
	gc.gridwidth = gc.REMAINDER;
	gc.anchor=gc.WEST;
	gc.fill = gc.HORIZONTAL;
	choices.add(t_basename, gc);

	gc.fill = gc.NONE;

	button_bar.setLayout(new GridBagLayout());
	button_bar.setBackground(darkcolor);
	gc.insets = new Insets(3,5,3,2);
	gc.weightx = 0.0; gc.weighty = 0.0;
	gc.gridwidth = 1;
	gc.anchor=gc.CENTER;
		
	button_bar.add(b_ok, gc);
	gc.insets = new Insets(3,2,3,2);
	button_bar.add(b_apply, gc);
	button_bar.add(b_cancel, gc);

	gc.anchor=gc.EAST;
	gc.weightx = 1.0; gc.weighty = 1.0;
	gc.gridwidth = gc.REMAINDER;
	gc.insets = new Insets(3,2,3,3);
	button_bar.add(b_help, gc);

	gc.insets = new Insets(0,0,1,0);
	gc.anchor=gc.WEST;
	gc.gridwidth = gc.REMAINDER;
	gc.fill = gc.HORIZONTAL;
	gc.weightx = 0.0; gc.weighty = 0.0;
	gc.gridwidth = gc.REMAINDER;
	add(choices, gc);
	gc.weightx = 1.0; gc.weighty = 1.0;
	add(button_bar, gc);
		
    }
    private void setDefaults(){
	setDefault(t_image_dir,   "usersimgdir",  "");
	setDefault(t_basename,  "imgname", "");
    }
    /**
     * Values are copied exactly as typed, with no check that the directory exists or that the name
     * is non-empty.
     */
    public void getFields(){
	Publisher.usersimgdir = t_image_dir.getText();
	Publisher.imgname = t_basename.getText();
    }

    /**
     * Cancel hides the window before restoring, so text typed since the last OK or Apply is
     * discarded on the next showing.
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
		showHelp("Publisher/index-io.htm");
	    } else if(src == b_apply){		
		getFields();
		saveState();
	    } else if(src == b_cancel){
		setVisible(false);
		restoreState();
	    } else if(src == b_browse_image){
		// dbrowse writes only the chosen directory into the field, dropping the file name picked
		// in the dialog.
		dbrowse(fd_dir,t_image_dir);
		 }
	    break;
	default:
	    break;
	}

    }

    public void restoreState(){
	t_image_dir.setText(last_image_dir);
	t_basename.setText(last_basename);
    }

    /**
     * The snapshot holds the values as of construction or the last OK or Apply, whichever came
     * later.
     */
    public void saveState(){
	last_image_dir=t_image_dir.getText();
	last_basename=t_basename.getText();
    }

}
