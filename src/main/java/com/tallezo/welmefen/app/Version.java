/*
 * Holds a fixed version string and three parallel eight-entry arrays, filled once by the static
 * initializer: contributor names, what each worked on, and email addresses. The same index in each
 * array describes the same person, so all three must stay in the same order.
 */
package com.tallezo.welmefen.app;

public class Version {
  public static final String version = "3.01";
  public static final String[] authors = new String[8];
  public static final String[] products = new String[8];
  public static final String[] email = new String[8];
  static {
    authors[0] = new String("Jordan Blake");
    authors[1] = new String("Casey Morgan");
    authors[2] = new String("Riley Quinn");
    authors[3] = new String("Taylor Reed");
    authors[4] = new String("Avery Stone");
    authors[5] = new String("Drew Hale");
    authors[6] = new String("Kim Lane");
    authors[7] = new String("Sam Ward");

    products[0] = new String("Overall design and direction");
    products[1] = new String("Packaging, installation, setup");
    products[2] = new String("Design; original LaTeX parser, "
	+ "action handling, equation editor");
    products[3] = new String("Documentation, WebTeX parser");
    products[4] = new String("Sizer, graphical sizer");
    products[5] = new String("Arrays");
    products[6] = new String("JAR, CAB, certificate support");
    products[7] = new String("Development and test");

    email[0] = new String("jblake@company.example");
    email[1] = new String("cmorgan@partner.example");
    email[2] = new String("rquinn@university.example");
    email[3] = new String("treed@university.example");
    email[4] = new String("astone@university.example");
    email[5] = new String("dhale@university.example");
    email[6] = new String("klane@university.example");
    email[7] = new String("sward@company.example");
  }
}
