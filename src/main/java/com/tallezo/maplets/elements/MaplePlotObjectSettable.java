/*
 * Declares how an element accepts a MaplePlotObject for a named parameter, with access and
 * unknown-name failures as checked exceptions.
 */
package com.tallezo.maplets.elements;

import com.tallezo.maplets.ComponentAccessException;
import com.tallezo.maplets.ParameterNotFoundException;
import com.tallezo.mathobject.MapleObject.MaplePlotObject;

public interface MaplePlotObjectSettable {
	
	public void setMaplePlotObject(String parameterName, MaplePlotObject mapleObject) throws ComponentAccessException, ParameterNotFoundException;
}
