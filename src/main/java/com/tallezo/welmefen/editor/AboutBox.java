package com.tallezo.welmefen.editor;

import java.awt.Button;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import com.tallezo.welmefen.Key;

class AboutBox extends Frame implements ActionListener {

  Key key = new Key();

  Label version = new Label("WebEQ Equation Editor v3.0b2");
  /**
   * The registration text is read from a new Key once, when the box is built.
   */
  Label regnum = new Label("Registration Number: " + key.getKeyString());
  Label copyright = new Label("Copyright \u00a9 2001 Example Software, Inc.");
  Label dot = new Label(".");
  Label quote1 = new Label("The fox condemns the trap, not himself.");
  Label quote2 = new Label("William Blake");
  Button close = new Button("Close");

  public AboutBox(String s) {
    super(s);
    version.setFont(new Font("Helvetica", Font.BOLD, 12));
    quote1.setFont(new Font("TimesRoman", Font.ITALIC, 12));
    quote2.setFont(new Font("Helvetica", Font.PLAIN, 12));
    setFont(new Font("Helvetica", Font.PLAIN, 12));
    setBackground(EditorFrame.mycolor);

    GridBagLayout gbl = new GridBagLayout();
    setLayout(gbl);
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.fill    = GridBagConstraints.HORIZONTAL;
    // A gridwidth of 0 equals GridBagConstraints.REMAINDER, so each component ends its row and
    // everything stacks in one column.
    gbc.gridwidth = 0;
    gbl.setConstraints(version, gbc);
    add(version);

    gbc.weightx = 0.0;
    gbc.weighty = 0.0;
    gbl.setConstraints(copyright, gbc);
    add(copyright);

    gbl.setConstraints(regnum, gbc);
    add(regnum);

    gbc.fill    = GridBagConstraints.NONE;
    gbc.anchor  = GridBagConstraints.CENTER;
    // From here on each row gets weight 1 and no fill, so the quotes and the dot stay centered at
    // their preferred size and Close is anchored to the right edge.
    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbl.setConstraints(quote1, gbc);
    add(quote1);
    gbl.setConstraints(quote2, gbc);
    add(quote2);
    gbl.setConstraints(dot, gbc);
    add(dot);

    gbc.weightx = 1.0;
    gbc.weighty = 1.0;
    gbc.anchor  = GridBagConstraints.EAST;
    gbl.setConstraints(close, gbc);
    add(close);

    setResizable(false);
    pack();
    close.addActionListener(this);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {setVisible(false);}
    });
  }

  public void actionPerformed(ActionEvent evt) {
    setVisible(false);
  }

}
