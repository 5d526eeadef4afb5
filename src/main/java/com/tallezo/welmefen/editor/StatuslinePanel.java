/*
 * Builds a one-row status bar with a bold caption on the left and an AncestorLabel, given the
 * editor frame, stretched across the rest of the width.
 */
package com.tallezo.welmefen.editor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

public class StatuslinePanel extends Panel{

Label ltreelabel;
AncestorLabel ltree;
EditorFrame editor_frame = null;

public StatuslinePanel(EditorFrame c, Color bg){

   editor_frame = c;
   this.setBackground(bg);
   GridBagLayout gbag = new GridBagLayout();
   GridBagConstraints constraints = new GridBagConstraints();

   setLayout(gbag);

   ltreelabel=new Label("MathML ancestry");
   ltreelabel.setFont(new Font("Courier", Font.BOLD, 12));
   ltreelabel.setForeground(Color.darkGray);
   ltree = new AncestorLabel( editor_frame );
   ltree.setForeground(Color.darkGray);
   ltree.setBackground(bg);

   constraints.anchor=GridBagConstraints.WEST;
   constraints.gridwidth=1;
   constraints.gridx=0;
   // First cell at column 0, anchored left with a 6-pixel left margin.
   constraints.insets = new Insets(0, 6, 0, 0);

   gbag.setConstraints(ltreelabel,constraints);
   add(ltreelabel);

   // The same constraints object is reused; GridBagLayout keeps a copy of what setConstraints
   // received, so these edits do not move the caption.
   constraints.insets = new Insets(0, 0, 0, 6);
   constraints.anchor=GridBagConstraints.WEST;
   constraints.fill = GridBagConstraints.HORIZONTAL;
   // RELATIVE puts the label just after the caption; weightx 1.0 with horizontal fill gives it all
   // spare width.
   constraints.gridx=GridBagConstraints.RELATIVE;
   constraints.weightx=1.0;

   gbag.setConstraints(ltree,constraints);
   add(ltree);


   setSize(584,30);

   // mouse movement over the status line is ignored
   addMouseMotionListener(new MouseMotionAdapter(){
    public void mouseMoved(MouseEvent me){
    }
   });

}


public Dimension getPreferredSize(){
 // Follows the parent's current width with a fixed height of 30, so it needs a parent whenever the
 // preferred size is asked.
 int p_width = (getParent()).getSize().width;
 return new Dimension(p_width,30);
}

}
