package com.tallezo.maplets.syntax;

/**
 * Plain holder read field by field by DCMLBuilder. The name is always written, null optional
 * fields are left out of the output, and the status must be an AttribStatus value.
 */
public class Attribute
{
	/**
	 * the name of the attribute itself 
	 */
	String attributeName;
	
	/**
	 * the Maple type of the attribute
	 */
	String mapleType;
	
	/**
	 * the type of the attribute
	 */
	String attributeType;
	
	/**
	 * the status of the attribute (either REQUIRED, IMPLIED, or FIXED)
	 */
	int attributeStatus;
	
	/**
	 * Maple procedure associated with the attribute
	 */
	String mapleProcedure;
	
	/**
	 * default value of the attribute
	 */
	String defaultValue;

	public Attribute( String attributeName, String mapleType, String attributeType, int attributeStatus, String mapleProcedure, String defaultValue )
	{
		this.attributeName = attributeName;
		this.mapleType = mapleType;
		this.attributeType = attributeType;
		this.attributeStatus = attributeStatus;
		this.mapleProcedure = mapleProcedure;
		this.defaultValue = defaultValue;
	}
}
