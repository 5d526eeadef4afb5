// Stand-in for the logging library's QuietWriter: log4j 1.2's (reload4j), which reports write errors
// to its error handler instead of throwing.
package com.ibm.log4j.helpers;

import java.io.Writer;

import org.apache.log4j.helpers.OnlyOnceErrorHandler;

public class QuietWriter extends org.apache.log4j.helpers.QuietWriter {

  public QuietWriter(Writer writer) {
    super(writer, new OnlyOnceErrorHandler());
  }
}
