/*
 * Builds the General tab of an options dialog from six bordered sections, each a nested JPanel
 * that implements OptionsPanel and is handed to registerPanel in the constructor before the outer
 * panel lays them out in a grid. Every section moves its controls to and from string options
 * through the outer panel: loadPanel reads with getOption(this, key) and sets the controls,
 * savePanel writes with setOption(this, key, value), and getSectionName names the group the keys
 * belong to. The two sections with free-text fields, autosave minutes and export width, clamp
 * their text into a fixed range in validateInput. validateInput runs both on Enter and at the
 * start of savePanel, so a saved value always comes from a corrected field. The enumerated choices
 * are saved as the digit strings "1" to "3", with a fixed fallback when a loaded value matches
 * none of them.
 */
package com.tallezo.worksheet.command.options;

import com.tallezo.util.PlatformInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Outer tab panel that both arranges the sections and acts as the option store each section reads
 * and writes through, by way of its getOption and setOption.
 */
public class GeneralPanel extends OptionsDialogPanel {

    /** Tracer variable for debugging */
    private final static boolean VERBOSE = false;

    /**
     * Bounds and fallback for the autosave interval in minutes, read by
     * AutoSavePanel.validateInput: an entry below 1 becomes 1, one above 60 becomes 60, and text
     * that does not parse becomes 5.
     */
    private final static int MIN_AUTOSAVE_INTERVAL = 1; // 1 minutes
    private final static int MAX_AUTOSAVE_INTERVAL = 60; // 60 minutes
    private final static int DEFAULT_AUTOSAVE_INTERVAL = 5; // 5 minutes

    // Sections to the panel displayed in the options dialog
    private JPanel browserPanel;
    private JPanel autoSavePanel;
    private JPanel kernelModePanel;
    private JPanel paletteSizePanel;
    private JPanel balloonPanel;
    private JPanel exportPanel;

    /**
     * Each section is created and passed through registerPanel before any layout step, because the
     * layout code below places the panels that registerPanel returned.
     */
    public GeneralPanel(OptionsDialog optionsDialog) {
        super(optionsDialog);

        browserPanel = this.registerPanel(new BrowserPanel(this));
        autoSavePanel = this.registerPanel(new AutoSavePanel(this));
        kernelModePanel = this.registerPanel(new KernelModePanel(this));
        paletteSizePanel = this.registerPanel(new PaletteSizePanel(this));
        balloonPanel = this.registerPanel(new BalloonPanel(this));
        exportPanel = this.registerPanel(new ExportPanel(this));

        // Rows 0 and 1 span six columns with weightx 1 and horizontal fill, so the browser and
        // autosave sections stretch across the full width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 1.0;
        gbc.weighty = 0.0;
        gbc.gridwidth = 6;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        this.add(browserPanel, gbc);

        gbc.gridy = 1;
        this.add(autoSavePanel, gbc);

        // Row 2 splits into two cells: kernel mode in columns 0 to 2 with no spare width and a
        // 3-pixel right gap, then palette size from column 3, which takes all spare width because
        // it alone has weightx 1.
        gbc.gridy = 2;
        gbc.weightx = 0.0;
        gbc.gridwidth = 3; // Three across
        gbc.insets = new Insets(0, 0, 0, 3);
        this.add(kernelModePanel, gbc);

        // Only gridx changes here, so the palette cell keeps gridwidth 3 from the kernel mode
        // cell.
        gbc.gridx = 3;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 0, 0);
        this.add(paletteSizePanel, gbc);

        // Row 3 puts balloon help in columns 0 to 2 and export from column 3, so the two cells
        // sit side by side.
        gbc.gridy = 3;
        gbc.gridx = 0;
        gbc.gridwidth = 3;
        gbc.weightx = 0.0;
        gbc.insets = new Insets(0, 0, 2, 3);
        this.add(balloonPanel, gbc);

        // gridwidth drops to 2 and weightx returns to 1, so export takes the spare width of row 3
        // the way palette size does in row 2.
        gbc.gridx = 3;
        gbc.gridwidth = 2;
        gbc.weightx = 1.0;
        gbc.insets = new Insets(0, 0, 2, 0);
        this.add(exportPanel, gbc);

        // The glue in row 4 is the only cell with nonzero weighty, so any extra height collects
        // here and the sections stay packed at the top. It keeps gridwidth 2 and weightx 1 from
        // the export cell.
        gbc.gridx = 0;
        gbc.gridy = 4;
        gbc.weighty = 1.0;
        gbc.fill = GridBagConstraints.VERTICAL;
        this.add(Box.createVerticalGlue(), gbc);

        this.validate();
        this.setVisible(true);
    }

    /**
     * Sections used to build the general option tab panel. Each class
     * extends JPanel and is registered with the main general panel.
     */

    // General GUI preference options
    static class BrowserPanel extends JPanel implements OptionsPanel {

        /**
         * USE_SYSTEM_DEFAULT is both the checkbox label and its option key, and BROWSER is both
         * the border title and the key for the browser path.
         */
        private final static String USE_SYSTEM_DEFAULT = "Use System Default";
        private final static String BROWSER = "Browser";
        private final static String SECTION_NAME = "Internet Browser";

        private JTextField browserText;
        private JButton browserButton;
        private JCheckBox useSysDefault;

        final private GeneralPanel generalPanel;

        public BrowserPanel(GeneralPanel generalPanel) {
            super();

            this.generalPanel = generalPanel;

            this.browserText = new JTextField(28);
            this.browserButton = new JButton("Browse...");
            this.useSysDefault = new JCheckBox(USE_SYSTEM_DEFAULT);

            // The same 90 by 27 size is set as minimum, maximum and preferred, so the layout gives
            // the button that size and does not stretch or shrink it.
            this.browserButton.setMnemonic('B');
            this.browserButton.setMaximumSize(new Dimension(90, 27));
            this.browserButton.setMinimumSize(new Dimension(90, 27));
            this.browserButton.setPreferredSize(new Dimension(90, 27));

            // Add listener to check boxes
            this.useSysDefault.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    updateBrowserPanel();
                }
            });

            this.browserButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    browse();
                }
            });

            OptionsDialogPanel.setBorderName(BROWSER, this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 0.0;
            gbc.weighty = 1.0;
            gbc.gridwidth = 2;
            gbc.gridheight = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.browserText, gbc);

            gbc.gridx = 2;
            gbc.weightx = 1.0;
            gbc.gridwidth = 1;
            gbc.insets = new Insets(0, 5, 2, 2);
            gbc.anchor = GridBagConstraints.NORTHWEST;
            this.add(this.browserButton, gbc);

            // The system-default box is only added to the panel on Windows. Elsewhere it is never
            // shown, and loadPanel keeps it unselected so the path controls stay enabled.
            if(PlatformInfo.getOSName().equals("Windows")) {
                gbc.gridx = 0;
                gbc.gridy = 1;
                gbc.weightx = 1.0;
                gbc.weighty = 1.0;
                gbc.gridwidth = 3;
                gbc.insets = new Insets(0, 5, 2, 0);
                this.add(this.useSysDefault, gbc);
            }

            this.validate();
        }

        public void loadPanel() {
            String text = "";

            // On Windows the stored flag checks the box only when it is exactly "true". Elsewhere
            // the box is forced off, so savePanel later writes "false".
            if (PlatformInfo.getOSName().equals("Windows")) {
                text = this.generalPanel.getOption(this, USE_SYSTEM_DEFAULT);
                this.useSysDefault.setSelected(text.equals("true"));
            } else {
                this.useSysDefault.setSelected(false);
            }

            // A missing path shows as an empty field.
            text = this.generalPanel.getOption(this, BROWSER);
            this.browserText.setText(text != null ? text : "");

            // Runs after the box is set so the enabled state of the path controls matches it.
            this.updateBrowserPanel();
        }

        /**
         * The path text is saved even while it is disabled, so a path typed earlier is kept when
         * the user switches to the system default.
         */
        public void savePanel() {
            this.generalPanel.setOption(this, USE_SYSTEM_DEFAULT, (this.useSysDefault
                                                                             .isSelected() ? "true"
                                                                                           : "false"));
            this.generalPanel.setOption(this, BROWSER, (this.browserText
                                                                        .getText() != null ? this.browserText
                                                                                                         .getText()
                                                                                          : ""));

        }

        public String getSectionName() {
            return SECTION_NAME;
        }

        /**
         * The text field and the button are enabled together, exactly when the system-default box
         * is clear.
         */
        final void updateBrowserPanel() {
            // If the user wants to use the system default, turn off the browser
            // text box
            if (this.useSysDefault.isSelected()) {
                this.browserText.setEnabled(false);
                this.browserButton.setEnabled(false);
            }
            // If the user wants to specify a browser, turn on the browser text
            // box
            else {
                this.browserText.setEnabled(true);
                this.browserButton.setEnabled(true);
            }
        }

        /**
         * Opens a file chooser titled Select Browser and copies the chosen file's absolute path
         * into the text field; nothing is stored until savePanel runs.
         */
        final void browse() {
            int option;
            String filePath;

            JFileChooser fileChooser = new JFileChooser();
            fileChooser.setPreferredSize(new Dimension(450, 300));
            fileChooser.setDialogTitle("Select Browser");

            // On Windows the chooser's filter is set to .exe files, labelled Executable files.
            if (PlatformInfo.getOSName().equals("Windows")) {
                OptionsDialogFileFilter exeFilter = new OptionsDialogFileFilter("exe",
                                                                                "Executable files");
                fileChooser.setFileFilter(exeFilter);
            }

            // Show the dialog
            option = fileChooser.showDialog(this, "Open");

            // A null value will be returned if the user chooses to cancel
            try {
                // If no file is selected, getSelectedFile gives null and the NullPointerException
                // is caught below, leaving the field unchanged. A selected file is used only when
                // the dialog returned APPROVE_OPTION.
                filePath = fileChooser.getSelectedFile().getAbsolutePath();

                if (filePath != null) {
                    if (option == JFileChooser.APPROVE_OPTION) {
                        browserText.setText(filePath);
                    }
                }
            } catch (NullPointerException e) {
            }
        }
    }

    /**
     * Holds the autosave switch and interval. The interval label, field and note are greyed out
     * together while the switch is off.
     */
    static class AutoSavePanel extends JPanel implements OptionsPanel {

        private final static String AUTOSAVE_ENABLED = "AutoSaveEnabled";
        private final static String AUTOSAVE_DURATION = "AutoSaveDuration";
        private final static String SECTION_NAME = "Options";

        private JCheckBox enableAutoSave;
        private JTextField autoSaveMinutes;
        private JLabel every;
        private JLabel minutes;
        private JLabel description;

        final GeneralPanel generalPanel;

        public AutoSavePanel(GeneralPanel generalPanel) {
            super();

            this.generalPanel = generalPanel;

            this.enableAutoSave = new JCheckBox("Enable AutoSave");
            this.autoSaveMinutes = new JTextField(3);
            this.every = new JLabel("Every ");
            this.minutes = new JLabel(" minutes");
            this.description = new JLabel("AutoSaved files contain the string _MAS after the filename.");

            this.enableAutoSave.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent ie) {
                    updateAutoSavePanel();
                }
            });

            // Enter clamps the minutes at once, then moves focus to the dialog's OK button through
            // generalPanel.parent. Other keys do nothing, so typed text stays unchecked until
            // Enter or savePanel.
            this.autoSaveMinutes.addKeyListener(new KeyListener() {

                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        validateInput();
                        generalPanel.parent.setFocusOnOK();
                    }
                }

                public void keyReleased(KeyEvent evt) {
                    // no-op
                }

                public void keyTyped(KeyEvent evt) {
                    // no-op
                }

            });

            this.every.setForeground(Color.black);
            this.minutes.setForeground(Color.black);
            this.description.setForeground(Color.black);

            OptionsDialogPanel.setBorderName("AutoSave", this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            // Row 0 holds the checkbox across three columns, row 1 reads Every, field, minutes,
            // and row 2 holds the note across three columns. Only the last cell of row 1 has
            // weightx, which keeps the field next to its labels.
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.gridwidth = 3;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.enableAutoSave, gbc);

            gbc.gridy = 1;
            gbc.weightx = 0.0;
            gbc.gridwidth = 1; // One across
            this.add(this.every, gbc);

            gbc.gridx = 1;
            gbc.gridy = 1;
            gbc.weightx = 0.0;
            this.add(this.autoSaveMinutes, gbc);

            gbc.gridx = 2;
            gbc.weightx = 1.0;
            this.add(this.minutes, gbc);

            gbc.gridx = 0;
            gbc.gridy = 2;
            gbc.gridwidth = 3; // three across
            this.add(this.description, gbc);

            this.validate();
        }

        /**
         * Parses the field as a decimal int and rewrites it within 1 to 60. For example, "0" shows
         * an error and becomes "1", "90" shows an error and becomes "60", and "15" stays "15".
         * Empty text, text with spaces, or a number too large for an int such as "99999999999"
         * throws NumberFormatException and becomes "5" with no error shown.
         */
        final void validateInput() {
            Integer minutesTmp;

            try {
                minutesTmp = new Integer(this.autoSaveMinutes.getText());

                // Validate the user input for the AutoSave duration and modify the
                // text
                // to be within the appropriate range if necessary. Alert the user if
                // the number of minutes has been modified.
                if (minutesTmp.intValue() < MIN_AUTOSAVE_INTERVAL) {
                    OptionsDialog.showError("Autosave interval less than minimum value"
                                            + "\nChanging to " + MIN_AUTOSAVE_INTERVAL + " minutes.");
                    minutesTmp = new Integer(MIN_AUTOSAVE_INTERVAL);
                } else if (minutesTmp.intValue() > MAX_AUTOSAVE_INTERVAL) {
                    OptionsDialog.showError("Autosave interval exceeds maximum value"
                                            + "\nChanging to " + MAX_AUTOSAVE_INTERVAL + " minutes.");
                    minutesTmp = new Integer(MAX_AUTOSAVE_INTERVAL);
                }

                // Writing the parsed value back normalises the text, so "007" becomes "7".
                this.autoSaveMinutes.setText(minutesTmp.toString());
            } catch (NumberFormatException nfe) {
                this.autoSaveMinutes.setText(Integer
                                                             .toString(GeneralPanel.DEFAULT_AUTOSAVE_INTERVAL));
            }
        }

        /**
         * The enabled flag is set only for the exact text "true". The duration is shown as stored,
         * without clamping, until Enter or save checks it.
         */
        public void loadPanel() {
            String text;

            text = this.generalPanel.getOption(this, AUTOSAVE_ENABLED);
            this.enableAutoSave.setSelected(text.equals("true"));

            text = this.generalPanel.getOption(this, AUTOSAVE_DURATION);
            this.autoSaveMinutes.setText(text != null ? text : "");

            this.updateAutoSavePanel();
        }

        public void savePanel() {

            // Clamping first means the duration written next is an integer string from 1 to 60,
            // even when autosave is disabled.
            this.validateInput();

            this.generalPanel.setOption(this, AUTOSAVE_ENABLED, (this.enableAutoSave
                                                                                  .isSelected() ? "true"
                                                                                               : "false"));
            this.generalPanel.setOption(this, AUTOSAVE_DURATION, (this.autoSaveMinutes
                                                                                       .getText() != null ? this.autoSaveMinutes.getText()
                                                                                                         : ""));
        }

        public String getSectionName() {
            return SECTION_NAME;
        }

        /**
         * All four interval components follow the checkbox, including the description label.
         */
        final void updateAutoSavePanel() {
            if (this.enableAutoSave.isSelected()) {
                this.autoSaveMinutes.setEnabled(true);
                this.every.setEnabled(true);
                this.minutes.setEnabled(true);
                this.description.setEnabled(true);
            } else {
                this.autoSaveMinutes.setEnabled(false);
                this.every.setEnabled(false);
                this.minutes.setEnabled(false);
                this.description.setEnabled(false);
            }
        }
    }

    /**
     * Three mutually exclusive modes in one ButtonGroup, stored under the key Kernel Mode as "1"
     * for Shared, "2" for Parallel and "3" for Mixed.
     */
    private static class KernelModePanel extends JPanel implements OptionsPanel {

        private final static String LABEL = "Kernel Mode";
        private final static String SHARED = "1";
        private final static String PARALLEL = "2";
        private final static String MIXED = "3";

        /**
         * Section "Options" is also used by AutoSavePanel and BalloonPanel; the keys of these
         * three sections all differ.
         */
        private final static String SECTION_NAME = "Options";

        private JRadioButton shareMode;
        private JRadioButton parallelMode;
        private JRadioButton mixedMode;
        private ButtonGroup buttonGroup;

        final private GeneralPanel generalPanel;

        public KernelModePanel(GeneralPanel generalPanel) {
            super();

            this.generalPanel = generalPanel;

            this.shareMode = new JRadioButton("Shared");
            this.parallelMode = new JRadioButton("Parallel");
            this.mixedMode = new JRadioButton("Mixed");

            this.buttonGroup = new ButtonGroup();
            this.buttonGroup.add(this.shareMode);
            this.buttonGroup.add(this.parallelMode);
            this.buttonGroup.add(this.mixedMode);

            OptionsDialogPanel.setBorderName(LABEL, this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            // The three buttons are stacked in one column, one per row, each anchored to the top
            // left.
            gbc.weightx = 0.33;
            gbc.weighty = 1.0;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.shareMode, gbc);

            gbc.gridy = 1;
            this.add(this.parallelMode, gbc);

            gbc.gridy = 2;
            this.add(this.mixedMode, gbc);

            this.validate();
        }

        public void loadPanel() {
            String mode = this.generalPanel.getOption(this, LABEL);

            // Any value other than "1", "2" or "3" falls back to Shared, so one button is selected
            // after every load.
            if (mode.equals(SHARED)) {
                this.shareMode.setSelected(true);
            } else if (mode.equals(PARALLEL)) {
                this.parallelMode.setSelected(true);
            } else if (mode.equals(MIXED)) {
                this.mixedMode.setSelected(true);
            } else {
                this.shareMode.setSelected(true);
            }

        }

        public void savePanel() {
            // The chain gives MIXED when neither Shared nor Parallel is selected. After loadPanel
            // one button in the group is on, so this reads the user's choice; for example,
            // Parallel selected gives "2".
            String mode = this.shareMode.isSelected() ? SHARED
                                                     : this.parallelMode
                                                                        .isSelected() ? PARALLEL
                                                                                     : MIXED;

            this.generalPanel.setOption(this, LABEL, mode);
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Its digits run in a different order from KernelModePanel: "1" Small, "2" Large, "3" Best
     * Choice, stored under the key Preferred size in section Palettes.
     */
    private static class PaletteSizePanel extends JPanel implements OptionsPanel {

        private final static String PREFERRED_SIZE = "Preferred size";
        private final static String BESTCHOICE_PALETTE = "3";
        private final static String LARGE_PALETTE = "2";
        private final static String SMALL_PALETTE = "1";

        private final static String SECTION_NAME = "Palettes";

        private JRadioButton smallPallette;
        private JRadioButton largePallette;
        private JRadioButton bestChoicePallette;

        private ButtonGroup paletteSizeButtonGroup;

        final private GeneralPanel generalPanel;

        public PaletteSizePanel(GeneralPanel generalPanel) {
            super();

            this.generalPanel = generalPanel;

            this.smallPallette = new JRadioButton("Small");
            this.largePallette = new JRadioButton("Large");
            this.bestChoicePallette = new JRadioButton("Best Choice");

            this.paletteSizeButtonGroup = new ButtonGroup();
            this.paletteSizeButtonGroup.add(this.smallPallette);
            this.paletteSizeButtonGroup.add(this.largePallette);
            this.paletteSizeButtonGroup.add(this.bestChoicePallette);

            OptionsDialogPanel.setBorderName("Palette Size", this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 0.33;
            gbc.weighty = 1.0;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.smallPallette, gbc);

            gbc.gridy = 1;
            this.add(this.largePallette, gbc);

            gbc.gridy = 2;
            this.add(this.bestChoicePallette, gbc);

            this.validate();
        }

        public void loadPanel() {
            String paletteSize = this.generalPanel
                                                 .getOption(this, PaletteSizePanel.PREFERRED_SIZE);

            // Values that match no digit, such as "0", select Best Choice, the same as "3".
            if (paletteSize.equals(PaletteSizePanel.SMALL_PALETTE)) {
                this.smallPallette.setSelected(true);
            } else if (paletteSize.equals(PaletteSizePanel.LARGE_PALETTE)) {
                this.largePallette.setSelected(true);
            } else if (paletteSize.equals(PaletteSizePanel.BESTCHOICE_PALETTE)) {
                this.bestChoicePallette.setSelected(true);
            } else {
                this.bestChoicePallette.setSelected(true);
            }

        }

        public void savePanel() {
            String preferredSize;

            // Best Choice is the fallthrough here, which matches the load default.
            if (this.smallPallette.isSelected()) {
                preferredSize = PaletteSizePanel.SMALL_PALETTE;
            } else if (this.largePallette.isSelected()) {
                preferredSize = PaletteSizePanel.LARGE_PALETTE;
            } else {
                preferredSize = PaletteSizePanel.BESTCHOICE_PALETTE;
            }

            this.generalPanel.setOption(this, PaletteSizePanel.PREFERRED_SIZE, preferredSize);
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * One checkbox stored as "true" or "false" under the key Balloon Help, which is also its label
     * text.
     */
    private static class BalloonPanel extends JPanel implements OptionsPanel {

        private final static String BALLOON_HELP = "Balloon Help";
        private final static String SECTION_NAME = "Options";

        private JCheckBox balloonHelp;

        final private GeneralPanel generalPanel;

        public BalloonPanel(GeneralPanel generalPanel) {
            super();

            this.generalPanel = generalPanel;

            this.balloonHelp = new JCheckBox(BALLOON_HELP);

            OptionsDialogPanel.setBorderName("Balloon", this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.NORTHWEST;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.balloonHelp, gbc);

            this.validate();
        }

        public void loadPanel() {
            String balloonHelp = this.generalPanel
                                                  .getOption(this, BalloonPanel.BALLOON_HELP);

            // The comparison is exact and case-sensitive, so "TRUE" or "yes" leaves the box clear.
            this.balloonHelp.setSelected(balloonHelp.equals("true"));
        }

        public void savePanel() {
            this.generalPanel
                            .setOption(this, BalloonPanel.BALLOON_HELP, (this.balloonHelp
                                                                                                  .isSelected() ? "true"
                                                                                                               : "false"));
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    // General GUI preference options
    static class ExportPanel extends JPanel implements OptionsPanel {

        /**
         * The width is stored as an integer in units of 1/72 inch but edited in inches, and the
         * MIN and MAX values bound the inch figure.
         */
        private final static String MATHEMATICS_WIDTH = "Mathematics Width";
        private final static String SECTION_NAME = "Exports";

        private final static double MIN_MATHEMATICS_WIDTH = 1.0;
        private final static double MAX_MATHEMATICS_WIDTH = 20.0;

        private JTextField mathFormattWidth;
        private JLabel mathFormattWidthLabel;
        private JLabel inchesLabel;

        final GeneralPanel generalPanel;

        public ExportPanel(GeneralPanel generalPanel) {
            super();

            this.generalPanel = generalPanel;

            this.mathFormattWidth = new JTextField(3);
            this.mathFormattWidthLabel = new JLabel("Mathematics Formatting Width ");
            this.inchesLabel = new JLabel("\"");

            // Enter clamps the width at once and moves focus to the dialog's OK button. Other keys
            // leave the text unchecked until save.
            this.mathFormattWidth.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent evt) {
                    if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                        validateInput();
                        generalPanel.parent.setFocusOnOK();
                    }
                }

                public void keyReleased(KeyEvent evt) {
                    // no-op
                }

                public void keyTyped(KeyEvent evt) {
                    // no-op
                }

            });

            this.mathFormattWidthLabel.setForeground(Color.black);
            this.inchesLabel.setForeground(Color.black);

            OptionsDialogPanel.setBorderName("Export", this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            // Label, field and inch mark sit in one row. Only the inch mark takes weightx, so
            // spare width falls to the right of the field.
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 0.0;
            gbc.gridwidth = 1;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 5, 6, 0);
            this.add(this.mathFormattWidthLabel, gbc);

            gbc.gridx = 1;
            gbc.insets = new Insets(0, 1, 6, 0);
            this.add(this.mathFormattWidth, gbc);

            gbc.gridx = 2;
            gbc.weightx = 1.0;
            this.add(this.inchesLabel, gbc);

            this.validate();
        }

        /**
         * Parses the field as a double and clamps it to 1.0 to 20.0 inches without an error
         * dialog, unlike the autosave check. For example, "0.5" becomes "1.0", "25" becomes
         * "20.0", and "6.00" becomes "6.0" because Double.toString rewrites it. Unparsable text
         * becomes "5.0".
         */
        final void validateInput() {
            Double inches;

            try {
                inches = new Double(this.mathFormattWidth.getText());
                // Validate the user input and modify the
                // text to be within the appropriate range if necessary.
                if (inches.doubleValue() < MIN_MATHEMATICS_WIDTH) {
                    inches = new Double(MIN_MATHEMATICS_WIDTH);
                } else if (inches.doubleValue() > MAX_MATHEMATICS_WIDTH) {
                    inches = new Double(MAX_MATHEMATICS_WIDTH);
                }

                this.mathFormattWidth.setText(inches.toString());
            } catch (NumberFormatException nfe) {
                this.mathFormattWidth.setText("5.0");
            }
        }

        /**
         * Converts the stored integer to inches by dividing by 72.0 and shows two decimals; for
         * example, "432" gives 6.0, shown as "6.00". No clamping happens here, so "2000" shows
         * "27.78" until save. A stored value that is not an integer, including null or "432.0",
         * leaves the field empty.
         */
        public void loadPanel() {
            String text;
            Integer inches = null;
            Double doubleInches = null;

            text = this.generalPanel.getOption(this, MATHEMATICS_WIDTH);
            try {
                inches = new Integer(text);
                doubleInches = new Double(inches.intValue() / 72.0);
                NumberFormat formatter = new DecimalFormat("0.00");
                this.mathFormattWidth.setText(formatter.format(doubleInches.doubleValue()));
            } catch (NumberFormatException e) {
                this.mathFormattWidth.setText("");
            }
        }

        /**
         * Clamps first, then multiplies the inches by 72 and adds 0.5 before the int cast, which
         * rounds to the nearest unit. For example, "1.3" gives 93.6 + 0.5 = 94.1, stored as "94",
         * and an empty field becomes "5.0" and is stored as "360". A loaded "100" shows "1.39",
         * and 1.39 * 72 + 0.5 = 100.58 saves back as "100".
         */
        public void savePanel() {
            this.validateInput();

            String text = this.mathFormattWidth.getText();
            double inches;

            try {
                inches = (new Double(text)).doubleValue() * 72 + 0.5;
                String twipsString = (new Integer((int) inches)).toString();
                this.generalPanel.setOption(this, MATHEMATICS_WIDTH, twipsString);

            } catch (NumberFormatException e) {
                this.generalPanel.setOption(this, MATHEMATICS_WIDTH, "");
            }

        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }
}
