/*
 * Builds the plotting page of the options dialog from three bordered sub-panels stacked top to
 * bottom: plot display mode, 2-D legend display and print quality. Each sub-panel implements
 * OptionsPanel. Its loadPanel turns a stored option string into a widget state, and its savePanel
 * writes the widget state back as a string, both through the enclosing panel's getOption and
 * setOption. Each sub-panel also names the section its key belongs to: display and legends use
 * "Worksheets", while print quality uses "Options".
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

public class PlottingPanel extends OptionsDialogPanel {
    /**
     * Field initializers run after super(parent) returns and before the constructor body, so these
     * sub-panels, whose own initializers read parent to build widgets, exist before the layout
     * code adds them.
     */
    private JPanel plotDisplayPanel = this.registerPanel(new PlotDisplayPanel());
    private JPanel displayLegendsPanel = this.registerPanel(new DisplayLegendsPanel());
    private JPanel printQualityPanel = this.registerPanel(new PrintQualityPanel());

    public PlottingPanel(OptionsDialog parent) {
        super(parent);

        // One constraints object is reused for every row; GridBagLayout copies the constraints on
        // each add, so later changes to gridy or weighty affect only later adds.
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 0, 0);

        this.add(this.plotDisplayPanel, c);
        c.gridy = 1;
        this.add(this.displayLegendsPanel, c);
        c.gridy = 2;
        this.add(this.printQualityPanel, c);
        c.gridy = 3;
        // The glue in row 3 is the only cell with vertical weight, so spare height goes to it and
        // the three panels stay packed against the top.
        c.weighty = 1;
        this.add(Box.createVerticalGlue(), c);

        this.validate();
        this.setVisible(true);
    }

    /**
     * The ButtonGroup keeps at most one of the Inline and Window radio buttons selected.
     */
    private class PlotDisplayPanel extends JPanel implements OptionsPanel {
        private static final String PLOT_DEVICE = "PlotDevice";
        private static final String INLINE = "inline";
        private static final String WINDOW = "window";
        private static final String SECTION_NAME = "Worksheets";
        private JRadioButton inline = PlottingPanel.this.parent.createRadioButton("Inline");
        private JRadioButton window = PlottingPanel.this.parent.createRadioButton("Window");
        private ButtonGroup plotDisplayButtonGroup = new ButtonGroup();

        private PlotDisplayPanel() {
            super();
            this.plotDisplayButtonGroup.add(this.inline);
            this.plotDisplayButtonGroup.add(this.window);

            OptionsDialogPanel.setBorderName("Plot_Display", this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            this.setLayout(layout);

            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 5, 2, 0);
            this.add(this.inline, c);
            c.gridy = 1;
            this.add(this.window, c);

            this.validate();
        }

        public void loadPanel() {
            String device = PlottingPanel.this.getOption(this, PLOT_DEVICE);
            // Only "window" selects Window; "inline" and any other stored value, for example
            // "popup", select Inline.
            if (device.equals(INLINE))
                this.inline.setSelected(true);
            else if (device.equals(WINDOW))
                this.window.setSelected(true);
            else
                this.inline.setSelected(true);
        }

        public void savePanel() {
            String device = null;
            // Only Inline is tested, so "window" is written whenever Inline is unselected,
            // including when neither button has been selected yet.
            if (this.inline.isSelected())
                device = INLINE;
            else
                device = WINDOW;
            PlottingPanel.this.setOption(this, PLOT_DEVICE, device);
        }

        public String getSectionName() {
            return SECTION_NAME;
        }

    }

    /**
     * A single check box for whether 2-D plots show legends.
     */
    private class DisplayLegendsPanel extends JPanel implements OptionsPanel {
        private static final String DISPLAY_2D_LEGENDS = "Display 2-D Legends";
        private static final String SECTION_NAME = "Worksheets";
        private JCheckBox display2DLegends = PlottingPanel.this.parent.createCheckBox("Display_2D_Legends");

        private DisplayLegendsPanel() {
            super();

            OptionsDialogPanel.setBorderName("Display_Legends", this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            this.setLayout(layout);

            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 1;
            c.weighty = 1;
            c.anchor = GridBagConstraints.WEST;
            c.insets = new Insets(0, 5, 2, 0);
            this.add(this.display2DLegends, c);

            this.validate();
        }

        public void loadPanel() {
            // Only the exact string "true" checks the box; "TRUE" or "yes" leave it unchecked,
            // since equals is case-sensitive.
            this.display2DLegends.setSelected(PlottingPanel.this.getOption(this, DISPLAY_2D_LEGENDS).equals("true"));
        }

        public void savePanel() {
            // Writes the lowercase "true" or "false" that loadPanel recognises, so a save followed
            // by a load gives back the same state.
            PlottingPanel.this.setOption(this, DISPLAY_2D_LEGENDS, this.display2DLegends.isSelected() ? "true" : "false");
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }

    /**
     * Stores plot print resolution as a DPI string: Draft 100, Normal 200, High 300.
     */
    private class PrintQualityPanel extends JPanel implements OptionsPanel {
        private static final String PLOT_PRINTER_DPI = "Plot Printer DPI";
        private static final String DRAFT_PRINTQUALITY = "100";
        private static final String NORMAL_PRINTQUALITY = "200";
        private static final String HIGH_PRINTQUALITY = "300";
        private static final String SECTION_NAME = "Options";

        private JRadioButton highPrintQ = PlottingPanel.this.parent.createRadioButton("High");
        private JRadioButton normalPrintQ = PlottingPanel.this.parent.createRadioButton("Normal");
        private JRadioButton draftPrintQ = PlottingPanel.this.parent.createRadioButton("Draft");
        private ButtonGroup printQualityButtonGroup = new ButtonGroup();

        private PrintQualityPanel() {
            super();

            this.printQualityButtonGroup.add(this.highPrintQ);
            this.printQualityButtonGroup.add(this.normalPrintQ);
            this.printQualityButtonGroup.add(this.draftPrintQ);

            OptionsDialogPanel.setBorderName("Print_Quality", this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            this.setLayout(layout);

            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0.33;
            c.weighty = 1;
            c.gridwidth = 1;
            c.anchor = GridBagConstraints.NORTHWEST;
            c.fill = GridBagConstraints.NONE;
            c.insets = new Insets(0, 5, 2, 0);
            this.add(this.highPrintQ, c);
            c.gridy = 1;
            this.add(this.normalPrintQ, c);
            c.gridy = 2;
            this.add(this.draftPrintQ, c);

            this.validate();
        }

        public void loadPanel() {
            String qual = PlottingPanel.this.getOption(this, PrintQualityPanel.PLOT_PRINTER_DPI);
            // A value matching none of the three constants, for example "150", falls back to
            // Normal rather than the nearest level.
            if (qual.equals(PrintQualityPanel.HIGH_PRINTQUALITY)) {
                this.highPrintQ.setSelected(true);
            } else if (qual.equals(PrintQualityPanel.NORMAL_PRINTQUALITY)) {
                this.normalPrintQ.setSelected(true);
            } else if (qual.equals(PrintQualityPanel.DRAFT_PRINTQUALITY)) {
                this.draftPrintQ.setSelected(true);
            } else {
                this.normalPrintQ.setSelected(true);
            }
        }

        public void savePanel() {
            String qual = null;
            // High is tested first, then Draft; Normal is the default branch, so it is also
            // written when no button is selected.
            if (this.highPrintQ.isSelected()) {
                qual = PrintQualityPanel.HIGH_PRINTQUALITY;
            } else if (this.draftPrintQ.isSelected()) {
                qual = PrintQualityPanel.DRAFT_PRINTQUALITY;
            } else {
                qual = PrintQualityPanel.NORMAL_PRINTQUALITY;
            }

            PlottingPanel.this.setOption(this, PrintQualityPanel.PLOT_PRINTER_DPI, qual);
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }
}
