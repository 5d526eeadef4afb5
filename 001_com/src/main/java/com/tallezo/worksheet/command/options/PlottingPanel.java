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
 *  This panel of the options dialog centers on
 *  the tasks associated with plottings.
 *
 */
public class PlottingPanel extends OptionsDialogPanel {

    //construct subPanels
    private JPanel plotDisplayPanel = registerPanel(new PlotDisplayPanel(this));
    /**
     * Registration order (plot display, then legends, then print quality) is also the load and
     * save order.
     */
    private JPanel displayLegendsPanel = registerPanel(new DisplayLegendsPanel(this));
    private JPanel printQualityPanel = registerPanel(new PrintQualityPanel(this));

    /**
     * Constructor for PlottingPanel class
     * @param parent A reference to the parent dialog panel
     */
    public PlottingPanel(OptionsDialog parent) {
        // super(parent) runs before the field initializers above. Those initializers need the
        // parent dialog and the panels vector that super sets up.
        super(parent);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1;
        gridBagConstraints.weighty = 0;
        gridBagConstraints.gridwidth = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 0);

        //Plotting panel
        add(this.plotDisplayPanel,gridBagConstraints);
        gridBagConstraints.gridy = 1;

        //Display 2D Legends panel
        add(this.displayLegendsPanel,gridBagConstraints);
        gridBagConstraints.gridy = 2;

        //Print Quality panel
        add(this.printQualityPanel,gridBagConstraints);
        gridBagConstraints.gridy = 3;
        // The glue row takes all the extra height, which keeps the three sub-panels at the top of
        // the tab.
        gridBagConstraints.weighty = 1;

        add(Box.createVerticalGlue(), gridBagConstraints);
        validate();
        this.setVisible(true);
    }

    /**
     * This private inner class defines a panel for setting plotting options in the
     * options dialog.
     *
     */
    private static class PlotDisplayPanel extends JPanel implements OptionsPanel{
        private static final String PLOT_DEVICE = "PlotDevice";
        private static final String INLINE = "inline";
        private static final String WINDOW = "window";
        /**
         * Shares the "Worksheets" section with DisplayLegendsPanel, so both store their options
         * under one header in the file.
         */
        private static final String SECTION_NAME = "Worksheets";
        private JRadioButton inline;
        private JRadioButton window;
        private ButtonGroup plotDisplayButtonGroup;
        private final PlottingPanel plottingPanel;

        /**
         * Constructor for PlotDisplayPanel class
         * @param parentPanel A reference to the overall plotting panel
         */
        public PlotDisplayPanel(PlottingPanel parentPanel) {
            this.plottingPanel = parentPanel;
            inline = new JRadioButton("Inline ");
            window = new JRadioButton("Window ");
            plotDisplayButtonGroup = new ButtonGroup();
            plotDisplayButtonGroup.add(inline);
            plotDisplayButtonGroup.add(window);
            OptionsDialogPanel.setBorderName("Plot Display",this);

            GridBagLayout gridBagLayout = new GridBagLayout();
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            //This constraint is added two times
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.weighty = 1;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(0, 5, 2, 0);

            this.setLayout(gridBagLayout);
            this.add(inline, gridBagConstraints);
            gridBagConstraints.gridy = 1;
            this.add(window, gridBagConstraints);
            this.validate();
        }

        /**
         * Default load method for this panel
         */
        public void loadPanel(){
            String plotDevice = plottingPanel.getOption(this, PLOT_DEVICE);

            // The comparison is case-sensitive. A missing or unknown value, including "" for an
            // unset option, selects Inline.
            if (plotDevice.equals(INLINE)){ //inline
                inline.setSelected(true);
            }else if ((plotDevice).equals(WINDOW)) {//window
                window.setSelected(true);
            }else { //default
                inline.setSelected(true);
            }
        }

        /**
         * Default save method for this panel
         */
        public void savePanel() {
            String plotDevice = null;
            // Anything other than Inline is saved as "window". An unknown file value loads as
            // Inline, so it is rewritten as "inline" after a load and save.
            if (inline.isSelected()){//append "inline"
                plotDevice = INLINE;
            }else{ // "window"
                plotDevice = WINDOW;
            }
            // This literal must match PLOT_DEVICE, or the value is saved under a different key
            // than the one loaded.
            plottingPanel.setOption(this, "PlotDevice", plotDevice);
        }

        /**
         * Returns section header
         * @return The name of the section
         */
        public String getSectionName(){
            return SECTION_NAME;
        }
    }

    /**
     * This private inner class defines a panel for set printing options in the
     * options dialog.
     *
     */
    private static  class PrintQualityPanel extends JPanel implements OptionsPanel{
        /**
         * Values are DPI strings compared exactly: "300" is High, "200" Normal and "100" Draft.
         * Any other value, including a missing one, shows Normal and is saved back as "200".
         */
        private static final String PLOT_PRINTER_DPI = "Plot Printer DPI";
        private static final String DRAFT_PRINTQUALITY  = "100";
        private static final String NORMAL_PRINTQUALITY = "200";
        private static final String HIGH_PRINTQUALITY   = "300";
        /**
         * Stored in the "Options" section, not the "Worksheets" section used by the other two
         * plotting sub-panels.
         */
        private static final String SECTION_NAME = "Options";

        private JRadioButton highPrintQ;
        private JRadioButton normalPrintQ;
        private JRadioButton draftPrintQ;
        private ButtonGroup printQualityButtonGroup;
        private final PlottingPanel plottingPanel;

        /**
         * Constructor for PrintQualityPanel class
         * @param parentPanel A reference to the overall plotting panel
         */
        public PrintQualityPanel(PlottingPanel parentPanel){
            this.plottingPanel = parentPanel;
            highPrintQ = new JRadioButton("High");
            normalPrintQ = new JRadioButton("Normal");
            draftPrintQ = new JRadioButton("Draft");
            printQualityButtonGroup = new ButtonGroup();
            printQualityButtonGroup.add(highPrintQ);
            printQualityButtonGroup.add(normalPrintQ);
            printQualityButtonGroup.add(draftPrintQ);
            OptionsDialogPanel.setBorderName("Print Quality",this);

            GridBagLayout gridBagLayout = new GridBagLayout();
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            // This constraint is added three times
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = .33;
            gridBagConstraints.weighty = 1;
            gridBagConstraints.gridwidth = 1;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.fill = GridBagConstraints.NONE;
            gridBagConstraints.insets = new Insets(0, 5, 2, 0);

            this.setLayout(gridBagLayout);
            this.add(highPrintQ, gridBagConstraints);
            gridBagConstraints.gridy = 1;
            this.add(normalPrintQ, gridBagConstraints);
            gridBagConstraints.gridy = 2;
            this.add(draftPrintQ, gridBagConstraints);
            this.validate();
        }

         /**
          * Default load method for this panel
          */
        public void loadPanel() {
            String printQuality = plottingPanel.getOption(this, PLOT_PRINTER_DPI);

            if (printQuality.equals(HIGH_PRINTQUALITY)) {// High quality
                highPrintQ.setSelected(true);
            } else if (printQuality.equals(NORMAL_PRINTQUALITY)) { //Normal quality
                normalPrintQ.setSelected(true);
            } else if(printQuality.equals(DRAFT_PRINTQUALITY)){ // Draft quality
                draftPrintQ.setSelected(true);
            } else {// default to Normal print quality
                normalPrintQ.setSelected(true);
            }
        }

        /**
         * Default save method for this panel
         */
        public void savePanel() {
            String printQuality;

            if (highPrintQ.isSelected()) {
                printQuality = HIGH_PRINTQUALITY;
            } else if (draftPrintQ.isSelected()) {
                printQuality = DRAFT_PRINTQUALITY;
            } else {
                printQuality = NORMAL_PRINTQUALITY;
            }

            // This literal must match PLOT_PRINTER_DPI, or the value is saved under a different
            // key than the one loaded.
            plottingPanel.setOption( this, "Plot Printer DPI", printQuality );
        }

        /**
         * Returns section header
         * @return The name of the section
         */
        public String getSectionName(){
            return SECTION_NAME;
        }
    }

    /**
     * This static private class defines a panel for set legends display options in the
     * options dialog.
     *
     */
    private static class DisplayLegendsPanel extends JPanel implements OptionsPanel{

        /**
         * The checkbox label doubles as the option key, so changing this text changes which key is
         * read and written.
         */
        private static final String DISPLAY_2D_LEGENDS  = "Display 2-D Legends";
        private static final String SECTION_NAME = "Worksheets";
        private JCheckBox display2DLegends;
        private final PlottingPanel plottingPanel;

        /**
         *
         * Constructor for DisplayLegendsPanel class.
         * @param parentPanel A reference to the overall plotting panel
         */
        public DisplayLegendsPanel(PlottingPanel parentPanel){
            this.plottingPanel = parentPanel;
            display2DLegends = new JCheckBox(DISPLAY_2D_LEGENDS);
            OptionsDialogPanel.setBorderName("Display Legends",this);

            GridBagLayout gridBagLayout = new GridBagLayout();
            GridBagConstraints gridBagConstraints = new GridBagConstraints();

            // This constraint is added once to a JPanel with a TitledBorder
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = 0;
            gridBagConstraints.weightx = 1;
            gridBagConstraints.weighty = 1;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets( 0, 5, 2, 0 );

            this.setLayout(gridBagLayout);
            this.add(this.display2DLegends, gridBagConstraints);
            this.validate();
        }

        /**
         * Default load method for this panel
         */
        public void loadPanel() {
            boolean select = false;
            String displayLegend = plottingPanel.getOption(this, DISPLAY_2D_LEGENDS);

            // Only the exact string "true" checks the box. "TRUE", "yes" or a missing option leave
            // it unchecked.
            select = displayLegend.equals("true");
            this.display2DLegends.setSelected(select);
        }

        /**
         * Default save method for this panel
         */
        public void savePanel() {
            // Always writes "true" or "false", the form loadPanel expects.
            plottingPanel.setOption(this, DISPLAY_2D_LEGENDS, this.display2DLegends.isSelected() ? "true" : "false");
        }

        /**
         * Returns section header
         * @return The name of the section
         */
        public String getSectionName(){
            return SECTION_NAME;
        }
    }
}
