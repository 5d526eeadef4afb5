// Stand-in for the logging library's Layout: the line separator of log4j 1.2 (reload4j).
package com.ibm.log4j;

public class Layout {

  public static final String LINE_SEP = org.apache.log4j.Layout.LINE_SEP;
}
