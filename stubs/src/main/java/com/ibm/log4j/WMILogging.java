// Stand-in for the logging library's static logging calls, handed on to log4j 1.2 (reload4j).
package com.ibm.log4j;

public class WMILogging {

  public static void info(Category category, String message) {
    category.logger.info(message);
  }

  public static void debug(Category category, String message) {
    category.logger.debug(message);
  }

  public static void warn(Category category, String message) {
    category.logger.warn(message);
  }

  public static void error(Category category, String message) {
    category.logger.error(message);
  }
}
