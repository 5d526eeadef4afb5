/*
 * Summarises the current export settings for one format and then saves or copies the equation in
 * that format. The constructor maps the title prefix to file_type and uses the clipboard flag to
 * pick button wording. makeOptions builds a column of read-only labels from EditorFrame getters.
 * handleEvent sends Save or Copy to one of six EditorFrame export methods and closes the frame.
 * The edit button opens the matching option frame and rewrites label text in place, while refresh
 * rebuilds the whole panel. Events arrive through the AWT handleEvent model, not through
 * listeners.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.Event;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Rectangle;

/**
 *  The SaveAs dialog is where you decide how to save/export a file
 *
 */
class SaveAs extends Frame {
    private EditorFrame editor_frame; // The main editor frame
    private Panel options;
    private Button save;
    private Button cancel;
    private Button edit;
    private int  file_type; // 0 = applet, 1 = MathML, 2 = image
    /**
     * Fixed at construction; chooses between the eqCopyAs and eqSaveAs methods, and for images
     * decides which set of labels exists and which option frame opens.
     */
    private boolean  use_clipboard;

    /* the various labels for the options panel */
    private Label app_pt_size_label;
    /**
     * Like the label above, these are created only in makeOptions for the matching file_type, and
     * for images only for the matching clipboard mode, so labels of other types stay null;
     * handleEvent touches only labels of the current type.
     */
    private Label webeq_loc_label;
    private Label doc_loc_label;
    private Label backcolor_label;
    private Label forecolor_label;
    private Label use_content_label;
    private Label use_namespace_label;
    private Label namespace_label;
    private Label  image_type_label;
    private Label  image_dir_label;
    private Label  image_base_label;
    private Label  image_width_label;
    private Label  image_height_label;
    private Label  image_url_label;
    private Label  image_name_label;

    // Constructor sets initial values for options.
    SaveAs (EditorFrame main, String title, boolean clipboard) {
        // Title example: a title of "MathML" gives "Save As MathML", which the next lines replace
        // with "Copy As MathML" in clipboard mode.
        super("Save As " + title); // default
	    this.setBackground (EditorFrame.mycolor);
	    editor_frame = main;
	    use_clipboard = clipboard;
	    if (use_clipboard) this.setTitle("Copy As " + title);
	    
	    // Case-sensitive prefix test: a title starting with "Applet" gives 0, one starting with
	    // "MathML" gives 1, and anything else, including an empty title, gives 2.
	    if (title.startsWith("Applet")) {
	        file_type = 0;
	    } else if (title.startsWith("MathML")) {
	        file_type = 1;
	    } else {
	        file_type = 2;
	    }
	   
	    Panel buttons =new Panel();
	    buttons.setBackground (EditorFrame.mycolordark);
	    buttons.setLayout (new GridBagLayout());
	    GridBagConstraints gridbagcons=new GridBagConstraints();
	    if (use_clipboard) {
	        save = new Button("Copy");
	    } else {
	        save = new Button("Save...");
	    }
	    cancel = new Button("Cancel");
	    edit = new Button("Edit Export Options...");
	    buttons.setLayout (new GridBagLayout());
	    gridbagcons.insets=new Insets (3, 3, 3, 3);
	    gridbagcons.weightx=0;
	    gridbagcons.weighty=0;
	    gridbagcons.gridwidth=1;
	    gridbagcons.anchor=GridBagConstraints.CENTER;
	    buttons.add (save,gridbagcons);
	    buttons.add (cancel,gridbagcons);
	    buttons.add(edit, gridbagcons);

        // Must come after editor_frame and use_clipboard are set, because makeOptions reads both
        // to choose and fill its labels.
        options = makeOptions (file_type);

	    add ("Center", options);
	    add ("South", buttons);

        boolean resizable = true;
	    this.setResizable(resizable);
	    
        // Sizes the frame to the preferred sizes of the options panel and the button row.
        pack();
    } // end of constructor

    
    /**
     *  Handle any user actions from the Panel, cancel the panel, or 
       choice of panel view
     **/
    public boolean handleEvent (Event evt) {
        // Let's consider what happens after a user presses a button
        if ((evt.target == cancel) && (evt.id == Event.ACTION_EVENT)) {
	        /* close window and do other window cleanup */
            dispose();
	        // Returning true marks the event as handled so AWT does not pass it on.
	        return true;
        } else if ((evt.target == save) && (evt.id == Event.ACTION_EVENT)) {
	
            // The constructor sets file_type only to 0, 1 or 2, so each inner switch always
            // matches one case.
            if (use_clipboard == true) {
                switch (file_type) {
                    case 0:
                        editor_frame.eqCopyAsApplet();
                        break;
                    case 1:
                        editor_frame.eqCopyAsMathML();
                        break;
                    case 2:
                        editor_frame.eqCopyAsImage();
                        break;
                }
            } else {
                switch (file_type) {
                    case 0:
                        editor_frame.eqSaveAsApplet();
                        break;
                    case 1:
                        editor_frame.eqSaveAsMathML();
                        break;
                    case 2:
                        editor_frame.eqSaveAsImage();
                        break;
                }
            }
	        // close window and do other window cleanup 
	        dispose();
	        // The frame is disposed right after the export call returns, so each dialog exports at
	        // most once.
	        return true;
        } else if ((evt.target == edit) && (evt.id == Event.ACTION_EVENT)) { 	// Export options
	        Rectangle rec;
	        AppletOptionFrame aof;
	        ImageOptionFrame iof;
	        ImageTagOptionFrame itof;
	        MathMLExportOptionFrame mmlof;
	        Rectangle m;
	        // Centering example: with editor bounds x=100, width=600 and an option frame width of
	        // 200, x becomes 100 + (600 - 200)/2 = 300; y is worked out the same way from the
	        // heights.
	        rec = editor_frame.getBounds();
	        switch (file_type) {
	            case 0:
	                aof = new AppletOptionFrame (editor_frame);
	                m = aof.getBounds();
	                aof.setLocation(rec.x + (rec.width - m.width)/2, rec.y + (rec.height - m.height)/2);
	                aof.setVisible (true);
	                // Labels are rewritten right after setVisible returns, reading the editor's
	                // getters at that moment.
	                app_pt_size_label.setText("Default Point Size:           " + editor_frame.getAppletPtSize(false));
                    webeq_loc_label.setText("URL to WebEQ:                 " + editor_frame.getWebEQURL(false));
                    doc_loc_label.setText("URL to this document:         " + editor_frame.getDocURL(false));
                    backcolor_label.setText("Background color:             " + editor_frame.getBackColor(false));
                    forecolor_label.setText("Foreground color:             " + editor_frame.getForeColor(false));
	                break;
	            case 1:
	                mmlof = new MathMLExportOptionFrame(editor_frame);
	                m = mmlof.getBounds();
	                mmlof.setLocation(rec.x + (rec.width - m.width)/2, rec.y + (rec.height - m.height)/2);
	                mmlof.setVisible (true);
	                // Rewrites the MathML labels in place; the namespace prefix line is cleared to
	                // empty text when no namespace is used.
	                if (editor_frame.getUseMathMLContent(false)) {
	                    use_content_label.setText("Output tags:   content");
	                } else {
	                    use_content_label.setText("Output tags:   presentation");
	                }
	                if (editor_frame.getUseNamespace(false)) {
		                use_namespace_label.setText("Use namespace:  true");
		                namespace_label.setText("Namespace prefix:  " + editor_frame.getNamespacePrefix(false));
	                } else {
		                use_namespace_label.setText("Use namespace:  false");
		                namespace_label.setText("");
	                } // fi
	                break;
	            case 2:
	                // In clipboard mode only the image-tag option frame opens and no label is
	                // rewritten; the width, height, URL and name labels keep the text they were
	                // built with until refresh is called.
	                if (use_clipboard == true) {
	                    itof = new ImageTagOptionFrame(editor_frame);
	                    m = itof.getBounds();
	                    itof.setLocation(rec.x + (rec.width - m.width)/2, rec.y + (rec.height - m.height)/2);
	                    itof.setVisible (true);
	                } else {
	                    iof = new ImageOptionFrame (editor_frame);
	                    m = iof.getBounds();
	                    iof.setLocation(rec.x + (rec.width - m.width)/2, rec.y + (rec.height - m.height)/2);
	                    iof.setVisible (true);
	                    image_type_label.setText("Type of Image:        " + editor_frame.getImageType(false));
                        image_dir_label.setText("Image directory:      " + editor_frame.getImageDir(false));
                        image_base_label.setText("Image base name:      " + editor_frame.getImageBase(false));
	                } // fi
	                break;
	        }
        } else if (evt.id == Event.WINDOW_DESTROY) {
            dispose();
            return true;
        }
        // Reached by the edit branch as well as by unmatched events, so both report the event as
        // not handled.
        return false;
    } // end of handleEvent
   
    /** this makes the options panel so we can regenerate them **/
    private Panel makeOptions (int file_type) {
        // This local panel shadows the field; the constructor and refresh store the returned panel
        // into the field themselves.
        Panel options = new Panel();
        // Zero rows with one column lets GridLayout stack any number of labels vertically, one per
        // row.
        options.setLayout (new GridLayout(0,1));
       
        // For example, file_type 1 with no namespace adds three labels, the third with empty text,
        // so the column height stays the same in both namespace cases.
        switch (file_type) {
            case 0:
                app_pt_size_label = new Label("Default Point Size:           " + editor_frame.getAppletPtSize(false));
                webeq_loc_label = new Label("URL to WebEQ:                 " + editor_frame.getWebEQURL(false));
                doc_loc_label = new Label("URL to this document:         " + editor_frame.getDocURL(false));
                backcolor_label = new Label("Background color:             " + editor_frame.getBackColor(false));
                forecolor_label = new Label("Foreground color:             " + editor_frame.getForeColor(false));
                options.add(app_pt_size_label);
                options.add(webeq_loc_label);
                options.add(doc_loc_label);
                options.add(backcolor_label);
                options.add(forecolor_label);
                break;

            case 1:
                if (editor_frame.getUseMathMLContent(false)) {
                    use_content_label = new Label("Output tags: content.");
                } else {
                    use_content_label = new Label("Output tags: presentation.");
                }
                if (editor_frame.getUseNamespace(false)) {
	                use_namespace_label = new Label("Use namespace:  true");
	                namespace_label = new Label ("Namespace prefix:  " + editor_frame.getNamespacePrefix(false));
                } else {
	                use_namespace_label = new Label("Use namespace:  false");
	                namespace_label = new Label("");
                } // fi
                options.add (use_content_label);
                options.add (use_namespace_label);
                options.add (namespace_label);
                break;

            case 2:
                // Each branch ends with its own break, so the image case never falls out of the
                // switch into other code.
                if (use_clipboard == true) { // doing the clipboard
                    image_width_label = new Label("Image Width:    " + editor_frame.getImageWidth(false));
                    image_height_label = new Label("Image Height:    " + editor_frame.getImageHeight(false));
                    image_url_label = new Label("Image URL:    " + editor_frame.getImageURL(false));
                    // Unlike the other getters here, getImageName is called without an argument.
                    image_name_label = new Label("Image name:    " + editor_frame.getImageName());
                    options.add (image_width_label);
                    options.add (image_height_label);
                    options.add (image_url_label);
                    options.add (image_name_label);
                    break;
                } else { // not the clipboard
                    image_type_label = new Label("Type of Image:        " + editor_frame.getImageType(false));
                    image_dir_label = new Label("Image directory:      " + editor_frame.getImageDir(false));
                    image_base_label = new Label("Image base name:      " + editor_frame.getImageBase(false));
                    options.add (image_type_label);
                    options.add (image_dir_label);
                    options.add (image_base_label);
                    break;
                }
        } // end of switch on file type
        return options;
    }
    
    /** rebuilds the options panel to update the label fields **/
    public void refresh () {
        // The old panel is removed before the new one is added at Center; validate then lays out
        // the new labels and repaint redraws them.
        remove (options);
        options = makeOptions (file_type);
        add ("Center", options);
        validate();
        repaint();
    }
}
