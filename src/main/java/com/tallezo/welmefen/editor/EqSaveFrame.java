/*
 * Shows a small window where the user picks one save format with radio buttons; MathML is
 * preselected. OK calls the matching save method on the editor frame and closes the window. Cancel
 * or closing the window disposes of it without saving.
 */
package com.tallezo.welmefen.editor;

import com.tallezo.welmefen.constants.CommandIDConstants;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/** Displays a dialog for selecting a save option*/
class EqSaveFrame extends Frame implements ActionListener, CommandIDConstants {
  private EditorFrame editor_frame;

  private CheckboxGroup group;
  private Checkbox applet, image, mathml;

  private Button ok, cancel;

  EqSaveFrame(EditorFrame editor_frame) {
    super("Save as...");

    // The background uses the editor frame's static color, so this window matches the editor.
    setBackground(EditorFrame.mycolor);
    setLayout(new BorderLayout());
    this.editor_frame = editor_frame;

    // Sharing one CheckboxGroup turns the three checkboxes into radio buttons: selecting one
    // clears the others.
    group = new CheckboxGroup();
    applet = new Checkbox("Save as HTML Applet", group, false);
    image = new Checkbox("Save as Image", group, false);
    mathml = new Checkbox("Save as MathML", group, true);

    GridBagLayout gbag;
    gbag = new GridBagLayout();

    GridBagConstraints gbag_const = new GridBagConstraints();

    // setup panel for radio buttons
    Panel radioPanel = new Panel();

    // Both panels share one GridBagLayout. The constraints object is copied when each component is
    // added, so changing gbag_const afterwards does not affect components already placed.
    radioPanel.setLayout(gbag);

    gbag_const.insets=new Insets(3, 3, 3, 3);
    gbag_const.gridwidth = GridBagConstraints.REMAINDER;
    gbag_const.anchor = GridBagConstraints.WEST;

    radioPanel.add(mathml, gbag_const);
    radioPanel.add(applet, gbag_const);
    radioPanel.add(image, gbag_const);

    // setup panel of ok and cancel buttons
    Panel buttonPanel = new Panel();
    buttonPanel.setLayout(gbag);

    gbag_const.insets=new Insets(10, 3, 3, 3);
    // RELATIVE for OK followed by REMAINDER for Cancel puts both buttons on one row.
    gbag_const.gridwidth = GridBagConstraints.RELATIVE;
    gbag_const.anchor = GridBagConstraints.CENTER;
    ok = new Button("OK");
    ok.addActionListener(this);
    buttonPanel.add(ok, gbag_const);

    gbag_const.gridwidth = GridBagConstraints.REMAINDER;
    gbag_const.anchor = GridBagConstraints.CENTER;
    cancel = new Button("Cancel");
    cancel.addActionListener(this);
    buttonPanel.add(cancel, gbag_const);

    add("Center", radioPanel);
    add("South", buttonPanel);

    // Closing the window just disposes of it, like Cancel.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent event) {
        dispose();
      }
    });
    setResizable(false);

    setSize(250, 150);
  }

  /** handle button presses  */
  public void actionPerformed(ActionEvent e) {

    if(e.getSource() == ok) {
      if(applet.getState()) {
	  editor_frame.eqSaveAsApplet();
      }
      else if(image.getState()) {
	  editor_frame.eqSaveAsImage();
      }
      else {
	  editor_frame.eqSaveAsMathML();
      }
      dispose();
    }
    else if(e.getSource() == cancel)
      dispose();
  }
}
