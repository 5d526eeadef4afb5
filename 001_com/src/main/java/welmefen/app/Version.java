/*
 * Holds the version string and three parallel arrays filled in the static block, where the same
 * index in authors, products and email describes one contributor, their area of work and a contact
 * address. The array references are final, but any class can still reassign their elements.
 */
package welmefen.app;

public class Version {
	
	public static final String version = "3.0b2";
	/**
	 * Each array has length 7 and the static block sets all seven slots, so no entry stays null.
	 */
	public static final String[] authors = new String[7];
	public static final String[] products = new String[7];
	public static final String[] email = new String[7];
	static {
		authors[0] = new String("Alex Carter");
		authors[1] = new String("Blake Dorsey");
		authors[2] = new String("Casey Ellison");
		authors[3] = new String("Dana Fowler");
		authors[4] = new String("Emery Grant");
		authors[5] = new String("Finley Hart");
		authors[6] = new String("Gale Irwin");
		
		products[0] = new String("Overall design and direction");
		products[1] = new String("Packaging, installation, setup");
		products[2] = new String("Design; original LaTeX parser, action handling, equation editor");
		products[3] = new String("Documentation, WebTeX parser");
		products[4] = new String("Sizer, graphical sizer");
		products[5] = new String("Arrays");
		products[6] = new String("JAR, CAB, certificate support");
		
		email[0] = new String("acarter@mail.example");
		email[1] = new String("bdorsey@mail.example");
		email[2] = new String("cellison@lab.example");
		email[3] = new String("dfowler@lab.example");
		email[4] = new String("egrant@lab.example");
		email[5] = new String("fhart@lab.example");
		email[6] = new String("girwin@lab.example");
	}	
} // Version
