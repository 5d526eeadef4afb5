/*
 * Builds one options-dialog page for worksheet input and output display, made of five nested
 * subpanels that each tie a radio-button group or a check box to one string-valued option. The
 * outer constructor takes the subpanels created by the field initializers and places them in a
 * GridBag grid. Each subpanel's loadPanel reads its key through the parent's getOption and selects
 * the matching control. Its savePanel turns the current selection back into a string and passes it
 * to setOption. On load, the three radio groups fall back to their first choice when the stored
 * value is unrecognized.
 */
package com.tallezo.worksheet.command.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Contains the standard options for I/O display: Input Display settings, Output Display settings,
 * Assumed Variables Display, Insert Mode and Replace Output.
 */
public class IODisplayPanel extends OptionsDialogPanel {

    /**
     * Field initializers run after super(parent) returns and before the rest of the constructor
     * body, so all five subpanels exist by the time the layout code below adds them.
     */
    private JPanel inputDisplayPanel = this.registerPanel(new IODisplayPanel.InputDisplayPanel(this));

    private JPanel outputDisplayPanel = this.registerPanel(new IODisplayPanel.OutputDisplayPanel(this));

    private JPanel assumedVariablesPanel = this.registerPanel(new IODisplayPanel.AssumedVariablesPanel(this));

    private JPanel replaceOutputPanel = this.registerPanel(new IODisplayPanel.ReplaceOutputPanel(this));

    private JPanel insertModePanel = this.registerPanel(new IODisplayPanel.InsertModePanel(this));

    public IODisplayPanel(OptionsDialog parent) {
        super(parent);
    	
    	// One constraints object is reused and mutated between add calls, so every setting carries
    	// over until it is changed again. GridBagLayout copies the constraints on each add, so
    	// later edits do not move components that were already placed.
    	GridBagConstraints c = new GridBagConstraints();
    	
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.0;
        // A width of 4 makes the input and output boxes span the full grid width on rows 0 and 1.
        // The two-column groups below take columns 0–1 and 2–3.
        c.gridwidth = 4;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 0, 0);
        this.add(this.inputDisplayPanel, c);
        
        c.gridy = 1;
        this.add(this.outputDisplayPanel, c);
        
        c.gridx = 0;
        c.gridy = 2;
        // The assumed-variables box covers columns 0–1 and rows 2–3, so its three choices sit
        // beside the two stacked check-box panels. Its right inset of 3, plus the left inset of 2
        // on the right column, gives a 5-pixel gap.
        c.gridwidth = 2;
        c.gridheight = 2;
        c.insets = new Insets(0, 0, 0, 3);
        this.add(this.assumedVariablesPanel, c);

        // The width stays 2, carried over from above, so this panel covers columns 2–3 on row 2.
        // Height goes back to 1 so that insert mode can take row 3 directly below it.
        c.gridx = 2;
        c.gridheight = 1;
        c.insets = new Insets(0, 2, 0, 0);
        this.add(this.replaceOutputPanel, c);
        
        c.gridy = 3;
        this.add(this.insertModePanel, c);

        // The glue inherits width 2, height 1, horizontal fill and inset (0,2,0,0). Because it is
        // the only cell with weighty 1.0, it takes all spare vertical space and keeps the option
        // boxes pinned to the top.
        c.gridx = 0;
        c.gridy = 4;
        c.weighty = 1.0;
        this.add(Box.createVerticalGlue(), c);
        this.validate();
        this.setVisible(true);
    }

    /**
     * Maps the "Typeset Input" option, stored as the strings "false" and "true", to a pair of
     * radio buttons.
     */
    private static class InputDisplayPanel extends JPanel implements OptionsPanel {
        private static final String TYPESET_INPUT = "Typeset Input";

        private static final String MAPLE_NOTATION = "false";

        private static final String STANDARDMATH_NOTATION = "true";

        private static final String SECTION_NAME = "Worksheets";

        private JRadioButton mapleNotation;

        private JRadioButton standardMathNotation;

        /**
         * The group allows at most one of the two buttons to be selected, which is why savePanel
         * can treat "not Maple" as Standard Math.
         */
        private ButtonGroup inputDisplayButtonGroup;

        private final IODisplayPanel parent;

        public InputDisplayPanel(IODisplayPanel parent) {
        	this.parent = parent; 
            this.mapleNotation = new JRadioButton("Maple Notation");
            this.standardMathNotation = new JRadioButton("Standard Math Notation");
            this.inputDisplayButtonGroup = new ButtonGroup();
            this.inputDisplayButtonGroup.add(this.mapleNotation);
            this.inputDisplayButtonGroup.add(this.standardMathNotation);

            OptionsDialogPanel.setBorderName("Input Display", this);
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.mapleNotation, gbc);

            gbc.gridy = 1;
            this.add(this.standardMathNotation, gbc);

            this.validate();
        }

        /**
         * Any stored value other than the two known strings, for example "" or "yes", selects
         * Maple Notation. After loading, one button is therefore always chosen.
         */
        public void loadPanel() {
            String q = this.parent.getOption(this, TYPESET_INPUT);

            if (q.equals(MAPLE_NOTATION)) {
                this.mapleNotation.setSelected(true);
            } else if (q.equals(STANDARDMATH_NOTATION)) {
                this.standardMathNotation.setSelected(true);
            } else {
                this.mapleNotation.setSelected(true);
            }

        }

        /**
         * Maple writes "false" and every other state writes "true". This includes the state where
         * neither button is selected, which happens if savePanel runs before loadPanel, because
         * new radio buttons start unselected.
         */
        public void savePanel() {
            String q;

            if (this.mapleNotation.isSelected()) {
                q = MAPLE_NOTATION;
            } else {
                q = STANDARDMATH_NOTATION;
            }
            this.parent.setOption(this, TYPESET_INPUT, q);

        }


        /**
         * Reports the section this panel's key belongs to. All five subpanels in this page return
         * the same "Worksheets" name.
         */
        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Maps the "PrettyPrint" option to four radio buttons, stored as "0" to "3" in the order the
     * buttons are listed.
     */
    private static class OutputDisplayPanel extends JPanel implements OptionsPanel {
        private static final String PRETTY_PRINT = "PrettyPrint";

        private static final String MAPLE_NOTATION = "0";

        private static final String CHARACTER_NOTATION = "1";

        private static final String TYPESET_NOTATION = "2";

        private static final String STANDARDMATH_NOTATION = "3";

        private static final String SECTION_NAME = "Worksheets";

        private JRadioButton mapleNotation;

        private JRadioButton characterNotation;

        private JRadioButton typesetNotation;        
        
        private JRadioButton standardMathNotation;

        private ButtonGroup outputDisplayButtonGroup;

        private final IODisplayPanel parent;

        public OutputDisplayPanel(IODisplayPanel parent) {
        	this.parent = parent; 
            this.mapleNotation = new JRadioButton("Maple Notation");
            this.characterNotation = new JRadioButton("Character Notation");
            this.typesetNotation = new JRadioButton("Typeset Notation");
            this.standardMathNotation = new JRadioButton("Standard Math Notation");
            this.outputDisplayButtonGroup = new ButtonGroup();
            this.outputDisplayButtonGroup.add(this.mapleNotation);
            this.outputDisplayButtonGroup.add(this.characterNotation);
            this.outputDisplayButtonGroup.add(this.typesetNotation);
            this.outputDisplayButtonGroup.add(this.standardMathNotation);

            OptionsDialogPanel.setBorderName("Output Display", this);
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.mapleNotation, gbc);

            gbc.gridy = 1;
            this.add(this.characterNotation, gbc);

            gbc.gridy = 2;
            this.add(this.typesetNotation, gbc);

            gbc.gridy = 3;
            this.add(this.standardMathNotation, gbc);

            this.validate();
        }

        /**
         * For example, "2" selects Typeset Notation, while "4" or any non-digit value falls back
         * to Maple Notation.
         */
        public void loadPanel() {
            String q = this.parent.getOption(this, PRETTY_PRINT);

            if (q.equals(MAPLE_NOTATION)) {
                this.mapleNotation.setSelected(true);
            } else if (q.equals(CHARACTER_NOTATION)) {
                this.characterNotation.setSelected(true);
            } else if (q.equals(TYPESET_NOTATION)) {
                this.typesetNotation.setSelected(true);
            } else if (q.equals(STANDARDMATH_NOTATION)) {
                this.standardMathNotation.setSelected(true);
            } else {
                this.mapleNotation.setSelected(true);
            }

        }

        /**
         * The first three buttons are tested in order and Standard Math is the final else branch.
         * If nothing is selected, the saved value is therefore "3".
         */
        public void savePanel() {
            String q;

            if (this.mapleNotation.isSelected()) {
                q = MAPLE_NOTATION;
            } else if (this.characterNotation.isSelected()) {
                q = CHARACTER_NOTATION;
            } else if (this.typesetNotation.isSelected()) {
                q = TYPESET_NOTATION;
            } else {
                q = STANDARDMATH_NOTATION;
            }
            this.parent.setOption(this, PRETTY_PRINT, q);

        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Maps the "ShowAssumed" option to three radio buttons, stored as "0" for no annotation, "1"
     * for trailing tildes and "2" for phrase.
     */
    private static class AssumedVariablesPanel extends JPanel implements OptionsPanel {

        private static final String SHOW_ASSUMED = "ShowAssumed";

        private static final String NO_ANNOTATION = "0";

        private static final String TRAILING_TILDES = "1";

        private static final String PHRASE = "2";

        private static final String SECTION_NAME = "Worksheets";

        private JRadioButton noAnnotation;

        private JRadioButton trailingTildes;

        private JRadioButton phrase;

        private ButtonGroup assumedVariablesButtonGroup;

        private final IODisplayPanel parent;

        public AssumedVariablesPanel(IODisplayPanel parent) {
        	this.parent = parent; 
            this.noAnnotation = new JRadioButton("No Annotation");
            this.trailingTildes = new JRadioButton("Trailing Tildes");
            this.phrase = new JRadioButton("Phrase");
            this.assumedVariablesButtonGroup = new ButtonGroup();
            this.assumedVariablesButtonGroup.add(this.noAnnotation);
            this.assumedVariablesButtonGroup.add(this.trailingTildes);
            this.assumedVariablesButtonGroup.add(this.phrase);

            OptionsDialogPanel.setBorderName("Assumed Variables", this);
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.noAnnotation, gbc);

            gbc.gridy = 1;
            this.add(this.trailingTildes, gbc);

            gbc.gridy = 2;
            this.add(this.phrase, gbc);

            this.validate();
        }

        /**
         * For example, "1" selects Trailing Tildes. An unknown value such as "3" falls back to No
         * Annotation.
         */
        public void loadPanel() {
            String q = this.parent.getOption(this, SHOW_ASSUMED);

            if (q.equals(NO_ANNOTATION)) {
                this.noAnnotation.setSelected(true);
            } else if (q.equals(TRAILING_TILDES)) {
                this.trailingTildes.setSelected(true);
            } else if (q.equals(PHRASE)) {
                this.phrase.setSelected(true);
            } else {
                this.noAnnotation.setSelected(true);
            }

        }

        /**
         * Phrase is the else branch, so a group with no selection saves "2".
         */
        public void savePanel() {
            String q;

            if (this.noAnnotation.isSelected()) {
                q = NO_ANNOTATION;
            } else if (this.trailingTildes.isSelected()) {
                q = TRAILING_TILDES;
            } else {
                q = PHRASE;
            }
            this.parent.setOption(this, SHOW_ASSUMED, q);
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Maps the boolean "ReplaceOutput" option to a single check box, stored as the literal strings
     * "true" and "false".
     */
    private static class ReplaceOutputPanel extends JPanel implements OptionsPanel {

        private static final String REPLACE_OUTPUT = "ReplaceOutput";

        private static final String SECTION_NAME = "Worksheets";

        private JCheckBox replaceOutput;

        private final IODisplayPanel parent;

        public ReplaceOutputPanel(IODisplayPanel parent) {
        	this.parent = parent;
            this.replaceOutput = new JCheckBox("Replace Output");

            OptionsDialogPanel.setBorderName("Replace Output", this);
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.replaceOutput, gbc);

            this.validate();
        }

        public void loadPanel() {
            // The box is checked only when the stored text equals "true" exactly. Because equals
            // is case-sensitive, "TRUE" or "1" leave it unchecked.
            this.replaceOutput.setSelected(this.parent.getOption(this, REPLACE_OUTPUT).equals("true"));
        }

        public void savePanel() {
            // Writing the same literals that loadPanel compares against means a save followed by a
            // load reproduces the box state.
            this.parent.setOption(this, REPLACE_OUTPUT, (this.replaceOutput.isSelected()) ? "true" : "false");
        }

        public String getSectionName() {
            return SECTION_NAME;
        }

    }

    /**
     * Same pattern as the replace-output panel, applied to the "InsertMode" key.
     */
    private static class InsertModePanel extends JPanel implements OptionsPanel {

        private static final String INSERT_MODE = "InsertMode";

        private static final String SECTION_NAME = "Worksheets";

        private JCheckBox insertMode;

        private final IODisplayPanel parent;

        public InsertModePanel(IODisplayPanel parent) {
        	this.parent = parent;
            this.insertMode = new JCheckBox("Insert Mode");

            OptionsDialogPanel.setBorderName("Insert Mode", this);
            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints gbc = new GridBagConstraints();
            this.setLayout(layout);

            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.insets = new Insets(0, 5, 2, 0);
            this.add(this.insertMode, gbc);

            this.validate();
        }

        public void loadPanel() {
            // Only the exact string "true" checks the box; every other stored value leaves it
            // unchecked.
            this.insertMode.setSelected(this.parent.getOption(this, INSERT_MODE).equals("true"));
        }

        public void savePanel() {
            // Saves "true" or "false" in lowercase, so the value round-trips through loadPanel
            // unchanged.
            this.parent.setOption(this, INSERT_MODE, (this.insertMode.isSelected()) ? "true" : "false");
        }

        public String getSectionName() {
            return SECTION_NAME;
        }

    }
}
