package com.tallezo.maplets;

/**
 * Class to listen for GuiML files for Maplet creation.
 */

public interface MapletCreateListener
{
	/**
	 * Creates a Maplet based on the parsed text.
	 */
	public void createMaplet( String parsedText );
}
