package com.tallezo.maplets.syntax;

/**
 * Content of an element is represented by an array of strings containing
 * the names of the classes allowed inside the content construct.
 */
public interface Content
{
	/**
     * Returns the names of the classes or interfaces allowed in an element's content.
     */
	String[] getContentList();
}
