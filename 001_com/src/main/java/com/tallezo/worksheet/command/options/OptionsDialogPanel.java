package com.tallezo.worksheet.command.options;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;

import java.awt.GridBagLayout;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * This class provides insert facilities for a
 * JCheckBox and JRadioButton panel.
 *
 */

public class OptionsDialogPanel extends JPanel {
    private static Category category = new Category("worksheet.command.options.OptionsDialogPanel");

    protected OptionsDialog parent = null;
    private Vector panels;

    /**
     * The panel registers with the dialog before the subclass constructor body runs. The panels
     * vector is created here, in the superclass constructor, so subclass field initializers that
     * call registerPanel already find it.
     */
    public OptionsDialogPanel(OptionsDialog parent) {
        this.parent = parent;
        this.parent.registerPanel(this);
        this.setLayout(new GridBagLayout());
        this.panels = new Vector();
    }

    /**
     * Sets an option to a new value
     *
     * @param panel 	The panel whose section holds the option
     * @param opt 	The option name
     * @param value 	The new value
     * @return 	true if the option was set
     */
    public boolean setOption(OptionsPanel panel, String opt, String value) {
        WMILogging.info(category, "Set " + opt + " = " + value);

        String section = panel.getSectionName();

        // Returns false when the panel's section was not created while loading, and the value is
        // not stored.
        return this.parent.setOption(section, opt, value);
    }


    /**
     * Returns the value of the supplied option
     *
     * @param panel 	The panel whose section holds the option
     * @param opt 	The option name
     * @return 	The option value, or an empty string if it is not set
     */
    public String getOption(OptionsPanel panel, String opt) {
        String section = panel.getSectionName();
        String value;
        value = this.parent.getOption(section, opt);
        WMILogging.info(category, "Get " + opt + " = " + value);

        // Missing options come back as "" rather than null, so panels can call equals on the
        // result directly.
        if (value != null) {
            return value;
        } else {
            return "";
        }
    }


    /**
     * Decorates the supplied panel with a line border
     *
     * @param name The name that will appear in the line border
     * @param panel The panel to be bordered
     */
    public static void setBorderName(String name, JPanel panel) {
        panel.setBorder(BorderFactory.createTitledBorder(name));
    }


    /**
     * Called by derived classes that wish to register an options panel.
     * When the load or save methods of this (existing) panel
     * are called, so too will the load or save methods of the
     * OptionsPanels that are subsequently registered.
     *
     * @param panel 	The panel to register
     * @return 	The supplied panel
     */
    public JPanel registerPanel(JPanel panel) {
        // Panels that do not implement OptionsPanel are returned unchanged but are never loaded or
        // saved.
        if (panel instanceof OptionsPanel) {
            this.panels.add(panel);
        }

        return panel;
    }


    public void loadPanel() {
        // Sub-panels are visited in the order they were registered.
        for (int i = 0; i < this.panels.size(); i++) {
            OptionsPanel panel = (OptionsPanel) this.panels.elementAt(i);
            panel.loadPanel();
        }

        return;
    }


    public void savePanel() {
        for (int i = 0; i < this.panels.size(); i++) {
            OptionsPanel panel = (OptionsPanel) this.panels.elementAt(i);
            panel.savePanel();
        }

        return;
    }
}
