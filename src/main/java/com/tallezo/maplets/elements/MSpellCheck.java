/*
 * Runs an interactive spell checker over a block of text inside a maplet dialog and reports each
 * step back to the host through the maplet context. createJDialog builds the controls and loads
 * the main, command-word and user dictionaries, then calls find. find scans textString word by
 * word with extractWord and findWord, stopping at the first word that matches nothing and filling
 * the suggestion list. The button handlers (Ignore, Ignore All, Change, Change All, Add) edit the
 * shared indexBegin/indexEnd cursor, textString or the word sets, then call find again. When no
 * unknown word remains, the dialog closes and any words added this session are appended to the
 * user dictionary file.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.spellchecker.WordDictionary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.filechooser.FileFilter;

/**
 * @name com.tallezo.maplets.elements.MSpellCheck.java
 *
 * A class containing the implementation of the spellcheckr element
 *
 */
public class MSpellCheck extends AbstractMDialog
 implements ParameterGettable, ParameterSettable {

    private static final String category = "maplets.elements.MSpellCheck";

    private static final int MAX_SUGGESTIONS = 6;
    private static final int TEXT_WIDTH = 40;
    private static final int TEXT_HEIGHT = 10;
    /**
     * Characters with codes at or above EXTENDED_ASCII are sent as numeric character references in
     * update; MAX_ASCII is the last index of characterMappingTable, so only codes 0..255 are ever
     * remapped.
     */
    private static final int EXTENDED_ASCII = 128;
    private static final int MAX_ASCII      = 255;

    private final JLabel  label1 = new JLabel("Text Field");
    private final JLabel  label2 = new JLabel("Not found");
    private final JLabel  label3 = new JLabel("Change to");
    private final JLabel  label4 = new JLabel("Suggestions");
    protected JTextArea textEditor = new JTextArea(TEXT_HEIGHT, TEXT_WIDTH);
    private JScrollPane textScrollPane = new JScrollPane(textEditor);
    protected JTextField  fieldChangeTo = new JTextField("");
    protected JTextField  fieldSuggestion = new JTextField("");
    /**
     * Fixed array of MAX_SUGGESTIONS entries shared with listSuggestion; find overwrites it on
     * each stop and pads unused slots with null before calling setListData.
     */
    private String[]      listData = new String[MAX_SUGGESTIONS];
    protected JList listSuggestion = new JList(listData);
    private JPanel        buttonPanel = new JPanel();
    private JButton       buttonIgnore = new JButton("Ignore");
    private JButton       buttonIgnoreAll = new JButton("Ignore All");
    protected JButton buttonChange = new JButton("Change");
    protected JButton buttonChangeAll = new JButton("Change All");
    protected JButton buttonAdd = new JButton("Add");
    private JButton       buttonCancel = new JButton("Cancel");
    protected JDialog theDialog = new JDialog();

    /**
     * Mirror of the editor's text that every index below refers to; each edit rewrites it and then
     * pushes it to textEditor with setText, so the two stay equal.
     */
    protected String textString = "";
    /**
     * The word find last stopped on, or null when the scan started at the end of the text.
     */
    protected String strToFind;
    protected String strSuggest;
    /**
     * Scan cursor: after find stops, indexEnd is the end of the unknown word and indexBegin is one
     * past it; handlers set indexEnd = indexBegin to resume after the word.
     */
    protected int indexBegin = 0;
    protected int indexEnd = 0;

    /**
     * Exact strings chosen with Ignore All; findWord checks this set before any dictionary.
     */
    protected HashSet ignoreAllWords = new HashSet();
    /**
     * Words read from the user dictionary file plus words added this session; set to null when the
     * user declines to choose a file, which turns off adding.
     */
    protected HashSet userDictionary  = new HashSet();
	/**
	 * Only the words added in this session, kept in order so closeSpellchecker can append exactly
	 * these to the file.
	 */
	protected Vector  wordsAdded = new Vector();
    /**
     * Set by loadUserDictionary when the file could not be read, so that the first Add asks before
     * a new dictionary is created.
     */
    protected boolean displayUserDictionaryCreateMessage = false;

    // This table is used to map characters in the 128-255 range
    // to their "closest" ascii equivalents.
    private char[] characterMappingTable = new char[MAX_ASCII+1];

    /**
     * Either dictionary may be null after a failed load; findWord and find test for null before
     * each lookup.
     */
    private WordDictionary mainDictionary; // main dictionary
    private WordDictionary mapleDictionary; // maple word dictionary

    /**
     * Stays null until getUserDictionaryName derives it from the dictionary attribute; an empty
     * string means no usable user dictionary.
     */
    protected String userDictionaryName;

    /**
     * Create the controls for the spellchecker dialog.
     */
    public Component createComponents()
        {
        // Lays the controls out on a grid with the labels in column 0 and the controls spanning
        // columns 1-2; only the text area row has weighty 1.0, so it takes all extra vertical
        // space when the dialog is resized.
        JPanel panel = new JPanel();
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        panel.setLayout(gridbag);

        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 0, 0);
        panel.add(label1, c);

        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        panel.add(textScrollPane, c);

        c.gridx = 0;
        c.gridy = 1;
        c.weighty = 0.0;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panel.add(label2, c);

        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(fieldChangeTo, c);

        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panel.add(label3, c);

        c.gridx = 1;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(fieldSuggestion, c);

        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        panel.add(label4, c);

        c.gridx = 1;
        c.weightx = 0.5;
        c.weighty = 0.0;
        // A prototype value makes the list size its cells from this string rather than from its
        // current entries, so the width stays fixed while suggestions change.
        listSuggestion.setPrototypeCellValue("xxxxxxxxxxxxxxxxxxx");
        c.fill = GridBagConstraints.HORIZONTAL;
        // These insets carry over to the button panel added next, because the same constraints
        // object is reused.
        c.insets = new Insets(5, 5, 5, 5);
        panel.add(listSuggestion, c);

        c.gridx = 2;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        buttonPanel.setLayout(new GridLayout(3, 2));
        buttonPanel.add(buttonIgnore);
        buttonPanel.add(buttonIgnoreAll);
        buttonPanel.add(buttonChange);
        buttonPanel.add(buttonChangeAll);
        buttonPanel.add(buttonAdd);
        buttonPanel.add(buttonCancel);
        panel.add(buttonPanel, c);

        // Both are read-only: the misspelled word is shown but not edited, and the text changes
        // only through the Change buttons, which keep textString and the indices in step.
        fieldChangeTo.setEditable(false);
        textEditor.setEditable(false);
        textEditor.setLineWrap(true);
        textEditor.setWrapStyleWord(true);

        return panel;
        }

    /**
     * Fetch the value of the control from the dialog
     *
     * @param parameter  the parameter to fetch
     * @return   the requested value
     * @exception ParameterNotFoundException  if the parameter requested is not
     * 		part of this element
     * @exception ParameterAccessException  if the value requested is not a
     * 		String
     */
    public String getParameter(String parameter)
        throws ParameterNotFoundException, ParameterAccessException
        {
        // Only the name "value", in any letter case, is recognised; the result is the editor's
        // current text, including any replacements already made.
        String value = null;
        if(parameter.equalsIgnoreCase("value"))
            {
            value = textEditor.getText();
            if(value == null)
                throw new ParameterAccessException(this, parameter);
            }
        else
            {
            throw new ParameterNotFoundException(this, "\"" + parameter + "\"");
            }
        return value;
        }

    /**
     * Set the value of the dialog contols
     *
     * @param parameter  the parameter to set
     * @param value  the value to set.  Note that this will be a String
     */
    public void setParameter(String parameter, String value)
        {
        // Any other parameter name is ignored without error; a newline is appended, so "abc" shows
        // as "abc\n".
        if(parameter.equalsIgnoreCase("value"))
            {
            textEditor.setText(value + "\n");
            }
        }

    public static String getAbbreviatedName()
        {
        return "SpellCheck";
        }

    public static Attribute[] getAttributes()
        {
        // Three attributes: text is read by createJDialog, dictionary is parsed by
        // getUserDictionaryName and useMapleWords, and reference becomes the Target of every
        // message sent by update and the Add handler.
        return new Attribute[] {
            new Attribute(
                "text",
                null,
                null,
                1,
                "Maplets:-Tools:-Attributes:-string",
                null
                ),
            new Attribute(
                "dictionary",
                null,
                null,
                1,
                "Maplets:-Tools:-Attributes:-string",
                null
                ),
            new Attribute(
                "reference",
                null,
                "ID",
                1,
                null,
                null)
            };
        }

    protected JDialog createJDialog(Component ancestor)
        {
        // A missing text attribute is treated as empty text, which makes the first find end at
        // once with the completion message.
        textString = getAttribute("text");
        if (textString == null) {
            textString = "";
        }

        // Must run before the first find, because mapCharacter reads characterMappingTable for
        // every character that isValidCharacter tests.
        initMappingTable();
        Component contentComponent = createComponents();
        theDialog.getContentPane().add(contentComponent, BorderLayout.CENTER);
        theDialog.pack();
        theDialog.validate();

        // Replace newline words in the text with real newlines
        textString = replace(textString, "__newline__", "\n", false);

        // The editor receives the text after the newline markers are replaced, so editor offsets
        // match textString offsets, which the select call in find relies on.
        textEditor.setText(textString);


        // A null result means the dictionary failed to load; checking still goes on, because
        // findWord and find skip null dictionaries.
        mainDictionary = WordDictionary.getDictionary("amewords.dict");
	mapleDictionary   = WordDictionary.getDictionary("mplwords.dict");

        if (mainDictionary == null) {
            MapletError.showError(
                    "Failed to load main dictionary",
                    "SpellChecker"
                    );
        }

        if (useMapleWords() && mapleDictionary == null) {
            MapletError.showError(
                    "Failed to load dictionary of maple commands",
                    "SpellChecker"
                    );
        }

        // If the dictionary resource is defined, the userDictionary is loaded,
        // otherwise adding words is disabled.

        if (getUserDictionaryName() != "") {
            // Passing true means that if the file cannot be read, the first Add asks whether to
            // create it instead of failing silently.
            loadUserDictionary(true);
        } else {
            buttonAdd.setEnabled(false);
        }


        buttonAdd.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                // Adding a word also moves the cursor past it, so the next find resumes after the
                // current word.
                indexEnd = indexBegin;
                if (displayUserDictionaryCreateMessage)
                    {
                    // This local shadows the field; the field itself is reached through
                    // MSpellCheck.this below.
                    String userDictionaryName = getUserDictionaryName().trim();
                    if (!userDictionaryName.equals(""))
                        {
                        String text = "Create user dictionary " + userDictionaryName;
                        boolean response = showConfirmMessage(text, "User Dictionary");
                        if (response)
                            {
                            displayUserDictionaryCreateMessage = false;
                            }
                        else
                            {
                            // Declining clears the name, so the file chooser branch below runs and
                            // asks the user for a location.
                            MSpellCheck.this.userDictionaryName = "";
                            }
                        }

                    // If user dictionary load failed (user cancelled)
                    //  popup dialog to locate and select file name
                    //  to store user dictionary
                    // If succeed, issue update to report user dictionary to
                    //  maplet.
                    if (MSpellCheck.this.userDictionaryName.equals(""))
                        {
                        // If the user approves a file, it is loaded with false so a failed read
                        // does not ask again, and the chosen path is reported back.
                        boolean selectSucceed = chooseUserDictionary();
                        if (selectSucceed)
                            {
                            loadUserDictionary(false);

                            Target target = new Target(getAttribute("reference"),null);
                            String temp = "print(INTERFACE_SPELLCHECK(\""
                                              + getUserDictionaryName() + "\"))";
                            // Backslashes become forward slashes inside the message, e.g.
                            // "dir\words.txt" is sent as "dir/words.txt".
                            String message = replace(temp, "\\", "/", false);
                            message = MapletContext.makeStringXMLClean(message);
                            getMapletContext().evaluate(message, target);
                            }
                        else
                            {
                            // A null userDictionary skips the add below and tells findWord to skip
                            // the user lookup; the button stays disabled for the rest of the
                            // session.
                            userDictionary = null;
                            buttonAdd.setEnabled(false);
                            }
                        displayUserDictionaryCreateMessage = false;
                        }
                    }

                if (userDictionary != null)
                    {
                    // For a word with capitals, the answer decides what is stored: Yes keeps the
                    // word as is, No stores it lowercased, and Cancel or closing the box stores
                    // nothing.
                    String word = strToFind;
                    if (!word.equals(word.toLowerCase()))
                        {
                        String text = "The word contains one or more uppercase letters.\n"
                                          + "Do you wish to perserve the case of the word in the dictionary?";

                        // getOption returns -1 when the box is closed without a choice, which
                        // equals JOptionPane.CLOSED_OPTION.
                        int option = getOption(text);
                        if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                            {
                            word = null;
                            }
                        else if (option == JOptionPane.NO_OPTION)
                            {
                            word = word.toLowerCase();
                            }
                        }
                    if (word != null) // non cancel
                        {
                        userDictionary.add(word);
                        // Recording the word in both places makes it match for the rest of this
                        // run, and closeSpellchecker later writes it to the file.
                        wordsAdded.add(word);
                        }
                    }
                find();
                }
            });

        buttonCancel.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                closeSpellchecker();
                }
            });









        // Ignore skips only this occurrence; later copies of the same word are still reported.
        buttonIgnore.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                indexEnd = indexBegin;
                find();
                }
            });








        // When the caret is at position 0 the field may have just been cleared or set, so Change
        // and Change All are enabled only if the suggestion is non-empty; any other caret position
        // enables them.
        fieldSuggestion.addCaretListener(new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                boolean enableButton = true;
                if (e.getDot() == 0) {
                    String text = fieldSuggestion.getText();
                    enableButton = (text == null || text.length() < 1)?false:true;
                }

                buttonChange.setEnabled(enableButton);
                buttonChangeAll.setEnabled(enableButton);
            }
        });

        buttonIgnoreAll.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                indexEnd = indexBegin;
                // Matching is by exact string, so a word ignored as "Teh" does not directly cover
                // "teh".
                ignoreAllWords.add(strToFind);
                find();
                }
            });

        buttonChangeAll.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e) {
                String changeString = null;

                // Recovers the start of the current word from its end and its length, then
                // rebuilds the text as prefix + suggestion + the rest with whole-word
                // replacements, e.g. "teh x teh" with "the" becomes "the x the" and the cursor
                // moves to 3.
                indexBegin = indexEnd - fieldChangeTo.getText().length();
                strSuggest = fieldSuggestion.getText();
                changeString = (indexBegin > 0)?textString.substring(0, indexBegin):"";
                changeString += strSuggest;
                // checkWord is true, so only whole-word matches are replaced; "teh" inside
                // "tehran" is left alone.
                changeString += replace(textString.substring(indexEnd), strToFind, strSuggest, true);
                textString = changeString;
                indexBegin += strSuggest.length();
                indexEnd = indexBegin;
                textEditor.setText(textString);
                // Reports the change with the change-all flag set to 'y'.
                update(strToFind, strSuggest, true, true);

                find();
                }
            });

        MouseAdapter mouseListener = new MouseAdapter()
            {
            public void mouseClicked(MouseEvent e)
                {
                // Clicking a suggestion only copies it into the editable field; the text changes
                // only when Change or Change All is pressed.
                Object selected = listSuggestion.getSelectedValue();
                if (selected != null)
                    {
                    fieldSuggestion.setText(selected.toString());
                    }
                }
            };

        listSuggestion.addMouseListener(mouseListener);

        buttonChange.addActionListener(new ActionListener()
            {
            public void actionPerformed(ActionEvent e)
                {
                // Edits the text at the current word (see update()), then resumes the scan after
                // the replaced word.
                update();
                find();
                }
            });

        // The maplet context gets window events too, alongside the close handler below, which
        // writes added words before disposing.
        theDialog.addWindowListener(getMapletContext());

        theDialog.addWindowListener(new WindowAdapter()
            {
            public void windowClosing(WindowEvent e)
                {
                closeSpellchecker();
                }
            });

        // Centres the dialog on the screen, e.g. a width of 1920 and a dialog width of 600 give x
        // = 660; on an axis where the dialog is larger than the screen, that coordinate stays 0.
        Dimension d = theDialog.getToolkit().getScreenSize();
        int x = 0, y = 0;
        if ((int)d.getWidth() >= theDialog.getWidth())
            {
            x = ((int)d.getWidth() - theDialog.getWidth())/2;
            }
        if ((int)d.getHeight() >= theDialog.getHeight())
            {
            y = ((int)d.getHeight() - theDialog.getHeight())/2;
            }
        theDialog.setLocation(x, y);
        theDialog.setVisible(true);
        // Begins the first scan only after the dialog is laid out and shown, so the selection and
        // focus calls in find have a visible editor.
        find();
        return theDialog;

        }

    protected void update()
        {
        // Splices the suggestion over the current word, which ends at indexEnd and is as long as
        // fieldChangeTo's text. E.g. "teh cat" with indexEnd 3 and indexBegin 4 becomes "the cat";
        // indexBegin shifts by the length difference (0 here) and indexEnd follows it to 4.
        if (fieldSuggestion.getText() != "")
            {
            String changeString = null;
            changeString = textString.substring(0, indexEnd - fieldChangeTo.getText().length())
                               + fieldSuggestion.getText();
            changeString += textString.substring(indexEnd, textString.length());
            textString = changeString;
            textEditor.setText(textString);
            indexBegin += fieldSuggestion.getText().length() - fieldChangeTo.getText().length();
            indexEnd = indexBegin;
            }
        strSuggest = fieldSuggestion.getText();
        // The suggestion is reported with apply 'y' and change-all 'n'.
        update(strToFind, strSuggest, true, false);
        }

    /**
     * Builds a call such as print(INTERFACE_SPELLCHECK("teh","the",y,n)), escapes it with
     * makeStringXMLClean, turns high characters into numeric references and evaluates it against
     * the reference target. A null strTo is reported as unchanged.
     */
    protected void update(String strFrom, String strTo, boolean applyFlag, boolean changeFlag)
        {
        // Create a message to send to Maple via the dispatch mechanism
        Target target = new Target(getAttribute("reference"), null);
        String message;
        // The message is composed of the original word, the replacement
        // word and two y/n flags.
        if (strTo == null) { strTo = strFrom; }
        message = "print(INTERFACE_SPELLCHECK(" + "\"" + strFrom + "\"" + ","
                   + "\"" + strTo + "\",";
        message += (applyFlag?'y':'n') + ",";
        message += (changeFlag?'y':'n') + "))";
        message = MapletContext.makeStringXMLClean(message);

        // Map all characters in the extended ascii range to numeric
        // XML character references.
        for (int i = 0; i < message.length(); i++) {
           char c = message.charAt(i);
           // Each character in the 128..255 range is replaced everywhere in the message by its
           // numeric reference, e.g. code 233 becomes "&#233;"; the added text is plain ASCII, so
           // the growing string is not reprocessed.
           if ((int) c >= EXTENDED_ASCII) {
              if (c > (char) MAX_ASCII) {
                 // Outside of extended range. Map to space char
                 c = 0x20;
              }

              final Character ch = new Character(c);
              final String replaceString = "&#" + (int)c + ";";
              message = replace(message, ch.toString(), replaceString, false);
           }
        }

        // Send to Maple
        getMapletContext().evaluate(message, target);
        }

    /**
     * Tests a position in textString, the text being checked.
     */
    private boolean isValidCharacter(int index)
        {
        return isValidCharacter(textString, index);
        }

    /**
     * Overwrites count consecutive entries starting at startIndex, e.g. (200, 4, 'E') sets entries
     * 200 to 203 to 'E'.
     */
    private void initMappingTable(int startIndex, int count, char value) {
        for (int i = 0; i < count; i++) {
            characterMappingTable[i + startIndex] = value;
        }
    }

    /**
     * Starts from the identity mapping so every code not listed in a range below maps to itself.
     */
    private void initMappingTable() {
       for (int i = 0; i < characterMappingTable.length; i++) {
          characterMappingTable[i] = (char)i;
       }

       initMappingTable(192, 7, 'A');
       initMappingTable(199, 1, 'C');
       initMappingTable(200, 4, 'E');
       initMappingTable(204, 4, 'I');
       initMappingTable(208, 1, 'D');
       initMappingTable(209, 1, 'N');
       initMappingTable(210, 5, 'O');
       initMappingTable(216, 1, 'O');
       initMappingTable(217, 4, 'U');
       initMappingTable(221, 1, 'Y');
       initMappingTable(222, 1, 'P');
       initMappingTable(223, 1, 's');
       initMappingTable(224, 7, 'a');
       initMappingTable(231, 1, 'c');
       initMappingTable(232, 4, 'e');
       initMappingTable(236, 4, 'i');
       initMappingTable(240, 1, 'd');
       initMappingTable(241, 1, 'n');
       initMappingTable(242, 5, 'o');
       initMappingTable(248, 1, 'o');
       initMappingTable(249, 4, 'u');
       initMappingTable(253, 1, 'y');
       initMappingTable(254, 1, 'p');
       initMappingTable(255, 1, 'y');
    }

    /**
     * Produces the word with each character passed through mapCharacter; findWord retries with
     * this form, and find uses it to look up suggestions.
     */
    private String mapWord(String str) {
        int length = str.length();
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = mapCharacter(str.charAt(i));
        }

        return new String(chars);
    }

    private char mapCharacter(char c) {
        // Codes above 255 lie outside the table and are returned unchanged.
        return ((int)c <= MAX_ASCII)?characterMappingTable[(int)c]:c;
    }

    /**
     * A character belongs to a word if, after mapping, it is an ASCII letter or digit, an
     * apostrophe, a hyphen or an underscore, so mapped letters from the 128..255 range count as
     * word characters; e.g. ',' and ' ' do not.
     */
    private boolean isValidCharacter(String str, int index)
        {
        boolean retFlag = false;
        char ch = mapCharacter(str.charAt(index));
        if (ch>='A' && ch<='Z')
            {
            retFlag = true;
            }
        else if (ch>='a' && ch<='z')
            {
            retFlag = true;
            }
        else if (ch>='0' && ch<='9')
            {
            retFlag = true;
            }
        else if (ch=='\'' || ch=='-' || ch=='_')
            {
            retFlag = true;
            }
        return retFlag;
        }

    /**
     * Find the words boundaries and return the word starting at
     * <code>indexBegin</code>, updating <code>indexBegin</code> and
     * <code>indexEnd</code>.
     */
    private String extractWord()
        {
        // Skips non-word characters, then extends to the end of the run. E.g. in "Hi, you" with
        // indexBegin 2, indexBegin moves to 4, indexEnd to 7, and the result is "you". An empty
        // string is returned when only separators remain.
        int len = textString.length();
        while (indexBegin < len && !isValidCharacter(indexBegin))
            {
            indexBegin ++;
            }

        indexEnd = indexBegin;
        while (indexEnd < len && isValidCharacter(indexEnd))
            {
            indexEnd ++;
            }
        return textString.substring(indexBegin, indexEnd);
        }

    /**
     * Determine if the given string represents a number (or some numer
     * equivilent, like ('1st'))
     */
    private boolean isNumber(String s) {
        // Accepts digit strings with at most one 'e' or 'E', such as "1e5", and rejects "1e5e" or
        // "12a".
        boolean retFlag = true;
        int len = s.length();
        boolean isExponent = false;

        // Strips an ordinal suffix and checks the rest recursively, e.g. "21st" checks "2"; the
        // suffix alone, like "1st", counts as a number.
        if(s.endsWith("1st") || s.endsWith("2nd") || s.endsWith("3rd"))
            retFlag = (s.length() > 3)?isNumber(s.substring(0, s.length()-3)):true;
        else if (s.endsWith("th") && s.length() > 2) {
            // "th" is accepted only after 0 or 4-9, e.g. "14th" checks "14"; "5xth" is rejected
            // because the character before "th" is 'x'.
            String temp = s.substring(0, s.length()-2);
            char ch = temp.charAt(temp.length()-1);
            if((ch>='4' && ch<='9') || ch=='0') {
                retFlag = isNumber(temp);
            } else {
                retFlag = false;
            }
        } else {
            for (int i=0; i<len; i++) {
                char ch = s.charAt(i);
                if (ch < '0' || ch > '9') {
                    if (ch=='e' || ch=='E') {
                        if (!isExponent) {
                            isExponent = true;
                        } else {
                            retFlag = false;
                            break;
                        }
                    } else {
                        retFlag = false;
                        break;
                    }
                }
            }
        }

        return retFlag;
    }

    /**
     * Attempt to find a given word in the dictionaries. If there
     * are non alphabet characters in the word, then various shortened
     * version of the word are attempted.
     */
    private boolean findWord(String s)
        {
        // Tries the cheap exact checks first: the ignored set, the three dictionaries and numbers.
        // After those, it retries with the mapped form and then the lowercased form, e.g. "Hello"
        // retries as "hello".
        boolean retFlag = false;
        int pos = 0;

        // Eliminate ignoredword matches quickly.
        if (ignoreAllWords.contains(s))
            {
            retFlag = true;
            }
        else if (mainDictionary != null && mainDictionary.find(s, 0))
            {
            retFlag = true;
            }
        else if (mapleDictionary != null && mapleDictionary.find(s, 0))
            {
            retFlag = true;
            }
        else if (userDictionary != null && userDictionary.contains(s))
            {
            retFlag = true;
            }
        else if (isNumber(s))
            {
            retFlag = true;
            }
        else if (!s.equals(mapWord(s)))
            {
            retFlag = findWord(mapWord(s));
            }
        else if (!s.equals(s.toLowerCase()))
            {
            retFlag = findWord(s.toLowerCase());
            }
        if (!retFlag)
            {
            // If the word is still unknown, an apostrophe at either end is dropped and the word
            // retried, and a trailing "'s" is stripped, e.g. "John's" checks "John"; an apostrophe
            // elsewhere gets no retry.
            if ((pos = s.indexOf('\'')) >= 0)
                {
                if (pos == 0)
                    {
                    retFlag = findWord(s.substring(1));
                    }
                else if (pos == s.length()-1)
                    {
                    retFlag = findWord(s.substring(0, s.length()-1));
                    }
                else
                    {
                    char ch = s.charAt(s.length()-1);
                    if ((ch=='S' || ch=='s') && pos ==s.length()-2)
                        {
                        retFlag = findWord(s.substring(0, s.length()-2));
                        }
                    }
                }
            else if ((pos = s.indexOf('-')) > 0 && pos < s.length())
                {
                // The word is split at the first hyphen and both halves are looked up; either half
                // being found accepts the whole word, e.g. "well-known" checks "well" and "known".
                retFlag = findWord(s.substring(0, pos))|findWord(s.substring(pos + 1));
                }
            }
        return retFlag;
        }

    protected void find()
        {
        // Scans from indexEnd until a word fails findWord or the text ends. On a failure it shows
        // and selects the word, loads up to MAX_SUGGESTIONS suggestions and stops; otherwise it
        // finishes the session.
        int maxSuggestions = MAX_SUGGESTIONS;
        int k = 0;
        int i = 0;
        strToFind = null;
        boolean found=false;

        while (indexEnd < textString.length())
            {
            strToFind = extractWord();
            // The +1 skips the character right after the word, which extractWord has already shown
            // to be a separator, or the end of the text.
            indexBegin = indexEnd + 1;
            found = findWord(strToFind);

            if (!found)
                {
                fieldChangeTo.setText(strToFind);
                // indexEnd is the end of the word just extracted, so this selects exactly that
                // word in the editor.
                textEditor.select(indexEnd - strToFind.length(), indexEnd);
                textEditor.requestFocus();

                Vector v = (mainDictionary != null?mainDictionary.findNearest(
                    mapWord(strToFind), MAX_SUGGESTIONS, maxSuggestions):null);

                if (v != null && v.size() != 0)
                    {
                    fieldSuggestion.setText(v.elementAt(0).toString());
                    // Copies the suggestions into the shared array, fills the remaining slots with
                    // null, and puts the first suggestion in the editable field as the default.
                    for (k = 0; k < v.size(); k++)
                        {
                        listData[k] = v.elementAt(k).toString();
                        }
                    for ( ; k < MAX_SUGGESTIONS; k++)
                        {
                        listData[k] = null;
                        }
                    buttonChange.setEnabled(true);
                    buttonChangeAll.setEnabled(true);
                    }
                else
                    {
                    // k is still 0 on this path, so every slot is cleared.
                    fieldSuggestion.setText(null);
                    for ( ; k < MAX_SUGGESTIONS; k++)
                        {
                        listData[k] = null;
                        }
                    buttonChange.setEnabled(false);
                    buttonChangeAll.setEnabled(false);
                    }
                listSuggestion.setListData(listData);
                listSuggestion.repaint();
                break;
                }
            else
                {
                continue;
                }
            }
        // Reaching here with an unknown word means the loop stopped on it, so the word is reported
        // with both flags 'n' and the dialog waits for a button. Otherwise the text is exhausted
        // and the session ends.
        if (strToFind != null &&
            strToFind.length() >= 1 &&
            (!found || !(indexEnd >= textString.length())))
            {
            update(strToFind, strToFind, false, false);
            }
        else
            {
            // Ends the session: clears the fields, shows a modal notice and disables the word
            // buttons, then closes, which also saves the added words.
            for ( ; k < MAX_SUGGESTIONS; k++)
                {
                listData[k] = null;
                }
            listSuggestion.repaint();
            fieldSuggestion.setText(null);
            fieldChangeTo.setText(null);
            showMessage("spellchecking complete");
            disableControls();
            buttonCancel.setText("Close");
            closeSpellchecker();
            }
        }

    protected String getMainDictionaryName()
        {
        // Joins the directory from getDictionaryPath with the same file name that createJDialog
        // loads.
        return getDictionaryPath() + "amewords.dict";
        }

    protected String getMapleWordsDictionaryName()
        {
        return getDictionaryPath() + "mplwords.dict";
        }

    protected String getUserDictionaryName()
        {
        // Computed once from the dictionary attribute and cached. Text after ';' is kept, e.g.
        // "True;mywords" gives "mywords.txt". A name with a dot must end in TXT in any case, or it
        // becomes "", e.g. "x;words.dat" gives "".
        if (userDictionaryName == null )
            {
            userDictionaryName = getAttribute("dictionary");
            int pos = userDictionaryName.indexOf(';');
            if (pos >= 0)
                {
                userDictionaryName = userDictionaryName.substring(pos + 1);
                }
            if (userDictionaryName != null && userDictionaryName.length() > 0)
                {
            if (userDictionaryName.indexOf(".") > 0)
                {
                    if (!userDictionaryName.toUpperCase().endsWith("TXT"))
                            {
                        userDictionaryName = "";
                        }
                    }
                else
                    {
                    userDictionaryName += ".txt";
                    }
                }
            if (userDictionaryName == null)
                {
                userDictionaryName = "";
                }
            }
        return userDictionaryName;
        }

    protected boolean useMapleWords()
        {
        boolean retFlag = false;
        String str = getAttribute("dictionary");
        // True only when the attribute holds a ';' after index 0 and begins with "True", e.g.
        // "True;mywords"; "mywords" alone gives false.
        if (str.indexOf(';') > 0 && str.startsWith("True"))
            {
            retFlag = true;
            }
        return retFlag;
        }

    protected String getDictionaryPath()
        {
        // Directory prefix shared by getMainDictionaryName and getMapleWordsDictionaryName.
        String path = "C:/sandbox/maplets/internal/java/com/tallezo/spellchecker/";
        return path;
        }

    protected String replace(String s, String str1, String str2, boolean checkWord)
        {
        // Replaces every occurrence of str1 with str2, recursing on the remainder after each
        // match. With checkWord, a match next to a word character is skipped, e.g. replace("cat
        // concat", "cat", "dog", true) gives "dog concat".
        String str = s;
        int pos = s.indexOf(str1);
        boolean isValid = !checkWord;

        while (pos >= 0 && !isValid)
            {
            isValid = true;
            if (pos > 0 && isValidCharacter(s, pos-1))
                {
                isValid = false;
                }
            else if ((pos < (s.length()-str1.length())) && isValidCharacter(s, pos+str1.length()))
                {
                isValid = false;
                }
            if (!isValid)
                {
                // Searches again past the rejected match, so overlapping occurrences are not
                // tried.
                pos = s.indexOf(str1, pos + str1.length());
                }
            }

        if (pos >= 0)
            {
            String temp = (pos > 0)?s.substring(0, pos):"";
            str = temp + str2;
            if (pos + str1.length() < s.length())
                {
                str += replace(s.substring(pos + str1.length()), str1, str2, checkWord);
                }
            }
        return str;
        }

    protected int getOption(String message)
        {
        // Returns the chosen JOptionPane constant, or -1 when the box is closed or its value is
        // not an Integer.
        JOptionPane p = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_CANCEL_OPTION);
        JDialog dialog = p.createDialog(theDialog,"Spellchecker");
        MapletError.setMapleticon(dialog);
        dialog.show();
        if (p.getValue() != null && p.getValue() instanceof Integer)
            {
            return ((Integer) p.getValue()).intValue();
            }
        return -1;
        }

    protected void showMessage(String message)
        {
        // The box is modal, so find reaches closeSpellchecker only after the user dismisses the
        // notice.
        JOptionPane p = new JOptionPane(message, JOptionPane.INFORMATION_MESSAGE, JOptionPane.DEFAULT_OPTION);
        JDialog dialog = p.createDialog(theDialog,"Spellchecker");
        MapletError.setMapleticon(dialog);
        dialog.setModal(true);
        dialog.setVisible(true);
        }

    protected boolean showConfirmMessage(String text, String title)
        {
        // Any answer other than Yes, including closing the box, counts as false.
        int choice = JOptionPane.showConfirmDialog(theDialog, text, title ,JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
        if (choice == JOptionPane.YES_OPTION)
            {
            return true;
            }
        return false;
        }

    protected void disableControls()
        {
        // Cancel is left enabled (and relabelled Close by find), so the user can still close the
        // dialog.
        buttonIgnore.setEnabled(false);
        buttonIgnoreAll.setEnabled(false);
        buttonChange.setEnabled(false);
        buttonChangeAll.setEnabled(false);
        buttonAdd.setEnabled(false);
        }

    protected boolean chooseUserDictionary()
        {
        boolean result = false;
        JFileChooser fileChooser = new JFileChooser();
        fileChooser.setDialogTitle("Select User Dictionary");
        fileChooser.setFileFilter(new DictionaryFilter());
        int option = fileChooser.showDialog(theDialog, "Select");
        if (option == JFileChooser.APPROVE_OPTION)
            {
            // On approval the absolute path is kept, with ".txt" appended when missing, e.g.
            // "words" becomes "words.txt"; the caller then loads it and reports the name back.
            String file = fileChooser.getSelectedFile().getAbsolutePath().trim();
            if (!file.equals(""))
                {
                userDictionaryName = file;
                if (!userDictionaryName.toLowerCase().endsWith(".txt"))
                    {
                    userDictionaryName = userDictionaryName + ".txt";
                    }
                result = true;
                }
            }
        return result;
        }

    protected boolean loadUserDictionary(boolean displayUserDictionaryCreateMessage)
        {
        // Reads the file named by getUserDictionaryName, adding each line as one entry exactly as
        // read. On any failure it records the flag passed in and returns false; lines read before
        // the failure stay in the set.
        boolean result = true;

        try
            {
            FileInputStream fstream = new FileInputStream(getUserDictionaryName());
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            String strLine = null;
            while ((strLine = br.readLine()) != null)
                {
                userDictionary.add(strLine);
                }
            in.close();
            }
        catch (Exception e)
            { // User dictionary could not be read
            // The parameter shadows the field; this. targets the field that the Add handler
            // consults.
            this.displayUserDictionaryCreateMessage = displayUserDictionaryCreateMessage;
            result = false;
            }
        return result;
        }

    protected void closeSpellchecker()
        {
        // Append the added words to the user dictionary file,
        // creating the file if it does not exist.
        PrintStream out = null;
        // The file is touched only if words were added this session; the words are appended in the
        // order they were added, one per line.
        int size = wordsAdded.size();
        if (size > 0)
            {
            try
                {
                // Opening with append set to true keeps existing entries; if the file cannot be
                // opened, a second attempt creates it through a File object.
                out = new PrintStream(new BufferedOutputStream(new FileOutputStream(getUserDictionaryName(), true)));
                }
            catch(IOException e)
                {
                if (e instanceof FileNotFoundException)
                    {
                    try
                        {
                        File dictionary = new File(getUserDictionaryName());
                        out = new PrintStream(new BufferedOutputStream(new FileOutputStream(dictionary)));
                        }
                    catch (Exception e2)
                        {
                        MapletError.showError("File system error, can not create a new file","Spellchecker");
                        out = null;
                        }
                    }
                }
            if (out != null)
                {
                for (int i = 0; i < size; i ++)
                    {
                    out.println(wordsAdded.elementAt(i));
                    }
                out.close();
                }
            }
        //Clear up dialog box.
        theDialog.dispose();
        // Runs after dispose on both the Cancel and window-closing paths, and after the completion
        // notice, so the dialog is always released.
        releaseDialog();
        }

    private class DictionaryFilter extends FileFilter
        {
        /**
         * Directories are accepted so the user can move through folders; ordinary files must end
         * in ".txt", in any letter case.
         */
        public boolean accept(File file)
            {
            boolean result = false;
            if (file != null)
                {
                if (file.isDirectory())
                    {
                    result = true;
                    }
                else
                    {
                    String str = file.getName();
                    if (str != null && str.toLowerCase().endsWith(".txt"))
                        {
                        result = true;
                        }
                    }
                }
            return result;
            }


        public String getDescription()
            {
            return "Text Files";
            }
        }
}
