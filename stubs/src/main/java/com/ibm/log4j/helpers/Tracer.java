// Stand-in for the logging library's Tracer: holds the print writer a trace goes through.
package com.ibm.log4j.helpers;

public class Tracer {

  protected TracerPrintWriter tpw;

  public Tracer(QuietWriter writer) {
    tpw = new TracerPrintWriter(writer);
  }

  public Tracer(QuietWriter writer, int linesToSuppress) {
    this(writer);
    tpw.passThrough = false;
    tpw.linesToSuppress = linesToSuppress;
  }
}
