/*
 * Pairs a math request with the Maple engine it targets. A new request starts with operation EMPTY
 * and null parameters, held in fields inherited from MathEngineRequest.
 */
package com.tallezo.applicationmanager;

import com.tallezo.mathconnection.MapleOEMEngine.MapleLocalOEMEngine;

public class MapleMathEngineRequest extends MathEngineRequest
{

    MapleMathEngineRequest(MapleLocalOEMEngine mapleEngine)
    {
        operation = EngineRequestType.EMPTY;
        parameters = null;
        engine = mapleEngine;
    }

    private MapleLocalOEMEngine engine;
}
