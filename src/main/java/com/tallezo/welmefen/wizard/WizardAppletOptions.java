/*
 * Edits the applet options held in static fields of Publisher: line breaking and wrap width, size
 * control, cut and paste, the codebase URL, and the install prompt with its installer URL. The
 * constructor builds the panels, seeds each control through the inherited setDefault, and
 * snapshots the controls. OK and Apply copy the controls into Publisher with getFields and take a
 * new snapshot. Cancel hides the frame and rolls the controls back to that snapshot, so they again
 * match what was last applied. The two gating checkboxes enable or disable their dependent label
 * and text field whenever they change.
 */
package com.tallezo.welmefen.wizard;

import java.awt.Button;
import java.awt.Checkbox;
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

/**
 * An options frame for setting options specific to the Publisher's applet behaviour.
 */
public class WizardAppletOptions extends WizardOptionFrame
    implements ActionListener, ItemListener {

    // fields
    Publisher GS;

    Panel linebreak_panel = new Panel();
    Checkbox cb_linebreaking = new Checkbox( "Enable automatic linebreaking" );
    Label l_wrap_width = new Label( "Wrap lines to width:" );
    TextField t_wrap_width = new TextField( 5 );

    Panel choices = new Panel();
    Checkbox cb_sizecontrol = new Checkbox( "Enable size control (overrides base font size)" );
    Checkbox cb_cutnpaste = new Checkbox( "Enable Cut and Paste" );

    Panel url_panel = new Panel(); // the url field
    Label l_codebase_url = new Label( "Codebase URL" );
    TextField t_codebase_url = new TextField( 40 );

    Panel install_panel = new Panel();
    Checkbox cb_install_prompt = new Checkbox( "Generate code to prompt readers to install the Viewer Contol" );
    Label l_installer_URL = new Label( "URL to installer" );
    TextField t_installer_URL = new TextField( 40 );

    Panel button_bar = new Panel();
    Button b_ok = new Button( "OK" );
    Button b_apply = new Button( "Apply" );
    Button b_cancel = new Button( "Cancel" );
    Button b_help = new Button( "Help" );

    // last values which can be restored to settings
    String last_wrap_width, last_codebase_url, last_installer_url;
    /**
     * Snapshot of the controls, written by saveState after construction and on each OK or Apply,
     * and copied back by restoreState on Cancel.
     */
    boolean last_sizecontrol, last_linebreaking, last_install_prompt, last_cutnpaste;

    /**
     * Builds the options frame
     */
    public WizardAppletOptions() {
        super();
        setTitle( "Viewer Control Options" );
        setResizable( false );
        init_ui();
        // setDefaults needs the controls that init_ui has just wired, and saveState must follow it
        // so that a Cancel before any Apply returns to these initial values.
        setDefaults();
        saveState();
        pack();

        this.addWindowListener
            ( new WindowAdapter() {
                public void windowClosing( WindowEvent event ) {
                    WizardAppletOptions.this.setVisible( false );
                }
            });
    }

    /**
     * Initialize the GUI
     */
    private void init_ui() {

        // One listener handles all four buttons; only the two checkboxes that gate other controls
        // get an item listener, while the other two are read only when settings are applied.
        b_ok.addActionListener( this );
        b_apply.addActionListener( this );
        b_cancel.addActionListener( this );
        b_help.addActionListener( this );
        cb_linebreaking.addItemListener( this );
        cb_install_prompt.addItemListener( this );

        this.setLayout( new GridBagLayout() );
        // This single constraints object is reused for every panel, and each add copies its
        // current values, so any setting left from an earlier panel still applies until it is
        // reassigned.
        GridBagConstraints gbc = new GridBagConstraints();

        // configure the linebreak panel
        linebreak_panel.setLayout( new GridBagLayout() );
        linebreak_panel.setBackground( color );
        gbc.insets = new Insets( 4, 4, 2, 4 );
        gbc.weightx = gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        // The checkbox takes the spare width while the label and field keep their preferred sizes,
        // and the field ends the row.
        linebreak_panel.add( cb_linebreaking, gbc );
        gbc.weightx = 0;
        linebreak_panel.add( l_wrap_width, gbc );
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        linebreak_panel.add( t_wrap_width, gbc );

        // configure the choices panel
        choices.setLayout( new GridBagLayout() );
        choices.setBackground( color );
        gbc.insets = new Insets( 2, 4, 2, 4 );
        gbc.weightx = gbc.weighty = 1.0;
        gbc.gridwidth = 2;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choices.add( cb_sizecontrol, gbc );
        gbc.weightx = gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        choices.add( cb_cutnpaste, gbc );

        // configure the install panel
        install_panel.setLayout( new GridBagLayout() );
        install_panel.setBackground( color );
        gbc.weightx = gbc.weighty = 1.0;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        install_panel.add( cb_install_prompt, gbc );
        gbc.weightx = gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        // The installer label and field share one row below the checkbox, and the NORTHWEST anchor
        // carries over into the URL panel below.
        install_panel.add( l_installer_URL, gbc );
        gbc.gridwidth = 2;
        gbc.insets = new Insets( 0, 4, 6, 4 );
        install_panel.add( t_installer_URL, gbc );

        // configure the URL panel
        url_panel.setLayout( new GridBagLayout() );
        url_panel.setBackground( color );
        gbc.weightx = gbc.weighty = 1.0;
        gbc.gridwidth = 1;
        gbc.gridwidth = 1;
        gbc.insets = new Insets( 4, 4, 4, 4 );
        url_panel.add( l_codebase_url, gbc );
        gbc.weightx = gbc.weighty = 0;
        gbc.gridwidth = 2;
        url_panel.add( t_codebase_url, gbc );

        // configure the button bar
        button_bar.setLayout( new GridBagLayout() );
        // The button bar uses the darker inherited color, unlike the content panels.
        button_bar.setBackground( darkcolor );
        gbc.insets = new Insets( 3, 5, 3, 2 );
        gbc.weightx = gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        button_bar.add( b_ok, gbc );
        gbc.insets = new Insets( 3, 2, 3, 2 );
        button_bar.add( b_apply, gbc );
        button_bar.add( b_cancel, gbc );
        // Help alone gets weight and an east anchor, so it takes the row's spare width and sits at
        // the right end, apart from OK, Apply and Cancel on the left.
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = gbc.weighty = 1;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        gbc.insets = new Insets( 3, 2, 3, 3 );
        button_bar.add( b_help, gbc );

        // layout
        gbc.insets = new Insets( 0, 0, 1, 0 );
        gbc.weightx = gbc.weighty = 0;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        // From here each panel fills the frame width in its own row, in order: codebase URL, line
        // breaking, choices, install, then buttons.
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add( url_panel, gbc );
        gbc.insets = new Insets( 0, 0, 0, 0 );
        add( linebreak_panel, gbc );
        add( choices, gbc );
        gbc.insets = new Insets( 1, 0, 0, 0 );
        add( install_panel, gbc );
        gbc.weightx = gbc.weighty = 1;
        gbc.insets = new Insets( 0, 0, 0, 0 );
        add( button_bar, gbc );
    }

    /**
     * fill in the default values from the parent
     */
    private void setDefaults() {
        setDefault( cb_linebreaking, "linebreak", "false" );
        setDefault( t_wrap_width, "breakwidth", "400" );
        // The wrap-width controls are enabled only while line breaking is checked;
        // update_linebreaking applies the same rule later.
        l_wrap_width.setEnabled( cb_linebreaking.getState() );
        t_wrap_width.setEnabled( cb_linebreaking.getState() );

        setDefault( cb_sizecontrol, "controls", "false" );
        setDefault( cb_cutnpaste, "allow_selection", "true" );
        setDefault( t_codebase_url, "codebase", "./" );
        setDefault( cb_install_prompt, "install", "false" );
        setDefault( t_installer_URL, "installdir", "./webeqInstall.js" );
        // Likewise, the installer URL is editable only while the install prompt is checked.
        l_installer_URL.setEnabled( cb_install_prompt.getState() );
        t_installer_URL.setEnabled( cb_install_prompt.getState() );
    }

    /**
     * set the Publisher values from the fields
     */
    public void getFields() {
        Publisher.linebreak = cb_linebreaking.getState();
        // parseInt throws NumberFormatException on an empty or non-numeric width. In that case the
        // previous width is kept and the later fields are still set. A width of 0 stands for "no
        // linebreaking".
        if ( Publisher.linebreak ) { // only if it is true
            try {
                // Example: with line breaking on and the field reading 350, breakWidth becomes
                // 350; with "abc" it keeps its old value; with line breaking off it becomes 0
                // whatever the field reads.
                Publisher.breakWidth = Integer.parseInt( t_wrap_width.getText() );
            } catch ( NumberFormatException e ) {
                // keep the previous width
            }
        } else
            Publisher.breakWidth = 0;

        // The remaining values are copied without checks, and the text fields are stored exactly
        // as typed, including empty text.
        Publisher.controls = cb_sizecontrol.getState();
        Publisher.allow_selection = cb_cutnpaste.getState();
        Publisher.codebase = t_codebase_url.getText();
        Publisher.install = cb_install_prompt.getState();
        Publisher.installdir = t_installer_URL.getText();
    }

    /**
     * handle button clicks
     */
    public void actionPerformed( ActionEvent event ) {
        event.getActionCommand();
        Object source = event.getSource();

        // Only ACTION_PERFORMED events are acted on, and a source matching none of the four
        // buttons does nothing.
        switch ( event.getID() ) {
            case ActionEvent.ACTION_PERFORMED:
                if ( source == b_ok ) {
                    // getFields must run before saveState so the snapshot matches what Publisher
                    // now holds; OK then hides the frame, while Apply leaves it open.
                    getFields();
                    saveState();
                    setVisible( false );
                } else if ( source == b_help ) {
                    // The inherited showHelp receives the page path for this frame's help.
                    showHelp( "Publisher/index-mvo.htm" );
                } else if ( source == b_apply ) {
                    getFields();
                    saveState();
                } else if ( source == b_cancel ) {
                    // Cancel resets only the controls; Publisher is not touched, because nothing
                    // has been applied since the last snapshot.
                    setVisible( false );
                    restoreState();
                }
                break;
        }
    }

    /**
     * update the dependent fields when the checkboxes are clicked
     */
    public void itemStateChanged( ItemEvent event ) {
        Object src = event.getSource();

        // Only the two gating checkboxes are registered, so any other source is ignored.
        if ( src == cb_linebreaking )
            update_linebreaking();
        else if ( src == cb_install_prompt )
            update_install();
    }

    /**
     * updates fields relating to break width
     */
    void update_linebreaking() {
        // Both the label and the field follow the checkbox, so a disabled wrap width cannot be
        // edited.
        l_wrap_width.setEnabled( cb_linebreaking.getState() );
        t_wrap_width.setEnabled( cb_linebreaking.getState() );
    }

    /**
     * updates fields relating to installation prompting
     */
    void update_install() {
        l_installer_URL.setEnabled( cb_install_prompt.getState() );
        t_installer_URL.setEnabled( cb_install_prompt.getState() );
    }

    /**
     * save the options state in case cancel is pressed
     */
    void saveState() {
        // Records the controls' contents rather than the Publisher fields, so text that was typed
        // but failed to parse is restored as typed.
        last_linebreaking = cb_linebreaking.getState();
        last_wrap_width = t_wrap_width.getText();
        last_sizecontrol = cb_sizecontrol.getState();
        last_cutnpaste = cb_cutnpaste.getState();
        last_codebase_url = t_codebase_url.getText();
        last_install_prompt = cb_install_prompt.getState();
        last_installer_url = t_installer_URL.getText();
    }

    /**
     * restore the options state if cancel is pressed
     */
    void restoreState() {
        cb_linebreaking.setState( last_linebreaking );
        t_wrap_width.setText( last_wrap_width );
        cb_sizecontrol.setState( last_sizecontrol );
        cb_cutnpaste.setState( last_cutnpaste );
        t_codebase_url.setText( last_codebase_url );
        cb_install_prompt.setState( last_install_prompt );
        t_installer_URL.setText( last_installer_url );
        // Checkbox.setState does not fire item events, so the enabled state of the dependent
        // fields has to be resynced here by hand.
        update_linebreaking();
        update_install();
    }
}
