/*
 * Opens a help file in a browser by joining the static path with the requested file name and
 * passing the result to BrowserLauncher. When no path is known, the constructor instead builds a
 * form asking for the installation directory. Confirming the form derives the html directory from
 * the input, stores it as a file URL in the static path if it exists, and then calls showHelp
 * again. Because path is static, one successful entry serves every later HelpFrame without showing
 * the form.
 */
package com.tallezo.welmefen.util;

import java.awt.Button;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.FlowLayout;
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
import java.io.File;
import java.io.IOException;

/**
  * Opens the WebEQ 3.0 help documentation in a browser, asking for the
  * installation directory if the documentation can't be found.
 **/

public class HelpFrame implements ActionListener {

    /**
     * Shared by all instances and set from Paths.help_path when the class loads. setPath and
     * actionPerformed may replace it later.
     */
    public static String path = Paths.help_path;
    private String file;
    private Frame parent;

    Frame frame;
    private TextField input;
    private Button browse_input;
    private Button ok;

   
    public HelpFrame(Frame parent, String file) {
        this.parent = parent;
        this.file = file;

        // The form is built only when no path is known. showHelp relies on that, because its else
        // branch uses frame.
        if (path == null) {
            frame = new Frame("WebEQ 3.0");
            GridBagLayout gridbag = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            frame.setLayout(gridbag);
            frame.setBackground(Color.lightGray);

            c.insets = new Insets(3,3,3,3);
            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = GridBagConstraints.REMAINDER;

            Label l = new Label("Can't find WebEQ 3.0 help documentation!");
            l.setFont(new Font("Times Roman", Font.BOLD, 18));
            frame.add(l, c);
            l = new Label("Please enter the WebEQ 3.0 installation directory.");
            frame.add(l, c);

            Panel p = new Panel();
            p.setLayout(new FlowLayout(FlowLayout.LEFT, 3, 0));
            input = new TextField(40);
            browse_input = new Button("Browse");
            p.add(input);
            p.add(browse_input);
            frame.add(p, c);
            
            l = new Label("To do this, use Browse to select any file in the installation directory.");
            frame.add(l, c);

            c.insets = new Insets(15,3,3,3);
            c.anchor = GridBagConstraints.CENTER;
            ok = new Button("OK");
            frame.add(ok, c);

            input.addActionListener(this);
            browse_input.addActionListener(this);
            ok.addActionListener(this);

	    frame.addWindowListener(new WindowAdapter () {
      		public void windowClosing(WindowEvent e) {
      			frame.dispose();
      		}
	    });
            frame.pack();
            frame.setResizable(false);

            // The parent must be non-null here. This centres the form on it: a parent at (100,100)
            // sized 800x600 with a 400x200 form places the form at (300,300).
            Rectangle parentBounds = this.parent.getBounds();
            Rectangle myBounds = frame.getBounds();
            frame.setLocation(
                parentBounds.x + (parentBounds.width - myBounds.width)/2,
                parentBounds.y + (parentBounds.height - myBounds.height)/2);
            frame.setVisible(true);
            frame.toFront();
        }
        else
            showHelp();
    }


    private void showHelp() {

        if (path != null) {
            // Adds a trailing slash so the file name joins as a path segment. This changes the
            // shared static value, not a local copy.
            if (!(path.endsWith("/")))
                path = path + "/";
            try {
                BrowserLauncher.openURL(path + file);
            }
        catch (IOException ioe) {
            // A failure to launch the browser is reported in a new error window rather than
            // thrown.
            ErrorHandler e = new ErrorHandler(Color.lightGray);
            e.print("An error occured: " + ioe.toString());
            }
        }
        else
            frame.setVisible(true);
    }


    public void actionPerformed(ActionEvent e) {

        // Pressing Enter in the text field fires an action just like the OK button.
        if (e.getSource() == ok || e.getSource() == input) {
            String s = input.getText();
            // Empty input only hides the form, with no lookup.
            if (!s.equals("")) {
                if (!s.endsWith(Paths.slash))
                    s += Paths.slash;
                // Using install directory "C:\W" on Windows gives
                // "C:\W\3.0\classes\com.tallezo.welmefen\html".
                s += "3.0" + Paths.slash + "classes" + Paths.slash + 
                    "com.tallezo.welmefen" + Paths.slash + "html";
                File f = new File(s);
                // If the directory is absent, path keeps its old value. On a first attempt that is
                // null, so showHelp shows the form again for another try.
                if (f != null && f.exists()) {
                    String s0 = s.replace(Paths.slash.charAt(0), '/');
                    if (!s0.startsWith("/"))
                        s0 = "/" + s0;
                    path = "file://" + s0;
                }
                frame.hide();
                this.showHelp();
            }
            else
                frame.hide();
        }
        else if (e.getSource() == browse_input) {
            String dir = "";
            FileDialog f = new FileDialog(frame, 
                "Input WebEQ 3.0 installation directory", 
                FileDialog.LOAD);
            f.setVisible(true);
            // getDirectory returns null when the dialog is cancelled, which leaves the field
            // empty.
            if (f.getDirectory() != null) 
                dir = f.getDirectory();
            input.setText(dir);
        }
    }


    /**
     * Being static, this affects every instance and all later help requests.
     */
    public static void setPath(String path) {
        HelpFrame.path = path;
    }
}
