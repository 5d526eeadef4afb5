/*
 * Lets the user edit an MAction's properties in one window that swaps between three panes: one for
 * toggle, one for mouseover and one for link actions. updateProperties picks the action and reads
 * its attribute 46, which chooses both the card shown and the type code. refreshData then copies
 * attributes into the fields and sets the title and the editor's status prompt. After that, each
 * keystroke in a field is written straight back to the action by textValueChanged, and button
 * presses in actionPerformed switch expressions or turn a mouseover preview on and off. The type
 * code, the action and the two preview flags are state that all these handlers share.
 */
package welmefen.editor;

import java.awt.Button;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

import welmefen.schema.MAction;

public class ActionPropFrame extends PropertiesFrame implements TextListener {

  /**
   * Pane code set by updateProperties: 0 for toggle, 1 for mouseover, 2 for link and -1 for any
   * other attribute 46 value; refreshData and actionPerformed branch on it, and -1 makes both do
   * nothing.
   */
  private int type = 0;

  /**
   * Holds the three panes under the names "toggle", "mouseover" and "link"; updateProperties shows
   * the one whose name equals the action's attribute 46, and CardLayout leaves the current card
   * showing when no name matches.
   */
  CardLayout cl = new CardLayout();
  /**
   * Action being edited; while it is null, refreshData, textValueChanged and actionPerformed all
   * return at once.
   */
  MAction myAction = null;

  //Toggle Panel
  private Panel toggle_pane = new Panel();
    /**
     * Holds ">>>" when the first expression is active and three blanks otherwise; refreshData and
     * the toggle button always set it and t_active_label_2 to opposite values.
     */
    private Label   t_active_label_1 = new Label("   ");
    private Label   t_cue_label_1    = new Label("Statusline cue for first expression:  ");
    private TextField t_cue_text_1   = new TextField(12);
    private Label   t_active_label_2 = new Label("   ");
    private Label   t_cue_label_2    = new Label("Statusline cue for second expression:");
    private TextField t_cue_text_2   = new TextField(12);
    private Panel  t_button_panel   = new Panel();
     private Button t_toggle_button = new Button("    toggle active expression      ");
     private Button t_mode_button   = new Button("show active expression only");
     private Button t_help          = new Button("Help");

  //Mouseover Panel
  private Panel mouseover_pane = new Panel();
    private Label   m_cue_label             = new Label("Statusline cue:");
    private TextField  m_cue_text           = new TextField(12);
    private Panel  m_cue_panel              = new Panel();
    private Label   m_color_label           = new Label("Mouseover foreground highlight color:");
    private TextField  m_color_text         = new TextField(12);
    private Panel  m_color_panel            = new Panel();
    private Label   m_background_label      = new Label("Mouseover background highlight color:");
    private TextField  m_background_text    = new TextField(12);
    private Panel  m_background_panel       = new Panel();
    private Button  m_simulate_button       = new Button("Simulate Mouseover");
    private Button  m_help                  = new Button("Help");
    private Panel  m_button_panel           = new Panel();

  //Link Panel
    private Panel link_pane = new Panel();
    private Label   l_url_label             = new Label("URL:");
    private TextField   l_url_text          = new TextField(12);
    private Panel   l_url_panel             = new Panel();
    private Label   l_cue_label             = new Label("Statusline cue:");
    private TextField   l_cue_text          = new TextField(12);
    private Panel   l_cue_panel             = new Panel();
    private Label   l_color_label           = new Label("Mouseover foreground highlight color:");
    private TextField   l_color_text        = new TextField(12);
    private Panel   l_color_panel           = new Panel();
    private Label   l_background_label      = new Label("Mouseover background highlight color:");
    private TextField   l_background_text   = new TextField(12);
    private Panel   l_background_panel      = new Panel();
    private Button  l_simulate_button       = new Button("Simulate Mouseover");
    private Button  l_help                  = new Button("Help");
    private Panel   l_button_panel          = new Panel();


  /**
   * True while that pane's preview colors are set on the action; the simulate button flips the
   * flag, returnToNormalView clears it, and while it is true cue edits also update the status
   * prompt.
   */
  private boolean
    mouseoverSimOn = false,
    linkSimOn = false;

  public ActionPropFrame(EditorFrame ef) {
    super(ef);
    setFont(new Font("Helvetica", Font.PLAIN, 10));
    setBackground(EditorFrame.mycolor);

    setLayout(cl);

    // Each init method adds one pane to the card layout, so the toggle pane, added first, shows
    // until updateProperties picks another.
    initToggle();
    initMouseover();
    initLink();

    // pack runs after all panes are added, so CardLayout sizes the window to fit the largest of
    // them.
    pack();
    setResizable(true);
    addWindowListener(this);

    // Every edit field reports changes to textValueChanged, which maps the field back to its
    // attribute.
    t_cue_text_1.addTextListener(this);
    t_cue_text_2.addTextListener(this);
    m_cue_text.addTextListener(this);
    m_color_text.addTextListener(this);
    m_background_text.addTextListener(this);
    l_cue_text.addTextListener(this);
    l_url_text.addTextListener(this);
    l_color_text.addTextListener(this);
    l_background_text.addTextListener(this);
  }

  /**
   * Lays the toggle pane out on a four-column grid. Each cue label spans three columns above a row
   * that holds the ">>>" marker in column 0 and the cue field stretched over columns 1 to 3. Help
   * sits at the top right and the button row runs below across all four columns.
   */
  private void initToggle()
  {
    toggle_pane.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.insets=new Insets(1,2,1,2);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth  = 3;
    gbc.anchor = GridBagConstraints.WEST;
    toggle_pane.add(t_cue_label_1,gbc);

    gbc.gridx = 3;
    gbc.gridy = 0;
    gbc.gridwidth  = 1;
    gbc.anchor = GridBagConstraints.EAST;
    toggle_pane.add(t_help,gbc);

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    toggle_pane.add(t_active_label_1,gbc);

    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 3;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    toggle_pane.add(t_cue_text_1,gbc);
    gbc.fill = GridBagConstraints.NONE;

    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth  = 3;
    toggle_pane.add(t_cue_label_2,gbc);

    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    toggle_pane.add(t_active_label_2,gbc);

    gbc.gridx = 1;
    gbc.gridy = 3;
    gbc.gridwidth = 3;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    toggle_pane.add(t_cue_text_2,gbc);
    gbc.fill = GridBagConstraints.NONE;

    t_button_panel.setLayout(new GridBagLayout());

    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridwidth = 1;
    gbc.anchor = GridBagConstraints.SOUTHWEST;
    // The mode button's command is "mode" so actionPerformed can tell it apart from the toggle
    // button, whose command stays its own label.
    t_mode_button.setActionCommand("mode");
    t_button_panel.add(t_mode_button);

    gbc.gridwidth = GridBagConstraints.REMAINDER;
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    t_button_panel.add(t_toggle_button);

    // The button row's cell gets weight 1 and a 10 pixel top inset, so it takes the pane's extra
    // height and the row is anchored to its bottom.
    gbc.fill = GridBagConstraints.HORIZONTAL;
    gbc.anchor = GridBagConstraints.SOUTH;
    gbc.insets = new Insets(10,2,0,2);
    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 4;
    toggle_pane.add(t_button_panel,gbc);

    add(toggle_pane, "toggle");

    t_toggle_button.addActionListener(this);
    t_mode_button.addActionListener(this);
    t_help.addActionListener(this);
  }

  /**
   * Lays the mouseover pane out on three columns. The cue field spans columns 1 and 2 beside its
   * label, each color label spans columns 0 and 1 with its field in column 2, and the Simulate and
   * Help buttons sit centered in a flow row beneath.
   */
  private void initMouseover()
  {
    mouseover_pane.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.insets=new Insets(1,2,1,2);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth  = 1;
    gbc.anchor = GridBagConstraints.WEST;
    mouseover_pane.add(m_cue_label,gbc);

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    mouseover_pane.add(m_cue_text,gbc);
    gbc.fill = GridBagConstraints.NONE;

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth  = 2;
    gbc.anchor = GridBagConstraints.WEST;
    mouseover_pane.add(m_color_label,gbc);

    gbc.gridx = 2;
    gbc.gridy = 1;
    gbc.gridwidth = 1;
    mouseover_pane.add(m_color_text,gbc);

    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth  = 2;
    gbc.anchor = GridBagConstraints.WEST;
    mouseover_pane.add(m_background_label,gbc);

    gbc.gridx = 2;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    mouseover_pane.add(m_background_text,gbc);

    m_button_panel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2));
    m_button_panel.add(m_simulate_button);
    m_button_panel.add(m_help);

    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridwidth = 3;
    gbc.anchor = GridBagConstraints.CENTER;
    mouseover_pane.add(m_button_panel,gbc);

    add(mouseover_pane, "mouseover");

    m_simulate_button.addActionListener(this);
    m_help.addActionListener(this);
  }

  /**
   * Builds the link pane with the same grid as the mouseover pane plus a URL row on top, which
   * moves the cue, color and button rows down by one.
   */
  private void initLink()
  {
    link_pane.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();

    gbc.insets=new Insets(1,2,1,2);
    gbc.weightx = 0;
    gbc.weighty = 0;
    gbc.gridx = 0;
    gbc.gridy = 0;
    gbc.gridwidth  = 1;
    gbc.anchor = GridBagConstraints.WEST;
    link_pane.add(l_url_label,gbc);

    gbc.gridx = 1;
    gbc.gridy = 0;
    gbc.gridwidth = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    link_pane.add(l_url_text,gbc);
    gbc.fill = GridBagConstraints.NONE;

    gbc.gridx = 0;
    gbc.gridy = 1;
    gbc.gridwidth  = 1;
    gbc.anchor = GridBagConstraints.WEST;
    link_pane.add(l_cue_label,gbc);

    gbc.gridx = 1;
    gbc.gridy = 1;
    gbc.gridwidth = 2;
    gbc.fill = GridBagConstraints.HORIZONTAL;
    link_pane.add(l_cue_text,gbc);
    gbc.fill = GridBagConstraints.NONE;

    gbc.gridx = 0;
    gbc.gridy = 2;
    gbc.gridwidth  = 2;
    gbc.anchor = GridBagConstraints.WEST;
    link_pane.add(l_color_label,gbc);

    gbc.gridx = 2;
    gbc.gridy = 2;
    gbc.gridwidth = 1;
    link_pane.add(l_color_text,gbc);

    gbc.gridx = 0;
    gbc.gridy = 3;
    gbc.gridwidth  = 2;
    gbc.anchor = GridBagConstraints.WEST;
    link_pane.add(l_background_label,gbc);

    gbc.gridx = 2;
    gbc.gridy = 3;
    gbc.gridwidth = 1;
    link_pane.add(l_background_text,gbc);

    l_button_panel.setLayout(new FlowLayout(FlowLayout.CENTER, 10, 2));
    l_button_panel.add(l_simulate_button);
    l_button_panel.add(l_help);

    gbc.weightx = 1;
    gbc.weighty = 1;
    gbc.gridx = 0;
    gbc.gridy = 4;
    gbc.gridwidth = 3;
    gbc.anchor = GridBagConstraints.CENTER;
    link_pane.add(l_button_panel,gbc);

    add(link_pane, "link");

    l_simulate_button.addActionListener(this);
    l_help.addActionListener(this);
  }

  /**
   * Copies the action's attributes into the current pane and updates the title and status prompt.
   * Each case also blanks attributes that no field of its pane edits: a toggle sets 68 and 69 to
   * null and 72 to "", a mouseover sets 71 and 72 to "", and a link sets only 71 to "".
   */
  public void refreshData() {
    if(myAction == null)
      return;
    switch(type) {
      case 0: //Toggle action
        setTitle("Toggle Action Properties");

        // Attribute 70 feeds the first cue field and 71 the second; textValueChanged writes them
        // back to the same indices.
        t_cue_text_1.setText(myAction.getAttributeByIndex(70));
        t_cue_text_2.setText(myAction.getAttributeByIndex(71));

        // active_toggle 0 marks the first expression as active and any other value marks the
        // second; the prompt shows the active expression's cue.
        if(myAction.active_toggle==0) {
          t_active_label_1.setText(">>>");
          t_active_label_2.setText("   ");
            ef.setPromptString("toggle statusline cue: " + t_cue_text_1.getText());
        }
        else {
          t_active_label_1.setText("   ");
          t_active_label_2.setText(">>>");
            ef.setPromptString("toggle statusline cue: " + t_cue_text_2.getText());        }

        // The label names the mode a press would switch to: while edit mode is on it offers "show
        // active expression only".
        if(myAction.getEditMode())
          t_mode_button.setLabel("show active expression only");
        else
          t_mode_button.setLabel("show both expressions");

        myAction.setAttribute(68, null);
        myAction.setAttribute(69, null);
        myAction.setAttribute(72,"");
        break;
      case 1: //Mouseover action
        setTitle("Mouseover Action Options");

        m_cue_text.setText(myAction.getAttributeByIndex(70));
        m_color_text.setText(myAction.getAttributeByIndex(68));
        m_background_text.setText(myAction.getAttributeByIndex(69));
        // The mouseover and link panes clear the prompt here; it is set again only while a preview
        // is on.
        ef.setPromptString("");
        myAction.setAttribute(71,"");
        myAction.setAttribute(72,"");
        break;
      case 2: //Link action
        setTitle("Link Action Options");

        l_cue_text.setText(myAction.getAttributeByIndex(70));
        l_url_text.setText(myAction.getAttributeByIndex(72));
        l_color_text.setText(myAction.getAttributeByIndex(68));
        l_background_text.setText(myAction.getAttributeByIndex(69));
        ef.setPromptString("");
        myAction.setAttribute(71,"");
        break;
      default:
    }

  }

  /**
   * Writes each field's text to the action as it is typed, with no separate apply step. Both
   * panes' cue fields use attribute 70, the color fields 68 and the background fields 69; the
   * second toggle cue uses 71 and the URL uses 72.
   */
  public void textValueChanged(TextEvent evt) {
    if(myAction == null)
      return;

    if(evt.getSource()==t_cue_text_1) {
      myAction.setAttribute(70,t_cue_text_1.getText());
      ef.setPromptString("toggle statusline cue: " + t_cue_text_1.getText());
    }
    else if(evt.getSource()==t_cue_text_2) {
      myAction.setAttribute(71,t_cue_text_2.getText());
      ef.setPromptString("toggle statusline cue: " + t_cue_text_2.getText());
    }
    else if(evt.getSource()==m_cue_text) {
      myAction.setAttribute(70,m_cue_text.getText());
      // The mouseover cue reaches the status prompt only while its preview is on, so the prompt
      // matches what the simulate button last showed.
      if(mouseoverSimOn)
        ef.setPromptString("mouseover statusline cue: " + m_cue_text.getText());
    }
    else if(evt.getSource()==m_color_text)
      myAction.setAttribute(68,m_color_text.getText());
    else if(evt.getSource()==m_background_text)
      myAction.setAttribute(69,m_background_text.getText());
    else if(evt.getSource()==l_cue_text) {
      myAction.setAttribute(70,l_cue_text.getText());
      if(linkSimOn)
        ef.setPromptString("link statusline cue: " + l_cue_text.getText());
    }
    else if(evt.getSource()==l_url_text)
      myAction.setAttribute(72,l_url_text.getText());
    else if(evt.getSource()==l_color_text)
      myAction.setAttribute(68,l_color_text.getText());
    else if(evt.getSource()==l_background_text)
      myAction.setAttribute(69,l_background_text.getText());
  }

  /**
   * Handles every button of all three panes. Help is matched by its label, so each pane's Help
   * button opens the same page; all other presses are routed by the current type, not by which
   * button was pressed.
   */
  public void actionPerformed(ActionEvent evt) {
    if(myAction == null)
      return;

    if(evt.getActionCommand().equals("Help")) {
        new HelpFrame(ef,"editor/index-ap.htm");
      return;
    }

    switch(type) {
      case 0: //Toggle action

        // Flips the label first and then the edit mode, so the label always names the opposite of
        // the new mode: a press while edit mode is on shows "show both expressions" and turns edit
        // mode off.
        if(evt.getActionCommand().equals("mode")) {
          if(myAction.getEditMode())
            t_mode_button.setLabel("show both expressions");
          else
            t_mode_button.setLabel("show active expression only");
          myAction.setEditMode(!myAction.getEditMode());
        }
        else {
          // Any other press on the toggle pane comes from the toggle button; toggle switches
          // active_toggle, and the markers and prompt follow the new value.
          myAction.toggle();

          if(myAction.active_toggle==0) {
            t_active_label_1.setText(">>>");
            t_active_label_2.setText("   ");
            ef.setPromptString("toggle statusline cue: " + t_cue_text_1.getText());
          }
          else {
            t_active_label_1.setText("   ");
            t_active_label_2.setText(">>>");
            ef.setPromptString("toggle statusline cue: " + t_cue_text_2.getText());
          }
        }

        // Moves the editing cursor onto the action's child at index active_toggle, calls tunnel,
        // then repaints the editor.
        ef.eq.getECursor().setBox(myAction.getChild(myAction.active_toggle));
        ef.eq.getECursor().tunnel();
        ef.re_paint();
        break;

      // The first press copies the two color fields into attributes 79 and 80, repaints the
      // equation view and shows the cue; the next press sets both to null, repaints and clears the
      // prompt. Color edits made during a preview go to 68 and 69, not 79 and 80, so they appear
      // only once the preview is restarted.
      case 1: //Mouseover action
        if(!mouseoverSimOn)
        {
          myAction.setAttribute(79,m_color_text.getText());
          myAction.setAttribute(80,m_background_text.getText());
          ef.re_paint_eq();
          ef.setPromptString("mouseover statusline cue: " + m_cue_text.getText());
          mouseoverSimOn = true;
          m_simulate_button.setLabel("Return to normal view");
        }
        else
        {
          myAction.setAttribute(79,null);
          myAction.setAttribute(80,null);
          ef.re_paint_eq();
          ef.setPromptString("");
          mouseoverSimOn = false;
          m_simulate_button.setLabel("Simulate mouseover");
        }
        break;

      // Works like the mouseover case, using the link pane's fields, button and flag.
      case 2: //Link action
        if(!linkSimOn) {
          myAction.setAttribute(79,l_color_text.getText());
          myAction.setAttribute(80,l_background_text.getText());
          ef.re_paint_eq();
          ef.setPromptString("link statusline cue: " + l_cue_text.getText());
          linkSimOn = true;
          l_simulate_button.setLabel("Return to normal view");
        }
        else {
          myAction.setAttribute(79,null);
          myAction.setAttribute(80,null);
          ef.re_paint_eq();
          ef.setPromptString("");
          linkSimOn = false;
          l_simulate_button.setLabel("Simulate mouseover");
        }
        break;
      default:
    }
  }

  /**
   * Takes the action from actionContainer if that is set, otherwise from top when top is an
   * MAction; if neither applies, myAction keeps the action from the previous call and that action
   * is shown and refreshed again.
   */
  public void updateProperties(SelectionAttributes sa)
  {
    sAttribs = sa;
    if(sAttribs.actionContainer != null)
      myAction = (MAction)sAttribs.actionContainer;
    else if(sAttribs.top instanceof MAction)
      myAction = (MAction)sAttribs.top;

    if(myAction!=null) {
      // Attribute 46 both names the card to show and sets the type code: "link", for example,
      // shows card "link" and sets type 2.
      String act_string = myAction.getAttributeByIndex(46);
      cl.show(this,act_string);
      if("toggle".equals(act_string))
        type = 0;
      else if("mouseover".equals(act_string))
        type = 1;
      else if("link".equals(act_string))
        type = 2;
      else
        type = -1;

      refreshData();
    }
  }

  /**
   * Works like the other overload but takes the action directly; a null action leaves the pane and
   * type unchanged and makes the handlers return early.
   */
  public void updateProperties(MAction action)
  {
    myAction = action;
    if(myAction!=null) {
      String act_string = myAction.getAttributeByIndex(46);
      cl.show(this,act_string);
      if("toggle".equals(act_string))
        type = 0;
      else if("mouseover".equals(act_string))
        type = 1;
      else if("link".equals(act_string))
        type = 2;
      else
        type = -1;

      refreshData();
    }
  }
  /**
   * Edits are already written to the action by textValueChanged, so nothing remains to apply.
   */
  void apply() {}
  /**
   * Ends a running preview for the current pane the same way a second simulate press does; it does
   * nothing when no preview is on or when the toggle pane is current.
   */
  void returnToNormalView()
  {
    switch(type) {
      case 1: //Mouseover action
        if(mouseoverSimOn) {
          myAction.setAttribute(79,null);
          myAction.setAttribute(80,null);
          ef.re_paint_eq();
          ef.setPromptString("");
          mouseoverSimOn = false;
          m_simulate_button.setLabel("Simulate mouseover");
        } break;

      case 2: //Link action
        if(linkSimOn) {
          myAction.setAttribute(79,null);
          myAction.setAttribute(80,null);
          ef.re_paint_eq();
          ef.setPromptString("");
          linkSimOn = false;
          l_simulate_button.setLabel("Simulate mouseover");
        } break;
      default:
    }
  }
}
