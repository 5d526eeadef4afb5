package com.tallezo.welmefen.wizard;

import com.tallezo.welmefen.Key;
import com.tallezo.welmefen.util.Paths;

import java.awt.Button;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The about frame for the wizard
 */
class WizardAbout extends Frame implements ActionListener {
    Key key = new Key();
    Label version = new Label( "WebEQ Publisher v3.01", Label.LEFT );
    Label copyright = new Label( "Copyright \251 2001 Example Soft, Inc.", Label.LEFT );
    /**
     * The registration text is read once, while the field is initialized, so the label keeps that
     * string for the life of the frame.
     */
    Label regnum = new Label( "Registration Number:  " + key.getKeyString(), Label.LEFT );
    Label prefdir = new Label( "User home:  " + Paths.userhome, Label.LEFT );
    Button close = new Button( "Close" );

    public WizardAbout( Frame parent, Color background, Font font ) {
        super();
        this.setTitle( "About WebEQ Publisher" );
        version.setFont( new Font("Helvetica", Font.BOLD, 12 ) );
        prefdir.setFont( new Font("Helvetica", Font.PLAIN, 12 ) );
        this.setFont( new Font("Helvetica", Font.PLAIN, 12 ) );
        this.setBackground( background );
        setLayout( new GridBagLayout() );
        GridBagConstraints gbc = new GridBagConstraints();
        // Each row spans the full width and stretches horizontally; one constraints object is
        // reused because add copies its current values, so only the insets and weights need
        // changing between rows.
        gbc.weightx = gbc.weighty = 0;
        gbc.insets = new Insets( 0, 3, 0, 3 );
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add( version, gbc );
        add( copyright, gbc );
        gbc.insets = new Insets( 10, 3, 0, 3 );
        add( regnum, gbc );
        gbc.insets = new Insets( 0, 3, 0, 3 );
        gbc.weightx = gbc.weighty = 1;
        add( prefdir, gbc );
        gbc.insets = new Insets( 12, 3, 3, 3 );
        // The button keeps its preferred size and sits centered in its own row, 12 pixels below
        // the labels.
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = gbc.weighty = 1;
        gbc.anchor = GridBagConstraints.CENTER;
        add( close, gbc );
        this.setResizable( false );
        // pack sizes the frame to the preferred sizes of its rows, and with resizing disabled this
        // stays its size.
        this.pack();
        this.setVisible( true );
        close.addActionListener( this );
        this.addWindowListener
            ( new WindowAdapter() {
                public void windowClosing( WindowEvent event ) {
                    // Hides rather than disposes, the same as the Close button does in
                    // actionPerformed.
                    WizardAbout.this.setVisible( false );
                }
            });
    }

    public void actionPerformed( ActionEvent event ) {
        setVisible( false );
    }

}
