// Stand-in for the logging library's TracerPrintWriter: prints the lines of a trace to a QuietWriter,
// dropping the first ones unless it passes everything through.
package com.ibm.log4j.helpers;

import java.io.PrintWriter;

import com.ibm.log4j.Layout;

public class TracerPrintWriter extends PrintWriter {

  protected QuietWriter qWriter;
  protected boolean passThrough = true;
  protected int currentLines;
  protected int linesToSuppress;

  public TracerPrintWriter(QuietWriter qWriter) {
    super(qWriter);
    this.qWriter = qWriter;
  }

  public void println(Object o) {
    println(String.valueOf(o));
  }

  public void println(String s) {
    if (passThrough || ++currentLines >= linesToSuppress) {
      qWriter.write(s);
      qWriter.write(Layout.LINE_SEP);
    }
  }
}
