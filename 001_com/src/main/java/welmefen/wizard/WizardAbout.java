package welmefen.wizard;

import java.awt.Button;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The About box of the publisher.
 */
class WizardAbout extends Frame implements ActionListener {

    Button close;

    public WizardAbout(Frame f, Color bg, Font fo) {
        Label title, version, copyr, proverb;
        title = new Label("WebEQ Publisher");
        title.setFont(new Font("Helvetica", Font.BOLD, fo.getSize()));
        version = new Label("version 3.0b2");
        copyr = new Label("Copyright 2001 Example Corp.");
        proverb = new Label("El zorro pierde el pelo, pero no las ma\u00f1as.");
        proverb.setFont(new Font("TimesRoman", Font.ITALIC, fo.getSize()));
        Panel p_title = new Panel();
        p_title.setLayout(new FlowLayout());
        p_title.add(title);
        Panel p_version = new Panel();
        p_version.setLayout(new FlowLayout());
        p_version.add(version);
        Panel p_copyr = new Panel();
        p_copyr.setLayout(new FlowLayout());
        p_copyr.add(copyr);
        Panel p_proverb = new Panel();
        p_proverb.setLayout(new FlowLayout());
        p_proverb.add(proverb);
        Panel p_dismiss = new Panel();
        p_dismiss.setLayout(new FlowLayout());
        close = new Button("Close");
        close.addActionListener(this);
        p_dismiss.add(close);
        pack();
        setTitle("About WebEQ Publisher");
        setBackground(bg);
        setResizable(false);
        // Five rows in one column with 2 pixels between them, filled by the five panels added
        // below, in order.
        setLayout(new GridLayout(5, 1, 0, 2));
        setFont(fo);
        add(p_title);
        add(p_version);
        add(p_copyr);
        add(p_proverb);
        add(p_dismiss);
        pack();
        setVisible(true);

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                setVisible(false);
            }
        });
    }

    /**
     * The Close button is the only source this listener is registered on, so any action hides the
     * window.
     */
    public void actionPerformed(ActionEvent e) {
        setVisible(false);
    }
}
