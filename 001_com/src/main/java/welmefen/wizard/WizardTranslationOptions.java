/*
 * Builds the dialog for translation options and copies the chosen values into static `Publisher`
 * fields. The controls are first filled from `opts` through `setDefaults`, then snapshotted by
 * `saveState`. OK and Apply push the controls into `Publisher` and take a new snapshot; Cancel
 * rolls the controls back to the last snapshot. `update_namespace` and `update_errors` keep the
 * enabled and colour states of dependent controls in step with the current choices, and they must
 * be called again after any programmatic change.
 */
package welmefen.wizard;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

public class WizardTranslationOptions
        extends WizardOptionFrame
        implements ActionListener, ItemListener
{
    Publisher GS;

    // translation options
    Panel errors_panel = new Panel();
    /**
     * This checkbox and `cb_HTML_errors` are kept as an interlock by `itemStateChanged`, so
     * exactly one of them is ticked after any user click.
     */
    Checkbox cb_file_errors = new Checkbox("Send error output to file:");
    TextField t_error_file = new TextField(40);
    Button b_browse_error = new Button("...");
    Checkbox cb_HTML_errors = new Checkbox("Send error output to HTML");

    Panel namespace_panel = new Panel();
    Label l_prefix = new Label("Use namespace prefix:", Label.RIGHT);
    /**
     * The position of each entry in this choice is its meaning: index 0 means no prefix and index
     * 4 forces the `mml:` prefix in `update_namespace`, and the same index is stored in
     * `Publisher.namespace`.
     */
    Choice c_use_namespace = new Choice();
    TextField t_prefix = new TextField(3);
    Label l_unicode_export = new Label("Export symbols as:");
    /**
     * The index of each entry here (0, 1, 2) matches the `unicode` option values read in
     * `setDefaults` and the number written to `Publisher.unicode`.
     */
    Choice c_unicode_export = new Choice();

    Panel webtex_panel = new Panel();
    Label l_webtex_macro = new Label("Local macro file for WebTeX:");
    TextField t_webtex_macro = new TextField(40);
    Button b_browse_macro = new Button("...");
    Checkbox cb_translate = new Checkbox("Translate WebTeX to MathML in applets");

    Panel button_bar = new Panel();
    Button b_ok = new Button("OK");
    Button b_apply = new Button("Apply");
    Button b_cancel = new Button("Cancel");
    Button b_help = new Button("Help");

    /**
     * These `last_*` fields hold the snapshot taken by `saveState`; Cancel restores the controls
     * from them.
     */
    boolean last_file_errors;
    boolean last_HTML_errors;
    boolean last_translate;
    String last_error_file;
    String last_prefix;
    String last_webtex_macro;
    int last_use_namespace;
    int last_unicode_export;

    public WizardTranslationOptions()
    {
        setTitle("Translation Options");
        setResizable(false);
        // The controls must exist and be filled before `saveState` runs, so that a Cancel before
        // any Apply returns the dialog to its defaults.
        init_ui();
        setDefaults();
        saveState();
        pack();

        // Closing the window only hides it, so the frame and its state survive and can be shown
        // again.
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent e)
            {
                // don't quit entire system!!!
                setVisible(false);
            }
        });
    }

    private void init_ui()
    {
        b_browse_error.addActionListener(this);
        b_browse_macro.addActionListener(this);
        b_ok.addActionListener(this);
        b_apply.addActionListener(this);
        b_cancel.addActionListener(this);
        b_help.addActionListener(this);
        c_use_namespace.addItemListener(this);

        cb_file_errors.addItemListener(this);
        cb_HTML_errors.addItemListener(this);

        // One `GridBagConstraints` object is reused for every `add` below, and each call copies
        // its current values, so every setting stays in force until it is changed. Reordering
        // these lines changes the layout of every component that follows.
        setLayout(new GridBagLayout());
        GridBagConstraints gc = new GridBagConstraints();

        errors_panel.setLayout(new GridBagLayout());
        errors_panel.setBackground(color);

        gc.insets = new Insets(3, 3, 3, 3);

        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.WEST;
        errors_panel.add(cb_HTML_errors, gc);
        gc.weightx = 1.0;
        gc.weighty = 1.0;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.WEST;
        errors_panel.add(cb_file_errors, gc);
        gc.weightx = 0.0;
        gc.weighty = 0.0;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = 2;
        errors_panel.add(t_error_file, gc);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        errors_panel.add(b_browse_error, gc);

        namespace_panel.setLayout(new GridBagLayout());
        namespace_panel.setBackground(color);
        gc.gridwidth = 1;
        gc.weightx = 0.0;
        gc.weighty = 1.0;
        gc.anchor = GridBagConstraints.WEST;
        namespace_panel.add(c_use_namespace, gc);
        // Add entries only at the end of this list, because `update_namespace` and
        // `Publisher.namespace` depend on these index positions.
        c_use_namespace.addItem("No namespace prefixes");
        c_use_namespace.addItem("Mozilla namespace declarations");
        c_use_namespace.addItem("Viewer Control namespace declarations");
        c_use_namespace.addItem("MathPlayer namespace declarations");
        c_use_namespace.addItem("Techexplorer namespace declarations");
        gc.weightx = 1.0;
        gc.anchor = GridBagConstraints.EAST;
        gc.fill = GridBagConstraints.HORIZONTAL;
        namespace_panel.add(l_prefix, gc);
        gc.weightx = 0.0;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.NONE;
        namespace_panel.add(t_prefix, gc);
        Panel p = new Panel();
        p.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        p.add(l_unicode_export);
        c_unicode_export.addItem("MathML entity names");
        c_unicode_export.addItem("Numerical references");
        c_unicode_export.addItem("Unicode characters");
        p.add(c_unicode_export);
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        namespace_panel.add(p, gc);

        webtex_panel.setLayout(new GridBagLayout());
        webtex_panel.setBackground(color);
        gc.fill = GridBagConstraints.NONE;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.anchor = GridBagConstraints.WEST;
        webtex_panel.add(cb_translate, gc);
        gc.gridwidth = 1;
        webtex_panel.add(l_webtex_macro, gc);
        gc.gridwidth = 2;
        webtex_panel.add(t_webtex_macro, gc);
        gc.gridwidth = GridBagConstraints.REMAINDER;
        webtex_panel.add(b_browse_macro, gc);

        button_bar.setLayout(new GridBagLayout());
        button_bar.add(b_ok, gc);
        button_bar.add(b_apply, gc);
        button_bar.add(b_cancel, gc);
        button_bar.add(b_help, gc);

        button_bar.setLayout(new GridBagLayout());
        button_bar.setBackground(darkcolor);

        gc.insets = new Insets(2, 3, 2, 3);
        gc.weightx = 0;
        gc.weighty = 0;
        gc.gridwidth = 1;
        gc.anchor = GridBagConstraints.CENTER;
        button_bar.add(b_ok, gc);
        button_bar.add(b_apply, gc);
        button_bar.add(b_cancel, gc);
        gc.anchor = GridBagConstraints.EAST;
        gc.weightx = 1;
        gc.weighty = 1;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        button_bar.add(b_help, gc);

        // The bottom inset of 1 leaves a one-pixel gap between the stacked panels, which lets the
        // frame colour show through as a separator.
        gc.insets = new Insets(0, 0, 1, 0);
        gc.anchor = GridBagConstraints.WEST;
        gc.gridwidth = GridBagConstraints.REMAINDER;
        gc.fill = GridBagConstraints.HORIZONTAL;
        gc.weightx = 0;
        gc.weighty = 0;
        add(errors_panel, gc);
        add(namespace_panel, gc);
        add(webtex_panel, gc);

        gc.weightx = 1.0;
        gc.weighty = 1.0;
        add(button_bar, gc);		// make buttons flush with bottom
    }

    private void setDefaults()
    {
        setDefault(t_error_file, "errors", "");
        setDefault(cb_HTML_errors, "htmlerrors", "true");
        // `update_errors` has to run once here because `setState` on a checkbox fires no item
        // event, so the file field would otherwise keep the wrong enabled state.
        update_errors();

        setDefault(t_webtex_macro, "lmacro", "");
        setDefault(cb_translate, "domathml", "true");
        // set prefix to default
        setDefault(t_prefix, "prefix", "m:");
        // set namespace to default
        String n = (String)opts.get("namespace");
        // A missing option falls back to index 0 (no prefix), and a value that is not a number
        // also becomes 0. For example, `"3"` selects the MathPlayer entry. `Choice.select` needs
        // an index within the five entries.
        if (n == null)
            n = "0";
        int i;
        try {
            i = Integer.parseInt(n);
        } catch (NumberFormatException e) {
            i = 0;
        }
        c_use_namespace.select(i);
        // `select` fires no item event, so the prefix field is updated by hand to match the chosen
        // entry.
        update_namespace();

        // set symbol export mode to default
        n = (String)opts.get("unicode");
        if (n == null)
            n = "0";
        // Only `"1"` and `"2"` are recognised; a null, `"0"`, or any other text selects MathML
        // entity names.
        if ("2".equals(n)) {
            c_unicode_export.select("Unicode characters");
        } else if ("1".equals(n)) {
            c_unicode_export.select("Numerical references");
        } else {
            c_unicode_export.select("MathML entity names");
        }
    }

    public void getFields()
    {
        Publisher.errfile = t_error_file.getText();
        Publisher.namespace = c_use_namespace.getSelectedIndex();
        // With no namespace selected, the prefix is written as empty, whatever the prefix field
        // still shows.
        if (Publisher.namespace != 0) {
            Publisher.prefix = t_prefix.getText();
        } else
            // no namespace prefixes
            Publisher.prefix = "";
        // If `getURL` throws, the exception is dropped and `Publisher.lmacro` keeps its earlier
        // value, while the other fields are still written.
        try {
            Publisher.lmacro = getURL("Local macros", t_webtex_macro.getText(), (URL) null);
        } catch (Exception ex) {
        }
        Publisher.htmlerrors = cb_HTML_errors.getState();
        Publisher.domathml = cb_translate.getState();
        Publisher.unicode = c_unicode_export.getSelectedIndex();
    }

    public void actionPerformed(ActionEvent e)
    {
        String arg = e.getActionCommand();
        Object source = e.getSource();
        switch (e.getID()) {
            case ActionEvent.ACTION_PERFORMED:
                // OK and Apply both commit the controls and take a new snapshot, so a later Cancel
                // returns to this state; only OK also hides the dialog.
                if (source == b_ok) {
                    getFields();
                    saveState();
                    setVisible(false);
                } else if (source == b_help) {
                    showHelp("publisher/index-to.htm");
                } else if (source == b_apply) {
                    getFields();
                    saveState();
                } else if (source == b_cancel) {
                    // Cancel discards unapplied edits by reloading the snapshot. `Publisher` is
                    // left untouched, because it was only written by the last OK or Apply.
                    setVisible(false);
                    restoreState();
                } else if (source == b_browse_error) {
                    fbrowse(fd_infile, t_error_file);
                } else if (source == b_browse_macro) {
                    fbrowse(fd_outfile, t_webtex_macro);
                }
                default:
        }
    }

    public void itemStateChanged(ItemEvent e)
    {
        Object source = e.getSource();
        if (source == c_use_namespace) {
            update_namespace();
        }

        if (source == cb_file_errors ||
                source == cb_HTML_errors) {
            // keep the two error checkboxes mutually exclusive
            if (source == cb_file_errors) {
                // `setState` fires no item event, so flipping the partner box here does not call
                // this method again. For example, ticking file errors unticks HTML errors, and
                // `update_errors` then enables the file field.
                cb_HTML_errors.setState(!cb_file_errors.getState());
            } else {
                cb_file_errors.setState(!cb_HTML_errors.getState());
            }
            update_errors();
        }
    }

    void update_namespace()
    {
        int sel = c_use_namespace.getSelectedIndex();
        // Only the HTML error checkbox and this index decide the enabled states. Entry 0 greys out
        // both the label and the prefix field.
        if (sel != 0) {
            // a namespace has been selected
            l_prefix.setEnabled(true);
            // for Techexplorer, require a prefix
            if (sel == 4) {
                // For the entry at index 4, the prefix is forced to `mml:` and locked. Moving to
                // another entry afterwards re-enables the field but leaves `mml:` in it.
                t_prefix.setText("mml:");
                t_prefix.setEnabled(false);
            } else {
                t_prefix.setEnabled(true);
            }
        } else {
            // no namespace prefixes
            l_prefix.setEnabled(false);
            t_prefix.setEnabled(false);
        }
    }

    void update_errors()
    {
        // The file name field and its browse button are usable only while HTML error output is
        // off. The colours mark which of the two checkboxes is in effect.
        if (!cb_HTML_errors.getState()) {
            // enable output to file
            t_error_file.setEnabled(true);
            b_browse_error.setEnabled(true);
            // grey out the inactive choice so the interlock is visible
            cb_file_errors.setForeground(Color.black);
            cb_HTML_errors.setForeground(Color.gray);
        } else {
            // disable output to file
            t_error_file.setEnabled(false);
            b_browse_error.setEnabled(false);
            // grey out the inactive choice so the interlock is visible
            cb_file_errors.setForeground(Color.gray);
            cb_HTML_errors.setForeground(Color.black);
        }
    }

    void saveState()
    {
        // This records every control that `restoreState` puts back, and both methods must list the
        // same controls.
        last_file_errors = cb_file_errors.getState();
        last_error_file = t_error_file.getText();
        last_HTML_errors = cb_HTML_errors.getState();
        last_use_namespace = c_use_namespace.getSelectedIndex();
        last_prefix = t_prefix.getText();
        last_unicode_export = c_unicode_export.getSelectedIndex();
        last_webtex_macro = t_webtex_macro.getText();
        last_translate = cb_translate.getState();
    }

    void restoreState()
    {
        cb_file_errors.setState(last_file_errors);
        t_error_file.setText(last_error_file);
        cb_HTML_errors.setState(last_HTML_errors);
        c_use_namespace.select(last_use_namespace);
        t_prefix.setText(last_prefix);
        c_unicode_export.select(last_unicode_export);
        t_webtex_macro.setText(last_webtex_macro);
        cb_translate.setState(last_translate);
        // Both update methods are called because `setState` and `select` fire no item events, so
        // the enabled states would otherwise stay as they were before the restore.
        update_errors();
        update_namespace();
    }

}
