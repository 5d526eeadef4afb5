/*
 * Wraps the string a callback listener returns; the constructor asserts it is non-null, and
 * broadcastCallback reads it through getCallbackResult.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.debug.Debug;
import com.tallezo.mathconnection.MathEngineCallbackResult;

public class MapleOEMEngineCallbackResult implements MathEngineCallbackResult {
    private String stringResult;
    
    public MapleOEMEngineCallbackResult(String result) {
        Debug.assert_(result != null);
        this.stringResult = result;    
    }

    public String getCallbackResult()
    {
        return this.stringResult;
    }
}
