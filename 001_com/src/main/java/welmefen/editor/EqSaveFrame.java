/*
 * Shows a small window that offers to save the equation as MathML, an HTML applet or an image,
 * then resumes the operation the editor frame was in. The pending operation is read once from
 * getCallback when the window is built: 0 continues New, 1 Open, 2 Quit, and any other value
 * continues nothing. OK runs the chosen save first. Cancel and closing the window skip saving but
 * still resume.
 */
package welmefen.editor;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import welmefen.constants.CommandIDConstants;

/*
 *  This is the Single dialog opened in the Save Callback.
 */

class EqSaveFrame extends Frame implements ActionListener, CommandIDConstants {
  EditorFrame editor_frame;
  private CheckboxGroup group;
  private Checkbox applet, image, mathml;
  private Button ok, cancel;
  /**
   * Copied at construction, so later changes to the frame's callback do not affect this window.
   */
  final int callback;

  EqSaveFrame(EditorFrame parent) {
    super("Save as...");
    setBackground(EditorFrame.mycolor);
    setLayout(new BorderLayout());
    editor_frame = parent;
    callback = editor_frame.getCallback();
    group = new CheckboxGroup();
    applet = new Checkbox("Save as HTML Applet...", group, false);
    image = new Checkbox("Save as image...", group, false);
    // MathML starts selected and the group allows one choice at a time, so a choice is set when
    // the window opens.
    mathml = new Checkbox("Save as MathML...", group, true);
    Panel p = new Panel();
    p.setLayout(new GridLayout(3, 1));
    p.add(mathml);
    p.add(applet);
    p.add(image);

    Panel button_panel = new Panel();
    GridBagLayout gb = new GridBagLayout();
    GridBagConstraints gc = new GridBagConstraints();
    button_panel.setBackground(EditorFrame.mycolordark);
    button_panel.setLayout(gb);
    gc.insets = new Insets(3,3,3,3);
    gc.weightx = 1.0;
    ok = new Button("OK");
    ok.addActionListener(this);
    button_panel.add(ok, gc);
    cancel = new Button("Cancel");
    cancel.addActionListener(this);
    button_panel.add(cancel, gc);
    
    add("Center", p);
    add("South", button_panel);
    addWindowListener(
      new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Closing the window saves nothing but still resumes the pending operation.
          dispose();
          // continue the pending new / open / quit
          switch (callback) {
            case 0:
              editor_frame.eqNewCallback();
              break;
            case 1:
              editor_frame.eqOpenCallback();
              break;
            case 2:
              editor_frame.eqQuitCallback();
              break;
            default:
              break;
          }
        }
      });
    setResizable(false);
    pack();
  }

  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == ok) {
      // MathML is the fallback when neither other box is chosen, matching its default selection.
      if (applet.getState())
        editor_frame.eqSaveAsApplet();
      else
        if (image.getState())
          editor_frame.eqSaveAsImage();
        else
          editor_frame.eqSaveAsMathML();
      dispose();
    } else
      if (e.getSource() == cancel) {
        dispose();
      }
    // continue the pending new / open / quit
    switch (callback) {
      case 0:
        editor_frame.eqNewCallback();
        break;
      case 1:
        editor_frame.eqOpenCallback();
        break;
      case 2:
        editor_frame.eqQuitCallback();
        break;
      default:
        break;
    }

  }
}
