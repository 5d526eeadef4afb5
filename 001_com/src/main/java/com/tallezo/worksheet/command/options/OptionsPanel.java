package com.tallezo.worksheet.command.options;

/**
 * Implementations of this interface get simplified access to
 * the options dialog
 *
 */
public interface OptionsPanel {
    /**
     * Copies values from the options map into this panel's widgets. An option that is not set
     * arrives as an empty string.
     */
    public void loadPanel();

    /**
     * Called when the contents of the panel are to be saved. An
     * implementation should query the widgets it contains and store
     * their values in the options map.
     */
    public void savePanel();

    /**
     * Returns the name of the panel, which is used as the section
     * name in the options configuration file.
     * @return	String which is the name of the panels file storage area
     */
    public String getSectionName();
}
