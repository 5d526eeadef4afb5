/*
 * Builds a Swing file-chooser dialog from this element's attributes and then reads or changes its
 * state by parameter name. createJDialog applies the attributes to a new chooser in a fixed order,
 * shows it, and then sizes the returned JDialog and attaches listeners. The chooser is kept in a
 * field that getParameter and setParameter use after calling getJDialog(null). The global
 * UIManager text for the directory open button is changed while the dialog is up and put back when
 * the window closes. The static methods describe the element (attribute table, Maple procedure
 * names) and are looked up by name.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.util.MapleFileChooser;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.StringTokenizer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * The chooser and both action fields are assigned only in createJDialog, so the parameter methods
 * depend on that call having run first.
 */
public class MFileDialog extends AbstractMDialog implements ParameterGettable, ParameterSettable {
    // The file chooser that provides the dialog of this element
    MapletsFileChooser theFileChooser = null;

    /**
     * Shown as the filter's description when filefilter is set but filterdescription is empty.
     */
    private static final String DEFAULT_FILE_FILTER_DESCRIPTION = "Custom File Filter";
    /**
     * These lower-case names are matched against the trimmed, lower-cased fileselectionmode
     * attribute and are returned by getParameter("fileselectionmode").
     */
    private static final String FILES_ONLY = "filesonly";
    private static final String DIRECTORIES_ONLY = "directoriesonly";
    private static final String FILES_AND_DIRECTORIES = "filesanddirectories";

    /**
     * These are resolved from the onapprove and oncancel references and stay null when those
     * attributes are empty; null is then passed on to the chooser.
     */
    private MAction onApproveAction = null;
    private MAction onCancelAction = null;

    /**
     * Attributes are read and applied one by one. Any ExecutionException thrown while doing so is
     * rethrown as a ComponentAccessException, keeping only its message.
     */
    protected JDialog createJDialog(Component parent) throws ComponentAccessException {
        // Save the original text of the directory open button so we can restore it, since it's a global JSwing
        // property
        String originalDirectoryOpenButtonText = UIManager.get("FileChooser.directoryOpenButtonText").toString();
        // A non-empty approvecaption also replaces the global directory open button text;
        // it is restored when the dialog is closed
        String approveCaption = this.getAttribute("approvecaption");
        // The global put happens before the chooser is constructed, so the Swing UI installed
        // during construction picks up the new caption.
        if (ElementAttributes.isAttributeNonEmpty(approveCaption)) {
            UIManager.put("FileChooser.directoryOpenButtonText", approveCaption);
        }

        // A fresh chooser is built on every call and replaces any earlier one held in the field.
        theFileChooser = new MapletsFileChooser(this);
        
        try {
            String title = this.getAttribute("title");
            if (ElementAttributes.isAttributeNonEmpty(title)) {
                theFileChooser.setDialogTitle(title);
            }

            // When a caption is given, the chooser receives both the caption and the saved global
            // text.
            approveCaption = this.getAttribute("approvecaption");
            if (ElementAttributes.isAttributeNonEmpty(approveCaption)) {
                theFileChooser.setOriginalDirectoryOpenButtonText(originalDirectoryOpenButtonText);
                theFileChooser.setApproveButtonText(approveCaption);
            }
            
            // Default value for closeonApprove in XML def is true
            String closeOnApprove = this.getAttribute("closeonapprove");
            if (ElementAttributes.isAttributeNonEmpty(closeOnApprove)) {
                // Boolean's String constructor yields true only for "true" in any case, so values
                // such as "yes" or "1" turn close-on-approve off.
                theFileChooser.setCloseOnApprove(new Boolean(closeOnApprove));
            }

            // No default value for directory attribute
            String directory = this.getAttribute("directory");
            if (ElementAttributes.isAttributeNonEmpty(directory)) {
                theFileChooser.setCurrentDirectory(new File(directory));
            }

            // No default value for filename
            String fileName = this.getAttribute("filename");
            if (ElementAttributes.isAttributeNonEmpty(fileName)) {
                // When both are set, the value attribute is applied later (see below), so its file
                // ends up as the selected one.
                theFileChooser.setSelectedFile(new File(fileName));
            }
            
            // No default value for filefilter
            String fileFilter = this.getAttribute("filefilter");
            if (ElementAttributes.isAttributeNonEmpty(fileFilter)) {
                final String theFilter = fileFilter;
                
                String filterDescription = this.getAttribute("filterdescription");
                String theDescription;
                if (ElementAttributes.isAttributeNonEmpty(filterDescription)) {
                    theDescription = filterDescription;
                } else {
                    theDescription = DEFAULT_FILE_FILTER_DESCRIPTION;
                }
                
                // Directories and Windows shortcuts are always accepted so the user can still
                // navigate. Other files pass if their lower-cased extension matches any
                // comma-separated token. For the filter "*.txt, mw", "Notes.TXT" gives the
                // extension "txt" and matches "*.txt", and "a.mw" matches "mw".
                FileFilter filter = new FileFilter() {
                    public boolean accept(File file) {
                        if (file.isDirectory()) {
                            return true;
                        }
                        if (MapleFileChooser.isWindowsShortcut(file)) {
                            return true;
                        }

                        String ext = getExtension(file);
                        boolean ans = false;
                        StringTokenizer ts = new StringTokenizer(theFilter, ",");

                        // The loop stops at the first matching token. Tokens are trimmed but keep
                        // their case, so "*.TXT" never matches the lower-cased extension.
                        while (!ans && ts.hasMoreTokens()) {
                            String tok = ts.nextToken().trim();
                            ans |= checkFilter(tok, ext);
                        }
                        return ans;
                    }
                    
                    // A file with no extension (ext null) passes only the "*" token, because every
                    // other comparison against null fails.
                    private boolean checkFilter(String tok, String ext) {
                        if ((tok == null) || tok.equals("*")) {
                            return true;
                        }
                        // "*.*" needs some extension: "README" gives ext null and is rejected,
                        // while "a.b" is accepted.
                        if (tok.equals("*.*") && (ext != null)) {
                            return true;
                        }
                        if (tok.equals(ext)) {
                            return true;
                        }
                        // The ending is compared whole with the text after the last dot only.
                        // "*.tar.gz" gives "tar.gz", but getExtension returns "gz" for "x.tar.gz",
                        // so this rule does not match it.
                        if (tok.startsWith("*.")) {
                            String ending = tok.substring(2);
                            if (ending.equals(ext)) {
                                return true;
                            }
                        }
                        return false;
                    }
                    
                    public String getDescription() {
                        return theDescription;
                    }
                };
                theFileChooser.setFileFilter(filter);
            }
            
            // No default value for fileselectionmode attribute
            String fileSelectionMode = this.getAttribute("fileselectionmode");
            if (ElementAttributes.isAttributeNonEmpty(fileSelectionMode)) {
                // Matching ignores case and surrounding spaces. Any other text leaves the
                // chooser's selection mode unchanged.
                fileSelectionMode = fileSelectionMode.toLowerCase().trim();
                if (fileSelectionMode.equals(FILES_ONLY)) {
                    theFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
                } else if (fileSelectionMode.equals(DIRECTORIES_ONLY)) {
                    theFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                } else if (fileSelectionMode.equals(FILES_AND_DIRECTORIES)) {
                    theFileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
                }
            }
            
            // No default value for onapprove
            String onApproveName = this.getAttribute("onapprove");
            if (ElementAttributes.isAttributeNonEmpty(onApproveName)) {
                // A name that resolves to nothing, or to anything other than an MAction, throws
                // TypeMismatchException.
                MapletElement element = (this.getMapletContext()).getElement(onApproveName);
                if ((element == null) || !(element instanceof MAction)) {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }
                assert (element != null) && (element instanceof MAction);
                onApproveAction = (MAction)element;
            }

            // No Default value for oncancel
            String onCancelName = this.getAttribute("oncancel");
            if (ElementAttributes.isAttributeNonEmpty(onCancelName)) {
                MapletElement element = (this.getMapletContext()).getElement(onCancelName);
                if ((element == null) || !(element instanceof MAction)) {
                    throw new TypeMismatchException(this, "oncancel", "Action element");
                }
                assert (element != null) && (element instanceof MAction);
                onCancelAction = (MAction)element;
            }

            // No Default value for value
            String value = this.getAttribute("value");
            if (ElementAttributes.isAttributeNonEmpty(value)) {
                theFileChooser.setSelectedFile(new File(value));
            }
            
            // Set Action listeners to react to OnApprove and OnCancel
            theFileChooser.setApproveAction(this.onApproveAction);
            theFileChooser.setCancelAction(this.onCancelAction);

            // Sizing, resizing and listener setup below act on the JDialog that the chooser gives
            // back after this call.
            theFileChooser.showDialog(parent, null);
            JDialog theDialog = theFileChooser.getDialog();  // This is the low-level JDialog returned
            
            // Height and width get the same checks as in setParameter: "abc" throws
            // TypeMismatchException and "0" throws IllegalValueException. Each setSize keeps the
            // other dimension as it currently is.
            int height = 0;
            // No default value for height
            String heightStr = this.getAttribute("height");
            if (ElementAttributes.isAttributeNonEmpty(heightStr)) {
                try {
                    height = Integer.parseInt(heightStr);
                } catch (NumberFormatException exc) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }
                if (height <= 0) {
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                }
                theDialog.setSize(theDialog.getWidth(), height);
            }
            
            int width = 0;
            // No default value for width
            String widthStr = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(widthStr)) {
                try {
                    width = Integer.parseInt(widthStr);
                } catch (NumberFormatException exc) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }
                if (width <= 0) {
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                }
                theDialog.setSize(width, theDialog.getHeight());
            }   
            
            // Default value for resizable is false
            String resizable = getAttribute("resizable");
            if (ElementAttributes.isAttributeNonEmpty(resizable)) {
                theDialog.setResizable(ElementAttributes.stringToBoolean(resizable, true));
            } 
            
            // Watch Window events
            theDialog.addWindowListener(this.getMapletContext());
            // The original button text is restored on every close, even when no caption was set.
            // setParameter("visible", "false") dispatches WINDOW_CLOSING, so that path also runs
            // this restore, releaseDialog and dispose.
            theDialog.addWindowListener(new WindowAdapter() { // When window dialog transitions to the closed state
                    public void windowClosing(WindowEvent evt) {
                        // Reset UI manager to its default opening state, since it's global
                        UIManager.put("FileChooser.directoryOpenButtonText", originalDirectoryOpenButtonText);
                        MFileDialog.this.releaseDialog();
                        theDialog.dispose();
                    }
                });
            return theDialog;
        } catch (ExecutionException exc) {
            throw new ComponentAccessException(exc.getLocalizedMessage());
        }
    }

    // A utility method to get a file's extension by looking at its
    // name.
    public static String getExtension(File f) {
        // The extension is the text after the last dot, lower-cased. "Report.TAR.GZ" gives "gz".
        // ".bashrc" (dot at index 0), "file." (dot last) and "noext" all give null.
        String ext = null;
        String s = f.getName();
        int i = s.lastIndexOf('.');

        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Parameter names are matched ignoring case, and the result is made XML-clean before it is
     * returned. The dialog is fetched first for every name, including reference and name.
     */
    public String getParameter(String parameter) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String value = null;
        assert parameter != null;
        
        JDialog theDialog = this.getJDialog(null);
        if(parameter.equalsIgnoreCase("title")) {
            value = theDialog.getTitle();
        } else if(parameter.equalsIgnoreCase("approvecaption")) {
            value = theFileChooser.getApproveButtonText();
        } else if(parameter.equalsIgnoreCase("enabled")) {
            value = String.valueOf(theDialog.isEnabled());
        } else if(parameter.equalsIgnoreCase("height")) {
            value = String.valueOf(theDialog.getHeight());
        } else if (parameter.equalsIgnoreCase("resizable")) {
            value = String.valueOf(theDialog.isResizable());
        } else if (parameter.equalsIgnoreCase("visible")) {
            value = String.valueOf(theDialog.isVisible());
        } else if (parameter.equalsIgnoreCase("directory")) {
            // The selected file's parent is used, falling back to getTheSelectedFile and then to
            // the current directory. If there is no current directory either, an error dialog is
            // shown and "" is returned. A selected file with no parent, such as new File("a.txt"),
            // gives null and leads to ParameterAccessException below.
            File selected = theFileChooser.getSelectedFile();
            if (selected == null) {
                selected = theFileChooser.getTheSelectedFile();
            }
            if (selected == null) {
                File dir = theFileChooser.getCurrentDirectory();
                if (dir == null) {
                    MapletError.showError(
                            "There was an error getting the current directory.\n" +
                            "Please try again.",
                            "Directory Error");
                    value = "";
                } else {
                    value = dir.getAbsolutePath();
                }
            } else {
                value = selected.getParent();
            }
        } else if (parameter.equalsIgnoreCase("filename")) {
            // Only the last path element is returned: a selection of "/data/a.txt" gives "a.txt".
            File selected = theFileChooser.getSelectedFile();
            if (selected == null) {
                selected = theFileChooser.getTheSelectedFile();
            }
            if (selected == null) {
                MapletError.showError(
                        "There was no file selected or the file was not accessible.\n" +
                        "Please try again.",
                        "File Selection Error");
                value = "";
            } else {
                value = selected.getName();
            }
        } else if (parameter.equalsIgnoreCase("fileselectionmode")) {
            // Mode can be files only, dirs only, or files and dirs
            switch(theFileChooser.getFileSelectionMode()) {
            case JFileChooser.FILES_ONLY: value = FILES_ONLY; break;
            case JFileChooser.FILES_AND_DIRECTORIES: value = FILES_AND_DIRECTORIES; break;
            case JFileChooser.DIRECTORIES_ONLY: value = DIRECTORIES_ONLY; break;
            }
        } else if (parameter.equalsIgnoreCase("value")) {
            // This returns the selected file's absolute path, with the same fallback as for
            // filename. An error dialog is shown and "" is returned when there is no file or the
            // path is empty.
            File selected = theFileChooser.getSelectedFile();
            if (selected == null) {
                selected = theFileChooser.getTheSelectedFile();
                if (selected == null) {
                    MapletError.showError(
                            "There was no file selected or the file was not accessible.\n" +
                            "Please try again.",
                            "File Selection Error");
                    value = "";
                }
            }
            if ((selected != null) && ((selected.getAbsolutePath() == null) ||
                selected.getAbsolutePath().equals(""))) {
                MapletError.showError(
                        "There was an error getting the absolute path of the selected file.\n" +
                        "Please try again.",
                        "File Selection Error");
                value = "";
            }
            if ((selected != null) && (selected.getAbsolutePath() != null) 
                    && !selected.getAbsolutePath().equals("")) {
                value = selected.getAbsolutePath();
            }
        } else if(parameter.equalsIgnoreCase("width")) {
            value = String.valueOf(theDialog.getWidth());
        } else if(parameter.equalsIgnoreCase("reference")) {
            value = this.getAttribute("reference");
        } else if(parameter.equalsIgnoreCase("name")) {
            value = getAttribute("name");
            // The name falls back to the reference and then to "unknown".
            if (value == null || value == "") {
                value = getAttribute("reference");
                if (value == null || value == "") {
                    value = "unknown";
                }
            }
        } else {
            throw new ParameterNotFoundException(this, "\"" + parameter + "\"");
        }
        
        // The value can be null here from the directory or fileselectionmode branches. With
        // assertions off, that case raises ParameterAccessException.
        assert value != null;
        if (value == null) {
            throw new ParameterAccessException(this, parameter);
        }
        return MapletContext.makeStringXMLClean(value);
    }

    /**
     * Only the names handled here can be set. filefilter, filterdescription, fileselectionmode,
     * onapprove and oncancel can be read or fixed at creation only.
     */
    public void setParameter(String parameter, String newValue) throws ComponentAccessException, ParameterNotFoundException, TypeMismatchException, IllegalValueException {
        assert parameter != null;
        assert newValue != null;
        
        JDialog theDialog = this.getJDialog(null);
        if (parameter.equalsIgnoreCase("title")) {
            theDialog.setTitle(newValue);
        } else if (parameter.equalsIgnoreCase("approvecaption")) {
            theFileChooser.setApproveButtonText(newValue);
        } else if (parameter.equalsIgnoreCase("enabled")) {
            theDialog.setEnabled(ElementAttributes.stringToBoolean(newValue));
        } else if (parameter.equalsIgnoreCase("height")) {
            int height = 0;
            try {
                height = Integer.parseInt(newValue);
            } catch (NumberFormatException exc) {
                throw new TypeMismatchException(this, "height", "INTEGER");
            }
            if (height <= 0) {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            }
            theDialog.setSize(theDialog.getWidth(), height);
        } else if (parameter.equalsIgnoreCase("resizable")) {
            theDialog.setResizable(ElementAttributes.stringToBoolean(newValue));
        } else if (parameter.equalsIgnoreCase("directory")) {
            // Directory, filename and value are passed straight to the chooser without any checks.
            // Filename and value both set the selected file.
            theFileChooser.setCurrentDirectory(new File(newValue));
        } else if (parameter.equalsIgnoreCase("filename")) {
            theFileChooser.setSelectedFile(new File(newValue));
        } else if (parameter.equalsIgnoreCase("value")) {
            //  Value is for the currently selected file. It isn't really different 
            //  from the file name parameter
            theFileChooser.setSelectedFile(new File(newValue));
        } else if (parameter.equalsIgnoreCase("visible")) {
            // Only hiding a visible dialog has an effect. Setting "true", or hiding a dialog that
            // is already hidden, does nothing. WINDOW_CLOSING is dispatched first so the closing
            // listener restores the button text and releases the dialog.
            if (theDialog.isVisible() && !ElementAttributes.stringToBoolean(newValue)) {
                theDialog.dispatchEvent(new WindowEvent(theDialog, WindowEvent.WINDOW_CLOSING));
            	theDialog.setVisible(ElementAttributes.stringToBoolean(newValue));
            }
        } else if (parameter.equalsIgnoreCase("width")) {
            int width = 0;
            try {
                width = Integer.parseInt(newValue);
            } catch (NumberFormatException exc) {
                throw new TypeMismatchException(this, "width", "INTEGER");
            }
            if (width <= 0) {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            }
            theDialog.setSize(width, theDialog.getHeight());
        } else { // Covers filefilter, filterdescription, mode, onapprove and oncancel
            throw new ParameterNotFoundException(this, parameter);
        }
    }

    // Element description methods, looked up by name.
    public static String getAbbreviatedName() {
        // The name is taken after the last ":-", so "Maplets:-Tools:-Elements:-FileDialog" gives
        // "FileDialog".
        return getMapleProcedure().substring(getMapleProcedure().lastIndexOf(":-") + 2);

    }
    
    /**
     * The table is in alphabetical order by name. Its names match those read in createJDialog and
     * getParameter, along with enabled, name, reference and visible.
     */
    public static Attribute [] getAttributes() {
        Attribute[] values = {
            new Attribute("approvecaption", null, null, 1, "Maplets:-Tools:-Attributes:-string", "Open"),
            new Attribute("closeonapprove", "truefalse", null, 1, null, "true"),
            new Attribute("directory", null, null, 1, null, null),
            new Attribute("enabled", "truefalse", null, 1, null, "true"),
            new Attribute("filefilter", null, null, 1, null, null),
            new Attribute("filename", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("filterdescription", null, null, 1, null, "All Files"),
            new Attribute("height", "posint", null, 1, null, null),
            new Attribute("name", null, null, 1, null, null),
            new Attribute("onapprove", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
            new Attribute("oncancel", null, "IDREF", 1, "Maplets:-Tools:-Attributes:-action", null),
            new Attribute("reference", null, "ID", 1, null, null),
            new Attribute("resizable", "truefalse", null, 1, null, "false"),
            new Attribute("title", null, null, 1, "Maplets:-Tools:-Attributes:-string", "Select File"),
            new Attribute("value", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
            new Attribute("visible", "truefalse", null, 1, null, "true"),
            new Attribute("width", "posint", null, 1, null, null),
        };
        return values;
    }
    
    /**
     * getAbbreviatedName derives the short element name from this string.
     */
    public static String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-FileDialog";
    }
    
    /**
     * The Maple cleanup procedure for this element, given by name.
     */
    public static String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-FileDialog";
    }
}
