package welmefen.wizard;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.TextField;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

import welmefen.editor.HelpFrame;
import welmefen.util.ErrorHandler;

public class WizardOptionFrame extends Frame {

    /**
     * These colours are static and shared by every option dialog, for the options panel and for
     * the button bar.
     */
    static Color color = new Color(193, 193, 193);
    static Color darkcolor = new Color(156, 156, 156);

    Font titlefont = new Font("Helvetica", Font.BOLD, 12);
    Font font =  new Font("Helvetica", Font.PLAIN, 12);
    Font menufont =  new Font("Helvetica", Font.PLAIN, 14);

    protected FileDialog fd_infile;
    protected FileDialog fd_outfile;
    protected FileDialog fd_dir;
    protected FileDialog fd_installer;
    protected FileDialog fd_codebase;

    //Paths derived from VM environment

    String slash = System.getProperty("file.separator");
    String basepath = System.getProperty("user.dir");
    String username = System.getProperty("user.name");
    String home = System.getProperty("java.home").toLowerCase();
    private String homepath;
    private File prefs_dir;
    protected String prefs_path = null;

    /**
     * The table is static, so preferences read once are seen by every option frame, and later
     * entries overwrite earlier ones.
     */
    static Hashtable opts = new Hashtable();

    public WizardOptionFrame() {

        super();

        this.setBackground(darkcolor);
        this.setFont(font);

        //host JRE is ancestor of directory containing wizard preferences.
        if ( home != null ) {
            // The path is cut at its first "jre". For example, "c:\app\jre" becomes "c:\app\3.0".
            // If there is no "jre" in the path, the user's home directory is used.
            int jrelen = home.indexOf("jre");
            if (jrelen > -1) {
                home = home.substring(0, jrelen) + "3.0";
            } else {
                home = System.getProperty("user.home");
            }
        }

        // The trailing separator lets later paths be built by plain concatenation.
        if (!home.endsWith(slash)) home = home + slash;

        prefs_dir = new File(home + "preferences" + slash + username);

        // mkdirs is tried only when the directory is missing. A failure is reported, and the frame
        // is still built.
        if ( (!prefs_dir.exists()) && ( !prefs_dir.mkdirs() ) ) {
            (new ErrorHandler(Color.lightGray)).print("Can't create directory: " 
                    + prefs_dir.getName());
        }
        // prefs_path stays null unless the directory exists.
        if ( prefs_dir.isDirectory() ) {
            prefs_path = prefs_dir.getPath();
            if (! prefs_path.endsWith(slash) ) prefs_path += slash;
        }

        // getURL and the file dialogs append names directly to basepath, so it must end in a
        // separator.
        if (!basepath.endsWith(slash)) basepath = basepath + slash;

        // Each dialog is created once, reused on every browse, and opens first in basepath.
        fd_infile = openDialog("Use Source file...");
        fd_outfile = openDialog("Save Output in...", FileDialog.SAVE);
        fd_dir = openDialog("Select directory:");
        fd_codebase = openDialog("Select codebase directory:");
        fd_installer = openDialog("Select installer directory:");
    }

    /**
     * Pop-up file dialog to choose an existing directory, 
     * and populate field with the result.
     *
     * @param fd the dialog to show
     * @param tf the field to populate.
     */
    static public void dbrowse(FileDialog fd, TextField tf) {

        String old_dir = tf.getText();

        fd.setVisible(true);

        // A cancelled dialog returns null for both directory and file, so the field is given back
        // its earlier text.
        if (fd.getDirectory() == null || fd.getFile() == null) {
            tf.setText(old_dir);
        } else {
            String checkFile = fd.getFile();
            // A name ending in ".*.*" is trimmed by four characters and put back into the dialog,
            // and the field stays as it was. For example, "a.*.*" becomes "a".
            if ( checkFile.endsWith(".*.*") ) {
                fd.setFile(checkFile.substring(0, checkFile.length() - 4));
            } else {
                tf.setText(fd.getDirectory());
            }
        }
    }

    /**
     * Pop-up file dialog to choose an existing file, 
     * and populate field with the result.
     *
     * @param fd the dialog to show
     * @param tf the field to populate.
     */
    static public void fbrowse(FileDialog fd, TextField tf) {

        String old_dir = tf.getText();

        fd.setVisible(true);

        if (fd.getDirectory() == null || fd.getFile() == null) {
            tf.setText(old_dir);
        } else {
            String checkFile = fd.getFile();
            if ( checkFile.endsWith(".*.*") ) {
                fd.setFile(checkFile.substring(0, checkFile.length() - 4));
            }
            tf.setText(fd.getDirectory()+ fd.getFile());
        }

    }

    /**
       Creates a new FileDialog object with the given title, 
       then sets the default path to the user directory
    */
    public FileDialog openDialog(String title) {
        return (openDialog(title, FileDialog.LOAD));
    }

    public FileDialog openDialog(String title, int mode) {
        FileDialog fd = new FileDialog(this, title, mode);
        fd.setFile("");
        fd.setDirectory(basepath);

        return fd;
    }

    // Reads key=value lines from the preferences file into opts
    public void readDefaults() {

        try {

            BufferedReader br = 
                new BufferedReader(new FileReader(prefs_path+".wizardrc"));
            String line ;

            do {
                line = br.readLine() ;
                if ( line != null ) {
                    int idx = line.indexOf("=");
                    // Lines without '=' or ending in '=' are skipped. The split is at the first
                    // '=' with no trimming, so "a=b=c" gives key "a" and value "b=c", and "size =
                    // 18" gives the key "size ".
                    if ( (idx < 0) || (idx >= line.length() -1) ) {
                        continue;
                    }

                    String key = line.substring(0, idx);
                    String val = line.substring(idx+1);

                    opts.put(key, val);
                }

            } while ( line != null  );

        } catch (Exception dr) {//Mainly IO stuff
        }
    }

    /** 
     * Sets the passed TextField to the default value extracted from
     * the hashtable, or uses a fallback value as a definite default.
     *
     * @param tf TextField to alter
     * @param key Hash key to check
     * @param def fallback value
     */
    public void setDefault(TextField tf, String key, String def) {

        String val = (String) opts.get(key);
        if (val == null) { val = def; }
        tf.setText(val);
    }

    /** 
     * Sets the passed Choice to the default value extracted from
     * the hashtable, or uses a fallback value as a definite default.
     *
     * @param ch Choice to alter
     * @param key Hash key to check
     * @param def fallback value
     */

    public void setDefault(Choice ch, String key, String def) {

        String val = (String) opts.get(key);
        if (val == null) { val = def; }

        ch.select(val);
    }

    /** 
     * Sets the passed Checkbox to the default value extracted from
     * the hashtable, or uses a fallback value as a definite default.
     *
     * @param ch Checkbox to alter
     * @param key Hash key to check
     * @param def fallback value
     */

    public void setDefault(Checkbox ch, String key, String def) {

        String val = (String) opts.get(key);
        if (val == null) { val = def; }

        // Only the exact text "false" clears the box. Anything else, including "False", checks it.
        if (val.equals("false")) {
            ch.setState(false);
        } else {
            ch.setState(true);
        }
    }

    /** 
     *    Sets the directory of the passed FileDialog to the value extracted
     *    from the hashtable, if there is one.
     *
     *    @param fd FileDialog to alter
     *    @param key Hash key to check
     */
    public void setDefault(FileDialog fd, String key) {
        String val = (String) opts.get(key);
        // When there is no entry, the dialog keeps the basepath set in openDialog.
        if (val != null) {
            fd.setDirectory(val);
        }
    }

    // Function to parse input and convert to URL
    public URL getURL(String name, String text, URL defVal) throws ParameterException {

        URL ret_url = null;

        // Empty text returns defVal unchanged, which may itself be null.
        if (! text.equals("")) {
            try {
                ret_url = new URL(text);
            } catch (MalformedURLException mue) {

                boolean isFull;
                try {
                    String os = System.getProperty("os.name").toLowerCase();
                    String dl = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
                    // Counts as absolute only a drive letter followed by ':' and the separator,
                    // such as "C:\x", on Windows or OS/2. Text too short for this check counts as
                    // not absolute.
                    isFull = dl.indexOf(text.toUpperCase().charAt(0)) != -1 
                        && text.charAt(1) == ':'
                        && slash.charAt(0) == text.charAt(2)
                        && (os.startsWith("windows") || os.startsWith("os/2"));

                }
                catch (StringIndexOutOfBoundsException sioob) {
                    isFull = false;
                }

                // Text that is neither absolute nor starts with the separator is resolved against
                // basepath. With basepath "/home/u/", "img/a.gif" becomes
                // "file:/home/u/img/a.gif".
                if (!isFull && slash.charAt(0) != text.charAt(0)) {
                    try { 
                        ret_url = new URL("file:" + basepath + text);
                    } catch (MalformedURLException me) {
                        throw new ParameterException(name, text);
                    }
                } else {
                    try { 
                        ret_url = new URL("file:" + text);
                    } catch (MalformedURLException me) {
                        throw new ParameterException(name, text);
                    }
                }
            }
        } else { ret_url = defVal; }

        return ret_url;
    }

    public void showHelp(final String uri) {
        // Each call opens a new help window.
        new HelpFrame(this, uri);
    }
}
