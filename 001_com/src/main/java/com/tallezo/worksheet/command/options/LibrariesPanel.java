package com.tallezo.worksheet.command.options;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

/**
 * The "Libraries" panel.
 */
public class LibrariesPanel extends OptionsDialogPanel {

	/**
	 * Registered as a field initializer, so this runs before the constructor body adds the panel
	 * to the layout.
	 */
	private JPanel miscelaneousPanel = this.registerPanel(new MiscelaneousPanel(this));

	/**
	 * Create the "Libraries" panel.
	 * Defines the necessary components, adjusts their properties, and adds them
	 * to the panel..
	 */
	public LibrariesPanel(OptionsDialog parent) {
		super(parent);
		GridBagConstraints gbc = new GridBagConstraints();

		// set properties for the miscelaneousPanel inside this Libraries Panel
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(8, 2, 0, 2);
		this.add(this.miscelaneousPanel, gbc);

		/* glue */
		gbc.gridy = 1;
		// The glue row takes all the extra vertical space, which keeps the libraries panel pinned
		// to the top.
		gbc.weighty = 1.0;
		this.add(Box.createVerticalGlue(), gbc);

		this.validate();
		this.setVisible(true);
	}

	/**
	 * Inner class to represent the miscellaneous panel in the Libraries Dialog,
	 * which manages the MapleLib option of the Maple preferences file.
	 */
	static class MiscelaneousPanel extends JPanel implements OptionsPanel {

		private static final String MAPLE_LIB = "MapleLib";
		private static final String SECTION_NAME = "Options";

		/** Components to be added to MiscelaneousPanel */
		private JList currUsedLibsList;
		private JButton higher;
		private JButton lower;
		private JButton addNew;
		private JButton remove;
		private JLabel listOfLibsLabel;
		private JLabel precedenceLabel;
		private Vector libsUsed;
		// The LibrariesPanel that owns this panel.
		private final LibrariesPanel librariesPanel;

		/**
		 * Constructor of MiscelaneousPanel.
		 * Defines the necessary components, adjusts their properties, and adds
		 * them to the panel.
		 */
		public MiscelaneousPanel(LibrariesPanel librariesPanel) {

			this.librariesPanel = librariesPanel;

			this.currUsedLibsList = new JList();
			this.higher = new JButton("Higher");
			this.lower = new JButton("Lower");
			this.addNew = new JButton("Add New...");
			this.remove = new JButton("Remove");
			this.listOfLibsLabel = new JLabel("List of currently used libraries");
			this.precedenceLabel = new JLabel("Precedence");

			this.lower.setMnemonic('L');
			this.higher.setMnemonic('H');
			this.remove.setMnemonic('R');
			this.addNew.setMnemonic('A');

			this.lower.setMaximumSize(new Dimension(75, 27));
			this.lower.setMinimumSize(new Dimension(75, 27));
			this.lower.setPreferredSize(new Dimension(75, 27));

			this.higher.setMaximumSize(new Dimension(75, 27));
			this.higher.setMinimumSize(new Dimension(75, 27));
			this.higher.setPreferredSize(new Dimension(75, 27));

			this.remove.setMaximumSize(new Dimension(80, 27));
			this.remove.setMinimumSize(new Dimension(80, 27));
			this.remove.setPreferredSize(new Dimension(80, 27));

			this.addNew.setMaximumSize(new Dimension(95, 27));
			this.addNew.setMinimumSize(new Dimension(95, 27));
			this.addNew.setPreferredSize(new Dimension(95, 27));

			// Add ActionListeners for Buttons
			this.lower.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					lowerPrecedence();
				}
			});

			this.higher.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					higherPrecedence();
				}
			});

			this.remove.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					removeLibrary();
				}
			});

			this.addNew.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					addNewLibrary();
				}
			});

			// set all borders to blank or empty
			OptionsDialogPanel.setBorderName("", this);
			// The scroll pane's fixed size of 300 by 100 decides the visible area, even though six
			// rows are requested here.
			currUsedLibsList.setVisibleRowCount(6);

			JScrollPane jsp = new JScrollPane(this.currUsedLibsList);
			jsp.setMaximumSize(new Dimension(300, 100));
			jsp.setMinimumSize(new Dimension(300, 100));
			jsp.setPreferredSize(new Dimension(300, 100));
			this.currUsedLibsList.setBorder(new TitledBorder(""));
			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints gbc = new GridBagConstraints();

			this.setLayout(gridbag);
			// "List of currently used libraries:" JLabel
			gbc.gridx = 0;
			gbc.gridy = 0;
			gbc.weightx = 1.0;
			gbc.weighty = 1.0;
			gbc.gridwidth = 3;
			gbc.gridheight = 1;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.insets = new Insets(0, 5, 2, 0);
			this.add(this.listOfLibsLabel, gbc);

			// "Precedence" JLabel
			gbc.gridx = 3;
			gbc.gridwidth = 1;
			gbc.anchor = GridBagConstraints.CENTER;
			this.add(this.precedenceLabel, gbc);

			// the JScrollPane including the JList
			gbc.gridx = 0;
			gbc.gridy = 1;
			// The list spans rows 1 to 4, so the Higher and Lower buttons in column 3, rows 1 and
			// 2, sit beside its upper half.
			gbc.weightx = 0.0;
			gbc.gridwidth = 3;
			gbc.gridheight = 4;
			gbc.anchor = GridBagConstraints.WEST;
			gbc.fill = GridBagConstraints.HORIZONTAL;
			this.add(jsp, gbc);

			// "Higher" button
			gbc.gridx = 3;
			gbc.weightx = 1.0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.weighty = 0.0;
			gbc.anchor = GridBagConstraints.SOUTH;
			gbc.fill = GridBagConstraints.NONE;
			gbc.insets = new Insets(2, 5, 5, 0);
			this.add(this.higher, gbc);

			// "Lower" button
			gbc.gridy = 2;
			gbc.weighty = 1.0;
			gbc.anchor = GridBagConstraints.NORTH;
			gbc.insets = new Insets(0, 5, 2, 0);
			this.add(this.lower, gbc);

			// "Add New..." button
			gbc.gridx = 0;
			gbc.gridy = 5;
			gbc.weightx = 0.0;
			gbc.anchor = GridBagConstraints.WEST;
			this.add(this.addNew, gbc);

			// "Remove" button
			gbc.gridx = 1;
			gbc.weightx = 1.0;
			gbc.gridwidth = 2;
			this.add(this.remove, gbc);
			this.validate();
		}

		/**
		 * Takes the current MapleLib string from options file and converts it
		 * into a list of its components, which are separated by semicolons(;).
		 * @return Vector, each entry is a path to a library
		 */
		private Vector fixLibrariesString(String libsStr) {

			Vector availablePaths = new Vector();
			int j, k;
			// Splits the MapleLib value at each semicolon, keeping order. Only the last character
			// gets a special step; for "a;b" it yields "a" and "b". For "a;;b" it yields "a", "",
			// "b", because an empty segment is kept. An empty input string returns an empty
			// Vector.
			j = k = 0;

			// parse the entry in the string at each semicolon
			for (int i = 0; i < libsStr.length(); i++) {
				if ((libsStr.charAt(i) == ';') || (i == (libsStr.length() - 1))) {
					// On the last character, k is moved one further so that substring(j, k)
					// includes that character. When the last character is a semicolon it is still
					// counted, so "a;" yields "a;".
					if (i == (libsStr.length() - 1)) {
						k++;
					availablePaths.add(libsStr.substring(j, k));
					}
					else {
						availablePaths.add(libsStr.substring(j, k));
					}
					// The next segment begins just past the separator. It starts out empty, with k
					// equal to j.
					j = i + 1;
					k = j;
				}
				else {
					k++;
				}
			}
			return availablePaths;
		}

		/**
		 * Changes the order of the selected items in the ListOfLibraries.
		 * When more than one library is selected for raising the precedence
		 * of the selected items and their ordering persist.
		 */
		final void higherPrecedence() {

			// min is the highest index that is already packed against the top and cannot move.
			// Selected rows at 0, 1, ... stay where they are, and each one raises min by one, so a
			// row never swaps past another selected row. Indices come from getSelectedIndices in
			// ascending order.
			int min = -1;
			int[] selectedIndices = this.currUsedLibsList.getSelectedIndices();
			for (int i = 0; i < selectedIndices.length; i++) {
				if ((selectedIndices[i] - 1) > min) {
					String prev = (String) this.libsUsed.elementAt(selectedIndices[i] - 1);
					String curr = (String) this.libsUsed.elementAt(selectedIndices[i]);
					// Both removals use the same index. After the first removal, the current item
					// has shifted down into that slot, so the second call removes it too. Then the
					// items are put back in swapped order.
					this.libsUsed.removeElementAt(selectedIndices[i] - 1);
					this.libsUsed.removeElementAt(selectedIndices[i] - 1);
					this.libsUsed.add(selectedIndices[i] - 1, curr);
					this.libsUsed.add(selectedIndices[i], prev);
					// The new position is stored so the same items are still selected after the
					// list is refreshed.
					selectedIndices[i] = selectedIndices[i] - 1;
				}
				else {
					min++;
				}
			}

			this.currUsedLibsList.setListData(this.libsUsed);
			this.currUsedLibsList.setSelectedIndices(selectedIndices);
		}

		/**
		 * Changes the order of the selected items in the ListOfLibraries.
		 * When more than one library is selected for lowering the precedence
		 * of the selected items and their ordering persist.
		 */
		final void lowerPrecedence() {

			// maxSize is the first index that is blocked at the bottom. Each selected row that
			// cannot move lowers it by one, so rows packed at the end keep their order.
			int maxSize = this.libsUsed.size();
			int[] selected = this.currUsedLibsList.getSelectedIndices();
			int[] selectedIndices = new int[selected.length];
			int j = 0;
			// The selection is reversed into descending order, so the lowest row is handled first.
			// Moving a row down then never runs into a selected row that has not moved yet. For
			// example, [1, 3] becomes [3, 1].
			for (int i = selectedIndices.length; i > 0; i--) {
				selectedIndices[j] = selected[i - 1];
				j++;
			}

			for (int i = 0; i < selectedIndices.length; i++) {
				if (selectedIndices[i] + 1 < maxSize) {
					String nxt = (String) this.libsUsed.elementAt(selectedIndices[i] + 1);
					String curr = (String) this.libsUsed.elementAt(selectedIndices[i]);
					// The higher index is removed first, so the lower index is still valid for the
					// second removal.
					this.libsUsed.removeElementAt(selectedIndices[i] + 1);
					this.libsUsed.removeElementAt(selectedIndices[i]);
					this.libsUsed.add(selectedIndices[i], nxt);
					this.libsUsed.add(selectedIndices[i] + 1, curr);
					selectedIndices[i] = selectedIndices[i] + 1;
				}
				else {
					maxSize--;
				}
			}

			this.currUsedLibsList.setListData(this.libsUsed);
			this.currUsedLibsList.setSelectedIndices(selectedIndices);
		}

		/**
		 * Removes any selected library from the list
		 */
		final void removeLibrary() {

			int[] selectedIndices = this.currUsedLibsList.getSelectedIndices();
			// remove from the highest index down so earlier removals don't shift later ones
			for (int i = selectedIndices.length - 1; i >= 0; i--) {
				this.libsUsed.removeElementAt(selectedIndices[i]);
			}

			this.currUsedLibsList.setListData(this.libsUsed);
		}

		/**
		 * If a valid library is selected from the file chooser, then it is
		 * added to the list of "currently used libraries" right after the
		 * selected library, or at the end of the list if none is selected.
		 * This is done only if the library is not already used.
		 */
		final void addNewLibrary() {

			JFileChooser fc = new JFileChooser();
			fc.setPreferredSize(new Dimension(450, 300));
			fc.setDialogTitle("Add New Library");
			fc.setFileFilter(new OptionsDialogFileFilter("lib", "Maple library files"));
			fc.setMultiSelectionEnabled(true);
			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);

			int retVal = fc.showDialog(this, "Add Library");

			// A NullPointerException is ignored here. This covers a null result from
			// getSelectedFiles or a null libsUsed, in which case the list is left as it was.
			try {
				File[] selectedFiles = fc.getSelectedFiles();
				int index = 0;
				for (int idx = 0; idx < selectedFiles.length; idx++) {
					String selection = selectedFiles[idx].getAbsolutePath();
					// index is read again for each file. When several files are added with one row
					// selected, each one is inserted right after that row, so they end up in
					// reverse of the chooser's order.
					index = this.currUsedLibsList.getSelectedIndex();
					// Directories are accepted without the .lib check. isValid shows its own
					// message for each file it rejects.
					if ((selection != null) && (selectedFiles[idx].isDirectory() || this.isValid(selection))) {
						// isAlreadyUsed runs before the approve check, so a duplicate still shows
						// its message even if the dialog was cancelled. Additions happen only on
						// APPROVE_OPTION.
						if (!this.isAlreadyUsed(selection) && (retVal == JFileChooser.APPROVE_OPTION)) {
							if (this.currUsedLibsList.getSelectedIndex() == -1) {
								this.libsUsed.add(selection);
								index = this.libsUsed.size() - 1;
							}
							else {
								this.libsUsed.add(this.currUsedLibsList.getSelectedIndex() + 1, selection);
								index = this.currUsedLibsList.getSelectedIndex() + 1;
							}
						}
					}
				}
				// The list and the selection are refreshed even when nothing was added. In that
				// case index is the previous selection, or -1.
				this.currUsedLibsList.setListData(this.libsUsed);
				this.currUsedLibsList.setSelectedIndex(index);
			}
			catch (NullPointerException npe) {
			}
		}

		/**
		 * Checks if the added library is valid (file ends with .lib)
		 * @return boolean
		 */
		private boolean isValid(String libPath) {

			// Only the ".lib" suffix is checked, and the check is case-sensitive. The pane built
			// below is never shown; the message goes through the static showMessageDialog.
			if (!libPath.endsWith(".lib")) {
				boolean valid = false;
				JOptionPane pane = null;
				String mapleJavaPath = System.getProperty("maple.java.path");
				String mapletsIconPath = mapleJavaPath + System.getProperty("file.separator") + "mapletsicon.gif";
				ImageIcon mapleIcon = new ImageIcon(mapletsIconPath);
				pane = new JOptionPane();
				pane.setIcon(mapleIcon);
				JOptionPane.showMessageDialog(this, new String("Specified file is not a valid Maple library.\nIt will not be added to the list."));
				return valid;
			}
			return true;
		}
		

		/**
		 * Checks if the added library is already used. If it is the same it is
		 * not added.
		 * @return boolean
		 */
		private boolean isAlreadyUsed(String libPath) {

			for (int idx = 0; idx < this.libsUsed.size(); idx++) {
				// Paths are compared as exact strings, so the same file written with different
				// case or form counts as a new entry.
				if (this.libsUsed.elementAt(idx).equals(libPath)) {
					JOptionPane pane = null;
					boolean used = true;
					String mapleJavaPath = System.getProperty("maple.java.path");
					String mapletsIconPath = mapleJavaPath + System.getProperty("file.separator") + "mapletsicon.gif";
					ImageIcon mapleIcon = new ImageIcon(mapletsIconPath);
					pane = new JOptionPane();
					pane.setIcon(mapleIcon);
					JOptionPane.showMessageDialog(this, new String("Library is already included."));
					return used;
				}
			}
			return false;
		}
		

		/**
		 * Loads the panel with values from the options file.
		 */
		public void loadPanel() {
			// The list is reset first, so a missing MapleLib option leaves an empty list. In that
			// case the JList is not updated and keeps whatever it showed before.
			this.libsUsed = new Vector();
			String mapleLib = this.librariesPanel.getOption(this, MAPLE_LIB);

			if (mapleLib != null) {
				this.libsUsed = this.fixLibrariesString(mapleLib);
				this.currUsedLibsList.setListData(this.libsUsed);
			}
		}

		/**
		 * Saves the currently used libraries values to options file.
		 */
		public void savePanel() {

			String libStr = "";
			// Entries are joined with ";" and no trailing separator, which matches what
			// fixLibrariesString reads back. An empty list is saved as "".
			if (this.libsUsed.size() > 0) {
				libStr = (String) this.libsUsed.elementAt(0);
			}
			for (int i = 1; i < this.libsUsed.size(); i++) {
				libStr = libStr.concat(";").concat((String) this.libsUsed.elementAt(i));
			}
			this.librariesPanel.setOption(this, MAPLE_LIB, libStr);
		}

		/**
		 * Returns a human-readable section name for this panel.
		 * @return String
		 */
		public String getSectionName() {
			return SECTION_NAME;
		}
	}
}
