// Stand-in for the logging library's Log: there is an instance only when log4j 1.2 (reload4j) has an appender.
package com.ibm.log4j;

import org.apache.log4j.Logger;

public class Log {

  private static final Log instance = new Log();

  public static Log getInstance() {
    return Logger.getRootLogger().getAllAppenders().hasMoreElements() ? instance : null;
  }
}
