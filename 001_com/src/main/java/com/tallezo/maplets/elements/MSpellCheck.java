/*
 * Spell-checks a block of text supplied as the "text" attribute, one word at a time, using the
 * cursor pair indexBegin/indexEnd over textString. createJDialog builds the form, loads the main
 * word list, the optional mapleDictionary and the user word list, then wires the buttons and calls
 * find. find stops at the first word that findWord cannot match and fills the suggestion list from
 * the main dictionary. Each button edits textString or the ignore and user sets, then calls find
 * again to move on, and each stop or change is reported to the maplet context as an
 * INTERFACE_SPELLCHECK evaluation. When the text runs out, or on Cancel, closeSpellchecker appends
 * the words added in this session to the user dictionary file and disposes the dialog.
 */
package com.tallezo.maplets.elements;

import com.ibm.log4j.Category;
import com.ibm.log4j.WMILogging;
import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.IllegalValueException;
import com.tallezo.maplets.MapletContext;
import com.tallezo.maplets.MapletError;
import com.tallezo.maplets.ParameterAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.maplets.Target;
import com.tallezo.maplets.TypeMismatchException;
import com.tallezo.maplets.syntax.Attribute;
import com.tallezo.maplets.syntax.Content;
import com.tallezo.maplets.syntax.SyntaxExportable;
import com.tallezo.spellchecker.WordDictionary;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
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
 * Exposes only the "value" parameter and three attributes; all other fields below belong to one
 * pass over textString and are shared by find, the button listeners and closeSpellchecker.
 */
public class MSpellCheck extends AbstractMDialog implements ParameterGettable, ParameterSettable, SyntaxExportable {
    private static final Category category = new Category("maplets.elements.MSpellCheck");
    /**
     * Sizes listData and is also the count passed to findNearest, so the list never has more than
     * six rows.
     */
    private static final int MAX_SUGGESTIONS = 6;
    private static final int TEXT_WIDTH = 40;
    private static final int TEXT_HEIGHT = 10;
    /**
     * Together with MAX_ASCII, decides in update(String, String, boolean, boolean) which
     * characters of the evaluation string become numeric character references.
     */
    private static final int EXTENDED_ASCII = 128;
    private static final int MAX_ASCII = 255;

    private MAction onApproveAction = null;
    private MAction onCancelAction = null;

    private static String labelPrefix = "Number of button clicks: ";
    private int numClicks = 0;

    private final JLabel label1 = new JLabel("Text Field");
    private final JLabel label2 = new JLabel("Not found");
    private final JLabel label3 = new JLabel("Change to");
    private final JLabel label4 = new JLabel("Suggestions");

    /**
     * Display only: every edit is made to textString first and then copied here with setText.
     */
    private JTextArea textEditor = new JTextArea(TEXT_HEIGHT, TEXT_WIDTH);
    private JScrollPane textScrollPane = new JScrollPane(textEditor);
    /**
     * Holds the word that was not found; it sits beside the "Not found" label. Its text length is
     * how the change handlers work back from indexEnd to the start of that word.
     */
    private JTextField fieldChangeTo = new JTextField("");
    /**
     * Holds the replacement and sits beside the "Change to" label; it stays editable so the user
     * can type a word that is not in the list.
     */
    JTextField fieldSuggestion = new JTextField("");
    /**
     * Reused backing array for the JList; unused slots are set to null so stale suggestions from
     * an earlier word do not show.
     */
    private String[] listData = new String[MAX_SUGGESTIONS];
    JList<String> listSuggestion = new JList<>(listData);

    private JPanel buttonPanel = new JPanel();
    private JButton buttonIgnore = new JButton("Ignore");
    private JButton buttonIgnoreAll = new JButton("Ignore All");
    private JButton buttonChange = new JButton("Change");
    private JButton buttonChangeAll = new JButton("Change All");
    private JButton buttonAdd = new JButton("Add");
    private JButton buttonCancel = new JButton("Cancel");

    /**
     * Created with the object and used as the parent of the message boxes and the file chooser.
     */
    JDialog theDialog = new JDialog();
    /**
     * Working copy of the text; find, update() and Change All all index into this string, not into
     * textEditor.
     */
    private String textString = "";
    /**
     * Set by find to the current word; it stays null only when find's loop did not run because
     * indexEnd was already at the end.
     */
    private String strToFind;
    private String strSuggest;
    /**
     * After find stops, indexEnd is just past the unknown word and indexBegin is one further, past
     * the delimiter; handlers set indexEnd = indexBegin to resume the scan there.
     */
    private int indexBegin = 0;
    private int indexEnd = 0;
    /**
     * Exact, case-sensitive words that the user chose to skip; findWord checks this set before any
     * dictionary.
     */
    private HashSet<String> ignoreAllWords = new HashSet<>();
    /**
     * Words from the user dictionary file plus words added this session; set to null when the user
     * cancels choosing a file, which findWord and the Add handler both test for.
     */
    private HashSet<String> userDictionary = new HashSet<>();
    /**
     * Only the words added during this session, in order; closeSpellchecker appends exactly these
     * to the file, so words already in it are not written twice.
     */
    private Vector<String> wordsAdded = new Vector<>();
    /**
     * Set by loadUserDictionary(true) when the named file could not be read, so the first Add asks
     * whether to create it.
     */
    private boolean displayUserDictionaryCreateMessage = false;
    /**
     * Maps codes 0–255 to the letter used for word checks; all entries stay '\0' until
     * initMappingTable runs, and then no character counts as valid.
     */
    private char[] characterMappingTable = new char[256];
    private WordDictionary mainDictionary;
    private WordDictionary mapleDictionary;
    /**
     * Null until getUserDictionaryName first derives it; an empty string means no user dictionary.
     */
    private String userDictionaryName;

    /**
     * Lets the chooser show directories, so the user can navigate, and files whose name ends in
     * ".txt" in any case.
     */
    private static class DictionaryFilter extends FileFilter {
        private final MSpellCheck spellChecker;

        public DictionaryFilter(MSpellCheck spellChecker) {
            this.spellChecker = spellChecker;
        }

        @Override
        public boolean accept(File f) {
            boolean accept = false;

            if (f != null) {
                if (f.isDirectory())
                    accept = true;
                else {
                    String name = f.getName();
                    if (name != null && name.toLowerCase().endsWith(".txt"))
                        accept = true;
                }
            }
            return accept;
        }

        @Override
        public String getDescription() {
            return "Text Files";
        }
    }

    /**
     * Lays out four rows on a GridBagLayout: a label in column 0 and a control spanning columns
     * 1–2, except row 3, where the list takes column 1 and the button panel column 2. The single
     * constraints object is reused, so every field that differs from the previous add must be set
     * again before each add.
     */
    public Component createComponents() {
        Container contentPane = new JPanel();

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        contentPane.setLayout(gridbag);

        // working with text field
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 0.0;
        // Only row 0 has vertical weight, so the text area takes all extra height when the dialog
        // grows.
        c.weighty = 1.0;
        c.gridwidth = 1;
        c.gridheight = 1;
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(5, 5, 0, 0);

        contentPane.add(label1, c);
        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;

        contentPane.add(textScrollPane, c);

        // changeTo
        c.gridx = 0;
        c.gridy = 1;
        c.weighty = 0.0;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;

        contentPane.add(label2, c);
        c.gridx = 1;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.HORIZONTAL;

        contentPane.add(fieldChangeTo, c);

        // suggestions
        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;

        contentPane.add(label3, c);
        c.gridx = 1;
        c.gridwidth = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;

        contentPane.add(fieldSuggestion, c);
        c.gridx = 0;
        c.gridy = 3;
        c.weightx = 0.0;
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;

        contentPane.add(label4, c);
        // gridwidth is left at 1 here so that column 2 of this row stays free for the button
        // panel.
        c.gridx = 1;
        c.weightx = 0.5;
        c.weighty = 0.0;
        // Fixes the list's cell width from this sample string instead of from the current
        // suggestions, so the layout does not change from word to word.
        listSuggestion.setPrototypeCellValue("xxxxxxxxxxxxxxxxxxx");
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(5, 5, 5, 5);

        contentPane.add(listSuggestion, c);

        // working with buttons
        c.gridx = 2;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.NONE;
        // Three rows of two, filled in add order, so Ignore/Ignore All, Change/Change All and
        // Add/Cancel form the pairs.
        buttonPanel.setLayout(new GridLayout(3, 2));
        buttonPanel.add(buttonIgnore);
        buttonPanel.add(buttonIgnoreAll);
        buttonPanel.add(buttonChange);
        buttonPanel.add(buttonChangeAll);
        buttonPanel.add(buttonAdd);
        buttonPanel.add(buttonCancel);

        contentPane.add(buttonPanel, c);

        // The unknown word and the text can only be changed through the buttons.
        fieldChangeTo.setEditable(false);
        textEditor.setEditable(false);
        textEditor.setLineWrap(true);
        textEditor.setWrapStyleWord(true);

        return contentPane;
    }


    @Override
    public String getParameter(String parameterName) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException {
        String returnValue = null;
        WMILogging.info(category, "Called getParameter on parameter \"" + parameterName + "\".");

        if (parameterName.equalsIgnoreCase("value")) {
            returnValue = textEditor.getText();
            if (returnValue == null) {
                throw new ParameterAccessException(this, parameterName);
            }
            WMILogging.info(category, "getParameter returned \"" + returnValue + "\".");
        } else {
            throw new ParameterNotFoundException(this, "\"" + parameterName + "\"");
        }

        return returnValue;
    }

    @Override
    public void setParameter(String parameterName, String parameterValue) throws ComponentAccessException, ParameterNotFoundException, ParameterAccessException, TypeMismatchException, IllegalValueException {
        WMILogging.info(category, "Called setParameter(\"" + parameterName + "\", \"" + parameterValue + "\").");
        if (parameterName.equalsIgnoreCase("value")) {
            textEditor.setText(parameterValue + "\n");
        }
    }


    @Override
    public String getAbbreviatedName() {
        return "SpellCheck";
    }

    @Override
    public Attribute[] getAttributes() {
        return new Attribute[]{
                new Attribute("text", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("dictionary", null, null, 1, "Maplets:-Tools:-Attributes:-string", null),
                new Attribute("reference", null, "ID", 1, null, null),
        };
    }


    @Override
    public Content getContent() {
        return new Content() {

            @Override
            public String[] getContentList() {
                return null;
            }
        };
    }

    @Override
    public String getMapleProcedure() {
        return null;
    }

    @Override
    public String getMapleCleanUpProcedure() {
        return null;
    }

    @Override
    public String[] getPresentations() {
        return new String[]{"swing"};
    }

    @Override
    protected JDialog createJDialog(Component parent) {

        WMILogging.info(category, "Called createJDialog.");

        textString = getAttribute("text");
        if (textString == null)
            textString = "";

        initMappingTable();
        Component contentPane = createComponents();

        theDialog.getContentPane().add(contentPane, BorderLayout.CENTER);
        theDialog.pack();
        theDialog.validate();

        // assign markers instead of "new line"
        textString = replace(textString, "__newline__", "\n", false);
        textEditor.setText(textString);

        // A dictionary that fails to load is reported, but checking still goes on; findWord and
        // find skip any dictionary that is null.
        mainDictionary = WordDictionary.Load(getMainDictionaryName());
        if (useMapleWords())
            mapleDictionary = WordDictionary.Load(getMapleWordsDictionaryName());

        if (mainDictionary == null)
            MapletError.showError("Failed to load main dictionary", "SpellChecker");
        if (useMapleWords() && mapleDictionary == null)
            MapletError.showError("Failed to load dictionary of maple commands", "SpellChecker");

        // Without a user dictionary name the Add button is disabled. Otherwise the file is read
        // now, and if that fails the flag is set so that the first Add offers to create it.
        if (getUserDictionaryName() == "")
            buttonAdd.setEnabled(false);
        else
            loadUserDictionary(true);

        // Adds the current unknown word to the user dictionary, first settling which file to use
        // if loading failed at start, then continues the scan.
        buttonAdd.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                // Moves the scan past the current word before anything else, so find resumes after
                // it whatever the dialogs below return.
                indexEnd = indexBegin;

                if (displayUserDictionaryCreateMessage) {
                    String message, strDictionaryName;
                    strDictionaryName = getUserDictionaryName().trim();
                    if (!strDictionaryName.equals("")) {
                        message = "Create user dictionary " + strDictionaryName;
                        // Yes keeps the configured name and the file is created when
                        // closeSpellchecker writes to it; No clears the name so that the chooser
                        // below is shown.
                        if (showConfirmMessage(message, "User Dictionary"))
                            displayUserDictionaryCreateMessage = false;
                        else
                            userDictionaryName = "";
                    }

                    if (userDictionaryName.equals("")) {
                        if (chooseUserDictionary()) {
                            loadUserDictionary(false);
                            Target target = new Target(getAttribute("reference"), null);

                            // For a chosen path such as C:\dict\my.txt this becomes
                            // print(INTERFACE_SPELLCHECK("C:/dict/my.txt")) before XML cleaning.
                            String evalContent = "print(INTERFACE_SPELLCHECK(\"" + getUserDictionaryName() + "\"))";
                            // replace "\" on "/" to make a right request
                            evalContent = replace(evalContent, "\\", "/", false);
                            evalContent = MapletContext.makeStringXMLClean(evalContent);
                            WMILogging.info(category, evalContent);
                            getMapletContext().evaluate(evalContent, target);
                        } else {
                            // Cancelling the chooser turns the user dictionary off for the rest of
                            // the session, so the add step below is skipped.
                            userDictionary = null;
                            buttonAdd.setEnabled(false);
                        }
                        displayUserDictionaryCreateMessage = false;
                    }
                } // end if (displayUserDictionaryCreateMessage)

                if (userDictionary != null) {
                    int option;
                    String tmp;
                    tmp = strToFind;
                    // Asks only when the word has uppercase letters: Yes keeps it as typed, No
                    // stores it lowercased, and Cancel or closing the box adds nothing.
                    if (!tmp.equals(tmp.toLowerCase())) {
                        option = getOption("The word contains one or more uppercase letters.\nDo you wish to perserve the case of the word in the dictionary?");
                        if (option == JOptionPane.CANCEL_OPTION || option == JOptionPane.CLOSED_OPTION)
                            tmp = null;
                        else if (option == JOptionPane.NO_OPTION)
                            tmp = tmp.toLowerCase();
                    }
                    if (tmp != null) {
                        userDictionary.add(tmp);
                        wordsAdded.add(tmp);
                    }
                }
                find();
            }
        });

        buttonCancel.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                // Ends the session at once; words already added are still saved by
                // closeSpellchecker.
                closeSpellchecker();
            }
        });

        buttonIgnore.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                // Resumes the scan after the current word without recording it anywhere, so the
                // same word is stopped at again later in the text.
                indexEnd = indexBegin;
                find();
            }
        });

        fieldSuggestion.addCaretListener(new CaretListener() {
            @Override
            public void caretUpdate(CaretEvent caretEvent) {
                // The change buttons are disabled only when the caret is at 0 and the field is
                // empty, for example after the user deletes the whole suggestion.
                boolean b = true;
                if (caretEvent.getDot() == 0) {
                    String change = fieldSuggestion.getText();
                    b = change != null ? change.length() >= 1 : false;
                }
                buttonChange.setEnabled(b);
                buttonChangeAll.setEnabled(b);
            }
        });

        buttonIgnoreAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                indexEnd = indexBegin;
                // The word is stored exactly as found, so later words differing only in case are
                // still stopped at.
                ignoreAllWords.add(strToFind);

                find();
            }
        });

        buttonChangeAll.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                String tmp;

                // Works back to the start of the unknown word from indexEnd and the length of the
                // word shown in fieldChangeTo.
                indexBegin = indexEnd - fieldChangeTo.getText().length();
                strSuggest = fieldSuggestion.getText();

                // Replaces the current word and then every later whole-word match. For "teh cat
                // teh theme" with "teh" to "the": "the" + replace(" cat teh theme", ...) gives
                // "the cat the theme"; earlier matches, which were already passed, stay as they
                // are.
                tmp = (indexBegin > 0 ? textString.substring(0, indexBegin) : "") + strSuggest + replace(textString.substring(indexEnd), strToFind, strSuggest, true);
                textString = tmp;
                // Puts both indices just after the inserted word, so find resumes from there in
                // the rewritten text.
                indexEnd = indexBegin = indexBegin + strSuggest.length();

                textEditor.setText(textString);
                update(strToFind, strSuggest, true, true);
                find();
            }
        });

        // Mouse clicks on the suggestion list are handled by this listener, which receives this
        // instance.
        MSpellCheckSuggestionPicker mouseAdapter = new MSpellCheckSuggestionPicker(this);
        listSuggestion.addMouseListener(mouseAdapter);

        buttonChange.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent event) {
                // update() rewrites textString and moves the cursor, and only then can find
                // continue after the replacement.
                update();
                find();
            }
        });

        theDialog.addWindowListener(getMapletContext());
        theDialog.addWindowListener(new MSpellCheckWindowCloser(this));

        // Centres the dialog; for example, a 1920-pixel-wide screen and a 600-pixel-wide dialog
        // give x = (1920 - 600) / 2 = 660. A dialog larger than the screen stays at 0 on that
        // axis.
        Dimension dimension = theDialog.getToolkit().getScreenSize();
        int st_x = 0, st_y = 0;
        if ((int) dimension.getWidth() >= theDialog.getWidth())
            st_x = ((int) dimension.getWidth() - theDialog.getWidth()) / 2;
        if ((int) dimension.getHeight() >= theDialog.getHeight())
            st_y = ((int) dimension.getHeight() - theDialog.getHeight()) / 2;
        theDialog.setLocation(st_x, st_y);
        theDialog.setVisible(true);

        // Finds and shows the first unknown word, or reports completion and closes if there is
        // none.
        find();
        return theDialog;
    }

    // replaces the current word with the text of the suggestion field
    private void update() {

        // Splices fieldSuggestion into textString in place of the word that ends at indexEnd. For
        // "helo world" with "helo" at 0–4 and indexBegin 5, "hello" gives "hello world" and
        // indexBegin = 5 + 5 - 4 = 6, the 'w'. It then sets indexEnd to that value so find resumes
        // there, and reports the change as a single, not global, change.
        if (fieldSuggestion.getText() != "") {
            String partLeft, partRight;
            partLeft = textString.substring(0, indexEnd - fieldChangeTo.getText().length());
            partLeft += fieldSuggestion.getText();
            partRight = textString.substring(indexEnd, textString.length());
            textString = partLeft + partRight;
            textEditor.setText(textString);
            indexBegin = indexBegin + fieldSuggestion.getText().length() - fieldChangeTo.getText().length();
            indexEnd = indexBegin;
        }
        strSuggest = fieldSuggestion.getText();
        update(strToFind, strSuggest, true, false);
    }

    /**
     * Tells the maplet context about the current word: bChange and bAll become the y/n flags, and
     * a null change means the word is kept. The target comes from the "reference" attribute.
     */
    private void update(String word, String change, boolean bChange, boolean bAll) {

        Target target = new Target(getAttribute("reference"), null);
        if (change == null)
            change = word;
        // For example, ("teh", "the", true, false) gives
        // print(INTERFACE_SPELLCHECK("teh","the",y,n)).
        String evalContent = "print(INTERFACE_SPELLCHECK(\"" + word + "\"," + "\"" + change + "\","
                + (bChange ? 'y' : 'n') + ',' + (bAll ? 'y' : 'n') + "))";

        evalContent = MapletContext.makeStringXMLClean(evalContent);

        // characters from 128 on are written as numeric character references,
        // those beyond 255 are first turned into a space
        for (int i = 0; i < evalContent.length(); i++) {
            // The length is read again on each pass because each replacement lengthens the string;
            // the digits of an inserted reference are all below 128, so they are passed over on
            // later iterations.
            char tempChar = evalContent.charAt(i);
            if (tempChar >= EXTENDED_ASCII) {
                if (tempChar > MAX_ASCII)
                    tempChar = 32;

                Character p = new Character(tempChar);
                String code = "&#" + (int) tempChar + ";";

                // Replaces every occurrence of that character at once, so later copies are already
                // encoded when the loop reaches them.
                evalContent = replace(evalContent, p.toString(), code, false);
            }
        }


        WMILogging.info(category, evalContent);
        getMapletContext().evaluate(evalContent, target);
    }

    /**
     * Tests a position in textString; used by extractWord.
     */
    private boolean isValidCharacter(int i) {
        return isValidCharacter(textString, i);
    }

    /**
     * Fills count consecutive entries from start with the same letter; start + count must stay
     * within 256.
     */
    private void initMappingTable(int start, int count, char mapsTo) {
        for (int i = 0; i < count; i++) {
            characterMappingTable[start + i] = mapsTo;
        }
    }

    /**
     * Starts from the identity map and then folds codes 192–255 onto plain letters; for example,
     * 224 to 230 all become 'a'. Codes that no range covers, such as 215 and 247, keep their own
     * value and so count as delimiters in isValidCharacter.
     */
    private void initMappingTable() {
        // 0-255 maps to itself
        for (int i = 0; i < 256; i++) {
            characterMappingTable[i] = (char) i;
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
     * Maps each character through mapCharacter, keeping the length, so positions in the result
     * match those in the input.
     */
    private String mapWord(String word) {
        int numChars = word.length();
        char[] dst = new char[numChars];
        for (int i = 0; i < numChars; i++) {
            dst[i] = mapCharacter(word.charAt(i));
        }
        return new String(dst);
    }

    /**
     * Characters above 255 pass through unchanged; since they are not ASCII letters or digits,
     * isValidCharacter treats them as word breaks.
     */
    private char mapCharacter(char chr) {
        return chr <= 255 ? characterMappingTable[chr] : chr;
    }

    /**
     * A character belongs to a word if, after mapping, it is an ASCII letter or digit, an
     * apostrophe, a hyphen or an underscore; so "don't-stop" is extracted as one word and split
     * later by findWord.
     */
    private boolean isValidCharacter(String str, int i) {
        char chr = str.charAt(i);
        char uchr = mapCharacter(chr);
        boolean bRet = false;
        if (uchr >= 'A' && uchr <= 'Z')
            bRet = true;
        else if (uchr >= 'a' && uchr <= 'z')
            bRet = true;
        else if (uchr >= '0' && uchr <= '9')
            bRet = true;
        else if (uchr == '\'' || uchr == '-' || uchr == '_')
            bRet = true;

        return bRet;
    }


    /**
     * Skips delimiters from indexBegin and then extends indexEnd over word characters. When only
     * delimiters remain, both indices end at the text length and the returned word is empty.
     */
    private String extractWord() {
        int l = textString.length();
        while (indexBegin < l && !isValidCharacter(indexBegin))
            indexBegin++;

        indexEnd = indexBegin;
        while (indexEnd < l && isValidCharacter(indexEnd))
            indexEnd++;

        return textString.substring(indexBegin, indexEnd);
    }

    /**
     * Accepts digit strings with at most one e or E, such as "1e5", plus ordinal endings: "21st"
     * checks "2", and "4th" checks "4". A "th" ending needs the digit before it to be 0 or 4–9, so
     * "11th" and "2th" are rejected. A bare "1st", "2nd" or "3rd" is accepted outright.
     */
    private boolean isNumber(String str) {
        boolean retVal = true;
        boolean bHaveE = false;
        if (str.endsWith("1st") || str.endsWith("2nd") || str.endsWith("3rd")) {
            retVal = str.length() > 3 ? isNumber(str.substring(0, str.length() - 3)) : true;
        } else if (str.endsWith("th") && str.length() > 2) {
            String s = str.substring(0, str.length() - 2);
            char chr = s.charAt(s.length() - 1);
            if ((chr >= '4' && chr <= '9') || chr == '0')
                retVal = isNumber(s);
            else
                retVal = false;
        } else {
            int l = str.length();
            for (int i = 0; i < l; i++) {
                char chr = str.charAt(i);
                if (!(chr >= '0' && chr <= '9')) {
                    if (chr == 'e' || chr == 'E') {
                        if (bHaveE)
                            return false;
                        bHaveE = true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return retVal;
    }


    /**
     * Tries, in order: the ignore set, the main dictionary, mapleDictionary, the user set, the
     * number test, then one retry with accented letters mapped to plain ones, then one retry in
     * lowercase. Each retry recurses only while the word still changes, so the recursion ends.
     */
    private boolean findWord(String strTofind_) {
        //lookup in the dictionaries
        boolean found = false;

        if (ignoreAllWords.contains(strTofind_))
            found = true;
        else if (mainDictionary != null && mainDictionary.find(strTofind_, 0))
            found = true;
        else if (mapleDictionary != null && mapleDictionary.find(strTofind_, 0))
            found = true;
        else if (userDictionary != null && userDictionary.contains(strTofind_))
            found = true;
        else if (isNumber(strTofind_))
            found = true;
        else if (!strTofind_.equals(mapWord(strTofind_)))   //retry with accented characters mapped to plain letters
            found = findWord(mapWord(strTofind_));
        else if (!strTofind_.equals(strTofind_.toLowerCase()))
            found = findWord(strTofind_.toLowerCase());

        // Only unmatched words get this split handling; the recursive calls repeat the full chain
        // above on the shorter word.
        if (!found) {
            int pos;
            // "'tis" checks "tis", "dogs'" checks "dogs", and "John's" checks "John", which then
            // falls to the lowercase retry "john". An apostrophe elsewhere leaves the word
            // unmatched.
            if ((pos = strTofind_.indexOf('\'')) >= 0) {
                if (pos == 0)
                    found = findWord(strTofind_.substring(1));
                else if (pos == strTofind_.length() - 1)
                    found = findWord(strTofind_.substring(0, strTofind_.length() - 1));
                else {
                    char chr = strTofind_.charAt(strTofind_.length() - 1);
                    if ((chr == 'S' || chr == 's') && (pos == strTofind_.length() - 2))
                        found = findWord(strTofind_.substring(0, strTofind_.length() - 2));
                }
            } else if ((pos = strTofind_.indexOf('-')) > 0 && pos < strTofind_.length())
                found = findWord(strTofind_.substring(0, pos)) | findWord(strTofind_.substring(pos + 1));
        } //end of if !found

        return found;
    }


    // find the next word
    private void find() {
        // Scans from indexEnd until findWord fails, then selects that word, fills the suggestion
        // controls and stops. If the text runs out first, it reports completion and closes the
        // session.
        int n = MAX_SUGGESTIONS;
        Vector words = null;
        strToFind = null;
        boolean bFound = false;

        while (indexEnd < textString.length()) {
            strToFind = extractWord();
            // Moves indexBegin past the delimiter that ended the word, so the next extractWord, or
            // a handler that sets indexEnd = indexBegin, starts after it.
            indexBegin = indexEnd + 1;  // point to character after delimiter
            bFound = findWord(strToFind); // lookup in dictionary

            if (!bFound) { // not in dictionary

                fieldChangeTo.setText(strToFind);
                textEditor.select(indexEnd - strToFind.length(), indexEnd);
                textEditor.requestFocus();

                // Suggestions are looked up with accents mapped to plain letters; the first result
                // is put straight into fieldSuggestion, so Change works without picking from the
                // list.
                words = mainDictionary != null ? mainDictionary.findNearest(mapWord(strToFind), MAX_SUGGESTIONS, n) : null;

                if (words != null && words.size() != 0) {
                    fieldSuggestion.setText(words.elementAt(0).toString());
                    int i = 0;
                    for (i = 0; i < words.size(); i++) {
                        listData[i] = words.elementAt(i).toString();
                    }
                    // Clears the slots left from a longer earlier list.
                    for (; i < MAX_SUGGESTIONS; ) {
                        listData[i++] = null;
                    }
                    buttonChange.setEnabled(true);
                    buttonChangeAll.setEnabled(true);
                } else {
                    fieldSuggestion.setText(null);
                    for (int i = 0; i < MAX_SUGGESTIONS; i++) {
                        listData[i] = null;
                    }
                    buttonChange.setEnabled(false);
                    buttonChangeAll.setEnabled(false);
                }

                listSuggestion.setListData(listData);
                listSuggestion.repaint();
                break;
            }
        }

        // Completion is reached when nothing was scanned, when the last word is empty (text ending
        // in delimiters, such as the newline setParameter adds), or at the end of the text with
        // the last word found. An unknown word that ends exactly at the end of the text still gets
        // reported instead, because of the && bFound.
        if (strToFind == null || strToFind.length() < 1 || indexEnd >= textString.length() && bFound) {
            for (int i = 0; i < MAX_SUGGESTIONS; i++) {
                listData[i] = null;
            }
            listSuggestion.repaint();
            fieldSuggestion.setText(null);
            fieldChangeTo.setText(null);
            showMessage("spellchecking complete");
            disableControls();
            buttonCancel.setText("Close");
            closeSpellchecker();
        } else
            update(strToFind, strToFind, false, false);

    }

    /**
     * Both word lists are read from the directory given by getDictionaryPath.
     */
    protected String getMainDictionaryName() {
        return getDictionaryPath() + "amewords.dict";
    }

    protected String getMapleWordsDictionaryName() {
        return getDictionaryPath() + "mplwords.dict";
    }

    /**
     * Derives and caches the file name from the "dictionary" attribute, using the part after the
     * first ';'. For example, "True;mywords" gives "mywords.txt", "x;words.TXT" is kept, and
     * "x;words.dat" gives "", which turns the user dictionary off.
     */
    protected String getUserDictionaryName() {
        if (userDictionaryName == null) {
            String str = getAttribute("dictionary");
            int i = str.indexOf(';');
            if (i >= 0)
                str = str.substring(i + 1);
            if (str != null && str.length() > 0) {
                // A dot at index 0, as in ".hidden", does not count as an extension, so ".txt" is
                // appended.
                if (str.indexOf(".") > 0) {
                    if (!str.toUpperCase().endsWith("TXT"))
                        str = "";
                } else
                    str += ".txt";
            }
            userDictionaryName = str != null ? str : "";
        }
        return userDictionaryName;
    }

    /**
     * True only when the "dictionary" attribute starts with "True" and has a ';' after its first
     * character, such as "True;mywords".
     */
    protected boolean useMapleWords() {
        boolean b = false;
        String useMapleDictionariesString = getAttribute("dictionary");
        if (useMapleDictionariesString.indexOf(';') > 0 && useMapleDictionariesString.startsWith("True"))
            b = true;
        return b;
    }

    /**
     * Returns the java.library.path system property followed by the platform file separator.
     */
    protected String getDictionaryPath() {
        String libpath = System.getProperty("java.library.path");
        String slash = System.getProperty("file.separator");
        return libpath + slash;
    }

    /**
     * Replaces occurrences of s by p, recursing on the rest of the string after each match. With
     * whole set, a match touching a word character on either side is skipped. For example, ("cat
     * concat cat", "cat", "dog", true) gives "dog concat dog". With whole false, every occurrence
     * is replaced and the word test is never run.
     */
    protected String replace(String t_in, String s, String p, boolean whole) {
        String t_out = t_in;
        int pos = t_in.indexOf(s);
        boolean bFinish = !whole;
        // for whole words, skip matches that are part of a longer word
        while (pos >= 0 && !bFinish) {
            bFinish = true;
            if (pos > 0 && isValidCharacter(t_in, pos - 1))
                bFinish = false;
            else if (pos < t_in.length() - s.length() && isValidCharacter(t_in, pos + s.length()))
                bFinish = false;
            if (!bFinish)
                pos = t_in.indexOf(s, pos + s.length());
        }

        if (pos >= 0) {
            String tmp = pos > 0 ? t_in.substring(0, pos) : "";
            t_out = tmp + p;
            pos += s.length();
            if (pos < t_in.length())
                t_out += replace(t_in.substring(pos), s, p, whole);
        }
        return t_out;
    }

    /**
     * Shows a yes/no/cancel question over the dialog and returns the chosen option constant, or -1
     * (JOptionPane.CLOSED_OPTION) when the box was closed without a choice.
     */
    protected int getOption(String msg) {
        JOptionPane pane = new JOptionPane(msg, JOptionPane.QUESTION_MESSAGE,
                JOptionPane.YES_NO_CANCEL_OPTION);
        JDialog dialog = pane.createDialog(theDialog, "Spellchecker");
        MapletError.setMapleticon(dialog);
        dialog.show();
        Object object = pane.getValue();
        if (object == null || !(object instanceof Integer))
            return -1;
        return (Integer) object;
    }

    /**
     * Shows a modal information box, so the caller, find, waits until it is dismissed before
     * closing the session.
     */
    protected void showMessage(String msg) {
        JDialog dialog = new JOptionPane(msg, JOptionPane.INFORMATION_MESSAGE,
                JOptionPane.DEFAULT_OPTION).createDialog(theDialog, "Spellchecker");
        MapletError.setMapleticon(dialog);
        dialog.setModal(true);
        dialog.setVisible(true);
    }

    protected boolean showConfirmMessage(String msg, String title) {
        return JOptionPane.showConfirmDialog(theDialog, msg, title,
                JOptionPane.YES_NO_OPTION,
                JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION;
    }

    /**
     * Cancel is left enabled so the session can still be ended.
     */
    protected void disableControls() {
        buttonIgnore.setEnabled(false);
        buttonIgnoreAll.setEnabled(false);
        buttonChange.setEnabled(false);
        buttonChangeAll.setEnabled(false);
        buttonAdd.setEnabled(false);
    }

    /**
     * On approval, stores the chosen absolute path as userDictionaryName, adding ".txt" if it is
     * missing, and returns true. Cancelling, or an empty path, leaves the name unchanged and
     * returns false.
     */
    private boolean chooseUserDictionary() {
        JFileChooser chooser = new JFileChooser();
        chooser.setDialogTitle("Select User Dictionary");
        chooser.setFileFilter(new DictionaryFilter(this));
        int retVal = chooser.showDialog(theDialog, "Select");

        String s;
        boolean bRet = false;

        if (retVal == JFileChooser.APPROVE_OPTION) {
            s = chooser.getSelectedFile().getAbsolutePath().trim();
            if (!s.equals("")) {
                userDictionaryName = s;
                if (!userDictionaryName.toLowerCase().endsWith(".txt"))
                    userDictionaryName += ".txt";
                bRet = true;
            }
        }

        return bRet;
    }


    /**
     * Adds each line of the user dictionary file, as is, to userDictionary. Any exception, such as
     * a missing file, returns false. The parameter shadows the field, so the field is set from it
     * only on failure.
     */
    protected boolean loadUserDictionary(boolean displayUserDictionaryCreateMessage) {
        String str = null;
        boolean bRet = true;

        try {
            FileInputStream fstream = new FileInputStream(this.getUserDictionaryName());
            DataInputStream in = new DataInputStream(fstream);
            BufferedReader br = new BufferedReader(new InputStreamReader(in));
            while ((str = br.readLine()) != null)
                userDictionary.add(str);

            in.close();

        } catch (Exception e) {
            this.displayUserDictionaryCreateMessage = displayUserDictionaryCreateMessage;
            bRet = false;
        }

        return bRet;
    }

    /**
     * Writes wordsAdded to the user dictionary file, one per line, and then always disposes the
     * dialog and releases it, even if writing failed.
     */
    protected void closeSpellchecker() {

        int i = 0;
        int n = wordsAdded.size();
        PrintStream printStream = null;
        if (n > 0) {
            try {
                // Opens in append mode, so the words already in the file are kept and only this
                // session's words are added.
                printStream = new PrintStream(new BufferedOutputStream(
                        new FileOutputStream(getUserDictionaryName(), true)));
            } catch (IOException ioe) {
                // Only a FileNotFoundException gets a second attempt, which creates the file; any
                // other IOException leaves printStream null and the words are not written.
                if (ioe instanceof FileNotFoundException) {
                    try {
                        File f = new File(getUserDictionaryName());
                        printStream = new PrintStream(new BufferedOutputStream(
                                new FileOutputStream(f)));
                    } catch (Exception e) {
                        MapletError.showError("File system error, can not create a new file", "Spellchecker");
                        printStream = null;
                    }
                }
            }
            if (printStream != null) {
                for (; i < n; i++) {
                    printStream.println(wordsAdded.elementAt(i));
                }
                printStream.close();
            }
        }

        theDialog.dispose();
        this.releaseDialog();
    }
}
