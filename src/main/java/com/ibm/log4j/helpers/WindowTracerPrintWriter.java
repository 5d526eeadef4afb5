/*
 * Writes trace lines to a QuietWriter, each followed by a line separator, and echoes them to the
 * text area when one is given, moving its caret to the end so the newest line stays visible.
 */
package com.ibm.log4j.helpers;

import com.ibm.log4j.Layout;

import javax.swing.JTextArea;

public class WindowTracerPrintWriter extends TracerPrintWriter {

  JTextArea logTextArea = null;
  
  WindowTracerPrintWriter(QuietWriter qWriter, JTextArea logTextArea) {
    super(qWriter);  // This will call super() initialising qWriter
    this.qWriter = qWriter;
    this.logTextArea = logTextArea; 
  }

  public void println(Object o){
    // Objects never advance the suppression counter, so they print only in passThrough mode.
    if (passThrough){
      qWriter.write(o.toString());
      qWriter.write(Layout.LINE_SEP);
      if (logTextArea!= null){
        logTextArea.append(o.toString());
        logTextArea.append(Layout.LINE_SEP);
        logTextArea.setCaretPosition(logTextArea.getText().length()); 
      }
    }
  }
  
  public void println(String s){
    // The counter advances only when passThrough is false; if it starts at 0 and linesToSuppress
    // is 3, the first two strings are dropped and the rest printed.
    if (passThrough || ++currentLines >= linesToSuppress){
      qWriter.write(s);
      qWriter.write(Layout.LINE_SEP);
      if (logTextArea!= null){
        logTextArea.append(s);
        logTextArea.append(Layout.LINE_SEP);
        logTextArea.setCaretPosition(logTextArea.getText().length()); 
      }
    }
  }
  
}
