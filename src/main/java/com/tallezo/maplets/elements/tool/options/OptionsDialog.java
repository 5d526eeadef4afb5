package com.tallezo.maplets.elements.tool.options;

import com.tallezo.maplets.MapletError;
import com.tallezo.util.StringTools;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTabbedPane;

/**
 * Options dialog. Options are held in memory as section name -> (key -> value) maps, loaded from
 * the session file and written back to the session file and optionally a global file.
 */
public class OptionsDialog extends JDialog {
	/* Category id for debug messages, logging. */
	private static String category = "worksheet.command.options.OptionsDialog";	
	private static final String RESOURCES = "com.tallezo.maplets.elements.tool.resources.Tool";
	private static ResourceBundle bundle = StringTools.getResourceBundle(RESOURCES);
	
	private JButton saveSession = createButton("Apply_to_Session");
	private JButton saveGlobal = createButton("Apply_Globally");
	private JButton cancel = createButton("Cancel");
	
	private HashMap options = new HashMap();
	private Vector panels = new Vector();
	private String sessionFile;
	private String globalFile;
	
	
	/*
	 * TESTING ONLY
	 */
	public static void main(String[] args) {
		System.out.println("OptionsDialog.main(), args :");
		for (int i = 0; i < args.length; i++) {
			System.out.println(args[i]);
		}
		if (args.length != 1) {
			System.out.println("Usage OptionsDialog fileName");
		} else {
			OptionsDialog dlg = new OptionsDialog(args[0]);
			dlg.createOptionsDialog(null, null);
			dlg.show();
		}
	}

	/**
	 * For example, "s.ini;g.ini" gives session "s.ini" and global "g.ini". Without a ';' the whole
	 * string is the session file and there is no global file.
	 */
	public OptionsDialog(String fileList) {
		saveSession.setMnemonic('A');
		saveGlobal.setMnemonic('G');
		// the option file list is of the form
		// sessionOptionFileName;globalOptionFileName
		int separatorPos = fileList.indexOf(';');
		if (separatorPos >= 0) {
			sessionFile = fileList.substring(0,separatorPos);
			globalFile = fileList.substring(separatorPos+1);
		} else {
			sessionFile = fileList;
			globalFile = null;
		}
	}
	
	public JDialog createOptionsDialog(ActionListener okListener, ActionListener cancelListener) {
		JTabbedPane tabPane;
		
		this.setTitle("Options_Dialog");
		// Make sure the buttons are visible
		saveSession.setVisible(true);
		saveGlobal.setVisible(true);
		cancel.setVisible(true);

		if (okListener != null) {
			saveSession.addActionListener(okListener);
			saveGlobal.addActionListener(okListener);
		}
		saveSession.addActionListener(new SaveListener(this,new String[]{ sessionFile }));
		// Apply Globally writes the same in-memory options to the global file first, then to the
		// session file.
		saveGlobal.addActionListener(new SaveListener(this,new String[]{ globalFile, sessionFile }));
		if (cancelListener != null) {
			cancel.addActionListener(cancelListener);
		} 
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(java.awt.event.ActionEvent evt) {
			}
		});
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent evt) {
			}
		});
		tabPane = new JTabbedPane();
		// Options must be loaded before loadPanels, because sections only exist once the file has
		// created them.
		loadOptions(sessionFile);
		tabPane.addTab(StringTools.mapString("General",bundle), new GeneralPanel(this));
		tabPane.addTab(StringTools.mapString("IODisplay",bundle), new IODisplayPanel(this));
		tabPane.addTab(StringTools.mapString("Plotting",bundle), new PlottingPanel(this));
		tabPane.addTab(StringTools.mapString("Numerics",bundle), new NumericsPanel(this));
		tabPane.addTab(StringTools.mapString("Spell",bundle), new SpellPanel(this));
		// Each tab constructor registers itself with this dialog, so loadPanels must run after all
		// tabs are added.
		loadPanels();

		
		// NOTICE: this is how the layout is chosen... 
		JRootPane rootPane = getRootPane();
		Container contentPane = rootPane.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		// configure constraints for the tabbed pane
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridheight = 12;
		gbc.gridwidth = 7;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		contentPane.add(tabPane, gbc);
		// empty spacer row below the tabs
		gbc.gridy = 12;
		gbc.gridheight = 1;
		gbc.gridwidth = 5;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets(10, 5, 2, 0);
		contentPane.add(new JPanel(), gbc);
		// now for the buttons
		gbc.gridx = 0;
		gbc.weightx = 1;
		// the apply buttons each span 2 columns, the cancel button sits at col 6
		gbc.gridwidth = 2;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(9, 5, 9, 2);
		contentPane.add(saveSession, gbc);
		gbc.gridx = 2;
		// now the save global button
		contentPane.add(saveGlobal, gbc);
		gbc.gridx = 6;
		gbc.weightx = 0;
		gbc.gridwidth = 1;
		gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets(9, 5, 9, 10);
		contentPane.add(cancel, gbc);
		// Pressing Enter anywhere in the dialog activates Apply to Session.
		rootPane.setDefaultButton(saveSession);

		pack();
		// Must follow pack(), since centring uses the packed width and height.
		positionProperly();
		System.gc();
		return this;
	}
	
	public String getResourcePath() {
		return RESOURCES;
	}
	
	public JRadioButton createRadioButton(String mappedObject) {
		String buttonName = StringTools.mapString(mappedObject, bundle);
		return new JRadioButton(buttonName);
	}
	
	public JCheckBox createCheckBox(String mappedObject) {
		String buttonName = StringTools.mapString(mappedObject, bundle);
		return new JCheckBox(buttonName, false);
	}
	
	public JLabel createLabel(String mappedObject) {
		String labelName = StringTools.mapString(mappedObject, bundle);
		return new JLabel(labelName);
	}
	
	/**
	 * mapComponentName reports the mnemonic's index in the mapped name through the array; a
	 * negative index means no mnemonic.
	 */
	public JButton createButton(String mappedObject) {
		String buttonName = StringTools.mapString(mappedObject, bundle);
		int menemonicPos[] = new int[1];
		buttonName=StringTools.mapComponentName(buttonName, bundle, menemonicPos);
		JButton jb = new JButton(buttonName);
		if (menemonicPos[0]>=0) {
			jb.setMnemonic(buttonName.charAt(menemonicPos[0]));
		}
		return jb;
	}

	/**
	 * Gives the default focus to the save button. This should
	 * be called once we have verified that the input values are valid.
	 */
	public void setFocusOnOK() {
		saveSession.grabFocus();
	}

	
	/**
	 * For example, a 1280-wide screen and a 400-wide dialog give x = 440. If the dialog is larger
	 * than the screen on an axis, that coordinate stays 0.
	 */
	private void positionProperly() {
		// try to move it to the center of the screen
		Dimension sSize = this.getToolkit().getScreenSize();
		int x = 0;
		int y = 0;

		if ((int)sSize.getWidth() >= this.getWidth()) {
			x = ((int)sSize.getWidth() - this.getWidth())/2;
		}
		if ((int)sSize.getHeight() >= this.getHeight()) {
			y = ((int)sSize.getHeight()-this.getHeight())/2;
		}
		setLocation(x,y);
	}

	void setButtonSize(JButton b, Dimension size) {
		b.setMaximumSize(size);
		b.setMinimumSize(size);
		b.setPreferredSize(size);
	}
	
	public void registerPanel(OptionsDialogPanel panel) {
		panels.add(panel);
	}
	
	public void loadPanels() {
		for (int i = 0; i < panels.size(); i++) {
			((OptionsDialogPanel)panels.elementAt(i)).loadPanel();
		}
	}
	
	public void savePanels() {
		for (int i = 0; i < panels.size(); i++) {
			((OptionsDialogPanel)panels.elementAt(i)).savePanel();
		}
	}
	
	/**
	 * creates a new section in the options HashMap, replacing any
	 * existing section of the same name
	 * @param section the name of the section
	 */
	public void createSection(String section) {
		// If a section header appears twice in the file, the second occurrence discards every key
		// read under the first.
		options.put(section, new HashMap());
	}
	
	/**
	 * adds an option to the options HashMap
	 * @param categoryTag the section in which this option is contained
	 * @param optionTag a tag identifying this option
	 * @param value the value of the option. For options that set visibility
	 * "true" means visible, "false" otherwise
	 * @return true if the option was added, false otherwise
	 */
	public boolean setOption(String categoryTag, String optionTag, String value) {
		// The value is dropped and false is returned when the section does not exist yet.
		boolean success = false;
		HashMap opt = (HashMap)options.get(categoryTag);
		if (opt != null) {
			opt.put(optionTag,value);
			success = true;
		}
		return success;
	}
	
	/**
	 * returns an option from the options HashMap
	 * @param categoryTag the section in which this option is contained
	 * @param optionTag a tag identifying this option
	 * @return the value of the option, null if the option was not in the HashMap
	 */
	public String getOption(String categoryTag, String optionTag) {
		String value = null;
		HashMap opt = (HashMap)options.get(categoryTag);
		if (opt != null) {
			value = (String)opt.get(optionTag);
		}
		return value;
	}
	
	/**
	 * load options from file
	 * @param file the name of the file to load
	 * @return true if the options were correctly loaded, false otherwise
	 */
	public boolean loadOptions(String file) {
		boolean success = false;
		// now we try to read the options file
		try {
			BufferedReader reader = new BufferedReader(new FileReader(file));
			String line;
			String category = "";
			String option = "";
			String optionLine = "";
			int pos = 0;
			
			// Only the whole line is trimmed. "[name]" starts a section; otherwise the line is
			// split at the first '=' ("a=b=c" gives key "a", value "b=c"). "k = v" keeps key "k "
			// and value " v". Lines with no '=' or a leading '=' are ignored.
			line = reader.readLine();
			while (line != null) {
				line = line.trim();
				if (line.startsWith("[")) {
					pos = line.indexOf("]");
					if (pos > 0) {
						category = line.substring(1,pos);
						createSection(category);
					}
				} else {
					pos = line.indexOf("=");
					if (pos > 0) {
						pos = line.indexOf("=");
						option = line.substring(0,pos);
						optionLine = line.substring(pos+1);
						setOption(category, option, optionLine);
					}
				}
				line = reader.readLine();
			}
			reader.close();
			success = true;
		} catch (IOException eio) {
			// Only shows the folder hint when the path contains a file separator.
			String folder = getOptionsDirectory(file);
			if (folder != null) {
				showError("Unable_to_load_check_perms",folder);
			} else {
				showError("Unable_to_load");
			}
			showError(eio.toString());
			success = false;
		} catch (Exception e) {
			showError(e.toString());
			success = false;
		}
		
		return success;
	}
	
	/**
	 * save options to file
	 * @param file the name of the file to which options are saved
	 */
	public void saveOptions(String file) {
		try {
			Iterator optIt = options.keySet().iterator();
			File f = new File(file);
			FileWriter writer = new FileWriter(f);
			PrintWriter pw = new PrintWriter(writer);
			
			while (optIt.hasNext()) {
				String id = (String)optIt.next();
				HashMap opt = (HashMap)options.get(id);
				pw.println("["+id+"]");
				Set categories = opt.keySet();
				Iterator iterator = categories.iterator();
				while (iterator.hasNext()) {
					String name = (String)iterator.next();
					String val = (String)opt.get(name);
					pw.println(name+"="+val);
  				}
  		  }
  		  pw.flush();
  		  pw.close();
  	} catch (IOException eio) {
  		showError("Unable_to_save");
  	}
  	
	}

	/**
	 * Returns the text before the last separator: "/home/u/opts.ini" gives "/home/u". Returns null
	 * when there is no separator.
	 */
	protected String getOptionsDirectory(String file) {
		String folder = null;
		int pos = file.lastIndexOf(System.getProperty("file.separator"));
		if (pos >= 0) {
			folder = file.substring(0,pos);
		}
		return folder;
	}



	
	public static void showError(String err) {
		MapletError.showError(StringTools.mapString(err,bundle), "Error"); 
	}

	public void showError(String err, String sub) {
		MapletError.showError(
			StringTools.mapString(err, sub, bundle),
			"Error");
	}
	public void showError(String err, String[] subs) {
		MapletError.showError(
			StringTools.mapString(err, subs, bundle),
			"Error");
	}

	public String getResource(String str) {
		return StringTools.mapString(str, bundle);	
	}
	
	private class SaveListener implements ActionListener {
		private OptionsDialog parent;
		String[] filenames;
		
		SaveListener(OptionsDialog parent, String[] filenames) {
			this.parent = parent;
			this.filenames = filenames;
		}
		
		public void actionPerformed(java.awt.event.ActionEvent evt) {
			int result = 0;
			int pos = 0;
			// Panels push their current values into the options map before any file is written.
			parent.savePanels();
	
			for (int i = 0, length = filenames.length; i<length; i++) {
				// the global file is absent when only a session file was given
				if (filenames[i] != null) {
					parent.saveOptions(filenames[i]);
				}
			}
			System.gc();
		}
	}

}
