/*
 * Builds an options page of five bordered sub-panels, each of which edits one stored preference
 * string, and every one reports the section name Worksheets. The constructor places them on a
 * grid: two full-width boxes on top, then the assumed-variables box on the left beside the
 * replace-output and insert-mode boxes stacked on the right. Each sub-panel implements
 * OptionsPanel: loadPanel reads its key with getOption and selects the matching control, and
 * savePanel turns the control state back into a string for setOption. Radio choices are stored as
 * short codes ("0" to "3", or "false"/"true") and check boxes as "true"/"false"; unrecognized
 * stored values select the first radio button or leave the box unchecked.
 */
package com.tallezo.maplets.elements.tool.options;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class IODisplayPanel extends OptionsDialogPanel {

    /**
     * Field initializers run after super(parent) returns and before the constructor body, so every
     * sub-panel is built and registered before the layout code below adds it.
     */
    private JPanel inputDisplayPanel = registerPanel(new InputDisplayPanel());
    private JPanel outputDisplayPanel = registerPanel(new OutputDisplayPanel());
    private JPanel assumedVariablesPanel = registerPanel(new AssumedVariablesPanel());
    private JPanel replaceOutputPanel = registerPanel(new ReplaceOutputPanel());
    private JPanel insertModePanel = registerPanel(new InsertModePanel());

    public IODisplayPanel(OptionsDialog parent) {

        super(parent);

        // One constraints object is reused for every add, and fields that are not reset carry
        // over, so fill HORIZONTAL and weightx 1 apply to all five boxes and to the glue.
        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        // Four columns let the two full-width rows span both halves that rows 2 and 3 split into
        // columns 0-1 and 2-3.
        constraints.gridwidth = 4;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(0, 0, 0, 0);



        add(inputDisplayPanel, constraints);

        constraints.gridy = 1;

        add(outputDisplayPanel, constraints);


        constraints.gridx = 0;
        constraints.gridy = 2;
        // The assumed-variables box takes columns 0-1 and rows 2-3, so it stands beside both
        // right-hand boxes at once.
        constraints.gridwidth = 2;
        constraints.gridheight = 2;
        // Right inset 3 here plus left inset 2 on the right-hand boxes gives a 5-pixel gap between
        // the two columns.
        constraints.insets = new Insets(0, 0, 0, 3);

        add(assumedVariablesPanel, constraints);


        // gridwidth stays 2 from above, so the right-hand boxes occupy columns 2-3; gridheight is
        // reset to 1 so each takes a single row.
        constraints.gridx = 2;
        constraints.gridheight = 1;
        constraints.insets = new Insets(0, 2, 0, 0);

        add(replaceOutputPanel, constraints);


        // Only gridy changes, so insert mode sits directly under replace output with the same
        // width and insets.
        constraints.gridy = 3;

        add(insertModePanel, constraints);


        constraints.gridx = 0;
        constraints.gridy = 4;
        // The glue is the only component with vertical weight, so spare height goes to row 4 and
        // the boxes stay packed at the top.
        constraints.weighty = 1;

        add(Box.createVerticalGlue(), constraints);


        validate();
        setVisible(true);
    }

    /**
     * Edits the PrettyPrint key as one of four codes, "0" to "3", one per radio button.
     */
    private class OutputDisplayPanel extends JPanel implements OptionsPanel {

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

        private OutputDisplayPanel() {

            mapleNotation = parent.createRadioButton("Maple_Notation");
            characterNotation = parent.createRadioButton("Character_Notation");
            typesetNotation = parent.createRadioButton("Typeset_Notation");
            standardMathNotation = parent
                    .createRadioButton("Standard_Math_Notation");

            // The ButtonGroup makes the four buttons mutually exclusive, so savePanel can decide
            // by checking isSelected on each in turn.
            outputDisplayButtonGroup = new ButtonGroup();
            outputDisplayButtonGroup.add(mapleNotation);
            outputDisplayButtonGroup.add(characterNotation);
            outputDisplayButtonGroup.add(typesetNotation);
            outputDisplayButtonGroup.add(standardMathNotation);

            // Build panel
            OptionsDialogPanel.setBorderName("Output_Display", this);
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints constraint = new GridBagConstraints();
            this.setLayout(gbl);

            // Each button gets its own row in a single column; weighty 1 on every row spreads them
            // evenly if the box is taller than needed.
            constraint.gridx = 0;
            constraint.gridy = 0;
            constraint.weightx = 1;
            constraint.weighty = 1;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(0, 5, 2, 0);
            this.add(mapleNotation, constraint);

            constraint.gridy = 1;
            this.add(characterNotation, constraint);

            constraint.gridy = 2;
            this.add(typesetNotation, constraint);

            constraint.gridy = 3;
            this.add(standardMathNotation, constraint);

            this.validate();
        }

        @Override
        public void loadPanel() {
            // Load main preference
            String value = getOption(this, PRETTY_PRINT);
            // Exact string match: a stored "2" selects typesetNotation, while anything
            // unrecognized, such as "4", falls back to mapleNotation, so one button is always
            // selected after loading.
            if (value.equals(MAPLE_NOTATION)) {
                mapleNotation.setSelected(true);
            } else if (value.equals(CHARACTER_NOTATION)) {
                characterNotation.setSelected(true);
            } else if (value.equals(TYPESET_NOTATION)) {
                typesetNotation.setSelected(true);
            } else if (value.equals(STANDARDMATH_NOTATION)) {
                standardMathNotation.setSelected(true);
            } else {
                mapleNotation.setSelected(true);
            }
        }

        @Override
        public void savePanel() {
            // The branch order mirrors loadPanel; the final else stands for standardMathNotation,
            // the only choice left once loadPanel has selected a button.
            String preferenceValue = null;
            if (mapleNotation.isSelected()) {
                preferenceValue = MAPLE_NOTATION;
            } else if (characterNotation.isSelected()) {
                preferenceValue = CHARACTER_NOTATION;
            } else if (typesetNotation.isSelected()) {
                preferenceValue = TYPESET_NOTATION;
            } else {
                preferenceValue = STANDARDMATH_NOTATION;
            }

            setOption(this, PRETTY_PRINT, preferenceValue);
        }

        @Override
        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Edits the ShowAssumed key as "0", "1" or "2" for noAnnotation, trailingTildes or phrase.
     */
    private class AssumedVariablesPanel extends JPanel implements OptionsPanel {

        private static final String SHOW_ASSUMED = "ShowAssumed";
        private static final String NO_ANNOTATION = "0";
        private static final String TRAILING_TILDES = "1";
        private static final String PHRASE = "2";
        private static final String SECTION_NAME = "Worksheets";

        private JRadioButton noAnnotation;
        private JRadioButton trailingTildes;
        private JRadioButton phrase;

        private ButtonGroup assumedVariablesButtonGroup;

        private AssumedVariablesPanel() {
            noAnnotation = parent.createRadioButton("No_Annotation");
            trailingTildes = parent.createRadioButton("Trailing_Tildes");
            phrase = parent.createRadioButton("Phrase");

            assumedVariablesButtonGroup = new ButtonGroup();
            assumedVariablesButtonGroup.add(noAnnotation);
            assumedVariablesButtonGroup.add(trailingTildes);
            assumedVariablesButtonGroup.add(phrase);

            // Build panel
            OptionsDialogPanel.setBorderName("Assumed_Variables", this);
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints constraint = new GridBagConstraints();
            this.setLayout(gbl);

            constraint.gridx = 0;
            constraint.gridy = 0;
            constraint.weightx = 1;
            constraint.weighty = 1;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(0, 5, 2, 0);
            this.add(noAnnotation, constraint);

            constraint.gridy = 1;
            this.add(trailingTildes, constraint);

            constraint.gridy = 2;
            this.add(phrase, constraint);

            this.validate();
        }

        @Override
        public void loadPanel() {
            // Load main preference
            String value = getOption(this, SHOW_ASSUMED);
            // Unrecognized values, for example "5", select noAnnotation, the same first-button
            // fallback as the output panel.
            if (value.equals(NO_ANNOTATION)) {
                noAnnotation.setSelected(true);
            } else if (value.equals(TRAILING_TILDES)) {
                trailingTildes.setSelected(true);
            } else if (value.equals(PHRASE)) {
                phrase.setSelected(true);
            } else {
                noAnnotation.setSelected(true);
            }

        }

        @Override
        public void savePanel() {
            // With the group holding one selection after loadPanel, reaching the else branch means
            // phrase is selected and "2" is written.
            String prefValue = null;
            if (noAnnotation.isSelected()) {
                prefValue = NO_ANNOTATION;
            } else if (trailingTildes.isSelected()) {
                prefValue = TRAILING_TILDES;
            } else {
                prefValue = PHRASE;
            }

            setOption(this, SHOW_ASSUMED, prefValue);
        }

        @Override
        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Edits the Typeset Input key as a boolean string: mapleNotation is stored as "false" and
     * standardMathNotation as "true".
     */
    private class InputDisplayPanel extends JPanel implements OptionsPanel {

        private static final String TYPESET_INPUT = "Typeset Input";
        private static final String MAPLE_NOTATION = "false";
        private static final String STANDARDMATH_NOTATION = "true";
        private static final String SECTION_NAME = "Worksheets";

        private JRadioButton mapleNotation;
        private JRadioButton standardMathNotation;

        private ButtonGroup inputDisplayButtonGroup;

        private InputDisplayPanel() {

            mapleNotation = parent.createRadioButton("Maple_Notation");
            standardMathNotation = parent
                    .createRadioButton("Standard_Math_Notation");

            inputDisplayButtonGroup = new ButtonGroup();
            inputDisplayButtonGroup.add(mapleNotation);
            inputDisplayButtonGroup.add(standardMathNotation);

            // Build panel
            OptionsDialogPanel.setBorderName("Input_Display", this);
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints constraint = new GridBagConstraints();
            this.setLayout(gbl);

            constraint.gridx = 0;
            constraint.gridy = 0;
            constraint.weightx = 1;
            constraint.weighty = 1;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(0, 5, 2, 0);
            this.add(mapleNotation, constraint);

            constraint.gridy = 1;
            this.add(standardMathNotation, constraint);

            this.validate();
        }

        @Override
        public void loadPanel() {
            // Load main preference
            String helpDefaultSetting = getOption(this, TYPESET_INPUT);

            // The comparison is case-sensitive, so "True" is not recognized and selects
            // mapleNotation like any other unknown value.
            if (helpDefaultSetting.equals(MAPLE_NOTATION)) {
                mapleNotation.setSelected(true);
            } else if (helpDefaultSetting.equals(STANDARDMATH_NOTATION)) {
                standardMathNotation.setSelected(true);
            } else {
                mapleNotation.setSelected(true);
            }
        }

        @Override
        public void savePanel() {
            String preferenceValue = null;
            // Only two buttons share the group, so anything other than mapleNotation means
            // standard math and "true" is written.
            if (mapleNotation.isSelected()) {
                preferenceValue = MAPLE_NOTATION;
            } else {
                preferenceValue = STANDARDMATH_NOTATION;
            }

            setOption(this, TYPESET_INPUT, preferenceValue);
        }

        @Override
        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Binds one check box to the ReplaceOutput key, written as the literal strings "true" and
     * "false".
     */
    private class ReplaceOutputPanel extends JPanel implements OptionsPanel {

        private static final String REPLACE_OUTPUT = "ReplaceOutput";
        private static final String SECTION_NAME = "Worksheets";

        private JCheckBox replaceOutput;

        private ReplaceOutputPanel() {

            replaceOutput = parent.createCheckBox("Replace_Output");

            // Build panel
            OptionsDialogPanel.setBorderName("Replace_Output", this);
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints constraint = new GridBagConstraints();
            this.setLayout(gbl);

            constraint.gridx = 0;
            constraint.gridy = 0;
            constraint.weightx = 1;
            constraint.weighty = 1;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(0, 5, 2, 0);
            this.add(replaceOutput, constraint);

            this.validate();
        }

        /**
         * Only the exact string "true" checks the box; "TRUE", "1" or any other value leaves it
         * unchecked.
         */
        public void loadPanel() {
            // Load main preference
            boolean replaceOutputBool = getOption(this, REPLACE_OUTPUT).equals(
                    "true") ? true : false;

            replaceOutput.setSelected(replaceOutputBool);
        }

        public void savePanel() {
            // Writes lower-case "true"/"false", the only form loadPanel recognizes as checked, so
            // a save followed by a load restores the same state.
            setOption(this, REPLACE_OUTPUT, replaceOutput.isSelected() ? "true"
                    : "false");
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Same pattern as ReplaceOutputPanel, bound to the InsertMode key instead.
     */
    private class InsertModePanel extends JPanel implements OptionsPanel {

        private static final String INSERT_MODE = "InsertMode";
        private static final String SECTION_NAME = "Worksheets";

        private JCheckBox insertMode;

        private InsertModePanel() {

            insertMode = parent.createCheckBox("Insert_Mode");

            // Build panel
            OptionsDialogPanel.setBorderName("Insert_Mode", this);
            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints constraint = new GridBagConstraints();
            this.setLayout(gbl);

            constraint.gridx = 0;
            constraint.gridy = 0;
            constraint.weightx = 1;
            constraint.weighty = 1;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(0, 5, 2, 0);
            this.add(insertMode, constraint);

            this.validate();
        }

        /**
         * Only "true" checks the box; the local variable shares its name with ReplaceOutputPanel,
         * but the value read here is InsertMode.
         */
        public void loadPanel() {
            // Load main preference
            boolean replaceOutputBool = getOption(this, INSERT_MODE).equals(
                    "true") ? true : false;

            insertMode.setSelected(replaceOutputBool);
        }

        public void savePanel() {
            setOption(this, INSERT_MODE, insertMode.isSelected() ? "true"
                    : "false");
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }
}
