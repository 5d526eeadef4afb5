// Stand-in for the logging library's Category: a named log channel, handed on to log4j 1.2 (reload4j).
package com.ibm.log4j;

import org.apache.log4j.Logger;

public class Category {

  final Logger logger;

  public Category(String name) {
    logger = Logger.getLogger(name);
  }
}
