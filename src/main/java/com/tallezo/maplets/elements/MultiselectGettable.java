/*
 * Extends ParameterGettable without adding methods, so it only tags its implementers.
 */
package com.tallezo.maplets.elements;

public interface MultiselectGettable extends ParameterGettable
{
}
