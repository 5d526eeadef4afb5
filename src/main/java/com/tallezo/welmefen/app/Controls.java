/*
 * Shows one shared point-size window and pushes the chosen size to registered equations.
 * getControls creates the single instance lazily. Equations register with their own size, and the
 * first registration snaps the shared size to the menu list. Later menu choices resize either the
 * equation the panel was opened from or, with the checkbox set, every registered one.
 * Registration, removal and bulk resizing are synchronized on the instance.
 */
package com.tallezo.welmefen.app;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.util.Enumeration;
import java.util.Hashtable;

public class Controls extends Frame {
  static Controls controls;
  /**
   * Each key is the equation itself, with the same object as its value, so the table acts as a set
   * and registering twice keeps one entry.
   */
  Hashtable equations = new Hashtable();
  Panel sizep = new Panel(), allp = new Panel();
  Panel textp= new Panel(), controlp = new Panel();
  Label copyright = new Label ("WebEQ Viewer Control Panel");
  Label copyright2 = new Label ("Copyright (c) 2001 Sample Works Ltd.");
  Label point_size_label = new Label ("Point size: ");
  Choice pointsize = new Choice();
  Label all_applets_label = new Label ("Apply to all applets in page: ");
  Checkbox all_applets = new Checkbox ();
  PEquation currentEquation;
  int current_size = 0; // uninitialized
  /**
   * Holds the offered sizes in menu order, largest first, so index i here matches item i of the
   * choice.
   */
  int realsizes [] = new int[11];
  int numfonts = 0;
  public Controls() {
      int []tests = {72, 48, 36, 30, 24, 18, 16, 14, 12, 10, 8};
      for (int i = 0; i < 11; i++) {
          Font f1, f2;
          f1 = new Font("TimesRoman", Font.PLAIN, tests[i]);
          if (f1 == null) {
              continue;         // No font -- substitute something
          }
          f2 = new Font("TimesRoman", Font.ITALIC, tests [i]);
          if (f2 == null) {
              continue;         // No font -- substitute something
          }
          pointsize.addItem (String.valueOf(tests [i]));
          realsizes [numfonts] = tests[i];
          numfonts += 1;
      }
      try {
          pointsize.select (0);
      } catch (Exception e) {
      }
      setLayout(new GridLayout(2,1,2,5));
      textp.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      textp.add(copyright); textp.add (copyright2);
      add(textp);
      controlp.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
      add(controlp);
      sizep.setLayout(new FlowLayout (FlowLayout.LEFT, 0, 0));
      sizep.add (point_size_label); sizep.add (pointsize);
      controlp.add (sizep); 
      allp.setLayout (new FlowLayout(FlowLayout.LEFT, 0, 0));
      allp.add (all_applets_label); allp.add (all_applets);
      controlp.add (allp);
      setTitle ("WebEQ Viewer Control");
      resize(300,180);
      repaint();
  }
  public static synchronized Controls getControls() {
      if (controls == null) {
          controls = new Controls();
      }
      return controls;
  }

  /**
   * The selected label is parsed back to an int. Only a menu change resizes anything, and closing
   * the window only hides it, so the singleton and its registrations stay.
   */
  public boolean handleEvent (Event event) {
      if (controls == null) {
          return false;
      }
      if (event.target == pointsize && event.id == Event.ACTION_EVENT) {
          current_size = Integer.valueOf(pointsize.getSelectedItem()).intValue();
          for (Enumeration e = equations.elements(); e.hasMoreElements();) {
              Equation cur = (PEquation)e.nextElement();
              if (all_applets.getState() || currentEquation == cur) {
                  cur.setPointSize(current_size);
                  cur.redraw();
                  cur.getHandler().repaint();
              }
          }
          return true;
      }

      else if (event.id == Event.WINDOW_DESTROY) {
          controls.hide();
          return true;
      }

      return false;
  }

  public synchronized void registerEquation(PEquation e, int size) {
      registerEquation(e, size, false);
  }

  public synchronized void registerEquation(PEquation e, int size, boolean suppressRepaint) 
  {
      // Zero marks that no size has been chosen yet, so the first equation sets the shared size.
      if (current_size == 0) { // not initialized
          reset(size);
      }
      equations.put(e, e);
      // Example: registering at 20 when the list snapped to 18 sets this equation to 18 and
      // repaints it, unless suppressRepaint is true.
      if (!suppressRepaint && size != current_size) {
          e.setPointSize(current_size);
          e.redraw();
          e.getHandler().repaint();
      }
  }
  /**
   * Walks the descending list and takes the first size not larger than the request, e.g. 20 gives
   * 18 at index 5. A request below 8 matches nothing and leaves current_size unchanged.
   */
  public void reset (int new_size)
  {
      if (current_size != new_size) {
          for (int i = 0; i < numfonts; i++) {
              if (new_size >= realsizes [i]) {
                  current_size = realsizes [i];
                  try {
                      pointsize.select (i);
                  } catch (Exception e) {
                  }
                  return;
              }
          }
      }
  }

  /**
   * Sets the given size on every registered equation without changing current_size or the menu.
   */
  public synchronized void setAllSizes(int size) {
      for (Enumeration en = equations.elements(); en.hasMoreElements();) {
          Equation cur = (PEquation)en.nextElement();
          cur.setPointSize(size);
          cur.redraw();
          cur.getHandler().repaint();
      }
  }

  public synchronized void unregisterEquation(PEquation e) {
      try {
          equations.remove(e);
      } catch (Exception expt) {
      }
  }

  /**
   * Marks which equation a menu change applies to when the all-applets box is clear.
   */
  public synchronized void openedFrom(PEquation e) {
      currentEquation = e;
  }
  
}
