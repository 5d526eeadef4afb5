package com.ibm.log4j.helpers;

import javax.swing.JTextArea;

/** 
 * Tracer that can also echo its output to a text area
 */
public class WindowTracer extends Tracer{

  public WindowTracer(QuietWriter writer, JTextArea logTextArea) {
    super(writer);
    // Only this constructor installs the echoing writer; the other two leave whatever writer the
    // base class sets up, so nothing is mirrored to a text area.
    tpw = new WindowTracerPrintWriter(writer, logTextArea);
  }
  
  public WindowTracer(QuietWriter writer) {
    super(writer);
  }
  
  public WindowTracer(QuietWriter writer, int linesToSuppress) {
    super(writer, linesToSuppress);
  }
  
}
