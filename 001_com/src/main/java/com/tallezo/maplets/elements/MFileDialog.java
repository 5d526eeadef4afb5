package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.debug.Debug;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ExecutionException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JDialog;
import javax.swing.filechooser.FileFilter;

/**
 * This element is used to display a dialog box for opening and/or saving
 * files.
 */
public class  MFileDialog
        extends AbstractMDialog
        implements ParameterGettable, ParameterSettable, SyntaxExportable {

    // Logger for the class
    static final Category category = new Category("maplets.elements.MFileDialog");

    /**
     * The internal JFileChooser instance.
     */
    WMIJFileChooser theFileChooser;

    private static final String DEFAULT_FILE_FILTER_DESCRIPTION = "Custom File Filter";

    // The onApprove action for this element.
    private MAction onApproveAction = null;
    // The onCancel action for this element.
    private MAction onCancelAction = null;

	/**
	 * Creates the JFileChooser object for the MFileDialog.
	 * @return The dialog of the JFileChooser object for the MFileDialog.
	 */
    protected JDialog createJDialog(Component caller)
            throws ComponentAccessException {
        // The chooser is built and its dialog created before any attribute is read, so every later
        // setter works on an existing dialog; a failing attribute below still leaves this chooser
        // assigned to the field.
        theFileChooser = new WMIJFileChooser(this);
        // Both arguments are null here; the dialog itself is fetched later through getDialog() and
        // shown by the caller, not by this method.
        theFileChooser.showDialog(null, null);

        try {
            WMILogging.info(category, "Called createJDialog.");

            // Set the title of the FileChooser.
            final String title = this.getAttribute("title");
            // Absent or empty attributes leave the chooser's own defaults in place, so attribute
            // defaults listed in getAttributes() are not applied here.
            if (ElementAttributes.isAttributeNonEmpty(title) == true) {
                theFileChooser.setDialogTitle(title);
            }

            // Set the caption for the approve button.
            final String approveCaption = this.getAttribute("approvecaption");
            if (ElementAttributes.isAttributeNonEmpty(approveCaption) == true) {
                theFileChooser.setApproveButtonText(approveCaption);
            }

            //Sets the containing filter
            final String fileFilter = this.getAttribute("filefilter");
            // Only one custom filter is installed; without a filefilter attribute the chooser
            // keeps its standard filter list.
            if (ElementAttributes.isAttributeNonEmpty(fileFilter) == true) {
                final String filterDescription;
                final String filterDescriptionAttr =
                    this.getAttribute("filterdescription");
                if (ElementAttributes.isAttributeNonEmpty(filterDescriptionAttr)) {
                    filterDescription = filterDescriptionAttr;
                } else {
                    // The fallback description differs from the "All Files" default declared in
                    // getAttributes(), because that declared default is not consulted here.
                    filterDescription = DEFAULT_FILE_FILTER_DESCRIPTION;
                }

                final FileFilter filter = new FileFilter() {
                    public boolean accept(File file) {
                        // Directories always pass so the user can still navigate into folders
                        // while a filter is active.
                        if (file.isDirectory()) {
                            return true;
                        }
                        // getExtension lowercases its result but fileFilter is compared as given,
                        // so a filter of "JPG" matches no file; files with no extension are always
                        // rejected by the final return.
                        String extension = getExtension(file);
                        if (extension != null) {
                            // Display all types of file extension.
                            if (fileFilter == null || fileFilter.equals("*")) {
                                return true;
                            }
                            // Display only extension that is not empty.
                            else if (fileFilter.equals("*.*")) {
                                // getExtension never returns an empty string, so for "*.*" this is
                                // true for every file that reached this branch.
                                return extension.length() > 0;
                            }
                            // Display only the specific file(s) by extension.(e.g. jpg)
                            else {
                                // The filter is a bare extension compared whole, e.g. "jpg"
                                // accepts "photo.jpg" but a filter written as "*.jpg" matches
                                // nothing.
                                if (extension.equals(fileFilter)) {
                                    return true;
                                } else {
                                    return false;
                                }
                            }
                        }
                        return false;
                    }

                    public String getDescription() {
                        return filterDescription;
                    }
                };
                theFileChooser.setFileFilter(filter);

            }

            // Set the onApprove action.
            final String onApprove = this.getAttribute("onapprove");
            if (ElementAttributes.isAttributeNonEmpty(onApprove) == true) {
                // The reference is resolved now, so the named action must already exist in the
                // maplet context when the dialog is created.
                final MapletElement elt = this.getMapletContext().getElement(onApprove);
                if (elt == null || (elt instanceof MAction) == false) {
                    throw new TypeMismatchException(this, "onapprove", "Action element");
                }
                // Holds by the check just above; kept as a debug check only.
                Debug.assert_(elt != null && elt instanceof MAction);
                onApproveAction = (MAction)elt;
            }

            // Set the onCancel action.
            final String onCancel = this.getAttribute("oncancel");
            if (ElementAttributes.isAttributeNonEmpty(onCancel) == true) {
                final MapletElement elt = this.getMapletContext().getElement(onCancel);
                if (elt == null || (elt instanceof MAction) == false) {
                    throw new TypeMismatchException(this, "oncancel", "Action element");
                }
                Debug.assert_(elt != null && elt instanceof MAction);
                onCancelAction = (MAction)elt;
            }

            // Setting the selected file, if any.
            final String value = this.getAttribute("value");
            // Sets the initial selection only; the path is not checked for existence.
            if (ElementAttributes.isAttributeNonEmpty(value) == true) {
                final File filePath = new File(value);
                theFileChooser.setSelectedFile(filePath);
            }

            final WMIJFileChooser jFileChooser = theFileChooser;
            // Passing null is allowed here and means no action runs for that button.
            jFileChooser.setApproveAction(onApproveAction);
            jFileChooser.setCancelAction(onCancelAction);

            final JDialog dialog = jFileChooser.getDialog();
            // Initialize the height of the dialog if specified by caller.
            final String heightAttr = this.getAttribute("height");
            // Height is applied before width, and each call keeps the other current dimension, so
            // setting both gives exactly width x height.
            if (ElementAttributes.isAttributeNonEmpty(heightAttr) == true) {
                int height;
                try {
                    height = Integer.parseInt(heightAttr);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "height", "INTEGER");
                }
                // Zero and negative sizes are rejected even though Integer.parseInt accepts them,
                // e.g. "-5" parses but fails here.
                if (height <= 0) {
                    throw new IllegalValueException("The HEIGHT parameter must be > 0.");
                }
                dialog.setSize(dialog.getWidth(), height);
            }

            // Initialize the width of the dialog if specified by caller.
            final String widthAttr = this.getAttribute("width");
            if (ElementAttributes.isAttributeNonEmpty(widthAttr) == true) {
                int width;
                try {
                    width = Integer.parseInt(widthAttr);
                } catch (NumberFormatException e) {
                    throw new TypeMismatchException(this, "width", "INTEGER");
                }
                if (width <= 0) {
                    throw new IllegalValueException("The WIDTH parameter must be > 0.");
                }
                dialog.setSize(width, dialog.getHeight());
            }

            // Set whether the dialog is resizable.
            final String resizableAttr = this.getAttribute("resizable");
            if (ElementAttributes.isAttributeNonEmpty(resizableAttr) == true) {
                // A resizable value that stringToBoolean cannot read falls back to true.
                dialog.setResizable(ElementAttributes.stringToBoolean(resizableAttr, true));
            }

            // Add the event handlers for this window.
            dialog.addWindowListener(this.getMapletContext());
            // The maplet context listener is added first so it sees window events before this
            // class's closing handler runs.
            dialog.addWindowListener(
                    new WindowAdapter() {
                        public void windowClosing(WindowEvent evt) {
                        	WMILogging.warn(category, "Called windowClosing.");
                            // The element's dialog is released before disposal so a later
                            // getJDialog call builds a fresh dialog instead of reusing a disposed
                            // one.
                            releaseDialog();
                            dialog.dispose();
                        }
                    }
            );

            return dialog;
        } catch (ExecutionException e) {
            // Attribute and lookup failures all surface to callers as ComponentAccessException
            // carrying the original message.
            throw new ComponentAccessException(e.getLocalizedMessage());
        }
    }

    /**
    * Determine the extension of a file.  The extension is everything after
    * the last '.' but not in the file path.
    * @param file A File representation of a file.  Can not be of type directory.
    * @return the extension of the file as a String, null if the file does not
    *         have an extension or it could not be determined.
    */
    public static String getExtension(File file) {
        String ext = null;
        String s   = file.getName();
        // Only the name part is searched, so dots in parent directories never count.
        int i      = s.lastIndexOf('.');

        // A leading dot or trailing dot yields null, e.g. ".profile" and "file." have no
        // extension, while "a.tar.gz" gives "gz".
        if (i > 0 &&  i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }


	/**
	 * Get the value of a parameter for the MFileDialog.
	 * @param param The name of the parameter.
	 * @return The value of the parameter.
	 */
    public String getParameter(String param)
            throws ComponentAccessException, ParameterNotFoundException,
            ParameterAccessException {
        String result = null;
        WMILogging.info(category,
                        "Called getParameter on parameter \"" + param + "\".");

        Debug.precondition(param != null);
        Debug.precondition(!param.equals(""));

        // Reading any parameter may create the dialog through getJDialog, which in turn runs
        // createJDialog and sets theFileChooser.
        final JDialog jdialog = this.getJDialog(null);
        if (param.equalsIgnoreCase("title")) {
            result = jdialog.getTitle();
        } else if (param.equalsIgnoreCase("approvecaption")) {
            result = theFileChooser.getApproveButtonText();
        } else if (param.equalsIgnoreCase("enabled")) {
            result = String.valueOf(jdialog.isEnabled());
        } else if (param.equalsIgnoreCase("height")) {
            result = String.valueOf(jdialog.getHeight());
        } else if (param.equalsIgnoreCase("resizable")) {
            result = String.valueOf(jdialog.isResizable());
        } else if (param.equalsIgnoreCase("visible")) {
            result = String.valueOf(jdialog.isVisible());
        } else if (param.equalsIgnoreCase("value")) {
           
            // With no selection an error dialog is shown and an empty string returned rather than
            // throwing, so callers cannot tell cancel from a selected empty path.
            if (theFileChooser.getSelectedFile() == null) {
                String msg = "There was no file selected or the file was not accessible.\nPlease try again.";
                WMILogging.error(category, msg);
                MapletError.showError(msg,"File Selection Error");
                result = "";
            }
            else if (theFileChooser.getSelectedFile().getAbsolutePath() == null) {
                String msg = "There was an error getting the absolute path of the selected file.\nPlease try again.";
                WMILogging.error(category, msg);
                MapletError.showError(msg, "File Selection Error");
                result = "";
            }
            else {
                result = theFileChooser.getSelectedFile().getAbsolutePath();
            }
        } else if (param.equalsIgnoreCase("width")) {
            result = String.valueOf(jdialog.getWidth());
        } else {
            throw new ParameterNotFoundException(this, "\"" + param + "\"");
        }

        // Every branch above either assigns a non-null string or throws, so the exception below is
        // a guard only.
        Debug.postcondition(result != null);

        if (result != null) {
        	WMILogging.info(category, "getParameter returned \"" + result + "\".");
            // The value is escaped for XML because parameter values are passed back as maplet
            // markup.
            return MapletContext.makeStringXMLClean(result);
        } else {
            throw new ParameterAccessException(this, param);
        }
    }


	/**
	 * Set the value of a parameter for the MFileDialog.
	 * @param param The name of the parameter.
	 * @param value The value for the parameter.
	 */
    public void setParameter(String param, String value)
            throws ComponentAccessException, ParameterNotFoundException,
            ParameterAccessException, TypeMismatchException,
            IllegalValueException {
    	WMILogging.info(category, "Called setParameter(\"" + param + "\", \"" + value + "\").");

        Debug.precondition(param != null);
        Debug.precondition(!param.equals(""));
        Debug.precondition(value != null);

        final JDialog jdialog = this.getJDialog(null);
        if (param.equalsIgnoreCase("title")) {
            jdialog.setTitle(value);
        } else if (param.equalsIgnoreCase("approvecaption")) {
            theFileChooser.setApproveButtonText(value);
        } else if (param.equalsIgnoreCase("enabled")) {
            // Unlike createJDialog, these boolean conversions use the single-argument form with no
            // explicit fallback.
            jdialog.setEnabled(ElementAttributes.stringToBoolean(value));
        } else if (param.equalsIgnoreCase("height")) {
            int height;
            try {
                height = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "height", "INTEGER");
            }
            if (height <= 0) {
                throw new IllegalValueException("The HEIGHT parameter must be > 0.");
            }

            jdialog.setSize(jdialog.getWidth(), height);
        } else if (param.equalsIgnoreCase("resizable")) {
            jdialog.setResizable(ElementAttributes.stringToBoolean(value));
        } else if (param.equalsIgnoreCase("value")) {
            final File filePath = new File(value);
            theFileChooser.setSelectedFile(filePath);
        } else if (param.equalsIgnoreCase("visible")) {
            // Only hiding is handled; setting visible to true, or false on an already hidden
            // dialog, does nothing.
            if (jdialog.isVisible() && ! ElementAttributes.stringToBoolean(value)) {
                // A synthetic closing event is sent first so the windowClosing handler releases
                // and disposes the dialog just as a user close would.
                jdialog.dispatchEvent(new WindowEvent(jdialog, WindowEvent.WINDOW_CLOSING));
                jdialog.setVisible(ElementAttributes.stringToBoolean(value));
            }
        } else if (param.equalsIgnoreCase("width")) {
            int width;
            try {
                width = Integer.parseInt(value);
            } catch (NumberFormatException e) {
                throw new TypeMismatchException(this, "width", "INTEGER");
            }
            if (width <= 0) {
                throw new IllegalValueException("The WIDTH parameter must be > 0.");
            }
            jdialog.setSize(width, jdialog.getHeight());
        } else {
            throw new ParameterNotFoundException(this, param);
        }
    }


	/**
	 * Get the abbreviated name of the element.
	 * The abbreviated name is the name used in Maple code to construct an object.
	 *
	 * @return The abbreviated name of the element.
	 */
    public String getAbbreviatedName() {
        return "FileDialog";
    }


	/**
	 * Gets a list of attributes for the MFileDialog.
	 * @return A list of attributes for the element.
	 */
    public Attribute[] getAttributes() {
        // Each entry lists name, type, reference kind, an optional flag (1 here, 0 for required),
        // Maple type and default value, in that order.
        return new Attribute[] {
            new Attribute("approvecaption",
                          null,
                          null,
                          1,
                          "Maplets:-Tools:-Attributes:-string",
                          "Open"),
            new Attribute("enabled",
                          "truefalse",
                          null,
                          1,
                          null,
                          "true"),
            new Attribute("filefilter",
                          null,
                          null,
                          1,
                          null,
                          null),
            new Attribute("filterdescription",
                          null,
                          null,
                          1,
                          null,
                          "All Files"),
            new Attribute("height",
                          "posint",
                          null,
                          1,
                          null,
                          null),
            
            new Attribute("onapprove",
                          null,
                          "IDREF",
                          1,
                          "Maplets:-Tools:-Attributes:-action",
                          null),
            new Attribute("oncancel",
                          null,
                          "IDREF",
                          1,
                          "Maplets:-Tools:-Attributes:-action",
                          null),
            new Attribute("reference",
                          null,
                          "ID",
                          1,
                          null,
                          null),
            new Attribute("resizable",
                          "truefalse",
                          null,
                          1,
                          null,
                          "false"),
            new Attribute("title",
                          null,
                          null,
                          1,
                          "Maplets:-Tools:-Attributes:-string",
                          "Select File"),
            new Attribute("visible",
                          "truefalse",
                          null,
                          1,
                          null,
                          "true"),
            new Attribute("width",
                          "posint",
                          null,
                          1,
                          null,
                          null)
        };
    }


	/**
	 * Gets a Content object containing the list of children for the MFileDialog.
	 * @return a Content object containing the list of children for the MFileDialog.
	 */
    public Content getContent() {
        return new Content() {
            public String[] getContentList() {
                return null;      // no children
            }
        };
    }

    /**
     * This method returns the name of the Maple procedure that is called when
     * a corresponding element is instantiated.
     *
     * @return A string containing the procedure name.
     */
    public String getMapleProcedure() {
        return "Maplets:-Tools:-Elements:-FileDialog";
    }
    
    /**
     * Gets the name of the Maple cleanup procedure for this element.
     * @return the name of the Maple cleanup procedure.
     */
    public String getMapleCleanUpProcedure() {
        return "Maplets:-Tools:-CleanUp:-FileDialog";
    }

    public String[] getPresentations() {
        return new String[] {"swing",};
    }
}
