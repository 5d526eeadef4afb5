package com.tallezo.worksheet.command.options;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.maplets.MapletError;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;

/**
 * This class handles the display and control of the worksheet options dialog.  When created,
 * it creates the components and initializes them, reading the options from the session file.
 */
public class OptionsDialog extends JDialog {
    private static Category category = new Category("worksheet.command.options.OptionsDialog");

    private JButton saveSession = new JButton("Apply to Session");
    private JButton saveGlobal = new JButton("Apply Globally");
    private JButton cancel = new JButton("Cancel");

    private HashMap options = new HashMap();
    private Vector panels = new Vector();

    private String sessionFile;
    private String globalFile;

    //DEBUG
    private boolean verbose = false;

    /**
     * Standalone entry point. It expects exactly one argument in the form the constructor takes,
     * e.g. "session.ini;global.ini". It passes no extra listeners, so the buttons only run the
     * built-in save.
     */
    static public void main(String[] args) {
        System.out.println("OptionsDialog.main(), args :");
        WMILogging.info(category, "Calling OptionsDialog.main(), args:");

        for (int i = 0; i < args.length; i++) {
            WMILogging.info(args[i]);
            System.out.println(args[i]);
        }

        if (args.length != 1) {
            WMILogging.error(category, "Usage OptionsDialog fileName");
            System.out.println("Usage OptionsDialog fileName");
        } else {
            OptionsDialog dialog = new OptionsDialog(args[0]);
            dialog.verbose = true;
            dialog.createOptionsDialog(null, null);

            dialog.show();
        }
    }

    /**
     * This parameter takes in a string...
     * If the string does not contain ";" it is assumed to be
     * the sessionFile and no global file is set.  If the ";" is
     * present then the string is broken.  The first part is the
     * path and name of sessionFile and the second part is assumed
     * to be the globalFileName including path.
     * @param fileArgument if a ";" is present after a valid
     *          filename is presented, globalFileName will be the
     * 			string following the ";".  If the ";" is not
     * 			present, the globalFileName will be null
     */
    public OptionsDialog(String fileArgument){
        // Splits at the first ';' only: "a.ini;b.ini;c" gives session "a.ini" and global
        // "b.ini;c". A null argument throws NullPointerException here.
        int delimiterPosition = fileArgument.indexOf(';');

        if( delimiterPosition >= 0){
            sessionFile = fileArgument.substring(0,delimiterPosition);
            globalFile = fileArgument.substring(
                    (delimiterPosition + 1)
                );
        }else{
            sessionFile = fileArgument;
            globalFile = null;
        }
        WMILogging.debug(category, "sessionFile: " + sessionFile);
        WMILogging.debug(category, "globalFile: " + globalFile);
    }

    /**
     * This function adds in any user-specified listeners and offers a
     * series of default actions for the apply and CANCEL button
     * listeners
     *
     * @param applyListener The listener triggered after an apply button is pressed.
     * @param cancelListener The listener triggered after the CANCEL button is pressed.
     */
    public JDialog createOptionsDialog(ActionListener applyListener, ActionListener cancelListener) {
        // Call this once per dialog. Every call adds another SaveListener to each button and
        // builds new panels that register again, so a second call would save each file twice and
        // load each panel twice.
        setTitle("Options Dialog");

        /* Note the sequence of ActionListeners on the buttons is
           critical.  */
        saveSession.setVisible(true);
        saveGlobal.setVisible(true);
        cancel.setVisible(true);

        // Both apply buttons share applyListener, and it is registered ahead of the SaveListener.
        // Registering it after the SaveListener would change when it runs relative to the save.
        if (applyListener != null) {
            saveSession.addActionListener(applyListener);
            saveGlobal.addActionListener(applyListener);
        }
        saveSession.addActionListener(new SaveListener (this, new String[] {sessionFile}));
        // Apply Globally writes globalFile first, then sessionFile, from the same options map.
        // SaveListener skips null names, so without a ';' in the constructor argument this button
        // saves only the session file.
        saveGlobal.addActionListener(new SaveListener (this, new String[] {globalFile, sessionFile}));

        if (cancelListener != null) {
            cancel.addActionListener(cancelListener);
        }

        cancel.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                    }
                });

        this.addWindowListener(
                new WindowAdapter() {
                    public void windowClosing(WindowEvent e) {
                    }
                }
        );

        /** Create the tabbed pane **/
        JTabbedPane optionsPane = new JTabbedPane();

        WMILogging.debug(category, "Loading options");
        // Options must be in the map before loadPanels runs below, because the panels read from
        // it. An option missing from the file reaches them as an empty string.
        loadOptions(sessionFile);

        // Each panel registers itself with this dialog in its constructor. The tab order here is
        // therefore also the order in which loadPanels and savePanels visit the panels.
        optionsPane.addTab("General",
                new GeneralPanel(this)
        );
        optionsPane.addTab("I/O Display",
                new IODisplayPanel(this)
        );
        optionsPane.addTab("Plotting",
                new PlottingPanel(this)
        );
        optionsPane.addTab("Numerics",
                new NumericsPanel(this)
        );
        optionsPane.addTab("Spell",
                new SpellPanel(this)
        );

        WMILogging.debug(category, "Loading panels");
        // This must follow all addTab calls. A panel built after this point would keep its default
        // widget state.
        loadPanels();

        // now edit the main pane

        // Create the view pane and add the optionsPane to it.
        JRootPane rootPane = this.getRootPane();
        Container mainPane = rootPane.getContentPane();

        // Set the gridBag layout to the mainPane
        mainPane.setLayout(
                new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();

        // Constraint properties for the OptionsPane.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The options pane fills rows 0 to 11 and columns 0 to 6, so the button row below starts
        // at gridy 12.
        gridBagConstraints.gridheight = 12;
        gridBagConstraints.gridwidth = 7;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        mainPane.add(optionsPane, gridBagConstraints);

        /** Create the bottom panel with the buttons **/
        // Constraint properties for the bottom pane
        gridBagConstraints.gridy = 12;
        gridBagConstraints.gridheight = 1;
        gridBagConstraints.gridwidth = 5;
        gridBagConstraints.fill = GridBagConstraints.NONE;
        gridBagConstraints.insets = new Insets(10, 5, 2, 0);
        // The constraints object is reused for the buttons below, so gridy 12, gridheight 1 and
        // fill NONE carry over unless they are reset.
        mainPane.add(new JPanel(), gridBagConstraints);

        // Constraints properties for the session apply button.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.weightx = 1.0D;
        // Both apply buttons take weightx 1.0 and span two columns each (0-1 and 2-3), sharing any
        // extra width. Cancel at column 6 has weight 0 and stays at the east edge.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(9, 5, 9, 2);
        mainPane.add(saveSession, gridBagConstraints);


        // Constraints properties for the global apply button.
        gridBagConstraints.gridx = 2;
        mainPane.add(saveGlobal, gridBagConstraints);

        // Constraints properties for CANCEL button of
        // dialog pane.
        gridBagConstraints.gridx = 6;
        gridBagConstraints.weightx = 0.0D;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(9, 5, 9, 10);
        mainPane.add(cancel, gridBagConstraints);

        // Pressing Enter in the dialog triggers Apply to Session.
        rootPane.setDefaultButton(saveSession);

        // pack must come before positionProperly, so that getWidth and getHeight give the packed
        // size used for centring.
        pack();
        positionProperly();

        // remove garbaged bits and pieces
        System.gc();

        return this;
    }

    public void setFocusOnOK() {
        saveSession.grabFocus();
    }

    /**
     * Positions the Dialog in the middle of the screen.
     */
    private void positionProperly() {
        // Centres the dialog on the whole screen. On an axis where the dialog is larger than the
        // screen, the coordinate stays 0. Example: a screen 1280 wide and a dialog 500 wide give X
        // = 390.
        Dimension screenSize = getToolkit().getScreenSize();
        int X = 0;
        int Y = 0;

        if ((int) screenSize.getWidth() >= getWidth()) {
            X = ((int) screenSize.getWidth() - (int) getWidth()) / 2;
        }

        if ((int) screenSize.getHeight() >= getHeight()) {
            Y = ((int) screenSize.getHeight() - (int) getHeight()) / 2;
        }

        setLocation(X, Y);
    }

    /**
     * set a button to the specified size
     * @param b Button to set the size for
     * @param size The size of the button
     */
    void setButtonSize(JButton b, Dimension size) {
        // Setting the minimum, maximum and preferred size to one value pins the button at that
        // size under layouts that honour these hints.
        b.setMaximumSize(size);
        b.setMinimumSize(size);
        b.setPreferredSize(size);
    }

    /**
     * Registers a panel with the dialog. This method is used by
     * OptionsDialogPanel objects when they are initialized.
     */
    public void registerPanel(OptionsDialogPanel panel) {
        // Called from OptionsDialogPanel's constructor. Duplicates are not checked, so a panel
        // registered twice is loaded and saved twice.
        this.panels.add(panel);
    }

    /**
     * Initializes controls on each registered panel, using values
     * stored in the options map.
     */
    public void loadPanels() {
        for (int i = 0; i < this.panels.size(); i++) {
            OptionsDialogPanel panel = (OptionsDialogPanel) this.panels.elementAt(i);
            panel.loadPanel();
        }
    }

    /**
     * Calls the savePanel() method on each registered panel.
     */
    public void savePanels() {
        for (int i = 0; i < this.panels.size(); i++) {
            OptionsDialogPanel panel = (OptionsDialogPanel) this.panels.elementAt(i);
            panel.savePanel();
        }
    }

    /**
     * This method creates an empty section in the option structure and assigns it a name,
     * replacing any section with the same name.
     *
     * @param name The name of section created
     */
    public void createSection(String name) {
        // Replacing matters on load: a repeated [name] header in one file drops the options read
        // under the earlier header.
        this.options.put(name, new HashMap());
    }

    /**
     * Sets the value of an option in the options hash map
     * @param section The section the options is to be in
     * @param option The name of the option
     * @param value  The new value of the option
     * @return 	true if the section exists and the option was set
     */
    public boolean setOption(String section, String option, String value) {
        // Options can only be set in a section that already exists. Sections come from
        // createSection, which loadOptions calls for each header line, so a value for a section
        // absent from the loaded file is dropped and false is returned.
        boolean rCode = false;
        HashMap s = (HashMap) options.get(section);

        if (s != null) {
            s.put(option, value);
            rCode = true;
        }

        return rCode;
    }


    /**
     * Returns the value of an option given a certain section name
     * and option name.
     *
     * @param section 	The section name
     * @param option 	The option name
     * @return 	The option value, or null if it is not set
     */
    public String getOption(String section, String option) {
        String value = null;
        HashMap s = (HashMap) options.get(section);

        if (s != null) {
            value = (String) s.get(option);
        }

        return value;
    }


    /**
     * This function loads the options from the given file into the
     * internal options hash map.
     *
     * @param filename	 name of the file to read from
     * @return 	true if the file was read
     */
    public boolean loadOptions(String filename) {
        // Reads an ini-style file: "[name]" starts a section, "key=value" sets an option in the
        // current section, and every other line is ignored. Existing map entries are kept unless
        // the file overwrites them. Returns false on any exception.
        BufferedReader bf;
        WMILogging.debug(category, "OptionsDialog.loadOptions() -- start");
        WMILogging.debug(category, "fileName = " + filename);
        boolean rCode = false;

        try {
            bf = new BufferedReader(
                    new FileReader(filename));

            String inLine, tmp, sectionName = "", optionName = "", optionValue = "";
            int sepPos;

            inLine = bf.readLine();

            while (inLine != null) {
                WMILogging.debug(category, "READLINE: " + inLine);
                tmp = inLine.trim();

                if (tmp.startsWith("[")) {
                    // A '[' line with no later ']' is ignored, and the previous section stays
                    // current.
                    if ((sepPos = tmp.indexOf("]")) > 0) {
                        sectionName = tmp.substring(1, sepPos);
                        WMILogging.debug(category, "Section: " + sectionName);
                        createSection(sectionName);
                    }
                } else if ((sepPos = tmp.indexOf("=")) > 0) {
                    sepPos = tmp.indexOf("=");
                    optionName = tmp.substring(0, sepPos);
                    optionValue = tmp.substring(sepPos + 1);
                    // If no section exists under the current name, the option is dropped without
                    // any message.
                    setOption(sectionName, optionName, optionValue);

                    WMILogging.debug(category, "Name:  " + optionName);
                    WMILogging.debug(category, "Value: " + optionValue);
                }

                inLine = bf.readLine();
            }

            bf.close();
            rCode = true;
        } catch (IOException ioe) {
            // The permissions hint is added only when the path contains the platform file
            // separator.
            String optionsDir = getOptionsDirectory(filename);
            String mError = "Unable to load options";
            if (optionsDir != null) {
                mError += "\nCheck read/write permissions for the directory \""
                        + optionsDir
                        + "\"";
            }
            showError(mError);
            showError(ioe.toString());
        } catch (Exception e) {
            WMILogging.error(category, e.toString());
            showError(e.toString());
        }

        return rCode;
    }


    /**
     * Saves the options to a file
     *
     * @param filename name of the file to write to
     */
    public void saveOptions(String filename) {
        try {
            // HashMap order is not fixed, so sections and options are written in no particular
            // order. Lines that loadOptions ignored are not written back.
            final Iterator i = options.keySet().iterator();
            WMILogging.debug(category, "Save options to " + filename);

            File saveOptionsFile = new File(filename);
            // FileWriter replaces any existing content of the file.
            FileWriter fw = new FileWriter(saveOptionsFile);
            PrintWriter out = new PrintWriter(fw);

            while (i.hasNext()) {
                String section = (String) i.next();
                final HashMap s = (HashMap) options.get(section);
                WMILogging.debug(category, "Save section " + section);
                out.println("[".concat(section).concat("]"));
                WMILogging.debug(category, "section size = " + s.size());

                final Iterator j = s.keySet().iterator();

                while (j.hasNext()) {
                    String option = (String) j.next();
                    String value = (String) s.get(option);
                    WMILogging.debug(category, "Option:  " + option);
                    WMILogging.debug(category, "Value: " + value);
                    out.println(option.concat("=").concat(value));
                }

                WMILogging.debug(category, "End of section");
            }

            WMILogging.debug(category, "End of options");
            out.flush();
            out.close();
        } catch (IOException e) {
            showError("Unable to save options");
        }
    }

    /**
     * Returns the directory part of the given file name.
     * @param fileName The file name to examine
     * @return The directory location, or null if the file name
     *         contains no file separator
     */
    protected String getOptionsDirectory(String fileName) {
        String result = null;
        int index;
        // Uses the platform separator only. Example: "dir/opts.ini" on a system using '/' gives
        // "dir".
        index = fileName.lastIndexOf(System.getProperty("file.separator"));
        if (index >= 0) {
            result = fileName.substring(0, index);
        }
        return result;
    }

    /**
     * This is a simple utility for displaying an error message.
     *
     * @param strError A <code>String</code> object containing the
     *                 error message.
     */
    public static void showError(String strError) {
        MapletError.showError(strError, "Error");
    }

    /**
     * The button listener for the saving options
     */
    private class SaveListener implements ActionListener {
        String[] filenames;
        private OptionsDialog parent;

        /**
         * constructor for saveListener.
         @param parent Used to call parent classes methods
         @param filenames must be an array of filenames;
         each one that is not null is saved.
         */
        SaveListener(OptionsDialog parent, String[] filenames) {
            this.parent = parent;
            this.filenames = filenames;
        }

        /**
         * Collects parameters from the appropriate Option panels and stores them
         * into a ".ini" file.
         *
         * @param e The event that activated this listener.
         */
        public void actionPerformed(ActionEvent e) {
            // Panels write their widget values into the map first, so every file below receives
            // the current dialog state.
            parent.savePanels();
            int amount = filenames.length;
            for (int i = 0; i < amount; i++) {
                // Null names are skipped, which lets Apply Globally work when no global file was
                // given.
                if (filenames[i] != null) {
                    parent.saveOptions(filenames[i]);
                }
            }

            // remove garbaged bits and pieces
            System.gc();
        }
    }
}
