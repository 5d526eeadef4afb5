/*
 * Builds an options page that edits an ordered list of library paths, stored under the MAPLE_LIB
 * key as one ';'-separated string, with section name Options. loadPanel splits that string into
 * the libsUsed vector, the Higher, Lower, Remove and Add New buttons edit the vector in place and
 * push it into the JList with setListData, and savePanel joins it back with ';'. The vector is
 * only created in loadPanel, so that call has to come before any button handler or savePanel.
 */
package com.tallezo.maplets.elements.tool.options;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.TitledBorder;

public class LibrariesPanel extends OptionsDialogPanel {

    /**
     * Field initializers run after super(parent) returns, so the inner panel is constructed after
     * the superclass constructor and before the layout code below adds it.
     */
    private JPanel miscelaneousPanel = registerPanel(new MiscelaneousPanel());

    public LibrariesPanel(OptionsDialog parent) {

        super(parent);

        GridBagConstraints constraints = new GridBagConstraints();

        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1;
        constraints.weighty = 0;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        // Top inset 8 and side insets 2 keep the single box off the page edges; the glue added
        // next gets weighty 1 and absorbs spare height so the box stays at the top.
        constraints.insets = new Insets(8, 2, 0, 2);
        add(miscelaneousPanel, constraints);

        constraints.gridy++;
        constraints.weighty = 1;
        add(Box.createVerticalGlue(), constraints);

        validate();
        setVisible(true);
    }

    private class MiscelaneousPanel extends JPanel implements OptionsPanel {

        private static final String MAPLE_LIB = "MapleLib";
        private static final String SECTION_NAME = "Options";

        private JList currUsedLibsList = new JList();
        private JButton higher;
        private JButton lower;
        private JButton addNew;
        private JButton remove;
        private JLabel listOfLibsLabel;
        private JLabel precedenceLabel;

        /**
         * Working copy of the library paths in precedence order; every button edits it directly,
         * and the JList only shows it after each setListData call.
         */
        private Vector libsUsed;

        private MiscelaneousPanel() {
            higher = parent.createButton("Higher");
            lower = parent.createButton("Lower");
            addNew = parent.createButton("Add New...");
            remove = parent.createButton("Remove");

            listOfLibsLabel = parent.createLabel("List of currently used libraries");
            precedenceLabel = parent.createLabel("Precedence");

            lower.setMnemonic('L');
            higher.setMnemonic('H');
            remove.setMnemonic('R');
            addNew.setMnemonic('A');
            // Setting minimum, preferred and maximum to the same size pins each button at that
            // size whatever space the layout offers.
            lower.setMaximumSize(new Dimension(75, 27));
            lower.setMinimumSize(new Dimension(75, 27));
            lower.setPreferredSize(new Dimension(75, 27));
            higher.setMaximumSize(new Dimension(75, 27));
            higher.setMinimumSize(new Dimension(75, 27));
            higher.setPreferredSize(new Dimension(75, 27));
            remove.setMaximumSize(new Dimension(80, 27));
            remove.setMinimumSize(new Dimension(80, 27));
            remove.setPreferredSize(new Dimension(80, 27));
            addNew.setMaximumSize(new Dimension(95, 27));
            addNew.setMinimumSize(new Dimension(95, 27));
            addNew.setPreferredSize(new Dimension(95, 27));

            lower.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    lowerPrecedence();
                }
            });

            higher.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    higherPrecedence();
                }
            });

            remove.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    removeLibrary();
                }
            });

            addNew.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    addNewLibrary();
                }
            });

            // Build panel
            OptionsDialogPanel.setBorderName("", this);

            // Six visible rows are requested, but the scroll pane is pinned at 300 by 100 pixels,
            // which is what bounds the list on screen.
            currUsedLibsList.setVisibleRowCount(6);
            JScrollPane scrollPaneRegPanelList = new JScrollPane(
                    currUsedLibsList);
            scrollPaneRegPanelList
                    .setMaximumSize(new Dimension(300, 100));
            scrollPaneRegPanelList
                    .setMinimumSize(new Dimension(300, 100));
            scrollPaneRegPanelList
                    .setPreferredSize(new Dimension(300, 100));
            currUsedLibsList.setBorder(new TitledBorder(""));

            GridBagLayout gbl = new GridBagLayout();
            GridBagConstraints constraint = new GridBagConstraints();
            this.setLayout(gbl);

            // Row 0 holds the caption across columns 0-2 and the Precedence label over column 3,
            // where the move buttons sit.
            constraint.gridx = 0;
            constraint.gridy = 0;
            constraint.weightx = 1;
            constraint.weighty = 1;
            constraint.gridwidth = 3;
            constraint.gridheight = 1;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.insets = new Insets(0, 5, 2, 0);
            this.add(listOfLibsLabel, constraint);
            constraint.gridx = 3;
            constraint.gridwidth = 1;
            constraint.anchor = GridBagConstraints.CENTER;
            this.add(precedenceLabel, constraint);
            // second row.
            constraint.gridx = 0;
            constraint.gridy = 1;
            constraint.weightx = 0;
            constraint.gridwidth = 3;
            // The list spans columns 0-2 and rows 1-4, so the buttons in column 3, rows 1-2, sit
            // beside its upper part.
            constraint.gridheight = 4;
            constraint.anchor = GridBagConstraints.WEST;
            constraint.fill = GridBagConstraints.HORIZONTAL;

            this.add(scrollPaneRegPanelList, constraint);

            constraint.gridx = 3;
            constraint.weightx = 1;
            constraint.gridwidth = 1;
            constraint.gridheight = 1;
            constraint.weighty = 0;
            // Higher is anchored SOUTH in row 1 and Lower NORTH in row 2, so the two buttons meet
            // at the row boundary as a pair.
            constraint.anchor = GridBagConstraints.SOUTH;
            constraint.fill = GridBagConstraints.NONE;
            constraint.insets = new Insets(2, 5, 5, 0);
            this.add(higher, constraint);

            constraint.gridy = 2;
            constraint.weighty = 1;
            constraint.anchor = GridBagConstraints.NORTH;
            constraint.insets = new Insets(0, 5, 2, 0);
            this.add(lower, constraint);

            // Add New takes column 0 (gridwidth 1 carried over) and Remove columns 1-2, both on
            // row 5 under the list.
            constraint.gridx = 0;
            constraint.gridy = 5;
            constraint.weightx = 0;
            constraint.anchor = GridBagConstraints.WEST;
            this.add(addNew, constraint);
            constraint.gridx = 1;
            constraint.weightx = 1;
            constraint.gridwidth = 2;
            this.add(remove, constraint);

            this.validate();
        }

        /**
         * Splits on ';' into a vector, keeping order. After each cut it drops the consumed prefix
         * and restarts the scan with i = -1, so j counts characters since the start of the current
         * remainder; on the last character j is bumped so that character is included. Trace
         * "a;bc": i=1 hits ';', adds "a", remainder "bc"; then i=1 is the last index, j becomes 2,
         * adds "bc". An empty string yields an empty vector.
         */
        private Vector fixLibrariesString(String libsPrefs) {
            Vector libsList = new Vector();

            int j = 0;
            int i = 0;
            for (i = 0; i < libsPrefs.length(); i++) {

                if (libsPrefs.charAt(i) == ';' || (i == libsPrefs.length() - 1)) {
                    if (i == libsPrefs.length() - 1) {
                        j++;
                    }

                    libsList.add(libsPrefs.substring(0, j));
                    j = i + 1;
                    libsPrefs = libsPrefs.substring(j);

                    i = -1; // Start over again with shortened libsPrefs
                    j = 0;
                } else

                {
                    j++;
                }

            }
            return libsList;
        }

        /**
         * moves the selected libraries up one level, as long as it doesnt cause any conflicts.
         */
        protected void higherPrecedence() {
            int[] selectedIndices = currUsedLibsList.getSelectedIndices();
            // numberMoved is the last index of the block pinned at the top: a selection that
            // cannot move raises it by 1. Indices arrive ascending, so with [A,B,C,D] and {0,2},
            // index 0 is blocked (numberMoved 0), then 2 swaps with B giving [A,C,B,D] and
            // selection {0,1}.
            int numberMoved = -1;
            for (int i = 0; i < selectedIndices.length; i++) {
                if (selectedIndices[i] - 1 > numberMoved) { // move the lower one up, unless theyre both selected, the order between them
                    // doesn't change.
                    String aboveLib = (String) libsUsed
                            .elementAt(selectedIndices[i] - 1);
                    String atLib = (String) libsUsed
                            .elementAt(selectedIndices[i]); // /now switch them.
                    // Removing twice at the same index takes out the upper item and then the
                    // selected one that slid into its place; the two inserts put them back
                    // swapped.
                    libsUsed.removeElementAt(selectedIndices[i] - 1);
                    libsUsed.removeElementAt(selectedIndices[i] - 1);
                    libsUsed.add(selectedIndices[i] - 1, atLib);
                    libsUsed.add(selectedIndices[i], aboveLib);
                    // The adjusted index is what gets reselected below, so moved items stay
                    // selected at their new rows.
                    selectedIndices[i]--;

                } else
                    numberMoved++;
            }
            currUsedLibsList.setListData(libsUsed);
            currUsedLibsList.setSelectedIndices(selectedIndices);
        }

        /**
         * Moves the selected library down one level, as long as it doesn't cause any conflicts.
         */
        protected void lowerPrecedence() {
            int[] selectedIndices = currUsedLibsList.getSelectedIndices();
            // Copies the selection in descending order so the lowest-placed item moves first and a
            // block of adjacent selections moves down together.
            int[] newIndices = new int[selectedIndices.length];
            int offSet = 0;
            for (int i = selectedIndices.length; i > 0; i--) {
                newIndices[offSet] = selectedIndices[i - 1];
                offSet++;
            }
            // numberMoved is the lowest index still free to receive an item; starting at size, a
            // selection on the last row is blocked and lowers it by one. For [A,B,C,D] with {1,3}:
            // 3 is blocked (bar 3), then 1 swaps with C giving [A,C,B,D] and selection {3,2}.
            int numberMoved = libsUsed.size();
            for (int i = 0; i < newIndices.length; i++) {
                if (newIndices[i] + 1 < numberMoved) { // move the upper one down, unless theyre both selected, the order between them
                    // doesn't change.
                    String belowLib = (String) libsUsed
                            .elementAt(newIndices[i] + 1);
                    String atLib = (String) libsUsed.elementAt(newIndices[i]); // /now switch them.
                    // The higher index is removed first so the lower index still points at the
                    // selected item; both are then reinserted in swapped order.
                    libsUsed.removeElementAt(newIndices[i] + 1);
                    libsUsed.removeElementAt(newIndices[i]);
                    libsUsed.add(newIndices[i], belowLib);
                    libsUsed.add(newIndices[i] + 1, atLib);
                    newIndices[i]++;
                } else
                    numberMoved--;
            }
            currUsedLibsList.setListData(libsUsed);
            currUsedLibsList.setSelectedIndices(newIndices);
        }

        protected void removeLibrary() {
            int[] selectedIndices = currUsedLibsList.getSelectedIndices();
            // Remove from the highest index down so earlier removals don't shift later ones
            for (int i = selectedIndices.length - 1; i >= 0; i--) {
                libsUsed.removeElementAt(selectedIndices[i]);
            }
            currUsedLibsList.setListData(libsUsed);
        }

        /**
         * Lets the user pick several files or directories at once; each is kept if it is a
         * directory or ends in .lib and is not already listed.
         */
        protected void addNewLibrary() {
            JFileChooser chooser = new JFileChooser();
            chooser.setPreferredSize(new Dimension(450, 300));
            chooser.setFileFilter(new OptionsDialogFileFilter("lib",
                    "Maple library files"));
            chooser.setMultiSelectionEnabled(true);
            chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            int returnVal = chooser.showDialog(this, "Add_New_Library");

            try {
                File[] filesChosen = chooser.getSelectedFiles();
                int whichSelected = 0;
                for (int i = 0; i < filesChosen.length; i++) {

                    String fileString = filesChosen[i].getAbsolutePath();
                    // whichSelected is reset from the list for every file, so if the last file is
                    // rejected the final selection falls back to the list's current one.
                    whichSelected = currUsedLibsList.getSelectedIndex();

                    // && short-circuits: directories skip isValid, and isAlreadyUsed runs only
                    // after the extension check passed, so each rejected file shows at most one
                    // error.
                    if (fileString != null
                            && (filesChosen[i].isDirectory() || isValid(fileString)) && !isAlreadyUsed(fileString)) {
                        // Files are added only when the dialog was approved, but the checks above,
                        // with their error dialogs, run first.
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            // The list's selection does not change inside the loop, so with a row
                            // selected every accepted file is inserted right after it and later
                            // files end up ahead of earlier ones; with no selection they are
                            // appended in order.
                            if (currUsedLibsList.getSelectedIndex() == -1) {
                                libsUsed.add(fileString);
                                whichSelected = libsUsed.size() - 1;
                            } else {
                                libsUsed.add(currUsedLibsList
                                        .getSelectedIndex() + 1, fileString);
                                whichSelected = currUsedLibsList
                                        .getSelectedIndex() + 1;
                            }
                        }
                    }
                }
                // The list is refreshed once after the loop and the last insertion position is
                // selected.
                currUsedLibsList.setListData(libsUsed);
                currUsedLibsList.setSelectedIndex(whichSelected);
            } catch (NullPointerException e) {
                // do nothing.
            }
        }

        private boolean isValid(String fileString) {
            boolean isValid = true;

            // Only the .lib suffix is checked, case-sensitively; a rejection also shows the
            // Not_Valid_Library error.
            if (!fileString.endsWith(".lib")) {
                isValid = false;
                OptionsDialog.showError("Not_Valid_Library");
            }
            return isValid;
        }

        private boolean isAlreadyUsed(String fileString) {
            boolean alreadyThere = false;
            for (int i = 0; i < libsUsed.size(); i++) {
                // Exact string match on the absolute path; the first hit shows the error and stops
                // the scan.
                if (libsUsed.elementAt(i).equals(fileString)) {
                    alreadyThere = true;
                    OptionsDialog.showError("Library_Already_Included");
                    break;
                }
            }
            return alreadyThere;
        }

        public void loadPanel() {

            // A fresh vector on every load means editing and savePanel always have a list, even
            // when getOption returns null.
            libsUsed = new Vector();

            // Load list of libraries.
            String libsInUse = getOption(this, MAPLE_LIB);
            if (libsInUse != null) {

                libsUsed = fixLibrariesString(libsInUse);

                currUsedLibsList.setListData(libsUsed);

            }

        }

        public void savePanel() {
            String newLibsInUse = "";
            // Joins entries with ';' in list order, the format fixLibrariesString splits:
            // ["a","b"] becomes "a;b", and an empty list saves "".
            if (libsUsed.size() > 0) {
                newLibsInUse = (String) libsUsed.elementAt(0);
            }
            for (int i = 1; i < libsUsed.size(); i++) {
                newLibsInUse = newLibsInUse.concat(";").concat(
                        (String) libsUsed.elementAt(i));
            }
            setOption(this, MAPLE_LIB, newLibsInUse);
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }

}
