/*
 * Builds the spell-checking page of an options dialog. The page has one "Dictionaries" section
 * with a user dictionary path field, a Browse button and a word-list checkbox. The outer panel
 * passes that section through registerPanel and stacks the result above vertical glue. The section
 * reads its two settings through the outer panel in loadPanel and writes them back in savePanel,
 * under the section name returned by getSectionName. Pressing Enter in the path field moves focus
 * to the dialog's OK button.
 */
package com.tallezo.worksheet.command.options;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SpellPanel extends OptionsDialogPanel
{
    private JPanel dictionaryPanel;
    
    public SpellPanel(OptionsDialog parent)
    {
        super( parent );
        
        // The panel returned by registerPanel, not the new instance directly, is the one kept and
        // laid out.
        this.dictionaryPanel = this.registerPanel( new DictionaryPanel(this) );
        
        // Set Layout
        GridBagConstraints g = new GridBagConstraints();
        g.gridx = 0;
        g.gridy = 0;
        g.weightx = 1;
        g.weighty = 0;
        g.gridwidth = 1;
        g.fill = GridBagConstraints.HORIZONTAL;
        g.anchor = GridBagConstraints.NORTHWEST;
        g.insets = new Insets(0, 0, 0, 0);
        this.add(this.dictionaryPanel, g);
        g.gridy = 1;
        // Only the glue row has vertical weight, so all spare height goes to it and the dictionary
        // section stays pinned to the top at its preferred height.
        g.weighty = 1;
        java.awt.Component box = Box.createVerticalGlue();
        this.add(box, g);
        this.validate();
        this.setVisible(true);
    }

    
    static class DictionaryPanel extends JPanel implements OptionsPanel
    {
        
        /**
         * These label texts double as the option keys in getOption and setOption, so editing a
         * label also changes which stored value is read and written.
         */
        private static final String USER_DICTIONARY = "User Dictionary";
        private static final String MAPLE_WORDS = "Use Maple Words";
        private static final String SECTION_NAME = "Spell";
        
        private JCheckBox useMapleWords;
        private JTextField userDictionary;
        private JLabel userDictionaryLabel;
        private JButton browse;
        final SpellPanel spellPanel;
    
        public DictionaryPanel(SpellPanel panel)
        {
            this.spellPanel = panel;

            this.useMapleWords = new JCheckBox(DictionaryPanel.MAPLE_WORDS);
            this.userDictionary = new JTextField(20);
            this.userDictionaryLabel = new JLabel(DictionaryPanel.USER_DICTIONARY + ": ");
            this.browse = new JButton("Browse");
            // Only VK_ENTER is acted on; every other key is left to the text field's normal
            // editing.
            this.userDictionary.addKeyListener(new KeyListener(){
                    public void keyPressed(KeyEvent ke)
                    {
                        if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
                            spellPanel.parent.setFocusOnOK();
                        }
                    }
                    public void keyReleased(KeyEvent ke){}
                    public void keyTyped(KeyEvent ke){}
                });
            this.browse.addActionListener(new ActionListener(){
                    public void actionPerformed(ActionEvent e)
                    {
                        chooseUserDictionary();
                    }
                });
            this.userDictionaryLabel.setForeground(Color.black);
            OptionsDialogPanel.setBorderName( "Dictionaries", this );
        
            // Set Layout
            GridBagLayout grid = new GridBagLayout();
            GridBagConstraints g = new GridBagConstraints();
            this.setLayout(grid);
            g.gridx = 0;
            g.gridy = 0;
            g.weightx = 0;
            g.weighty = 1;
            g.anchor = GridBagConstraints.WEST;
            g.gridwidth = 1;
            g.insets = new Insets(0, 5, 5, 0);
            this.add(this.userDictionaryLabel, g);
            g.gridy = 1;
            g.insets = new Insets(0, 0, 7, 0);
            this.add(this.userDictionary, g);
            // The Browse button sits in column 1 with weightx 1, so it takes the spare width while
            // the label and field column keeps weight 0.
            g.gridx = 1;
            g.weightx = 1;
            this.add(this.browse, g);
            g.gridx = 0;
            g.gridy = 2;
            // Spanning both columns keeps the checkbox on its own row under the field and button.
            g.gridwidth = 2;
            g.insets = new Insets(0, 0, 2, 0);
            this.add(this.useMapleWords, g);
            this.validate();
        }

    
        final void chooseUserDictionary()
        {    
            JFileChooser fc = new JFileChooser();
            fc.setDialogTitle("Select User Dictionary");
            fc.setFileFilter(new OptionsDialogFileFilter("txt", "Text files"));
            // Only an approved choice overwrites the field; cancelling the chooser leaves the
            // previous path untouched.
            if (fc.showDialog(this, "Select") == JFileChooser.APPROVE_OPTION) {
                String file = fc.getSelectedFile().getAbsolutePath();
                this.userDictionary.setText(file);
            }
        }

    
        public void loadPanel()
        {
            String useWords = this.spellPanel.getOption(this, DictionaryPanel.MAPLE_WORDS);
            // The box is ticked only when the stored text is exactly "true"; any other value, such
            // as "TRUE" or "yes", leaves it cleared.
            this.useMapleWords.setSelected(useWords.equals("true"));
            String userDict = this.spellPanel.getOption(this, DictionaryPanel.USER_DICTIONARY);
            // A missing dictionary setting is shown as an empty field.
            if (userDict == null) {
                userDict = "";
            }
            this.userDictionary.setText(userDict);
        }

    
        // Store the options that are specific to this panel
        public void savePanel()
        {
            // The flag is stored as the literal "true" or "false", which is the form loadPanel
            // compares against.
            this.spellPanel.setOption(this, DictionaryPanel.MAPLE_WORDS, (this.useMapleWords.isSelected() ? "true": "false"));
            this.spellPanel.setOption(this, DictionaryPanel.USER_DICTIONARY, this.userDictionary.getText());
        }

    
        public String getSectionName()
        {
            return DictionaryPanel.SECTION_NAME;
        }

    }
}
