/*
 * Builds the spelling page of the options dialog: one bordered dictionary sub-panel above vertical
 * glue that takes the spare height. The sub-panel loads and saves two values in the "Spell"
 * section through the enclosing panel's getOption and setOption: a check box flag and the path of
 * a user dictionary. The path can be typed into a text field or picked with a file chooser that
 * fills the field. Nothing is stored until savePanel runs.
 */
package com.tallezo.maplets.elements.tool.options;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SpellPanel extends OptionsDialogPanel {
    /**
     * Created in a field initializer, which runs after super(parent), so the sub-panel's own
     * initializers can already reach parent.
     */
    private JPanel dictionaryPanel = this.registerPanel(new DictionaryPanel());

    public SpellPanel(OptionsDialog parent) {
        super(parent);

        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(0, 0, 0, 0);

        this.add(this.dictionaryPanel, c);
        c.gridy = 1;
        // Only the glue row has vertical weight, so it absorbs extra height and keeps the
        // dictionary panel at the top.
        c.weighty = 1;
        this.add(Box.createVerticalGlue(), c);

        this.validate();
        this.setVisible(true);
    }

    private class DictionaryPanel extends JPanel implements OptionsPanel {
        private static final String USER_DICTIONARY = "User Dictionary";
        private static final String MAPLE_WORDS = "Use Maple Words";
        private static final String SECTION_NAME = "Spell";
        private JCheckBox useMapleWords = SpellPanel.this.parent.createCheckBox("Use_Maple_Words");
        private JTextField userDictionary = new JTextField(20);
        private JLabel userDictionaryLabel;
        private JButton browse;

        private DictionaryPanel() {
            super();

            this.userDictionaryLabel = SpellPanel.this.parent.createLabel("User_Dictionary");
    
            this.browse = SpellPanel.this.parent.createButton("Browse...");
            // Only key presses are acted on; the released and typed callbacks do nothing.
            userDictionary.addKeyListener(
            new KeyListener() {
                public void keyPressed(KeyEvent ko) {
                if (ko.getKeyCode() == KeyEvent.VK_ENTER) {
                    // allow the 'enter' key to
                    // move focus to the ok button
                    SpellPanel.this.parent.setFocusOnOK();
                }
                }

                public void keyReleased(KeyEvent ko) {}

                public void keyTyped(KeyEvent ko) {}
            });
            
            this.browse.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent ae) {
                    chooseUserDictionary();
                }
            });

            this.userDictionaryLabel.setForeground(Color.black);
            OptionsDialogPanel.setBorderName("Dictionaries", this);

            GridBagLayout layout = new GridBagLayout();
            GridBagConstraints c = new GridBagConstraints();
            this.setLayout(layout);

            // Grid: the label is in row 0; the text field (column 0) and Browse (column 1) are in
            // row 1; the check box spans both columns in row 2. Browse carries the horizontal
            // weight, so extra width goes to its column.
            c.gridx = 0;
            c.gridy = 0;
            c.weightx = 0;
            c.weighty = 1;
            c.anchor = GridBagConstraints.WEST;
            c.gridwidth = 1;
            c.insets = new Insets(0, 5, 5, 0);
            this.add(this.userDictionaryLabel, c);
            c.gridy = 1;
            c.insets = new Insets(0, 0, 7, 0);
            this.add(userDictionary, c);
            c.gridx = 1;
            c.weightx = 1;
            this.add(this.browse, c);
            // weightx is still 1 from the Browse cell, and gridwidth 2 makes the check box span
            // both columns.
            c.gridx = 0;
            c.gridy = 2;
            c.gridwidth = 2;
            c.insets = new Insets(0, 0, 2, 0);
            this.add(this.useMapleWords, c);

            this.validate();
        }

        /**
         * Opens a chooser limited by a txt filter. On approval the absolute path replaces the
         * field text; cancelling leaves the field unchanged.
         */
        protected void chooseUserDictionary() {
            JFileChooser chooser = new JFileChooser();
            chooser.setDialogTitle("Select User Dictionary");
            chooser.setFileFilter(new OptionsDialogFileFilter("txt", "Text files"));
    
            int choice = chooser.showDialog(this, "Select");
    
            if (choice == JFileChooser.APPROVE_OPTION) {
                File f = chooser.getSelectedFile();
                String filename = f.getAbsolutePath();
                this.userDictionary.setText(filename);
            }
        }

        public void loadPanel() {
            this.useMapleWords.setSelected(SpellPanel.this.getOption(this, MAPLE_WORDS).equals("true"));
            String dictionary = SpellPanel.this.getOption(this, USER_DICTIONARY);

            // A missing path is shown as an empty field instead of passing null to setText.
            this.userDictionary.setText((dictionary != null ? dictionary : ""));
        }

        public void savePanel() {
            SpellPanel.this.setOption(this, MAPLE_WORDS, this.useMapleWords.isSelected() ? "true" : "false");
            // The field text is passed exactly as shown, so a cleared field stores an empty
            // string.
            SpellPanel.this.setOption(this, USER_DICTIONARY, this.userDictionary.getText());
        }

        public String getSectionName() {
            return SECTION_NAME;
        }
    }
}
