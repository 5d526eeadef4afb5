/*
 * Carries a listener's reply to an engine callback as a string. The constructor asserts that the
 * reply is non-null when assertions are enabled.
 */
package com.tallezo.mathconnection.MapleOEMEngine;

import com.tallezo.mathconnection.MathEngineCallbackResult;

public class MapleOEMEngineCallbackResult implements MathEngineCallbackResult {
    private String stringResult;

    public MapleOEMEngineCallbackResult ( String result )
    {
        assert(result!=null);
        stringResult = result;
    }

    public String getCallbackResult()
    {
        return stringResult;
    }
}
