package com.tallezo.maplets.elements.tool.options;

/**
 * This interface is designed to simplify the implementation of sub-panels
 * in a OptionsDialog.
 *
 */

public interface OptionsPanel {
	/**
	 * This method should load the panel from the parent component. Note that this
	 * panel should obtain its information from the parent's setOption and getOption
	 * methods. This must be done within the loadPanel method, as the information
	 * in the parent object is volatile.
	 */
	public void loadPanel();

	/**
	 * This method should save the panel into the parent component. Note that this
	 * panel should apply its information by using the parent's setOption and getOption
	 * methods. This must be done within the savePanel method, as the information
	 * in the parent object is volatile.
	 */
	public void savePanel();

	/**
	 * Returns the name of the section which is internal to the options dialog.
	 */
	public String getSectionName();
}
