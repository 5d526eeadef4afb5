package com.tallezo.maplets.syntax;

/** 
 * Defines a series of methods that a class must implement to 
 * provide syntactic Presentation information
 */

public interface SyntaxExportable {

    /**
     * Short name of the element as used in the exported syntax.
     */
    public String getAbbreviatedName();

    public Content getContent();

    public Attribute[] getAttributes();

    public String getMapleProcedure();

    public String getMapleCleanUpProcedure();

    /**
     * Returns an array of presentations. It is up to the subclass to provide meaningful readable presentations, just like the DisplayElement.getPresentation method.
     * In order to limit security problems to the bare minimum, the following restriction must be imposed: DO NOT CALL A METHOD FROM THE DisplayElement
     * interface. The DCMLBuilder will do that for a SyntaxExportable element. 
     */
    public String[] getPresentations();

}
