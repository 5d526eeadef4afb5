/*
 * Wraps the string a stream callback listener returns; the constructor asserts it is non-null, and
 * broadcastStreamCallback reads it back unchanged.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.debug.Debug;
import com.tallezo.mathconnection.MathEngineStreamCallbackResult;

public class MapleOEMEngineStreamCallbackResult implements MathEngineStreamCallbackResult {
    private String result;

    public MapleOEMEngineStreamCallbackResult(String result) {
        Debug.assert_(result != null);
        this.result = result;    
    }

    public String getStreamCallbackResult() {
        return this.result;
    }
}
