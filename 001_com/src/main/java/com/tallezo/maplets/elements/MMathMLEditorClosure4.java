/*
 * Listens for moves, resizes and shows of the editor's component and redraws and repaints the
 * editor's viewer on each of them. Before that, while the editor's popup is still null, each
 * handler looks up the top-level window of the editor panel. If that window is a Frame, the
 * handler stores it as the editor's parent, calls createPopup, and adds a mouse listener to the
 * frame that hides all toolbar submenus on any press.
 */
package com.tallezo.maplets.elements;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class MMathMLEditorClosure4 extends ComponentAdapter
{
   /**
    * The editor whose popup, parent, panel, toolbar and viewer all three handlers read and modify.
    */
   final MMathMLEditor outer;
   MMathMLEditorClosure4(final MMathMLEditor editor)
   {
      super();
      this.outer = editor;
   }
   
   public void componentMoved(final ComponentEvent e)
   {
      // The popup can only be created once the editor sits inside a Frame.
      if(this.outer.popup == null) {
         // getTopLevelAncestor returns null while the panel is not yet in a window, and instanceof
         // is false for null, so setup simply waits for a later event.
         final Container foo = this.outer.aPanel.getTopLevelAncestor();
         if(foo instanceof Frame) {
            this.outer.parent = (Frame)foo;
            this.outer.createPopup();
            this.outer.parent.addMouseListener(new MouseAdapter() {
                  public void mousePressed(final MouseEvent e)
                  {
                     outer.tb.hideAllSubMenus();
                  }
               });
         }
      }
      // Runs whether or not the popup setup ran, so the viewer is refreshed on every move.
      this.outer.theViewer.redraw();
      this.outer.theViewer.repaint();
   }
   
   /**
    * Repeats componentMoved step for step, so setup happens on whichever of the three events first
    * finds a Frame ancestor.
    */
   public void componentResized(final ComponentEvent e)
   {
      if(this.outer.popup == null) {
         final Container foo = this.outer.aPanel.getTopLevelAncestor();
         if(foo instanceof Frame) {
            this.outer.parent = (Frame)foo;
            this.outer.createPopup();
            this.outer.parent.addMouseListener(new MouseAdapter() {
                  public void mousePressed(final MouseEvent e)
                  {
                     outer.tb.hideAllSubMenus();
                  }
               });
         }
      }
      this.outer.theViewer.redraw();
      this.outer.theViewer.repaint();
   }
   
   public void componentShown(final ComponentEvent e)
   {
      if(this.outer.popup == null) {
         final Container foo = this.outer.aPanel.getTopLevelAncestor();
         if(foo instanceof Frame) {
            this.outer.parent = (Frame)foo;
            this.outer.createPopup();
            this.outer.parent.addMouseListener(new MouseAdapter() {
                  public void mousePressed(final MouseEvent e)
                  {
                     outer.tb.hideAllSubMenus();
                  }
               });
         }
      }
      this.outer.theViewer.redraw();
      this.outer.theViewer.repaint();
   }
}
