/*
 * Wraps the raw callback string from the engine so that listeners can read it back unchanged.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.mathconnection.MathEngineCallbackData;

public class MapleOEMEngineCallbackData implements MathEngineCallbackData {
    private String data;
    
    public MapleOEMEngineCallbackData( String d )
    {
        data = d;
    }
    
    public String getCallbackData()
    {
        return data;
    }
    
}
