package com.tallezo.maplets.elements.tool.options;

import com.tallezo.util.StringTools;

import java.awt.GridBagLayout;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/** 
 * This class is the base class for panels in OptionsDialog. It loads
 * and saves the OptionsPanel sub-panels registered with it.
 *
 */

public class OptionsDialogPanel extends JPanel {
	/**
	 * Category id for debug messages, logging.
	 */
	private static String category = "worksheet.command.options.OptionsDialogPanel";
	
	/**
	 * The dialog containing this panel.
	 */
	protected OptionsDialog parent;
	private Vector panels;
	
	private static ResourceBundle optionsDialogResources = null;
	
	
	/**
	 * This runs before subclass field initialisers, so panels must be created here for those
	 * initialisers to call registerPanel.
	 */
	public OptionsDialogPanel(OptionsDialog parentOptionDialog) {
		super();
		parent = parentOptionDialog;
		
		parent.registerPanel(this);
		setLayout(new GridBagLayout());
		panels = new Vector();
		// The static bundle is reassigned on every construction. The static setBorderName depends
		// on it being set by at least one earlier construction.
		optionsDialogResources = StringTools.getResourceBundle("com.tallezo.maplets.elements.tool.resources.Tool");
	}

	/**
	 * Sets an option in the parent dialog's options.
	 * 
	 * @param panel  The options dialog panel that the option is associated
	 * with.
	 * @param key    The name of the option being set.
	 * @param value  The option's value.
	 * @return true if the option's section exists and the option was set
	 */
	public boolean setOption(OptionsPanel panel, String key, String value) {
		// Returns false, and stores nothing, when the panel's section was never created.
		String section = panel.getSectionName();
		return parent.setOption(section,key,value);
	}
	
	/**
	 * Gets an option from the parent dialog's options.
	 * 
	 * @param panel  The options dialog panel that the option is associated
	 * with.
	 * @param key    The name of the option being retrieved.
	 * 
	 * @return  Returns the option's value, or an empty string
	 * if no value is stored under the key name.
	 */
	public String getOption(OptionsPanel panel, String key) {
		String section = panel.getSectionName();
		String s = parent.getOption(section,key);
		return s!=null ? s:"";
	}
	
	/**
	 * Sets the border name. This string is mapped and it is the mapped string 
	 * that is used as the title for the border. 
	 * @param text The name of the border to be displayed.
	 * @param panel The panel which will have its border set. 
	 */
	 public static void setBorderName(String text, JPanel panel) {
	 	panel.setBorder(BorderFactory.createTitledBorder(StringTools.mapString(text, optionsDialogResources)));
	 }
	
	 /**
	  * Only OptionsPanel implementers are added for loading and saving; any other panel is
	  * returned unchanged and unregistered.
	  */
	 public JPanel registerPanel(JPanel panel) {
	 	if (panel instanceof OptionsPanel) {
	 		panels.add(panel);
	 	}
	 	return panel;
	 }
	 
	 public void loadPanel() {
		for (int i = 0; i < panels.size(); i++) {
			((OptionsPanel)panels.elementAt(i)).loadPanel();
		}
	}

	 public void savePanel() {
		for (int i = 0; i < panels.size(); i++) {
			((OptionsPanel)panels.elementAt(i)).savePanel();
		}
	}
	 
	 public ResourceBundle getResourceBundle() {
	 	return optionsDialogResources;
	 }
	 
	 public String getResource(String str) {
		return parent.getResource(str);
	 }
}
