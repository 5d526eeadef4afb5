/*
 * Base frame shared by the wizard option windows. It supplies their colors and fonts, a set of
 * file dialogs opened at the working directory, and a static opts table of stored defaults that
 * readDefaults loads from a key=value file. Subclasses fill their controls through the setDefault
 * overloads, which fall back to a given value when opts lacks the key, and use dbrowse or fbrowse
 * to copy a dialog's result into a text field. getURL turns a typed file name or URL into a URL,
 * resolving relative paths against the working directory.
 */
package com.tallezo.welmefen.wizard;

import com.tallezo.welmefen.util.HelpFrame;
import com.tallezo.welmefen.util.Paths;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.FileReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

public class WizardOptionFrame extends Frame{
    /**
     * color backs the subclasses' control panels and darkcolor the frame and button bars.
     */
    static Color color = new Color(193,193,193);
    static Color darkcolor = new Color(156,156,156);

    Font titlefont = new Font("Helvetica", Font.BOLD, 12);
    Font font = new Font("Helvetica", Font.PLAIN, 12);
    Font menufont = new Font("Helvetica", Font.PLAIN, 14);

    protected FileDialog fd_infile;
    protected FileDialog fd_outfile;
    protected FileDialog fd_dir;
    protected FileDialog fd_installer;
    protected FileDialog fd_codebase;

    String basepath = System.getProperty("user.dir");

    /**
     * Static, so every option window reads the same defaults. Entries must be in place before a
     * window is built, because subclasses read them only in their constructors.
     */
    static Hashtable opts = new Hashtable();

    public WizardOptionFrame(){
	setBackground(darkcolor);
	setFont(font);
        // The trailing separator is added before the dialogs are created so they start in it, and
        // so getURL can append a relative name directly.
        if(!basepath.endsWith(Paths.slash))
            basepath += Paths.slash;

        fd_infile = openDialog("Use Source file...");
        fd_outfile = openDialog("Save Output in...", FileDialog.SAVE);
        fd_dir = openDialog("Select directory:");
        fd_codebase = openDialog("Select codebase directory:");
        fd_installer = openDialog("Select installer directory:");
    }

    /**
     * FileDialog is modal, so setVisible blocks until the user closes it. A cancelled dialog
     * reports a null file, and the field keeps its old text.
     */
    public static void dbrowse(FileDialog fd, TextField tf ){
        String old_val = tf.getText();
        fd.setVisible(true);
        // it appears to set the dir field to null, not "";
        if(fd.getDirectory()==null
           || fd.getFile()==null) {
            tf.setText(old_val);
        } else {
            // Under Windows, the user can change the file
            // weirdly by putting *.* in the filename box;
            String s = fd.getFile();
            if(s.endsWith(".*.*")) {
                // truncate it
                fd.setFile(s.substring(0,s.length()-4));
            } else {
                tf.setText(fd.getDirectory());
            }
        }
    }

    /**
     * Unlike dbrowse, the field receives the directory joined with the file name. A name such as
     * report.*.* is first cut by four characters to report.
     */
    public static void fbrowse(FileDialog fd, TextField tf ){
        String old_val = tf.getText();
        fd.setVisible(true);
        // it appears to set the dir field to null, not "";
        if(fd.getDirectory()==null
           || fd.getFile()==null) {
            tf.setText(old_val);
        } else {
            // Under Windows, the user can change the file
            // weirdly by putting *.* in the filename box;
            String s = fd.getFile();
            if(s.endsWith(".*.*")) {
                // truncate it
                fd.setFile(s.substring(0,s.length()-4));
                tf.setText(fd.getDirectory() + fd.getFile());
            } else {
                tf.setText(fd.getDirectory() + fd.getFile());
            }
        }
    }

    public FileDialog openDialog(String title, int mode){
        FileDialog f = new FileDialog(this, title, mode);
        f.setFile("");
        f.setDirectory(basepath);
        return f;
    }

    public FileDialog openDialog(String title){
        return openDialog(title, FileDialog.LOAD);
    }

    /**
     * Each line is split at its first =, so a=b=c stores key a with value b=c. Lines without = or
     * ending in it are skipped, and a later duplicate key overwrites an earlier one. Any
     * exception, including a missing file, ends reading silently and keeps the entries already
     * stored.
     */
    public void readDefaults(){
        try {
            BufferedReader in = new BufferedReader(new FileReader(Paths.prefs_path+".wizardrc"));
            while(true){
                String line = in.readLine();
                if(line == null)
                    break;
                int pos = line.indexOf("=");
                if(pos >= 0 && pos < line.length()-1){
                    String key = line.substring(0, pos);
                    String value = line.substring(pos + 1);
                    opts.put(key, value);
                }
            }
        }        catch(Exception e){
        }
    }
        
    public void setDefault(TextField tf, String key, String def){
        String tmp = (String)opts.get(key);
        if(tmp == null)
            tmp = def;
        tf.setText(tmp);
    }

    public void setDefault(Choice ch, String key, String def){
        String tmp = (String)opts.get(key);
        if(tmp == null)
            tmp = def;
        ch.select(tmp);
    }

    /**
     * Only the exact text false clears the box; any other stored or default value checks it.
     */
    public void setDefault(Checkbox cb, String key, String def){
        String tmp = (String)opts.get(key);
        if(tmp == null)
            tmp = def;
        if(tmp.equals("false"))
          cb.setState(false);
        else
          cb.setState(true);
    }

    /**
     * Without a stored key the dialog keeps the directory set by openDialog.
     */
    public void setDefault(FileDialog fd, String key){
        String tmp = (String)opts.get(key);
        if(tmp != null)
            fd.setDirectory(tmp);
    }

    /**
     * An empty filename returns d_url unchanged. Otherwise the text is tried as a URL first, and
     * only if that fails is it treated as a file path.
     */
    public URL getURL(String par, String filename, URL d_url) throws ParameterException{
        URL url = null;

	if(!filename.equals("")){
	    try{
		url = new URL(filename);
	    } catch(MalformedURLException e){
		/* Might just be a filepath.  Check for user input of C: */
		boolean isDrive = false;
		try {
		    String osName =
			System.getProperty("os.name").toLowerCase();
		    // A drive path needs a letter, a colon and the path separator as its first three
		    // characters, and counts only on Windows or OS/2. Strings shorter than three
		    // characters throw here and are caught as not a drive.
		    isDrive =
			"ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf
			(filename.toUpperCase().charAt(0)) != -1
			&& filename.charAt(1)==':'
			&& Paths.slash.charAt(0)==filename.charAt(2)
			&&
			(osName.startsWith("windows")
			 || osName.startsWith("os/2"));
		} catch(StringIndexOutOfBoundsException e2) {
		    isDrive = false;
		}

		// A name that is neither a drive path nor starts with the separator is relative. With
		// basepath /work/ and a separator of /, pics/a.gif becomes file:/work/pics/a.gif.
		if (!isDrive
		    && Paths.slash.charAt(0)!=filename.charAt(0)) {
		    // relative path: resolve against the base directory
		    try{
			url = new URL("file:" + basepath + filename);
		    } catch(MalformedURLException e2){
			throw new ParameterException(par, filename);
		    }
		} else {
                    try{
                        url = new URL("file:" + filename);
                    } catch(MalformedURLException e2){
                        throw new ParameterException(par, filename);
                    }
                }
	    }
	} else {
	    url = d_url;
	}
	return url;
    }

    public void showHelp(String filename) {
	new HelpFrame(this, filename);
    }

}
