/*
 * Wraps a string from an engine stream callback; the constructor asserts it is non-null and the
 * getter returns it unchanged.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.mathconnection.MathEngineStreamCallbackResult;

public class MapleOEMEngineStreamCallbackResult
	implements MathEngineStreamCallbackResult
{
	private String result;

	public
	MapleOEMEngineStreamCallbackResult(String result)
	{
		assert(result != null);
		this.result = result;
	}

	public String 
	getStreamCallbackResult(){ return result; }	
}
