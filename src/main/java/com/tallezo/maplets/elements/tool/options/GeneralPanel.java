/*
 * Builds one page of an options dialog from six bordered sub-panels for the external browser,
 * autosave, kernel mode, palette size, balloon help and export width, and stacks them in a
 * five-row grid. Each sub-panel implements the OptionsPanel contract: loadPanel copies string
 * values from getOption into its controls, savePanel writes them back with setOption, and
 * getSectionName reports the section the values belong to. Most buttons, boxes and labels come
 * from the parent dialog's factory methods. Item listeners keep dependent controls enabled only
 * while their checkbox allows it. The two numeric text fields are clamped into fixed ranges when
 * Enter is pressed and again at the start of each save.
 */
package com.tallezo.maplets.elements.tool.options;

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
import java.text.DecimalFormatSymbols;
import java.util.Locale;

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
 * A panel with controls for the external browser, autosave, kernel mode,
 * palette size, balloon help and export options.
 */
public class GeneralPanel extends OptionsDialogPanel {
	
	// defines whether or not verbose informational messages
	// should be shown.
	private static final boolean VERBOSE = false;
    /**
     * Bounds, in minutes, for the autosave interval; AutoSavePanel.validateInput clamps typed
     * values into 1..60 and falls back to 5 when the text is not a whole number.
     */
    private static final int MIN_AUTOSAVE_INTERVAL = 1;
    private static final int MAX_AUTOSAVE_INTERVAL = 60;
    private static final int DEFAULT_AUTOSAVE_INTERVAL = 5;
    /**
     * Each of these fields holds the value registerPanel returns for a new sub-panel, and those
     * returned panels are the ones the constructor lays out.
     */
    private JPanel browserPanel;
    private JPanel autoSavePanel;
    private JPanel kernelModePanel;
    private JPanel paletteSizePanel;
    private JPanel balloonPanel;
    private JPanel exportPanel;

    public GeneralPanel(OptionsDialog parent) {
        super(parent);
        browserPanel = registerPanel(new BrowserPanel());
        autoSavePanel = registerPanel(new AutoSavePanel());
        kernelModePanel = registerPanel(new KernelModePanel());
        paletteSizePanel = registerPanel(new PaletteSizePanel());
        balloonPanel = registerPanel(new BalloonPanel());
        exportPanel = registerPanel(new ExportPanel());
        {
            // One constraints object is reused for every add; GridBagLayout keeps its own copy per
            // component, so each change affects only components added after it, and settings that
            // are never reset, such as fill and anchor, carry forward.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
			constraints.weightx = 1;
			constraints.weighty = 0;
			// Six columns let the browser and autosave panels span the full width while rows 2 and
			// 3 are each split into two side-by-side cells.
			constraints.gridwidth = 6;
            constraints.insets = new Insets(0,0,0,0);
            constraints.fill = GridBagConstraints.HORIZONTAL;
			constraints.anchor = GridBagConstraints.NORTHWEST;
            add(browserPanel, constraints);

            constraints.gridy = 1;
            add(autoSavePanel, constraints);

            constraints.gridy = 2;
            // Kernel mode takes no spare width (weightx 0) and keeps 3 pixels free on its right,
            // so extra width goes to the palette panel beside it.
            constraints.weightx = 0;
			constraints.gridwidth = 3;
            constraints.insets = new Insets(0,0,0,3);
            add(kernelModePanel, constraints);
            
			constraints.gridx = 3;
            constraints.weightx = 1;
            constraints.insets = new Insets(0,0,0,0);
            // gridwidth is still 3 from the kernel row, so the palette panel covers columns 3 to
            // 5.
            add(paletteSizePanel, constraints);
            
            constraints.gridy = 3;
            constraints.gridx = 0;
            // The balloon panel spans columns 0 to 2 and the export panel starts at column 3, so
            // the two cells sit side by side. Changing gridx or gridwidth here will shift both
            // panels.
            constraints.gridwidth = 3;
            constraints.weightx = 0;
            constraints.insets = new Insets(0,0,2,3);     // Put a bit of padding at the bottom.
            add(balloonPanel, constraints);

            constraints.gridx = 3;
            // Unlike the palette panel above it, the export panel covers only two columns, 3 and
            // 4.
            constraints.gridwidth = 2;
            constraints.weightx = 1;
            constraints.insets = new Insets(0,0,2,0);     // Put a bit of padding at the bottom.
            add(exportPanel, constraints);
            
            // The glue inherits gridwidth 2 and the NORTHWEST anchor from the export cell; weighty
            // stayed 0 for every earlier row, so this is the only row that absorbs extra height
            // and rows 0 to 3 stay packed at the top.
            constraints.gridx = 0;
            constraints.gridy = 4;
            
			// dummy component, to fill empty space at the bottom 
			constraints.weighty = 1;
            constraints.fill = GridBagConstraints.VERTICAL;
            add(Box.createVerticalGlue(), constraints);
		}

		// Lays out the newly added children at once so the page has its final size before it is
		// displayed.
		validate();
        setVisible(true);
    }
    
    
    /**
     * Panel with the options for choosing the internet browser.
     */
    private class BrowserPanel extends JPanel implements OptionsPanel {
        /**
         * Option keys passed to getOption and setOption; SECTION_NAME is the value getSectionName
         * reports for this panel.
         */
        private static final String USE_SYSTEM_DEFAULT = "Use System Default";
        private static final String BROWSER = "Browser";
        
        private static final String SECTION_NAME = "Internet Browser";
        
        private JTextField browserText;
        private JButton browserButton;
        /**
         * The checkbox is only placed in the layout on Windows, so on other systems it exists but
         * is never visible or clickable.
         */
        private JCheckBox useSysDefault;
        
        private BrowserPanel() {
            browserText = new JTextField(28);
            browserButton = parent.createButton("Browse...");
            useSysDefault = parent.createCheckBox("Use_System_Default");
            
            browserButton.setMnemonic('B');
            // Pinning the minimum, maximum and preferred size to 90 by 27 keeps the button from
            // stretching or shrinking as the grid resizes.
            browserButton.setMaximumSize(new Dimension(90, 27));
            browserButton.setMinimumSize(new Dimension(90, 27));
            browserButton.setPreferredSize(new Dimension(90, 27));
            
            // Toggling the box enables or disables the path field and Browse button through
            // updateBrowserPanel.
            useSysDefault.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    updateBrowserPanel();
                }
            });
            
            browserButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    browse();
                }
            });
            
            setBorderName("Browser", this);
            
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            
            setLayout(layout);
            
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 0;
            constraints.weighty = 1.0;
            constraints.gridwidth = 2;
            constraints.gridheight = 1;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(0, 5, 2, 0);
            add(browserText, constraints);
            
            // The path field spans columns 0 and 1 with no extra weight, while the button's column
            // takes weightx 1 and anchors NORTHWEST, so the spare width opens up to the right of
            // the button instead of pulling the two apart.
            constraints.gridx = 2;
            constraints.weightx = 1.00;
            constraints.gridwidth = 1;
            constraints.insets = new Insets(0, 5, 2, 2);
            constraints.anchor = GridBagConstraints.NORTHWEST;
            add(browserButton, constraints);
            
			String osname = PlatformInfo.getOSName();
            // The system-default checkbox gets its own row across all three columns only when
            // PlatformInfo reports Windows; loadPanel and browse check the same OS name.
            if (osname.equals("Windows")) {
                constraints.gridx = 0;
                constraints.gridy = 1;
				constraints.weightx = 1.0;
				constraints.weighty = 1.0;
                constraints.gridwidth = 3;
                constraints.insets = new Insets(0, 5, 2, 0);
                add(useSysDefault, constraints);
			}

            validate();
        }
        
        public void loadPanel() {
			// On other platforms the stored flag is ignored and the hidden box is cleared, which
			// keeps the path field and Browse button enabled.
			final String osname = PlatformInfo.getOSName();
            if (osname.equals("Windows")) {
                useSysDefault.setSelected(
                    getOption(this, USE_SYSTEM_DEFAULT).equals("true"));
			} else {
                useSysDefault.setSelected(false);
			}

            // A missing browser value is shown as an empty field.
            String optionValue = getOption(this, BROWSER);
            browserText.setText( optionValue != null ? optionValue : "" );
            
            // setSelected fires the item listener only when the state actually changes, so this
            // direct call is needed to set the enabled state when the loaded flag matches the
            // box's current state.
            updateBrowserPanel();
		}
        
        public void savePanel() {
            // The flag is stored as the string "true" or "false"; on non-Windows systems the box
            // stays cleared after loadPanel, so "false" is written.
            setOption(this, USE_SYSTEM_DEFAULT, 
                useSysDefault.isSelected() ? "true" : "false");
            String browserValue = 
                browserText.getText() != null ? browserText.getText() : "";
            setOption(this, BROWSER, browserValue);
        }
        
        public String getSectionName() {
            return SECTION_NAME;
        }
        
        /**
         * The path field and Browse button are enabled exactly when the system-default box is
         * cleared.
         */
        protected void updateBrowserPanel() {
            if (useSysDefault.isSelected()) {
                browserText.setEnabled(false);
                browserButton.setEnabled(false);
            } else {
                browserText.setEnabled(true);
                browserButton.setEnabled(true);
            }
        }
        
        protected void browse() {
            JFileChooser fileChooser = new JFileChooser();
            // A new chooser is built on each call, so it opens in the default directory with no
            // earlier selection.
            fileChooser.setPreferredSize(new Dimension(450, 300));
            fileChooser.setDialogTitle("Select Browser");
            if (PlatformInfo.getOSName().equals("Windows")) {
                // The executable filter is applied only on Windows; elsewhere any file can be
                // picked.
                fileChooser.setFileFilter(new OptionsDialogFileFilter("exe", "Executable files"));
            }
            // showDialog blocks until the chooser closes and returns APPROVE_OPTION only when the
            // user confirms with Open.
            int answer = fileChooser.showDialog(this, "Open");
            try {
                // When the chooser closes with nothing chosen, getSelectedFile returns null and
                // the NullPointerException is caught below, leaving the field as it was; a chosen
                // path is copied in only when the answer was APPROVE_OPTION.
                String filename = fileChooser.getSelectedFile().getAbsolutePath();
                if (filename != null && answer == JFileChooser.APPROVE_OPTION) {
                    browserText.setText(filename);
                }
            } catch (NullPointerException evt) {
                // no file was selected
            }
        }
        
    }
    
    
    
    /**
     * Panel with the autosave options.
     */
    private class AutoSavePanel extends JPanel implements OptionsPanel {
        /**
         * The enabled flag is stored as "true" or "false" and the interval as whole minutes. The
         * "Options" section name is also used by the kernel mode and balloon panels, which use
         * different keys.
         */
        private static final String AUTOSAVE_ENABLED = "AutoSaveEnabled";
        private static final String AUTOSAVE_DURATION = "AutoSaveDuration";
        
        private static final String SECTION_NAME = "Options";
        
        private JCheckBox enableAutoSave;
        private JTextField autoSaveMinutes;
        private JLabel every;
        private JLabel minutes;
        private JLabel description;
        
        private AutoSavePanel() {
            enableAutoSave = parent.createCheckBox("Enable_AutoSave");
            autoSaveMinutes = new JTextField(3);
            every = parent.createLabel("Every");
            minutes = parent.createLabel("minutes");
            description = parent.createLabel("AutoSaved_files_contain_the_string__MAS_after_the_filename");
            
            enableAutoSave.addItemListener(new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    updateAutoSavePanel();
                }
            });
            
            autoSaveMinutes.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                    // Enter clamps or resets the typed interval at once and moves focus to the OK
                    // button, so the shown value already matches what savePanel will store.
                    if (e.getKeyCode()==KeyEvent.VK_ENTER) {
                        validateInput();
                        parent.setFocusOnOK();
                    }
                }
                public void keyReleased(KeyEvent e) {
                }
                public void keyTyped(KeyEvent e) {
                    // do nothing
                }
            });
            
            every.setForeground(Color.black);
            minutes.setForeground(Color.black);
            description.setForeground(Color.black);
            
            setBorderName("AutoSave", this);
            
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            
            setLayout(layout);
            
            // Row 0 holds the checkbox across three columns, row 1 holds "Every", the minutes
            // field and "minutes", and row 2 holds the description across three columns; the
            // weight on the "minutes" column takes the spare width so the first cells stay packed
            // at the left.
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.weightx = 1;
            constraints.weighty = 1.0;
            constraints.gridwidth = 3;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 5, 2, 0);
            add(enableAutoSave, constraints);
            
            constraints.gridy = 1;
            constraints.weightx = 0;
            constraints.gridwidth = 1;
            add(every, constraints);
            
            constraints.gridx = 1;
            constraints.gridy = 1;
            constraints.weightx = 0;
            add(autoSaveMinutes, constraints);
            
            constraints.gridx = 2;
            constraints.weightx = 1.0;
            add(minutes, constraints);
            
            constraints.gridx = 0;
            constraints.gridy = 2;
            constraints.gridwidth = 3;
            add(description, constraints);
            
            validate();
        }
        
        /**
         * Parses the text as a whole number and rewrites the field with the accepted value.
         * Out-of-range numbers get an error message from parent.showError and are clamped, so "0"
         * becomes "1" and "90" becomes "60". Text that does not parse, such as an empty field,
         * "2.5" or a number with spaces around it, is replaced by "5" with no message. Every path
         * leaves an integer from 1 to 60 in the field.
         */
        protected void validateInput() {
            try {
                Integer interval = new Integer(autoSaveMinutes.getText());
                if( interval.intValue() < MIN_AUTOSAVE_INTERVAL ) {
                    parent.showError("Min_Autosave_Interval", Integer.toString( MIN_AUTOSAVE_INTERVAL ) );
                    interval = new Integer(MIN_AUTOSAVE_INTERVAL);
                } else if( interval.intValue() > MAX_AUTOSAVE_INTERVAL ) {
                    parent.showError("Max_Autosave_Interval", Integer.toString( MAX_AUTOSAVE_INTERVAL ) );
                    interval = new Integer(MAX_AUTOSAVE_INTERVAL);
                }
                // Writing back the parsed value also normalizes forms such as "07" to "7".
                autoSaveMinutes.setText(interval.toString());
            } catch(NumberFormatException evt) {
                autoSaveMinutes.setText(Integer.toString(DEFAULT_AUTOSAVE_INTERVAL));
            }
        }


        /**
         * Stored values are shown without clamping; an out-of-range interval stays visible until
         * Enter or a save runs validateInput.
         */
        public void loadPanel() {
            enableAutoSave.setSelected(
                getOption(this, AUTOSAVE_ENABLED).equals("true"));
            
            String minute = getOption(this, AUTOSAVE_DURATION);
            autoSaveMinutes.setText( minute != null ? minute : "" );
            // Called directly because setSelected fires no item event when the checkbox state does
            // not change.
            updateAutoSavePanel();
        }

        public void savePanel() {
            // Validation runs before the field is read, so the stored duration is an integer from
            // 1 to 60 even when autosave is disabled; saving can therefore also raise the range
            // error message.
            validateInput();
            setOption(this, AUTOSAVE_ENABLED, 
                enableAutoSave.isSelected() ? "true" : "false");
            String minuteString = 
                autoSaveMinutes.getText() != null ? autoSaveMinutes.getText() : "";
            setOption(this, AUTOSAVE_DURATION, minuteString);
        }
        
        public String getSectionName() {
            return SECTION_NAME;
        }
        
        /**
         * All four interval controls follow the checkbox. Disabling them leaves the typed interval
         * in place, and savePanel still stores it.
         */
        protected void updateAutoSavePanel() {
            if (enableAutoSave.isSelected()) {
                autoSaveMinutes.setEnabled(true);
                every.setEnabled(true);
                minutes.setEnabled(true);
                description.setEnabled(true);
            } else {
                autoSaveMinutes.setEnabled(false);
                every.setEnabled(false);
                minutes.setEnabled(false);
                description.setEnabled(false);
            }
        }
    }
	
	/**
	 * This class handles loading and saving of the kernel mode option:
	 * shared, parallel or mixed.
	 *
	 * By default, the kernel is shared.
	 */
	private class KernelModePanel extends JPanel implements OptionsPanel {
		/**
		 * The mode is stored under the key "Kernel Mode" as a code string: "1" for shared, "2" for
		 * parallel, "3" for mixed.
		 */
		private static final String LABEL = "Kernel Mode";
		private static final String SHARED = "1";
		private static final String PARALLEL = "2";
		private static final String MIXED = "3";

		private static final String SECTION_NAME = "Options";

		private JRadioButton shareMode;
		private JRadioButton parallelMode;
		private JRadioButton mixedMode;
		private ButtonGroup buttonGroup;
		
		private KernelModePanel() {
            shareMode = parent.createRadioButton("Shared");
            parallelMode = parent.createRadioButton("Parallel");
            mixedMode = parent.createRadioButton("Mixed");
			buttonGroup = new ButtonGroup();
			
            // need to be added to the buttonGroup so that the
            // radiobuttons work as a group
            buttonGroup.add(shareMode);
            buttonGroup.add(parallelMode);
            buttonGroup.add(mixedMode);
            
            setBorderName("Kernel_Mode", this);
            
            GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			
			setLayout(layout);
			
			// Set defaults that work or will work for this component right here.
			constraints.gridx = 0;
			constraints.gridy = 0;
			// Each button gets its own row in column 0, anchored NORTHWEST with no fill, so the
			// three stack down the left edge.
			constraints.weightx = 0.33;
			constraints.weighty = 1;
			constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 5, 2, 0);
			add(shareMode, constraints);

			constraints.gridy = 1;
			add(parallelMode, constraints);

			constraints.gridy = 2;
			add(mixedMode, constraints);

            validate();
		}
        
        /**
         * Any stored value other than "1", "2" or "3" selects shared mode, so loading always
         * leaves exactly one button selected.
         */
        public void loadPanel() {
            String kernelMode = getOption(this, LABEL);
            if(kernelMode.equals(SHARED)) {
                shareMode.setSelected(true);
            } else if(kernelMode.equals(PARALLEL)) {
                parallelMode.setSelected(true);
            } else if(kernelMode.equals(MIXED)) {
                mixedMode.setSelected(true);
            } else {
                shareMode.setSelected(true);
            }
        }
        
        /**
         * Shared and parallel are tested explicitly; any other state, including none selected, is
         * written as MIXED.
         */
        public void savePanel() {
            String kernelMode = null;
            if(shareMode.isSelected()) {
                kernelMode = SHARED;
            } else if(parallelMode.isSelected()) {
                kernelMode = PARALLEL;
            } else {
                kernelMode = MIXED;
            }
            setOption(this, LABEL, kernelMode);
        }
        
        public String getSectionName() {
            return SECTION_NAME;
        }
    }
    
	/**
	 * Stores the palette size under "Preferred size" in the "Palettes" section as a code string:
	 * "1" small, "2" large, "3" best choice.
	 */
	private class PaletteSizePanel extends JPanel implements OptionsPanel {
		private static final String PREFERRED_SIZE = "Preferred size";
		private static final String BESTCHOICE_PALETTE = "3";
		private static final String LARGE_PALETTE = "2";
		private static final String SMALL_PALETTE = "1";
		private static final String SECTION_NAME = "Palettes";
		
		private JRadioButton smallPallette;
		private JRadioButton largePallette;
		private JRadioButton bestChoicePallette;
		private ButtonGroup paletteSizeButtonGroup;
		
		private PaletteSizePanel() {
            smallPallette = parent.createRadioButton("Small");
            largePallette = parent.createRadioButton("Large");
            bestChoicePallette = parent.createRadioButton("Best_Choice");
            paletteSizeButtonGroup = new ButtonGroup();

            // need to be added to the buttonGroup so that the
            // radiobuttons work as a group
            paletteSizeButtonGroup.add(smallPallette);
            paletteSizeButtonGroup.add(largePallette);
            paletteSizeButtonGroup.add(bestChoicePallette);
            
            setBorderName("Palette_Size", this);
            
            GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();
			
			setLayout(layout);
			
			// Set defaults that work or will work for this component right here.
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 0.33;
			constraints.weighty = 1;
			constraints.gridwidth = 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 5, 2, 0);
			add(smallPallette, constraints);

			constraints.gridy = 1;
			add(largePallette, constraints);

			constraints.gridy = 2;
			add(bestChoicePallette, constraints);

            validate();
		}
        
        /**
         * An unrecognized stored value falls back to best choice, the last button, while kernel
         * mode falls back to its first button.
         */
        public void loadPanel() {
            String selected = getOption(this, PREFERRED_SIZE);
            if(selected.equals(SMALL_PALETTE)) {
                smallPallette.setSelected(true);
            } else if(selected.equals(LARGE_PALETTE)) {
                largePallette.setSelected(true);
            } else if(selected.equals(BESTCHOICE_PALETTE)) {
                bestChoicePallette.setSelected(true);
            } else {
                bestChoicePallette.setSelected(true);
            }
        }
        
        /**
         * Any state other than small or large, including none selected, is saved as "3".
         */
        public void savePanel() {
            String selection = null;
            if(smallPallette.isSelected()) {
                selection = SMALL_PALETTE;
            } else if(largePallette.isSelected()) {
                selection = LARGE_PALETTE;
            } else {
                selection = BESTCHOICE_PALETTE;
            }
            
            setOption(this, PREFERRED_SIZE, selection);
        }
        
        public String getSectionName() {
            return SECTION_NAME;
        }
    }
    
    
	/**
	 * A single checkbox whose state is stored under "Balloon Help" in the "Options" section as
	 * "true" or "false".
	 */
	private class BalloonPanel extends JPanel implements OptionsPanel {

		private static final String BALLOON_HELP = "Balloon Help";
		private static final String SECTION_NAME = "Options";

        private JCheckBox balloonHelp;

		private BalloonPanel() {
            balloonHelp = parent.createCheckBox("Balloon_Help");
			
			setBorderName("Balloon", this);

			GridBagLayout layout = new GridBagLayout();
			GridBagConstraints constraints = new GridBagConstraints();

            setLayout(layout);
			
			constraints.gridx = 0;
			constraints.gridy = 0;
			constraints.weightx = 1;
			constraints.weighty = 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.NONE;
            constraints.insets = new Insets(0, 5, 2, 0);
			add(balloonHelp, constraints);

            validate();
        }

        public void loadPanel() {
            // Only the exact string "true" checks the box; any other stored value, such as "TRUE"
            // or "yes", leaves it cleared.
            balloonHelp.setSelected(getOption(this, BALLOON_HELP).equals("true"));
        }

        public void savePanel() {
            setOption(this, BALLOON_HELP, 
                balloonHelp.isSelected() ? "true" : "false");
        }

        public String getSectionName() {
            return SECTION_NAME;
        }		
	}
	
    /**
     * Panel holding controls to set the size to export mathematics 
     * into various document formats.
     */
    private class ExportPanel extends JPanel implements OptionsPanel {
        /**
         * The option holds the width as a whole number of 1/72-inch units, while the text field
         * shows inches; loadPanel and savePanel convert between the two.
         */
        private static final String MATHEMATICS_WIDTH = "Mathematics Width";

        private static final String SECTION_NAME = "Exports";

        // set minimum and maximum sizes in inches.
        private static final double MIN_MATHEMATICS_WIDTH = 1.00;
        /**
         * Clamp bounds used by validateInput; after conversion, 1 inch is saved as 72 units and 20
         * inches as 1440.
         */
        private static final double MAX_MATHEMATICS_WIDTH = 20.0;
        /**
         * The field is created at declaration, before the constructor body attaches its key
         * listener.
         */
        private JTextField mathFormattWidth = new JTextField(4);
        private JLabel mathFormattWidthLabel;
        private JLabel inchesLabel;

        private ExportPanel() {
            mathFormattWidthLabel = parent.createLabel( "Mathematics_Formatting_Width");
            // The label shows a double-quote mark after the field as the inch symbol.
            inchesLabel = new JLabel( "\"");

            mathFormattWidth.addKeyListener(new KeyListener() {
                public void keyPressed(KeyEvent e) {
                    // Enter clamps the width at once and moves focus to OK; unlike the autosave
                    // field, out-of-range input gets no error message.
                    if (e.getKeyCode()==KeyEvent.VK_ENTER) {
                        validateInput();
                        parent.setFocusOnOK();
                    }
                }
                public void keyReleased(KeyEvent e) {
                    // nothing
                }
                public void keyTyped(KeyEvent e) {
                    // nothing
                }
            });
            
            mathFormattWidthLabel.setForeground(Color.black);
            inchesLabel.setForeground(Color.black);
            
            setBorderName("Export", this);
            
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints constraints = new GridBagConstraints();
            
            setLayout(layout);
            
            // Set defaults that work or will work for this component right here.
            constraints.gridx = 0;
            // The label, the field and the inch mark share row 0; only the inch-mark column has
            // weightx 1, so the three stay together at the left.
            constraints.gridy = 0;
            constraints.weightx = 0;
            constraints.gridwidth = 1;
            constraints.weighty = 1;
            constraints.anchor = GridBagConstraints.WEST;
            constraints.insets = new Insets(0, 5, 6, 0);
            add(mathFormattWidthLabel, constraints);
            
            constraints.gridx = 1;
            constraints.insets = new Insets(0, 1, 6, 0);
            add(mathFormattWidth, constraints);
            
            constraints.gridx = 2;
            constraints.weightx = 1;
            add(inchesLabel, constraints);
            
            validate();
        }
        
        /**
         * Parses the field as a double, clamps it to 1..20 without any message, and rewrites it
         * with Double.toString: "0.5" becomes "1.0", "30" becomes "20.0", and "2.50" becomes
         * "2.5". Text that does not parse, including an empty field, becomes "5.0".
         */
        protected void validateInput() {
            try {
                Double mathInputWidth = new Double(mathFormattWidth.getText());
                if(mathInputWidth < MIN_MATHEMATICS_WIDTH) {
                    mathInputWidth = new Double(MIN_MATHEMATICS_WIDTH);
                } else if( mathInputWidth > MAX_MATHEMATICS_WIDTH ) {
                    mathInputWidth = new Double(MAX_MATHEMATICS_WIDTH);
                }
                mathFormattWidth.setText(mathInputWidth.toString());
            } catch(NumberFormatException evt) {
                mathFormattWidth.setText("5.0");
            }
        }
        
        public void loadPanel() {
            // load from the options and load from it int that is parsed
            // to be divided by 72, set the display to that value.
            String mathInputWidth = getOption(this, MATHEMATICS_WIDTH);
            try {
                // A stored "360" gives 360 / 72.0 = 5.0, shown as "5.00"; "100" gives 1.3888...,
                // shown as "1.39". A stored value that is missing, empty or not a whole number
                // throws NumberFormatException and leaves the field blank.
                Integer widthInt = new Integer(mathInputWidth);
                Double widthDoub = new Double(widthInt.intValue()/72.0);
                // US symbols force a '.' decimal separator, which the Double parsing in
                // validateInput and savePanel needs; a comma form such as "5,00" would fail to
                // parse and be reset to 5.0.
                DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
                mathFormattWidth.setText(df.format(widthDoub.doubleValue()));
            } catch(NumberFormatException evt) {
                mathFormattWidth.setText("");
            }
        }
        
        public void savePanel() {
            // Clamping first means the text parsed below is always a number string written by
            // validateInput.
            validateInput();
            // validate and save the input value as (inches * 72) + 0.5
            // as an integer.
            String mathInputWidthAsText = mathFormattWidth.getText();
            try {
                Double widthDoub = new Double(mathInputWidthAsText);
                // Adding 0.5 before the int cast rounds to the nearest unit: 5.0 inches gives
                // 360.5, stored as 360; 1.39 gives 100.08 + 0.5 = 100.58, stored as 100, which
                // loads back as "1.39"; 1.4 gives 101.3, stored as 101.
                int widthDoubAsInt = (int)(widthDoub.doubleValue() * 72 + 0.50);
                Integer widthInt = new Integer(widthDoubAsInt);
                mathInputWidthAsText = widthInt.toString();
                setOption(this, MATHEMATICS_WIDTH, mathInputWidthAsText);
            } catch(NumberFormatException evt) {
                setOption(this, MATHEMATICS_WIDTH, "");
            }            
        }
        
        public String getSectionName() {
            return SECTION_NAME;
        }
       
    }
}
